/*
 * Global constants for the app, grouped into nested classes: server endpoints, request and result
 * codes, action names, stored-setting keys and extra keys, plus top-level chat identifiers,
 * message attribute names and chat type numbers. Almost everything is static final and fixed when
 * its class loads; the exceptions are the two folder strings and the shared bitmap, which are
 * mutable globals any code can reassign. Every endpoint string is built from one host read from a
 * system property, so pointing the app at another server needs that property set before Url is
 * first used.
 */
package com.quasalio.onemovie.constant;

import android.graphics.Bitmap;

/**
 *
 * 全局常量
 *
 */
public class Constant {
    /**
     * Non-final shared state: it starts as an empty string, any code may overwrite it, and every
     * reader then sees the new value.
     */
    public static String MUSIC_FOLDER = "";//本地音乐文件夹
    public static String VIDEO_FOLDER = "";//本地电影文件夹

    /**
     * Static reference that starts null; the bitmap it points to stays reachable until the field
     * is reassigned or set to null.
     */
    public static Bitmap SHARE_BITMAP;//用于分享

    /**
     * These four item_ strings are compared by exact text, so the code that creates an entry and
     * the code that matches it must use the same constant.
     */
    public static final String CHAT_ROBOT = "item_robots";

    public static final String CHAT_ROOM = "item_chatroom";

    public static final String GROUP_USERNAME = "item_groups";

    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    /**
     * The three chat types are the distinct ints 1, 2 and 3; a new type needs an unused number so
     * equality checks stay unambiguous.
     */
    public static final int CHATTYPE_SINGLE = 1;

    public static final int CHATTYPE_GROUP = 2;

    public static final int CHATTYPE_CHATROOM = 3;

    /**
     * The writer and the reader of EXTRA_USER_ID, EXTRA_USER_NICKNAME and EXTRA_CHAT_TYPE must use
     * the same key string.
     */
    public static final String EXTRA_USER_ID = "userId";

    public static final String EXTRA_USER_NICKNAME = "userNickName";

    public static final String EXTRA_CHAT_TYPE = "chatType";

    /**
     * 通话类型，音频或者视频
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    /**
     * The video and voice attribute names differ, so checking one says nothing about the other.
     */
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

    /**
     * ACCOUNT_CONFLICT's value is conflict, not account_conflict, so matching must use the
     * constant rather than a guessed string.
     */
    public static final String ACCOUNT_REMOVED = "account_removed";

    public static final String ACCOUNT_CONFLICT = "conflict";

    /**
     * The string values are action_group_changed and action_contact_changed; matching uses these
     * values, so the spelling of the field names has no effect at runtime.
     */
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";

    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";

    //消息中的显示类型字段(需另外解析)
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    /**
     * Every field here is computed once, when Url is first initialised, by joining HOST with a
     * path. HOST comes from the onemovie.host system property, falling back to the built-in
     * default, so setting the property after that point has no effect. Because HOST is not a
     * compile-time constant, it must stay declared first: fields initialise in textual order, and
     * a qualified Url.HOST read placed above it would see null.
     */
    public static class Url {
        /** 服务器地址：系统属性 onemovie.host 可指向别的服务器 */
        public static final String HOST = System.getProperty("onemovie.host", "http://203.0.113.10:80");

        /**
         * With the property set to a value H, this becomes H followed by /api/signup; with it
         * unset, the default host followed by that path.
         */
        public static final String USER_REGISTER = HOST + "/api/signup";                 //注册

        public static final String USER_AUTH = HOST + "/api/auth";                       //获取验证码

        public static final String USER_LOGIN = HOST + "/api/login";                     //登入

        public static final String USER_INFO = HOST + "/api/user/info";                  //获取用户信息

        public static final String GET_CHAT_TOKEN = HOST + "/api/chat/gettoken";         //获取环信的token(chat token)

        public static final String ONLINE_USER_LIST = HOST + "/api/online/user/list";    //获取在线用户

