/*
 * Checks the reply to the SSL open request and, if it passes, asks to join the network. A FAIL
 * result or a key mismatch closes the session at once; otherwise the public key is stored on the
 * session and a JoinRequest is written.
 */
package cn.callera.connector.service.handler;

import cn.callera.connector.PacketHandler;
import cn.callera.connector.pkt.JoinRequest;
import cn.callera.connector.pkt.Packetable;
import cn.callera.connector.pkt.SslOpenResponse;
import cn.callera.connector.service.ServiceAcceptorClient;
import cn.callera.connector.utils.CryptUtils;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.session.IoSession;

public class ServiceSslOpenResponseHandler implements PacketHandler {

	private static final Log log = LogFactory.getLog(ServiceSslOpenResponseHandler.class);

	public void handle(IoSession session, Packetable packet) {
		SslOpenResponse response = (SslOpenResponse) packet;
		if (response.getResult() == SslOpenResponse.FAIL) {
			log.error("SSL open fail,close the connection now.");
			session.close(true);
			return;
		}

		byte[] publicKey = ServiceAcceptorClient.getInstance().getPublicKey().getBytes();
		
		// The session key is decrypted with the configured public key, using the method the
		// response names; the result must equal those key bytes exactly.
		byte[] decryptPublicKey = CryptUtils.decrypt(response.getCryptMethod(), response.getSessionKey(), publicKey);

		if (!Arrays.equals(publicKey, decryptPublicKey)){
			log.error("SSL open fail,session key not the same,close the connection now.");
			session.close(true);
			return;
		}

		session.setAttribute("PUBLIC_CRYPT_KEY", publicKey);

		log.info("Service join network");

		session.write(new JoinRequest(ServiceAcceptorClient.getInstance().getClientId()));
	}
}
