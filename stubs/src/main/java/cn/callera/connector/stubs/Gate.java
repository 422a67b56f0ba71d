/*
 * Stand-in for the gate server, the host outside this code that every node connects to. It is a
 * small working gate on loopback, built on the project's own codec, packets, CryptUtils and
 * IdUtils, so that the service side runs on one machine. It is not the real gate: no permissions,
 * no other gates, nothing kept on disk.
 */
package cn.callera.connector.stubs;

import cn.callera.connector.PacketDecoder;
import cn.callera.connector.PacketEncoder;
import cn.callera.connector.SessionEvent;
import cn.callera.connector.SessionStatus;
import cn.callera.connector.pkt.*;
import cn.callera.connector.pkt.service.*;
import cn.callera.connector.utils.CryptUtils;
import cn.callera.connector.utils.IdUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Runs a loopback gate whose synchronized handler keeps all state in in-memory maps: sessions by
 * node id, group members, published services by type, Leave subscribers and banned IPs. A session
 * must first join before any packet other than SslOpenRequest is acted on; JoinRequest stores
 * NODE_ID on the session, and a requested id of 0 gets a fresh id. Forward and GroupBroadcast are
 * relayed as Forward packets stamped with the sender's id. Closing the session registered for an
 * id removes that id and sends a NodeEventNotify Leave to its subscribers.
 */
public class Gate extends IoHandlerAdapter {

