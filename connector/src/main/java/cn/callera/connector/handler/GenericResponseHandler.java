/*
 * Accepts a packet and does nothing with it, so a reply routed here is consumed without any
 * effect.
 */
package cn.callera.connector.handler;

import cn.callera.connector.PacketHandler;
import cn.callera.connector.pkt.Packetable;

import org.apache.mina.core.session.IoSession;

/***
 * 对通用请求的返回进行处理
 * 
 * 
 */
public class GenericResponseHandler implements PacketHandler
{
    @Override
    public void handle(IoSession session, Packetable packet)
    {

    }
}
