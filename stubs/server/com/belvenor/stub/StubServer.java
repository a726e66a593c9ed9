/*
 * Every request passes through the synchronized handle. It parses the request into a Req: first
 * the query string, then either a url-encoded body or a multipart body whose file parts are kept
 * in memory under /files/ paths. The Req is then offered in turn to accounts, questions, groups
 * and others until one of them returns non-null. Each of those tests its routes with is, which on
 * a match stores the regex groups in the shared field g; the route body and helpers such as admin
 * and mine read g right afterwards, so is must run just before those reads, and handle being
 * synchronized keeps g and base from mixing between requests. A Map result is wrapped as a
 * success, an Out is sent unchanged, null gives a 404 page, and a thrown No becomes its own status
 * and msg. Users, groups, memberships, questions, answers, comments, messages and stored files all
 * draw their ids from the one counter seq, which starts at 100. The SMS codes are also copied into
 * the static LAST table, which lastSmsCode reads.
 */
package com.belvenor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Replacement for the app's backend, which can't be had here: a plain-JDK HTTP server on
 * 127.0.0.1 that keeps its data in memory and answers each endpoint the app calls (accounts and
 * tokens, groups, questions, answers, comments, votes, messages, coins, prizes), plus the web
 * pages the app opens. Replies use the envelope {"status","msg","data"}: "0" success, "1" a
 * refusal with its msg, "-1" when a login is needed. SMS codes go to stdout (SMS gateway
 * stand-in); payments are never taken. App content comes from stubs/server/settings.properties.
 * Start: java -cp CLASSES com.belvenor.stub.StubServer PORT
 */
public class StubServer implements HttpHandler {
	static final Map<String, String> LAST = new HashMap<>();
	static final String[] SUBJECTS = {"其他", "数学", "物理", "化学", "英语", "语文", "历史", "地理", "生物", "政治"};
	static final String[] GRADES = {"", "小学", "", "", "", "", "", "初一", "初二", "初三", "高一", "高二", "高三"};
	static final int PAGE = 10;

	static class U { int id, coin, gender = 1, prizes; double money; String nick, avatar = "", invite, location = "", intro = "", school = "", grade = "", email = "", mobile = "", salt, pass, sso; Integer invitedBy; Set<LocalDate> signs = new HashSet<>(); }
	static class G { int id, admin; String title, intro, password, avatar = ""; boolean priv; List<String> tags; long created; Map<Integer, Integer> members = new LinkedHashMap<>(); }
	static class Q { int id, uid, gid, reward, reask, accepted, browses; String content, grade, subject; List<String> atts; long created, updated; }
	static class A { int id, qid, uid, judge; String content; List<String> atts; long created; Set<Integer> votes = new HashSet<>(); List<C> comments = new ArrayList<>(); }
	static class C { int id, uid; String content; long created; }
	static class M { int id, uid; String content, type, qid; boolean read; long created; }
	static class No extends RuntimeException { final String st; No(String st, String msg) { super(msg); this.st = st; } }
	static class Out { final String type; final byte[] body; Out(String type, byte[] body) { this.type = type; this.body = body; } }

	public final Properties cfg = load();
	final SecureRandom rnd = new SecureRandom();
	final Map<Integer, U> users = new LinkedHashMap<>();
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<Integer, G> groups = new LinkedHashMap<>();
	final Map<Integer, Q> questions = new LinkedHashMap<>();
	final Map<Integer, A> answers = new LinkedHashMap<>();
	final List<M> messages = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();
	final List<Map<String, Object>> prizeItems = new ArrayList<>();
	final Map<String, Map<String, Object>> points = new LinkedHashMap<>();
	HttpServer server;
	int seq = 100;
	String base;
	String[] g;

	StubServer() {
		for (String it : cfg("prize.items").split(",")) {
			String[] kv = it.trim().split(":");
			if (kv.length == 2) prizeItems.add(m("id", "" + (prizeItems.size() + 1), "name", kv[0], "content", kv[1]));
		}
		for (String k : new TreeSet<>(cfg.stringPropertyNames())) {
			String[] v = cfg.getProperty(k).split("\\|", 2);
			if (k.startsWith("point.") && v.length == 2) points.put(k.substring(6), m("id", k.substring(6), "name", v[0], "content", v[1]));
		}
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public int port() { return server.getAddress().getPort(); }

	public String host() { return "http://127.0.0.1:" + port(); }

	public void stop() { server.stop(0); }

	public static String lastSmsCode(String mobile) { synchronized (LAST) { return LAST.get(mobile); } }

	public static void main(String[] args) throws IOException {
		System.out.println("stub server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).host());
	}

	static Properties load() {
		Properties p = new Properties();
		Path f = Paths.get("stubs/server/settings.properties");
		try (InputStream in = Files.exists(f) ? Files.newInputStream(f) : StubServer.class.getResourceAsStream("/settings.properties")) {
			if (in != null) p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return p;
	}

	String cfg(String k) { return cfg.getProperty(k, "").trim(); }

	int cfgInt(String k) { return Integer.parseInt(cfg.getProperty(k, "0").trim()); }

	// ---- requests and replies

	class Req {
		final String method, path, token;
		final Map<String, String> p = new HashMap<>();
		final Map<String, List<String>> files = new HashMap<>();

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			token = ex.getRequestHeaders().getFirst("Authorization");
			form(ex.getRequestURI().getRawQuery());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
			if (ct != null && ct.startsWith("multipart/") && b.find()) multipart(body, ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1));
			else form(new String(body, StandardCharsets.UTF_8));
		}

		void form(String s) {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
			}
		}

		void multipart(byte[] b, byte[] d) {
			for (int i = find(b, d, 0); i >= 0; ) {
				int s = i + d.length;
				if (s + 1 >= b.length || b[s] == '-') break;
				int he = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), s);
				int next = he < 0 ? -1 : find(b, d, he + 4);
				if (next < 0) break;
				String heads = new String(b, s, he - s, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
				String name = attr(heads, "name"), fn = attr(heads, "filename");
				if (name != null && fn == null) p.put(name, new String(data, StandardCharsets.UTF_8));
				else if (name != null && data.length > 0) files.computeIfAbsent(name, k -> new ArrayList<>()).add(store(fn, data));
				i = next;
			}
		}

