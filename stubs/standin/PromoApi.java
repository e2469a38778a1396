// Part of the stand-in server (see StandInServer): platform activities. The platform's activity types,
// spend levels and gift lists come from data.json. A discount (享折扣) or spend gift (满就送) that the
// merchant sets is an item of list "promoItems" {Id, Mid, Kind, Title, Maid}; it stays undistributed
// (Maid "") until JoinPlatformActivity joins it to an activity of list "joinedActivities"
// {Id, Mid, ActivityId, Title, StartTime, EndTime}, whose Id it then holds as Maid.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static standin.StandInServer.fail;
import static standin.StandInServer.json;
import static standin.StandInServer.ok;

public class PromoApi {
    static final String DISCOUNT = "享折扣", GIFT = "满就送";

    static void register(StandInServer s) {
        s.route("/api/Other/GetActivityList", p -> ok(Store.ref("activityTypes")));
        s.route("/api/Merchant/GetConsumptionList", p -> ok(Store.ref("spendLevels")));
        s.route("/api/Merchant/GetFoldbackGiftList", p -> ok(Store.ref("foldbackGifts")));
        s.route("/api/Merchant/SetDiscount", p -> {
            String mid = p.optString("mid"), text = p.optString("discount").trim();
            if (Store.shop(mid) == null) return fail(1, "商户不存在");
            if (!maidOk(mid, p.optString("maid"))) return fail(1, "活动不存在");
            List<String> ids = ids(p.optString("parlortypeid")), names = new ArrayList<>();
            if (ids.isEmpty()) return fail(1, "请选择包间类型");
            for (String id : ids) {
                JSONObject t = find(Store.ref("parlorTypes"), id);
                if (t == null) return fail(1, "包间类型不存在");
                names.add(t.getString("ShowTxt"));
            }
            double d;
            try {
                d = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                d = -1;
            }
            if (!(d > 0 && d < 10)) return fail(1, "请填写0~10之间的任意数字");
            addItem(mid, DISCOUNT, String.join("、", names) + " " + text + "折", p.optString("maid"));
            return ok(null);
        });
        s.route("/api/Merchant/SetSatisfyGift", p -> {
            String mid = p.optString("mid"), money = p.optString("achievemoney").trim();
            if (Store.shop(mid) == null) return fail(1, "商户不存在");
            if (!maidOk(mid, p.optString("maid"))) return fail(1, "活动不存在");
            boolean level = false;
            JSONArray levels = Store.ref("spendLevels"), groups = Store.ref("foldbackGifts");
            for (int i = 0; i < levels.length(); i++) level |= levels.getJSONObject(i).getString("ShowTxt").equals(money);
            if (!level) return fail(1, "请选择消费金额");
            List<String> ids = ids(p.optString("giftids")), names = new ArrayList<>();
            if (ids.isEmpty()) return fail(1, "请选择赠送礼品");
            for (String id : ids) if (find(groups, id) == null) return fail(1, "礼品不存在");
            for (int i = 0; i < groups.length(); i++) {
                JSONArray gifts = groups.getJSONObject(i).getJSONArray("Value");
                int n = 0;
                for (int j = 0; j < gifts.length(); j++) {
                    if (!ids.contains(gifts.getJSONObject(j).getString("Id"))) continue;
                    n++;
                    names.add(gifts.getJSONObject(j).getString("ShowTxt"));
                }
                if (n > 4) return fail(1, "每类礼品限选4种");
            }
            addItem(mid, GIFT, "满" + money + "元送" + String.join("、", names), p.optString("maid"));
            return ok(null);
        });
        s.route("/api/Merchant/GetUndistributedJoinInfo", p -> {
            String mid = p.optString("mid");
            if (Store.shop(mid) == null) return fail(1, "商户不存在");
            JSONArray discounts = new JSONArray(), gifts = new JSONArray();
            for (JSONObject i : Store.list("promoItems"))
                if (i.getString("Mid").equals(mid) && i.getString("Maid").isEmpty())
                    (i.getString("Kind").equals(DISCOUNT) ? discounts : gifts).put(json("Id", i.get("Id"), "Title", i.get("Title")));
            return ok(new JSONArray().put(json("Key", DISCOUNT, "Value", discounts)).put(json("Key", GIFT, "Value", gifts)));
        });
        s.route("/api/Merchant/JoinPlatformActivity", p -> {
            String mid = p.optString("mid");
            if (Store.shop(mid) == null) return fail(1, "商户不存在");
            JSONObject type = null;
            JSONArray types = Store.ref("activityTypes");
            for (int i = 0; i < types.length(); i++)
                if (types.getJSONObject(i).getString("Id").equals(p.optString("activityid"))) type = types.getJSONObject(i);
            if (type == null) return fail(1, "请选择活动类型");
            Date start = date(p.optString("strattime")), end = date(p.optString("endtime"));
            if (start == null) return fail(1, "请选择开始时间");
            if (end == null) return fail(1, "请选择结束时间");
            if (end.before(start)) return fail(1, "结束时间不能早于开始时间");
            List<String> ids = ids(p.optString("infoids"));
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject i : Store.list("promoItems"))
                if (ids.contains(i.getString("Id")) && i.getString("Mid").equals(mid) && i.getString("Maid").isEmpty()) items.add(i);
            if (ids.isEmpty()) return fail(1, "请添加享折扣或满就送");
            if (items.size() != ids.size()) return fail(1, "活动项目不存在或已参加活动");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            String id = Store.newId();
            Store.list("joinedActivities").add(0, json("Id", id, "Mid", mid, "ActivityId", type.getString("Id"),
                    "Title", type.getString("Title"), "StartTime", f.format(start), "EndTime", f.format(end)));
            for (JSONObject i : items) i.put("Maid", id);
            return ok(null);
        });
        s.route("/api/Merchant/GetJoinActivityList", p -> {
            String mid = p.optString("mid");
            if (Store.shop(mid) == null) return fail(1, "商户不存在");
            JSONArray data = new JSONArray();
            for (JSONObject a : Store.list("joinedActivities"))
                if (a.getString("Mid").equals(mid))
                    data.put(json("Title", a.get("Title"), "StartTime", a.get("StartTime"), "EndTime", a.get("EndTime")));
            return ok(data);
        });
    }

    /** The ids of a JSON array text such as ["11","12"]; none if it is not one. */
    static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(text);
            for (int i = 0; i < a.length(); i++) if (!a.getString(i).isEmpty()) ids.add(a.getString(i));
        } catch (Exception ignored) {
        }
        return ids;
    }

    /** The item with this Id among the Value lists of grouped reference data, or null. */
    static JSONObject find(JSONArray groups, String id) throws Exception {
        for (int i = 0; i < groups.length(); i++) {
            JSONArray v = groups.getJSONObject(i).getJSONArray("Value");
            for (int j = 0; j < v.length(); j++) if (v.getJSONObject(j).getString("Id").equals(id)) return v.getJSONObject(j);
        }
        return null;
    }

    /** maid "" (undistributed) or one of the shop's joined activities. */
    static boolean maidOk(String mid, String maid) throws Exception {
        if (maid.isEmpty()) return true;
        for (JSONObject a : Store.list("joinedActivities")) if (a.getString("Id").equals(maid) && a.getString("Mid").equals(mid)) return true;
        return false;
    }

    static void addItem(String mid, String kind, String title, String maid) {
        Store.list("promoItems").add(json("Id", Store.newId(), "Mid", mid, "Kind", kind, "Title", title, "Maid", maid));
    }

    /** A date as the app's picker writes it (y-M-d, not padded), or null. */
    static Date date(String text) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
        f.setLenient(false);
        try {
            return text.trim().matches("\\d{4}-\\d{1,2}-\\d{1,2}") ? f.parse(text.trim()) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
