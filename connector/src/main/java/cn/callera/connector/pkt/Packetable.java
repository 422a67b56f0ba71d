package cn.callera.connector.pkt;

import org.apache.mina.core.buffer.IoBuffer;

/***
 * 包接口
 * 
 * 
 */
public interface Packetable
{
    /***
     * 包装成IoBuffer
     * @return
     */
    IoBuffer toBuffer();
    
    /***
     * 从buffer中创建包
     * @param buffer
     */
    void fromBuffer(IoBuffer buffer);
}
