package com.welberel.wellfit_ya.handler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;

import com.welberel.wellfit_ya.util.DebugUtil;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Common BLE method class.<br/>
 * Abstract core method of BLE connection.<br/>
 */

public class BleBase extends BluetoothGattCallback {
	
	final String TAG = "Welberel/BleBase";
	
	/**
	 * max connection retry time
	 */
	protected final int MAX_RETRY_TIME = 10;
	
	/**
	 * Client Characteristic Configuration descriptor, written to start or stop notifications
	 */
	protected static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	/**
	 * remote BLE device
	 */
	protected BluetoothGatt mBluetoothGatt;
	
	/**
	 * BluetoothAdapter
	 */
	protected BluetoothAdapter mBluetoothAdapter;	
	
	/**
	 * read BluetoothGattCharacteristic
	 */
	protected BluetoothGattCharacteristic mReadCharacteristic;
	
	/**
	 * write BluetoothGattCharacteristic
	 */	
	protected BluetoothGattCharacteristic mWriteCharacteristic;
	
	/**
	 * parent context
	 */
	protected Context mContext;
	
	/**
	 * BLE device address
	 */
	protected String mAddress;
	
	/**
	 * BLE device name
	 */
	protected String mName;		
		
	 /**
	  * set when a connection was requested
	  */
	protected boolean mForceConnect = false;
	
	/**
	 * remote device connected status
	 */
	protected boolean mConnectedStatus = false;
	
	/**
	 * device is with ant
	 */
	protected boolean mHasAnt = false;
	
	/**
	 * count of reconnect attempts
	 */
	public int mTryErrorCount = 0;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * that thread must have one. The reconnect runnable runs on that thread.
	 */
	public Handler handler = new Handler();	
	
	/**
	 * Refresh cache.
	 * 
	 * @param gatt mBluetoothGatt
	 */
	public boolean refreshDeviceCache(BluetoothGatt gatt){
	    // Calls the hidden BluetoothGatt.refresh() through reflection. Any failure, including a
	    // null gatt or a missing method, is logged and reported as false.
	    try {
	        Method localMethod = gatt.getClass().getMethod("refresh", new Class[0]);
	        if (localMethod != null) {
	        	return ((Boolean) localMethod.invoke(gatt)).booleanValue();
	        }
	    }
	    catch (Exception localException) {
	    	DebugUtil.e(TAG,"An exception occured while refreshing device");
	    }
	    
	    return false;
	}
	
