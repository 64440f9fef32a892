/*
 * Collects share content at construction and, on showShare or showEmoticonShare, builds a
 * OnekeyShare panel and opens it. Both methods also write static fields of PlatformListPage
 * (save-widget flag, image URL, context, title, video URL, sign), so those values belong to
 * whichever dialog was shown last. In showShare the extra code picks a per-platform customization
 * callback: 1 for image, 2 for music, 4 for single image-text. Any other value adds no callback,
 * and 3 only publishes title and video URL. The optional listener hears the chosen platform only
 * on the 1, 2 and 4 paths.
 */
package com.quasalio.onemovie.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.onekeyshare.theme.classic.PlatformListPage;

import com.quasalio.onemovie.R;

public class ShareDialog {

	private Context context;
	/**
	 * Share-type code read by showShare. It is 0 unless a constructor sets it, and the music
	 * constructor forces 2.
	 */
	private int extra = 0;

	private String title;
	private String clickLinkUrl,imageUrl;
	private String shareContentText;
	private String musicPath;
	private String extraPath;
	private String videoUrl;
	private boolean isShowSaveWidget;
	
	/**
	 * Optional; while null, platform picks are not reported.
	 */
	private OnPlatformClickListener onPlatformClickListener;
	
	/**
	 * Plain share: extra stays 0, so showShare registers no customization callback.
	 */
	public ShareDialog(Context context,String link,String imagePath,String title,String shareContentText,boolean isShowSaveWidget) {
		this.context = context;
		this.clickLinkUrl = link;
		this.title = title;
		this.imageUrl=imagePath;
		this.shareContentText=shareContentText;
		this.isShowSaveWidget=isShowSaveWidget;
		
	}
	
	/**
	 * extraPath is the local image path that the extra 1 and 4 callbacks attach.
	 */
	public ShareDialog(Context context,String link,String imagePath,String title,String shareContentText,boolean isShowSaveWidget,int extra,String extraPath) {
		this.context = context;
		this.clickLinkUrl = link;
		this.title = title;
		this.imageUrl=imagePath;
		this.shareContentText=shareContentText;
		this.isShowSaveWidget=isShowSaveWidget;
		this.extra = extra;
		this.extraPath=extraPath;
	}

	/**
	 * videoUrl reaches PlatformListPage only when extra is 3 and the save widget is shown.
	 */
	public ShareDialog(Context context,String link,String imagePath,String title,String shareContentText,boolean isShowSaveWidget,int extra,String extraPath,String videoUrl) {
		this.context = context;
		this.clickLinkUrl = link;
		this.title = title;
		this.imageUrl=imagePath;
		this.shareContentText=shareContentText;
		this.isShowSaveWidget=isShowSaveWidget;
		this.extra = extra;
		this.extraPath=extraPath;
		this.videoUrl=videoUrl;
	}

	//音乐分享，分享类型固定为2
	public ShareDialog(Context context,String link,String imagePath,String title,String shareContentText,boolean isShowSaveWidget,String musicUrl) {
		this.context = context;
		this.clickLinkUrl = link;
		this.title = title;
		this.imageUrl=imagePath;
		this.shareContentText=shareContentText;
		this.isShowSaveWidget=isShowSaveWidget;
		this.extra = 2;
		// musicUrl becomes the SHARE_MUSIC URL for Wechat, WechatMoments, QQ and QZone, while
		// Weibo and SMS fall back to an image share.
		this.musicPath=musicUrl;
	}

