/*
 * Runs a random one-to-one chat screen: on creation it ensures a username and a stored gender,
 * then starts matching with a partner and long-polling for messages over HTTP. RandMatch keeps
 * requesting a match until the server answers ret 0, then stores remote_username. ChatProxy polls
 * in an endless loop, carrying origin_time and last_index from each reply into the next request,
 * and posts outgoing text to the stored partner. Network callbacks make their UI changes through
 * mainHandler messages (what 0, 1, 100, 101), which drive the progress dialog, toasts and the chat
 * list that ChatAdapter renders. The loops stop issuing requests once onDestroy sets destroyed.
 */
package com.belrovex.learnswim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RandChatActivity extends Activity {
	/**
	 * The "refer" preferences hold "gender": 0 while unset, 1 when the first dialog choice was
	 * picked and 2 for the second.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private Button nextButton = null;
	private Button sendButton = null;
	private EditText contentEditText = null;
	private ListView chatListView = null;
	/**
	 * The adapter is given this same list, so appending here and notifying the adapter is how new
	 * rows appear.
	 */
	private List<ChatEntity> chatList = null;
	private ChatAdapter chatAdapter = null;
	private Handler mainHandler;
	private ProgressDialog progressDialog = null;
	private Logger logger = Logger.getLogger("logger");
	/**
	 * Null until the first successful match; send_msg refuses to send while null, and incoming
	 * polled messages are shown only when their username equals this value.
	 */
	private String remote_username = null;
	private ChatProxy chatProxy;
	private RandMatch randMatch;
	/**
	 * Checked at the start of startMatch and listen, so the retry and poll loops end after the
	 * activity is destroyed.
	 */
	private boolean destroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.randchat_main);

		preferences = getSharedPreferences("refer", MODE_PRIVATE);
		editor = preferences.edit();

		// The username must be set before initMatchStuff, because both the match request and the
		// poll URL read it.
		initUsername();
		// The gender dialog does not block, so matching starts while it is still open and a send
		// before a choice carries gender 0.
		checkToSelectGender();
		// Handler messages posted here are handled only after onCreate returns, by which time
		// chatList and chatAdapter below exist.
		initMatchStuff();

		nextButton = (Button) findViewById(R.id.btn_next);
		contentEditText = (EditText) findViewById(R.id.et_content);
		sendButton = (Button) findViewById(R.id.btn_send);
		chatListView = (ListView) findViewById(R.id.listView);
		chatList = new ArrayList<ChatEntity>();
		chatAdapter = new ChatAdapter(this, chatList);
		chatListView.setAdapter(chatAdapter);

		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only an exactly empty string is rejected; whitespace-only text is still sent.
				if (!contentEditText.getText().toString().equals("")) {
					send();
				} else {
					Toast.makeText(RandChatActivity.this, getString(R.string.toast_content_empty), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Clearing focus triggers the focus listener below, which hides the keyboard; returning
		// false lets the list still scroll.
		chatListView.setOnTouchListener(new ListView.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				contentEditText.clearFocus();
				return false;
			}
		});

		contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
				}
			}
		});

		// A new match replaces remote_username only when it succeeds; until then messages still go
		// to the previous partner.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				randMatch.startMatch();
			}
		});

		// Enter on key-down goes through the send button, so the empty-text check applies; the
		// key-up event is not consumed.
		contentEditText.setOnKeyListener(new EditText.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bRet = false;
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					sendButton.performClick();
					bRet = true;
				}
				return bRet;
			}
		});

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RandChatActivity.this.finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void checkToSelectGender() {
		int gender = preferences.getInt("gender", 0);
		// check gender
		if (0 == gender) {
			// ask the user to select a gender

			String[] arrItems = new String[] { getString(R.string.gender_male),
					getString(R.string.gender_female) };
			new AlertDialog.Builder(RandChatActivity.this)
					.setTitle(getString(R.string.gender_select_title))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(arrItems, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Log.v("belrovex", "which:" + which);
									// Choice index 0 is stored as 1 and any other index as 2, so a
									// saved value is never 0 and the dialog is not shown again.
									if (which == 0) {
										editor.putInt("gender", 1);
									} else {
										editor.putInt("gender", 2);
									}
									editor.commit();
									if (dialog != null) {
										try {
											dialog.dismiss();
										} catch (Exception e) {
											Log.e("belrovex",
													"alert dialog dismiss fail");
										}
									}
								}
							}).show();
		}
	}

	private void initUsername() {
		// Filled only while null, so later instances of this activity reuse the same name, e.g.
		// "android-" followed by the device ID.
		if (G.username == null) {
			String androidID = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// When no device ID is available a random UUID is used; it is not saved, so a new one
			// is generated whenever the field is unset.
			if (androidID == null) {
				UUID uuid = UUID.randomUUID();
				androidID = uuid.toString();
			}
			G.username = "android-" + androidID;
			Log.v("belrovex", G.username);
			Log.v("belrovex", this.getPackageName());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the one handled in onOptionsItemSelected, which finishes the activity.
		menu.add(0, 1, 1, "退出");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()){
		case 1:
			finish();
			break;
		}
		// Every item is reported as handled.
		return true;
	}
	
	private void initMatchStuff() {
		// Created on the main thread, so handleMessage runs on the UI thread even when messages
		// come from HTTP callbacks.
		mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			     switch(msg.what){
			     case 0:
			     {
			    	 // startMatch posts message 0 on every retry; the null check keeps retries
			    	 // from stacking dialogs.
			    	 if(progressDialog == null) {
			    			progressDialog = new ProgressDialog(RandChatActivity.this);
			    			progressDialog.setCancelable(true);
			    			progressDialog.setMessage(getString(R.string.finding_content));
			    			
			    			// Cancelling the dialog with back stops the pending match request.
			    			progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
			    				public void onCancel(DialogInterface dialogInterface) {
			    					if(randMatch != null) {
			    						randMatch.cancelMatch();
			    					}			    				
			    				}
			    			}
			    			);
			    			
			    			progressDialog.show();
			    	  }
			     }
			    	 break;
			     case 1:
			     {
						if (progressDialog != null) {
							try {
								progressDialog.dismiss();
							}catch(Exception e) {
								logger.warning("fail to dismiss");
							}finally{
								// Nulled even if dismiss throws, so the next message 0 builds a
								// fresh dialog.
								progressDialog = null;
							}
						}
						
						Toast.makeText(RandChatActivity.this, getString(R.string.toast_match_succ), Toast.LENGTH_SHORT).show();
						ChatEntity chatEntityRemind = new ChatEntity();
						chatEntityRemind.setContent(getString(R.string.toast_match_succ));
						// Type 2 selects the chat_remind layout in ChatAdapter.
						chatEntityRemind.setMsgType(2);
						show_chat_entity(chatEntityRemind);
			     }
			    	 break;
			     case 100:
			     {
						// listen wraps the JSONArray as the only element of this list, so index 0
						// is the whole message batch.
						ArrayList list = msg.getData().getParcelableArrayList("list");
						JSONArray json_msg_list = (JSONArray)list.get(0);
						for(int i=0;i<json_msg_list.length();i++) {
							try {
								JSONObject msg_object = json_msg_list.getJSONObject(i);
								String msg_username = msg_object.getString("username");
								// Messages from anyone but the current partner, including earlier
								// partners, are dropped; shown ones use type 0, the remote layout.
								if(msg_username.equals(remote_username)) {
									ChatEntity chatEntity = new ChatEntity();
									chatEntity.setChatTime(msg_object.getString("create_time"));
									chatEntity.setContent(msg_object.getString("content"));
									chatEntity.setMsgType(0);
									int gender = msg_object.getInt("gender");
									// Any gender other than 1 shows the girl image.
									if (1 == gender) {
										chatEntity.setUserImage(R.drawable.round_boy);
									}else {
										chatEntity.setUserImage(R.drawable.round_girl);
									}
									show_chat_entity(chatEntity);
								}
							}catch(Exception e) {
								logger.severe("chatEntity getString fail");
							}
						}
			     }
			    	 break;
			     case 101:
			     {
						Toast.makeText(RandChatActivity.this, getString(R.string.toast_msg_send_fail), Toast.LENGTH_SHORT).show();
			     }
			    	 break;
			     }
				super.handleMessage(msg);
			}
		};

		randMatch = new RandMatch(RandChatActivity.this);
		chatProxy = new ChatProxy();
		
		
		// Matching and polling run at the same time; polling uses only the own username and does
		// not wait for a match.
		randMatch.startMatch();
		chatProxy.listen();
	}
	
	public class RandMatch {
		private AsyncHttpClient httpClient = null;
		private Context context;
		
		public RandMatch(Context launch_context) {
			httpClient = new AsyncHttpClient();
			// Match requests time out after 60 seconds.
			httpClient.setTimeout(60 * 1000);
			context = launch_context;
		}
		
		public void startMatch(){
			if (destroyed) {
				return;
			}
			
			RequestParams params = new RequestParams();
	        params.put("username", G.username);
	        
	        Message msg = new Message();
	        msg.what = 0;
	        // Sent before every attempt, including each retry.
	        mainHandler.sendMessage(msg);
	        
	        httpClient.get(context, "http://randchat.example/match/get", params, new JsonHttpResponseHandler() {
	            @Override
	            public void onSuccess(JSONObject jsonObject) {
	            	try {
	            		int ret = jsonObject.getInt("ret");
			    		logger.info(String.valueOf(ret));
			    		// Any nonzero ret starts a new request at once; the call runs from an
			    		// async callback, so retries do not deepen the stack.
			    		if(ret != 0) {
	        				startMatch();
			    		} else {
			    			remote_username = jsonObject.getString("remote_username");
			    			
			    			Message msg = new Message();
			    	        msg.what = 1;
			    	        mainHandler.sendMessage(msg);
			    		}
	            	} catch (Exception e) {
	            		// A missing or non-integer ret or remote_username is also retried.
	            		logger.warning("not int");
	            		startMatch();
	            	}
	            }
	            
	            @Override
	            protected void handleFailureMessage(Throwable e, String responseBody) {
	            	logger.severe("handle fail:" + responseBody);
	        		super.handleFailureMessage(e, responseBody);
        			// Network or HTTP failures retry immediately as well.
        			startMatch();
	            }
	        });
		}
		
		public void cancelMatch() {
			logger.info("cancelMatch");
			// Cancels the requests registered under this context, interrupting any in progress.
			httpClient.cancelRequests(context, true);
		}
	}
	
	public class ChatProxy {
		private AsyncHttpClient pollHttpClient = null;
		private AsyncHttpClient sendHttpClient = null;
		/**
		 * origin_time and last_index start at 0, are replaced from each ret 0 reply and sent back
		 * on the next poll.
		 */
		private int origin_time=0;
		private int last_index=0;
		
		public ChatProxy(){
			pollHttpClient = new AsyncHttpClient();
			// Polls wait up to 120 seconds, sends only 10.
			pollHttpClient.setTimeout(60 * 1000 * 2);
			sendHttpClient = new AsyncHttpClient();
			sendHttpClient.setTimeout(10 *1000);
		}
		
		public void listen(){
			if (destroyed) {
				return;
			}
			
			RequestParams params = new RequestParams();
	        params.put("origin_time", String.valueOf(origin_time));
	        params.put("last_index", String.valueOf(last_index));
	        
	        String encoded_username = G.username;
	        try{
	        	// The username is encoded because it becomes a path segment; if encoding throws,
	        	// the raw name is used.
	        	encoded_username = URLEncoder.encode(G.username, "utf-8");
	        }catch(Exception e){
	        	logger.severe("username encode fail");
	        }
	        
	        pollHttpClient.get("http://randchat.example/message/poll/" + encoded_username, params, new JsonHttpResponseHandler() {
	            @Override
	            public void onSuccess(JSONObject jsonObject) {
	            	try {
	            		int ret = jsonObject.getInt("ret");
			    		logger.info(String.valueOf(ret));
			    		// A nonzero ret leaves both cursors unchanged and posts nothing, but
			    		// polling still continues.
			    		if(ret == 0) {
			    			origin_time = jsonObject.getInt("origin_time");
			    			last_index = jsonObject.getInt("last_index");
	        				JSONArray json_msg_list = jsonObject.getJSONArray("msg_list");
	        				
	        				ArrayList list = new ArrayList();
	        				list.add(json_msg_list);
	        				
	        				Message msg = new Message();
			    	        Bundle data = new Bundle();
			    	        data.putParcelableArrayList("list", list);
			    	        msg.setData(data);
			    	        msg.what = 100;
			    	        mainHandler.sendMessage(msg);
			    		}
	            	} catch(Exception e) {
	            		logger.warning("not int");
	            	} finally {
	            		listen();
	            	}
	            }
	            
	            @Override
	            protected void handleFailureMessage(Throwable e, String responseBody) {
			    	logger.severe("handle fail:" + responseBody);
        			super.handleFailureMessage(e, responseBody);
	            	// Failures re-poll at once.
	            	listen();
	            }
	        });
		}
		
		public void send_msg(String content){
			// send() has already shown the message locally, so before any match the user sees the
			// text plus a send-failure toast.
			if (remote_username == null) {
				logger.info("remote_username is null");
				Message msg = new Message();
				msg.what = 101;
				mainHandler.sendMessage(msg);
				return;
			}

			// send msg
			JSONObject jsonObject = new JSONObject();
			try {
				// Sends 0 if the gender dialog was never answered.
				jsonObject.put("gender",preferences.getInt("gender", 0));
				jsonObject.put("username", G.username);
				jsonObject.put("content", content);
				// Same timestamp format as the locally shown entry in send().
				jsonObject.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE).format(new Date()));
			} catch (Exception e1) {
				logger.severe("jsonObject put fail");
			}

			String str_msg = jsonObject.toString();

			RequestParams params = new RequestParams();
			params.put("msg", str_msg);

	        String encoded_username = remote_username;
	        try{
	        	encoded_username = URLEncoder.encode(remote_username, "utf-8");
	        }catch(Exception e){
	        	logger.severe("username encode fail");
	        }
	        
			sendHttpClient.post("http://randchat.example/message/send/" + encoded_username, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								int ret = jsonObject.getInt("ret");
								logger.info(String.valueOf(ret));
								// A nonzero ret, an unreadable reply and a network failure all
								// post message 101.
								if (ret != 0) {
									Message msg = new Message();
									msg.what = 101;
									mainHandler.sendMessage(msg);
								} else {
									logger.info("send succ");
								}
							} catch (Exception e) {
								logger.warning("not int");
								Message msg = new Message();
								msg.what = 101;
								mainHandler.sendMessage(msg);
								
							}
						}

						@Override
						protected void handleFailureMessage(Throwable e,
								String responseBody) {
							
							logger.severe("handle fail:" + responseBody);
							super.handleFailureMessage(e, responseBody);
							Message msg = new Message();
							msg.what = 101;
							mainHandler.sendMessage(msg);
						}
					});
		}
	}

	private void send() {
		ChatEntity chatEntity = new ChatEntity();
		// The local entry uses the stored gender; 1 shows the boy image, 0 or 2 the girl image.
		int gender = preferences.getInt("gender", 0);
		if (1 == gender) {
			chatEntity.setUserImage(R.drawable.round_boy);
		}else {
			chatEntity.setUserImage(R.drawable.round_girl);
		}
		
		chatEntity.setChatTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE).format(new Date()));
		chatEntity.setContent(contentEditText.getText().toString());
		// Type 1 selects the chat_me_item layout; the entry is shown before the network send,
		// whatever its outcome.
		chatEntity.setMsgType(1);

		show_chat_entity(chatEntity);
		chatProxy.send_msg(chatEntity.getContent());

		// Cleared after send_msg has already received the text.
		contentEditText.setText("");
	}
	
	private class ChatAdapter extends BaseAdapter {
		private Context context = null;
		private List<ChatEntity> chatList = null;
		private LayoutInflater inflater = null;

		public ChatAdapter(Context context, List<ChatEntity> chatList) {
			this.context = context;
			this.chatList = chatList;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row type is the entry's msgType (0, 1 or 2); ListView requires it to stay below
		 * getViewTypeCount.
		 */
		@Override
		public int getItemViewType(int position) {
			ChatEntity entity = chatList.get(position);
			return entity.getMsgType();
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder chatHolder = null;
			// ListView recycles views only within the same type, so a reused view's holder matches
			// this row's layout.
			if (convertView == null) {
				chatHolder = new ChatHolder();
				if (getItemViewType(position) == 0) {
					convertView = inflater.inflate(R.layout.chat_remote_item,
							null);
				} else if (getItemViewType(position) == 1) {
					convertView = inflater.inflate(R.layout.chat_me_item, null);
				} else {
					convertView = inflater.inflate(R.layout.chat_remind, null);
				}

				chatHolder.timeTextView = (TextView) convertView
						.findViewById(R.id.tv_time);
				chatHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.tv_content);
				chatHolder.userImageView = (ImageView) convertView
						.findViewById(R.id.iv_user_image);
				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}

			// findViewById returns null for an id a layout lacks, so each field is set only when
			// present.
			if (chatHolder.timeTextView != null) {
				chatHolder.timeTextView.setText(chatList.get(position)
						.getChatTime());
			}

			if (chatHolder.contentTextView != null) {
				chatHolder.contentTextView.setText(chatList.get(position)
						.getContent());
			}

			if (chatHolder.userImageView != null) {
				chatHolder.userImageView.setImageResource(chatList.get(position)
						.getUserImage());
			}

			return convertView;
		}

		private class ChatHolder {
			private TextView timeTextView = null;
			private TextView contentTextView = null;
			private ImageView userImageView = null;
		}
	}

	/**
	 * Appends, refreshes and scrolls to the newest row; with five entries it selects index 4.
	 */
	private void show_chat_entity(ChatEntity chatEntity) {
		chatList.add(chatEntity);
		chatAdapter.notifyDataSetChanged();
		chatListView.setSelection(chatList.size() - 1);
	}
}
