/*
 * Shows a refreshable list of rooms fetched from a server and opens a room screen when one is
 * tapped. onCreate reads the version code, sets up the username, the UI handler and the list
 * adapter, then starts the first load; the refresh button repeats that load. loadingRoomList shows
 * a progress dialog and sends an HTTP GET whose callbacks turn the reply into a Message code for
 * uiHandler. The handler dismisses the dialog and either renders the rooms or shows a toast.
 * roomListData is the same list the SimpleAdapter reads, so renderRoomList edits it in place and
 * then notifies the adapter.
 */
package com.belrovex.learnswim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomListActivity extends Activity {

	/**
	 * Created in onCreate with a 10 second timeout, and used by loadingRoomList for every request.
	 */
	AsyncHttpClient asyncHttpClient;
	
	Button btnRefreshRoomList;
	ListView lvRoomList;
	/**
	 * Non-null only while a load is showing: loadingRoomList creates it only when null, so
	 * repeated refresh taps reuse one dialog.
	 */
	ProgressDialog loadingRoomListProgressDialog;
	/**
	 * Backing list shared with the list adapter; each entry holds an "id" and a "title" string,
	 * and renderRoomList replaces its contents.
	 */
	ArrayList<Map<String, Object>> roomListData;
	/**
	 * Receives codes 1 to 3 from the HTTP callbacks so that dialog and list changes run on the
	 * thread that created it in onCreate.
	 */
	Handler uiHandler;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private boolean destroyed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_list);
		
		try {
			// GET_CONFIGURATIONS is passed, but only versionCode is read from the result.
			versionCode = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (Exception e) {
            Log.e("belrovex", "get version code fail");
        }
		
		// The same preferences file holds the "gender" int that checkToSelectGender reads and
		// writes through editor.
		preferences = getSharedPreferences("refer", Activity.MODE_PRIVATE); //private mode
		this.editor = preferences.edit();
		
		initUsername();
		// uiHandler and roomListData must exist before loadingRoomList runs at the end of
		// onCreate, because the callbacks and renderRoomList use both.
		initUIHandler();
		initLVRoomList();
		
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(10 * 1000);
		
		btnRefreshRoomList = (Button)findViewById(R.id.btnRefreshRoomList);
		
		btnRefreshRoomList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingRoomList();
			}
		});
		
		Button btnBack = (Button)findViewById(R.id.btn_back);
		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RoomListActivity.this.finish();
			}
			
		});
		
		// Loads on each onCreate, so the list fills without a tap on the refresh button.
		loadingRoomList();
	}
	
	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the value onOptionsItemSelected matches to finish the screen.
		menu.add(0, 1, 1, "退出");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
        super.onOptionsItemSelected(item);
        // Other ids fall through, and the method still returns true for them.
        switch (item.getItemId()) {
        case 1:
            finish();
            break;
          }
		return true;
    }
	
	@Override
    public void onResume() {
        super.onResume();
        // Resume and pause are reported to the analytics agent in the matching lifecycle
        // callbacks.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);    
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
	
    /**
     * Runs after each successful load, but shows the dialog only while the stored gender is 0, the
     * default when nothing was saved. The first item stores 1 and the second stores 2; for
     * example, tapping the female entry writes 2, and later loads skip the dialog. The preselected
     * index 0 stores nothing until a tap.
     */
    private void checkToSelectGender() {
    	if (preferences.getInt("gender", 0) == 0) {
    		final String[] items = new String[] {
    			getString(R.string.gender_male),
    			getString(R.string.gender_female)	
    		};
    		new AlertDialog.Builder(RoomListActivity.this).setTitle(getString(R.string.gender_select_title))
						              .setIcon(android.R.drawable.ic_dialog_info)
						              .setSingleChoiceItems(items, 0, 
						                new DialogInterface.OnClickListener() {
						     
						                public void onClick(DialogInterface dialog, int which) {
						                    Log.v("belrovex", "which:" + which);
						                    if (which == 0) {
						                		RoomListActivity.this.editor.putInt("gender", 1);
						                	} else {
						                		RoomListActivity.this.editor.putInt("gender", 2);
						                	}
						                	// commit writes synchronously, so the value is saved
						                	// before the dialog is dismissed.
						                	RoomListActivity.this.editor.commit();
						                	
						                    if (dialog != null) {
							                	try {
						                            dialog.dismiss();
						                        } catch (Exception e) {
						                            Log.e("belrovex", "alert dialog dismiss fail");
						                        }
						                    }
						                }
						              }
						    ).show();
    	}
    }
	
	private void initUsername() {
        
        // Runs only while G.username is null, so an existing value is kept. A device id "123"
        // gives "android-123"; a null id gives "android-" plus a random UUID, which differs on
        // each run that reaches this branch.
        if (G.username == null) {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            
            String tmDevice = tm.getDeviceId();
            
            if (tmDevice == null) {
                tmDevice = UUID.randomUUID().toString();
            }
            
            G.username = "android-" + tmDevice;
            
            Log.v("belrovex", G.username);
            Log.v("belrovex", getPackageName());
        }
    }
	
	private void initLVRoomList() {
		roomListData = new ArrayList<Map<String, Object>>();
		lvRoomList = (ListView)findViewById(R.id.lv_room_list);
		
		// Maps each entry's "title" to text1 in room_item_choice; "id" is not shown but is read
		// back on click.
		SimpleAdapter adapter = 
				new SimpleAdapter(this, roomListData, R.layout.room_item_choice, new String[] {
		                 "title" }, new int[] {
		                 android.R.id.text1	 }
        );
		
		lvRoomList.setAdapter(adapter);
		
		lvRoomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position,
					long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>)adapterView.getItemAtPosition(position);
				
				Log.v("belrovex", "room id:" + map.get("id"));
				
				Intent intent = new Intent(RoomListActivity.this, RoomActivity.class);
                 
                Bundle bundle = new Bundle();
                // Both values go to RoomActivity as strings under room_id and room_title.
                bundle.putString("room_id", map.get("id").toString());
                bundle.putString("room_title", map.get("title").toString());
                intent.putExtras(bundle);
                
                RoomListActivity.this.startActivity(intent);
			}
			
		});
	}
	
	private void initUIHandler() {
	    uiHandler = new Handler() {

	        @Override
	        public void handleMessage(Message msg) {
	        	
	        	// Codes: 1 means the room list arrived, 2 means the server returned a nonzero ret
	        	// or the request failed, 3 means the reply lacked an int ret or a room_list array.
	        	// Every case nulls the dialog so the next load builds a new one. A reply that comes
	        	// after the screen is destroyed has no window to show in and is dropped.
	        	if (destroyed) {
	        		return;
	        	}
	        	switch (msg.what) {
	        	case 1:
	        		
	        		if (loadingRoomListProgressDialog != null) {
	        			try {
	        		        loadingRoomListProgressDialog.dismiss();
	        		    } catch (Exception e) {
	        		        Log.e("belrovex", "fail to dismiss loadingRoomListProgressDialog");
	        		    } finally {
	        		        loadingRoomListProgressDialog = null;
	        		    }
	        		}
	        		
	        		// The list holds the one JSONArray that onSuccess packed at index 0.
	        		ArrayList<?> list = msg.getData().getParcelableArrayList("list");
	        		JSONArray jsonRoomList = (JSONArray) list.get(0);
	        		
	        		renderRoomList(jsonRoomList);
	        		// The gender prompt comes after the list is rendered, so it appears over the
	        		// loaded rooms.
	        		checkToSelectGender();
	        		
	        		break;
	        	case 2:
	        		
	        		if (loadingRoomListProgressDialog != null) {
	        			try {
	        		        loadingRoomListProgressDialog.dismiss();
	        		    } catch (Exception e) {
	        		        Log.e("belrovex", "fail to dismiss loadingRoomListProgressDialog");
	        		    } finally {
	        		        loadingRoomListProgressDialog = null;
	        		    }
	        		}
	        		
	        		toastMsg(getString(R.string.load_room_list_fail_msg));
	        		
	        		break;
	        	case 3:
	        		
	        		if (loadingRoomListProgressDialog != null) {
	        			try {
	        		        loadingRoomListProgressDialog.dismiss();
	        		    } catch (Exception e) {
	        		        Log.e("belrovex", "fail to dismiss loadingRoomListProgressDialog");
	        		    } finally {
	        		        loadingRoomListProgressDialog = null;
	        		    }
	        		}
	        		
	        		toastMsg(getString(R.string.parse_room_list_fail_msg));
	        		
	        		break;
	        	}
	        }   
	    };
	}
	
	private void renderRoomList(JSONArray jsonRoomList) {
		// Clearing first makes a refresh replace the rows rather than append to them.
		roomListData.clear();

		for (int i = 0;i < jsonRoomList.length(); i++) {
			// An object lacking "id" or "title" throws here and is skipped, while the rest are
			// still added. For example, three objects where the second lacks "title" yield two
			// rows, because the map is added only after both reads succeed.
			try {
				JSONObject msg_object = jsonRoomList.getJSONObject(i);

				Map<String, Object> map = new HashMap<String, Object>();
				
				map.put("id", msg_object.getString("id"));
	            map.put("title", msg_object.getString("title"));
	            
	            roomListData.add(map);
	            
	            Log.v("belrovex", msg_object.getString("title"));

			} catch (Exception e) {
				Log.e("belrovex", "json_room_list getString fail");
	        } 
		}
		
		SimpleAdapter sa = (SimpleAdapter)lvRoomList.getAdapter();
        // The adapter holds this same list, so the in-place edits show only after this notify.
        sa.notifyDataSetChanged();
        
		// Scrolls to the last row.
		lvRoomList.setSelection(roomListData.size() - 1);
	}
	
	/**
	 * Stays 0 when the package lookup in onCreate throws, and that 0 is then sent as "version".
	 */
	int versionCode = 0;
	
	private void toastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
	
	/**
	 * Each call sends a new request even if one is still pending; all of them share the one
	 * progress dialog.
	 */
	private void loadingRoomList() {
		if (loadingRoomListProgressDialog == null) {
			loadingRoomListProgressDialog = new ProgressDialog(this);
			loadingRoomListProgressDialog.setMessage(getString(R.string.loading_room_list_msg));
			loadingRoomListProgressDialog.show();
		}
		
		RequestParams params = new RequestParams();
		
		// Version, package name and default locale go out as query parameters, for example
		// version=12, locale_lang=en and locale_country=US.
		params.put("version", String.valueOf(versionCode));
		params.put("package", getPackageName());
		
		Locale locale = Locale.getDefault();
		params.put("locale_lang", locale.getLanguage());
		params.put("locale_country", locale.getCountry());
		
		asyncHttpClient.get("http://api.example/room/list", params, new JsonHttpResponseHandler() {

            
            // Called with the parsed reply object. A missing or non-int "ret" throws into the
            // catch and sends code 3.
            public void onSuccess(JSONObject jsonObject) {
            	
            	int ret;
        		
				try {
					
					ret = jsonObject.getInt("ret");
					
					Log.v("belrovex", String.valueOf(ret));
					
					Message msg = new Message();
					
					// Any nonzero ret sends code 2 without reading room_list.
					if (ret != 0) {
	            		
						msg.what = 2;
						uiHandler.sendMessage(msg);
						
	            		Log.e("belrovex", String.valueOf(ret));
	            		
	            	} else {
	            		
            			Bundle data = new Bundle();
            			
            			// A missing or non-array room_list after ret 0 also throws into the catch
            			// and sends code 3.
            			JSONArray json_msg_list = jsonObject.getJSONArray("room_list");
            			
            			// the list only travels inside this process, so it is never parceled
            			ArrayList list = new ArrayList();
            			list.add(json_msg_list);
            			
            			data.putParcelableArrayList("list", list);
            			
	            		msg.setData(data);
	            		msg.what = 1;
	            		uiHandler.sendMessage(msg);
	            	}
				} catch (Exception e) {
					Log.e("belrovex", "not int");
					
					Message msg = new Message();
					msg.what = 3;
					uiHandler.sendMessage(msg);
				}
            	
            }
            
            // The superclass handling runs first, then code 2 makes the handler dismiss the dialog
            // and show the load-failure toast.
            protected void handleFailureMessage(Throwable e, String responseBody){
            	Log.e("belrovex", "handle fail:" + responseBody);
            	super.handleFailureMessage(e, responseBody);
            	
            	Message msg = new Message();
        		msg.what = 2;
        		uiHandler.sendMessage(msg);
            }
        });
	}
}
