/*
 * Wraps the JDK's ARCFOUR cipher behind the Crypt interface as a stateless singleton.
 */
package cn.callera.connector.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4加解密，由JDK的ARCFOUR完成，密钥须为5到128字节
 */
public class RC4 implements Crypt {

	private static final RC4 instance = new RC4();

	public static RC4 getInstance() {
		return instance;
	}

	private RC4() {
	}

	public byte[] encrypt(byte[] data, byte[] key) {
		try {
			// A new Cipher per call restarts the keystream, which lets decrypt reuse encrypt.
			// Security exceptions are rethrown as CryptException carrying only the message.
			Cipher cipher = Cipher.getInstance("ARCFOUR");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new CryptException("RC4 failed: " + e.getMessage());
		}
	}

	public byte[] decrypt(byte[] data, byte[] key) {
		// RC4是流密码，解密与加密相同
		return encrypt(data, key);
	}
}
