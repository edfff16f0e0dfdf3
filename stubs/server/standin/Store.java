// Stand-in for the app's server, which can't be had: the data of the stand-in server (seed.json
// loaded into memory, plus whatever requests store) and the work of each endpoint the app calls.
// Records are gson JsonObjects keyed like the app's entities; keys starting with "_" never leave it.
package standin;

import com.google.gson.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.*;

public class Store {
	static final String TIME = "yyyy-MM-dd HH:mm:ss";
	/** The app's DES key: Md5Util.getMd5("DTcms").toUpperCase().substring(0, 8). */
	static final String KEY = md5("DTcms").toUpperCase().substring(0, 8);
	private static final Pattern REL = Pattern.compile("@(-?\\d+)d(?::(.+))?");
	private static final Comparator<JsonObject> ID_DESC = desc("id");
	private final File seed;
	private final Map<String, List<JsonObject>> tables = new HashMap<>();
	private final Map<Integer, String> codes = new HashMap<>();
	private final Random rnd = new Random();
	private JsonObject about, version;
	private Map<String, String> params;

	Store(File seed) {
		this.seed = seed;
		reset();
	}

	// ---- for tests ----

	/** Reloads the seed, dropping all stored state. */
	public synchronized void reset() {
		tables.clear();
		codes.clear();
		JsonObject s;
		try (Reader r = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
			s = resolve(JsonParser.parseReader(r)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Map.Entry<String, JsonElement> e : s.entrySet())
			if (e.getValue().isJsonArray())
				for (JsonElement x : e.getValue().getAsJsonArray()) t(e.getKey()).add(x.getAsJsonObject());
		about = s.getAsJsonObject("about");
		version = s.getAsJsonObject("version");
		for (JsonObject u : t("users")) u.addProperty("password", encrypt(s(u.remove("_pwd"))));
	}

	/** The live records of a table (users, articles, orders, comments, asks, answers, likes, ...). */
	public synchronized List<JsonObject> table(String name) {
		return t(name);
	}

	public synchronized JsonObject user(String userName) {
		return one("users", "userName", userName);
	}

	/** The verification code last issued to the user, or null. */
	public synchronized String code(int userId) {
		return codes.get(userId);
	}

	public synchronized List<JsonObject> orders(int userId) {
		return orders("" + userId, false);
	}

	public synchronized int addSiteMessage(int userId, String title, String content) {
		int rid = next("rid", "rmessages");
		t("rmessages").add(obj("rid", rid, "ititle", title, "icontent", content, "isender", "系统管理员", "istime", now(),
				"ifilePath", "", "isRead", "0", "_userid", userId));
		return rid;
	}

	public synchronized int addUserMessage(int userId, String title, String content) {
		int id = next("id", "userMessages");
		t("userMessages").add(obj("id", id, "title", title, "content", content, "post_time", now(), "is_read", "0", "_userid", userId));
		return id;
	}

	/** The ask's expert answers it (unread by the asker); -1 if there is no such ask. isExpert 0 marks
	 * the expert's answers, 1 the asker's follow-ups: both UIs draw isExpert == 0 as the expert's. */
	public synchronized int answer(int askId, String text) {
		JsonObject a = one("asks", "id", "" + askId);
		if (a == null) return -1;
		int id = next("id", "answers");
		t("answers").add(obj("id", id, "articleId", askId, "recieveId", n(a, "_userid"), "sendId", n(a, "expert_id"), "isExpert", 0,
				"isCheck", 1, "contents", text, "addDate", now(), "isRead", 0));
		return id;
	}

	/** The password as the app sends it: DES/CBC/PKCS5 with KEY as key and IV, upper-case hex. */
	public static String encrypt(String pwd) {
		try {
			byte[] k = KEY.getBytes(StandardCharsets.UTF_8);
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)), new IvParameterSpec(k));
			return hex(c.doFinal(pwd.getBytes(StandardCharsets.UTF_8))).toUpperCase();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- the endpoints ----

