package com.welberel.wellfit_ya.util;

/**
 * Byte helpers for the 20-byte meter frames. Multi-byte values are little-endian and unsigned:
 * the first byte (or array element 0) is the least significant one.
 */
public final class ByteUtil {

	/** Size of one meter frame. */
	private static final int FRAME_LENGTH = 20;

	private ByteUtil() {
	}

	/**
	 * @return a new zero-filled 20-byte frame
	 */
	public static byte[] getInitArray() {
		return new byte[FRAME_LENGTH];
	}

	/**
	 * @return the four bytes of v, little-endian ([0] is the low byte)
	 */
	public static byte[] toBytes(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public static int toInt(byte b0) {
		return b0 & 0xff;
	}

	public static int toInt(byte b0, byte b1) {
		return (b0 & 0xff) | ((b1 & 0xff) << 8);
	}

	public static int toInt(byte b0, byte b1, byte b2) {
		return (b0 & 0xff) | ((b1 & 0xff) << 8) | ((b2 & 0xff) << 16);
	}

	public static int toInt(byte b0, byte b1, byte b2, byte b3) {
		return (b0 & 0xff) | ((b1 & 0xff) << 8) | ((b2 & 0xff) << 16) | ((b3 & 0xff) << 24);
	}

	public static double toDouble(byte b0, byte b1) {
		return toInt(b0, b1);
	}

	public static double toDouble(byte b0, byte b1, byte b2) {
		return toInt(b0, b1, b2);
	}

	/**
	 * @return lower-case hex, each byte as two digits followed by one space ("a0 10 00 ")
	 */
	public static String toString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 3);
		for (byte value : b) {
			sb.append(String.format("%02x ", value & 0xff));
		}
		return sb.toString();
	}

	/**
	 * @return hex without separators, last element first, so toString2(toBytes(0x1234)) is
	 *         "00001234"
	 */
	public static String toString2(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = b.length - 1; i >= 0; i--) {
			sb.append(String.format("%02x", b[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * @return one two-digit lower-case hex string per byte
	 */
	public static String[] toStringArray(byte[] b) {
		String[] result = new String[b.length];
		for (int i = 0; i < b.length; i++) {
			result[i] = String.format("%02x", b[i] & 0xff);
		}
		return result;
	}

	/**
	 * @param bit bit number, 0 is the least significant bit
	 * @return b with that bit set (on) or cleared
	 */
	public static byte setBit(byte b, int bit, boolean on) {
		if (on) {
			return (byte) (b | (1 << bit));
		}
		return (byte) (b & ~(1 << bit));
	}

	/**
	 * @param bit bit number, 0 is the least significant bit
	 */
	public static boolean isSet(byte b, int bit) {
		return (b & (1 << bit)) != 0;
	}
}
