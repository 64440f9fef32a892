/*
 * Collects a new account's avatar, nickname, sex and birthday, then registers the account through
 * a chain of asynchronous calls. The avatar comes from the camera (via ClipImageActivity) or a
 * picture list. The cropped file path is read in onResume from the current intent's "cropPath"
 * extra, which onNewIntent keeps up to date. On commit, checkEdit validates the form and a loading
 * popup is shown. The code then uploads the cropped image, posts the registration with the
 * returned image id, logs into the chat server, fills the contact cache from the friend list and
 * opens InviteCodeActivity. The commit button's clickability and mPopupWindow are shared by all
 * these callbacks.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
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
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.app.DemoHelper;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.UserInfo;
import com.quasalio.onemovie.utils.Bimp;
import com.quasalio.onemovie.utils.FileUtils;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.KeyBoardUtil;
import com.quasalio.onemovie.utils.PreventDoubleClickUtil;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.PopupUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so a single onClick dispatches taps on the avatar, sex row, birthday
 * row and commit button by view id.
 */
public class EditAccountInfoActivity extends BaseActivity implements OnClickListener {
	private ImageView ivAddHead;
	private EmojiEditText etNickName;
	private RelativeLayout rlSex;
	private RelativeLayout rlBirthday;
	private TextView tvSex;
	private TextView tvBirthday;
	private View viewParent;
	private PopupWindow mPopupWindow;
	private RelativeLayout rlPopBackGround;

	/**
	 * Bitmap decoded from the cropped avatar file in onResume; null when no crop path is present
	 * or decoding fails.
	 */
	private Bitmap img = null;
	/**
	 * Request codes given to startActivityForResult; onActivityResult switches on the code it gets
	 * back.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int IMAGE_SELECT = 1;
	/**
	 * File the camera is told to write to; set in photo() before the camera starts and checked
	 * again in onActivityResult.
	 */
	private String path = "";
	/**
	 * Holds "Man", "Female" or empty; it is set only after the sex popup's 100 ms delay and
	 * decides which check mark is shown when the popup reopens.
	 */
	private String sex_state = "";
	private ImageView mIvCommit;

