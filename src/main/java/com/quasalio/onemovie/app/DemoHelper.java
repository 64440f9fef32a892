/*
 * Wraps one-time setup of the chat UI library and supplies it with user profiles, notification
 * details and settings. init must run first with a context: only when the library's own init
 * succeeds does it store the context and library instance, then register providers and chat
 * options, in that order because the providers use both fields. User lookups from the library go
 * through getUserInfo, which reads the current user and contact map held in static fields set by
 * the setters.
 */
package com.quasalio.onemovie.app;

import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.model.EaseNotifier;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.activity.ChatActivity;

import java.util.HashMap;
import java.util.Map;

public class DemoHelper {
    private static DemoHelper instance = null;
	private EaseUI easeUI;
    private Context appContext;
    /**
     * Static and shared by every caller; starts empty and is replaced as a whole by
     * setContactList, never merged.
     */
    private static Map<String, EaseUser> contactList = new HashMap<>();
    private static EaseUser currentUser;

    /**
     * 获取当前用户对象
     */
    public EaseUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(EaseUser currentUser) {
        DemoHelper.currentUser = currentUser;
    }

    protected String TAG = "DemoHelper";

    private DemoHelper() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * 判断环信是否已经登录
     */
    public boolean isLoggedIn() {
        return EMChat.getInstance().isLoggedIn();
    }

    /**
     * 存入联系人列表
     */
    public void setContactList(Map<String, EaseUser> contactList) {
        DemoHelper.contactList = contactList;
    }

    /**
     * 联系人列表
     */
    public Map<String, EaseUser> getContactList() {
        if (isLoggedIn()) {
        }
        return contactList;
    }

    public void init(Context context) {

        // Skipped entirely when the library's init returns false, leaving appContext and easeUI
        // null.
        if (EaseUI.getInstance().init(context)) {
            appContext = context;
            EMChat.getInstance().setDebugMode(true);
            easeUI = EaseUI.getInstance();
            setEaseUIProviders();
            setChatoptions();
            setGlobalListeners();
        }
    }

    private void setChatoptions() {
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        // 设置为false后，关闭切到后台的通知
        options.setShowNotificationInBackgroud(false);
        // Texts the chat SDK uses for its own message notifications; for example 3 senders and 7
        // messages read "3个好友，发来了7条消息".
        options.setNotifyText(new OnMessageNotifyListener() {

            @Override
            public String onNewMessageNotify(EMMessage message) {
                return "你的好友" + message.getFrom() + "发来了一条消息哦";
            }

            @Override
            public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
                return fromUsersNum + "个好友，发来了" + messageNum + "条消息";
            }

            @Override
            public String onSetNotificationTitle(EMMessage message) {
                return "哈哈";
            }

            @Override
            public int onSetSmallIcon(EMMessage message) {
                return R.drawable.ic_launcher;
            }
        });
    }

    private void setGlobalListeners() {
    }

    private EaseUser getUserInfo(String username) {
        // To get instance of EaseUser, here we get it from the user list in memory
        EaseUser user = null;
        // The signed-in chat account maps to the stored current user; any other name is looked up
        // in the contact map, giving null when absent.
        if (username.equals(EMChatManager.getInstance().getCurrentUser()))
            user = getCurrentUser ();
        else if (getContactList () != null) {
            user = getContactList ().get (username);
        }
        return user;
    }

    protected void setEaseUIProviders() {
        // The library calls this provider to turn a user name into a profile for display.
        easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                return getUserInfo(username);
            }
        });

        easeUI.getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {
            @Override
            public String getTitle(EMMessage message) {
                return null;
            }

            @Override
            public int getSmallIcon(EMMessage message) {
                return R.drawable.ic_notification_logo;
            }

            @Override
            public String getDisplayedText(EMMessage message) {
                return null;
            }

            @Override
            public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                return null;
            }

            @Override
            public Intent getLaunchIntent(EMMessage message) {
                // Tapping a notification opens ChatActivity with the sender's user name as the
                // "userId" extra; the +"" turns a null name into the text "null".
                return new Intent (appContext, ChatActivity.class).putExtra ("userId", message.getUserName ()+"");
            }
        });

        // Speaker, vibration, sound and notification are all enabled for every message, with no
        // per-user setting.
        easeUI.setSettingsProvider(new EaseUI.EaseSettingsProvider() {

            @Override
            public boolean isSpeakerOpened() {
                return true;
            }

            @Override
            public boolean isMsgVibrateAllowed(EMMessage message) {
                return true;
            }

            @Override
            public boolean isMsgSoundAllowed(EMMessage message) {
                return true;
            }

            @Override
            public boolean isMsgNotifyAllowed(EMMessage message) {
                return true;
            }
        });
    }
}
