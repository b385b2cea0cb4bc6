/*
 * Shows one person's avatar, name, profile text and a grid of their images, all filled from a
 * single Volley GET that starts while the activity is created. The response fills two parallel
 * lists: imageBeans feeds the grid adapter, and list keeps the raw URL strings for the image pager
 * and for sharing. The relay button opens a bottom popup with two rows. Each row copies the
 * profile text to the clipboard and hands a mode of 0 or 1, the URL list and that text to
 * ShareImage. Screen size read in onCreate later sizes and places the popup.
 */
package com.SolsaNia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SolsaNia.adapter.GrideViewAdapter;
import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.appcontext.URLS;
import com.SolsaNia.utils.Data2Bean;
import com.SolsaNia.utils.ShareImage;
import com.SolsaNia.utils.StringUtils;
import com.SolsaNia.widget.MyGrideView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendDetailsActivity extends Activity implements View.OnClickListener {
	/**
	 * Screen size in pixels, set in onCreate and read by showWindow for the popup's size and
	 * offset.
	 */
	private int width, height;
	private TextView TvBack;
	private TextView TvClose;
	private Context context;
	private ImageView personImg;
	private TextView Tvname; // 作者名字
	private TextView Tvabstract; // 作者简述
	private MyGrideView myGrideView;
	/**
	 * Grid data source: one bean per image, with its icon set to that image's URL.
	 */
	private ArrayList<Data2Bean.ObjBean.ListBean> imageBeans = new ArrayList<Data2Bean.ObjBean.ListBean>();
	private GrideViewAdapter viewAdapter;
	private Button relayBtn;
	private PopupWindow window;
	private ProgressDialog dialog;
	private ShareImage shareImage;
	private RelativeLayout layout;
	/**
	 * Image URLs in the same order as imageBeans, so a grid position is also an index into this
	 * list; also passed to ShareImage.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Created in GetImage and stopped in onDestroy.
	 */
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_details);
		context = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels; // 获取屏幕分辨率宽度
		height = dm.heightPixels;
		initViews();
	}

	private void initViews() {
		layout = (RelativeLayout) findViewById(R.id.frienddatils_activity);
		TvBack = (TextView) findViewById(R.id.friendDetails_back);
		TvClose = (TextView) findViewById(R.id.friendDetails_close);
		Tvname = (TextView) findViewById(R.id.friendDetails_name);
		Tvabstract = (TextView) findViewById(R.id.friendDetails_abstance);
		personImg = (ImageView) findViewById(R.id.friendDetails_image);
		myGrideView = (MyGrideView) findViewById(R.id.friendDetails_grideview);
		relayBtn = (Button) findViewById(R.id.friendDetails_relay);
		GetImage();

		TvBack.setOnClickListener(this);
		TvClose.setOnClickListener(this);
		relayBtn.setOnClickListener(this);

	}

	/**
	 * Shows a progress dialog and sends the request; each callback path dismisses the dialog (the
	 * success path only if it is still showing). The pid comes from the "sid" intent extra, which
	 * is 0 when absent.
	 */
	private void GetImage() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("拼命加载中...");
		dialog.show();
		int id = getIntent().getIntExtra("sid", 0);
		queue = Volley.newRequestQueue(this);

		// Example: uid 5, tid 2 and sid 17 give GETIMAGE?uid=5&tid=2&pid=17.
		String url = URLS.GETIMAGE + "?uid=" + SPUtil.instance.getUid(this) + "&tid="
				+ SPUtil.instance.getTid(this) + "&pid=" + id
				+ "";
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// A body of "err" or an empty body is reported as a server connection failure, as
				// for a network error.
				if (arg0.equals("err") || arg0 == null || arg0.equals("")) {
					StringUtils.showDialog("连接服务器失败", FriendDetailsActivity.this);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						// Only errcode 1 fills the views; other codes show the server's message,
						// and initAdapter still runs and binds whatever the lists already hold.
						if (jsonObject.getInt("errcode") == 1) {
							JSONObject object = jsonObject.getJSONObject("obj1");
							Glide.with(context).load(object.getString("uimgicon")).into(personImg);
							Tvname.setText(object.getString("uname"));
							JSONObject json = jsonObject.getJSONObject("obj");

							Tvabstract.setText(json.getString("profiles"));
							// imageBeans is cleared before refilling, so the grid shows only this
							// response's images.
							if (imageBeans != null) {
								imageBeans.clear();
							}
							JSONArray array = json.getJSONArray("imgList");
							for (int i = 0; i < array.length(); i++) {
								// Each imgList entry is cast to String; a non-string entry throws
								// and is handled by the catch below.
								String urls = (String) array.get(i);
								Data2Bean.ObjBean.ListBean bean = new Data2Bean.ObjBean.ListBean();
								bean.setIcon(urls);
								list.add(urls);
								imageBeans.add(bean);
							}
						} else {
							StringUtils.showDialog(jsonObject.getString("msg"), FriendDetailsActivity.this);
						}
						initAdapter();
					} catch (Exception e) {
						e.printStackTrace();
						StringUtils.showDialog("连接服务器失败", FriendDetailsActivity.this);
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dialog.dismiss();
				StringUtils.showDialog("连接服务器失败", FriendDetailsActivity.this);
			}
		});
		// 30000 ms timeout with 0 retries, so one timeout goes straight to onErrorResponse.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
		queue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		queue.stop();
	}

	/**
	 * Binds a new adapter over imageBeans each call. imageurl is a snapshot of list taken now, so
	 * the click handler sees only URLs present at this moment.
	 */
	protected void initAdapter() {
		viewAdapter = new GrideViewAdapter(imageBeans, this);
		myGrideView.setAdapter(viewAdapter);
		final String[] imageurl = list.toArray(new String[list.size()]);// 转成数组
		myGrideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FriendDetailsActivity.this, ImagePagerActivity.class);
				intent.putExtra("image_urls", imageurl);
				// The pager index equals the grid position because imageBeans and list are filled
				// in the same loop, in the same order.
				intent.putExtra("image_index", position);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.friendDetails_back:
			FriendDetailsActivity.this.finish();
			break;
		case R.id.friendDetails_close:
			FriendDetailsActivity.this.finish();
			break;
		case R.id.friendDetails_relay:
			showWindow();
			break;
		// Popup row clicks reach this switch because showWindow registers this activity as their
		// listener.
		case R.id.wx_friendlayout:
			String pname=Tvabstract.getText().toString();
			ClipboardManager clipboardManager=(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  
			// The clipboard is first set to an empty clip; the next setPrimaryClip replaces it
			// with the profile text.
			clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));  
		    ClipData clipData=ClipData.newPlainText("copy", pname);  
		    clipboardManager.setPrimaryClip(clipData);
			shareImage = new ShareImage(this);
			// Mode 0 here and 1 in the other row is the only difference between the two share
			// branches.
			shareImage.setShareImage(0,list, pname);
			window.dismiss();
			break;

		case R.id.wx_friendslayout:
			String pname2=Tvabstract.getText().toString();
			ClipboardManager clipboardManager2=(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  
			clipboardManager2.setPrimaryClip(ClipData.newPlainText("", ""));  
		    ClipData clipData2=ClipData.newPlainText("copy", pname2);  
		    clipboardManager2.setPrimaryClip(clipData2);
			shareImage = new ShareImage(this);
			shareImage.setShareImage(1,list, pname2);
			window.dismiss();
			break;
		}
	}

	private void showWindow() {
		View view = View.inflate(context, R.layout.wxfenxiang, null);
		RelativeLayout image1 = (RelativeLayout) view.findViewById(R.id.wx_friendlayout);
		RelativeLayout image2 = (RelativeLayout) view.findViewById(R.id.wx_friendslayout);

		// The popup is built on the first call only and reused afterwards. Focusable lets it take
		// key events such as back.
		if (window == null) {
			window = new PopupWindow(this);
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setFocusable(true);
			window.setTouchable(true);
			window.setContentView(view);
			window.setOnDismissListener(new poponDismissListener());
			window.setWidth(width);
			// Quarter-screen height; for example, a 1920 px tall screen gives a 480 px popup.
			window.setHeight(height / 4);
			window.setAnimationStyle(R.style.popuStyle);
		}

		// Dims the activity to half opacity while the popup is open; the dismiss listener sets it
		// back to 1.
		backgroundAlpha(0.5f);
		// A y offset of three quarters of the height puts the popup at the bottom: on a 1920 px
		// screen it spans 1440 to 1920.
		window.showAtLocation(layout, Gravity.NO_GRAVITY, 0, (height * 3) / 4);
		window.update();
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);

	}

	/**
	 * Sets the alpha of the whole activity window, from 0 (transparent) to 1 (opaque).
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * An inner class so it can call the enclosing activity's backgroundAlpha.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// 当popWindow消失时将背景还原，例如将透明度设为完全不透明等
			backgroundAlpha(1f);
		}
	}
}
