// Part of the stand-in server (see StandInServer): platform activities: activity types, discounts, spend-threshold gifts, joining.
package standin;

public class PromoApi {
    static void register(StandInServer s) {
    }
}
