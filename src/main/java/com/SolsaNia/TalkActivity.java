/*
 * Loads a meeting report from GETMETTBG and fills the header counts, a grid of people from the qc
 * array and a list of people from the bf array. initViews reads the id, then getGride queues one
 * Volley request. Its response callback clears and refills the two person lists and attaches their
 * adapters through initGrid and initList. The same id is kept in sid so that the two links in
 * onClick can open MemberActivity for either group. onDestroy stops the queue created in getGride.
 */
package com.SolsaNia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkActivity extends Activity implements View.OnClickListener{
    private TextView tvBack,tvStartTime,tvTimelong,tvmettingPeople,matchtv,partTv,matchever,matchpart;
    private GridView gridView;
    private ListView listview;
    private GrideAdapter grideAdapter;
    private PartAdapter partAdapter;
    /**
     * Grid source, filled from qc entries with only the icon path and name set.
     */
    private ArrayList<Person> persons=new ArrayList<Person>();
    /**
     * List source, filled from bf entries, which also carry the cd, zt and lx integers.
     */
    private ArrayList<Person> perArrayList=new ArrayList<Person>();
    private String sid;
    private RequestQueue queue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk);
        initViews();
	}

	private void initViews() {

		tvBack=(TextView)findViewById(R.id.talk_back);
		tvStartTime=(TextView)findViewById(R.id.talk_starttime);
		tvTimelong=(TextView)findViewById(R.id.talk_timelong);
		tvmettingPeople=(TextView)findViewById(R.id.talk_joinmatchpeople);
		matchtv=(TextView)findViewById(R.id.talk_matchpeople);
		partTv=(TextView)findViewById(R.id.talk_partpeople);
		gridView=(GridView)findViewById(R.id.talk_gridview);
		matchever=(TextView)findViewById(R.id.talk_matchpeopletv);
		matchpart=(TextView)findViewById(R.id.talk_partpeopletv);
		listview=(ListView)findViewById(R.id.talk_list);
		Intent intent=getIntent();
		String id=intent.getStringExtra("tid");
		sid=id;
		getGride(id);
		tvBack.setOnClickListener(this);
		matchever.setOnClickListener(this);
		matchpart.setOnClickListener(this);
	}

	private void getGride(String id) {
		queue=Volley.newRequestQueue(this);
		String url=URLS.GETMETTBG+"?uid="+SPUtil.instance.getUid(TalkActivity.this)+"&tid="+SPUtil.instance.getTid(TalkActivity.this)+"&mid="+id;
		StringRequest request=new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject=new JSONObject(result);
					int errcode= jsonObject.getInt("errcode");
					if(errcode == 1){
						boolean success=jsonObject.getBoolean("success");
						if(success){
							JSONObject jsObject=jsonObject.getJSONObject("obj");
							// Both lists are emptied before parsing so that a repeated response
							// does not duplicate rows.
							if(perArrayList.size()!=0){
								perArrayList.clear();
							}
							if(persons.size()!=0){
								persons.clear();
							}
							String time=jsObject.getString("stime");
							SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							// stime is taken as epoch milliseconds; e.g. "0" formats as 1970-01-01
							// 00:00 in UTC, shifted by the device time zone.
							long da=Long.valueOf(time);
							String times=sdr.format(new Date(da));
							tvStartTime.setText(times);
							// Values are shown as received with a unit suffix appended: minutes
							// for usetime and people for the three counts.
							tvTimelong.setText(jsObject.getString("usetime")+"分钟");
							tvmettingPeople.setText(jsObject.getString("num")+"人");
							matchtv.setText(jsObject.getString("qcnum")+"人");
							partTv.setText(jsObject.getString("bunum")+"人");
							JSONArray array=jsObject.getJSONArray("qc");
							for(int i=0 ;i<array.length();i++){
								JSONObject object=array.getJSONObject(i);
								Person person=new Person();
								person.setPath(object.getString("uimgicon"));
								person.setName(object.getString("uname"));
								persons.add(person);
							}
							// The grid is attached before bf is parsed, so a JSONException in the
							// bf loop still leaves the grid shown while the list stays empty.
							initGrid();
							JSONArray array2 = jsObject.getJSONArray("bf");
							for(int i =0;i<array2.length();i++){
								JSONObject json = array2.getJSONObject(i);
								Person per = new Person();
								per.setPath(json.getString("uimgicon"));
								per.setName(json.getString("uname"));
								// getInt requires these three keys with numeric values; a missing
								// key throws and aborts the rest of the parse.
								per.setLate(json.getInt("cd"));
								per.setLeave(json.getInt("zt"));
								per.setGoout(json.getInt("lx"));
								perArrayList.add(per);
							}
							initList();
						}else{
							String msg=jsonObject.getString("msg");
						    Toast.makeText(TalkActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}else{
						// For an errcode other than 1, obj is passed as a URL to WorksecActivity
						// and the success flag is not read.
						String object=jsonObject.getString("obj");
				        Intent intent=new Intent(TalkActivity.this,WorksecActivity.class);
				        intent.putExtra("url",object);
				        startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Parse failures show a toast, and any UI updates already made from this
					// response stay in place.
					Toast.makeText(TalkActivity.this, "数据解析有误", Toast.LENGTH_SHORT).show();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
		});
		// 30-second timeout with no retries.
		request.setRetryPolicy(new DefaultRetryPolicy(30*1000, 0, 1.0f));
		queue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		queue.stop();
	}

	protected void initList() {
		partAdapter=new PartAdapter(perArrayList, TalkActivity.this);
		listview.setAdapter(partAdapter);
	}

	protected void initGrid() {
		grideAdapter=new GrideAdapter(persons, TalkActivity.this);
		gridView.setAdapter(grideAdapter);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.talk_back:
			finish();
			break;
		case R.id.talk_matchpeopletv:
			Intent intent=new Intent(TalkActivity.this,MemberActivity.class);
			// ismatch is 1 for the link beside the qc count and 2 for the one beside the bf count;
			// the id is sent under the key "tis", not "tid".
			intent.putExtra("ismatch", 1);
			intent.putExtra("tis", sid);
			startActivity(intent);
			break;
		case R.id.talk_partpeopletv:
            Intent intent1=new Intent(TalkActivity.this,MemberActivity.class);
			intent1.putExtra("ismatch", 2);
			intent1.putExtra("tis", sid);
			startActivity(intent1);
			break;
		}
	}
}
