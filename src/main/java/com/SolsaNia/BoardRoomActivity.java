/*
 * Runs a group voice-meeting room on top of an IM SDK group conversation. It shows text and emoji
 * messages, queues other members' voice clips and plays them one at a time, and reacts to custom
 * control messages that grant or revoke the microphone, kick a member or end the meeting. Member
 * and music lists come from Volley GET requests keyed by uid, tid and the meeting id; any response
 * whose errcode is not 1 opens WorksecActivity with the returned url. The host (isme == 1) gets a
 * popup panel whose member and music adapters call back into speak, out and play. Each server-side
 * change made there is then broadcast as a custom message whose JSON ext names the target uid.
 * While the microphone is on, recording runs in 30-second chunks driven by a Handler loop.
 */
package com.SolsaNia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaNia.adapter.MatchPeopleAdapter;
import com.SolsaNia.adapter.MusicAdapter;
import com.SolsaNia.appcontext.MyApplication;
import com.SolsaNia.appcontext.SPUtil;
import com.SolsaNia.appcontext.URLS;
import com.SolsaNia.model.ImageMessage;
import com.SolsaNia.model.MessageFactory;
import com.SolsaNia.model.VideoMessage;
import com.SolsaNia.model.VoiceMessage;
import com.SolsaNia.utils.Metting;
import com.SolsaNia.utils.Person;
import com.SolsaNia.view.GoOut;
import com.SolsaNia.view.MusicView;
import com.SolsaNia.view.Speak;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.qcloud.adapter.ChatAdapter;
import com.tencent.qcloud.presenter.ChatPresenter;
import com.tencent.qcloud.ui.CircleImageView;
import com.tencent.qcloud.ui.VoiceSendingView;
import com.tencent.qcloud.util.FileUtil;
import com.tencent.qcloud.util.MediaUtil;
import com.tencent.qcloud.util.RecorderUtil;
import com.tencent.qcloud.viefeatures.ChatView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's NewApi check is silenced because checkSelfPermission and requestPermissions are called
 * only behind Build.VERSION.SDK_INT >= 23 checks.
 */
@SuppressLint("NewApi")
public class BoardRoomActivity extends Activity implements View.OnClickListener,ChatView,PopupWindow.OnDismissListener,GoOut,Speak,MusicView{
	/**
	 * Banner that shows who is speaking while a remote clip plays, or who was kicked; several
	 * paths hide it again.
	 */
	private RelativeLayout reLayout;
	private TextView tvname,swipeTv;
	private CircleImageView cricleImageView;
	/**
	 * Speaking animation. Both sendsound and play read isRunning() as the "something is playing"
	 * flag before they start another clip.
	 */
	private AnimationDrawable drawable;
	private RelativeLayout boardlayout;
	/**
	 * Control-panel popup. It is created once in showWindows, and its content view is replaced on
	 * every opening.
	 */
	private PopupWindow windows;
	private TextView flowerTv, smileTv, applauseTv, thumbsupTv, backTv, titletv,
			matchtv, upImageTv;
	// 圈子id,标记
	private String sid, room, title;
	/**
	 * Button inside the popup that disperses the meeting; it is assigned only once showWindows has
	 * inflated the panel.
	 */
	private ImageView backgroundImg, imageplay,gooutImg;
	/**
	 * listView holds the chat. matchList and musicList belong to the popup and stay null until
	 * showWindows runs.
	 */
	private ListView listView,matchList,musicList;
	/**
	 * spotTv closes the control panel and controlTv opens it.
	 */
	private TextView spotTv, controlTv;
	/**
	 * layout is the screen shown to members without the microphone. lanchLayout is made visible
	 * only for the host.
	 */
	private LinearLayout layout,lanchLayout;
	//存放音乐的集合
	private ArrayList<Metting> arrayList = new ArrayList<Metting>();
	//存放人的集合
	private ArrayList<Person> persons = new ArrayList<Person>();
	/**
	 * Member adapter; each member-list refresh after the popup exists builds a new one over
	 * persons.
	 */
	private MatchPeopleAdapter perPeopleAdapter;
	private MusicAdapter musicAdapter;
	/**
	 * Checked before opening or closing the popup; onDismiss resets it to false.
	 */
	private boolean isShow;
	/**
	 * 麦状态标识
	 */
	private int micState = 0;
	private int p = 0;
	private Context context;
	/**
	 * Builder for the leave-room confirmation; the back button and the back key both rebuild it.
	 */
	private AlertDialog.Builder dialog;
	/**
	 * 用户判断当前是否是在发言 0不发言 1某个人发言 2发言结束 
	 */
	private  int speakState;
	/**
	 * Screen size in pixels, used to size and place the popup.
	 */
	private int width, height;
	/**
	 * Read from the intent; 1 shows the host layout, and any other value, including the default 0,
	 * hides it.
	 */
	private int isme;
	/**
	 * 图片的点击事件
	 */
	private ImageView image;
	/**
	 * num is the head count shown in the title bar; it comes from the "num" extra and defaults to
	 * 0.
	 */
	private int num,mettview;
	// 聊天适配器
	private ChatAdapter adapter;
	/**
	 * True while this user is recording. A _Receive control message checks it to stop the
	 * recording.
	 */
	private boolean isspeak;
	/**
	 * Recording indicator. Its visibility is also what blocks leaving the room while a recording
	 * is unsent.
	 */
	private VoiceSendingView voiceSendingView;
	/**
	 * Backing list of the chat adapter; only text-like messages are added, never images or custom
	 * control messages.
	 */
	private List<com.SolsaNia.model.Message> messageList = new ArrayList<com.SolsaNia.model.Message>();
	/**
	 * The group conversation for room. Leaving paths set it to null, and both the listener and
	 * play's download callback test for that.
	 */
	private TIMConversation conversation;
	private ChatPresenter presenter;
	/**
	 * FIFO queue of other members' voice messages. The head stays in the list while it plays and
	 * is removed when its playback stops.
	 */
	private ArrayList<TIMMessage> list=new ArrayList<TIMMessage>();
	/**
	 * Kept in a field so onDestroy can unregister the same listener instance from the global
	 * manager.
	 */
	private TIMMessageListener messageListener;
	
	/**
	 * Records the microphone chunks; the handler loop and endSendVoice stop it and read its
	 * interval and file.
	 */
	private RecorderUtil recorder = new RecorderUtil();
	private long exitTime = 0L;


