// Stands in for the app's backend at http://api.mobility.example/ : its state, seed data (seed.json) and
// the files its answers link to (PNG pictures, article pages, the update apk, uploaded avatars).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Store {
    static final String BASE = "http://api.mobility.example/";
    static final long SMS_TTL = 5 * 60 * 1000L;

    static class User {
        int id, status = 1, credit, point;
        String mobile, token, code, username = "", picurl = "", fullname = "", idcard = "", depositPayment = "";
        long money, deposit;
        final List<Notice> notices = new ArrayList<>();
        final List<Rec> credits = new ArrayList<>(), points = new ArrayList<>(), moneys = new ArrayList<>();
        final List<Address> addresses = new ArrayList<>();
    }

    static class Rec {
        String title, time, value, payment;
    }

    static class Notice {
        int id;
        String title, content, time;
        boolean read;
    }

    static class Address {
        int id;
        String area, address;
        double longitude, latitude;
    }

    static class Bike {
        String number;
        double latitude, longitude;
    }

    static class Merchant {
        int id;
        String name, text;
        double latitude, longitude;
    }

    static class Art {
        int id;
        String title, text, img;
    }

    static class Keyword {
        String keyword;
        double latitude, longitude;
        int count;
    }

    static class Booking {
        User user;
        Bike bike;
        long until;
    }

    static class Order {
        int id;
        String sn, status = "1";
        User user;
        Bike bike;
        long start, end, total;
        double startLat, startLon, km;
        int minutes;
    }

    static class Pay {
        String sn, kind, payment;
        User user;
        Order order;
        long amount, bonus;
        int bonusPoint;
        boolean paid;
    }

    final Random random = new SecureRandom();
    final JsonObject seed;
    final Map<String, String> config = new LinkedHashMap<>();
    final List<Bike> bikes = new ArrayList<>();
    final List<Merchant> merchants = new ArrayList<>();
    final Map<String, List<Art>> articles = new HashMap<>();
    final Map<Integer, Art> articleById = new HashMap<>();
    final List<Keyword> keywords = new ArrayList<>();
    final List<User> users = new ArrayList<>();
    final Map<String, String[]> sms = new HashMap<>();
    final Map<User, Booking> bookings = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Pay> pays = new HashMap<>();
    final Map<String, BackendServer.Res> uploads = new HashMap<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private int nextId = 1;

    Store() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("backend seed /backend/seed.json missing", e);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("config").entrySet()) {
            config.put(e.getKey(), e.getValue().getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("bikes")) {
            Bike b = new Bike();
            b.number = str(e, "number");
            b.latitude = e.getAsJsonObject().get("latitude").getAsDouble();
            b.longitude = e.getAsJsonObject().get("longitude").getAsDouble();
            bikes.add(b);
        }
        for (JsonElement e : seed.getAsJsonArray("merchants")) {
            Merchant m = new Merchant();
            m.id = nextId++;
            m.name = str(e, "name");
            m.text = str(e, "text");
            m.latitude = e.getAsJsonObject().get("latitude").getAsDouble();
            m.longitude = e.getAsJsonObject().get("longitude").getAsDouble();
            merchants.add(m);
        }
        for (Map.Entry<String, JsonElement> kind : seed.getAsJsonObject("articles").entrySet()) {
            List<Art> list = new ArrayList<>();
            for (JsonElement e : kind.getValue().getAsJsonArray()) {
                Art a = new Art();
                a.id = nextId++;
                a.title = str(e, "title");
                a.text = str(e, "text");
                a.img = str(e, "img");
                list.add(a);
                articleById.put(a.id, a);
            }
            articles.put(kind.getKey(), list);
        }
        for (JsonElement e : seed.getAsJsonArray("keywords")) {
            Keyword k = new Keyword();
            k.keyword = str(e, "keyword");
            k.latitude = e.getAsJsonObject().get("latitude").getAsDouble();
            k.longitude = e.getAsJsonObject().get("longitude").getAsDouble();
            keywords.add(k);
        }
    }

    static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null ? null : v.getAsString();
    }

    JsonObject rules() {
        return seed.getAsJsonObject("rules");
    }

    int rule(String key) {
        return rules().get(key).getAsInt();
    }

    int id() {
        return nextId++;
    }

    String randomText(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    // ---- SMS gateway stand-in ----

    String sendSms(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        sms.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_TTL)});
        // Nothing reaches the phone here: the code only appears on standard output, where a real
        // SMS gateway would text it to the number.
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }

    String smsCode(String mobile) {
        String[] c = sms.get(mobile);
        return c == null ? null : c[0];
    }

    boolean codeOk(String mobile, String code) {
        String[] c = sms.get(mobile);
        return c != null && c[0].equals(code) && Long.parseLong(c[1]) > System.currentTimeMillis();
    }

    // ---- users ----

    User userByToken(String token) {
        for (User u : users) {
            if (u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    User userByMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    User newUser(String mobile) {
        User u = new User();
        u.id = id();
        u.mobile = mobile;
        u.token = randomText("0123456789abcdef", 32);
        u.code = randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        users.add(u);
        u.credit = rule("credit_register");
        record(u.credits, "注册赠送信用分", "+" + u.credit, "");
        for (JsonElement e : seed.getAsJsonArray("notices")) {
            notice(u, str(e, "title"), str(e, "content"));
        }
        return u;
    }

    void notice(User u, String title, String content) {
        Notice n = new Notice();
        n.id = id();
        n.title = title;
        n.content = content;
        n.time = time(System.currentTimeMillis());
        u.notices.add(0, n);
    }

    boolean unread(User u) {
        if (u != null) {
            for (Notice n : u.notices) {
                if (!n.read) {
                    return true;
                }
            }
        }
        return false;
    }

    static void record(List<Rec> list, String title, String value, String payment) {
        Rec r = new Rec();
        r.title = title;
        r.time = time(System.currentTimeMillis());
        r.value = value;
        r.payment = payment;
        list.add(0, r);
    }

    void addCredit(User u, int delta, String title) {
        u.credit += delta;
        record(u.credits, title, (delta >= 0 ? "+" : "") + delta, "");
    }

    void addPoint(User u, int delta, String title) {
        u.point += delta;
        record(u.points, title, (delta >= 0 ? "+" : "") + delta, "");
    }

    /** Lapsed bookings: dropped, with the credit rule for an unused booking. */
    void expireBookings() {
        long now = System.currentTimeMillis();
        for (Booking b : new ArrayList<>(bookings.values())) {
            if (b.until <= now) {
                bookings.remove(b.user);
                addCredit(b.user, rule("credit_appoint_timeout"), "预约超时未用车 " + b.bike.number);
            }
        }
    }

    Bike bike(String number) {
        for (Bike b : bikes) {
            if (b.number.equals(number)) {
                return b;
            }
        }
        return null;
    }

    Order ride(Bike b) {
        for (Order o : orders) {
            if (o.bike == b && o.status.equals("1")) {
                return o;
            }
        }
        return null;
    }

    Order rideOf(User u) {
        for (Order o : orders) {
            if (o.user == u && o.status.equals("1")) {
                return o;
            }
        }
        return null;
    }

    Booking bookingOf(Bike b) {
        for (Booking k : bookings.values()) {
            if (k.bike == b) {
                return k;
            }
        }
        return null;
    }

    // ---- formats ----

    static String money(long cents) {
        return (cents < 0 ? "-" : "") + Math.abs(cents) / 100 + "." + String.format("%02d", Math.abs(cents) % 100);
    }

    static String signed(long cents) {
        return (cents >= 0 ? "+" : "") + money(cents);
    }

    /** Cents of a decimal text, or -1 when it is no amount. */
    static long cents(String s) {
        try {
            return new BigDecimal(s.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    String img(String kind) {
        return kind == null ? "" : BASE + "img/" + kind + ".png";
    }

    static String page(Art a) {
        return BASE + "article/" + a.id + ".html";
    }

    // ---- served files ----

    BackendServer.Res resource(String path, BackendServer.Req req) {
        String[] parts = path.split("/");
        if (parts.length == 2 && parts[0].equals("img") && parts[1].endsWith(".png")) {
            byte[] png = png(parts[1].substring(0, parts[1].length() - 4));
            return png == null ? null : new BackendServer.Res(png, "image/png");
        }
        if (parts.length == 2 && parts[0].equals("upload")) {
            return uploads.get(parts[1]);
        }
        if (parts.length == 2 && parts[1].endsWith(".html") && (parts[0].equals("article") || parts[0].equals("merchant"))) {
            int id;
            try {
                id = Integer.parseInt(parts[1].substring(0, parts[1].length() - 5));
            } catch (NumberFormatException e) {
                return null;
            }
            if (parts[0].equals("article")) {
                Art a = articleById.get(id);
                return a == null ? null : html(a.title, "<p>" + esc(a.text) + "</p>");
            }
            for (Merchant m : merchants) {
                if (m.id == id) {
                    return html(m.name, "<p>" + esc(m.text) + "</p>");
                }
            }
            return null;
        }
        if (path.equals("h5/activity")) {
            StringBuilder sb = new StringBuilder("<ul>");
            for (Art a : articles.get("activity")) {
                sb.append("<li><a href=\"").append(page(a)).append("\">").append(esc(a.title)).append("</a></li>");
            }
            return html("活动列表", sb.append("</ul>").toString());
        }
        if (path.equals("h5/exchange")) {
            User u = userByToken(String.valueOf(req.p("token")));
            return html("积分商城", u == null ? "<p>请先登录</p>" : "<p>当前积分：" + u.point + "</p>");
        }
        if (path.equals("h5/invite")) {
            JsonObject s = seed.getAsJsonObject("share");
            return html(str(s, "title"), "<p>" + esc(str(s, "txt")) + "</p><p>邀请码：" + esc(String.valueOf(req.p("code"))) + "</p>");
        }
        if (path.equals("app.apk")) {
            return new BackendServer.Res(apk(), "application/vnd.android.package-archive");
        }
        return null;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "<br>");
    }

    static BackendServer.Res html(String title, String body) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new BackendServer.Res(s.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** A solid square in the kind's colour from seed.json "images". */
    private byte[] png(String kind) {
        JsonElement colour = seed.getAsJsonObject("images").get(kind);
        if (colour == null) {
            return null;
        }
        if (!pngs.containsKey(kind)) {
            BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = im.createGraphics();
            g.setColor(Color.decode(colour.getAsString()));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(im, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            pngs.put(kind, out.toByteArray());
        }
        return pngs.get(kind);
    }

    /** The update package: a small archive naming the configured version. */
    private byte[] apk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The archive holds only version.txt, with no AndroidManifest.xml or code, so Android
        // cannot install it as it would a real update package.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("version.txt");
            entry.setTime(0); // same bytes for the same version
            zip.putNextEntry(entry);
            zip.write(("appand_ver=" + config.get("appand_ver") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
