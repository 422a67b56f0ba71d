/*
 * Service packet 0x15 that broadcasts data to a group: a forward flag, the group id, a counted
 * list of node ids to skip, and counted data bytes. The constructor copies the counts from the
 * array lengths, and toBuffer writes each count before its array. fromBuffer checks each count
 * before allocating its array.
 */
package cn.callera.connector.pkt.service;

import cn.callera.connector.pkt.AbstractPacket;
import cn.callera.connector.pkt.Field;

import java.nio.BufferUnderflowException;

import org.apache.mina.core.buffer.IoBuffer;

public class GroupBroadcast extends AbstractPacket {

	@Field(index = 0, name = "组播协议", catalog = "service")
	public static final short PACKET_TYPE = 0x15;

	/**
	 * Values for forward, marking an original broadcast or one already relayed. Other bytes are
	 * kept as given.
	 */
	public static final byte ORIGINAL = 0x00; // 原始的广播
	public static final byte FORWARD = 0x01; // 已转播的广播

	@Field(index = 1, name = "是否转播的广播")
	private byte forward;

	@Field(index = 2, name = "广播组ID")
	private long groupId;

	@Field(index = 3, name = "不进行广播的节点数组长度")
	private int excludeNodeIdsLength;

	@Field(index = 4, name = "不进行广播的节点")
	private int[] excludeNodeIds;

	@Field(index = 5, name = "广播的内容字符长度")
	private int dataLength;

	@Field(index = 6, name = "广播的内容")
	private byte[] data;
	
	
	public GroupBroadcast(){
		super(PACKET_TYPE);
	}

	/**
	 * @param forward
	 *            是否转播的广播
	 * @param groupId
	 *            广播组ID
	 * @param excludeNodeIds
	 *            不进行广播的节点
	 * @param data
	 *            广播的内容
	 */
	public GroupBroadcast(byte forward, long groupId, int[] excludeNodeIds, byte[] data) {
		super(PACKET_TYPE);

		this.forward = forward;
		this.groupId = groupId;
		this.excludeNodeIdsLength = excludeNodeIds.length;
		this.excludeNodeIds = excludeNodeIds;
		this.dataLength = data.length;
		this.data = data;

		// For example, 3 excluded ids and 5 data bytes add 1+8+4+12+4+5 = 34.
		this.length += 1 + 8 + 4 + 4 * excludeNodeIdsLength + 4 + data.length;
	}

	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);

		body.put(forward);
		body.putLong(groupId);

		body.putInt(excludeNodeIdsLength);
		for (int i = 0; i < excludeNodeIdsLength; i++) {
			body.putInt(excludeNodeIds[i]);
		}

		body.putInt(dataLength);
		body.put(data);
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);

		forward = buffer.get();
		groupId = buffer.getLong();

		excludeNodeIdsLength = buffer.getInt();
		// Each id takes 4 bytes, so the count may not exceed remaining/4. With 10 bytes left at
		// most 2 ids pass, and a negative count also throws BufferUnderflowException.
		if (excludeNodeIdsLength < 0 || excludeNodeIdsLength > buffer.remaining() / 4) {
			throw new BufferUnderflowException();
		}
		excludeNodeIds = new int[excludeNodeIdsLength];
		for (int i = 0; i < excludeNodeIdsLength; i++) {
			excludeNodeIds[i] = buffer.getInt();
		}

		dataLength = buffer.getInt();
		// The data length gets the same guard, checked against the bytes left after all excluded
		// ids are read.
		if (dataLength < 0 || dataLength > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		data = new byte[dataLength];
		buffer.get(data);
	}

	public byte getForward() {
		return forward;
	}

	public long getGroupId() {
		return groupId;
	}

	public int[] getExcludeNodeIds() {
		return excludeNodeIds;
	}

	public byte[] getData() {
		return data;
	}
}
