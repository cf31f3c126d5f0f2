package com.welberel.wellfit_ya;

import android.app.Activity;
import android.os.SystemClock;

import com.welberel.wellfit_ya.util.ByteUtil;

/**
 * Test-mode switches and timers shared with the meter threads. Nothing starts this screen;
 * only its static members are used.
 */
public class TestModeActivity extends Activity {

	/** 0: writes wait for the meter's ack; 1: writes go straight through. */
	public static int intIgnoreAck = 0;

	public static Stopwatch stopwatch0x10 = new Stopwatch();
	public static Stopwatch stopwatch0x20;
	public static Stopwatch stopwatch0xa071;
	public static Stopwatch stopwatch0xa072;
	public static Stopwatch stopwatch0xa073;
	public static Stopwatch stopwatch0xa074;
	public static Stopwatch stopwatch0xa075;
	public static Stopwatch stopwatch0xa07a;

	public static byte[] get40ByteArray() {
		return frame(0x40);
	}

	public static byte[] get41ByteArray() {
		return frame(0x41);
	}

	public static byte[] get42ByteArray() {
		return frame(0x42);
	}

	public static byte[] get43ByteArray() {
		return frame(0x43);
	}

	/**
	 * @return a zero-filled 20-byte frame with the given header byte
	 */
	private static byte[] frame(int header) {
		byte[] bytes = ByteUtil.getInitArray();
		bytes[0] = (byte) header;
		return bytes;
	}

	/**
	 * Measures elapsed time between start() and stop(). stop() on a stopped watch does nothing.
	 */
	public static class Stopwatch {
		private long startTime;
		private long elapsed;
		private boolean running;

		public synchronized void start() {
			if (!running) {
				startTime = SystemClock.elapsedRealtime();
				running = true;
			}
		}

		public synchronized void stop() {
			if (running) {
				elapsed += SystemClock.elapsedRealtime() - startTime;
				running = false;
			}
		}

		public synchronized void reset() {
			elapsed = 0;
			running = false;
		}
	}
}
