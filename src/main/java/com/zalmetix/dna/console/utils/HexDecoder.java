package com.zalmetix.dna.console.utils;

/**
 * Hex text for the server protocol: bytes to upper-case hex, and hex (either case) back to bytes.
 */
public class HexDecoder {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static String encode(byte[] data) {
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data) {
			hex.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
		}
		return hex.toString();
	}

	public static byte[] decode(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) + Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return data;
	}
}