	/** Answers /SJB_INTERFACE/&lt;name&gt;.json or /interface/&lt;name&gt;.json; null for a name the app never calls. */
	synchronized JsonObject handle(String name, Map<String, String> params) {
		this.params = params;
		switch (name) {
		case "getCategoryList": return list(t("categories"), Store::out);
		case "getAbout": return ok(out(about), "");
		case "updateVersion": return ok(out(version), "");
		case "getLevelNameList2": return list(t("levels"), Store::out);
		case "getLevelNameList": {
			JsonArray a = new JsonArray();
			t("levels").forEach(l -> a.add(s(l, "types")));
			return reply("0", "", a, a.size());
		}
		case "getImageTabs": return list(t("tabs"), Store::out);
		case "getPayment": return list(t("payments"), Store::out);
		case "getDyCategory": return list(t("dyCategories"), Store::out);

		// users
		case "login": {
			JsonObject u = one("users", "userName", q("username").trim());
			if (u == null) return err(1, "用户名不存在");
			if (!s(u, "password").equalsIgnoreCase(q("userpwd"))) return err(2, "密码错误");
			return ok(out(u), "登录成功");
		}
		case "login2": {
			JsonObject u = q("openid").isEmpty() ? null : one("users", "_openid", q("openid"));
			return u == null ? err(1, "") : ok(out(u), "登录成功");
		}
		case "insertUserNew": {
			if (q("username").isEmpty() || q("password").isEmpty()) return err(1, "用户名和密码不能为空");
			if (user(q("username")) != null) return err(2, "该帐号已注册");
			JsonObject u = newUser(q("username"), q("password"), q("ip"), 1);
			u.addProperty("email", q("mail"));
			u.addProperty("mobile", q("username"));
			return ok(new JsonPrimitive(n(u, "id")), "注册成功");
		}
		case "insertUser2": {
			JsonObject u = user(q("username"));
			boolean bind = "1".equals(q("type"));
			if (bind && (u == null || !s(u, "password").equalsIgnoreCase(q("password")))) return err(1, "用户名或密码错误");
			if (!bind) {
				if (u != null) return err(2, "用户名已存在");
				if (q("username").isEmpty() || q("password").isEmpty()) return err(3, "用户名和密码不能为空");
				u = newUser(q("username"), q("password"), q("ip"), 0);
				u.addProperty("nickName", q("name"));
				u.addProperty("avatar", q("userIcon"));
			}
			u.addProperty("_openid", q("openid"));
			u.addProperty("isBind", 1);
			return ok(out(u), bind ? "绑定成功" : "注册成功");
		}
		case "insertOrUpdateUserCode": {
			if (u(qi("userid")) == null) return err(1, "用户不存在");
			String c = String.format("%06d", rnd.nextInt(1000000));
			codes.put(qi("userid"), c);
			System.out.println("[stand-in server] verification code for user " + qi("userid") + ": " + c);
			return ok(null, "验证码已发送");
		}
		case "updateUserState": {
			String c = codes.get(qi("userid"));
			if (c == null || !c.equals(q("str").trim())) return err(1, "验证码错误");
			codes.remove(qi("userid"));
			u(qi("userid")).addProperty("isLock", 0);
			return ok(null, "验证成功");
		}
		case "chanagPwd": {
			JsonObject u = u(qi("userId"));
			if (u == null || !s(u, "password").equalsIgnoreCase(q("userPwd"))) return err(1, "原密码错误");
			if (q("newUserPwd").isEmpty()) return err(2, "新密码不能为空");
			u.addProperty("password", q("newUserPwd"));
			return ok(out(u), "密码修改成功");
		}
		case "updateUserMsg": {
			JsonObject u = u(qi("id"));
			if (u == null) return err(1, "用户不存在");
			for (String[] k : new String[][] { { "nickName", "name" }, { "sex", "sex" }, { "birthday", "sr" }, { "qq", "qq" }, { "address", "address" } })
				u.addProperty(k[0], q(k[1]));
			u.addProperty("usertype", qi("userType"));
			return ok(out(u), "资料修改成功");
		}
		case "feedBack": {
			if (q("content").isEmpty()) return err(1, "反馈内容不能为空");
			t("feedback").add(obj("id", next("id", "feedback"), "title", q("title"), "content", q("content"), "username", q("username"), "add_time", now()));
			return ok(null, "感谢您的反馈");
		}

		// articles, issues, comments
		case "getHotArticleList": {
			String ids = q("ids");
			if (ids.isEmpty())
				ids = t("categories").stream().filter(c -> "1".equals(s(c, "channelid"))).map(c -> s(c, "id1") + ",").collect(Collectors.joining());
			JsonArray rows = new JsonArray();
			for (String id : ids.split(",")) {
				if (id.isEmpty()) continue;
				JsonArray row = new JsonArray();
				issues(id, "").stream().limit(3).forEach(i -> row.add(out(i)));
				rows.add(row);
			}
			JsonObject r = list(hot("1"), this::article);
			r.add("info2", rows);
			r.addProperty("info3", ids);
			return r;
		}
		case "getHotHDList": return list(hot("7"), this::article);
		case "getArticleQhList": return list(issues(q("categoryID"), q("channelID")), Store::out);
		case "getArticleQhPreOrNext": {
			int qh = qi("qhID");
			boolean pre = qi("isPreOrNext") == 1;
			JsonObject r = null;
			for (JsonObject i : issues(q("cateid"), "")) {
				int x = n(i, "qh");
				if (pre ? x < qh && (r == null || x > n(r, "qh")) : x > qh && (r == null || x < n(r, "qh"))) r = i;
			}
			return r == null ? err(1, pre ? "已经是第一期了" : "已经是最新一期了") : ok(out(r), "");
		}
		case "getArticleListByQh":
			return list(sort(where("articles", a -> s(a, "period").equals(q("qh"))
					&& (q("categoryID").isEmpty() || s(a, "category_id").equals(q("categoryID")))), desc("id").reversed()), this::article);
		case "getArticleNewsList": {
			String c = q("categoryID");
			return list(sort(where("articles", a -> s(a, "channel_id").equals(q("channelID"))
					&& (c.isEmpty() || "0".equals(c) || s(a, "category_id").equals(c))), newest("add_time")), this::article);
		}
		case "getAllArticleByKeyWords": {
			String k = q("keyStr");
			return list(sort(where("articles", a -> !"9".equals(s(a, "channel_id"))
					&& (s(a, "title").contains(k) || s(a, "content").contains(k))), newest("add_time")), this::article);
		}
		case "getArticleCommentList": return list(sort(where("comments", c -> s(c, "articleid").equals(q("articleId"))), ID_DESC), this::comment);
		case "getAttachCommentList": return list(sort(where("comments", c -> s(c, "_attachid").equals(q("attachid"))), ID_DESC), this::comment);
		case "insertReply":
		case "addAskComment": {
			String id = q("articleID");
			if (one("articles", "id", id) == null && one("asks", "id", id) == null) return err(1, "评论的内容不存在");
			if (q("content").isEmpty()) return err(2, "评论内容不能为空");
			t("comments").add(obj("id", next("id", "comments"), "articleid", n(id), "_attachid", qi("attachid"), "_userid", qi("userID"),
					"user_name", q("userName"), "content", q("content"), "add_time", now(), "is_reply", "0"));
			return ok(null, "评论成功");
		}
		case "getMyArticleList":
			return list(where("myArticles", a -> s(a, "_userid").equals(q("UserID")) && s(a, "_type").equals(q("type"))), Store::out);
		case "getUserMessageList": return list(sort(where("userMessages", m -> s(m, "_userid").equals(q("UserId"))), ID_DESC), Store::out);
		case "getUserMessageTotalNumber":
			return ok(new JsonPrimitive(count("userMessages", m -> s(m, "_userid").equals(q("userID")) && "0".equals(s(m, "is_read")))), "");
		case "updateUserMessage": {
			JsonObject m = one("userMessages", "id", q("id"));
			if (m == null) return err(1, "消息不存在");
			m.addProperty("is_read", "1");
			return ok(null, "");
		}

		// experts and asks
		case "getExpertor": {
			JsonObject level = one("levels", "id", q("levelName"));
			String ln = level != null ? s(level, "types") : q("levelName"), k = q("keyStr");
			List<JsonObject> l = where("experts", e -> (ln.isEmpty() || s(e, "levelName").equals(ln))
					&& (k.isEmpty() || s(e, "expertorName").contains(k) || s(e, "expertorDes").contains(k)));
			l.replaceAll(this::expert);
			int o = qi("order");
			if (o >= 1 && o <= 3) l.sort(desc(new String[] { "clickCount", "askCount", "answerCount" }[o - 1]));
			return list(l, x -> x);
		}
		case "getExpertorDetialByAskID": {
			JsonObject a = one("asks", "id", q("id")), e = a == null ? null : one("experts", "id", s(a, "expert_id"));
			return e == null ? err(1, "专家不存在") : ok(expert(e), "");
		}
		case "getExpertorAskList": {
			String uid = q("userID");
			boolean mine = "true".equals(q("isUserAsk"));
			JsonObject e = one("experts", "id", q("ExpertorID"));
			if (!mine && e != null && Math.max(1, qi("currentPage")) == 1) e.addProperty("clickCount", n(e, "clickCount") + 1);
			return list(sort(where("asks", a -> mine ? s(a, "_userid").equals(uid)
					: s(a, "expert_id").equals(q("ExpertorID")) && (n(a, "_isShow") == 1 || s(a, "_userid").equals(uid))), ID_DESC), this::ask);
		}
		case "getHotAskList": {
			List<JsonObject> l = where("asks", a -> n(a, "_isShow") == 1);
			l.sort(Comparator.comparingInt((JsonObject a) -> -count("comments", c -> s(c, "articleid").equals(s(a, "id")))
					- count("answers", x -> s(x, "articleId").equals(s(a, "id")))).thenComparing(ID_DESC));
			return list(l, this::ask);
		}
		case "addAsk": {
			if (u(qi("userid")) == null) return err(1, "请先登录");
			if (one("experts", "id", q("expertorID")) == null) return err(2, "专家不存在");
			if (q("title").isEmpty() || q("content").isEmpty()) return err(3, "标题和内容不能为空");
			t("asks").add(obj("id", next("id", "articles", "asks"), "title", q("title"), "content", q("content"), "add_time", now(),
					"expert_id", q("expertorID"), "_userid", qi("userid"), "_isShow", qi("isShow"), "_categoryid", q("categoryid"), "_channelid", q("channelid")));
			return ok(null, "提问成功");
		}
		case "getAskAnswer": return list(sort(where("answers", x -> s(x, "articleId").equals(q("askID"))), desc("id").reversed()), Store::out);
		case "addAskAnswer": {
			if (one("asks", "id", q("id")) == null) return err(1, "问题不存在");
			if (q("content").isEmpty()) return err(2, "追问内容不能为空");
			t("answers").add(obj("id", next("id", "answers"), "articleId", qi("id"), "recieveId", qi("expertorid"), "sendId", qi("userid"),
					"isExpert", 1, "isCheck", 1, "contents", q("content"), "addDate", now(), "isRead", 1));
			return ok(null, "追问成功");
		}
		case "updateAskAnswer":
			for (JsonObject x : t("answers"))
				if (s(x, "articleId").equals(q("askid")) && n(x, "isExpert") == 0) x.addProperty("isRead", 1);
			return ok(null, "");
		case "getNotReadNumberByUserID":
			return ok(new JsonPrimitive(count("asks", a -> s(a, "_userid").equals(q("userID")) && unread(a))), "");

		// pictures (成长纪念册)
		case "getImageList": {
			String uid = q("userID"), tab = q("tabsname");
			boolean mine = "true".equals(q("isUserList"));
			String tabId = "," + s(one("tabs", "types", tab), "id") + ",";
			List<JsonObject> l = where("attaches", x -> {
				JsonObject a = one("articles", "id", s(x, "articleid"));
				return a != null && (mine ? s(a, "_userid").equals(uid) : n(a, "_isShow") == 1 || s(a, "_userid").equals(uid))
						&& (tab.isEmpty() || s(a, "_tabsid").contains(tabId));
			});
			l.sort(qi("order") == 1 ? newest("add_time").thenComparing(ID_DESC)
					: Comparator.comparingInt((JsonObject x) -> -likes(x)).thenComparing(ID_DESC));
			return list(l, x -> attach(x, uid));
		}
		case "getMyArticleAttachList":
			return list(sort(where("articles", a -> "9".equals(s(a, "channel_id")) && s(a, "_userid").equals(q("UserId"))), newest("add_time")), a -> {
				JsonObject o = article(a);
				JsonArray l = new JsonArray();
				where("attaches", x -> s(x, "articleid").equals(s(a, "id"))).forEach(x -> l.add(attach(x, q("UserId"))));
				o.add("list", l);
				return o;
			});
		case "saveArticleAttach": {
			if (u(qi("userid")) == null) return err(1, "请先登录");
			int id = next("id", "articles", "asks");
			t("articles").add(obj("id", "" + id, "title", q("content"), "content", q("content"), "add_time", now(), "img_url", "",
					"category_id", q("categoryid"), "channel_id", q("channelid"), "categorytitle", s(one("categories", "id1", q("categoryid")), "title1"),
					"click", "0", "is_msg", "1", "_userid", qi("userid"), "_isShow", qi("isShow"), "_tabsid", q("tabsid")));
			return ok(new JsonPrimitive(id), "保存成功");
		}
		case "deleteMyArticleAttachByAttachID": {
			JsonObject x = one("attaches", "id", q("attachID"));
			if (x == null) return err(1, "图片不存在");
			drop(x);
			return ok(null, "删除成功");
		}
		case "deleteMyArticleAttach": {
			JsonObject a = one("articles", "id", q("articleid"));
			if (a == null || !"9".equals(s(a, "channel_id"))) return err(1, "记录不存在");
			where("attaches", x -> s(x, "articleid").equals(s(a, "id"))).forEach(this::drop);
			t("comments").removeIf(c -> s(c, "articleid").equals(s(a, "id")));
			t("articles").remove(a);
			return ok(null, "删除成功");
		}
		case "doZan": {
			String aid = q("attachid"), uid = q("userID");
			JsonObject x = one("attaches", "id", aid);
			if (x == null) return reply("2", "图片不存在", new JsonPrimitive(0), 0);
			if (u(n(uid)) == null) return reply("3", "请先登录", new JsonPrimitive(likes(x)), 0);
			boolean had = t("likes").removeIf(l -> s(l, "attachid").equals(aid) && s(l, "userid").equals(uid));
			if (!had) t("likes").add(obj("attachid", n(aid), "userid", n(uid)));
			return reply(had ? "1" : "0", had ? "已取消赞" : "点赞成功", new JsonPrimitive(likes(x)), 0);
		}
		case "getZanList": {
			JsonArray a = new JsonArray();
			where("likes", l -> s(l, "userid").equals(q("userid"))).forEach(l -> a.add(n(l, "attachid")));
			return reply("0", "", a, a.size());
		}

		// subscriptions and orders
		case "insertSubscribeinfos": {
			JsonObject pr = price(qi("subscribeType")), pay = one("payments", "id", q("payType"));
			if (u(qi("userid")) == null) return err(1, "请先登录");
			if (pr == null || !s(pr, "newsid").equals(q("newsType"))) return err(2, "请选择订阅类型");
			if (pay == null) return err(3, "请选择付款方式");
			int id = next("id", "orders"), numb = Math.max(1, qi("numb"));
			JsonObject o = obj("id", id, "subscribeNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id,
					"title", s(one("dyCategories", "id", q("newsType")), "title"), "type", s(pay, "_name"), "status", 1,
					"amount", "" + pr.get("price").getAsDouble() * numb, "quantity", "" + numb, "addTime", now(),
					"newsType", qi("newsType"), "_userid", qi("userid"), "_price", qi("subscribeType"));
			t("orders").add(o);
			return ok(out(o), "订单已生成");
		}
		case "updateSubscribeinfos": {
			JsonObject o = one("orders", "id", q("id"));
			if (o == null || n(o, "status") > 2) return err(1, "该订单不能取消");
			o.addProperty("status", 4);
			return ok(null, "订单已取消");
		}
		case "updateSubscribeinfos2": {
			JsonObject o = one("orders", "id", q("id"));
			if (o == null || n(o, "status") > 2) return err(1, "该订单不能支付");
			pay(o);
			return ok(null, "支付成功");
		}
		case "getSubscribeinfosByUserID": return list(sort(orders(q("userid"), false), ID_DESC), Store::out);
		case "getSubscribeinfosList": return list(orders(q("userid"), true), Store::out);
		case "getSubscribeinfosIsNewOrNot": {
			JsonObject o = active(q("userid"), q("newsType"));
			return ok(o == null ? null : out(o), "");
		}

		// site messages (MD5Key = md5(fields + "DTcms"))
		case "getRmessageCountAndMaxID": {
			if (!signed(q("uid"))) return err(2, "校验失败");
			List<JsonObject> l = where("rmessages", m -> s(m, "_userid").equals(q("uid")));
			return ok(obj("count", "" + l.size(), "maxID", "" + l.stream().mapToInt(m -> n(m, "rid")).max().orElse(0)), "");
		}
		case "getRmessage":
			if (!signed(q("userId") + q("currentPage") + q("pageSize"))) return err(2, "校验失败");
			return list(sort(where("rmessages", m -> s(m, "_userid").equals(q("userId"))), desc("rid")), Store::out);
		case "updateRmessage": {
			if (!signed(q("rid"))) return err(2, "校验失败");
			JsonObject m = one("rmessages", "rid", q("rid"));
			if (m == null) return err(1, "消息不存在");
			m.addProperty("isRead", "1");
			return ok(null, "");
		}
		default: return null;
		}
	}