        public static final String NEARBY_USER_LIST = HOST + "/api/nearby/user/list";    //获取附近用户

        public static final String USER_POSITION = HOST + "/api/user/position";          //上传用户位置

        public static final String FRIEND_LIST = HOST + "/api/friend/list";              //获取用户好友列表

        /**
         * Both image URLs carry their id, width and height as a fixed query string, so another
         * size needs its own constant, and any further parameter must be joined with &.
         */
        public static final String GET_ADMIN_AVATOR = HOST + "/api/file?id=3118&width=100&height=100";
        //小红助手

        public static final String DEFAULT_IMG = HOST + "/api/file?id=616&width=300&height=300";
        //默认图片

        public static final String GET_BACKLIST = HOST + "/api/black/list";              //获取下黑名单列表

        public static final String ADD_BLACKLIST = HOST + "/api/blacklist/add";          //加入黑名单

        public static final String POST_DELBACKLIST = HOST + "/api/blacklist/del";       //移出黑名单

        public static final String IGNORE_USERINFO = HOST + "/api/ignore/user";          //添加屏蔽会话列表列表

        public static final String LIKE_SAVE = HOST + "/api/like/save";                   //喜欢

        public static final String ADD_FRIEND = HOST + "/api/friend/add";                //添加好友

        /**
         * DEL_FRIEND and POST_FRIENDS_DEL hold the same path; they are separate fields, so
         * changing one leaves callers of the other on the old value.
         */
        public static final String DEL_FRIEND = HOST + "/api/friend/del";                //删除好友

        public static final String POST_FRIENDS_DEL = HOST + "/api/friend/del";

        public static final String LIKE_CANCLE = HOST + "/api/like/cancel";              //取消喜欢

        public static final String USER_EDIT = HOST + "/api/user/edit";                  //修改编辑用户信息页面

        public static final String ADD_VISITOR = HOST + "/api/user/visitors/add";        //添加足迹

        public static final String GETVISITORSLIST = HOST + "/api/user/visitors/list";   //获取我的足迹列表

        public static final String USER_ABLUM_ADD = HOST + "/api/user/album/add";        //添加相册

        public static final String GETCOLLECTLIST = HOST + "/api/favorite/list";         //获取收藏

        public static final String UPLOAD_FILE = HOST + "/api/file";                     //上传图片到服务器

        public static final String GET_TAGS = HOST + "/api/tags";                        //获取标签

        public static final String GET_EMOTICON_ITEMS = HOST + "/api/emoticon/items";        //获取表情列表

        public static final String GET_FANS_LIST = HOST + "/api/fans/list";               //粉丝列表

        public static final String GET_FOLLOW_LIST = HOST + "/api/follow/list";           //获取关注列表

        public static final String GET_MY_INTEGRAL_TOTAL = HOST + "/api/integral/my/integral";//获取我的积分

        public static final String GET_ORDER_LIST = HOST + "/api/order/list";           //获取我的积分交易记录列表

        public static final String GET_INTEGRAL_ORDER_DETAIL = HOST + "/api/order/detail";//查看订单详情

        public static final String GET_INTEGRAL_GOOD_LIST = HOST + "/api/goods/list";//获取积分商品列表

        public static final String POST_ORDER_EXCHANGE_POINT = HOST + "/api/order/exchange";//积分兑换

        public static final String GET_INTEGRAL_TASK = HOST + "/api/integral/task";//积分任务列表

        public static final String GET_INTEGRAL_INVITE_REGISTER_TOTAL = HOST + "/api/integral/invite_register/total";    //邀请注册对应的获取积分

        public static final String GET_INTEGRAL_INVITE_REGISTER_LIST = HOST + "/api/integral/invite_register/list";//邀请注册列表

        public static final String GET_INTEGRAL_FIRST_SHARE = HOST + "/api/share/feedback";//首次分享

