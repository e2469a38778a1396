// Part of the stand-in server (see StandInServer): booths ("kazuo", type 0) and the hall ("dating", type 1) of
// each shop: count, minimum spend, images, facilities (data.json's "facilities") and the seat state (booked,
// in use, left), kept in the shop under "Seats0"/"Seats1" once the merchant has saved them.
// Stand-in-only calls for what customers do: book one seat, take one into use; as Java methods and as
// GET /standin/seatBook and /standin/seatUse (phone, type) for a person.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import static standin.StandInServer.fail;
import static standin.StandInServer.json;
import static standin.StandInServer.ok;

public class SeatApi {
    static void register(StandInServer s) {
        s.route("/api/Merchant/GetSpecialParlorInfo", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            int type = p.optInt("type", -1);
            if (shop == null) return fail(1, "商户不存在");
            if (type != 0 && type != 1) return fail(1, "类型错误");
            JSONObject seat = shop.optJSONObject("Seats" + type);
            if (seat == null) seat = json("Keys", new JSONArray(), "Fids", new JSONArray());
            JSONArray groups = Store.ref("facilities"), imgs = new JSONArray(), keys = seat.getJSONArray("Keys");
            String fids = seat.getJSONArray("Fids").toString();
            for (int i = 0; i < groups.length(); i++) {
                JSONArray v = groups.getJSONObject(i).getJSONArray("Value");
                for (int j = 0; j < v.length(); j++) {
                    String id = v.getJSONObject(j).getString("Id");
                    v.getJSONObject(j).put("FkId", fids.contains("\"" + id + "\"") ? id : JSONObject.NULL);
                }
            }
            for (int i = 0; i < keys.length(); i++) imgs.put(json("Key", keys.getString(i), "HttpsPath", Store.imageUrl(keys.getString(i))));
            boolean saved = seat.has("ParlorNum");
            return ok(json("SeatInfo", json("ReserveNum", seat.optInt("ReserveNum"), "UseNum", seat.optInt("UseNum"), "SurplusNum", seat.optInt("SurplusNum")),
                    "Commodity", saved ? json("ParlorNum", seat.getInt("ParlorNum"), "MinConsumption", seat.getInt("MinConsumption")) : JSONObject.NULL,
                    "ImgList", saved ? imgs : JSONObject.NULL, "FacilityList", groups));
        });
        s.route("/api/Merchant/EditSpecialParlor", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            int type = p.optInt("type", -1), num = p.optInt("num"), old;
            String money = p.optString("minconsumption").trim();
            JSONArray keys = array(p, "sids"), fids = array(p, "fids");
            if (shop == null) return fail(1, "商户不存在");
            if (type != 0 && type != 1) return fail(1, "类型错误");
            if (num < 1) return fail(1, "请选择数量");
            if (money.isEmpty()) return fail(1, "最低消费不能为空");
            if (!money.matches("\\d{1,7}")) return fail(1, "最低消费格式不正确");
            if (keys.length() < 1) return fail(1, "最少添加一张图片");
            for (int i = 0; i < keys.length(); i++) if (!Store.files.containsKey(keys.getString(i))) return fail(1, "图片不存在");
            JSONObject seat = shop.optJSONObject("Seats" + type);
            if (seat == null) seat = json("ReserveNum", 0, "UseNum", 0, "SurplusNum", 0);
            old = seat.optInt("ParlorNum");
            int taken = seat.getInt("ReserveNum") + seat.getInt("UseNum");
            // a changed count changes what is left by as much, within what the new count allows
            seat.put("SurplusNum", Math.max(0, Math.min(seat.getInt("SurplusNum") + num - old, num - taken)));
            shop.put("Seats" + type, seat.put("ParlorNum", num).put("MinConsumption", Integer.parseInt(money)).put("Keys", keys).put("Fids", fids));
            return ok(null);
        });
        s.route("/api/Merchant/EditSpecialParloDynamicInfo", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            if (shop == null) return fail(1, "商户不存在");
            JSONObject seat = shop.optJSONObject("Seats" + p.optInt("type", -1));
            if (seat == null) return fail(1, "请先编辑信息");
            int reserve = p.optInt("reservenum"), use = p.optInt("usenum"), left = p.optInt("surplusnum");
            if (reserve < 0 || use < 0 || left < 0 || reserve + use + left > seat.getInt("ParlorNum")) return fail(1, "数量超出总数");
            seat.put("ReserveNum", reserve).put("UseNum", use).put("SurplusNum", left);
            return ok(null);
        });
        s.route("/standin/seatBook", p -> take(p, true));
        s.route("/standin/seatUse", p -> take(p, false));
    }

    // ---- stand-in-only calls ----

    /** A customer books one booth (type 0) or hall table (type 1) of the phone's shop: one left becomes booked. */
    public static void book(String phone, int type) {
        move(phone, type, "SurplusNum", "ReserveNum");
    }

    /** A customer takes one into use: a booked one if there is, else one left. */
    public static void use(String phone, int type) {
        synchronized (Store.class) {
            move(phone, type, seat(phone, type).optInt("ReserveNum") > 0 ? "ReserveNum" : "SurplusNum", "UseNum");
        }
    }

    // ---- inside ----

    private static JSONObject take(JSONObject p, boolean book) {
        try {
            if (book) book(p.optString("phone"), p.optInt("type"));
            else use(p.optString("phone"), p.optInt("type"));
            return ok(seat(p.optString("phone"), p.optInt("type")));
        } catch (IllegalStateException e) {
            return fail(1, e.getMessage());
        }
    }

    private static void move(String phone, int type, String from, String to) {
        synchronized (Store.class) {
            JSONObject seat = seat(phone, type);
            if (seat.optInt(from) < 1) throw new IllegalStateException("没有可用的" + (type == 0 ? "卡座" : "大厅座位"));
            try {
                seat.put(from, seat.optInt(from) - 1).put(to, seat.optInt(to) + 1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static JSONObject seat(String phone, int type) {
        JSONObject a = Store.account(phone), shop = a == null ? null : Store.shop(a.optString("Mid"));
        JSONObject seat = shop == null ? null : shop.optJSONObject("Seats" + type);
        if (seat == null) throw new IllegalStateException("该商户还没有编辑" + (type == 0 ? "卡座" : "大厅") + "信息: " + phone);
        return seat;
    }

    /** A list the app sends as the text of a JSON array (AppUtil.getArrJson). */
    private static JSONArray array(JSONObject p, String name) throws Exception {
        String s = p.optString(name).trim();
        return s.isEmpty() ? new JSONArray() : new JSONArray(s);
    }
}
