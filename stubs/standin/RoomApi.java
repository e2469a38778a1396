// Part of the stand-in server (see StandInServer): rooms ("baojian"): room types, rooms, their stock and charge rules.
// Store lists: "rooms" {Id, Mid, TypeId, TypeName, ParlorNum, TeaNum, Keys [image keys], Fids [facility, tea and gift
// ids], ReserveNum, UseNum, Stock {daytype: {charge id: rooms left}}} and "charges" {Id, Mid, Cid (the room, "" until
// a room is saved with it), StaTimeTxt, EndTimeTxt, StaMoney, Overtime}. Stock is kept for 今天/明天/后天 (daytype
// 0-2) and each charge rule of the room; it starts at the room count. Saving a room that has no charge rule answers
// the special tip that leads to the charge rules.
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.json;
import static standin.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RoomApi {
    static final String[] DAYS = {"今天", "明天", "后天"};

    static void register(StandInServer s) {
        s.route("/api/Merchant/GetParlorTypeList", p -> ok(Store.ref("parlorTypes")));
        s.route("/api/Merchant/GetFacilityList", p -> ok(groups(new JSONArray(), "")));
        s.route("/api/Merchant/GetTeaList", p -> ok(items("teas", new JSONArray(), "")));
        s.route("/api/Merchant/GetGivingList", p -> ok(items("gifts", new JSONArray(), "")));
        s.route("/api/Merchant/AddParLor", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            if (shop == null) return fail(1, "商户不存在");
            String type = typeName(p.optString("type"));
            if (type == null) return fail(1, "请选择包间类型");
            for (JSONObject r : Store.list("rooms"))
                if (r.getString("Mid").equals(shop.getString("Id")) && r.getString("TypeId").equals(p.optString("type")))
                    return fail(1, "该包间类型已添加");
            JSONObject room = json("Id", Store.newId(), "Mid", shop.getString("Id"), "TypeId", p.optString("type"),
                    "TypeName", type, "ReserveNum", 0, "UseNum", 0, "Stock", new JSONObject());
            String err = save(room, p, "sids", "cids", "fids");
            if (err != null) return fail(1, err);
            Store.list("rooms").add(room);
            return ok(tips(room).put("id", room.getString("Id")));
        });
        s.route("/api/Merchant/EditParLor", p -> {
            JSONObject room = room(p.optString("pid"));
            if (room == null) return fail(1, "包间不存在");
            JSONObject copy = new JSONObject(room.toString());
            String err = save(copy, p, "sIds", "cIds", "fIds");
            if (err != null) return fail(1, err);
            Store.list("rooms").set(Store.list("rooms").indexOf(room), copy);
            return ok(tips(copy));
        });
        s.route("/api/Merchant/DeleteParLor", p -> {
            JSONObject room = room(p.optString("pid"));
            if (room == null) return fail(1, "包间不存在");
            Store.list("rooms").remove(room);
            Store.list("charges").removeAll(charges(room.getString("Mid"), room.getString("Id")));
            return ok(null);
        });
        s.route("/api/Merchant/GetParlorInfo", p -> {
            JSONObject room = room(p.optString("pid"));
            if (room == null) return fail(1, "包间不存在");
            JSONArray imgs = new JSONArray(), keys = room.getJSONArray("Keys");
            for (int i = 0; i < keys.length(); i++) imgs.put(json("Key", keys.getString(i), "HttpsPath", Store.imageUrl(keys.getString(i))));
            return ok(details(room).put("ImgList", imgs));
        });
        s.route("/api/Merchant/GetParlorDynamicInfo", p -> {
            JSONObject room = room(p.optString("pid"));
            if (room == null) return fail(1, "包间不存在");
            JSONArray f = room.getJSONArray("Fids");
            return ok(details(room).put("SeatInfo", counts(room, json("ShowImg", image(room),
                    "IsWindow", has(f, "1"), "IsToilet", has(f, "2")))));
        });
        s.route("/api/Merchant/GetParlorDynamicList", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            if (shop == null) return fail(1, "商户不存在");
            JSONArray list = new JSONArray();
            int total = 0, reserve = 0, use = 0, left = 0;
            for (JSONObject r : Store.list("rooms")) {
                if (!r.getString("Mid").equals(shop.getString("Id"))) continue;
                JSONArray marks = new JSONArray(), f = r.getJSONArray("Fids");
                for (String m : new String[]{"1", "2"}) if (has(f, m)) marks.put(json("Value", Integer.parseInt(m)));
                JSONObject item = counts(r, json("CId", r.getString("Id"), "ShowImg", image(r), "ShowName", r.getString("TypeName"),
                        "Commodity", json("ParlorNum", r.getInt("ParlorNum")), "FacilityList", marks));
                list.put(item);
                total += r.getInt("ParlorNum");
                reserve += item.getInt("ReserveNum");
                use += item.getInt("UseNum");
                left += item.getInt("SurplusNum");
            }
            return ok(json("Total", total, "TotalModel", json("ReserveNum", reserve, "UseNum", use, "SurplusNum", left), "List", list));
        });
        s.route("/api/Merchant/GetParlorRepertory", p -> {
            JSONObject room = room(p.optString("cid"));
            if (room == null) return fail(1, "包间不存在");
            JSONArray days = new JSONArray();
            for (int d = 0; d < DAYS.length; d++) {
                JSONArray v = new JSONArray();
                for (JSONObject c : charges(room.getString("Mid"), room.getString("Id")))
                    v.put(json("ChargeStandardId", c.getString("Id"), "SurplusNum", stock(room, d, c.getString("Id")),
                            "Time", c.getString("StaTimeTxt") + "-" + c.getString("EndTimeTxt")));
                days.put(json("Key", DAYS[d], "Value", v));
            }
            return ok(json("TotalNum", room.getInt("ParlorNum"), "InfoList", days));
        });
        s.route("/api/Merchant/EditParloDynamicInfo", p -> {
            JSONObject room = room(p.optString("pid"));
            if (room == null) return fail(1, "包间不存在");
            int day = p.optInt("daytype", -1), left = p.optInt("surplusnum", -1);
            if (day < 0 || day >= DAYS.length) return fail(1, "请选择日期");
            if (!charges(room.getString("Mid"), room.getString("Id")).contains(charge(p.optString("csid"))))
                return fail(1, "请选择时段");
            if (left < 0 || left > room.getInt("ParlorNum")) return fail(1, "剩余数量须在0到" + room.getInt("ParlorNum") + "之间");
            JSONObject stock = room.getJSONObject("Stock");
            if (!stock.has("" + day)) stock.put("" + day, new JSONObject());
            stock.getJSONObject("" + day).put(p.optString("csid"), left);
            return ok(null);
        });
        s.route("/api/Merchant/GetChargeUndistributedList", p -> ok(out(charges(p.optString("mid"), ""))));
        s.route("/api/Merchant/GetChargeList", p -> ok(out(charges(p.optString("mid"), p.optString("cid")))));
        s.route("/api/Merchant/AddCharge", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            if (shop == null) return fail(1, "商户不存在");
            String id = text(p, "id"), cid = text(p, "cid"), sta = p.optString("statime"), end = p.optString("endtime");
            if (!sta.matches("\\d\\d:00") || !end.matches("\\d\\d:00") || end.compareTo(sta) <= 0) return fail(1, "结束时间不能小于开始时间");
            if (!p.optString("startprice").matches("\\d+(\\.\\d+)?")) return fail(1, "请填写起步价");
            if (!p.optString("overtimeprice").matches("\\d+(\\.\\d+)?")) return fail(1, "请填写超时价");
            JSONObject room = room(cid);
            if (!cid.isEmpty() && (room == null || !room.getString("Mid").equals(shop.getString("Id")))) return fail(1, "包间不存在");
            JSONObject c = id.isEmpty() ? json("Id", Store.newId(), "Mid", shop.getString("Id"), "Cid", cid) : charge(id);
            if (c == null || !c.getString("Mid").equals(shop.getString("Id"))) return fail(1, "收费标准不存在");
            c.put("StaTimeTxt", sta).put("EndTimeTxt", end).put("StaMoney", p.optString("startprice")).put("Overtime", p.optString("overtimeprice"));
            if (id.isEmpty()) Store.list("charges").add(c);
            return ok(null);
        });
        s.route("/api/Merchant/DelChargeStandard", p -> {
            JSONObject c = charge(p.optString("id"));
            if (c == null) return fail(1, "收费标准不存在");
            Store.list("charges").remove(c);
            return ok(null);
        });
    }

    /** Checks and writes what Add and EditParLor send (num, teanum, images, charge rules, facilities, teas, gift). */
    private static String save(JSONObject room, JSONObject p, String sids, String cids, String fids) throws JSONException {
        int num = p.optInt("num"), tea = p.optInt("teanum");
        if (num < 1 || num > 20) return "请选择包间数量";
        if (tea < 1) return "请填写茶位数";
        List<String> keys = ids(p, sids), charges = ids(p, cids), f = ids(p, fids);
        if (keys.isEmpty()) return "最少添加一张图片";
        for (String k : keys) if (!Store.files.containsKey(k)) return "图片不存在";
        for (String c : charges) {
            JSONObject ch = charge(c);
            if (ch == null || !ch.getString("Mid").equals(room.getString("Mid"))
                    || !ch.getString("Cid").isEmpty() && !ch.getString("Cid").equals(room.getString("Id"))) return "收费标准不存在";
        }
        if (count("teas", f) > 4) return "茶水限选4种";
        if (count("gifts", f) > 1) return "赠品只能选一种";
        for (String c : charges) charge(c).put("Cid", room.getString("Id"));
        room.put("ParlorNum", num).put("TeaNum", tea).put("Keys", new JSONArray(keys)).put("Fids", new JSONArray(f));
        return null;
    }

    /** The fields GetParlorInfo and GetParlorDynamicInfo share. */
    private static JSONObject details(JSONObject room) throws JSONException {
        JSONArray f = room.getJSONArray("Fids"), charges = out(charges(room.getString("Mid"), room.getString("Id")));
        return json("Commodity", json("TypeName", room.getString("TypeName"), "ParlorNum", room.getInt("ParlorNum"),
                        "TeaNum", room.getInt("TeaNum"), "TypeData", json("Id", room.getString("TypeId"))),
                "FacilityList", groups(f, room.getString("Id")), "ChargeList", charges,
                "TeaData", items("teas", f, room.getString("Id")), "GivingList", items("gifts", f, room.getString("Id")));
    }

    /** ReserveNum, UseNum and SurplusNum (today's fewest rooms left over the room's charge rules) put into o. */
    private static JSONObject counts(JSONObject room, JSONObject o) throws JSONException {
        int left = room.getInt("ParlorNum") - room.getInt("ReserveNum") - room.getInt("UseNum");
        for (JSONObject c : charges(room.getString("Mid"), room.getString("Id"))) left = Math.min(left, stock(room, 0, c.getString("Id")));
        return o.put("ReserveNum", room.getInt("ReserveNum")).put("UseNum", room.getInt("UseNum")).put("SurplusNum", left);
    }

    private static int stock(JSONObject room, int day, String charge) {
        JSONObject d = room.optJSONObject("Stock").optJSONObject("" + day);
        return Math.min(room.optInt("ParlorNum"), d == null ? room.optInt("ParlorNum") : d.optInt(charge, room.optInt("ParlorNum")));
    }

    private static JSONObject tips(JSONObject room) throws JSONException {
        boolean none = charges(room.getString("Mid"), room.getString("Id")).isEmpty();
        return json("isSpecialTips", none, "tipsTitle", none ? "提示" : "", "tipsMsg", none ? "该包间还没有收费标准，是否现在设置收费标准?" : "");
    }

    /** data.json's facility groups, each item with FkId = mark when its Id is in fids, JSON null otherwise. */
    private static JSONArray groups(JSONArray fids, String mark) throws JSONException {
        JSONArray g = Store.ref("facilities");
        for (int i = 0; i < g.length(); i++) g.getJSONObject(i).put("Value", mark(g.getJSONObject(i).getJSONArray("Value"), fids, mark));
        return g;
    }

    private static JSONArray items(String ref, JSONArray fids, String mark) throws JSONException {
        return mark(Store.ref(ref), fids, mark);
    }

    private static JSONArray mark(JSONArray items, JSONArray fids, String mark) throws JSONException {
        for (int i = 0; i < items.length(); i++)
            items.getJSONObject(i).put("FkId", has(fids, items.getJSONObject(i).getString("Id")) ? mark : JSONObject.NULL);
        return items;
    }

    private static int count(String ref, List<String> fids) throws JSONException {
        JSONArray a = Store.ref(ref);
        int n = 0;
        for (int i = 0; i < a.length(); i++) if (fids.contains(a.getJSONObject(i).getString("Id"))) n++;
        return n;
    }

    private static boolean has(JSONArray a, String id) {
        for (int i = 0; i < a.length(); i++) if (a.optString(i).equals(id)) return true;
        return false;
    }

    private static String typeName(String id) throws JSONException {
        JSONArray g = Store.ref("parlorTypes");
        for (int i = 0; i < g.length(); i++) {
            JSONArray v = g.getJSONObject(i).getJSONArray("Value");
            for (int j = 0; j < v.length(); j++) if (v.getJSONObject(j).getString("Id").equals(id)) return v.getJSONObject(j).getString("ShowTxt");
        }
        return null;
    }

    private static String image(JSONObject room) {
        JSONArray k = room.optJSONArray("Keys");
        return k == null || k.length() == 0 ? "" : Store.imageUrl(k.optString(0));
    }

    static JSONObject room(String id) {
        for (JSONObject r : Store.list("rooms")) if (r.optString("Id").equals(id)) return r;
        return null;
    }

    static JSONObject charge(String id) {
        for (JSONObject c : Store.list("charges")) if (c.optString("Id").equals(id)) return c;
        return null;
    }

    /** Charge rules as the app reads them. */
    private static JSONArray out(List<JSONObject> charges) {
        JSONArray a = new JSONArray();
        for (JSONObject c : charges) a.put(json("Id", c.optString("Id"), "StaTimeTxt", c.optString("StaTimeTxt"),
                "EndTimeTxt", c.optString("EndTimeTxt"), "StaMoney", c.optString("StaMoney"), "Overtime", c.optString("Overtime")));
        return a;
    }

    /** The shop's charge rules of a room ("" for those not yet given to a room), by start time. */
    static List<JSONObject> charges(String mid, String cid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : Store.list("charges")) if (c.optString("Mid").equals(mid) && c.optString("Cid").equals(cid)) l.add(c);
        l.sort((a, b) -> a.optString("StaTimeTxt").compareTo(b.optString("StaTimeTxt")));
        return l;
    }

    /** An id list sent as a JSON array or as the text of one ("[\"a\",\"b\"]"). */
    private static List<String> ids(JSONObject p, String k) throws JSONException {
        Object v = p.opt(k);
        JSONArray a = v instanceof JSONArray ? (JSONArray) v : new JSONArray(text(p, k).isEmpty() ? "[]" : text(p, k));
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getString(i));
        return l;
    }

    private static String text(JSONObject p, String k) {
        return p.isNull(k) ? "" : p.optString(k).trim();
    }
}
