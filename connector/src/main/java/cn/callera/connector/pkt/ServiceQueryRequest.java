/*
 * Service-query request packet, type 0x12, whose whole body is the queried service type as raw
 * bytes.
 */
package cn.callera.connector.pkt;

import org.apache.mina.core.buffer.IoBuffer;

public class ServiceQueryRequest extends AbstractPacket {

	@Field(index = 0, name = "服务查询请求协议", catalog = "generic")
	public static final short PACKET_TYPE = 0x12;

	@Field(index = 1, name = "查询的服务类型")
	private byte[] serviceType;

	public ServiceQueryRequest(){
		super(PACKET_TYPE);
	}
	
	/**
	 * @param serviceType
	 *            查询的服务类型
	 */
	public ServiceQueryRequest(byte[] serviceType) {
		super(PACKET_TYPE);

		this.serviceType = serviceType;

		this.length += serviceType.length;
	}

	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);

		body.put(serviceType);
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);

		// With no length prefix, the service type is every byte left after the base class has read
		// its part, and it may be empty.
		serviceType = new byte[buffer.remaining()];
		buffer.get(serviceType);
	}

	public byte[] getServiceType() {
		return serviceType;
	}
}
