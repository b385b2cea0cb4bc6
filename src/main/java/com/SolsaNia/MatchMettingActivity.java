/*
 * Shows a paged list of meetings fetched from the server with Volley, with swipe menus whose
 * actions depend on each row's view type. initViews sends the request for page 1. Each answer is
 * parsed into Metting rows in arrayList, which the adapter wraps, and setadapter then wires the
 * click, swipe-menu and menu-action listeners. Scrolling to the bottom while idle either shows an
 * end-of-list footer or, through onLoad, moves page on and asks again. Taps and menu actions send
 * further requests or start other activities, and an errcode other than 1 in any answer opens
 * WorksecActivity with the returned obj as its url.
 */
package com.SolsaNia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

/**
 * Acts as its own back-button click listener and as the list's scroll listener.
 */
public class MatchMettingActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {
	private TextView tvBack;
	private SwipeMenuListView matchmettList;
	/**
	 * This same list object is passed to MettingAdapter; the response handler clears it or appends
	 * to it before notifying the adapter.
	 */
	private ArrayList<Metting> arrayList = new ArrayList<Metting>();
	/**
	 * Set once a response reports lastPage; after that the bottom-scroll check shows the end
	 * message instead of loading. Only loadComplete sets it back to false.
	 */
	private boolean lastPageReached;
	private MettingAdapter adapter;
	public LayoutInflater inflater;
	public View loadmoreView;// 加载更多的视图
	private TextView tv;
	/**
	 * Page counter sent as num. It is 1 on the first fetch, goes up by one in onLoad and in
	 * getjy's refusal branch, and is put back to 1 by onLoad when no adapter exists yet.
	 */
	private int page=1;
	/**
	 * Despite its name, holds the first visible position plus the visible count from onScroll,
	 * which is the position just past the last visible row; rows 10 to 15 on screen give 16.
	 */
	private int visibleItemCount; // 当前窗口可见项总数
	/**
	 * Main-thread handler that hides the footer 500 ms after the end-of-list message.
	 */
	Handler handler = new Handler();
	/**
	 * Created by getIntnet on its first call and reused by savelog and getjy, which rely on
	 * initViews having made that call.
	 */
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_metting);
		initViews();
	}

	private void initViews() {
		tvBack = (TextView) findViewById(R.id.matchmetting_back);
		matchmettList = (SwipeMenuListView) findViewById(R.id.matchmetting_list);
		// The first request goes out before the footer and listeners are set, but its answer is
		// delivered later on the main thread, so addFooterView still runs before the adapter is
		// first set.
		getIntnet();
		inflater = LayoutInflater.from(this);
		loadmoreView = inflater.inflate(R.layout.match, null);
		tv = (TextView)loadmoreView.findViewById(R.id.match_tv);
		// The footer starts hidden; the scroll handler shows it with a loading or an end-of-list
		// message.
		loadmoreView.setVisibility(View.GONE);
		//加载底部view，页尾
		matchmettList.addFooterView(loadmoreView);
		tvBack.setOnClickListener(this);
		//滚动监听事件
		matchmettList.setOnScrollListener(this);
	}

	private void getIntnet() {
		if (queue == null) {
			queue = Volley.newRequestQueue(this);
		}
		// pagenum is fixed at 15 and num carries the page counter, so num=1 asks for the first
		// page of 15 rows.
		String url = URLS.GETMETTLIST+"?uid="+ SPUtil.instance.getUid(this)+"&tid="+SPUtil.instance.getTid(this)
				+"&pagenum="+15+"&num="+page ;
		// The answer is handled on the main thread, so arrayList and the adapter are changed
		// there.
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Any errcode other than 1 skips parsing and opens WorksecActivity
							// with obj as its url.
							int code = jsonObject.getInt("errcode");
							if(code==1){
								boolean success=jsonObject.getBoolean("success");
								if (success) {
									JSONObject jsObject=jsonObject.getJSONObject("obj");
									//是否最后一页
								    boolean lastPage=jsObject.getBoolean("lastPage");
								     // A false lastPage leaves the flag as it was, so it is never
								     // cleared here.
								     if(lastPage){
								    	 lastPageReached=true;
								     }
								    JSONArray array=jsObject.getJSONArray("list");
									// Page 1 starts the list again, so a first page asked for twice (once more
									// from onLoad before the first answer) is not shown twice.
									if (page == 1) {
										arrayList.clear();
									}
									for (int i = 0; i < array.length(); i++) {
										JSONObject json = array.getJSONObject(i);
										Metting metting = new Metting();
										// Each field is read with getString, so a row missing any
										// of these keys throws JSONException; rows already added
										// in this loop stay in arrayList, and the adapter is not
										// told.
										metting.setMettingId(json.getString("id"));
										String status=json.getString("status");
										String style=json.getString("type");
										String talk=json.getString("ispro");
										metting.setMettingState(status);
										// ispro goes to mettingstyle and type goes to targetStyle;
										// the menu actions test each of these against "1".
										metting.setMettingstyle(talk);
										metting.setTargetStyle(style);
										metting.setMettingTheme(json.getString("title"));
										metting.setMettingRoom(json.getString("roomnum"));
										metting.setMettingImagepath(json.getString("imgpath"));
										// Rows of later pages are appended.
										arrayList.add(metting);
									}
									// The first page builds the adapter; later pages tell it, so the
									// list keeps its place. Every listener and the menu creator are
									// registered again each time.
									setadapter();
								} else {
									String msg = jsonObject.getString("msg");
									Toast.makeText(MatchMettingActivity.this, msg,
											Toast.LENGTH_SHORT).show();
								}
							}else{
								    String  object = jsonObject.getString("obj");
									Intent intent = new Intent(MatchMettingActivity.this,
											WorksecActivity.class);
									intent.putExtra("url", object);
									startActivity(intent);
							}
						} catch (JSONException e) {
							// A malformed answer is only printed; arrayList and page stay as they
							// were.
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network failure or timeout only shows a toast. page is not lowered, so
						// a failed load-more leaves page raised.
						Toast.makeText(MatchMettingActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
					}
				});
		// Each request waits up to 30 s and is never retried. A failure shows a toast.
		request.setRetryPolicy(new DefaultRetryPolicy(30000,
				0,1f));
		queue.add(request);
	}

	protected void setadapter() {
		if (adapter == null) {
			adapter = new MettingAdapter(arrayList, this);
			matchmettList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// All four items are built for each menu, 90 dp wide with 18-size white titles, and the
		// view type picks which of them are added; any other view type adds none.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem speechItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				speechItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				speechItem.setWidth(dp2px(90));
				// set item title
				speechItem.setTitle("报告");
				// set item title fontsize
				speechItem.setTitleSize(18);
				// set item title font color
				speechItem.setTitleColor(Color.WHITE);
				SwipeMenuItem relayItem = new SwipeMenuItem(
						getApplicationContext());
				relayItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				relayItem.setWidth(dp2px(90));
				relayItem.setTitle("转发");
				relayItem.setTitleSize(18);
				relayItem.setTitleColor(Color.WHITE);
				SwipeMenuItem amendItem = new SwipeMenuItem(
						getApplicationContext());
				amendItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				amendItem.setWidth(dp2px(90));
				amendItem.setTitle("修改");
				amendItem.setTitleSize(18);
				amendItem.setTitleColor(Color.WHITE);
				SwipeMenuItem seeItem = new SwipeMenuItem(
						getApplicationContext());
				seeItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// set item width
				seeItem.setWidth(dp2px(90));
				// set item title
				seeItem.setTitle("纪要");
				// set item title fontsize
				seeItem.setTitleSize(18);
				// set item title font color
				seeItem.setTitleColor(Color.WHITE);

				// add to menu
				switch (menu.getViewType()) {
				// The order of the addMenuItem calls fixes the index that onMenuItemClick
				// receives: for type 0, speechItem is index 0 and seeItem is index 1; for type 2,
				// amendItem is index 0 and relayItem is index 1.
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
				}
			}
		};
		matchmettList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes arrayList directly. This matches only while no header view is added
				// ahead of the rows; a tap on the footer gives an index past the end and opens nothing.
				if (arg2 >= arrayList.size()) {
					return;
				}
				Metting metting=arrayList.get(arg2);
				String status=metting.getMettingState();
				// Only rows whose status is "2" react to a tap, and only through the savelog
				// request, which opens the board room if the server agrees.
				if (status.equals("2")) {
					String room=metting.getMettingRoom();
					String id=metting.getMettingId();
					savelog(room,id);
				}
			}
		});
		matchmettList.setMenuCreator(creator);
		matchmettList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// position indexes arrayList directly; index is the place of the tapped item among
				// those that create added for this view type.
				Metting mett = arrayList.get(position);
				String id = mett.getMettingId();
				String image=mett.getMettingImagepath();
				switch (menu.getViewType()) {
				case 0:
					switch (index) {
					case 0:
						// Index 0 on a type 0 row opens TalkActivity only when mettingstyle (from
						// ispro) is "1"; otherwise it shows a toast.
						if (mett.getMettingstyle().equals("1")) {
							Intent intent = new Intent(MatchMettingActivity.this,
									TalkActivity.class);
							intent.putExtra("tid", id);
							startActivity(intent);
						}else {
							Toast.makeText(MatchMettingActivity.this, "报告暂未生成，请稍候", Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						Intent intent = new Intent(MatchMettingActivity.this,
								StartMettingActivity.class);
						// Opens StartMettingActivity with the amend action and the meeting id as
						// tid, then closes this screen.
						intent.setAction("amend");
						intent.putExtra("tid", id);
						startActivity(intent);
						finish();
						break;
					}
					break;
				case 1:
					switch (index) {
					case 0:
						// Type 1 has a single item; getjy checks the meeting first and opens the
						// summary only if the server answers with success.
						getjy(id);
						break;
					}
					break;
				case 2:
					// Type 2 actions run only when targetStyle (from type) is "1"; with any other
					// value both items do nothing.
					if (mett.getTargetStyle().equals("1")) {
					switch (index) {
					case 0:
						Intent intent=new Intent(MatchMettingActivity.this,StartMettingActivity.class);
						intent.putExtra("tid",id);
						intent.setAction("amend");
						startActivity(intent);
						finish();
						break;
					case 1:
						// Opens WorksecActivity with the image path as url and metting=1, then
						// finishes this screen; type 3's only item does the same.
						if (image!=null) {
							Intent intent1 = new Intent(MatchMettingActivity.this,
									WorksecActivity.class);
								intent1.putExtra("url", image);
								intent1.putExtra("metting", 1);
								startActivity(intent1);
								finish();
						}
						break;
					}
					}
					break;
				case 3:
					switch (index) {
					case 0:
						if (image!=null) {
							Intent intent1 = new Intent(MatchMettingActivity.this,
									WorksecActivity.class);
								intent1.putExtra("url", image);
								intent1.putExtra("metting", 1);
								startActivity(intent1);
								finish();
						}
						break;
					}
					break;
				}
			}
		});
	}
	
	/**
	 * Sends the tapped row's id as mid with a fixed type of 2. On success it opens
	 * BoardRoomActivity with the room from the list and the title and num from the answer, then
	 * closes this screen.
	 */
	protected void savelog(String room,String id) {
		String url = URLS.GETUSERLOG + "?uid="
						+ SPUtil.instance.getUid(this) + "&tid="					
						+ SPUtil.instance.getTid(this) + "&mid="
						+ id+"&type="+2;
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String reString) {
						try {
							JSONObject jsonObject = new JSONObject(reString);
							int errcode = jsonObject.getInt("errcode");
							if (errcode == 1) {
								boolean success = jsonObject
										.getBoolean("success");
								if (success) {
									JSONObject jsObject = jsonObject
											.getJSONObject("obj");
									// isme is 1 when the uid in the answer equals the stored uid
									// and 2 otherwise; an answer uid of 42 against a stored 42
									// gives 1.
									int ownerUid = jsObject.getInt("uid");
									Intent intent = new Intent(
											MatchMettingActivity.this,
											BoardRoomActivity.class);
									intent.putExtra("room", room);
									intent.putExtra("title",
											jsObject.getString("title"));
									intent.putExtra("num",
											jsObject.getInt("num"));
									intent.putExtra("id", id);
									intent.putExtra("metting", 1);
									int uid = SPUtil.instance.getUid(MatchMettingActivity.this);
									if (ownerUid == uid) {
										intent.putExtra("isme", 1);
									} else {
										intent.putExtra("isme", 2);
									}
									startActivity(intent);
									finish();
									
								} else {
									String msg = jsonObject.getString("msg");
									Toast.makeText(MatchMettingActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}
							}else{
								// Unlike the success path, this branch leaves this screen open.
								String obj = jsonObject.getString("obj");
								Intent intent = new Intent(MatchMettingActivity.this,
										WorksecActivity.class);
								intent.putExtra("url", obj);
								startActivity(intent);
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(MatchMettingActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(30000,
				0,1f));
		queue.add(request);
	}
	/**
	 * Asks the server about the meeting with this id; success opens SummaryedActivity with the id
	 * as tid.
	 */
	protected void getjy(final String id) {
		String url = URLS.GETMETTINGINFO + "?uid="
				+ SPUtil.instance.getUid(this) + "&tid=" +SPUtil.instance.getTid(this)
				+ "&mid=" + id;
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("errcode");
							if (code == 1) {
								boolean success = jsonObject
										.getBoolean("success");
								if (success) {
									Intent intent = new Intent(
											MatchMettingActivity.this,
											SummaryedActivity.class);
									intent.putExtra("tid", id);
									startActivity(intent);
								} else {
									String msg = jsonObject.getString("msg");
									Toast.makeText(MatchMettingActivity.this,
											msg, Toast.LENGTH_SHORT).show();
									// On refusal the message is shown, then page goes up by one
									// and the next page is fetched. Its rows are appended, because
									// page is no longer 1.
									page++;
									getIntnet();
								}
							} else {
								String object = jsonObject.getString("obj");
								Intent intent = new Intent(
										MatchMettingActivity.this,
										WorksecActivity.class);
								intent.putExtra("url", object);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(MatchMettingActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(30000,
				0,1f));
		queue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// queue is always set by the first fetch in initViews, so it exists here; stopping it ends
		// its dispatchers.
		queue.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.matchmetting_back:
			finish();
			break;
		}
	}

	/**
	 * Scales dp by the screen density and truncates the result; 90 dp at density 1.5 gives 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		// arg1 is the first visible position and arg2 the number of visible items; their sum is
		// kept for onLoad's setSelection.
		this.visibleItemCount = arg1 + arg2;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		// getCount includes the footer, so this passes only once scrolling has stopped with the
		// footer as the last visible position.
		if (arg0.getLastVisiblePosition() == arg0.getCount() - 1 && arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 判断滚动到底部
			// lastPageReached is set only once the server reports lastPage.
			if (lastPageReached) {
				loadmoreView.setVisibility(View.VISIBLE);
				tv.setText("没有更多数据了...");
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadmoreView.setVisibility(View.GONE);
					}
				}, 500);
			} else {
				loadmoreView.setVisibility(View.VISIBLE);
				tv.setText("正在加载...");
				onLoad();
			}
		}
	}

	public void onLoad() {
		// Waits 500 ms before fetching. With no adapter yet, it starts again at page 1; otherwise
		// it raises page. updateView and setAdapter run right after the request is queued, before
		// its answer, so the fetched rows reach the screen later through setadapter's notify.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adapter == null) {
					page=1;
					getIntnet();
					adapter = new MettingAdapter(arrayList,MatchMettingActivity.this);
					matchmettList.setAdapter(adapter);
				} else {
					page++;
					getIntnet();
					adapter.updateView(arrayList);
					matchmettList.setAdapter(adapter);
					// With rows 10 to 15 visible before the load, visibleItemCount is 16 and
					// position 15, the last row that was visible, is selected after setAdapter.
					matchmettList.setSelection(visibleItemCount - 1);
				}
				// 更新UI
				loadmoreView.setVisibility(View.GONE);
			}
		}, 500);

	}

	/**
	 * Hides and removes the footer and clears lastPageReached, so later bottom scrolls fetch
	 * again.
	 */
	public void loadComplete() {
		// 加载完成
		loadmoreView.setVisibility(View.GONE);
		lastPageReached = false;
		matchmettList.removeFooterView(loadmoreView);
	}

}
