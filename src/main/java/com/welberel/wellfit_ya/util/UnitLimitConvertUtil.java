package com.welberel.wellfit_ya.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Metric to imperial conversions; imperial == true converts, false returns the value unchanged.
 */
public class UnitLimitConvertUtil {

	/** Miles per kilometre, as used by the screens. */
	private static final double KM_TO_MILE = 0.62137;

	/** Kilometres per mile, as used when an imperial odometer is saved. */
	private static final double MILE_TO_KM = 1.609344;

	/**
	 * @return km converted to miles when imperial, else km
	 */
	public static double distanceLimitConvert(boolean imperial, double km) {
		return imperial ? km * KM_TO_MILE : km;
	}

	/**
	 * @return km/h converted to mph when imperial, else kmh
	 */
	public static double speedLimitConvert(boolean imperial, double kmh) {
		return imperial ? kmh * KM_TO_MILE : kmh;
	}

	/**
	 * Exact inverse of the km-per-mile factor used when saving, so a saved value reads back
	 * unchanged.
	 */
	public static double odoLimitConvert(boolean imperial, double km) {
		return imperial ? km / MILE_TO_KM : km;
	}

	/**
	 * @return value rounded half-up to the given number of decimal places
	 */
	public static double round(double value, int places) {
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}
}
