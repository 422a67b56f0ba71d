/*
 * Request to open an encrypted channel, type 0x02: a one-byte crypt method followed by key bytes
 * that fill the rest of the body.
 */
package cn.callera.connector.pkt;

import org.apache.mina.core.buffer.IoBuffer;

public class SslOpenRequest extends AbstractPacket {

	@Field(index = 0, name = "打开加密通道请求的协议", catalog = "generic")
	public static final short PACKET_TYPE = 0x02;

	/**
	 * Values for cryptMethod. The class stores whatever byte it is given and does not check it
	 * against these.
	 */
	public static final byte NONE_CRYPT = 0x00; // 无加密
	public static final byte XXTEA_CRYPT = 0x01; // XXTEA 加密
	public static final byte RC4_CRYPT = 0x02; // RC4 加密

	@Field(index = 1, name = "加密方法,1为xxtea")
	private byte cryptMethod;

	@Field(index = 2, name = "加密用公钥,用此公钥加密之后的交互内容")
	private byte[] publicKey;

	public SslOpenRequest(){
		super(PACKET_TYPE);
	}
	
	public SslOpenRequest(byte cryptMethod, byte[] publicKey) {
		super(PACKET_TYPE);

		this.cryptMethod = cryptMethod;
		this.publicKey = publicKey;

		length += 1 + publicKey.length;
	}

	protected void toBuffer(IoBuffer body) {
		super.toBuffer(body);

		body.put(cryptMethod);
		body.put(publicKey);
	}

	@Override
	public void fromBuffer(IoBuffer buffer) {
		super.fromBuffer(buffer);

		cryptMethod = buffer.get();

		// The key has no length prefix, so it takes all remaining bytes and must stay last.
		publicKey = new byte[buffer.remaining()];
		buffer.get(publicKey);
	}

	public byte getCryptMethod() {
		return cryptMethod;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}
}
