package com.SolsaNia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaNia.adapter.GrideAdapter;
import com.SolsaNia.adapter.PartAdapter;
import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.appcontext.URLS;
import com.SolsaNia.utils.Person;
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

/**活动成员  同行成员成员**/
public class MemberActivity extends Activity implements View.OnClickListener,
			AbsListView.OnScrollListener{
	private TextView tvBack; //返回按钮
	private GrideAdapter     grideAdapter;
	private GridView   gridView; //grideView
	private ListView     list; //listview
	private PartAdapter  partAdapter; 
	private ArrayList<Person>   arrayList = new ArrayList<Person>();
	private ArrayList<Person>   persons = new ArrayList<Person>();
	private int    memberType;  //界面ID
	private String  sid; //id
	private int  page = 1;
	//footer view
	public	View	loadmoreView;

    public LayoutInflater inflater;
    Handler handler = new Handler();
    //bottom item
    private TextView	tv;
    //Total item
    private int visibleItemCount;
    //是否已是最后一页
    private boolean lastPageReached;
    private RequestQueue requestQueue;
    //一页正在请求中
    private boolean paging;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		initViews();
	}
    /**初始化--**/
	private void initViews() {
    	tvBack = (TextView) findViewById(R.id.member_back);
    	gridView = (GridView) findViewById(R.id.member_grid);
    	list  = (ListView) findViewById(R.id.member_list);
    	
        inflater =LayoutInflater.from(this);
        loadmoreView =inflater.inflate(R.layout.match,null);
		tv =(TextView) loadmoreView.findViewById(R.id.match_tv);
		//hidden
		loadmoreView.setVisibility(View.GONE);
		gridView.setOnScrollListener(this);
		// The footer must be added before any adapter is set, so it is in place when loading
		// starts.
		list.addFooterView(loadmoreView);
		list.setOnScrollListener(this);
    	tvBack.setOnClickListener(this);
		Intent intent = getIntent();
	    int ismatch =	intent.getIntExtra("ismatch", 0);
	    sid = intent.getStringExtra("tis");
	    memberType = ismatch;
	    // ismatch 1 shows the grid and hides the list; any other value, including a missing extra
	    // (0), shows the list.
	    if(ismatch ==1)
	    {
	    	//进入同行
	    	gridView.setVisibility(View.VISIBLE);
	    	list.setVisibility(View.GONE);
	    }else{
	    	gridView.setVisibility(View.GONE);
	    	list.setVisibility(View.VISIBLE);
	    }
	    getData();
	}
	private void getData() {
		paging = true;
		// One request queue for the screen, made on the first call and stopped in onDestroy.
		if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
		String	url;
		// memberType 1 is the companion grid, fetched 40 per page with type 1; any other value is the
		// attendance list, fetched 10 per page with type 2. num carries the page number.
		if (memberType == 1) {
			 url = URLS.GETMETTPEOPLE  + "?uid="
					+ SPUtil.instance.getUid(this)
					+ "&tid="
					+ SPUtil.instance.getTid(this)
					+ "&pagenum="+40 + "&num=" + page + "&mid=" + sid+"&type="+1;
		} else {
			url = URLS.GETMETTPEOPLE + "?uid="
					+ SPUtil.instance.getUid(this)
					+ "&tid="
					+ SPUtil.instance.getTid(this)
					+ "&pagenum="+10 + "&num=" + page + "&mid=" + sid+"&type="+2;
		}
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				paging = false;
				try {
					JSONObject jsonObject = new JSONObject(result);
					int errcode = jsonObject.getInt("errcode");
					// errcode other than 1 means obj holds a URL, which is opened in
					// WorksecActivity instead of showing members.
					if(errcode == 1)
					{
						boolean success = jsonObject.getBoolean("success");
						if(success)
						{
							JSONObject jsObject = jsonObject.getJSONObject("obj");
							// lastPage true sets lastPageReached to true, which the scroll handler
							// reads as "no more pages".
							boolean lastPage =jsObject.getBoolean("lastPage");
							if(lastPage){
								lastPageReached = true;	
							}else{
								lastPageReached = false;
							}
							if(memberType ==1)
							{
								JSONArray jsonArray = jsObject.getJSONArray("list");
								for(int i =0 ;i<jsonArray.length();i++)
								{
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									Person person = new Person();
									person.setPath(jsonObject2.getString("uimgicon"));
									person.setName(jsonObject2.getString("uname"));
									persons.add(person);
								}
								
							}else{
								JSONArray jsonArray = jsObject.getJSONArray("list");
								for(int i =0 ;i<jsonArray.length();i++)
								{
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									Person person = new Person();
									person.setPath(jsonObject2.getString("uimgicon"));
									person.setName(jsonObject2.getString("uname"));
									// Only list entries carry the cd, zt and lx counts; grid
									// entries keep just the icon and name.
									person.setLate(jsonObject2.getInt("cd"));
									person.setLeave(jsonObject2.getInt("zt"));
									person.setGoout(jsonObject2.getInt("lx"));
									arrayList.add(person);
								}
							}
							// Rows are appended to the same collection on each page, so the
							// adapter shows every page loaded so far.
							initAdapter();
						}else{
							String msg = jsonObject.getString("msg");
							Toast.makeText(MemberActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}else{
						//打开服务端返回的页面
						String object = jsonObject.getString("obj");
						Intent intent = new Intent(MemberActivity.this, WorksecActivity.class);
						intent.putExtra("url", object);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				paging = false;
				page--;//the next scroll asks for this page again
				Toast.makeText(MemberActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
			}
		});
		
		// 30 second timeout with no retries, so a failed page request is not sent again.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				30000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(stringRequest);
	}

	protected void initAdapter() {
		if(memberType == 1 )
		{
			if (grideAdapter != null) {
				grideAdapter.updateView(persons);
				return;
			}
			grideAdapter = new  GrideAdapter(persons, MemberActivity.this);
			gridView.setAdapter(grideAdapter);
		}else{
			if (partAdapter != null) {
				partAdapter.updateView(arrayList);
				return;
			}
			partAdapter  = new PartAdapter(arrayList, MemberActivity.this);
			list.setAdapter(partAdapter);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.member_back:
		    finish();
			break;

		default:
			break;
		}
	}
	//----Total item
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores the position one past the last visible item, e.g. first 5 plus 8 visible gives
		// 13, so after reloading, setSelection(12) puts the previously last visible row back in
		// view.
		this.visibleItemCount =firstVisibleItem + visibleItemCount ;		
	}
	
	//底部
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when the last row, which on the list is the footer, is visible and scrolling
		// has stopped, and no page is on its way; a fling that ends elsewhere
		// loads nothing.
		if(view.getLastVisiblePosition()==(view.getCount()-1)&&scrollState==SCROLL_STATE_IDLE&&!paging)
		{
			if(lastPageReached){
				//没有更多数据
				loadmoreView.setVisibility(View.VISIBLE);
				tv.setText("没有更多数据了...");
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadmoreView.setVisibility(View.GONE);
					}
				}, 500);
			}else{
				loadmoreView.setVisibility(View.VISIBLE);
				tv.setText("正在加载...");
				onLoad();
			}
		}
	}

	/**
	 * 延时加载下一页
	 */
     public void onLoad() {
    	 paging = true;
    	 // After a 500 ms delay, advances the page counter and requests that page; when the
    	 // adapter is still null it restarts from page 1 instead. The request is asynchronous, so
    	 // the adapter refresh below runs before the new page has arrived.
    	 new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(memberType == 1)
				{
					if(grideAdapter == null)
					{
						page = 1;//new search 
						getData();
						grideAdapter = new  GrideAdapter(persons, MemberActivity.this);
						gridView.setAdapter(grideAdapter);
					}else{
						page++;//new search 
						getData();
						grideAdapter.updateView(persons);
						gridView.setAdapter(grideAdapter);
						///positon
						gridView.setSelection(visibleItemCount-1); //回放数据
					}
					
				}else{
					if (partAdapter == null) {
						page = 1;//new search 
						getData();
						partAdapter = new PartAdapter(arrayList, MemberActivity.this);
						list.setAdapter(partAdapter);
					}else{
						page++;//new search 
						getData();
						partAdapter.updateView(arrayList);
						list.setAdapter(partAdapter);
						list.setSelection(visibleItemCount-1); //回放数据
					}
				}
				
				loadmoreView.setVisibility(View.GONE);
			}
		}, 500);
	}

    /****
     * 
     * 数据加载完毕
     */
	public void loadComplete() {
		// Removes the footer from the list only; the grid never had one.
		loadmoreView.setVisibility(View.GONE);
		lastPageReached=false;
		list.removeFooterView(loadmoreView);
	}
}