        public static final String GET_INTEGRAL_BY_FIRST_SHARE_MOVIE = HOST + "/api/integral/share/movie";//根据首次分享获得剧情积分列表

        public static final String GET_INTEGRAL_BY_FIRST_SHARE_MUSIC = HOST + "/api/integral/share/mp3";//根据首次分享获得音乐积分列表

        public static final String GET_INTEGRAL_INVITE = HOST + "/api/integral/invite";//邀请积分是什么

        /**
         * Same path as GET_VIDEO_COMMENT_LIST further down; the two fields are independent
         * strings.
         */
        public static final String VIDEW_COMMENT_LIST = HOST + "/api/video/comment/list"; //获取视频评论列表

        public static final String GOOD_LIST = HOST + "/api/shop/home/goods";//获取积分商城首页 精品推荐商品 榜单商品 最新发布

        public static final String GOOD_INFO = HOST + "/api/goods/info";//获取商品详情

        public static final String GET_SHARE_VIDEO = HOST + "/api/share/video";

        /**
         * Same path as POST_VIDEO_COMMENT_SAVE; editing one leaves the other unchanged.
         */
        public static final String VIDEO_COMMENT_SUBMIT_POST = HOST + "/api/video/comment/save";//发表预告片评论

        public static final String GET_SHARE_MOVIE = HOST + "/api/share/movie";

        public static final String POST_THREAD_COMMENT_REMOVE = HOST + "/api/thread/comment/remove";//删除动态评论

        public static final String POST_VIDEO_COMMENT_SAVE = HOST + "/api/video/comment/save";

        public static final String POST_VIDEO_COMMENT_REMOVE = HOST + "/api/video/comment/remove";//删除视频评论

        public static final String MOVIE_COMMENT_SAVE = HOST + "/api/movie/comment/save";//剧情评论保存

        public static final String POST_MOVIE_COMMENT_REMOVE = HOST + "/api/movie/comment/remove";//删除剧情评论

        public static final String MOVIE_COMMENT_LIST = HOST + "/api/movie/comment/list";//剧情评论列表

        public static final String POST_RESETPSW = HOST + "/api/user/reset-password";

        public static final String POST_MODIFY_PSW = HOST + "/api/user/password";//更改密码

        /**
         * FRAGMENT_VIDEO_COLLECTION further down holds this same path.
         */
        public static final String POST_FAVORITE_VIDEO = HOST + "/api/favorite/video";//保存收藏/保存视频收藏

        public static final String POST_FAVORITE_VIDEO_CANCEL = HOST + "/api/favorite/video-cancel";//消除喜欢/取消收藏done

        public static final String POST_LOGOUT = HOST + "/api/logout";//登出

        public static final String POST_REPORT = HOST + "/api/report";//提交举报/举报

        public static final String POST_OAUTH_BINDINGUSERINFO = HOST + "/api/oauth/bindingUserInfo";//获得用户信息

        public static final String POST_CHECK_MOBILE = HOST + "/api/check-mobile";

        public static final String POST_CHECK_USER_NO = HOST + "/api/check-user_no";

        public static final String POST_MOBILE_IMPORT = HOST + "/api/mobile/import";

        public static final String FRAGMENT_VIDEO_COLLECTION = HOST + "/api/favorite/video";

        /**
         * FRAGMENT_VIDEO_LIST and GET_VIDEO_LIST are equal strings.
         */
        public static final String FRAGMENT_VIDEO_LIST = HOST + "/api/video/list";//视频列表

        public static final String GET_VIDEO_LIST = HOST + "/api/video/list";

        public static final String GET_VIDEO_COMMENT_LIST = HOST + "/api/video/comment/list";//获取视频评论列表

        /**
         * Equal to GET_SHARE_VIDEO above.
         */
        public static final String GET_FRAGMENT_SHARE = HOST + "/api/share/video";

        public static final String GET_VIDEO_INFO = HOST + "/api/video/info";//视频详情