	/**
	 * Cropped avatar path; empty or null means no avatar was chosen, and checkEdit then rejects
	 * the form.
	 */
	private String cropImgPath = "";
	/**
	 * Filled by checkEdit (nickname, sex, birthday) and by the upload response (avatar id), then
	 * read by uploadUserInfo.
	 */
	private String nickNameStr = "";
	private String avatarIdStr = "";
	private String sexStr = "";
	private String birthdayStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_account_info);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a crop result delivered through onNewIntent is picked up when
		// the screen comes back to the front.
		cropImgPath = getIntent().getStringExtra("cropPath");
		if(!StringUtil.isEmpty(cropImgPath)){
			Bitmap bitmap = getLoacalBitmap(cropImgPath);
			img = bitmap;
			ivAddHead.setImageBitmap(bitmap);
		}
		// Re-enables commit, which the ivCommit handler disables while a submission is in flight.
		mIvCommit.setClickable(true);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent in onResume returns the newest extras; without
		// this the original launch intent would keep being read and no crop path would appear.
		setIntent(intent);
	}
	
	/**
	 * Opens the file as a stream and decodes it; returns null when the file does not exist (the
	 * FileNotFoundException is swallowed) or when BitmapFactory cannot decode it.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		 Bitmap bitmap = null;
	     try {
	          FileInputStream fis = new FileInputStream(url);
	          bitmap = BitmapFactory.decodeStream(fis);  // 把流转化为Bitmap图片
	     } catch (FileNotFoundException e) {
	     }
	     return bitmap;
	}
	private void init() {
		ivAddHead = (ImageView) findViewById(R.id.ivAddHead);
		etNickName = (EmojiEditText) findViewById(R.id.etNickName);
		rlSex = (RelativeLayout) findViewById(R.id.rlSex);
		rlBirthday = (RelativeLayout) findViewById(R.id.rlBirthday);
		tvSex = (TextView) findViewById(R.id.tvSex);
		tvBirthday = (TextView) findViewById(R.id.tvBirthday);
		rlPopBackGround = (RelativeLayout) findViewById(R.id.rlPopBackground);

		ivAddHead.setOnClickListener(this);
		rlSex.setOnClickListener(this);
		rlBirthday.setOnClickListener(this);

		mIvCommit = (ImageView) findViewById(R.id.ivCommit);
		mIvCommit.setOnClickListener(this);
	}
	/**
	 * Only the camera result is handled here. The crop screen is started without a request code,
	 * so any crop path reaches this screen only through the "cropPath" extra read in onResume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			File file = new File(path);
			// A missing file means the camera wrote nothing to path, for example after the capture
			// was cancelled.
			if (!file.exists()) {
				showDialog("拍照图片保存失败");
			} else {
				Intent intent = new Intent(getApplicationContext(),ClipImageActivity.class)
				.putExtra("path", path);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Drops taps that come too soon after the previous one, for every view routed through this
		// handler.
		if (PreventDoubleClickUtil.isFastClick()) { // 是否快速点击
			return;
		}
		switch (v.getId()) {
		case R.id.ivAddHead:
			Bimp.act_bool = false;
			Bimp.ACTION = Constant.Action.UPDATE_PIC;
			Bimp.POSITION = 0;
			MyApplication.action = 1;
			new PopupWindows(this, ivAddHead);
			break;

		case R.id.rlSex:
			// Hides the soft keyboard that the nickname field may have opened before the sex popup
			// is shown over the row.
			KeyBoardUtil.getInstance(this).hide();
			selectSex(v);
			break;

		case R.id.rlBirthday:
			// The date picker opens on today's date.
			Calendar calendar = Calendar.getInstance();
			// 实例化DatePickerDialog
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					String month,day;
					if (monthOfYear < 9) {
						month = "0" + (monthOfYear + 1);
					} else {
						month = "" + (monthOfYear + 1);
					}
					if(dayOfMonth <10){
						day = "0" +dayOfMonth;
					}else{
						day = ""+dayOfMonth;
					}
					tvBirthday.setText(year + "-" + month + "-" + day);
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
			break;

		case R.id.ivCommit:
			// Disabled at once so a second tap cannot start another submission; it is re-enabled
			// on a validation failure, in the upload and register callbacks, or in onResume.
			mIvCommit.setClickable(false);
			if(checkEdit()){
				viewParent = v;
				int width = getResources().getDimensionPixelSize(R.dimen.dimen_100_dip);
				int height = getResources().getDimensionPixelSize(R.dimen.dimen_120_dip);
				// The loading popup is kept in mPopupWindow so the later network and chat
				// callbacks can dismiss it.
				mPopupWindow = PopupUtils.showPopup(this,viewParent,R.layout.layout_loading,width,height,R.style.PopupAnimation,Gravity.CENTER);
				
				// Starts the asynchronous chain; onClick returns before the upload finishes.
				getImagesIds();
			} else {
				mIvCommit.setClickable(true);
			}
			
			break;

		default:
			break;
		}
	}
	/**
	 * 选择性别
	 * 
	 * @param v
	 */
	private void selectSex(View v) {
		// The popup dims rlPopBackGround and shows a check mark that matches sex_state. Tapping a
		// row updates the marks and tvSex at once; 100 ms later it stores sex_state and dismisses,
		// so the mark stays visible briefly. checkEdit and uploadUserInfo read tvSex, not
		// sex_state.
		View sexView = getLayoutInflater().inflate(R.layout.layout_edit_sex, null);
		final int width = getResources().getDimensionPixelSize(R.dimen.dimen_400_dip);
		int height = getResources().getDimensionPixelSize(R.dimen.dimen_220_dip);
		final PopupWindow popupWindow = PopupUtils.showPopup(this,v,sexView,width,height,rlPopBackGround);
		final ImageView imgMale = (ImageView) sexView.findViewById(R.id.imgMale);
		final ImageView imgFemale = (ImageView) sexView.findViewById(R.id.imgFemale);
		if("Man".equals(sex_state)){
			imgMale.setVisibility(View.VISIBLE);
			imgFemale.setVisibility(View.INVISIBLE);
		}else if("Female".equals(sex_state)){
			imgFemale.setVisibility(View.VISIBLE);
			imgMale.setVisibility(View.INVISIBLE);
		}else{
			imgFemale.setVisibility(View.INVISIBLE);
			imgMale.setVisibility(View.INVISIBLE);
		}
		sexView.findViewById(R.id.rlMale).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imgMale.setVisibility(View.VISIBLE);
				imgFemale.setVisibility(View.INVISIBLE);
				tvSex.setText("男");
				tvSex.postDelayed(new Runnable() {
					@Override
					public void run() {
						sex_state = "Man";
						popupWindow.dismiss();
					}
				}, 100);
			}
		});
		sexView.findViewById(R.id.rlFemale).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imgFemale.setVisibility(View.VISIBLE);
				imgMale.setVisibility(View.INVISIBLE);
				tvSex.setText("女");
				tvSex.postDelayed(new Runnable() {
					@Override
					public void run() {
						sex_state = "Female";
						popupWindow.dismiss();
					}
				}, 100);

			}
		});
	}

	/**
	 * camera
	 */
	public void photo() {
		// Asks the camera app to write a full-size image to a file chosen here instead of
		// returning a thumbnail.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.setAction("android.media.action.IMAGE_CAPTURE");
		StringBuffer sDir = new StringBuffer();
		// Uses "MyPicture" under external storage when FileUtils reports an SD card, otherwise
		// under the system root directory; mkdirs creates the folder on first use.
		if (FileUtils.hasSDcard()) {
			sDir.append(Environment.getExternalStorageDirectory() + "/MyPicture/");
		} else {
			String dataPath = Environment.getRootDirectory().getPath();
			sDir.append(dataPath + "/MyPicture/");
		}
		File fileDir = new File(sDir.toString());
		if (!fileDir.exists()) { // 如果目录不存在，则创建一个目录
			fileDir.mkdirs();
		}
		// Named by the current time in milliseconds, so each capture gets a new file.
		File file = new File(fileDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
		// Stored before the camera launches, because onActivityResult has only this field to
		// locate the image.
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	/**
	 * 显示dialog
	 * 
	 * @param text
	 * @param isExit
	 */
	private void showDialog(String text, final boolean isExit) {
		// Shows the overlay rlPopBackGround while the dialog is up and hides it on confirm; when
		// isExit is true, confirm also finishes the activity.
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		View loginDialog = getLayoutInflater().inflate(R.layout.layout_dialog, null);
		TextView tvContent = (TextView) loginDialog.findViewById(R.id.textView1);
		tvContent.setText(text);
		loginDialog.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rlPopBackGround.setVisibility(View.INVISIBLE);
				dialog.dismiss();
				if(isExit){
					finish();
				}
			}
		});
		dialog.setContentView(loginDialog);
		dialog.show();
		rlPopBackGround.setVisibility(View.VISIBLE);
		// 设置dialog的大小
		android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = getResources().getDimensionPixelSize(R.dimen.dimen_300_dip);
		lp.height = getResources().getDimensionPixelSize(R.dimen.dimen_160_dip);
		dialog.getWindow().setAttributes(lp);
	}
	/**
	 * 检查信息是否填写完整
	 */
	public boolean checkEdit() {
		// Checks run in order: avatar, emoji in nickname, nickname, sex, birthday. The first
		// failure shows a toast and returns false. A field that is empty or still equal to its
		// fixed prompt string counts as unset. As a side effect, the trimmed values are stored in
		// the fields that uploadUserInfo sends.
		boolean result = false;
		if (!StringUtil.isEmpty(cropImgPath)) {
			boolean imgPathBooleanTag = true;

			nickNameStr = etNickName.getText().toString().trim();
			// Emoji are rejected before the empty check, so a nickname made only of emoji gets the
			// emoji toast rather than the missing-nickname toast.
			boolean containsEmoji = EmojiUtil.containsEmoji(nickNameStr);
			if (containsEmoji) {
				Toastor.showSingletonToast(this.getApplicationContext(), "昵称暂不支持表情！");
				return false;
			}
			boolean nickNameBooleanTag;
			if (!"最多可填写12个字符".equals(nickNameStr) && !StringUtil.isEmpty(nickNameStr)) {
				nickNameBooleanTag = true;
			} else {
				nickNameBooleanTag = false;
				Toastor.showSingletonToast(this.getApplicationContext(), "请设置昵称！");
				return false;
			}

			sexStr = tvSex.getText().toString().trim();
			boolean sexBooleanTag;
			if (!"选择后将不可更改".equals(sexStr) && !StringUtil.isEmpty(sexStr)) {
				sexBooleanTag = true;
			} else {
				sexBooleanTag = false;
				Toastor.showSingletonToast(this.getApplicationContext(), "请设置性别！");
				return false;
			}

			birthdayStr = tvBirthday.getText().toString().trim();
			boolean birthdayBooleanTag;
			if (!"自动匹配年龄和星座".equals(birthdayStr) && !StringUtil.isEmpty(birthdayStr)) {
				birthdayBooleanTag = true;
			} else {
				birthdayBooleanTag = false;
				Toastor.showSingletonToast(this.getApplicationContext(), "请设置生日！");
				return false;
			}

			if(imgPathBooleanTag &&
				nickNameBooleanTag &&
				sexBooleanTag &&
				birthdayBooleanTag){
				result = true;
			}
		} else {
			Toastor.showSingletonToast(this.getApplicationContext(), "请设置头像！");
		}
		return result;
	}
	
	/**
	 * Only forwards the cropped avatar path to uploadImage.
	 */
	public void getImagesIds(){
		uploadImage(cropImgPath);
	}
	/**
	 * Sends a multipart POST with remember_token as a query parameter and the file as the body. A
	 * JSON message of "success" yields data.id as avatarIdStr and leads on to registration. Any
	 * other message, a JSON error or a transport failure dismisses the loading popup and shows a
	 * dialog.
	 */
	private void uploadImage(String path){
		File file = new File(path);
		HttpUtils http = new HttpUtils();  
		RequestParams params = new RequestParams();
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		params.addQueryStringParameter("remember_token", remember_token);
		params.addBodyParameter("file", file);  
		http.send(HttpRequest.HttpMethod.POST,  
		        Constant.Url.UPLOAD_FILE,  
		        params,  
		        new RequestCallBack<String>() {

		            @Override  
		            public void onSuccess(ResponseInfo<String> responseInfo) {
		            	// Commit is re-enabled as soon as a response arrives, even though
		            	// registration is still to come.
		            	mIvCommit.setClickable(true);
		            	Log.e(TAG, responseInfo.toString());
		            	try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String msg = jsonObject.getString("message");
							if("success".equals(msg)){
								JSONObject jsonData = jsonObject.getJSONObject("data");
								avatarIdStr = jsonData.getString("id");
								if(!StringUtil.isEmpty(avatarIdStr)){
									uploadUserInfo();
								}
							}else{
								mPopupWindow.dismiss();
								showDialog("图片上传失败",false);
							}
						} catch (JSONException e) {
							mPopupWindow.dismiss();
							showDialog("图片上传失败，请重新选择！",false);
						}    
		            }  

		            @Override  
		            public void onFailure(HttpException error, String msg) {
		            	mPopupWindow.dismiss();
		            	showDialog("图片上传失败",false);
		            	mIvCommit.setClickable(true);
		            }  

		        });  
	}
	/**
	 * Registration combines the mobile, password and captcha code kept on MyApplication with the
	 * validated form values and the uploaded image id.
	 */
	private void uploadUserInfo(){
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("mobile", MyApplication.mobile);
		paramsMap.put("password", MyApplication.password);
		paramsMap.put("captcha_code", MyApplication.captcha_code);
		paramsMap.put("nickname", nickNameStr);
		paramsMap.put("avatar_id", avatarIdStr);

		// tvSex can only hold the two labels set in selectSex once checkEdit has passed. The male
		// label maps to "Man"; anything else is sent as "Female".
		if(sexStr.equals("男")){
			paramsMap.put("gender", "Man");
		}else{
			paramsMap.put("gender", "Female");
		}
		paramsMap.put("birthday", birthdayStr);
		HTTPUtils.postVolley(Constant.Url.USER_REGISTER, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mPopupWindow.dismiss();
				mIvCommit.setClickable(true);
				showDialog("网络有点问题",false);
			}
			@Override
			public void onResponse(String response) {
				mIvCommit.setClickable(true);
				parseUserData(response);
				
			}
		}, paramsMap);
	}
	/**
	 * Success is recognised by a fixed message string. The data object is parsed into UserInfo,
	 * its remember_token replaces the saved one, and the user is stored on MyApplication before
	 * the chat login. Any other message is shown to the user as it stands. The loading popup stays
	 * up on the success path until the chat or friend-list callbacks dismiss it.
	 */
	private void parseUserData(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String msg = jsonObject.getString("message");
			if ("注册成功".equals(msg)) {
				JSONObject jsonData = jsonObject.getJSONObject("data");
				UserInfo userInfo = JsonUtil.getObject(jsonData.toString(), UserInfo.class);
				if (null == userInfo) {
					Toastor.showSingletonToast(getApplicationContext(), "服务器数据解析失败");
				} else {
					SPUtils.saveString(this, "remember_token", userInfo.getRemember_token());
					MyApplication.setUserInfo(userInfo);
					connectEMChatServer(userInfo);
				}
			} else {
				mPopupWindow.dismiss();
				showDialog(msg);
			}
		} catch (JSONException e) {
			showDialog("解析服务器数据失败~");
		} catch (Exception e) {
			showDialog("解析服务器数据失败~");
		}
	}

	/**
	 * 获取环信聊天服务器的token
	 * @param id
	 * @return
	 */
	private String getChatToken(String id) {
		// The request is asynchronous, so the method returns before any response arrives. On
		// status 200, the data string is parsed again as JSON and its token field is read.
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		HTTPUtils.getVolley(Constant.Url.GET_CHAT_TOKEN + "?user_id="+ id+
				"&remember_token="+remember_token, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mPopupWindow.dismiss();
				showDialog("获取服务器数据失败~");
			}
			@Override
			public void onResponse(String response) {
				mPopupWindow.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					String s = (String) jsonObject.get("message");
					if(status == 200){
						JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
						String token = jsonData.getString("token");
					}
				} catch (JSONException e) {
					showDialog("解析服务器数据失败~");
				}
			}
		});
		return "";
	}
	/**
	 * 连接环信聊天服务器
	 * @param userInfo
	 */
	private void connectEMChatServer(final UserInfo userInfo) {
		// Logs in with the registration mobile number as the user name and the chat password from
		// the server's user data. Work that touches views or the popup is posted through
		// runOnUiThread.
		String userName = MyApplication.mobile;
		String passWord = userInfo.getEasemob_password();
		EMChatManager.getInstance().login(userName, passWord, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						EMChatManager.getInstance().updateCurrentUserNick(""+userInfo.getNickname());
						EMChatManager.getInstance().loadAllConversations();
						if (DemoHelper.getInstance() != null) {
							// The current chat user is keyed by the lowercased user name, with a
							// sized avatar URL built by appending width and height parameters.
							EaseUser loginUser = new EaseUser(""+userInfo.getUsername().toLowerCase());
							loginUser.setAvatar(userInfo.getAvatar_url()+"&width=100&height=100");
							loginUser.setNick(""+userInfo.getNickname());
							DemoHelper.getInstance().setCurrentUser(loginUser);
						}
						String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
						// The friend list is requested with the remember_token just saved by
						// parseUserData. The popup is dismissed on either outcome, and only the
						// success path goes on to parseFriendData.
						HTTPUtils.getVolley(Constant.Url.FRIEND_LIST + "?remember_token=" +remember_token, new VolleyListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mPopupWindow.dismiss();
								Toastor.showSingletonToast(getApplicationContext(), "刷新好友列表失败");

							}

							@Override
							public void onResponse(String response) {
								mPopupWindow.dismiss();
								parseFriendData(response);
							}
						});
					}
				});

			}

			@Override
			public void onProgress(int progress, String status) {
				Log.e("main", "progress: " + progress);
			}

			@Override
			public void onError(int code, String message) {
				Log.e("main", "登陆聊天服务器失败！" +message);
				runOnUiThread(new Runnable() {
					public void run() {
						mPopupWindow.dismiss();
						Toastor.showSingletonToast(getApplicationContext(), "登陆聊天服务器失败！");
					}
				});
			}
		});
	}
	/**
	 * 解析好友列表信息
	 * @param response
	 */
	private void parseFriendData(String response) {
		// On "success", the cached contact list is cleared and rebuilt from the data array. Each
		// entry's member becomes an EaseUser keyed by its lowercased user name, with the entry's
		// letter as the initial letter. A fixed "admin" contact is added after the loop, so an
		// empty array still leaves that one contact. The screen then opens InviteCodeActivity and
		// finishes itself.
		try {
			JSONObject jsonObject = new JSONObject(response);
			String msg = jsonObject.getString("message");
			if ("success".equals(msg)) {
				if (DemoHelper.getInstance() != null) {
					DemoHelper.getInstance().getContactList().clear();
				}
				JSONArray dataArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject jsonData = dataArray.getJSONObject(i);
					JSONObject jsonMember = jsonData.getJSONObject("member");
					String letter = jsonData.getString("letter");
					UserInfo user = JsonUtil.getObject(jsonMember.toString(), UserInfo.class);
					EaseUser easeUser = new EaseUser(""+user.getUsername().toLowerCase());
					easeUser.setUserId(user.getId());
					easeUser.setInitialLetter(""+letter);
					easeUser.setAvatar(user.getAvatar_url()+"&width=100&height=100");
					easeUser.setNick(""+user.getNickname());
					if (DemoHelper.getInstance() != null) {
						DemoHelper.getInstance().getContactList().put(""+user.getUsername().toLowerCase(), easeUser);	
					}
				}
				
				// Added after the loop, so it takes the "admin" key even if a friend entry used
				// that user name.
				EaseUser easeUser = new EaseUser("admin");
				easeUser.setUserId(100001);
				easeUser.setNick("小秘书");
				easeUser.setAvatar(Constant.Url.GET_ADMIN_AVATOR);
				if (DemoHelper.getInstance() != null) {
					DemoHelper.getInstance().getContactList().put("admin", easeUser);	
				}
				
				
				mPopupWindow.dismiss();
				Intent intent = new Intent(this, InviteCodeActivity.class);
				startActivity(intent);
				// Finishing removes this screen, so going back from the invite code screen does
				// not return to the form.
				finish();
			} else {
				mPopupWindow.dismiss();
				showDialog(msg);
			}
		} catch (JSONException e) {
			mPopupWindow.dismiss();
			showDialog("解析服务器数据失败~");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 显示dialog
	 * @param str
	 */
	private Dialog showDialog(String str) {
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		View loginDialog = getLayoutInflater().inflate(R.layout.layout_dialog, null);
		dialog.setContentView(loginDialog);
		loginDialog.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView mTvContent = (TextView) loginDialog.findViewById(R.id.textView1);
		mTvContent.setText(str);
		// 设置dialog的大小
		android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = getResources().getDimensionPixelSize(R.dimen.dimen_300_dip);
		lp.height = getResources().getDimensionPixelSize(R.dimen.dimen_160_dip);
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Building an instance shows it at once: a full-screen popup at the bottom of parent with
	 * camera, picture-list and cancel buttons, and the delete row hidden.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context context, View parent) {

			View view = View.inflate(context, R.layout.item_popupwindows, null);

			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));

			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));

			setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			// A background drawable together with focusable and outside-touchable settings lets a
			// tap outside the content or the back key dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			LinearLayout llDelete = (LinearLayout) view.findViewById(R.id.llDelete);
			llDelete.setVisibility(View.GONE);
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 调用相机相关代码
					photo();
					PopupWindows.this.dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(EditAccountInfoActivity.this, PictureListActivity.class);
					// The picture list is started with IMAGE_SELECT, the second of the two request
					// codes.
					startActivityForResult(intent, IMAGE_SELECT);
					PopupWindows.this.dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					PopupWindows.this.dismiss();
				}
			});
		}
	}
	
}
