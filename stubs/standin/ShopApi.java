// Part of the stand-in server (see StandInServer): shop information: shop info, phone, intro, services and facilities, cover and photos.
// The shop's chosen services and universal facilities are kept in its field "Services" (their Ids).
// Stand-in-only call: addPhoto, the platform adding a photo to one of a shop's photo groups (the app
// has no screen for that); GET /standin/photo?phone=...&type=大堂照片 for a person.
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.json;
import static standin.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShopApi {
    static void register(StandInServer s) {
        s.route("/api/Merchant/GetShopInfo", p -> {
            JSONObject shop = Store.shopOfUser(p.optString("userid"));
            return shop == null ? fail(1, "商户不存在") : ok(shop);
        });
        s.route("/api/Merchant/EditShopPhone", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            if (shop == null) return fail(1, "商户不存在");
            String phone = p.optString("phone").trim();
            if (!phone.matches("1\\d{10}")) return fail(1, "手机号格式不正确");
            shop.put("Telephone", phone);
            return ok(null);
        });
        s.route("/api/Merchant/EditShopIntro", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            if (shop == null) return fail(1, "商户不存在");
            shop.put("Introduce", p.optString("intro"));
            return ok(null);
        });
        s.route("/api/Merchant/GetShopImgList", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            if (shop == null) return fail(1, "商户不存在");
            Map<String, JSONArray> groups = new LinkedHashMap<>();
            JSONArray imgs = shop.getJSONArray("MerchantImg"), data = new JSONArray();
            for (int i = 0; i < imgs.length(); i++) {
                JSONObject img = imgs.getJSONObject(i);
                groups.computeIfAbsent(img.optString("TypeName"), k -> new JSONArray())
                        .put(json("Id", img.getString("Id"), "HttpsPath", img.getJSONObject("ResourcesInfo").getString("HttpsPath")));
            }
            for (Map.Entry<String, JSONArray> g : groups.entrySet()) data.put(json("Key", g.getKey(), "Value", g.getValue()));
            return ok(data);
        });
        s.route("/api/Merchant/SetShopsCoverImg", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            if (shop == null) return fail(1, "商户不存在");
            JSONArray imgs = shop.getJSONArray("MerchantImg");
            JSONObject cover = null;
            for (int i = 0; i < imgs.length(); i++)
                if (imgs.getJSONObject(i).getString("Id").equals(p.optString("imgid"))) cover = imgs.getJSONObject(i);
            if (cover == null) return fail(1, "请选择封面图片");
            for (int i = 0; i < imgs.length(); i++) imgs.getJSONObject(i).put("IsCover", imgs.getJSONObject(i) == cover);
            return ok(null);
        });
        s.route("/api/Merchant/GetServiceList", p -> choices(p, "services"));
        s.route("/api/Merchant/GetUniversalFacilityList", p -> choices(p, "universalFacilities"));
        s.route("/api/Merchant/SetServices", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            if (shop == null) return json("code", 1, "msg", "商户不存在", "result", false);
            Object v = p.opt("serverInfo");
            JSONArray ids = v instanceof JSONArray ? (JSONArray) v : new JSONArray(String.valueOf(v));
            String known = Store.ref("services").toString() + Store.ref("universalFacilities");
            JSONArray chosen = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                if (!known.contains("\"Id\":\"" + ids.getString(i) + "\"")) return json("code", 1, "msg", "服务不存在", "result", false);
                chosen.put(ids.getString(i));
            }
            shop.put("Services", chosen);
            return json("code", 0, "msg", "成功", "result", true);
        });
        s.route("/standin/photo", p -> ok(addPhoto(p.optString("phone"), p.optString("type", "大堂照片"))));
    }

    /** The platform adds a photo (a copy of the shop's first one) to a photo group of the phone's shop; returns it. */
    public static JSONObject addPhoto(String phone, String type) {
        synchronized (Store.class) {
            try {
                JSONObject shop = Store.shop(Store.account(phone).optString("Mid"));
                String key = "photo-" + Store.newId() + ".png";
                JSONArray imgs = shop.getJSONArray("MerchantImg");
                Store.files.put(key, Store.files.get(imgs.getJSONObject(0).getJSONObject("ResourcesInfo").getString("Key")));
                JSONObject img = AccountApi.image(key, false, type);
                imgs.put(img);
                return img;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A reference list with FkId set (the shop's Id) on the items the shop has chosen, null on the others. */
    private static Object choices(JSONObject p, String list) throws Exception {
        JSONObject shop = Store.shop(p.optString("mid"));
        if (shop == null) return fail(1, "商户不存在");
        JSONArray items = Store.ref(list), chosen = shop.optJSONArray("Services");
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            it.put("FkId", chosen != null && chosen.toString().contains("\"" + it.getString("Id") + "\"") ? shop.getString("Id") : JSONObject.NULL);
        }
        return ok(items);
    }
}
