/*
 * Asks to watch a node for an event, written as two ints in the order node id then event and read
 * back in that same order.
 */
package cn.callera.connector.pkt.service;

import cn.callera.connector.pkt.AbstractPacket;
import cn.callera.connector.pkt.Field;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 订阅服务节点状态变更协议
 */
public class SubscribeNodeEvent extends AbstractPacket {
	
	@Field(index = 0, name = "订阅节点事件协议", catalog = "service")
	public static final short PACKET_TYPE = 0x000e;

	@Field(index = 1, name = "被订阅节点id")
	private int nodeId;
	
	@Field(index = 2, name = "订阅的事件，小于1为取消订阅")
	private int event;

	public SubscribeNodeEvent() {
		super(SubscribeNodeEvent.PACKET_TYPE);
	}
	
	public SubscribeNodeEvent(int nodeId, int event) {
		super(SubscribeNodeEvent.PACKET_TYPE);
		this.nodeId = nodeId;
		this.event = event;
		// Adds 8 bytes for the two int fields.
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
		super.fromBuffer(buffer);
		this.nodeId = buffer.getInt();
		// The event value is stored exactly as received; no check against zero or negatives
		// happens here.
		this.event = buffer.getInt();
	}

	public int getNodeId() {
		return nodeId;
	}

	public int getEvent() {
		return event;
	}
}
