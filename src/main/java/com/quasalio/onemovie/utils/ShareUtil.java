/*
 * Fetches share content from server endpoints and opens a ShareDialog with it for a thread, a
 * movie, its music, a movie article, the newest movie or a video. Each share method reads the
 * stored remember_token, builds a GET URL from a Constant.Url endpoint and an id, and sends it
 * through HTTPUtils.getVolley. The callback takes title, image, content and url from the reply's
 * data and shows the dialog, or shows a failure toast. shareMoviePic and shareMusic are reached
 * through getInstance, and they also send QZone and WechatMoments clicks in the dialog to
 * getIntegralFirstShareMovieAndMp3, which reports the share to a points endpoint; the other share
 * methods are static.
 */
package com.quasalio.onemovie.utils;


import com.quasalio.onemovie.constant.Constant;
import android.content.Context;

import cn.sharesdk.framework.Platform;

import com.android.volley.VolleyError;
import com.quasalio.onemovie.bean.ResponseRoot;
import com.quasalio.onemovie.bean.ShareBean;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtil {

	/**
	 * Private, so the only instance is the one the holder class creates.
	 */
	private ShareUtil(){}

	/**
	 * Holder idiom: the JVM initializes this nested class the first time getInstance reads it, so
	 * the single instance is created lazily and only once.
	 */
	private static class ShareUtilInstance{

		private static ShareUtil instance=new ShareUtil();
		
	}
	
	/**
	 * Returns the shared instance. shareMoviePic and shareMusic need it because they are instance
	 * methods that call the private instance method getIntegralFirstShareMovieAndMp3.
	 */
	public static ShareUtil getInstance(){
		
		return ShareUtilInstance.instance;
		
		
	}
	
	
	/**
	 * 分享帖子
	 * 
	 * @param context
	 */
	public static void shareThread(final Context context,int thread_id) {
		// The login token is read through SPUtils under "remember_token" on every call and
		// appended to the query as it is.
		String remember_token = SPUtils.getString(context, "remember_token");
		// For thread_id 7 the URL is GET_SHARE_THREAD + "?thread_id=7&remember_token=" + token;
		// the int is turned into text by StringUtil.Int2String.
		String shareUrl = Constant.Url.GET_SHARE_THREAD + "?thread_id=" + StringUtil.Int2String(thread_id) + "&remember_token=" + remember_token;
		HTTPUtils.getVolley(shareUrl, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A request failure shows the same toast text as every parse or content failure
				// below, so the user sees no difference between them.
				Toastor.showSingletonToast(context, "获取服务器数据失败~");
			}

			@Override
			public void onResponse(String str) {
				try {
					// Both "message" and "data" must be present at the top level; with org.json,
					// getString throws JSONException on a missing key, and the catch turns that
					// into the failure toast.
					JSONObject json = new JSONObject(str);
					String message = json.getString("message");
					String data = json.getString("data");
						// Success here depends only on the message text matching the literal
						// success string and data being non-empty; the status field is not read,
						// unlike shareMovieArticle.
						if(!StringUtil.isEmpty(message)&&"获取成功".equals(message)){
							if(!StringUtil.isEmpty(data)){
								JSONObject data_json =new JSONObject(data);
								String title = data_json.getString("title");
								String image = data_json.getString("image");
								String content = data_json.getString("content");
								String url = data_json.getString("url");
								// The six-argument ShareDialog constructor is used, with no music
								// or video URL and false as the flag; shareMovie passes true
								// instead.
								ShareDialog shareDialog =new ShareDialog(context, url, image,title, content,false);
								shareDialog.showShare();
							}else{
								Toastor.showSingletonToast(context, "获取服务器数据失败~");
							}
						}else{
							Toastor.showSingletonToast(context, "获取服务器数据失败~");
						}
					
				} catch (JSONException e) {
					Toastor.showSingletonToast(context, "获取服务器数据失败~");
				}
			}
		});
	}
	
	/**
	 * 分享影片图片
	 * 
	 * @param context
	 * @param movie_id
	 */
	public void shareMoviePic(final Context context,String movie_id,String movieUrl) {
		String remember_token = SPUtils.getString(context, "remember_token");
		// Requests GET_SHARE_MUSIC with the movie id, the same endpoint and query as shareMusic;
		// the two methods differ only in what they take from the reply.
		String shareUrl = Constant.Url.GET_SHARE_MUSIC + "?movie_id=" + movie_id + "&remember_token=" + remember_token;
		HTTPUtils.getVolley(shareUrl, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(context, "获取服务器数据失败~");
			}
			
			@Override
			public void onResponse(String str) {
				try {
					JSONObject json = new JSONObject(str);
					// status is read with getInt, so a missing or non-numeric status throws
					// JSONException and ends in the toast.
					int status = json.getInt("status");
					String message = json.getString("message");
					String data = json.getString("data");
					// Only status 200 counts as success, and data is not checked for emptiness: an
					// empty data string fails in new JSONObject and also lands in the catch.
					if (status == 200) {
						JSONObject data_json =new JSONObject(data);
						String title = data_json.getString("title");
						String image = data_json.getString("image");
						String content = data_json.getString("content");
						String url = data_json.getString("url");
						// Besides the usual share fields, passes 1 and the caller's movieUrl to
						// the dialog.
						ShareDialog shareDialog =new ShareDialog(context, url, image,title, content,false,1,movieUrl);
						shareDialog.showShare();
						// The listener is attached after showShare returns. Platform clicks then
						// arrive here with the platform and a type value supplied by the dialog.
						shareDialog.setOnPlatformClickListener(new ShareDialog.OnPlatformClickListener() {
							
							@Override
							public void onPlatformClick(Platform platform, int type) {
								LogUtil.getInstance().error("点击了分享平台：" + platform.getName()+"type::"+type);
								// Only the platform names QZone and WechatMoments trigger a points
								// request; any other platform is only logged.
								if ("QZone".equals(platform.getName())||"WechatMoments".equals(platform.getName())) {
									getIntegralFirstShareMovieAndMp3(context, movie_id,platform,type);
								}
							}
						});

					}else{
						Toastor.showSingletonToast(context, "获取服务器数据失败~");
					}
					
				} catch (JSONException e) {
					Toastor.showSingletonToast(context, "获取服务器数据失败~");
				}
			}
		});
	}
	
	/**
	 * 分享音频
	 * 
	 * @param context
	 * @param movie_id
	 */
	public void shareMusic(final Context context,String movie_id) {
		String remember_token = SPUtils.getString(context, "remember_token");
		String shareUrl = Constant.Url.GET_SHARE_MUSIC + "?movie_id=" + movie_id + "&remember_token=" + remember_token;
		HTTPUtils.getVolley(shareUrl, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(context, "获取服务器数据失败~");
			}
			
			@Override
			public void onResponse(String str) {
				try {
					JSONObject json = new JSONObject(str);
					int status = json.getInt("status");
					String data = json.getString("data");
					if (status == 200) {
						JSONObject data_json =new JSONObject(data);
						String title = data_json.getString("title");
						String image = data_json.getString("image");
						String content = data_json.getString("content");
						String url = data_json.getString("url");
						// Unlike shareMoviePic, this reply must carry an "mp3" field, which
						// becomes the dialog's music URL; a missing key ends in the catch.
						String musicUrl = data_json.getString("mp3");
						ShareDialog shareDialog =new ShareDialog(context, url, image,title, content,false,musicUrl);
						shareDialog.showShare();
						shareDialog.setOnPlatformClickListener(new ShareDialog.OnPlatformClickListener() {
							
							@Override
							public void onPlatformClick(Platform platform, int type) {
								LogUtil.getInstance().error("点击了分享平台：" + platform.getName()+"type::"+type);
								// Same QZone and WechatMoments filter as shareMoviePic; the
								// dialog's type decides whether the points call reports Movie or
								// MP3.
								if ("QZone".equals(platform.getName())||"WechatMoments".equals(platform.getName())) {
									getIntegralFirstShareMovieAndMp3(context, movie_id,platform,type);
								}
							}
						});

					}else{
						Toastor.showSingletonToast(context, "获取服务器数据失败~");
					}
					
				} catch (JSONException e) {
					Toastor.showSingletonToast(context, "获取服务器数据失败~");
				}
			}
		});
	}
	
	
	/**
	 * 分享影评
	 * 
	 * @param context
	 * @param movie_id
	 */
	public static void shareMovieArticle(final Context context,String movie_id) {
		String remember_token = SPUtils.getString(context, "remember_token");
		String shareUrl = Constant.Url.GET_SHARE_MOVIE_ARTICLE + "?movie_id=" + movie_id + "&remember_token=" + remember_token;
		HTTPUtils.getVolley(shareUrl, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(context, "获取服务器数据失败~");
			}
			
			@Override
			public void onResponse(String str) {
				try {
					JSONObject json = new JSONObject(str);
					int status = json.getInt("status");
					String message = json.getString("message");
					String data = json.getString("data");
					// Both status 200 and a non-empty data string are needed before parsing; if
					// either check fails, the toast is shown.
					if (status == 200) {
						if (!StringUtil.isEmpty(data)) {
							JSONObject data_json =new JSONObject(data);
							String title = data_json.getString("title");
							String image = data_json.getString("image");
							String content = data_json.getString("content");
							String url = data_json.getString("url");
							ShareDialog shareDialog =new ShareDialog(context, url, image,title, content,false);
							shareDialog.showShare();
						}else{
							Toastor.showSingletonToast(context, "获取服务器数据失败~");
						}
					}else{
						Toastor.showSingletonToast(context, "获取服务器数据失败~");
					}
					
				} catch (JSONException e) {
					Toastor.showSingletonToast(context, "获取服务器数据失败~");
				}
			}
		});
	}
	
	/**
	 * 分享最新影片
	 * 
	 * @param context
	 */
	public static void shareNewestMovie(final Context context) {
		String remember_token = SPUtils.getString(context, "remember_token");
		// Takes no id. It asks GET_SHARE_MUSIC for the newest movie with is_new=1, e.g.
		// GET_SHARE_MUSIC + "?is_new=1&remember_token=" + token.
		String shareUrl = Constant.Url.GET_SHARE_MUSIC + "?is_new=" + 1 + "&remember_token=" + remember_token;
		HTTPUtils.getVolley(shareUrl, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toastor.showSingletonToast(context, "获取服务器数据失败~");
			}
			
			@Override
			public void onResponse(String str) {
				try {
					JSONObject json = new JSONObject(str);
					// "message", "data" and "status" must all exist at the top level, although
					// only status decides the branch.
					String message = json.getString("message");
					String data = json.getString("data");
					int status=json.getInt("status");
					if (status==200) {
						JSONObject data_json =new JSONObject(data);
						// Each share field defaults to "" and is read only if its key exists. A
						// data object with only title and url therefore still opens the dialog,
						// with empty image, content and music URL.
						String title="";
						if (data_json.has("title")) {
							title = data_json.getString("title");
						}
						String image="";
						if (data_json.has("image")) {
							image = data_json.getString("image");
						}
						String content ="";
						if (data_json.has("content")) {
							content = data_json.getString("content");
						}
						String url ="";
						if (data_json.has("url")) {
							url = data_json.getString("url");
						}
						String musicUrl = "";
						if (data_json.has("mp3")) {
							musicUrl = data_json.getString("mp3");
						}
						ShareDialog shareDialog =new ShareDialog(context, url, image,title, content,false,musicUrl);
						shareDialog.showShare();

					}else{
						Toastor.showSingletonToast(context, "获取服务器数据失败~");
					}
					
				} catch (JSONException e) {
					Toastor.showSingletonToast(context, "获取服务器数据失败~");
				}
			}
		});
	}
	
	
	/**
	 * 分享影片
	 * 
	 * @param context
	 * @param movie_id
	 */
	public static void shareMovie(final Context context,String movie_id) {
		String remember_token = SPUtils.getString(context, "remember_token");
		String shareUrl = Constant.Url.GET_SHARE_MOVIE + "?movie_id=" + movie_id + "&remember_token=" + remember_token;
		HTTPUtils.getVolley(shareUrl, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toastor.showSingletonToast(context, "获取服务器数据失败~");
			}
			
			@Override
			public void onResponse(String str) {
				try {
					JSONObject json = new JSONObject(str);
					String message = json.getString("message");
					String data = json.getString("data");
					// Same message-text success test as shareThread, but this dialog gets true as
					// its flag.
					if (!StringUtil.isEmpty(message)&&"获取成功".equals(message)) {
						if (!StringUtil.isEmpty(data)) {
							JSONObject data_json =new JSONObject(data);
							String title = data_json.getString("title");
							String image = data_json.getString("image");
							String content = data_json.getString("content");
							String url = data_json.getString("url");
							ShareDialog shareDialog =new ShareDialog(context, url, image,title, content,true);
							shareDialog.showShare();
						}else{
							Toastor.showSingletonToast(context, "获取服务器数据失败~");
						}
					}else{
						Toastor.showSingletonToast(context, "获取服务器数据失败~");
					}
					
				} catch (JSONException e) {
					Toastor.showSingletonToast(context, "获取服务器数据失败~");
				}
			}
		});
	}

	
	/**
	 * 分享视频
	 * 
	 * @param context
	 * @param videoId
	 */
	public static void shareVideo(final Context context,String videoId) {
		String remember_token = SPUtils.getString(context, "remember_token");
		String shareUrl = Constant.Url.GET_SHARE_VIDEO + "?video_id=" + videoId + "&remember_token=" + remember_token;
		HTTPUtils.getVolley(shareUrl, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toastor.showSingletonToast(context, "获取服务器数据失败~");
			}
			
			@Override
			public void onResponse(String str) {
				// Parsing goes through JsonUtil into ResponseRoot and then ShareBean rather than
				// org.json, and this callback has no catch, so nothing JsonUtil throws is turned
				// into the toast.
				ResponseRoot responseRoot = JsonUtil.getObject(str, ResponseRoot.class);
				if(responseRoot.getStatus()==200){
					ShareBean shareBean = JsonUtil.getObject(responseRoot.getData(), ShareBean.class);
					String shareTitle=shareBean.getTitle();
					String shareImageUrl=shareBean.getImage();
					String shareContentText=shareBean.getContent();
					String clickLinkUrl=shareBean.getUrl();
					String videoUrl=shareBean.getVideo();
					// The nine-argument constructor gets 3, then the image URL a second time, then
					// the video URL from the bean.
					ShareDialog shareDialog =new ShareDialog(context, clickLinkUrl, shareImageUrl,shareTitle, shareContentText,true,3,shareImageUrl,videoUrl);
					shareDialog.showShare();
				}else{
					Toastor.showSingletonToast(context, "获取服务器数据失败~");
				}

			}
		});
	}
	
	
	/**
	 * 只有点击微信朋友圈、qq空间才增加积分
	 * @param context
	 * @param movie_id
	 * @param platform
	 * @param type
	 */
	private void getIntegralFirstShareMovieAndMp3(final Context context,final String movie_id,Platform platform,final int type) {
		// Builds the points URL step by step and returns without sending any request when the
		// platform or the type is not one of the two mapped values.
		String remember_token = SPUtils.getString(context, "remember_token");
		StringBuffer urlSb=new StringBuffer();
		urlSb.append(Constant.Url.GET_INTEGRAL_FIRST_SHARE)
		.append("?").append("target_id="+movie_id)
		.append("&").append("remember_token="+remember_token);
		// Platform names map to the server's values: QZone becomes qq_zone and WechatMoments
		// becomes weixin_circle.
		if ("QZone".equals(platform.getName())) {
			urlSb.append("&").append("platform="+"qq_zone");
		}else{
			if ("WechatMoments".equals(platform.getName())) {
				urlSb.append("&").append("platform="+"weixin_circle");
			}else{
				return;
			}
		}
		// type 1 reports kind=Movie, type 2 reports kind=MP3, and any other type sends nothing.
		// For movie_id "42", QZone and type 1 the URL is GET_INTEGRAL_FIRST_SHARE +
		// "?target_id=42&remember_token=" + token + "&platform=qq_zone&kind=Movie".
		if (type==1) {
			urlSb.append("&").append("kind="+"Movie");
		}else{
			if (type==2) {
				urlSb.append("&").append("kind="+"MP3");
			}else{
				return;
			}
		}
		String shareUrl = urlSb.toString();
		HTTPUtils.getVolley(shareUrl, new VolleyListener() {
			
			// Failures get no toast and no retry.
			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
			
			@Override
			public void onResponse(String str) {
				// The reply is only logged; nothing else is updated from it.
				LogUtil.error("获取首次"+type+"的积分::"+str);
			}
		});
	}
}
