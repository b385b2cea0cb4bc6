/*
 * Exercises the helpers behind local storage, using Robolectric and the test server from
 * WithServer. UrlTest's printed output is captured by swapping System.out. DBHelper's team, group
 * and record tables are filled and read back for more than one user. LoadBitmap, HttpFileDown and
 * PinyinComparator are each called directly, with their results checked on views, on files under
 * external storage or on the order of a sorted list. setUp stores the application, and every test
 * uses it as its context.
 */
package com.SolsaNia;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.SolsaNia.model.Group;
import com.SolsaNia.model.Teams;
import com.SolsaNia.utils.DBHelper;
import com.SolsaNia.utils.HttpFileDown;
import com.SolsaNia.utils.LoadBitmap;
import com.SolsaNia.utils.Person;
import com.SolsaNia.utils.PinyinComparator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UrlTest, the local store and the image, file and sort helpers. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest extends WithServer {

	/**
	 * The Robolectric application; every helper built in these tests takes it as its context.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Main prints its url from the first '?' on; a url without '?' throws as written. */
	@Test
	public void urlTestPrintsTheQueryPart() throws Exception {
		// Output is captured by swapping System.out. The finally block puts the real stream back
		// even if main throws, so later tests still print normally.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			UrlTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// trim() drops the line ending after the printed text. The expected text runs from the '?'
		// through every parameter, including the two nested pay urls.
		assertEquals("?prepayid=PREPAY_ID_PLACEHOLDER&sign=SIGN_PLACEHOLDER&partnerid=PARTNER_ID_PLACEHOLDER"
				+ "&noncestr=1501583397263&timestamp=1501583397&pack=Sign=WXPay"
				+ "&successpayurl=http://video.example/pay/paysuccess?buid=11"
				+ "&failpayurl=http://video.example/pay/prompt?type=1&buid=11", printed.toString("UTF-8").trim());
		assertThrows(StringIndexOutOfBoundsException.class, () -> UrlTest.test("http://video.example/pay/paysuccess"));
	}

	/** Teams and groups are kept once per user; lookups read them back. */
	@Test
	public void dbHelperKeepsEachTeamAndGroupOncePerUser() {
		DBHelper db = new DBHelper(app);
		// insertTeam returns a positive row id for a new team. Repeating the same name, url, tid
		// and uid returns -1. The identical team for uid 2 is accepted, so the repeat check
		// includes the user.
		assertTrue(db.insertTeam("一队", "http://v.portal.example/zhuoyue/myWork?tid=10", 10, 1) > 0);
		assertEquals(-1, db.insertTeam("一队", "http://v.portal.example/zhuoyue/myWork?tid=10", 10, 1));
		assertTrue(db.insertTeam("二队", "http://v.portal.example/zhuoyue/myWork?tid=11", 11, 1) > 0);
		assertTrue(db.insertTeam("一队", "http://v.portal.example/zhuoyue/myWork?tid=10", 10, 2) > 0);
		// Only uid 1's two teams come back. The assertions expect team 11, inserted after team 10,
		// at index 1.
		List<Teams> teams = db.getTeams(1);
		assertEquals(2, teams.size());
		assertEquals(11, teams.get(1).getTid());
		assertEquals("二队", teams.get(1).getTname());
		assertEquals("http://v.portal.example/zhuoyue/myWork?tid=11", teams.get(1).getWorkurl());
		// getTname is looked up by tid alone, with no user given.
		assertEquals("二队", db.getTname(11));

		// Groups follow the same rule, keyed with the room id "room1003": a second insert for uid
		// 1 gives -1, while uid 2 gets its own row.
		assertTrue(db.insertGroup("晨会", "http://api.example/files/g1.png", "room1003", 1) > 0);
		assertEquals(-1, db.insertGroup("晨会", "http://api.example/files/g1.png", "room1003", 1));
		assertTrue(db.insertGroup("晨会", "http://api.example/files/g1.png", "room1003", 2) > 0);
		Group group = db.selectById(1, "room1003");
		assertEquals("晨会", group.getName());
		assertEquals("http://api.example/files/g1.png", group.getIcon());
		// uid 1 has one group even though uid 2 holds the same room. The cursor is closed before
		// the helper.
		Cursor all = db.getAllGroup(1);
		assertEquals(1, all.getCount());
		all.close();
		db.close();
	}

	/** A record's state is updated, uploaded records and the exhibitions are cleared. */
	@Test
	public void dbHelperUpdatesAndClearsRecordsAndExhibitions() {
		DBHelper db = new DBHelper(app);
		// The row goes straight into the record table, with the uname, image and state columns, so
		// updateRecord and deleteAllRecord have something to act on.
		ContentValues row = new ContentValues();
		row.put("uname", "u1");
		row.put("image", "a.png");
		row.put("state", "未上传");
		db.getWritableDatabase().insert("record", null, row);
		db.updateRecord("a.png", "已上传");
		db.deleteAllRecord("u1");
		// After deleteAllRecord("u1") the table holds no rows at all.
		assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "record"));
		// deleteAllExhibition is only run here: no assertion follows it, so it need only complete
		// without throwing.
		db.deleteAllExhibition();
		db.close();
	}

	/** LoadBitmap shows the downloaded image, and its placeholder for an empty url. */
	@Test
	public void loadBitmapShowsTheImageOrThePlaceholder() {
		LoadBitmap loader = new LoadBitmap(R.drawable.add, app);
		ImageView image = new ImageView(app);
		loader.loadBitmap("http://api.example/files/p1.png", image);
		// The loaded image must be a bitmap 16 pixels wide, the width of p1.png as the server
		// sends it.
		Support.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 16);
		ImageView empty = new ImageView(app);
		// An empty url must give the placeholder passed to the constructor, checked through the
		// resource the drawable was created from.
		loader.loadBitmapnoround("", empty);
		assertEquals(R.drawable.add, shadowOf(empty.getDrawable()).getCreatedFromResId());
	}

	/** HttpFileDown writes a download into a folder of the external storage. */
	@Test
	public void httpFileDownWritesTheDownload() throws Exception {
		HttpFileDown down = new HttpFileDown("");
		// The file must be absent before the write, so the later true comes from this download.
		assertFalse(down.isFileExist("yingjia/m1.mp3"));
		InputStream in = new URL("http://api.example/files/m1.mp3").openStream();
		// The folder and name are joined under external storage. The 4170 bytes match what the
		// server sends for m1.mp3.
		File file = down.write2SDFromInput("yingjia/", "m1.mp3", in);
		in.close();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "yingjia/m1.mp3"), file);
		assertEquals(4170, file.length());
		assertTrue(down.isFileExist("yingjia/m1.mp3"));

		// a download that breaks off gives no file and leaves none behind
		InputStream broken = new URL("http://api.example/files/m1.mp3").openStream();
		broken.close();
		assertNull(down.write2SDFromInput("yingjia/", "m2.mp3", broken));
		assertFalse(down.isFileExist("yingjia/m2.mp3"));
	}

	/** '@' sorts first, '#' last, the rest by letter (namefrist is set by hand: no app code sets it). */
	@Test
	public void pinyinComparatorPutsAtFirstAndHashLast() {
		List<Person> people = new ArrayList<>();
		for (String first : new String[] {"#", "W", "@", "L", "Z"}) {
			Person person = new Person();
			person.setNamefrist(first);
			people.add(person);
			// Comparing each person with itself must give 0 for every first letter, including the
			// two special symbols.
			assertEquals(first, 0, new PinyinComparator().compare(person, person)); // '@' and '#' too
		}
		Collections.sort(people, new PinyinComparator());
		StringBuilder order = new StringBuilder();
		for (Person person : people) {
			order.append(person.getNamefrist());
		}
		// From #, W, @, L, Z the sorted order is @ first, then L, W, Z by letter, and # last.
		assertEquals("@LWZ#", order.toString());
	}
}
