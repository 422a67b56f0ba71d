/*
 * Service packet 0x19 asking for a broadcast group to be created. Its body is a single 8-byte
 * group id.
 */
package cn.callera.connector.pkt.service;

import cn.callera.connector.pkt.AbstractPacket;
import cn.callera.connector.pkt.Field;

import org.apache.mina.core.buffer.IoBuffer;

public class CreateGroup extends AbstractPacket {

	@Field(index = 0, name = "创建广播组协议", catalog = "service")
	public static final short PACKET_TYPE = 0x19;

	@Field(index = 1, name = "广播组ID")
	private long groupId;

	public CreateGroup(){
		super(PACKET_TYPE);
	}
	
	public CreateGroup(long groupId) {
		super(PACKET_TYPE);

		this.groupId = groupId;

		length += 8;
	}

	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);

		body.putLong(groupId);
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);

		// Reads exactly 8 bytes, and any bytes after them are left in the buffer.
		groupId = buffer.getLong();
	}

	public long getGroupId() {
		return groupId;
	}
}