	private final Map<Integer, IoSession> nodes = new HashMap<Integer, IoSession>();
	private final Map<Long, Set<Integer>> groups = new HashMap<Long, Set<Integer>>();
	/** service type -> (service id -> service name) */
	private final Map<String, Map<Integer, String>> services = new HashMap<String, Map<Integer, String>>();
	/** node id -> ids of the nodes subscribed to its Leave event */
	private final Map<Integer, Set<Integer>> subscribers = new HashMap<Integer, Set<Integer>>();
	private final Set<String> blackList = new HashSet<String>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 12346;
		start(port);
		System.out.println("Gate stand-in listening on 127.0.0.1:" + port);
	}

	/** Binds a new gate to 127.0.0.1:port (0 picks a free port). */
	public static NioSocketAcceptor start(int port) throws IOException {
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new PacketEncoder(), new PacketDecoder(true)));
		acceptor.setHandler(new Gate());
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
		return acceptor;
	}

	private static Integer nodeId(IoSession session) {
		return (Integer) session.getAttribute("NODE_ID");
	}

	private void sendTo(int nodeId, Object packet) {
		IoSession target = nodes.get(nodeId);
		if (target != null) {
			target.write(packet);
		}
	}

	private void forward(int srcId, int destId, byte[] data) {
		Forward forward = new Forward(data);
		forward.setSrcId(srcId);
		forward.setDestId(destId);
		sendTo(destId, forward);
	}

	@Override
	public synchronized void messageReceived(IoSession session, Object message) {
		Integer self = nodeId(session);
		if (message instanceof SslOpenRequest) {
			SslOpenRequest request = (SslOpenRequest) message;
			byte method = request.getCryptMethod();
			byte[] key = request.getPublicKey();
			// the answer goes out plain, everything after it under the key
			session.write(new SslOpenResponse(SslOpenResponse.SUCCESS, method, CryptUtils.encrypt(method, key, key)));
			session.setAttribute("PUBLIC_CRYPT_METHOD_KEY", method);
			session.setAttribute("PUBLIC_CRYPT_KEY", key);
		} else if (message instanceof JoinRequest) {
			InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();
			byte[] ip = address.getAddress().getHostAddress().getBytes();
			int requested = ((JoinRequest) message).getNodeId();
			if (blackList.contains(new String(ip))) {
				session.write(new JoinResponse(JoinResponse.FAIL, requested, (byte) 0, ip, address.getPort(), "ip banned".getBytes()));
				return;
			}
			int id = requested == 0 ? IdUtils.createNewClientId() : requested;
			SessionStatus status = requested == 0 ? SessionStatus.Join : SessionStatus.All;
			session.setAttribute("NODE_ID", id);
			nodes.put(id, session);
			session.write(new JoinResponse(JoinResponse.SUCCESS, id, status.getPermission(), ip, address.getPort(), null));
		} else if (self == null) {
			// nothing else before the join
		} else if (message instanceof Forward) {
			Forward forward = (Forward) message;
			forward(self, forward.getDestId(), forward.getData());
		} else if (message instanceof GroupBroadcast) {
			GroupBroadcast broadcast = (GroupBroadcast) message;
			Set<Integer> members = groups.get(broadcast.getGroupId());
			if (members != null) {
				Set<Integer> targets = new HashSet<Integer>(members);
				for (int exclude : broadcast.getExcludeNodeIds()) {
					targets.remove(exclude);
				}
				for (int target : targets) {
					forward(self, target, broadcast.getData());
				}
			}
		} else if (message instanceof CreateGroup) {
			long groupId = ((CreateGroup) message).getGroupId();
			if (!groups.containsKey(groupId)) {
				groups.put(groupId, new HashSet<Integer>());
			}
		} else if (message instanceof JoinGroup) {
			JoinGroup join = (JoinGroup) message;
			Set<Integer> members = groups.get(join.getGroupId());
			if (members != null) {
				members.add(join.getNodeId());
			}
		} else if (message instanceof LeaveGroup) {
			LeaveGroup leave = (LeaveGroup) message;
			Set<Integer> members = groups.get(leave.getGroupId());
			if (members != null) {
				members.remove(leave.getNodeId());
			}
		} else if (message instanceof DeleteGroup) {
			groups.remove(((DeleteGroup) message).getGroupId());
		} else if (message instanceof ServicePublish) {
			ServicePublish publish = (ServicePublish) message;
			String type = new String(publish.getServiceType());
			if (!services.containsKey(type)) {
				services.put(type, new HashMap<Integer, String>());
			}
			services.get(type).put(publish.getServiceId(), new String(publish.getServiceName()));
		} else if (message instanceof ServiceUnPublish) {
			ServiceUnPublish unPublish = (ServiceUnPublish) message;
			Map<Integer, String> published = services.get(new String(unPublish.getServiceType()));
			if (published != null) {
				published.remove(unPublish.getServiceId());
			}
		} else if (message instanceof ServiceQueryRequest) {
			byte[] type = ((ServiceQueryRequest) message).getServiceType();
			StringBuilder list = new StringBuilder();
			Map<Integer, String> published = services.get(new String(type));
			if (published != null) {
				for (Map.Entry<Integer, String> service : published.entrySet()) {
					list.append(list.length() == 0 ? "" : ",").append(service.getKey()).append(':').append(service.getValue());
				}
			}
			session.write(new ServiceQueryResponse(type, list.toString().getBytes()));
		} else if (message instanceof ChangeStatus) {
			ChangeStatus change = (ChangeStatus) message;
			sendTo(change.getNodeId(), new StatusNotify(change.getStatus(), change.getReason()));
		} else if (message instanceof SubscribeNodeEvent) {
			SubscribeNodeEvent subscribe = (SubscribeNodeEvent) message;
			if (!subscribers.containsKey(subscribe.getNodeId())) {
				subscribers.put(subscribe.getNodeId(), new HashSet<Integer>());
			}
			if (subscribe.getEvent() < 1) {
				subscribers.get(subscribe.getNodeId()).remove(self);
			} else {
				subscribers.get(subscribe.getNodeId()).add(self);
			}
		} else if (message instanceof ForceLeave) {
			ForceLeave forceLeave = (ForceLeave) message;
			IoSession target = nodes.get(forceLeave.getNodeId());
			if (target != null) {
				target.write(new LeaveNotify(forceLeave.getReason()));
				target.closeOnFlush();
			}
		} else if (message instanceof IpBlackList) {
			IpBlackList black = (IpBlackList) message;
			if (black.getOpType() == IpBlackList.ADD) {
				blackList.add(new String(black.getIp()));
			} else if (black.getOpType() == IpBlackList.REMOVE) {
				blackList.remove(new String(black.getIp()));
			}
		}
		// KeepAlive and anything else: accepted, nothing to answer
	}

	@Override
	public synchronized void sessionClosed(IoSession session) {
		Integer self = nodeId(session);
		if (self == null || nodes.get(self) != session) {
			return;
		}
		nodes.remove(self);
		Set<Integer> watching = subscribers.remove(self);
		if (watching != null) {
			for (int subscriber : watching) {
				sendTo(subscriber, new NodeEventNotify(self, SessionEvent.Leave.getValue()));
			}
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		cause.printStackTrace();
		session.closeNow();
	}
}
