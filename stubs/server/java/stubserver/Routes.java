// Stand-in for the app's backend: its routes, each answered from the in-memory state (the seed, then what requests changed).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.imageio.ImageIO;

class Routes {
    static final int PAGE = 10;
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    final JsonObject db;
    final Map<String, String> verifies = new HashMap<String, String>(); // captcha vid -> its digits
    final Map<String, String> sms = new HashMap<String, String>(); // phone -> the SMS code sent to it
    String captcha = ""; // the last captcha's digits
    final Random random = new Random();
    final Map<String, byte[]> files = new HashMap<String, byte[]>(); // uploaded pictures by path, served as images
    final Set<String> cleartext = new TreeSet<String>(); // paths asked over plain http, not https
    final Set<String> failing = new TreeSet<String>(); // paths whose next request fails (for tests)

    Routes(JsonObject seed) {
        db = seed;
        long now = new Date().getTime();
        List<JsonObject> timed = all("orders");
        timed.addAll(all("order_logs"));
        for (JsonObject o : timed) {
            for (String t : new String[]{"order", "send", "over", "create"}) {
                if (o.has(t + "_in")) {
                    o.addProperty(t + "_time", sdf.format(new Date(now + o.remove(t + "_in").getAsLong() * 60000)));
                }
            }
        }
    }

