/*
 * Delivers forwarded payloads to the application: each Forward packet's source id and data go to
 * the connector callback of the shared client, and are silently dropped when no callback is
 * registered.
 */
package cn.callera.connector.service.handler;

import cn.callera.connector.PacketHandler;
import cn.callera.connector.pkt.Forward;
import cn.callera.connector.pkt.Packetable;
import cn.callera.connector.service.ConnectorCallback;
import cn.callera.connector.service.ServiceAcceptorClient;

import org.apache.mina.core.session.IoSession;

public class ForwardHandler implements PacketHandler {

	public void handle(IoSession session, Packetable packet) {
		Forward forward = (Forward) packet;
		ConnectorCallback callback = ServiceAcceptorClient.getInstance()
				.getConnectorCallback();
		if (callback != null) {
			callback.receive(forward.getSrcId(), forward.getData());
		}
	}
}
