/*
 * Reply to an encrypted-channel request, type 0x03: a result byte, the crypt method byte, then the
 * session key bytes to the end of the body.
 */
package cn.callera.connector.pkt;

import org.apache.mina.core.buffer.IoBuffer;

public class SslOpenResponse extends AbstractPacket {

	@Field(index = 0, name = "打开加密通道响应的协议", catalog = "generic")
	public static final short PACKET_TYPE = 0x03;

	/**
	 * Values for result. Any other byte is stored and read back unchanged.
	 */
	public static final byte SUCCESS = 0x01; // 打开加密通道成功
	public static final byte FAIL = 0x00; // 失败

	@Field(index = 1, name = "打开加密通道结果，0失败，1成功")
	private byte result;

	@Field(index = 2, name = "加密方法")
	private byte cryptMethod;

	@Field(index = 3, name = "加密过的session信息")
	private byte[] sessionKey;

	public SslOpenResponse(){
		super(PACKET_TYPE);
	}
	
	public SslOpenResponse(byte result, byte cryptMethod, byte[] sessionKey) {
		super(PACKET_TYPE);

		this.result = result;
		this.cryptMethod = cryptMethod;
		this.sessionKey = sessionKey;

		// Two single bytes for result and method plus the key, so a 16-byte key adds 18.
		length += 2 + sessionKey.length;
	}

	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);

		body.put(result);
		body.put(cryptMethod);
		body.put(sessionKey);
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);

		result = buffer.get();
		cryptMethod = buffer.get();

		// The session key takes every remaining byte, so it has to be the last field written.
		sessionKey = new byte[buffer.remaining()];
		buffer.get(sessionKey);
	}

	public byte getCryptMethod() {
		return cryptMethod;
	}

	public byte getResult() {
		return result;
	}

	public byte[] getSessionKey() {
		return sessionKey;
	}
}
