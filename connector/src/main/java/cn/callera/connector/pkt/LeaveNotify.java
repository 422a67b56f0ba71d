/*
 * Packet of type 0x0D whose only body is an optional reason that fills the rest of the packet,
 * with no length field. A null reason adds nothing to the length or to the buffer.
 */
package cn.callera.connector.pkt;

import org.apache.mina.core.buffer.IoBuffer;

/***
 * 断开通知协议，gate主动断开节点连接的时候使用此协议
 * 
 * 
 */
public class LeaveNotify extends AbstractPacket
{
    @Field(index = 0, name = "断开通知协议，gate主动断开节点连接的时候使用此协议", catalog = "generic")
    public static final short PACKET_TYPE = 0x0D;

    /**
     * 原因
     */
    @Field(index = 1, name = "断开原因，可留空")
    private byte[] reason;

    public LeaveNotify()
    {
        super(PACKET_TYPE);
    }

    public LeaveNotify(byte[] reason)
    {
        super(PACKET_TYPE);

        this.reason = reason;

        length += (reason == null ? 0 : reason.length);
    }

    @Override
    protected void toBuffer(IoBuffer body)
    {
        super.toBuffer(body);

        if (reason != null)
        {
            body.put(reason);
        }
    }

    @Override
    public void fromBuffer(IoBuffer buffer)
    {
        super.fromBuffer(buffer);

        // An empty remainder leaves reason null, so a zero-length reason sent by the other side
        // decodes as null rather than as an empty array.
        if(buffer.remaining() > 0){
            this.reason = new byte[buffer.remaining()];
            buffer.get(reason);
        }
    }

    public byte[] getReason()
    {
        return reason;
    }
}
