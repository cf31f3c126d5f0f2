/*
 * Saves the current ride for a bike through the service on a background thread after a one-second
 * pause. It then hands the id returned by saveRidingData to the listener on the main thread.
 */
package com.welberel.wellfit_ya.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.welberel.wellfit_ya.WellfitService;
import com.welberel.wellfit_ya.entity.Bike;
import com.welberel.wellfit_ya.util.DebugUtil;

public class RidingDataSaveAsyncTask extends AsyncTask<Void, Integer, Void> {

	final String TAG = "Welberel/RidingDataSaveAsyncTask";

	private WellfitService mWellfitService;
    private Bike mBike;
    
    /**
     * Stays 0 when the service or bike is null or the save throws, so in those cases the listener
     * receives 0.
     */
    private long mId;  
    Context mCtx;

	public RidingDataSaveAsyncTask(WellfitService service, Bike bike, Context ctx) {

		mWellfitService = service;
        mBike = bike;
        mCtx = ctx;

	}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
	@Override
	protected Void doInBackground(Void... params) {

        try {
            Thread.sleep(1000);
            // These checks come after the sleep. Either one ends the work early, but onPostExecute
            // still runs and reports the current mId.
            if(mWellfitService == null) {
                DebugUtil.e(TAG, "mWellfitService is null");
                return null;
            }

            if(mBike == null) {
                DebugUtil.e(TAG, "mBike is null");
                return null;
            }

            mId = mWellfitService.saveRidingData(mBike);

        } catch (Exception e) {
            e.printStackTrace();
        }
        
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
        if(mListener != null)
            mListener.onSaved(mId);
    }

    private AsyncTaskResultListener mListener;

    public interface AsyncTaskResultListener {
        void onSaved(long id);
    }

    /**
     * The listener is read only in onPostExecute, so it has to be set before the task completes.
     */
    public void setAsnycTaskResultListener(AsyncTaskResultListener listener){
        mListener = listener;
    }

}
