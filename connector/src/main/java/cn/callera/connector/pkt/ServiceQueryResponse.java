/*
 * Service-query response packet, type 0x13, carrying the queried service type and a service list.
 * Each is an int length prefix followed by that many bytes. The constructor takes the prefixes
 * from the array lengths, and fromBuffer checks them before use.
 */
package cn.callera.connector.pkt;

import java.nio.BufferUnderflowException;

import org.apache.mina.core.buffer.IoBuffer;

public class ServiceQueryResponse extends AbstractPacket {

	@Field(index = 0, name = "服务查询响应协议", catalog = "generic")
	public static final short PACKET_TYPE = 0x13;

	@Field(index = 1, name = "查询的服务类型的字符长度")
	private int serviceTypeLength;

	@Field(index = 2, name = "查询的服务类型")
	private byte[] serviceType;

	@Field(index = 3, name = "服务列表字符长度")
	private int serviceListLength;

	@Field(index = 4, name = "服务列表，格式为serviceId:serviceName,serviceId:serviceName")
	private byte[] serviceList;

	public ServiceQueryResponse(){
		super(PACKET_TYPE);
	}
	
	public ServiceQueryResponse(byte[] serviceType, byte[] serviceList) {
		super(PACKET_TYPE);

		this.serviceTypeLength = serviceType.length;
		this.serviceType = serviceType;
		this.serviceListLength = serviceList.length;
		this.serviceList = serviceList;

		// Each field costs a 4-byte prefix plus its bytes, so a 3-byte type and a 20-byte list add
		// 4+3+4+20 = 31.
		this.length += (4 + serviceType.length + 4 + serviceList.length);
	}

	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);

		body.putInt(serviceTypeLength);
		body.put(serviceType);
		body.putInt(serviceListLength);
		body.put(serviceList);
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);

		this.serviceTypeLength = buffer.getInt();
		// A negative prefix, or one larger than the bytes left, throws BufferUnderflowException
		// before any array is allocated.
		if (serviceTypeLength < 0 || serviceTypeLength > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		this.serviceType = new byte[serviceTypeLength];
		buffer.get(serviceType);

		this.serviceListLength = buffer.getInt();
		if (serviceListLength < 0 || serviceListLength > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		this.serviceList = new byte[serviceListLength];
		buffer.get(serviceList);
	}

	public byte[] getServiceType() {
		return serviceType;
	}

	public byte[] getServiceList() {
		return serviceList;
	}
}
