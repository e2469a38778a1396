// Part of the stand-in server (see StandInServer): shop information: shop info, phone, intro, services and facilities, cover and photos.
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import org.json.JSONObject;

public class ShopApi {
    static void register(StandInServer s) {
        s.route("/api/Merchant/GetShopInfo", p -> {
            JSONObject shop = Store.shopOfUser(p.optString("userid"));
            return shop == null ? fail(1, "商户不存在") : ok(shop);
        });
    }
}
