/*
 * Connects this service to the acceptor as one shared client, runs keepalive and reconnection on
 * one scheduler thread, and starts the join step when a session opens. Incoming packets are
 * dispatched by the ServicePacketHandlerMapping given to the superclass. On open it either starts
 * SSL, when ssl is set and publicKey is non-empty, or writes a JoinRequest with clientId directly.
 * On close it schedules connect() every 60 seconds until a session opens and cancels the stored
 * task. main sets the callback, name and type before calling connect().
 */
package cn.callera.connector.service;

import cn.callera.connector.AcceptorClient;
import cn.callera.connector.pkt.Forward;
import cn.callera.connector.pkt.JoinRequest;
import cn.callera.connector.pkt.KeepAlive;
import cn.callera.connector.pkt.service.ServicePublish;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.session.IoSession;

/**
 * 服务端接入服务访问类
 * 
 */
public class ServiceAcceptorClient extends AcceptorClient {
	private static final Log log = LogFactory.getLog(ServiceAcceptorClient.class);

	private static ServiceAcceptorClient instance = new ServiceAcceptorClient();

	public static ServiceAcceptorClient getInstance() {
		return instance;
	}

	/**
	 * One thread runs both the keepalive and the reconnect tasks, so a slow connect() delays the
	 * next KeepAlive.
	 */
	private ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
	private ConnectorCallback connectorCallback;
	private ScheduledFuture<?> reconnectFuture;
	private String serviceName;
	private String serviceType;

	private ServiceAcceptorClient() {
		super(new ServicePacketHandlerMapping());
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public ConnectorCallback getConnectorCallback() {
		return connectorCallback;
	}

	public void setConnectorCallback(ConnectorCallback connectorCallback) {
		this.connectorCallback = connectorCallback;
	}

	/**
	 * 开启心跳定时任务
	 */
	public void startKeepalive() {
		// The first KeepAlive goes out 10 seconds after this call and then one every 60 seconds;
		// each call adds another such task.
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			public void run() {
				send(new KeepAlive());
			}
		}, 10 * 1000, 60 * 1000, TimeUnit.MILLISECONDS);
	}

	/**
	 * 重连
	 */
	private void reconnect() {
		// The first attempt comes 60 seconds after the close and then one every 60 seconds, until
		// onSessionOpened cancels the future stored here.
		reconnectFuture = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			public void run() {
				log.info("Service acceptor client reconnecting");
				connect();
			}
		}, 60 * 1000, 60 * 1000, TimeUnit.MILLISECONDS);

	}

	@Override
	protected void onSessionClosed(IoSession session) {
		// Lets AcceptorClient handle the close first, then starts the retries.
		super.onSessionClosed(session);
		reconnect();
	}

	@Override
	protected void onSessionOpened(IoSession session) {
		// Stops the retry task before joining; reconnectFuture is null until the first close.
		if (reconnectFuture != null && !reconnectFuture.isCancelled()) {
			reconnectFuture.cancel(true);
		}
		super.onSessionOpened(session);
		// ssl, publicKey and clientId are fields inherited from AcceptorClient.
		if (ssl && StringUtils.isNotEmpty(publicKey)) {
			openSsl();
		} else {
			log.info("Service join network");
			session.write(new JoinRequest(clientId));
		}
	}

	public static void main(String[] args) {
		final ServiceAcceptorClient client = ServiceAcceptorClient.getInstance();
		client.setClientId(123456);
		client.setIp("127.0.0.1");
		client.setPort(12346);
		client.setPublicKey("qwert");
		client.setSsl(true);
		client.setServiceType("testtype");
		client.setServiceName("测试服");

		// Demo callback: receive echoes the bytes back to the sending session, and join publishes
		// this service under its type and name.
		client.setConnectorCallback(new ConnectorCallback() {

			@Override
			public void disconnect(int sid) {
				System.out.println("disconnect:" + sid);
			}

			@Override
			public void receive(int sid, byte bytes[]) {
				System.out.println("receive:" + sid);
				final Forward forward = new Forward(bytes);
				forward.setSrcId(client.getClientId());
				forward.setDestId(sid);
				client.send(forward);
			}

			@Override
			public void join() {
				System.out.println("join");
				ServicePublish servicePublish = new ServicePublish(client.getClientId(), (byte) 0, (byte) 0, client.getServiceType().getBytes(), client.getServiceName().getBytes());
				client.send(servicePublish);

			}

			@Override
			public void serviceType(List<Map<String, Object>> services) {
				System.out.println("serviceType:" + services);
			}
		});
		client.connect();
	}
}
