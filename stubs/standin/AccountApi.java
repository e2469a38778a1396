// Part of the stand-in server (see StandInServer): accounts (SMS codes, register, login, password reset,
// upload token), the three shop setup steps and their review, the gold balance and recharge orders
// (recharges stay unpaid). Stand-in-only calls for what other parties do: the SMS that reaches a phone,
// the platform passing or rejecting a review; as Java methods and as GET /standin/... for a person.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import static standin.StandInServer.fail;
import static standin.StandInServer.json;
import static standin.StandInServer.ok;

public class AccountApi {
    static final String[] FLAGS = {"", "IsSetBasis", "IsSetAddress", "IsSetImg"};
    static final String[] STEPS = {"", "基础信息", "位置信息", "商户照片"};
    private static final Random random = new Random();

    static void register(StandInServer s) {
        s.route("/api/Other/SendRegistSms", p -> {
            String phone = p.optString("phone").trim();
            if (!phone.matches("1\\d{10}")) return fail(1, "手机号格式不正确");
            if (Store.account(phone) != null) return fail(2, "该手机号已注册");
            sendSms(phone);
            return json("code", 0, "msg", "验证码已发送", "result", true);
        });
        s.route("/api/Other/SendResetSms", p -> {
            String phone = p.optString("phone").trim();
            if (Store.account(phone) == null) return fail(8, "账号不存在");
            sendSms(phone);
            return json("code", 0, "msg", "验证码已发送", "result", true);
        });
        s.route("/api/Other/Regist", p -> {
            String phone = p.optString("phone").trim(), pwd = p.optString("pwd");
            if (!phone.matches("1\\d{10}")) return fail(1, "手机号格式不正确");
            if (Store.account(phone) != null) return fail(2, "该手机号已注册");
            if (!useSms(phone, p.optString("code").trim())) return fail(3, "验证码错误");
            if (pwd.isEmpty()) return fail(1, "请输入密码");
            return ok(json("Id", addAccount(phone, pwd).getString("Id")));
        });
        s.route("/api/Other/Login", p -> {
            JSONObject a = Store.account(p.optString("phone").trim());
            if (a == null) return fail(8, "账号不存在");
            if (!a.getString("Pwd").equals(p.optString("pwd"))) return fail(9, "密码错误");
            return ok(loginData(a));
        });
        s.route("/api/Other/ResetPwd", p -> {
            String phone = p.optString("phone").trim(), pwd = p.optString("newPwd");
            JSONObject a = Store.account(phone);
            if (a == null) return fail(8, "账号不存在");
            if (!useSms(phone, p.optString("code").trim())) return fail(3, "验证码错误");
            if (pwd.isEmpty()) return fail(1, "请输入新密码");
            a.put("Pwd", pwd);
            return ok(null);
        });
        s.route("/api/Other/GetQiNiuToken", p -> ok(QiniuApi.token()));
        s.route("/api/Merchant/GetRegionList", p -> ok(Store.ref("regions")));
        s.route("/api/Merchant/AddShopBasis", p -> {
            JSONObject a = Store.accountById(p.optString("userid"));
            if (a == null) return fail(8, "账号不存在");
            String name = p.optString("name").trim(), phone = p.optString("phone").trim();
            String business = p.optString("businesskey"), id = p.optString("idkey");
            if (name.isEmpty()) return fail(1, "请填写商户名称");
            if (phone.isEmpty()) return fail(1, "请填写联系电话");
            if (business.isEmpty() && id.isEmpty()) return fail(1, "请上传营业执照或手持身份证照片");
            for (String k : new String[]{business, id})
                if (!k.isEmpty() && !Store.files.containsKey(k)) return fail(1, "图片不存在");
            JSONObject shop = Store.shop(a.optString("Mid"));
            if (shop == null) shop = newShop(a);
            shop.put("Name", name).put("Telephone", phone).put("CorporationTel", p.optString("corporationTel"))
                    .put("IsChain", "1".equals(p.optString("chain"))).put("Main", p.optString("main"))
                    .put("BusinessKey", business).put("IdKey", id).put("IsSetBasis", true);
            stepDone(shop);
            return ok(shop.getString("Id"));
        });
        s.route("/api/Merchant/SetShopAddress", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            if (shop == null) return fail(1, "商户不存在");
            String address = p.optString("address").trim();
            double lng = p.optDouble("longitude"), lat = p.optDouble("latitude");
            JSONObject region = region(p.optString("region"));
            if (address.isEmpty()) return fail(1, "请填写详细地址");
            if (Double.isNaN(lng) || Double.isNaN(lat)) return fail(1, "请先定位");
            if (region == null) return fail(1, "请选择所在区域");
            shop.put("DetailedAddress", address).put("Longitude", lng).put("Latitude", lat).put("Rid", region.getString("Id"))
                    .put("City", region.getString("City")).put("RegionName", region.getString("RegionName")).put("IsSetAddress", true);
            stepDone(shop);
            return ok(null);
        });
        s.route("/api/Merchant/SetShopImg", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            if (shop == null) return fail(1, "商户不存在");
            String front = p.optString("appearancekey"), hall = p.optString("hallkey");
            if (front.isEmpty() || hall.isEmpty()) return fail(1, "请上传商户照片");
            if (!Store.files.containsKey(front) || !Store.files.containsKey(hall)) return fail(1, "图片不存在");
            setImages(shop, front, hall);
            stepDone(shop);
            return ok(null);
        });
        s.route("/api/Merchant/GetMerchantGoldInfo", p -> {
            JSONObject shop = Store.shop(p.optString("mid"));
            if (shop == null) return fail(1, "商户不存在");
            return ok(json("RechargeGold", shop.optInt("RechargeGold"), "SysGold", shop.optInt("SysGold"),
                    "WillExpireGold", shop.optInt("WillExpireGold")));
        });
        s.route("/api/Other/AppRechargeOrder", p -> {
            JSONObject shop = Store.shopOfUser(p.optString("userid"));
            if (shop == null) return fail(1, "商户不存在");
            int money = p.optInt("money");
            if (money < 1) return fail(1, "充值金额不能小于1");
            String num = "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Store.newId();
            Store.list("recharges").add(json("Mid", shop.getString("Id"), "OrderNum", num, "Income", money, "State", 1,
                    "CreateTimeTxts", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            // A real payment backend gets prepayid and sign from WeChat; here they are random hex
            // strings that WeChat could not accept, and nothing ever changes the stored recharge
            // entry.
            return ok(json("ordernumber", num, "prepayid", "wx" + Long.toHexString(random.nextLong()),
                    "noncestr", Long.toHexString(random.nextLong()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "sign", Long.toHexString(random.nextLong()).toUpperCase()));
        });

        s.route("/standin/sms", p -> json("phone", p.optString("phone"), "sms", String.valueOf(lastSms(p.optString("phone")))));
        s.route("/standin/pass", p -> {
            try {
                passReview(p.optString("phone"));
                return ok(loginData(p.optString("phone")));
            } catch (IllegalStateException e) {
                return fail(1, e.getMessage());
            }
        });
        s.route("/standin/reject", p -> {
            try {
                rejectReview(p.optString("phone"), p.optInt("step"), p.optString("reason"));
                return ok(loginData(p.optString("phone")));
            } catch (IllegalStateException e) {
                return fail(1, e.getMessage());
            }
        });
        s.route("/standin/account", p -> {
            JSONObject a = Store.account(p.optString("phone"));
            return a == null ? fail(8, "账号不存在") : json("account", a, "shop", Store.shop(a.optString("Mid")));
        });
    }

    // ---- stand-in-only calls (tests call these; a person uses /standin/sms, /standin/pass, /standin/reject) ----

    /** The last SMS code sent to the phone, or null. */
    public static String lastSms(String phone) {
        synchronized (Store.class) {
            return Store.sms.get(phone);
        }
    }

    /** The platform passes the review of the phone's shop (all three steps must be filled). */
    public static void passReview(String phone) {
        synchronized (Store.class) {
            JSONObject shop = shopOf(phone);
            for (int i = 1; i <= 3; i++) if (!shop.optBoolean(FLAGS[i])) throw new IllegalStateException("第" + i + "步未填写: " + STEPS[i]);
            put(shop, "IsAudit", false, "IsPass", true, "AuditTipsTitle", "");
        }
    }

    /** The platform rejects step 1 (basic info), 2 (address) or 3 (photos) of the phone's shop with a reason. */
    public static void rejectReview(String phone, int step, String reason) {
        synchronized (Store.class) {
            if (step < 1 || step > 3) throw new IllegalStateException("step 为 1-3");
            put(shopOf(phone), FLAGS[step], false, "IsAudit", false, "IsPass", false, "AuditTipsTitle", reason);
        }
    }

    /** An account as Regist makes it; pwd as the app sends it (MD5 three times). */
    public static JSONObject addAccount(String phone, String pwd) {
        synchronized (Store.class) {
            JSONObject a = json("Id", Store.newId(), "Phone", phone, "Pwd", pwd, "Mid", "");
            Store.accounts.put(phone, a);
            return a;
        }
    }

    /** A shop for the phone's account with all three setup steps done and its review passed. */
    public static JSONObject openShop(String phone, String name) {
        synchronized (Store.class) {
            try {
                JSONObject a = Store.account(phone), place = Store.ref("places").getJSONObject(0), region = region(place.getString("Rid"));
                JSONObject shop = newShop(a);
                for (String k : new String[]{"sample-licence.png", "sample-front.png", "sample-hall.png"})
                    Store.files.put(k, Store.files.get("ad-spring.png"));
                shop.put("Name", name).put("Telephone", "028-86661234").put("CorporationTel", phone).put("BusinessKey", "sample-licence.png")
                        .put("DetailedAddress", place.getString("Address")).put("Longitude", place.getDouble("Lng"))
                        .put("Latitude", place.getDouble("Lat")).put("Rid", region.getString("Id")).put("City", region.getString("City"))
                        .put("RegionName", region.getString("RegionName"));
                setImages(shop, "sample-front.png", "sample-hall.png");
                put(shop, "IsSetBasis", true, "IsSetAddress", true, "IsSetImg", true, "IsPass", true);
                return shop;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The "data" that Login answers for the phone's account. */
    public static JSONObject loginData(String phone) {
        synchronized (Store.class) {
            return loginData(Store.account(phone));
        }
    }

    // ---- inside ----

    static JSONObject loginData(JSONObject a) {
        JSONObject shop = Store.shop(a.optString("Mid"));
        JSONObject d = json("Id", a.optString("Id"), "Phone", a.optString("Phone"), "IsHaveShop", shop != null);
        if (shop == null) return d;
        String tips = shop.optString("AuditTipsTitle");
        for (int i = 1; i <= 3 && tips.isEmpty(); i++) if (!shop.optBoolean(FLAGS[i])) tips = STEPS[i];
        return put(d, "Mid", shop.optString("Id"), "IsAudit", shop.optBoolean("IsAudit"), "IsSetBasis", shop.optBoolean("IsSetBasis"),
                "IsSetAddress", shop.optBoolean("IsSetAddress"), "IsSetImg", shop.optBoolean("IsSetImg"), "AuditTipsTitle", tips);
    }

    private static JSONObject newShop(JSONObject a) {
        String mid = Store.newId();
        JSONObject shop = json("Id", mid, "UserId", a.optString("Id"), "Name", "", "Telephone", "", "IsChain", false,
                "DetailedAddress", "", "Rid", "", "Introduce", "", "MerchantImg", new JSONArray(),
                "IsSetBasis", false, "IsSetAddress", false, "IsSetImg", false, "IsAudit", false, "IsPass", false, "AuditTipsTitle", "",
                "CollectionCount", 0, "RechargeGold", 0, "SysGold", 0, "WillExpireGold", 0, "IsVip", false, "VipTime", "");
        put(a, "Mid", mid);
        Store.shops.put(mid, shop);
        return shop;
    }

    /** After a step is saved: with all three filled (and not yet passed) the shop goes to review. */
    private static void stepDone(JSONObject shop) {
        if (shop.optBoolean("IsSetBasis") && shop.optBoolean("IsSetAddress") && shop.optBoolean("IsSetImg") && !shop.optBoolean("IsPass"))
            put(shop, "IsAudit", true, "AuditTipsTitle", "");
    }

    /** The exterior photo (the cover) and the hall photo, replacing earlier ones of those two kinds. */
    private static void setImages(JSONObject shop, String front, String hall) throws Exception {
        JSONArray old = shop.optJSONArray("MerchantImg"), imgs = new JSONArray();
        imgs.put(image(front, true, "外观照片")).put(image(hall, false, "大堂照片"));
        for (int i = 0; old != null && i < old.length(); i++) {
            String type = old.getJSONObject(i).optString("TypeName");
            if (!type.equals("外观照片") && !type.equals("大堂照片")) imgs.put(old.getJSONObject(i));
        }
        shop.put("AppearanceKey", front).put("HallKey", hall).put("MerchantImg", imgs).put("IsSetImg", true);
    }

    static JSONObject image(String key, boolean cover, String type) {
        return json("Id", Store.newId(), "IsCover", cover, "TypeName", type,
                "ResourcesInfo", json("Key", key, "HttpsPath", Store.imageUrl(key)));
    }

    /** The district of data.json's regions with this Id, as {Id, RegionName, City}, or null. */
    static JSONObject region(String id) throws Exception {
        JSONArray cities = Store.ref("regions");
        for (int i = 0; i < cities.length(); i++) {
            JSONArray ds = cities.getJSONObject(i).getJSONArray("Value");
            for (int j = 0; j < ds.length(); j++)
                if (ds.getJSONObject(j).getString("Id").equals(id))
                    return put(ds.getJSONObject(j), "City", cities.getJSONObject(i).getString("Key"));
        }
        return null;
    }

    private static JSONObject shopOf(String phone) {
        JSONObject a = Store.account(phone);
        if (a == null) throw new IllegalStateException("账号不存在: " + phone);
        JSONObject shop = Store.shop(a.optString("Mid"));
        if (shop == null) throw new IllegalStateException("该账号还没有商户: " + phone);
        return shop;
    }

    private static void sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        Store.sms.put(phone, code);
        // The code is only printed to standard error, never sent as an SMS; a test reads it back
        // through lastSms and a person through GET /standin/sms.
        System.err.println("standin: SMS to " + phone + ": " + code);
    }

    private static boolean useSms(String phone, String code) {
        return !code.isEmpty() && code.equals(Store.sms.get(phone));
    }

    private static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
