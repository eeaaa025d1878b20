/*
 * Turns a byte array into lowercase hex, two characters per byte.
 */
package com.belvatix.medical.utils;

/**
 * 字节转十六进制字符串
 */
public class HexDump {
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * 每个字节两位小写十六进制，如 {0x0f, (byte) 0xa0} 得到 "0fa0"
	 */
	public static String toHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// On a negative byte, >> sign-extends, so & 0x0f keeps only the high nibble. (byte)
			// 0xa0 is -96, >> 4 gives -6, and masking gives 10, which is 'a'.
			out[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
		}
		return new String(out);
	}
}
