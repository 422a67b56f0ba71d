/*
 * Speed-test reply packet, type 0x06: two ints followed by a raw payload. toBuffer writes the
 * fields after the base class's part, and fromBuffer reads them back in the same order.
 */
package cn.callera.connector.pkt;

import org.apache.mina.core.buffer.IoBuffer;

public class PingResponse extends AbstractPacket {

	@Field(index = 0, name = "测速响应协议", catalog = "generic")
	public static final short PACKET_TYPE = 0x06;

	@Field(index = 1, name = "同PingRequest")
	private int serial;

	@Field(index = 2, name = "同PingRequest")
	private int timestamp;

	@Field(index = 3, name = "同PingRequest")
	private byte[] data;

	public PingResponse(){
		super(PACKET_TYPE);
	}
	
	public PingResponse(int serial, int timestamp, byte[] data) {
		super(PACKET_TYPE);

		this.serial = serial;
		this.timestamp = timestamp;
		this.data = data;

		// The body is two 4-byte ints plus the payload, so 16 bytes of data add 24.
		this.length += 4 + 4 + data.length;
	}

	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);

		body.putInt(serial);
		body.putInt(timestamp);
		body.put(data);
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);

		serial = buffer.getInt();
		timestamp = buffer.getInt();

		// The payload has no length prefix and takes every byte left, so it must stay the last
		// field.
		data = new byte[buffer.remaining()];
		buffer.get(data);
	}

	public int getSerial() {
		return serial;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public byte[] getData() {
		return data;
	}
}
