/*
 * Collects a meeting's target and plan, then relaunches StartMettingActivity with them, along with
 * the time, title, type and ids it received. Submitting needs both fields filled and uses action
 * "targ". The back button and the back key use action "back", which makes StartMettingActivity
 * reload the meeting from the server.
 */
package com.SolsaNia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SummaryActivity extends Activity implements View.OnClickListener{
	
	private TextView tvBack;
	private EditText targetEdit;
	private EditText planEdit;
	private Button putinBtn;
	private String tid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary);
		initViews();
		Intent intent = getIntent();
		// tid is passed back unchanged in every relaunch.
		tid = intent.getStringExtra("tid");
	}

	private void initViews() {
		tvBack=(TextView) findViewById(R.id.summary_back);
		targetEdit=(EditText) findViewById(R.id.summary_targetedit);
		planEdit=(EditText) findViewById(R.id.summary_edit2);
		putinBtn=(Button) findViewById(R.id.summary_btn);
		
		tvBack.setOnClickListener(this);
		putinBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.summary_back:
			Intent intent=new Intent(this,StartMettingActivity.class);
			intent.setAction("back");
			Intent intent2 = getIntent();
			intent.putExtra("time", intent2.getStringExtra("time"));
			// Incoming "target" holds the title and goes back as "mettingstyle"; "style" goes back
			// as "styles".
			intent.putExtra("mettingstyle", intent2.getStringExtra("target"));
			intent.putExtra("styles", intent2.getStringExtra("style"));
			intent.putExtra("tid", tid);
			startActivity(intent);
			finish();
			break;
		case R.id.summary_btn:
			String tag=targetEdit.getText().toString();
			String plan=planEdit.getText().toString();
			// Only empty text is rejected; whitespace counts as filled.
			if(tag.length()==0||plan.length()==0){
				Toast.makeText(this, "请填写目标或计划", Toast.LENGTH_SHORT).show();
			}else{
			Intent intent1=new Intent(this,StartMettingActivity.class);
			Intent intent3 = getIntent();
			intent1.putExtra("time", intent3.getStringExtra("time"));
			intent1.putExtra("mettingstyle", intent3.getStringExtra("target"));
			intent1.putExtra("styles", intent3.getStringExtra("style"));
			intent1.putExtra("tid", tid);
			intent1.putExtra("sid", intent3.getStringExtra("sid"));
			// Defaults to 0; a value of 1 makes StartMettingActivity restore amend mode.
			intent1.putExtra("action", intent3.getIntExtra("action", 0));
			intent1.setAction("targ");
			intent1.putExtra("target", tag);
			intent1.putExtra("plan", plan);
			startActivity(intent1);
			finish();
			}
			
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Unlike the back button, the back key sends only tid.
			Intent intent=new Intent(this,StartMettingActivity.class);
			intent.setAction("back");
			intent.putExtra("tid", tid);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
