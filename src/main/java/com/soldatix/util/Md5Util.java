/*
 * Produces lowercase hex MD5 digests of UTF-8 text, including a variant that appends a fixed
 * suffix before hashing, and DES/CBC encryption in which the key bytes also serve as the IV. The
 * digest methods return text through toHexString, while encrypt returns raw bytes.
 */
package com.soldatix.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * MD5摘要和DES加密
 */
public final class Md5Util {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private Md5Util() {
	}

	/**
	 * UTF-8字节的MD5，小写十六进制
	 */
	public static String getMd5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHexString(md.digest(str.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch only turns the checked
			// exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 接口校验码：s加上"DTcms"的MD5
	 */
	public static String getMd5Key(String s) {
		return getMd5(s + "DTcms");
	}

	/**
	 * DES/CBC/PKCS5Padding加密，key(8字节)同时作为密钥和向量
	 */
	public static byte[] encrypt(String data, String key) throws Exception {
		// DESKeySpec needs at least 8 bytes and CBC needs an IV of exactly 8, so the key must
		// encode to exactly 8 UTF-8 bytes or init throws.
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(keyBytes));
		return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 小写十六进制
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask after the shift stops negative bytes from sign-extending: byte 0xAB gives
			// index 10 and then 11, so the output is "ab".
			sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
		}
		return sb.toString();
	}
}
