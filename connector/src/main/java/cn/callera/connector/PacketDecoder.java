/*
 * Turns the byte stream of a MINA session into Packetable objects, one frame per call of doDecode.
 * Before framing it can answer a Flash policy request and skip a TGW header line pair. Each of
 * these succeeds at most once per session, and a session attribute marks it as done. A frame
 * starts with a 4-byte length that counts itself. Once a whole frame is buffered it is decrypted
 * if the session holds a crypt key, and the 2-byte type after the length picks the packet class
 * through PacketMap. Returning false leaves the bytes for the base class to keep until more
 * arrive.
 */
package cn.callera.connector;

import cn.callera.connector.pkt.Packetable;
import cn.callera.connector.utils.CryptUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/***
 * 消息解码器
 * 
 * 
 */
public class PacketDecoder extends CumulativeProtocolDecoder
{
    private static final Log log = LogFactory.getLog(PacketDecoder.class);

    /**
     * Set only by the constructor; when false the policy check is skipped on every call.
     */
    private boolean supportFlashSocket = false;

    /**
     * Becomes true only when setTgwSupport gets two non-empty strings; tgwCmd and tgwHost are read
     * only while it is true.
     */
    private boolean supportTgw = false;

    private String tgwCmd;

    private String tgwHost;

    public PacketDecoder(boolean supportFlashSocket)
    {
        this.supportFlashSocket = supportFlashSocket;
    }

    public void setTgwSupport(String tgwCmd, String tgwHost)
    {
        // If either value is empty the call changes nothing, so earlier settings stay as they
        // were.
        if (StringUtils.isNotEmpty(tgwCmd) && StringUtils.isNotEmpty(tgwHost))
        {
            this.supportTgw = true;
            this.tgwCmd = tgwCmd;
            this.tgwHost = tgwHost;
        }
    }

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception
    {
        if (doFlashPolicy(session, in))
        { // 读取flashpolicy
            return true;
        }

        if (doTgw(session, in))
        { // 读取tgw
            return true;
        }

        IoBuffer buffer = in;

        // Peeks at the length without moving the position. A value below 4 cannot even cover the
        // length field itself, so the stream is rejected at once instead of waiting for more data.
        if (in.remaining() >= 4)
        {
            int length = in.getInt(in.position());
            if (length < 4)
            { // 长度字段非法
                throw new ProtocolDecoderException("Invalid packet length: " + length);
            }
        }

        if (!enoughRemaining(in))
        {// 不够
            return false;
        }

        // These are the same session attributes the encoder reads, so both directions use one key
        // and method; a missing method falls back to 0.
        byte[] key = (byte[])session.getAttribute("PUBLIC_CRYPT_KEY");
        Byte method = (Byte)session.getAttribute("PUBLIC_CRYPT_METHOD_KEY");
        if (method == null)
        {
            method = (byte) 0;
        }
        if (key != null)
        { // 有key
            buffer = decrypt(method, in, key);
        }

        // toPacket may return null for an unknown type, and that null is written as it is.
        out.write(toPacket(buffer));
        return true;
    }

    private boolean doFlashPolicy(IoSession session, IoBuffer in)
    {
        if (!supportFlashSocket)
        {
            return false;
        }
        Object hasDoPolicy = session.getAttribute("POLICY_FLAG_KEY");
        if (hasDoPolicy != null)
        {
            return false;
        }
        // The whole unread buffer must equal the request text. On any other content the position
        // is restored, so the same bytes go on to the TGW check and framing.
        int pos = in.position();

        byte[] bytes = new byte[in.remaining()];
        in.get(bytes);

        String msg = new String(bytes);
        if ("<policy-file-request/>".equals(msg))
        {
            // The reply is a String, so the encoder sends its raw bytes with no length prefix and
            // no encryption.
            session.write("<?xml version=\"1.0\"?>"
                    + "<cross-domain-policy><allow-http-request-headers-from domain=\"*\" headers=\"*\" /><allow-access-from to-ports=\"*\" domain=\"*\"/></cross-domain-policy>");
            // The flag marks the policy as answered, so later calls go straight to the next step.
            session.setAttribute("POLICY_FLAG_KEY", "");
            return true;
        }
        in.position(pos);
        return false;
    }

    private boolean doTgw(IoSession session, IoBuffer in)
    {
        if (!supportTgw)
        {
            return false;
        }

        Object hasDoTgw = session.getAttribute("TGW_FLAG_KEY");
        if (hasDoTgw != null)
        { // 已经做过tgw
            return false;
        }

        int pos = in.position();

        byte[] bytes = new byte[in.remaining()];
        in.get(bytes);

        String msg = new String(bytes);
        String[] cmds = msg.split("\\r\\n");
        // With fewer than two lines the host line has not fully arrived; the bytes are rewound and
        // go on to the length check.
        if (cmds.length < 2)
        { // 不完整
            in.position(pos);
            return false;
        }

        if (tgwCmd.equals(cmds[0]) && tgwHost.equals(cmds[1]))
        { // 只跳过tgw行及其后的空行，同一次读取中随后的包留给解码
            session.setAttribute("TGW_FLAG_KEY", "");
            // Example: a 3-byte command and a 5-byte host skip 3+2+5+2+2 = 14 bytes, clamped to
            // the limit when the blank line has not arrived yet.
            in.position(Math.min(in.limit(), pos + (tgwCmd + "\r\n" + tgwHost + "\r\n\r\n").getBytes().length));
            return true;
        }
        in.position(pos);
        return false;
    }

    private boolean enoughRemaining(IoBuffer in)
    {
        if (in.remaining() < 4)
        { // 长度字段还不完整
            return false;
        }

        int originPos = in.position(); // 原始位置
        // Example: a length of 10 with 8 bytes remaining returns false, and the base class keeps
        // the 8 bytes and calls again when more arrive.
        int length = in.getInt();
        in.position(originPos);

        return in.remaining() >= length;
    }

    private IoBuffer decrypt(byte method, IoBuffer in, byte[] key) throws Exception
    {
        // Consumes the whole frame from in: the length, then length-4 ciphertext bytes. toPacket
        // then reads the plaintext as a full packet with its own length and type header.
        int length = in.getInt();
        byte[] bytes = new byte[length - 4];
        in.get(bytes);

        bytes = CryptUtils.decrypt(method, bytes, key);

        return IoBuffer.wrap(bytes);
    }

    private Packetable toPacket(IoBuffer in)
    {
        int originPos = in.position(); // 原始位置
        // Skips the length to read the type at offset 4, then rewinds so PacketMap gets the packet
        // from its start.
        in.getInt();
        short packetType = in.getShort();
        in.position(originPos);

        Packetable packet = PacketMap.getPacket(packetType, in);

        if (packet == null)
        {
            if (log.isWarnEnabled())
            {
                log.warn("No match packet for type:" + packetType);
            }
        }
        else
        {
            if (log.isDebugEnabled())
            {
                log.debug("Packet find:" + packet.getClass().getName());
            }
        }
        return packet;
    }
}
