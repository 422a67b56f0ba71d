/*
 * Records a status pushed by the gate: the notify's status value becomes a SessionStatus stored
 * under the same session attribute key that JoinResponseHandler sets.
 */
package cn.callera.connector.service.handler;

import cn.callera.connector.PacketHandler;
import cn.callera.connector.SessionStatus;
import cn.callera.connector.pkt.Packetable;
import cn.callera.connector.pkt.StatusNotify;

import org.apache.mina.core.session.IoSession;

public class StatusNotifyHandler implements PacketHandler {

	public void handle(IoSession session, Packetable packet) {
		StatusNotify notify = (StatusNotify) packet;
		session.setAttribute("SESSION_STATUS_KEY", SessionStatus.valueOf(notify.getStatus()));
	}
}
