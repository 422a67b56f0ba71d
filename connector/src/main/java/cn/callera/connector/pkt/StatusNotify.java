/*
 * Status-change notification, type 0x0B: one status byte followed by reason bytes that fill the
 * rest of the body.
 */
package cn.callera.connector.pkt;

import org.apache.mina.core.buffer.IoBuffer;

public class StatusNotify extends AbstractPacket {

	@Field(index = 0, name = "状态变更通知协议", catalog = "generic")
	public static final short PACKET_TYPE = 0x0B;

	@Field(index = 1, name = "新的状态")
	private byte status;

	@Field(index = 2, name = "变更原因")
	private byte[] reason;

	public StatusNotify(){
		super(PACKET_TYPE);
	}
	
	public StatusNotify(byte status, byte[] reason) {
		super(PACKET_TYPE);
		
		this.status = status;
		this.reason = reason;

		// One byte of status plus the reason, so an empty reason array adds only 1.
		this.length += 1 + reason.length;
	}

	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);

		body.put(status);
		body.put(reason);
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);
		
		status = buffer.get();
		
		// The reason has no length prefix and runs to the end of the buffer.
		reason = new byte[buffer.remaining()];
		buffer.get(reason);
	}

	public byte getStatus() {
		return status;
	}

	public byte[] getReason() {
		return reason;
	}
}
