// Part of the stand-in server (see StandInServer): booths ("kazuo") and the hall ("dating"): their info, edits and stock.
package standin;

public class SeatApi {
    static void register(StandInServer s) {
    }
}
