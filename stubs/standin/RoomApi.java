// Part of the stand-in server (see StandInServer): rooms ("baojian"): room types, rooms, their stock and charge rules.
package standin;

import static standin.StandInServer.ok;

public class RoomApi {
    static void register(StandInServer s) {
        s.route("/api/Merchant/GetParlorTypeList", p -> ok(Store.ref("parlorTypes")));
    }
}
