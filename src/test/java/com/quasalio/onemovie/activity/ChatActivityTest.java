/*
 * A Robolectric test of ChatActivity between two accounts: Kofi is created with signUp and Lena is
 * signed in. The test switches the signed-in user with signIn and opens a new chat each time.
 * Reading each list adapter shows which messages that side holds and in what order.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat between two friends: what one sends, the other finds once signed in. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	private ChatActivity chatWith(JSONObject friend) throws Exception {
		// The partner is passed in the "userId" extra, but its value is the friend's "username"
		// field.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", friend.getString("username"));
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/**
	 * Each adapter item's text is followed by '|', so two messages "a" and "b" give "a|b|" and
	 * order matters.
	 */
	private static String messages(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.lvMessages);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.append(list.getAdapter().getItem(i)).append('|');
		}
		return texts.toString();
	}

	@Test
	public void aMessageReachesTheFriendAndStaysWithTheSender() throws Exception {
		JSONObject kofi = TestBackend.signUp(TestBackend.mobile(), "secret1", "Kofi");
		JSONObject lena = TestBackend.signIn(TestBackend.mobile(), "Lena");
		ChatActivity chat = chatWith(kofi);
		for (String text : new String[] {"Kofi, popcorn at eight?", "Bring the two tickets"}) {
			((EditText) chat.findViewById(R.id.etMessage)).setText(text);
			chat.findViewById(R.id.btnSend).performClick();
		}
		// The sender's list already shows both messages straight after the clicks, before any
		// other user signs in.
		assertEquals("Kofi, popcorn at eight?|Bring the two tickets|", messages(chat));

		TestBackend.signIn(kofi);
		ChatActivity kofisChat = chatWith(lena);
		// Kofi sees Lena's two messages in the order they were sent when he opens a chat with her.
		assertEquals("Kofi, popcorn at eight?|Bring the two tickets|", messages(kofisChat));
		((EditText) kofisChat.findViewById(R.id.etMessage)).setText("I have them");
		kofisChat.findViewById(R.id.btnSend).performClick();

		TestBackend.signIn(lena);
		// Lena's reopened chat shows Kofi's reply after her own messages.
		assertEquals("Kofi, popcorn at eight?|Bring the two tickets|I have them|", messages(chatWith(kofi)));
	}
}
