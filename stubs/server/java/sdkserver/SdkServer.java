// Stand-in for the SDK's backend server (test scope), also the billing stand-in: see the class comment.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the SDK's backend (account, device, pay and page hosts): a small HTTP server
 * on 127.0.0.1 (free port) keeping its state in memory. One per JVM: {@link #start()} starts it, installs
 * {@link Routing} and sets "sdk.server". Every reply is HTTP 200 JSON {statusCode, message, content?}; a refusal
 * also carries statusInfo and (on POST) content = message, which is what the client shows.
 * <p>API: {@code start()}, {@code address()}, {@code reset()} (default settings, no state), {@code app} (settings,
 * change fields freely), {@code createAccount(userName, password)} -> uid, {@code account(key)} (by uid, userName or
 * tel), {@code smsCode(phone)}, {@code markPaid(orderNo)} (the only way an order gets paid), and the records
 * {@code accounts} (uid -> Account, with its roles, gameUids, coupons), {@code logouts} (uids), {@code devices}
 * (activated udids), {@code orders} (orderNo -> Order).
 */
public final class SdkServer {

	/** The app the program uses and its settings. */
	public static final class App {
		public String appId = "YOUR_APP_ID", openKey = "YOUR_OPEN_KEY", packageName = "com.bravitor.pay";
		/** MD5 of the signing certificate the client reports (PackageUtils.getSign: "" when none). */
		public String signDigest = "";
		public boolean identitySwitch = false;
		public int identityBoxSwitch = 0, antiAddictionSwitch = 0, oneRegisterSwitch = 1;
		public String channelId = "yd001";
		public String updateUrl = "https://user.sdkservice.example/download/game.apk", versionDesc = "修复已知问题，优化游戏体验";
		public int version = 1, updateSwitch = 0;
		/** A notice is shown after login when noticeContent is not null. */
		public String noticeTitle = null, noticeContent = null;
		public String invitationUrl = "https://user.sdkservice.example/share/invite.html";
		public int invitationSwitch = 0;
		/** Coupons offered at login: {couponName, couponAmount (fen), couponShow, uidKey}; see addCoupon. */
		public final JSONArray coupons = new JSONArray();
		public String couponImageUrl = "https://user.sdkservice.example/coupon/coupon.png";
		/** {type (1 privacy, 2 privacy statement, 12 game notice), status (1 on), url}. */
		public final JSONArray agreeInfos = new JSONArray(List.of(
				obj("type", 1, "status", 1, "url", "https://user.sdkhost.example/help/private-policy.html"),
				obj("type", 2, "status", 1, "url", "https://user.sdkhost.example/help/privacy-statement.html"),
				obj("type", 12, "status", 1, "url", "https://user.sdkhost.example/help/game-notice.html")));
		public final List<String> sensitiveWords = new ArrayList<>(List.of("赌博", "外挂", "诈骗"));
		public final JSONArray payWays = new JSONArray(List.of(obj("pcode", "Z", "name", "支付宝"), obj("pcode", "W", "name", "微信支付")));
		/** One-key login secret; "" turns one-key login off. */
		public String oneKeySecret = "YD-ONEKEY-SECRET";
		/** Heartbeat interval, unverified accounts' total time, minors' daily time (seconds). */
		public int heartInterval = 60, guestSeconds = 3600, minorDailySeconds = 5400;

		public App addCoupon(String uidKey, String couponName, int couponAmount) {
			coupons.put(obj("couponName", couponName, "couponAmount", couponAmount,
					"couponShow", String.format("立减%.2f元", couponAmount / 100.0), "uidKey", uidKey));
			return this;
		}

		JSONObject coupon(String uidKey) {
			for (int i = 0; i < coupons.length(); i++) {
				if (coupons.optJSONObject(i).optString("uidKey").equals(uidKey)) return coupons.optJSONObject(i);
			}
			return null;
		}
	}

	public static final class Account {
		public final String uid;
		/** passwd is the MD5 hex of the password; openUserId is set for channel (TapTap) users. */
		public String userName, passwd, tel = "", openUserId, nickName, name, idNumber, birthday = "", token = "";
		public int authState;
		/** Role events (decoded request parameters), bound game user ids, received coupon uidKeys. */
		public final List<Map<String, String>> roles = Collections.synchronizedList(new ArrayList<>());
		public final List<String> gameUids = Collections.synchronizedList(new ArrayList<>());
		public final Set<String> coupons = Collections.synchronizedSet(new LinkedHashSet<>());
		long guestPlayed, dayPlayed;
		String playDay = "";

		Account(String uid, String userName, String password) {
			this.uid = uid;
			this.userName = userName;
			this.passwd = md5(password);
		}

		public int age() {
			return birthday.isEmpty() ? 0 : Period.between(LocalDate.parse(birthday, DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).getYears();
		}
	}

	public static final class Order {
		/** json is the order as submitted; amount is what is charged (fen, after the coupon). Status 0 unpaid, 1 paid. */
		public final JSONObject json;
		public final String uid, couponKey;
		public final int amount;
		public volatile int status;

		Order(JSONObject json, String uid, String couponKey, int amount) {
			this.json = json;
			this.uid = uid;
			this.couponKey = couponKey;
			this.amount = amount;
		}
	}

	private interface Api {
		JSONObject call(Map<String, String> p) throws Exception;
	}

	private static final class Refused extends Exception {
		final int code;

		Refused(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final String MOBILE = "1[3-9]\\d{9}";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static SdkServer instance;

	public volatile App app = new App();
	public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
	public final List<String> logouts = Collections.synchronizedList(new ArrayList<>());
	public final Set<String> devices = Collections.synchronizedSet(new LinkedHashSet<>());
	public final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<String, String> codes = new HashMap<>(), deviceUser = new HashMap<>();
	private final Map<String, Api> apis = new HashMap<>();
	private final HttpServer http;
	private int nextUid = 100001;

	public static synchronized SdkServer start() throws IOException {
		if (instance == null) instance = new SdkServer();
		return instance;
	}

	private SdkServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "sdk-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::serve);
		routes();
		Thread starter = new Thread(http::start); // the dispatcher inherits daemon from this thread
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		System.setProperty("sdk.server", address());
		Routing.install();
	}

	public String address() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	public synchronized void reset() {
		app = new App();
		accounts.clear();
		logouts.clear();
		devices.clear();
		orders.clear();
		codes.clear();
		deviceUser.clear();
		nextUid = 100001;
	}

	public synchronized String createAccount(String userName, String password) {
		if (named(userName) != null) throw new IllegalArgumentException("account exists: " + userName);
		return newAccount(userName, password).uid;
	}

	public synchronized Account account(String key) {
		return accounts.containsKey(key) ? accounts.get(key) : named(key);
	}

	private Account named(String userNameOrTel) {
		for (Account a : accounts.values()) if (a.userName.equals(userNameOrTel) || a.tel.equals(userNameOrTel)) return a;
		return null;
	}

	public synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	public synchronized void markPaid(String orderNo) {
		Order o = orders.get(orderNo);
		if (o == null) throw new IllegalArgumentException("no order " + orderNo);
		o.status = 1;
		Account a = accounts.get(o.uid);
		if (a != null) a.coupons.remove(o.couponKey);
	}

	// ---- endpoints ----

	private void routes() {
		apis.put("/usr/login.do", p -> {
			JSONObject j = form(p);
			Account a = named(j.optString("userName"));
			String pw = j.optString("passwd");
			need(a != null && !pw.isEmpty() && (pw.equals(a.passwd) || md5(pw).equals(a.passwd)), 401, "用户名或密码错误");
			return ok(session(a, p.get("ext"), 0, null));
		});
		apis.put("/usr/registOne.do", p -> {
			form(p);
			need(app.oneRegisterSwitch == 1, 403, "暂未开放快速注册");
			String name, pw = password();
			do name = "yd" + digits(8); while (named(name) != null);
			newAccount(name, pw);
			return ok(obj("userName", name, "passwd", pw, "loginType", 1));
		});
		apis.put("/common/sendVerifyCode.do", p -> sms(form(p).optString("tel")));
		apis.put("/usr/resetPasswd.do", p -> {
			JSONObject j = form(p);
			String tel = j.optString("tel"), pw = j.optString("passwd");
			useCode(tel, j.optString("verifyCode"));
			Account a = named(tel);
			need(a != null && a.tel.equals(tel), 404, "该手机号未绑定账号");
			need(!pw.isEmpty(), 400, "请输入新密码");
			a.passwd = pw.matches("[0-9a-f]{32}") ? pw : md5(pw);
			return msg(200, "密码重置成功");
		});
		apis.put("/usr/bindGame.do", p -> {
			JSONObject j = form(p);
			Account a = accounts.get(j.optString("uid"));
			String gameUid = j.optString("gameUid");
			need(a != null && a.userName.equals(j.optString("userName")), 404, "用户不存在");
			need(!gameUid.isEmpty(), 400, "游戏角色id为空");
			if (!a.gameUids.contains(gameUid)) a.gameUids.add(gameUid);
			return ok(obj("uid", a.uid, "gameUid", gameUid));
		});
		apis.put("/pay/initalVerify.do", p -> {
			JSONObject j = form(p);
			need(app.packageName.equals(j.optString("packageName")) && app.signDigest.equals(j.optString("sign")), 403, "应用签名校验失败");
			return msg(200, "校验成功");
		});
		apis.put("/api/v3/user/verify/code", p -> {
			mapSign(p);
			return sms(p.get("tel"));
		});
		apis.put("/api/v3/user/register/phone", p -> {
			mapSign(p);
			String tel = p.get("tel");
			useCode(tel, p.get("verifyCode"));
			Account a = named(tel);
			if (a != null) return ok(obj("userName", a.userName, "passwd", a.passwd, "loginType", 0));
			String pw = password();
			newAccount(tel, pw).tel = tel;
			return ok(obj("userName", tel, "passwd", pw, "loginType", 1));
		});
		apis.put("/api/v3/app/usr/phone/secret", p -> {
			mapSign(p);
			need(app.packageName.equals(p.get("verifyPack")), 403, "应用包名未授权");
			return ok(obj("secretKey", app.oneKeySecret));
		});
		apis.put("/api/v3/usr/phone/login", p -> {
			mapSign(p);
			String tel = phoneOf(p.get("spToken"));
			need(tel != null, 401, "一键登录失败，请使用其他方式登录");
			Account a = named(tel);
			if (a != null) return ok(session(a, p.get("ext"), 0, a.passwd));
			String pw = password();
			a = newAccount(tel, pw);
			a.tel = tel;
			return ok(session(a, p.get("ext"), 1, pw));
		});
		apis.put("/api/v3/union/notice/login", p -> {
			mapSign(p);
			String openUserId = URLDecoder.decode(p.get("openUserId"), "UTF-8");
			need(!openUserId.isEmpty(), 400, "渠道用户id为空");
			for (Account a : accounts.values()) {
				if (openUserId.equals(a.openUserId)) return ok(session(a, p.get("ext"), 0, a.passwd));
			}
			String name, pw = password();
			do name = "yd" + digits(8); while (named(name) != null);
			Account a = newAccount(name, pw);
			a.openUserId = openUserId;
			a.nickName = URLDecoder.decode(p.get("nickName"), "UTF-8");
			return ok(session(a, p.get("ext"), 1, pw));
		});
		apis.put("/api/v3/user/identity/submit", p -> {
			mapSign(p);
			Account a = accounts.get(p.get("uid"));
			need(a != null, 404, "用户不存在");
			String name = p.getOrDefault("name", "").trim(), id = p.getOrDefault("idNumber", "").toUpperCase();
			need(!name.isEmpty(), 400, "请输入真实姓名");
			String bad = idError(id);
			need(bad == null, 400, bad);
			a.name = name;
			a.idNumber = id;
			a.birthday = id.substring(6, 14);
			a.authState = 1;
			return ok(obj("result", 1, "age", a.age(), "birthday", a.birthday, "idCipher", id.substring(0, 4) + "**********" + id.substring(14)));
		});
		apis.put("/api/v3/user/coupon/receive", p -> {
			mapSign(p);
			Account a = accounts.get(p.get("uid"));
			need(a != null, 404, "用户不存在");
			JSONArray list = new JSONArray(p.get("userCoupons"));
			int n = 0;
			for (int i = 0; i < list.length(); i++) {
				String key = list.getJSONObject(i).optString("uidKey");
				if (app.coupon(key) != null && a.coupons.add(key)) n++;
			}
			need(n > 0, 400, "没有可领取的优惠券");
			return ok("领取成功", obj("userCoupons", new JSONArray(a.coupons)));
		});
		apis.put("/api/v3/app/notice", p -> {
			app(p);
			return ok(app.noticeContent == null ? JSONObject.NULL
					: obj("noticeTitle", app.noticeTitle == null ? "" : app.noticeTitle, "noticeContent", app.noticeContent));
		});
		apis.put("/api/v3/app/info/invitation", p -> {
			app(p);
			return ok(obj("invitationUrl", app.invitationUrl, "invitationSwitch", app.invitationSwitch));
		});
		apis.put("/api/v3/device/media/channel", p -> {
			mapSign(p);
			return ok(obj("channelId", app.channelId));
		});
		apis.put("/api/v3/user/app/limit/register", p -> {
			mapSign(p);
			return ok(obj("oneRegisterSwitch", app.oneRegisterSwitch));
		});
		apis.put("/api/v3/app/version", p -> {
			mapSign(p);
			need(app.version > Integer.parseInt(p.get("version")), 404, "已是最新版本");
			return ok(obj("updateUrl", app.updateUrl, "version", app.version, "updateSwitch", app.updateSwitch, "versionDesc", app.versionDesc));
		});
		apis.put("/api/v3/app/word/check", p -> {
			app(p);
			String base = mapToString(p), sign = p.get("sign");
			// YDTool signs this call with the key the game passes as "uid": the openKey or an account's uid.
			boolean signed = sign16(base, app.openKey).equals(sign);
			for (String uid : accounts.keySet()) signed |= sign16(base, uid).equals(sign);
			need(signed, 401, "签名校验失败");
			String content = p.getOrDefault("content", "").toLowerCase();
			int result = 0;
			for (String w : app.sensitiveWords) if (content.contains(w.toLowerCase())) result = 1;
			return ok(obj("result", result));
		});
		apis.put("/api/v3/init/data", p -> {
			app(p);
			JSONArray list = new JSONArray();
			for (int i = 0; i < app.agreeInfos.length(); i++) {
				JSONObject e = app.agreeInfos.getJSONObject(i);
				if (e.optString("type").equals(p.get("type"))) list.put(e);
			}
			return ok(obj("agreeInfos", list));
		});
		apis.put("/api/v3/device/log/role", p -> {
			mapSign(p);
			Account a = accounts.get(p.get("uid"));
			need(a != null, 404, "用户不存在");
			Map<String, String> event = new TreeMap<>(p);
			event.remove("sign");
			a.roles.add(event);
			return msg(200, "上报成功");
		});
		apis.put("/api/v3/device/log/logout", p -> {
			Account a = loggedIn(p);
			a.token = "";
			logouts.add(a.uid);
			return msg(200, "已退出登录");
		});
		apis.put("/api/v3/device/heartbeat/monitor", p -> {
			Account a = loggedIn(p);
			long played = Long.parseLong(p.get("antiHeartTime")), left = app.heartInterval;
			if (app.antiAddictionSwitch == 1 && a.authState != 1) {
				a.guestPlayed += played;
				left = app.guestSeconds - a.guestPlayed;
				need(left > 0, 463, "您的游客体验时间已用完，请完成实名认证后继续游戏");
			} else if (app.antiAddictionSwitch == 1 && a.age() < 18) {
				String day = LocalDate.now().toString();
				if (!day.equals(a.playDay)) {
					a.playDay = day;
					a.dayPlayed = 0;
				}
				a.dayPlayed += played;
				left = app.minorDailySeconds - a.dayPlayed;
				need(left > 0, 465, "您今日的游戏时间已用完，请合理安排游戏时间");
			}
			return ok(obj("antiHeartTime", Math.min(app.heartInterval, left)));
		});
		apis.put("/usr/deviceActive.do", p -> {
			formSign(p, "json", "ext");
			devices.add(udid(p.get("ext")));
			return msg(200, "设备已激活");
		});
		apis.put("/pay/getAllPayWay.do", p -> {
			int amount = formSign(p, "json", "ext").getInt("amount");
			need(amount > 0, 400, "支付金额有误");
			JSONArray mine = new JSONArray();
			Account a = accounts.get(deviceUser.get(udid(p.get("ext"))));
			if (a != null) {
				for (String key : a.coupons) {
					JSONObject c = app.coupon(key);
					if (c != null && c.getInt("couponAmount") < amount) mine.put(c);
				}
			}
			return obj("statusCode", 200, "message", "success", "amount", amount, "content", app.payWays, "userCoupons", mine);
		});
		apis.put("/pay/submitOrder.do", p -> {
			JSONObject j = formSign(p, "json", "ext");
			String orderNo = j.optString("orderNo"), payWay = j.optString("payWay");
			int amount = Integer.parseInt(j.optString("amount"));
			need(!orderNo.isEmpty() && amount > 0, 400, "订单参数有误");
			boolean known = false;
			for (int i = 0; i < app.payWays.length(); i++) known |= app.payWays.getJSONObject(i).optString("pcode").equals(payWay);
			need(known, 400, "不支持的支付方式");
			need(!orders.containsKey(orderNo) || orders.get(orderNo).status != 1, 409, "订单已支付");
			String uid = deviceUser.get(udid(p.get("ext"))), key = "";
			if (!j.optString("userCoupon").isEmpty()) key = new JSONObject(j.optString("userCoupon")).optString("uidKey");
			if (!key.isEmpty()) {
				Account a = accounts.get(uid);
				need(a != null && a.coupons.contains(key) && app.coupon(key) != null, 400, "优惠券不可用");
				amount -= app.coupon(key).getInt("couponAmount");
				need(amount > 0, 400, "优惠券不可用");
			}
			// The order is stored unpaid (status 0), and only markPaid ever sets status 1; no
			// payment provider is contacted here, whereas a real pay backend marks an order paid
			// when the provider reports the payment.
			orders.put(orderNo, new Order(j, uid, key, amount));
			boolean wx = payWay.equals("W");
			return obj("statusCode", 200, "message", "success", "pay_channel", wx ? "WXWAP_YD" : payWay + "WAP_YD", "payWay", payWay,
					"wapOrApp", wx ? "WXWAP" : "WAP", "url", "https://pay.sdkservice.example/pay/page.html?orderNo=" + URLEncoder.encode(orderNo, "UTF-8"));
		});
		apis.put("/pay/query", p -> {
			formSign(p, "orders", "nonceStr");
			JSONArray list = new JSONArray();
			for (String no : p.get("orders").split(",")) {
				Order o = orders.get(no);
				if (o != null) list.put(obj("outTradeNo", no, "status", o.status, "amount", o.amount, "needCallBall", o.status == 1 ? 1 : 0));
			}
			return obj("statusCode", 200, "message", "success", "orders", list);
		});
	}

	private JSONObject session(Account a, String ext, int loginType, String passwd) throws JSONException {
		a.token = hex(bytes(16));
		String udid = udid(ext);
		if (!udid.isEmpty()) deviceUser.put(udid, a.uid);
		JSONArray offer = new JSONArray();
		for (int i = 0; i < app.coupons.length(); i++) {
			if (!a.coupons.contains(app.coupons.getJSONObject(i).optString("uidKey"))) offer.put(app.coupons.get(i));
		}
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		String openId = a.openUserId != null ? a.openUserId : a.uid;
		return obj("uid", a.uid, "userName", a.userName, "tel", a.tel, "token", a.token, "passwd", passwd, "age", a.age(),
				"birthday", a.birthday, "authState", a.authState, "identitySwitch", app.identitySwitch,
				"identityBoxSwitch", app.identityBoxSwitch, "antiAddictionSwitch", app.antiAddictionSwitch,
				"userCoupons", offer.length() == 0 ? "" : offer.toString(), "couponUrl", app.couponImageUrl, "loginType", loginType,
				"openId", openId, "ts", ts, "sign", sign16("openId=" + openId + "&token=" + a.token + "&ts=" + ts + "&uid=" + a.uid, app.openKey));
	}

	private JSONObject sms(String tel) throws Refused {
		need(tel != null && tel.matches(MOBILE), 400, "手机号码格式错误");
		String code = digits(6);
		codes.put(tel, code);
		// The code is only printed to standard output and kept in codes, where smsCode reads it
		// back; no text message is sent to the phone, unlike a real verification-code service,
		// which delivers the code to the number.
		System.out.println("SMS to " + tel + ": " + code);
		return msg(200, "验证码已发送");
	}

	private void useCode(String tel, String code) throws Refused {
		need(code != null && !code.isEmpty() && code.equals(codes.get(tel)), 400, "验证码错误");
		codes.remove(tel);
	}

	private Account loggedIn(Map<String, String> p) throws Refused {
		mapSign(p);
		Account a = accounts.get(p.get("uid"));
		need(a != null && !a.token.isEmpty() && a.token.equals(p.get("token")), 401, "登录已失效，请重新登录");
		return a;
	}

	private Account newAccount(String userName, String password) {
		Account a = new Account(String.valueOf(nextUid++), userName, password);
		accounts.put(a.uid, a);
		return a;
	}

	// ---- signs ----

	private void app(Map<String, String> p) throws Refused {
		need(app.appId.equals(p.get("appID")), 403, "appID无效");
	}

	/** LoginServiceProxy.httpRequst: Base64 HmacSHA1(openKey + "&") over appID&json&ext; returns json. */
	private JSONObject form(Map<String, String> p) throws Exception {
		return formSign(p, "json", "ext");
	}

	private JSONObject formSign(Map<String, String> p, String first, String second) throws Exception {
		app(p);
		String s = p.get("appID") + "&" + p.get(first) + "&" + p.get(second);
		need(Base64.getEncoder().encodeToString(hmac(app.openKey + "&", s)).equals(p.get("sign")), 401, "签名校验失败");
		return first.equals("json") ? new JSONObject(p.get("json")) : null;
	}

	/** Lower-hex HmacSHA1(openKey) over the key-sorted "k=v&k=v" of every other parameter. */
	private void mapSign(Map<String, String> p) throws Refused {
		app(p);
		need(sign16(mapToString(p), app.openKey).equals(p.get("sign")), 401, "签名校验失败");
	}

	private static String mapToString(Map<String, String> p) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
			if (!e.getKey().equals("sign")) b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		return b.toString();
	}

	// ---- checks and helpers ----

	static String idError(String id) {
		if (!id.matches("\\d{17}[\\dX]")) return "身份证号码格式错误";
		try {
			LocalDate d = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
			if (d.getYear() < 1900 || d.isAfter(LocalDate.now())) return "身份证号码中的出生日期有误";
		} catch (RuntimeException e) {
			return "身份证号码中的出生日期有误";
		}
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
		return "10X98765432".charAt(sum % 11) == id.charAt(17) ? null : "身份证号码校验位错误";
	}

	/** The carrier stand-in's token: "tok-" + Base64url of the phone number. */
	static String phoneOf(String token) {
		if (token == null || !token.startsWith("tok-")) return null;
		try {
			String tel = new String(Base64.getUrlDecoder().decode(token.substring(4)), StandardCharsets.UTF_8);
			return tel.matches(MOBILE) ? tel : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String udid(String ext) {
		try {
			return new JSONObject(ext).optString("udid");
		} catch (Exception e) {
			return "";
		}
	}

	private static void need(boolean ok, int code, String message) throws Refused {
		if (!ok) throw new Refused(code, message);
	}

	private static JSONObject ok(Object content) {
		return ok("success", content);
	}

	private static JSONObject ok(String message, Object content) {
		return obj("statusCode", 200, "message", message, "content", content);
	}

	private static JSONObject msg(int code, String message) {
		return obj("statusCode", code, "message", message);
	}

	static JSONObject obj(Object... kv) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] hmac(String key, String message) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String sign16(String message, String key) {
		return hex(hmac(key, message));
	}

	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	private static String digits(int n) {
		StringBuilder s = new StringBuilder();
		while (s.length() < n) s.append(RANDOM.nextInt(10));
		return s.toString();
	}

	/** 8 letters and digits, both present. */
	private static String password() {
		String abc = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789", pw;
		do {
			StringBuilder s = new StringBuilder();
			while (s.length() < 8) s.append(abc.charAt(RANDOM.nextInt(abc.length())));
			pw = s.toString();
		} while (!pw.matches(".*[a-zA-Z].*") || !pw.matches(".*\\d.*"));
		return pw;
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			boolean get = "GET".equals(ex.getRequestMethod());
			Api api = apis.get(path);
			JSONObject out;
			try {
				Map<String, String> p = new HashMap<>();
				parse(ex.getRequestURI().getRawQuery(), p);
				if (!get) parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
				if (api == null) {
					page(ex, path, p);
					return;
				}
				synchronized (this) {
					out = api.call(p);
				}
			} catch (Refused r) {
				out = fail(r.code, r.getMessage(), get);
			} catch (Exception e) {
				out = fail(400, "参数错误：" + e, get);
			}
			StringBuilder b = new StringBuilder(); // non-ASCII as \\uXXXX: the client reads with the default charset
			for (char c : out.toString().toCharArray()) b.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
			send(ex, 200, "application/json;charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A refusal; GET replies carry no content (httpRequstGET needs an object there). */
	private static JSONObject fail(int code, String message, boolean get) {
		return obj("statusCode", code, "message", message, "statusInfo", message, "content", get ? null : message);
	}

	private static void parse(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private void page(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (path.endsWith(".apk")) {
			// The download is 256 KiB: a four-byte zip signature followed by filler bytes, not an
			// installable package like the one a real update URL would serve.
			byte[] apk = new byte[256 * 1024];
			System.arraycopy(new byte[] {'P', 'K', 3, 4}, 0, apk, 0, 4);
			for (int i = 4; i < apk.length; i++) apk[i] = (byte) (i * 31);
			send(ex, 200, "application/vnd.android.package-archive", apk);
		} else if (path.endsWith(".png")) {
			// the coupon image: a plain placeholder, one orange pixel
			send(ex, 200, "image/png", Base64.getDecoder().decode(
					"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP438MAAAQZAYzvQbwjAAAAAElFTkSuQmCC"));
		} else if (path.equals("/pay/page.html")) {
			Order o;
			synchronized (this) {
				o = orders.get(String.valueOf(p.get("orderNo")));
			}
			if (o == null) {
				send(ex, 404, "text/html;charset=utf-8", html("订单不存在", "").getBytes(StandardCharsets.UTF_8));
				return;
			}
			String body = "<p>" + esc(o.json.optString("productName")) + "</p><p>" + String.format("%.2f", o.amount / 100.0)
					+ " 元</p><p>订单号 " + esc(o.json.optString("orderNo")) + "</p>" + (o.status != 1 ? "<p>未支付</p>"
					: "<a href=\"https://ydpay.finish.com/?orderNo=" + URLEncoder.encode(o.json.optString("orderNo"), "UTF-8") + "\">完成</a>");
			send(ex, 200, "text/html;charset=utf-8", html("收银台", body).getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith(".html") || path.startsWith("/center/")) {
			String user = p.containsKey("userName") ? "<p>账号 " + esc(p.get("userName")) + "</p>" : "";
			send(ex, 200, "text/html;charset=utf-8", html(path, user).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}
}