	/**
	 * Closes gatt
	 * should reset gatt to null when doing close() 
	 */
	public synchronized void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		// Disconnect comes before close, so the link is dropped before the client is released.
		// Clearing the field makes later calls no-ops. mAddress and mName are kept, so the
		// reconnect timer can still use them.
		mBluetoothGatt.disconnect();
		mBluetoothGatt.close(); 
		mBluetoothGatt = null;
	}
	
	/**
	 * Connect to BLE device
	 *
	 * @param name BLE device name
	 * @param address BLE device address
	 */
	public synchronized boolean connect(String name, String address) {

		if (mBluetoothAdapter == null || address == null) {
			DebugUtil.d(TAG,
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			DebugUtil.e(TAG,
					"Device not found.  Unable to connect.");
			return false;
		}
		
		// autoConnect is false, so this is a direct attempt, and its callbacks come back to this
		// object.
		mBluetoothGatt = device.connectGatt(mContext, false, this);
		if (mBluetoothGatt == null) {
			DebugUtil.e(TAG,"mBluetoothGatt is null. Can't connect.");
			return false;
		}
		mBluetoothGatt.connect();
		
		DebugUtil.e(TAG, "Device connect success.");		
		
		// Name, address and mForceConnect are recorded only after a gatt was obtained.
		mAddress = address;
		mName = name;
		mForceConnect = true;
		return true;
	}	
	
	public Runnable runnable = new Runnable() {
	     public void run() {
	    	 // The count is raised before the test. Starting from zero, the first run reconnects
	    	 // and reposts itself after 10000 ms, and the second run stops. Only one attempt is
	    	 // made until the count is set back to zero.
	    	 mTryErrorCount += 1;
	    	 if (mTryErrorCount < 2) {
	    		 reconnect(mName, mAddress);
	    		 DebugUtil.d(TAG, "BLE Device reconnect process times =" + mTryErrorCount);
	    		 handler.postDelayed(this, 10000);
	    	 } else {
	    		 handler.removeCallbacks(runnable);
	    		 DebugUtil.d(TAG, "BLE Device reconnect timer cancel, times =" + mTryErrorCount ); 
	    	 }
	     } 
	};	
	
	public void doReconnect() {		
		handler.postDelayed(runnable, 0);		
	}
	
	/**
	 * Reconnect to BLE device
	 *
	 * @param name BLE device name
	 * @param address BLE device address
	 */
	public synchronized boolean reconnect(String name, String address) {

		if (mBluetoothAdapter == null || address == null) {
			DebugUtil.d(TAG,
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			DebugUtil.e(TAG,
					"Device not found.  Unable to connect.");
			return false;
		}
		// Unlike connect(), this leaves mAddress, mName and mForceConnect unchanged. A client left
		// from the dropped link is closed first, so each reconnect holds one client.
		close();
		mBluetoothGatt = device.connectGatt(mContext, false, this);
		if (mBluetoothGatt == null) {
			DebugUtil.e(TAG,"mBluetoothGatt is null. Can't connect.");
			return false;
		}
		return mBluetoothGatt.connect();
	}	
	
	/**
	 * BLE disconnect.
	 */
	public void disconnect() {
		DebugUtil.d(TAG, "disconnect()");
		// The name and address are cleared before the gatt, so a pending reconnect finds a null
		// address and returns false.
		mForceConnect = false;
		mConnectedStatus = false;
		mAddress = null;
		mName = null;
		
		if (mBluetoothGatt == null) {
			return;
		}
		if (mBluetoothGatt != null) {
			try {
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			} catch (Exception ex) {
				ex.printStackTrace();
				if (mBluetoothGatt != null) {
					mBluetoothGatt.disconnect();
					mBluetoothGatt.close();					
					mBluetoothGatt = null;
				}
			}

		}
	}
	
	public boolean isConnected() {
		return mConnectedStatus;
	}
	
	public boolean isHaveAnt() {
		return mHasAnt;
	}
	
	public void setHaveAnt(boolean isHaveAnt) {
		mHasAnt = isHaveAnt;
	}
	
	/**
	 * Set the Activity context.
	 *
	 * @param context parent context
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Set the Activity BluetoothAdapter.
	 *
	 * @param adapter parent adapter
	 */
	public void setBluetoothAdapter(BluetoothAdapter adapter) {
		mBluetoothAdapter = adapter;
	}
	
	/**
	 * Broadcast action with no message.
	 *
	 * @param action action name of intent
	 */	
	protected void broadcast(String action) {
		// setContext() must have run before any broadcast.
		Intent result = new Intent(action);
		mContext.sendBroadcast(result);
	}
	
	/**
	 * Broadcast action with message.
	 *
	 * @param action action name of intent
	 * @param extraName extra name
	 * @param extraValue extra value
	 */	
	protected void broadcast(String action, String extraName, int extraValue) {
		Intent result = new Intent(action);
		result.putExtra(extraName, extraValue);
		mContext.sendBroadcast(result);
	}	

	/**
	 * Broadcast action with message.
	 *
	 * @param action action name of intent
	 * @param extraName extra name
	 * @param extraValue extra value
	 */	
	protected void broadcast(String action, String extraName, double extraValue) {
		Intent result = new Intent(action);
		result.putExtra(extraName, extraValue);
		mContext.sendBroadcast(result);
	}
	
	/**
	 * Broadcast action with message.
	 *
	 * @param action action name of intent
	 * @param extraName extra name
	 * @param extraValue extra value
	 */	
	protected void broadcast(String action, String extraName, Parcelable extraValue) {
		Intent result = new Intent(action);
		result.putExtra(extraName, extraValue);
		mContext.sendBroadcast(result);
	}	
	
	/**
	 * Get remote device address.
	 *
	 * @return remote address
	 */	
	public String getAddress() {
		return mAddress;
	}
	
	/**
	 * Get remote device name.
	 *
	 * @return remote device name
	 */		
	public String getName() {
		return mName;
	}	
	
}
