/*
 * Round-trips every length from 0 to 40 under crypt methods 1 and 2 through CryptUtils, and
 * requires non-empty ciphertext to differ from the plaintext. It also checks that a method outside
 * that pair encrypts exactly as method 1 does.
 */
package cn.callera.connector.utils;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class CryptUtilsTest {

	@Test
	public void xxteaAndRc4GiveBackEveryLength() {
		byte[] key = "qwert".getBytes();
		for (byte method = 1; method <= 2; method++) {
			for (int length = 0; length <= 40; length++) {
				byte[] data = new byte[length];
				for (int i = 0; i < length; i++) {
					data[i] = (byte) (i * 37 + method);
				}
				byte[] encrypted = CryptUtils.encrypt(method, data, key);
				assertArrayEquals(data, CryptUtils.decrypt(method, encrypted, key));
				if (length > 0) {
					assertFalse(Arrays.equals(data, encrypted));
				}
			}
			// 握手时公钥用自身加密，换了密钥就还原不出来
			byte[] sessionKey = CryptUtils.encrypt(method, key, key);
			assertArrayEquals(key, CryptUtils.decrypt(method, sessionKey, key));
			// Decrypting with a key one byte longer must not give the key back.
			assertFalse(Arrays.equals(key, CryptUtils.decrypt(method, sessionKey, "qwerty".getBytes())));
		}
	}

	@Test
	public void unknownMethodFallsBackToXxtea() {
		byte[] data = "fallback".getBytes();
		// A 36-byte key also exercises the cutting of keys longer than XXTEA's 16 bytes.
		byte[] key = "a long key longer than sixteen bytes".getBytes();
		byte[] encrypted = CryptUtils.encrypt((byte) 9, data, key);
		assertArrayEquals(CryptUtils.encrypt((byte) 1, data, key), encrypted);
		assertArrayEquals(data, CryptUtils.decrypt((byte) 1, encrypted, key));
	}
}