        public static final String GET_SHORT_VIDEO = HOST + "/api/share/little-video";//获取短视频分享
        public static final String GET_SHORT_VIDEO_LIST = HOST + "/api/little-video/list";//短视频列表

        public static final String GET_TOPIC = HOST + "/api/topic/items";//话题列表

        public static final String GET_SHARE_MUSIC = HOST + "/api/share/index";//音乐下载分享

        public static final String GET_SHARE_THREAD = HOST + "/api/share/thread";

        public static final String POST_SUGGESTION = HOST + "/api/suggestion";//意见反馈

        public static final String GET_SHARE_MOVIE_ARTICLE = HOST + "/api/share/movie-article";

        public static final String GET_ARTICLE_INFO = HOST + "/api/movie/article/info";

        public static final String LIKE_LIST = HOST + "/api/like/list";//获取喜欢页面列表

        public static final String MOVIE_LIST = HOST + "/api/movie/list";//获取剧情列表

        public static final String MOVIE_INFO = HOST + "/api/movie/info";//获取剧情详情

        public static final String ADVERTISE_LIST = HOST + "/api/advertise/list";

        public static final String GET_DAILYPAPER_LIST = HOST + "/api/article/list";//获取每日一读列表

        /**
         * This already carries ?type=Android, so extra parameters must be appended with & rather
         * than ?.
         */
        public static final String VERSION_UPDATE = HOST + "/api/app-version-check-update?type=Android";

        public static final String PUBLISH_THREAD_IMG = HOST + "/file?id=3365";

        public static final String THREAD_POST_ADDSTATUSURL = HOST + "/api/thread/save";

        public static final String THREAD_GET_THREADLISTURL = HOST + "/api/thread/list";

        public static final String THREAD_GET_THREADINFO = HOST + "/api/thread/info";

        public static final String THREAD_POST_COMMENTSAVE = HOST + "/api/thread/comment/save";

        public static final String THREAD_POST_DEL = HOST + "/api/thread/del";

        public static final String FAVORITE_SAVE = HOST + "/api/favorite/movie";//喜欢剧情

        public static final String FAVORITE_CANCEL = HOST + "/api/favorite/movie-cancel";//取消喜欢剧情

        /**
         * Url.HOST and HOST name the same field here; it is already initialised because it is
         * declared first.
         */
        public static final String ADDRESS_SAVE = Url.HOST + "/api/address/save";//保存地址

        /**
         * This ends with ?, so callers append parameters directly: adding id=5 gives the host,
         * then /api/goods/detail-view?id=5.
         */
        public static final String GOOD_DETAIL_VIEW = HOST + "/api/goods/detail-view?";
    }

    /**
     * Request and result code numbers. Every value in this class is distinct, so any two can share
     * one dispatch without clashing; a new code should take an unused value.
     */
    public static class Code {
        /**
         * The literals are hexadecimal: 0X09 is 9 and the next group starts at 0x10, which is 16,
         * so 10 to 15 are unused.
         */
        public static final int ADD_ADDRESS = 0X09;//此页面请输入可以收货的手机号

        public static final int FOCUS_REMIND_FLOAT = 0X27;//关注 粉丝(评论)隐藏浮动影音播放界面

        public static final int RESULT_LIKE = 0x14;  //关注了该剧情

        public static final int RESULT_UNLIKE = 0x15; //取消关注

        public static final int REQUEST_DEL_THREAD = 0X17; //请求删除本条动态

        public static final int RESULT_DEL_OK = 0x16; //返回删除结果

        public static final int NOTIFY_THREAD_COMMENT = 0X18;//同步评论

        public static final int REQUEST_THREADINFO = 0x22; //监听动态

        public static final int RESULT_NEW_THREADDATA = 0X23; //返回最新的动态的点赞数,评论数等

        public static final int REQUEST_EDITUSER = 0x24; //编辑页面返回码

