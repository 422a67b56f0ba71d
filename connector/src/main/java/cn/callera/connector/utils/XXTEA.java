/*
 * Encrypts by packing bytes little-endian into ints with the byte count appended, running XXTEA
 * rounds in place under a key padded or cut to 16 bytes, and unpacking. decrypt runs the rounds
 * backward and trims to the stored count. For 5 bytes, toInts gives 3 ints with the last holding
 * 5, so the ciphertext is 12 bytes. Empty input comes back as the same array untouched.
 */
package cn.callera.connector.utils;

/**
 * XXTEA加解密，密钥补零或截断为16字节，密文末尾带明文长度，任意长度的明文都能原样还原
 */
public class XXTEA implements Crypt {

	private static final int DELTA = 0x9E3779B9;

	private static final XXTEA instance = new XXTEA();

	public static XXTEA getInstance() {
		return instance;
	}

	private XXTEA() {
	}

	public byte[] encrypt(byte[] data, byte[] key) {
		if (data.length == 0) {
			return data;
		}
		return toBytes(encrypt(toInts(data, true), toInts(fixKey(key), false)), false);
	}

	public byte[] decrypt(byte[] data, byte[] key) {
		if (data.length == 0) {
			return data;
		}
		return toBytes(decrypt(toInts(data, false), toInts(fixKey(key), false)), true);
	}

	private static int mx(int sum, int y, int z, int p, int e, int[] k) {
		return ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
	}

	private static int[] encrypt(int[] v, int[] k) {
		int n = v.length - 1;
		int z = v[n], y, sum = 0, e, p;
		// The round count falls as the block grows: 3 ints give 6 + 52/3 = 23 rounds.
		for (int q = 6 + 52 / (n + 1); q > 0; q--) {
			sum += DELTA;
			e = sum >>> 2 & 3;
			for (p = 0; p < n; p++) {
				y = v[p + 1];
				z = v[p] += mx(sum, y, z, p, e, k);
			}
			y = v[0];
			// After the inner loop p equals n, so the last word uses key index n & 3 ^ e.
			z = v[n] += mx(sum, y, z, p, e, k);
		}
		return v;
	}

	private static int[] decrypt(int[] v, int[] k) {
		int n = v.length - 1;
		int z, y = v[0], e, p;
		int q = 6 + 52 / (n + 1);
		// Starts from q * DELTA, whose int overflow wraps exactly as encrypt's q additions did,
		// and steps back down to zero.
		for (int sum = q * DELTA; sum != 0; sum -= DELTA) {
			e = sum >>> 2 & 3;
			for (p = n; p > 0; p--) {
				z = v[p - 1];
				y = v[p] -= mx(sum, y, z, p, e, k);
			}
			z = v[n];
			y = v[0] -= mx(sum, y, z, p, e, k);
		}
		return v;
	}

	private static byte[] fixKey(byte[] key) {
		byte[] fixed = new byte[16];
		System.arraycopy(key, 0, fixed, 0, Math.min(key.length, 16));
		return fixed;
	}

	/** 小端字节序转int数组，withLength时末尾追加原始长度 */
	private static int[] toInts(byte[] data, boolean withLength) {
		int n = (data.length + 3) >>> 2;
		int[] result = new int[withLength ? n + 1 : n];
		for (int i = 0; i < data.length; i++) {
			result[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
		}
		if (withLength) {
			result[n] = data.length;
		}
		return result;
	}

	/** int数组转回字节，withLength时按末尾的长度截取，长度不合法返回null */
	private static byte[] toBytes(int[] data, boolean withLength) {
		int n = data.length << 2;
		if (withLength) {
			int m = data[data.length - 1];
			// One length word plus up to three pad bytes bound the count: 12 bytes give n = 12, so
			// m must be 5 to 8. Any other value yields null.
			if (m < n - 7 || m > n - 4) {
				return null;
			}
			n = m;
		}
		byte[] result = new byte[n];
		for (int i = 0; i < n; i++) {
			result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
		}
		return result;
	}
}
