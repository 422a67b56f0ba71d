/*
 * Logs the serial of a ping reply and the time since its timestamp, computed as the current
 * milliseconds modulo 100000 minus that timestamp.
 */
package cn.callera.connector.handler;

import cn.callera.connector.PacketHandler;
import cn.callera.connector.pkt.Packetable;
import cn.callera.connector.pkt.PingResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.session.IoSession;

/***
 * 处理Ping请求的返回包
 * 
 */
public class PingResponseHandler implements PacketHandler
{
    private static final Log log = LogFactory.getLog(PingResponseHandler.class);

    @Override
    public void handle(IoSession session, Packetable packet)
    {
        // The cast throws ClassCastException unless the mapping routes only PingResponse packets
        // here.
        PingResponse response = (PingResponse)packet;

        // Example: a timestamp of 41200 and a current time ending in 41350 ms log 150. The figure
        // is an elapsed time only when both readings fall in the same 100000 ms window.
        log.info("Ping " + response.getSerial() + " Time "
                + (System.currentTimeMillis() % 100000L - response.getTimestamp()));
    }
}
