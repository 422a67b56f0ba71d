/*
 * Packet of type 0x01 whose body is one short, the type of the request being answered. The second
 * constructor adds those 2 bytes to the length count, while the empty constructor leaves the field
 * for fromBuffer.
 */
package cn.callera.connector.pkt;

import org.apache.mina.core.buffer.IoBuffer;

/***
 * 通用返回包
 * 
 * 
 */
public class GenericResponse extends AbstractPacket
{
    @Field(index = 0, name = "通用的响应协议", catalog = "generic")
    public static final short PACKET_TYPE = 0x01;

    /**
     * 请求协议类型
     */
    @Field(index = 1, name = "请求的协议类型")
    private short requestType;

    public GenericResponse()
    {
        super(PACKET_TYPE);
    }

    public GenericResponse(short requestType)
    {
        super(PACKET_TYPE);

        this.requestType = requestType;

        length += 2;
    }

    @Override
    protected void toBuffer(IoBuffer body)
    {
        super.toBuffer(body);

        body.putShort(requestType);
    }

    @Override
    public void fromBuffer(IoBuffer buffer)
    {
        super.fromBuffer(buffer);

        // Reads the short right after the base header, in the same position toBuffer writes it.
        this.requestType = buffer.getShort();
    }

    public short getRequestType()
    {
        return requestType;
    }
}