		String s(String k) { return p.getOrDefault(k, ""); }

		int i(String k, int def) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return def; } }

		String file(String k) { List<String> l = files.get(k); return l == null ? null : l.get(0); }
	}

	static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

	static String attr(String heads, String k) {
		Matcher m = Pattern.compile(";\\s*" + k + "=\"([^\"]*)\"").matcher(heads);
		return m.find() ? m.group(1) : null;
	}

	static int find(byte[] a, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) if (a[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}

	String store(String fn, byte[] data) {
		String path = "/files/" + (++seq) + "/" + (fn.isEmpty() ? "file" : fn.replaceAll(".*[/\\\\]", "").replaceAll("[^\\w.-]", "_"));
		files.put(path, data);
		return path;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		int code = 200;
		Out out;
		try {
			base = "http://" + Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + port());
			Req r = new Req(ex);
			Object res = accounts(r);
			if (res == null) res = questions(r);
			if (res == null) res = groups(r);
			if (res == null) res = others(r);
			if (res instanceof Map) out = json(m("status", "0", "msg", "", "data", res));
			else if (res instanceof Out) out = (Out) res;
			else { code = 404; out = html("找不到页面", "<p>找不到页面</p>"); }
		} catch (No e) {
			out = json(m("status", e.st, "msg", e.getMessage(), "data", m()));
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			out = json(m("status", "1", "msg", "服务器出错了", "data", m()));
		}
		ex.getResponseHeaders().set("Content-Type", out.type);
		ex.sendResponseHeaders(code, out.body.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(out.body); }
	}

	boolean is(Req r, String method, String re) {
		Matcher mt = Pattern.compile(re).matcher(r.path);
		if (!r.method.equals(method) || !mt.matches()) return false;
		g = new String[mt.groupCount() + 1];
		for (int i = 0; i < g.length; i++) g[i] = mt.group(i);
		return true;
	}

	static No no(String msg) { return new No("1", msg); }

	U who(Req r) {
		if (r.token == null || r.token.isEmpty()) return null;
		Integer id = tokens.get(r.token);
		if (id == null) throw new No("-1", "登录已失效，请重新登录");
		return users.get(id);
	}

	U me(Req r) {
		U u = who(r);
		if (u == null) throw new No("-1", "请先登录");
		return u;
	}

	U user(String id, Req r) {
		if (id.equals("current")) return me(r);
		U u = users.get(num(id));
		if (u == null) throw no("用户不存在");
		return u;
	}

	static int num(String s) { try { return Integer.parseInt(s); } catch (NumberFormatException e) { return -1; } }

	U find(Predicate<U> p) { return users.values().stream().filter(p).findFirst().orElse(null); }

	<T> List<T> page(List<T> l, Req r) {
		int from = Math.min(Math.max(0, r.i("offset", 0)), l.size());
		return l.subList(from, Math.min(l.size(), from + PAGE));
	}

	// ---- accounts, coins and rewards

	Object accounts(Req r) {
		if (is(r, "POST", "/api/register_sms_code")) {
			String mob = r.s("mobile"), e = r.s("epoch");
			String sig = hex("SHA-256", hex("SHA-256", hex("SHA-1", "epoch=" + e + "mobile=" + mob + "psk_id=" + r.s("psk_id") + "rand=" + r.s("rand") + cfg("sms.key"))));
			if (!"v1".equals(r.s("psk_id")) || !sig.equals(r.s("sig"))) throw no("签名校验失败");
			if (!mob.matches("1\\d{10}")) throw no("手机号码格式不正确");
			if (Math.abs(System.currentTimeMillis() / 1000 - num(e)) > 600) throw no("请求已过期，请检查手机时间");
			sendCode(mob);
			return m();
		}
		if (is(r, "POST", "/api/users")) {
			String prov = r.s("provider"), id = r.s("identifier");
			if (prov.equals("mobile")) {
				checkCode(id, r.s("sms_code"));
				if (find(x -> id.equals(x.mobile)) != null) throw no("该手机号码已注册");
				if (r.s("secret").isEmpty()) throw no("密码不能为空");
				U u = newUser("鸟友" + id.substring(id.length() - 4));
				u.mobile = id;
				u.pass = hash(u, r.s("secret"));
				return login(u, true);
			}
			if (!prov.equals("weibo") && !prov.equals("qq_connect") || id.isEmpty()) throw no("不支持的登录方式");
			U u = find(x -> (prov + ":" + id).equals(x.sso));
			if (u != null) return login(u, false);
			u = newUser(r.s("nickname").isEmpty() ? "鸟友" : r.s("nickname"));
			u.sso = prov + ":" + id;
			u.gender = "2".equals(r.s("gender")) ? 2 : 1;
			u.avatar = r.file("avatar_url") != null ? r.file("avatar_url") : r.s("avatar_url");
			return login(u, true);
		}
		if (is(r, "POST", "/api/tokens")) {
			String id = r.s("identifier");
			U u = "email".equals(r.s("provider")) ? find(x -> id.equalsIgnoreCase(x.email)) : find(x -> id.equals(x.mobile));
			if (u == null || u.pass == null || !u.pass.equals(hash(u, r.s("secret")))) throw no("账号或密码错误");
			return login(u, false);
		}
		if (is(r, "GET", "/api/users/current")) return m("user", uj(me(r), true));
		if (is(r, "PUT", "/api/users/([^/]+)")) {
			U u = me(r);
			if (user(g[1], r) != u) throw no("只能修改自己的资料");
			if (r.p.containsKey("nickname") && r.s("nickname").trim().isEmpty()) throw no("昵称不能为空");
			u.nick = r.p.getOrDefault("nickname", u.nick).trim();
			u.location = r.p.getOrDefault("location", u.location);
			u.intro = r.p.getOrDefault("introduction", u.intro);
			u.school = r.p.getOrDefault("school", u.school);
			u.grade = r.p.getOrDefault("grade", u.grade);
			if (r.p.containsKey("gender")) u.gender = "2".equals(r.s("gender")) ? 2 : 1;
			if (r.file("avatar") != null) u.avatar = r.file("avatar");
			return m("user", uj(u, true));
		}
		if (is(r, "POST", "/api/users/current/update_password")) {
			U u = me(r);
			if (u.pass != null && !u.pass.equals(hash(u, r.s("old_password")))) throw no("原密码不正确");
			if (r.s("new_password").isEmpty()) throw no("新密码不能为空");
			u.pass = hash(u, r.s("new_password"));
			return m();
		}
		if (is(r, "POST", "/api/users/current/bind_mobile")) {
			U u = me(r);
			String mob = r.s("mobile");
			checkCode(mob, r.s("code"));
			if (find(x -> x != u && mob.equals(x.mobile)) != null) throw no("该手机号码已被其他账号绑定");
			u.mobile = mob;
			if (!r.s("password").isEmpty()) u.pass = hash(u, r.s("password"));
			return m("user", uj(u, true));
		}
		if (is(r, "POST", "/api/users/current/bind_email")) {
			U u = me(r);
			String mail = r.s("email").trim();
			if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw no("邮箱格式不正确");
			if (find(x -> x != u && mail.equalsIgnoreCase(x.email)) != null) throw no("该邮箱已被其他账号绑定");
			u.email = mail;
			if (!r.s("password").isEmpty()) u.pass = hash(u, r.s("password"));
			return m("user", uj(u, true));
		}
		if (is(r, "POST", "/api/users/current/signin_today_app")) {
			U u = me(r);
			if (!u.signs.add(LocalDate.now())) throw no("今天已经签到过了");
			u.coin += cfgInt("signin.coins");
			return m("user", uj(u, true));
		}
		if (is(r, "POST", "/api/users/current/invited")) {
			U u = me(r);
			U inv = find(x -> x.invite.equalsIgnoreCase(r.s("code").trim()));
			if (inv == null) throw no("邀请码不存在");
			if (inv == u) throw no("不能填写自己的邀请码");
			if (u.invitedBy != null) throw no("你已经填写过邀请码了");
			u.invitedBy = inv.id;
			inv.coin += cfgInt("invite.coins");
			inv.prizes++;
			return m();
		}
		if (is(r, "GET", "/api/users/([^/]+)/starter")) {
			U u = user(g[1], r);
			return m("starter", m("has_user_profile", !u.school.isEmpty() && !u.grade.isEmpty(), "has_first_signin", !u.signs.isEmpty(),
					"has_first_group", groups.values().stream().anyMatch(x -> x.members.containsValue(u.id)),
					"has_first_question", questions.values().stream().anyMatch(q -> q.uid == u.id),
					"has_first_answer", answers.values().stream().anyMatch(a -> a.uid == u.id)));
		}
		if (is(r, "GET", "/api/users/current/limit_usage")) {
			U u = me(r);
			long led = groups.values().stream().filter(x -> x.admin == u.id).count();
			return m("limit", m("group_create_count", "" + led, "group_create_remaining", "" + Math.max(0, cfgInt("group.limit") - led)));
		}
		if (is(r, "GET", "/api/users/([^/]+)/(questions|answered_questions).json")) {
			U u = user(g[1], r);
			boolean asked = g[2].equals("questions");
			Set<Integer> answered = answers.values().stream().filter(a -> a.uid == u.id).map(a -> a.qid).collect(Collectors.toSet());
			return m("questions", qlist(questions.values().stream().filter(q -> asked ? q.uid == u.id : answered.contains(q.id)), r));
		}
		if (is(r, "GET", "/api/users/([^/]+)/prize_items")) {
			U u = mine(r);
			return m("prize", prize(u));
		}
		if (is(r, "POST", "/api/users/([^/]+)/prizes")) {
			U u = mine(r);
			Map<String, Object> it = prizeItems.stream().filter(x -> x.get("id").equals(r.s("prize_item_id"))).findFirst().orElse(null);
			if (u.prizes <= 0) throw no("您目前没有砸蛋机会，快去邀请小伙伴吧～");
			if (it == null) throw no("奖品不存在");
			u.prizes--;
			int n = num((String) it.get("content"));
			if (it.get("name").equals("coin")) u.coin += n;
			if (it.get("name").equals("mobile_charge")) u.money += n;
			return m("prize", prize(u));
		}
		if (is(r, "POST", "/api/users/current/mobile_charge")) {
			U u = me(r);
			int v = r.i("value", 0);
			if (v <= 0 || v % 10 != 0) throw no("充值金额必须是10元的整数倍");
			if (u.mobile.isEmpty()) throw no("请先绑定手机号码");
			if (u.money < v) throw no("您的余额不足兑换哦～");
			u.money -= v;
			System.out.println("[CHARGE] " + u.mobile + " " + v + "元");
			msg(u.id, "话费" + v + "元已充值到手机" + u.mobile, "charge_success", "");
			return m("user", uj(u, true));
		}
		return null;
	}

	U mine(Req r) {
		U u = me(r);
		if (user(g[1], r) != u) throw no("只能查看自己的奖品");
		return u;
	}

	void sendCode(String mob) {
		String code = String.format("%06d", rnd.nextInt(1000000));
		codes.put(mob, code);
		synchronized (LAST) { LAST.put(mob, code); }
		System.out.println("[SMS] " + mob + " 验证码 " + code);
	}

	void checkCode(String mob, String code) {
		if (code.isEmpty() || !code.equals(codes.get(mob))) throw no("验证码不正确");
		codes.remove(mob);
	}

	U newUser(String nick) {
		U u = new U();
		u.id = ++seq;
		u.nick = nick;
		u.coin = cfgInt("user.coins");
		u.salt = Long.toHexString(rnd.nextLong());
		do u.invite = Integer.toString(60466176 + rnd.nextInt(1000000000), 36).toUpperCase(); while (find(x -> x.invite.equals(u.invite)) != null);
		users.put(u.id, u);
		return u;
	}

	Map<String, Object> login(U u, boolean first) {
		byte[] b = new byte[16];
		rnd.nextBytes(b);
		String t = hex(b);
		tokens.put(t, u.id);
		return m("token", m("token", t, "is_first", first), "user", uj(u, true));
	}

	Map<String, Object> prize(U u) { return m("prize_time", u.prizes, "prize_items", prizeItems); }

	String hash(U u, String pw) { return hex("SHA-256", u.salt + pw); }

	static String hex(String alg, String s) {
		try {
			return hex(MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	// ---- questions, answers, comments

	Object questions(Req r) {
		if (is(r, "GET", "/api/groups/(\\d+)/questions.json")) {
			int gid = num(g[1]);
			String solved = r.s("solved"), grade = r.s("grade[]"), subject = r.s("subject[]");
			int reward = r.i("reward", 0);
			return m("questions", qlist(questions.values().stream().filter(q -> q.gid == gid && q.reward >= reward
					&& (!solved.equals("true") || q.accepted != 0) && (!solved.equals("false") || q.accepted == 0)
					&& (grade.isEmpty() || grade.equals(q.grade)) && (subject.isEmpty() || subject.equals(q.subject))
					&& (!r.s("answered").equals("true") || !alist(q).isEmpty())), r));
		}
		if (is(r, "POST", "/api/groups/(\\d+)/questions.json")) {
			U u = me(r);
			int gid = num(g[1]);
			if (gid != 0 && gid != 2 && !group(gid).members.containsValue(u.id)) throw no("请先加入该小组");
			List<String> atts = r.files.getOrDefault("attachments[]", List.of());
			if (r.s("content").trim().isEmpty() && atts.isEmpty()) throw no("问题内容不能为空");
			int reward = r.i("reward", 0);
			if (reward < 0) throw no("悬赏不正确");
			if (reward > u.coin) throw no("鸟蛋数量不够");
			u.coin -= reward;
			Q q = new Q();
			q.id = ++seq;
			q.uid = u.id;
			q.gid = gid;
			q.content = r.s("content").trim();
			q.grade = r.s("grade");
			q.subject = r.s("subject");
			q.reward = reward;
			q.atts = atts;
			q.created = q.updated = System.currentTimeMillis();
			questions.put(q.id, q);
			return m("question", qj(q, u));
		}
		if (is(r, "GET", "/api/questions/(\\d+)")) {
			Q q = question(g[1]);
			q.browses++;
			return m("question", qj(q, who(r)));
		}
		if (is(r, "GET", "/api/questions/(\\d+)/answers.json")) {
			Q q = question(g[1]);
			U v = who(r);
			return m("answers", page(alist(q), r).stream().map(a -> aj(a, v)).collect(Collectors.toList()));
		}
		if (is(r, "POST", "/api/questions/(\\d+)/answers.json")) {
			U u = me(r);
			Q q = question(g[1]);
			List<String> atts = r.files.getOrDefault("attachments[]", List.of());
			if (q.uid == u.id) throw no("不能回答自己的问题");
			if (r.s("content").trim().isEmpty() && atts.isEmpty()) throw no("回答内容不能为空");
			A a = new A();
			a.id = ++seq;
			a.qid = q.id;
			a.uid = u.id;
			a.content = r.s("content").trim();
			a.atts = atts;
			a.created = q.updated = System.currentTimeMillis();
			answers.put(a.id, a);
			msg(q.uid, "你的问题「" + cut(q.content) + "」有了新回答", "question_answered", "" + q.id);
			return m("answer", aj(a, u));
		}
		if (is(r, "POST", "/api/questions/(\\d+)/reask")) {
			U u = me(r);
			Q q = question(g[1]);
			if (q.uid != u.id) throw no("只有提问者可以追问");
			if (q.reask >= 2) throw no("您已用完追问次数");
			if (alist(q).isEmpty()) throw no("此时不能追问哦～");
			if (r.s("content").trim().isEmpty()) throw no("追问内容不能为空");
			if (q.reask == 1 && u.coin < 20) throw no("鸟蛋数量不够");
			if (q.reask == 1) u.coin -= 20;
			q.reask++;
			q.content += "\n追问：" + r.s("content").trim();
			q.updated = System.currentTimeMillis();
			return m("question", qj(q, u));
		}
		if (is(r, "GET", "/api/answers/(\\d+)/comments.json")) {
			A a = answer(g[1]);
			return m("comments", page(a.comments, r).stream().map(c -> m("id", "" + c.id, "user", uj(users.get(c.uid), false), "content", c.content, "created_at", date(c.created))).collect(Collectors.toList()));
		}
		if (is(r, "POST", "/api/answers/(\\d+)/comments.json")) {
			U u = me(r);
			A a = answer(g[1]);
			if (r.s("content").trim().isEmpty()) throw no("评论内容不能为空");
			C c = new C();
			c.id = ++seq;
			c.uid = u.id;
			c.content = r.s("content").trim();
			c.created = System.currentTimeMillis();
			a.comments.add(c);
			return m("answer", aj(a, u));
		}
		if (is(r, "POST", "/api/answers/(\\d+)/votes")) {
			U u = me(r);
			A a = answer(g[1]);
			if (r.s("unvote").equals("true")) a.votes.remove(u.id);
			else a.votes.add(u.id);
			return m("answer", aj(a, u));
		}
		if (is(r, "POST", "/api/answers/(\\d+)/accept")) {
			U u = me(r);
			A a = answer(g[1]);
			Q q = questions.get(a.qid);
			if (q.uid != u.id) throw no("只有提问者可以采纳回答");
			if (a.uid == u.id) throw no("自己不能采纳自己的回答哦～");
			if (q.accepted != 0) throw no("这个问题已经采纳过回答了");
			q.accepted = a.id;
			users.get(a.uid).coin += q.reward;
			msg(a.uid, "你在「" + cut(q.content) + "」的回答被采纳，获得" + q.reward + "鸟蛋", "answer_accepted", "" + q.id);
			return m("answer", aj(a, u));
		}
		if (is(r, "POST", "/api/answers/(\\d+)/thumb_up")) {
			U u = me(r);
			A a = answer(g[1]);
			int judge = r.i("judge", 0);
			if (questions.get(a.qid).uid != u.id) throw no("只有提问者可以评价");
			if (judge < 1 || judge > 3) throw no("评价不正确");
			if (a.judge != 0) throw no("已经评价过了");
			a.judge = judge;
			return m("answer", aj(a, u));
		}
		if (is(r, "GET", "/api/knowledge_points/([^/]+)")) {
			Map<String, Object> p = points.get(g[1]);
			if (p == null) throw no("知识点不存在");
			return m("point", p);
		}
		return null;
	}

	Q question(String id) {
		Q q = questions.get(num(id));
		if (q == null) throw no("问题不存在");
		return q;
	}

	A answer(String id) {
		A a = answers.get(num(id));
		if (a == null) throw no("回答不存在");
		return a;
	}

	List<A> alist(Q q) {
		return answers.values().stream().filter(a -> a.qid == q.id)
				.sorted(Comparator.comparing((A a) -> !teacher(a.uid)).thenComparing(a -> a.created)).collect(Collectors.toList());
	}

	List<Map<String, Object>> qlist(java.util.stream.Stream<Q> s, Req r) {
		U v = who(r);
		return page(s.sorted(Comparator.comparing((Q q) -> -q.updated).thenComparing(q -> -q.id)).collect(Collectors.toList()), r)
				.stream().map(q -> qj(q, v)).collect(Collectors.toList());
	}

	boolean teacher(int uid) { U u = users.get(uid); return !u.mobile.isEmpty() && Arrays.asList(cfg("teachers").split(",")).contains(u.mobile); }

	static String cut(String s) { s = s.split("\n")[0]; return s.length() > 12 ? s.substring(0, 12) + "…" : s; }

	// ---- groups

	Object groups(Req r) {
		if (is(r, "POST", "/api/groups.json")) {
			U u = me(r);
			String title = r.s("title").trim();
			if (groups.values().stream().filter(x -> x.admin == u.id).count() >= cfgInt("group.limit")) throw no("创建小组的次数已用完");
			if (title.isEmpty() || title.length() > 11) throw no("小组名称为1到11个字");
			G gr = new G();
			gr.id = ++seq;
			gr.admin = u.id;
			gr.title = title;
			gr.password = String.format("%06d", rnd.nextInt(1000000));
			gr.created = System.currentTimeMillis();
			gr.members.put(++seq, u.id);
			edit(gr, r);
			groups.put(gr.id, gr);
			return m("group", gj(gr, u));
		}
		if (is(r, "GET", "/api/groups/hotest")) {
			U v = who(r);
			return m("groups", glist(groups.values().stream().filter(x -> !x.priv && (v == null || !x.members.containsValue(v.id))), r, v));
		}
		if (is(r, "GET", "/api/groups/search.json")) {
			String k = r.s("keyword").trim();
			return m("groups", glist(groups.values().stream().filter(x -> k.isEmpty() ? !x.priv : k.equals("" + x.id)
					|| !x.priv && (x.title.contains(k) || x.intro.contains(k) || x.tags.contains(k))), r, who(r)));
		}
		if (is(r, "GET", "/api/users/current/groups.json")) {
			U u = me(r);
			return m("groups", glist(groups.values().stream().filter(x -> x.members.containsValue(u.id)), r, u));
		}
		if (is(r, "GET", "/api/groups/(\\d+).json")) return m("group", gj(group(num(g[1])), who(r)));
		if (is(r, "PUT", "/api/groups/(\\d+).json")) {
			U u = me(r);
			G gr = admin(u);
			edit(gr, r);
			if (!r.s("password").trim().isEmpty()) gr.password = r.s("password").trim();
			return m("group", gj(gr, u));
		}
		if (is(r, "DELETE", "/api/groups/(\\d+)")) {
			G gr = admin(me(r));
			groups.remove(gr.id);
			for (int uid : gr.members.values()) if (uid != gr.admin) msg(uid, "你所在的小组「" + gr.title + "」已被组长解散", "group_dismissed", "");
			return m();
		}
		if (is(r, "POST", "/api/groups/(\\d+)/join.json")) {
			U u = me(r);
			G gr = group(num(g[1]));
			if (gr.members.containsValue(u.id)) throw no("你已经加入了该小组");
			if (gr.priv && !gr.password.equals(r.s("password").trim())) throw no("小组密码不正确");
			gr.members.put(++seq, u.id);
			return m("group", gj(gr, u));
		}
		if (is(r, "GET", "/api/groups/(\\d+)/group_users.json")) {
			G gr = group(num(g[1]));
			List<Map<String, Object>> l = new ArrayList<>();
			gr.members.forEach((mid, uid) -> l.add(m("id", mid, "permission", uid == gr.admin ? 2 : 1, "user", uj(users.get(uid), false))));
			return m("group_users", l);
		}
		if (is(r, "DELETE", "/api/groups/(\\d+)/group_users/(\\d+).json")) {
			G gr = admin(me(r));
			Integer uid = gr.members.get(num(g[2]));
			if (uid == null) throw no("该成员不在小组中");
			if (uid == gr.admin) throw no("组长不可删除，可选择解散该组");
			gr.members.remove(num(g[2]));
			return m();
		}
		if (is(r, "DELETE", "/api/groups/(\\d+)/users/current")) {
			U u = me(r);
			G gr = group(num(g[1]));
			if (u.id == gr.admin) throw no("组长不能退出，可选择解散该组");
			if (!gr.members.values().remove(u.id)) throw no("你不在该小组中");
			return m();
		}
		return null;
	}

	G group(int id) {
		G gr = groups.get(id);
		if (gr == null) throw no("小组不存在");
		return gr;
	}

	G admin(U u) {
		G gr = group(num(g[1]));
		if (gr.admin != u.id) throw no("只有组长可以管理小组");
		return gr;
	}

	void edit(G gr, Req r) {
		if (r.p.containsKey("tag") || gr.tags == null) {
			List<String> tags = Arrays.stream(r.s("tag").split(",")).map(String::trim).filter(t -> !t.isEmpty()).collect(Collectors.toList());
			if (tags.size() > 3 || tags.stream().anyMatch(t -> t.length() > 4)) throw no("标签最多3个，每个不超过4个字");
			gr.tags = tags;
		}
		gr.intro = r.p.getOrDefault("introduction", gr.intro == null ? "" : gr.intro);
		if (r.p.containsKey("is_private")) gr.priv = r.s("is_private").equals("1");
		if (r.file("avatar") != null) gr.avatar = r.file("avatar");
	}

	List<Map<String, Object>> glist(java.util.stream.Stream<G> s, Req r, U v) {
		return page(s.sorted(Comparator.comparing((G x) -> -x.members.size()).thenComparing(x -> -x.id)).collect(Collectors.toList()), r)
				.stream().map(x -> gj(x, v)).collect(Collectors.toList());
	}

	// ---- messages, app content, files and pages

	Object others(Req r) {
		if (is(r, "GET", "/api/messages")) {
			U u = me(r);
			List<Map<String, Object>> l = new ArrayList<>();
			for (int i = messages.size() - 1; i >= 0; i--) {
				M x = messages.get(i);
				if (x.uid == u.id) l.add(m("id", "" + x.id, "content", x.content, "is_read", x.read, "created_at", date(x.created), "payload", m("type", x.type, "question_id", x.qid)));
			}
			return m("messages", l);
		}
		if (is(r, "DELETE", "/api/messages")) {
			U u = me(r);
			messages.removeIf(x -> x.uid == u.id);
			return m();
		}
		if (is(r, "POST", "/api/messages/(\\d+)/mark_read")) {
			U u = me(r);
			M x = messages.stream().filter(y -> y.id == num(g[1]) && y.uid == u.id).findFirst().orElseThrow(() -> no("消息不存在"));
			x.read = true;
			return m();
		}
		if (is(r, "GET", "/api/hotmessage")) return m("hot_message", m("content", cfg("hot_message")));
		if (is(r, "GET", "/api/app_version")) return m("app_version", m("android", m("version", cfg("app.version"),
				"download_url", url("/download/" + cfg("app.download")), "notes", Arrays.asList(cfg("app.notes").split("\\|")))));
		if (is(r, "GET", "/api/app_background")) return m("app_background", m("enabled", cfg("background.enabled").equals("true"), "image_url", cfg("background.image").isEmpty() ? "" : url("/download/" + cfg("background.image"))));
		if (is(r, "GET", "/files/.+") && files.containsKey(r.path)) return new Out(mime(r.path), files.get(r.path));
		if (is(r, "GET", "/download/([^/]+)")) {
			Path f = Paths.get(cfg("download." + g[1]));
			try {
				return cfg("download." + g[1]).isEmpty() || !Files.isRegularFile(f) ? null : new Out(mime(g[1]), Files.readAllBytes(f));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		if (is(r, "GET", "/mobile/reset_password") || is(r, "POST", "/mobile/reset_password")) return resetPage(r);
		if (is(r, "GET", "/users/(\\d+)/pay/charge") || is(r, "POST", "/users/(\\d+)/pay/charge")) {
			U u = user(g[1], r);
			if (r.method.equals("POST")) return html("充鸟蛋", "<p>订单未支付：这里没有支付通道，鸟蛋余额没有变化。</p><p>当前余额：" + u.coin + " 鸟蛋</p>");
			StringBuilder b = new StringBuilder("<p>" + h(u.nick) + "，当前余额：" + u.coin + " 鸟蛋</p><form method='post'>");
			for (String p : cfg("charge.packs").split(",")) {
				String[] kv = p.trim().split(":");
				b.append("<p><button name='pack' value='").append(h(kv[0])).append("'>").append(h(kv[0])).append(" 鸟蛋 / ").append(h(kv[1])).append(" 元</button></p>");
			}
			return html("充鸟蛋", b + "</form>");
		}
		if (is(r, "GET", "/mobile/users/(\\d+)/monthly_share")) {
			U u = user(g[1], r);
			LocalDate now = LocalDate.now();
			Predicate<Long> month = t -> day(t).getMonth() == now.getMonth() && day(t).getYear() == now.getYear();
			long asked = questions.values().stream().filter(q -> q.uid == u.id && month.test(q.created)).count();
			List<A> mine = answers.values().stream().filter(a -> a.uid == u.id && month.test(a.created)).collect(Collectors.toList());
			long acc = mine.stream().filter(a -> questions.get(a.qid).accepted == a.id).count();
			long signs = u.signs.stream().filter(d -> d.getMonth() == now.getMonth() && d.getYear() == now.getYear()).count();
			return html(h(u.nick) + "的" + now.getMonthValue() + "月成绩", "<ul><li>提问 " + asked + " 个</li><li>回答 " + mine.size() + " 个</li><li>被采纳 " + acc
					+ " 个</li><li>签到 " + signs + " 天</li><li>鸟蛋 " + u.coin + " 个</li><li>经验值 " + exp(u) + "</li></ul>");
		}
		if (is(r, "GET", "/mobile/xueshen")) {
			StringBuilder b = new StringBuilder("<ol>");
			users.values().stream().sorted(Comparator.comparing((U u) -> -accepted(u)).thenComparing(u -> -exp(u))).limit(10)
					.forEach(u -> b.append("<li>").append(h(u.nick)).append(" ").append(h(u.school)).append("：被采纳 ").append(accepted(u)).append(" 个，经验值 ").append(exp(u)).append("</li>"));
			return html("晒学神", b + "</ol>");
		}
		if (is(r, "GET", "/mobile/share/invitation/(\\d+)")) {
			U u = user(g[1], r);
			return html("邀请有礼", "<p>" + h(u.nick) + " 邀请你一起来答题。</p><p>注册后填写邀请码 <b>" + h(u.invite) + "</b></p>");
		}
		if (is(r, "GET", "/mobile/share/questions/(\\d+).html")) {
			Q q = question(g[1]);
			StringBuilder b = new StringBuilder("<p>" + h(users.get(q.uid).nick) + "：" + h(q.content) + "</p><ul>");
			for (A a : alist(q)) b.append("<li>").append(h(users.get(a.uid).nick)).append("：").append(h(a.content)).append(q.accepted == a.id ? "（已采纳）" : "").append("</li>");
			return html("问题分享", b + "</ul>");
		}
		if (is(r, "GET", "/mobile/share/groups/(\\d+).html")) {
			G gr = group(num(g[1]));
			return html(h(gr.title), "<p>" + h(gr.intro) + "</p><p>" + gr.members.size() + " 人 · 小组编码 " + gr.id + "</p>");
		}
		return null;
	}

	Out resetPage(Req r) {
		String mob = r.s("mobile").trim(), note = "";
		if (r.method.equals("POST")) {
			U u = find(x -> mob.equals(x.mobile));
			if (u == null) note = "该手机号码没有注册";
			else if (r.p.containsKey("send")) { sendCode(mob); note = "验证码已发送"; }
			else if (r.s("password").isEmpty()) note = "新密码不能为空";
			else if (!r.s("code").equals(codes.get(mob))) note = "验证码不正确";
			else {
				codes.remove(mob);
				u.pass = hash(u, r.s("password"));
				return html("找回密码", "<p>密码已重置，请返回登录。</p>");
			}
		}
		return html("找回密码", "<p>" + h(note) + "</p><form method='post'><p>手机号码 <input name='mobile' value='" + h(mob)
				+ "'> <button name='send' value='1'>获取验证码</button></p><p>验证码 <input name='code'></p><p>新密码 <input type='password' name='password'></p><p><button>重置密码</button></p></form>");
	}

	void msg(int uid, String content, String type, String qid) {
		M x = new M();
		x.id = ++seq;
		x.uid = uid;
		x.content = content;
		x.type = type;
		x.qid = qid;
		x.created = System.currentTimeMillis();
		messages.add(x);
	}

	long accepted(U u) { return answers.values().stream().filter(a -> a.uid == u.id && questions.get(a.qid).accepted == a.id).count(); }

	int exp(U u) { return (int) (answers.values().stream().filter(a -> a.uid == u.id).count() * 2 + accepted(u) * 10 + u.signs.size()); }

	static LocalDate day(long t) { return Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate(); }

	// ---- JSON and HTML

	Map<String, Object> uj(U u, boolean full) {
		Map<String, Object> o = m("id", "" + u.id, "nickname", u.nick, "avatar_url", url(u.avatar), "gender", u.gender, "location", u.location,
				"introduction", u.intro, "school", u.school, "grade", u.grade, "point", exp(u));
		if (full) o.putAll(m("coin", u.coin, "money", u.money, "invite_code", u.invite, "email", u.email, "mobile", u.mobile,
				"has_auth_email", !u.email.isEmpty(), "has_auth_mobile", !u.mobile.isEmpty(),
				"messages_count", messages.stream().filter(x -> x.uid == u.id && !x.read).count(),
				"has_signined_today_app", u.signs.contains(LocalDate.now()), "can_draw_prize", u.prizes > 0));
		return o;
	}

	Map<String, Object> qj(Q q, U v) {
		List<A> al = alist(q);
		String gr = q.grade.matches("\\d+") && num(q.grade) < GRADES.length ? GRADES[num(q.grade)] : "";
		String su = q.subject.matches("\\d") ? SUBJECTS[num(q.subject)] : "";
		return m("id", "" + q.id, "content", q.content, "title", cut(q.content), "grade", q.grade, "grade_str", gr, "subject", q.subject, "subject_str", su,
				"group_id", "" + q.gid, "answers_count", "" + al.size(), "reask_count", q.reask, "browses_count", "" + q.browses,
				"created_at", date(q.created), "updated_at", date(q.updated), "has_teacher_answer", al.stream().anyMatch(a -> teacher(a.uid)),
				"point", points.values().stream().filter(p -> q.content.contains((String) p.get("name"))).collect(Collectors.toList()),
				"reward", "" + q.reward, "user", uj(users.get(q.uid), false), "attachments", atts(q.atts), "is_collected", false, "accepted_answer_id", q.accepted);
	}

	Map<String, Object> aj(A a, U v) {
		return m("id", "" + a.id, "user", uj(users.get(a.uid), false), "content", a.content, "conclusion", "", "comments_count", a.comments.size(),
				"vote_up_count", a.votes.size(), "is_voted", v != null && a.votes.contains(v.id), "created_at", date(a.created),
				"attachments", atts(a.atts), "finished", true, "is_from_teacher", teacher(a.uid), "judgement", a.judge);
	}

	Map<String, Object> gj(G x, U v) {
		List<Q> ql = questions.values().stream().filter(q -> q.gid == x.id).collect(Collectors.toList());
		return m("id", x.id, "title", x.title, "created_at", date(x.created), "avatar_url", url(x.avatar), "introduction", x.intro, "is_preload", false,
				"questions_count", "" + ql.size(), "answered_questions_count", "" + ql.stream().filter(q -> !alist(q).isEmpty()).count(),
				"users_count", x.members.size(), "level", 1 + x.members.size() / 10, "tags", x.tags, "password", v != null && v.id == x.admin ? x.password : "",
				"admin_user", uj(users.get(x.admin), false), "is_private", x.priv, "is_joined", v != null && x.members.containsValue(v.id));
	}

	List<Map<String, Object>> atts(List<String> l) {
		return l.stream().map(p -> m("id", p.split("/")[2], "file_type", mime(p).startsWith("image") ? "image" : "audio", "store_url", url(p), "store_url_small", url(p))).collect(Collectors.toList());
	}

	String url(String s) { return s == null || s.isEmpty() ? "" : s.startsWith("/") ? base + s : s; }

	static String mime(String p) {
		String e = p.substring(p.lastIndexOf('.') + 1).toLowerCase();
		return e.matches("png|gif|webp|bmp") ? "image/" + e : e.matches("jpe?g") ? "image/jpeg" : e.equals("apk") ? "application/vnd.android.package-archive"
				: e.matches("mp3|amr") ? "audio/" + (e.equals("mp3") ? "mpeg" : e) : "application/octet-stream";
	}

	static String date(long t) { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date(t)); }

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static Out json(Object o) {
		StringBuilder b = new StringBuilder();
		js(b, o);
		return new Out("application/json; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void js(StringBuilder b, Object o) {
		if (o instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				js(b, e.getKey());
				b.append(':');
				js(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			String sep = "";
			for (Object x : (Collection<?>) o) {
				b.append(sep);
				js(b, x);
				sep = ",";
			}
			b.append(']');
		} else if (o instanceof String) {
			b.append('"');
			for (char c : ((String) o).toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		} else b.append(o);
	}

	static Out html(String title, String body) {
		return new Out("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
				+ title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static String h(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;"); }
}
