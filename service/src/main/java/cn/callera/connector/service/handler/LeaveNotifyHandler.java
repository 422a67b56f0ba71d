/*
 * Handles the gate ending this service's connection: the reason is logged and the shared client is
 * closed. The reason is decoded with the platform default charset, or logged as empty when null.
 */
package cn.callera.connector.service.handler;

import cn.callera.connector.PacketHandler;
import cn.callera.connector.pkt.LeaveNotify;
import cn.callera.connector.pkt.Packetable;
import cn.callera.connector.service.ServiceAcceptorClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.session.IoSession;

public class LeaveNotifyHandler implements PacketHandler {

	private static final Log log = LogFactory
			.getLog(LeaveNotifyHandler.class);

	public void handle(IoSession session, Packetable packet) {
		LeaveNotify notify = (LeaveNotify) packet;
		log.info("Gate close connection,reason:"
				+ (notify.getReason() != null ? new String(notify.getReason())
						: ""));
		// Closing goes through the shared client, not just the session passed in.
		ServiceAcceptorClient.getInstance().close();
	}
}
