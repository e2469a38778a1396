// Part of the stand-in server (see StandInServer): the user tab: sign-in gold, messages, recharge and consume records, VIP.
package standin;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

public class UserApi {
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
    }
}
