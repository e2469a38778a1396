// Part of the stand-in server (see StandInServer): bidding for rank: the region ranking, the own rank, placing a bid.
package standin;

public class PriceApi {
    static void register(StandInServer s) {
    }
}
