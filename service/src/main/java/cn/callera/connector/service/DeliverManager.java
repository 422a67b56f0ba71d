/*
 * Turns service-side calls into packets sent through the single ServiceAcceptorClient:
 * point-to-point forwards, group create, join, leave, broadcast and delete, forced disconnects, IP
 * blacklist changes, login status changes, and service query and publish requests. Group names are
 * resolved locally through groupMapping. Only createGroup adds names to it and only deleteGroup
 * removes them. joinGroup, leaveGroup and both group broadcasts send nothing for a name that is
 * not in the map, so createGroup has to run before a name can be used. Every packet goes out
 * through client.send.
 */
package cn.callera.connector.service;

import cn.callera.connector.AcceptorClient;
import cn.callera.connector.SessionEvent;
import cn.callera.connector.SessionStatus;
import cn.callera.connector.pkt.Forward;
import cn.callera.connector.pkt.ServiceQueryRequest;
import cn.callera.connector.pkt.service.ChangeStatus;
import cn.callera.connector.pkt.service.CreateGroup;
import cn.callera.connector.pkt.service.DeleteGroup;
import cn.callera.connector.pkt.service.ForceLeave;
import cn.callera.connector.pkt.service.GroupBroadcast;
import cn.callera.connector.pkt.service.IpBlackList;
import cn.callera.connector.pkt.service.JoinGroup;
import cn.callera.connector.pkt.service.LeaveGroup;
import cn.callera.connector.pkt.service.ServicePublish;
import cn.callera.connector.pkt.service.SubscribeNodeEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.ArrayUtils;
import org.apache.mina.core.future.WriteFuture;

/**
 * 服务消息接口
 * 
 */
public class DeliverManager {
	/**
	 * Created eagerly as a singleton; the private constructor keeps it the only instance.
	 */
	private static DeliverManager instance = new DeliverManager();

	public static DeliverManager getInstance() {
		return instance;
	}

	/**
	 * Maps a group name to its 64-bit group id for the whole process. It is a ConcurrentHashMap
	 * because the lookups in broadcast, joinGroup, leaveGroup and deleteGroup are not
	 * synchronized, while findGroupByName is.
	 */
	private Map<String, Long> groupMapping = new ConcurrentHashMap<String, Long>();
	/**
	 * Supplies the low 32 bits of each new group id. It starts at 2 and is never reset, so a name
	 * that is deleted and created again gets a new id.
	 */
	private AtomicInteger groupIdCounter = new AtomicInteger(2);

	private DeliverManager() {

	}

	/**
	 * Synchronized so that two callers naming the same new group cannot both allocate an id and
	 * both send CreateGroup. Only the first call for a name creates the group; later calls return
	 * the cached id until deleteGroup removes the name.
	 */
	private synchronized long findGroupByName(String name) {
		Long id = groupMapping.get(name);
		if (id != null) {
			return id;
		}
		// 高32位为客户端id,低32位为组序号
		long newId = ServiceAcceptorClient.getInstance().getClientId();
		// Example: client id 5 with the counter at 2 gives (5 << 32) | 2 = 21474836482, and the
		// next new name gets 21474836483.
		newId <<= 32;
		newId |= groupIdCounter.getAndIncrement();

		// The name is mapped before CreateGroup is sent, and the mapping does not depend on how
		// that send turns out.
		groupMapping.put(name, newId);
		addGroup(newId, name);
		return newId;
	}

	/**
	 * Only the id goes into the CreateGroup packet; the name stays in the local map.
	 */
	private void addGroup(final long id, final String name) {

		AcceptorClient client = ServiceAcceptorClient.getInstance();
		CreateGroup createGroup = new CreateGroup(id);
		createGroup.setSrcId(client.getClientId());
		client.send(createGroup);
	}

