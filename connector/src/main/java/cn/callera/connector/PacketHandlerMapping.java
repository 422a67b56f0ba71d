/*
 * Chooses the handler for a decoded packet; PacketIoHandler treats null as no handler found.
 */
package cn.callera.connector;

import cn.callera.connector.pkt.Packetable;

/***
 * 管理packet对象，以及根据传入的packet对象返回相应的处理器
 * 
 * 
 */
public interface PacketHandlerMapping
{
    PacketHandler findHandler(Packetable packet);
}
