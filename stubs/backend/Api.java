// Stands in for the app's backend at http://api.mobility.example/ : the JSON endpoints the app calls
// (in the shapes the app's callers read), the lock's bike.close report and the payment provider's pay.notify.
package backend;

import backend.BackendServer.Req;
import backend.Store.Address;
import backend.Store.Art;
import backend.Store.Bike;
import backend.Store.Booking;
import backend.Store.Keyword;
import backend.Store.Merchant;
import backend.Store.Notice;
import backend.Store.Order;
import backend.Store.Pay;
import backend.Store.Rec;
import backend.Store.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

class Api {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern IDCARD = Pattern.compile("^\\d{17}[\\dXx]$");
    private final Store s;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Function<Req, Map<String, Object>>> routes = new HashMap<>();

    Api(Store store) {
        s = store;
        routes.put("sms.send", this::smsSend);
        routes.put("sms.validate", this::smsValidate);
        routes.put("user.login", this::login);
        routes.put("user.info.get", this::infoGet);
        routes.put("user.mobile.validate", this::mobileValidate);
        routes.put("user.mobile.update", this::mobileUpdate);
        routes.put("user.info.update", this::infoUpdate);
        routes.put("user.idcard.update", this::idcardUpdate);
        routes.put("config.get", r -> m("status", 1, "configs", new LinkedHashMap<>(s.config)));
        routes.put("article.help.list", r -> m("status", 1, "items", arts("help"), "logins", arts("login"), "topads", arts("topads")));
        routes.put("article.help.login", r -> m("status", 1, "items", arts("helplogin")));
        routes.put("article.service.top", this::serviceTop);
        routes.put("article.service.list", r -> m("status", 1, "items", arts("service")));
        routes.put("article.guide.list", r -> m("status", 1, "items", arts("guide")));
        routes.put("article.ucenter.list", r -> m("status", 1, "items", arts("ucenter")));
        routes.put("article.activity.list", this::activityList);
        routes.put("article.activity.info", this::activityInfo);
        routes.put("user.notice.list", this::noticeList);
        routes.put("user.notice.read", this::noticeRead);
        routes.put("user.credit.home", this::creditHome);
        routes.put("user.credit.list", r -> records(r, "credits", "credit"));
        routes.put("user.credit.koufen", r -> records(r, "koufen", "credit"));
        routes.put("user.point.list", r -> records(r, "points", "point"));
        routes.put("user.money.list", r -> records(r, "moneys", "money"));
        routes.put("user.address.list", this::addressList);
        routes.put("user.address.add", r -> addressSave(r, false));
        routes.put("user.address.update", r -> addressSave(r, true));
        routes.put("search.keyword.list", this::keywordList);
        routes.put("search.keyword.search", this::keywordSearch);
        routes.put("user.share", this::share);
        routes.put("bike.list", this::bikeList);
        routes.put("bike.appoint", this::bikeAppoint);
        routes.put("bike.open", this::bikeOpen);
        routes.put("bike.close", this::bikeClose);
        routes.put("order.list", this::orderList);
        routes.put("order.info", this::orderInfo);
        routes.put("order.pay", this::orderPay);
        routes.put("user.deposit.create", this::depositCreate);
        routes.put("user.deposit.refunddesc", this::refundDesc);
        routes.put("user.deposit.refund", this::refund);
        routes.put("user.prepaidrule", r -> m("status", 1, "items", s.seed.getAsJsonArray("prepaid")));
        routes.put("user.recharge", this::recharge);
        routes.put("pay.notify", this::payNotify);
    }

    boolean has(String name) {
        return routes.containsKey(name);
    }

