/*
 * Carries a request to remove one node from a broadcast group; the two-argument constructor builds
 * it for sending, and the no-argument one prepares an empty instance for fromBuffer to fill.
 */
package cn.callera.connector.pkt.service;

import cn.callera.connector.pkt.AbstractPacket;
import cn.callera.connector.pkt.Field;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 离开广播组协议
 */
public class LeaveGroup extends AbstractPacket {

	@Field(index = 0, name = "离开广播组协议", catalog="service")
	public static final short PACKET_TYPE = 0x0017;
	
	@Field(index = 1, name = "广播组ID")
	private long groupId;
	
	@Field(index = 2, name = "要离开广播组的节点")
	private int nodeId;
	
	public LeaveGroup() {
		super(LeaveGroup.PACKET_TYPE);
	}
	
	public LeaveGroup(long groupId, int nodeId) {
		super(LeaveGroup.PACKET_TYPE);
		this.groupId = groupId;
		this.nodeId = nodeId;
		// Adds the body size: 8 bytes for the long group id plus 4 for the int node id.
		this.length += 12;
	}
	
	@Override
	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);
		body.putLong(groupId);
		body.putInt(nodeId);
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);
		this.groupId = buffer.getLong();
		this.nodeId = buffer.getInt();
	}

	public long getGroupId() {
		return groupId;
	}

	public int getNodeId() {
		return nodeId;
	}

}