	/** An upload to tools/upload_ajax.ashx, its file saved at path (relative to the image host); an error text or null. */
	synchronized String upload(String action, Map<String, String> f, String path) {
		if ("footprint".equals(action)) {
			JsonObject a = one("articles", "id", f.getOrDefault("articleid", ""));
			if (a == null) return "文章不存在";
			t("attaches").add(obj("id", next("id", "attaches"), "articleid", n(s(a, "id")), "filePath", path, "add_time", now()));
			if (s(a, "img_url").isEmpty()) a.addProperty("img_url", path);
			return null;
		}
		if ("UpHeadImage".equals(action)) {
			JsonObject u = u(n(f.getOrDefault("id", "")));
			if (u == null) return "用户不存在";
			u.addProperty("avatar", path);
			return null;
		}
		return "未知操作";
	}

	// ---- records as the app reads them ----

	private JsonObject article(JsonObject a) {
		JsonObject o = out(a);
		o.addProperty("plnumber", "" + count("comments", c -> s(c, "articleid").equals(s(a, "id"))));
		return o;
	}

	private JsonObject comment(JsonObject c) {
		JsonObject o = out(c);
		String av = s(u(n(c, "_userid")), "avatar");
		o.addProperty("avatar", av);
		o.addProperty("haveAvatar", !av.isEmpty());
		return o;
	}

