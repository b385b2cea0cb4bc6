/*
 * Runs the app's main screen, a three-page ViewPager of work, assistant and profile fragments
 * switched by a custom bottom bar, under a title that can change the current team. On creation it
 * registers for push, loads the user's teams from the local database, records whether the contacts
 * provider answered, wires the views, registers a broadcast receiver, and asks the server whether
 * messaging was set up. Network calls go through Volley or AsyncTask subclasses that post form
 * fields and act on a JSON reply on the UI thread. SPUtil holds the shared state: user id, team id
 * and name, the last notice id seen, and flags. Switching teams rewrites that state and broadcasts
 * so the fragments reload.
 */
package com.SolsaNia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaNia.adapter.FragmentAdapter;
import com.SolsaNia.appcontext.MyApplication;
import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.appcontext.URLS;
import com.SolsaNia.common.RestartApp;
import com.SolsaNia.model.PhoneNumber;
import com.SolsaNia.model.Teams;
import com.SolsaNia.utils.DBHelper;
import com.SolsaNia.utils.HttpUtils;
import com.SolsaNia.utils.PhoneInfoUtil;
import com.SolsaNia.utils.StringUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the tab bar, the title and the notice button all go
 * through the single onClick switch.
 */
@SuppressLint("NewApi") 
public class MainActivity extends FragmentActivity implements View.OnClickListener{

	private ViewPager viewPager;
	private MyApplication context;
	/**
	 * Page indices must match the order in which initView adds the fragments: work, assistant, me.
	 */
	public static final int TAB_WORK = 0;
	public static final int TAB_ZHAOSHANG = 1;
	public static final int TAB_ME = 2;
	/**
	 * Written only by the page-change listener. initView reads it as the first page while it is
	 * still 0.
	 */
	private int currentPageIndex;
	/**
	 * Registered in initReceiver and unregistered in onDestroy; the two calls must stay paired.
	 */
	private SendDataReceiver receiver;
	private TextView tv_title;
	private TextView tv_gg;
	private LinearLayout ll_work;
	private LinearLayout ll_me;
	private LinearLayout ll_zhaoshang;

	private ImageView iv_work;
	private ImageView iv_vxin;
	private ImageView iv_me;
	private ImageView iv_zhaoshang;
	private TextView tv_work;
	private TextView tv_vxin;
	private TextView tv_me;
	private TextView tv_zhaoshang;
	private TextView tv_unread;

	private ArrayList<PhoneNumber> pList = new ArrayList<PhoneNumber>();
	private PhoneInfoUtil pUtil;
	private String json = "";
	private String downurl = "";
	/**
	 * Newest notice id from the server, set by getIsnow. Tapping the notice button saves it as the
	 * id the user has seen.
	 */
	private int ggid = 0;//公告
	private Boolean istrue = true;
	private PopupWindow window;
	private ListView lv_team;
	private DBHelper db;
	/**
	 * Teams of the current user, loaded in initTeam. The title click, TeamAdapter and the popup's
	 * item handler all index into it.
	 */
	private List<Teams> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters. initTeam must run before initView so the team name is stored before the
		// title reads it. context must be set before initNumber, which queries through it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 开启logcat输出
		XGPushConfig.enableDebug(this, true);

		// callpack is a field initialised when the object is built, so it is already set here. It
		// only logs the token or the error code.
		XGPushManager.registerPush(this.getApplicationContext(), callpack);

