/*
 * Robolectric tests for the main screen's four tabs and the booking screens: bookings listed by
 * state (new, awaiting arrival, finished), accepting, rejecting and confirming arrival, paging by
 * pull, and search results. Each test logs in a new phone number and keeps the shop's Mid, and
 * book creates bookings for that shop through OrderApi, each with its own customer phone. Some
 * tests set a proxy port to 1 so that http or https requests reach nothing; the @After method
 * points both back at the test server so later tests work. The helpers read the RecyclerView under
 * R.id.recy, scroll rows into view before reading them, tap and then idle the main looper, and
 * compare drawables by the resource they were created from.
 */
package com.telnebex.serve;

import static com.telnebex.serve.TestSupport.pull;
import static com.telnebex.serve.TestSupport.text;
import static com.telnebex.serve.TestSupport.click;
import static com.telnebex.serve.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnebex.serve.module.message.v.MessageFragment;
import com.telnebex.serve.module.order.v.ActivityOrderQuery;
import com.telnebex.serve.module.order.v.ActivityQueryResult;
import com.telnebex.serve.module.order.v.OrderFragment;
import com.telnebex.serve.module.price.v.PriceFragment;
import com.telnebex.serve.module.user.v.UserFragment;
import com.telnebex.serve.util.UserData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.OrderApi;

