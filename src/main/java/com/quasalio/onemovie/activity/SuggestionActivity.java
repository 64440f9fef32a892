/*
 * Collects free-text feedback and posts it, with the stored login token, to a suggestion endpoint.
 * A text watcher keeps a character counter in step with the input, and btnSuggestion sends the
 * text and shows the server's message, closing the screen only on one exact reply.
 */
package com.quasalio.onemovie.activity;


import com.quasalio.onemovie.constant.Constant;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.view.SlidingLayout;
import com.drarenor.base.HTTPUtils;
import com.drarenor.base.SPUtils;
import com.drarenor.base.VolleyListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionActivity extends BaseActivity{
	 private EditText Et_Suggestion;
	 private TextView Tv_Size;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_suggestion);
	  new SlidingLayout(this);

	  Et_Suggestion = (EditText) findViewById(R.id.et_suggestion);
	  Tv_Size = (TextView) findViewById(R.id.tv_size);

	  Et_Suggestion.addTextChangedListener(new TextWatcher() {
		   @Override
		   public void onTextChanged(CharSequence s, int start, int before, int count) {
		    // Recounts the whole field on every change, so pastes and deletions are counted too;
		    // 37 characters show "37/200".
		    int length = Et_Suggestion.length();
		    Tv_Size.setText(length + "/200");
		   }

		   @Override
		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		   }

		   @Override
		   public void afterTextChanged(Editable s) {

		   }
		  });
	 }

	 public void btnBack(View v) {
	  finish();
	 }

	 public void btnSuggestion(View v) {
	  HashMap<String, String> map = new HashMap<String, String>();
	  map.put("content", Et_Suggestion.getText().toString());
	  map.put("remember_token", SPUtils.getString(getBaseContext(), "remember_token"));
	  // The request body is the form map built above, with keys "content" and "remember_token".
	  HTTPUtils.postVolley(Constant.Url.POST_SUGGESTION, new VolleyListener() {

		   @Override
		   public void onErrorResponse(VolleyError arg0) {

		   }

		   @Override
		   public void onResponse(String arg0) {
			    try {
			     final JSONObject jsonObject = new JSONObject(arg0);
			     final String msg = jsonObject.getString("message");
			     // A zero delay still queues the toast on the view's message queue instead of
			     // showing it inside the callback.
			     Et_Suggestion.postDelayed(new Runnable() {
			      @Override
			      public void run() {
			       Toast.makeText(SuggestionActivity.this, msg, Toast.LENGTH_SHORT).show();
			      }
			     }, 0);
			     // Only the exact message "反馈成功" closes the screen; any other message is shown and
			     // the user stays to send again.
			     if (msg.equals("反馈成功")) {
			      finish();
			     }
			    } catch (JSONException e) {
			     // A reply that is not JSON or lacks "message" shows nothing to the user.
			     e.printStackTrace();
			    }
		   }
		  }, map);
	 }
	}
