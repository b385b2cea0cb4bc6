/*
 * Lets the user pick phone contacts and upload the chosen names and numbers to the server.
 * onCreate reads each phone row from the contacts provider into contacts, with a parallel checked
 * list of the same length and order, and the adapter and the row click handler both index these
 * two lists by position. Tapping a row flips its flag and refreshes the count label. The done
 * button joins the checked names and numbers into two comma-separated strings and hands them to
 * PutNumbers, which posts them with the saved uid and tid off the UI thread and handles the reply
 * back on it.
 */
package com.SolsaNia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.appcontext.URLS;
import com.SolsaNia.model.PhoneNumber;
import com.SolsaNia.utils.HttpUtils;
import com.SolsaNia.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从手机通讯录选择联系人导入
 */
public class AddressListActivity extends Activity implements View.OnClickListener {

	private ListView lv_contacts;
	private TextView tv_checknum;
	/**
	 * contacts and checked stay the same length and index-aligned; readContacts appends to both
	 * together, and the adapter, click handler and done button all rely on that.
	 */
	private List<PhoneNumber> contacts = new ArrayList<PhoneNumber>();
	private List<Boolean> checked = new ArrayList<Boolean>();
	private ContactAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);
		tv_checknum = (TextView) findViewById(R.id.addresslist_checknum);
		findViewById(R.id.addresslist_back).setOnClickListener(this);
		findViewById(R.id.addresslist_done).setOnClickListener(this);
		// Must run before the adapter is set so getCount sees the filled list; the query runs on
		// the main thread.
		readContacts();
		adapter = new ContactAdapter();
		lv_contacts.setAdapter(adapter);
		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position maps straight into checked because the list has no header rows.
				checked.set(position, !checked.get(position));
				adapter.notifyDataSetChanged();
				showCheckNum();
			}
		});
		// Draws the label once at start, showing zero selected.
		showCheckNum();
	}

	/**
	 * 读取通讯录里的姓名和号码
	 */
	private void readContacts() {
		// Each row of the phone table is one number, so a contact with two numbers shows up as two
		// rows; rows come back sorted by display name.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		// A null cursor leaves both lists empty, so the screen shows no rows.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			PhoneNumber number = new PhoneNumber();
			number.setName(cursor.getString(0));
			// Strips spaces and hyphens, so "138 0013-8000" is stored as "13800138000".
			number.setPhone(cursor.getString(1).replace(" ", "").replace("-", ""));
			contacts.add(number);
			checked.add(false);
		}
		cursor.close();
	}

	private void showCheckNum() {
		tv_checknum.setText("已选择" + getCheckedCount() + "人");
	}

	/**
	 * Recounts the true flags on every call.
	 */
	private int getCheckedCount() {
		int n = 0;
		for (boolean b : checked) {
			if (b) {
				n++;
			}
		}
		return n;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addresslist_back:
			finish();
			break;
		case R.id.addresslist_done:
			// With nothing checked no request is sent, so PutNumbers never gets empty strings.
			if (getCheckedCount() == 0) {
				Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
				return;
			}
			StringBuilder names = new StringBuilder();
			StringBuilder phones = new StringBuilder();
			for (int i = 0; i < contacts.size(); i++) {
				if (checked.get(i)) {
					// The comma goes before every pick after the first, so picks A, B and C give
					// "A,B,C" with no trailing comma; names and phones grow in step, so the n-th
					// name matches the n-th number.
					if (names.length() > 0) {
						names.append(",");
						phones.append(",");
					}
					names.append(contacts.get(i).getName());
					phones.append(contacts.get(i).getPhone());
				}
			}
			// The names string arrives as params[0] and the phones string as params[1].
			new PutNumbers().execute(names.toString(), phones.toString());
			break;
		}
	}

	/**
	 * 上传选中的联系人
	 */
	class PutNumbers extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", SPUtil.instance.getUid(AddressListActivity.this) + "");
			map.put("tid", SPUtil.instance.getTid(AddressListActivity.this) + "");
			map.put("name", params[0]);
			map.put("phone", params[1]);
			// The response body is returned; onPostExecute treats null, "err" or an empty string
			// as a failed connection.
			return HttpUtils.submitPostData(map, "utf-8", URLS.GETPHONE);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || result.equals("err") || result.equals("")) {
				StringUtils.showDialog("连接服务器失败", AddressListActivity.this);
				return;
			}
			try {
				JSONObject ob = new JSONObject(result);
				// Any errcode other than 1 means obj holds a URL, which is opened in
				// WorksecActivity and the rest of the reply is skipped.
				if (ob.getInt("errcode") != 1) {
					Intent it = new Intent(AddressListActivity.this, WorksecActivity.class);
					it.putExtra("url", ob.getString("obj"));
					startActivity(it);
					return;
				}
				Toast.makeText(AddressListActivity.this, ob.optString("msg"), Toast.LENGTH_SHORT).show();
				if (ob.getBoolean("success")) {
					//回到名单并重新加载
					Intent intent = new Intent(AddressListActivity.this, NameListActivity.class);
					// With CLEAR_TOP, if NameListActivity is already in the back stack the
					// activities above it, this one included, are cleared and it comes to the
					// front; finish covers the case where it was not.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				StringUtils.showDialog("数据解析有误", AddressListActivity.this);
			}
		}
	}

	/**
	 * Reads contacts and checked straight from the activity, so notifyDataSetChanged after a flip
	 * is enough to redraw the checkboxes.
	 */
	class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in the tag, so the child views are
			// looked up only once per inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(AddressListActivity.this).inflate(R.layout.list_item, parent, false);
				holder = new ViewHolder();
				holder.cb = (CheckBox) convertView.findViewById(R.id.tv_select);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(contacts.get(position).getName());
			holder.phone.setText(contacts.get(position).getPhone());
			// Set on every bind because a recycled row still shows the checkbox state of the row
			// it last showed.
			holder.cb.setChecked(checked.get(position));
			return convertView;
		}
	}

	class ViewHolder {
		CheckBox cb;
		TextView name;
		TextView phone;
	}
}
