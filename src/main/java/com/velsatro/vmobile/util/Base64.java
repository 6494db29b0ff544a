/*
 * Encodes three bytes at a time into four characters of six bits each. A last group of one or two
 * bytes is filled with zero bits and ends in "==" or "=".
 */
package com.velsatro.vmobile.util;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding, no line breaks).
 */
public final class Base64 {

	private static final char[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	public static String encodeBytes(byte[] source) {
		// This is the exact output size, since each started group of three bytes gives four
		// characters: 4 bytes give (4+2)/3*4 = 8.
		StringBuilder out = new StringBuilder((source.length + 2) / 3 * 4);
		for (int i = 0; i < source.length; i += 3) {
			// & 0xff turns the signed byte into 0..255, so a negative byte does not spread set
			// bits into the higher bits when shifted.
			int b0 = source[i] & 0xff;
			int b1 = i + 1 < source.length ? source[i + 1] & 0xff : 0;
			int b2 = i + 2 < source.length ? source[i + 2] & 0xff : 0;
			int triple = (b0 << 16) | (b1 << 8) | b2;
			out.append(ALPHABET[(triple >> 18) & 0x3f]);
			out.append(ALPHABET[(triple >> 12) & 0x3f]);
			out.append(i + 1 < source.length ? ALPHABET[(triple >> 6) & 0x3f] : '=');
			out.append(i + 2 < source.length ? ALPHABET[triple & 0x3f] : '=');
		}
		return out.toString();
	}
}