    String call(String name, Req r) {
        s.expireBookings();
        return gson.toJson(routes.get(name).apply(r));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> fail(String msg, Object... extra) {
        Map<String, Object> map = m("status", 0, "msg", msg);
        map.putAll(m(extra));
        return map;
    }

    /** Answer for a missing or unknown token. */
    private static Map<String, Object> noLogin(Object... extra) {
        Map<String, Object> map = m("status", 99, "msg", "请先登录");
        map.putAll(m(extra));
        return map;
    }

    private User user(Req r) {
        String token = r.p("token");
        return token == null || token.isEmpty() ? null : s.userByToken(token);
    }

    private static int num(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Double coord(String v) {
        try {
            return Double.valueOf(v.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static <T> List<T> page(List<T> all, Req r, int size) {
        int page = num(r.p("page"), 1);
        size = num(r.p("pagesize"), size);
        int from = (page - 1) * size;
        return page < 1 || size < 1 || from >= all.size() ? Collections.<T>emptyList()
                : all.subList(from, Math.min(all.size(), from + size));
    }

    private List<Object> arts(String kind) {
        List<Object> list = new ArrayList<>();
        for (Art a : s.articles.get(kind)) {
            list.add(m("title", a.title, "content", a.text, "linkurl", Store.page(a), "picurl", s.img(a.img)));
        }
        return list;
    }

    // ---- login and account ----

    private Map<String, Object> smsSend(Req r) {
        String mobile = r.p("mobile");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return fail("请输入正确的手机号");
        }
        s.sendSms(mobile);
        return m("status", 1, "msg", "验证码已发送");
    }

    private Map<String, Object> smsValidate(Req r) {
        return s.codeOk(r.p("mobile"), r.p("vercode")) ? m("status", 1, "msg", "验证成功") : fail("验证码错误或已过期");
    }

    private Map<String, Object> login(Req r) {
        String mobile = r.p("mobile");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return fail("请输入正确的手机号", "userinfo", m());
        }
        if (!s.codeOk(mobile, r.p("vercode"))) {
            return fail("验证码错误或已过期", "userinfo", m());
        }
        User u = s.userByMobile(mobile);
        if (u == null) {
            u = s.newUser(mobile);
        }
        return m("status", 1, "msg", "登录成功", "userinfo", m("token", u.token));
    }

    private Map<String, Object> infoGet(Req r) {
        User u = user(r);
        if (u == null) {
            return noLogin();
        }
        return m("status", 1, "msg", m("status", u.status, "mobile", u.mobile, "picurl", u.picurl, "username", u.username,
                "money", Store.money(u.money), "deposit", Store.money(u.deposit), "point", String.valueOf(u.point),
                "credit", String.valueOf(u.credit), "is_notice", s.unread(u) ? 1 : 0));
    }

    private Map<String, Object> mobileValidate(Req r) {
        String mobile = r.p("mobile");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return fail("请输入正确的手机号");
        }
        return s.userByMobile(mobile) != null ? fail("该手机号已被注册") : m("status", 1, "msg", "该手机号可以使用");
    }

    private Map<String, Object> mobileUpdate(Req r) {
        User u = user(r);
        String mobile = r.p("mobile");
        if (u == null) {
            return noLogin();
        }
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return fail("请输入正确的手机号");
        }
        if (!s.codeOk(mobile, r.p("vercode"))) {
            return fail("验证码错误或已过期");
        }
        if (s.userByMobile(mobile) != null) {
            return fail(mobile.equals(u.mobile) ? "新手机号与当前手机号相同" : "该手机号已被注册");
        }
        u.mobile = mobile;
        return m("status", 1, "msg", "手机号修改成功");
    }

    private Map<String, Object> infoUpdate(Req r) {
        User u = user(r);
        if (u == null) {
            return noLogin();
        }
        BackendServer.Upload file = r.files.get("file");
        if (file != null) {
            if (file.data.length == 0) {
                return fail("图片为空");
            }
            String lower = file.filename.toLowerCase();
            String ext = lower.endsWith(".png") ? "png" : lower.endsWith(".gif") ? "gif" : lower.endsWith(".webp") ? "webp" : "jpg";
            String type = file.type != null && file.type.startsWith("image/") ? file.type : "image/" + (ext.equals("jpg") ? "jpeg" : ext);
            String name = u.id + "_" + s.id() + "." + ext;
            s.uploads.put(name, new BackendServer.Res(file.data, type));
            u.picurl = Store.BASE + "upload/" + name;
            return m("status", 1, "msg", "头像修改成功");
        }
        String name = r.p("username");
        if (name == null || name.trim().isEmpty()) {
            return fail("昵称不能为空");
        }
        if (name.trim().length() > 16) {
            return fail("昵称不能超过16个字");
        }
        u.username = name.trim();
        return m("status", 1, "msg", "昵称修改成功");
    }

    private Map<String, Object> idcardUpdate(Req r) {
        User u = user(r);
        String name = r.p("fullname"), idcard = r.p("idcard");
        if (u == null) {
            return noLogin();
        }
        if (u.status == 1) {
            return fail("请先缴纳押金");
        }
        if (u.status == 99) {
            return fail("您已完成实名认证");
        }
        if (name == null || name.trim().isEmpty()) {
            return fail("请输入真实姓名");
        }
        if (idcard == null || !IDCARD.matcher(idcard.trim()).matches()) {
            return fail("身份证号码格式不正确");
        }
        u.fullname = name.trim();
        u.idcard = idcard.trim().toUpperCase();
        u.status = 99;
        return m("status", 1, "msg", "实名认证成功");
    }

    // ---- articles, notices, records, addresses, search, share ----

    private Map<String, Object> serviceTop(Req r) {
        JsonObject info = s.seed.getAsJsonObject("service_info");
        List<Object> popads = new ArrayList<>();
        for (Art a : s.articles.get("popads")) {
            popads.add(m("adid", a.id, "title", a.title, "picurl", s.img(a.img), "linkurl", Store.page(a)));
        }
        return m("status", 1, "info", m("title", Store.str(info, "title"), "picurl", s.img(Store.str(info, "img"))),
                "items", arts("service"), "popads", popads);
    }

    private Map<String, Object> activityList(Req r) {
        List<Object> items = new ArrayList<>();
        for (Art a : page(s.articles.get("activity"), r, 5)) {
            items.add(m("act_id", a.id, "title", a.title, "picurl", s.img(a.img)));
        }
        return m("status", 1, "items", items);
    }

    private Map<String, Object> activityInfo(Req r) {
        Art a = s.articleById.get(num(r.p("act_id"), -1));
        if (a == null || !s.articles.get("activity").contains(a)) {
            return fail("活动不存在");
        }
        return m("status", 1, "info", m("web_url", Store.page(a), "share_title", a.title, "share_desc", a.text,
                "share_picurl", s.img(a.img), "share_url", Store.page(a)));
    }

    private Map<String, Object> noticeList(Req r) {
        User u = user(r);
        if (u == null) {
            return noLogin("count", 0, "items", new ArrayList<>());
        }
        List<Object> items = new ArrayList<>();
        for (Notice n : page(u.notices, r, 10)) {
            items.add(m("notice_id", n.id, "title", n.title, "content", n.content, "time", n.time, "is_read", n.read ? 1 : 0));
        }
        return m("status", 1, "msg", "", "count", u.notices.size(), "items", items);
    }

    private Map<String, Object> noticeRead(Req r) {
        User u = user(r);
        if (u == null) {
            return noLogin();
        }
        for (Notice n : u.notices) {
            if (n.id == num(r.p("notice_id"), -1)) {
                n.read = true;
                return m("status", 1, "msg", "");
            }
        }
        return fail("消息不存在");
    }

    private Map<String, Object> creditHome(Req r) {
        User u = user(r);
        if (u == null) {
            return noLogin();
        }
        Art rule = s.articles.get("rule").get(0);
        return m("status", 1, "msg", "", "user", m("credit", u.credit),
                "lastmonth", m("picurl", s.img("credit"), "retime", new SimpleDateFormat("yyyy-MM-01").format(new Date()),
                        "credit", String.valueOf(u.credit)),
                "rule", m("picurl", s.img(rule.img), "title", rule.title, "linkurl", Store.page(rule)),
                "koufen", m("picurl", s.img("koufen"), "title", "扣分记录"));
    }

    /** Paged credit / deduction / point / wallet records; key names the value field. */
    private Map<String, Object> records(Req r, String which, String key) {
        User u = user(r);
        if (u == null) {
            return noLogin("count", 0, "items", new ArrayList<>());
        }
        List<Rec> all = which.equals("points") ? u.points : which.equals("moneys") ? u.moneys : new ArrayList<>(u.credits);
        if (which.equals("koufen")) {
            all.removeIf(x -> !x.value.startsWith("-"));
        }
        List<Object> items = new ArrayList<>();
        for (Rec x : page(all, r, which.equals("points") ? 6 : 10)) {
            Map<String, Object> item = m("title", x.title, "time", x.time, key, x.value);
            if (which.equals("moneys")) {
                item.put("payment", x.payment);
            }
            items.add(item);
        }
        return m("status", 1, "msg", "", "count", all.size(), "items", items);
    }

    private Map<String, Object> addressList(Req r) {
        User u = user(r);
        if (u == null) {
            return noLogin("items", new ArrayList<>());
        }
        List<Object> items = new ArrayList<>();
        for (Address a : u.addresses) {
            items.add(m("addressid", String.valueOf(a.id), "area", a.area, "address", a.address,
                    "longitude", a.longitude, "latitude", a.latitude));
        }
        return m("status", 1, "msg", "", "items", items);
    }

    private Map<String, Object> addressSave(Req r, boolean update) {
        User u = user(r);
        if (u == null) {
            return noLogin();
        }
        Double lon = coord(r.p("longitude")), lat = coord(r.p("latitude"));
        String area = r.p("area"), address = r.p("address");
        if (area == null || address == null || address.trim().isEmpty() || lon == null || lat == null) {
            return fail("请选择地址");
        }
        Address a = null;
        if (update) {
            for (Address x : u.addresses) {
                if (String.valueOf(x.id).equals(r.p("addressid"))) {
                    a = x;
                }
            }
            if (a == null) {
                return fail("地址不存在");
            }
        } else {
            a = new Address();
            a.id = s.id();
            u.addresses.add(a);
        }
        a.area = area;
        a.address = address;
        a.longitude = lon;
        a.latitude = lat;
        return m("status", 1, "msg", update ? "地址已修改" : "地址已添加");
    }

    private Map<String, Object> keywordList(Req r) {
        List<Keyword> sorted = new ArrayList<>(s.keywords);
        sorted.sort((a, b) -> b.count - a.count);
        List<Object> items = new ArrayList<>();
        for (Keyword k : sorted.subList(0, Math.min(8, sorted.size()))) {
            items.add(m("keyword", k.keyword, "latitude", k.latitude, "longitude", k.longitude));
        }
        return m("status", 1, "msg", "", "items", items);
    }

    private Map<String, Object> keywordSearch(Req r) {
        String word = r.p("keyword");
        if (word == null || word.trim().isEmpty()) {
            return fail("请输入关键词");
        }
        for (Keyword k : s.keywords) {
            if (k.keyword.equals(word.trim())) {
                k.count++;
                return m("status", 1, "msg", "");
            }
        }
        Double lat = coord(r.p("latitude")), lon = coord(r.p("longitude"));
        if (lat != null && lon != null) {
            Keyword k = new Keyword();
            k.keyword = word.trim();
            k.latitude = lat;
            k.longitude = lon;
            k.count = 1;
            s.keywords.add(k);
        }
        return m("status", 1, "msg", "");
    }

    private Map<String, Object> share(Req r) {
        User u = user(r);
        JsonObject sh = s.seed.getAsJsonObject("share");
        String code = u == null ? "" : u.code;
        return m("status", 1, "msg", Store.str(sh, "msg"), "txt", Store.str(sh, "txt"), "code", code,
                "share", m("title", Store.str(sh, "title"), "description", Store.str(sh, "description"),
                        "image", s.img("share"), "url", Store.BASE + "h5/invite?code=" + code));
    }

    // ---- bikes and rides ----

    private Map<String, Object> bikeList(Req r) {
        User u = user(r);
        Double lat = coord(r.p("latitude")), lon = coord(r.p("longitude"));
        List<Object> items = new ArrayList<>(), merchants = new ArrayList<>();
        Booking mine = u == null ? null : s.bookings.get(u);
        Map<String, Object> appoint = mine == null ? m("number", "", "thumb", "", "longitude", 0, "latitude", 0, "overtime", 0)
                : m("number", mine.bike.number, "thumb", s.img("bikephoto"), "longitude", mine.bike.longitude,
                "latitude", mine.bike.latitude, "overtime", (mine.until - System.currentTimeMillis()) / 1000);
        Map<String, Object> res = m("status", 1, "msg", "", "is_notice", s.unread(u) ? 1 : 0, "items", items,
                "merchants", merchants, "appoint", appoint);
        if (lat == null || lon == null) {
            res.putAll(fail("定位失败，请稍后再试"));
            return res;
        }
        List<Bike> near = new ArrayList<>();
        for (Bike b : s.bikes) {
            Booking k = s.bookingOf(b);
            if (s.ride(b) == null && (k == null || k.user == u) && Store.distance(lat, lon, b.latitude, b.longitude) <= 3000) {
                near.add(b);
            }
        }
        // farthest first, nearest last
        near.sort((a, b) -> Double.compare(Store.distance(lat, lon, b.latitude, b.longitude),
                Store.distance(lat, lon, a.latitude, a.longitude)));
        for (Bike b : near) {
            items.add(m("number", b.number, "longitude", b.longitude, "latitude", b.latitude, "boximg", s.img("bikephoto"),
                    "boxtxt", "单车编号：" + b.number + "\n" + (mine != null && mine.bike == b ? "已为您预约" : "可预约、可扫码开锁")));
        }
        for (Merchant mc : s.merchants) {
            if (Store.distance(lat, lon, mc.latitude, mc.longitude) <= 3000) {
                merchants.add(m("name", mc.name, "longitude", mc.longitude, "latitude", mc.latitude,
                        "linkurl", Store.BASE + "merchant/" + mc.id + ".html"));
            }
        }
        return res;
    }

    private Map<String, Object> bikeAppoint(Req r) {
        User u = user(r);
        if (u == null) {
            return noLogin("userstatus", 0);
        }
        if (u.status == 1) {
            return fail("请先缴纳押金", "userstatus", u.status);
        }
        Bike b = s.bike(r.p("number"));
        String refusal = b == null ? "单车不存在" : s.rideOf(u) != null ? "您有正在进行的行程"
                : s.ride(b) != null ? "该单车正在使用中"
                : s.bookingOf(b) != null && s.bookingOf(b).user != u ? "该单车已被预约" : null;
        if (refusal != null) {
            return fail(refusal, "userstatus", u.status);
        }
        Booking k = new Booking();
        k.user = u;
        k.bike = b;
        k.until = System.currentTimeMillis() + s.rule("appoint_seconds") * 1000L;
        s.bookings.put(u, k);
        return m("status", 1, "msg", "预约成功，请在5分钟内开锁", "userstatus", u.status, "number", b.number,
                "overtime", s.rule("appoint_seconds"));
    }

    private Map<String, Object> bikeOpen(Req r) {
        User u = user(r);
        if (u == null) {
            return noLogin("ordersn", "");
        }
        String number = r.p("number");
        Bike b = s.bike(number);
        String refusal = u.status == 1 ? "请先缴纳押金" : u.status != 99 ? "请先完成实名认证"
                : number == null || number.trim().isEmpty() ? "请输入单车编号"
                : b == null ? "单车编号不存在" : s.rideOf(u) != null ? "您有正在进行的行程"
                : s.ride(b) != null ? "该单车正在使用中"
                : s.bookingOf(b) != null && s.bookingOf(b).user != u ? "该单车已被他人预约" : null;
        if (refusal != null) {
            return fail(refusal, "ordersn", "");
        }
        s.bookings.remove(u);
        Order o = new Order();
        o.id = s.id();
        o.start = System.currentTimeMillis();
        o.sn = "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.start)) + o.id;
        o.user = u;
        o.bike = b;
        o.startLat = b.latitude;
        o.startLon = b.longitude;
        s.orders.add(0, o);
        return m("status", 1, "msg", "开锁成功", "ordersn", o.sn, "orderid", String.valueOf(o.id));
    }

    /** The lock's report that it was closed: ends the ride on that bike. */
    private Map<String, Object> bikeClose(Req r) {
        Bike b = s.bike(r.p("number"));
        Order o = b == null ? null : s.ride(b);
        if (o == null) {
            return fail(b == null ? "单车不存在" : "该单车没有进行中的行程");
        }
        Double lat = coord(r.p("latitude")), lon = coord(r.p("longitude"));
        if (lat != null && lon != null) {
            b.latitude = lat;
            b.longitude = lon;
        }
        JsonObject rules = s.rules();
        o.end = System.currentTimeMillis();
        o.minutes = (int) Math.max(1, (o.end - o.start + 59999) / 60000);
        o.km = Math.round(Store.distance(o.startLat, o.startLon, b.latitude, b.longitude) / 10) / 100.0;
        int unit = rules.get("price_minutes").getAsInt();
        o.total = (o.minutes + unit - 1) / unit * Store.cents(rules.get("price").getAsString());
        o.status = "2";
        s.addCredit(o.user, s.rule("credit_ride"), "完成骑行 " + b.number);
        s.addPoint(o.user, s.rule("point_ride"), "骑行奖励");
        s.notice(o.user, "行程结束", "单车" + b.number + "骑行" + o.minutes + "分钟，里程" + o.km + "公里，费用"
                + Store.money(o.total) + "元，请及时支付。");
        return m("status", 1, "msg", "还车成功", "info", order(o));
    }

    private Map<String, Object> order(Order o) {
        JsonObject rules = s.rules();
        boolean ended = o.end > 0;
        return m("orderid", String.valueOf(o.id), "ordersn", o.sn, "bikenumber", o.bike.number, "status", o.status,
                "stime", Store.time(o.start), "etime", ended ? Store.time(o.end) : "",
                "usetime", ended ? o.minutes + "分钟" : "", "usemileage", ended ? String.format("%.2f", o.km) : "",
                "energy", ended ? String.format("%.2f", o.km * rules.get("carbon_per_km").getAsDouble()) : "",
                "calorie", ended ? String.format("%.1f", o.km * rules.get("calorie_per_km").getAsDouble()) : "",
                "total", Store.money(o.total), "discount", "");
    }

    private Order findOrder(User u, String orderid) {
        for (Order o : s.orders) {
            if (o.user == u && String.valueOf(o.id).equals(orderid)) {
                return o;
            }
        }
        return null;
    }

    private Map<String, Object> orderList(Req r) {
        User u = user(r);
        if (u == null) {
            return noLogin("count", 0, "items", new ArrayList<>());
        }
        String status = r.p("status") == null ? "0" : r.p("status");
        List<Order> all = new ArrayList<>();
        for (Order o : s.orders) {
            if (o.user == u && (status.equals("0") || status.equals(o.status))) {
                all.add(o);
            }
        }
        List<Object> items = new ArrayList<>();
        for (Order o : page(all, r, 10)) {
            items.add(order(o));
        }
        return m("status", 1, "msg", "", "count", all.size(), "items", items);
    }

    private Map<String, Object> orderInfo(Req r) {
        User u = user(r);
        if (u == null) {
            return noLogin();
        }
        Order o = findOrder(u, r.p("orderid"));
        return o == null ? fail("订单不存在") : m("status", 1, "msg", "", "info", order(o));
    }

    // ---- payments ----

    private static String label(String payment) {
        return payment.equals("alipay") ? "支付宝" : payment.equals("weixin") ? "微信" : "余额";
    }

    /** Creates a pending payment and answers what the provider's client SDK needs. */
    private Map<String, Object> pending(User u, String kind, String payment, long amount, Order o, long bonus, int bonusPoint) {
        Pay p = new Pay();
        p.sn = "P" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.id();
        p.kind = kind;
        p.payment = payment;
        p.user = u;
        p.order = o;
        p.amount = amount;
        p.bonus = bonus;
        p.bonusPoint = bonusPoint;
        s.pays.put(p.sn, p);
        String subject = kind.equals("deposit") ? "押金" : kind.equals("recharge") ? "余额充值" : "骑行费用";
        if (payment.equals("alipay")) {
            // Alipay's app SDK takes a signed order string with sign and sign_type parameters.
            // This stub answers only the trade number, amount and subject, with no signature.
            return m("status", 1, "msg", "out_trade_no=" + p.sn + "&total_fee=" + Store.money(amount) + "&subject=" + subject);
        }
        JsonObject rules = s.rules();
        Map<String, Object> info = m("appid", rules.get("wx_appid").getAsString(), "noncestr", s.randomText("abcdefghijklmnopqrstuvwxyz0123456789", 16),
                "package", "Sign=WXPay", "partnerid", rules.get("wx_partnerid").getAsString(), "prepayid", p.sn,
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sign = new StringBuilder();
        for (Map.Entry<String, Object> e : info.entrySet()) {
            sign.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        info.put("sign", md5(sign.append("key=").append(rules.get("wx_key").getAsString()).toString()));
        return m("status", 1, "msg", p.sn, "payinfo", info);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", x));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean online(String payment) {
        return "alipay".equals(payment) || "weixin".equals(payment);
    }

    private Map<String, Object> orderPay(Req r) {
        User u = user(r);
        if (u == null) {
            return noLogin();
        }
        Order o = findOrder(u, r.p("orderid"));
        String payment = r.p("payment");
        if (o == null || !o.status.equals("2")) {
            return fail(o == null ? "订单不存在" : "该订单无需支付");
        }
        if (online(payment)) {
            return pending(u, "order", payment, o.total, o, 0, 0);
        }
        if (!"cash".equals(payment)) {
            return fail("不支持的支付方式");
        }
        if (u.money < o.total) {
            return fail("余额不足，请先充值");
        }
        u.money -= o.total;
        o.status = "99";
        Store.record(u.moneys, "骑行消费", Store.signed(-o.total), label(payment));
        return m("status", 1, "msg", "支付成功");
    }

    private Map<String, Object> depositCreate(Req r) {
        User u = user(r);
        String payment = r.p("payment");
        if (u == null) {
            return noLogin();
        }
        if (!online(payment)) {
            return fail("不支持的支付方式");
        }
        if (u.deposit > 0) {
            return fail("押金已缴纳");
        }
        return pending(u, "deposit", payment, Store.cents(s.config.get("deposit")), null, 0, 0);
    }

    private Map<String, Object> refundDesc(Req r) {
        User u = user(r);
        JsonObject d = s.seed.getAsJsonObject("refunddesc");
        String text = (u != null && u.deposit > 0 ? "可退押金" + Store.money(u.deposit) + "元。" : "") + Store.str(d, "text");
        return m("status", 1, "desc", m("picurl", s.img(Store.str(d, "img")), "text", text));
    }

    private Map<String, Object> refund(Req r) {
        User u = user(r);
        if (u == null) {
            return noLogin();
        }
        boolean unpaid = false;
        for (Order o : s.orders) {
            unpaid |= o.user == u && o.status.equals("2");
        }
        String refusal = u.deposit <= 0 ? "当前没有可退押金" : s.rideOf(u) != null ? "行程进行中，暂不能退押金"
                : unpaid ? "请先支付未完成的订单" : null;
        if (refusal != null) {
            return fail(refusal);
        }
        Store.record(u.moneys, "押金退还", Store.signed(-u.deposit), "原路退回" + label(u.depositPayment));
        u.deposit = 0;
        u.status = 1;
        s.bookings.remove(u);
        return m("status", 1, "msg", "押金退还成功，将原路退回");
    }

    private Map<String, Object> recharge(Req r) {
        User u = user(r);
        String payment = r.p("payment");
        if (u == null) {
            return noLogin();
        }
        if (!online(payment)) {
            return fail("不支持的支付方式");
        }
        long amount = r.p("money") == null ? -1 : Store.cents(r.p("money"));
        if (amount <= 0) {
            return fail("请选择充值金额");
        }
        if (amount > 1000000) {
            return fail("单次充值不能超过10000元");
        }
        long bonus = 0;
        int point = 0;
        for (JsonElement e : s.seed.getAsJsonArray("prepaid")) {
            if (Store.cents(Store.str(e, "rechargemoney")) == amount) {
                bonus = Store.cents(Store.str(e, "givemoney"));
                point = num(Store.str(e, "givepoint"), 0);
            }
        }
        return pending(u, "recharge", payment, amount, null, bonus, point);
    }

    /** The payment provider's notification that payment paysn was paid. */
    private Map<String, Object> payNotify(Req r) {
        // Alipay and WeChat Pay notifications are signed and carry the amount paid. Here a bare
        // paysn is enough to mark the payment paid, and the amount stored when it was created is
        // what gets credited.
        Pay p = s.pays.get(String.valueOf(r.p("paysn")));
        if (p == null) {
            return fail("支付单不存在");
        }
        if (p.paid) {
            return m("status", 1, "msg", "已处理");
        }
        p.paid = true;
        User u = p.user;
        String via = label(p.payment);
        if (p.kind.equals("deposit")) {
            u.deposit = p.amount;
            u.depositPayment = p.payment;
            u.status = u.status == 1 ? 11 : u.status;
            Store.record(u.moneys, "缴纳押金", Store.signed(p.amount), via);
        } else if (p.kind.equals("recharge")) {
            u.money += p.amount + p.bonus;
            Store.record(u.moneys, "余额充值", Store.signed(p.amount), via);
            if (p.bonus > 0) {
                Store.record(u.moneys, "充值赠送", Store.signed(p.bonus), "赠送");
            }
            if (p.bonusPoint > 0) {
                s.addPoint(u, p.bonusPoint, "充值赠送积分");
            }
        } else if (p.order.status.equals("2")) {
            p.order.status = "99";
            Store.record(u.moneys, "骑行消费", Store.signed(-p.amount), via);
        } else {
            u.money += p.amount;
            Store.record(u.moneys, "重复支付退回余额", Store.signed(p.amount), via);
        }
        return m("status", 1, "msg", "success");
    }
}
