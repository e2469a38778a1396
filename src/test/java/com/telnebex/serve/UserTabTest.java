/*
 * Robolectric tests that drive the user tab of MainActivity and the screens it opens, checking
 * what each screen shows and which Store records a click adds or changes. Each test calls
 * merchant() first, which sets the phone and mid fields that later helpers and checks use, then
 * opens the tab with userTab(). Loads finish in the background, so checks wait with waitUntil
 * instead of asserting at once. Store records are changed inside synchronized (Store.class), as
 * merchant()'s contract asks. The list helpers count, row and pull all work on the RecyclerView
 * with id recy.
 */
package com.telnebex.serve;

import static com.telnebex.serve.TestSupport.text;
import static com.telnebex.serve.TestSupport.click;
import static com.telnebex.serve.TestSupport.lastToast;
import static com.telnebex.serve.TestSupport.nextStarted;
import static com.telnebex.serve.TestSupport.type;
import static com.telnebex.serve.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.telnebex.serve.module.user.v.ActivityFindPassword;
import com.telnebex.serve.module.user.v.ActivityHelp;
import com.telnebex.serve.module.user.v.ActivityLogin;
import com.telnebex.serve.module.user.v.ActivityPayRecord;
import com.telnebex.serve.module.user.v.ActivityShopVIP;
import com.telnebex.serve.wxapi.WXPayEntryActivity;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import standin.UserApi;

@RunWith(RobolectricTestRunner.class)
public class UserTabTest {
    /**
     * Both are set only by merchant(); recharge() writes mid into each record, so merchant() must
     * run before it.
     */
    private String phone, mid;

    /** A logged-in merchant with a passed shop; returns its shop record (change it inside synchronized (Store.class)). */
    private JSONObject merchant() {
        phone = TestSupport.newPhone();
        // optString yields an empty string rather than throwing if the login answer has no Mid.
        mid = TestSupport.loggedIn(phone, "abc123").optString("Mid");
        return Store.shop(mid);
    }