	private JsonObject ask(JsonObject a) {
		JsonObject o = out(a), u = u(n(a, "_userid"));
		o.addProperty("expertorName", s(one("experts", "id", s(a, "expert_id")), "expertorName"));
		o.addProperty("plnumber", "" + count("comments", c -> s(c, "articleid").equals(s(a, "id"))));
		o.addProperty("isRead", unread(a) ? 0 : 1);
		if (u != null) o.add("user", obj("id", n(u, "id"), "userName", s(u, "userName"), "nickName", s(u, "nickName"), "avatar", s(u, "avatar")));
		return o;
	}

	private boolean unread(JsonObject ask) {
		return count("answers", x -> s(x, "articleId").equals(s(ask, "id")) && n(x, "isExpert") == 0 && n(x, "isRead") == 0) > 0;
	}

	private JsonObject expert(JsonObject e) {
		JsonObject o = out(e);
		Set<String> asks = where("asks", a -> s(a, "expert_id").equals(s(e, "id"))).stream().map(a -> s(a, "id")).collect(Collectors.toSet());
		o.addProperty("askCount", asks.size());
		o.addProperty("answerCount", count("answers", x -> n(x, "isExpert") == 0 && asks.contains(s(x, "articleId"))));
		return o;
	}

	private JsonObject attach(JsonObject x, String viewer) {
		JsonObject o = out(x), a = one("articles", "id", s(x, "articleid")), u = u(n(a, "_userid"));
		for (String k : new String[] { "avatar", "nickName", "userName" }) o.addProperty(k, s(u, k));
		o.addProperty("content", s(a, "content"));
		o.addProperty("commentNumber", "" + count("comments", c -> s(c, "_attachid").equals(s(x, "id"))));
		o.addProperty("zanNumber", "" + likes(x));
		o.addProperty("types", where("tabs", tb -> s(a, "_tabsid").contains("," + s(tb, "id") + ",")).stream().map(tb -> s(tb, "types")).collect(Collectors.joining(",")));
		o.addProperty("zan", count("likes", l -> s(l, "attachid").equals(s(x, "id")) && s(l, "userid").equals(viewer)) > 0);
		return o;
	}

