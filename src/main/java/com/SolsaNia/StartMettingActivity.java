/*
 * Screen for creating a new meeting or sending the summary of a stored one; the launching intent's
 * action string decides which. onCreate fills the form in one of two ways: from extras handed back
 * by SummaryActivity ("targ"), or by fetching a stored meeting from the server ("amend", "back"),
 * in which case it locks the time, title and type controls. The type dropdown fetches type names
 * into mlist, which a popup lists through MettAdapter, and picking one stores its id in tid. The
 * add image hands the form to SummaryActivity to collect target and plan, and submitting sends the
 * form as URL-encoded JSON to one of two endpoints, again chosen by the action. All requests share
 * one lazily created Volley queue, which onDestroy stops.
 */
package com.SolsaNia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaNia.adapter.StartMettAdapter;
import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.appcontext.URLS;
import com.SolsaNia.common.AndUtils;
import com.SolsaNia.timer.CustomDatePicker;
import com.SolsaNia.utils.Metting;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartMettingActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,PopupWindow.OnDismissListener{
	
	private ImageView addImg;
	private TextView backTv;
	private RelativeLayout relativeLayout;
	private RelativeLayout reLayout;
	private TextView timeTv;
	private Button btntime;
	private EditText mettingStyleEt;
	private TextView styleTv;
	private ImageView swipleImg;
	private ListView startList;
	private StartMettAdapter staAdapter;
	private TextView tvputIn;
	private TextView tvjiyao ;
	private MettAdapter adapter;
	/**
	 * Backs the type popup; the adapter and initPopup both work on this same list object.
	 */
	private ArrayList<Metting> mlist=new ArrayList<Metting>();
	private PopupWindow mPopup;
	private boolean mInitPopup;
	/**
	 * True while the type popup is open; onDismiss resets it.
	 */
	private boolean mShowing;
	/**
	 * Holds at most one Metting, carrying the target and plan that startList shows.
	 */
	private ArrayList<Metting> mettings=new ArrayList<Metting>();
	private CustomDatePicker picker;
	/**
	 * Holds the type id picked in the popup, the meeting id after showActivity, or the tid extra;
	 * getjson refuses to submit while it is null and sends it as "mid" in amend mode or "tempid"
	 * otherwise.
	 */
	private String tid=null;
	/**
	 * Template id of a meeting loaded from the server.
	 */
	private String sid;
	private String stylesname;
	/**
	 * Target and plan; they stay null until set from extras or the server, and until then they
	 * block submission.
	 */
	private String tar=null;
	private String pla=null;
	private boolean istrue;
	private RequestQueue queue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_metting);
		initViews();
		initPicker();
		Intent intent = getIntent();
		String action = intent.getAction();
		// The action string picks the mode; any other value leaves only the current time filled
		// in.
		if(action.equals("targ")){
			showList(intent);
			
		}
		else if(action.equals("amend")){
			String id = intent.getStringExtra("tid");
			showActivity(id);
			// Removing these listeners and the focus makes time, title and type read-only, and
			// tvjiyao replaces tvputIn as the submit button.
			btntime.setOnClickListener(null);
			mettingStyleEt.setOnClickListener(null);
			swipleImg.setOnClickListener(null);
			mettingStyleEt.setFocusable(false);
			mettingStyleEt.setFocusableInTouchMode(false);
			tvputIn.setVisibility(View.GONE);
			tvjiyao.setVisibility(View.VISIBLE);
			
		}else if(action.equals("back")){
			String id = intent.getStringExtra("tid");
			btntime.setOnClickListener(null);
			mettingStyleEt.setOnClickListener(null);
			swipleImg.setOnClickListener(null);
			mettingStyleEt.setFocusable(false);
			mettingStyleEt.setFocusableInTouchMode(false);
			tvputIn.setVisibility(View.VISIBLE);
			tvjiyao.setVisibility(View.GONE);
			showActivity(id);
		}
	}
	
	private void showActivity(final String id) {
		if(queue==null){
			queue=Volley.newRequestQueue(this);
		}
		// The meeting id travels as "mid"; the query values are concatenated without URL encoding.
		String url=URLS.GETMETTINGINFO+"?uid="+SPUtil.instance.getUid(this)+"&tid="+SPUtil.instance.getTid(this)+"&mid="+id;
		StringRequest request=new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject=new JSONObject(result);
					int code=jsonObject.getInt("errcode");
					// errcode 1 carries data; for any other code, "obj" is treated as a URL opened
					// in WorksecActivity, and this screen closes. The other two response handlers
					// follow the same pattern.
					if(code==1){
						// The value is discarded, but getBoolean throws JSONException when
						// "success" is missing, which skips the form update.
						jsonObject.getBoolean("success");
						JSONObject jsObject=jsonObject.getJSONObject("obj");
						// stime is milliseconds since the epoch, shown in the picker's pattern;
						// for example, 0 shows as 1970-01-01 00:00 in a UTC time zone.
						long time=jsObject.getLong("stime");
						Date date=new Date(time);
						SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
						String times=format.format(date);
						timeTv.setText(times);
						String title=jsObject.getString("title");
						mettingStyleEt.setText(title);
						String tname=jsObject.getString("tname");
						styleTv.setText(tname);
						// Records the server's type name so getjson can tell whether the user kept
						// this type.
						stylesname=tname;
						sid=jsObject.getString("tempid");
						// From here on, tid holds the meeting id rather than a type id.
						tid=id;
						if(mettings.size()!=0){
							mettings.clear();
						}
						Metting metting =new Metting();
						String mb=jsObject.getString("mb");
						String jh=jsObject.getString("jh");
						tar = mb;
						pla = jh;
						metting.setMettTarget(mb);
						metting.setMettPlan(jh);
						mettings.add(metting);
						staAdapter=new StartMettAdapter(mettings, StartMettingActivity.this);
						startList.setAdapter(staAdapter);
					}else{
						String object=jsonObject.getString("obj");	
						Intent intent = new Intent(StartMettingActivity.this, WorksecActivity.class);
						intent.putExtra("url", object);
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(StartMettingActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
			}
		});
		// One 30-second attempt with no retries.
		request.setRetryPolicy(new DefaultRetryPolicy(30*1000,0,1.0f));
		queue.add(request);
	}

	/**
	 * Restores the form from extras passed back by SummaryActivity; action extra 1 marks a meeting
	 * opened in amend mode, which the form returns to, with the same controls locked.
	 */
	private void showList(Intent intent) {
		String target=intent.getStringExtra("target");
		String plan = intent.getStringExtra("plan");
		int intExtra = intent.getIntExtra("action", 0);
		if(intExtra==1){
			// The intent is the activity's own, so rewriting its action makes the later getAction
			// checks in onClick, getjson and putin treat the screen as amend mode.
			intent.setAction("amend");
			btntime.setOnClickListener(null);
			mettingStyleEt.setOnClickListener(null);
			swipleImg.setOnClickListener(null);
			mettingStyleEt.setFocusable(false);
			mettingStyleEt.setFocusableInTouchMode(false);
			tvputIn.setVisibility(View.GONE);
			tvjiyao.setVisibility(View.VISIBLE);
		}
		if(mettings.size()!=0){
			mettings.clear();
		}
		tar = target;
		pla = plan;
		// A meeting loaded from the server comes back with its template id as "sid", and its type
		// name is the one restored below, so getjson still sends that template id.
		this.sid = intent.getStringExtra("sid");
		// When no sid came back, stylesname is null, so getjson never swaps tid for sid.
		stylesname = this.sid == null ? null : intent.getStringExtra("styles");
		tid = intent.getStringExtra("tid");
		// Overrides the current time that initPicker set.
		timeTv.setText(intent.getStringExtra("time"));
		mettingStyleEt.setText(intent.getStringExtra("mettingstyle"));
		styleTv.setText(intent.getStringExtra("styles"));
		Metting metting =new Metting();
		
		metting.setMettTarget(target);
		metting.setMettPlan(plan);
		mettings.add(metting);
		staAdapter=new StartMettAdapter(mettings, this);
		startList.setAdapter(staAdapter);
	}

	private void initViews() {
		addImg=(ImageView) findViewById(R.id.startmetting_addimg);
		backTv=(TextView) findViewById(R.id.startmetting_back);
		relativeLayout=(RelativeLayout) findViewById(R.id.startmetting_activity);
		timeTv=(TextView) findViewById(R.id.startmetting_showtime);
		tvjiyao=(TextView) findViewById(R.id.startmetting_putinjiyao);
		btntime=(Button) findViewById(R.id.startmetting_installtimebtn);
		mettingStyleEt=(EditText) findViewById(R.id.startmetting_themeedit);
		styleTv=(TextView) findViewById(R.id.startmetting_mettingsyle);
		swipleImg=(ImageView) findViewById(R.id.startmetting_xiala);
		reLayout=(RelativeLayout) findViewById(R.id.startmetting_relativelayout);
		startList=(ListView) findViewById(R.id.startmetting_list);
		tvputIn=(TextView) findViewById(R.id.startmetting_putin);
		
		// onCreate removes some of these listeners again in the locked modes.
		btntime.setOnClickListener(this);
		addImg.setOnClickListener(this);
		backTv.setOnClickListener(this);
		swipleImg.setOnClickListener(this);
		
		tvputIn.setOnClickListener(this);
		tvjiyao.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startmetting_back:
			Intent intent2=new Intent(this, MeetingActivity.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.startmetting_installtimebtn:
			// Opens the picker at the currently displayed time.
			picker.show(timeTv.getText().toString());
			break;
		case R.id.startmetting_xiala:
			// Each tap re-requests the type list; the popup built next shows whatever mlist holds
			// at that moment, so on the first tap it is empty until the response arrives and fills it.
			initPopup();
			// The first tap builds a fresh popup; a second tap dismisses it, and onDismiss clears
			// the flag.
			if (!mShowing) {
				showPopup();
				mShowing = true;
			} else {
				mPopup.dismiss();
			}
		break;
		case R.id.startmetting_addimg:
			// The title travels under "target", and SummaryActivity returns it as "mettingstyle".
			Intent intent=new Intent(this,SummaryActivity.class);
			intent.putExtra("target", mettingStyleEt.getText().toString());
			intent.putExtra("time", timeTv.getText().toString());
			// Action 1 lets showList restore amend mode when SummaryActivity sends the form back.
			if(getIntent().getAction().equals("amend")){
				intent.putExtra("action", 1);
			}
			intent.putExtra("style", styleTv.getText().toString());
			intent.putExtra("tid", tid);
			intent.putExtra("sid", sid);
			startActivity(intent);
			finish();
			break;
		case R.id.startmetting_putin:
			getjson();
			break;
		case R.id.startmetting_putinjiyao:
			getjson();
			break;
		default:
			break;
		}
	}
	/**
	 * Validates the form and builds the JSON body. Any empty displayed field, or a null tid, tar
	 * or pla, shows a toast and sends nothing. Amend mode sends only mb, jh and mid; otherwise it
	 * sends stime, title, tempid, mb and jh.
	 */
	private void getjson() {
		String time=timeTv.getText().toString();
		String mettstyle=mettingStyleEt.getText().toString();
		String style=styleTv.getText().toString();
		if(time.equals("")||mettstyle.equals("")||style.equals("")||tid==null||tar==null||pla==null){
			Toast.makeText(this, "请检查，您输入不完整", Toast.LENGTH_SHORT).show();
		}else{
			JSONObject jsonObject = new JSONObject();
			Intent intent = getIntent();
			if(intent.getAction().equals("amend")){
				try {
					jsonObject.put("mb", tar);
					jsonObject.put("jh", pla);
					jsonObject.put("mid", tid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// The displayed time string is converted by AndUtils.timeToMillis before sending.
				String times = AndUtils.timeToMillis(time);
				try {
					jsonObject.put("stime", times);
					jsonObject.put("title", mettstyle);
					// Example: a meeting loads with tname "A" and tempid "7". If the user picks no
					// new type, styleTv still shows "A", so tid becomes "7". If the user picks
					// another type, the text differs and tid keeps the picked id. The field stays
					// overwritten after the send.
					if(styleTv.getText().toString().equals(stylesname)){
						tid = sid;
					}
					jsonObject.put("tempid", tid);
					jsonObject.put("mb", tar);
					jsonObject.put("jh", pla);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String json=jsonObject.toString();
			putin(json);
		}
	}
	private void putin(String json) {
		try {
			
			// The whole JSON string is percent-encoded in UTF-8 so it fits in one query parameter.
			String str=URLEncoder.encode(json,"utf-8");
			if(queue==null){
				queue=Volley.newRequestQueue(this);
			}
				String url = null;
			final Intent intent = getIntent();
			// Amend mode posts the summary to SAVEMETTINGJY; every other mode creates the meeting
			// through SETUPMETT.
			if(intent.getAction().equals("amend")){
				 url =URLS.SAVEMETTINGJY+"?uid="+SPUtil.instance.getUid(this)+"&tid="+SPUtil.instance.getTid(this)+"&json="+str;
			}else{
			url=URLS.SETUPMETT+"?uid="+SPUtil.instance.getUid(this)+"&tid="+SPUtil.instance.getTid(this)+"&json="+str;
			}
			StringRequest request=new StringRequest(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					try {
						JSONObject jsonObject=new JSONObject(result);
						int code=jsonObject.getInt("errcode");
						if(code==1){
							boolean success=jsonObject.getBoolean("success");
							// On success, amend mode returns to MeetingActivity, while creation
							// opens the returned URL in WorksecActivity with "metting" set to 1.
							// On failure, the server's msg is shown and the form stays.
							if(success){
								if(intent.getAction().equals("amend")){
									Toast.makeText(StartMettingActivity.this, "发送纪要成功", Toast.LENGTH_SHORT).show();
									Intent meetingIntent = new Intent(StartMettingActivity.this, MeetingActivity.class);
									startActivity(meetingIntent);
									finish();
								}else{
								String object=jsonObject.getString("obj");
								Intent intent = new Intent(StartMettingActivity.this, WorksecActivity.class);
								intent.putExtra("url", object);
								intent.putExtra("metting", 1);
								startActivity(intent);
								finish();
								}
							}else{
								String msg=jsonObject.getString("msg");
								Toast.makeText(StartMettingActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						}else{
							String object=jsonObject.getString("obj");
							Intent intent = new Intent(StartMettingActivity.this, WorksecActivity.class);
							intent.putExtra("url", object);
							startActivity(intent);
							finish();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(StartMettingActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
				}
			});
			request.setRetryPolicy(new DefaultRetryPolicy(30*1000,0,1.0f));
			queue.add(request);
			
			
		} catch (UnsupportedEncodingException e) {
		
			e.printStackTrace();
		}
		
	}
	//加载会议类型列表
	private void initPopup() {
		if(queue==null){
			queue=Volley.newRequestQueue(this);
		}
		String url =URLS.GETMETTSTYLE+"?uid="+SPUtil.instance.getUid(this)+"&tid="+SPUtil.instance.getTid(this);
			StringRequest request=new StringRequest(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					try{
						JSONObject jsonObject=new JSONObject(result);
						int code=jsonObject.getInt("errcode");
						if(code==1){
							boolean success=jsonObject.getBoolean("success");
							if(success){
							// mlist is refilled in place because MettAdapter holds this same list
							// object; the adapter is told once it is refilled.
							if(mlist!=null){
								mlist.clear();
							}
							JSONArray	jsonArray=jsonObject.getJSONArray("obj");
							// Each entry needs "name" and "id". A missing key throws inside the
							// loop, and the catch below leaves mlist filled only up to that entry,
							// with the adapter not notified.
							for(int i=0;i<jsonArray.length();i++){
								JSONObject json=jsonArray.getJSONObject(i);
								Metting metting=new Metting();
								String name=json.getString("name");
								metting.setMettingstyle(name);
								String id=json.getString("id");
								metting.setMettingId(id);
								mlist.add(metting);
							}
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
							}else{
								String msg=jsonObject.getString("msg");
								Toast.makeText(StartMettingActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						}else{
							String object=jsonObject.getString("obj");
							Intent intent = new Intent(StartMettingActivity.this, WorksecActivity.class);
							intent.putExtra("url", object);
							startActivity(intent);
							finish();
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(StartMettingActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
				}
			});
			request.setRetryPolicy(new DefaultRetryPolicy(30*1000,0,1.0f));
			queue.add(request);
			
			
		
	}

	/**
	 * Builds a new PopupWindow on each call. It is as wide as reLayout and half as tall as the
	 * screen root, and sits 10 pixels up so it overlaps the anchor.
	 */
	protected void showPopup() {
		View contentView = View.inflate(this, R.layout.listview,null);
		ListView listView=(ListView) contentView.findViewById(R.id.listview_list);
		// The adapter wraps mlist itself, so a later refill and notifyDataSetChanged update the
		// open list.
		adapter = new MettAdapter(mlist, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		int width=reLayout.getWidth();
		int height=relativeLayout.getHeight()/2;
		mPopup = new PopupWindow(this);
		mPopup.setContentView(contentView);
		mPopup.setWidth(width);
		mPopup.setHeight(height);
		mPopup.setOutsideTouchable(true);
		// Setting a background drawable lets outside touches dismiss the popup.
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setOnDismissListener(this);
		mPopup.showAsDropDown(reLayout, 0, -10);
	}
	
	/**
	 * Sets the time to now and builds the picker, limited to the range from a fixed start to four
	 * years after now.
	 */
	private void initPicker() {
		//默认显示当前时间
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String t = format.format(new Date());
		timeTv.setText(t);
		Calendar end = Calendar.getInstance();
		// The picker's upper bound is four years after now.
		end.add(Calendar.YEAR, 4);
		
		// 实例化
		picker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time) { // 回调接口，获得选中的时间
				timeTv.setText(time);
			}
		}, "2016-01-01 00:00", format.format(end.getTime())); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行

		picker.setIsLoop(true); // 允许循环滚动

		picker.showSpecificTime(true);
	}
	
	//点击选择一个会议类型
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mlist directly, since the adapter shows that list in order. tid
		// takes the picked type's id.
		Metting meet=mlist.get(position);
		String style=meet.getMettingstyle();
		styleTv.setText(style);
		tid=meet.getMettingId();
		mPopup.dismiss();
	}
	//添加适配器
	public class MettAdapter extends BaseAdapter{
		ArrayList<Metting> arrayList;
		Context context;
		public MettAdapter( ArrayList<Metting> arrayList,Context context){
			this.arrayList=arrayList;
			this.context=context;
		}
		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View contentView=convertView;
			MettingViewHolder holder=null;
			// A row is inflated only when no recycled view exists; its TextView is cached in the
			// tag for reuse.
			if(contentView==null){
				holder=new MettingViewHolder();
				contentView = View.inflate(StartMettingActivity.this, R.layout.listitem,null);
				holder.txView=(TextView) contentView.findViewById(R.id.listitem_text);
				contentView.setTag(holder);
			}else{
				holder=(MettingViewHolder) contentView.getTag();
			}
			Metting meet=arrayList.get(position);
			holder.txView.setText(meet.getMettingstyle());
			return contentView;
		}
	}
	class MettingViewHolder{
		TextView txView;
	}
	@Override
	public void onDismiss() {
		mShowing=false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared queue so pending requests are no longer dispatched once the screen is
		// gone.
		if(queue!=null){
			queue.stop();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to MeetingActivity with the literal action string "null" and finishes
		// this screen; the event is still passed to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this, MeetingActivity.class);
			intent.setAction("null");
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
