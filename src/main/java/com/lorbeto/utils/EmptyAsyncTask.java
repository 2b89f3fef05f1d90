/*
 * AsyncTask whose background step only logs and returns 1. Execute starts one new instance.
 */
package com.lorbeto.utils;

import android.os.AsyncTask;
import android.util.Log;

class EmptyAsyncTask extends AsyncTask<Void, Void, Long> {


	@Override
	protected Long doInBackground(Void... params) {
		Log.i("Unity", "EmptyAsyncTask onPostExecute");
		return 1L;
	}
	
	public static void Execute() {
		new EmptyAsyncTask().execute();		
	}
	
}