	private int likes(JsonObject x) {
		return count("likes", l -> s(l, "attachid").equals(s(x, "id")));
	}

	private void drop(JsonObject x) {
		t("attaches").remove(x);
		t("likes").removeIf(l -> s(l, "attachid").equals(s(x, "id")));
		t("comments").removeIf(c -> s(c, "_attachid").equals(s(x, "id")));
	}

	private List<JsonObject> issues(String category, String channel) {
		return sort(where("issues", i -> s(i, "category_id").equals(category) && (channel.isEmpty() || s(i, "channe_id").equals(channel))), desc("qh"));
	}

	private List<JsonObject> hot(String channel) {
		return sort(where("articles", a -> s(a, "channel_id").equals(channel) && n(a, "_hot") == 1), newest("add_time"));
	}

	private JsonObject newUser(String name, String pwd, String ip, int lock) {
		JsonObject u = obj("id", next("id", "users"), "groupId", 1, "userName", name, "password", pwd, "email", "", "nickName", "", "avatar", "",
				"sex", "", "birthday", "", "telphone", "", "mobile", "", "qq", "", "address", "", "amount", "0", "point", 0, "exp", 0,
				"isLock", lock, "regTime", now(), "regIp", ip, "usertype", 0, "isBind", 0);
		t("users").add(u);
		return u;
	}

