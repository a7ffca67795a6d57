package com.sz.qw;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lower-case hex text.
 */
public class Encoder {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private Encoder() {
	}

	/**
	 * Digests the UTF-8 bytes of input with algorithm ("MD5", "SHA-1", ...) and returns the digest as
	 * lower-case hex, e.g. MD5 of "" is d41d8cd98f00b204e9800998ecf8427e. A null input counts as "".
	 *
	 * @throws IllegalArgumentException when the platform knows no such algorithm
	 */
	public static String encode(String algorithm, String input) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("Unknown digest algorithm: " + algorithm, e);
		}
		byte[] bytes = digest.digest((input == null ? "" : input).getBytes(Charset.forName("UTF-8")));
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(out);
	}
}
