/*
 * Robolectric tests for the shop's activity screens: the activity record, the join screen
 * (ActivityAddActivity) and its two sub-screens for discounts (ActivityXiangZheKou) and
 * spend-and-gift offers (ActivityManJiuSong). Each test logs in a new phone number, moves between
 * screens by clicking and starting the intents the clicks produce, then reads back what was saved
 * by pausing and resuming the join screen so it reloads its lists. The screens fill their check
 * boxes and rows from server answers, so each lookup is wrapped in waitUntil. The private helpers
 * find check boxes by their text anywhere in the view tree and turn a list's rows into strings.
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
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.telnebex.serve.module.message.v.ActivityAddActivity;
import com.telnebex.serve.module.message.v.ActivityManJiuSong;
import com.telnebex.serve.module.message.v.ActivityXiangZheKou;
import com.telnebex.serve.module.user.v.ActivityActivityRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    /**
     * The four room-type labels joined by "、", in the order the saved discount row lists them. The
     * discount test splits the string on "、" to check each box, and prefixes it to " 8.5折" to
     * build the expected row.
     */
    static final String ALL_TYPES = "小包(2-4人)、中包(4-8人)、大包(8-12人)、豪华包(12人以上)";

    @Before
    public void login() {
        // Runs before every test with a new phone number, so each test starts with no records,
        // discounts or gifts. The assertions that a list has exactly one row depend on this.
        TestSupport.loggedIn(TestSupport.newPhone(), "123456");
    }

    @Test
    public void recordFromInfoAndUserTabsOffersJoining() throws Exception {
        MainActivity main = TestSupport.startActivity(MainActivity.class, null);
        click(main, R.id.message);
        click(main, R.id.my_activity);
        // The info tab's my_activity button opens the record screen; here only the intent's target
        // is checked, and the user tab's path is the one started.
        assertEquals(ActivityActivityRecord.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.user);
        click(main, R.id.activity_record);
        Activity record = TestSupport.start(nextStarted(main));
        // A new account has no records, so the empty view shows with its text.
        assertEquals(View.VISIBLE, record.findViewById(R.id.null_data).getVisibility());
        assertEquals("暂无参加的活动", text(record, R.id.null_data));
        click(record, R.id.add_activity);
        Activity add = TestSupport.start(nextStarted(record));
        assertTrue(add instanceof ActivityAddActivity);
        // The activity types arrive in an answer, so the test waits for one box and then expects
        // the other two to be there as well.
        waitUntil("activity types", () -> box(add, "节日狂欢") != null);
        assertTrue(box(add, "周末特惠") != null && box(add, "新店开业") != null);
    }

    @Test
    public void discountForAllRoomTypesIsSavedUndistributed() throws Exception {
        ActivityController<ActivityAddActivity> add = addActivity();
        click(add.get(), R.id.add_xiangzhekou);
        Activity zk = TestSupport.start(nextStarted(add.get()));
        assertTrue(zk instanceof ActivityXiangZheKou);
        waitUntil("room types", () -> box(zk, "豪华包(12人以上)") != null);
        click(zk, R.id.all_select);
        // all_select has ticked every room type, checked one label at a time.
        for (String t : ALL_TYPES.split("、")) assertTrue(t, box(zk, t).isChecked());
        // Every one of these is refused with the same toast and the screen stays open, so both 0
        // and 10 fall outside the accepted range. The toasts are reset each round so lastToast
        // reports only this round's toast.
        for (String bad : new String[]{"", ".", "0", "10", "12"}) { // "." : the decimal keyboard takes a lone point
            ShadowToast.reset();
            type(zk, R.id.num, bad);
            click(zk, R.id.confirm);
            assertEquals(bad, "请填写0~10之间的任意数字", lastToast());
            assertFalse(zk.isFinishing());
        }
        // 8.5 lies strictly between 0 and 10, so it is saved and the screen finishes.
        type(zk, R.id.num, "8.5");
        click(zk, R.id.confirm);
        waitUntil("saved", zk::isFinishing);
        // Pausing and resuming makes the join screen load its undistributed discounts again.
        add.pause().resume();
        waitUntil("undistributed discount", () -> rows(add.get(), R.id.xiangzhekou_list).size() == 1);
        assertEquals(ALL_TYPES + " 8.5折", rows(add.get(), R.id.xiangzhekou_list).get(0));
    }

    @Test
    public void spendGiftWithOneLevelAndUpToFourGiftsPerSectionIsSavedUndistributed() throws Exception {
        ActivityController<ActivityAddActivity> add = addActivity();
        click(add.get(), R.id.add_manjiusong);
        Activity mj = TestSupport.start(nextStarted(add.get()));
        assertTrue(mj instanceof ActivityManJiuSong);
        waitUntil("levels and gifts", () -> box(mj, "1000") != null && box(mj, "鲜榨果汁") != null);
        // The levels act as a single choice: ticking 200 after 100 clears 100.
        box(mj, "100").performClick();
        box(mj, "200").performClick();
        assertFalse("one level only", box(mj, "100").isChecked());
        // These four gifts fill one section's limit of four; a fifth in the same section is
        // refused with a toast and stays unticked.
        for (String g : new String[]{"果盘", "瓜子花生", "牛肉干", "糕点"}) box(mj, g).performClick();
        box(mj, "薯片").performClick();
        assertEquals("限选4种", lastToast());
        assertFalse(box(mj, "薯片").isChecked());
        box(mj, "鲜榨果汁").performClick();
        assertTrue("another section has its own four", box(mj, "鲜榨果汁").isChecked());
        // The gift check boxes share the id "button" with 确定, so it is looked up as the one that is no check box.
        find(mj.getWindow().getDecorView(), v -> v.getId() == R.id.button && !(v instanceof CheckBox)).performClick();
        waitUntil("saved", mj::isFinishing);
        add.pause().resume();
        waitUntil("undistributed gift", () -> rows(add.get(), R.id.manjiusong_list).size() == 1);
        // The saved row puts the chosen level first, then every ticked gift from both sections.
        assertEquals("满200元送果盘、瓜子花生、牛肉干、糕点、鲜榨果汁", rows(add.get(), R.id.manjiusong_list).get(0));
    }

    @Test
    public void backToTheFrontTheOldBoxesGoUntilTheListsComeAgain() throws Exception {
        // resumed, both screens empty their lists and load them again; a tap before the answer finds no box of the emptied lists
        ActivityController<ActivityManJiuSong> mj = Robolectric.buildActivity(ActivityManJiuSong.class).setup();
        ActivityController<ActivityXiangZheKou> zk = Robolectric.buildActivity(ActivityXiangZheKou.class).setup();
        waitUntil("the lists", () -> box(mj.get(), "糕点") != null && box(zk.get(), "小包(2-4人)") != null);
        for (ActivityController<?> c : new ActivityController<?>[]{mj, zk}) {
            c.pause().resume();
            // Posted to the main looper, so the taps run after the work queued by resume; any box
            // found there may belong to a list being emptied. The test passes if these taps cause
            // no crash and the lists fill again.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (String t : new String[]{"100", "糕点", "小包(2-4人)"}) {
                    CheckBox old = box((Activity) c.get(), t);
                    if (old != null) old.performClick();
                }
            });
            // Lets the posted taps run before the next screen is resumed.
            TestSupport.idleFor(20);
        }
        waitUntil("the lists again", () -> box(mj.get(), "糕点") != null && box(zk.get(), "小包(2-4人)") != null);
    }

    @Test
    public void joiningAnActivityTakesTheUndistributedItemsIntoTheRecord() throws Exception {
        ActivityController<ActivityActivityRecord> record = Robolectric.buildActivity(ActivityActivityRecord.class).setup();
        click(record.get(), R.id.add_activity);
        // The join screen is built from the intent the record screen started, so it keeps that
        // intent's extras.
        ActivityController<ActivityAddActivity> add = Robolectric.buildActivity(ActivityAddActivity.class, nextStarted(record.get())).setup();
        // Leaves exactly one undistributed discount, for 中包 at 9, for the join to take in.
        saveDiscount(add, "中包(4-8人)", "9");
        waitUntil("activity types", () -> box(add.get(), "周末特惠") != null);
        box(add.get(), "周末特惠").performClick();
        // Months count from 0, so 4 is May; the start text shows it unpadded as "2030-5-1", while
        // the record row pads it as 2030-05-01.
        pickDate(add.get(), R.id.start_time, 2030, 4, 1);
        pickDate(add.get(), R.id.end_time, 2030, 4, 3);
        assertEquals("2030-5-1", text(add.get(), R.id.start_time_text));
        click(add.get(), R.id.confirm);
        waitUntil("joined", add.get()::isFinishing);
        record.pause().resume();
        ListView list = record.get().findViewById(R.id.list);
        waitUntil("the record", () -> list.getAdapter().getCount() == 1);
        // A record row joins the type and the padded date range with a line break.
        assertEquals("周末特惠\n2030-05-01 至 2030-05-03", list.getAdapter().getItem(0));
        assertEquals(View.GONE, record.get().findViewById(R.id.null_data).getVisibility());
        // A new join screen lists no undistributed discount, because joining took the one saved
        // above.
        ActivityAddActivity again = Robolectric.buildActivity(ActivityAddActivity.class).setup().get();
        waitUntil("activity types", () -> box(again, "周末特惠") != null);
        assertEquals("the discount is no longer undistributed", 0, rows(again, R.id.xiangzhekou_list).size());
    }

    @Test
    public void refusedJoinsAndDiscountsShowTheServersMessage() throws Exception {
        ActivityController<ActivityAddActivity> add = addActivity();
        waitUntil("activity types", () -> box(add.get(), "新店开业") != null);
        click(add.get(), R.id.confirm);
        waitUntil(() -> "请选择活动类型".equals(lastToast()));
        box(add.get(), "新店开业").performClick();
        click(add.get(), R.id.confirm);
        waitUntil(() -> "请选择开始时间".equals(lastToast()));
        pickDate(add.get(), R.id.start_time, 2030, 4, 3);
        pickDate(add.get(), R.id.end_time, 2030, 4, 1);
        click(add.get(), R.id.confirm);
        waitUntil(() -> "结束时间不能早于开始时间".equals(lastToast()));
        pickDate(add.get(), R.id.end_time, 2030, 4, 9);
        click(add.get(), R.id.confirm);
        waitUntil(() -> "请添加享折扣或满就送".equals(lastToast()));
        click(add.get(), R.id.add_xiangzhekou);
        Activity zk = TestSupport.start(nextStarted(add.get()));
        type(zk, R.id.num, "8");
        click(zk, R.id.confirm);
        // A discount typed with no room type ticked is refused, and neither screen closes.
        waitUntil(() -> "请选择包间类型".equals(lastToast()));
        assertFalse(zk.isFinishing() || add.get().isFinishing());
    }

    // ---- helpers ----

    private static ActivityController<ActivityAddActivity> addActivity() {
        // The record screen is started first, so the join screen gets the intent the record screen
        // sends; a controller is returned so tests can pause and resume the join screen.
        Activity record = TestSupport.startActivity(ActivityActivityRecord.class, null);
        click(record, R.id.add_activity);
        return Robolectric.buildActivity(ActivityAddActivity.class, nextStarted(record)).setup();
    }

    /** Through 享折扣's 添加: one room type at the given discount, back on the join screen. */
    private static void saveDiscount(ActivityController<ActivityAddActivity> add, String roomType, String discount) throws Exception {
        click(add.get(), R.id.add_xiangzhekou);
        Activity zk = TestSupport.start(nextStarted(add.get()));
        // Ticks only the given room type, unlike the all_select path.
        waitUntil("room types", () -> box(zk, roomType) != null);
        box(zk, roomType).performClick();
        type(zk, R.id.num, discount);
        click(zk, R.id.confirm);
        waitUntil("saved", zk::isFinishing);
        add.pause().resume();
        waitUntil("undistributed discount", () -> rows(add.get(), R.id.xiangzhekou_list).size() == 1);
    }

    /** Taps the calendar icon and sets the date in the picker (month from 0). */
    private static void pickDate(Activity a, int icon, int y, int m, int d) {
        click(a, icon);
        // The calendar click is expected to have shown a DatePickerDialog as the latest dialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(y, m, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the date callback, so the date text is set before the next step.
        TestSupport.idleFor(0);
    }

    /** The texts of the rows an AdapterAddActivity list shows. */
    private static List<String> rows(Activity a, int list) {
        List<String> out = new ArrayList<>();
        ViewGroup g = a.findViewById(list);
        // Each child of the list is cast to TextView; only children actually present in the view
        // group are read.
        for (int i = 0; i < g.getChildCount(); i++) out.add(((TextView) g.getChildAt(i)).getText().toString());
        return out;
    }

    /** The check box showing the text, anywhere on the screen, or null. */
    private static CheckBox box(Activity a, String text) {
        // Returns the first match in depth-first order, so if two boxes share a text, the one
        // nearer the top of the tree wins.
        return (CheckBox) find(a.getWindow().getDecorView(), v -> v instanceof CheckBox && ((CheckBox) v).getText().toString().equals(text));
    }

    /**
     * Depth-first pre-order search that tests the view itself before its children and returns null
     * when nothing matches.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) return found;
        }
        return null;
    }
}