	private List<JsonObject> orders(String uid, boolean paid) {
		return where("orders", o -> s(o, "_userid").equals(uid) && (!paid || n(o, "status") == 3));
	}

	/** The user's paid subscription of that kind that runs latest, if it has not ended. */
	private JsonObject active(String uid, String newsType) {
		return orders(uid, true).stream().filter(o -> s(o, "newsType").equals(newsType) && s(o, "endtime").compareTo(now()) > 0)
				.max(Comparator.comparing(o -> s(o, "endtime"))).orElse(null);
	}

	private JsonObject price(int id) {
		for (JsonObject c : t("dyCategories"))
			for (JsonElement x : c.getAsJsonArray("pricelist"))
				if (n(x.getAsJsonObject(), "id") == id) return x.getAsJsonObject();
		return null;
	}

	/** Paid: the subscription runs for the price's months, from the end of a running one of the
	 * same kind, else over the calendar period (year, half, quarter, month) holding today. */
	private void pay(JsonObject o) {
		int months = Math.max(1, n(price(n(o, "_price")), "_months"));
		JsonObject prev = active(s(o, "_userid"), s(o, "newsType"));
		Calendar c = Calendar.getInstance();
		try {
			if (prev != null) {
				c.setTime(new SimpleDateFormat(TIME).parse(s(prev, "endtime")));
				c.add(Calendar.SECOND, 1);
			} else c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) - c.get(Calendar.MONTH) % months, 1, 0, 0, 0);
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(e);
		}
		o.addProperty("begintime", new SimpleDateFormat(TIME).format(c.getTime()));
		c.add(Calendar.MONTH, months);
		c.add(Calendar.SECOND, -1);
		o.addProperty("endtime", new SimpleDateFormat(TIME).format(c.getTime()));
		o.addProperty("status", 3);
	}

	private boolean signed(String fields) {
		return md5(fields + "DTcms").equalsIgnoreCase(q("MD5Key"));
	}

	// ---- small helpers ----

	private List<JsonObject> t(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	private List<JsonObject> where(String table, Predicate<JsonObject> f) {
		return t(table).stream().filter(f).collect(Collectors.toCollection(ArrayList::new));
	}

	private int count(String table, Predicate<JsonObject> f) {
		return (int) t(table).stream().filter(f).count();
	}

	private JsonObject one(String table, String key, String value) {
		return t(table).stream().filter(o -> s(o, key).equals(value)).findFirst().orElse(null);
	}

	private JsonObject u(int id) {
		return one("users", "id", "" + id);
	}

	private int next(String key, String... tables) {
		int max = 0;
		for (String table : tables) for (JsonObject o : t(table)) max = Math.max(max, n(o, key));
		return max + 1;
	}

	private String q(String k) {
		String v = params.get(k);
		return v == null ? "" : v;
	}

	private int qi(String k) {
		return n(q(k));
	}

	/** The page asked for by currentpage/pagesize (any case), all of it without a page size. */
	private JsonObject list(List<JsonObject> all, Function<JsonObject, JsonObject> f) {
		int size = qi("pagesize"), from = size <= 0 ? 0 : Math.min(all.size(), (Math.max(1, qi("currentpage")) - 1) * size);
		JsonArray a = new JsonArray();
		all.subList(from, size <= 0 ? all.size() : Math.min(all.size(), from + size)).forEach(o -> a.add(f.apply(o)));
		return reply("0", "", a, all.size());
	}

	static JsonObject reply(String code, String msg, JsonElement info, int total) {
		JsonObject r = obj("errCode", code, "errMessage", msg, "totalNumber", total);
		if (info != null) r.add("info", info);
		return r;
	}

	static JsonObject ok(JsonElement info, String msg) {
		return reply("0", msg, info, 0);
	}

	static JsonObject err(int code, String msg) {
		return reply("" + code, msg, null, 0);
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof Number) o.addProperty(k, (Number) v);
			else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
			else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
			else o.addProperty(k, (String) v);
		}
		return o;
	}

	/** A copy without the server's own "_" keys. */
	static JsonObject out(JsonObject o) {
		JsonObject c = new JsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet())
			if (!e.getKey().startsWith("_")) c.add(e.getKey(), strip(e.getValue()));
		return c;
	}

	private static JsonElement strip(JsonElement e) {
		if (e.isJsonObject()) return out(e.getAsJsonObject());
		if (!e.isJsonArray()) return e;
		JsonArray a = new JsonArray();
		e.getAsJsonArray().forEach(x -> a.add(strip(x)));
		return a;
	}

	/** Seed values "@-5d" / "@-5d:pattern" become that day relative to now. */
	private static JsonElement resolve(JsonElement e) {
		if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(x -> x.setValue(resolve(x.getValue())));
		else if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, resolve(e.getAsJsonArray().get(i)));
		else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			Matcher m = REL.matcher(e.getAsString());
			if (m.matches()) return new JsonPrimitive(new SimpleDateFormat(m.group(2) == null ? TIME : m.group(2))
					.format(new Date(System.currentTimeMillis() + Long.parseLong(m.group(1)) * 86400000L)));
		}
		return e;
	}

	private static List<JsonObject> sort(List<JsonObject> l, Comparator<JsonObject> c) {
		l.sort(c);
		return l;
	}

	private static Comparator<JsonObject> desc(String k) {
		return Comparator.comparingInt((JsonObject o) -> -n(o, k));
	}

	private static Comparator<JsonObject> newest(String k) {
		return Comparator.comparing((JsonObject o) -> s(o, k)).reversed();
	}

	static String s(JsonObject o, String k) {
		return o == null ? "" : s(o.get(k));
	}

	static String s(JsonElement e) {
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int n(JsonObject o, String k) {
		return n(s(o, k));
	}

	static int n(String v) {
		try {
			return (int) Double.parseDouble(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}
}
