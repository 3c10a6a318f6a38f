/*
 * Shows one chat room, keeps it filled by long-polling the server, and posts the user's messages
 * to the same room. onCreate reads the room extras, builds the list over chatList and starts
 * ChatProxy.listen, whose handler re-issues the poll after every success or failure while
 * needFetchChatMsg is true. Poll batches and send failures reach the UI thread as Handler messages
 * 100 and 101, and batches are appended through show_chat_entity. onStop clears the flag and
 * cancels the poll; onRestart sets it and resumes from the stored cursor. ChatAdapter picks a "me"
 * or "remote" row layout by comparing each entry's username with G.username.
 */
package com.belrovex.learnswim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomActivity extends Activity {
    /**
     * Stays 0 if the package lookup fails; it is sent as "version" with every poll and every
     * message.
     */
    int versionCode = 0;
    private SharedPreferences preferences;
    String roomID, roomTitle;
    private Button sendButton = null;
    private EditText contentEditText = null;
    private ListView chatListView = null;
    private List<ChatEntity> chatList = null;
    private ChatAdapter chatAdapter = null;
    /**
     * Gates listen(): only while true does a poll get issued, so clearing it ends the
     * self-repeating poll chain at its next turn.
     */
    private boolean needFetchChatMsg = true;
    private Handler uiHandler;
    private ChatProxy chatProxy;
    /**
     * Non-null only until the first poll batch arrives; the handler dismisses it and resets it to
     * null.
     */
    private ProgressDialog loadingDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e("belrovex", "get version code fail");
        }
        preferences = getSharedPreferences("refer", MODE_PRIVATE);

        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // The launching intent must carry both extras; roomID is appended to both the poll and the
        // send request paths.
        roomID = data.getString("room_id");
        roomTitle = data.getString("room_title");
        Log.v("belrovex", "roomID: " + roomID + ", roomTitle: " + roomTitle);

        TextView roomTitleTV = (TextView) findViewById(R.id.tv_room_title);
        roomTitleTV.setText(roomTitle);

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        contentEditText = (EditText) findViewById(R.id.et_content);
        sendButton = (Button) findViewById(R.id.btn_send);
        chatListView = (ListView) findViewById(R.id.listView);
        chatList = new ArrayList<ChatEntity>();
        chatAdapter = new ChatAdapter(RoomActivity.this, chatList);
        chatListView.setAdapter(chatAdapter);

        // Starts the first poll, so the list, adapter and chatList must already exist before this
        // call.
        initChatProxyStuff();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected; text made only of spaces is still sent.
                if (!contentEditText.getText().toString().equals("")) {
                    sendChatMsg();
                } else {
                    Toast.makeText(RoomActivity.this, getString(R.string.toast_content_empty),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping the list drops the input focus, which hides the keyboard through the focus
        // listener below; returning false lets the list still scroll.
        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                contentEditText.clearFocus();
                return false;
            }
        });

        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
                }
            }
        });

        contentEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean returnValue = false;
                // Only Enter's key-down is consumed, and it goes through the send button so the
                // same empty-text check applies.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendButton.performClick();
                    returnValue = true;
                }
                return returnValue;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 统计时长
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 统计时长
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The flag must be set before listen(), which returns without a request while it is false;
        // origin_time and last_index are kept, so polling resumes from where it stopped.
        needFetchChatMsg = true;
        chatProxy.listen();
    }

    @Override
    public void onStop() {
        super.onStop();
        needFetchChatMsg = false;
        // the poll in flight is dropped, so that onRestart's poll is the only one
        chatProxy.pollHttpClient.cancelRequests(this, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one matched in onOptionsItemSelected to finish the activity.
        menu.add(0, 1, 1, "退出");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 1:
                finish();
                break;
        }
        return true;
    }

    // 初始化发送或接收消息
    @SuppressLint("HandlerLeak")
    private void initChatProxyStuff() {
        // Created on the main thread, so handleMessage runs there and may touch views; the poll
        // and send callbacks reach the UI only through this handler.
        uiHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 100:
                        // The dialog belongs to the first batch only; setting it to null means
                        // later batches skip this block.
                        if (loadingDialog != null) {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                Log.e("belrovex", "loading dialog dismiss fail");
                            } finally {
                                loadingDialog = null;
                            }
                        }
                        ArrayList list = msg.getData().getParcelableArrayList("list");
                        // The poll callback puts exactly one element, the server's msg_list array,
                        // into this list.
                        JSONArray json_msg_list = (JSONArray) list.get(0);
                        for (int i = 0; i < json_msg_list.length(); i++) {
                            // Each entry has its own try, so one entry with a missing or mistyped
                            // field is skipped and the rest are still shown.
                            try {
                                JSONObject msg_object = json_msg_list.getJSONObject(i);
                                ChatEntity chatEntity = new ChatEntity();
                                chatEntity.setGender(msg_object.getInt("gender"));
                                chatEntity.setUsername(msg_object.getString("username"));
                                chatEntity.setChatTime(msg_object.getString("create_time"));
                                chatEntity.setContent(msg_object.getString("content"));
                                chatEntity.setMsgType(msg_object.getInt("type"));
                                // Gender 1 gets the boy avatar; every other value, including the
                                // default 0, gets the girl avatar.
                                if (msg_object.getInt("gender") == 1) {
                                    chatEntity.setUserImage(R.drawable.round_boy);
                                } else {
                                    chatEntity.setUserImage(R.drawable.round_girl);
                                }
                                show_chat_entity(chatEntity);
                            } catch (Exception e) {
                                Log.e("belrovex", "chatEntity getString fail");
                            }
                        }
                        break;
                    case 101:
                        Toast.makeText(RoomActivity.this, getString(R.string.toast_msg_send_fail),
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        chatProxy = new ChatProxy();
        // listen() returns at once and its answer is handled later on this same main thread, so
        // the dialog is always assigned before case 100 can dismiss it.
        chatProxy.listen();
        loadingDialog = new ProgressDialog(RoomActivity.this);
        loadingDialog.setMessage(getString(R.string.loading_room_data));
        loadingDialog.show();
    }

    private void sendChatMsg() {
        chatProxy.send_msg(contentEditText.getText().toString());
        contentEditText.setText("");
    }

    /**
     * The list is shared with the adapter, so adding here and notifying updates the rows; the
     * selection jumps to the newest entry.
     */
    private void show_chat_entity(ChatEntity chatEntity) {
        chatList.add(chatEntity);
        chatAdapter.notifyDataSetChanged();
        chatListView.setSelection(chatList.size() - 1);
    }

    /**
     * Wraps the two HTTP channels: a long-lived poll that keeps re-arming itself and a short send
     * request, each with its own client so cancelling one leaves the other alone.
     */
    public class ChatProxy {
        private AsyncHttpClient pollHttpClient = null;
        private AsyncHttpClient sendHttpClient = null;
        /**
         * Cursor returned by the server with each successful poll and sent back on the next one,
         * so each poll asks only for messages after it; both start at 0 for a new activity.
         */
        private int origin_time = 0;
        private int last_index = 0;

        public ChatProxy() {
            pollHttpClient = new AsyncHttpClient();
            // 120000 ms gives the poll two minutes to wait for new messages; sends get 10000 ms,
            // that is ten seconds.
            pollHttpClient.setTimeout(120000);
            sendHttpClient = new AsyncHttpClient();
            sendHttpClient.setTimeout(10000);
        }

        public void listen() {
            if (needFetchChatMsg) {
                RequestParams params = new RequestParams();
                params.put("origin_time", String.valueOf(origin_time));
                params.put("last_index", String.valueOf(last_index));
                params.put("version", String.valueOf(versionCode));
                pollHttpClient.get(RoomActivity.this, "http://roomchat.example/message/poll/" + roomID, params,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                try {
                                    int ret = jsonObject.getInt("ret");
                                    Log.v("belrovex", String.valueOf(ret));
                                    // On a non-zero ret the cursor is not advanced and nothing is
                                    // shown, but the finally block still polls again.
                                    if (ret == 0) {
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
                                        uiHandler.sendMessage(msg);
                                    }
                                } catch (Exception e) {
                                    Log.e("belrovex", "not int");
                                } finally {
                                    // Runs after success, parse error or non-zero ret alike, so
                                    // each response starts the next long poll; the chain ends only
                                    // when needFetchChatMsg is false here.
                                    listen();
                                }
                            }

                            @Override
                            protected void handleFailureMessage(Throwable e, String responseBody) {
                                Log.e("belrovex", "handle fail:" + responseBody);
                                super.handleFailureMessage(e, responseBody);
                                // A failed request is retried at once with the same cursor, with
                                // no delay between attempts.
                                listen();
                            }
                        });
            }
        }

        /**
         * Nothing is added to the list locally; the sent text appears only when a later poll
         * returns it from the server.
         */
        public void send_msg(String content) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username", G.username);
                // Gender comes from the "refer" preferences and falls back to 0, which the display
                // code shows with the girl avatar.
                jsonObject.put("gender", preferences.getInt("gender", 0));
                jsonObject.put("content", content);
                // Stamped with the device clock as "yyyy-MM-dd HH:mm:ss", the same string the rows
                // display as chat time.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
                jsonObject.put("create_time", dateFormat.format(new Date()));
                jsonObject.put("type", 1);
                jsonObject.put("version", versionCode);
            } catch (Exception e) {
                Log.e("belrovex", "jsonObject put fail");
            }
            // If a put failed above, the object holds only the fields added before the failure and
            // is still sent.
            String str_msg = jsonObject.toString();
            RequestParams params = new RequestParams();
            params.put("msg", str_msg);
            sendHttpClient.post("http://roomchat.example/message/send/" + roomID, params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                int ret = jsonObject.getInt("ret");
                                Log.v("belrovex", String.valueOf(ret));
                                // Any non-zero ret is reported to the user as a failed send
                                // through handler code 101.
                                if (ret != 0) {
                                    Message msg = new Message();
                                    msg.what = 101;
                                    uiHandler.sendMessage(msg);
                                } else {
                                    Log.v("belrovex", "sendChatMsg succ");
                                }
                            } catch (Exception e) {
                                Log.e("belrovex", "not int");
                                Message msg = new Message();
                                msg.what = 101;
                                uiHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        protected void handleFailureMessage(Throwable e, String responseBody) {
                            Log.e("belrovex", "handle fail:" + responseBody);
                            super.handleFailureMessage(e, responseBody);
                            // Timeouts and HTTP errors end in the same failure toast; the text is
                            // not restored to the input field.
                            Message msg = new Message();
                            msg.what = 101;
                            uiHandler.sendMessage(msg);
                        }
                    });
        }
    }

    /**
     * 自定义listView 适配器ChatAdapter
     */
    private class ChatAdapter extends BaseAdapter {
        private Context context = null;
        /**
         * The same list object the activity appends to, so getCount and getView always see the
         * newest entries.
         */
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
         * 在getItemViewType方法中根据位置区分聊天的消息类型
         */
        @Override
        public int getItemViewType(int position) {
            // Own messages use the type itself and others use ten times it; with type 1 that is 1
            // for "me" and 10 for "remote", so recycled rows keep the right layout. Each result
            // must lie in 0 to 99, which holds for remote rows only while the type is 0 to 9.
            ChatEntity chatEntity = chatList.get(position);
            if (chatEntity.getUsername().equals(G.username)) {
                return chatEntity.getMsgType();
            } else {
                return chatEntity.getMsgType() * 10;
            }
        }

        /**
         * 返回视图的种类总数
         */
        @Override
        public int getViewTypeCount() {
            // One hundred slots cover every value from 0 to 99 that getItemViewType can return.
            return 10 * 10;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatHolder chatHolder = null;
            // Inflation happens only without a recycled view; a recycled one comes from the same
            // view type, so its layout and holder already match the row.
            if (convertView == null) {
                chatHolder = new ChatHolder();
                ChatEntity chatEntity = chatList.get(position);
                Log.v("belrovex", "entity:" + chatEntity.getUsername());
                Log.v("belrovex", "username:" + G.username);
                if (chatEntity.getUsername().equals(G.username)) {
                    convertView = inflater.inflate(R.layout.chat_me_item, null);
                } else {
                    convertView = inflater.inflate(R.layout.chat_remote_item, null);
                }
                chatHolder.usernameTextView = (TextView) convertView.findViewById(R.id.tv_username);
                chatHolder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
                chatHolder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
                chatHolder.userImageView = (ImageView) convertView.findViewById(R.id.iv_user_image);
                convertView.setTag(chatHolder);
            } else {
                chatHolder = (ChatHolder) convertView.getTag();
            }
            // Each view is checked for null because the holder keeps whatever the inflated layout
            // yields for each id.
            if (chatHolder.usernameTextView != null) {
                Log.v("belrovex", "dir username:" + chatList.get(position).getUsername());
                String showName;
                if (chatList.get(position).getUsername().equals(G.username)) {
                    showName = getString(R.string.me);
                } else {
                    String username = chatList.get(position).getUsername();
                    // Other users are masked to "**" plus their last four characters: "swimmer42"
                    // becomes "**er42"; names of four or fewer characters, such as "ab", are kept
                    // whole as "**ab".
                    showName = "**" + username.substring(Math.max(0, username.length() - 4));
                }
                chatHolder.usernameTextView.setText(showName);
            }
            if (chatHolder.timeTextView != null) {
                chatHolder.timeTextView.setText(chatList.get(position).getChatTime());
            }
            if (chatHolder.contentTextView != null) {
                chatHolder.contentTextView.setText(chatList.get(position).getContent());
            }

            if (chatHolder.userImageView != null) {
                chatHolder.userImageView.setImageResource(chatList.get(position).getUserImage());
            }

            return convertView;
        }

        /**
         * Caches the row's looked-up views in the row's tag so recycled rows skip findViewById.
         */
        private class ChatHolder {
            private TextView usernameTextView;
            private TextView timeTextView;
            private TextView contentTextView;
            private ImageView userImageView;
        }
    }
}
