/*
 * Hashes a string to the 32-character lowercase hex form of its MD5 digest.
 */
package com.telvonor.widget;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * MD5 of the UTF-8 bytes of str as 32 lowercase hex digits.
	 */
	public static String Md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			char[] chars = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// Each byte gives two digits, high half first. The & 0x0f drops the sign bits that
				// >> copies in from a negative byte: 0xA5 is -91, -91 >> 4 is -6, and -6 & 0x0f is
				// 10, giving 'a'.
				chars[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				chars[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(chars);
		} catch (NoSuchAlgorithmException e) {
			// The Java platform requires both MD5 and UTF-8, so these are rethrown unchecked
			// rather than declared.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