	/**
	 * 发送消息给指定id
	 * 
	 * @param sessionId
	 *            消息发往的会话id
	 * @param bytes
	 *            消息
	 */
	public void deliver(int sessionId, final byte[] bytes) {
		AcceptorClient client = ServiceAcceptorClient.getInstance();
		// The session id becomes the Forward destination and this client's id its source; the
		// WriteFuture from send is dropped, so the call does not wait for the write.
		final Forward forward = new Forward(bytes);
		forward.setSrcId(client.getClientId());
		forward.setDestId(sessionId);
		client.send(forward);
	}

	/**
	 * 发送消息到sessionId
	 * 
	 * @param sessionId
	 *            消息发往的会话id
	 * @param bytes
	 *            消息
	 * @param timeout
	 *            超时时间
	 */
	public void deliverWithTimeout(int sessionId, final byte[] bytes, long timeout) {
		AcceptorClient client = ServiceAcceptorClient.getInstance();
		final Forward forward = new Forward(bytes);
		forward.setSrcId(client.getClientId());
		forward.setDestId(sessionId);
		WriteFuture future = client.send(forward);
		// Blocks for at most timeout milliseconds while the write completes; whether it finished
		// in time is not passed back to the caller.
		future.awaitUninterruptibly(timeout);
	}

	/**
	 * 消息广播
	 * 
	 * @param sessionIds
	 *            接收消息的sid列表
	 * @param bytes
	 *            消息
	 */
	public void broadcast(int[] sessionIds, byte[] bytes) {
		// Sends one Forward per id, in array order, so a duplicate id gets the message twice.
		for (int i = 0; i < sessionIds.length; i++) {
			deliver(sessionIds[i], bytes);
		}
	}

	/**
	 * 广播消息到指定组,如果区域不存在,不发送回调失败给发送端,不会抛出异常
	 * 
	 * @param group
	 *            组的名字
	 * @param bytes
	 *            消息
	 */
	public void broadcast(final String group, byte[] bytes) {
		// Passes an empty exclusion array, so no member of the group is skipped.
		this.broadcast(group, ArrayUtils.EMPTY_INT_ARRAY, bytes);
	}

	/**
	 * 广播消息到指定组,如果区域不存在,不发送回调失败给发送端,不会抛出异常
	 * 
	 * @param group
	 *            组的名字
	 * @param bytes
	 *            消息
	 */
	public void broadcast(final String group, final int[] excludeSids, final byte[] bytes) {
		// Only looks the name up and never creates it, so an unknown group sends nothing.
		Long groupId = groupMapping.get(group);
		if (groupId != null) {
			AcceptorClient client = ServiceAcceptorClient.getInstance();
			GroupBroadcast groupBroadcast = new GroupBroadcast(GroupBroadcast.ORIGINAL, groupId, excludeSids, bytes);
			groupBroadcast.setSrcId(client.getClientId());
			client.send(groupBroadcast);
		}
	}

	/**
	 * 创建指定组,如果已存在,不重复创建
	 * 
	 * @param group
	 *            组的名字
	 */
	public void createGroup(String group) {
		// The returned id is discarded; repeated calls for one name send CreateGroup only once.
		findGroupByName(group);
	}

	/**
	 * 删除指定组
	 * 
	 * @param group
	 *            组的名字
	 */
	public void deleteGroup(final String group) {
		// Using remove means deletion happens once: a second call, or a name never created, finds
		// null and sends nothing.
		Long gid = groupMapping.remove(group);
		if (gid != null) {
			AcceptorClient client = ServiceAcceptorClient.getInstance();
			DeleteGroup deleteGroup = new DeleteGroup(gid);
			deleteGroup.setSrcId(client.getClientId());
			client.send(deleteGroup);
		}
	}

