/*
 * Composes and publishes a post of text plus up to mLimit pictures. The picture list lives in the
 * shared Bimp.drr, cleared on entry and seeded with a camera path if one is given; the grid shows
 * it with an add tile while there is room. The add tile sets Bimp.ACTION and the remaining
 * Bimp.LENGTH, then opens PictureListActivity. Publishing uploads the pictures one after another
 * through uploadNext, collecting the returned ids in mPictureIds in the same order, and then
 * publish posts the text with the comma-joined ids. mPublishing blocks a second publish until
 * failed() clears it or the screen finishes.
 */
package com.quasalio.onemovie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;
import com.quasalio.emoji.view.EmojiEditText;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.constant.Constant;
import com.quasalio.onemovie.utils.Bimp;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布动态：写文字，从相册添加图片（最多为进入时 Bimp.LENGTH 张），或带着 extra "path" 的相机照片进来。
 * 发布时逐张上传图片，再提交动态；成功后发出 Constant.Action.PUBLISH_THREAD 广播并返回 RESULT_OK
 */
public class PublishedActivity extends BaseActivity implements View.OnClickListener {

	private static final int PICK_PICTURES = 1;
	/**
	 * Grid item used as the add tile; PictureListActivity strips the same text from Bimp.drr.
	 */
	private static final String ADD_PICTURE = "添加图片";

	private EmojiEditText mEtContent;
	private QuickAdapter<String> mAdapter;
	/**
	 * Picture cap fixed on entry: Bimp.LENGTH if positive, otherwise 4.
	 */
	private int mLimit;
	/**
	 * Server ids of uploaded pictures; its size doubles as the index of the next picture to
	 * upload.
	 */
	private final List<String> mPictureIds = new ArrayList<String>();
	private boolean mPublishing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published);
		mLimit = Bimp.LENGTH > 0 ? Bimp.LENGTH : 4;
		// Clearing on entry drops pictures left in the shared list by earlier screens.
		Bimp.drr.clear();
		if (getIntent().hasExtra("path")) {
			Bimp.drr.add(getIntent().getStringExtra("path"));
		}
		mEtContent = (EmojiEditText) findViewById(R.id.etContent);
		findViewById(R.id.rlBack).setOnClickListener(this);
		findViewById(R.id.rlPublish).setOnClickListener(this);

		mAdapter = new QuickAdapter<String>(this, R.layout.griditem_edit_user) {
			@Override
			protected void convert(BaseAdapterHelper helper, String item) {
				if (ADD_PICTURE.equals(item)) {
					helper.setImageResource(R.id.imgFace, R.drawable.ic_add_face);
				} else {
					try {
						// Each cell decodes its bitmap when drawn; a failed read shows the default
						// image.
						helper.setImageBitmap(R.id.imgFace, Bimp.revitionImageSize(item));
					} catch (IOException e) {
						helper.setImageResource(R.id.imgFace, R.drawable.bg_default);
					}
				}
			}
		};
		GridView gridView = (GridView) findViewById(R.id.gvPictures);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (ADD_PICTURE.equals(parent.getItemAtPosition(position))) {
					Bimp.ACTION = Constant.Action.ADD_PIC;
					// Room left, e.g. a limit of 4 with 1 picture gives 3; the add tile only
					// exists while this is above zero.
					Bimp.LENGTH = mLimit - Bimp.drr.size();
					startActivityForResult(new Intent(PublishedActivity.this, PictureListActivity.class), PICK_PICTURES);
				}
			}
		});
		showPictures();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any result code, including a back press, so the grid always re-reads Bimp.drr.
		if (requestCode == PICK_PICTURES) {
			Bimp.LENGTH = mLimit; // 下次发布仍从进入时的上限开始
			showPictures();
		}
	}

	private void showPictures() {
		List<String> items = new ArrayList<String>(Bimp.drr);
		// The add tile appears only below the cap, so a full grid offers no way to add more.
		if (items.size() < mLimit) {
			items.add(ADD_PICTURE);
		}
		mAdapter.replaceAll(items);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rlBack) {
			finish();
			return;
		}
		// Only back and publish use this handler, so every click past this point is a publish.
		if (PreventDoubleClickUtil.isFastClick() || mPublishing) {
			return;
		}
		// A post needs trimmed text or at least one picture.
		if (StringUtil.isEmpty(mEtContent.getText().toString().trim()) && Bimp.drr.isEmpty()) {
			Toastor.showSingletonToast(mContext, "说点什么或者添加图片吧~");
			return;
		}
		mPublishing = true;
		// A new attempt clears ids from an earlier failed one, so every picture is uploaded again.
		mPictureIds.clear();
		uploadNext();
	}

	/** 上传下一张图片，全部上传完就提交动态 */
	private void uploadNext() {
		// A text-only post goes straight to publish, since 0 equals 0.
		if (mPictureIds.size() == Bimp.drr.size()) {
			publish();
			return;
		}
		Bitmap bitmap;
		try {
			// Picks the next picture by position: after two ids, index 2.
			bitmap = Bimp.revitionImageSize(Bimp.drr.get(mPictureIds.size()));
		} catch (IOException e) {
			failed("图片读取失败");
			return;
		}
		HTTPUtils.uploadImg(Constant.Url.UPLOAD_FILE, bitmap, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				failed("图片上传失败");
			}

			@Override
			public void onResponse(String response) {
				try {
					// Each success appends one id and calls uploadNext from the callback, so
					// uploads run strictly one at a time and any failure ends the chain.
					mPictureIds.add(new JSONObject(response).getJSONObject("data").getString("id"));
					uploadNext();
				} catch (JSONException e) {
					failed("图片上传失败");
				}
			}
		}, new HashMap<String, String>());
	}

	private void publish() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("content", mEtContent.getText().toString().trim());
		// Ids are joined in upload order, e.g. 11,12.
		map.put("picture_ids", TextUtils.join(",", mPictureIds));
		map.put("remember_token", SPUtils.getString(getApplicationContext(), "remember_token"));
		HTTPUtils.postVolley(Constant.Url.THREAD_POST_ADDSTATUSURL, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				failed("发布失败");
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getInt("status") != 200) {
						failed(jsonObject.getString("message"));
						return;
					}
					Toastor.showSingletonToast(mContext, jsonObject.getString("message"));
					// Cleared so the next screen that reads the shared list starts empty.
					Bimp.drr.clear();
					sendBroadcast(new Intent(Constant.Action.PUBLISH_THREAD));
					setResult(RESULT_OK);
					finish();
				} catch (JSONException e) {
					failed("发布失败");
				}
			}
		}, map);
	}

	private void failed(String message) {
		// Re-enables publishing; ids already collected are dropped when the next attempt starts.
		mPublishing = false;
		Toastor.showSingletonToast(mContext, message);
	}
}
