/*
 * Keeps the application object in a static field from onCreate, so code without a Context can get
 * one through getmContext.
 */
package com.pelnolia.inmaps;

import android.app.Application;
import android.content.Context;

public class InMaps extends Application{

	private static Context mContext;

	@Override
	public void onCreate() {
		mContext = this;
		super.onCreate();
	}

	public static void setmContext(Context mContext) {
		InMaps.mContext = mContext;
	}

	public static Context getmContext() {
		return mContext;
	}

}
