/*
 * Fetches one record from the GETMETTTARGET endpoint and shows its time, its title and a single
 * target/plan entry in a list. initViews wires up the views and reads the id from the launching
 * intent, then calls getmess. The Volley response arrives on the main thread after the views
 * exist, fills the shared arrayList and hands it to setadaper. onDestroy stops the queue that
 * getmess created.
 */
package com.SolsaNia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaNia.adapter.StartMettAdapter;
import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.appcontext.URLS;
import com.SolsaNia.utils.Metting;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryedActivity extends Activity implements View.OnClickListener{
	private TextView teViewBack,teViewTime,teViewTheme;
	private ListView list;
	/**
	 * Read from the "tid" intent extra but sent as the mid query parameter; the tid parameter
	 * comes from SPUtil instead.
	 */
	private String mid;
	private StartMettAdapter adapter;
	private ArrayList<Metting> arrayList=new ArrayList<Metting>();
	private RequestQueue queue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summaryed);
		initViews();
	}
	private void initViews() {
		teViewBack=(TextView)findViewById(R.id.summaryed_back);
		teViewTime=(TextView)findViewById(R.id.summaryed_show1);
		teViewTheme=(TextView)findViewById(R.id.summaryed_show2);
		list=(ListView)findViewById(R.id.summaryed_list);
		teViewBack.setOnClickListener(this);
		Intent intent=getIntent();
		mid=intent.getStringExtra("tid");
		getmess();
	}
	private void getmess() {
		queue=Volley.newRequestQueue(this);
		// Parameters are joined by plain concatenation with no URL encoding, e.g. uid 5, tid 7 and
		// mid 9 give "?uid=5&tid=7&mid=9".
		String url=URLS.GETMETTTARGET+"?uid="+SPUtil.instance.getUid(SummaryedActivity.this)+"&tid="+SPUtil.instance.getTid(SummaryedActivity.this)+"&mid="+mid;
		StringRequest request=new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject=new JSONObject(result);
					int errcode= jsonObject.getInt("errcode");
					if(errcode == 1){
						boolean success=jsonObject.getBoolean("success");
						if(success){
							// Cleared first so a second response replaces the entry rather than
							// appending, leaving exactly one item in the list.
							if(arrayList.size()!=0){
								arrayList.clear();
							}
							JSONObject jsObject=jsonObject.getJSONObject("obj");
							teViewTime.setText(jsObject.getString("stime"));
							teViewTheme.setText(jsObject.getString("title"));
							Metting metting=new Metting();
							metting.setMettTarget(jsObject.getString("mb"));
							metting.setMettPlan(jsObject.getString("jh"));
							arrayList.add(metting);
							setadaper();
						}else{
							String msg=jsonObject.getString("msg");
							Toast.makeText(SummaryedActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}else{
						// Any errcode other than 1 treats obj as a URL string and opens it in
						// WorksecActivity; success is not read in this branch.
						String object=jsonObject.getString("obj");
				        Intent intent=new Intent(SummaryedActivity.this,WorksecActivity.class);
				        intent.putExtra("url",object);
				        startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
		});
		// 30-second timeout with zero retries, so the backoff multiplier of 1.0 never takes
		// effect.
		request.setRetryPolicy(new DefaultRetryPolicy(30*1000, 0, 1.0f));
		queue.add(request);
		
	}
    protected void setadaper() {
		// A new adapter is built on every call rather than refreshing the old one.
		adapter=new StartMettAdapter(arrayList, SummaryedActivity.this);
    	list.setAdapter(adapter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		queue.stop();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.summaryed_back:
			finish();
			break;
		}
	}
}
