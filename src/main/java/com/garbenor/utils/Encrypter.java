/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex digits, two per byte, and rethrows
 * any failure unchecked.
 */
package com.garbenor.utils;

import java.security.MessageDigest;

public class Encrypter {

	public static String encryptByMD5(String text){
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for(byte b : digest){
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
