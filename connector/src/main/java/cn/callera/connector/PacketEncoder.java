/*
 * Turns outgoing messages into bytes: a Packetable is serialised with toBuffer, a byte[] is sent
 * as given, and a String is sent as its raw bytes. When the session holds a crypt key, packet and
 * byte[] output is encrypted with the session's method, which is 0 if unset. The encrypted output
 * is then prefixed with a 4-byte length that counts itself, the frame the decoder's decrypt step
 * reads back.
 */
package cn.callera.connector;

import cn.callera.connector.pkt.Packetable;
import cn.callera.connector.utils.CryptUtils;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/***
 * 消息编码器
 * 
 * 
 */
public class PacketEncoder extends ProtocolEncoderAdapter
{
    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception
    {
        byte[] key = (byte[])session.getAttribute("PUBLIC_CRYPT_KEY");
        Byte method = (Byte)session.getAttribute("PUBLIC_CRYPT_METHOD_KEY");
        if (method == null)
        {
            method = (byte) 0;
        }
        if (message instanceof Packetable)
        {
            out.write(packetData(key, method, (Packetable)message));
        }

        if (message instanceof byte[])
        {
            out.write(packetData(key, method, (byte[])message));
        }
        else if (message instanceof String)
        {
            // Strings are never encrypted or length-prefixed; the decoder's Flash policy reply
            // goes out this way.
            out.write(stringData((String)message));
        }
    }

    private IoBuffer packetData(byte[] key, byte method, Packetable packet)
    {
        IoBuffer buffer = packet.toBuffer();
        if (key != null)
        {
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);

            bytes = CryptUtils.encrypt(method, bytes, key);

            // Example: 16 ciphertext bytes give a 20-byte buffer starting with the int 20, and
            // flip then sets position 0 and limit 20 for writing.
            buffer = IoBuffer.allocate(bytes.length + 4);

            buffer.putInt(bytes.length + 4);
            buffer.put(bytes);
            buffer.flip();
        }
        return buffer;
    }

    private IoBuffer packetData(byte[] key, byte method, byte[] bytes)
    {

        if (key != null)
        {
            bytes = CryptUtils.encrypt(method, bytes, key);

            IoBuffer buffer = IoBuffer.allocate(bytes.length + 4);

            buffer.putInt(bytes.length + 4);
            buffer.put(bytes);
            buffer.flip();
            return buffer;
        }
        else
        {
            // Without a key the array goes out unchanged, with no length added.
            return IoBuffer.wrap(bytes);
        }
    }

    private IoBuffer stringData(String message)
    {
        return IoBuffer.wrap(message.getBytes());
    }
}
