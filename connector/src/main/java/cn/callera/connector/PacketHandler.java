package cn.callera.connector;

import cn.callera.connector.pkt.Packetable;

import org.apache.mina.core.session.IoSession;

/***
 * 包处理器，一组协议需要同样的一个处理器
 * 
 * 
 */
public interface PacketHandler
{
    /***
     * 处理传递过来的包
     * 
     * @param packet
     */
    void handle(IoSession session, Packetable packet);
}
