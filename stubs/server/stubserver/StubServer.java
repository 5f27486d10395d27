// Stand-in for the app's server, which can't be had: the HTTP front and every endpoint the app calls.
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.Db.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	static final Object LOCK = new Object();
	static final String LOGIN = "Please log in first";
	static final Set<String> NEED = Set.of("SetFollowRelationship", "RefreshWeiboInfo", "ShareAppOnSina", "CreateBoard", "GetNewBoardClips",
			"ReClip", "MoveClipToBoard", "RemoveClipFromPrivateBoard", "AddClipComment", "CfPublishFromClientPreview", "SendInternalMessage",
			"GetInternalMessageList", "GetInternalMessageTopic", "SendMessageBoardMessage");
	static HttpServer server;
	static ExecutorService pool;
	static Db db;
	static String base;

	/** Binds 127.0.0.1:port with the seed loaded; a second call does nothing. */
	public static synchronized void start(int port) throws IOException {
		if (server != null) return;
		base = "http://www.zalrabex.com" + (port == 80 ? "" : ":" + port);
		reset();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", StubServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		pool.shutdownNow();
		server = null;
	}

	/** Drops all changes: state as the seed file gives it. */
	public static void reset() throws IOException {
		Db d = new Db(Paths.get(System.getProperty("stub.dir", "stubs/server")));
		synchronized (LOCK) { db = d; }
	}

	public static void main(String[] a) throws IOException {
		start(a.length > 0 ? Integer.parseInt(a[0]) : 80);
		System.out.println("Stub server at " + base);
	}

	/** For tests: does the user follow the board. */
	public static boolean follows(String user, String board) {
		synchronized (LOCK) {
			U u = db.users.get(user);
			return u != null && u.boards.contains(board);
		}
	}

	/** For tests: the login cookie value of an account. */
	public static String token(String email) {
		synchronized (LOCK) {
			U u = db.byLogin(email);
			return u == null ? null : u.token;
		}
	}

	/** For tests: the feedback posts, each {e-mail, text, user guid}. */
	public static List<String[]> feedback() {
		synchronized (LOCK) { return new ArrayList<>(db.feedback); }
	}

	/** For tests: bodies of the private messages a user received, oldest first. */
	public static List<String> received(String user) {
		synchronized (LOCK) {
			List<String> l = new ArrayList<>();
			for (M m : db.msgs) if (m.type == 2 && user.equals(m.to)) l.add(m.body);
			return l;
		}
	}

	/** For tests: "from>to:body" (user names) of the newest message of a type (2 letter, 6 guest-book). */
	public static String lastMessage(int type) {
		synchronized (LOCK) {
			for (int i = db.msgs.size() - 1; i >= 0; i--) {
				M m = db.msgs.get(i);
				U f = db.users.get(m.from), t = db.users.get(m.to);
				if (m.type == type) return (f == null ? "" : f.name) + ">" + (t == null ? "" : t.name) + ":" + m.body;
			}
			return null;
		}
	}

	static void handle(HttpExchange x) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			Map<String, String> p = new HashMap<>();
			form(x.getRequestURI().getRawQuery(), p, false);
			byte[] body = x.getRequestBody().readAllBytes();
			String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("multipart/")) multipart(new String(body, ISO_8859_1), ct, p);
			else form(new String(body, UTF_8), p, true);
			String raw = x.getRequestURI().getRawPath(), path = raw.toLowerCase(Locale.ROOT);
			Matcher m = Pattern.compile("(?:^|[;,]\\s*)Jianke=([^;,\\s]*)", Pattern.CASE_INSENSITIVE)
					.matcher(String.join(";", x.getRequestHeaders().getOrDefault("Cookie", List.of())));
			String tok = m.find() ? m.group(1) : "";
			if (path.endsWith("/addprivatclipfromurl")) fetch(p);
			Object r;
			synchronized (LOCK) {
				r = route(x, raw, path, p, db.users.get(db.tokens.getOrDefault(tok, "")));
			}
			if (r instanceof byte[]) {
				out = (byte[]) r;
				type = out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
			} else {
				String s = r instanceof String ? (String) r : js(r);
				if (s.startsWith("<")) type = "text/html; charset=utf-8";
				out = s.getBytes(UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = js(o("Error", "Server error: " + e)).getBytes(UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	static void form(String q, Map<String, String> p, boolean over) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
			if (over) p.put(k, v); else p.putIfAbsent(k, v);
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static String enc(String s) { return URLEncoder.encode(s, UTF_8); }

	/** Text fields into p; the file part (any name) as _file (bytes kept in ISO-8859-1) and _name. */
	static void multipart(String body, String ct, Map<String, String> p) {
		String bd = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : body.split(Pattern.quote(bd))) {
			int i = part.indexOf("\r\n\r\n");
			if (i < 0) continue;
			String head = part.substring(0, i), data = part.substring(i + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
			Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head), n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			boolean named = f.find();
			if (named || head.toLowerCase().contains("content-type: image")) {
				p.put("_file", data);
				p.put("_name", named ? f.group(1) : "");
			} else if (n.find()) p.put(n.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
		}
	}

	/** Fetches the page to clip (outside the lock: the page may be one this server serves). */
	static void fetch(Map<String, String> p) {
		try {
			HttpURLConnection k = (HttpURLConnection) new URL(g(p, "InitialUrl")).openConnection();
			k.setConnectTimeout(5000);
			k.setReadTimeout(10000);
			String s = new String(k.getInputStream().readNBytes(1 << 20), UTF_8);
			Matcher m = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(s);
			p.put("_title", m.find() ? text(m.group(1)) : "");
			p.put("_text", text(s.replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", " ")));
		} catch (Exception e) {
			p.remove("_text");
		}
	}

	static String text(String html) {
		return html.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
	}

	static String h(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	static String g(Map<String, String> p, String k) { return p.getOrDefault(k, ""); }

	static boolean none(String s) { return s.isEmpty() || s.equals("0") || s.equals("null"); }

	static int num(String s, int d) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return d;
		}
	}

	/** The quoted strings of a JSON array (lenient: trailing comma, ids with hyphens). */
	static List<String> ids(String s) {
		List<String> l = new ArrayList<>();
		Matcher m = Pattern.compile("\"([^\"]+)\"").matcher(s);
		while (m.find()) l.add(m.group(1).replace("-", ""));
		return l;
	}

	/** String value of a key of a flat JSON object. */
	static String jv(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"").matcher(json);
		if (!m.find()) return "";
		String s = m.group(1);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\') { b.append(c); continue; }
			c = s.charAt(++i);
			if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
			else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c);
		}
		return b.toString();
	}

	static String url(String img) { return img == null || img.isEmpty() || img.startsWith("http") ? (img == null ? "" : img) : base + "/img/" + img; }

	static String brief(String s) { return s.length() > 140 ? s.substring(0, 140) + "..." : s; }

	static Object route(HttpExchange x, String raw, String path, Map<String, String> p, U me) {
		U u;
		switch (path) {
		case "/vfanrequest.ashx": return msg(x, g(p, "MsgType"), p, me);
		case "/uploadfile.ashx": {
			if (!p.containsKey("_file")) return o("Error", "No file");
			String name = "u" + hex().substring(0, 12) + (g(p, "_name").toLowerCase().endsWith(".png") ? ".png" : ".jpg");
			db.files.put("up/" + name, p.get("_file").getBytes(ISO_8859_1));
			return o("Error", "", "ImageUrl", base + "/up/" + name);
		}
		case "/api/app/getbackground": return o("BackgroundURL", url(db.set.get("Background")));
		case "/api/board/autofollow":
			if ((u = db.users.get(g(p, "UserGuid"))) == null) return "false";
			for (String id : db.guide) db.followBoard(u, db.boards.get(id), true);
			return "true";
		case "/api/notification/getandroiddevice":
			if ((u = db.users.get(g(p, "UserGuid"))) == null) return o("Status", "-1");
			u.device = g(p, "BaiduAppId") + "/" + g(p, "UserId") + "/" + g(p, "ChannelId");
			return o("Status", "1");
		case "/homedata/clip_images.js": {
			List<Object> l = new ArrayList<>();
			for (String id : db.carousel) {
				C c = db.clips.get(id);
				l.add(o("ClipID", c.id, "ClipTitle", c.title, "ImageURL", url(c.pic)));
			}
			return l;
		}
		case "/api/user/getuseractionhistory": {
			List<Object> l = new ArrayList<>();
			int max = num(g(p, "MaxCount"), 50);
			for (int i = db.acts.size() - 1; i >= 0 && l.size() < max; i--) {
				A a = db.acts.get(i);
				C c = db.clips.get(a.clip);
				if (a.u.id.equals(g(p, "UserGuid")))
					l.add(o("Detail", a.detail, "ClipTitle", c == null ? "" : c.title, "ClipId", a.clip, "ActionTime", "/Date(" + a.t + ")/",
							"Action", a.verb, "ActionType", a.type, "UserName", a.u.name, "UserImage", url(a.u.img), "UserGuid", a.u.id,
							"RowKey", key(a.t), "SubscribeName", a.subName, "SubscribeId", a.sub));
			}
			return l;
		}
		case "/api/board/getuserboards":
			u = db.users.getOrDefault(g(p, "UserGuid"), me);
			return albums(owned(u, me), p, me, me);
		case "/api/board/ownall": return o("Data", o("Public", own(me, 0), "Private", own(me, 1)));
		case "/api/board/ownprivate": return o("Data", own(me, 1));
		case "/api/board/ownpublic": return o("Data", own(me, 0));
		case "/api/clip/addprivatclipfromurl": return fromUrl(p, me);
		case "/api/message/getusermessagecount": {
			if (me == null) return o("Error", LOGIN);
			int[] n = new int[4];
			for (M m : db.msgs) if (m.type < 4 && me.id.equals(m.to) && !m.read) n[m.type]++;
			return o("Data", o("Comment", n[1], "Private", n[2], "System", n[3], "Contribute", 0, "Apply", 0));
		}
		}
		Matcher m;
		if ((m = Pattern.compile("/(img|up)/([A-Za-z0-9_-]+\\.(png|jpg))").matcher(raw)).matches()) {
			byte[] b = db.file(m.group(1) + "/" + m.group(2));
			return b == null ? o("Error", "No such image") : b;
		}
		if ((m = Pattern.compile("/titlepic/([A-Za-z0-9_-]+)m\\.jpg").matcher(raw)).matches()) {
			C c = db.clips.get(m.group(1));
			String pic = c == null ? "" : c.pic;
			byte[] b = db.file((pic.contains("/up/") ? "up/" : "img/") + pic.substring(pic.lastIndexOf('/') + 1));
			return b == null ? db.file("img/a.png") : b;
		}
		if ((m = Pattern.compile("/([A-Za-z0-9_-]+)\\.clip").matcher(raw)).matches()) return page(db.clips.get(m.group(1)), p);
		return o("Error", "Unknown address " + raw);
	}

	static Object msg(HttpExchange x, String t, Map<String, String> p, U me) {
		if (me == null && NEED.contains(t)) return o("Error", LOGIN, "Status", LOGIN);
		U u;
		B b;
		C c;
		List<Object> l = new ArrayList<>();
		switch (t) {
		case "GetAppInfo": return o("AppIsUpdate", db.set.getOrDefault("AppIsUpdate", "none"), "AppDownLoadPath", db.set.getOrDefault("AppDownLoadPath", ""));
		case "GetChannelList":
			for (Map.Entry<Integer, String> e : db.channels.entrySet()) l.add(o("id", e.getKey(), "name", e.getValue()));
			return l;
		case "UserLogin":
			u = db.byLogin(g(p, "Email").trim());
			if (u == null || u.pass == null || !u.pass.equals(g(p, "Password"))) return o("Error", "", "Status", "CODE02");
			x.getResponseHeaders().add("Set-Cookie", "Jianke=" + u.token + "; Path=/");
			return o("Error", "", "Status", "CODE00", "UserGuid", u.id, "UserName", u.name, "UserKey", u.key);
		case "GetRequestToken": {
			String rt = hex();
			db.requests.put(rt, g(p, "SiteName"));
			return o("RequestToken", rt, "RequestTokenSecret", hex());
		}
		case "UserLoginOAuth":
		case "AddSiteUid": {
			String site = g(p, "SiteName").startsWith("sina") ? "t.sina" : g(p, "SiteName");
			String uid = site.equals("t.sina") ? g(p, "oauth_secret") : g(p, "oauth_verifier");
			if (uid.isEmpty()) uid = g(p, "oauth_token");
			// QQ and Renren sign in with a request token this server handed out
			if (!site.equals("t.sina") && !site.equals(db.requests.remove(g(p, "oauth_token")))) return o("Error", "Unknown request token");
			if (t.equals("AddSiteUid")) {
				if ((u = me != null ? me : db.users.get(g(p, "UserGuid"))) == null) return o("Error", LOGIN);
				u.sites.removeIf(s -> s[0].equals(site));
				u.sites.add(new String[] { site, site + " " + uid, uid });
				return o("Error", "");
			}
			u = null;
			for (U v : db.users.values()) for (String[] s : v.sites) if (s[0].equals(site) && s[2].equals(uid)) u = v;
			if (u == null) {
				u = db.addUser(hex(), site + " user " + (db.users.size() + 1), null, null, hex().substring(0, 16), hex(), "a.png", hex(), "");
				u.sites.add(new String[] { site, u.name, uid });
			}
			x.getResponseHeaders().add("Set-Cookie", "Jianke=" + u.token + "; Path=/");
			return o("Error", "", "Status", "CODE00", "CookieValue", u.token, "UserGuid", u.id, "UserName", u.name, "UserKey", u.key);
		}
		case "RegisterUser": {
			String par = g(p, "Param"), mail = jv(par, "EmailAddress").trim(), name = jv(par, "UserName").trim(), pw = jv(par, "Password");
			if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return o("Error", "Please enter a valid e-mail address");
			if (db.byLogin(mail) != null || !name.isEmpty() && db.byLogin(name) != null) return o("Error", "This account is already registered");
			if (pw.isEmpty()) return o("Error", "Please enter a password");
			db.addUser(hex(), name.isEmpty() ? mail.substring(0, mail.indexOf('@')) : name, mail, pw, hex().substring(0, 16), hex(), "a.png", hex(), "");
			return o("Error", "");
		}
		case "GetUserInfo": {
			if ((u = db.users.get(g(p, "UserGuid"))) == null) return "null";
			if (u != me) u.views++;
			int made = 0, re = 0, red = 0, fans = 0, nb = 0;
			for (C k : db.clips.values()) if (k.owner.equals(u.id)) made++;
			for (E e : db.entries) {
				if (e.u == u && !e.c.owner.equals(u.id)) re++;
				if (e.u != u && e.c.owner.equals(u.id)) red++;
			}
			for (U v : db.users.values()) if (v.users.contains(u.id)) fans++;
			for (B k : db.boards.values()) if (k.owner.equals(u.id) && sees(k, me)) nb++;
			String[] s = u.sites.isEmpty() ? new String[] { "", "", "" } : u.sites.get(0);
			return o("PortraitUrl", url(u.img), "TotalPoints", made + red, "FollowRelationship", me != null && me.users.contains(u.id) ? "Followed" : "UnFollowed",
					"ShowSendMessage", String.valueOf(me != null && me != u), "AuthorGuid", u.id, "AuthorName", u.name, "ClipCount", made,
					"ReclipCount", re, "ReclipedCount", red, "followerCount", fans, "followingCount", u.users.size(), "homeViewedCount", u.views,
					"siteUserName", s[1], "siteUserLink", "", "siteName", s[0], "WidgetId", 0, "Title", "", "InitMode", 0,
					"email", u.email == null ? "" : u.email, "description", u.desc, "BoardCount", nb);
		}
		case "SetFollowRelationship": {
			boolean on = "Follow".equalsIgnoreCase(g(p, "Action"));
			if (p.containsKey("BoardGuid")) {
				if ((b = db.board(g(p, "BoardGuid"), me)) == null || !sees(b, me)) return o("Status", "Album not found");
				db.followBoard(me, b, on);
			} else {
				if ((u = db.users.get(g(p, "OtherGuid"))) == null || u == me) return o("Status", "User not found");
				db.followUser(me, u, on);
			}
			return o("Status", "CODE00");
		}
		case "RefreshWeiboInfo": {
			for (String[] s : me.sites) l.add(o("site_name", s[0], "site_user_name", s[1], "has_token", "true", "publish_to", 1, "login_with", 0));
			return o("SiteNameUidPairArray", l, "ClipBoardArray", own(me, 0));
		}
		case "ShareAppOnSina": return o("Error", share(me, "t.sina", "", ""));
		case "AddComment":
			if (g(p, "content").isBlank()) return o("Error", "Please write something");
			db.feedback.add(new String[] { g(p, "email"), g(p, "content"), me == null ? "" : me.id });
			return o("Error", "");
		case "GetBoardHome": {
			int ch = num(g(p, "ChannelId"), -1);
			List<B> r = new ArrayList<>();
			for (B k : db.boards.values()) if (!k.priv && (ch < 0 || k.ch == ch)) r.add(k);
			return albums(r, p, me, me);
		}
		case "GetFollowingBoardList": {
			int ch = num(g(p, "ChannelId"), -1);
			List<B> r = new ArrayList<>();
			if ((u = db.users.getOrDefault(g(p, "UserGuid"), me)) != null)
				for (String id : u.boards) if (sees(b = db.boards.get(id), u) && (ch < 0 || b.ch == ch)) r.add(b);
			return albums(r, p, me, u);
		}
		case "GetCreatedBoardList": return albums(owned(db.users.get(g(p, "UserGuid")), me), p, me, me);
		case "CreateBoard": {
			String name = g(p, "BoardName").trim();
			if (name.isEmpty()) return o("Error", "Please enter an album name");
			b = db.addBoard(hex(), me.id, Math.max(0, num(g(p, "ChannelId"), 0)), !"false".equalsIgnoreCase(g(p, "IsPrivate")), me.img, name, "");
			return o("BoardGuid", b.id);
		}
		case "GetBoardInfo": {
			if ((b = db.board(g(p, "BoardGuid"), me)) == null || !sees(b, me)) return "null";
			u = db.users.get(b.owner);
			boolean mine = u == me;
			return o("isEditor", mine ? 1 : 0, "BoardName", b.name, "boardInfoType", b.priv ? "Private" : "Public", "BoardGuid", b.id,
					"BoardImage", url(b.img), "FollowerNum", db.followers(b), "Description", b.desc, "category_id", b.ch, "write_access", mine ? 1 : 0,
					"owner_id", b.owner, "CreaterName", u.name, "CreaterPortraitUrl", url(u.img), "RssFeed", "", "channel_id", b.ch,
					"channel_name", db.channels.getOrDefault(b.ch, ""), "FollowRelationship", me != null && me.boards.contains(b.id) ? "Followed" : "UnFollowed",
					"ClipCount", db.count(b), "EditorNum", 1);
		}
		case "GetNewBoardClips":
			for (String id : ids(g(p, "BoardList")))
				if ((b = db.boards.get(id)) != null) l.add(o("Item1", id, "Item2", "" + db.unchecked(b, me)));
			return l;
		case "GetFeedHome": return feed(p, me);
		case "SearchClipByKeywords": {
			String[] w = g(p, "KeyWords").trim().toLowerCase().split("\\s+");
			if (w[0].isEmpty()) return o("Error", "Please enter a keyword", "Items", l);
			Set<C> seen = new HashSet<>();
			int max = num(g(p, "MaxCount"), 25);
			for (int i = db.entries.size() - 1; i >= 0 && l.size() < max; i--) {
				E e = db.entries.get(i);
				if (e.b.priv || !seen.add(e.c)) continue;
				String hay = (e.c.title + " " + e.c.brief).toLowerCase();
				if (Arrays.stream(w).allMatch(hay::contains)) l.add(item(e, me));
			}
			return o("Error", "", "Items", l);
		}
		case "ReClip": {
			if ((c = db.clips.get(g(p, "ClipId"))) == null) return o("Error", "Clip not found");
			String err = "";
			for (String id : ids(g(p, "Board"))) {
				if ((b = db.board(id, me)) == null || !b.owner.equals(me.id)) err = "Album not found";
				else db.place(c, b, me, g(p, "Comment"));
			}
			Matcher s = Pattern.compile("site_name\"?:\\s*\"([^\"]+)\"[^}]*publish_to\"?:\\s*1").matcher(g(p, "ProfileJsonStr"));
			while (s.find()) {
				String e = share(me, s.group(1), c.id, g(p, "Comment"));
				if (!e.isEmpty()) err = e;
			}
			return o("Error", err);
		}
		case "MoveClipToBoard": {
			B from = db.board(g(p, "FromBoard"), me), to = db.board(g(p, "ToBoard"), me);
			if ((c = db.clips.get(g(p, "ClipId"))) == null) return o("Error", "Clip not found");
			if (to == null || !to.owner.equals(me.id)) return o("Error", "Album not found");
			C k = c;
			db.entries.removeIf(e -> e.c == k && e.b == from && e.u == me && from != to);
			db.place(c, to, me, "");
			return o("Error", "");
		}
		case "RemoveClipFromPrivateBoard":
			db.entries.removeIf(e -> e.c.id.equals(g(p, "ClipId")) && e.b.priv && e.b.owner.equals(me.id));
			return o("Error", "");
		case "AddClipComment":
			if ((c = db.clips.get(g(p, "ClipId"))) == null) return o("Error", "Clip not found");
			if (g(p, "Comment").isBlank()) return o("Error", "Please write a comment");
			return o("Error", "", "RowKey", db.comment(c, me, g(p, "Comment")));
		case "CfPublishFromClientPreview": {
			String par = g(p, "Param"), title = jv(par, "Title").trim(), html = jv(par, "Content");
			Matcher m = Pattern.compile("(?is)<body[^>]*>(.*)</body>").matcher(html);
			if (m.find()) html = m.group(1);
			String txt = text(html);
			if (title.isEmpty() && txt.isEmpty()) return o("Error", "Nothing to publish");
			b = db.boards.get(me.fav);
			for (String id : ids(jv(par, "Board"))) {
				B k = db.board(id, me);
				if (k != null && k.owner.equals(me.id)) b = k;
			}
			c = db.make(db.newClipId(), me, b, jv(par, "TitlePic"), "", "", title.isEmpty() ? brief(txt) : title, html, txt);
			return o("Error", "", "ClipId", c.id);
		}
		case "SendInternalMessage":
			if ((u = db.users.get(g(p, "SendTo"))) == null || u == me) return o("Status", "User not found");
			if (g(p, "Body").isBlank()) return o("Status", "Please write a message");
			db.send(2, me.id, u.id, g(p, "Body"));
			return o("Status", "CODE00");
		case "GetInternalMessageList": {
			int type = num(g(p, "Type"), 2);
			List<M> r = new ArrayList<>();
			Set<String> topics = new HashSet<>();
			for (int i = db.msgs.size() - 1; i >= 0; i--) {
				M m = db.msgs.get(i);
				if (m.type == type && (me.id.equals(m.to) || type == 2 && me.id.equals(m.from)) && topics.add(type == 2 ? m.topic : key(m.t))) r.add(m);
			}
			r = page(r, p, 25);
			for (M m : r) {
				int n = 0;
				for (M k : db.msgs) if (k.topic.equals(m.topic) && me.id.equals(k.to) && !k.read && (type == 2 || k == m)) n++;
				l.add(mitem(m, me, n, true));
			}
			if (type != 2) for (M m : r) m.read = true;
			return o("Error", "", "count", "" + l.size(), "ContinueId", next(r, p), "Msgs", l);
		}
		case "GetInternalMessageTopic": {
			List<M> r = new ArrayList<>();
			String other = g(p, "OtherGuid");
			for (int i = db.msgs.size() - 1; i >= 0; i--) {
				M m = db.msgs.get(i);
				if (m.type == 2 && (me.id.equals(m.to) && other.equals(m.from) || me.id.equals(m.from) && other.equals(m.to))) r.add(m);
			}
			r = page(r, p, 25);
			for (M m : r) {
				l.add(mitem(m, me, me.id.equals(m.to) && !m.read ? 1 : 0, false));
				if (me.id.equals(m.to)) m.read = true;
			}
			return o("Error", "", "count", "" + l.size(), "ContinueId", next(r, p), "Msgs", l);
		}
		case "GetMessageBoardList": {
			List<M> r = new ArrayList<>();
			for (int i = db.msgs.size() - 1; i >= 0; i--) if (db.msgs.get(i).type == 6) r.add(db.msgs.get(i));
			r = page(r, p, 19);
			for (M m : r) l.add(mitem(m, me, 0, false));
			return o("Error", "", "count", "" + l.size(), "ContinueId", next(r, p), "Msgs", l);
		}
		case "SendMessageBoardMessage":
			if (g(p, "Body").isBlank()) return o("Error", "Please write a message", "Status", "Please write a message");
			db.send(6, me.id, "", g(p, "Body"));
			return o("Error", "", "Status", "CODE00");
		case "GetNewMessageCount": {
			// new guest-book posts are counted for guests too
			if (me == null && num(g(p, "Type"), 2) != 6) return o("Error", LOGIN, "Status", LOGIN);
			int n = 0;
			String rk = g(p, "RowKey");
			for (M m : db.msgs)
				if (num(g(p, "Type"), 2) == 6 ? m.type == 6 && (none(rk) || key(m.t).compareTo(rk) < 0) : m.type == 2 && me.id.equals(m.to) && !m.read) n++;
			return o("Error", "", "Count", n);
		}
		}
		return o("Error", "Unknown MsgType " + t);
	}

	/** Keeps a share to a site the user has bound; the error text otherwise. */
	static String share(U me, String site, String clip, String comment) {
		for (String[] s : me.sites) if (s[0].equals(site)) { db.shares.add(new String[] { me.id, site, clip, comment }); return ""; }
		return "No " + site + " account bound";
	}

	/** Clip feed (section 0.7 paging): a board's entries, a user's public/private clips, or a user's subscriptions. */
	static Object feed(Map<String, String> p, U me) {
		String g = g(p, "UserGuid"), kind = g(p, "Board");
		B b = db.board(g, me);
		U u = db.users.get(g);
		List<E> all = new ArrayList<>();
		Set<C> seen = new HashSet<>();
		for (int i = db.entries.size() - 1; i >= 0; i--) {
			E e = db.entries.get(i);
			// a clip shows once, through its newest entry (a reclip into a second followed board)
			if ((b != null ? e.b == b && sees(b, me)
					: u != null && ("Public".equals(kind) ? e.u == u && !e.b.priv
							: "Private".equals(kind) ? u == me && e.b.priv && e.b.owner.equals(u.id)
									: u.boards.contains(e.b.id) && sees(e.b, u) || u.users.contains(e.u.id) && !e.b.priv)) && seen.add(e.c))
				all.add(e);
		}
		String cont = g(p, "ContinueId"), old = g(p, "OldestId");
		if (none(cont)) cont = g(p, "ContinueIdDict");
		if (cont.equals("-1")) all.clear();
		if (b != null && me != null && none(cont) && none(old)) me.seen.put(b.id, db.clock);
		int max = num(g(p, "MaxCount"), 25);
		List<Object> l = new ArrayList<>();
		String last = null;
		for (E e : all) {
			String k = key(e.t);
			if (l.size() < max && (none(cont) ? none(old) || k.compareTo(old) < 0 : k.compareTo(cont) > 0)) {
				l.add(item(e, me));
				last = k;
			}
		}
		boolean more = last != null && key(all.get(all.size() - 1).t).compareTo(last) > 0;
		return o("Error", "", "ContinueId", more ? last : "-1", "ItemsMobile", l);
	}

	static Map<String, Object> item(E e, U me) {
		C c = e.c;
		String pic = url(c.pic), k = key(e.t), sz = pic.isEmpty() ? "0" : "200", hi = pic.isEmpty() ? "0" : "150";
		return o("Id", c.id, "title", c.title, "ContentTitle", c.title, "ContentBrief", c.brief, "TitlePic", pic.isEmpty() ? "" : "[\"" + pic + "\"]",
				"smallTitlePic", pic, "smallTPWidth", sz, "smallTPHeight", hi, "thumbnail", pic, "width", sz, "height", hi, "origwidth", sz,
				"origheight", hi, "origsite", c.site, "clipurl", base + "/" + c.id + ".clip", "type", "0", "clipType", "0",
				"CTime", "/Date(" + e.t + "+0800)/", "uname", e.u.name, "uimage", url(e.u.img), "uguid", e.u.id, "bGuid", e.b.id, "IsPinned", "false",
				"removeRight", e.u == me ? 1 : 0, "tagRight", 0, "firstBoardId", c.first.id, "firstBoardName", c.first.name, "lastBoardId", e.b.id,
				"lastBoardName", e.b.name, "hasUT", "false", "ContinueId", k, "SenderName", e.u.name, "SenderImage", url(e.u.img),
				"SenderLink", "", "SenderComment", e.note, "DestRowKey", k, "FeedFrom", "");
	}

	/** Board list with offset paging (ContinueId = offset). */
	static Object albums(List<B> r, Map<String, String> p, U me, U reader) {
		int off = Math.max(0, num(g(p, "ContinueId"), 0)), max = num(g(p, "MaxCount"), 50);
		List<Object> l = new ArrayList<>();
		for (int i = off; i < r.size() && i < off + max; i++) {
			B b = r.get(i);
			int n = 0;
			for (E e : db.entries) if (e.b == b) n += e.c.pv;
			l.add(o("BoardId", b.id, "BoardName", b.name, "BoardImage", url(b.img), "Description", b.desc, "FollowerNum", db.followers(b),
					"UncheckClipCount", "" + db.unchecked(b, reader), "EditorNum", "1", "ClipNum", "" + db.count(b), "ClipViewCount", "" + n,
					"FollowRelationship", me != null && me.boards.contains(b.id) ? "Followed" : "UnFollowed", "OwnerId", b.owner,
					"OwnerName", db.users.get(b.owner).name, "isprivate", "" + b.priv));
		}
		return o("ContinueId", off + max < r.size() ? "" + (off + max) : "-1", "Data", l);
	}

	static List<B> owned(U u, U me) {
		List<B> r = new ArrayList<>();
		if (u != null) for (B b : db.boards.values()) if (b.owner.equals(u.id) && sees(b, me)) r.add(b);
		return r;
	}

	/** Own boards in the OwnAll/OwnPrivate/OwnPublic shape; priv 1 = private ones. */
	static List<Object> own(U me, int priv) {
		List<Object> l = new ArrayList<>();
		for (B b : owned(me, me))
			if (b.priv == (priv == 1)) l.add(o("Id", b.id, "board_name", b.name, "portrait_url", url(b.img), "owner_id", b.owner, "IsPrivate", "" + b.priv));
		return l;
	}

	static List<M> page(List<M> r, Map<String, String> p, int max) {
		String cont = g(p, "ContinueId");
		List<M> l = new ArrayList<>();
		for (M m : r) if (l.size() < num(g(p, "MaxCount"), max) && (none(cont) || key(m.t).compareTo(cont) > 0)) l.add(m);
		return l;
	}

	static String next(List<M> r, Map<String, String> p) { return r.isEmpty() ? g(p, "ContinueId") : key(r.get(r.size() - 1).t); }

	/** Message item; a private message the caller sent keeps the other party in ToUser*. */
	static Map<String, Object> mitem(M m, U me, int unread, boolean encFrom) {
		boolean mine = m.type == 2 && me.id.equals(m.from);
		U f = mine ? null : db.users.get(m.from), t = db.users.get(m.to);
		String fn = f == null ? "" : f.name;
		return o("PartitionKey", m.topic, "RowKey", key(m.t), "Mode", "0", "CreatedTime", "/Date(" + m.t + ")/", "ActionType", mine ? "Send" : "Receive",
				"Subject", "", "Body", m.type == 6 ? enc(m.body) : m.body, "unreadCount", "" + unread, "type", "" + m.type,
				"Timestamp", Instant.ofEpochMilli(m.t).toString(), "FromUserGuid", f == null ? "" : f.id, "FromUserName", encFrom ? enc(fn) : fn,
				"FromUserImage", f == null ? "" : url(f.img), "ToUserGuid", t == null ? "" : t.id, "ToUserImage", t == null ? "" : url(t.img),
				"ToUserName", enc(t == null ? "" : t.name));
	}

	static Object fromUrl(Map<String, String> p, U me) {
		String u = g(p, "InitialUrl").trim();
		if (me == null) return o("Status", "0", "Error", LOGIN);
		if (!u.matches("(?i)https?://\\S+")) return o("Status", "0", "Error", "Not a web address");
		C c = null;
		for (C k : db.clips.values()) if (u.equals(k.url)) c = k;
		B fav = db.boards.get(me.fav);
		if (c == null) {
			String t = g(p, "_title"), txt = g(p, "_text");
			String link = "<p><a href=\"" + h(u) + "\">" + h(u) + "</a></p>";
			c = db.make(db.newClipId(), me, fav, "", URI.create(u).getHost(), u, t.isEmpty() ? u : t, (txt.isEmpty() ? "" : "<p>" + h(txt) + "</p>") + link,
					txt.isEmpty() ? u : txt);
		} else db.place(c, fav, me, "");
		Map<String, Object> d = o("ClipId", c.id, "Title", c.title, "Brief", c.brief);
		U w = db.users.get(c.owner);
		if (w != me) {
			d.put("LastUserName", w.name);
			d.put("LastUserImg", url(w.img));
			d.put("LastUserId", w.id);
		}
		return o("Status", "1", "Data", d);
	}

	/** The clip's HTML page, with the script functions the app calls. */
	static String page(C c, Map<String, String> p) {
		if (c == null) return "<!DOCTYPE html><html><body><p>This clip does not exist.</p></body></html>";
		c.pv++;
		String pic = url(c.pic);
		StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
				.append(h(c.title)).append("</title><style>body{font-family:sans-serif;margin:12px}img{max-width:100%}.night{background:#222;color:#ccc}</style><script>")
				.append("function setFontSize(n){document.body.style.fontSize=(12+2*n)+'px'}")
				.append("function setNightMode(b){document.body.className=b?'night':''}")
				.append("function inserCommentToStart(k,t,g,i,n){var d=document.createElement('p');d.innerHTML='<b></b>: <span></span> <a>reply</a>';")
				.append("d.children[0].textContent=n;d.children[1].textContent=t;d.children[2].href='jscall:replyCommnet:'+encodeURIComponent(n);")
				.append("var l=document.getElementById('cm');l.insertBefore(d,l.firstChild)}")
				// a tapped picture opens the app's picture viewer on all of the page's pictures
				.append("document.addEventListener('click',function(e){var a=[].slice.call(document.images),i=a.indexOf(e.target);if(i<0)return;")
				.append("location.href='jscall:showCurrentPageImage:'+a.map(function(m){return m.getAttribute('real_src')||m.src}).join(',')+'|'+i})")
				.append("</script></head><body><h2>").append(h(c.title)).append("</h2>");
		U w = db.users.get(c.owner);
		s.append("<p>").append(h(w.name)).append(c.site.isEmpty() ? "" : " &middot; " + h(c.site)).append("</p>");
		if (!pic.isEmpty() && !c.html.contains(pic))
			s.append("true".equals(p.get("lazyLoad")) ? "<p><img src=\"\" real_src=\"" : "<p><img src=\"").append(h(pic)).append("\"></p>");
		s.append(c.html).append("<h4>Comments</h4><div id=\"cm\">");
		for (String[] k : c.cms) {
			String n = db.users.get(k[1]).name;
			s.append("<p><b>").append(h(n)).append("</b>: <span>").append(h(k[2])).append("</span> <a href=\"jscall:replyCommnet:").append(enc(n))
					.append("\">reply</a></p>");
		}
		return s.append("</div></body></html>").toString();
	}
}