	/**
	 * Reads the room, the meeting id, the host flag, the title and the head count from the
	 * launching intent, then builds the screen and starts the two list requests.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_board_room);
		// Keeps the display on for the whole meeting, so the screen does not sleep while members
		// listen to clips.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.context = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		this.width = dm.widthPixels;// 得到宽度
		this.height = dm.heightPixels;
		// 获取传递过来的值
		Intent intent = getIntent();
		/**
		 * room 相当于groupId
		 */
		room = intent.getStringExtra("room");
		/**
		 * sid 相当于 mettingId
		 */
		sid = intent.getStringExtra("id");
		isme = intent.getIntExtra("isme", 0);
		title = intent.getStringExtra("title");
		/**
		 * 会议室人数
		 */
		num = intent.getIntExtra("num", 0);
		mettview= intent.getIntExtra("metting",0);
		// initViews must run first: it creates the views and the conversation that the request
		// callbacks and the message listener use.
		initViews();
		// getmatch and getmusic only fill persons and arrayList. No adapter exists until the host
		// opens the popup.
		getmatch();
		getmusic();
		checkpermision();
		
	}
	//运行时权限兼容性处理
	private void checkpermision() {
		// Request code 101 is the one that onRequestPermissionsResult checks for.
		int REQUEST_CODE_CONTACT=101;
		// Below API 23 permissions are granted at install, so nothing is requested and the mic
		// click skips the stored flag.
		if (Build.VERSION.SDK_INT >= 23) {
			String[] permissions = {
					Manifest.permission.RECORD_AUDIO,
			        Manifest.permission.WRITE_EXTERNAL_STORAGE
			  };
		   // If either permission is missing, both are requested together in one call.
		   for (String str : permissions) {
		            if (this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
		            	this.requestPermissions(permissions, REQUEST_CODE_CONTACT);
		                
		            }
		     }			
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only request code 101 is handled here. The microphone click later reads the stored
		// playMedia flag (1 granted, 0 refused) on API 23 and above.
		if (requestCode==101) {
			// Only the first result is inspected, and that entry is RECORD_AUDIO because of the
			// order of the requested array.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
			{
				//用户同意使用write 
				SPUtil.instance.setPlayMedia(context, 1);
			}else{
				//用户不同意，自行处理就可以了
				SPUtil.instance.setPlayMedia(context, 0);
			}
		}else{
			// Results for other request codes are passed to the framework unchanged.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		
	}
	// 初始化布局
	private void initViews() {
		boardlayout=(RelativeLayout) findViewById(R.id.boardroom);
		// 载青
		layout = (LinearLayout) findViewById(R.id.boardroom_noplayer);
		//发布会议按钮布局
		lanchLayout = (LinearLayout) findViewById(R.id.boardroom_launch);
		reLayout = (RelativeLayout) findViewById(R.id.boardroom_player);
		image=(ImageView) findViewById(R.id.boardroom_onplayer);
		titletv = (TextView) findViewById(R.id.boardroom_titletv);
		flowerTv = (TextView) findViewById(R.id.boardroom_flower);
		smileTv = (TextView) findViewById(R.id.boardroom_smile);
		matchtv = (TextView) findViewById(R.id.boardroom_matchnum);
		backTv = (TextView) findViewById(R.id.boardroom_back);
		applauseTv = (TextView) findViewById(R.id.boardroom_applause);
		thumbsupTv = (TextView) findViewById(R.id.boardroom_thumbsup);
		imageplay = (ImageView) findViewById(R.id.boardroom_imageplay);
		backgroundImg = ((ImageView) findViewById(R.id.boardroom_image1));
		upImageTv = (TextView) findViewById(R.id.boardroom_upimage);
		listView = ((ListView) findViewById(R.id.boardroom_list));
		spotTv=(TextView) findViewById(R.id.boardroom_spot);
		controlTv=(TextView) findViewById(R.id.boardroom_control);
		tvname=(TextView) findViewById(R.id.boardroom_name);
		cricleImageView=(CircleImageView) findViewById(R.id.boardroom_circle);
		voiceSendingView=(VoiceSendingView) findViewById(R.id.boardroomvoice_sending);
		//表情
		smileTv.setOnClickListener(this);	
		// The background must be set from the animation resource before getBackground() is cast to
		// AnimationDrawable.
		imageplay.setBackgroundResource(R.drawable.animation);
		drawable = (AnimationDrawable) imageplay.getBackground();
		flowerTv.setOnClickListener(this);
		backTv.setOnClickListener(this);
		applauseTv.setOnClickListener(this);
		thumbsupTv.setOnClickListener(this);
		imageplay.setOnClickListener(this);
		spotTv.setOnClickListener(this);
		controlTv.setOnClickListener(this);
		// 显示载青
		layout.setVisibility(View.VISIBLE);
		// 隐藏麦克风
		image.setVisibility(View.GONE);
		// 背景图片点击事件
		upImageTv.setVisibility(View.VISIBLE);
		upImageTv.setOnClickListener(this);
		image.setOnClickListener(this);
		boardlayout.setOnClickListener(this);
		// 设置标题
		titletv.setText(title);
		// The head count is shown with a "人" (people) suffix.
		matchtv.setText(num+"人");
		adapter = new ChatAdapter(context, R.layout.item_message, messageList);
		listView.setAdapter(adapter);
		// With normal transcript mode, the list auto-scrolls to new rows only when it is already
		// at the bottom.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);		
		conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group,room);
		// The presenter reports back through this activity's ChatView methods, such as showMessage
		// and onSendMessageFail, once start() is called.
		presenter=new ChatPresenter(this,room,TIMConversationType.Group);
		registerForContextMenu(listView);
		presenter.start();
		// Deletes the group's cached local messages, and on success turns off local storage, so
		// each visit to the room starts with an empty history.
		TIMConversationExt ext = new TIMConversationExt(conversation);
		ext.deleteLocalMessage(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            	Log.e("TAG", "SendMsg ok");
            }
			@Override
			public void onSuccess() {
				ext.disableStorage();
			}
        });
		// Caches the user's own avatar url in preferences.
		getSelf();
		// Registers a process-wide listener. onDestroy removes it using the reference kept in
		// messageListener.
		TIMManager.getInstance().addMessageListener(messageListener=new TIMMessageListener(){
				@Override
			    public boolean onNewMessages(List<TIMMessage> msgs) {
				    Log.e("TAG", "SendMsg ok");
	            // 判断当前的回话会话是否为空
			        TIMMessage msg = msgs.get(0);
			        TIMConversation peerConversation = msg.getConversation();
					// conversation is null once this user has left, so late messages are ignored.
					if (conversation != null){
						// 获取群聊
							if (!peerConversation.getPeer().equals(conversation.getPeer())) {
									Log.i("TAG", peerConversation.getPeer());
									Log.i("TAG", conversation.getPeer());
							} else {
								// 该消息为群聊消息
								for (int i = 0; i < msg.getElementCount(); i++) {
									TIMElem elem = msg.getElement(i);
									// 消息的类型
									TIMElemType elemType = elem.getType();
									// 文本消息
									if (elemType == TIMElemType.Text) {
									    showMessage(msgs);
									} else if (elemType == TIMElemType.Image) {
										showMessage(msgs);
									} else if (elemType == TIMElemType.Sound) {
										// Own voice chunks just hide the banner. Clips from others
										// are queued, and sendsound starts playback only if
										// nothing is playing now.
										if (msg.isSelf()) {
											reLayout.setVisibility(View.GONE);
											showMessage(msgs);
										} else {
											list.add(msg);
											sendsound(list);
											showMessage(msgs);
										}
									} else if (elemType == TIMElemType.Custom) {
										// Both branches call getcustom, so a control message is
										// handled the same way whoever sent it.
										if (msg.isSelf()) {
											getcustom(msg,i);
										} else {
											getcustom(msg,i);
										}
									}
								}
							}
					}
				// Returning false leaves the messages available to other registered listeners.
				return false;
			    }
		});
		// Only the host sees the panel for launching the meeting.
		if (isme == 1) {
			lanchLayout.setVisibility(View.VISIBLE);
		} else {
			lanchLayout.setVisibility(View.GONE);
		}
	}	
	/**
	 * Plays the head of the voice queue. Each playback's onStop removes the head and calls this
	 * again, so the clips play in order. Example: clips A and B arrive while idle. A starts; B is
	 * queued and waits. A stops, A is removed and B plays. B stops, the list is empty, and the
	 * "speech ended" toast appears and the banner hides.
	 */
	protected void sendsound(final ArrayList<TIMMessage> list) {
		if (list.size()!=0) {
			// A running animation means a clip is already playing, and that clip's onStop will
			// call back here.
			if (drawable.isRunning()) {
				Log.i("TAG", "等待");
			} else {
				reLayout.setVisibility(View.VISIBLE);	
				// The head is read but not removed; removal happens only after its playback stops.
				TIMMessage msg=list.get(0);
				TIMUserProfile userProfile=msg.getSenderProfile();
				String path=userProfile.getFaceUrl();
				String name=userProfile.getNickName();
				Glide.with(this).load(path).into(cricleImageView);
				 tvname.setText(name+"正在发言...");
				 
					// Assumes the voice message's first element is the sound element.
					TIMSoundElem elems=(TIMSoundElem) msg.getElement(0);
					final File tempAudio=FileUtil.getTempFile(FileUtil.FileType.AUDIO);
					// The SDK downloads the clip into a temp audio file, and playback starts only
					// in the success callback.
					elems.getSoundToFile(tempAudio.getAbsolutePath(), new TIMCallBack() {
		                @Override
		                public void onError(int i, String s) {
		                }

		                @Override
		                public void onSuccess() {
		                    try {
								//播放麦克风的录音
		                    	FileInputStream fis = new FileInputStream(tempAudio);
		                		MediaUtil.getInstance().play(fis);
		                		if (drawable!=null) {
		                			if (!drawable.isRunning()) {
		                				drawable.start();
									}
								}
		                		//监听播放完毕的事件
		                		MediaUtil.getInstance().setEventListener(new MediaUtil.EventListener() {
									
									@Override
									public void onStop() {
										if (drawable!=null ) {
											if (drawable.isRunning()) {
												drawable.stop();
												// The head is removed only while the animation was
												// running, then the next clip starts through
												// recursion.
												if (list.size()!=0) {
													list.remove(0);
												}else{
													list.removeAll(list);
												}
												sendsound(list);
											}
										}
									}
								});
		                	} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
		                }
		            });		
				}
		}else{
			// Reached when the queue is empty, either at start or after the last clip finishes.
			Toast.makeText(this, "发言结束", Toast.LENGTH_SHORT).show();
			reLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the logged-in user's profile and stores its face url in preferences. Failures are
	 * only logged.
	 */
	public void getSelf() {

		TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
			@Override
			public void onError(int i, String s) {
				Log.e("TAG", "getSelfProfile failed: " + i + " desc");
			}

			@Override
			public void onSuccess(TIMUserProfile timUserProfile) {
				String url = timUserProfile.getFaceUrl();
			   SPUtil.instance.setFaceUrl(BoardRoomActivity.this,url);
			}
		});
	}
	/**
	 * Decodes the custom element's ext bytes with the platform default charset, the same one the
	 * senders' getBytes() uses, as JSON. It returns true only when its "uid" equals ids; it
	 * returns false on a mismatch, a JSON error or a missing key.
	 */
	protected boolean isForUser(int ids,TIMCustomElem customElem) {
		byte result[]=customElem.getExt();
		String results=new String(result);
		try {
			JSONObject jsonObject=new JSONObject(results);
			int tid= jsonObject.getInt("uid");
            if (tid==ids) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	//处理接收到的自定义的消息
	protected void getcustom(TIMMessage message,int i) {
			TIMCustomElem customElem=(TIMCustomElem) message.getElement(i);
			String dosc=customElem.getDesc();
			int id=SPUtil.instance.getUid(this);
			// A _Speak naming someone else hides this user's mic, so only the most recently named
			// user keeps the button.
			if (dosc.equals("YingJiaTongChi_Speak")) {
				 boolean is= isForUser(id,customElem);
				  if (is) {
					  //显示出来发言的图像
					  speakState=1;
					  image.setVisibility(View.VISIBLE);
					  layout.setVisibility(View.GONE);
				 }else{
					 image.setVisibility(View.GONE);
					 layout.setVisibility(View.VISIBLE);
				}
			}else if(dosc.equals("YingJiaTongChi_Receive")){
				boolean is= isForUser(id,customElem);
				// Any _Receive stops an ongoing recording and sends what was captured, whichever
				// uid the message names.
				if (isspeak) {
								endSendVoice();
								micState = 0;
								image.setImageResource(R.drawable.player);
			   }
			    if (is) {
			    	//结束发言
				    speakState=2;
					image.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
				    }
			}else if(dosc.equals("YingJiaTongChi_KIick")){
			   	 //处理自己被踢出房间的消息
			     boolean	is=isForUser(id, customElem);
					// If this user is the one kicked, it returns to MeetingActivity with
					// CLEAR_TOP, deletes the group's conversation and local messages, nulls
					// conversation so the listener goes quiet, and finishes. Other members see a
					// banner with the kicked member's name and icon.
					if (is) {
						 Intent intent=new Intent(this,MeetingActivity.class);
						 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    	startActivity(intent);
					    	TIMManagerExt ext = TIMManagerExt.getInstance();
					    	ext.deleteConversationAndLocalMsgs(TIMConversationType.Group,room);
							conversation=null;
							finish();
					}else {
						reLayout.setVisibility(View.VISIBLE);
						byte result[]=customElem.getExt();
						String results=new String(result);
						try {
							JSONObject jsonObject=new JSONObject(results);
							String name=  jsonObject.getString("nickname");
							String path=  jsonObject.getString("icon");
							Glide.with(this).load(path).into(cricleImageView);
							 tvname.setText(name+"被主持人踢出会议室!");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			}else if(dosc.equals("YingJiaTongChi_Disperse")){
				//处理消息 直接跳转到会议首页
				Intent intent=new Intent(this,MeetingActivity.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				TIMManagerExt ext = TIMManagerExt.getInstance();
				ext.deleteConversationAndLocalMsgs(TIMConversationType.Group,room);
				conversation=null;
				finish();
			}
			 
	}
	/**
	 * Routes every click, including the popup's swipe and dismiss views, which register this
	 * activity as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.boardroom_back:
			// Confirms before leaving, and refuses while the recording indicator is visible, so an
			// unsent recording is not abandoned.
			dialog=new AlertDialog.Builder(this);
			dialog.setTitle("温馨提示！");
			dialog.setMessage("是否要离开会议室？");
			dialog.setNegativeButton("取消", null);
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogin, int arg1) {
					dialogin.dismiss();
					if (voiceSendingView.getVisibility()==View.VISIBLE) {
						Toast.makeText(BoardRoomActivity.this, "您正在录音，请发送后再退出", Toast.LENGTH_SHORT).show();
						return;
					}
				     outGroup();//退群操作。
				}
			}); 
			dialog.create().show();
			break;
        case R.id.boardroom_spot://控制面板
         // isShow gates both buttons, so spot only closes an open popup and control only opens a
         // closed one.
         if (isShow) {
			  windows.dismiss();
		  }
			break;
        case R.id.boardroom_control://控制面板
         if (!isShow) {
        	 showWindows();
		  }
			break;
		case R.id.boardroom_upimage://背景图片
			sendImage();
			break;
		case R.id.boardroom_onplayer://麦克风点击事件
			// On API 23 and above the mic toggles only if the stored permission flag is 1.
			// micState 0 starts recording and shows the stop icon; 1 ends it and restores the play
			// icon.
			if (Build.VERSION.SDK_INT>=23) {
				int play=SPUtil.instance.getPlayMedia(context);
				if (play==1) {
					if (micState == 0) {
						startSendVoice();
						micState = 1;
						image.setImageResource(R.drawable.stopplay);
					} else {
						endSendVoice();
						micState = 0;
						image.setImageResource(R.drawable.player);
					}
				}else{
					Toast.makeText(context, "请开启录音权限", Toast.LENGTH_SHORT).show();
				}
			
		}else{
			if (micState == 0) {
				startSendVoice();
				micState = 1;
				image.setImageResource(R.drawable.stopplay);
			} else {
				endSendVoice();
				micState = 0;
				image.setImageResource(R.drawable.player);
			}
		}
		    break;	
		// The four reaction buttons map to emoji codes 0 to 3 in sendtext.
		case R.id.boardroom_smile:
			sendtext(0);
			break;		
		   case R.id.boardroom_applause:
			    sendtext(1);
			   break;		
		   case R.id.boardroom_thumbsup:
			 sendtext(2);
			   break;		
		   case R.id.boardroom_flower:
				 sendtext(3);
				   break;
		   case R.id.controlfield_loosemetting:
			     goOut();
			   break;
		   case R.id.controlfield_swipe:
			   getmatchswipe();
			   break;
		}
		
	}
	/**
	 * Reloads the member list from the popup's refresh button. Each row becomes a Person, and this
	 * user's own row with speakuser "1" reveals the mic. The adapter is then rebuilt over the
	 * refreshed list.
	 */
	private void getmatchswipe() {
		RequestQueue queue=Volley.newRequestQueue(this);
		String url=URLS.GETMATCHPEOPLE+"?uid="+SPUtil.instance.getUid(this)+"&tid="+SPUtil.instance.getTid(this)+"&mid="+sid;	
		StringRequest request=new StringRequest(url, new Response.Listener<String>(){

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject=new JSONObject(arg0);
					int  errcode=jsonObject.getInt("errcode");
					if (errcode==1) {
						boolean	 success=jsonObject.getBoolean("success");
						if (success) {
							   // The list is cleared before refilling, so repeated refreshes do
							   // not duplicate members.
							   if (persons. size()!=0) {
								   persons.clear();
							   }
							   JSONArray  array=jsonObject.getJSONArray("obj");
							   for (int i = 0; i < array.length(); i++) {
								 JSONObject object=array.getJSONObject(i);
								 Person person=new Person();
							     person.setId(object.getInt("uid"));
							     if (object.getInt("uid")==SPUtil.instance.getUid(BoardRoomActivity.this)) {
							    	 if (object.getString("speakuser").equals("1")) {
							    		image.setVisibility(View.VISIBLE);
							 			layout.setVisibility(View.GONE);
									}
								}
							     person.setPath(object.getString("uimgicon"));
							     person.setStatus(object.getString("speakuser"));
							     person.setName(object.getString("uname"));
							     persons.add(person);	
                               }
							  // This is reachable only from the popup, so showWindows has already
							  // created the adapter that is notified here before it is replaced.
							  perPeopleAdapter.notifyDataSetChanged();
							  perPeopleAdapter=new MatchPeopleAdapter(persons, BoardRoomActivity.this, BoardRoomActivity.this, BoardRoomActivity.this);
							  matchList.setAdapter(perPeopleAdapter);
							   
						}else{
							String msg=jsonObject.getString("msg");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					}else{
						// When errcode is not 1, "obj" holds a url that is opened in
						// WorksecActivity.
						String object=jsonObject.getString("obj");
						//转发逻辑	
						Intent intent=new Intent(BoardRoomActivity.this, WorksecActivity.class);
						intent.putExtra("url", object);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}, new Response.ErrorListener() {

			// Network errors are ignored with no message to the user.
			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		});	
		// A 30-second timeout with zero retries, so each request is sent once.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
		queue.add(request);
	}
	/**
	 * Tells the server this user left (type=3). On success it returns to MeetingActivity, clears
	 * the group's local data, nulls conversation, stops any playback and finishes.
	 */
	private void outGroup() {
		RequestQueue queue=Volley.newRequestQueue(this);
		String url=URLS.GETUSERLOG+"?uid="+SPUtil.instance.getUid(this)+"&tid="+SPUtil.instance.getTid(context)+"&mid="+sid+"&type="+3;		
		StringRequest request=new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject=new JSONObject(arg0);
					int errcode=jsonObject.getInt("errcode");
					if (errcode==1) {
						boolean success=jsonObject.getBoolean("success");
						if (success) {
							Intent intent=new Intent(BoardRoomActivity.this,MeetingActivity.class);
							 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							TIMManagerExt ext = TIMManagerExt.getInstance();
					    	ext.deleteConversationAndLocalMsgs(TIMConversationType.Group,room);
							conversation=null;
							MediaUtil.getInstance().stop();
							finish();
						}else{
							String msg=jsonObject.getString("msg");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					}else{
						// When errcode is not 1, the conversation is still deleted, but the
						// activity stays alive while WorksecActivity opens.
						TIMManagerExt ext = TIMManagerExt.getInstance();
				    	ext.deleteConversationAndLocalMsgs(TIMConversationType.Group,room);
						String object=jsonObject.getString("obj");
						//转发逻辑	
						Intent intent=new Intent(BoardRoomActivity.this, WorksecActivity.class);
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
				
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
		queue.add(request);
	}
	/**
	 * Host action that ends the meeting on the server, then broadcasts dispersal to the group.
	 */
	private void goOut() {
		final RequestQueue queue=Volley.newRequestQueue(this);
		String url=URLS.GETGOOUT+"?uid="+SPUtil.instance.getUid(this)+"&tid="+SPUtil.instance.getTid(context)+"&mid="+sid;
		StringRequest request=new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject=new JSONObject(arg0);
					int  errcode=jsonObject.getInt("errcode");
					if (errcode==1) {
						boolean success=jsonObject.getBoolean("success");
						if (success) {
							// goOutMetting must run before conversation is nulled, because it
							// sends through conversation. No finish() is called here: when the
							// send succeeds, the echoed message goes through showMessage into
							// getcustom's _Disperse branch, which finishes the activity.
							goOutMetting();
							Intent intent=new Intent(BoardRoomActivity.this,MeetingActivity.class);
							 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							 TIMManagerExt ext = TIMManagerExt.getInstance();
						     ext.deleteConversationAndLocalMsgs(TIMConversationType.Group,room);
							conversation=null;
						     MediaUtil.getInstance().stop();
							startActivity(intent);
						}else{
							String msg=jsonObject.getString("msg");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					}else{
						String object=jsonObject.getString("obj");
						//转发逻辑	
						Intent intent=new Intent(BoardRoomActivity.this, WorksecActivity.class);
						intent.putExtra("url", object);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					
				}
			});
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
		queue.add(request);
	}


	/**
	 * Inflates a fresh panel and fresh adapters over persons and arrayList on every opening, so
	 * the lists show the latest data loaded.
	 */
	private void showWindows() {
		View view=View.inflate(context, R.layout.controlfield, null);
		matchList=(ListView) view.findViewById(R.id.controlfield_list1);
		swipeTv=(TextView) view.findViewById(R.id.controlfield_swipe);
		musicList=(ListView) view.findViewById(R.id.controlfield_list2);
		gooutImg=(ImageView) view.findViewById(R.id.controlfield_loosemetting);
		perPeopleAdapter=new MatchPeopleAdapter(persons, context, this, this);
		matchList.setAdapter(perPeopleAdapter);
		musicAdapter=new MusicAdapter(arrayList,context, this);
		musicList.setAdapter(musicAdapter);
		swipeTv.setOnClickListener(this);
		gooutImg.setOnClickListener(this);
		// The popup is configured only once. Focusable and outside-touchable let a tap outside
		// close it, which triggers onDismiss.
		if (windows==null) {
			windows=new PopupWindow(this);
			windows.setBackgroundDrawable(new BitmapDrawable());
			windows.setFocusable(true);
			windows.setTouchable(true);
			windows.setOutsideTouchable(true);
			windows.setOnDismissListener(this);
			windows.setWidth(width);
			// Example: on a 1080×1920 screen the popup is 1080×1600 and is placed with an x offset
			// of 1080 and a y offset of 320.
			windows.setHeight(height*5/6);
			windows.setAnimationStyle(R.style.popuStyle);	
		}
		windows.setContentView(view);
		windows.showAtLocation(boardlayout, Gravity.NO_GRAVITY, width, height*1/6);		
	}

	/**
	 * Loads the host's music tracks. Each one holds an id, a duration ("longtime"), a download
	 * path and a name, and play later uses them. Only arrayList is filled; the adapter is built in
	 * showWindows.
	 */
	private void getmusic() {
		RequestQueue queue=Volley.newRequestQueue(this);
		String url=URLS.GETMUSIC+"?uid="+SPUtil.instance.getUid(this)+"&tid="+SPUtil.instance.getTid(context)+"&mid="+sid;
		StringRequest quest=new StringRequest(url, new Response.Listener<String>() {
               
			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject=new JSONObject(arg0);
					int errcode=jsonObject.getInt("errcode");
					if (errcode==1) {
						boolean	 success=jsonObject.getBoolean("success");
						if (success) {
							// Clears old tracks so a reload replaces the list instead of appending
							// to it.
							if (arrayList.size()!=0) {
								arrayList.clear();
							}
							JSONArray  array=jsonObject.getJSONArray("obj");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object=array.getJSONObject(i);
								Metting	metting=new Metting();
								String   id=	object.getString("id");
								   metting.setMettingId(id);
								   metting.setMettingTime(object.getString("longtime"));
								   metting.setMettingImagepath(object.getString("path"));
								metting.setMettingTheme(object.getString("name"));
								arrayList.add(metting);
							}
						}else{
							String msg=jsonObject.getString("msg");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					}else{
						String object=jsonObject.getString("obj");
						//转发逻辑	
						Intent intent=new Intent(BoardRoomActivity.this, WorksecActivity.class);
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
				
			}
		});
		quest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
		queue.add(quest);		
	}

	/**
	 * Initial member load at creation. It fills persons and may reveal this user's mic, but it
	 * binds no adapter, because the popup views do not exist yet.
	 */
	private void getmatch() {
		RequestQueue queue=Volley.newRequestQueue(this);
		String url=URLS.GETMATCHPEOPLE+"?uid="+SPUtil.instance.getUid(this)+"&tid="+SPUtil.instance.getTid(this)+"&mid="+sid;	
		StringRequest request=new StringRequest(url, new Response.Listener<String>(){

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject=new JSONObject(arg0);
					int  errcode=jsonObject.getInt("errcode");
					if (errcode==1) {
						boolean	 success=jsonObject.getBoolean("success");
						if (success) {
							   if (persons. size()!=0) {
								   persons.clear();
							   }
							   JSONArray  array=jsonObject.getJSONArray("obj");
							   for (int i = 0; i < array.length(); i++) {
								 JSONObject object=array.getJSONObject(i);
								 Person person=new Person();
							     person.setId(object.getInt("uid"));
							     if (object.getInt("uid")==SPUtil.instance.getUid(BoardRoomActivity.this)) {
							    	 if (object.getString("speakuser").equals("1")) {
							    		image.setVisibility(View.VISIBLE);
							 			layout.setVisibility(View.GONE);
									}
								}
							     person.setPath(object.getString("uimgicon"));
							     person.setStatus(object.getString("speakuser"));
							     person.setName(object.getString("uname"));
							     persons.add(person);	
                               }
							   
						}else{
							String msg=jsonObject.getString("msg");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					}else{
						String object=jsonObject.getString("obj");
						//转发逻辑	
						Intent intent=new Intent(BoardRoomActivity.this, WorksecActivity.class);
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

			}
		});	
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
		queue.add(request);
	}

	/**
	 * Sends one of four reaction emoji: 0 smile, 1 applause, 2 thumbs up, 3 rose. Any other value
	 * adds an element with no text.
	 */
	private void sendtext(int i) {
		TIMMessage msg=new TIMMessage();
		TIMTextElem elem=new TIMTextElem();
		switch (i) {
		case 0:
			elem.setText("😊");//设置为要发送的消息内容	
			break;
        case 1:
        	elem.setText("👏");//设置为要发送的消息内容
        	break;
        case 2:
        	elem.setText("👍");//设置为要发送的消息内容
        	break;
        case 3:
        	elem.setText("🌹");//设置为要发送的消息内容
        	break;
		}
		// A non-zero return from addElement means the element was rejected, so nothing is sent.
		if (msg.addElement(elem) != 0) {
            Log.d("TAG", "addElement failed");
            return;
        }
		conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
            @Override
            public void onError(int code, String desc) {//发送消息失败
                //错误码code和错误描述desc，可用于定位请求失败原因
                Log.d("TAG", "send message failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(TIMMessage msg) {//发送消息成功
                Log.e("TAG","SendMsg ok");
                // The sent message is shown locally from the send callback.
                showMessage(msg);
            }
        });		
	}
	/**
	 * Stops the presenter, unregisters the global message listener, drops pending handler work so
	 * the 30-second recording loop ends, and stops the recorder.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.stop();
		TIMManager.getInstance().removeMessageListener(messageListener);
		handler.removeCallbacksAndMessages(null);
		recorder.stopRecording();
	}
	/**
	 * Single-message path used by the send callbacks. null just refreshes the list. Custom
	 * elements are routed to getcustom and never listed. Any other message is appended, with the
	 * previous listed message, or null for the first, passed to setHasTime, and the list then
	 * scrolls to the last row.
	 */
	@Override
	public void showMessage(TIMMessage message) {
		 if (message == null) {
		      adapter.notifyDataSetChanged();
		   } else {
			   com.SolsaNia.model.Message mMessage = MessageFactory.getMessage(message);
			   TIMElem elem = message.getElement(0);
				   TIMElemType elemType = elem.getType();
				    // Both branches call getcustom, so the sender's own control messages change
				    // its own UI too.
				    if (elemType==TIMElemType.Custom) {
				       if (mMessage.isSelf()) {
				    	   getcustom(message,0);
						}else {
							getcustom(message,0);
						}
				   }else{
				   
				  if (mMessage != null) {
				      if (messageList.size() == 0) {
				           mMessage.setHasTime(null);
				      } else {
				           mMessage.setHasTime(messageList.get(messageList.size() - 1).getMessage());
				      }
				        	messageList.add(mMessage);
				        	adapter.notifyDataSetChanged();
				        	listView.setSelection(adapter.getCount()-1);
				        } 
		       }	     
		    }
	}
	/**
	 * Batch path used by the listener and the presenter. It skips null, deleted, voice and video
	 * messages, sends custom ones to getcustom, and uses incoming images from others as the room
	 * background. Remaining messages are appended with the next message in the batch, or null for
	 * the last, passed to setHasTime.
	 */
	@Override
	public void showMessage(List<TIMMessage> messages) {
		int newMsgNum = 0;
		for (int i = 0; i < messages.size(); ++i) {
			com.SolsaNia.model.Message mMessage = MessageFactory.getMessage(messages.get(i));
			if (mMessage == null || messages.get(i).status() == TIMMessageStatus.HasDeleted || mMessage instanceof VoiceMessage || mMessage instanceof VideoMessage) {
				continue;
			}
			 newMsgNum++;
			    TIMMessage msg=messages.get(i);
			    TIMElem elem = msg.getElement(0);
				TIMElemType elemType = elem.getType();
				if (elemType==TIMElemType.Sound) {
					adapter.notifyDataSetChanged();
				}else if(elemType==TIMElemType.Custom){
	                if (mMessage.isSelf()) {
						getcustom(msg,0);
					}else {
						getcustom(msg,0);
					}
				}else if(elemType==TIMElemType.Image){
					// Each size in the image list is downloaded to a cache file named by its uuid
					// and decoded into the background. Later sizes overwrite earlier ones. Images
					// are not added to the chat list.
					if (!mMessage.isSelf()) {
						TIMImageElem e = (TIMImageElem) elem;
						for (final TIMImage image : e.getImageList()) {
							image.getImage(FileUtil.getCacheFilePath(image.getUuid()), new TIMCallBack() {
								@Override
			                    public void onError(int code, String msg) {
			                    }
								@Override
			                    public void onSuccess() {
			                        Bitmap bitmap=BitmapFactory.decodeFile(FileUtil.getCacheFilePath(image.getUuid()));
			                        backgroundImg.setImageBitmap(bitmap);
			                    }
			                });
						}
						
					}
				}else{
					if (i != messages.size() - 1) {
					      mMessage.setHasTime(messages.get(i + 1));
					        messageList.add(mMessage);
					    } else {
					       mMessage.setHasTime(null);
					        messageList.add(mMessage);
					    }				
				}
			}
			
		adapter.notifyDataSetChanged();
		// Selects the position equal to the number of accepted messages. Example: 3 accepted
		// messages select row 3.
		listView.setSelection(newMsgNum);
		
	}	
	@Override
	public void showRevokeMessage(TIMMessageLocator timMessageLocator) {
		// A revoked message is not removed; the adapter is only refreshed when a listed message
		// matches the locator.
		for (com.SolsaNia.model.Message msg : messageList) {
			 TIMMessageExt ext = new TIMMessageExt(msg.getMessage());
		    if (ext.checkEquals(timMessageLocator)) {
				adapter.notifyDataSetChanged();
			}
		}		
	}
	@Override
	public void clearAllMessage() {
		messageList.clear();	
		
	}
	@Override
	public void onSendMessageSuccess(TIMMessage message) {
		Toast.makeText(this, "消息发送成功", Toast.LENGTH_SHORT).show();		
	}

	@Override
	public void onSendMessageFail(int code, String desc, TIMMessage message) {
		// Finds the failed message by its unique id. Only error 80001 changes it, by setting the
		// "bad content" description; other codes leave the row as it is.
		long id = message.getMsgUniqueId();
		for (com.SolsaNia.model.Message msg : messageList) {
			if (msg.getMessage().getMsgUniqueId() == id) {
				switch (code) {
					case 80001:
						msg.setDesc(getString(R.string.chat_content_bad));
						adapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
			}
		}
	}
	@Override
	public void sendImage() {
		// Opens the system content picker for any image type. The request code 100 is matched in
		// onActivityResult.
		Log.i("TAG", "");
		Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 100);
	}
	/**
	 * These ChatView callbacks have empty bodies, so calls to them do nothing.
	 */
	@Override
	public void sendPhoto() {

	}
	@Override
	public void sendText() {

	}

	@Override
	public void sendFile() {

	}
	/**
	 * Drives chunked recording. What 0 fires 30 s after recording starts: it stops the recorder,
	 * sends the chunk if it is at least 1 s long, restarts after 50 ms and schedules the next what
	 * 0. What 1 removes the pending what 0. Example: 70 s of talking sends chunks at 30 s and 60
	 * s, and endSendVoice sends the last 10 s.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:{
					recorder.stopRecording();
					// Chunks shorter than one second are not sent, and a "too short" toast
					// appears.
					if (recorder.getTimeInterval() < 1) {
						Toast.makeText(BoardRoomActivity.this, getResources().getString(R.string.chat_audio_too_short), Toast.LENGTH_SHORT).show();
					} else {
						VoiceMessage message = new VoiceMessage(recorder.getTimeInterval(), recorder.getFilePath());
						presenter.sendMessage(message.getMessage());
					}
					//开始循环发送语音
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							recorder.startRecording();
							handler.sendEmptyMessageDelayed(0,30000);
						}
					}, 50);
					Log.e("time5", recorder.getFilePath()+recorder.getTimeInterval()+"");
					break;
				}
				case 1:{
					Log.e("time4", System.currentTimeMillis()+"");
					handler.removeMessages(0);
					break;
				}
			}	
		}
	};
	/**
	 * The instance initializer picks the app files dir when external storage is not writable, and
	 * the external cache dir otherwise.
	 */
	private File chat;
	{

		if (!FileUtil.isExternalStorageWritable()){
			chat= MyApplication.getContext().getFilesDir();
		}else {
			chat = MyApplication.getContext().getExternalCacheDir();
		}

	}	
	/**
	 * Shows the recording indicator, starts the recorder, marks isspeak, and arms the first
	 * 30-second chunk message that keeps the handler loop going.
	 */
	@Override
	public void startSendVoice() {
	     voiceSendingView.setVisibility(View.VISIBLE);
		 voiceSendingView.showRecording();
		 recorder.startRecording();
		 isspeak=true;
		 Log.e("time", System.currentTimeMillis()+"");
		 handler.sendEmptyMessageDelayed(0,30000);
		 Log.e("time2", System.currentTimeMillis()+"");
	}
    
	/**
	 * Sends the final chunk if it is at least one second long, then posts what 1. Time 0 is
	 * already past, so it is handled at once and cancels the pending 30-second chunk.
	 */
	@Override
	public void endSendVoice() {
		isspeak=false;
		voiceSendingView.release();
		voiceSendingView.setVisibility(View.GONE);
		recorder.stopRecording();
		if (recorder.getTimeInterval() < 1) {
			Toast.makeText(BoardRoomActivity.this, getResources().getString(R.string.chat_audio_too_short), Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageAtTime(1, 0);
		} else {
			VoiceMessage message = new VoiceMessage(recorder.getTimeInterval(), recorder.getFilePath());
			presenter.sendMessage(message.getMessage());
			reLayout.setVisibility(View.GONE);
			handler.sendEmptyMessageAtTime(1, 0);
		}	
	}
	@Override
	public void sendVideo(String fileName) {

	}
	@Override
	public void showDraft(TIMMessageDraft draft) {

	}
	@Override
	public void showToast(String msg) {

	}
	@Override
	public void cancelSendVoice() {

	}

	@Override
	public void sending() {

	}

	@Override
	public void videoAction() {

	}
	/**
	 * Handles the picker result. It resolves the content uri to a file path through the MediaStore
	 * DATA column and shows the image locally as the background. It then sends it through the
	 * presenter unless the file is empty and undecodable, or larger than 10 × 1024 × 1024 =
	 * 10,485,760 bytes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    Uri uri = data.getData();
  					// 获取图片的路径：
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(proj[0]);
					String path = cursor.getString(columnIndex);
					cursor.close();
                    Bitmap bitmap=BitmapFactory.decodeFile(path);
                    backgroundImg.setImageBitmap(bitmap);
                    // isOri defaults to false when the result carries no such extra.
                    boolean isOri=data.getBooleanExtra("isOri",false);
                    File file = new File(path);
                    if (file.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Bounds-only decoding reads the image dimensions without allocating
                        // pixels, to tell an empty file from an unreadable one.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        if (file.length() == 0 && options.outWidth == 0){
                            Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                        }else if (file.length() > 10 * 1024 * 1024){
                            Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
                        }else {
                            com.SolsaNia.model.Message mMessage = new ImageMessage(path,isOri);
                            presenter.sendMessage(mMessage.getMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
		super.onActivityResult(requestCode, resultCode, data);		
	}
	/**
	 * Resets the open flag so the control button can show the panel again.
	 */
	@Override
	public void onDismiss() {
		isShow=false;
		windows.dismiss();
	}
	/**
	 * Kick request from the member adapter with a position in persons. A member holding the mic
	 * ("1") or this user cannot be kicked; anyone else is kicked only after confirmation.
	 */
	@Override
	public void out(int i) {
		Person person=persons.get(i);
		String style=person.getStatus();
		final int id=person.getId();
		int selfId=SPUtil.instance.getUid(this);
		if (style.equals("1")) {
			Toast.makeText(this, "对方正在发言，请将麦收回后再踢出!", Toast.LENGTH_SHORT).show();
		}else if(id==selfId){
			Toast.makeText(this, "您打算把自己踢出去吗？", Toast.LENGTH_SHORT).show();
		}else {
			AlertDialog.Builder dialog=new AlertDialog.Builder(this);
			dialog.setTitle("确认将"+person.getName()+"踢出吗?");
			dialog.setMessage("请注意:一旦踢出,他就不能再进入会议室了，想清楚哟");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					saveuserout(id, person);//剔除操作。
				}
			});
			dialog.setNegativeButton("取消", null);
			dialog.create().show();	
		}
	}
	/**
	 * Marks the member as kicked on the server. Only on success does it broadcast the kick
	 * message, which makes the target leave and shows a banner to everyone else.
	 */
	protected void saveuserout(int id,final Person person) {
		RequestQueue queue=Volley.newRequestQueue(this);
		String url=URLS.SAVEGOOUT+"?uid="+id+"&tid="+SPUtil.instance.getTid(this)+"&mid="+sid;
		StringRequest request=new StringRequest(url, new Response.Listener<String>(){

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject=new JSONObject(arg0);
					int errcode=jsonObject.getInt("errcode");
					if (errcode==1) {
						boolean success=jsonObject.getBoolean("success");
						if (success) {
							sendCustomMessage(3, person);
						}
					}else{
						String object=jsonObject.getString("obj");
						//转发逻辑	
						Intent intent=new Intent(BoardRoomActivity.this, WorksecActivity.class);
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
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
		queue.add(request);		
	}

	/**
	 * Toggles the row's button label immediately, then asks the server to grant (status 1) or
	 * revoke (status 2) the mic, depending on whether the member is speaking now. Example:
	 * speakuser "1" gives status 2, which sends _Receive after success.
	 */
	@Override
	public void speak(View v,int pesition) {
		Button btnView=(Button) v.findViewById(R.id.speakitem_speak);
		if (btnView.getText().equals("发言")) {
			btnView.setText("收麦");
		}else{
			btnView.setText("发言");
		}
		Person person=persons.get(pesition);
		String style=person.getStatus();
		int id=person.getId();
		int status;
		if (style.equals("1")) {
			status=2;
			
		}else{
			status=1;
		}
		RequestQueue queue=Volley.newRequestQueue(this);
		String url=URLS.SAVETHISSPEAK+"?uid="+id+"&tid="+SPUtil.instance.getTid(this)+"&mid="+sid+"&type="+status;
		StringRequest request=new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject=new JSONObject(arg0);
					int errcode=jsonObject.getInt("errcode");
					if (errcode==1) {
						boolean success=jsonObject.getBoolean("success");
						if (success) {
							// On success the member list is reloaded, so the popup reflects the
							// new state, and the change is broadcast to the group.
							getpeople();
							sendMess(status,person);
						}
					}else{
						String object=jsonObject.getString("obj");
						//转发逻辑	
						Intent intent=new Intent(BoardRoomActivity.this, WorksecActivity.class);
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
				
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
		queue.add(request);
	}
	/**
	 * Reloads members after a mic change and binds a new adapter to matchList. This is reached
	 * only through the member adapter, so the popup's list already exists.
	 */
	protected void getpeople() {
		RequestQueue queue=Volley.newRequestQueue(this);
		String url=URLS.GETMATCHPEOPLE+"?uid="+SPUtil.instance.getUid(this)+"&tid="+SPUtil.instance.getTid(this)+"&mid="+sid;	
		StringRequest request=new StringRequest(url, new Response.Listener<String>(){

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject jsonObject=new JSONObject(arg0);
					int  errcode=jsonObject.getInt("errcode");
					if (errcode==1) {
						boolean	 success=jsonObject.getBoolean("success");
						if (success) {
							   if (persons. size()!=0) {
								   persons.clear();
							   }
							   JSONArray  array=jsonObject.getJSONArray("obj");
							   for (int i = 0; i < array.length(); i++) {
								 JSONObject object=array.getJSONObject(i);
								 Person person=new Person();
							     person.setId(object.getInt("uid"));
							     if (object.getInt("uid")==SPUtil.instance.getUid(BoardRoomActivity.this)) {
							    	 if (object.getString("speakuser").equals("1")) {
							    		image.setVisibility(View.VISIBLE);
							 			layout.setVisibility(View.GONE);
									}
								}
							     person.setPath(object.getString("uimgicon"));
							     person.setStatus(object.getString("speakuser"));
							     person.setName(object.getString("uname"));
							     persons.add(person);	
                               }
							   perPeopleAdapter=new MatchPeopleAdapter(persons, context, BoardRoomActivity.this, BoardRoomActivity.this);
		            		   matchList.setAdapter(perPeopleAdapter);
						}else{
							String msg=jsonObject.getString("msg");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					}else{
						String object=jsonObject.getString("obj");
						//转发逻辑	
						Intent intent=new Intent(BoardRoomActivity.this, WorksecActivity.class);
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

			}
		});	
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
		queue.add(request);		
	}

	
	/**
	 * Maps status 1 to a _Speak broadcast. Any other status, in practice 2, becomes _Receive.
	 */
	protected void sendMess(int status, Person person) {
		switch (status) {
		case 1:
			sendCustomMessage(1, person);
			break;
		default:
			sendCustomMessage(2, person);
			break;
		}
	}

	/**
	 * Streams a music track to the room. It refuses while a clip is playing, or when the path or
	 * duration arrived as the text "null". It then downloads the file, sends it as a sound message
	 * and plays it locally with the animation.
	 */
	@Override
	public void play(int d) {
		Metting	mett=arrayList.get(d); 
		if (drawable.isRunning()) {
			Toast.makeText(BoardRoomActivity.this, "有人发言或上一条没有播放完，请稍候", Toast.LENGTH_SHORT).show();
			return;
		}	
		if (mett.getMettingImagepath().equals("null")||mett.getMettingTime().equals("null")) {
			Toast.makeText(BoardRoomActivity.this, "请您确认有资源存在", Toast.LENGTH_SHORT).show();
		} else {
			// On API 23 and above the stored "Bendi" preference must be non-zero, or the track is
			// refused with a storage-permission toast.
			if (Build.VERSION.SDK_INT>=23) 
			{
				int xie=SPUtil.instance.getBendi(context);
			    if (xie==0) {
					Toast.makeText(context, "您没有开启本地存储权限", Toast.LENGTH_SHORT).show();
                   return;
				}
			}
				// The file is written under /MyDownLoad/ as "<id>.mp3", the same path that the
				// completion runnable rebuilds here.
				downfile(Integer.valueOf(mett.getMettingId()), mett.getMettingImagepath(), new Runnable() {
				public void run() {
				if (conversation == null) return;//the room was left while the track downloaded
				TIMMessage msg=new TIMMessage();
				 TIMSoundElem elem=new TIMSoundElem();
				File file=new File(Environment.getExternalStorageDirectory()+"/MyDownLoad/"+mett.getMettingId()+".mp3");
				String  path= file.getPath();
				 elem.setPath(path);//设置path为录音文件路径
				 String time=mett.getMettingTime();
				 // The duration string is parsed as a long for the sound element.
				 long timer=Long.valueOf(time);
				 elem.setDuration(timer);//设置录音时长
				 msg.addElement(elem);
				 conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
			            @Override
			            public void onError(int code, String desc) {//发送消息失败
			                Log.d("TAG", "addElement failed");
			            }

			            @Override
			            public void onSuccess(TIMMessage msg) {//发送消息成功
			                FileInputStream fis;
							try {
								fis = new FileInputStream(path);
								MediaUtil.getInstance().play(fis);
								if (drawable!=null) {
		                			if (!drawable.isRunning()) {
		                				drawable.start();
									}
								}
		                		//监听播放完毕的事件
		                		MediaUtil.getInstance().setEventListener(new MediaUtil.EventListener() {
									
									@Override
									public void onStop() {
										if (drawable!=null ) {
											if (drawable.isRunning()) {
												drawable.stop();
											}
										}
									}
								});
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
			            }
			        });		 
				}});
		}
		
	}

	/**
	 * Builds a custom message whose JSON ext carries the member's icon, uid, nickname and a
	 * display text. Code 1 sets the _Speak description, 2 _Receive and 3 _KIick. The sent message
	 * is echoed through showMessage, so the sender's UI reacts as receivers do.
	 */
	public void sendCustomMessage(int i, Person  person) {
		TIMMessage msg = new TIMMessage();
		TIMCustomElem elem = new TIMCustomElem();
		JSONObject dataJson = new JSONObject();
		String path=person.getPath();
		int id=person.getId();
		String   name=person.getName();
		try {
			switch (i) {
			case 1:
				dataJson.put("icon", path);
				dataJson.put("uid", id);
				dataJson.put("nickname", name);
				dataJson.put("description", "正在发言...");
				elem.setExt(dataJson.toString().getBytes());
				elem.setDesc("YingJiaTongChi_Speak");
				break;
			case 2:
				dataJson.put("icon", path);
				dataJson.put("uid",id);
				dataJson.put("nickname", name);
				dataJson.put("description", "发言结束");
				elem.setExt(dataJson.toString().getBytes());
				elem.setDesc("YingJiaTongChi_Receive");
				break;
			case 3:
				dataJson.put("icon",path);
				dataJson.put("uid",id);
				dataJson.put("nickname", name);
				dataJson.put("description", "踢出");
				elem.setExt(dataJson.toString().getBytes());
				elem.setDesc("YingJiaTongChi_KIick");
				break;
			}
			msg.addElement(elem);
			conversation.sendMessage(msg,new TIMValueCallBack<TIMMessage>() {
				public void onSuccess(TIMMessage result) {
					Log.i("TAG", "消息发送成功");
					showMessage(result);
				}

				@Override
				public void onError(int code, String desc) {
					Log.i("TAG", "消息发送失败"+code);
				}
			});
		
		} catch (Exception e) {
			Log.e("TAG", "generate json error");
		}
	}
	/**
	 * Broadcasts dispersal with a payload holding only a description. Receivers act on the
	 * description alone, with no uid check.
	 */
	public void goOutMetting() {
		TIMMessage msg = new TIMMessage();
		TIMCustomElem elem = new TIMCustomElem();
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("description", "散会");
			elem.setExt(dataJson.toString().getBytes());
			elem.setDesc("YingJiaTongChi_Disperse");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.addElement(elem);
		conversation.sendMessage(msg,new TIMValueCallBack<TIMMessage>() {
			public void onSuccess(TIMMessage result) {
				Log.i("TAG", "消息发送成功");
				showMessage(result);
			}

			@Override
			public void onError(int code, String desc) {
				Log.i("TAG", "消息发送失败"+code);
			}
		});
	}
	/**
	 * The back key opens the same leave confirmation as the back button and is consumed, so the
	 * activity never closes without outGroup.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog = new AlertDialog.Builder(this);
			dialog.setTitle("温馨提示！");
			dialog.setMessage("是否要离开会议室？");
			dialog.setNegativeButton("取消", null);
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogin, int arg1) {
					dialogin.dismiss();
					if (voiceSendingView.getVisibility()==View.VISIBLE) {
						Toast.makeText(BoardRoomActivity.this, "您正在录音，请发送后再退出", Toast.LENGTH_SHORT).show();
						return;
					}
					outGroup();//退群操作。
				}
			});
			dialog.create().show();
			// 由对话框决定是否离开，不交给系统默认的返回处理
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Downloads the url to <external storage>/MyDownLoad/<id>.mp3 on a new thread. It replaces any
	 * existing file and runs done on the UI thread only after a complete copy. Any exception is
	 * printed and done never runs.
	 */
	public void downfile(final int id,final  String path,final Runnable done) {
		new Thread() {
			public void run() {
				try {
					URL url = new URL(path);
					URLConnection conn = url.openConnection();
					InputStream is = conn.getInputStream();
					// The content length is only logged; the copy loop reads until the end of the
					// stream instead.
					int contentLength = conn.getContentLength();// 根据响应获取文件大小
					Log.e("TAG", "contentLength = " + contentLength);
					String dirName = Environment.getExternalStorageDirectory() + "/MyDownLoad/";
					File file = new File(dirName);
					// mkdir creates only this one directory level under external storage.
					if (!file.exists()) {// 判断文件目录是否存在
						file.mkdir();
					}
					String fileName = dirName +id+ ".mp3";
					File file1 = new File(fileName);
					if (file1.exists()) {
						file1.delete();
					}
					// Copies in 1 KiB blocks, writing only the len bytes each read returned.
					byte[] bs = new byte[1024];
					int len;
					OutputStream os = new FileOutputStream(file1);
					// 开始读取
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
					}
					// 完毕，关闭所有链接
					Log.e("TAG", "download-finish");
					os.close();
					is.close();
					runOnUiThread(done);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
   }
}
