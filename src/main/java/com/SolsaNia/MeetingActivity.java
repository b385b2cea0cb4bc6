/*
 * Shows the current user's meeting list from a server and routes each meeting to its next screen.
 * onCreate calls initViews, whose getIntnet request fills meList; setadapter then attaches the
 * adapter, the per-view-type swipe menu and the row and menu listeners. Tapping a row whose state
 * is "2", or entering an invite code the server accepts, leads through savelog to
 * BoardRoomActivity. All four request methods share the queue that getIntnet creates, and
 * onDestroy stops it. Each response is read the same way: errcode 1 with success true is handled,
 * success false shows "msg", and any other errcode opens WorksecActivity with "obj" as its url.
 */
package com.SolsaNia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaNia.adapter.MettingAdapter;
import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.appcontext.URLS;
import com.SolsaNia.swipemenuListView.SwipeMenu;
import com.SolsaNia.swipemenuListView.SwipeMenuCreator;
import com.SolsaNia.swipemenuListView.SwipeMenuItem;
import com.SolsaNia.swipemenuListView.SwipeMenuListView;
import com.SolsaNia.utils.Metting;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingActivity extends Activity implements View.OnClickListener {

	private TextView backTv;
	private Button mettingBtn,joinBtn;
	private Context context;
	private String imagepath;
	private String sid;
	private SwipeMenuListView listView;
	private MettingAdapter adapter;
	/**
	 * Sent as the num query parameter of the list request; it starts at 1 and nothing in this
	 * class reassigns it.
	 */
	private int page=1;
	private LinearLayout matchLayout;
	private int lastPageFlag=0;
	// 此对象放入adapter
	private ArrayList<Metting> meList = new ArrayList<Metting>();
	/**
	 * Created lazily by getIntnet, which initViews calls before any listener exists, so getjy,
	 * validate and savelog always find it non-null.
	 */
	private RequestQueue queue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);
		context = this;
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		mettingBtn=(Button) findViewById(R.id.metting_launch);
		joinBtn=(Button) findViewById(R.id.metting_join);
		backTv=(TextView) findViewById(R.id.metting_back);
		matchLayout=(LinearLayout) findViewById(R.id.demo_seematch);
		listView= (SwipeMenuListView) findViewById(R.id.metting_list);
		// The request is asynchronous, so the click listeners below are wired before the response
		// arrives, while the list is still empty.
		getIntnet();
		mettingBtn.setOnClickListener(this);
		joinBtn.setOnClickListener(this);
		backTv.setOnClickListener(this);
		matchLayout.setOnClickListener(this);
	}


	/***
	 * 网络
	 */
	private void getIntnet() {
		// 创建一个RequestQueue对象  
		if (queue == null) {
			// The null check lets the reload from validate reuse the same queue instead of
			// building a second one.
			queue = Volley.newRequestQueue(this);
		}
		// 定义目标地址  
		String url = URLS.GETMETTLIST+"?uid="+SPUtil.instance.getUid(this)
				+"&tid="+SPUtil.instance.getTid(this)+"&pagenum="+5+"&num="+page;  
		// 创建一个StringRequest对象  
		StringRequest request = new StringRequest(
				url, new Response.Listener<String>() {  
					@Override  
					public void onResponse(String result) {  
						// 此处为请求成功的回调函数  
						try {
							// A body that is not JSON, or lacks a key read with getInt, getBoolean
							// or getString, throws JSONException; the catch below only prints it,
							// with no toast.
							JSONObject jsonObject=new JSONObject(result);
							int code=jsonObject.getInt("errcode");
							if(code==1){
								boolean success=jsonObject.getBoolean("success");
								if (success) {
									JSONObject jsObject=jsonObject.getJSONObject("obj");
									// Clearing first makes a reload replace the list rather than
									// append to it.
									if(meList.size()!=0){meList.clear();}
									boolean lastPage=jsObject.getBoolean("lastPage");
									// When "lastPage" is true the "see more" layout is hidden.
									// lastPageFlag mirrors the flag as 1 or 0.
									if(lastPage){
										lastPageFlag=1;
										matchLayout.setVisibility(View.GONE);
									}else{
										lastPageFlag=0;
										matchLayout.setVisibility(View.VISIBLE);
									}
									// If any element lacks one of the keys read below, the loop
									// stops at that element and setadapter is not reached, so
									// meList keeps only the items parsed before it.
									JSONArray array=jsObject.getJSONArray("list");
									for(int i=0;i<array.length();i++){
										JSONObject json=array.getJSONObject(i);
										Metting metting=new Metting();
										metting.setMettingId(json.getString("id"));
										String status=json.getString("status");
										String style=json.getString("type");
										String talk=json.getString("ispro");
										metting.setMettingState(status);
										// "ispro" is stored through setMettingstyle and "type"
										// through setTargetStyle; onMenuItemClick reads them back
										// with getMettingstyle and getTargetStyle.
										metting.setMettingstyle(talk);
										metting.setTargetStyle(style);
										metting.setMettingTheme(json.getString("title"));
										metting.setMettingRoom(json.getString("roomnum"));
										metting.setMettingImagepath(json.getString("imgpath"));
										meList.add(metting);
									}
									// Runs after each successful load, so the adapter, swipe menu
									// creator and listeners are all rebuilt every time.
									setadapter();
								}else{
									String msg=jsonObject.getString("msg");
									Toast.makeText(MeetingActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							}else{
								String object=jsonObject.getString("obj");
								Intent intent=new Intent(MeetingActivity.this, WorksecActivity.class);
								intent.putExtra("url", object);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}  
				}, new Response.ErrorListener() {      @Override  
					public void onErrorResponse(VolleyError arg0) {  
						// 此处为请求失败的回调函数  
						Toast.makeText(MeetingActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
					}  
				});
		// Volley's DefaultRetryPolicy takes a timeout in ms, a retry count and a backoff
		// multiplier, so this is a 30-second timeout with no retries. A failed request shows a toast.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f)); 
		// 将StringRequest对象添加进RequestQueue里面  
		queue.add(request);  
	}
	/*
	 * 设置适配器
	 */
	protected void setadapter() {
		// The adapter receives meList itself, the same list the listeners below index by position.
		adapter = new MettingAdapter(meList, context);
		listView.setAdapter(adapter);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Called with a menu for one view type; all four items are built every time, but only
			// those added in the switch appear, and onMenuItemClick's index counts them in the
			// order addMenuItem adds them.
			@Override
			public void create(SwipeMenu menu) {
				// create "report" item
				SwipeMenuItem speechItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				speechItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
						0xC9, 0xCE)));
				// set item width
				speechItem.setWidth(dp2px(90));
				// set item title
				speechItem.setTitle("报告");
				// set item title fontsize
				speechItem.setTitleSize(18);
				// set item title font color
				speechItem.setTitleColor(Color.WHITE);
				// create "forward" item
				SwipeMenuItem relayItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				relayItem.setBackground(new ColorDrawable(Color.rgb(249,
						63, 37)));
				// set item width
				relayItem.setWidth(dp2px(90));
				// set item title
				relayItem.setTitle("转发");
				// set item title fontsize
				relayItem.setTitleSize(18);
				// set item title font color
				relayItem.setTitleColor(Color.WHITE);
				// create "amend" item
				SwipeMenuItem amendItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				amendItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
						0xC9, 0xCE)));
				// set item width
				amendItem.setWidth(dp2px(90));
				// set item title
				amendItem.setTitle("修改");
				// set item title fontsize
				amendItem.setTitleSize(18);
				// set item title font color
				amendItem.setTitleColor(Color.WHITE);
				// create "summary" item
				SwipeMenuItem seeItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				seeItem.setBackground(new ColorDrawable(Color.rgb(0xC9,0xC9, 0xCE)));
				// set item width
				seeItem.setWidth(dp2px(90));
				// set item title
				seeItem.setTitle("纪要");
				// set item title fontsize
				seeItem.setTitleSize(18);
				// set item title font color
				seeItem.setTitleColor(Color.WHITE);
				// add items to menu by view type
				switch (menu.getViewType()) {
				// View types 0 and 2 get two items, types 1 and 3 get one, and any other type gets
				// no swipe menu.
				case 0:
					menu.addMenuItem(speechItem);
					menu.addMenuItem(seeItem);
					break;
				case 1:
					menu.addMenuItem(seeItem);
					break;
				case 2:
					menu.addMenuItem(amendItem);
					menu.addMenuItem(relayItem);
					break;
				case 3:
					menu.addMenuItem(relayItem);
					break;
				default:
					break;
				}
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position is used directly as an index into meList, which is also the list the
				// adapter was built from.
				Metting mt=meList.get(position);

				// Only state "2" enters the meeting through savelog; "1" and every other value
				// only show a toast.
				if(mt.getMettingState().equals("2")){
					savelog(mt.getMettingRoom(),mt.getMettingId());
				}else if(mt.getMettingState().equals("1")){
					
					Toast.makeText(MeetingActivity.this, "会议未开始，请确认会议时间", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MeetingActivity.this, "会议已结束，请左滑查看或发送纪要", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// set creator
		listView.setMenuCreator(creator);

		// step 2. listener item click event

		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {

				// These locals shadow the sid and imagepath fields, so each tap reads the tapped
				// meeting's values.
				Metting mett=meList.get(position);
				String sid=mett.getMettingId();
				String imagepath=mett.getMettingImagepath();
				// The outer switch selects by the row's view type, the inner one by the tapped
				// item's position in that menu.
				switch (menu.getViewType()) {
				case 0:
					switch (index) {
					case 0:
						// The report opens only when "ispro" is "1". Otherwise a short toast
						// appears.
						if(mett.getMettingstyle().equals("1")){
							Intent intent =new Intent(MeetingActivity.this,TalkActivity.class);
							intent.putExtra("tid", sid);
							startActivity(intent);
						}else{
							Toast.makeText(MeetingActivity.this, "报告暂未生成，请稍候", Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						Intent intent=new Intent(MeetingActivity.this, StartMettingActivity.class);
						// The "amend" action, together with the meeting id in "tid", tells
						// StartMettingActivity to edit an existing meeting, unlike the "null"
						// action used by the launch button.
						intent.setAction("amend");
						intent.putExtra("tid", sid);
						startActivity(intent);
						// finish() takes this list off the back stack, so going back from the edit
						// screen does not return to it.
						finish();
						break;
					}
					break;
				case 1:
					switch (index) {
					case 0:
						getjy(sid);
						break;
					}
					break;
				case 2:
					// For view type 2, menu taps do something only when the stored "type" value is
					// "1"; otherwise both items do nothing.
					if(mett.getTargetStyle().equals("1")){
						switch (index) {
						case 0:
							Intent intent=new Intent(MeetingActivity.this, StartMettingActivity.class);
							intent.putExtra("tid", sid);
							intent.setAction("amend");
							startActivity(intent);
							finish();
							break;
						case 1:
							// When imagepath is null, the tap does nothing and this screen stays
							// open.
							if(imagepath!=null){
								Intent intent2=new Intent(MeetingActivity.this, WorksecActivity.class);
								intent2.putExtra("url", imagepath);
								intent2.putExtra("metting", 1);
								startActivity(intent2);
								finish();
							}
							break;
						}}
					break;
				case 3:
					switch (index) {
					case 0:
						if(imagepath!=null){
							Intent intent2=new Intent(MeetingActivity.this, WorksecActivity.class);
							intent2.putExtra("url", imagepath);
							intent2.putExtra("metting", 1);
							startActivity(intent2);
							finish();
						}
						break;
					}
					break;
				}
			}
		});
	}
	/*
	 * 获取纪要路径
	 */
	protected void getjy(String id) {
		// The listener below captures this final copy, because the id parameter itself is not
		// final.
		final String mettint_id=id;
		// 定义目标地址  
		String url = URLS.GETMETTINGINFO+"?uid="+SPUtil.instance.getUid(this)
				+"&tid="+SPUtil.instance.getTid(this)+"&mid="+id;  
		// 创建一个StringRequest对象  
		StringRequest request = new StringRequest(  
				url,  
				new Response.Listener<String>() {  
					@Override  
					public void onResponse(String result) {  
						// 此处为请求成功的回调函数  
						try {
							JSONObject jsonObject=new JSONObject(result);
							int code=jsonObject.getInt("errcode");
							if(code==1){
								boolean success=jsonObject.getBoolean("success");
								if (success) {
									// Only success is checked; the summary screen gets the meeting
									// id as "tid" and nothing else from the response.
									Intent intent=new Intent(MeetingActivity.this, SummaryedActivity.class);
									intent.putExtra("tid", mettint_id);
									startActivity(intent);
								}else{
									String msg=jsonObject.getString("msg");
									Toast.makeText(MeetingActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							}else{
								String object=jsonObject.getString("obj");
								Intent intent=new Intent(MeetingActivity.this, WorksecActivity.class);
								intent.putExtra("url", object);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}  
				}, new Response.ErrorListener() {      @Override  
					public void onErrorResponse(VolleyError arg0) {  
						// 此处为请求失败的回调函数  
						Toast.makeText(MeetingActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
					}  
				});
		// Same policy as the list request: a 30-second timeout, no retries, and a toast on
		// failure.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f)); 
		// 将StringRequest对象添加进RequestQueue里面  
		queue.add(request);  
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.metting_back:// 返回键
			// Matches the Back key handling in onKeyDown: open MainActivity, then close this
			// screen.
			Intent intent =new Intent(MeetingActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.demo_seematch:
			// Reached through the "see more" layout, which the list response hides once lastPage
			// is true.
			Intent intent2=new Intent(this, MatchMettingActivity.class);
			startActivity(intent2);
			break;
		case R.id.metting_join:// 加入会议
			// Final so the dialog's button listener can read what was typed after the dialog
			// closes.
			final EditText edit = new EditText(MeetingActivity.this);
			AlertDialog.Builder builder = new AlertDialog.Builder(MeetingActivity.this);
			builder.setTitle("请输入邀请码");
			builder.setView(edit);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// An empty entry is still sent; the server decides whether the code is valid.
					String num= edit.getText().toString();
					validate(num);
				}
			});
			// A null listener makes the cancel button just close the dialog.
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.metting_launch:// 创建会议
			Intent mettintn=new Intent(this, StartMettingActivity.class);
			// The literal string "null" is the action, which StartMettingActivity receives in
			// place of "amend" when a new meeting is created.
			mettintn.setAction("null");
			startActivity(mettintn);
			break;

		}
	}
	/*
	 * 验证码
	 */
	protected void validate(String num) {
		// 定义目标地址  
		String url = URLS.GETVALNUM+"?uid="+SPUtil.instance.getUid(this)
				+"&tid="+SPUtil.instance.getTid(this)+"&n"+"um="+Uri.encode(num);  
		// 创建一个StringRequest对象  
		StringRequest request = new StringRequest(  
				url,  
				new Response.Listener<String>() {  
					@Override  
					public void onResponse(String result) {  
						// 此处为请求成功的回调函数  
						try {
							JSONObject jsonObject=new JSONObject(result);
							int code=jsonObject.getInt("errcode");
							if(code==1){
								boolean success=jsonObject.getBoolean("success");
								if (success) {
									JSONObject jsObject=jsonObject.getJSONObject("obj");
									String id=jsObject.getString("id");
									String room=jsObject.getString("roomnum");
									// An accepted code joins through the same path as tapping a
									// row in state "2": savelog with the room and id taken from
									// the response.
									savelog(room,id);
								}else{
									String msg=jsonObject.getString("msg");
									Toast.makeText(MeetingActivity.this, msg, Toast.LENGTH_SHORT).show();
									// A rejected code toasts the server message and then reloads
									// the list.
									getIntnet();
								}
							}else{
								String object=jsonObject.getString("obj");
								Intent intent=new Intent(MeetingActivity.this, WorksecActivity.class);
								intent.putExtra("url", object);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}  
				}, new Response.ErrorListener() {      @Override  
					public void onErrorResponse(VolleyError arg0) {  
						// 此处为请求失败的回调函数  
						Toast.makeText(MeetingActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
					}  
				});
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f)); 
		// 将StringRequest对象添加进RequestQueue里面  
		queue.add(request);  

	}



	/*
	 * 日志
	 */
	protected void savelog(final String room,final String id) {
		// 定义目标地址  
		String url = URLS.GETUSERLOG+"?uid="+SPUtil.instance.getUid(this)
				+"&tid="+SPUtil.instance.getTid(this)
				+"&mid="+id
				+"&type="+2;
		// 创建一个StringRequest对象  
		StringRequest request = new StringRequest(  
				url,  
				new Response.Listener<String>() {  
					@Override  
					public void onResponse(String reString) {  
						// 此处为请求成功的回调函数  
						try {
							JSONObject jsonObject=new JSONObject(reString);
							int errcode =jsonObject.getInt("errcode");
							if(errcode==1){
								boolean success=jsonObject.getBoolean("success");
								if (success) {
									JSONObject jsObject=jsonObject.getJSONObject("obj");
									// ownerUid holds the meeting's "uid". If it
									// equals the stored user id, isme is 1, which marks the
									// current user as the owner; otherwise isme is 2.
									int ownerUid=jsObject.getInt("uid");
									// BoardRoomActivity gets the room, the server's title and num,
									// the meeting id, a "metting" flag of 1, and isme.
									Intent intent=new Intent(MeetingActivity.this, BoardRoomActivity.class);
									intent.putExtra("room",room);
									intent.putExtra("title", jsObject.getString("title"));
									intent.putExtra("num", jsObject.getInt("num"));
									intent.putExtra("id", id);
									intent.putExtra("metting", 1);
									int uid=SPUtil.instance.getUid(MeetingActivity.this);
									if(ownerUid==uid){
										intent.putExtra("isme",1);
									}else{
										intent.putExtra("isme", 2);
									}
									startActivity(intent);
									// On success this screen closes, so the board room screen
									// replaces it.
									finish();
								}else{
									String msg=jsonObject.getString("msg");
									Toast.makeText(MeetingActivity.this, msg, Toast.LENGTH_SHORT).show();
								}

							}else{
								// Same fallback as the other requests: any errcode other than 1
								// opens WorksecActivity with "obj" as its url.
								String object=jsonObject.getString("obj");
								Intent intent=new Intent(MeetingActivity.this, WorksecActivity.class);
								intent.putExtra("url", object);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}  
				}, new Response.ErrorListener() {      @Override  
					public void onErrorResponse(VolleyError arg0) {  
						// 此处为请求失败的回调函数  
						Toast.makeText(MeetingActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
					}  
				});
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f)); 
		// 将StringRequest对象添加进RequestQueue里面  
		queue.add(request);  
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers, so requests still queued are not processed once the
		// activity is gone; queue is non-null because initViews ran in onCreate.
		queue.stop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is redirected to MainActivity instead of the usual pop, and this screen is
		// finished.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent =new Intent(MeetingActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		// Every key returns false here, including Back after the redirect above.
		return false;
	}

	private int dp2px(int dp) {
		// Scales by the display density, so 90 dp becomes 180 px at density 2.0; the cast drops
		// any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}
}
