/*
 * Packet of type 0x07 whose body is one int, the joining node's id. The second constructor adds
 * those 4 bytes to the length count, and the empty constructor leaves nodeId at 0 for fromBuffer
 * to fill.
 */
package cn.callera.connector.pkt;

import org.apache.mina.core.buffer.IoBuffer;

/***
 * 加入gate请求
 * 
 * 
 */
public class JoinRequest extends AbstractPacket
{
    @Field(index = 0, name = "加入网络请求协议", catalog = "generic")
    public static final short PACKET_TYPE = 0x07;

    /**
     * 节点id
     */
    @Field(index = 1, name = "加入节点的id，service节点是固定id的，client节点为0，由gate分配")
    private int nodeId;

    public JoinRequest()
    {
        super(PACKET_TYPE);
    }

    public JoinRequest(int nodeId)
    {
        super(PACKET_TYPE);

        this.nodeId = nodeId;

        length += 4;
    }

    @Override
    protected void toBuffer(IoBuffer body)
    {
        super.toBuffer(body);

        body.putInt(nodeId);
    }

    @Override
    public void fromBuffer(IoBuffer buffer)
    {
        super.fromBuffer(buffer);

        this.nodeId = buffer.getInt();
    }

    public int getNodeId()
    {
        return nodeId;
    }
}
