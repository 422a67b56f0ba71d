/*
 * Service packet 0x14 that adds an IP to, or removes it from, a blacklist: an operation byte, then
 * the IP bytes to the end of the body.
 */
package cn.callera.connector.pkt.service;

import cn.callera.connector.pkt.AbstractPacket;
import cn.callera.connector.pkt.Field;

import org.apache.mina.core.buffer.IoBuffer;

public class IpBlackList extends AbstractPacket {

	@Field(index = 0, name = "IP黑名单管理协议", catalog = "service")
	public static final short PACKET_TYPE = 0x14;

	/**
	 * Values for opType. The packet stores any byte it receives without checking.
	 */
	public static final byte ADD = 0x01; // 添加
	public static final byte REMOVE = 0x02; // 移除

	@Field(index = 1, name = "操作类型，1为添加，2为移除")
	private byte opType;

	@Field(index = 2, name = "操作ip")
	private byte[] ip;
	
	public IpBlackList(){
		super(PACKET_TYPE);
	}
	
	/**
	 * 
	 * @param opType
	 *            操作类型，1为添加，2为移除
	 * @param ip
	 *            操作ip
	 */
	public IpBlackList(byte opType, byte[] ip) {
		super(PACKET_TYPE);

		this.opType = opType;
		this.ip = ip;

		length += 1 + ip.length;
	}

	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);

		body.put(opType);
		body.put(ip);
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);

		opType = buffer.get();
		// The IP has no length prefix, so its size is whatever remains, and no address format is
		// enforced here.
		ip = new byte[buffer.remaining()];
		buffer.get(ip);
	}

	public byte getOpType() {
		return opType;
	}

	public byte[] getIp() {
		return ip;
	}
}
