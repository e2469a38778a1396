// Part of the stand-in server (see StandInServer): Baidu's reverse geocoder (GET /geocoder/v2/?location=
// lat,lng&output=json&pois=1&ak=...), answering the address of the nearest place of data.json.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoApi {
    static void register(StandInServer s) {
        s.route("/geocoder/v2", p -> {
            String[] ll = p.optString("location").split(",");
            double lat, lng;
            try {
                lat = Double.parseDouble(ll[0].trim());
                lng = Double.parseDouble(ll[1].trim());
            } catch (RuntimeException e) {
                return StandInServer.json("status", 2, "message", "Parameter Invalid");
            }
            // Real Baidu geocodes any point and checks ak; here ak is ignored, the address is that
            // of the nearest data.json place, and pois stays empty even with pois=1.
            JSONObject place = nearest(lat, lng);
            return StandInServer.json("status", 0, "result", StandInServer.json(
                    "location", StandInServer.json("lng", lng, "lat", lat),
                    "formatted_address", place.getString("Address"),
                    "business", place.getString("Name"),
                    "addressComponent", StandInServer.json("province", place.getString("Province"),
                            "city", place.getString("City"), "district", place.getString("District"),
                            "street", place.getString("Street"), "adcode", place.getString("Rid")),
                    "pois", new JSONArray(),
                    "sematic_description", place.getString("Name") + "附近"));
        });
    }

    /** The place of data.json nearest to lat,lng: {Name, Lat, Lng, Province, City, District, Street, Rid, Address}. */
    public static JSONObject nearest(double lat, double lng) throws Exception {
        JSONArray places = Store.ref("places");
        JSONObject best = null;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject pl = places.getJSONObject(i);
            double d = Math.pow(pl.getDouble("Lat") - lat, 2) + Math.pow(pl.getDouble("Lng") - lng, 2);
            if (d < bestD) {
                bestD = d;
                best = pl;
            }
        }
        return best;
    }
}
