/*
 * Shows a tabbed pager whose tab count and titles come from one server call. onCreate binds the
 * views, and initViews starts getNum, which sends a GET carrying the stored uid and tid. On
 * errcode 1, getNum fills the notice text, builds one fragment per type entry, reveals and labels
 * up to seven radio tabs with their underlines, and hands the fragments to the pager adapter. Any
 * other errcode opens WorksecActivity with the returned url and closes this screen. Tab clicks and
 * page swipes both call resetImg to clear every tab before the chosen tab is coloured red, which
 * keeps the tabs and the pager in step.
 */
package com.SolsaNia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.SolsaNia.adapter.FriendAdapter;
import com.SolsaNia.adapter.FriendTitleAdapter;
import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.appcontext.URLS;
import com.SolsaNia.utils.DataBean;
import com.SolsaNia.utils.StringUtils;
import com.SolsaNia.view.FriendFragment;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick handles back, close and all seven tab
 * buttons, switching on the view id.
 */
public class FriendActivity extends FragmentActivity implements View.OnClickListener
{

	private ViewPager pager;
	private TextView textBack;
 	private TextView textColse;
	private TextView textToast;
	private RadioGroup group;
	private RadioButton button1;
	private RadioButton button2;
	private RadioButton button3;
	private RadioButton button4;
	private RadioButton button5;
	private RadioButton button6;
	private RadioButton button7;
	private View line1;
	private View line2;
	private View line3;
	private View line4;
	private View line5;
	private View line6;
	private View line7;
	/**
	 * Holds the whole response as parsed by Gson; it is assigned only after a reply with errcode
	 * 1.
	 */
	private DataBean bean;
	/**
	 * Holds one fragment per type entry, where index i carries argument id i. It stays null until
	 * a successful reply, and the pager adapter is built on this same array.
	 */
	private FriendFragment[] fragments;
	private FriendAdapter mpAdapter;
	/**
	 * Holds the type entries from obj.ftype in server order; entry i supplies the label for tab
	 * i+1.
	 */
	private List<DataBean.ObjBean.FtypeBean> ftypeBeans;
	private List<View> lists = new ArrayList<View>();
	private SwipeRefreshLayout swipeLayout;
	private ListView lifeList1, lifeList2;
	FriendTitleAdapter titleAdapter;
	/**
	 * Created in getNum and stopped in onDestroy.
	 */
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
	    initViews();
		// initevents must run after initViews, because it attaches listeners to the pager and
		// button fields that initViews looks up.
		initevents();
	}
	/**
	 * Counts the type entries in the last successful reply; it sizes fragments and picks how many
	 * tabs are revealed.
	 */
	int pageCount;
	private void initViews()
	{
		pager = (ViewPager) findViewById(R.id.friend_viewpager);
		textBack = (TextView) findViewById(R.id.friend_back);
		textColse = (TextView) findViewById(R.id.friend_close);
		textToast = (TextView) findViewById(R.id.friend_toast);
		group = (RadioGroup) findViewById(R.id.friend_radiogroup);
		button1 = (RadioButton) findViewById(R.id.friend_radio1);
		button2 = (RadioButton) findViewById(R.id.friend_radio2);
		button3 = (RadioButton) findViewById(R.id.friend_radio3);
		button4 = (RadioButton) findViewById(R.id.friend_radio4);
		button5 = (RadioButton) findViewById(R.id.friend_radio5);
		button6 = (RadioButton) findViewById(R.id.friend_radio6);
		button7 = (RadioButton) findViewById(R.id.friend_radio7);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);
		line5 = findViewById(R.id.line5);
		line6 = findViewById(R.id.line6);
		line7 = findViewById(R.id.line7);
		// Marks tab 1 as selected from the start by colouring its underline red; the button text
		// keeps its layout colour until a click or page change recolours it.
		line1.setBackgroundColor(Color.RED);
		textBack.setOnClickListener(this);
		textColse.setOnClickListener(this);
		// Volley delivers the reply on the main thread after onCreate returns, so initevents has
		// already attached every listener by the time the tabs are filled in.
		getNum();
	}

	/**
	 * 解析数据
	 */
	private void getNum()
	{
		// The screen's request queue, stopped in onDestroy.
		queue = Volley.newRequestQueue(this);
		// The ids are sent as query parameters; for example, uid 7 and tid 3 give
		// GETNUM?uid=7&tid=3.
		String url = URLS.GETNUM + "?uid=" + SPUtil.instance.getUid(this) + "&tid=" + SPUtil.instance.getTid(this);
		StringRequest sRequest = new StringRequest(url, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String result)
			{
				// A body equal to err or an empty body counts as a failure and shows the same
				// dialog as a network error.
				if (!result.equals("err") && (null != result) && !result.equals(""))
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						// Only errcode 1 builds the tabs; every other value takes the redirect
						// branch below.
						if (jsonObject.getInt("errcode") == 1)
						{
							JSONObject jsonObject1 = jsonObject.getJSONObject("obj");
							// The obj.wxts string is shown as the notice text before the type list
							// is read.
							textToast.setText(jsonObject1.getString("wxts"));
							Gson gson = new Gson();
							// The same body is parsed a second time, now with Gson into DataBean,
							// so the type list can be read as typed objects.
							bean = gson.fromJson(result, DataBean.class);
							ftypeBeans = bean.getObj().getFtype();
							pageCount = ftypeBeans.size();
							fragments = new FriendFragment[pageCount];

							// Each fragment receives only its index under the key id; the loaded
							// entry is not put into its arguments.
							for (int i = 0; i < pageCount; i++)
							{
								DataBean.ObjBean.FtypeBean ftypeBean = ftypeBeans.get(i);
								fragments[i] = new FriendFragment();
								Bundle arguments = new Bundle();
								arguments.putInt("id", i);
								fragments[i].setArguments(arguments);
							}

							/** 宫格与底部线条可见性选择 */
							if (pageCount == 1)
							{
								// Counts 1 to 7 each reveal the first N buttons and underlines and
								// label button k with the tname of entry k-1; for example, 3
								// entries reveal and label tabs 1 to 3. A count of 0 or above 7
								// matches no branch, so no tab is revealed or labelled.
								button1.setVisibility(View.VISIBLE);
								line1.setVisibility(View.VISIBLE);
								button1.setText(ftypeBeans.get(0).getTname());
							}
							else if (pageCount == 2)
							{
								button1.setVisibility(View.VISIBLE);
								line1.setVisibility(View.VISIBLE);
								button2.setVisibility(View.VISIBLE);
								line2.setVisibility(View.VISIBLE);
								button1.setText(ftypeBeans.get(0).getTname());
								button2.setText(ftypeBeans.get(1).getTname());
							}
							else if (pageCount == 3)
							{
								button1.setVisibility(View.VISIBLE);
								line1.setVisibility(View.VISIBLE);
								button2.setVisibility(View.VISIBLE);
								line2.setVisibility(View.VISIBLE);
								button3.setVisibility(View.VISIBLE);
								line3.setVisibility(View.VISIBLE);
								button1.setText(ftypeBeans.get(0).getTname());
								button2.setText(ftypeBeans.get(1).getTname());
								button3.setText(ftypeBeans.get(2).getTname());
							}
							else if (pageCount == 4)
							{
								button1.setVisibility(View.VISIBLE);
								line1.setVisibility(View.VISIBLE);
								button2.setVisibility(View.VISIBLE);
								line2.setVisibility(View.VISIBLE);
								button3.setVisibility(View.VISIBLE);
								line3.setVisibility(View.VISIBLE);
								button4.setVisibility(View.VISIBLE);
								line4.setVisibility(View.VISIBLE);
								button1.setText(ftypeBeans.get(0).getTname());
								button2.setText(ftypeBeans.get(1).getTname());
								button3.setText(ftypeBeans.get(2).getTname());
								button4.setText(ftypeBeans.get(3).getTname());
							}
							else if (pageCount == 5)
							{
								button1.setVisibility(View.VISIBLE);
								line1.setVisibility(View.VISIBLE);
								button2.setVisibility(View.VISIBLE);
								line2.setVisibility(View.VISIBLE);
								button3.setVisibility(View.VISIBLE);
								line3.setVisibility(View.VISIBLE);
								button4.setVisibility(View.VISIBLE);
								line4.setVisibility(View.VISIBLE);
								button5.setVisibility(View.VISIBLE);
								line5.setVisibility(View.VISIBLE);
								button1.setText(ftypeBeans.get(0).getTname());
								button2.setText(ftypeBeans.get(1).getTname());
								button3.setText(ftypeBeans.get(2).getTname());
								button4.setText(ftypeBeans.get(3).getTname());
								button5.setText(ftypeBeans.get(4).getTname());
							}
							else if (pageCount == 6)
							{
								button1.setVisibility(View.VISIBLE);
								line1.setVisibility(View.VISIBLE);
								button2.setVisibility(View.VISIBLE);
								line2.setVisibility(View.VISIBLE);
								button3.setVisibility(View.VISIBLE);
								line3.setVisibility(View.VISIBLE);
								button4.setVisibility(View.VISIBLE);
								line4.setVisibility(View.VISIBLE);
								button5.setVisibility(View.VISIBLE);
								line5.setVisibility(View.VISIBLE);
								button6.setVisibility(View.VISIBLE);
								line6.setVisibility(View.VISIBLE);
								button1.setText(ftypeBeans.get(0).getTname());
								button2.setText(ftypeBeans.get(1).getTname());
								button3.setText(ftypeBeans.get(2).getTname());
								button4.setText(ftypeBeans.get(3).getTname());
								button5.setText(ftypeBeans.get(4).getTname());
								button6.setText(ftypeBeans.get(5).getTname());
							}
							else if (pageCount == 7)
							{
								button1.setVisibility(View.VISIBLE);
								line1.setVisibility(View.VISIBLE);
								button2.setVisibility(View.VISIBLE);
								line2.setVisibility(View.VISIBLE);
								button3.setVisibility(View.VISIBLE);
								line3.setVisibility(View.VISIBLE);
								button4.setVisibility(View.VISIBLE);
								line4.setVisibility(View.VISIBLE);
								button5.setVisibility(View.VISIBLE);
								line5.setVisibility(View.VISIBLE);
								button6.setVisibility(View.VISIBLE);
								line6.setVisibility(View.VISIBLE);
								button7.setVisibility(View.VISIBLE);
								line7.setVisibility(View.VISIBLE);
								button1.setText(ftypeBeans.get(0).getTname());
								button2.setText(ftypeBeans.get(1).getTname());
								button3.setText(ftypeBeans.get(2).getTname());
								button4.setText(ftypeBeans.get(3).getTname());
								button5.setText(ftypeBeans.get(4).getTname());
								button6.setText(ftypeBeans.get(5).getTname());
								button7.setText(ftypeBeans.get(6).getTname());
							}
		
							// The adapter is built with all pageCount fragments, even when there
							// are more than seven tabs.
							mpAdapter = new FriendAdapter(getSupportFragmentManager(), fragments);
							pager.setAdapter(mpAdapter);
						}
						else
						{
							// In this branch obj is read as a string and passed on to
							// WorksecActivity under the extra key url.
							String url = jsonObject.getString("obj");
							Intent intent = new Intent(FriendActivity.this,WorksecActivity.class);
							intent.putExtra("url",url);
							startActivity(intent);
							// Finishing removes this screen, so going back from WorksecActivity
							// does not return here.
							finish();
						}

					}
					catch (Exception e)
					{
						// JSON syntax errors, missing keys and Gson failures all land here and
						// show the failure dialog.
						e.printStackTrace();
						StringUtils.showDialog("连接服务器失败", FriendActivity.this);
					}
				}
				else
				{
					StringUtils.showDialog("连接服务器失败", FriendActivity.this);
				}
			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Reached on a transport or HTTP failure, including the 30 second timeout set
				// below.
				StringUtils.showDialog("连接服务器失败", FriendActivity.this);
			}
		});
		// The request gets one attempt with a 30 second timeout; a retry count of 0 means a
		// timeout goes straight to the error listener.
		sRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(sRequest);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the queue's dispatchers so that no further requests from this screen are processed
		// once it is destroyed.
		queue.stop();
	}

	/**
	 * Buttons 1 to 7 get click handlers here; the back and close texts were wired in initViews.
	 */
	private void initevents()
	{
		// All seven buttons route to onClick, which tells them apart by view id.
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		button7.setOnClickListener(this);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Within onPageSelected the current item equals position, so the switch matches
				// the page that was just selected.
				int currentid = pager.getCurrentItem();
				// Clearing every tab first leaves at most one tab red.
				resetImg();
				switch (currentid)
				{
					case 0:
						button1.setTextColor(Color.RED);
						line1.setBackgroundColor(Color.RED);
						break;
					case 1:
						button2.setTextColor(Color.RED);
						line2.setBackgroundColor(Color.RED);
						break;
					case 2:
						button3.setTextColor(Color.RED);
						line3.setBackgroundColor(Color.RED);
						break;
					case 3:
						button4.setTextColor(Color.RED);
						line4.setBackgroundColor(Color.RED);
						break;
					case 4:
						button5.setTextColor(Color.RED);
						line5.setBackgroundColor(Color.RED);
						break;
					case 5:
						button6.setTextColor(Color.RED);
						line6.setBackgroundColor(Color.RED);
						break;
					case 6:
						button7.setTextColor(Color.RED);
						line7.setBackgroundColor(Color.RED);
						break;
					// Positions past 6 have no tab to highlight, so all tabs stay in their normal
					// colours.
					default:
						break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	@Override
	public void onClick(View view)
	{
		// resetImg runs on every click, including back and close, before the switch acts on the
		// view id.
		resetImg();
		Bundle arguments;
		switch (view.getId())
		{
			// The back and close texts both just finish the activity.
			case R.id.friend_back:
				finish();
				break;
			case R.id.friend_close:
				finish();
				break;
			case R.id.friend_radio1:
				// Setting the current item also fires onPageSelected when the page changes, which
				// recolours the button text and line; the tab of the page already shown is
				// recoloured here.
				pager.setCurrentItem(0);
				button1.setTextColor(Color.RED);
				line1.setBackgroundColor(Color.RED);

				// Slot 0 of fragments is replaced by a new fragment with argument id 0, the same
				// arguments the response handler gave it; the other tab cases do the same for
				// their own index.
				fragments[0] = new FriendFragment();
				arguments = new Bundle();
				arguments.putInt("id", 0);
				fragments[0].setArguments(arguments);
				break;
			case R.id.friend_radio2:
				pager.setCurrentItem(1);
				button2.setTextColor(Color.RED);
				line2.setBackgroundColor(Color.RED);

				fragments[1] = new FriendFragment();
				arguments = new Bundle();
				arguments.putInt("id", 1);
				fragments[1].setArguments(arguments);
				break;
			case R.id.friend_radio3:
				pager.setCurrentItem(2);
				button3.setTextColor(Color.RED);
				line3.setBackgroundColor(Color.RED);

				fragments[2] = new FriendFragment();
				arguments = new Bundle();
				arguments.putInt("id", 2);
				fragments[2].setArguments(arguments);
				break;
			case R.id.friend_radio4:
				pager.setCurrentItem(3);
				button4.setTextColor(Color.RED);
				line4.setBackgroundColor(Color.RED);

				fragments[3] = new FriendFragment();
				arguments = new Bundle();
				arguments.putInt("id", 3);
				fragments[3].setArguments(arguments);
				break;
			case R.id.friend_radio5:
				pager.setCurrentItem(4);
				button5.setTextColor(Color.RED);
				line5.setBackgroundColor(Color.RED);

				fragments[4] = new FriendFragment();
				arguments = new Bundle();
				arguments.putInt("id", 4);
				fragments[4].setArguments(arguments);
				break;
			case R.id.friend_radio6:
				pager.setCurrentItem(5);
				button6.setTextColor(Color.RED);
				line6.setBackgroundColor(Color.RED);

				fragments[5] = new FriendFragment();
				arguments = new Bundle();
				arguments.putInt("id", 5);
				fragments[5].setArguments(arguments);
				break;
			case R.id.friend_radio7:
				pager.setCurrentItem(6);
				button7.setTextColor(Color.RED);
				line7.setBackgroundColor(Color.RED);

				fragments[6] = new FriendFragment();
				arguments = new Bundle();
				arguments.putInt("id", 6);
				fragments[6].setArguments(arguments);
				break;

			default:
				break;
		}
	}

	/**
	 * Restores the unselected look of tabs 1 to 7: black_need text and xian lines.
	 */
	private void resetImg()
	{
		button1.setTextColor(getResources().getColor(R.color.black_need));
		button2.setTextColor(getResources().getColor(R.color.black_need));
		button3.setTextColor(getResources().getColor(R.color.black_need));
		button4.setTextColor(getResources().getColor(R.color.black_need));
		button5.setTextColor(getResources().getColor(R.color.black_need));
		button6.setTextColor(getResources().getColor(R.color.black_need));
		button7.setTextColor(getResources().getColor(R.color.black_need));

		// While unselected, the underlines use the xian colour; callers paint the selected
		// underline red after this call.
		line1.setBackgroundColor(getResources().getColor(R.color.xian));
		line2.setBackgroundColor(getResources().getColor(R.color.xian));
		line3.setBackgroundColor(getResources().getColor(R.color.xian));
		line4.setBackgroundColor(getResources().getColor(R.color.xian));
		line5.setBackgroundColor(getResources().getColor(R.color.xian));
		line6.setBackgroundColor(getResources().getColor(R.color.xian));
		line7.setBackgroundColor(getResources().getColor(R.color.xian));
	}
}
