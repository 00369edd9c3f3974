/*
 * Encrypts strings and decrypts byte arrays with an RSA private key that native code supplies as
 * Base64-encoded PKCS#8 text. A Bouncy Castle provider instance is passed directly to KeyFactory
 * and Cipher. Encryption splits the input into 64-byte pieces and decryption into 128-byte pieces,
 * and the per-block outputs are concatenated. The public wrappers turn any failure into a null
 * return.
 */
package com.symefen.codelib.alert;

import android.util.Base64;

import com.symefen.codesetting.hsm.hw.DecoderNative;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RsaCipher {

	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	private static String getKey() {
		// Substitutes an empty string when native code returns null.
		String key = new DecoderNative().nativeGetKey();
		if (key != null)
		return key;
		return "";
	}

	public static String encryptString(String input) {
		try {
			// getBytes encodes with the platform default charset.
			byte[] data = input.getBytes();
			byte[] encodedData = rsaEncrypt(data, getKey());
			String encodedStr = encodeBase64(encodedData);
			// Base64.DEFAULT inserts line breaks into long output; removing CR and LF leaves a
			// single line.
			Pattern p = Pattern.compile("\r|\n");
			Matcher m = p.matcher(encodedStr);
			return m.replaceAll("").toString();
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return null;
		}
	}

	public static String encodeBase64(byte[] binaryData) throws Exception {
		int flags = Base64.DEFAULT;
		return Base64.encodeToString(binaryData, flags);
	}

	public static byte[] rsaEncrypt(byte[] data, String strKey) throws Exception {
		final int ENCRYPT_SIZE = 64;
		byte[] decodeKey = Base64.decode(strKey, Base64.DEFAULT);
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(decodeKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA", new BouncyCastleProvider());
		PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
		Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm(), new BouncyCastleProvider());
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		byte[] encryptData = null;
		int i = 0;
		while (i < data.length) {
			// For a 150-byte input, doFinal runs on bytes 0–64, 64–128 and 128–150, since subarray
			// clamps the end index. Empty input never enters the loop and leaves encryptData null.
			encryptData = ArrayUtils.addAll(encryptData, cipher.doFinal(ArrayUtils.subarray(data, i, i + ENCRYPT_SIZE)));
			i += ENCRYPT_SIZE;
		}
		return encryptData;
	}

	public static byte[] decryptBytes(byte[] data) {
		try {
			byte[] decryptData = rsaDecrypt(data, getKey());
			// Returns the decrypted bytes, or null when decryption produces null or throws.
			if (null == decryptData) {
				LicenseConfig.logInfo("encryptStr is null ");
			} else {
				LicenseConfig.logInfo("encryptStr is not null ");
				return decryptData;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] rsaDecrypt(byte[] data, String strKey) throws Exception {
		final int DECRYPT_SIZE = 128;
		byte[] decodeKey = Base64.decode(strKey, Base64.DEFAULT);
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(decodeKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA", new BouncyCastleProvider());
		PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
		Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm(), new BouncyCastleProvider());
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] outData = null;
		int i = 0;
		while (i < data.length) {
			// The input is split into 128-byte ciphertext blocks, so a 256-byte input is decrypted
			// as two blocks and the results are joined.
			outData = ArrayUtils.addAll(outData, cipher.doFinal(ArrayUtils.subarray(data, i, i + DECRYPT_SIZE)));
			i += DECRYPT_SIZE;
		}
		return outData;
	}
}
