/*
 * Packet of type 0x0C with no body beyond the base header; both buffer methods only delegate to
 * the base class.
 */
package cn.callera.connector.pkt;

import org.apache.mina.core.buffer.IoBuffer;

/***
 * 离开网络
 * 
 * 
 */
public class Leave extends AbstractPacket
{
    @Field(index = 0, name = "离开网络协议", catalog = "generic")
    public static final short PACKET_TYPE = 0x0C;

    public Leave()
    {
        super(PACKET_TYPE);
    }

    @Override
    protected void toBuffer(IoBuffer body)
    {
        super.toBuffer(body);
    }

    @Override
    public void fromBuffer(IoBuffer buffer)
    {
        super.fromBuffer(buffer);
    }

}