		pUtil = new PhoneInfoUtil(this);
		db = new DBHelper(this);
		initTeam();
		context = (MyApplication) getApplication(); 
		context.addActivity(this);
		initNumber();
		initView();
		initReceiver();
		initsaveIm();
		 
	}
	
 
	
	
	
	
	/**
	 * Sends a GET with the user id. If errcode is 1 and success is false, a dialog offers to log
	 * out and return to the welcome screen. Any other errcode opens WorksecActivity with the URL
	 * from obj. Request failures and parse errors produce no UI.
	 */
	private  void  initsaveIm(){
		RequestQueue loginQueue = Volley.newRequestQueue(MainActivity.this);
		String urlLogins = URLS.SAVEMESSAGEIM+"?uid="+SPUtil.instance.getUid(this);
		StringRequest stringRequests = new StringRequest(urlLogins,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// 成功逻辑
						try {
							JSONObject obi=new JSONObject(response);
							if(obi.getInt("errcode")==1){
								boolean islogin=obi.getBoolean("success");
								if(!islogin){
									AlertDialog.Builder dialogs = new AlertDialog.Builder(MainActivity.this);
									dialogs.setTitle("温馨提示!");
									dialogs.setMessage("您的通讯未能初始化成功，请重新登录以免影响使用");
									dialogs.setNegativeButton("取消", null);
									dialogs.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// A uid of 0 logs the user out before the welcome
											// screen starts. finish removes this screen from the
											// back stack.
											SPUtil.instance.setUid(MainActivity.this,0);
											Intent its=new Intent(MainActivity.this,WelcomActivity.class); 
											startActivity(its);
		 									finish();		 
										}
									});	
									dialogs.create().show();
								}
							}else{
								String url=obi.getString("obj");
								Intent it=new Intent(MainActivity.this,WorksecActivity.class);
								it.putExtra("url", url);
								startActivity(it);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				});
		// A 30 s timeout with 0 retries means a slow server gives a single failed attempt, which
		// the empty error listener drops.
		stringRequests.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		loginQueue.add(stringRequests);
			
	}
	
	

	/**
	 * 图片浏览
	 */
	private void browseImage() {
		File file = new File(Environment.getExternalStorageDirectory()+"/IMGPRO/temp.jpg");
		Intent it=new Intent(Intent.ACTION_VIEW);  
		Uri mUri = Uri.parse("file://" + file.getPath());
		it.setDataAndType(mUri, "image/*");
		startActivity(it);
		}

	/**
	 * Stores "phoneis" in the "phone" preferences: 1 if the contacts query returned a cursor, 2 if
	 * it returned null. Nothing is stored when READ_CONTACTS is not granted. No rows are read, and
	 * the cursor is closed at once.
	 */
	private void initNumber() {
		boolean flag = false;
		PackageManager pm = getPackageManager();
		// The permission is checked against this app's own package name.
		if (pm.checkPermission("android.permission.READ_CONTACTS",
				"com.SolsaNia") == PackageManager.PERMISSION_GRANTED) {
			flag = true;
		}
		if (flag) {
			Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
			if (cursor == null) {
				SharedPreferences perfers = getSharedPreferences("phone", Context.MODE_PRIVATE);
				perfers.edit().putInt("phoneis", 2).commit();
			} else {
				SharedPreferences perfers = getSharedPreferences("phone", Context.MODE_PRIVATE);
				perfers.edit().putInt("phoneis", 1).commit();
				pList.clear(); 
				cursor.close();
			}
		} 

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:// 点击团队标题
			// The team popup opens only with two or more teams, since one team leaves nothing to
			// switch to.
			if (list.size() > 1) {
				showPopupWindow();
			}
			break;
		case R.id.ll_work:
			viewPager.setCurrentItem(TAB_WORK);
			// Only the work tab shows the notice button and uses the team name as its title. The
			// other tabs hide the button and use fixed titles.
			tv_gg.setVisibility(View.VISIBLE);
			setWork();
			tv_title.setText(SPUtil.instance.getTname(this));
			break;
		case R.id.ll_zhaoshang:
			viewPager.setCurrentItem(TAB_ZHAOSHANG);
			tv_gg.setVisibility(View.GONE);
			setZhao();
			tv_title.setText("小助手");
			break;
		case R.id.ll_me:
			viewPager.setCurrentItem(TAB_ME);
			tv_gg.setVisibility(View.GONE);
			setMe();
			tv_title.setText("我的");
			break;
		case R.id.tv_gg:
			// Saving the newest id as seen means getIsnow lights the badge again only for a larger
			// id.
			SPUtil.instance.setGid(this,ggid);
			tv_gg.setBackgroundResource(R.drawable.ying_noshow);// 设置成无公告
			Intent intent = new Intent(this,NoticeActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 初始化view
	 * 
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_gg = (TextView) findViewById(R.id.tv_gg);
		tv_title.setText(SPUtil.instance.getTname(this));
		tv_title.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ll_work = (LinearLayout) findViewById(R.id.ll_work);
		ll_zhaoshang = (LinearLayout) findViewById(R.id.ll_zhaoshang);
		ll_me = (LinearLayout) findViewById(R.id.ll_me);
		iv_work = (ImageView) findViewById(R.id.iv_work);
		iv_zhaoshang = (ImageView) findViewById(R.id.iv_zhaoshang);
		iv_me = (ImageView) findViewById(R.id.iv_me);
		tv_work = (TextView) findViewById(R.id.tv_work);
		tv_me = (TextView) findViewById(R.id.tv_me);
		ll_work.setOnClickListener(this);
		ll_zhaoshang.setOnClickListener(this);
		ll_me.setOnClickListener(this);
		tv_gg.setOnClickListener(this);
		// A stored login flag of 12 shows the one-time "improved" prompt. showmsg then resets the
		// flag.
		int in = SPUtil.instance.getlogin(this);
		if (in == 12) {
			showmsg(in); 
		}
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new  WorkFragment());
		fragmentList.add(new ShangFragment());
		fragmentList.add(new MeFragment());
		FragmentAdapter fAdapter = new FragmentAdapter(
				getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(fAdapter);
		viewPager.setCurrentItem(currentPageIndex);
		// With the limit equal to the fragment count, all three fragments stay alive while the
		// user switches tabs.
		viewPager.setOffscreenPageLimit(fragmentList.size());
		addListener();
		// The version check and the notice fetch run only when the network is up. Otherwise a "no
		// network" dialog appears, and neither runs again until a team switch triggers another
		// notice fetch.
		if (context.isNetworkConnected()) {
			new getVersion().execute("http://im.app.example/api/get_phone_version");// 检测版本号
			new getIsnow().execute("http://im.app.example/api/isnow");// 获取公告
		}else{
			StringUtils.showDialog("无网络",this);
		}

	}

	private void showmsg(int in) {
		if (in == 12) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
			dialog.setTitle("温馨提示");
			dialog.setMessage("好消息，我们又改进啦，快去体验吧?");
			dialog.setNegativeButton("稍候", null);
			dialog.setPositiveButton("马上", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							dialog.dismiss();
							restartApp();
						}
					});
			// The flag is cleared before the dialog is shown, so the prompt appears once whichever
			// button the user picks.
			SPUtil.instance.setlogin(MainActivity.this, 0);
			dialog.create().show();
		}
	}

	public void restartApp() {
		// Hands off to RestartApp with a delay argument of 2000.
		RestartApp.restartAPP(MainActivity.this,2000);
	}

	/**
	 * 版本更新提示框
	 */
	private void showDialog(final String url) {
		// The dialog cannot be cancelled and has only a confirm button. Confirming opens the
		// download URL in a viewer, then System.exit ends the process.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("提示");
		builder.setMessage("监测到新版本，请立即更新");
		builder.setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intents = new Intent();
						intents.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intents.setData(content_url);
						startActivity(intents);
						System.exit(0);
					}
				});
		builder.create().show();
	}

	/**
	 * setWork, setZhao and setMe each set all three icons and the two labels, so only one tab
	 * looks selected. The middle tab changes only its icon.
	 */
	private void setWork() {
		iv_work.setImageDrawable(getResources().getDrawable(R.drawable.work_pressed));
		iv_zhaoshang.setImageDrawable(getResources().getDrawable(R.drawable.dahuixin));
		iv_me.setImageDrawable(getResources().getDrawable(R.drawable.me_normal));
		tv_work.setTextColor(getResources().getColor(R.color.main_display_color));
		tv_me.setTextColor(getResources().getColor(R.color.main_nomal_color));
	}

	private void setZhao() {
		iv_work.setImageDrawable(getResources().getDrawable(R.drawable.work_normal));
		iv_zhaoshang.setImageDrawable(getResources().getDrawable(R.drawable.dahongxin));
		iv_me.setImageDrawable(getResources().getDrawable(R.drawable.me_normal));
		tv_work.setTextColor(getResources().getColor(R.color.main_nomal_color));
		tv_me.setTextColor(getResources().getColor(R.color.main_nomal_color));
	}

	private void setMe() {
		iv_work.setImageDrawable(getResources().getDrawable(R.drawable.work_normal));
		iv_zhaoshang.setImageDrawable(getResources().getDrawable(R.drawable.dahuixin));
		iv_me.setImageDrawable(getResources().getDrawable(R.drawable.me_pressed));
		tv_work.setTextColor(getResources().getColor(R.color.main_nomal_color));
		tv_me.setTextColor(getResources().getColor(R.color.main_display_color));
	}

	private void addListener() {
		// Only the selected index is recorded. Swiping does not restyle the bottom bar or the
		// title; onClick does that.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				currentPageIndex = index;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public void setMsgUnread(boolean isUnread) {

	}

	/**
	 * 初始化团队
	 */
	private void initTeam() {

		// 获取团队
		list = db.getTeams(SPUtil.instance.getUid(this));
		// With several teams, the stored team's name is saved with a "^" suffix. With no teams, a
		// default studio name is saved. With exactly one, the stored name is left unchanged. For
		// example, tid 3 named "Sales" among two teams gives the title "Sales^".
		if (list.size() > 1) {  
			String groupname = db.getTname(SPUtil.instance.getTid(this));
			SPUtil.instance.setTname(this,groupname + "^"); // 设置团队名称
		} else if (list.size() != 1) {  
			SPUtil.instance.setTname(this,"工作室");  
		}

	}

	// 动态注册广播接收器
	private void initReceiver() {
		receiver = new SendDataReceiver();
		// Each broadcast of this custom action starts one upload of the push channel id.
		IntentFilter intentFilter2 = new IntentFilter("com.szdc.ying.senddata");// 接广播
		registerReceiver(receiver, intentFilter2);
	}

	class SendDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) { 
			new SendData().execute("http://im.app.example/api/set_user_channelId");// 发channel
		}
	}

	/**
	 * 上传channelId
	 */
	class SendData extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Posts uid, the stored channel id, type 2 and the app type as form fields to the
			// given URL.
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", SPUtil.instance.getUid(MainActivity.this) + "");
			map.put("channelId", SPUtil.instance.getChannelId(MainActivity.this));
			map.put("type", 2 + "");
			map.put("apptype", URLS.APPTYPE);
			return HttpUtils.submitPostData(map, "utf-8", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any reply that parses as JSON with success and msg counts as done. Only a parse
			// error, "err" or an empty reply shows a dialog.
			if (!result.equals("err") && result != null && !result.equals("")) {
				try {
					JSONObject ob = new JSONObject(result);
					Boolean isSuec = ob.getBoolean("success");
					String msg = ob.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
					StringUtils.showDialog("发送channelId失败", MainActivity.this);
				}
			} else {
				StringUtils.showDialog("连接服务器失败", MainActivity.this);
			}
		}
	}

	/**
	 * 显示团队Poupupwindow
	 */
	private void showPopupWindow() {
		LinearLayout popmenu = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.main_popmenu, null);
		// The popup's width is half the title bar's width. The window object is built on first use
		// and reused afterwards.
		int title_with = findViewById(R.id.tab_new_title).getWidth() / 2;
		lv_team = (ListView) popmenu.findViewById(R.id.lv_team);
		if (window == null) {
			window = new PopupWindow(this);
			window.setBackgroundDrawable(new BitmapDrawable());
			// 设置点击窗口外边窗口消失
			window.setFocusable(true);
			// 设置此参数获得焦点，否则无法点击
			window.setTouchable(true);
			window.setOutsideTouchable(true);
			window.setContentView(popmenu);
			window.setWidth(title_with);
			window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With width equal to title_with, xPOS works out to title_with/2. For example, a 720 px
		// bar gives width 360 and offset -180+360=180, so the popup spans 180 to 540, centred
		// under the bar.
		int xPOS = -window.getWidth() / 2 + title_with;
		window.showAsDropDown(findViewById(R.id.tab_new_title), xPOS, 4); 
		window.update();

		TeamAdapter group = new TeamAdapter();
		lv_team.setAdapter(group);
		lv_team.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Choosing a team stores its id and name and resets the seen notice id to 0, so
				// any notice of the new team lights the badge. It then refetches the notice state
				// and broadcasts three actions so the fragments reload.
				SPUtil.instance.setTid(MainActivity.this,list.get(arg2).getTid()); // 记录团队ID
				SPUtil.instance.setTname(MainActivity.this,list.get(arg2).getTname());
				SPUtil.instance.setGid(MainActivity.this,0);// 切换团队,将我的查看公告设置为0
				tv_title.setText(SPUtil.instance.getTname(MainActivity.this));
				new getIsnow().execute("http://im.app.example/api/isnow");
				// 找到各个fragment 发广播
				Intent workintent=new Intent("com.szdc.ying.workdata");
				Intent meintent=new Intent("com.szdc.ying.medata");
				Intent shangintent=new Intent("com.szdc.ying.shangdata");
				sendBroadcast(workintent);
				sendBroadcast(meintent);
				sendBroadcast(shangintent);
				window.dismiss();
			}
		});
	}

	/**
	 * 团队列表适配器
	 */
	class TeamAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; the team data is read straight from list in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder kept in the tag, which avoids repeating findViewById
			// for each row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_team, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(list.get(position).getTname());
			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_name;
	}

	class getVersion extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// Sends the installed version code with type 2. When success is true and isupdate is
			// 1, the URL in obj goes to the forced-update dialog.
			map.put("code", pUtil.getVersioncode());
			map.put("type", 2 + "");
			return HttpUtils.submitPostData(map, "utf-8", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!result.equals("err") && result != null && !result.equals("")) {
				try {
					JSONObject ob = new JSONObject(result);
					Boolean isSuec = ob.getBoolean("success");
					String msg = ob.getString("msg");
					if (isSuec) {
						int isupdate = ob.getInt("isupdate");// 是否更新 1 更新 0
																// 不更新
						if (isupdate == 1) {
							String url = ob.getString("obj");
							showDialog(url);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					StringUtils.showDialog("获取版本号：数据解析有误", MainActivity.this); // 弹出错误提示框
				}
			} else {
				StringUtils.showDialog("连接服务器失败", MainActivity.this);
			}
		}

	}

	/**
	 * 获取团队最新公告id
	 */
	class getIsnow extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// The notice check is scoped to the stored team id, so it must run after any team
			// switch has saved the new tid.
			map.put("tid", SPUtil.instance.getTid(MainActivity.this) + "");	
			return HttpUtils.submitPostData(map, "utf-8", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!result.equals("err") && result != null && !result.equals("")) {
				try {
					JSONObject ob = new JSONObject(result);
					Boolean isSuec = ob.getBoolean("success");
					String msg = ob.getString("msg");
					String gid=ob.getString("obj");
					// An obj of "null" or "" means there is no notice, and the badge is cleared.
					// Otherwise the id is kept in ggid, and the badge turns on only if the id is
					// above the seen id. For example, server 7 with seen 5 shows the badge, while
					// seen 7 leaves the background unchanged.
					if(!gid.equals("null") && !gid.equals("")){ 
						ggid=Integer.parseInt(gid);
						if(Integer.parseInt(gid)>SPUtil.instance.getGid(MainActivity.this)){
							tv_gg.setBackgroundResource(R.drawable.ying_isshow);//设置成有公告
						}
					}else{
						tv_gg.setBackgroundResource(R.drawable.ying_noshow);//设置成无公告
					}
	
				} catch (JSONException e) {
					e.printStackTrace(); 
					StringUtils.showDialog("获取公告：数据解析有误", MainActivity.this); // 弹出错误提示框
				} 
			} else {
				StringUtils.showDialog("连接服务器失败", MainActivity.this);
			}
		}

	}

	
	/**
	 * 按两次退出 程序
	 */
	private long exitTime = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean handled = false;
		System.out.println("点击了");
		// Back key-down events never reach super, so back does not close the screen directly. The
		// first press, or any press more than 2000 ms after the last stamp, shows a toast and
		// stamps exitTime. A second press within 2000 ms sets the app flag to 1 and asks
		// MyApplication to stop its activities. For example, presses at 0 and 1500 ms exit, while
		// presses at 0 and 2500 ms only show the toast twice.
		if (event.getAction() == KeyEvent.ACTION_DOWN) 
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				System.out.println("点击了1");
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					 SPUtil.instance.setapp(this, 1);
					context.stopActivity();
				}
			} else {
				// Other key-down events and every key-up event take the normal dispatch path.
				handled = super.dispatchKeyEvent(event);
			}
		else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	
	/**
	 * Push registration callback passed to registerPush in onCreate. Both outcomes only write to
	 * the log under the tag "TAG".
	 */
	XGIOperateCallback callpack=new XGIOperateCallback() {		
		@Override
		public void onSuccess(Object token, int code) {
			Log.e("TAG",token+"");			
		}		
		@Override
		public void onFail(Object token, int code, String msg) {
			Log.e("TAG",code+"");
		}
	};

}
