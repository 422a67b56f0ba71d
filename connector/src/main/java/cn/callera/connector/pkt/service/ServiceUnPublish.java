/*
 * Withdraws a service type registered under a node id; unlike the publish packet, the type is
 * written with no length prefix.
 */
package cn.callera.connector.pkt.service;

import cn.callera.connector.pkt.AbstractPacket;
import cn.callera.connector.pkt.Field;

import org.apache.mina.core.buffer.IoBuffer;

public class ServiceUnPublish extends AbstractPacket {

	@Field(index = 0, name = "注销服务协议，service向gate注销服务登记时使用", catalog = "service")
	public static final short PACKET_TYPE = 0x0011;
	
	@Field(index = 1, name = "服务节点的ID")
	private int serviceId;
	
	@Field(index = 2, name = "服务类型")
	private byte[] serviceType;

	public ServiceUnPublish() {
		super(ServiceUnPublish.PACKET_TYPE);
	}
	
	public ServiceUnPublish(int serviceId, byte[] serviceType) {
		super(ServiceUnPublish.PACKET_TYPE);
		this.serviceId = serviceId;
		this.serviceType = serviceType;
		// 4 bytes for serviceId plus the raw type bytes.
		this.length += 4 + serviceType.length;
	}
	
	@Override
	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);
	    body.putInt(serviceId);
	    body.put(serviceType);
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);
		this.serviceId = buffer.getInt();
		// With no prefix, every byte left in the buffer is taken as the service type, so the type
		// must stay the last field and the buffer must end where this packet ends.
		this.serviceType = new byte[buffer.remaining()];
		buffer.get(serviceType);
	}

	public int getServiceId() {
		return serviceId;
	}

	public byte[] getServiceType() {
		return serviceType;
	}
	
}