	/**
	 * 分享 (调起分享面板)
	 */
	public void showEmoticonShare(final String imageurl) {
		// Title, text, link and extra are ignored here; only the passed image URL is shared.
		PlatformListPage.isShowSaveWidget = isShowSaveWidget;
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setImageUrl(imageurl);

		//这里改变分享的内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// QQ, QZone, SinaWeibo, ShortMessage and WechatMoments are all forced to an
				// image-only share, and any other platform keeps the panel defaults.
				if ("QQ".equals(platform.getName()) || "QZone".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_IMAGE);
					paramsToShare.setImageUrl(imageurl);
				} else if ("SinaWeibo".equals(platform.getName())||"ShortMessage".equals(platform.getName())||"WechatMoments".equals(platform.getName())) {
					paramsToShare.setShareType(Platform.SHARE_IMAGE);
					paramsToShare.setImageUrl(imageurl);
				}
			}
		});

		// 启动分享GUI
		oks.show(context);
	}


	/**
	 * 分享 (调起分享面板)
	 */
	public void showShare() {
		PlatformListPage.isShowSaveWidget = isShowSaveWidget;
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		
		oks.setTitle(title);
		oks.setTitleUrl(clickLinkUrl);
		oks.setText(shareContentText);

		// The size is appended with '&', so the URL is expected to carry a query already, e.g. a
		// path ending in ?id=7 becomes ?id=7&width=250&height=370. The same string is the preview
		// PlatformListPage shows.
		if(!TextUtils.isEmpty(imageUrl)){
			imageUrl=imageUrl+"&width=250&height=370";
			PlatformListPage.imgUrlPath = imageUrl;
		}
		if(context != null){
			PlatformListPage.myContext = context;
		}
		// sign always receives extra. Title and video URL are published only for extra 3 with the
		// save widget on; otherwise those static fields keep what an earlier dialog left.
		if(extra == 3 && isShowSaveWidget){
			PlatformListPage.title = title;
			PlatformListPage.videoUrl = videoUrl;
			PlatformListPage.sign = extra;
		}else{
			PlatformListPage.sign = extra;
		}
		// This appends the size query once more, on top of the one added above, and also when
		// imageUrl is empty or null.
		oks.setImageUrl(imageUrl+"&width=250&height=370");//微信 图片分享图标
		oks.setUrl(clickLinkUrl);
		// context must be non-null here, even though the check above allows for null.
		oks.setSite(context.getString(R.string.app_name));

		// The extra values tested are distinct, so at most one callback is registered. Each one
		// reports the platform to the listener before overriding the params.
		if(extra==1){//带图片分享
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					if(onPlatformClickListener!=null){
						onPlatformClickListener.onPlatformClick(platform, extra);
					}
					// Wechat, QQ and QZone get the plain text, while Weibo, SMS and Moments get
					// the text and link joined with no separator.
					if ("Wechat".equals(platform.getName())||"QQ".equals(platform.getName())||"QZone".equals(platform.getName())) {
						paramsToShare.setShareType(Platform.SHARE_IMAGE);
						paramsToShare.setTitle(title);
						paramsToShare.setText(shareContentText);
						paramsToShare.setImagePath(extraPath);
					} else if ("SinaWeibo".equals(platform.getName())||"ShortMessage".equals(platform.getName())||"WechatMoments".equals(platform.getName())) {
						paramsToShare.setShareType(Platform.SHARE_IMAGE);
						paramsToShare.setTitle(title);
						paramsToShare.setText(shareContentText + clickLinkUrl);
						paramsToShare.setImagePath(extraPath);
					}
				}
				
			});
		}
		if(extra==2){//音乐分享
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					if(onPlatformClickListener!=null){
						onPlatformClickListener.onPlatformClick(platform, extra);
					}
					// Here WechatMoments shares music with Wechat and QQ. Weibo and SMS switch to
					// SHARE_IMAGE with the link appended, and this callback sets no image of its
					// own.
					if ("Wechat".equals(platform.getName())||"WechatMoments".equals(platform.getName())
							||"QQ".equals(platform.getName())||"QZone".equals(platform.getName())) {
						paramsToShare.setTitle(title);
						paramsToShare.setText(shareContentText);
						paramsToShare.setShareType(Platform.SHARE_MUSIC);
						paramsToShare.setMusicUrl(musicPath);
					} else if ("SinaWeibo".equals(platform.getName())||"ShortMessage".equals(platform.getName())) {
						paramsToShare.setTitle(title);
						paramsToShare.setText(shareContentText + clickLinkUrl);
						paramsToShare.setShareType(Platform.SHARE_IMAGE);
					}
				}
				
			});
		}
		// Same platform grouping and params as extra 1; only the setter order differs.
		if(extra==4){//单图文分享
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					if(onPlatformClickListener!=null){
						onPlatformClickListener.onPlatformClick(platform, extra);
					}
					if ("Wechat".equals(platform.getName())||"QQ".equals(platform.getName())||"QZone".equals(platform.getName())) {
						paramsToShare.setTitle(title);
						paramsToShare.setText(shareContentText);
						paramsToShare.setShareType(Platform.SHARE_IMAGE);
						paramsToShare.setImagePath(extraPath);
					} else if ("SinaWeibo".equals(platform.getName())||"WechatMoments".equals(platform.getName())||"ShortMessage".equals(platform.getName())) {
						paramsToShare.setTitle(title);
						paramsToShare.setText(shareContentText + clickLinkUrl);
						paramsToShare.setShareType(Platform.SHARE_IMAGE);
						paramsToShare.setImagePath(extraPath);
					}
				}
				
			});
		}
		// 启动分享GUI
		oks.show(context);
	}
	
	/**
	 * The field is read when a platform is picked, not when the panel is built.
	 */
	public void setOnPlatformClickListener(OnPlatformClickListener onPlatformClickListener){
		this.onPlatformClickListener=onPlatformClickListener;
	}
	
	/**
	 * The extra passed in is the dialog's share-type code, which is 1, 2 or 4 on the paths that
	 * call it.
	 */
	public interface OnPlatformClickListener{
		public void onPlatformClick(Platform platform, int extra);
	}
}
