/*
 * Saves a Weather's city, temperature and icon id under three fully qualified preference keys and
 * loads them back, using defaults for any missing entry.
 */
package com.welberel.wellfit_ya.dataholder;

import android.content.Context;

import com.welberel.wellfit_ya.R;
import com.welberel.wellfit_ya.entity.Weather;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;

public class WeatherDataHolder {

    final String TAG = "Debug/Welberel/WeatherDataHolder";

    /**
     * Public so other code can read or watch the stored city under the same key.
     */
    public static final String KEY_CITY = "com.welberel.wellfit.dataholder.WeatherDataHolder.city";

    final String KEY_TEMPERATURE
            = "com.welberel.wellfit.dataholder.WeatherDataHolder.temperature";

    final String KEY_ICON_ID
            = "com.welberel.wellfit.dataholder.WeatherDataHolder.icon.id";

    private Context mContext;

    public WeatherDataHolder(Context context) {
        mContext = context;
    }

    /**
     * Overwrites all three entries. A null data throws at getCity.
     */
    public void save(Weather data) {
        SharedPreferencesUtil.putString(mContext, KEY_CITY, data.getCity());
        SharedPreferencesUtil.putInt(mContext, KEY_TEMPERATURE, data.getTemperature());
        SharedPreferencesUtil.putInt(mContext, KEY_ICON_ID, data.getIconId());
    }

    /**
     * Defaults when absent: an empty city, a temperature of 25 and the img_waether_02d drawable
     * id.
     */
    public Weather load() {
        Weather result = new Weather();
        result.setCity(SharedPreferencesUtil.getString(mContext, KEY_CITY, ""));
        result.setTemperature(SharedPreferencesUtil.getInt(mContext, KEY_TEMPERATURE, 25));
        result.setIconId(SharedPreferencesUtil
                .getInt(mContext, KEY_ICON_ID, R.drawable.img_waether_02d));
        return result;
    }

}
