/*
 * Lets the signed-in user edit a profile screen and send the changes to the server. Profile text
 * comes from the cached UserInfo in MyApplication or, when none is cached, from a USER_INFO
 * request. The photo grid is driven by the shared static list Bimp.drr, which this activity and
 * its photo popup read and change. Edits stay in the TextViews until save, which runs a chain:
 * upload each local photo one after another, post the ordered photo ids, then post the text fields
 * and refresh the caches. The province, city and area wheels are built from a bundled JSON asset
 * each time the city picker opens.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quasalio.emoji.utils.EmojiUtil;
import com.quasalio.emoji.view.EmojiEditText;
import com.quasalio.emoji.view.EmojiTextView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.app.DemoHelper;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.UserInfo;
import com.quasalio.onemovie.utils.Bimp;
import com.quasalio.onemovie.utils.FileUtils;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.FlowLayout;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.NetWorkUtils;
import com.drarenor.base.PopupUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWheelChangedListener so the three city wheels created in showCitySelect report
 * their scrolls to onChanged in this class.
 */
public class EditUserActivity extends BaseActivity implements OnClickListener,OnWheelChangedListener{

	/**
	 * Grid adapter over Bimp.drr. Each entry is a server picture URL, the add-picture placeholder
	 * text, or a local file path, and convert picks the image source by that form.
	 */
	private QuickAdapter<String> mAdapter;
	private TextView mTvNo,mTvNickName ,mTvConstellation ,mTvBornDate,mTvCity ,mTvSchool
						,mTvJob, mTvCompany,mTvEmotion;
	private EmojiTextView mTvSignature;
	private ProgressBar mPgLoading;
	/**
	 * Raw album array from the last applied UserInfo; setUserInfoData reads at most its first 8
	 * pictures.
	 */
	private JSONArray album;
	private GridView mGridView;
	private RelativeLayout mRlPopBackGround ,mRLloading;
	/**
	 * mTags holds the comma-separated tag string shown as chips. emotional_state holds the current
	 * emotion so the emotion popup can mark it; it is set from the user info and by choices in
	 * that popup.
	 */
	private String mTags ,emotional_state;
	private FlowLayout mFlowLayout;
	/**
	 * Error layout stub; showLoadErrorLayout inflates it at most once, into mError.
	 */
	private ViewStub mStubError;
	/**
	 * Stays null until the first load error, so the show-layout methods check it before hiding it.
	 */
	private View mError;

