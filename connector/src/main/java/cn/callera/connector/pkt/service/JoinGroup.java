/*
 * Service packet 0x16 that adds a node to a broadcast group: an 8-byte group id followed by a
 * 4-byte node id, both fixed size.
 */
package cn.callera.connector.pkt.service;

import cn.callera.connector.pkt.AbstractPacket;
import cn.callera.connector.pkt.Field;

import org.apache.mina.core.buffer.IoBuffer;

public class JoinGroup extends AbstractPacket {

	@Field(index = 0, name = "加入广播组协议", catalog = "service")
	public static final short PACKET_TYPE = 0x16;

	@Field(index = 1, name = "广播组ID")
	private long groupId;

	@Field(index = 2, name = "要加入广播组的节点")
	private int nodeId;

	public JoinGroup(){
		super(PACKET_TYPE);
	}
	
	public JoinGroup(long groupId, int nodeId) {
		super(PACKET_TYPE);

		this.groupId = groupId;
		this.nodeId = nodeId;

		// The body is a fixed 12 bytes: the long group id plus the int node id.
		this.length += 8 + 4;
	}

	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);

		body.putLong(groupId);
		body.putInt(nodeId);

	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);

		// The read order must match toBuffer, group id first, since neither field carries a length
		// or tag.
		groupId = buffer.getLong();
		nodeId = buffer.getInt();
	}

	public long getGroupId() {
		return groupId;
	}

	public int getNodeId() {
		return nodeId;
	}
}
