/*
 * Fetches an OAuth request token from Twitter through twitter4j on a background thread and returns
 * its authorization URL. onPostExecute passes that URL and the token object to the listener.
 */
package com.welberel.wellfit_ya.asynctask;

import android.os.AsyncTask;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

public class TwitterLoginAsyncTask extends AsyncTask<String, String, String> {

	private Twitter twitter;   
	private RequestToken requestToken; 


	public interface AsyncTaskResultListener {
		void onDone(String requestToken, RequestToken requestTokenObj);
	}


	public TwitterLoginAsyncTask(Twitter twitter) {

		this.twitter = twitter;
	}

	@Override
	protected String doInBackground(String... args) {

		// Stays null if getting the token throws a TwitterException, so the listener then gets a
		// null URL and a null token.
		String authURL = null;

		try {

			String callbackURL = "http://javatechig.android.app";
			// The token is kept in a field so onPostExecute can hand it to the listener.
			requestToken = twitter.getOAuthRequestToken(callbackURL);
			authURL = requestToken.getAuthorizationURL();
			
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		return authURL;
	}


	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(asyncTaskResultListener != null) {
			asyncTaskResultListener.onDone(result, requestToken);
		}
	}

	public void setAsyncTaskResultListener(AsyncTaskResultListener listener) {
		asyncTaskResultListener = listener;  
	}

	public AsyncTaskResultListener asyncTaskResultListener;

}
