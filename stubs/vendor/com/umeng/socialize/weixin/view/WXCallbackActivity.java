/*
 * Stand-in for Umeng's share/sign-in SDK class that receives WeChat's callbacks. The SDK is not
 * served, so this plain replacement is compiled with the app as the vendor jar would be: it takes
 * the callback intent and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("WXCallbackActivity", "WeChat callback: " + getIntent());
		finish();
	}
}
