/*
 * Shows the help screen. The title bar gets the about-us string, and the intro text is built by
 * putting the app version string into the menu_system_introduce format. The left button finishes
 * the activity, and addRightView only passes its call on to the base class.
 */
package evratix.um.com.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import global.BaseActivity;

import evratix.um.jinan.zhcg.R;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView txt_system_introduce;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initTitleBar();
		txt_system_introduce = (TextView) findViewById(R.id.txt_system_introduce);
		txt_system_introduce.setText(String.format(getString(R.string.menu_system_introduce), getString(R.string.app_version)));
	}
	
	private void initTitleBar(){
		mAbTitleBar.getTitleTextButton().setText(R.string.menu_about_us);
	}
	
	@Override
	public View addRightView(boolean isClear, int layoutId, int btnId) {
		return super.addRightView(isClear, layoutId, btnId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

}
