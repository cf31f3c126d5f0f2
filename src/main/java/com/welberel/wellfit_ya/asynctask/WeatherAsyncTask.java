/*
 * Fetches a weather forecast for a coordinate at most once per 24 hours, names its city by reverse
 * geocoding, and hands the Weather to a listener. doInBackground compares the time since the last
 * fetch, saved in shared preferences, with one day. When that time is older, it requests forecast
 * JSON, builds mWeather from it and saves the time, then requests a geocode reply in the current
 * locale's language and sets the city from it. When it is newer, it builds a Weather from the
 * context alone and notifies the listener from the worker thread. onPostExecute notifies on the
 * main thread only after the fetch path. mWeather and mListener are static, so all tasks share
 * them.
 */
package com.welberel.wellfit_ya.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import com.welberel.wellfit_ya.GetInfoApplication;
import com.welberel.wellfit_ya.entity.Weather;
import com.welberel.wellfit_ya.util.DebugUtil;
import com.welberel.wellfit_ya.util.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherAsyncTask extends AsyncTask<Void, Integer, Void>{
	final String TAG = "Welberel/WeatherAsyncTask";
	
	/**
	 * Static, so the last Weather built by any task stays here for later tasks and for doOnSucess.
	 */
	private static Weather mWeather;

	public final static String lastWeatherTimesString = "last_weather_time";
	public final static String lastLanguageString = "last_location_language";
	/**
	 * Preference keys whose stored values replace the default base addresses of the forecast and
	 * geocode requests.
	 */
	public final static String weatherBaseUrlString = "weather_base_url";
	public final static String geocodeBaseUrlString = "geocode_base_url";
	
	
	private long TimeInterval;

	private double mLon;
	private double mLat;

	private Activity ctxActivity;
	
	private static AsyncTaskResultListener mListener;
	
	public WeatherAsyncTask(double lon, double lat, Activity Actcontext){
		mLon = lon;
		mLat = lat;
		ctxActivity = Actcontext;
	}
	
	
	/**
	 * Set when the stored-weather path ran, so onPostExecute skips a second notification.
	 */
	private boolean usedStoredWeather = false;
	@Override
	protected Void doInBackground(Void... arg0) {

		// Milliseconds since the last saved fetch. With no saved time, the default 0 makes this
		// the current epoch time, so the first run fetches.
		TimeInterval = System.currentTimeMillis() - SharedPreferencesUtil.getLong(
				ctxActivity, lastWeatherTimesString, 0);
		DebugUtil.d(TAG, "Get weather Interval " + timeCalculate((int)TimeInterval));
		
		// A locale change clears the saved time. TimeInterval is already computed, so this forces
		// a fetch on the next run, not on this one.
		if (!Locale.getDefault().toString().equals(SharedPreferencesUtil.getString(ctxActivity, lastLanguageString, Locale.getDefault().toString()))) {
			SharedPreferencesUtil.putLong(ctxActivity, lastWeatherTimesString, 0);
		}
		
		// 86400000 ms is 24 hours.
		if(TimeInterval > 86400000){  //一天
			usedStoredWeather = false;
			DebugUtil.d(TAG, "Get weather Interval in " + timeCalculate((int)TimeInterval));
			try{
				URL url = new URL(SharedPreferencesUtil.getString(ctxActivity, weatherBaseUrlString, "http://api.openweathermap.org") + "/data/2.5/forecast?units=metric&lat=" + mLat + "&lon=" + mLon + "&APPID=YOUR_OPENWEATHERMAP_APP_ID");
				//不記錄含APPID的查詢字串
				DebugUtil.d(TAG, "url = " + url.getProtocol() + "://" + url.getHost() + url.getPath());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(1500);
				conn.setConnectTimeout(1500);
				//設置請求
				conn.addRequestProperty("User-Agent" ,
						"Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.71 Safari/537.36");
				
				//如果回復的狀態是轉J向，要跟著轉J向
				conn.setInstanceFollowRedirects( true );
				// Only a 200 reply replaces mWeather and saves the fetch time. Any other reply
				// leaves both unchanged, so the next run tries again.
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
					//將傳進來的資料建立成一個stream
					InputStream in = conn.getInputStream();
					BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
					StringBuffer data = new StringBuffer();
					
					//開始讀取
					String line = null;
					while((line = bufReader.readLine()) != null)
					    data.append(line);
					
					bufReader.close();
					in.close();
					mWeather = new Weather(data.toString(),ctxActivity);
					SharedPreferencesUtil.putLong(ctxActivity, lastWeatherTimesString, System.currentTimeMillis());
					DebugUtil.d(TAG, "Get weather Interval save success");
				}

				

				String language = Locale.getDefault().toString();
				DebugUtil.i(TAG, "System's language = " + language);
				
				// Locale.toString adds a script suffix such as "_#Hant", and the geocode language
				// parameter gets plain zh_TW instead.
				if(language.equals("zh_TW_#Hant")){
					language = "zh_TW";
				}
				
				url = new URL(SharedPreferencesUtil.getString(ctxActivity, geocodeBaseUrlString, "http://maps.google.com") + "/maps/api/geocode/json?latlng=" + mLat + "," + mLon +"&sensor=true&language=" + language);
				DebugUtil.i(TAG, "System's language fixed = " + language);
			
				// Saved for the locale comparison at the start of the next run.
				SharedPreferencesUtil.putString(ctxActivity, lastLanguageString, Locale.getDefault().toString());

				DebugUtil.d(TAG, "Location URL = " + url);
				
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(1500);
				conn.setConnectTimeout(1500);
				//設置請求
				conn.addRequestProperty("User-Agent" ,
						"Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.71 Safari/537.36");
				
				//如果回復的狀態是轉J向，要跟著轉J向
				conn.setInstanceFollowRedirects( true );
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
					//將傳進來的資料建立成一個stream
					InputStream in = conn.getInputStream();
					BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
					StringBuffer data = new StringBuffer();
					
					//開始讀取
					String line = null;
					while((line = bufReader.readLine()) != null)
					    data.append(line);
					bufReader.close();
					in.close();
					returnAddress = data.toString();
					getLocationName(returnAddress);
				}else {
					// Up to five more attempts, each on a new connection. The first 200 reply is
					// parsed and ends the loop; if none succeeds, the city stays unchanged.
					for (int i = 0; i < 5; i++) {
						conn = (HttpURLConnection) url.openConnection();
						conn.setReadTimeout(1500);
						conn.setConnectTimeout(1500);
						//設置請求
						conn.addRequestProperty("User-Agent" ,
								"Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.71 Safari/537.36");
						
						//如果回復的狀態是轉J向，要跟著轉J向
						conn.setInstanceFollowRedirects( true );
						if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
							//將傳進來的資料建立成一個stream
							InputStream in = conn.getInputStream();
							BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
							StringBuffer data = new StringBuffer();
							
							//開始讀取
							String line = null;
							while((line = bufReader.readLine()) != null)
							    data.append(line);
							bufReader.close();
							in.close();
							returnAddress = data.toString();
							getLocationName(returnAddress);
							break;
						}
					}
				}
				
			}
			catch(Exception e){
				// Any failure ends the run here, and a forecast already parsed keeps its saved
				// time.
				e.printStackTrace();
			}
		}else {
			DebugUtil.d(TAG, "Get weather Interval out because no over 24 hrs");
			// Within 24 hours no request is made; the stored weather goes to the listener here, once
			// mWeather holds it, and onPostExecute returns without calling the listener.
			usedStoredWeather = true;
			// Prefers the activity as context and falls back to the application context. With
			// neither, mWeather keeps its earlier value.
			if (ctxActivity != null) {
				mWeather = new Weather(ctxActivity);
			}else if (GetInfoApplication.getAppContext() != null) {
				mWeather = new Weather(GetInfoApplication.getAppContext());
			}
			doOnSucess();
		}
		return null;
	}
	
	/**
	 * Takes the first result and its third-last address component as the city; with five
	 * components that is index 2. Fewer than three components, or missing keys, throw
	 * JSONException, which is caught and leaves the city unchanged.
	 */
	private void getLocationName(String returnAddress){
		DebugUtil.i(TAG, "Get the address from google map= " + returnAddress);
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject locationObejct = null;
		String cityName = "";
		try{
			jsonObject = new JSONObject(returnAddress);
			jsonArray = jsonObject.getJSONArray("results");
			locationObejct = jsonArray.getJSONObject(0);
			jsonArray = locationObejct.getJSONArray("address_components");
			locationObejct = jsonArray.getJSONObject(jsonArray.length() -3);
			cityName = locationObejct.getString("long_name");
			DebugUtil.d(TAG, "Location name  = " + cityName);
			mWeather.setCity(cityName);
		} catch(JSONException e){
			DebugUtil.d(TAG, "Get location error");
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Formats milliseconds as HH:MM:SS within a day and drops whole days. For example, 90061000 ms
	 * is 90061 s, one day plus 3661 s, giving 01:01:01.
	 */
	private String timeCalculate(int time){
		int count = time/1000;
		
		//days
		int days = count / 86400;
		int d = count % 86400;
		
		//hours
		int hours = d / 3600;
		int h = d % 3600;

		//minutes and seconds
		int min = h / 60;
		int sec = h % 60;
		return String.format("%02d", hours) + ":" + String.format("%02d", min) +":" + String.format("%02d", sec);
	}



	
	/**
	 * Raw body of the last successful geocode reply.
	 */
	String returnAddress = "";
	@Override
	protected void onPostExecute(Void result) {
		if (usedStoredWeather) {
			return;
		}
		super.onPostExecute(result);
		if(mWeather != null && mListener != null)
		doOnSucess();
		// A set listener hears of a null mWeather here, once; doOnSucess has told it of any other.
		else if (mListener != null) {
			mListener.onSucess(mWeather);
		}
	}
	
	
	
	public interface AsyncTaskResultListener {
		public void onSucess(Weather weather);
	}
	
	/**
	 * Writes the static field, so the newest listener set on any task is the one every task
	 * notifies.
	 */
	public void setAsnycTaskResultListener(AsyncTaskResultListener l) {
		mListener = l;
	}

	/**
	 * Does nothing unless both a Weather and a listener are set.
	 */
	public static void doOnSucess() {
		if(mWeather != null && mListener != null)
			mListener.onSucess(mWeather);
	}
}