	/**
	 * Tags are copied into MyApplication.mTags before initView so onResume can show them. initView
	 * must run before onStart, which fills the views it looks up.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user);
		if (MyApplication.getUserInfo() != null) { // 没有缓存的用户资料时，onStart 从服务器取
			MyApplication.mTags = MyApplication.getUserInfo().getTag();
		}
		initView();
	}

	/**
	 * On top of the base class handling, hides the loading overlay and any inflated error view.
	 */
	public void showLoadSuccessLayout() {
		super.showLoadSuccessLayout();
		if (mRLloading.isShown()) {
			mRLloading.setVisibility(View.GONE);
		}
		if (mError != null) {
			mError.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the loading overlay and hides an inflated error view, so only one of the two is
	 * visible at a time.
	 */
	public void showLoadingLayout() {
		super.showLoadingLayout();
		if (!mRLloading.isShown()) {
			mRLloading.setVisibility(View.VISIBLE);
		}
		if (mError != null) {
			mError.setVisibility(View.GONE);
		}
	}

	/**
	 * On the first error the stub is inflated and its retry image is wired to initData. Later
	 * errors only make the same view visible again, because a ViewStub can be inflated only once.
	 */
	public void showLoadErrorLayout() {
		super.showLoadErrorLayout();
		if (mRLloading.isShown()) {
			mRLloading.setVisibility(View.GONE);
		}
		if (mError == null){
			mError = mStubError.inflate();
			ImageView imgLoadingError = (ImageView) mError.findViewById(R.id.imgLoadError);

			imgLoadingError.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Log.e(TAG, "onClick");
					initData();
				}
			});
		}else{
			mError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up views, registers this activity as the click handler for every editable row and for
	 * back, save and tag, and sets up the photo grid. onStart fills the field views later.
	 */
	private void initView(){
		MyApplication.action = 0;
		mRLloading = (RelativeLayout) findViewById(R.id.rlLoading);
		mStubError = (ViewStub) findViewById(R.id.rlLoadError);
		findViewById(R.id.rlNickName).setOnClickListener(this);
		findViewById(R.id.rlConstellation).setOnClickListener(this);
		findViewById(R.id.rlBornDate).setOnClickListener(this);
		findViewById(R.id.rlCity).setOnClickListener(this);
		findViewById(R.id.rlSchool).setOnClickListener(this);
		findViewById(R.id.rlJob).setOnClickListener(this);
		findViewById(R.id.rlCompany).setOnClickListener(this);
		findViewById(R.id.rlEmotion).setOnClickListener(this);
		findViewById(R.id.rlSignature).setOnClickListener(this);
		findViewById(R.id.rlBack).setOnClickListener(this);
		findViewById(R.id.rlSave).setOnClickListener(this);
		findViewById(R.id.rlTag).setOnClickListener(this);
		mFlowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		mRlPopBackGround = (RelativeLayout) findViewById(R.id.rlPopBackground);
		mGridView = (GridView) findViewById(R.id.gridView1);

		// The adapter is built over Bimp.drr itself; loading calls replaceAll with the same list
		// after it changes.
		mAdapter = new QuickAdapter<String>(this, R.layout.griditem_edit_user,Bimp.drr) {
			@Override
			protected void convert(BaseAdapterHelper helper, String item) {
				int position = helper.getPosition();
				// Entries containing file?id= are server images loaded by URL. The placeholder
				// text shows the add icon. Anything else is taken as a local path and decoded
				// through Bimp.revitionImageSize, leaving the cell image unset if decoding throws.
				if(item.contains("file?id=")){
					//网络图片
					helper.setImageUrl(R.id.imgFace,item,R.drawable.bg_default_solid_face);
				}else if("添加图片".equals(item)){
					helper.setImageResource(R.id.imgFace, R.drawable.ic_add_face);
				}else{
					try {
						Bitmap bitmap = Bimp.revitionImageSize(item);
						helper.setImageBitmap(R.id.imgFace,bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
									final int position, long id) {
				Bimp.act_bool = false;
				// Set to 9 minus the list size before the popup opens; for example 3 photos plus
				// the placeholder give 9 - 4 = 5.
				Bimp.LENGTH = 9 - Bimp.drr.size();
				// Tapping the placeholder records ADD_PIC and tapping a photo records UPDATE_PIC,
				// each with the tapped position. PopupWindows reads Bimp.ACTION to decide whether
				// to show the delete row.
				if ("添加图片".equals(Bimp.drr.get(position))) {
					Bimp.ACTION = Constant.Action.ADD_PIC;
					Bimp.POSITION = position;
				} else {
					Bimp.ACTION = Constant.Action.UPDATE_PIC;
					Bimp.POSITION = position;
				}
				new PopupWindows(EditUserActivity.this, mGridView,position);
			}
		});

		mTvNo = (TextView) findViewById(R.id.tvNo);
		mTvNickName = (TextView) findViewById(R.id.tvNickName);
		mTvConstellation = (TextView) findViewById(R.id.tvConstellation);
		mTvBornDate = (TextView) findViewById(R.id.tvBornDate);
		mTvCity = (TextView) findViewById(R.id.tvCity);
		mTvSchool = (TextView) findViewById(R.id.tvSchool);
		mTvJob = (TextView) findViewById(R.id.tvJob);
		mTvCompany = (TextView) findViewById(R.id.tvCompany);
		mTvEmotion = (TextView) findViewById(R.id.tvEmotion);
		mTvSignature = (EmojiTextView) findViewById(R.id.tvSignature);
		mPgLoading = (ProgressBar) findViewById(R.id.pgLoading);

		// Cleared here so the first onStart after creation fills the fields; photo sets it to true
		// before the camera opens.
		Bimp.isTakePhoto = false;
	}

	/**
	 * Runs on every return to this screen. It refills all fields from the cached UserInfo, or
	 * requests the profile when nothing is cached, unless a camera shot is in progress.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// When returning from the camera this is skipped. setUserInfoData would clear Bimp.drr and
		// rebuild it from the server album, dropping the new local photo.
		if(!Bimp.isTakePhoto){
			UserInfo userInfo = MyApplication.getUserInfo();
			if(userInfo != null){
				setUserInfoData(userInfo);
			}else{
				initData();
			}
		}
	}

	/**
	 * Refreshes the grid from Bimp.drr on every resume, then redraws the tag chips from
	 * MyApplication.mTags, so a value stored there while another screen was on top shows here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loading();
		// Both checks keep null away from displayMyTags, which calls trim on its argument.
		if(MyApplication.getUserInfo() != null && MyApplication.mTags != null){
			mTags = MyApplication.mTags;
			displayMyTags(mTags);
		}
	}

	/**
	 * Brings the grid in line with Bimp.drr. It appends the placeholder when the list has 1 to 7
	 * entries and does not already end with it, sizes the grid, and rebinds the adapter. Repeated
	 * calls add no second placeholder because of the last-entry check.
	 */
	public void loading() {
		Log.e(TAG, ""+Bimp.drr);
		// An empty list, or one with 8 or more entries, gets no placeholder; 7 photos become 7
		// photos plus the placeholder.
		if(Bimp.drr.size()<8 && Bimp.drr.size()>0){
			String path = Bimp.drr.get(Bimp.drr.size()-1);
			if(!"添加图片".equals(path)){
				Bimp.drr.add("添加图片");
			}
		}

		//改变GridView高度
		if(Bimp.drr.size() >4){
			// More than 4 entries switch the grid to the 245 dip height and fewer use 125 dip. For
			// example, 4 photos plus the placeholder make 5 entries and get the taller size.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mGridView.getLayoutParams();
			lp.height = getResources().getDimensionPixelSize(R.dimen.dimen_245_dip);
			mGridView.setLayoutParams(lp);
		}else{
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mGridView.getLayoutParams();
			lp.height = getResources().getDimensionPixelSize(R.dimen.dimen_125_dip);
			mGridView.setLayoutParams(lp);
		}
		//adapter
		mAdapter.replaceAll(Bimp.drr);
	}

	/**
	 * Fetches the profile with the stored remember_token as a query parameter. The loading layout
	 * is shown first. A network error, a non-200 status or an unparsable body ends in the error
	 * layout, whose retry image calls this method again.
	 */
	private void initData() {
		showLoadingLayout();
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		HTTPUtils.getVolley(Constant.Url.USER_INFO + "?remember_token=" + remember_token, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				showLoadErrorLayout();
			}

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					String status = jsonObject.getString("status");
					// status is read as a string, so the check compares against the text 200.
					if("200".equals(status)){
						String userData = jsonObject.getString("data");

						// The parsed user is only shown here; this method does not put it into the
						// MyApplication cache.
						UserInfo userInfo = JsonUtil.getObject(userData, UserInfo.class);
						MyApplication.mTags = userInfo.getTag(); // 保存时提交的标签
						setUserInfoData(userInfo);
						showLoadSuccessLayout();
					}else{
						showLoadErrorLayout();
					}
				} catch (JSONException e) {
					showLoadErrorLayout();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Rebuilds the chip row from a tag string. Every call removes the existing chips first, and a
	 * blank string leaves the row empty. The caller must pass a non-null string.
	 */
	private void displayMyTags(String tags){
		mFlowLayout.removeAllViews();
		if(!"".equals(tags.trim())){
			String[] tagsArray ;
			// The ASCII comma wins when present, so "a,b，c" gives the two chips a and b，c. The
			// full-width comma is used only when there is no ASCII comma. With neither, the whole
			// string becomes one chip.
			if(tags.contains(",")){
				tagsArray = tags.split("\\,");
			}else if(tags.contains("，")){
				tagsArray = tags.split("\\，");
			}else{
				tagsArray = tags.split("\\,");
			}
			for(int i=0;i<tagsArray.length;i++){
				TextView textView = new TextView(this);
				RelativeLayout.LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(lp);
				textView.setPadding(20,10,20,10);
				textView.setTextSize(12);
				textView.setTextColor(Color.WHITE);
				textView.setBackgroundResource(R.drawable.rounded_corners_blue);
				textView.setText(""+tagsArray[i]);
				mFlowLayout.addView(textView);
			}
		}
	}

	/**
	 * Server photo URLs from the most recent setUserInfoData call; each call clears the list
	 * first.
	 */
	private ArrayList<String> netPicList = new ArrayList<>();
	/**
	 * Copies a UserInfo into every field and rebuilds Bimp.drr from its album, replacing any local
	 * photos already in the list. Text fields get a display prefix such as 星座： or 生日：, which
	 * uploadUserInfo later strips by length, so the prefixes and those lengths must change
	 * together.
	 */
	private void setUserInfoData(UserInfo userInfo){

		netPicList.clear();
		album = userInfo.getAlbum();
		if(album.size() != 0) {
			// Only the url inside each entry's picture object is kept, and at most 8 entries are
			// read; a 10-picture album yields 8 URLs.
			for (int i = 0; i < 8 && i < album.size(); i++) {
				com.alibaba.fastjson.JSONObject pictureObject = album.getJSONObject(i);
				com.alibaba.fastjson.JSONObject imageObject = pictureObject.getJSONObject("picture");
				String picUrl = imageObject.getString("url");
				netPicList.add(picUrl);
			}
		}
		// The shared list is cleared and refilled in place, so it stays the same list object that
		// other code reaches through Bimp.drr.
		Bimp.drr.clear();
		Bimp.drr.addAll(netPicList);
		// A full album of 8 gets no placeholder, so the grid offers no add cell; loading then sees
		// 8 entries and adds none either.
		if(netPicList.size()<8){
			Bimp.drr.add("添加图片");
		}
		// 设置默认图片
		loading();

		String constellation = userInfo.getConstellation();
		// A null constellation leaves the previous text in place, unlike the other fields, which
		// are reset to their prefix or to empty.
		if(constellation != null){
			mTvConstellation.setText("星座："+constellation);
		}
		emotional_state = userInfo.getEmotional_state();
		// Null values become empty strings. A missing birthday therefore shows just the prefix
		// 生日：, which saveEditInfo treats as no birthday.
		mTvNo.setText("一一号："+(userInfo.getUser_no() == null ? "" : userInfo.getUser_no()));
		mTvNickName.setText(userInfo.getNickname() == null ? "" : userInfo.getNickname() );
		mTvBornDate.setText("生日："+(userInfo.getBirthday() == null ? "" : userInfo.getBirthday()));
		mTvCity.setText("城市："+(userInfo.getRegion_name() == null ? "" : userInfo.getAddress()));
		mTvSchool.setText(userInfo.getSchool() == null ? "" : userInfo.getSchool());
		mTvJob.setText(userInfo.getJob() == null ? "" : userInfo.getJob());
		mTvCompany.setText(userInfo.getCompany() == null ? "" : userInfo.getCompany());
		mTvEmotion.setText("情感状态：" + (userInfo.getEmotional_state() == null ? "" : userInfo.getEmotional_state()));
		mTvSignature.setText(userInfo.getSignature() == null ? "" : userInfo.getSignature());
		// mTags and the chips change only when the user has tags; otherwise the previous chips
		// remain.
		if(userInfo.getTag() != null){
			mTags = userInfo.getTag();
			displayMyTags(mTags);
		}
	}


	/**
	 * Handles taps on the profile rows. Each text row opens a popup from PopupUtils.showPopup over
	 * the dimming background mRlPopBackGround. Confirming writes only into the row's TextView, and
	 * nothing reaches the server until save.
	 */
	public void onClick(View v) {
		// Taps inside the fast-click window of PreventDoubleClickUtil are dropped, so a double tap
		// cannot open two popups.
		if(PreventDoubleClickUtil.isFastClick()){
			return;
		}
		// Popup sizes in pixels: the text editors use 400 by 230 dip, the emotion list 400 by 420
		// dip and the signature editor 400 by 280 dip.
		int width = getResources().getDimensionPixelSize(R.dimen.dimen_400_dip);
		int height = getResources().getDimensionPixelSize(R.dimen.dimen_230_dip);
		int emotionWidth = getResources().getDimensionPixelSize(R.dimen.dimen_400_dip);
		int emotionHeight = getResources().getDimensionPixelSize(R.dimen.dimen_420_dip);
		int signatureWidth = getResources().getDimensionPixelSize(R.dimen.dimen_400_dip);
		int signatureHeight = getResources().getDimensionPixelSize(R.dimen.dimen_280_dip);
		switch (v.getId()) {


			case R.id.rlBack:// 返回
				isSave();
				break;
			case R.id.rlSave://保存
				saveEditInfo();
				break;

			case R.id.rlNickName:// 昵称
				final View nameView = getLayoutInflater().inflate(R.layout.layout_edit_name, null);
				final PopupWindow popupWindow = PopupUtils.showPopup(this, v, nameView,width,height, mRlPopBackGround);
				final EmojiEditText etName = (EmojiEditText) nameView.findViewById(R.id.editText1);
				nameView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
				nameView.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The name is trimmed. If it contains an emoji a toast appears, but the
						// filtered text is still applied and the popup closes. An empty name is
						// accepted here and rejected later in saveEditInfo.
						String name = etName.getText().toString().trim();
						if(EmojiUtil.containsEmoji(name)){
							Toastor.showSingletonToast(getApplicationContext(),"昵称不支持表情~");
						}
						name = EmojiUtil.filterEmoji(name);
						mTvNickName.setText(name);
						popupWindow.dismiss();
					}
				});



				break;
			case R.id.rlBornDate:
				// 日期选择器
				final Calendar calendar = Calendar.getInstance();
				// The dialog opens on today's date. When a date is set, the listener writes the
				// birthday as year-MM-dd and derives the constellation text.
				DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						String month = "";
						if (monthOfYear < 9) {//获得的月份是从0开始返回的，所以要加上1
							month = "0" + (monthOfYear + 1);
						} else {
							month = "" + (monthOfYear + 1);
						}
						// Day is padded like month, so monthOfYear 2 and day 5 produce
						// 生日：year-03-05.
						String day = "";
						if (dayOfMonth < 10){
							day = "0" + dayOfMonth;
						} else {
							day = dayOfMonth+"";
						}
						mTvBornDate.setText("生日："+year + "-" + month + "-" + day);

						// The deprecated Date(year, month, day) constructor is used for the chosen
						// day and for every bound, all with the same year argument, so only month
						// and day decide the comparisons. Months are 0-based, so 2 means March.
						Date date = new Date(year, monthOfYear, dayOfMonth);

						Date ariesDateStart = new Date(year, 2, 21);
						Date ariesDateEnd = new Date(year, 3, 19);

						Date taurusDateStart = new Date(year, 3, 20);
						Date taurusDateEnd = new Date(year, 4, 20);

						Date geminiDataStart = new Date(year, 4, 21);
						Date geminiDataEnd = new Date(year, 5, 21);

						Date cancerDateStart = new Date(year, 5, 22);
						Date cancerDateEnd = new Date(year, 6, 22);

						Date leoDateStart = new Date(year, 6, 23);
						Date leoDateEnd = new Date(year, 7, 22);

						Date virgoDateStart = new Date(year, 7, 23);
						Date virgoDateEnd = new Date(year, 8, 22);

						Date libraDateStart = new Date(year, 8, 23);
						Date libraDateEnd = new Date(year, 9, 23);

						Date scorpioDateStart = new Date(year, 9, 24);
						Date scorpioDateEnd = new Date(year, 10, 22);

						Date sagittariusDateStart = new Date(year, 10, 23);
						Date sagittariusDateEnd = new Date(year, 11, 21);

						// 摩羯座跨年：12月22日至次年1月19日
						Date capricornusDateStart = new Date(year, 11, 22);
						Date capricornusDateEnd = new Date(year, 0, 19);

						Date aquariusDateStart = new Date(year, 0, 20);
						Date aquariusDateEnd = new Date(year, 1, 18);

						Date piscesDateStart = new Date(year, 1, 19);
						Date piscesDateEnd = new Date(year, 2, 20);

						// Ranges are checked in calendar order and include both ends. March 25
						// becomes Date(year, 2, 25), which lies between March 21 and April 19 and
						// selects 白羊座.
						if (date.getTime() >= ariesDateStart.getTime() && date.getTime() <= ariesDateEnd.getTime()) {
							mTvConstellation.setText("星座：白羊座");
						} else if (date.getTime() >= taurusDateStart.getTime() && date.getTime() <= taurusDateEnd.getTime()) {
							mTvConstellation.setText("星座：金牛座");
						} else if (date.getTime() >= geminiDataStart.getTime() && date.getTime() <= geminiDataEnd.getTime()) {
							mTvConstellation.setText("星座：双子座");
						} else if (date.getTime() >= cancerDateStart.getTime() && date.getTime() <= cancerDateEnd.getTime()) {
							mTvConstellation.setText("星座：巨蟹座");
						} else if (date.getTime() >= leoDateStart.getTime() && date.getTime() <= leoDateEnd.getTime()) {
							mTvConstellation.setText("星座：狮子座");
						} else if (date.getTime() >= virgoDateStart.getTime() && date.getTime() <= virgoDateEnd.getTime()) {
							mTvConstellation.setText("星座：处女座");
						} else if (date.getTime() >= libraDateStart.getTime() && date.getTime() <= libraDateEnd.getTime()) {
							mTvConstellation.setText("星座：天秤座");
						} else if (date.getTime() >= scorpioDateStart.getTime() && date.getTime() <= scorpioDateEnd.getTime()) {
							mTvConstellation.setText("星座：天蝎座");
						} else if (date.getTime() >= sagittariusDateStart.getTime() && date.getTime() <= sagittariusDateEnd.getTime()) {
							mTvConstellation.setText("星座：射手座");
						} else if (date.getTime() >= capricornusDateStart.getTime() || date.getTime() <= capricornusDateEnd.getTime()) {
							mTvConstellation.setText("星座：摩羯座");
						} else if (date.getTime() >= aquariusDateStart.getTime() && date.getTime() <= aquariusDateEnd.getTime()) {
							mTvConstellation.setText("星座：水瓶座");
						} else if (date.getTime() >= piscesDateStart.getTime() && date.getTime() <= piscesDateEnd.getTime()) {
							mTvConstellation.setText("星座：双鱼座");
						}
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
				break;
			case R.id.rlCity:
				showCitySelect(v);
				break;
			case R.id.rlSchool:
				// The school, job and company rows reuse the nickname layout with a different
				// title and the same trim-and-filter confirm step.
				final View schoolView = getLayoutInflater().inflate(R.layout.layout_edit_name, null);
				final PopupWindow schoolPopupWindow = PopupUtils.showPopup(this, v, schoolView,width,height, mRlPopBackGround);
				TextView tvSchool = (TextView) schoolView.findViewById(R.id.tv_title);
				tvSchool.setText("输入院校名称");
				final EditText etSchool = (EditText) schoolView.findViewById(R.id.editText1);
				schoolView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						schoolPopupWindow.dismiss();
					}
				});
				schoolView.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String school = etSchool.getText().toString().trim();
						if(EmojiUtil.containsEmoji(school)){
							Toastor.showSingletonToast(getApplicationContext(),"院校名称不支持表情~");
						}
						school = EmojiUtil.filterEmoji(school);
						mTvSchool.setText(school);
						schoolPopupWindow.dismiss();
					}
				});

				break;
			case R.id.rlJob:
				final View jobView = getLayoutInflater().inflate(R.layout.layout_edit_name, null);
				final PopupWindow jobPopupWindow = PopupUtils.showPopup(this, v, jobView,width,height, mRlPopBackGround);
				TextView tvJob = (TextView) jobView.findViewById(R.id.tv_title);
				tvJob.setText("输入职业");
				final EditText etJob = (EditText) jobView.findViewById(R.id.editText1);
				jobView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						jobPopupWindow.dismiss();
						mRlPopBackGround.setVisibility(View.INVISIBLE);
					}
				});
				jobView.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String job = etJob.getText().toString().trim();
						if(EmojiUtil.containsEmoji(job)){
							Toastor.showSingletonToast(getApplicationContext(),"职业名称不支持表情~");
						}
						job = EmojiUtil.filterEmoji(job);
						mTvJob.setText(job);
						jobPopupWindow.dismiss();
					}
				});

				break;
			case R.id.rlCompany:
				final View companyView = getLayoutInflater().inflate(R.layout.layout_edit_name, null);
				final PopupWindow companyPopupWindow = PopupUtils.showPopup(this, v, companyView,width,height, mRlPopBackGround);
				TextView tvCompany = (TextView) companyView.findViewById(R.id.tv_title);
				tvCompany.setText("输入公司名称");
				final EditText etCompany = (EditText) companyView.findViewById(R.id.editText1);
				companyView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						companyPopupWindow.dismiss();
						mRlPopBackGround.setVisibility(View.INVISIBLE);
					}
				});
				companyView.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String company = etCompany.getText().toString().trim();
						if(EmojiUtil.containsEmoji(company)){
							Toastor.showSingletonToast(getApplicationContext(),"公司名称不支持表情~");
						}
						company = EmojiUtil.filterEmoji(company);
						mTvCompany.setText(company);
						companyPopupWindow.dismiss();
					}
				});

				break;

			case R.id.rlEmotion:
				// The emotion popup opens only when a cached UserInfo exists; otherwise the tap
				// does nothing.
				final UserInfo userInfo = MyApplication.getUserInfo();
				if(userInfo != null){
					final View emotionView = getLayoutInflater().inflate(R.layout.layout_edit_emotion, null);
					final PopupWindow emotionPopupWindow = PopupUtils.showPopup(this, v, emotionView,emotionWidth,emotionHeight, mRlPopBackGround);

					final ImageView imgSecret = (ImageView) emotionView.findViewById(R.id.imgSecret);
					final ImageView imgSingle = (ImageView) emotionView.findViewById(R.id.imgSingle);
					final ImageView imgLoving = (ImageView) emotionView.findViewById(R.id.imgLoving);
					final ImageView imgMarried = (ImageView) emotionView.findViewById(R.id.imgMarried);
					final ImageView imgGayAndLes = (ImageView) emotionView.findViewById(R.id.imgGayAndLes);
					// Only the mark for the current emotional_state is made visible; an unknown or
					// null state leaves all five marks as inflated.
					if("保密".equals(emotional_state)){
						imgSecret.setVisibility(View.VISIBLE);
						imgSingle.setVisibility(View.INVISIBLE);
						imgLoving.setVisibility(View.INVISIBLE);
						imgMarried.setVisibility(View.INVISIBLE);
						imgGayAndLes.setVisibility(View.INVISIBLE);
					}else if("单身".equals(emotional_state)){
						imgSingle.setVisibility(View.VISIBLE);
						imgSecret.setVisibility(View.INVISIBLE);
						imgLoving.setVisibility(View.INVISIBLE);
						imgMarried.setVisibility(View.INVISIBLE);
						imgGayAndLes.setVisibility(View.INVISIBLE);
					}else if("恋爱中".equals(emotional_state)){
						imgLoving.setVisibility(View.VISIBLE);
						imgSingle.setVisibility(View.INVISIBLE);
						imgSecret.setVisibility(View.INVISIBLE);
						imgMarried.setVisibility(View.INVISIBLE);
						imgGayAndLes.setVisibility(View.INVISIBLE);
					}else if("已婚".equals(emotional_state)){
						imgMarried.setVisibility(View.VISIBLE);
						imgLoving.setVisibility(View.INVISIBLE);
						imgSingle.setVisibility(View.INVISIBLE);
						imgSecret.setVisibility(View.INVISIBLE);
						imgGayAndLes.setVisibility(View.INVISIBLE);
					}else if("同性".equals(emotional_state)){
						imgGayAndLes.setVisibility(View.VISIBLE);
						imgMarried.setVisibility(View.INVISIBLE);
						imgLoving.setVisibility(View.INVISIBLE);
						imgSingle.setVisibility(View.INVISIBLE);
						imgSecret.setVisibility(View.INVISIBLE);
					}

					// Each option shows its own mark and hides the other four, then writes the row
					// text at once. After 200 ms it stores the new state and closes the popup, so
					// the new mark stays visible briefly.
					emotionView.findViewById(R.id.rlSecret).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							imgSecret.setVisibility(View.VISIBLE);
							imgSingle.setVisibility(View.INVISIBLE);
							imgLoving.setVisibility(View.INVISIBLE);
							imgMarried.setVisibility(View.INVISIBLE);
							imgGayAndLes.setVisibility(View.INVISIBLE);
							mTvEmotion.setText("情感状态：保密");
							mTvEmotion.postDelayed(new Runnable() {
								@Override
								public void run() {
									emotional_state = "保密";
									emotionPopupWindow.dismiss();
								}
							}, 200);
						}
					});
					emotionView.findViewById(R.id.rlSingle).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							imgSingle.setVisibility(View.VISIBLE);
							imgSecret.setVisibility(View.INVISIBLE);
							imgLoving.setVisibility(View.INVISIBLE);
							imgMarried.setVisibility(View.INVISIBLE);
							imgGayAndLes.setVisibility(View.INVISIBLE);
							mTvEmotion.setText("情感状态：单身");
							mTvEmotion.postDelayed(new Runnable() {
								@Override
								public void run() {
									emotional_state = "单身";
									emotionPopupWindow.dismiss();
								}
							}, 200);
						}
					});
					emotionView.findViewById(R.id.rlLoving).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							imgLoving.setVisibility(View.VISIBLE);
							imgSingle.setVisibility(View.INVISIBLE);
							imgSecret.setVisibility(View.INVISIBLE);
							imgMarried.setVisibility(View.INVISIBLE);
							imgGayAndLes.setVisibility(View.INVISIBLE);
							mTvEmotion.setText("情感状态：恋爱中");
							mTvEmotion.postDelayed(new Runnable() {
								@Override
								public void run() {
									emotional_state = "恋爱中";
									emotionPopupWindow.dismiss();
								}
							}, 200);
						}
					});
					emotionView.findViewById(R.id.rlMarried).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							imgMarried.setVisibility(View.VISIBLE);
							imgLoving.setVisibility(View.INVISIBLE);
							imgSingle.setVisibility(View.INVISIBLE);
							imgSecret.setVisibility(View.INVISIBLE);
							imgGayAndLes.setVisibility(View.INVISIBLE);
							mTvEmotion.setText("情感状态：已婚");
							mTvEmotion.postDelayed(new Runnable() {
								@Override
								public void run() {
									emotional_state = "已婚";
									emotionPopupWindow.dismiss();
								}
							}, 200);
						}
					});
					emotionView.findViewById(R.id.rlGayAndLes).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							imgGayAndLes.setVisibility(View.VISIBLE);
							imgMarried.setVisibility(View.INVISIBLE);
							imgLoving.setVisibility(View.INVISIBLE);
							imgSingle.setVisibility(View.INVISIBLE);
							imgSecret.setVisibility(View.INVISIBLE);
							mTvEmotion.setText("情感状态：同性");
							mTvEmotion.postDelayed(new Runnable() {
								@Override
								public void run() {
									emotional_state = "同性";
									emotionPopupWindow.dismiss();
								}
							}, 200);
						}
					});
				}
				break;

			case R.id.rlSignature:
				// The signature editor keeps emoji: the text is only trimmed, and the
				// EmojiTextView row shows it.
				final View signatureView = getLayoutInflater().inflate(R.layout.layout_edit_signature, null);
				final PopupWindow signaturePopupWindow = PopupUtils.showPopup(this, v, signatureView,signatureWidth,signatureHeight, mRlPopBackGround);
				final EmojiEditText etSignature = (EmojiEditText) signatureView.findViewById(R.id.editText1);
				signatureView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						signaturePopupWindow.dismiss();
					}
				});
				signatureView.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String signature = etSignature.getText().toString().trim();
						mTvSignature.setText(signature);
						signaturePopupWindow.dismiss();
					}
				});
				break;

			case R.id.rlTag:
				// Tags are edited on TagsActivity; onResume then redraws the chips from
				// MyApplication.mTags.
				startActivity(new Intent(this,TagsActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * 询问是否保存此次编辑
	 */
	private void isSave() {
		// Save runs the full saveEditInfo chain, and don't-save finishes without sending anything.
		// Dismissing the dialog any other way keeps the screen open.
		new AlertDialog.Builder(this).setMessage("是否保存此次编辑？").setPositiveButton("保存", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveEditInfo();
			}
		}).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show();
	}

	/**
	 * Back is consumed and routed through isSave, the same path as the back row.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			isSave();
			return true; // 由对话框决定是否关闭
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 保存修改
	 */
	private void saveEditInfo() {
		// Starts the save. It checks connectivity, shows the progress bar and dim overlay, and
		// validates nickname and birthday. It then splits Bimp.drr into server and local photos
		// and begins the upload chain of uploadImage, uploadPicId and uploadUserInfo. Every
		// validation failure hides both indicators again.
		if (!NetWorkUtils.isConnected(getApplicationContext())) {
			showDialog("网络链接已断开~", false);
		} else {
			mPgLoading.setVisibility(View.VISIBLE);
			mRlPopBackGround.setVisibility(View.VISIBLE);
			// The nickname is checked on the TextView text, so whatever the nickname popup wrote
			// is what gets validated.
			if("".equals(mTvNickName.getText().toString().trim())) {
				Toastor.showSingletonToast(this, "昵称不能为空");
				mPgLoading.setVisibility(View.INVISIBLE);
				mRlPopBackGround.setVisibility(View.INVISIBLE);
				return;
			}
			// A birthday TextView that holds only its prefix means no date was ever set.
			if("生日：".equals(mTvBornDate.getText().toString().trim())) {
				Toastor.showSingletonToast(this, "生日不能为空");
				mPgLoading.setVisibility(View.INVISIBLE);
				mRlPopBackGround.setVisibility(View.INVISIBLE);
			} else {
				// 修改头像地址
				localPicList = new ArrayList<String>();
				// Server URLs are mapped to their id in uploadMap, the placeholder is skipped, and
				// every other entry is queued in localPicList in grid order.
				for (int i = 0; i < Bimp.drr.size(); i++) {
					String path = Bimp.drr.get(i);
					if (path.contains("file?id=") || path.equals("添加图片")) {
						if (path.contains("file?id=")) {
							//网络图片
							String id = path.substring(path.indexOf("=") + 1, path.length());
							uploadMap.put(path, id);
						} else {
							continue;
						}
					}else{
						//本地图片
						localPicList.add(path);
					}
				}
				// imgPostion is the index of the next local photo to send. When it is already past
				// the end, for example when there are no local photos, the album ids are posted
				// directly.
				if(imgPostion < localPicList.size()){
					uploadImage(localPicList.get(imgPostion));
				}else{
					uploadPicId();
				}
			}
		}
	}
	/**
	 * Maps each grid entry (server URL or local path) to its server file id. uploadPicId reads it
	 * through the entries of Bimp.drr. Entries are added here but never removed while the activity
	 * lives.
	 */
	private HashMap<String, String> uploadMap = new HashMap<>();

	/* 城市选择*/
	/**
	 * 所有省
	 */
	private String[] mProvinceDatas;
	/**
	 * key - 省 value - 市s
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * key - 市 values - 区s
	 */
	private Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
	/**
	 * 当前省的名称
	 */
	private String mCurrentProviceName;
	/**
	 * 当前市的名称
	 */
	private String mCurrentCityName;
	/**
	 * 当前区的名称
	 */
	private String mCurrentAreaName = "";

	/**
	 * json转换结果
	 */
	private JSONObject mJsonObj;

	/**
	 * Wheels from the city popup. They exist only after showCitySelect has run, and onChanged
	 * tells them apart by identity.
	 */
	private WheelView mProvince;
	private WheelView mCity;
	private WheelView mArea;

	/**
	 * Opens the city picker at the bottom of the screen. The asset is reread and parsed on every
	 * opening; the province wheel is then filled, and the city and area wheels cascade from its
	 * current item.
	 */
	private void showCitySelect(final View v) {
		final PopupWindow popCity = PopupUtils.showPopup(this, v, R.layout.layout_city_select, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, R.style.PopupAnimation2, Gravity.BOTTOM);
		popCity.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		View contentView = popCity.getContentView();
		// 初始化json对象
		initJsonData();
		// 获得选择器
		mProvince = (WheelView) contentView.findViewById(R.id.id_province);
		mCity = (WheelView) contentView.findViewById(R.id.id_city);
		mArea = (WheelView) contentView.findViewById(R.id.id_area);
		// 设置选择器内容
		initDatas();
		// 添加change监听
		mProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		// All three wheels report to onChanged, which recomputes the lower wheels and the city
		// text.
		mProvince.addChangingListener(this);
		mCity.addChangingListener(this);
		mArea.addChangingListener(this);


		mProvince.setVisibleItems(5);
		mCity.setVisibleItems(5);
		mArea.setVisibleItems(5);

		// These calls fill the city and area wheels for the first province before the user
		// scrolls; the city text does not change until a wheel moves.
		updateCities();
		updateAreas();
	}

	/**
	 * 上传修改后的数据
	 */
	private void uploadUserInfo() {
		// Collects the displayed values, strips their display prefixes, replaces blanks with the
		// text null and posts them to USER_EDIT with the remember_token. It runs last in the save
		// chain, after the album ids are accepted.
		String nickname = mTvNickName.getText().toString();
		String bornDate = mTvBornDate.getText().toString();
		String city = mTvCity.getText().toString();
		String shcool = mTvSchool.getText().toString();
		String job = mTvJob.getText().toString();
		String company = mTvCompany.getText().toString();
		String emotion = mTvEmotion.getText().toString();
		String signature = mTvSignature.getText().toString();
		String constellation = mTvConstellation.getText().toString();
		String tag = MyApplication.mTags;

		// Prefix lengths: 生日：, 城市： and 星座： are 3 characters and 情感状态： is 5. A birthday text of
		// 生日：1990-03-05 becomes 1990-03-05.
		bornDate = bornDate.substring(3,bornDate.length());
		city = city.substring(3,city.length());
		emotion = emotion.substring(5,emotion.length());
		constellation = constellation.substring(3,constellation.length());

		// Blank values are sent as the four-letter string null, not left out.
		if(StringUtil.isEmpty(nickname))
			nickname = "null";
		if(StringUtil.isEmpty(bornDate))
			bornDate = "null";
		if(StringUtil.isEmpty(city))
			city = "null";
		if(StringUtil.isEmpty(shcool))
			shcool = "null";
		if(StringUtil.isEmpty(job))
			job = "null";
		if(StringUtil.isEmpty(company))
			company = "null";
		if(StringUtil.isEmpty(emotion))
			emotion = "null";
		if(StringUtil.isEmpty(signature))
			signature = "null";
		if(StringUtil.isEmpty(constellation)) {
		}
		if(StringUtil.isEmpty(tag))
			tag = "null";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("nickname", ""+nickname);
		map.put("birthday", bornDate);
		map.put("emotional_state", ""+emotion);
		map.put("company", ""+company);
		map.put("school", ""+shcool);
		map.put("job", ""+job);
		map.put("signature", ""+signature);
		map.put("address", ""+city);
		// Tags are taken from MyApplication.mTags, not from the mTags field.
		map.put("tag", tag);
		map.put("remember_token", ""+SPUtils.getString(getApplicationContext(), "remember_token"));

		// Both callbacks hide the progress bar and overlay first, and every outcome ends in a
		// dialog whose confirm button finishes the activity.
		HTTPUtils.postVolley(Constant.Url.USER_EDIT, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				mPgLoading.setVisibility(View.INVISIBLE);
				mRlPopBackGround.setVisibility(View.INVISIBLE);
				showDialog("更新用户资料失败",true);
			}

			@Override
			public void onResponse(String arg0) {
				Log.e("EditUserActivity", "onResponse:" + arg0);
				mPgLoading.setVisibility(View.INVISIBLE);
				mRlPopBackGround.setVisibility(View.INVISIBLE);
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					String msg = jsonObject.getString("message");
					// Success is decided by the message text, not by a status code.
					if("信息修改成功".equals(msg)){
						JSONObject data = jsonObject.optJSONObject("data");
						if(data != null){
							// getString throws JSONException when integral_status is missing from
							// a data object, which leads to the failure dialog. A non-empty value
							// is shown as a toast.
							String integral_status = data.getString("integral_status");
							if(!TextUtils.isEmpty(integral_status)){
								Toastor.showSingletonToast(getApplicationContext(),integral_status);
							}
						}
						// The same data is parsed again into a UserInfo, which replaces the
						// app-wide cache that onStart and other readers of
						// MyApplication.getUserInfo use.
						String dataJson = jsonObject.getString("data");
						UserInfo userInfo = JsonUtil.getObject(dataJson, UserInfo.class);
						//更新用户缓存信息
						MyApplication.setUserInfo(userInfo);
						// RESULT_EDITUSER is set as the activity result; the chat nickname and the
						// current chat user are then updated to match the new profile.
						setResult(Constant.Code.RESULT_EDITUSER);
						EMChatManager.getInstance().updateCurrentUserNick("" + userInfo.getNickname());
						setCurrentUserData();
						showDialog("更新资料成功",true);
					}else{
						showDialog("更新用户资料失败",true);
					}
				} catch (JSONException e) {
					showDialog("更新用户资料失败",true);
					e.printStackTrace();
				}
			}
		}, map);
	}

	/**
	 * Rebuilds the chat library's current user from the cached UserInfo: the lowercased username
	 * is the id, and the avatar URL gets &width=100&height=100 appended. Nothing happens when no
	 * user is cached or DemoHelper has no instance.
	 */
	private void setCurrentUserData() {
		//设置当前登陆用户到全局
		if(MyApplication.getUserInfo() != null){
			EaseUser currentUser = new EaseUser(""+MyApplication.getUserInfo().getUsername().toLowerCase());
			currentUser.setAvatar(MyApplication.getUserInfo().getAvatar_url()+"&width=100&height=100");
			if(DemoHelper.getInstance() != null){
				DemoHelper.getInstance().setCurrentUser(currentUser);
			}
		}
	}

	/**
	 * 提交图片id数组给服务器
	 */
	private void uploadPicId() {
		// Builds a comma-separated id list in grid order by looking up each Bimp.drr entry in
		// uploadMap. Entries without an id, such as the placeholder, are skipped.
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < Bimp.drr.size(); i++) {
			String path = Bimp.drr.get(i);
			String id = uploadMap.get(path);
			if(id != null){
				stringBuffer.append(id);
				stringBuffer.append(",");
			}
		}
		// With ids 12 and 34 the buffer holds 12,34, and cutting the last character removes the
		// trailing comma to give 12,34. An empty buffer skips the album request and goes straight
		// to uploadUserInfo.
		if(stringBuffer.length() > 1){
			HashMap<String, String> map = new HashMap<>();
			map.put("file_id",stringBuffer.substring(0, stringBuffer.length() - 1));
			map.put("remember_token", "" + SPUtils.getString(getApplicationContext(), "remember_token"));

			// Only a numeric status of 200 continues to uploadUserInfo. The network-error dialog
			// leaves the activity open, while the other failure dialogs finish it.
			HTTPUtils.postVolley(Constant.Url.USER_ABLUM_ADD, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					showDialog("更新相册列表失败",false);
				}

				@Override
				public void onResponse(String arg0) {
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						int status = jsonObject.getInt("status");
						if(200 == status){
							uploadUserInfo();
						}else{
							showDialog("更新相册列表失败",true);
						}
					} catch (JSONException e) {
						showDialog("更新相册列表失败",true);
						e.printStackTrace();
					}
				}
			} ,map);
		}else{
			uploadUserInfo();
		}
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private String[] updateAreas() {
		// Refills the area wheel for the city at the city wheel's current index and returns the
		// areas shown. A city without areas, or a province without cities, yields a single empty
		// entry, so the wheel is never empty.
		String[] areas = null;
		int pCurrent;
		pCurrent = mCity.getCurrentItem();
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// mCurrentCityName changes only when the current province has a city list; otherwise it
		// keeps its previous value.
		if (cities != null) {
			mCurrentCityName = cities[pCurrent];
			areas = mAreaDatasMap.get(mCurrentCityName);
		}
		if (areas == null) {
			areas = new String[]{""};
		}
		mArea.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		// The area wheel always restarts at its first item, so callers can take areas[0] as the
		// selected area.
		mArea.setCurrentItem(0);
		return areas;
	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private String[] updateCities() {
		// Sets mCurrentProviceName from the province wheel, refills the city wheel from its start
		// and cascades into updateAreas, returning its areas. initDatas must already have built
		// mProvinceDatas.
		String[] cities = null;
		int pCurrent;
		pCurrent = mProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		cities = mCitisDatasMap.get(mCurrentProviceName);

		// A province missing from mCitisDatasMap shows one empty city entry.
		if (cities == null) {
			cities = new String[]{""};
		}
		mCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mCity.setCurrentItem(0);
		//更新区
		String[] areas = updateAreas();
		return areas;
	}

	/**
	 * 解析省市区的json数据
	 */
	private void initDatas() {
		// Turns the parsed asset into lookup tables: the province array in file order, each
		// province's city array in mCitisDatasMap and each city's area array in mAreaDatasMap.
		// Expected shape: citylist entries with p and an optional c array, each city with n and an
		// optional a array, and each area with s.
		try {
			org.json.JSONArray jsonArray = mJsonObj.getJSONArray("citylist");
			mProvinceDatas = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
				String province = jsonP.getString("p");// 省名字
				mProvinceDatas[i] = province;
				org.json.JSONArray jsonCs = null;
				// A province without a c array is still listed but gets no city entry, so
				// updateCities falls back to one empty city.
				try {
					jsonCs = jsonP.getJSONArray("c");
				} catch (Exception e1) {
					continue;
				}
				String[] mCitiesDatas = new String[jsonCs.length()];
				for (int j = 0; j < jsonCs.length(); j++) {
					JSONObject jsonCity = jsonCs.getJSONObject(j);
					String city = jsonCity.getString("n");
					mCitiesDatas[j] = city;
					org.json.JSONArray jsonAreas = null;
					// A city without an a array stays in its province's city list but gets no area
					// entry. That yields the empty area which onChanged treats as a city with no
					// districts.
					try {
						jsonAreas = jsonCity.getJSONArray("a");
					} catch (Exception e) {
						continue;
					}
					String[] mAreasDatas = new String[jsonAreas.length()];// 当前市的所有区
					for (int k = 0; k < jsonAreas.length(); k++) {
						String area = jsonAreas.getJSONObject(k).getString("s");// 区域的名称
						mAreasDatas[k] = area;
					}
					mAreaDatasMap.put(city, mAreasDatas);
				}
				mCitisDatasMap.put(province, mCitiesDatas);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The parsed tree is dropped once the tables are built; initJsonData rebuilds it on the
		// next opening.
		mJsonObj = null;
	}

	/**
	 * 从assert文件夹中读取省市区的json文件，然后转化为json对象
	 */
	private void initJsonData() {
		// Reads city.json from the assets in 1024-character chunks, decodes it as GBK, and parses
		// the result into mJsonObj. Read and parse errors are only logged.
		try {
			StringBuffer sb = new StringBuffer();
			InputStreamReader is = new InputStreamReader(getAssets().open("city.json"), "gbk");
			int len = -1;
			char[] buf = new char[1024];
			while ((len = is.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
			is.close();
			mJsonObj = new JSONObject(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Index into localPicList of the next photo to upload. uploadImage advances it on each
	 * success, and onDestroy resets it to 0.
	 */
	private int imgPostion = 0;
	/**
	 * Local photo paths that saveEditInfo collects in grid order for the upload chain.
	 */
	private ArrayList<String> localPicList;
	/**
	 * Posts one local file as the multipart field file, with the token as a query parameter. On a
	 * success message it stores the returned id under the file's path, advances imgPostion, and
	 * either sends the next file or moves on to uploadPicId, so uploads run strictly one at a
	 * time.
	 */
	private void uploadImage(final String path) {//使用XUtils
		File file = new File(path);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("remember_token",""+SPUtils.getString(this, "remember_token"));
		params.addBodyParameter("file", file);

		http.send(HttpRequest.HttpMethod.POST,Constant.Url.UPLOAD_FILE,params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String msg = jsonObject.getString("message");
					if("success".equals(msg)){
						JSONObject dataObject = jsonObject.getJSONObject("data");
						String id = dataObject.getString("id");
						uploadMap.put(path, ""+id);
						imgPostion = imgPostion + 1;
						if(imgPostion < localPicList.size()){
							uploadImage(localPicList.get(imgPostion));
						}else{
							uploadPicId();
						}
					}else{
						showDialog("图片上传失败",true);
					}
				} catch (JSONException e) {
					showDialog("图片上传失败",true);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Every failure path in this upload shows a dialog whose confirm button finishes
				// the activity, ending the chain.
				showDialog("图片上传失败",true);
			}
		});
	}
	//生命周期
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Bimp fields are static and outlive this activity, so the photo list, the bitmap list and max
	 * are cleared here, and the next edit session starts empty.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.max = 0;
		Bimp.drr.clear();
		Bimp.bmp.clear();
		imgPostion = 0;
	}

	/**
	 * Keeps the wheels in cascade and rewrites the city text after any scroll. A province change
	 * rebuilds cities and areas, a city change rebuilds areas, and in both cases the first area
	 * becomes current. An area scroll takes the area at newValue.
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mProvince) {
			String[] areas = updateCities();
			mCurrentAreaName = areas[0];
		} else if (wheel == mCity) {
			String[] areas = updateAreas();
			mCurrentAreaName = areas[0];
		} else if (wheel == mArea) {
			mCurrentAreaName = mAreaDatasMap.get(mCurrentCityName)[newValue];
		}
		// With an area, the text is province plus city. With no area, the listed municipalities
		// and special regions show the province alone, 国外 shows only the prefix, and any other
		// province shows province plus city. For example, 北京 with an empty area gives 城市：北京.
		if(!TextUtils.isEmpty(mCurrentAreaName)){
			mTvCity.setText("城市："+mCurrentProviceName+mCurrentCityName);
		}else{
			if(mCurrentProviceName.equals("北京") || mCurrentProviceName.equals("上海") || mCurrentProviceName.equals("天津") || mCurrentProviceName.equals("重庆")
					|| mCurrentProviceName.equals("香港") || mCurrentProviceName.equals("澳门")){
				mTvCity.setText("城市："+mCurrentProviceName);
			}else if(mCurrentProviceName.equals("国外")){
				mTvCity.setText("城市：");
			}else{
				mTvCity.setText("城市："+mCurrentProviceName+mCurrentCityName);
			}
		}
	}

	/**
	 * Shows a fixed-size message dialog. Its confirm button hides the dim overlay, closes the
	 * dialog and, when isExit is true, finishes the activity. Any exception while building or
	 * showing it is ignored, and the caller then gets no dialog.
	 */
	private void showDialog(String text,final boolean isExit){
		try {
			final Dialog dialog = new Dialog(this, R.style.CustomDialog);
			View view = getLayoutInflater().inflate(R.layout.layout_dialog, null);
			TextView tvContent = (TextView) view.findViewById(R.id.textView1);
			tvContent.setText(text);
			view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mRlPopBackGround.setVisibility(View.INVISIBLE);
					dialog.dismiss();
					if(isExit)
						finish();
				}
			});
			dialog.setContentView(view);
			dialog.show();
			// Width and height (300 by 160 dip) are written into the window attributes after
			// show().
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = getResources().getDimensionPixelSize(R.dimen.dimen_300_dip);
			lp.height = getResources().getDimensionPixelSize(R.dimen.dimen_160_dip);
			dialog.getWindow().setAttributes(lp);
			// Any dismissal, including a tap outside or back, also hides the overlay, so it cannot
			// stay up behind a closed dialog.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mRlPopBackGround.setVisibility(View.INVISIBLE);
				}
			});
		} catch (Exception e) {

		}
	}

	//	  头像选择
	/**
	 * 创建一个以当前时间为名称的文件
	 */
	private String path = "";

	/**
	 * Starts the camera with an output file in a MyPicture folder. The folder is on external
	 * storage when FileUtils.hasSDcard reports one and under the system root directory otherwise.
	 * The file is named by the current millisecond time plus .jpg.
	 */
	public void photo() {

		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent
				.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		StringBuffer sDir = new StringBuffer();
		if (FileUtils.hasSDcard()) {
			sDir.append(Environment.getExternalStorageDirectory()+"/MyPicture/");
		} else {
			String dataPath = Environment.getRootDirectory().getPath();
			sDir.append(dataPath+"/MyPicture/");
		}
		File fileDir = new File(sDir.toString());
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		File file = new File(fileDir, String.valueOf(System
				.currentTimeMillis()) + ".jpg");
		// The path is kept in a field because onActivityResult checks that file rather than
		// reading the returned intent.
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				imageUri);
		// Setting isTakePhoto before leaving makes the next onStart skip the refill, which would
		// otherwise rebuild Bimp.drr from the server album.
		Bimp.isTakePhoto = true;
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Request codes for the camera and the picture list; SELECT_CONSTELLATION comes from
	 * Constant.Code.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int IMAGE_SELECT = 1;
	/**
	 * Results are handled by request code alone; resultCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case TAKE_PICTURE:
				// A shot that was not saved leaves no file, and the existence check then shows the
				// failure dialog. A saved file is passed by path to ClipImageActivity, and the
				// grid is refreshed.
				File file = new File(path);
				if(!file.exists()){
					showDialog("拍照图片保存失败",false);
				}else {
					Intent intent = new Intent(this,
							ClipImageActivity.class).putExtra("path", path);
					startActivity(intent);
					loading();
				}
				break;

			case IMAGE_SELECT:
				Log.e(TAG,"IMAGE_SELECT");
				// Only resyncs the grid from Bimp.drr; the returned intent is not read.
				loading();

				break;

			// Without returned data the constellation text stays unchanged.
			case Constant.Code.SELECT_CONSTELLATION:
				if(data != null){
					String extra = data.getStringExtra("constellation");
					mTvConstellation.setText("星座："+extra);
				}
				break;

			default:
				break;
		}
	}


	/**
	 * Full-screen sheet for a grid cell with the choices take a photo, pick from the list, cancel,
	 * or delete the tapped photo. It shows itself from the constructor, so creating one is enough
	 * to display it.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent, final int position) {

			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// A background drawable is set together with focusable and outside-touchable, so taps
			// outside the sheet and the back key dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.llDelete);
			// The delete row follows the Bimp.ACTION value that the grid click sets just before
			// construction; any other action value leaves the row as inflated.
			if(Bimp.ACTION == Constant.Action.UPDATE_PIC){
				llDelete.setVisibility(View.VISIBLE);
			}else if(Bimp.ACTION == Constant.Action.ADD_PIC){
				llDelete.setVisibility(View.GONE);
			}


			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			Button bt4 = (Button) view
					.findViewById(R.id.item_popupwindows_delete);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// isTakePhoto is cleared before the picture list opens, so the next onStart
					// refills the fields from the cached UserInfo.
					Bimp.isTakePhoto = false;
					Intent intent = new Intent(EditUserActivity.this, PictureListActivity.class);
					startActivityForResult(intent,IMAGE_SELECT);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			bt4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// loading keeps the placeholder at the end whenever there are fewer than 8
					// entries, so a size of 2 means one photo is left and deletion is refused.
					// Otherwise the entry at the tapped position is removed, and loading re-adds
					// the placeholder if needed and rebinds the grid.
					if (Bimp.drr.size() == 2) {
						showDialog("至少要保留一张照片",false);
					} else {
						Bimp.drr.remove(position);
						loading();
					}

					dismiss();
				}
			});
		}
	}
}
