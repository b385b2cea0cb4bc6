/*
 * Robolectric tests drive BoardRoomActivity against the inherited test server and against IMCloud,
 * through which a test posts as a member and reads back the room's group messages. They check
 * chat, reactions, voice turns, music, the background picture, giving and taking the mic, kicks,
 * leaving and dismissing the room. Each test enters through enter(), which logs in, builds the
 * activity from intent extras, answers any permission request and waits until the people and music
 * lists have loaded. After each action the test idles the main looper for UI work, and it uses
 * Support.waitFor where the result arrives later from the server or the IM. The static entered
 * field keeps the last controller so a test can recreate or destroy that room.
 */
package com.SolsaNia;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.imsdk.IMCloud;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.SolsaNia.appcontext.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import appserver.State;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoardRoomTest extends WithServer {

	/**
	 * Same as the "room" extra enter() passes; every group-message lookup below reads this group.
	 */
	private static final String ROOM = "room1003";
	/**
	 * Descriptions of custom control messages, compared with TIMCustomElem.getDesc, so each must
	 * match the activity's string character for character.
	 */
	private static final String SPEAK = "YingJiaTongChi_Speak", RECEIVE = "YingJiaTongChi_Receive",
			KICK = "YingJiaTongChi_KIick", DISPERSE = "YingJiaTongChi_Disperse";

	/**
	 * Server meeting 1003, the same id as the "id" extra; tests read speaker, members, kicked and
	 * log from it after acting.
	 */
	private State.Meeting meeting;
	/** The last room entered. */
	private static ActivityController<BoardRoomActivity> entered;

	/**
	 * Runs before each test: members 1 and 2 give the people list its two rows, and the profile
	 * for uid 2 supplies the sender name shown in chat rows.
	 */
	@Before
	public void setUp() {
		meeting = server.data.meeting(1003);
		meeting.members.addAll(Arrays.asList(1, 2));
		IMCloud.setProfile("2", "李四", "http://api.example/files/u2.png");
		// Every data source reports a 1000 ms duration, so a voice turn finishes within the 2 s
		// idle below.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void hostChatsPlaysMusicAndSetsTheBackgroundWhileAMemberSpeaks() throws Exception {
		// uid 1 with isme 1 enters as host; the launch button is visible here, while memberSpeaks
		// expects it GONE for isme 2.
		BoardRoomActivity room = enter(1, 1);
		assertEquals("晨会", label(Support.find(room, R.id.boardroom_titletv)));
		assertEquals(View.VISIBLE, Support.find(room, R.id.boardroom_launch).getVisibility());

		ListView chat = Support.find(room, R.id.boardroom_list);
		// Counted before the post, so the check is relative to whatever the room already shows.
		int rows = chat.getCount();
		IMCloud.postAsMember("2", ROOM, text("大家好"));
		// Lets the message listener's UI update run before the count is read.
		shadowOf(getMainLooper()).idle();
		assertEquals(rows + 1, chat.getCount());
		View greeting = lastChatRow(room);
		assertEquals("李四", label(greeting.findViewById(R.id.sender)));
		assertEquals("大家好", label(((ViewGroup) greeting.findViewById(R.id.leftMessage)).getChildAt(0)));

		// Each reaction button sends one emoji text message, so four clicks give four own messages
		// in this order.
		for (int id : new int[] {R.id.boardroom_smile, R.id.boardroom_applause, R.id.boardroom_thumbsup, R.id.boardroom_flower}) {
			Support.find(room, id).performClick();
		}
		shadowOf(getMainLooper()).idle();
		// isSelf keeps only what this device sent, leaving out the member's greeting.
		assertEquals(Arrays.asList("😊", "👏", "👍", "🌹"), IMCloud.getGroupMessages(ROOM).stream().filter(TIMMessage::isSelf)
				.map(m -> ((TIMTextElem) m.getElement(0)).getText()).collect(Collectors.toList()));
		// The host's own latest message is laid out in the right-hand panel.
		assertEquals(View.VISIBLE, lastChatRow(room).findViewById(R.id.rightPanel).getVisibility());

		// a member's voice turn: who speaks, then the end of it
		File voice = File.createTempFile("voice", ".amr");
		// A one-second voice message whose path is an empty temp file.
		TIMSoundElem sound = new TIMSoundElem();
		sound.setPath(voice.getPath());
		sound.setDuration(1);
		IMCloud.postAsMember("2", ROOM, message(sound));
		// Playback starts asynchronously, so the speaker label is polled rather than read once.
		Support.waitFor(() -> "李四正在发言...".equals(label(Support.find(room, R.id.boardroom_name))));
		assertEquals(View.VISIBLE, Support.find(room, R.id.boardroom_player).getVisibility());
		// Two seconds is past the 1000 ms media duration from setUp, so completion fires, the end
		// toast shows and the player hides.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("发言结束", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, Support.find(room, R.id.boardroom_player).getVisibility());

		// the host's panel: the people in the room and the music to play
		View panel = openPanel(room);
		ListView people = panel.findViewById(R.id.controlfield_list1);
		// Two rows: members 1 and 2 added in setUp.
		assertEquals(2, people.getAdapter().getCount());
		ListView music = panel.findViewById(R.id.controlfield_list2);
		assertEquals("开场音乐", label(rowOf(music, 0).findViewById(R.id.matter_text)));
		SPUtil.instance.setBendi(room, 1);
		rowOf(music, 0).findViewById(R.id.matter_playlayout).performClick();
		// the track goes to the room and plays once its download is written, not before
		assertFalse(last(TIMElemType.Sound).isSelf());
		File download = new File(Environment.getExternalStorageDirectory(), "MyDownLoad/1.mp3");
		// Polls until the host's own sound message appears, which follows the file being written.
		Support.waitFor(() -> last(TIMElemType.Sound).isSelf());
		assertTrue(download.length() > 0);
		assertEquals(30, ((TIMSoundElem) last(TIMElemType.Sound).getElement(0)).getDuration());
		shadowOf(getMainLooper()).idle();
		// The play animation runs once the main looper has processed the send.
		assertTrue(((AnimationDrawable) Support.find(room, R.id.boardroom_imageplay).getBackground()).isRunning());

		// a picture from the gallery becomes the background and goes to the room
		File picture = new File(Environment.getExternalStorageDirectory(), "bg.png");
		// A real 16x16 PNG, so the activity can decode the picture from the path the cursor
		// returns.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri chosen = Uri.parse("content://gallery.test/images/1");
		// The cursor maps the chosen URI to the file path through the DATA column, the way a
		// gallery provider answers.
		RoboCursor gallery = new RoboCursor();
		gallery.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		gallery.setResults(new Object[][] {{picture.getPath()}});
		shadowOf(room.getContentResolver()).setCursor(chosen, gallery);
		Support.find(room, R.id.boardroom_upimage).performClick();
		// The tap must start a GET_CONTENT pick for result; receiveResult then hands back the
		// chosen URI as if the user picked it.
		ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(room).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
		shadowOf(getMainLooper()).idle();
		assertNotNull(((android.widget.ImageView) Support.find(room, R.id.boardroom_image1)).getDrawable());
		// The picture is also sent to the room as an image message.
		assertTrue(last(TIMElemType.Image).isSelf());
	}

	@Test
	public void hostGivesAndTakesTheMicAndKicksThroughServerAndIm() throws Exception {
		BoardRoomActivity room = enter(1, 1);
		openPanel(room);
		// The first popup is dismissed so that openPanel below returns a fresh panel.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// opened a second time, the panel shows the lists that the answers fill
		ListView people = openPanel(room).findViewById(R.id.controlfield_list1);
		// Row 1 is the member with uid 2, as the speaker and SPEAK uid checks that follow confirm.
		assertEquals("发言", label(in(people, 1, R.id.speakitem_speak)));
		in(people, 1, R.id.speakitem_speak).performClick();
		// The row labels are read only after the server's answer has replaced the adapter.
		waitRefreshed(people);
		assertEquals(2, meeting.speaker);
		assertCustom(SPEAK, 2, last(TIMElemType.Custom));
		assertEquals("收麦", label(in(people, 1, R.id.speakitem_speak)));

		in(people, 1, R.id.speakitem_goout).performClick();
		// A kick is refused while the target holds the mic; the mic has to be taken back first.
		assertEquals("对方正在发言，请将麦收回后再踢出!", ShadowToast.getTextOfLatestToast());
		in(people, 1, R.id.speakitem_speak).performClick();
		waitRefreshed(people);
		// Taking the mic back sends RECEIVE for uid 2 and clears the server's speaker to 0.
		assertCustom(RECEIVE, 2, last(TIMElemType.Custom));
		assertEquals(0, meeting.speaker);

		in(people, 0, R.id.speakitem_goout).performClick();
		// Row 0 is the host; kicking oneself is refused with a toast.
		assertEquals("您打算把自己踢出去吗？", ShadowToast.getTextOfLatestToast());
		in(people, 1, R.id.speakitem_goout).performClick();
		// The kick of row 1 needs the dialog confirmed before anything is sent.
		confirm();
		Support.waitFor(() -> KICK.equals(lastCustom()));
		assertCustom(KICK, 2, last(TIMElemType.Custom));
		// The server records uid 2 as kicked and drops it from members.
		assertEquals(Arrays.asList(2), meeting.kicked);
		assertEquals(Arrays.asList(1), meeting.members);
		assertEquals("李四被主持人踢出会议室!", label(Support.find(room, R.id.boardroom_name)));
	}

	@Test
	public void theMicShowsWhatTheServerSaysOfTheCurrentUser() {
		// getmatch: the host comes back holding the mic
		meeting.speaker = 1;
		// Entered with the server already naming uid 1 as speaker, so the initial load shows the
		// mic.
		BoardRoomActivity room = enter(1, 1);
		View mic = Support.find(room, R.id.boardroom_onplayer);
		assertEquals(View.VISIBLE, mic.getVisibility());
		View panel = openPanel(room);
		ListView people = panel.findViewById(R.id.controlfield_list1);
		in(people, 0, R.id.speakitem_speak).performClick();
		waitRefreshed(people);
		assertEquals(View.GONE, mic.getVisibility());
		assertEquals(0, meeting.speaker);

		// getmatchswipe: given from another device of the host, seen on refresh
		meeting.speaker = 1;
		// The swipe control reloads the people list from the server, which now names uid 1 again.
		panel.findViewById(R.id.controlfield_swipe).performClick();
		waitRefreshed(people);
		assertEquals(View.VISIBLE, mic.getVisibility());
		in(people, 0, R.id.speakitem_speak).performClick();
		waitRefreshed(people);
		assertEquals(View.GONE, mic.getVisibility());

		// getpeople: the IM is gone, the server's list still shows the mic
		IMCloud.reset();
		in(people, 0, R.id.speakitem_speak).performClick();
		waitRefreshed(people);
		assertEquals(View.VISIBLE, mic.getVisibility());
		assertEquals(1, meeting.speaker);
		assertTrue(IMCloud.getGroupMessages(ROOM).isEmpty());
	}

	@Test
	public void memberSpeaksInTurnsWhenGivenTheMicAndLeavesWhenKicked() throws Exception {
		// uid 2 with isme 2 enters as an ordinary member.
		BoardRoomActivity room = enter(2, 2);
		assertEquals(View.GONE, Support.find(room, R.id.boardroom_launch).getVisibility());
		View mic = Support.find(room, R.id.boardroom_onplayer);
		View waiting = Support.find(room, R.id.boardroom_noplayer);

		// a batch from the IM: each message's own first element is read
		room.showMessage(Arrays.asList(text("欢迎"), custom(SPEAK, 2, "李四")));
		assertEquals(View.VISIBLE, mic.getVisibility());
		assertEquals(View.GONE, waiting.getVisibility());
		assertEquals("欢迎", label(((ViewGroup) lastChatRow(room).findViewById(R.id.rightMessage)).getChildAt(0)));

		// With the mic given, a tap starts a recording and shows the recording view.
		mic.performClick();
		View recording = Support.find(room, R.id.boardroomvoice_sending);
		assertEquals(View.VISIBLE, recording.getVisibility());
		// After 31 s a sound of duration 30 has been sent by uid 2, so the turn ended and was sent
		// without a further tap.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
		TIMMessage turn = last(TIMElemType.Sound);
		assertEquals("2", turn.getSenderProfile().getIdentifier());
		assertEquals(30, ((TIMSoundElem) turn.getElement(0)).getDuration());

		// leaving while recording is refused
		Support.find(room, R.id.boardroom_back).performClick();
		confirm();
		// Leaving is refused with this toast rather than closing the room.
		assertEquals("您正在录音，请发送后再退出", ShadowToast.getTextOfLatestToast());

		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		// RECEIVE for uid 2 takes the mic: mic hidden, waiting shown and recording hidden.
		IMCloud.postAsMember("1", ROOM, custom(RECEIVE, 2, "李四"));
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, mic.getVisibility());
		assertEquals(View.VISIBLE, waiting.getVisibility());
		assertEquals(View.GONE, recording.getVisibility());
		// A different sound is now last, so one more recording went out between the first turn and
		// the take-back.
		assertTrue(last(TIMElemType.Sound) != turn);
		// given the mic again, a tap starts a new recording
		IMCloud.postAsMember("1", ROOM, custom(SPEAK, 2, "李四"));
		shadowOf(getMainLooper()).idle();
		mic.performClick();
		assertEquals(View.VISIBLE, recording.getVisibility());

		// each control message is handled once: the kick of another member is told once
		int[] told = {0};
		((TextView) Support.find(room, R.id.boardroom_name)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				told[0]++;
			}
		});
		IMCloud.postAsMember("1", ROOM, custom(KICK, 3, "王五"));
		shadowOf(getMainLooper()).idle();
		assertEquals("王五被主持人踢出会议室!", label(Support.find(room, R.id.boardroom_name)));
		assertEquals(1, told[0]);
		// A kick naming this device's uid returns to MeetingActivity and finishes the room.
		IMCloud.postAsMember("1", ROOM, custom(KICK, 2, "李四"));
		shadowOf(getMainLooper()).idle();
		Intent meetings = Support.started(room);
		assertEquals(MeetingActivity.class.getName(), meetings.getComponent().getClassName());
		assertTrue(room.isFinishing());
		// sent away while recording: the closed room records and sends no more
		TIMMessage sent = last(TIMElemType.Sound);
		// Destroying the room, then idling past a full turn, must leave the last sound unchanged.
		entered.pause().stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(sent, last(TIMElemType.Sound));
	}

	@Test
	public void memberLeavesThenHostDismissesTheRoom() {
		BoardRoomActivity turned = enter(2, 2);
		// turned, the room is made anew: the old one hears the IM no more
		BoardRoomActivity member = entered.recreate().get();
		IMCloud.postAsMember("1", ROOM, text("欢迎"));
		shadowOf(getMainLooper()).idle();
		assertEquals(0, ((ListView) Support.find(turned, R.id.boardroom_list)).getAdapter().getCount());
		assertEquals(1, ((ListView) Support.find(member, R.id.boardroom_list)).getAdapter().getCount());
		Support.find(member, R.id.boardroom_back).performClick();
		confirm();
		// Leaving after confirmation goes back to MeetingActivity and finishes; the server then
		// keeps only uid 1.
		assertEquals(MeetingActivity.class.getName(), Support.waitStarted(member).getComponent().getClassName());
		assertTrue(member.isFinishing());
		assertEquals(Arrays.asList(1), meeting.members);
		// The newest entry in the meeting log is checked field by field.
		long[] leave = meeting.log.get(meeting.log.size() - 1);
		assertEquals(2, leave[0]);
		assertEquals(3, leave[1]);

		BoardRoomActivity host = enter(1, 1);
		// The host dismisses the meeting from the panel; the room closes, members empty and
		// DISPERSE goes to the group.
		openPanel(host).findViewById(R.id.controlfield_loosemetting).performClick();
		assertEquals(MeetingActivity.class.getName(), Support.waitStarted(host).getComponent().getClassName());
		Support.waitFor(host::isFinishing);
		assertEquals(3, meeting.status());
		assertTrue(meeting.members.isEmpty());
		assertEquals(DISPERSE, lastCustom());
	}

	/** The room as MeetingActivity opens it, after the IM login; the user allows the microphone and storage. */
	private static BoardRoomActivity enter(int uid, int isme) {
		// Logs in uid 1 or 2 in team 10 before the IM login.
		Support.loggedIn(uid, 10, "一队");
		TIMManager.getInstance().login(String.valueOf(uid), "sig-" + uid, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess() {
			}
		});
		// Runs the login callback before the activity is built.
		shadowOf(getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, BoardRoomActivity.class).putExtra("room", ROOM).putExtra("title", "晨会")
				.putExtra("num", 2).putExtra("id", "1003").putExtra("metting", 1).putExtra("isme", isme);
		// setup() runs create, start and resume; the controller is kept for recreate or destroy
		// later.
		entered = Robolectric.buildActivity(BoardRoomActivity.class, intent).setup();
		BoardRoomActivity room = entered.get();
		ShadowActivity.PermissionsRequest asked = shadowOf(room).getLastRequestedPermission();
		// Only when the activity asked: the started permission screen is consumed, then both
		// requested permissions are granted and reported as granted.
		if (asked != null) {
			Support.started(room); // the system's permission screen
			shadowOf(app).grantPermissions(asked.requestedPermissions);
			room.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
					new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		}
		// the people (getmatch) and the music (getmusic) have come in
		Support.waitFor(() -> size(room, "persons") > 0 && size(room, "arrayList") > 0);
		// Returned only once the private persons and arrayList fields are non-empty.
		return room;
	}

	private static void confirm() {
		// Presses the latest dialog's positive button, then runs the work it posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Reads a private list field's size by reflection; a renamed or missing field fails the test
	 * through AssertionError.
	 */
	private static int size(BoardRoomActivity room, String list) {
		try {
			Field field = BoardRoomActivity.class.getDeclaredField(list);
			field.setAccessible(true);
			return ((List<?>) field.get(room)).size();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Opens the control panel and returns the content of the latest popup, which must be showing.
	 */
	private static View openPanel(BoardRoomActivity room) {
		Support.find(room, R.id.boardroom_control).performClick();
		shadowOf(getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** Waits for the people list to be filled anew from the server (getpeople, getmatchswipe). */
	private static void waitRefreshed(ListView people) {
		// Waits for a different adapter object, so a refresh that only notifies the old adapter
		// would not count.
		ListAdapter before = people.getAdapter();
		Support.waitFor(() -> people.getAdapter() != before);
	}

	/** The row the list shows at the position. */
	private static View rowOf(ListView list, int position) {
		shadowOf(getMainLooper()).idle();
		// Child index is relative to the first visible position; getChildAt gives null when that
		// row is off screen.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static View lastChatRow(BoardRoomActivity room) {
		ListView chat = Support.find(room, R.id.boardroom_list);
		// Builds the last row from the adapter instead of on-screen children, so it works when
		// that row is scrolled out of view.
		return chat.getAdapter().getView(chat.getCount() - 1, null, chat);
	}

	private static String label(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The view with the id in the people list's row at the position. */
	private static View in(ListView people, int position, int id) {
		return rowOf(people, position).findViewById(id);
	}

	/** The last message of the room whose first element has the type (null: none). */
	private static TIMMessage last(TIMElemType type) {
		// Scans all group messages and keeps the latest match; only each message's first element
		// is checked.
		TIMMessage found = null;
		for (TIMMessage m : IMCloud.getGroupMessages(ROOM)) {
			if (m.getElement(0).getType() == type) {
				found = m;
			}
		}
		return found;
	}

	private static String lastCustom() {
		// Throws NullPointerException when the group has no custom message.
		return ((TIMCustomElem) last(TIMElemType.Custom).getElement(0)).getDesc();
	}

	private static TIMMessage text(String text) {
		TIMTextElem elem = new TIMTextElem();
		elem.setText(text);
		return message(elem);
	}

	/** A control message as the host's device sends it. */
	private static TIMMessage custom(String desc, int uid, String nickname) throws JSONException {
		TIMCustomElem elem = new TIMCustomElem();
		elem.setDesc(desc);
		elem.setExt(new JSONObject().put("icon", "http://api.example/files/u" + uid + ".png").put("uid", uid)
				.put("nickname", nickname).toString().getBytes());
		return message(elem);
	}

	private static TIMMessage message(TIMElem elem) {
		TIMMessage msg = new TIMMessage();
		msg.addElement(elem);
		return msg;
	}

	/**
	 * Besides description and uid, requires that this device sent the message.
	 */
	private static void assertCustom(String desc, int uid, TIMMessage msg) throws JSONException {
		TIMCustomElem elem = (TIMCustomElem) msg.getElement(0);
		assertEquals(desc, elem.getDesc());
		assertEquals(uid, new JSONObject(new String(elem.getExt())).getInt("uid"));
		assertTrue(msg.isSelf());
	}
}
