/*
 * Reports that an event happened on a node, as a body of two ints that toBuffer writes and
 * fromBuffer reads back in the same order.
 */
package cn.callera.connector.pkt.service;

import cn.callera.connector.pkt.AbstractPacket;
import cn.callera.connector.pkt.Field;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 节点状态变更通知，当订阅的节点状态变更将收到此协议
 */
public class NodeEventNotify extends AbstractPacket {
	
	@Field(index = 0, name = "状态变更通知协议", catalog = "service")
	public static final short PACKET_TYPE = 0x000f;

	@Field(index = 1, name = "事件发生的节点id")
	private int nodeId;
	
	@Field(index = 2, name = "发生的事件")
	private int event;

	public NodeEventNotify() {
		super(NodeEventNotify.PACKET_TYPE);
	}
	
	public NodeEventNotify(int nodeId, int event) {
		super(NodeEventNotify.PACKET_TYPE);
		this.nodeId = nodeId;
		this.event = event;
		// Two 4-byte ints make the 8 bytes added to the packet length.
		this.length += 8;
	}
	
	@Override
	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);
		body.putInt(nodeId);
		body.putInt(event);
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		// Fields are read in exactly the order toBuffer writes them; swapping these lines would
		// mix up node id and event.
		super.fromBuffer(buffer);
		this.nodeId = buffer.getInt();
		this.event = buffer.getInt();
	}

	public int getNodeId() {
		return nodeId;
	}

	public int getEvent() {
		return event;
	}
}