	/**
	 * 加入指定组,如果组不存在,则忽略
	 * 
	 * @param group
	 *            组的名字
	 * @param sessionId
	 *            加入组的会话id
	 */
	public void joinGroup(final String group, final int sessionId) {
		// No local record of members is kept; the id is only looked up, and an unknown name is
		// ignored.
		Long gid = groupMapping.get(group);
		if (gid != null) {
			AcceptorClient client = ServiceAcceptorClient.getInstance();
			JoinGroup joinGroup = new JoinGroup(gid, sessionId);
			joinGroup.setSrcId(client.getClientId());
			client.send(joinGroup);
		}
	}

	/**
	 * 离开指定组
	 * 
	 * @param group
	 *            组的名字
	 * @param sessionId
	 *            离开组的会话id
	 */
	public void leaveGroup(final String group, final int sessionId) {
		Long gid = groupMapping.get(group);
		if (gid != null) {
			AcceptorClient client = ServiceAcceptorClient.getInstance();
			LeaveGroup leaveGroup = new LeaveGroup(gid, sessionId);
			leaveGroup.setSrcId(client.getClientId());
			client.send(leaveGroup);
		}
	}

	/**
	 * 通过sid强制断开设备
	 * 
	 * @param sid
	 *            需要断开的会话id
	 */
	public void forceDisconnect(int sid) {
		AcceptorClient client = ServiceAcceptorClient.getInstance();
		// Asks the acceptor to drop session sid and sends an empty payload.
		ForceLeave forceLeave = new ForceLeave(sid, ArrayUtils.EMPTY_BYTE_ARRAY);
		client.send(forceLeave);
	}

	/**
	 * Ip加入黑名单
	 * 
	 * @param ip
	 *            IP地址
	 */
	public void banIp(String ip) {
		AcceptorClient client = ServiceAcceptorClient.getInstance();
		// The IP string is encoded in the platform default charset; unbanIp differs only in using
		// the REMOVE action.
		IpBlackList black = new IpBlackList(IpBlackList.ADD, ip.getBytes());
		client.send(black);
	}

	/**
	 * Ip解除黑名单
	 * 
	 * @param ip
	 *            IP地址
	 */
	public void unbanIp(String ip) {
		AcceptorClient client = ServiceAcceptorClient.getInstance();
		IpBlackList black = new IpBlackList(IpBlackList.REMOVE, ip.getBytes());
		client.send(black);
	}

	/**
	 * 登录设备
	 * 
	 * @param sid
	 *            需要登录设备的ID
	 */
	public void login(int sid) {
		AcceptorClient client = ServiceAcceptorClient.getInstance();
		// Subscribes to the session's Leave event first, then raises its status to Login with the
		// payload "login". Both packets go out on the same client in that order.
		SubscribeNodeEvent subscribe = new SubscribeNodeEvent(sid, SessionEvent.Leave.getValue());
		client.send(subscribe);

		ChangeStatus changeStatus = new ChangeStatus(sid, SessionStatus.Login.getPermission(), "login".getBytes());
		client.send(changeStatus);
	}

	/**
	 * 查询指定类型的服务
	 * 
	 * @param serviceType
	 *            服务类型
	 */
	public void queryService(String serviceType) {
		AcceptorClient client = ServiceAcceptorClient.getInstance();
		// The reply comes back asynchronously as a ServiceQueryResponse, which
		// ServicePacketHandlerMapping routes to its handler, so this method returns nothing.
		ServiceQueryRequest serviceQueryRequest = new ServiceQueryRequest(serviceType.getBytes());
		client.send(serviceQueryRequest);
	}

	/**
	 * 发布服务
	 * 
	 * @param serviceType
	 *            服务的类型
	 * @param name
	 *            服务的名字
	 */
	public void publishService(final int sessionId, final String serviceType, final String name) {
		AcceptorClient client = ServiceAcceptorClient.getInstance();
		// Both byte flags are zero, and the type and name are encoded in the platform default
		// charset.
		ServicePublish servicePublish = new ServicePublish(sessionId, (byte) 0, (byte) 0, serviceType.getBytes(), name.getBytes());
		client.send(servicePublish);
	}
}
