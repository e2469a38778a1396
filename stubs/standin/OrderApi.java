// Part of the stand-in server (see StandInServer): bookings: the order list, accepting/rejecting and confirming orders.
package standin;

public class OrderApi {
    static void register(StandInServer s) {
    }
}
