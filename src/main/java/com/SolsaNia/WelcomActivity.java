/*
 * Launch screen with phone login. When a non-zero uid is saved it goes straight to MainActivity.
 * Otherwise the user asks for an SMS code and logs in with phone and code, both as Volley GET
 * requests; a successful login stores user and team fields in SPUtil, writes each team through
 * DBHelper, then logs in to Tencent IM with the uid and signature and moves to the main screen
 * whether IM succeeds or fails. A reply whose errcode is not 1 carries a URL that is opened in
 * WorksecActivity.
 */
package com.SolsaNia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.appcontext.URLS;
import com.SolsaNia.utils.DBHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页:已登录直接进入主页,否则手机号+验证码登录
 */
public class WelcomActivity extends Activity implements View.OnClickListener {

	private EditText et_phone;
	private EditText et_code;
	private TextView tv_getcode;
	private Button btn_login;
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero means no saved login; returning before setContentView leaves the views and queue
		// unset, and toMain has already finished this activity.
		if (SPUtil.instance.getUid(this) != 0) {
			toMain();
			return;
		}
		setContentView(R.layout.activity_welcom);
		queue = Volley.newRequestQueue(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_getcode.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read once for both buttons; trimming makes an input of only spaces count as empty.
		String phone = et_phone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.tv_getcode:
			if (phone.equals("")) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			getCode(phone);
			break;
		case R.id.btn_login:
			String code = et_code.getText().toString().trim();
			if (phone.equals("")) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (code.equals("")) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			login(phone, code);
			break;
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void getCode(String phone) {
		// URL-encoding keeps characters such as & or + in the input from changing the query.
		String url = URLS.GETCODE + "?phone=" + encode(phone);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject ob = new JSONObject(response);
					// Any errcode other than 1 opens the URL in obj and shows no message.
					if (ob.getInt("errcode") != 1) {
						openUrl(ob.getString("obj"));
						return;
					}
					Toast.makeText(WelcomActivity.this, ob.optString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WelcomActivity.this, "数据解析有误", Toast.LENGTH_SHORT).show();
				}
			}
		}, errorListener);
		send(request);
	}

	/**
	 * 验证码登录,保存用户和团队信息后登录通讯
	 */
	private void login(String phone, String code) {
		String url = URLS.LOGIN + "?phone=" + encode(phone) + "&code=" + encode(code);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject ob = new JSONObject(response);
					if (ob.getInt("errcode") != 1) {
						openUrl(ob.getString("obj"));
						return;
					}
					// errcode 1 with success false is a refused login; only msg is shown.
					if (!ob.getBoolean("success")) {
						Toast.makeText(WelcomActivity.this, ob.optString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject user = ob.getJSONObject("obj");
					int uid = user.getInt("uid");
					// Fields are saved one by one as they are read, so if a later getInt or
					// getJSONObject throws, the ones already written stay saved, and a non-zero
					// uid makes the next launch skip this screen.
					SPUtil.instance.setUid(WelcomActivity.this, uid);
					SPUtil.instance.setUname(WelcomActivity.this, user.optString("uname"));
					SPUtil.instance.setPhone(WelcomActivity.this, user.optString("phone"));
					SPUtil.instance.setFaceUrl(WelcomActivity.this, user.optString("face"));
					// optInt gives 0 when tid is absent.
					SPUtil.instance.setTid(WelcomActivity.this, user.optInt("tid"));
					SPUtil.instance.setTname(WelcomActivity.this, user.optString("tname"));
					SPUtil.instance.setTicksign(WelcomActivity.this, user.optString("sig"));
					// A reply without teams skips the database writes.
					JSONArray teams = user.optJSONArray("teams");
					if (teams != null) {
						DBHelper db = new DBHelper(WelcomActivity.this);
						for (int i = 0; i < teams.length(); i++) {
							JSONObject team = teams.getJSONObject(i);
							// A team without tid makes getInt throw, which lands in the catch
							// below and skips loginIm.
							db.insertTeam(team.optString("tname"), team.optString("workurl"), team.getInt("tid"), uid);
						}
						db.close();
					}
					// The IM identifier is the uid as text, so uid 42 logs in as "42".
					loginIm(String.valueOf(uid), user.optString("sig"));
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WelcomActivity.this, "数据解析有误", Toast.LENGTH_SHORT).show();
				}
			}
		}, errorListener);
		send(request);
	}

	/**
	 * 登录通讯,失败时提示后仍进入主页(主页会检查通讯状态)
	 */
	private void loginIm(String identifier, String sig) {
		TIMManager.getInstance().login(identifier, sig, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				Toast.makeText(WelcomActivity.this, "通讯登录失败:" + desc, Toast.LENGTH_SHORT).show();
				// A failed IM login still continues to the main screen after the toast.
				toMain();
			}

			@Override
			public void onSuccess() {
				toMain();
			}
		});
	}

	private void toMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing keeps Back on the main screen from returning to the login screen.
		finish();
	}

	private void openUrl(String url) {
		Intent it = new Intent(this, WorksecActivity.class);
		it.putExtra("url", url);
		startActivity(it);
	}

	private void send(StringRequest request) {
		// A 30-second timeout with zero retries, so each tap sends one request, and a timeout
		// reaches errorListener.
		request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	private String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Shared by both requests, so any network or HTTP error shows the same toast; as a field
	 * initialiser it is ready before onCreate.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			Toast.makeText(WelcomActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
		}
	};
}
