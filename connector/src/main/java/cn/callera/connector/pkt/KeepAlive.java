/*
 * Packet of type 0x09 with no body beyond the base header; both buffer methods only delegate to
 * the base class.
 */
package cn.callera.connector.pkt;

import org.apache.mina.core.buffer.IoBuffer;

/***
 * 心跳包
 * 
 * 
 */
public class KeepAlive extends AbstractPacket
{
    @Field(index = 0, name = "心跳协议", catalog = "generic")
    public static final short PACKET_TYPE = 0x09; 

    public KeepAlive()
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
