/*
 * Shows one of several QR code images, chosen by the theme extra, and lets a long press save that
 * image to the device. onCreate sets the title, caption and image for theme 1 or 2. onLongClick
 * picks the matching drawable, or a third one for any other theme, and hands its bitmap to
 * saveQRCodeToAlbum. That method writes a JPEG under the QR code path; only when the write
 * succeeds does it ask the media scanner to index the file and tell the user where it is.
 */
package evratix.um.com.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import global.BaseActivity;
import global.PathManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import evratix.um.com.utils.ToastUtils;
import evratix.um.jinan.zhcg.R;

public class WechatActivity extends BaseActivity implements View.OnLongClickListener{
	private ImageButton btn_wechat;
	private TextView name;
	private int theme = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		setContentView(R.layout.activity_wechat);
		btn_wechat = (ImageButton) findViewById(R.id.btn_wechat);
		name = (TextView) findViewById(R.id.name);
		btn_wechat.setOnLongClickListener(this);
		initTitleBar();
		// theme is read as a serializable Integer; values other than 1 and 2 keep the layout's own
		// title and image.
		theme = (Integer) getIntent().getSerializableExtra("theme");
		if(theme == 1){
			mAbTitleBar.getTitleTextButton().setText("爱济南");
			name.setText("爱济南");
			btn_wechat.setImageDrawable(getResources().getDrawable(R.drawable.jnan));
		}else if(theme == 2){
			mAbTitleBar.getTitleTextButton().setText("天下泉城");
			name.setText("天下泉城");
			btn_wechat.setImageDrawable(getResources().getDrawable(R.drawable.qce_03));
		}
		
	}
	
	private void initTitleBar() {
		// The right title-bar button is added but hidden, and the logo works as back.
		Button btnRight = (Button)addRightView(true, R.layout.item_title_bar_right, R.id.btn_right);
		btnRight.setVisibility(View.GONE);

		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.btn_wechat:
			BitmapDrawable bitmapDrawable;
			if(theme == 1)
				bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.jnan);
			else if(theme == 2)
				bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.qce_03);
			else 
				bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.qrcode_for_jinan);
			Bitmap bitmap = bitmapDrawable.getBitmap();
			// The file name is the same for every theme.
			saveQRCodeToAlbum(bitmap, "qrcode_for_jinan.jpg");
			break;

		default:
			break;
		}
		// Returning false reports the long press as not consumed.
		return false;
	}

	//保存二维码到相册
		private void saveQRCodeToAlbum(Bitmap bitmap,String name){
			String path = PathManager.getQRCodePath();
			File afile = new File(path, name);
			FileOutputStream fos = null;
			boolean saved = false;
			try {
				// An existing file is written over with the image pressed last.
				boolean isCreated = afile.exists() || afile.createNewFile();
				if(isCreated){
					fos = new FileOutputStream(afile);
					// Quality 100 is the JPEG maximum; compress returns false when encoding fails,
					// which leaves saved false.
					saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(fos != null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// saved stays false when the file could not be created or when opening or encoding
			// failed, so the user sees the failure toast and no scan is requested.
			if(!saved){
				ToastUtils.show(this, "图片保存失败");
				return;
			}
			// The scan broadcast lets gallery apps list the newly written file.
			this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(new File(afile.getAbsolutePath()))));
			ToastUtils.show(this, String.format("图片保存在:%s,\r\n请使用微信扫一扫打开关注", afile.getAbsolutePath()));
		}
}
