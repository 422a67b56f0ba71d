/*
 * Reports other nodes leaving the network: a NodeEventNotify whose event equals the Leave value
 * makes the callback's disconnect run with that node's id.
 */
package cn.callera.connector.service.handler;

import cn.callera.connector.PacketHandler;
import cn.callera.connector.SessionEvent;
import cn.callera.connector.pkt.Packetable;
import cn.callera.connector.pkt.service.NodeEventNotify;
import cn.callera.connector.service.ConnectorCallback;
import cn.callera.connector.service.ServiceAcceptorClient;

import org.apache.mina.core.session.IoSession;

public class NodeEventNotifyHandler implements PacketHandler {

	public void handle(IoSession session, Packetable packet) {
		NodeEventNotify notify = (NodeEventNotify) packet;
		// Any other event value is ignored, as is a Leave when no callback is registered.
		if (SessionEvent.Leave.getValue() == notify.getEvent()) {
			ConnectorCallback callback = ServiceAcceptorClient.getInstance()
					.getConnectorCallback();
			if (callback != null) {
				callback.disconnect(notify.getNodeId());
			}
		}
	}
}
