// Part of the stand-in server (see StandInServer): bookings: the order list, accepting/rejecting and confirming orders.
// Bookings are kept per shop in Store.list("bookings"), newest first, with the fields the app reads: Id, OrderId,
// CreateTime, OrderTime, ExpireTime, Phone, DueName, Statet ("1" new, "2" accepted, awaiting arrival, "3" finished),
// Cover, IsWindow, IsToilet, IsFinish (a finished booking that took place), plus Mid and Reason (of a rejection).
// Stand-in-only call: a customer places a booking (book(...), GET /standin/book).
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.json;
import static standin.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderApi {
    static void register(StandInServer s) {
        // status "" is every state, keyval "" every booking; index ""/size "" is the whole list
        s.route("/api/Merchant/GetShopOrderList", p -> {
            if (Store.shop(p.optString("mid")) == null) return fail(1, "商户不存在");
            String status = p.optString("status"), key = p.optString("keyval").trim();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject b : bookings(p.optString("mid")))
                if ((status.isEmpty() || b.getString("Statet").equals(status)) && (key.isEmpty() || b.getString("OrderId").contains(key)
                        || b.getString("Phone").contains(key) || b.getString("DueName").contains(key))) found.add(b);
            int size = p.optInt("size", found.size()), from = (Math.max(p.optInt("index", 1), 1) - 1) * size;
            JSONArray list = new JSONArray();
            for (int i = from; i < found.size() && i < from + size; i++) list.put(found.get(i));
            return ok(json("total", found.size(), "list", list));
        });
        // accept ("1") or reject ("0", with a reason) a new booking
        s.route("/api/Merchant/AffirmReserveOrder", p -> {
            JSONObject b = booking(p.optString("mid"), p.optString("orderid"));
            if (b == null) return fail(1, "订单不存在");
            if (!b.getString("Statet").equals("1")) return fail(2, "该订单已处理");
            if (p.optString("affirm").equals("1")) {
                b.put("Statet", "2");
            } else {
                if (p.optString("reason").trim().isEmpty()) return fail(3, "请选择拒绝原因");
                b.put("Statet", "3").put("IsFinish", false).put("Reason", p.optString("reason"));
            }
            return ok(null);
        });
        // an accepted booking: the customer arrived ("1") or it is cancelled ("0")
        s.route("/api/Merchant/AffirmExecuteOrder", p -> {
            JSONObject b = booking(p.optString("mid"), p.optString("orderid"));
            if (b == null) return fail(1, "订单不存在");
            if (!b.getString("Statet").equals("2")) return fail(2, "订单不可操作");
            b.put("Statet", "3").put("IsFinish", p.optString("affirm").equals("1"));
            return ok(null);
        });
        s.route("/standin/book", p -> {
            JSONObject a = Store.account(p.optString("shop"));
            String mid = a != null ? a.optString("Mid") : p.optString("mid");
            if (Store.shop(mid) == null) return fail(1, "商户不存在 (shop=商户的登录手机号 或 mid=商户ID)");
            return ok(book(mid, p.optString("name", "张先生"), p.optString("phone", "13800001111"),
                    p.optString("time", new SimpleDateFormat("yyyy-MM-dd 18:30").format(new Date())),
                    p.optString("window").equals("1"), p.optString("toilet").equals("1")));
        });
    }

    /**
     * A customer books at the shop: a new booking (state "1") for the time "yyyy-MM-dd HH:mm", and a
     * new-booking message to the shop. Returns the booking as the server keeps it.
     */
    public static JSONObject book(String mid, String name, String phone, String time, boolean window, boolean toilet) {
        synchronized (Store.class) {
            JSONObject shop = Store.shop(mid);
            if (shop == null) throw new IllegalStateException("商户不存在: " + mid);
            String id = Store.newId(), cover = "";
            JSONArray imgs = shop.optJSONArray("MerchantImg");
            for (int i = 0; imgs != null && i < imgs.length(); i++)
                if (imgs.optJSONObject(i).optBoolean("IsCover")) cover = imgs.optJSONObject(i).optJSONObject("ResourcesInfo").optString("HttpsPath");
            String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
            JSONObject b = json("Id", id, "Mid", mid, "OrderId", "YD" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id,
                    "CreateTime", now, "OrderTime", time.replace(' ', 'T') + ":00", "ExpireTime", time.replace(' ', 'T') + ":00",
                    "Phone", phone, "DueName", name, "Statet", "1", "Cover", cover,
                    "IsWindow", window, "IsToilet", toilet, "IsFinish", false, "Reason", "");
            Store.list("bookings").add(0, b);
            Store.addMsg(mid, "订单消息", name + " 预订了 " + time + "，请及时确认");
            return b;
        }
    }

    static List<JSONObject> bookings(String mid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject b : Store.list("bookings")) if (b.optString("Mid").equals(mid)) l.add(b);
        return l;
    }

    static JSONObject booking(String mid, String id) {
        for (JSONObject b : bookings(mid)) if (b.optString("Id").equals(id)) return b;
        return null;
    }
}
