/*
 * Lets the user crop an image given as the "path" extra and saves the crop as a JPEG in
 * FileUtils.SDPATH, named after the source file. The bitmap is loaded through
 * Bimp.revitionImageSize, and the activity closes if none is produced. Saving passes the crop path
 * to EditUserActivity or EditAccountInfoActivity depending on MyApplication.action and updates
 * Bimp's shared flags before finishing.
 */
package com.quasalio.onemovie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.utils.Bimp;
import com.quasalio.onemovie.utils.FileUtils;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.ClipImageLayout;

import java.io.IOException;

public class ClipImageActivity extends BaseActivity {

	private ClipImageLayout mClipImageLayout;

	Bitmap mBitmap;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);

		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);

		path = getIntent().getStringExtra("path");
		
		try {
			mBitmap = Bimp.revitionImageSize(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (mBitmap != null) {
			Drawable drawable = new BitmapDrawable(mBitmap);
			mClipImageLayout.setImageDrawable(drawable);
		} else {
			Toastor.showSingletonToast(this, "获取图片失败");
			finish();
		}
		
		findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		
		//保存到本地
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Takes the text after the last slash up to the last dot:
						// "/sdcard/img.png" gives "img"; with "/a.b/photo" the dot precedes the
						// slash, so the whole "photo" is kept.
						String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length()); // 文件名没有扩展名时取整个文件名
						// clip() runs here and again when writing, producing the crop twice.
						if (mClipImageLayout.clip() == null) {
							Toastor.showSingletonToast(ClipImageActivity.this, "保存图片失败");
							finish();
						} else {
							FileUtils.writeImage(mClipImageLayout.clip(), FileUtils.SDPATH + "/" + name + ".jpg", 20);
							String cropImgPath = FileUtils.SDPATH + "/" + name + ".jpg";
							
							// When Bimp holds a list of picked images, the entry at Bimp.POSITION
							// is replaced by the cropped file's path.
							if(Bimp.LENGTH>0){
								Bimp.drr.set(Bimp.POSITION, FileUtils.SDPATH + "/" + name + ".jpg");
							}
							
							Intent intent = null;
							// Action 0 returns to the user editor; any other value goes to the
							// account info editor.
							if(MyApplication.action == 0 ){
								intent = new Intent(ClipImageActivity.this,EditUserActivity.class);
							}else{
								intent = new Intent(ClipImageActivity.this,EditAccountInfoActivity.class);
							}
							intent.putExtra("cropPath", cropImgPath);
							intent.putExtra("isPhoto", true);
							startActivity(intent);
							// These shared flags are set only on a successful save, after the next
							// activity has been started.
							Bimp.act_bool = true;
							Bimp.isTakePhoto = true;
							finish();
						}
					}
				});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.clip_image, menu);
		return true;
	}

}
