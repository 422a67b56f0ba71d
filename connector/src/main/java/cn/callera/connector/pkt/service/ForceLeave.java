/*
 * Service packet 0x1A that forces a node off the network: an int node id and an optional reason
 * that runs to the end of the body.
 */
package cn.callera.connector.pkt.service;

import cn.callera.connector.pkt.AbstractPacket;
import cn.callera.connector.pkt.Field;

import org.apache.mina.core.buffer.IoBuffer;

public class ForceLeave extends AbstractPacket {

	@Field(index = 0, name = "强制指定节点离开网络的协议", catalog = "service")
	public static final short PACKET_TYPE = 0x1A;

	@Field(index = 1, name = "要离开网络的节点")
	private int nodeId;

	@Field(index = 2, name = "断开原因，可留空")
	private byte[] reason;

	public ForceLeave(){
		super(PACKET_TYPE);
	}
	
	public ForceLeave(int nodeId, byte[] reason) {
		super(PACKET_TYPE);

		this.nodeId = nodeId;
		this.reason = reason;
		
		// A null reason is allowed and adds only the 4 node-id bytes, and toBuffer then writes
		// nothing after the id.
		this.length += 4 + (reason == null ? 0 : reason.length);
	}

	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);

		body.putInt(nodeId);
		if (reason != null) {
			body.put(reason);
		}
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);

		nodeId = buffer.getInt();
		// With no bytes after the id, reason stays null rather than becoming an empty array, so
		// getReason callers must handle null.
		if (buffer.remaining() > 0) {
			reason = new byte[buffer.remaining()];
			buffer.get(reason);
		}
	}

	public int getNodeId() {
		return nodeId;
	}

	public byte[] getReason() {
		return reason;
	}
}
