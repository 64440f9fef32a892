/*
 * Runs a swipe-card screen that loads pages of other users from the server, one page at most 27 at
 * a time, and shows them as a stack: a left swipe posts an ignore request and a right swipe posts
 * a friend request for the top card. cardList is shared by the loader, the swipe callbacks and the
 * detail screen: index 0 is the card on top, and the last card's id is sent as the paging cursor
 * for the next request. A drop-down filter picks gender (isMan) and nearby-versus-online (isNear);
 * each tap saves the choice to SPUtils at once. Confirm clears the list and reloads, while cancel
 * or a second tap on the filter button replays the choices saved when the filter opened. A loading
 * overlay covers the cards during each request and, on failure, becomes a tap-to-retry prompt.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.easemob.easeui.domain.EaseUser;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.MyCardAdapter;
import com.quasalio.onemovie.app.DemoHelper;
import com.quasalio.onemovie.bean.CardModel;
import com.quasalio.onemovie.bean.UserInfo;
import com.quasalio.onemovie.utils.JsonUtil;
import com.quasalio.onemovie.utils.MyPreferences;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.view.NearByLoadingView;
import com.quasalio.onemovie.view.SwipeFlingAdapterView;
import com.quasalio.onemovie.view.SwipeFlingAdapterView.OnItemClickListener;
import com.quasalio.onemovie.view.SwipeFlingAdapterView.onFlingListener;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class CardActivity extends BaseActivity implements OnClickListener {

	private SwipeFlingAdapterView flingContainer;
	private MyCardAdapter mAdapter;
	private boolean hasWarned;
	private RelativeLayout mRlNearLoading;
	private TextView mTvloading;
	private NearByLoadingView mNearByLoadingView;
	/**
	 * Shared by every loader and swipe handler: the top card is always get(0), and the id of the
	 * last entry marks where the next page starts.
	 */
	private ArrayList<CardModel> cardList = new ArrayList<CardModel>();
	/**
	 * 0：全部1：女；2：男
	 */
	private int isMan = 0;
	/**
	 * True requests the nearby list with the device's coordinates, false the online list; read
	 * from SPUtils in initView before the first request.
	 */
	private boolean isNear = false;
	private int mIsManShown; // 打开筛选界面时的选择，未确认就关闭时还原
	/**
	 * Near/online choice captured when the filter opens, replayed by restoreShownChoice if the
	 * filter is closed without confirming.
	 */
	private boolean mIsNearShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		initView();

		/**
		 * 加载看板数据
		 */
		Map<String, String> paramMap = new HashMap<String, String>();
		// A fresh load sends no id, so the server starts from its first page; the paged loaders
		// add "id" with the last card's id.
		paramMap.put("limit", "27");
		paramMap.put("direction", "next");
		if (isMan != 0) {
			if (isMan == 2) {
				paramMap.put("sex", "Man");
			} else if (isMan == 1) {
				paramMap.put("sex", "Female");
			}
		} else {
			// isMan 0 still sends the key with an empty value, giving "sex=" in the query.
			paramMap.put("sex", "");
		}

		// For example {limit=27, direction=next, sex=Man} becomes
		// "?limit=27&direction=next&sex=Man", with the pairs in HashMap iteration order.
		String query = maptoString(paramMap);
		// Empty before the first page so parseUserData starts from a clean list.
		cardList.clear();
		initData(query);

		/**
		 * 引导界面绘制
		 */
		initGuide();

	}

	private void initGuide() {

		// The guide opens only once per activity class; the flag is saved before the guide starts,
		// so it will not open again even if it is closed at once.
		if (!MyPreferences.activityIsGuided(CardActivity.this, getClass().getName())) {
			MyPreferences.setIsGuided(CardActivity.this, getClass().getName());
			startActivity(new Intent(getApplicationContext(), GuideAcitivity.class).putExtra("guide_activity",
					"CARDACTIVITY"));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the loading view while the activity is not visible; onResume makes the view
		// visible again but does not restart it.
		mNearByLoadingView.stopLoading();
	}

	/**
	 * Turns a parameter map into a query string that starts with "?" and joins the pairs with "&";
	 * values are written as they are. For an empty map it returns "", and initData would then
	 * append "&remember_token" with no "?" before it.
	 */
	private String maptoString(Map<String, String> map) {
		boolean isFirst = true;
		StringBuffer sbf = new StringBuffer();
		// HashMap gives no fixed order, so the order of the pairs can vary; the server is assumed
		// to read them by name.
		Iterator<Entry<String, String>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			String key = entry.getKey();
			String value = entry.getValue();
			if (isFirst) {
				sbf.append("?");
				isFirst = false;
			} else {
				sbf.append("&");
			}
			sbf.append(key + "=" + value);
		}
		return new String(sbf);
	}

	/**
	 * 加载数据，针对第一次加载去load所有的人 有了ID之后去load变更的那些人
	 * 
	 * @param query
	 */
	private void initData(String query) {

		Log.e(TAG, "参数：" + query);
		// The overlay and its animation show until parseUserData fades them out on success or
		// swaps in a retry message.
		mRlNearLoading.setVisibility(View.VISIBLE);
		mTvloading.setText("搜索附近的人中...");
		mNearByLoadingView.startLoading();
		String remember_token = SPUtils.getString(getApplicationContext(), "remember_token");
		String URL = "";
		// Both URLs depend on query already starting with "?", so the extra parameters can be
		// joined with "&". The nearby list also takes the latitude and longitude from mApplication
		// at the moment of the request.
		if (isNear) {
			URL = Constant.Url.NEARBY_USER_LIST + query + "&remember_token=" + remember_token
					+ "&latitude=" + mApplication.getLatitude() + "&longitude=" + mApplication.getLongitude();
		} else {
			URL = Constant.Url.ONLINE_USER_LIST + query + "&remember_token=" + remember_token;
		}

		// The result is handled in the callback, so nothing after this call may assume the list is
		// loaded.
		HTTPUtils.getVolley(URL, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "onErrorResponse:" + error);
				// The overlay is shown again and faded in, because a confirm or a retry may
				// already have hidden the cards behind it.
				mRlNearLoading.setVisibility(View.VISIBLE);
				Animation loadAnimation = AnimationUtils.loadAnimation(CardActivity.this, R.anim.anim_fade_in);
				mRlNearLoading.startAnimation(loadAnimation);
				// The phrase "请点击重新加载" in this text is what the tvLoading click handler checks
				// before it retries.
				mTvloading.setText("加载失败，请点击重新加载");
			}

			@Override
			public void onResponse(String response) {
				parseUserData(response);
			}
		});
	}

	private void parseUserData(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// getString throws JSONException if "message" is missing, which lands in the catch
			// below and shows the retry prompt.
			String msg = jsonObject.getString("message");
			if ("success".equals(msg)) {
				// 搜索到有人，则关闭当前的加载界面
				Animation loadAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
				mRlNearLoading.startAnimation(loadAnimation);
				mRlNearLoading.setVisibility(View.GONE);
				// The listener is attached after startAnimation, but the animation only runs on a
				// later frame, so onAnimationEnd still fires. By then the loop below has already
				// filled cardList.
				loadAnimation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The cards become visible and the adapter is refreshed only at the end of
						// the fade, so the stack appears with the list already merged.
						mNearByLoadingView.stopLoading();
						flingContainer.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();
					}
				});

				// "data" is read as a JSON array string and mapped to UserInfo objects.
				List<UserInfo> userList = JsonUtil.getObjects(jsonObject.getString("data"), UserInfo.class);
				// An empty page keeps the overlay up with the retry text, so a tap asks again,
				// using the last card's id if any cards are left.
				if (userList.size() == 0) {
					Toastor.showSingletonToast(getApplicationContext(), "已经没有更多用户了哦~");
					mRlNearLoading.setVisibility(View.VISIBLE);
					mTvloading.setText("没有用户了，请点击重新加载");
				}

				ArrayList<CardModel> cardListNew = new ArrayList<CardModel>();
				for (int i = 0; i < userList.size(); i++) {
					UserInfo userInfo = userList.get(i);
					String constellation = userInfo.getConstellation();
					String emotional_state = userInfo.getEmotional_state();
					com.alibaba.fastjson.JSONObject avatar = userInfo.getAvatar();
					int id = userInfo.getId();

					String avatarUrl = "";
					// Users with an empty avatar object get an empty picture URL instead of a
					// failed lookup.
					if (avatar.size() > 0) {
						avatarUrl = avatar.getString("url");
					}

					CardModel cardModel = new CardModel();

					cardModel.setAge(userInfo.getAge());
					cardModel.setConstellation(constellation);
					cardModel.setEmotional_state(emotional_state);
					cardModel.setId(id);
					cardModel.setPicture(avatarUrl);
					cardModel.setGender("" + userInfo.getGender());
					cardModel.setTag("" + userInfo.getTag());
					cardModel.setIs_he_friend(userInfo.isIs_he_friend());

					cardModel.setDistance("" + userInfo.getDistances());
					cardModel.setUseName("" + userInfo.getNickname());
					cardListNew.add(cardModel);
				}

				// Entries the page already holds are first removed and then appended in the new
				// order, so a card appears once, by CardModel's own equality, and moves to the
				// end.
				cardList.removeAll(cardListNew);
				cardList.addAll(cardListNew);

			} else {
				// Any message other than "success" is shown as a toast, and the overlay offers a
				// retry.
				mRlNearLoading.setVisibility(View.VISIBLE);
				mTvloading.setText("解析数据失败，请点击重新加载");
				Toastor.showToast(this, msg);
			}

		} catch (JSONException e) {
			// Bad JSON leaves cardList unchanged and shows the same retry prompt as a server
			// refusal.
			mRlNearLoading.setVisibility(View.VISIBLE);
			mTvloading.setText("解析数据失败，请点击重新加载");
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onStop, which stops the loading view.
		mNearByLoadingView.setVisibility(View.VISIBLE);
	}

	private void initView() {
		// Both filter values are read before the first request is built in onCreate; if no value
		// is stored, isMan comes from SPUtils.getInt's default.
		isNear = SPUtils.getBoolean(getApplicationContext(), "isNear", false);
		isMan = SPUtils.getInt(getApplicationContext(), "isMan");

		// 加载看板界面
		mRlNearLoading = (RelativeLayout) findViewById(R.id.rlNearLoading);
		mTvloading = (TextView) findViewById(R.id.tvLoading);
		mNearByLoadingView = (NearByLoadingView) findViewById(R.id.nearByLoadingView1);
		// Tap-to-retry on the overlay text. It stops the loading view on every tap, but only text
		// containing "请点击重新加载" starts a new request, so taps during "搜索附近的人中..." just stop the
		// loading view.
		mTvloading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mNearByLoadingView.stopLoading();
				if (mTvloading.getText().toString().trim().contains("请点击重新加载")) {
					// With cards left, the retry goes on from after the last card; cardList is not
					// cleared, so cards already shown stay in front.
					if (cardList.size() > 0) {
						CardModel cardModel = cardList.get(cardList.size() - 1);
						int id = cardModel.getId();
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("limit", "27");
						if (isMan != 0) {
							if (isMan == 2) {
								paramMap.put("sex", "Man");
							} else if (isMan == 1) {
								paramMap.put("sex", "Female");
							}
						} else {
							paramMap.put("sex", "");
						}
						paramMap.put("direction", "next");
						// The last card's id is the paging cursor; for example, if the list ends
						// with id 1042, the query carries id=1042 with direction=next.
						paramMap.put("id", "" + id);
						String query = maptoString(paramMap);
						initData(query);
					} else {
						// With no cards, this is the same request onCreate sends, with no id
						// cursor.
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("limit", "27");
						if (isMan != 0) {
							if (isMan == 2) {
								paramMap.put("sex", "Man");
							} else if (isMan == 1) {
								paramMap.put("sex", "Female");
							}
						} else {
							paramMap.put("sex", "");
						}
						paramMap.put("direction", "next");
						String query = maptoString(paramMap);
						initData(query);
					}
				}
			}
		});

		// 看板界面
		flingContainer = (SwipeFlingAdapterView) findViewById(R.id.frame);
		// Hidden until the first successful fade-out in parseUserData makes it visible.
		flingContainer.setVisibility(View.GONE);

		// The adapter gets the same cardList instance that the swipe handlers change before they
		// call notifyDataSetChanged.
		mAdapter = new MyCardAdapter(this, cardList, flingContainer);
		flingContainer.setAdapter(mAdapter);

		findViewById(R.id.rlBack).setOnClickListener(this);
		findViewById(R.id.rlFilter).setOnClickListener(this);

		mLlFliter = (LinearLayout) findViewById(R.id.llFliter);

		left = (ImageView) findViewById(R.id.left);
		right = (ImageView) findViewById(R.id.right);

		left.setOnClickListener(this);
		findViewById(R.id.pk).setOnClickListener(this);
		right.setOnClickListener(this);

		// --------------筛选界面------------
		mImgAll = (ImageView) findViewById(R.id.imgAll);
		mImgMan = (ImageView) findViewById(R.id.imgMan);
		mImgWoman = (ImageView) findViewById(R.id.imgWoman);
		// Sets the icons to match the saved choice: 0 highlights all, 1 woman, 2 man; any other
		// value leaves the layout's icons unchanged.
		switch (isMan) {
		case 0:
			/**
			 * 全选男女同时显示
			 */
			mImgAll.setImageResource(R.drawable.ic_near_filter_all_pressed);
			mImgMan.setImageResource(R.drawable.ic_near_filter_man_normal);
			mImgWoman.setImageResource(R.drawable.ic_near_filter_woman_normal);
			break;
		case 1:
			/**
			 * 单选女
			 */
			mImgAll.setImageResource(R.drawable.ic_near_filter_all_normal);
			mImgMan.setImageResource(R.drawable.ic_near_filter_man_normal);
			mImgWoman.setImageResource(R.drawable.ic_near_filter_woman_pressed);
			break;
		case 2:
			/**
			 * 单选男
			 */
			mImgMan.setImageResource(R.drawable.ic_near_filter_man_pressed);
			mImgWoman.setImageResource(R.drawable.ic_near_filter_woman_normal);

			mImgAll.setImageResource(R.drawable.ic_near_filter_all_normal);
			break;

		default:
			break;
		}

		// --------------在线附近------------
		mImgNear = (ImageView) findViewById(R.id.imgNear);
		// Reads the same preference again as the start of initView, so isNear and the icons set
		// below agree.
		isNear = SPUtils.getBoolean(getApplicationContext(), "isNear", false);
		mImgOnline = (ImageView) findViewById(R.id.imgOnline);
		if (isNear) {
			mImgNear.setImageResource(R.drawable.ic_near_filter_near_pressed);
			mImgOnline.setImageResource(R.drawable.ic_near_filter_online_normal);
		} else {
			mImgNear.setImageResource(R.drawable.ic_near_filter_near_normal);
			mImgOnline.setImageResource(R.drawable.ic_near_filter_online_pressed);
		}
		// The near and online handlers act only when the choice changes, and each saves it at
		// once, before the filter is confirmed.
		mImgNear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A tap on the choice already selected does nothing, so restoreShownChoice can
				// click whichever button it needs without checking first.
				if (!isNear) {
					mImgNear.setImageResource(R.drawable.ic_near_filter_near_pressed);
					mImgOnline.setImageResource(R.drawable.ic_near_filter_online_normal);
					isNear = true;
					SPUtils.saveBoolean(getApplicationContext(), "isNear", isNear);
				}

			}
		});
		mImgOnline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isNear) {
					mImgNear.setImageResource(R.drawable.ic_near_filter_near_normal);
					mImgOnline.setImageResource(R.drawable.ic_near_filter_online_pressed);
					isNear = false;
					SPUtils.saveBoolean(getApplicationContext(), "isNear", isNear);
				}

			}
		});
		// The gender handlers keep isMan at 2 for man, 1 for woman and 0 for all, and save each
		// change to "isMan" immediately.
		mImgMan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMan == 0 || isMan == 1) {
					mImgMan.setImageResource(R.drawable.ic_near_filter_man_pressed);
					mImgWoman.setImageResource(R.drawable.ic_near_filter_woman_normal);
					mImgAll.setImageResource(R.drawable.ic_near_filter_all_normal);
					isMan = 2;
					SPUtils.saveInt(getApplicationContext(), "isMan", isMan);
				}
			}
		});
		mImgWoman.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isMan == 0 || isMan == 2) {
					mImgAll.setImageResource(R.drawable.ic_near_filter_all_normal);
					mImgMan.setImageResource(R.drawable.ic_near_filter_man_normal);
					mImgWoman.setImageResource(R.drawable.ic_near_filter_woman_pressed);
					isMan = 1;
					SPUtils.saveInt(getApplicationContext(), "isMan", isMan);
				}

			}
		});
		mImgAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMan != 0) {
					mImgAll.setImageResource(R.drawable.ic_near_filter_all_pressed);
					mImgMan.setImageResource(R.drawable.ic_near_filter_man_normal);
					mImgWoman.setImageResource(R.drawable.ic_near_filter_woman_normal);
					isMan = 0;
					SPUtils.saveInt(getApplicationContext(), "isMan", isMan);
				}

			}
		});

		// --------------控制筛选界面显示和隐藏------------
		findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the click handler of the cancel icon, if it has one, before the filter
				// closes.
				mImgCancel.callOnClick();
				if (mLlFliter.isShown()) {
					// Taps made since the filter opened were already saved, so the choices
					// captured at opening are replayed to undo them.
					restoreShownChoice();
					Animation animUp = AnimationUtils.loadAnimation(CardActivity.this, R.anim.anim_up);
					mLlFliter.setVisibility(View.INVISIBLE);
					mLlFliter.startAnimation(animUp);
					// Swiping was turned off when the filter opened; this turns it back on.
					flingContainer.setTouchAbled(true);
				}
			}
		});
		findViewById(R.id.rlConfirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the click handler of the confirm icon, if it has one, before the new filter
				// is applied.
				mImgConfirm.callOnClick();
				if (mLlFliter.isShown()) {
					Animation animUp = AnimationUtils.loadAnimation(CardActivity.this, R.anim.anim_up);
					mLlFliter.setVisibility(View.INVISIBLE);
					mLlFliter.startAnimation(animUp);
					// The old cards are hidden until the reload finishes; parseUserData shows the
					// container again at the end of its fade.
					flingContainer.setVisibility(View.GONE);
					flingContainer.setTouchAbled(true);

					// 加载看板数据
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("limit", "27");
					paramMap.put("direction", "next");
					if (isMan != 0) {
						if (isMan == 2) {
							paramMap.put("sex", "Man");
						} else if (isMan == 1) {
							paramMap.put("sex", "Female");
						}
					} else {
						paramMap.put("sex", "");
					}

					String query = maptoString(paramMap);
					// A changed filter makes the old cards and their paging cursor useless, so the
					// list is emptied before a fresh load with no id.
					cardList.clear();
					initData(query);
				}
			}
		});
		mImgConfirm = (ImageView) findViewById(R.id.imgConfirm);
		mImgCancel = (ImageView) findViewById(R.id.imgCancel);

		// 看板区域滑动响应事件
		flingContainer.setFlingListener(new onFlingListener() {

			@Override
			public void removeFirstObjectInAdapter() {
			}

			@Override
			public void onLeftCardExit(Object dataObject) {
				// ignoreUser reads the id from get(0), so it has to run before the card is removed
				// from the list.
				ignoreUser();
				if (cardList.size() > 0) {
					cardList.remove(0);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onRightCardExit(Object dataObject) {
				// Same order as the left exit: focusUser takes the id of the top card before that
				// card is removed.
				focusUser();
				if (cardList.size() > 0) {
					cardList.remove(0);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onAdapterAboutToEmpty(int itemsInAdapter) {
				// Called when the stack is almost empty; the next page starts after the last
				// card's id, which at this point is still in the list.
				if (cardList.size() > 0) {
					CardModel cardModel = cardList.get(cardList.size() - 1);
					int id = cardModel.getId();
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("limit", "27");
					if (isMan != 0) {
						if (isMan == 2) {
							paramMap.put("sex", "Man");
						} else if (isMan == 1) {
							paramMap.put("sex", "Female");
						}
					} else {
						paramMap.put("sex", "");
					}
					paramMap.put("direction", "next");
					paramMap.put("id", "" + id);
					String query = maptoString(paramMap);
					initData(query);
				} else {
					// With nothing left to page from, the overlay shows the retry prompt instead
					// of sending a request.
					mRlNearLoading.setVisibility(View.VISIBLE);
					mTvloading.setText("没有用户了，请点击重新加载");
				}
			}
		});

		flingContainer.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClicked(int itemPosition, Object dataObject) {
				// Opens the detail screen for the top card; the result comes back to
				// onActivityResult under VISIT_PERSONAL.
				if (cardList.size() > 0) {
					Intent intent = new Intent(CardActivity.this, PersonalActivity.class);
					CardModel cardModel = cardList.get(0);
					intent.putExtra("userId", cardModel.getId() + "");
					intent.putExtra("fromCardActivity", true);
					startActivityForResult(intent, Constant.Code.VISIT_PERSONAL);
				}
			}
		});
	}

	private ImageView left;
	private ImageView right;
	private ImageView mImgAll;
	private ImageView mImgMan;
	private ImageView mImgWoman;
	private ImageView mImgConfirm;
	private ImageView mImgCancel;
	private ImageView mImgOnline;
	private ImageView mImgNear;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A like or unlike chosen on the detail screen takes the same path as tapping the right or
		// left button here.
		if (requestCode == Constant.Code.VISIT_PERSONAL) {
			if (resultCode == Constant.Code.RESULT_LIKE) {
				right.callOnClick();
			} else if (resultCode == Constant.Code.RESULT_UNLIKE) {
				left.callOnClick();
			}
		}

	}

	/**
	 * Posts an ignore request for the top card. If the list is empty, no user_id is sent. Errors
	 * are ignored, and the reply is only logged.
	 */
	private void ignoreUser() {
		final HashMap<String, String> map = new HashMap<String, String>();
		if (cardList.size() > 0) {
			// The map is final, so the callback can log the id it sent.
			map.put("user_id", cardList.get(0).getId() + "");
		}
		map.put("remember_token", SPUtils.getString(getApplicationContext(), "remember_token"));
		HTTPUtils.postVolley(Constant.Url.IGNORE_USERINFO, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onResponse(String response) {
				Log.e(TAG, "忽略" + map.get("user_id"));
				try {
					JSONObject jsonObject = new JSONObject(response);
					Log.e(TAG, "msg:" + jsonObject.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, map);
	}

	/**
	 * Posts a friend request for the top card. If the reply says the other user also lists this
	 * user as a friend, that user is added to the chat contacts and the match screen opens.
	 */
	private void focusUser() {
		HashMap<String, String> map = new HashMap<String, String>();
		if (cardList.size() > 0) {
			map.put("user_id", cardList.get(0).getId() + "");
		}
		map.put("remember_token", SPUtils.getString(getApplicationContext(), "remember_token"));
		HTTPUtils.postVolley(Constant.Url.ADD_FRIEND, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String msg = jsonObject.getString("message");
					// Only this exact reply text counts as success; any other message does
					// nothing.
					if ("添加好友成功".equals(msg)) {
						// getJSONObject throws JSONException if "data" or "member" is missing, and
						// the catch below handles it.
						JSONObject jsonData = jsonObject.getJSONObject("data");
						if (jsonData != null) {
							JSONObject jsonMember = jsonData.getJSONObject("member");
							UserInfo member = JsonUtil.getObject(jsonMember.toString(), UserInfo.class);
							// is_he_friend means the other user has added this user too; a one-way
							// request ends here.
							if (member.isIs_he_friend()) {

								EaseUser easeUser = new EaseUser(member.getUsername().toLowerCase());
								easeUser.setUserId(member.getId());
								easeUser.setNick(member.getNickname());
								// Sizing parameters are added to the avatar URL with "&", so the
								// URL is expected to carry a query already.
								easeUser.setAvatar(member.getAvatar_url() + "&width=100&height=100");

								// Usernames are lowercased for both the EaseUser and the map key,
								// so the key matches the contact's own name.
								DemoHelper.getInstance().getContactList().put("" + member.getUsername().toLowerCase(),
										easeUser);

								startActivity(new Intent(CardActivity.this, MeetDialogActivity.class).putExtra(
										"username", "" + member.getUsername()).putExtra("nickname",
										"" + member.getNickname())
										.putExtra("faceUrl", "" + member.getAvatar_url()));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, map);
	}

	private LinearLayout mLlFliter;
	int number = -1;
	String value = "";
	double similarity = 0;
	String gender = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBack:
			finish();
			break;
		case R.id.rlFilter:
			showFilterLayout();
			break;
		case R.id.left:
			// The buttons do nothing while no top card has a listener, for example before the
			// first load.
			if (flingContainer.getTopCardListener() != null) {
				flingContainer.getTopCardListener().rotationLeft();
			}
			break;
		case R.id.pk:
			if (cardList.size() > 0) {
				Intent intent = new Intent(CardActivity.this, PersonalActivity.class);
				CardModel cardModel = cardList.get(0);
				intent.putExtra("userId", cardModel.getId() + "");
				intent.putExtra("fromCardActivity", true);
				// Started without a request code, so a like or unlike chosen there does not come
				// back to onActivityResult.
				startActivity(intent);
			}
			break;
		case R.id.right:
			if (flingContainer.getTopCardListener() != null) {
				flingContainer.getTopCardListener().rotationtRight();
			}
			break;
		}
	}

	/** 未确认就关闭筛选界面：还原打开时的选择 */
	private void restoreShownChoice() {
		(mIsNearShown ? mImgNear : mImgOnline).callOnClick();
		(mIsManShown == 0 ? mImgAll : mIsManShown == 1 ? mImgWoman : mImgMan).callOnClick();
	}

	/**
	 * Toggles the filter panel. Closing it replays the choices saved at opening and turns swiping
	 * back on when the slide-up ends; opening it saves the current choices and turns swiping off.
	 */
	private void showFilterLayout() {
		if (mLlFliter.isShown()) {
			// Closing through the filter button discards unconfirmed taps, the same as the cancel
			// button.
			restoreShownChoice();
			Animation animUp = AnimationUtils.loadAnimation(this, R.anim.anim_up);
			mLlFliter.setVisibility(View.INVISIBLE);
			mLlFliter.startAnimation(animUp);
			animUp.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mLlFliter.setClickable(false);
					// Shows the cards again as soon as the slide-up begins, even if a confirm
					// earlier hid them.
					flingContainer.setVisibility(View.VISIBLE);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					flingContainer.setTouchAbled(true);
				}
			});

		} else {
			// The snapshot has to be taken before any tap in the panel, because each tap saves to
			// preferences at once.
			mIsManShown = isMan;
			mIsNearShown = isNear;
			final Animation animDown = AnimationUtils.loadAnimation(this, R.anim.anim_down);
			mLlFliter.setVisibility(View.VISIBLE);
			mLlFliter.startAnimation(animDown);
			animDown.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					flingContainer.setTouchAbled(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});

			// Sets the gender icons from isMan again each time the panel opens; the near/online
			// icons are not set here and keep the state from their last tap.
			if (isMan != 0) {
				if (isMan == 2) {
					mImgAll.setImageResource(R.drawable.ic_near_filter_all_normal);
					mImgMan.setImageResource(R.drawable.ic_near_filter_man_pressed);
					mImgWoman.setImageResource(R.drawable.ic_near_filter_woman_normal);
				} else if (isMan == 1) {
					mImgAll.setImageResource(R.drawable.ic_near_filter_all_normal);
					mImgMan.setImageResource(R.drawable.ic_near_filter_man_normal);
					mImgWoman.setImageResource(R.drawable.ic_near_filter_woman_pressed);
				}

			} else {
				mImgAll.setImageResource(R.drawable.ic_near_filter_all_pressed);
				mImgMan.setImageResource(R.drawable.ic_near_filter_man_normal);
				mImgWoman.setImageResource(R.drawable.ic_near_filter_woman_normal);
			}

		}
	}

	/**
	 * Builds and shows a fixed-size custom dialog with the given text, and returns it so the
	 * caller can dismiss it.
	 */
	private Dialog showDialog(String str) {

		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		View loginDialog = getLayoutInflater().inflate(R.layout.layout_dialog, null);
		dialog.setContentView(loginDialog);

		loginDialog.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirming clears hasWarned.
				hasWarned = false;
			}
		});

		TextView mTvContent = (TextView) loginDialog.findViewById(R.id.textView1);
		mTvContent.setText(str);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The size comes from dimension resources, not the screen, despite the variable names: for
		// example 300 by 160 dp, turned into pixels for the device.
		int screenW = getResources().getDimensionPixelSize(R.dimen.dimen_300_dip);
		int screenH = getResources().getDimensionPixelSize(R.dimen.dimen_160_dip);
		lp.width = screenW;
		lp.height = screenH;
		dialog.getWindow().setAttributes(lp);

		dialog.show();
		return dialog;
	}

}
