/*
 * Finishes the join handshake on the service side. A failed join is only logged; on success the
 * session status is stored, keepalive starts, a ServicePublish announces the service's type and
 * name, and only then is the callback told it has joined.
 */
package cn.callera.connector.service.handler;

import cn.callera.connector.PacketHandler;
import cn.callera.connector.SessionStatus;
import cn.callera.connector.pkt.JoinResponse;
import cn.callera.connector.pkt.Packetable;
import cn.callera.connector.pkt.service.ServicePublish;
import cn.callera.connector.service.ConnectorCallback;
import cn.callera.connector.service.ServiceAcceptorClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.session.IoSession;

public class JoinResponseHandler implements PacketHandler {

	private static final Log log = LogFactory.getLog(JoinResponseHandler.class);

	public void handle(IoSession session, Packetable packet) {
		JoinResponse response = (JoinResponse) packet;
		// On failure the session stays open and nothing else runs; a null reason is logged as an
		// empty string.
		if (response.getResult() == JoinResponse.FAIL) {
			log.info("Join fail,reason:"
					+ (response.getReason() != null ? new String(response
							.getReason()) : ""));
			return;
		}

		// StatusNotifyHandler writes the same attribute key, so later status notifies overwrite
		// this value.
		session.setAttribute("SESSION_STATUS_KEY",
				SessionStatus.valueOf(response.getStatus()));

		ServiceAcceptorClient.getInstance().startKeepalive();

		ServiceAcceptorClient client = ServiceAcceptorClient.getInstance();
		ConnectorCallback callback = client.getConnectorCallback();
		ServicePublish servicePublish = new ServicePublish(
				client.getClientId(), (byte) 0, (byte) 0, client
						.getServiceType().getBytes(), client.getServiceName()
						.getBytes());
		client.send(servicePublish);

		if (callback != null)
			callback.join();
	}
}
