/*
 * Drives the room screens under Robolectric against the HTTP backend at a fixed address. Each test
 * makes a fresh logged-in shop with shop(), seeds rooms and charge rules through post(), then
 * opens ActivityBaoJianInfo, ActivityAddBaoJian, ActivityEditBaoJian, ActivityPriceInterval or
 * ActivityBaoJIanDetails, clicks through them, and reads the saved result back with rooms() and
 * info(). The screens load over the network, so every assertion on loaded data waits with
 * waitUntil first. Pausing and resuming a controller makes a screen reload after a change made
 * behind its back. photos() and bigAndSmall() fill the Pictures folder the picker reads, and
 * failures() sets QiniuApi down so uploads fail.
 */
package com.telnebex.serve;

import static com.telnebex.serve.TestSupport.text;
import static com.telnebex.serve.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.telnebex.serve.module.message.v.ActivityAddBaoJian;
import com.telnebex.serve.module.message.v.ActivityBaoJIanDetails;
import com.telnebex.serve.module.message.v.ActivityBaoJianInfo;
import com.telnebex.serve.module.message.v.ActivityEditBaoJian;
import com.telnebex.serve.module.message.v.ActivityPriceInterval;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.QiniuApi;
import standin.StandInServer;
import standin.Store;

/**
 * The Robolectric runner lets the activities be built, laid out and clicked inside the JVM, with
 * no device.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    /**
     * One room of type "11" holding three rooms and one charge rule: the overview shows a single
     * row counting 3, and its details list that one rule.
     */
    @Test
    public void overviewAndDetails() throws Exception {
        String mid = shop();
        // After the rule come the fids: facility, tea and gift ids, as room() describes them.
        String pid = room(mid, "11", charge(mid, "", "08:00", "12:00"), "1", "41", "42", "51");
        ActivityController<ActivityBaoJianInfo> c = Robolectric.buildActivity(ActivityBaoJianInfo.class).setup();
        Activity info = c.get();
        // row() waits for the view holder at position 0, which exists only once the list has
        // loaded and laid out.
        View row = row(info.findViewById(R.id.recy), 0);
        assertEquals(View.GONE, info.findViewById(R.id.null_data).getVisibility());
        assertEquals("3", text(info, R.id.total_num));
        assertEquals("小包(2-4人)", text(row, R.id.type_name));
        assertEquals("3间", text(row, R.id.total_num));
        assertEquals(View.VISIBLE, row.findViewById(R.id.is_chuang).getVisibility());

        row.performClick();
        // The row click records an intent for the details screen; start() launches that screen
        // from it.
        Activity details = start(nextStarted(info));
        // The details load asynchronously, so the count text is awaited before the other fields
        // are read.
        waitUntil("the details", () -> text(details, R.id.total_num).equals("数量:3间"));
        assertEquals("杯 (竹叶青、碧螺春)", text(details, R.id.cha_text)); // no "、" left by the unselected last tea
        assertEquals("果盘", text(details, R.id.zengping));
        // The room has one charge rule, so the details list has one entry.
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.recy)).getAdapter().getItemCount());

        // the last room gone, the overview shows its empty view again
        post("DeleteParLor", "pid", pid);
        // The pause and resume make the overview fetch its list again.
        c.pause().resume();
        waitUntil("the empty list", () -> text(info, R.id.total_num).equals("0"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.null_data).getVisibility());
    }

    /**
     * Adds a room type through the screen, checking the image rule, the photo limit and the
     * mapping from spinners to saved fields, then a second type that has no charge rule left to
     * attach.
     */
    @Test
    public void addRoomType() throws Exception {
        String mid = shop();
        // With cid "" the rule belongs to no room, which is why the add screen offers it (rules
        // count 1 below).
        String rule = charge(mid, "", "09:00", "13:00");
        Activity add = Robolectric.buildActivity(ActivityAddBaoJian.class).setup().get();
        RecyclerView teas = add.findViewById(R.id.recy_1), gifts = add.findViewById(R.id.recy_2), rules = add.findViewById(R.id.list);
        // All four sources load separately: 5 teas, 3 gifts, the one free rule, and the 4 room
        // types in spinner1.
        waitUntil("the lists", () -> teas.getAdapter().getItemCount() == 5 && gifts.getAdapter().getItemCount() == 3
                && rules.getAdapter().getItemCount() == 1 && ((Spinner) add.findViewById(R.id.spinner1)).getCount() == 4);
        // With no image picked, saving stops at a toast and sends nothing.
        click(add, R.id.add_baojian);
        assertEquals("最少添加一张图片", lastToast());

        // Ten photos are offered, one more than the nine the screen keeps.
        photos(10);
        click(add, R.id.add_image);
        RecyclerView images = add.findViewById(R.id.recy_image);
        // The list starts with a single item, so a count above one means the picked photos have
        // arrived.
        waitUntil("the picked photos", () -> images.getAdapter().getItemCount() > 1);
        assertEquals(9, images.getAdapter().getItemCount()); // the placeholder took none of the 9 places
        // spinner1 position 1 is saved with ShowName "中包(4-8人)" (asserted below).
        select(add, R.id.spinner1, 1);
        // spinner2 position p saves p + 1 rooms: position 3 gives ParlorNum 4.
        select(add, R.id.spinner2, 3);
        // R.id.num holds the tea count (TeaNum), not the room count.
        type(add, R.id.num, "2");
        // Teas 0 and 1 are ids 41 and 42, and gift 2 is id 53, as the saved lists show.
        box(teas, 0).performClick();
        box(teas, 1).performClick();
        box(gifts, 2).performClick();
        click(add, R.id.add_baojian);
        // The screen finishes itself only after the server accepted the room.
        waitUntil("the room saved", add::isFinishing);
        // The new room's CId is the id that info() needs for the full record.
        JSONObject room = rooms(mid).getJSONObject(0), saved = info(room.getString("CId"));
        assertEquals("中包(4-8人)", room.getString("ShowName"));
        assertEquals(4, room.getJSONObject("Commodity").getInt("ParlorNum"));
        assertEquals(9, saved.getJSONArray("ImgList").length());
        assertEquals(rule, saved.getJSONArray("ChargeList").getJSONObject(0).getString("Id"));
        // selected() keeps the items whose FkId is set, so only the ticked teas and gifts appear.
        assertEquals("[\"41\",\"42\"]", selected(saved.getJSONArray("TeaData")));
        assertEquals("[\"53\"]", selected(saved.getJSONArray("GivingList")));

        // a room without charge rules: the server's tip leads to them
        Activity add2 = Robolectric.buildActivity(ActivityAddBaoJian.class).setup().get();
        // The only free rule now belongs to the first room, so this room is saved with no rule.
        waitUntil("the types", () -> ((Spinner) add2.findViewById(R.id.spinner1)).getCount() == 4);
        // The Pictures folder still holds the ten photos from above, so the picker gives this
        // screen images too.
        click(add2, R.id.add_image);
        type(add2, R.id.num, "1");
        select(add2, R.id.spinner1, 1); // a type the shop has is refused; the retry with another type is saved
        click(add2, R.id.add_baojian);
        // The toast comes back from the server, so it is awaited rather than read at once.
        waitUntil("the refusal", () -> "该包间类型已添加".equals(lastToast()));
        // Position 0 is a type the shop does not have yet, so this save goes through.
        select(add2, R.id.spinner1, 0);
        click(add2, R.id.add_baojian);
        // With no charge rules attached, the saved room is answered with a tip shown as a dialog;
        // its R.id.msg view marks it as that dialog.
        waitUntil("the tip", () -> ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        // Confirming the tip leads to the price screen for the new room: type 2 and the CId of the
        // second room in the shop's list.
        tip.findViewById(R.id.confirm).performClick();
        Intent next = nextStarted(add2);
        assertEquals(ActivityPriceInterval.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
        assertEquals(rooms(mid).getJSONObject(1).getString("CId"), next.getStringExtra("id"));
        // The add screen closes itself once it hands over to the price screen.
        assertTrue(add2.isFinishing());
    }

    /**
     * Edits a room's rooms count, tea count, photos, teas and gifts, checks that entries survive a
     * pause and resume, then deletes the room.
     */
    @Test
    public void editAndDelete() throws Exception {
        String mid = shop();
        // Teas 41 to 44 and gift 51 are preselected, so four teas already count toward the limit.
        String pid = room(mid, "12", charge(mid, "", "08:00", "12:00"), "41", "42", "43", "44", "51");
        Activity info = Robolectric.buildActivity(ActivityBaoJianInfo.class).setup().get();
        row(info.findViewById(R.id.recy), 0).findViewById(R.id.edit).performClick();
        // The edit screen is built from the intent the row's edit button started, which carries
        // the room to load.
        ActivityController<ActivityEditBaoJian> ec = Robolectric.buildActivity(ActivityEditBaoJian.class, nextStarted(info)).setup();
        Activity edit = ec.get();
        RecyclerView rules = edit.findViewById(R.id.list), teas = edit.findViewById(R.id.recy_1), gifts = edit.findViewById(R.id.recy_2);
        RecyclerView images = edit.findViewById(R.id.recy_image);
        // Type "12" shows as "中包(4-8人)", and the room's one rule fills the rules list.
        waitUntil("the room", () -> text(edit, R.id.baojianType).equals("中包(4-8人)") && rules.getAdapter().getItemCount() == 1);
        // room() saves 3 rooms, which is spinner2 position 2 (p + 1 rooms).
        assertEquals(2, ((Spinner) edit.findViewById(R.id.spinner2)).getSelectedItemPosition());
        assertEquals("2", text(edit, R.id.num));
        // Position 5 saves 6 rooms, asserted after the save.
        select(edit, R.id.spinner2, 5);
        type(edit, R.id.num, "4");
        photos(1);
        click(edit, R.id.add_image);
        // The room's one saved image plus the new photo make 2.
        waitUntil("the new photo", () -> images.getAdapter().getItemCount() == 2);
        // back from the picker (or the price screen) the counts stay as changed
        ec.pause().resume();
        // The reload refills the rule list; the spinner and tea count must still hold the user's
        // changes, not the server's.
        waitUntil("the reload", () -> rules.getAdapter().getItemCount() == 1);
        assertEquals(5, ((Spinner) edit.findViewById(R.id.spinner2)).getSelectedItemPosition());
        assertEquals("4", text(edit, R.id.num));
        // the four teas the server preselected count: a fifth is refused; a second gift replaces the first
        CheckBox fifth = box(teas, 4);
        fifth.performClick();
        assertEquals("限选4种", lastToast());
        assertFalse(fifth.isChecked());
        // the first tea's row recycled for the fifth: the first stays chosen, and the fifth is still refused
        RecyclerView.ViewHolder recycled = teas.findViewHolderForAdapterPosition(0);
        // Binding the holder of position 0 to position 4 mimics a recycled row: the check state
        // must come from position 4's data, not from the reused view.
        teas.getAdapter().bindViewHolder(recycled, 4);
        CheckBox again = recycled.itemView.findViewById(R.id.button);
        again.performClick();
        assertFalse(again.isChecked());
        box(gifts, 1).performClick();
        // Gifts allow one choice: ticking gift 1 (id 52) clears the preselected gift 0.
        assertFalse(box(gifts, 0).isChecked());
        click(edit, R.id.edit_baojian);
        waitUntil("the room saved", edit::isFinishing);
        JSONObject saved = info(pid);
        assertEquals(6, saved.getJSONObject("Commodity").getInt("ParlorNum"));
        // TeaNum is the typed tea count, 4.
        assertEquals(4, saved.getJSONObject("Commodity").getInt("TeaNum"));
        assertEquals(2, saved.getJSONArray("ImgList").length());
        assertEquals("[\"41\",\"42\",\"43\",\"44\"]", selected(saved.getJSONArray("TeaData")));
        assertEquals("[\"52\"]", selected(saved.getJSONArray("GivingList")));

        // An intent that carries only the id is enough for the edit screen to load the room.
        Activity edit2 = Robolectric.buildActivity(ActivityEditBaoJian.class, new Intent().putExtra("id", pid)).setup().get();
        // R.id.right opens the delete confirmation dialog.
        click(edit2, R.id.right);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否删除?", text(ask.getWindow().getDecorView(), R.id.text));
        ask.findViewById(R.id.positiveButton).performClick();
        waitUntil("the room deleted", edit2::isFinishing);
        // The shop had only this room, so none are left.
        assertEquals(0, rooms(mid).length());
    }

    /**
     * Two photos, a big one then a small one, fail to upload and then succeed on the retry; the
     * saved keys keep the order shown on screen in both the add and edit screens.
     */
    @Test
    public void uploadsKeepTheImageOrderAndFailuresCloseTheDialog() throws Exception {
        String mid = shop();
        String pid = room(mid, "11", charge(mid, "", "08:00", "12:00"));
        // A second rule with no room gives the add screen a rule to attach, so saving does not end
        // in the tip.
        charge(mid, "", "12:00", "18:00");
        // The Pictures folder then holds only the big and the small photo, big first.
        bigAndSmall();
        Activity add = Robolectric.buildActivity(ActivityAddBaoJian.class).setup().get();
        waitUntil("the types", () -> ((Spinner) add.findViewById(R.id.spinner1)).getCount() == 4);
        click(add, R.id.add_image);
        // Position 1 differs from the type "11" room above, so the server accepts it.
        select(add, R.id.spinner1, 1);
        type(add, R.id.num, "2");
        // The first save fails for both photos; the second click below retries with uploads
        // working.
        failures(add, R.id.add_baojian);
        click(add, R.id.add_baojian);
        waitUntil("the room saved", add::isFinishing);
        // The 2600-pixel-wide photo is stored 650 wide, a quarter; the 40-wide one stays at 40.
        // Big comes first, as it was picked.
        assertEquals("[650,40]", widths(info(rooms(mid).getJSONObject(1).getString("CId")).getJSONArray("ImgList")));

        Activity edit = Robolectric.buildActivity(ActivityEditBaoJian.class, new Intent().putExtra("id", pid)).setup().get();
        RecyclerView images = edit.findViewById(R.id.recy_image);
        // The room's own image (sample-front.png) is its only entry before picking.
        waitUntil("the room", () -> images.getAdapter().getItemCount() == 1);
        click(edit, R.id.add_image);
        failures(edit, R.id.edit_baojian);
        click(edit, R.id.edit_baojian);
        waitUntil("the room saved", edit::isFinishing);
        // The existing image, 96 wide in the store, stays first and the two new ones follow in
        // pick order.
        assertEquals("[96,650,40]", widths(info(pid).getJSONArray("ImgList")));
    }

    /**
     * Adds, edits and deletes a charge rule of one room on ActivityPriceInterval, with the row's
     * expand panel and the empty view.
     */
    @Test
    public void chargeRules() throws Exception {
        String mid = shop();
        // The room starts with no rules, so the price screen opens on its empty view.
        String pid = room(mid, "13", null);
        // type 2 and the room id are the extras that the add screen's tip passes on.
        ActivityController<ActivityPriceInterval> pc = Robolectric.buildActivity(ActivityPriceInterval.class,
                new Intent().putExtra("type", 2).putExtra("id", pid)).setup();
        Activity prices = pc.get();
        RecyclerView list = prices.findViewById(R.id.recy);
        View empty = prices.findViewById(R.id.null_data);
        click(prices, R.id.add_price);
        Activity add = start(nextStarted(prices));
        // Spinner positions are hours: 10 is "10:00" and 8 is "08:00", so this end is before the
        // start.
        select(add, R.id.start_time, 10);
        select(add, R.id.end_time, 8);
        click(add, R.id.add_price);
        // The time check happens on the screen, before any request.
        assertEquals("结束时间不能小于开始时间", lastToast());
        select(add, R.id.end_time, 12);
        type(add, R.id.startprice, "30");
        type(add, R.id.out_time_price, "10");
        click(add, R.id.add_price);
        waitUntil("the rule saved", add::isFinishing);
        // The price screen shows the new rule only after a reload.
        pc.pause().resume();
        View row = row(list, 0);
        assertEquals(View.GONE, empty.getVisibility());
        // Positions 10 and 12 give "10:00-12:00".
        assertEquals("10:00-12:00", text(row, R.id.text));
        assertEquals("30", text(row, R.id.start_price));
        // The overtime price is shown with a currency sign; the start price is shown without one.
        assertEquals("￥10", text(row, R.id.over_price));
        // Tapping the time row expands the price panel, and the arrow turns from pointing down.
        row.findViewById(R.id.time).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.baojian_price).getVisibility());
        assertFalse(arrowDown(row));

        row.findViewById(R.id.edit).performClick();
        Activity change = start(nextStarted(prices));
        // The edit screen opens with the rule's stored hours selected.
        assertEquals(10, ((Spinner) change.findViewById(R.id.start_time)).getSelectedItemPosition());
        assertEquals(12, ((Spinner) change.findViewById(R.id.end_time)).getSelectedItemPosition());
        select(change, R.id.end_time, 14);
        click(change, R.id.add_price);
        waitUntil("the rule changed", change::isFinishing);
        pc.pause().resume();
        // The row is read again after the reload because the list rebinds; the count of 1 shows
        // that the rule was changed in place, not added.
        waitUntil("the changed rule", () -> list.getAdapter().getItemCount() == 1 && text(row(list, 0), R.id.text).equals("10:00-14:00"));
        View again = row(list, 0);
        // A rebound row starts collapsed, with its panel and arrow in step.
        assertEquals(View.GONE, again.findViewById(R.id.baojian_price).getVisibility());
        assertTrue(arrowDown(again)); // the arrow collapsed with its panel

        again.findViewById(R.id.delete).performClick();
        // Deleting from the row updates the list without a reload.
        waitUntil("the rule deleted", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // a rule deleted elsewhere: the reload shows the empty view too
        String other = charge(mid, pid, "08:00", "09:00");
        // A rule added to this room through the API shows up after the next reload.
        pc.pause().resume();
        waitUntil("the other rule", () -> empty.getVisibility() == View.GONE);
        post("DelChargeStandard", "id", other);
        pc.pause().resume();
        // Emptying the list on reload must bring back the empty view, as deleting from the row
        // does.
        waitUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
    }

    /**
     * Sets the rooms left for one slot of one day on the stock screen, checks the bounds of the
     * counter, and shows that the details screen's rooms-left count follows the change.
     */
    @Test
    public void stockOfARoomType() throws Exception {
        String mid = shop();
        String pid = room(mid, "11", null);
        // Two rules assigned to the room give the stock screen two time slots.
        charge(mid, pid, "08:00", "12:00");
        charge(mid, pid, "12:00", "18:00");
        ActivityController<ActivityBaoJIanDetails> dc = Robolectric.buildActivity(ActivityBaoJIanDetails.class, new Intent().putExtra("id", pid)).setup();
        Activity details = dc.get();
        waitUntil("the details", () -> text(details, R.id.total_num).equals("数量:3间"));
        click(details, R.id.edit);
        Activity state = start(nextStarted(details));
        Spinner days = state.findViewById(R.id.spinner1), times = state.findViewById(R.id.spinner2);
        // The stock screen lists 3 days and, for each, one slot per rule.
        waitUntil("the stock", () -> days.getCount() == 3 && times.getCount() == 2);
        assertEquals("3", text(state, R.id.total_num));
        select(state, R.id.spinner2, 1);
        assertEquals("12:00-18:00", times.getSelectedItem().toString());
        // The counter starts at the slot's rooms left, which is all 3.
        assertEquals("3", text(state, R.id.num));
        click(state, R.id.num_add);
        // The plus button is capped at the total of 3.
        assertEquals("3", text(state, R.id.num)); // not above the total
        click(state, R.id.num_jian);
        click(state, R.id.num_jian);
        // Two presses from 3 leave 1.
        assertEquals("1", text(state, R.id.num));
        click(state, R.id.state_alter);
        waitUntil("the stock saved", state::isFinishing);
        dc.pause().resume();
        // The slot saved was today's, so the details screen now shows 1 left.
        waitUntil("today's rooms left", () -> text(details, R.id.shengyu_num).equals("1"));

        // a new day shows its first slot, and that slot is the one saved
        click(details, R.id.edit);
        // A second visit changes the other day and checks that a day change does not keep the old
        // slot.
        Activity again = start(nextStarted(details));
        Spinner days2 = again.findViewById(R.id.spinner1), times2 = again.findViewById(R.id.spinner2);
        waitUntil("the stock", () -> times2.getCount() == 2);
        select(again, R.id.spinner2, 1);
        // Choosing the day after the slot resets the slot spinner to position 0.
        select(again, R.id.spinner1, 1);
        assertEquals("明天", days2.getSelectedItem().toString());
        assertEquals("08:00-12:00", times2.getSelectedItem().toString());
        // One press takes the first slot of day 1 from 3 to 2.
        click(again, R.id.num_jian);
        click(again, R.id.state_alter);
        waitUntil("the stock saved", again::isFinishing);
        // InfoList entry 1 is the second day; its Value entries are the slots in order.
        JSONArray tomorrow = post("GetParlorRepertory", "cid", pid).getJSONObject("data").getJSONArray("InfoList").getJSONObject(1).getJSONArray("Value");
        assertEquals(2, tomorrow.getJSONObject(0).getInt("SurplusNum"));
        // The slot that was not selected keeps its 3.
        assertEquals(3, tomorrow.getJSONObject(1).getInt("SurplusNum"));

        // the room deleted elsewhere: the stock screen gets the server's error, with no data, and stays up empty
        post("DeleteParLor", "pid", pid);
        // The details screen is still open from before, so its edit button still leads to the
        // stock screen.
        click(details, R.id.edit);
        Activity gone = start(nextStarted(details));
        // Nothing on the screen changes when the error arrives, so the test waits a fixed half
        // second instead of polling.
        long end = System.nanoTime() + 500_000_000L;
        waitUntil("the answer", () -> System.nanoTime() > end);
        // With no data in the answer, the day spinner stays empty and the screen does not close.
        assertEquals(0, ((Spinner) gone.findViewById(R.id.spinner1)).getCount());
    }

    // ---- helpers ----

    static String shop() throws Exception {
        // A new phone number gives a shop no other test uses; Mid is its id in every later
        // request.
        return loggedIn(newPhone(), "abc123").getString("Mid");
    }

    /** A room of 3 as the add screen saves it; fids: facility, tea and gift ids. */
    static String room(String mid, String type, String rule, String... fids) throws Exception {
        // num 3 and teanum 2 are why the screens show 3 rooms and a tea count of 2; cids is a JSON
        // array of the one rule, or empty when rule is null.
        return post("AddParLor", "mid", mid, "type", type, "num", "3", "teanum", "2", "sids", "[\"sample-front.png\"]",
                "cids", rule == null ? "[]" : "[\"" + rule + "\"]", "fids", new JSONArray(java.util.Arrays.asList(fids)).toString())
                .getJSONObject("data").getString("id");
    }

    /** A charge rule (of no room yet when cid is "") as the price screen saves it; its id. */
    static String charge(String mid, String cid, String sta, String end) throws Exception {
        // An empty id makes AddCharge create a rule; every rule here has start price 30 and
        // overtime price 10.
        post("AddCharge", "id", "", "mid", mid, "cid", cid, "statime", sta, "endtime", end, "startprice", "30", "overtimeprice", "10");
        // Rules of no room and rules of a room are listed by different APIs, so the one matching
        // cid is used.
        JSONArray all = post(cid.isEmpty() ? "GetChargeUndistributedList" : "GetChargeList", "mid", mid, "cid", cid).getJSONArray("data");
        // The new rule is taken as the last one listed, so these lists are expected to come back
        // in creation order.
        return all.getJSONObject(all.length() - 1).getString("Id");
    }

    static JSONArray rooms(String mid) throws Exception {
        // type 2 selects the room list that the overview and the add screen use.
        return post("GetParlorDynamicList", "mid", mid, "type", 2).getJSONObject("data").getJSONArray("List");
    }

    static JSONObject info(String pid) throws Exception {
        return post("GetParlorInfo", "pid", pid).getJSONObject("data");
    }

    /**
     * kv holds keys and values in turn, as each call here passes them, and becomes the request's
     * JSON body.
     */
    static JSONObject post(String api, Object... kv) throws Exception {
        HttpURLConnection h = (HttpURLConnection) new URL("http://api.merchant-service.example/api/Merchant/" + api).openConnection();
        h.setDoOutput(true);
        h.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = h.getOutputStream()) {
            o.write(StandInServer.json(kv).toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject r = new JSONObject(new String(h.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // Every call must answer with code 0; the whole answer is the failure message, so a
        // refused call stops the test with the server's reason.
        assertEquals(r.toString(), 0, r.getInt("code"));
        return r;
    }

    /** The ids of the items marked selected (FkId not null). */
    static String selected(JSONArray items) throws Exception {
        JSONArray ids = new JSONArray();
        // A null FkId marks an item that is not selected; the ids keep the list's order.
        for (int i = 0; i < items.length(); i++) if (!items.getJSONObject(i).isNull("FkId")) ids.put(items.getJSONObject(i).getString("Id"));
        return ids.toString();
    }

    /** n small PNGs in the public Pictures folder, where the picker takes them from. */
    static void photos(int n) throws Exception {
        // The picker takes its photos from this folder; mkdirs is needed on a fresh file system.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // Each photo gets a different fill, so no two files are the same.
            b.eraseColor(0xff102030 + i);
            try (OutputStream o = new FileOutputStream(new File(dir, "room" + i + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
        }
    }

    /** A big and a small photo alone in the Pictures folder; the big one is newer, so it is picked first. */
    static void bigAndSmall() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Earlier files are removed, so the picker sees only these two.
        for (File f : dir.listFiles()) f.delete();
        File[] out = {new File(dir, "big.png"), new File(dir, "small.png")};
        for (int i = 0; i < 2; i++) {
            // The big one is 2600 by 1950, large enough to be scaled down on upload; the small one
            // is 40 by 30.
            Bitmap b = Bitmap.createBitmap(i == 0 ? 2600 : 40, i == 0 ? 1950 : 30, Bitmap.Config.ARGB_8888);
            try (OutputStream o = new FileOutputStream(out[i])) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            // The small one is dated one second older, so the big one is the newer.
            out[i].setLastModified(System.currentTimeMillis() - 1000 * i);
        }
    }

    /** Saving the two photos with Qiniu down ends with a toast for each and the loading dialog closed. */
    static void failures(Activity a, int save) {
        // setDown is undone in finally, so a failed wait does not leave uploads broken for later
        // tests.
        QiniuApi.setDown(true);
        try {
            // Resetting the toast count makes the count of 2 belong to this save only, one toast
            // per photo.
            ShadowToast.reset();
            click(a, save);
            waitUntil("the failed uploads", () -> ShadowToast.shownToastCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("网络异常", lastToast());
        } finally {
            QiniuApi.setDown(false);
        }
    }

    /** The widths of the saved images (ImgList entries or bare keys), in their order. */
    static String widths(JSONArray imgs) throws Exception {
        JSONArray w = new JSONArray();
        for (int i = 0; i < imgs.length(); i++) {
            // Room images are objects with a Key, while seat keys are bare strings; both are
            // looked up in Store.files.
            byte[] f = Store.files.get(imgs.optJSONObject(i) != null ? imgs.getJSONObject(i).getString("Key") : imgs.getString(i));
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Only the bounds are decoded, which is enough for the width.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(f, 0, f.length, o);
            w.put(o.outWidth);
        }
        return w.toString();
    }

    static void select(Activity a, int spinner, int pos) {
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        // The 100 ms idle lets the selection listener run before the test goes on.
        idleFor(100);
    }

    static boolean arrowDown(View row) {
        // Drawables from the same resource share one constant state, which tells whether the arrow
        // points down.
        return row.findViewById(R.id.menu).getBackground().getConstantState() == row.getContext().getDrawable(R.mipmap.menu_xia).getConstantState();
    }

    static View row(RecyclerView r, int pos) {
        // The holder may not exist until the list has loaded and laid out, so it is awaited.
        waitUntil("row " + pos, () -> r.findViewHolderForAdapterPosition(pos) != null);
        return r.findViewHolderForAdapterPosition(pos).itemView;
    }

    static CheckBox box(RecyclerView r, int pos) {
        // The tick of a tea or gift row is its R.id.button view.
        return row(r, pos).findViewById(R.id.button);
    }

}
