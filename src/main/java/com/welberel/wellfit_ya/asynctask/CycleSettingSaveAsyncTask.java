/*
 * Saves a chosen bike off the main thread. After a half-second pause it stores the bike as
 * preferred in the data holder, reads it back, and saves the bitmap under that bike's id. When the
 * task finishes, the listener gets onSaved on the main thread.
 */
package com.welberel.wellfit_ya.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.welberel.wellfit_ya.dataholder.CycleSettingDataHolder;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.handler.CycleBitmapHandler;

public class CycleSettingSaveAsyncTask extends AsyncTask<Void, Integer, Void> {

	final String TAG = "Welberel/CycleSettingSaveAsyncTask";

	private CycleSettingDataHolder mCycleSettingDataHolder;
	private Bike mBike;
	private Bitmap mBitmap;
	private Context mContext;

	public CycleSettingSaveAsyncTask(Context context, Bike bike, CycleSettingDataHolder cycleSettingDataHolder, Bitmap bitmap) {
		mContext = context;
		mBike = bike;
		mCycleSettingDataHolder = cycleSettingDataHolder;
		mBitmap = bitmap;
	}
	
	@Override
	protected Void doInBackground(Void... params) {

		// With no bike nothing is saved, but onPostExecute still runs and the listener is still
		// told onSaved.
		if(mBike == null)
			return null;

		try {
			Thread.sleep(500);
			mCycleSettingDataHolder.setPreferredBike(mBike);
			// The id used for the bitmap file comes from the bike the holder returns, not from the
			// bike passed in.
			mBike = mCycleSettingDataHolder.getPreferredBike();
			CycleBitmapHandler.save(mContext, mBike.getId(), mBitmap);
		} catch (Exception e) {
			// Any failure in these steps is only printed, and the listener is notified just as on
			// success.
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(mListener != null)
			mListener.onSaved();
	}


	private AsyncTaskResultListener mListener;

	public interface AsyncTaskResultListener {
		void onSaved();
	}

	public void setAsnycTaskResultListener(AsyncTaskResultListener listener){
		mListener = listener;
	}

}
