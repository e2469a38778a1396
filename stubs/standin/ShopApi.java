// Part of the stand-in server (see StandInServer): shop information: shop info, phone, intro, services and facilities, cover and photos.
package standin;

public class ShopApi {
    static void register(StandInServer s) {
    }
}
