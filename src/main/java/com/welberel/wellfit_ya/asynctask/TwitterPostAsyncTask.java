/*
 * Posts a status with the text Wellfit and the given file attached as media through twitter4j.
 * When a verifier is given, it first trades the request token and verifier for an access token.
 * The result, SUCCESS or ERROR, goes to the listener on the main thread together with that access
 * token.
 */
package com.welberel.wellfit_ya.asynctask;

import android.os.AsyncTask;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterPostAsyncTask extends AsyncTask<String, String, String> {

	final String TAG = "Welberel/TwitterPostAsyncTask";

	private Twitter twitter;
	private RequestToken requestToken;
	private AccessToken accessToken;
	private String verifier;
	private File file;

	public interface AsyncTaskResultListener {
		void onDone(String returnStatus, AccessToken accessToken);
	}

	public TwitterPostAsyncTask(Twitter twitter, RequestToken requestToken, File file, String verifier) {
		this.twitter = twitter;
		this.requestToken = requestToken;
		this.file = file;
		this.verifier = verifier;

	}


	@Override
	protected String doInBackground(String... args) {

		String returnStatus = "SUCCESS";  

		try {

			// With no verifier there is no exchange: the post uses whatever authorization the
			// twitter object already has, and the listener gets a null access token.
			if (verifier != null)
				accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

			StatusUpdate sup = new StatusUpdate("Wellfit");
			sup.setMedia(file);
			twitter.updateStatus(sup);

		} catch (TwitterException e) {
			e.printStackTrace();
			// A failure in either the token exchange or the post produces this same ERROR result.
			returnStatus = "ERROR";
		}

		return returnStatus;   
	}

	
	public void setAsyncTaskResultListener(AsyncTaskResultListener listener) {
		asyncTaskResultListener = listener;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(asyncTaskResultListener != null) {
			asyncTaskResultListener.onDone(result, accessToken);
		}
	}
	
	public AsyncTaskResultListener asyncTaskResultListener;
}
