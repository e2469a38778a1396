// Part of the stand-in server (see StandInServer): bidding for rank: the region ranking, the own rank, placing a bid.
// A region's ranking is data.json's "rivals" of that region plus the shops of the Store that have bid there, by
// their bid gold (highest first; on a tie the earlier bidder stays ahead). A shop's bid is the sum of what it has
// placed (shop field "BidGold"); placing one spends RechargeGold first, then SysGold.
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

public class PriceApi {
    static void register(StandInServer s) {
        s.route("/api/Merchant/GetHotArticle", p -> p.optString("region").isEmpty() ? fail(1, "请选择区域")
                : ok(new JSONArray(ranking(p.optString("region"), null))));
        s.route("/api/Merchant/GetCurrentShopTop", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            if (shop == null) return fail(1, "商户不存在");
            for (JSONObject r : ranking(shop.optString("Rid"), shop)) if (r.getString("MId").equals(shop.getString("Id"))) return ok(r);
            return fail(1, "商户不存在");
        });
        s.route("/api/Merchant/BiddingRanking", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            if (shop == null) return fail(1, "商户不存在");
            int money = p.optString("money").matches("\\d{1,9}") ? Integer.parseInt(p.optString("money")) : 0;
            if (money < 10) return fail(1, "出价不少于10金币");
            int recharge = shop.optInt("RechargeGold"), sys = shop.optInt("SysGold");
            if (money > recharge + sys) return fail(2, "金币余额不足");
            int fromSys = Math.max(0, money - recharge);
            shop.put("RechargeGold", recharge - (money - fromSys)).put("SysGold", sys - fromSys)
                    .put("WillExpireGold", Math.min(shop.optInt("WillExpireGold"), sys - fromSys))
                    .put("BidGold", shop.optInt("BidGold") + money).put("BidSeq", Long.parseLong(Store.newId()));
            String num = "JJ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Store.newId();
            Store.addExpense(shop.getString("Id"), "竞价排名", num, money);
            return ok(json("ordernumber", num));
        });
    }

    /** The region's ranking as GetHotArticle answers it: {MId, Gold, Ranking, MerchantShopInfo {Name}}; with own, that shop even without a bid. */
    static List<JSONObject> ranking(String region, JSONObject own) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        JSONArray rivals = Store.ref("rivals");
        for (int i = 0; i < rivals.length(); i++) if (rivals.getJSONObject(i).optString("Rid").equals(region)) all.add(rivals.getJSONObject(i));
        List<JSONObject> bidders = new ArrayList<>();
        for (JSONObject shop : Store.shops.values())
            if (shop.optString("Rid").equals(region) && (shop.optInt("BidGold") > 0 || shop == own)) bidders.add(shop);
        bidders.sort((a, b) -> Long.compare(a.optLong("BidSeq", Long.MAX_VALUE), b.optLong("BidSeq", Long.MAX_VALUE)));
        for (JSONObject shop : bidders)
            all.add(json("MId", shop.getString("Id"), "Rid", region, "Gold", String.valueOf(shop.optInt("BidGold")),
                    "MerchantShopInfo", json("Name", shop.optString("Name"))));
        all.sort((a, b) -> Integer.compare(b.optInt("Gold"), a.optInt("Gold")));
        for (int i = 0; i < all.size(); i++) all.get(i).put("Ranking", i + 1);
        return all;
    }
}
