/*
 * Robolectric tests for the bidding ranking on the main screen's price tab and for placing a bid
 * on ActivityPrice. A shop is set up by logging in a new phone number and writing its name and
 * gold fields into the shop's JSON in Store; the last shop logged in is the one whose own row and
 * balance the tests read. The price tab is usually reached through the message tab, which stores
 * the region id first; one test skips that step to check what the ranking shows without a region.
 * row renders a ranking row as a string that ends with its text colour, so one assertion covers
 * rank, name, gold and highlight.
 */
package com.telnebex.serve;

import static com.telnebex.serve.TestSupport.text;
import static com.telnebex.serve.TestSupport.click;
import static com.telnebex.serve.TestSupport.lastToast;
import static com.telnebex.serve.TestSupport.loggedIn;
import static com.telnebex.serve.TestSupport.newPhone;
import static com.telnebex.serve.TestSupport.nextStarted;
import static com.telnebex.serve.TestSupport.type;
import static com.telnebex.serve.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telnebex.serve.module.price.v.ActivityPrice;
import com.telnebex.serve.util.UserData;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountApi;
import standin.Store;

/** The bidding ranking (PriceFragment) and placing a bid (ActivityPrice). The shops are in 锦江区 (510104). */
@RunWith(RobolectricTestRunner.class)
public class BiddingTest {

    @Test
    public void rankingShowsTopThreeOwnRowFirstAndGold() {
        // Six shops bid 100 to 105 gold; none of them reaches the top three or the rows shown next
        // to the own shop.
        for (int i = 0; i < 6; i++) set(shop(newPhone(), "竞茶" + i, 0, 0, 0), "BidGold", 100 + i);
        set(shop(newPhone(), "榜单茶舍", 500, 80, 30), "BidGold", 500); // the one logged in
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        View v = priceTab(c.get(), true);
        // Waits for at least nine rows and for the third place, since the top three are filled
        // from the same answer as the list.
        waitUntil("the ranking", () -> rows(v) >= 9 && text(v, R.id.num_3_name).equals("悦来茶馆"));
        assertEquals("蜀风茶楼 1200 锦里茶社 960 悦来茶馆 800", text(v, R.id.num_1_name) + " " + text(v, R.id.num_1_money) + " "
                + text(v, R.id.num_2_name) + " " + text(v, R.id.num_2_money) + " " + text(v, R.id.num_3_name) + " " + text(v, R.id.num_3_money));
        assertEquals("4 榜单茶舍 500 main", row(v, 0));
        assertEquals("5 鹤鸣茶社 450 plain", row(v, 1));
        // the gold comes in an answer of its own, which may land after the ranking
        waitUntil("the balance", () -> text(v, R.id.balance).equals("500") && text(v, R.id.zengsong_money).equals("30"));

        RecyclerView recy = v.findViewById(R.id.recy);
        LinearLayoutManager lm = (LinearLayoutManager) recy.getLayoutManager();
        // Scrolls to the last row, then the logo click is expected to scroll back until row 0 is
        // fully visible again; the 3000 ms idle leaves time for that scroll.
        recy.scrollToPosition(rows(v) - 1);
        TestSupport.idleFor(500);
        assertTrue(lm.findFirstVisibleItemPosition() > 0);
        v.findViewById(R.id.logo).performClick();
        TestSupport.idleFor(3000);
        assertEquals(0, lm.findFirstCompletelyVisibleItemPosition());
        // scrolled as the screen comes back, before the ranking's answers
        c.pause().resume();
        recy.scrollBy(0, 300);
        // The test passes if the ranking fills again after being scrolled before its answers
        // arrived.
        waitUntil("the ranking again", () -> rows(v) >= 9);
    }

