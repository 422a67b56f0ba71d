/*
 * Receives decoded messages from MINA and passes each Packetable to the handler that the
 * PacketHandlerMapping returns for it. A null message, a message that is not a Packetable, or a
 * packet with no handler is logged as an error and dropped. Exceptions are only logged, and sent
 * messages are logged at debug level.
 */
package cn.callera.connector;

import cn.callera.connector.pkt.Packetable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/***
 * 协议处理器，负责调用handler来处理包
 * 
 * 
 */
public class PacketIoHandler extends IoHandlerAdapter
{
    private static final Log log = LogFactory.getLog(PacketIoHandler.class);

    /**
     * Packet Handler 映射
     */
    private PacketHandlerMapping handlerMapping;

    public PacketIoHandler(PacketHandlerMapping handlerMapping)
    {
        // The mapping is not checked for null here; messageReceived calls it for every Packetable
        // it receives.
        this.handlerMapping = handlerMapping;
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception
    {
        // Only logs; the session is left open and nothing is rethrown.
        log.error(cause, cause);
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception
    {
        if (message == null)
        {
            log.error("Message null");
            return;
        }

        if (message instanceof Packetable)
        {
            Packetable packet = (Packetable)message;
            PacketHandler handler = handlerMapping.findHandler(packet);

            if (handler != null)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Handler find:" + handler + " for " + packet);
                }
                handler.handle(session, packet);
            }
            else
            {
                log.error("No handler find for " + packet.getClass());
            }
        }
        else
        {
            log.error("Message not a Packetable " + message.getClass());
        }
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception
    {
        if (log.isDebugEnabled())
        {
            log.debug("Message send:" + message);
        }
    }

}
