/*
 * Shows a paged list of contacts fetched from a server. The user can search it, sort it by four
 * keys in alternating directions, edit or delete entries through a swipe menu, dial a number, and
 * open web pages in WorksecActivity. getInternet builds the list URL from queryMode, page and the
 * four direction flags. Its response handler then fills the shared arrayList that the adapter
 * displays. Only queryMode 0 pages: scrolling to the footer increments page and appends the next
 * page, while the other modes clear arrayList before adding the reply. The uid and tid read from
 * SPUtil go into every server request.
 */
package com.SolsaNia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaNia.adapter.NameAdapter;
import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.appcontext.URLS;
import com.SolsaNia.common.OnClick;
import com.SolsaNia.swipemenuListView.SwipeMenu;
import com.SolsaNia.swipemenuListView.SwipeMenuCreator;
import com.SolsaNia.swipemenuListView.SwipeMenuItem;
import com.SolsaNia.swipemenuListView.SwipeMenuListView;
import com.SolsaNia.swipemenuListView.SwipeMenuListView.OnMenuItemClickListener;
import com.SolsaNia.utils.Friends;
import com.SolsaNia.view.Spview;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 姓名列表的Activity在此
 * 
 * */
public class NameListActivity extends Activity implements Spview,
		OnClickListener, OnClick, OnScrollListener {

	private TextView Tvback; // 返回
	private TextView addresslist; // 从通信录中添加
	private ImageView addImg; // 直接添加
	private TextView titleTv; // 提示语的文字
	private TextView textAdd; // 当数据为空的时候提示添加
	private TextView Tvsousuo; // 搜索
	private EditText edit; // 搜索编辑框
	private LinearLayout scoreLayout; // 根据活力值排序
	private LinearLayout nameLayout; // 根据姓名（字母）排序
	private LinearLayout timeLayout; // 根据时间排序
	private LinearLayout linkupLayout;
	private SwipeMenuListView list;
	private NameAdapter adapter;
	private TextView tv;
	/**
	 * One past the last visible row, stored by onScroll; onLoad uses it to scroll back to the rows
	 * seen before a page was added.
	 */
	private int visibleItemCount;
	public LayoutInflater inflater;
	public View loadmoreView;

	/**
	 * Shared backing list: the response in getInternet fills it, the adapter shows it, and the
	 * swipe menu, click and check index it by list position, so it must stay in step with the
	 * adapter rows.
	 */
	private ArrayList<Friends> arrayList = new ArrayList<Friends>();
	AlertDialog.Builder dialog;
	/**
	 * Sent as num; set back to 1 by every onClick, search and delete, and increased only by
	 * onLoad.
	 */
	private int page = 1; // 页数
	/**
	 * Set when the server's pageNumber equals totalPage in mode 0, or when a page comes back empty
	 * through loadComplete.
	 */
	public boolean lastPageReached = false;
	/**
	 * Created once and reused by every load.
	 */
	private ProgressDialog thisdialog;
	private RequestQueue queue;
	/**
	 * 0 is plain paging, 1 is search, and 2 to 5 sort by the score, name, time and linkup layouts;
	 * it is chosen in onClick and by the search box.
	 */
	private int queryMode = 0; // 标识按照什么排序
	/**
	 * Each direction flag picks the sign of ordernum in getInternet and is flipped after the
	 * request is built, so repeated taps alternate; the first tap on scoreLayout sends ordernum=1
	 * and the second sends -1.
	 */
	private boolean scoreOrderPositive = true; // 标识活力值排序循环
	private boolean nameOrderPositive = true; // 标识姓名排序循环
	private boolean timeOrderPositive = true; // 标识创建时间循环
	private boolean linkupOrderPositive = true;

	/**
	 * Main-thread handler that hides the footer after the no-more-data notice.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_list);
		initViews();
	}

	private void initViews() {
		Tvback = (TextView) findViewById(R.id.name_back);
		addresslist = (TextView) findViewById(R.id.name_friends);
		Tvsousuo = (TextView) findViewById(R.id.name_sousuo);
		titleTv = (TextView) findViewById(R.id.name_toast);
		edit = (EditText) findViewById(R.id.name_edit);
		addImg = (ImageView) findViewById(R.id.name_add);
		textAdd = (TextView) findViewById(R.id.namelist_add);
		scoreLayout = (LinearLayout) findViewById(R.id.name_paixu1);
		nameLayout = (LinearLayout) findViewById(R.id.name_paixu2);
		timeLayout = (LinearLayout) findViewById(R.id.name_paixu3);
		linkupLayout = (LinearLayout) findViewById(R.id.name_paixu4);
		list = (SwipeMenuListView) findViewById(R.id.name_list);
		inflater = LayoutInflater.from(this);
		// The footer serves as both the loading indicator and the no-more-data notice, and stays
		// hidden until the user scrolls to the end.
		loadmoreView = inflater.inflate(R.layout.match, null);
		tv = (TextView) loadmoreView.findViewById(R.id.match_tv);
		loadmoreView.setVisibility(View.GONE);
		list.setOnScrollListener(this);
		// The footer is added before setAdapter, which ListView before API 19 requires.
		list.addFooterView(loadmoreView);
		// The first page is requested before the adapter exists; Volley delivers the reply later,
		// after the next line has assigned adapter for notifyDataSetChanged.
		getInternet();
		adapter = new NameAdapter(arrayList, this, this, this);
		list.setAdapter(adapter);
		addresslist.setOnClickListener(this);

		// 设置侧滑菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Every row gets two 90dp buttons, and the order in which they are added fixes the
			// index values handled in onMenuItemClick: 0 is edit, 1 is delete.
			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(201, 201,
						206)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("编辑");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		list.setMenuCreator(creator);

		list.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				// position indexes arrayList directly, matching the adapter rows.
				Friends friend = arrayList.get(position);
				final String id = friend.getId();
				switch (index) {
				case 0:
					// Edit opens the entry's web form in WorksecActivity and closes this screen.
					String url = "http://v.sample.example/information/index?tid="
							+ SPUtil.instance.getTid(NameListActivity.this)
							+ "&uid=" + SPUtil.instance.getUid(NameListActivity.this)
							+ "&id=" + id;
					Intent intent1 = new Intent(NameListActivity.this,
							WorksecActivity.class);
					intent1.putExtra("url", url);
					intent1.putExtra("action", 1);
					startActivity(intent1);
					finish();
					break;
				case 1:
					// Delete asks for confirmation first; only the positive button calls
					// getDelete, with the id captured above.
					dialog = new Builder(NameListActivity.this);
					dialog.setTitle("温馨提示");
					dialog.setMessage("确定要删除吗？");
					dialog.setNegativeButton("取消", null);
					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									getDelete(id);
								}
							});
					dialog.create().show();
					break;
				}
			}
		});

		// Row taps do nothing.
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		Tvback.setOnClickListener(this);
		addImg.setOnClickListener(this);
		Tvsousuo.setOnClickListener(this);
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Done on the keyboard runs a search from page 1 in mode 1, which sends the box
				// text as search and replaces the list with the reply.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					queryMode = 1;
					page = 1;
					getInternet();
					// A new adapter over the same arrayList is attached, and the reply later
					// refills that list.
					adapter = new NameAdapter(arrayList, NameListActivity.this,
							NameListActivity.this,
							NameListActivity.this);
					list.setAdapter(adapter);
				}
				// Returning true consumes every editor action, including ones other than Done.
				return true;
			}

		});

		scoreLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		linkupLayout.setOnClickListener(this);
	}

	/**
	 * Asks the server to delete the entry with this id. On errcode 1 it clears the list and
	 * reloads page 1 in the current queryMode; otherwise it opens the URL the server returns in
	 * obj.
	 */
	private void getDelete(String id) {
		String url = URLS.GETDELTE + "?id=" + id + "&uid="
				+ SPUtil.instance.getUid(NameListActivity.this) + "&tid="
				+ SPUtil.instance.getTid(NameListActivity.this);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							int error = jsonObject.getInt("errcode");
							if (error == 1) {
								Toast.makeText(NameListActivity.this, "删除成功", Toast.LENGTH_LONG)
										.show();
								page = 1;
								if (arrayList != null) {
									arrayList.clear();
								}
								getInternet();
								adapter = new NameAdapter(arrayList,
										NameListActivity.this,
										NameListActivity.this,
										NameListActivity.this);
								list.setAdapter(adapter);
							} else {
								// Any other errcode carries a page URL in obj, which opens in
								// WorksecActivity without closing this screen.
								String object = jsonObject.getString("obj");
								Intent intent = new Intent(
										NameListActivity.this,
										WorksecActivity.class);
								intent.putExtra("url", object);
								intent.putExtra("action", 1);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
		// A 30-second timeout with zero retries keeps a slow delete from being sent twice.
		request.setRetryPolicy(new DefaultRetryPolicy(30000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// queue was created by the first getInternet call in initViews, so it exists by the time a
		// delete can be chosen.
		queue.add(request);
	}

	// 获取网络数据的时候
	private void getInternet() {
		// One ProgressDialog and one RequestQueue are created lazily and reused across calls.
		if (thisdialog == null) thisdialog = new ProgressDialog(NameListActivity.this);
		thisdialog.setMessage("loading...");
		thisdialog.show();
		if (queue == null) queue = Volley.newRequestQueue(NameListActivity.this);
		String url = null;
		int uid = SPUtil.instance.getUid(NameListActivity.this);
		int tid = SPUtil.instance.getTid(NameListActivity.this);
		// Every mode sends uid, tid and num=page. Mode 1 adds the URL-encoded search text, and
		// modes 2 to 5 add ordernum 1 to 4, negated when that mode's flag is false. For example,
		// mode 3 with nameOrderPositive false on page 1 ends with num=1&ordernum=-2.
		switch (queryMode) {
		case 0:
			url = URLS.GETADDRESSLIST + "?uid=" + uid + "&tid=" + tid
					+ "&num=" + page;
			break;
		case 1:
			String sertch = edit.getText().toString();
			url = URLS.GETADDRESSLIST + "?uid=" + uid + "&tid=" + tid
					+ "&num=" + page + "&search=" + URLEncoder.encode(sertch);
			break;
		case 2:
			if (scoreOrderPositive) {
				url = URLS.GETADDRESSLIST + "?uid=" + uid + "&tid=" + tid
						+ "&num=" + page + "&ordernum=" + 1;
			} else {
				url = URLS.GETADDRESSLIST + "?uid=" + uid + "&tid=" + tid
						+ "&num=" + page + "&ordernum=" + "-1";
			}
			break;
		case 3:
			if (nameOrderPositive) {
				url = URLS.GETADDRESSLIST + "?uid=" + uid + "&tid=" + tid
						+ "&num=" + page + "&ordernum=" + 2;
			} else {
				url = URLS.GETADDRESSLIST + "?uid=" + uid + "&tid=" + tid
						+ "&num=" + page + "&ordernum=" + "-2";
			}
			break;
		case 4:
			if (timeOrderPositive) {
				url = URLS.GETADDRESSLIST + "?uid=" + uid + "&tid=" + tid
						+ "&num=" + page + "&ordernum=" + 3;
			} else {
				url = URLS.GETADDRESSLIST + "?uid=" + uid + "&tid=" + tid
						+ "&num=" + page + "&ordernum=" + "-3";
			}
			break;
		case 5:
			if (linkupOrderPositive) {
				url = URLS.GETADDRESSLIST + "?uid=" + uid + "&tid=" + tid
						+ "&num=" + page + "&ordernum=" + 4;
			} else {
				url = URLS.GETADDRESSLIST + "?uid=" + uid + "&tid=" + tid
						+ "&num=" + page + "&ordernum=" + "-4";
			}
			break;
		}
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							int errcode = jsonObject.getInt("errcode");
							// errcode 1 is success: obj holds isnull and wxts, and obj1 holds
							// list, totalPage and pageNumber.
							if (errcode == 1) {
								thisdialog.dismiss();
								JSONObject json = jsonObject
										.getJSONObject("obj");
								// isnull shows or hides the prompt asking the user to add entries.
								boolean isEmpty = json.getBoolean("isnull");
								if (isEmpty) {
									textAdd.setVisibility(View.VISIBLE);
								} else {
									textAdd.setVisibility(View.GONE);
								}
								// The hint text is taken from the first page only.
								if (page == 1) {
									titleTv.setText(json.getString("wxts"));
								}
								JSONObject object = jsonObject
										.getJSONObject("obj1");
								JSONArray array = object.optJSONArray("list");
								int total = object.getInt("totalPage");
								int num = object.getInt("pageNumber");
								// Non-paging modes replace the list with this reply. Mode 0
								// appends, and it marks the end when pageNumber equals totalPage,
								// for example page 3 of 3.
								if (queryMode != 0) {
									if (arrayList != null) {
										arrayList.clear();
									}
								} else {
									if (num == total) {
										lastPageReached = true;
									}
								}
								// An empty page in any mode calls loadComplete, which removes the
								// footer for good.
								if (array.length() == 0) {
									loadComplete();
								}
								for (int i = 0; i < array.length(); i++) {
									JSONObject jobObject = array
											.getJSONObject(i);
									// sumscore maps to number, change to path and changenum to
									// style; check later reads style to choose status 0 or 1.
									Friends friends = new Friends();
									friends.setId(jobObject.getString("id"));
									friends.setNumber(jobObject
											.getInt("sumscore"));
									friends.setName(jobObject
											.getString("name"));
									friends.setTime(jobObject
											.getString("ctime"));
									friends.setPath(jobObject
											.getString("change"));
									friends.setPhone(jobObject
											.getString("phone"));
									friends.setStyle(jobObject
											.getInt("changenum"));
									arrayList.add(friends);
								}
								adapter.notifyDataSetChanged();
							} else {
								// Any other errcode sends the user to the page URL in obj and
								// closes this screen.
								thisdialog.dismiss();
								String object = jsonObject.getString("obj");
								Intent intent = new Intent(
										NameListActivity.this,
										WorksecActivity.class);
								intent.putExtra("url", object);
								intent.putExtra("action", 1);
								startActivity(intent);
								finish();

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network failure only closes the dialog and leaves the list as it was.
						thisdialog.dismiss();
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(30000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	@Override
	public void click(int position) {
		Friends friends = arrayList.get(position);
		String phone = friends.getPhone();
		// ACTION_DIAL only fills the number into the dialer, so no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		// page is reset before the switch, so every button restarts paging; the sort cases rely on
		// this to fetch page 1.
		page = 1; // 排序从第一页开始
		switch (v.getId()) {
		case R.id.name_back:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.name_friends:
			// From API 23 contacts access is a runtime permission, so the address book opens only
			// when the SPUtil call flag or the phoneis preference is 1.
			if (Build.VERSION.SDK_INT >= 23) {
				SharedPreferences preferences = getSharedPreferences("phone",
						Context.MODE_PRIVATE);
				int call = preferences.getInt("phoneis", 0);
				if (SPUtil.instance.getCall(NameListActivity.this) == 1
						|| call == 1) {
					Intent intent1 = new Intent(this,
							AddressListActivity.class);
					startActivity(intent1);
				} else {
					Toast.makeText(NameListActivity.this, "抱歉，请开启通讯录权限", Toast.LENGTH_LONG)
							.show();
				}
			} else { // below 23 the permission comes with the install
				startActivity(new Intent(this, AddressListActivity.class));
			}
			break;
		case R.id.name_sousuo:
			// Swaps the search label for the edit box, focuses it and forces the keyboard open.
			Tvsousuo.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
			edit.setFocusable(true);
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();
			this.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			break;
		case R.id.name_add:
			String url = "http://v.sample.example/information/index?tid="
					+ SPUtil.instance.getTid(NameListActivity.this) + "&uid="
					+ SPUtil.instance.getUid(NameListActivity.this);
			Intent intent1 = new Intent(NameListActivity.this,
					WorksecActivity.class);
			intent1.putExtra("url", url);
			intent1.putExtra("action", 1);
			startActivity(intent1);
			finish();
			break;
		case R.id.name_paixu1:
			queryMode = 2;
			// The URL is built before the flag flips, so this tap uses the current direction and
			// the next tap uses the opposite one.
			if (scoreOrderPositive) {
				getInternet();
				scoreOrderPositive = false;
			} else {
				getInternet();
				scoreOrderPositive = true;
			}
			break;
		case R.id.name_paixu2:
			queryMode = 3;
			// Same toggle as the score sort, with ordernum 2 or -2.
			if (nameOrderPositive) {
				getInternet();
				nameOrderPositive = false;
			} else {
				getInternet();
				nameOrderPositive = true;
			}
			break;
		case R.id.name_paixu3:
			queryMode = 4;
			// Same toggle, with ordernum 3 or -3.
			if (timeOrderPositive) {
				getInternet();
				timeOrderPositive = false;
			} else {
				getInternet();
				timeOrderPositive = true;
			}
			break;
		case R.id.name_paixu4:
			queryMode = 5;
			// Same toggle, with ordernum 4 or -4.
			if (linkupOrderPositive) {
				getInternet();
				linkupOrderPositive = false;
			} else {
				getInternet();
				linkupOrderPositive = true;
			}
			break;
		}

	}

	@Override
	public void check(int posotion) {
		Friends friends = arrayList.get(posotion);
		String id = friends.getId();
		// status is 0 when the entry's style is 0 and 1 for any other value; in both cases the
		// Situation page opens and this screen closes.
		if (friends.getStyle() == 0) {
			String url = "http://v.sample.example/information/Situation?id=" + id
					+ "&status=0&tid="
					+ SPUtil.instance.getTid(NameListActivity.this) + "&uid="
					+ SPUtil.instance.getUid(NameListActivity.this);
			Intent intent1 = new Intent(this, WorksecActivity.class);
			intent1.putExtra("url", url);
			intent1.putExtra("action", 1);
			startActivity(intent1);
			finish();
		} else {
			String url = "http://v.sample.example/information/Situation?id=" + id
					+ "&status=1&tid="
					+ SPUtil.instance.getTid(NameListActivity.this) + "&uid="
					+ SPUtil.instance.getUid(NameListActivity.this);
			Intent intent1 = new Intent(this, WorksecActivity.class);
			intent1.putExtra("url", url);
			intent1.putExtra("action", 1);
			startActivity(intent1);
			finish();
		}
	}

	/**
	 * 滚动事件，以及加载更多
	 * 
	 * **/

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, a first visible row of 10 with 8 rows visible stores 18.
		this.visibleItemCount = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the last row, the footer, in view and in
		// queryMode 0; search and sorted results are never paged.
		if (view.getLastVisiblePosition() == view.getCount() - 1
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& queryMode == 0) {
			// At the end, a notice shows for 1.5 s and then hides.
			if (lastPageReached) {
				loadmoreView.setVisibility(View.VISIBLE);
				tv.setText("没有更多数据了...");
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadmoreView.setVisibility(View.GONE);
					}
				}, 1500);
			} else {
				loadmoreView.setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	public void onLoad() {
		// After 1.5 s, fetches the next page into arrayList.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) return; // the screen was left within the delay
				// 判断adapter是否已经实例化 没有的话，实例
				if (adapter == null) {
					page = 1;
					getInternet();
					adapter = new NameAdapter(arrayList,
							NameListActivity.this,
							NameListActivity.this,
							NameListActivity.this);
					list.setAdapter(adapter);
				} else {
					page++; // 加载下一页数据
					getInternet();
					adapter.updateView(arrayList);
					// Reattaching the adapter returns the list to the top, so setSelection moves
					// it back near the last row seen; a visibleItemCount of 18 selects row 17.
					list.setAdapter(adapter);
					list.setSelection(visibleItemCount - 1);// 设置显示在当前加载数据的位置
				}
				loadmoreView.setVisibility(View.GONE);
			}
		}, 1500);

	}

	public void loadComplete() {
		// Ends paging: hides and removes the footer and sets the flag that onScrollStateChanged
		// checks.
		loadmoreView.setVisibility(View.GONE);
		lastPageReached = true; // an empty page: no more data
		invalidateOptionsMenu();
		list.removeFooterView(loadmoreView);
	}

	// 系统返回键的控制
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always starts MainActivity and closes this screen instead of using the default back
		// behavior.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// queue is set by the first getInternet call in initViews, so it exists here.
		queue.stop();
	}

	/**
	 * 左滑菜单使用，单位为dp
	 * */
	private int dp2px(int dp) {
		// Converts dp to pixels using the screen density and truncates the result; 90dp at density
		// 2.0 gives 180px.
		return (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics());
	}
}
