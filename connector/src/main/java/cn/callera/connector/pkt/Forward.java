/*
 * Packet of type 0x04 whose body is raw bytes with no length field of their own. toBuffer writes
 * them after the base header, and fromBuffer takes every remaining byte.
 */
package cn.callera.connector.pkt;

import org.apache.mina.core.buffer.IoBuffer;

/***
 * 转发内容
 * 
 * 
 */
public class Forward extends AbstractPacket
{
    @Field(index = 0, name = "转发协议", catalog = "generic")
    public static final short PACKET_TYPE = 0x04;

    /**
     * 转发的内容
     */
    @Field(index = 1, name = "转发的内容")
    private byte[] data;

    public Forward()
    {
        super(PACKET_TYPE);
    }

    public Forward(byte[] data)
    {
        super(PACKET_TYPE);

        this.data = data;

        // A null array throws here because of data.length; the no-argument constructor leaves data
        // for fromBuffer to fill.
        length += data.length; // 数据
    }

    @Override
    protected void toBuffer(IoBuffer body)
    {
        super.toBuffer(body);

        body.put(data);
    }

    @Override
    public void fromBuffer(IoBuffer buffer)
    {
        super.fromBuffer(buffer);

        this.data = new byte[buffer.remaining()];
        buffer.get(data);
    }

    public byte[] getData()
    {
        return data;
    }
}
