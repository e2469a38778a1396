// Part of the stand-in server (see StandInServer): the user tab: sign-in gold, messages, recharge and consume records, VIP.
// Stand-in-only call (recharges stay unpaid, so a person trying VIP needs gold from elsewhere):
// giveGold / GET /standin/gold?phone=..&recharge=..&gift=.. adds to the shop's recharge and gift gold.
// Gift gold lapses when unused (data.json's rule), so what is given counts as WillExpireGold as well.
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.json;
import static standin.StandInServer.ok;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserApi {
    static final int SIGN_GOLD = 10, VIP_MONTH = 100;

    static void register(StandInServer s) {
        // the rule and agreement pages the app shows in web views, from data.json's "pages"
        s.routeRaw("/Configure/RuleExplain/*", r -> {
            JSONArray page = Store.data.getJSONObject("pages").optJSONArray(r.path.substring(r.path.lastIndexOf('/') + 1));
            if (page == null) return StandInServer.Response.json(404, StandInServer.fail(404, "no page " + r.path));
            StandInServer.Response res = new StandInServer.Response();
            res.type = "text/html; charset=utf-8";
            res.body = ("<html><head><meta charset=\"utf-8\"><title>" + page.getString(0) + "</title></head><body><h3>"
                    + page.getString(0) + "</h3><p>" + page.getString(1) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            return res;
        });
        // result: true while the shop may still sign in today
        s.route("/api/Merchant/GetShopIsSign", p -> {
            JSONObject shop = Store.shopOfUser(p.optString("userid"));
            return shop == null ? fail(1, "商户不存在") : json("code", 0, "msg", "成功", "result", !today().equals(shop.optString("SignDate")));
        });
        s.route("/api/Merchant/SignGiveGold", p -> {
            JSONObject shop = Store.shopOfUser(p.optString("userid"));
            if (shop == null) return fail(1, "商户不存在");
            if (today().equals(shop.optString("SignDate"))) return fail(2, "今天已签到");
            shop.put("SignDate", today()).put("SysGold", shop.optInt("SysGold") + SIGN_GOLD)
                    .put("WillExpireGold", shop.optInt("WillExpireGold") + SIGN_GOLD);
            return ok(SIGN_GOLD);
        });
        s.route("/api/Other/GetMsgCount", p -> {
            int n = 0;
            for (JSONObject m : Store.list("msgs"))
                if (m.optString("Mid").equals(p.optString("shopid")) && !m.optBoolean("IsRead")) n++;
            return ok(n);
        });
        // the shown page's messages count as read
        s.route("/api/Other/GetMsgByPage", p -> {
            JSONObject page = page(Store.list("msgs"), p.optString("shopid"), p);
            JSONArray l = page.getJSONArray("list");
            for (int i = 0; i < l.length(); i++) l.getJSONObject(i).put("IsRead", true);
            return ok(page);
        });
        s.route("/api/Merchant/GetRechargeList", p -> {
            List<JSONObject> newest = new ArrayList<>(Store.list("recharges"));
            Collections.reverse(newest);
            return ok(page(newest, p.optString("mid"), p));
        });
        s.route("/api/Merchant/GetConsumeList", p -> ok(page(Store.list("expenses"), p.optString("mid"), p)));
        // num months at VIP_MONTH recharge gold each; 150005 when the recharge gold is too little
        s.route("/api/Merchant/DredgeVip", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            if (shop == null) return fail(1, "商户不存在");
            int num = p.optInt("num"), cost = num * VIP_MONTH;
            if (num < 1 || num > 12) return fail(1, "开通时长为1-12个月");
            if (shop.optInt("RechargeGold") < cost) return fail(150005, "余额不足");
            Calendar c = Calendar.getInstance();
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            if (shop.optBoolean("IsVip") && f.parse(shop.getString("VipTime")).after(c.getTime())) c.setTime(f.parse(shop.getString("VipTime")));
            c.add(Calendar.MONTH, num);
            shop.put("RechargeGold", shop.optInt("RechargeGold") - cost).put("IsVip", true).put("VipTime", f.format(c.getTime()));
            Store.addExpense(shop.getString("Id"), "开通会员" + num + "个月", "VIP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Store.newId(), cost);
            return ok(null);
        });
        s.route("/standin/gold", p -> {
            JSONObject shop = giveGold(p.optString("phone"), p.optInt("recharge"), p.optInt("gift"));
            return shop == null ? fail(1, "商户不存在") : json("RechargeGold", shop.optInt("RechargeGold"), "SysGold", shop.optInt("SysGold"));
        });
    }

    /** Adds recharge and gift gold to the phone's shop; null when it has none. */
    public static JSONObject giveGold(String phone, int recharge, int gift) {
        synchronized (Store.class) {
            JSONObject a = Store.account(phone), shop = a == null ? null : Store.shop(a.optString("Mid"));
            try {
                if (shop != null) shop.put("RechargeGold", shop.optInt("RechargeGold") + recharge).put("SysGold", shop.optInt("SysGold") + gift)
                        .put("WillExpireGold", shop.optInt("WillExpireGold") + gift);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return shop;
        }
    }

    /** {total, list}: page index (from 1) of size rows of the shop's entries. */
    static JSONObject page(List<JSONObject> all, String mid, JSONObject p) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : all) if (o.optString("Mid").equals(mid)) mine.add(o);
        int size = Math.max(1, p.optInt("size", 10)), from = Math.max(0, (p.optInt("index", 1) - 1) * size);
        return json("total", mine.size(), "list", new JSONArray(mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size()))));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
