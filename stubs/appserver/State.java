/*
 * Stand-in for the app's back-end server: its in-memory state (users, teams, products, contacts,
 * meetings, audio, files), seeded from server-data.json. Tests read it through AppServer.data.
 */
package appserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {
	public String base, loginUrl, apkUrl, lastChannelId;
	public int version;
	public List<User> users = new ArrayList<>();
	public List<Team> teams = new ArrayList<>();
	public List<Ftype> ftype = new ArrayList<>();
	public List<Product> products = new ArrayList<>();
	public List<Contact> contacts = new ArrayList<>();
	public List<Temp> temps = new ArrayList<>();
	public List<Audio> audios = new ArrayList<>();
	public List<Meeting> meetings = new ArrayList<>();
	/** pdf file name -> page count */
	public Map<String, Integer> pdfs = new HashMap<>();
	/** share title -> topid handed out by api/getTopid */
	public Map<String, Integer> topids = new LinkedHashMap<>();

	public static class User {
		public int uid;
		public String phone, code, uname, face, sig, channelId;
		public List<Integer> teams = new ArrayList<>();
	}

	public static class Team {
		public int tid, notice;
		public String tname, workurl;
	}

	public static class Ftype {
		public String tname;
		public List<Category> blist = new ArrayList<>();
	}

	public static class Category {
		public int id;
		public String tname, icon;
	}

	public static class Product {
		public int id, ptid, uid;
		public String pname, profiles, icon;
		public List<String> imgs;
	}

	public static class Contact {
		public int id, tid, sumscore, changenum;
		public String name, phone, ctime;
	}

	public static class Temp {
		public int id;
		public String name;
	}

	public static class Audio {
		public int id;
		public String name, path, longtime;
	}

	public static class Meeting {
		public int id, tid, uid, tempid, ispro, speaker, len;
		public long stime, etime;
		public boolean ended, sent;
		public String title, code, room, imgpath, mb = "", jh = "";
		/** uids in the room now; uids kicked out (they can't come back) */
		public List<Integer> members = new ArrayList<>(), kicked = new ArrayList<>();
		/** {uid, type (2 enter, 3 leave), epoch ms} */
		public List<long[]> log = new ArrayList<>();

		/** 1 not started, 2 started, 3 ended */
		public int status() {
			return ended ? 3 : System.currentTimeMillis() >= stime ? 2 : 1;
		}
	}

	/** Fills what the data file leaves out: icons, rooms, invitation images, times in ms. */
	void init() {
		for (Ftype f : ftype)
			for (Category c : f.blist)
				if (c.icon == null) c.icon = base + "files/c" + c.id + ".png";
		for (Product p : products) {
			if (p.icon == null) p.icon = base + "files/p" + p.id + ".png";
			if (p.imgs == null) p.imgs = new ArrayList<>(java.util.Collections.singletonList(p.icon));
		}
		for (Meeting m : meetings) {
			fill(m);
			if (m.stime <= 0) m.stime = System.currentTimeMillis() + m.stime * 60000L; // minutes from now
			if (m.ended) m.etime = m.stime + m.len * 60000L;
			for (long[] e : m.log) e[2] = m.stime + e[2] * 60000L; // the file gives minutes after the start
		}
	}

	void fill(Meeting m) {
		m.room = "room" + m.id;
		m.imgpath = base + "files/invite" + m.id + ".png";
	}

	public User user(int uid) {
		for (User u : users) if (u.uid == uid) return u;
		return null;
	}

	public User userByPhone(String phone) {
		for (User u : users) if (u.phone.equals(phone)) return u;
		return null;
	}

	public Team team(int tid) {
		for (Team t : teams) if (t.tid == tid) return t;
		return null;
	}

	public Meeting meeting(int id) {
		for (Meeting m : meetings) if (m.id == id) return m;
		return null;
	}

	public Product product(int id) {
		for (Product p : products) if (p.id == id) return p;
		return null;
	}

	public List<Contact> contacts(int tid) {
		List<Contact> l = new ArrayList<>();
		for (Contact c : contacts) if (c.tid == tid) l.add(c);
		return l;
	}
}