        public static final int REQUEST_REPORT = 0x26;//举报

        public static final int RESULTCODE_VIDEO = 0x29;//短视频返回码

        public static final int REQUEST_FRAGMENT = 0X28;//请求1个分享的fragment

        /**
         * 0X30 is 48, not 30, so together with the codes from 0x22 to 0x29 this leaves 0x2A to
         * 0x2F free.
         */
        public static final int RESULT_CODE_VIDEO_INFO = 0X30;//视频详情返回码

        public static final int RESULT_EDITUSER = 0X25;

        /**
         * NICKNAME through SIGNATURE take 1 to 8 in order and ADD_ADDRESS takes 9, so 0x01 to 0x09
         * has no gaps.
         */
        public static final int NICKNAME = 0x01;

        public static final int BORNDATE = 0x02;

        public static final int CITY = 0x03;

        public static final int SCHOOL = 0x04;

        public static final int JOB = 0x05;

        public static final int COMPANY = 0x06;

        public static final int EMOTION = 0x07;

        public static final int SIGNATURE = 0x08;

        /**
         * This RESULT_OK is 16, unlike Android's Activity.RESULT_OK of -1, so mixing up the two
         * makes equality checks fail.
         */
        public static final int RESULT_OK = 0X10;//剧情详情

        public static final int ENTER_MOVIEINFO = 0X11;

        public static final int SELECT_CONSTELLATION = 0x12;

        public static final int VISIT_PERSONAL = 0X13;//进入他人资料
    }

    /**
     * Action names and message codes. The string values are matched by exact text, so the sending
     * and receiving code must share the same constant.
     */
    public static class Action {
        public static final String PUBLISH_THREAD = "com.mw.onemovie.publishthread";

        /**
         * 0X1001 to 0X1003 are 4097 to 4099, above every value in Code, so these three cannot
         * collide with those.
         */
        public static final int ADD_PIC = 0X1001;
        public static final int UPDATE_PIC = 0X1002;
        public static final int UPDATE_THREADLIST = 0X1003;
        public static final String ACTION_REFRESH_FRIENDLIST = "com.mw.onemovie.refresh_friendlist";

        /**
         * Its value differs from ACTION_REFRESH_FRIENDLIST's, so code listening for one of these
         * actions does not receive the other.
         */
        public static final String ACITON_REFRESH_FRIENDLIST_FOR_ADDFRIEND = "com.mw.onemovie.refresn_friendlist_for_addfriend";

        public static final String ACTION_SUCCESSED_FOCUSUSER = "com.mw.onemovie.successed_focususer";

        public static final String ACTION_CANCLE_FOCUSUSER = "com.mw.onemovie.cancle_focususer";

        public static final String ACTION_REFRESH_EASIUI_MSG = "com.mw.onemovie.refresh_easiui_msg";

        public static final String DELETE_THREAD = "com.mw.onemovie.deletethread";

    }

    /**
     * Keys for stored flags; reads and writes must use the same key, since different strings
     * address different entries.
     */
    public static class SpKey {
        public static final String IS_MAN = "isMan";
        public static final String IS_NEAR = "isNear";
    }

    /**
     * Key strings for passing values; each side that stores or reads a value must use the same
     * constant.
     */
    public static class ExtraKey {
        public static final String TYPE_ID = "type_id";

        public static final String TYPE_BEAN = "type_bean";

        public static final String DAILYPAPER = "dailypaper";//每日一读对象的key

        public static final String KEY_FOCUSED_USER_ID = "key_focused_user_id";

        public static final String KEY_VIDEODATA = "key_videodata";
        public static final String KEY_VIDEOID = "key_videoid";

        public static final String KEY_POINT_ORDER_ID = "key_point_order_id";

        public static final String KEY_POINT_GOOD = "key_point_good";

        public static final String VIDEO_COMMENT_COUNT = "video_comment_count";
    }
}
