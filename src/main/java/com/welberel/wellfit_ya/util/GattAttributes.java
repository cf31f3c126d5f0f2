package com.welberel.wellfit_ya.util;

/**
 * GATT UUIDs as lower-case 128-bit strings. The sensor ones are the Bluetooth SIG assigned
 * numbers; the cycle computer uses a vendor service with one notify and one write
 * characteristic.
 */
public class GattAttributes {

	public static final String HEART_RATE_SERVICE = "0000180d-0000-1000-8000-00805f9b34fb";
	public static final String HEART_RATE_MEASUREMENT_CHARA = "00002a37-0000-1000-8000-00805f9b34fb";

	public static final String CSC_SERVICE = "00001816-0000-1000-8000-00805f9b34fb";
	public static final String CSC_MEASUREMEN_CHARA = "00002a5b-0000-1000-8000-00805f9b34fb";

	public static final String POWER_SERVICE = "00001818-0000-1000-8000-00805f9b34fb";
	public static final String POWER_MEASUREMENT_CHARA = "00002a63-0000-1000-8000-00805f9b34fb";

	public static final String BATTERY_SERVICE = "0000180f-0000-1000-8000-00805f9b34fb";
	public static final String BATTERY_LEVEL_CHARA = "00002a19-0000-1000-8000-00805f9b34fb";

	public static final String CYCLE_COMPUTER_UNKNOWN_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
	/** Notify characteristic, meter to app. */
	public static final String CYCLE_COMPUTER_UNKNOWN_READ_CHARA = "0000ffe1-0000-1000-8000-00805f9b34fb";
	/** Write characteristic, app to meter. */
	public static final String CYCLE_COMPUTER_UNKNOWN_WRITE_CHARA = "0000ffe2-0000-1000-8000-00805f9b34fb";
	/** Client Characteristic Configuration descriptor of the notify characteristic. */
	public static final String CYCLE_COMPUTER_UNKNOWN_READ_NOTIFY_CHARA = "00002902-0000-1000-8000-00805f9b34fb";
}