    /** The home screen with the user tab open and its shop info loaded. */
    private ActivityController<MainActivity> userTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().user.performClick();
        // The fragment view is null until it is created, and stop_name shows the expected shop
        // name only once the shop info request has answered, so both conditions are needed.
        waitUntil("the user tab", () -> c.get().userFragment.getView() != null && "悦茶轩".equals(text(c.get().userFragment.getView(), R.id.stop_name)));
        return c;
    }

    /** Clicks a row of the user tab and starts the activity it opens. */
    private Activity open(MainActivity main, int id) throws Exception {
        main.userFragment.getView().findViewById(id).performClick();
        // Under Robolectric the click only records an intent; the activity is built from that next
        // started intent.
        return TestSupport.start(nextStarted(main));
    }

    /** The page a web view was given, fetched as the device would. */
    private static String page(View webView) throws Exception {
        // The page is fetched again from the URL the view was last told to load, so the assertions
        // see the served HTML rather than anything the WebView rendered.
        try (InputStream in = new URL(shadowOf((WebView) webView).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void userCentreShowsTheShopAndOpensItsPages() throws Exception {
        JSONObject shop = merchant();
        synchronized (Store.class) {
            // Chosen so each value can be checked in the texts: 3 shows as the collection count,
            // and only the date part of VipTime appears, with the time dropped.
            shop.put("CollectionCount", 3).put("RechargeGold", 120).put("SysGold", 30).put("IsVip", true).put("VipTime", "2031-05-01T10:00:00");
            Store.addMsg(mid, "新订单", "顾客预订了包间");
        }
        MainActivity main = userTab().get();
        View v = main.userFragment.getView();
        // The badge appears once the unread message added above has loaded.
        waitUntil("the badge", () -> v.findViewById(R.id.msg_num).getVisibility() == View.VISIBLE);
        // The four texts are joined with single spaces; the trailing space is part of vip_text's
        // own text.
        assertEquals("被收藏: 3人 120 30 会员到期时间: 2031-05-01 ", text(v, R.id.coll) + " " + text(v, R.id.my_money) + " "
                + text(v, R.id.telnebex_money) + " " + text(v, R.id.vip_text));
        assertEquals(View.VISIBLE, v.findViewById(R.id.is_vip).getVisibility());
        // The controller's toString names the image it loads, which shows the cover comes from the
        // shop's stored image.
        String cover = ((SimpleDraweeView) v.findViewById(R.id.simpleDraweeView)).getController().toString();
        assertTrue(cover, cover.contains(Store.imageUrl("sample-front.png")));

        v.findViewById(R.id.my_code).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image)).getDrawable()).getBitmap();
        // The bitmap's pixels are read out so ZXing can decode them; the QR code must carry
        // exactly the shop's mid.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        assertEquals(mid, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
        qr.findViewById(R.id.dialog_exit).performClick();
        assertFalse(qr.isShowing());

        // Each row holds the view id, the expected title and the h3 heading expected in the
        // fetched page; in the second row the title and the heading differ.
        Object[][] pages = {{R.id.about_my, "关于我们", "关于我们"}, {R.id.get_zengsong, "赠送金规则", "赠送金币规则"}, {R.id.user, "用户协议", "用户协议"}};
        for (Object[] p : pages) {
            // The cast throws ClassCastException if the row opens any activity other than
            // WebActivity.
            WebActivity web = (WebActivity) open(main, (Integer) p[0]);
            assertEquals(p[1], text(web, R.id.title));
            assertTrue(page(web.webView).contains("<h3>" + p[2] + "</h3>"));
        }
        assertEquals("帮助", text((ActivityHelp) open(main, R.id.help), R.id.title));
        assertEquals("修改密码", text((ActivityFindPassword) open(main, R.id.alter_pwd), R.id.title));

        // Logging out takes two steps, the click and then the confirm dialog's positive button;
        // the app must then start the login screen and finish the home screen.
        v.findViewById(R.id.right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(ActivityLogin.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void dailySignInGivesGiftGoldOnce() throws Exception {
        merchant();
        ActivityController<MainActivity> c = userTab();
        View v = c.get().userFragment.getView(), sign = v.findViewById(R.id.qiandao);
        // getCreatedFromResId tells which drawable resource built the background, and that is how
        // the sign-in state is read.
        waitUntil("sign-in on", () -> shadowOf(sign.getBackground()).getCreatedFromResId() == R.drawable.button_true);
        assertTrue(sign.isClickable());
        sign.performClick();
        waitUntil("sign-in off", () -> !sign.isClickable());
        assertEquals(R.drawable.button_false, shadowOf(sign.getBackground()).getCreatedFromResId());

        // Pausing and resuming makes the tab load again, and the following waits expect the
        // reloaded gift gold and a sign-in button that stays off.
        c.pause().resume();
        waitUntil("the gift gold", () -> "10".equals(text(v, R.id.telnebex_money)));
        waitUntil("the sign-in state", () -> shadowOf(sign.getBackground()).getCreatedFromResId() == R.drawable.button_false);
        assertFalse(sign.isClickable());
    }

    @Test
    public void rechargeMakesAnUnpaidOrderForWeChat() throws Exception {
        JSONObject shop = merchant();
        synchronized (Store.class) {
            shop.put("RechargeGold", 300).put("WillExpireGold", 20);
        }
        MainActivity main = userTab().get();
        main.userFragment.getView().findViewById(R.id.pay).performClick();
        // The recharge screen is built from the started intent so its controller can deliver the
        // WeChat answer through newIntent later.
        ActivityController<WXPayEntryActivity> c = Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted(main)).setup();
        Activity pay = c.get();
        waitUntil("the balance", () -> "300".equals(text(pay, R.id.balance)));
        assertEquals("20", text(pay, R.id.zengsong_money));
        assertTrue(page(pay.findViewById(R.id.web_view)).contains("充值说明"));

        // Validation order: an empty field is reported first, then an amount below 1 (0 here).
        click(pay, R.id.confirm);
        assertEquals("请输入金额", lastToast());
        type(pay, R.id.money, "0");
        click(pay, R.id.confirm);
        assertEquals("充值金额不能小于1", lastToast());

        type(pay, R.id.money, "50");
        click(pay, R.id.confirm);
        // The app writes this message under tag TAG when the order goes to WeChat, so it serves as
        // the signal that the request finished.
        waitUntil("the order handed to WeChat", () -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.equals("是否---false")));
        synchronized (Store.class) {
            JSONObject order = Store.list("recharges").get(Store.list("recharges").size() - 1);
            // The newest recharge record is the one just made; by the helper's rule, State 1
            // counts as pending, so the balance stays at 300.
            assertEquals(mid + " 50 1", order.getString("Mid") + " " + order.getInt("Income") + " " + order.getInt("State"));
            assertEquals(300, shop.getInt("RechargeGold"));
        }
        // No result dialog appears until WeChat answers.
        assertNull(ShadowDialog.getLatestDialog());

        // WeChat's paid answer comes back to the recharge screen (singleTop)
        c.newIntent(new Intent(pay, WXPayEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
        // An error code of 0 counts as paid, and the dialog it opens hides its price view.
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals(View.INVISIBLE, done.findViewById(R.id.price).getVisibility());
    }

    @Test
    public void vipForMonthsOfRechargeGold() throws Exception {
        merchant();
        UserApi.giveGold(phone, 250, 0);
        MainActivity main = userTab().get();
        main.userFragment.getView().findViewById(R.id.shop_vip).performClick();
        // The VIP row in the tab only shows a toast and starts nothing, so the VIP screen is
        // started directly below.
        assertEquals("暂未开放,敬请期待", lastToast());
        assertNull(nextStarted(main));

        ActivityShopVIP vip = TestSupport.startActivity(ActivityShopVIP.class, new Intent());
        waitUntil("the balance", () -> "250".equals(text(vip, R.id.balance)));
        assertTrue(page(vip.findViewById(R.id.web_view)).contains("会员说明"));
        // Worked trace, one month costing 100: minus at 1 stays at 1; twelve pluses reach 12, not
        // 13, so 12 is the cap; ten minuses from 12 give 2 months, which cost 200.
        click(vip, R.id.num_jian);
        assertEquals("1 100", text(vip, R.id.num) + " " + text(vip, R.id.money));
        for (int i = 0; i < 12; i++) click(vip, R.id.num_add);
        assertEquals("12 1200", text(vip, R.id.num) + " " + text(vip, R.id.money));
        for (int i = 0; i < 10; i++) click(vip, R.id.num_jian);
        assertEquals("200", text(vip, R.id.money));

        click(vip, R.id.vip);
        waitUntil("开通成功", () -> "开通成功".equals(lastToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        synchronized (Store.class) {
            // 250 recharge gold minus 200 for two months leaves 50.
            assertEquals(50, Store.shop(mid).getInt("RechargeGold"));
            assertTrue(Store.shop(mid).getBoolean("IsVip"));
            JSONObject spent = Store.list("expenses").get(0);
            assertEquals(mid + " 开通会员2个月 200", spent.getString("Mid") + " " + spent.getString("DealTypeTxt") + " " + spent.getString("Expenditure"));
        }

        Dialog yes = ShadowDialog.getLatestDialog();
        // The second purchase costs 200 again with only 50 left, so a go-pay dialog is expected;
        // the wait looks for any dialog other than the success one.
        click(vip, R.id.vip);
        waitUntil("the go-pay dialog", () -> ShadowDialog.getLatestDialog() != yes);
        Dialog goPay = ShadowDialog.getLatestDialog();
        goPay.findViewById(R.id.go_pay).performClick();
        assertFalse(goPay.isShowing());
        assertEquals(WXPayEntryActivity.class.getName(), nextStarted(vip).getComponent().getClassName());
    }

    @Test
    public void recordsOfSpendingAndMessagesInPagesOfTen() throws Exception {
        merchant();
        synchronized (Store.class) {
            // State 5 is paid, 4 failed and 1 pending, and the list must show them newest first:
            // CZ3, CZ2, CZ1.
            recharge(1, 80, 5);
            recharge(2, 60, 4);
            recharge(3, 50, 1);
            Store.addExpense(mid, "竞价排名", "JJ1", 30);
            Store.addExpense(mid, "开通会员1个月", "VIP1", 100);
            // Twelve messages is more than one page of ten, so paging can be tested.
            for (int i = 1; i <= 12; i++) Store.addMsg(mid, "新订单", "顾客预订了包间 " + i);
        }
        ActivityController<MainActivity> c = userTab();
        MainActivity main = c.get();

        Activity pays = open(main, R.id.pay_record);
        String[] rows = {"订单号: CZ3 +50 处理中", "订单号: CZ2 +60 充值失败", "订单号: CZ1 +80 充值成功"};
        waitUntil("the recharges", () -> count(pays) == 3);
        for (int i = 0; i < 3; i++) assertEquals(rows[i], row(pays, i, R.id.order_id) + " " + row(pays, i, R.id.money) + " " + row(pays, i, R.id.state));

        Activity spent = open(main, R.id.expense_record);
        waitUntil("the spending", () -> count(spent) == 2);
        // The newer expense comes first; only its row's order id is checked.
        assertEquals("开通会员1个月 订单号: VIP1 -100", row(spent, 0, R.id.explain) + " " + row(spent, 0, R.id.order_id) + " " + row(spent, 0, R.id.money));
        assertEquals("竞价排名 -30", row(spent, 1, R.id.explain) + " " + row(spent, 1, R.id.money));
        // Clearing old toasts makes sure the end-of-data toast comes from this pull and not from
        // an earlier one.
        ShadowToast.reset();
        // Both expenses fit in the first page, so loading more can only report the end.
        pull(spent, false);
        waitUntil("the end", () -> "没有更多数据".equals(lastToast()));

        Activity msgs = open(main, R.id.msg_centre);
        // Trace: the first page holds 10 of the 12 messages, a pull up adds the last 2, another
        // pull up only shows the end toast, and a pull down reloads the first 10.
        waitUntil("a page of messages", () -> count(msgs) == 10);
        assertEquals("新订单 顾客预订了包间 12", row(msgs, 0, R.id.title) + " " + row(msgs, 0, R.id.context));
        pull(msgs, false);
        waitUntil("the next page", () -> count(msgs) == 12);
        ShadowToast.reset();
        pull(msgs, false);
        waitUntil("the end", () -> "没有更多数据".equals(lastToast()));
        pull(msgs, true);
        waitUntil("the refresh", () -> count(msgs) == 10);

        c.pause().resume();
        // Once the message centre has been opened, the reloaded tab must hide the unread badge.
        waitUntil("the badge gone", () -> main.userFragment.getView().findViewById(R.id.msg_num).getVisibility() == View.GONE);
    }

    /** ActivityPayRecord once left its pull indicator turning after a page loaded or a failed request, and ignored every later pull. */
    @Test
    public void rechargeRecordsEndTheirPullAfterAPage() throws Exception {
        merchant();
        synchronized (Store.class) {
            // Twelve pending orders with incomes 1 to 12, which is more than one page.
            for (int i = 1; i <= 12; i++) recharge(i, i, 1);
        }
        Activity pays = TestSupport.startActivity(ActivityPayRecord.class, new Intent());
        waitUntil("a page", () -> count(pays) == 10);
        pull(pays, false);
        waitUntil("the next page", () -> count(pays) == 12);
        // A translationY of 0 shows the list has moved back after the pull, meaning the load ended
        // the pull.
        assertEquals(0f, pays.findViewById(R.id.recy).getTranslationY(), 0f);
        pull(pays, true);
        waitUntil("the refreshed first page", () -> count(pays) == 10);
        assertEquals(0f, pays.findViewById(R.id.recy).getTranslationY(), 0f);

        String http = System.getProperty("http.proxyPort"); // a refresh whose request fails ends too
        // Port 0 asks for a free port; once the socket closes, nothing listens there, so requests
        // through the proxy on that port fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            ShadowToast.reset();
            pull(pays, true);
            waitUntil("the failure", () -> "网络异常".equals(lastToast()));
        } finally {
            // The original port is restored even if the wait fails, so later requests work again.
            System.setProperty("http.proxyPort", http);
        }
        assertEquals(0f, pays.findViewById(R.id.recy).getTranslationY(), 0f);
        // A pull after the failed one must still reload.
        pull(pays, true);
        waitUntil("the first page again", () -> count(pays) == 10);
    }

    /** A recharge order of the shop as AppRechargeOrder keeps it; state 5 paid, 4 failed, else pending. */
    private void recharge(int no, int income, int state) throws Exception {
        // The day of the month is no % 9 + 1, so numbers 1 to 8 give days 2 to 9, and 9 wraps back
        // to day 1; any no gives a valid day.
        Store.list("recharges").add(new JSONObject().put("Mid", mid).put("OrderNum", "CZ" + no).put("Income", income)
                .put("State", state).put("CreateTimeTxts", "2026-05-0" + (no % 9 + 1) + " 10:00:00"));
    }

    private static int count(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recy)).getAdapter().getItemCount();
    }

    private static String row(Activity a, int position, int id) {
        RecyclerView recy = a.findViewById(R.id.recy);
        recy.scrollToPosition(position);
        // A view holder exists only for a position that is laid out, so the test scrolls there and
        // then waits for it.
        waitUntil(() -> recy.findViewHolderForAdapterPosition(position) != null);
        return text(recy.findViewHolderForAdapterPosition(position).itemView, id);
    }

    /** Pulls the list down at its top (refresh) or up at its end (load more) by more than 48dp. */
    private static void pull(Activity a, boolean down) {
        RecyclerView recy = a.findViewById(R.id.recy);
        // Load more needs the last item in view and a refresh needs the first; the pull only
        // starts after layout has settled.
        recy.scrollToPosition(down ? 0 : recy.getAdapter().getItemCount() - 1);
        waitUntil(() -> !recy.isLayoutRequested());
        // 200dp is converted to pixels (at density 1.5, 300 px) so the pull goes past 48dp on any
        // screen; a positive value pulls down and a negative one pulls up.
        TestSupport.pull(a, (down ? 1 : -1) * 200 * a.getResources().getDisplayMetrics().density);
    }
}