    // path: lower case, no trailing slash; p: query and form parameters; token: the "token" header. null = no such route
    JsonObject answer(String path, Map<String, String> p, String token) {
        if (path.equals("/api/version/checkupdate")) {
            return ok(db.get("version"));
        }
        if (path.equals("/api/auth/login")) {
            JsonObject c = find("couriers", "tel", p.containsKey("tel") ? p.get("tel") : p.get("mobile"));
            if (c == null || !s(c, "password").equals(p.get("password"))) {
                return reply(400, "账号或密码错误", null);
            }
            token(c);
            JsonObject d = courier(c);
            d.addProperty("token", s(c, "token"));
            return ok(d);
        }
        if (path.equals("/v4/direction/bicycling")) { // AMap's web service (restapi.amap.com), asked by its search SDK
            return ride(String.valueOf(p.get("origin")), String.valueOf(p.get("destination")));
        }
        if (path.equals("/v3/geocode/geo")) {
            return geocode(String.valueOf(p.get("address")), p.containsKey("city") ? p.get("city") : "");
        }
        switch (path) { // routes used before login
            case "/api/verify/getimageverify": {
                String code = String.valueOf(1000 + random.nextInt(9000));
                String vid = UUID.randomUUID().toString().replace("-", "");
                verifies.put(vid, code);
                captcha = code;
                JsonObject d = new JsonObject();
                d.addProperty("vid", vid);
                d.addProperty("image", "data:image/png;base64," + captcha(code));
                return ok(d);
            }
            case "/api/verify/sendmessage": { // mess_type 1: registration (phone must be new); otherwise a known phone
                String tel = p.containsKey("tel") ? p.get("tel") : "";
                String code = verifies.get(p.get("vid"));
                if (code == null || !code.equals(p.get("image_code"))) {
                    return reply(400, "图形校验码错误", null);
                }
                if (!tel.matches("1\\d{10}")) {
                    return reply(400, "手机号格式不对", null);
                }
                boolean known = find("couriers", "tel", tel) != null;
                if ("1".equals(p.get("mess_type")) == known) {
                    return reply(400, known ? "该手机号已注册" : "该手机号未注册", null);
                }
                verifies.remove(p.get("vid"));
                sms.put(tel, String.valueOf(100000 + random.nextInt(900000)));
                return ok(null);
            }
            case "/api/auth/register": {
                String tel = p.get("tel");
                if (find("couriers", "tel", tel) != null) {
                    return reply(400, "该手机号已注册", null);
                }
                if (tel == null || !sms.containsKey(tel) || !sms.get(tel).equals(p.get("code"))) {
                    return reply(400, "短信验证码错误", null);
                }
                sms.remove(tel);
                int id = 0;
                for (JsonObject c : all("couriers")) {
                    id = Math.max(id, Integer.parseInt(s(c, "user_id")));
                }
                JsonObject c = db.getAsJsonObject("courier_defaults").deepCopy();
                c.addProperty("user_id", String.valueOf(id + 1));
                c.addProperty("tel", tel);
                c.addProperty("password", p.get("password"));
                db.getAsJsonArray("couriers").add(c);
                return ok(null);
            }
            case "/api/auth/forgetpassword":
            case "/api/auth/updateaccount": { // a new password for a known phone, proved by the SMS code; signed out everywhere
                String tel = String.valueOf(p.get("tel"));
                JsonObject c = find("couriers", "tel", tel);
                if (c == null) {
                    return reply(400, "该手机号未注册", null);
                }
                if (!sms.containsKey(tel) || !sms.get(tel).equals(p.get("code"))) {
                    return reply(400, "短信验证码错误", null);
                }
                sms.remove(tel);
                c.addProperty("password", p.get("password"));
                c.remove("token");
                return ok(null);
            }
        }
        JsonObject me = token == null || token.isEmpty() ? null : find("couriers", "token", token);
        if (me == null) {
            return reply(401, "请重新登录", new JsonPrimitive("relogin"));
        }
        String uid = s(me, "user_id");
        List<String> groups = new ArrayList<String>();
        for (JsonObject g : all("groups")) {
            if (g.getAsJsonArray("couriers").contains(new JsonPrimitive(uid))) {
                groups.add(s(g, "group_id"));
            }
        }
        switch (path) {
            case "/api/courier/getcourier":
                return ok(courier(me));
            case "/api/subscribe/getcouriertopic": {
                JsonArray a = new JsonArray();
                a.add("courier_" + uid);
                if (!s(me, "team_id").isEmpty()) {
                    a.add("team_" + s(me, "team_id"));
                }
                for (String g : groups) {
                    a.add("group_" + g);
                }
                return ok(a);
            }
            case "/api/courier/getagency": { // cash collected on delivered orders, still to hand in
                JsonObject d = new JsonObject();
                for (JsonObject o : all("orders")) {
                    JsonObject fee = order(o).getAsJsonObject("deal_pay_fee");
                    if (uid.equals(s(o, "courier_id")) && "6".equals(s(o, "status")) && "1".equals(s(fee, "type"))) {
                        JsonObject a = new JsonObject();
                        a.add("order_id", o.get("order_id"));
                        a.add("trade_no", o.get("trade_no"));
                        a.add("price", fee.get("price"));
                        d.add(s(o, "order_id"), a);
                    }
                }
                return ok(d);
            }
            case "/api/courier/getcouriernotice": {
                JsonArray list = new JsonArray();
                int unread = 0;
                for (JsonObject n : mine("notices", uid)) {
                    list.add(n);
                    unread += "0".equals(s(n, "status")) ? 1 : 0;
                }
                JsonObject d = new JsonObject();
                d.addProperty("no_read_count", unread);
                d.add("list", list);
                return ok(d);
            }
            case "/api/courier/checkcollectauth": {
                JsonObject d = new JsonObject();
                d.add("collect_auth", me.get("collect_auth"));
                return ok(d);
            }
            case "/api/courier/getgroups": {
                JsonArray a = new JsonArray();
                for (String id : groups) {
                    JsonObject g = find("groups", "group_id", id);
                    JsonObject q = new JsonObject();
                    q.addProperty("group_id", id);
                    q.addProperty("group_name", s(g, "group_name"));
                    q.addProperty("team_name", s(find("teams", "team_id", s(g, "team_id")), "team_name"));
                    int n = 0;
                    for (JsonObject o : all("orders")) {
                        n += "2".equals(s(o, "status")) && id.equals(s(o, "group_id")) ? 1 : 0;
                    }
                    q.addProperty("order_count", String.valueOf(n));
                    a.add(q);
                }
                return ok(a);
            }
            case "/api/courier/getcourierorders": { // assigned to me, waiting for my accept
                List<JsonObject> l = new ArrayList<JsonObject>();
                for (JsonObject o : all("orders")) {
                    if ("3".equals(s(o, "status")) && uid.equals(s(o, "courier_id"))) {
                        l.add(o);
                    }
                }
                return ok(page(l, p));
            }
            case "/api/courier/getgroupsorders": { // open to grab in my groups
                List<JsonObject> l = new ArrayList<JsonObject>();
                for (JsonObject o : all("orders")) {
                    if ("2".equals(s(o, "status")) && groups.contains(s(o, "group_id"))) {
                        l.add(o);
                    }
                }
                return ok(page(l, p));
            }
            case "/api/courier/getmerchants": { // my team's merchants with orders to collect (status 2, nobody's yet), and how many
                JsonArray a = new JsonArray();
                for (JsonObject m : all("merchants")) {
                    int n = 0;
                    for (JsonObject o : all("orders")) {
                        n += "2".equals(s(o, "status")) && s(m, "merchant_id").equals(s(o, "merchant_id")) ? 1 : 0;
                    }
                    if (n > 0 && s(me, "team_id").equals(s(m, "team_id"))) {
                        JsonObject d = m.deepCopy();
                        d.addProperty("order_count", String.valueOf(n));
                        a.add(d);
                    }
                }
                return ok(a);
            }
            // pick-up: orders waiting at my team's merchants, collected by hand, scan or typed number; taking over a teammate's order
            case "/api/courier/getmerchantorders": { // by trade_no, by idx (the order number, order_no) or by team_id and merchant_id
                JsonObject m = find("merchants", "merchant_id", p.get("merchant_id"));
                JsonArray a = new JsonArray();
                for (JsonObject o : all("orders")) {
                    boolean hit = p.containsKey("trade_no") ? p.get("trade_no").equals(s(o, "trade_no"))
                            : p.containsKey("idx") ? p.get("idx").equals(s(order(o), "order_no"))
                            : m != null && s(m, "merchant_id").equals(s(o, "merchant_id")) && s(m, "team_id").equals(p.get("team_id"));
                    if (hit && waiting(o, me)) {
                        a.add(order(o));
                    }
                }
                if (a.size() == 0 && (p.containsKey("trade_no") || p.containsKey("idx"))) {
                    return reply(400, "没有找到待取的订单", null);
                }
                return ok(a);
            }
            case "/api/courier/collectorder":
            case "/api/courier/collectorders": { // order_id, or order_ids a,b,c: all become mine, 取单中 (4), or none does
                if (!"1".equals(s(me, "collect_auth"))) {
                    return reply(400, "您没有收单权限", null);
                }
                List<JsonObject> l = new ArrayList<JsonObject>();
                for (String id : String.valueOf(p.containsKey("order_ids") ? p.get("order_ids") : p.get("order_id")).split(",")) {
                    JsonObject o = find("orders", "order_id", id);
                    if (o == null || !waiting(o, me)) {
                        return reply(400, "订单" + id + "已被收取或不存在", null);
                    }
                    l.add(o);
                }
                for (JsonObject o : l) {
                    o.addProperty("courier_id", uid);
                    o.addProperty("status", "4");
                }
                return reply(200, "收单成功", null);
            }
            case "/api/order/scantransferorder": { // the order a teammate is picking up or delivering (4, 5) becomes mine
                JsonObject o = find("orders", "trade_no", p.get("trade_no"));
                if (o == null) {
                    return reply(400, "订单不存在", null);
                }
                if (uid.equals(s(o, "courier_id"))) {
                    return reply(400, "该订单已是您的订单", null);
                }
                JsonObject from = find("couriers", "user_id", s(o, "courier_id"));
                if (from == null || !s(me, "team_id").equals(s(from, "team_id")) || !("4".equals(s(o, "status")) || "5".equals(s(o, "status")))) {
                    return reply(400, "该订单不能转给您", null);
                }
                o.addProperty("courier_id", uid);
                o.addProperty("transfer_from", s(from, "user_id"));
                o.addProperty("transfer_mark", "1");
                return reply(200, "接单成功", null);
            }
            case "/api/courier/getteamcouriers": { // my teammates who are taking orders
                JsonArray a = new JsonArray();
                for (JsonObject c : all("couriers")) {
                    if (!uid.equals(s(c, "user_id")) && s(me, "team_id").equals(s(c, "team_id")) && "0".equals(s(c, "state"))) {
                        JsonObject t = new JsonObject();
                        t.add("user_id", c.get("user_id"));
                        t.add("user_name", c.get("user_name"));
                        t.add("tel", c.get("tel"));
                        a.add(t);
                    }
                }
                return ok(a);
            }
            case "/api/order/transferorder": { // order_id: one id or a comma list; each waits in the teammate's assigned list (3) until he accepts or refuses
                JsonObject to = find("couriers", "user_id", p.get("courier_id"));
                if (to == null || uid.equals(s(to, "user_id")) || !s(me, "team_id").equals(s(to, "team_id"))) {
                    return reply(400, "请选择同队的配送员", null);
                }
                List<JsonObject> l = new ArrayList<JsonObject>();
                for (String id : String.valueOf(p.get("order_id")).split(",", -1)) {
                    JsonObject o = find("orders", "order_id", id);
                    if (o == null) {
                        return reply(400, "订单" + id + "不存在", null);
                    }
                    if (!uid.equals(s(o, "courier_id")) || !("4".equals(s(o, "status")) || "5".equals(s(o, "status")))) {
                        return reply(400, "订单" + id + "不能转出", null);
                    }
                    l.add(o);
                }
                for (JsonObject o : l) {
                    JsonObject was = o.deepCopy(); // the order as it was, for a refusal
                    o.addProperty("courier_id", s(to, "user_id"));
                    o.addProperty("transfer_from", uid);
                    o.addProperty("transfer_mark", "1");
                    o.addProperty("status", "3");
                    o.add("transfer_back", was);
                    log(o, s(me, "user_name") + "把订单转给" + s(to, "user_name"));
                }
                return reply(200, "转单成功", null);
            }
            // my orders
            case "/api/order/getorder": { // mine by status list, archive flag (file, default 0) and search text; status 8: those I transferred out
                List<String> st = Arrays.asList(String.valueOf(p.get("status")).split(","));
                String file = p.containsKey("file") ? p.get("file") : "0";
                String q = p.containsKey("search") ? p.get("search") : "";
                List<JsonObject> l = new ArrayList<JsonObject>();
                for (JsonObject o : all("orders")) {
                    JsonObject r = order(o);
                    if (uid.equals(s(o, "transfer_from")) && !uid.equals(s(o, "courier_id"))) {
                        r.addProperty("status", "8");
                    } else if (!uid.equals(s(o, "courier_id"))) {
                        continue;
                    }
                    String text = s(r, "trade_no") + s(r, "order_mark") + s(r, "get_name") + s(r, "customer_name") + s(r, "customer_tel") + s(r, "customer_address") + s(r, "order_content");
                    if (st.contains(s(r, "status")) && file.equals(s(r, "courier_file")) && text.contains(q)) {
                        l.add(r);
                    }
                }
                return ok(page(l, p));
            }
            case "/api/order/updateorder": { // status 4: grab (2, my group) or accept (3); 5: picked up (4); 6: delivered (5); file 1: archive a delivered one
                JsonObject o = find("orders", "order_id", p.get("order_id"));
                if (o == null) {
                    return reply(400, "订单不存在", null);
                }
                String from = s(o, "status");
                String to = String.valueOf(p.get("status"));
                boolean mine = uid.equals(s(o, "courier_id"));
                if ("1".equals(p.get("file"))) {
                    if (!mine || !"6".equals(from)) {
                        return reply(400, "订单未送达，不能归档", null);
                    }
                    o.addProperty("courier_file", "1");
                    log(o, "订单已归档");
                    return reply(200, "操作成功", null);
                }
                if ("4".equals(to) && "2".equals(from) && groups.contains(s(o, "group_id")) || "4".equals(to) && "3".equals(from) && mine) {
                    if (o.has("transfer_back")) { // a transfer accepted: back at the state it had
                        to = s(o.remove("transfer_back").getAsJsonObject(), "status");
                    }
                    o.addProperty("courier_id", uid);
                    log(o, "配送员" + s(me, "user_name") + "已接单");
                } else if (mine && ("5".equals(to) && "4".equals(from) || "6".equals(to) && "5".equals(from))) {
                    log(o, "5".equals(to) ? "配送员" + s(me, "user_name") + "已取货，配送中" : "订单已送达");
                } else {
                    return reply(400, "2".equals(from) || p.containsKey("group_id") ? "该订单已被抢" : "订单状态已改变，请刷新", null);
                }
                o.addProperty("status", to);
                if ("6".equals(to)) {
                    o.addProperty("over_time", sdf.format(new Date()));
                }
                return reply(200, "操作成功", null);
            }
            case "/api/order/courierarrive": {
                JsonObject o = find("orders", "order_id", p.get("order_id"));
                if (o == null || !uid.equals(s(o, "courier_id")) || !"4".equals(s(o, "status"))) {
                    return reply(400, "订单状态已改变，请刷新", null);
                }
                o.addProperty("arrive_times", new Date().getTime() / 1000);
                log(o, "配送员" + s(me, "user_name") + "已到店");
                return reply(200, "操作成功", null);
            }
            case "/api/order/denyorder": { // withdraw: an order of mine not yet delivered
                JsonObject o = find("orders", "order_id", p.get("order_id"));
                if (o == null || !uid.equals(s(o, "courier_id")) || !Arrays.asList("3", "4", "5").contains(s(o, "status"))) {
                    return reply(400, "该订单不能撤回", null);
                }
                if ("3".equals(s(o, "status")) && o.has("transfer_back")) { // a transfer refused: back to its sender as it was
                    JsonObject was = o.remove("transfer_back").getAsJsonObject();
                    for (String k : new ArrayList<String>(o.keySet())) {
                        o.remove(k);
                    }
                    for (Map.Entry<String, JsonElement> e : was.entrySet()) {
                        o.add(e.getKey(), e.getValue());
                    }
                    log(o, "配送员" + s(me, "user_name") + "拒绝了转单");
                    return reply(200, "已拒绝转单", null);
                }
                o.addProperty("status", "7");
                o.addProperty("over_time", sdf.format(new Date()));
                log(o, "配送员" + s(me, "user_name") + "撤回了订单");
                return reply(200, "撤回成功", null);
            }
            case "/api/tp/getorderlog": { // placed, then every logged action
                JsonObject o = find("orders", "trade_no", p.get("trade_no"));
                JsonArray a = new JsonArray();
                if (o != null) {
                    JsonObject placed = new JsonObject();
                    placed.addProperty("content", "商家已下单");
                    placed.add("create_time", o.get("order_time"));
                    a.add(placed);
                }
                for (JsonObject g : all("order_logs")) {
                    if (s(g, "trade_no").equals(p.get("trade_no"))) {
                        a.add(g);
                    }
                }
                return ok(a);
            }
            case "/api/teamcourier/getcourierrelateteams": {
                JsonArray a = new JsonArray();
                for (JsonElement id : me.getAsJsonArray("relate_teams")) {
                    JsonObject t = find("teams", "team_id", id.getAsString());
                    JsonObject q = new JsonObject();
                    for (String k : new String[]{"team_id", "team_name", "tel", "address"}) {
                        q.add(k, t.get(k));
                    }
                    a.add(q);
                }
                return ok(a);
            }
            case "/api/teamcourier/cancelcourierrelateteam":
                if (!me.getAsJsonArray("relate_teams").remove(new JsonPrimitive(String.valueOf(p.get("team_id"))))) {
                    return reply(400, "未与该团队合作", null);
                }
                return ok(null);
            // profile, tracking, account
            case "/api/courier/updatecourier": // 接单 (state 0 / -1) or the profile; an empty field stays as it was
                for (String k : new String[]{"state", "user_name", "sex", "province", "city", "area", "address", "tag", "photo"}) {
                    if (p.containsKey(k) && !p.get(k).isEmpty()) {
                        me.addProperty(k, p.get(k));
                    }
                }
                return ok(null);
            case "/api/area/getareainfo":
                return ok(db.get("areas"));
            case "/api/trackpoint/putpoint": { // a location fix while taking orders, kept as the courier's track
                JsonObject t = new JsonObject();
                t.addProperty("courier_id", uid);
                for (String k : new String[]{"lon", "lat", "tel", "power", "gateTime"}) {
                    t.addProperty(k, p.get(k));
                }
                db.getAsJsonArray("tracks").add(t);
                return ok(null);
            }
            // notices and customer notification
            case "/api/courier/getorderinfobytradeno": {
                JsonObject o = find("orders", "trade_no", p.get("trade_no"));
                if (o == null || !uid.equals(s(o, "courier_id")) && !uid.equals(s(o, "transfer_from"))) {
                    return reply(400, "订单不存在", null);
                }
                return ok(order(o));
            }
            case "/api/courier/couriersetnoticestatus": {
                JsonObject n = find("notices", "notice_id", p.get("notice_id"));
                if (n == null || !uid.equals(s(n, "courier_id"))) {
                    return reply(400, "消息不存在", null);
                }
                n.addProperty("status", "1");
                return ok(null);
            }
            case "/api/courier/delallreadnotice": {
                JsonArray left = new JsonArray();
                for (JsonObject n : all("notices")) {
                    if (!uid.equals(s(n, "courier_id")) || !"1".equals(s(n, "status"))) {
                        left.add(n);
                    }
                }
                db.add("notices", left);
                return ok(null);
            }
            case "/api/notify/getcouriertemps": { // the courier's chosen templates, in their order
                JsonArray a = new JsonArray();
                for (String id : s(me, "temp_ids").split(",")) {
                    if (find("templates", "id", id) != null) {
                        a.add(find("templates", "id", id));
                    }
                }
                return ok(a);
            }
            case "/api/notify/getalltempsatcourier": { // every template, mark 1 = chosen
                JsonArray a = new JsonArray();
                List<String> mine = Arrays.asList(s(me, "temp_ids").split(","));
                for (JsonObject t : all("templates")) {
                    JsonObject d = t.deepCopy();
                    d.addProperty("mark", mine.contains(s(t, "id")) ? 1 : 0);
                    a.add(d);
                }
                return ok(a);
            }
            case "/api/notify/setcouriertemps": { // temp_ids: at most 3 distinct templates, "" = none
                List<String> ids = new ArrayList<String>();
                for (String id : String.valueOf(p.get("temp_ids")).split(",")) {
                    if (!id.isEmpty() && (find("templates", "id", id) == null || ids.contains(id))) {
                        return reply(400, "模板有误", null);
                    }
                    if (!id.isEmpty()) {
                        ids.add(id);
                    }
                }
                if (ids.size() > 3) {
                    return reply(400, "最多选择3个模板", null);
                }
                me.addProperty("temp_ids", String.join(",", ids));
                return ok(null);
            }
            case "/api/notify/sendnotifybyorder": // tels: order_id:tel,...; each call's result, and the order's notify state
            case "/api/notify/sendnotifybytel": { // tels: tel,...
                JsonObject t = find("templates", "id", p.get("temp_id"));
                if (t == null) {
                    return reply(400, "请选择模板", null);
                }
                boolean byOrder = path.endsWith("byorder");
                List<JsonObject> orders = new ArrayList<JsonObject>();
                for (String tel : String.valueOf(p.get("tels")).split(",")) {
                    JsonObject o = byOrder ? find("orders", "order_id", tel.split(":")[0]) : null;
                    if (byOrder && (o == null || !uid.equals(s(o, "courier_id")) || !tel.endsWith(":" + s(o, "customer_tel")))) {
                        return reply(400, "订单不存在", null);
                    }
                    orders.add(o);
                }
                JsonArray result = new JsonArray();
                String[] tels = String.valueOf(p.get("tels")).split(",");
                for (int i = 0; i < tels.length; i++) {
                    JsonObject o = orders.get(i);
                    String tel = byOrder ? s(o, "customer_tel") : tels[i];
                    boolean sent = notify(uid, byOrder ? s(o, "customer_name") : "", tel, s(t, "content"));
                    if (byOrder) {
                        o.addProperty("notify", sent ? "1" : "2");
                    }
                    JsonObject r = new JsonObject();
                    r.addProperty("tel", tel);
                    r.addProperty("code", sent ? 1 : 0);
                    result.add(r);
                }
                JsonObject d = new JsonObject();
                d.add("result", result);
                return ok(d);
            }
            case "/api/notify/getnotifylogs": { // my notification log, newest first, 15 a page
                List<JsonObject> l = mine("logs", uid);
                Collections.sort(l, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        int c = s(b, "create_time").compareTo(s(a, "create_time"));
                        return c != 0 ? c : Integer.parseInt(s(b, "id")) - Integer.parseInt(s(a, "id"));
                    }
                });
                JsonObject d = new JsonObject();
                d.add("list", slice(l, p, 15));
                return ok(d);
            }
            case "/api/notify/repeatsendnotify": { // a failed call not yet resent: marked resent, called again as a new log
                JsonObject g = find("logs", "id", p.get("log_id"));
                if (g == null || !uid.equals(s(g, "courier_id")) || !"0".equals(s(g, "code")) || !"0".equals(s(g, "mark"))) {
                    return reply(400, "该记录不能重发", null);
                }
                g.addProperty("mark", "1");
                return notify(uid, s(g, "nick"), s(g, "tel"), s(g, "backup")) ? ok(null) : reply(400, "号码无法接通", null);
            }
            // new orders
            case "/api/courier/getgrouporders": { // open to grab in one of my groups
                String gid = String.valueOf(p.get("group_id"));
                if (!groups.contains(gid)) {
                    return reply(400, "您不在该群", null);
                }
                List<JsonObject> l = new ArrayList<JsonObject>();
                for (JsonObject o : all("orders")) {
                    if ("2".equals(s(o, "status")) && gid.equals(s(o, "group_id"))) {
                        l.add(o);
                    }
                }
                return ok(page(l, p));
            }
            // money, statistics, teams
            case "/api/account/getaccountlogs": { // my account log, 15 a page, and my balance
                JsonObject d = new JsonObject();
                d.add("list", slice(mine("account_logs", uid), p, 15));
                JsonObject account = new JsonObject();
                account.add("balance", me.get("balance"));
                d.add("account", account);
                return ok(d);
            }
            case "/api/account/getapppayparams": { // WeChat's pay parameters for a top-up of price yuan; paid only when WeChat says so
                String price = String.valueOf(p.get("price"));
                if (!price.matches("\\d{1,5}(\\.\\d{1,2})?") || Double.parseDouble(price) <= 0) {
                    return reply(400, "充值金额不正确", null);
                }
                JsonObject d = new JsonObject();
                d.addProperty("partnerid", "1900000109");
                // WeChat Pay issues prepay ids through its unified order API. This stub instead
                // composes one locally from the current time, the courier id and the price. It
                // also uses a fixed partnerid, so the values only have meaning to this stub and
                // not to WeChat.
                d.addProperty("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + uid + "_" + price);
                d.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                d.addProperty("timestamp", String.valueOf(new Date().getTime() / 1000));
                StringBuilder sign = new StringBuilder();
                for (String k : new String[]{"noncestr", "partnerid", "prepayid", "timestamp"}) {
                    sign.append(k).append('=').append(s(d, k)).append('&');
                }
                d.addProperty("sign", md5(sign + "package=Sign=WXPay&key=runfast").toUpperCase());
                return ok(d);
            }
            case "/api/team/getcompensationlog": { // my wage settlements, newest first, 10 a page
                JsonArray a = slice(mine("compensations", uid), p, PAGE);
                for (JsonElement e : a) {
                    e.getAsJsonObject().addProperty("team_name", s(find("teams", "team_id", s(e.getAsJsonObject(), "team_id")), "team_name"));
                }
                JsonObject d = new JsonObject();
                d.add("list", a);
                return ok(d);
            }
            case "/api/courier/getorderstatbyday": { // my orders of the day: counts by status, the ones I transferred out, sums of the ones still mine
                String day = String.valueOf(p.get("day"));
                int[] n = new int[9]; // by status; n[0]: transferred out
                double[] sum = new double[7];
                int count = 0;
                for (JsonObject o : all("orders")) {
                    boolean out = uid.equals(s(o, "transfer_from")) && !uid.equals(s(o, "courier_id"));
                    if (!s(o, "order_time").startsWith(day + " ") || !(out || uid.equals(s(o, "courier_id")))) {
                        continue;
                    }
                    JsonObject r = order(o);
                    int status = out ? 0 : Integer.parseInt(s(r, "status"));
                    n[status]++;
                    count++;
                    if (status >= 3 && status <= 6) {
                        double price = Double.parseDouble(s(r, "order_price"));
                        double fee = Double.parseDouble(s(r, "origin_courier_pay_fee"));
                        JsonObject deal = r.getAsJsonObject("deal_pay_fee");
                        sum[0] += price;
                        if ("1".equals(s(deal, "type"))) {
                            sum[2] += Double.parseDouble(s(deal, "price")); // collected in cash
                        } else {
                            sum[1] += price;
                        }
                        sum[3] += fee;
                        sum["2".equals(s(r, "pay_type")) ? 5 : "3".equals(s(r, "pay_type")) ? 6 : 4] += fee;
                    }
                }
                JsonObject d = new JsonObject();
                d.addProperty("order_count", count);
                String[] counts = {"transfer_count", "", "", "wait_get_count", "get_count", "send_count", "over_count", "repeal_count"};
                for (int i = 0; i < counts.length; i++) {
                    if (!counts[i].isEmpty()) {
                        d.addProperty(counts[i], n[i]);
                    }
                }
                String[] sums = {"order_total", "online_total", "agent_total", "all_fee_total", "dc_online_fee", "dc_fund_fee", "dc_after_fee"};
                for (int i = 0; i < sums.length; i++) {
                    d.addProperty(sums[i], String.format(Locale.US, "%.2f", sum[i]));
                }
                return ok(d);
            }
            case "/api/team/getnearteam": { // teams by distance from me, 10 a page; connected "0" = not working with me
                List<JsonObject> l = all("teams");
                final String at = s(me, "tag");
                l.sort(new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Double.compare(distance(at, s(a, "tag")), distance(at, s(b, "tag")));
                    }
                });
                JsonArray a = new JsonArray();
                for (JsonElement e : slice(l, p, PAGE)) {
                    JsonObject t = e.getAsJsonObject();
                    JsonObject q = new JsonObject();
                    for (String k : new String[]{"team_id", "team_name", "photo", "address"}) {
                        q.add(k, t.get(k));
                    }
                    int merchants = 0, couriers = 0;
                    for (JsonObject m : all("merchants")) {
                        merchants += s(m, "team_id").equals(s(t, "team_id")) ? 1 : 0;
                    }
                    for (JsonObject c : all("couriers")) {
                        couriers += s(c, "team_id").equals(s(t, "team_id")) ? 1 : 0;
                    }
                    q.addProperty("merchant_count", String.valueOf(merchants));
                    q.addProperty("courier_count", String.valueOf(couriers));
                    q.addProperty("connected", me.getAsJsonArray("relate_teams").contains(t.get("team_id")) ? "1" : "0");
                    a.add(q);
                }
                JsonObject d = new JsonObject();
                d.add("list", a);
                return ok(d);
            }
            case "/api/common/connect": { // type 1 (from the QR screen) or 2 (a courier without a team): work with the team object_id
                JsonObject t = find("teams", "team_id", p.get("object_id"));
                if (t == null || !("1".equals(p.get("type")) || "2".equals(p.get("type")))) {
                    return reply(400, "没有这个团队", null);
                }
                if (me.getAsJsonArray("relate_teams").contains(t.get("team_id"))) {
                    return reply(400, "已与该团队合作", null);
                }
                me.getAsJsonArray("relate_teams").add(t.get("team_id"));
                return ok(null);
            }
            case "/uploadforkindeditor.php": { // kindeditor's upload script (file imgFile, folder dir): its own reply, no envelope
                JsonObject r = new JsonObject();
                if (!p.containsKey("imgFile")) {
                    r.addProperty("error", 1);
                    r.addProperty("message", "请选择文件");
                    return r;
                }
                String url = "/uploads/" + (p.containsKey("dir") ? p.get("dir") : "image") + "/" + UUID.randomUUID().toString().replace("-", "") + ".png";
                files.put(url, p.get("imgFile").getBytes(StandardCharsets.ISO_8859_1));
                r.addProperty("error", 0);
                r.addProperty("url", url);
                return r;
            }
        }
        return null;
    }

    // the order's page (show_order/<trade_no>, opened in the browser from the scan dialog): null for an unknown number
    String orderPage(String tradeNo) {
        JsonObject o = find("orders", "trade_no", tradeNo);
        if (o == null) {
            return null;
        }
        JsonObject r = order(o);
        String[] states = {"", "", "待抢单", "待接收", "取单中", "配送中", "已送达", "已撤回"};
        return "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>订单" + tradeNo + "</title></head>\n<body>\n"
                + "<h3>订单" + tradeNo + "</h3>\n<p>状态：" + states[Integer.parseInt(s(r, "status"))] + "</p>\n"
                + "<p>商家：" + s(r, "get_name") + " " + s(r, "get_address") + "</p>\n"
                + "<p>客户：" + s(r, "customer_name") + " " + s(r, "customer_address") + "</p>\n</body>\n</html>\n";
    }

    // AMap's ride route from origin to destination ("lng,lat"): one straight step, its great-circle metres at 15 km/h
    static JsonObject ride(String origin, String destination) {
        // Real AMap bicycling routes follow the road network and return several steps, each with
        // its road, actions and a detailed polyline. This stub returns a single straight step from
        // origin to destination. Its distance is the haversine great-circle distance on a 6371 km
        // sphere. Its duration assumes a steady 15 km/h (15 / 3.6 ≈ 4.1667 m/s), so 1500 m gives
        // round(1500 / 4.1667) = 360 s.
        String[] a = origin.split(","), b = destination.split(",");
        double lng1 = Math.toRadians(Double.parseDouble(a[0])), lat1 = Math.toRadians(Double.parseDouble(a[1]));
        double lng2 = Math.toRadians(Double.parseDouble(b[0])), lat2 = Math.toRadians(Double.parseDouble(b[1]));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
        long metres = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
        long seconds = Math.round(metres / (15 / 3.6));
        double bearing = Math.toDegrees(Math.atan2(Math.sin(lng2 - lng1) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1)));
        // The bearing is folded into 0–360° and rounded to the nearest of eight 45° sectors. For
        // example, 100° gives round(100 / 45) = 2, which is 东. Real AMap reports each step's
        // orientation along the road it takes.
        String orientation = new String[]{"北", "东北", "东", "东南", "南", "西南", "西", "西北"}[(int) Math.round((bearing + 360) % 360 / 45) % 8];
        JsonObject step = new JsonObject();
        step.addProperty("instruction", "向" + orientation + "骑行" + metres + "米到达目的地");
        step.addProperty("road", "");
        step.addProperty("distance", metres);
        step.addProperty("orientation", orientation);
        step.addProperty("duration", seconds);
        step.addProperty("polyline", origin + ";" + destination);
        step.addProperty("action", "");
        step.addProperty("assistant_action", "到达目的地");
        JsonObject path = new JsonObject();
        path.addProperty("distance", metres);
        path.addProperty("duration", seconds);
        path.add("steps", new JsonArray());
        path.getAsJsonArray("steps").add(step);
        JsonObject d = new JsonObject();
        d.addProperty("origin", origin);
        d.addProperty("destination", destination);
        d.add("paths", new JsonArray());
        d.getAsJsonArray("paths").add(path);
        JsonObject r = new JsonObject();
        r.add("data", d);
        r.addProperty("errcode", 0);
        r.addProperty("errmsg", "OK");
        return r;
    }

    // AMap's geocoding: the longest known place with coordinates (merchants, teams, couriers, orders' pickup and customer) the address names
    JsonObject geocode(String address, String city) {
        // Real AMap geocoding resolves arbitrary addresses. This stub only matches an address that
        // contains an address already held in its state, and it picks the longest such match. Any
        // other address still gets status "1" and info OK, but with count "0" and an empty
        // geocodes list.
        String[] best = null; // its address and "lng,lat"
        for (String[] t : new String[][]{{"merchants", "address", "tag"}, {"teams", "address", "tag"}, {"couriers", "address", "tag"},
                {"orders", "get_address", "get_tag"}, {"orders", "customer_address", "customer_tag"}}) {
            for (JsonObject o : all(t[0])) {
                String known = s(o, t[1]);
                if (!known.isEmpty() && !s(o, t[2]).isEmpty() && address.contains(known) && (best == null || known.length() > best[0].length())) {
                    best = new String[]{known, s(o, t[2])};
                }
            }
        }
        JsonArray a = new JsonArray();
        // Province and adcode are filled only when the city parameter equals a city name listed
        // under a known province. A district is filled only when the address starts with one of
        // that city's district names. Otherwise these fields stay empty strings, unlike real AMap,
        // which derives them from the address itself.
        if (best != null) { // province, city and district from the areas the state knows: the city asked for, the district the address names
            String province = "", adcode = "", district = "";
            JsonObject areas = db.getAsJsonObject("areas");
            for (Map.Entry<String, JsonElement> e : areas.getAsJsonObject("city").entrySet()) {
                for (JsonElement c : e.getValue().getAsJsonArray()) {
                    if (!city.isEmpty() && city.equals(s(c.getAsJsonObject(), "area_name")) && areas.getAsJsonObject("province").has(e.getKey())) {
                        province = area(e.getKey());
                        adcode = s(c.getAsJsonObject(), "area_id");
                    }
                }
            }
            for (JsonElement c : areas.getAsJsonObject("city").has(adcode) ? areas.getAsJsonObject("city").getAsJsonArray(adcode) : new JsonArray()) {
                if (address.startsWith(s(c.getAsJsonObject(), "area_name"))) {
                    district = s(c.getAsJsonObject(), "area_name");
                    adcode = s(c.getAsJsonObject(), "area_id");
                }
            }
            JsonObject g = new JsonObject();
            g.addProperty("formatted_address", province + (city.equals(province) ? "" : city) + address);
            g.addProperty("province", province);
            g.addProperty("city", city);
            g.addProperty("district", district);
            g.addProperty("adcode", adcode);
            g.addProperty("location", best[1]);
            g.addProperty("level", "兴趣点");
            a.add(g);
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", "1");
        r.addProperty("info", "OK");
        r.addProperty("infocode", "10000");
        r.addProperty("count", String.valueOf(a.size()));
        r.add("geocodes", a);
        return r;
    }

    // waiting for pickup, as getMerchants counts them: nobody's yet (status 2), at a merchant of my team
    boolean waiting(JsonObject o, JsonObject me) {
        return "2".equals(s(o, "status")) && s(me, "team_id").equals(s(find("merchants", "merchant_id", s(o, "merchant_id")), "team_id"));
    }

    // for tests: "captcha" (the last captcha's digits), "sms:<phone>" (the code sent to it), "cleartext" (the paths asked
    // over plain http), or a part of the state as JSON
    String state(String name) {
        if (name.equals("captcha")) {
            return captcha;
        }
        if (name.equals("cleartext")) {
            return cleartext.toString();
        }
        return name.startsWith("sms:") ? sms.get(name.substring(4)) : db.get(name).toString();
    }

    // one voice notification: logged for the courier; a malformed or unreachable number fails
    boolean notify(String uid, String nick, String tel, String content) {
        boolean sent = tel.matches("1\\d{10}") && !db.getAsJsonArray("notify_fail_tels").contains(new JsonPrimitive(tel));
        int id = 0;
        for (JsonObject g : all("logs")) {
            id = Math.max(id, Integer.parseInt(s(g, "id")));
        }
        JsonObject g = new JsonObject();
        g.addProperty("id", String.valueOf(id + 1));
        g.addProperty("courier_id", uid);
        g.addProperty("nick", nick);
        g.addProperty("tel", tel);
        g.addProperty("create_time", sdf.format(new Date()));
        g.addProperty("backup", content);
        g.addProperty("code", sent ? "1" : "0");
        g.addProperty("mark", "0");
        db.getAsJsonArray("logs").add(g);
        return sent;
    }

    // the captcha picture as base64 PNG: its digits drawn in seven segments
    String captcha(String code) {
        int[][] segments = {{0, 0, 12, 2}, {10, 0, 2, 12}, {10, 10, 2, 12}, {0, 20, 12, 2}, {0, 10, 2, 12}, {0, 0, 2, 12}, {0, 10, 12, 2}};
        int[] digits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 80 * 30; i++) {
            img.setRGB(i % 80, i / 80, 0xffffff);
        }
        for (int i = 0; i < code.length(); i++) {
            for (int k = 0; k < 7; k++) {
                if ((digits[code.charAt(i) - '0'] >> k & 1) == 1) {
                    int[] r = segments[k];
                    for (int x = 0; x < r[2]; x++) {
                        for (int y = 0; y < r[3]; y++) {
                            img.setRGB(6 + i * 18 + r[0] + x, 4 + r[1] + y, 0x1e90ff);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    // an entry of the order's log (getOrderLog)
    void log(JsonObject o, String content) {
        JsonObject g = new JsonObject();
        g.add("trade_no", o.get("trade_no"));
        g.addProperty("content", content);
        g.addProperty("create_time", sdf.format(new Date()));
        db.getAsJsonArray("order_logs").add(g);
    }

    String token(JsonObject c) {
        c.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return s(c, "token");
    }

    // the courier as the app reads it: no password or token, area names, team
    JsonObject courier(JsonObject c) {
        JsonObject d = c.deepCopy();
        d.remove("password");
        d.remove("token");
        d.addProperty("province_name", area(s(c, "province")));
        d.addProperty("city_name", area(s(c, "city")));
        d.addProperty("area_name", area(s(c, "area")));
        d.addProperty("teams", s(c, "team_id").isEmpty() ? "0" : "1");
        d.addProperty("team_name", s(find("teams", "team_id", s(c, "team_id")), "team_name"));
        return d;
    }

    String area(String id) {
        JsonObject a = db.getAsJsonObject("areas");
        if (a.getAsJsonObject("province").has(id)) {
            return a.getAsJsonObject("province").get(id).getAsString();
        }
        for (Map.Entry<String, JsonElement> e : a.getAsJsonObject("city").entrySet()) {
            for (JsonElement c : e.getValue().getAsJsonArray()) {
                if (id.equals(s(c.getAsJsonObject(), "area_id"))) {
                    return s(c.getAsJsonObject(), "area_name");
                }
            }
        }
        return "";
    }

    // the order as the app reads it (AllorderInfo): defaults, merchant, group, courier, custom as a string, seconds left
    JsonObject order(JsonObject o) {
        JsonObject r = db.getAsJsonObject("order_defaults").deepCopy();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            r.add(e.getKey(), e.getValue().deepCopy());
        }
        r.remove("transfer_back"); // the stand-in's own copy for a refused transfer
        JsonObject m = find("merchants", "merchant_id", s(o, "merchant_id"));
        if (m != null) {
            r.addProperty("get_name", s(m, "name"));
            r.addProperty("get_tel", s(m, "tel"));
            r.addProperty("get_address", s(m, "address"));
            r.addProperty("get_tag", s(m, "tag"));
        }
        r.addProperty("group_name", s(find("groups", "group_id", s(r, "group_id")), "group_name"));
        r.addProperty("team_name", s(find("teams", "team_id", s(r, "team_id")), "team_name"));
        JsonObject c = find("couriers", "user_id", s(r, "courier_id"));
        r.addProperty("courier_name", s(c, "user_name"));
        r.addProperty("courier_tel", s(c, "tel"));
        if (!r.has("order_no")) {
            r.add("order_no", r.get("trade_no"));
        }
        if (r.get("custom").isJsonArray()) {
            r.addProperty("custom", r.get("custom").toString());
        }
        try {
            if (Arrays.asList("6", "7", "8").contains(s(r, "status"))) { // done: the time it took
                String end = r.has("over_time") ? s(r, "over_time") : s(r, "send_time");
                r.addProperty("timeout_times", (sdf.parse(end).getTime() - sdf.parse(s(r, "order_time")).getTime()) / 1000);
            } else if (!o.has("timeout_times")) { // an order saying timeout_times 0 has no deadline (the app counts from send_time)
                r.addProperty("timeout_times", (sdf.parse(s(r, "send_time")).getTime() - new Date().getTime()) / 1000);
            }
        } catch (ParseException e) {
            r.addProperty("timeout_times", 0);
        }
        return r;
    }

    // page p.page (from 1) of size items, as they are
    static JsonArray slice(List<JsonObject> l, Map<String, String> p, int size) {
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < l.size() && i < page * size; i++) {
            a.add(l.get(i).deepCopy());
        }
        return a;
    }

    // the rows of a table that belong to courier uid
    List<JsonObject> mine(String name, String uid) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject o : all(name)) {
            if (uid.equals(s(o, "courier_id"))) {
                l.add(o);
            }
        }
        return l;
    }

    // squared distance in degrees between two "lng,lat" tags; far away when one is missing
    static double distance(String a, String b) {
        if (a.isEmpty() || b.isEmpty()) {
            return Double.MAX_VALUE;
        }
        String[] x = a.split(","), y = b.split(",");
        double dx = Double.parseDouble(x[0]) - Double.parseDouble(y[0]), dy = Double.parseDouble(x[1]) - Double.parseDouble(y[1]);
        return dx * dx + dy * dy;
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    // page p.page (from 1) of p.size (default PAGE) orders; count = the number of pages
    JsonObject page(List<JsonObject> l, Map<String, String> p) {
        int size = p.containsKey("size") ? Integer.parseInt(p.get("size")) : PAGE;
        JsonArray list = new JsonArray();
        for (JsonElement o : slice(l, p, size)) {
            list.add(order(o.getAsJsonObject()));
        }
        JsonObject d = new JsonObject();
        d.addProperty("count", (l.size() + size - 1) / size);
        d.add("list", list);
        return d;
    }

    List<JsonObject> all(String name) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : db.getAsJsonArray(name)) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    JsonObject find(String name, String key, String value) {
        for (JsonObject o : all(name)) {
            if (value != null && !value.isEmpty() && value.equals(s(o, key))) {
                return o;
            }
        }
        return null;
    }

    static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    static JsonObject ok(JsonElement data) {
        return reply(200, "成功", data);
    }

    static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        r.add("data", data);
        return r;
    }
}
