/*
 * Registers a service under a node id, encoding two permission bytes plus a service type and
 * service name as length-prefixed byte arrays. The full constructor takes both length fields from
 * the arrays and sizes the body from them. fromBuffer reverses toBuffer field by field, checking
 * each declared length against the remaining bytes before allocating the array for it.
 */
package cn.callera.connector.pkt.service;

import cn.callera.connector.pkt.AbstractPacket;
import cn.callera.connector.pkt.Field;

import java.nio.BufferUnderflowException;

import org.apache.mina.core.buffer.IoBuffer;

public class ServicePublish extends AbstractPacket {

	@Field(index = 0, name = "注册服务协议，service向gate注册服务时使用", catalog = "service")
	public static final short PACKET_TYPE = 0x0010;

	@Field(index = 1, name = "服务节点的ID")
	private int serviceId;
	
	@Field(index = 2, name = "服务访问的最小权限")
	private byte access;
	
	@Field(index = 3, name = "服务查询的最小权限")
	private byte query;

	@Field(index = 4, name = "服务类型字符长度")
	private int serviceTypeLength;
	
	@Field(index = 5, name = "服务类型")
	private byte[] serviceType;
	
	@Field(index = 6, name = "服务名字字符长度")
	private int serviceNameLength;
	
	@Field(index = 7, name = "服务名字")
	private byte[] serviceName;
    
    public ServicePublish() {
    	super(ServicePublish.PACKET_TYPE);
    }
    
    public ServicePublish(int serviceId, byte access, byte query, byte[] serviceType, byte[] serviceName) {
    	super(ServicePublish.PACKET_TYPE);
    	this.serviceId = serviceId;
    	this.access = access;
    	this.query = query;
    	this.serviceTypeLength = serviceType.length;
    	this.serviceType = serviceType;
    	this.serviceNameLength = serviceName.length;
    	this.serviceName = serviceName;
		// 14 bytes cover the fixed fields: 4 for serviceId, 1 each for access and query, and 4 for
		// each length prefix; for a 3-byte type and a 5-byte name the body grows by 22.
		this.length += 14 + serviceTypeLength + serviceNameLength;
    }
    
	@Override
	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);
		body.putInt(serviceId);
		body.put(access);
		body.put(query);
		body.putInt(serviceTypeLength);
	    body.put(serviceType);
	    body.putInt(serviceNameLength);
	    body.put(serviceName);
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);
		this.serviceId = buffer.getInt();
		this.access = buffer.get();
		this.query = buffer.get();
		this.serviceTypeLength = buffer.getInt();
		// A negative or oversized declared length is rejected here, before new byte[] could throw
		// on a negative size or allocate far more than the buffer holds.
		checkLength(buffer, serviceTypeLength);
		this.serviceType = new byte[serviceTypeLength];
		buffer.get(serviceType);
		this.serviceNameLength = buffer.getInt();
		checkLength(buffer, serviceNameLength);
		this.serviceName = new byte[serviceNameLength];
		buffer.get(serviceName);
	}

	/**
	 * Throws BufferUnderflowException when len is below zero or greater than buffer.remaining();
	 * zero passes and yields an empty array.
	 */
	private static void checkLength(IoBuffer buffer, int len) {
		if (len < 0 || len > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
	}

	public int getServiceId() {
		return serviceId;
	}

	public byte getAccess() {
		return access;
	}

	public byte getQuery() {
		return query;
	}

	public byte[] getServiceType() {
		return serviceType;
	}

	public byte[] getServiceName() {
		return serviceName;
	}

}
