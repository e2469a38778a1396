// Part of the stand-in server (see StandInServer): the user tab: sign-in gold, messages, recharge and consume records, VIP.
package standin;

public class UserApi {
    static void register(StandInServer s) {
    }
}
