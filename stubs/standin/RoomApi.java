// Part of the stand-in server (see StandInServer): rooms ("baojian"): room types, rooms, their stock and charge rules.
package standin;

public class RoomApi {
    static void register(StandInServer s) {
    }
}
