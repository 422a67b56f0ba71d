/*
 * Service packet 0x18 asking for a broadcast group to be deleted. Its fixed body is one long group
 * id.
 */
package cn.callera.connector.pkt.service;

import cn.callera.connector.pkt.AbstractPacket;
import cn.callera.connector.pkt.Field;

import org.apache.mina.core.buffer.IoBuffer;

public class DeleteGroup extends AbstractPacket {

	@Field(index = 0, name = "删除广播组协议", catalog = "service")
	public static final short PACKET_TYPE = 0x18;

	@Field(index = 1, name = "广播组ID")
	private long groupId;

	public DeleteGroup(){
		super(PACKET_TYPE);
	}
	
	public DeleteGroup(long groupId) {
		super(PACKET_TYPE);

		this.groupId = groupId;

		// The body is exactly one long, so 8 bytes are added whatever the id.
		length += 8;
	}

	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);

		body.putLong(groupId);
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);

		groupId = buffer.getLong();
	}

	public long getGroupId() {
		return groupId;
	}
}
