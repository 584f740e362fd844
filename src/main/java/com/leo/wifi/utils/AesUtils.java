/*
 * Encrypts and decrypts data with AES in ECB mode with PKCS5 padding, using a key built from a
 * string that is padded with '0' characters or cut to 16 characters. The hex pair wraps the byte
 * pair: encryptToHex encodes text as UTF-8, encrypts it and renders uppercase hex, and
 * decryptFromHex parses hex, decrypts and decodes UTF-8. Exceptions are printed and caught, so
 * failures come back as null instead of being thrown.
 */
package com.leo.wifi.utils;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

	/**
	 * A null key is treated as empty, and keys are fitted to 16 characters, e.g. "abc" becomes
	 * "abc0000000000000". Truncation counts characters, not bytes, so non-ASCII characters yield
	 * more than 16 UTF-8 key bytes.
	 */
	private static SecretKeySpec buildKey(String keyValue) {
		byte[] raw = null;
		if (keyValue == null) {
			keyValue = "";
		}
		StringBuffer key = new StringBuffer(16);
		key.append(keyValue);

		while (key.length() < 16) {
			key.append("0");
		}
		if (key.length() > 16) {
			key.setLength(16);
		}

		try {
			raw = key.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return new SecretKeySpec(raw, "AES");
	}

	/**
	 * Returns null when the cipher cannot be created or doFinal throws.
	 */
	public static byte[] encrypt(byte[] clear, String key) {
		byte[] encrypted = null;
		try {
			SecretKeySpec skeySpec = buildKey(key);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			encrypted = cipher.doFinal(clear);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}

	public static String encryptToHex(String clear, String key) {
		byte[] clearByte = null;
		try {
			clearByte = clear.getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytesToHex(encrypt(clearByte, key));
	}

	/**
	 * Returns null on any failure, for example when the input length is not a multiple of 16 or
	 * the padding does not check out under this key.
	 */
	public static byte[] decrypt(byte[] encrypted, String key) {
		byte[] decrypted = null;
		try {
			SecretKeySpec skeySpec = buildKey(key);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			decrypted = cipher.doFinal(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypted;
	}

	public static String decryptFromHex(String encrypted, String key) {
		byte[] encryptedByte = null;
		String decrypted = null;
		try {
			encryptedByte = hexToBytes(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] rel = decrypt(encryptedByte, key);
		if (rel != null) {
			try {
				decrypted = new String(rel, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return decrypted;
	}

	/**
	 * Masking with 0xFF makes negative bytes positive, so -1 gives "ff", and single digits get a
	 * leading zero, so 10 gives "0a"; the result is uppercased to "FF0A".
	 */
	public static String bytesToHex(byte[] byteAry) {
		StringBuffer sb = new StringBuffer(byteAry.length * 2);
		for (int i = 0; i < byteAry.length; i++) {
			String temp = Integer.toHexString(byteAry[i] & 0xFF);
			if (temp.length() == 1) {
				sb.append("0");
			}
			sb.append(temp);
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * Null or one-character input gives an empty array, and an odd trailing character is dropped,
	 * so "abc" gives the single byte 0xAB; non-hex pairs throw NumberFormatException.
	 */
	private static byte[] hexToBytes(String str) {
		byte[] bytes;
		if (str == null || str.length() < 2)
			bytes = new byte[0];
		else {
			str = str.toLowerCase();
			int l = str.length() / 2;
			bytes = new byte[l];
			for (int i = 0; i < l; ++i) {
				String tmp = str.substring(2 * i, 2 * i + 2);
				bytes[i] = (byte) (Integer.parseInt(tmp, 16) & 0xFF);
			}
		}
		return bytes;
	}
}
