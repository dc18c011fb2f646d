/*
 * Adds no behaviour to WXCallbackActivity; onCreate only delegates, so all handling comes from the
 * library class.
 */
package evratix.um.jinan.zhcg.wxapi;

import android.os.Bundle;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 用于接收微信的回调结果。
 */
public class WXEntryActivity extends WXCallbackActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
