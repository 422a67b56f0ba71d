/*
 * Picks a Crypt by method byte and passes the work to it, using XXTEA for any method not
 * registered in the static block.
 */
package cn.callera.connector.utils;

import cn.callera.connector.pkt.SslOpenRequest;

import java.util.HashMap;
import java.util.Map;

public class CryptUtils {
	
	private static Map<Byte, Crypt> crypts = new HashMap<Byte, Crypt>();
	
	private static Crypt defaultCrypt = XXTEA.getInstance();
	
	static {
		crypts.put(SslOpenRequest.XXTEA_CRYPT, XXTEA.getInstance());
		crypts.put(SslOpenRequest.RC4_CRYPT, RC4.getInstance());
	}
	
	/**
	 * 加密消息
	 * 
	 * @param method
	 * @param data
	 * @param key
	 * @return
	 */
	public static byte[] encrypt(byte method, byte[] data, byte[] key) {
		// The byte parameter boxes to Byte, matching the keys stored in the static block.
		Crypt crypt = crypts.get(method);
		if (crypt == null) {
			crypt = defaultCrypt;
		}
		return crypt.encrypt(data, key);
	}
	
	/**
	 * 解密消息
	 * 
	 * @param method
	 * @param data
	 * @param key
	 * @return
	 */
	public static byte[] decrypt(byte method, byte[] data, byte[] key) {
		// Uses the same lookup as encrypt, so one method byte picks the same algorithm both ways.
		Crypt crypt = crypts.get(method);
		if (crypt == null) {
			crypt = defaultCrypt;
		}
		return crypt.decrypt(data, key);
	}
}