/** The main tabs, the bookings by state, handling a booking and the search. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * The logged-in shop's Mid; every booking is made for this shop.
     */
    private String mid;
    /**
     * Incremented by each book call, so every customer gets a different phone number.
     */
    private int customers;

    @Before
    public void shop() {
        mid = TestSupport.loggedIn(TestSupport.newPhone(), "123456").optString("Mid");
    }

    @After
    public void proxiesBack() {
        // Restores both proxy ports, which the tab and late-answer tests set to 1.
        System.setProperty("http.proxyPort", String.valueOf(TestSupport.server.port));
        System.setProperty("https.proxyPort", String.valueOf(TestSupport.server.port));
    }

    @Test
    public void mainTabsSwitchFragmentIconColourBackgroundAndBadge() {
        book("张先生", false, false);
        // the bookings and their count come over https: plain http reaches nothing here
        System.setProperty("http.proxyPort", "1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // One new booking is enough to show the badge num.
        waitUntil("badge", () -> a.num.getVisibility() == View.VISIBLE);
        tab(a, 0, OrderFragment.class);
        // handling the only new booking hides the badge
        waitUntil("row", () -> rows(a) == 1);
        // Accepting the only new booking leaves no new ones, so the badge hides.
        tap(row(a, 0), R.id.true_order);
        waitUntil("badge hidden", () -> a.num.getVisibility() == View.GONE);

        click(a, R.id.message);
        tab(a, 1, MessageFragment.class);
        // Waits until the shop name has replaced its placeholder text, so the info tab's answer
        // has been handled.
        waitUntil("info tab loaded", () -> !"店铺名称".equals(text(a.getWindow().getDecorView(), R.id.stop_name)));
        // one new booking is enough for the badge when the main screen comes back
        book("李女士", false, false);
        c.pause().resume();
        waitUntil("badge for one booking", () -> a.num.getVisibility() == View.VISIBLE);
        // tap with id 0 clicks the given view itself.
        tap(a.price, 0);
        tab(a, 2, PriceFragment.class);
        tap(a.user, 0);
        tab(a, 3, UserFragment.class);
        tap(a.order, 0);
        tab(a, 0, OrderFragment.class);
        waitUntil("new booking listed", () -> rows(a) == 1);
        assertEquals(View.VISIBLE, a.num.getVisibility());
        // recreated on the user tab (e.g. rotated): the order tab alone shows, under its header
        tap(a.user, 0);
        MainActivity b = c.recreate().get();
        // After recreation the content container holds a single fragment's view, not one for each
        // tab visited before.
        assertEquals(1, ((ViewGroup) b.findViewById(R.id.conent)).getChildCount());
        tab(b, 0, OrderFragment.class);
    }

    @Test
    public void bookingsByStatePageAndPull() {
        // Twelve bookings; only the twelfth has the window and toilet marks. The newest is listed
        // first.
        for (int i = 1; i <= 12; i++) book("客人" + i, i == 12, i == 12);
        MainActivity a = TestSupport.startActivity(MainActivity.class, null);
        // The first page holds 10 of the 12 bookings.
        waitUntil("first page", () -> rows(a) == 10);
        View first = row(a, 0);
        assertEquals("客人12", text(first, R.id.shop_type));
        // The booking time given by book, "2024-05-01 18:30", is shown as month, day and time.
        assertEquals("05月01日 18:30", text(first, R.id.order_time));
        assertTrue(text(first, R.id.xiadan_time).startsWith("下单时间: 20"));
        assertEquals("确认预订", text(first, R.id.true_order));
        assertEquals(View.VISIBLE, first.findViewById(R.id.chuang).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.wei).getVisibility());
        // Row 1 is 客人11, which has no window mark.
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.chuang).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.order_null).getVisibility());

        // Scrolling to the last row first puts the list at its bottom, so the upward pull loads
        // the next page, which adds the remaining two.
        row(a, 9);
        pull(a, -150);
        waitUntil("second page", () -> rows(a) == 12);
        assertEquals("客人1", text(row(a, 11), R.id.shop_type));
        // With all twelve listed, another pull brings the no-more toast and no new rows.
        pull(a, -150);
        waitUntil("no more", () -> "没有更多数据".equals(TestSupport.lastToast()));
        assertEquals(12, rows(a));
        // Pulling down from the top refreshes the list back to the first page of 10.
        row(a, 0);
        pull(a, 150);
        waitUntil("refreshed", () -> rows(a) == 10);

        // the second tab is empty: its header, underline and the empty view
        click(a, R.id.stay_order);
        waitUntil("empty view", () -> a.findViewById(R.id.order_null).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(a));
        // The selected header tab shows its highlighted icon while the other shows its plain one.
        assertEquals(R.mipmap.stay_order_true, icon(a, R.id.stay_order_image));
        assertEquals(R.mipmap.new_order, icon(a, R.id.new_order_image));
        assertEquals(a.getResources().getColor(R.color.text_main), ((TextView) a.findViewById(R.id.stay_order_text)).getCurrentTextColor());
        assertEquals(View.VISIBLE, a.findViewById(R.id.line_2).getVisibility());
        // The first tab's underline is hidden only after a delay, so the test idles before
        // checking it.
        TestSupport.idleFor(400);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.line_1).getVisibility());

        // coming back to the order tab: its header shows the first tab, and so does the list
        click(a, R.id.message);
        waitUntil("info tab loaded", () -> !"店铺名称".equals(text(a.getWindow().getDecorView(), R.id.stop_name)));
        tap(a.order, 0);
        // Back on the order tab, both the header and the list show the first tab again.
        waitUntil("first tab's list under its header", () -> rows(a) == 10);
        assertEquals(R.mipmap.new_order_true, icon(a, R.id.new_order_image));

        // after handling 3 of the 10 listed, pulling up adds the 2 not listed, and none twice
        for (int left = 9; left >= 7; left--) {
            // Each loop round accepts the top row and waits for the count to drop by one, from 10
            // down to 7.
            tap(row(a, 0), R.id.true_order);
            int n = left;
            waitUntil("handled row leaves", () -> rows(a) == n);
        }
        row(a, 6);
        pull(a, -150);
        // Nine in all means the two bookings not listed before were added and none of the seven
        // already listed came twice; the 300 ms idle then checks that no late answer adds more.
        waitUntil("the rest of the page", () -> rows(a) == 9);
        TestSupport.idleFor(300);
        assertEquals(9, rows(a));
        assertEquals("客人1", text(row(a, 8), R.id.shop_type));
    }

    @Test
    public void handleBookings() {
        // 林先生 is booked first, so he is listed below 周女士.
        JSONObject lin = book("林先生", false, false);
        JSONObject zhou = book("周女士", false, false);
        MainActivity a = TestSupport.startActivity(MainActivity.class, null);
        waitUntil("rows", () -> rows(a) == 2);

        tap(row(a, 1), R.id.phone);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone button starts a dial intent with lin's number.
        assertEquals("tel:" + lin.optString("Phone"), dial.getDataString());

        // reject: with no reason ticked nothing is sent; with one it is sent and the row leaves
        tap(row(a, 0), R.id.flase_order);
        Dialog d = ShadowDialog.getLatestDialog();
        // With no reason ticked, the dialog's button just closes it and nothing is sent.
        tap(d.findViewById(R.id.button), 0);
        assertFalse(d.isShowing());
        tap(row(a, 0), R.id.flase_order);
        Dialog d2 = ShadowDialog.getLatestDialog();
        ((CheckBox) d2.findViewById(R.id.qita)).setChecked(true);
        ((CheckBox) d2.findViewById(R.id.stop)).setChecked(true);
        // Ticking stop clears qita, so only one reason is ticked at a time.
        assertFalse(((CheckBox) d2.findViewById(R.id.qita)).isChecked());
        tap(d2.findViewById(R.id.button), 0);
        waitUntil("rejected row leaves", () -> rows(a) == 1);
        // The rejection shows no toast, and the reason for 暂停营业 is stored on zhou's booking.
        assertNull(TestSupport.lastToast());
        assertEquals("暂停营业", field(zhou, "Reason"));
        assertEquals("林先生", text(row(a, 0), R.id.shop_type));

        // accept: the last row leaves, the empty view shows and the badge hides
        tap(row(a, 0), R.id.true_order);
        waitUntil("accepted row leaves", () -> rows(a) == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.order_null).getVisibility());
        // The last new booking has been handled, so the badge hides.
        assertEquals(View.GONE, a.num.getVisibility());

        // awaiting arrival: confirm arrival
        click(a, R.id.stay_order);
        waitUntil("awaiting arrival", () -> rows(a) == 1);
        assertEquals("确认到达", text(row(a, 0), R.id.true_order));
        // Awaiting-arrival rows offer 确认到达 and 确认取消 instead of the new-booking buttons.
        assertEquals("确认取消", text(row(a, 0), R.id.flase_order));
        tap(row(a, 0), R.id.true_order);
        waitUntil("arrived row leaves", () -> rows(a) == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.order_null).getVisibility());

        // finished: arrived is a success, rejected a failure
        click(a, R.id.finish_order);
        waitUntil("finished", () -> rows(a) == 2);
        // The finished tab lists the rejected booking, zhou, above the arrived one, lin.
        View rejected = row(a, 0), arrived = row(a, 1);
        // A finished row hides order_no and shows success or failure by text and icon.
        assertEquals(View.GONE, rejected.findViewById(R.id.order_no).getVisibility());
        assertEquals("订单失败", text(rejected, R.id.is_finish_text));
        assertEquals(R.mipmap.no, icon(rejected, R.id.is_finish));
        assertEquals("订单成功", text(arrived, R.id.is_finish_text));
        assertEquals(R.mipmap.yes_gougou, icon(arrived, R.id.is_finish));
    }

    @Test
    public void answersArrivingLateChangeTheRightList() throws InterruptedException {
        book("甲", false, false);
        // With the newest listed first, the rows are 丙, 乙, 甲, so tapBoth handles 丙 and 乙.
        JSONObject yi = book("乙", false, false), bing = book("丙", false, false);
        MainActivity a = TestSupport.startActivity(MainActivity.class, null);
        waitUntil("rows", () -> rows(a) == 3);
        // two rows accepted, the second tap before the first answer is handled
        tapBoth(a, R.id.true_order);
        waitUntil("accepted rows leave", () -> rows(a) == 1);
        assertEquals("甲", text(row(a, 0), R.id.shop_type));
        click(a, R.id.stay_order);
        waitUntil("awaiting arrival", () -> rows(a) == 2);
        tapBoth(a, R.id.true_order);
        waitUntil("arrived rows leave", () -> rows(a) == 0);
        // Both arrived bookings now have a Statet of 3.
        assertEquals("3 3", field(yi, "Statet") + " " + field(bing, "Statet"));
        // back to the new tab through the finished one before its answer: only the new tab's row is listed
        a.findViewById(R.id.finish_order).performClick();
        a.findViewById(R.id.new_order).performClick();
        // Gives both tab requests time to answer before the main looper handles them.
        Thread.sleep(800);
        waitUntil("new tab", () -> rows(a) == 1);
        assertEquals("甲", text(row(a, 0), R.id.shop_type));
        // the list cleared by a tab click whose request fails shows no old row
        System.setProperty("https.proxyPort", "1");
        click(a, R.id.finish_order);
        waitUntil("failure", () -> "网络异常".equals(TestSupport.lastToast()));
        // Checks the laid-out children, not the adapter count, so no stale row stays on screen
        // after the failure.
        assertEquals(0, list(a).getChildCount());
    }

    @Test
    public void searchHandleAndBackToTheList() throws Exception {
        book("王先生", false, false);
        // 李女士 is booked with the window mark, which the last search checks.
        JSONObject li = book("李女士", true, false);
        MainActivity main = TestSupport.startActivity(MainActivity.class, null);
        waitUntil("rows", () -> rows(main) == 2);
        click(main, R.id.right);
        Activity query = TestSupport.start(TestSupport.nextStarted(main));
        assertEquals(ActivityOrderQuery.class, query.getClass());
        TestSupport.type(query, R.id.info, "李女士");
        // two searches open two result screens
        ActivityQueryResult one = search(query), two = search(query);
        // The first result screen lists only the booking that matches the typed name.
        assertEquals(1, rows(one));
        assertEquals("李女士", text(row(one, 0), R.id.shop_type));
        assertEquals(View.GONE, one.findViewById(R.id.null_data).getVisibility());
        tap(row(one, 0), R.id.true_order);
        waitUntil("accepted row leaves", () -> rows(one) == 0);
        // Once its only row leaves, the result screen shows null_data.
        assertEquals(View.VISIBLE, one.findViewById(R.id.null_data).getVisibility());
        // the booking is no longer new: the server's refusal is shown and the row stays
        tap(row(two, 0), R.id.true_order);
        waitUntil("refusal", () -> "该订单已处理".equals(TestSupport.lastToast()));
        // The refused row stays on the second screen, and the server's message is shown as a
        // toast.
        assertEquals(1, rows(two));

        ActivityQueryResult three = search(query);
        // A new search finds the same booking now awaiting arrival.
        assertEquals("确认到达", text(row(three, 0), R.id.true_order));
        tap(row(three, 0), R.id.true_order);
        waitUntil("arrived row leaves", () -> rows(three) == 0);
        assertEquals("3", field(li, "Statet"));

        // a finished booking found by the search shows its success and window marks
        ActivityQueryResult four = search(query);
        assertEquals("订单成功", text(row(four, 0), R.id.is_finish_text));
        assertEquals(View.VISIBLE, row(four, 0).findViewById(R.id.chuang).getVisibility());
        // The window mark is shown and the toilet mark is not, matching the flags given to book.
        assertEquals(View.GONE, row(four, 0).findViewById(R.id.wei).getVisibility());

        click(four, R.id.back_order_list);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(four).getComponent().getClassName());
        // back_order_list starts MainActivity and finishes the result, query and main screens.
        assertTrue(four.isFinishing() && query.isFinishing() && main.isFinishing());
    }

    // ---- helpers ----

    @Test
    public void tabsLeftBeforeTheirAnswersArriveDoNotCrash() throws InterruptedException {
        // A stored region id lets the price tab send its ranking request straight away.
        new UserData(RuntimeEnvironment.getApplication()).setRid("510104");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the info tab's shop info and the price tab's ranking both answer after their tab is left
        a.findViewById(R.id.message).performClick();
        a.findViewById(R.id.price).performClick();
        a.findViewById(R.id.user).performClick();
        // The first idle runs the clicks; the sleep lets the answers arrive, and the second idle
        // delivers them to tabs already left. The test passes if this causes no crash and the user
        // tab is shown.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        tab(a, 3, UserFragment.class);
    }

    private JSONObject book(String name, boolean window, boolean toilet) {
        // The phone is "1380000" followed by the counter padded to four digits, so the first
        // booking in a test gets 13800000001; every booking uses the same time.
        return OrderApi.book(mid, name, String.format("1380000%04d", ++customers), "2024-05-01 18:30", window, toilet);
    }

    private static String field(JSONObject booking, String name) {
        // Reads hold the same Store.class lock that BiddingTest uses for its writes, because
        // JSONObject is not synchronized.
        synchronized (standin.Store.class) {
            return booking.optString(name);
        }
    }

    private static ActivityQueryResult search(Activity query) throws Exception {
        click(query, R.id.query);
        // The result screen may start only after an answer, so the test waits for the started
        // intent before taking it.
        waitUntil("result screen", () -> shadowOf(query).peekNextStartedActivity() != null);
        Intent next = TestSupport.nextStarted(query);
        assertEquals(ActivityQueryResult.class.getName(), next.getComponent().getClassName());
        return (ActivityQueryResult) TestSupport.start(next);
    }

    /**
     * Checks that the given fragment is shown, that exactly the selected tab of the four has its
     * select icon and main text colour, and that the header uses the user_bak image on the user
     * tab and the title_bak colour on the others.
     */
    private static void tab(MainActivity a, int selected, Class<? extends Fragment> fragment) {
        Fragment shown = a.getSupportFragmentManager().findFragmentById(R.id.conent);
        assertEquals(fragment, shown.getClass());
        int[] on = {R.mipmap.order_select, R.mipmap.message_select, R.mipmap.price_select, R.mipmap.user_select};
        int[] off = {R.mipmap.order, R.mipmap.message, R.mipmap.price, R.mipmap.user};
        ImageView[] icons = {a.orderImage, a.messageImage, a.priceImage, a.userImage};
        TextView[] texts = {a.orderText, a.messageText, a.priceText, a.userText};
        for (int i = 0; i < 4; i++) {
            assertEquals(i == selected ? on[i] : off[i], shadowOf(icons[i].getBackground()).getCreatedFromResId());
            assertEquals(a.getResources().getColor(i == selected ? R.color.text_main : R.color.text_3), texts[i].getCurrentTextColor());
        }
        if (selected == 3) {
            assertEquals(R.mipmap.user_bak, shadowOf(a.view.getBackground()).getCreatedFromResId());
        } else {
            assertEquals(a.getResources().getColor(R.color.title_bak), ((ColorDrawable) a.view.getBackground()).getColor());
        }
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recy);
    }

    private static int rows(Activity a) {
        RecyclerView r = list(a);
        // Returns -1 when the list or its adapter is missing, so waitUntil keeps waiting instead
        // of failing with a null pointer.
        return r == null || r.getAdapter() == null ? -1 : r.getAdapter().getItemCount();
    }

    /** The row at position, scrolled into view. */
    private static View row(Activity a, int position) {
        RecyclerView r = list(a);
        // Scrolling and then idling makes the row lay out, so its view holder exists; a position
        // outside the list still gives a null holder.
        r.scrollToPosition(position);
        TestSupport.idleFor(50);
        return r.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps id in rows 0 and 1, the second after the first's answer has come but before it is handled. */
    private static void tapBoth(Activity a, int id) throws InterruptedException {
        // Both views are taken before either tap, because the first row leaving shifts the
        // positions of the rest.
        View first = row(a, 0), second = row(a, 1);
        first.findViewById(id).performClick();
        // The 800 ms sleep leaves the main looper idle, so the first answer has arrived but is not
        // yet handled when the second tap happens.
        Thread.sleep(800);
        second.findViewById(id).performClick();
    }

    private static void tap(View parent, int id) {
        (id == 0 ? parent : parent.findViewById(id)).performClick();
        // Idles the main looper so the click's queued work has run before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(Object parent, int id) {
        // parent may be an Activity or a View; each case is looked up with its own findViewById.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }
}
