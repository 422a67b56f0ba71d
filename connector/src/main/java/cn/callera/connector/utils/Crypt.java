package cn.callera.connector.utils;

/**
 * 加解密接口
 */
public interface Crypt {
	
	/**
	 * 加密消息
	 * 
	 * @param data
	 * @param key
	 * @return
	 */
	public byte[] encrypt(byte[] data, byte[] key);
	
	/**
	 * 解密消息
	 * 
	 * @param data
	 * @param key
	 * @return
	 */
	public byte[] decrypt(byte[] data, byte[] key);
	
}