    @Test
    public void placingBidSpendsGoldAndMovesShopUp() throws Exception {
        shop(newPhone(), "出价茶舍", 300, 40, 25);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        View v = priceTab(c.get(), true);
        waitUntil("the own row", () -> rows(v) > 0 && text(v, R.id.num_1_name).length() > 0 && row(v, 0).contains("出价茶舍"));
        // The rank is the first word of the own row, kept to compare after the bid.
        int rankBefore = Integer.parseInt(row(v, 0).split(" ")[0]);
        // No BidGold is set for this shop, so its own row shows 0 and is highlighted.
        assertTrue(row(v, 0).endsWith(" 0 main"));

        v.findViewById(R.id.price).performClick();
        c.pause();
        Activity a = TestSupport.start(nextStarted(c.get()));
        assertTrue(a instanceof ActivityPrice);
        String url = shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The rules page is fetched directly from the loaded URL to check that it holds the
        // bidding rules text.
        assertTrue(url, url.endsWith("/Configure/RuleExplain/Bidding"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("竞价规则"));
        }
        waitUntil("the balance", () -> text(a, R.id.balance).equals("300") && text(a, R.id.zengsong_money).equals("25"));

        View confirm = a.findViewById(R.id.confirm);
        // confirm is clickable only for a typed bid of at least 10: 9 and an empty field leave it
        // off, while 10 and an 11-digit value turn it on.
        assertFalse("on before a bid is typed", confirm.isClickable());
        type(a, R.id.price, "9");
        assertFalse(confirm.isClickable());
        type(a, R.id.price, "10");
        assertTrue(confirm.isClickable());
        type(a, R.id.price, "");
        assertFalse("on after the bid is cleared", confirm.isClickable());
        type(a, R.id.price, "12345678901"); // more than an int holds
        assertTrue(confirm.isClickable());

        // 310 is within the shop's 300 recharge plus 40 gift gold, so the bid is accepted and a
        // dialog shows.
        type(a, R.id.price, "310");
        click(a, R.id.confirm);
        waitUntil("the bid's dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // A second bid of 31 after spending 310 is refused with the balance toast.
        type(a, R.id.price, "31");
        click(a, R.id.confirm);
        waitUntil("the refusal", () -> "金币余额不足".equals(lastToast()));

        a.finish();
        // Resuming the main screen reloads the ranking, which now shows the 310 bid and a recharge
        // balance of 0.
        c.resume();
        waitUntil("the new ranking", () -> rows(v) > 0 && row(v, 0).contains(" 310 ") && text(v, R.id.balance).equals("0"));
        // A smaller rank number means the shop moved up.
        assertTrue(Integer.parseInt(row(v, 0).split(" ")[0]) < rankBefore);
        assertEquals("25", text(v, R.id.zengsong_money)); // 10 of the 40 gift gold spent, the 25 expiring kept
    }

    @Test
    public void ownRowShowsWhenRegionRankingIsRefused() {
        // the price tab opened before the message tab: no region is known yet and GetHotArticle refuses
        shop(newPhone(), "新开茶舍", 0, 0, 0);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        View v = priceTab(c.get(), false);
        waitUntil("the own row", () -> rows(v) == 1);
        assertTrue(row(v, 0), row(v, 0).contains("新开茶舍 0 main"));
        // With the region ranking refused, only the own row is listed and the top-three names stay
        // empty.
        assertEquals("", text(v, R.id.num_1_name));
    }

    // ---- helpers ----

    private static JSONObject shop(String phone, String name, int recharge, int sys, int willExpire) {
        loggedIn(phone, "123456");
        JSONObject shop = Store.shop(AccountApi.loginData(phone).optString("Mid"));
        set(shop, "Name", name);
        set(shop, "RechargeGold", recharge);
        set(shop, "SysGold", sys);
        set(shop, "WillExpireGold", willExpire);
        return shop;
    }

    private static void set(JSONObject shop, String k, Object value) {
        // Writes hold the Store.class lock, as the reads in these tests do, because JSONObject
        // does no locking of its own.
        synchronized (Store.class) {
            try {
                shop.put(k, value);
            } catch (Exception e) {
                // put throws a checked JSONException, so it is rethrown unchecked to keep callers
                // free of throws clauses.
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens the price tab, through the message tab first (which stores the shop's region) if viaMessage. */
    private static View priceTab(MainActivity m, boolean viaMessage) {
        if (viaMessage) {
            click(m, R.id.message);
            // Waits until the message tab has stored a region id, which the ranking request needs.
            waitUntil("the region", () -> new UserData(m).getRid().length() > 0);
        }
        click(m, R.id.price);
        return m.getSupportFragmentManager().findFragmentById(R.id.conent).getView();
    }

    private static int rows(View v) {
        // Counts the adapter's items, not the rows laid out on screen.
        return ((RecyclerView) v.findViewById(R.id.recy)).getAdapter().getItemCount();
    }

    /** A ranking row as "rank name gold main|plain" (its colour: highlighted or not). */
    private static String row(View v, int position) {
        RecyclerView recy = v.findViewById(R.id.recy);
        // The short idle lets layout catch up; a position that is not laid out gives null and
        // turns into an empty string.
        TestSupport.idleFor(50);
        View r = recy.getLayoutManager().findViewByPosition(position);
        if (r == null) return "";
        TextView num = r.findViewById(R.id.num);
        // The number's colour is compared with text_main_2 to tell the highlighted own row from
        // plain rows.
        int main = v.getResources().getColor(R.color.text_main_2);
        return num.getText() + " " + ((TextView) r.findViewById(R.id.name)).getText() + " " + ((TextView) r.findViewById(R.id.money)).getText()
                + " " + (num.getCurrentTextColor() == main ? "main" : "plain");
    }
}
