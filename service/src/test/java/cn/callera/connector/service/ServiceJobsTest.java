package cn.callera.connector.service;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import cn.callera.connector.AcceptorClient;
import cn.callera.connector.PacketDecoder;
import cn.callera.connector.PacketEncoder;
import cn.callera.connector.SessionStatus;
import cn.callera.connector.pkt.*;
import cn.callera.connector.pkt.service.ChangeStatus;
import cn.callera.connector.pkt.service.ForceLeave;
import cn.callera.connector.stubs.Gate;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The service jobs, end to end: the service client against the gate stand-in, with client nodes
 * joined over loopback. The service is a singleton, so the jobs run in order, the last one
 * dropping its session.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceJobsTest {

	/**
	 * Serves as the service's client id, the destination of node Forwards, the expected source of
	 * service Forwards and the id in query results.
	 */
	private static final int SERVICE_ID = 123456;
	/**
	 * Set once the gate has started; Node reads it, so nodes are created only after that.
	 */
	private static int port;
	private static final CountDownLatch joined = new CountDownLatch(1);
	private static final BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
	private static final BlockingQueue<Integer> disconnected = new LinkedBlockingQueue<Integer>();
	private static final BlockingQueue<List<Map<String, Object>>> serviceTypes = new LinkedBlockingQueue<List<Map<String, Object>>>();
	private static final DeliverManager deliver = DeliverManager.getInstance();
	private static Node c1, c2;

	/** A client node: a MINA connection with the project's codec. */
	static class Node extends IoHandlerAdapter {
		final BlockingQueue<Object> packets = new LinkedBlockingQueue<Object>();
		final IoSession session;
		/**
		 * Overwritten by every join, including a refused one.
		 */
		int id;

		Node() {
			NioSocketConnector connector = new NioSocketConnector();
			connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new PacketEncoder(), new PacketDecoder(false)));
			connector.setHandler(this);
			session = connector.connect(new InetSocketAddress("127.0.0.1", port)).awaitUninterruptibly().getSession();
		}

		@Override
		public void messageReceived(IoSession session, Object message) {
			packets.add(message);
		}

		<T> T next(Class<T> type) throws InterruptedException {
			// If a packet of another type arrives first, the cast fails, so each test consumes its
			// node's packets in arrival order.
			Object packet = packets.poll(5, SECONDS);
			assertNotNull("nothing arrived", packet);
			return type.cast(packet);
		}

		JoinResponse join() throws InterruptedException {
			session.write(new JoinRequest(0));
			JoinResponse response = next(JoinResponse.class);
			id = response.getNodeId();
			return response;
		}

		String nextFromService() throws InterruptedException {
			Forward forward = next(Forward.class);
			assertEquals(SERVICE_ID, forward.getSrcId());
			return new String(forward.getData());
		}
	}

	@BeforeClass
	public static void startGateServiceAndNodes() throws Exception {
		// Port 0 lets the system choose; the bound port is read back for the service and the
		// nodes.
		port = Gate.start(0).getLocalAddress().getPort();
		ServiceAcceptorClient client = ServiceAcceptorClient.getInstance();
		client.setClientId(SERVICE_ID);
		client.setIp("127.0.0.1");
		client.setPort(port);
		// With ssl on, job05 expects this key as the session's PUBLIC_CRYPT_KEY attribute.
		client.setPublicKey("qwert");
		client.setSsl(true);
		client.setServiceType("testtype");
		client.setServiceName("测试服");
		client.setConnectorCallback(new ConnectorCallback() {
			public void disconnect(int sessionId) {
				disconnected.add(sessionId);
			}

			public void receive(int sourceId, byte[] bytes) {
				received.add(new Object[] { sourceId, new String(bytes) });
			}

			public void join() {
				joined.countDown();
			}

			public void serviceType(List<Map<String, Object>> services) {
				serviceTypes.add(services);
			}
		});
		client.connect();
		c1 = new Node();
		c1.join();
		c2 = new Node();
		c2.join();
	}

	private static IoSession serviceSession() throws Exception {
		// Reads the private session field that AcceptorClient declares, on the singleton instance.
		java.lang.reflect.Field field = AcceptorClient.class.getDeclaredField("session");
		field.setAccessible(true);
		return (IoSession) field.get(ServiceAcceptorClient.getInstance());
	}

	/** Everything the service sent before this has been handled by the gate. */
	private static void sync() throws InterruptedException {
		// The round trip relies on the gate handling the service's packets in the order they were
		// written on its one session.
		deliver.deliver(c1.id, "sync".getBytes());
		assertEquals("sync", c1.nextFromService());
	}

	@Test
	public void job05StartOpensTheChannelJoinsAndPublishes() throws Exception {
		// The callback's join() counts this latch down; waiting here keeps job05 from checking
		// state before the service has joined.
		assertTrue(joined.await(5, SECONDS));
		assertArrayEquals("qwert".getBytes(), (byte[]) serviceSession().getAttribute("PUBLIC_CRYPT_KEY"));
		c1.session.write(new ServiceQueryRequest("testtype".getBytes()));
		// The query reply lists the service as id:name.
		assertEquals(SERVICE_ID + ":测试服", new String(c1.next(ServiceQueryResponse.class).getServiceList()));
	}

	@Test
	public void job06ForwardFromANodeReachesReceive() throws Exception {
		Forward forward = new Forward("hello".getBytes());
		forward.setDestId(SERVICE_ID);
		c2.session.write(forward);
		Object[] message = received.poll(5, SECONDS);
		// The callback receives the node's id as the source, along with its bytes.
		assertArrayEquals(new Object[] { c2.id, "hello" }, message);
	}

	@Test
	public void job07DeliverReachesEachNamedNode() throws Exception {
		deliver.deliver(c1.id, "a".getBytes());
		deliver.deliverWithTimeout(c2.id, "b".getBytes(), 1000);
		deliver.broadcast(new int[] { c1.id, c2.id }, "c".getBytes());
		// On each node, packets arrive in send order: c1 gets a then c, and c2 gets b then c.
		assertEquals("a", c1.nextFromService());
		assertEquals("c", c1.nextFromService());
		assertEquals("b", c2.nextFromService());
		assertEquals("c", c2.nextFromService());
	}

	@Test
	public void job08Groups() throws Exception {
		deliver.createGroup("room");
		deliver.joinGroup("room", c1.id);
		deliver.joinGroup("room", c2.id);
		deliver.broadcast("room", "all".getBytes());
		assertEquals("all", c1.nextFromService());
		assertEquals("all", c2.nextFromService());

		// This broadcast excludes c1, so only c2 hears it; the sync after it proves that c1's next
		// packet is the sync reply, not this one.
		deliver.broadcast("room", new int[] { c1.id }, "not c1".getBytes());
		assertEquals("not c1", c2.nextFromService());
		sync();

		deliver.leaveGroup("room", c2.id);
		deliver.broadcast("room", "c1 only".getBytes());
		assertEquals("c1 only", c1.nextFromService());

		deliver.deleteGroup("room");
		deliver.broadcast("room", "deleted".getBytes());
		deliver.broadcast("no such group", "unknown".getBytes());
		// c2 has left the group, so its next packet is this direct delivery; the following sync
		// shows that c1 heard neither broadcast to the deleted or the unknown group.
		deliver.deliver(c2.id, "c2 left".getBytes());
		assertEquals("c2 left", c2.nextFromService());
		sync();

		deliver.createGroup("room");
		deliver.joinGroup("room", c2.id);
		deliver.broadcast("room", "again".getBytes());
		assertEquals("again", c2.nextFromService());
		// c1 was not rejoined to the recreated group, so sync shows it got nothing from that
		// broadcast.
		sync();
	}

	@Test
	public void job09LoginNotifiesTheNodeAndItsLeavingTheService() throws Exception {
		Node node = new Node();
		node.join();
		deliver.login(node.id);
		// Login sends the node a StatusNotify carrying the Login permission, 3.
		assertEquals(SessionStatus.Login.getPermission(), node.next(StatusNotify.class).getStatus());
		node.session.closeNow();
		// Closing the node's own session reaches the service as a disconnect carrying that node's
		// id.
		assertEquals(Integer.valueOf(node.id), disconnected.poll(5, SECONDS));
	}

	@Test
	public void job10ForceDisconnectDropsTheNode() throws Exception {
		Node node = new Node();
		node.join();
		deliver.forceDisconnect(node.id);
		node.next(LeaveNotify.class);
		assertTrue(node.session.getCloseFuture().awaitUninterruptibly(5000));
	}

	@Test
	public void job11BannedIpIsRefusedUntilUnbanned() throws Exception {
		deliver.banIp("127.0.0.1");
		// sync makes sure the ban is in effect before the new node asks to join.
		sync();
		Node node = new Node();
		JoinResponse refused = node.join();
		assertEquals(JoinResponse.FAIL, refused.getResult());
		assertNotNull(refused.getReason());
		deliver.unbanIp("127.0.0.1");
		sync();
		// The refused node keeps its connection and can join on the same session once unbanned.
		assertEquals(JoinResponse.SUCCESS, node.join().getResult());
	}

	@Test
	public void job12PublishedServiceIsFoundByQuery() throws Exception {
		deliver.publishService(SERVICE_ID, "chat", "room");
		deliver.queryService("chat");
		List<Map<String, Object>> services = serviceTypes.poll(5, SECONDS);
		assertEquals(1, services.size());
		// Each service entry is a map with id, name and type keys.
		assertEquals(SERVICE_ID, services.get(0).get("id"));
		assertEquals("room", services.get(0).get("name"));
		assertEquals("chat", services.get(0).get("type"));
	}

	@Test
	public void job13GateEventsStoreStatusAndLeaveNotifyCloses() throws Exception {
		c1.session.write(new ChangeStatus(SERVICE_ID, SessionStatus.All.getPermission(), "all".getBytes()));
		Forward after = new Forward("after".getBytes());
		after.setDestId(SERVICE_ID);
		c1.session.write(after);
		// The Forward follows the ChangeStatus on the same node session, so its arrival shows the
		// status change was handled.
		assertEquals("after", received.poll(5, SECONDS)[1]);
		assertEquals(SessionStatus.All, serviceSession().getAttribute("SESSION_STATUS_KEY"));

		c1.session.write(new ForceLeave(SERVICE_ID, "bye".getBytes()));
		// A ForceLeave addressed to the service closes the service's own session, which is why
		// this job runs last.
		assertTrue(serviceSession().getCloseFuture().awaitUninterruptibly(5000));
	}
}
