/*
 * Service packet 0x0A that changes a node's status. It holds an int node id, a status byte and a
 * reason running to the end of the body, written and read in that order.
 */
package cn.callera.connector.pkt.service;

import cn.callera.connector.pkt.AbstractPacket;
import cn.callera.connector.pkt.Field;

import org.apache.mina.core.buffer.IoBuffer;

public class ChangeStatus extends AbstractPacket {

	@Field(index = 0, name = "改变节点状态协议", catalog = "service")
	public static final short PACKET_TYPE = 0x0A;

	@Field(index = 1, name = "节点id")
	private int nodeId;

	@Field(index = 2, name = "新的状态")
	private byte status;

	@Field(index = 3, name = "变更原因")
	private byte[] reason;

	public ChangeStatus(){
		super(PACKET_TYPE);
	}
	
	public ChangeStatus(int nodeId, byte status, byte[] reason) {
		super(PACKET_TYPE);
		
		this.nodeId = nodeId;
		this.status = status;
		this.reason = reason;

		// 4 bytes of node id, 1 of status, then the reason, so a 10-byte reason adds 15.
		this.length += 4 + 1 + reason.length;
	}

	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);

		body.putInt(nodeId);
		body.put(status);
		body.put(reason);
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);

		nodeId = buffer.getInt();
		status = buffer.get();
		// If nothing is left after the status byte, reason becomes an empty array.
		reason = new byte[buffer.remaining()];
		buffer.get(reason);
	}

	public int getNodeId() {
		return nodeId;
	}
	
	public byte getStatus() {
		return status;
	}

	public byte[] getReason() {
		return reason;
	}
}
