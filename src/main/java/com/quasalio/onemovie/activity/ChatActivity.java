/*
 * A one-to-one text chat with the user named by the "userId" extra. The title shows that contact's
 * nickname from DemoHelper's contact list, and the list shows the text of each message in the chat
 * SDK's conversation with that id. Sending a message clears the input box and rebuilds the whole
 * list from the conversation.
 */
package com.quasalio.onemovie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.exceptions.EaseMobException;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.app.DemoHelper;
import com.quasalio.onemovie.utils.StringUtil;
import com.quasalio.onemovie.utils.Toastor;

/**
 * 与一个好友的聊天界面：显示会话消息，发送文字消息。好友的聊天用户名由 extra "userId" 传入
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private String mUserId;
	private EditText mEtMessage;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mUserId = getIntent().getStringExtra("userId");
		EaseUser user = DemoHelper.getInstance().getContactList().get(mUserId);
		((TextView) findViewById(R.id.tvTitle)).setText(user != null ? user.getNick() : mUserId);
		mEtMessage = (EditText) findViewById(R.id.etMessage);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.lvMessages)).setAdapter(mAdapter);
		findViewById(R.id.btnSend).setOnClickListener(this);
		findViewById(R.id.rlBack).setOnClickListener(this);
		refreshMessages();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rlBack) {
			finish();
			return;
		}
		// The input is trimmed, so text made only of spaces is ignored and nothing is sent.
		String text = mEtMessage.getText().toString().trim();
		if (StringUtil.isEmpty(text)) {
			return;
		}
		try {
			// If sending throws, the typed text stays in the box, so the user can try again.
			EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, mUserId));
			mEtMessage.setText("");
			refreshMessages();
		} catch (EaseMobException e) {
			Toastor.showSingletonToast(mContext, "发送失败");
		}
	}

	private void refreshMessages() {
		// The list is cleared and filled again instead of appended to, so it always matches the
		// conversation, including the message just sent.
		mAdapter.clear();
		for (EMMessage message : EMChatManager.getInstance().getConversation(mUserId)) {
			mAdapter.add(message.getText());
		}
	}
}
