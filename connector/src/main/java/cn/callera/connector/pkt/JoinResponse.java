/*
 * Packet of type 0x08 answering a join request. After the base header the body holds a result
 * byte, a node id int and a status byte. Next come a short giving the client IP length, the IP
 * bytes, the port int, and an optional reason that runs to the end of the packet. toBuffer and
 * fromBuffer follow this same order, and the full constructor counts every part into the length.
 */
package cn.callera.connector.pkt;

import org.apache.mina.core.buffer.IoBuffer;

/***
 * 加入gate的返回
 * 
 * 
 */
public class JoinResponse extends AbstractPacket
{
    @Field(index = 0, name = "加入网络响应协议", catalog = "generic")
    public static final short PACKET_TYPE = 0x08;

    /** 成功 */
    public static final byte SUCCESS = 0x01;
    /** 失败 */
    public static final byte FAIL = 0x00;

    @Field(index = 1, name = "接入结果")
    private byte result;

    @Field(index = 2, name = "加入节点的id，service节点原封返回，client节点返回分配的id")
    private int nodeId;

    @Field(index = 3, name = "接入后所处的状态，同时表示权限，2为join，3为login，127为all")
    private byte status;

    @Field(index = 4, name = "客户端的IP长度")
    private short clientIpLength;

    @Field(index = 5, name = "客户端的IP")
    private byte[] clientIp;

    @Field(index = 6, name = "客户端的端口")
    private int clientPort;

    @Field(index = 7, name = "接入失败原因，可留空")
    private byte[] reason;

    public JoinResponse()
    {
        super(PACKET_TYPE);
    }

    public JoinResponse(byte result, int nodeId, byte status, byte[] clientIp, int clientPort, byte[] reason)
    {
        super(PACKET_TYPE);

        this.result = result;
        this.nodeId = nodeId;
        this.status = status;

        this.clientIpLength = (short)clientIp.length;
        this.clientIp = clientIp;

        this.clientPort = clientPort;
        this.reason = reason;

        // Example: a 4-byte IP and a 6-byte reason add 6 + 6 + 4 + 6 = 22 bytes; a null clientIp
        // throws here.
        length += (1 + 4 + 1) + (2 + clientIp.length) + 4 + (reason == null ? 0 : reason.length); // 结果+id+状态+IP长度+IP内容+端口+原因
    }

    @Override
    protected void toBuffer(IoBuffer body)
    {
        super.toBuffer(body);

        body.put(result);
        body.putInt(nodeId);
        body.put(status);

        body.putShort(clientIpLength);
        body.put(clientIp);

        body.putInt(clientPort);

        if (reason != null)
        {
            body.put(reason);
        }
    }

    @Override
    public void fromBuffer(IoBuffer buffer)
    {
        super.fromBuffer(buffer);

        this.result = buffer.get();
        this.nodeId = buffer.getInt();
        this.status = buffer.get();

        this.clientIpLength = buffer.getShort();
        // The array size comes from the length field read just before, which puts the port read
        // right after the IP bytes.
        this.clientIp = new byte[clientIpLength];
        buffer.get(clientIp);

        this.clientPort = buffer.getInt();

        // The reason has no length field and takes whatever is left. With nothing left it stays
        // null, so an empty reason decodes as null.
        if(buffer.remaining() > 0){
            this.reason = new byte[buffer.remaining()];
            buffer.get(reason);
        }
    }

    public byte getResult()
    {
        return result;
    }

    public int getNodeId()
    {
        return nodeId;
    }

    public byte getStatus()
    {
        return status;
    }

    public short getClientIpLength()
    {
        return clientIpLength;
    }

    public void setClientIpLength(short clientIpLength)
    {
        this.clientIpLength = clientIpLength;
    }

    public byte[] getClientIp()
    {
        return clientIp;
    }

    /**
     * setClientIp leaves clientIpLength and the length count as they were, so toBuffer writes the
     * stored clientIpLength followed by whatever array is stored.
     */
    public void setClientIp(byte[] clientIp)
    {
        this.clientIp = clientIp;
    }

    public int getClientPort()
    {
        return clientPort;
    }

    public void setClientPort(int clientPort)
    {
        this.clientPort = clientPort;
    }

    public byte[] getReason()
    {
        return reason;
    }

}
