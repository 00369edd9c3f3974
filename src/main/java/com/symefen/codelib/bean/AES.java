/*
 * Encrypts and decrypts strings with AES and converts between bytes and uppercase hex text. The
 * key is the fixed prefix joined with the caller's key; whichever of encrypt or decrypt runs first
 * builds it, and both share it afterwards. encrypt returns hex, and decrypt expects hex of the
 * same form.
 */
package com.symefen.codelib.bean;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {
	private static final String HEX = "0123456789ABCDEF";
	static String keyPrefix = "KEY_PREFIX_PLACEHOLDER__";
	private static byte[] rawKey = null;

	/**
	 * Masking with 0xf after the shift keeps negative bytes right: 0xAB (-85) becomes 'A' then
	 * 'B'.
	 */
	private static void appendHexByte(StringBuffer buf, byte b) {
		buf.append("0123456789ABCDEF".charAt(b >> 4 & 0xf)).append(
				"0123456789ABCDEF".charAt(b & 0xf));
	}

	private static byte[] buildKey(String key) throws Exception {
		// Uses the platform default charset; the resulting length must be a valid AES key size or
		// cipher init throws.
		return (keyPrefix + key).getBytes();
	}

	private static byte[] encryptBytes(byte[] key, byte[] in) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		// Both directions use the provider's default mode and padding for "AES", so output from
		// encrypt decrypts here.
		Cipher cipher = Cipher.getInstance("AES");
		// Mode 1 is Cipher.ENCRYPT_MODE; decryptBytes uses 2, DECRYPT_MODE.
		cipher.init(1, skeySpec);
		return cipher.doFinal(in);
	}

	private static byte[] decryptBytes(byte[] key, byte[] out) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(2, skeySpec);
		return cipher.doFinal(out);
	}

	// The key is built once from the first key passed in and reused afterwards
	public static String decrypt(String key, String msg) throws Exception {
		if (rawKey == null) {
			rawKey = buildKey(key);
		}
		byte[] out = decryptBytes(rawKey, toByte(msg));
		return new String(out);
	}

	public static String encrypt(String key, String msg) throws Exception {
		if (rawKey == null) {
			rawKey = buildKey(key);
		}
		byte[] result = encryptBytes(rawKey, msg.getBytes());
		return toHex(result);
	}

	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	public static byte[] toByte(String hexString) {
		// An odd trailing character is ignored. Example: "0aFF" gives {0x0A, -1}, since byteValue
		// truncates 255. Non-hex text throws NumberFormatException.
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(
					hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		return result;
	}

	public static String toHex(String in) {
		return toHex(in.getBytes());
	}

	public static String toHex(byte[] bytes) {
		// Null gives an empty string rather than an exception.
		if (bytes == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			appendHexByte(sb, bytes[i]);
		}
		return sb.toString();
	}

}
