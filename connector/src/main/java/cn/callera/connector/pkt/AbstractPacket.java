/*
 * Holds the 14-byte header shared by all packets and writes and reads it in one fixed order:
 * length, type, source id, destination id. length starts at the header size and subclasses grow it
 * by their body size. This matters because toBuffer allocates exactly length bytes before the
 * overridable toBuffer(IoBuffer) fills them, so a length smaller than what is written overflows
 * the fixed-size buffer.
 */
package cn.callera.connector.pkt;

import org.apache.mina.core.buffer.IoBuffer;

/***
 * 包基类，包头为：长度(int)+包类型(short)+源id(int)+目标id(int)
 * 
 * 
 */
public abstract class AbstractPacket implements Packetable
{
    /** 包头长度 */
    public static final int HEADER_LENGTH = 4 + 2 + 4 + 4;

    /** 整个包的长度，包括包头，子类用 += 加上包体 */
    protected int length;

    protected short packetType;

    protected int srcId;

    protected int destId;

    public AbstractPacket(short packetType)
    {
        this.packetType = packetType;
        this.length = HEADER_LENGTH;
    }

    public IoBuffer toBuffer()
    {
        IoBuffer body = IoBuffer.allocate(length);
        toBuffer(body);
        // Flip sets the limit to the bytes written and the position to zero, so the caller reads
        // the packet from its start.
        body.flip();
        return body;
    }

    /***
     * 写入包头，子类先调用此方法再写入自己的字段
     * @param body
     */
    protected void toBuffer(IoBuffer body)
    {
        body.putInt(length);
        body.putShort(packetType);
        body.putInt(srcId);
        body.putInt(destId);
    }

    public void fromBuffer(IoBuffer buffer)
    {
        this.length = buffer.getInt();
        this.packetType = buffer.getShort();
        this.srcId = buffer.getInt();
        this.destId = buffer.getInt();
    }

    public int getSrcId()
    {
        return srcId;
    }

    public void setSrcId(int srcId)
    {
        this.srcId = srcId;
    }

    public int getDestId()
    {
        return destId;
    }

    public void setDestId(int destId)
    {
        this.destId = destId;
    }
}
