/*
 * Stand-in for the app's back-end server (api.example, im.app.example, im.example and the files they
 * serve): a small HTTP server on 127.0.0.1 that the app reaches through the JVM's http.proxyHost /
 * http.proxyPort, answering the calls the app makes from in-memory state seeded from server-data.json.
 * https URLs reach the same answers through https.proxyHost / https.proxyPort: a CONNECT tunnel to an HTTPS
 * server with the certificate for api.example in api.example.p12 (password appserver), which
 * javax.net.ssl.trustStore names.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import appserver.State.Contact;
import appserver.State.Meeting;
import appserver.State.Product;
import appserver.State.User;

public class AppServer {
	public static final int CONTACT_PAGE = 10, PRODUCT_PAGE = 10;
	/** calls that don't need a known uid */
	private static final List<String> OPEN = Arrays.asList("/api/get_phone_code", "/api/user_code_login",
			"/api/get_phone_version", "/api/isnow", "/api/getTopid");
	private static final long LATE = 5 * 60000L;
	private static final String KEYS = "/appserver/api.example.p12", PASSWORD = "appserver";

	/** what the server holds now */
	public final State data;
	/** the paths asked for over TLS */
	public final Set<String> tls = Collections.synchronizedSet(new HashSet<>());
	private final HttpServer http;
	private final HttpsServer https;
	private final ServerSocket tunnel;
	private final ExecutorService pool;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();

	private AppServer(State data, int port) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "appserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		https.createContext("/", this::handle);
		https.setExecutor(pool);
		https.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		pool.execute(this::accept);
	}

	private static SSLContext tlsContext() throws IOException {
		try (InputStream in = AppServer.class.getResourceAsStream(KEYS)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Answers each CONNECT with 200, then pumps the bytes both ways between it and the HTTPS server. */
	private void accept() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				try {
					pool.execute(() -> connect(client));
				} catch (RejectedExecutionException e) {
					client.close(); // stopped while accepting: the client hears at once, not after its timeout
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void connect(Socket client) {
		try (Socket in = client;
				Socket out = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = in.getInputStream().read();
				if (b < 0) return;
				head.append((char) b);
			}
			if (!head.toString().startsWith("CONNECT ")) return;
			in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
					.getBytes(StandardCharsets.US_ASCII));
			pool.execute(() -> pump(out, in));
			pump(in, out);
		} catch (IOException e) {
			// the client or the server went away
		}
	}

	private static void pump(Socket from, Socket to) {
		try {
			byte[] b = new byte[8192];
			for (int n; (n = from.getInputStream().read(b)) > 0; ) to.getOutputStream().write(b, 0, n);
			to.shutdownOutput();
		} catch (IOException e) {
			// closed
		}
	}

	/** Starts on 127.0.0.1 at a free port with fresh state from the data file. */
	public static AppServer start() {
		return start(0);
	}

	public static AppServer start(int port) {
		try (Reader r = new InputStreamReader(AppServer.class.getResourceAsStream("/appserver/server-data.json"),
				StandardCharsets.UTF_8)) {
			State s = new Gson().fromJson(r, State.class);
			s.init();
			return new AppServer(s, port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** Sends the JVM's http and https requests through this server and trusts its certificate. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.clearProperty("http.nonProxyHosts");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		try {
			System.setProperty("javax.net.ssl.trustStore",
					new File(AppServer.class.getResource(KEYS).toURI()).getPath());
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		try {
			tunnel.close();
		} catch (IOException ignored) {
		}
		pool.shutdownNow();
	}

	/** The SMS login code the server holds for a phone. */
	public synchronized String codeOf(String phone) {
		User u = data.userByPhone(phone);
		return u == null ? null : u.code;
	}

	public static void main(String[] args) {
		AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("appserver listening on 127.0.0.1:" + s.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		String type = "application/json; charset=utf-8";
		byte[] body;
		int code = 200;
		try {
			URI uri = ex.getRequestURI();
			if (ex instanceof HttpsExchange) tls.add(uri.getPath());
			Map<String, String> p = new HashMap<>();
			params(uri.getRawQuery(), p);
			params(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), p);
			String path = uri.getPath();
			Object answer = file(path);
			if (answer == null) synchronized (this) {
				answer = route(path, p);
			}
			if (answer instanceof byte[]) {
				body = (byte[]) answer;
				type = path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".mp3") || path.endsWith(".amr")
						? "audio/mpeg" : "image/png";
			} else if (answer != null) {
				body = gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
			} else {
				code = 404;
				body = "{\"errcode\":0,\"success\":false,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			code = 500;
			body = gson.toJson(answer(0, false, e.toString(), null)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private Object route(String path, Map<String, String> p) {
		User me = data.user(num(p.get("uid")));
		int tid = num(p.get("tid"));
		if (me == null && !OPEN.contains(path) && path.matches("/(api|tool|information|teammeet)/.*"))
			return answer(0, false, "请先登录", data.loginUrl);
		Meeting m = data.meeting(num(p.get("mid")));
		if (path.startsWith("/teammeet/") && p.containsKey("mid") && m == null) return fail("会议不存在");
		switch (path) {
		case "/api/get_phone_code": {
			User u = data.userByPhone(str(p.get("phone")));
			if (u == null) return fail("该手机号未注册");
			u.code = String.format("%04d", random.nextInt(10000));
			return ok("验证码已发送", null);
		}
		case "/api/user_code_login": {
			User u = data.userByPhone(str(p.get("phone")));
			if (u == null || u.code == null || !u.code.equals(p.get("code"))) return fail("验证码错误");
			JsonArray teams = new JsonArray();
			for (int id : u.teams) {
				State.Team t = data.team(id);
				teams.add(o("tid", t.tid, "tname", t.tname, "workurl", t.workurl));
			}
			JsonObject first = teams.get(0).getAsJsonObject();
			return ok("登录成功", o("uid", u.uid, "uname", u.uname, "phone", u.phone, "face", u.face, "tid",
					first.get("tid"), "tname", first.get("tname"), "sig", u.sig, "teams", teams));
		}
		case "/api/isimsave":
			return answer(1, !str(me.sig).isEmpty(), str(me.sig).isEmpty() ? "通讯账号未初始化" : "ok", null);
		case "/api/importPhone": {
			String[] names = str(p.get("name")).split(","), phones = str(p.get("phone")).split(",");
			if (str(p.get("phone")).trim().isEmpty()) return fail("没有联系人");
			int added = 0;
			for (int i = 0; i < Math.min(names.length, phones.length); i++) {
				String phone = phones[i].trim();
				boolean known = phone.isEmpty();
				for (Contact c : data.contacts(tid)) known |= c.phone.equals(phone);
				if (known) continue;
				Contact c = new Contact();
				for (Contact o : data.contacts) c.id = Math.max(c.id, o.id);
				c.id++;
				c.tid = tid;
				c.name = names[i].trim();
				c.phone = phone;
				c.ctime = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
				data.contacts.add(c);
				added++;
			}
			return ok("导入成功" + added + "条", null);
		}
		case "/api/get_phone_version": {
			JsonObject a = ok("ok", data.apkUrl);
			a.addProperty("isupdate", num(p.get("code")) < data.version ? 1 : 0);
			return a;
		}
		case "/api/isnow": {
			State.Team t = data.team(tid);
			return ok("ok", t == null || t.notice == 0 ? "" : String.valueOf(t.notice));
		}
		case "/api/set_user_channelId":
			me.channelId = data.lastChannelId = p.get("channelId");
			return ok("保存成功", null);
		case "/api/getTopid": {
			String title = str(p.get("title"));
			if (title.isEmpty()) return fail("标题为空");
			Integer id = data.topids.get(title);
			if (id == null) data.topids.put(title, id = data.topids.size() + 1);
			return ok("ok", "http://web.example/share?topid=" + id);
		}
		case "/tool/products": {
			JsonArray types = new JsonArray();
			for (State.Ftype f : data.ftype) {
				JsonArray bl = new JsonArray();
				for (State.Category c : f.blist)
					bl.add(o("id", c.id, "tname", c.tname, "icon", c.icon, "bsel", bl.size() == 0 ? 1 : 0));
				types.add(o("tname", f.tname, "blist", bl));
			}
			return ok("ok", o("wxts", "共有" + data.products.size() + "款产品，点击查看详情", "ftype", types));
		}
		case "/tool/productList": {
			List<Object> rows = new ArrayList<>();
			for (Product x : data.products)
				if (x.ptid == num(p.get("ptid")))
					rows.add(o("id", x.id, "icon", x.icon, "pname", x.pname, "profiles", x.profiles));
			return ok("ok", page(rows, PRODUCT_PAGE, p.get("num")));
		}
		case "/tool/proinfo": {
			Product x = data.product(num(p.get("pid")));
			if (x == null) return fail("产品不存在");
			User u = data.user(x.uid);
			JsonObject a = ok("ok", o("id", x.id, "pname", x.pname, "profiles", x.profiles, "icon", x.icon,
					"imgList", x.imgs));
			a.add("obj1", o("uid", u.uid, "uname", u.uname, "uimgicon", u.face));
			return a;
		}
		case "/information/list": {
			List<Contact> all = data.contacts(tid), l = new ArrayList<>();
			String s = str(p.get("search")).trim();
			for (Contact c : all) if (c.name.contains(s) || c.phone.contains(s)) l.add(c);
			int order = num(p.get("ordernum"));
			Collator names = Collator.getInstance(Locale.CHINA);
			Comparator<Contact> by = Math.abs(order) == 1 ? Comparator.comparingInt(c -> c.sumscore)
					: Math.abs(order) == 2 ? (a, b) -> names.compare(a.name, b.name)
					: Math.abs(order) == 3 ? Comparator.comparing(c -> c.ctime)
					: Math.abs(order) == 4 ? Comparator.comparingInt(c -> c.changenum) : (a, b) -> b.id - a.id;
			l.sort(order < 0 ? by.reversed() : by);
			List<Object> rows = new ArrayList<>();
			for (Contact c : l)
				rows.add(o("id", c.id, "sumscore", c.sumscore, "name", c.name, "ctime", c.ctime, "change",
						data.base + "files/change" + c.changenum + ".png", "phone", c.phone, "changenum", c.changenum));
			JsonObject a = ok("ok", o("isnull", all.isEmpty(), "wxts", "共有" + all.size() + "位联系人"));
			a.add("obj1", page(rows, CONTACT_PAGE, p.get("num")));
			return a;
		}
		case "/information/del":
			for (Contact c : data.contacts(tid))
				if (c.id == num(p.get("id"))) {
					data.contacts.remove(c);
					return ok("删除成功", null);
				}
			return fail("联系人不存在");
		case "/teammeet/getMeetTempList": {
			JsonArray a = new JsonArray();
			for (State.Temp t : data.temps) a.add(o("id", t.id, "name", t.name));
			return ok("ok", a);
		}
		case "/teammeet/saveMeet": {
			JsonObject j = JsonParser.parseString(str(p.get("json"))).getAsJsonObject();
			Meeting n = new Meeting();
			n.title = text(j, "title");
			n.mb = text(j, "mb");
			n.jh = text(j, "jh");
			n.tempid = num(text(j, "tempid"));
			n.stime = lng(text(j, "stime"));
			if (n.title.isEmpty() || n.stime == 0 || temp(n.tempid) == null) return fail("会议信息不完整");
			for (Meeting o : data.meetings) n.id = Math.max(n.id, o.id);
			n.id++;
			n.tid = tid;
			n.uid = me.uid;
			do n.code = String.valueOf(100000 + random.nextInt(900000));
			while (byCode(n.code) != null);
			data.fill(n);
			data.meetings.add(n);
			return ok("创建成功", n.imgpath);
		}
		case "/teammeet/getList": {
			List<Meeting> l = new ArrayList<>();
			for (Meeting x : data.meetings) if (x.tid == tid) l.add(x);
			l.sort((a, b) -> a.stime != b.stime ? Long.compare(b.stime, a.stime) : b.id - a.id);
			List<Object> rows = new ArrayList<>();
			for (Meeting x : l)
				rows.add(o("id", x.id, "status", x.status(), "type", x.uid == me.uid ? 1 : 2, "ispro", x.ispro,
						"title", x.title, "roomnum", x.room, "imgpath", x.imgpath));
			return ok("ok", page(rows, Math.max(1, num(p.get("pagenum"))), p.get("num")));
		}
		case "/teammeet/getMeetInfoById":
			return ok("ok", o("id", m.id, "stime", m.stime, "title", m.title, "tname", temp(m.tempid).name,
					"tempid", m.tempid, "mb", m.mb, "jh", m.jh, "status", m.status(), "code", m.code));
		case "/teammeet/valNum": {
			Meeting x = byCode(str(p.get("num")).trim());
			if (x == null) return fail("邀请码无效");
			return ok("ok", o("id", x.id, "roomnum", x.room, "title", x.title));
		}
		case "/teammeet/saveUserLog":
			if (num(p.get("type")) == 2) {
				if (m.status() == 3) return fail("会议已结束");
				if (m.status() == 1) return fail("会议未开始");
				if (m.kicked.contains(me.uid)) return fail("您已被移出该会议");
				if (!m.members.contains(me.uid)) m.members.add(me.uid);
				m.log.add(new long[] {me.uid, 2, System.currentTimeMillis()});
			} else
				leave(m, me.uid);
			return ok("ok", o("uid", m.uid, "title", m.title, "num", m.members.size()));
		case "/teammeet/getMeetUserList": {
			JsonArray a = new JsonArray();
			for (int uid : m.members) {
				User u = data.user(uid);
				a.add(o("uid", uid, "uname", u.uname, "uimgicon", u.face, "speakuser", m.speaker == uid ? 1 : 0));
			}
			return ok("ok", a);
		}
		case "/teammeet/getMeetAudioList":
			return ok("ok", gson.toJsonTree(data.audios));
		case "/teammeet/saveOutUser":
			leave(m, me.uid);
			if (!m.kicked.contains(me.uid)) m.kicked.add(me.uid);
			return ok("已移出会议", null);
		case "/teammeet/opSpeakUser":
			if (num(p.get("type")) == 1) m.speaker = me.uid;
			else if (m.speaker == me.uid) m.speaker = 0;
			return ok("ok", null);
		case "/teammeet/looseMeet":
			if (m.uid != me.uid) return fail("只有主持人可以解散会议");
			if (!m.ended) {
				for (Integer uid : new ArrayList<>(m.members)) leave(m, uid);
				m.ended = true;
				m.etime = System.currentTimeMillis();
				m.ispro = 1;
			}
			return ok("会议已解散", null);
		case "/teammeet/getMeetJY":
			return ok("ok", o("stime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(m.stime)),
					"title", m.title, "mb", m.mb, "jh", m.jh));
		case "/teammeet/getMeetBg": {
			if (!m.ended || m.ispro != 1) return fail("报告暂未生成");
			List<List<Object>> r = report(m);
			return ok("ok", o("stime", String.valueOf(m.stime), "usetime", Math.max(0, (m.etime - m.stime) / 60000),
					"num", r.get(0).size() + r.get(1).size(), "qcnum", r.get(0).size(), "bunum", r.get(1).size(),
					"qc", r.get(0), "bf", r.get(1)));
		}
		case "/teammeet/getUserList":
			if (!m.ended || m.ispro != 1) return fail("报告暂未生成");
			return ok("ok", page(report(m).get(num(p.get("type")) == 1 ? 0 : 1), Math.max(1, num(p.get("pagenum"))),
					p.get("num")));
		case "/teammeet/updateMeetJYAndSend": {
			JsonObject j = JsonParser.parseString(str(p.get("json"))).getAsJsonObject();
			Meeting x = data.meeting(num(text(j, "mid")));
			if (x == null) return fail("会议不存在");
			if (text(j, "mb").isEmpty() || text(j, "jh").isEmpty()) return fail("纪要不完整");
			x.mb = text(j, "mb");
			x.jh = text(j, "jh");
			x.sent = true;
			return ok("纪要已发送", null);
		}
		default:
			return null;
		}
	}

	private void leave(Meeting m, int uid) {
		if (m.members.remove(Integer.valueOf(uid))) m.log.add(new long[] {uid, 3, System.currentTimeMillis()});
		if (m.speaker == uid) m.speaker = 0;
	}

	/**
	 * The meeting report from its log: everyone who came, with cd (came late), zt (left before the end)
	 * and lx (stepped out and came back); index 0 those with none of these (qc), 1 the rest (bf).
	 */
	private List<List<Object>> report(Meeting m) {
		Map<Integer, List<long[]>> by = new java.util.LinkedHashMap<>();
		for (long[] e : m.log) by.computeIfAbsent((int) e[0], k -> new ArrayList<>()).add(e);
		List<List<Object>> r = Arrays.asList(new ArrayList<>(), new ArrayList<>());
		for (Map.Entry<Integer, List<long[]>> e : by.entrySet()) {
			long first = -1;
			int enters = 0;
			for (long[] x : e.getValue())
				if (x[1] == 2) {
					if (enters++ == 0) first = x[2];
				}
			if (enters == 0) continue;
			long[] last = e.getValue().get(e.getValue().size() - 1);
			int cd = first > m.stime + LATE ? 1 : 0, zt = last[1] == 3 && last[2] < m.etime ? 1 : 0,
					lx = enters > 1 ? 1 : 0;
			User u = data.user(e.getKey());
			r.get(cd + zt + lx == 0 ? 0 : 1).add(o("uid", u.uid, "uname", u.uname, "uimgicon", u.face, "cd", cd,
					"zt", zt, "lx", lx));
		}
		return r;
	}

	private Meeting byCode(String code) {
		for (Meeting x : data.meetings) if (x.code.equals(code)) return x;
		return null;
	}

	private State.Temp temp(int id) {
		for (State.Temp t : data.temps) if (t.id == id) return t;
		return null;
	}

	/** One page (num from 1) of rows: list, totalPage, pageNumber, lastPage. */
	private JsonObject page(List<Object> rows, int size, String num) {
		int n = Math.max(1, num(num)), total = Math.max(1, (rows.size() + size - 1) / size);
		List<Object> l = rows.subList(Math.min(rows.size(), (n - 1) * size), Math.min(rows.size(), n * size));
		return o("list", l, "totalPage", total, "pageNumber", n, "lastPage", n >= total);
	}

	private JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
		return j;
	}

	private JsonObject answer(int errcode, boolean success, String msg, Object obj) {
		JsonObject j = o("errcode", errcode, "success", success, "msg", msg);
		if (obj != null) j.add("obj", gson.toJsonTree(obj));
		return j;
	}

	private JsonObject ok(String msg, Object obj) {
		return answer(1, true, msg, obj);
	}

	private JsonObject fail(String msg) {
		return answer(1, false, msg, null);
	}

	private static String text(JsonObject j, String key) {
		return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString().trim() : "";
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static int num(String s) {
		return (int) Math.min(Integer.MAX_VALUE, lng(s));
	}

	private static long lng(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static void params(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			try {
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			} catch (IOException | IllegalArgumentException ignored) {
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		return out.toByteArray();
	}

	/** Files on any host, by extension: images (a PNG), meeting audio (MP3), the PDFs the data names. */
	private Object file(String path) {
		String p = path.toLowerCase(Locale.US), name = path.substring(path.lastIndexOf('/') + 1);
		if (p.matches(".*\\.(png|jpe?g|gif)")) return png();
		if (p.endsWith(".mp3") || p.endsWith(".amr")) return mp3();
		Integer pages = p.endsWith(".pdf") ? data.pdfs.get(name) : null;
		return pages == null ? null : pdf(pages);
	}

	/** A 16x16 solid PNG. */
	static byte[] png() {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < 16; y++) {
					z.write(0);
					for (int x = 0; x < 16; x++) z.write(new byte[] {0x33, (byte) 0x99, (byte) 0xcc});
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
			chunk(d, "IHDR", new byte[] {0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] b) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(b);
		d.writeInt(b.length);
		d.writeBytes(type);
		d.write(b);
		d.writeInt((int) crc.getValue());
	}

	/** A PDF of blank pages with a correct page tree and cross-reference table. */
	static byte[] pdf(int pages) {
		StringBuilder b = new StringBuilder("%PDF-1.4\n"), kids = new StringBuilder();
		List<String> objs = new ArrayList<>();
		for (int i = 0; i < pages; i++) kids.append(i + 3).append(" 0 R ");
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		for (int i = 0; i < pages; i++) objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objs.size(); i++) {
			offsets.add(b.length());
			b.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = b.length();
		b.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int o : offsets) b.append(String.format(Locale.US, "%010d 00000 n \n", o));
		b.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return b.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** Ten silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono). */
	static byte[] mp3() {
		byte[] b = new byte[417 * 10];
		for (int i = 0; i < b.length; i += 417) {
			b[i] = (byte) 0xff;
			b[i + 1] = (byte) 0xfb;
			b[i + 2] = (byte) 0x90;
			b[i + 3] = (byte) 0xc4;
		}
		return b;
	}
}
