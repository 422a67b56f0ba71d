/*
 * Runs one round-trip test per packet class, covering the same 25 classes PacketMap registers,
 * each built with non-default field values. Its static helpers, shared with CodecTest, encode a
 * message into bytes through a simulated TCP session, feed bytes to a decoder, and compare two
 * packets field by field through reflection. The session's decoder output queue collects every
 * decoded packet, so a test counts and checks them after all input is fed.
 */
package cn.callera.connector;

import static org.junit.Assert.assertEquals;

import cn.callera.connector.pkt.*;
import cn.callera.connector.pkt.service.*;

import java.lang.reflect.Modifier;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/***
 * 每个包类经PacketEncoder编码、PacketDecoder解码后字段不变，TCP拆包、粘包也一样
 */
@RunWith(Parameterized.class)
public class PacketCodecTest
{
    /**
     * The name pattern {0} labels each run with the packet's simple class name.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> packets()
    {
        byte[] b = "abc".getBytes();
        AbstractPacket[] packets = { new GenericResponse((short) 7), new SslOpenRequest(SslOpenRequest.RC4_CRYPT, b),
                new SslOpenResponse(SslOpenResponse.SUCCESS, (byte) 1, b), new Forward(b), new PingResponse(3, 12345, b),
                new JoinRequest(0), new JoinResponse(JoinResponse.SUCCESS, 65541, (byte) 2, "127.0.0.1".getBytes(), 4000, b),
                new KeepAlive(), new ChangeStatus(65541, (byte) 3, b), new StatusNotify((byte) 3, b), new Leave(),
                new LeaveNotify(b), new SubscribeNodeEvent(65541, 1), new NodeEventNotify(65541, 1),
                new ServicePublish(123456, (byte) 1, (byte) 2, "type".getBytes(), b), new ServiceUnPublish(123456, b),
                new ServiceQueryRequest(b), new ServiceQueryResponse("type".getBytes(), "1:a,2:b".getBytes()),
                new IpBlackList(IpBlackList.ADD, b), new GroupBroadcast(GroupBroadcast.FORWARD, 5L << 32 | 2, new int[] { 7, 8 }, b),
                new JoinGroup(9L, 65541), new LeaveGroup(9L, 65541), new DeleteGroup(9L), new CreateGroup(9L),
                new ForceLeave(65541, b) };
        List<Object[]> list = new ArrayList<Object[]>();
        for (AbstractPacket packet : packets)
        {
            // Non-zero ids make the header fields part of the comparison.
            packet.setSrcId(11);
            packet.setDestId(22);
            list.add(new Object[] { packet.getClass().getSimpleName(), packet });
        }
        return list;
    }

    private final AbstractPacket packet;

    /**
     * The name argument only labels the run; only the packet is kept.
     */
    public PacketCodecTest(String name, AbstractPacket packet)
    {
        this.packet = packet;
    }

    /** 模拟TCP的会话，解码器会累积不完整的数据 */
    static ProtocolCodecSession tcpSession()
    {
        ProtocolCodecSession session = new ProtocolCodecSession();
        // The false and true arguments mark the transport as connection-oriented and fragmenting,
        // the flag MINA's cumulative decoder checks before keeping leftover bytes between calls.
        session.setTransportMetadata(new DefaultTransportMetadata("test", "tcp", false, true, SocketAddress.class,
                IoSessionConfig.class, Object.class));
        return session;
    }

    static byte[] encode(ProtocolCodecSession session, Object message) throws Exception
    {
        new PacketEncoder().encode(session, message, session.getEncoderOutput());
        // Takes only the first queued buffer, so this helper expects one buffer per encoded
        // message.
        IoBuffer buffer = (IoBuffer) session.getEncoderOutputQueue().poll();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    static void decode(PacketDecoder decoder, ProtocolCodecSession session, byte[] bytes) throws Exception
    {
        decoder.decode(session, IoBuffer.wrap(bytes), session.getDecoderOutput());
    }

    /** 包及其父类的全部实例字段 */
    static List<Object> fields(Object packet) throws IllegalAccessException
    {
        List<Object> values = new ArrayList<Object>();
        // Walks from the concrete class up to Object, collecting subclass fields before inherited
        // ones, private ones included through setAccessible.
        for (Class<?> c = packet.getClass(); c != Object.class; c = c.getSuperclass())
        {
            for (java.lang.reflect.Field field : c.getDeclaredFields())
            {
                if (!Modifier.isStatic(field.getModifiers()))
                {
                    field.setAccessible(true);
                    values.add(field.get(packet));
                }
            }
        }
        return values;
    }

    static void assertSamePacket(Object expected, Object actual) throws IllegalAccessException
    {
        assertEquals(expected.getClass(), actual.getClass());
        // deepToString prints byte arrays by content, so byte[] fields compare by value; equals on
        // the lists would compare array identity.
        assertEquals(Arrays.deepToString(fields(expected).toArray()), Arrays.deepToString(fields(actual).toArray()));
    }

    @Test
    public void roundTripWholeSplitAndJoined() throws Exception
    {
        ProtocolCodecSession session = tcpSession();
        byte[] one = encode(session, packet);
        // copyOf doubles the length with zeros and arraycopy fills the second half, giving two
        // copies back to back.
        byte[] two = Arrays.copyOf(one, one.length * 2);
        System.arraycopy(one, 0, two, one.length, one.length);

        PacketDecoder decoder = new PacketDecoder(false);
        decode(decoder, session, two); // 两个包粘在一起
        for (int i = 0; i < two.length; i++)
        { // 每次只到一个字节
            decode(decoder, session, new byte[] { two[i] });
        }
        // Two packets come from the glued buffer and two from the byte-by-byte feed. For a 17-byte
        // packet, that second pass makes 34 one-byte calls.
        assertEquals(4, session.getDecoderOutputQueue().size());
        for (Object decoded : session.getDecoderOutputQueue())
        {
            assertSamePacket(packet, decoded);
        }
    }
}
