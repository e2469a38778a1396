// Part of the stand-in server (see StandInServer): its state, kept in memory, and the reference lists
// of stubs/standin/data.json. The server runs every handler while holding the Store.class lock; code
// that calls in from elsewhere (tests) takes it too: synchronized (Store.class) { ... }.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    /** data.json as loaded; read it through ref(name), which gives a copy. */
    static final JSONObject data;
    /** Accounts by phone: {Id, Phone, Pwd (as the app sends it), Mid ("" until a shop exists)}. */
    public static final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /**
     * Shops by mid. Fields so far (named as the app reads them where it does): Id (the mid), UserId, Name,
     * Telephone, CorporationTel, IsChain, Main, BusinessKey, IdKey, DetailedAddress, Longitude, Latitude,
     * Rid, City, RegionName, MerchantImg [{Id, IsCover, TypeName, ResourcesInfo {Key, HttpsPath}}],
     * IsSetBasis, IsSetAddress, IsSetImg, IsAudit (under review), IsPass, AuditTipsTitle, Introduce,
     * CollectionCount, RechargeGold, SysGold, WillExpireGold, IsVip, VipTime. Areas may add more.
     */
    public static final Map<String, JSONObject> shops = new LinkedHashMap<>();
    /** Simple lists by name, e.g. "recharges" (AccountApi). */
    public static final Map<String, List<JSONObject>> lists = new HashMap<>();
    /** Uploaded files by key (Qiniu stand-in), served back at imageUrl(key). */
    public static final Map<String, byte[]> files = new HashMap<>();
    /** The last SMS code sent to each phone. */
    public static final Map<String, String> sms = new HashMap<>();
    private static int lastId = 10000;

    static {
        try {
            data = new JSONObject(new String(Files.readAllBytes(file("data.json").toPath()), "UTF-8"));
            JSONObject f = data.getJSONObject("files");
            for (Iterator<String> it = f.keys(); it.hasNext(); ) {
                String k = it.next();
                files.put(k, Base64.getDecoder().decode(f.getString(k)));
            }
        } catch (Exception e) {
            throw new RuntimeException("stand-in server: cannot read " + file("data.json"), e);
        }
    }

    /** A file of stubs/standin/ (or of the folder named by -Dstandin.dir). */
    static File file(String name) {
        return new File(System.getProperty("standin.dir", "stubs/standin"), name).getAbsoluteFile();
    }

    /** A fresh copy of a reference list of data.json (regions, places, parlorTypes, facilities, ...). */
    public static JSONArray ref(String name) {
        try {
            return new JSONArray(data.getJSONArray(name).toString());
        } catch (JSONException e) {
            throw new RuntimeException("data.json has no list " + name, e);
        }
    }

    public static synchronized String newId() {
        return String.valueOf(++lastId);
    }

    public static synchronized List<JSONObject> list(String name) {
        return lists.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public static synchronized JSONObject account(String phone) {
        return phone == null ? null : accounts.get(phone);
    }

    public static synchronized JSONObject accountById(String userId) {
        for (JSONObject a : accounts.values()) if (a.optString("Id").equals(userId)) return a;
        return null;
    }

    public static synchronized JSONObject shop(String mid) {
        return mid == null ? null : shops.get(mid);
    }

    public static synchronized JSONObject shopOfUser(String userId) {
        JSONObject a = accountById(userId);
        return a == null ? null : shop(a.optString("Mid"));
    }

    /** The URL the backend hands out (as HttpsPath) for an uploaded file's key. */
    public static String imageUrl(String key) {
        return "https://img.merchant-service.example/file/" + key;
    }

    /** Now as the backend writes CreateTimeTxts. */
    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** A message to a shop (list "msgs"), as GetMsgByPage answers it. */
    public static synchronized void addMsg(String mid, String typeTxt, String content) {
        try {
            list("msgs").add(0, new JSONObject().put("Id", newId()).put("Mid", mid).put("MsgTypeTxt", typeTxt)
                    .put("Content", content).put("CreateTimeTxts", now()).put("IsRead", false));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** A spending of a shop's gold (list "expenses"), as GetConsumeList answers it. */
    public static synchronized void addExpense(String mid, String dealTypeTxt, String orderNum, int gold) {
        try {
            list("expenses").add(0, new JSONObject().put("Mid", mid).put("DealTypeTxt", dealTypeTxt)
                    .put("OrderNum", orderNum).put("Expenditure", String.valueOf(gold)).put("CreateTimeTxts", now()));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
