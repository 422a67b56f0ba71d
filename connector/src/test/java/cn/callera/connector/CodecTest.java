/*
 * Drives PacketDecoder and PacketEncoder through the static helpers of PacketCodecTest, each test
 * on a fresh simulated TCP session.
 */
package cn.callera.connector;

import static cn.callera.connector.PacketCodecTest.*;
import static org.junit.Assert.*;

import cn.callera.connector.pkt.Forward;
import cn.callera.connector.pkt.JoinRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.junit.Test;

/***
 * 长度校验、加密通道、flash策略文件与TGW
 */
public class CodecTest
{
    @Test(expected = ProtocolDecoderException.class)
    public void lengthUnderFourIsRefused() throws Exception
    {
        // The first four bytes form the big-endian length field 3, below the minimum of four that
        // the test name sets.
        decode(new PacketDecoder(false), tcpSession(), new byte[] { 0, 0, 0, 3, 0, 4 });
    }

    @Test
    public void encryptedRoundTrip() throws Exception
    {
        // Methods 1 and 2 are the two crypt methods that CryptUtilsTest round-trips.
        for (byte method = 1; method <= 2; method++)
        {
            ProtocolCodecSession session = tcpSession();
            // The encoder and the decoder take the key and method from these session attributes,
            // so this one session both encrypts and decrypts.
            session.setAttribute("PUBLIC_CRYPT_KEY", "qwert".getBytes());
            session.setAttribute("PUBLIC_CRYPT_METHOD_KEY", method);
            Forward forward = new Forward("secret data".getBytes());
            forward.setDestId(22);

            byte[] wire = encode(session, forward);
            // ISO-8859-1 maps each byte to one char, so this searches the raw wire bytes for the
            // plaintext.
            assertFalse(new String(wire, "ISO-8859-1").contains("secret"));
            decode(new PacketDecoder(false), session, wire);
            assertSamePacket(forward, session.getDecoderOutputQueue().poll());
        }
    }

    @Test
    public void flashPolicyAnsweredOnce() throws Exception
    {
        ProtocolCodecSession session = tcpSession();
        final List<Object> sent = new ArrayList<Object>();
        // Records whatever the decoder writes back on the session, such as the policy reply.
        session.setHandler(new IoHandlerAdapter()
        {
            @Override
            public void messageSent(IoSession session, Object message)
            {
                sent.add(message);
            }
        });
        PacketDecoder decoder = new PacketDecoder(true);
        decode(decoder, session, "<policy-file-request/>".getBytes());
        assertEquals(1, sent.size());
        assertTrue(((String) sent.get(0)).contains("<cross-domain-policy>"));

        JoinRequest join = new JoinRequest(0);
        decode(decoder, session, encode(session, join));
        assertSamePacket(join, session.getDecoderOutputQueue().poll());
        // There is still one reply: the later packet on the same decoder and session triggers
        // none.
        assertEquals(1, sent.size());
    }

    @Test
    public void tgwLinesPassedOver() throws Exception
    {
        ProtocolCodecSession session = tcpSession();
        PacketDecoder decoder = new PacketDecoder(false);
        decoder.setTgwSupport("tgw_l7_forward", "Host: app.local:8000");
        decode(decoder, session, "tgw_l7_forward\r\nHost: app.local:8000\r\n\r\n".getBytes());
        // The header lines and the blank line are consumed without producing a packet.
        assertTrue(session.getDecoderOutputQueue().isEmpty());

        JoinRequest join = new JoinRequest(0);
        decode(decoder, session, encode(session, join));
        assertSamePacket(join, session.getDecoderOutputQueue().poll());

        // TGW行与第一个包在同一次读取中到达
        ProtocolCodecSession together = tcpSession();
        // This reuses the same decoder on a fresh session. The header must be passed over again
        // before the packet that follows it in the same buffer decodes.
        decode(decoder, together, ArrayUtils.addAll("tgw_l7_forward\r\nHost: app.local:8000\r\n\r\n".getBytes(),
                encode(together, join)));
        assertSamePacket(join, together.getDecoderOutputQueue().poll());
    }
}
