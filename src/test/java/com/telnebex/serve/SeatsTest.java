/*
 * Drives the booth and hall screens under Robolectric, type 0 being ActivityKaZuoInfo with
 * ActivityEditKaZuo and type 1 ActivityDatingInfo with ActivityEditDatingInfo. save() seeds a
 * type's saved entries through the app's own Model, and SeatApi adds bookings and seats in use.
 * shown() and image() read an info screen back as one line of text and an image address. The
 * editor tests pick photos that picture() or RoomsTest.bigAndSmall() place in the Pictures folder,
 * make compression or upload fail, and then check the keys saved in Store through keys().
 */
package com.telnebex.serve;

import static com.telnebex.serve.TestSupport.text;
import static com.telnebex.serve.TestSupport.click;
import static com.telnebex.serve.TestSupport.lastToast;
import static com.telnebex.serve.TestSupport.loggedIn;
import static com.telnebex.serve.TestSupport.newPhone;
import static com.telnebex.serve.TestSupport.nextStarted;
import static com.telnebex.serve.TestSupport.start;
import static com.telnebex.serve.TestSupport.type;
import static com.telnebex.serve.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telnebex.serve.module.Model;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.module.message.v.ActivityDatingInfo;
import com.telnebex.serve.module.message.v.ActivityEditDatingInfo;
import com.telnebex.serve.module.message.v.ActivityEditKaZuo;
import com.telnebex.serve.module.message.v.ActivityKaZuoInfo;
import com.telnebex.serve.module.message.v.ActivityStateAlter;
import com.telnebex.serve.util.UserData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.QiniuApi;
import standin.SeatApi;
import standin.Store;

/**
 * The Robolectric runner builds and drives the activities inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SeatsTest {

    @Test
    public void boothAndHallInformation() throws Exception {
        String phone = newPhone();
        loggedIn(phone, "abc123");
        // Type 0 gets 6 seats at 200 with facilities 1 and 3; type 1 gets 12 seats at 100 with
        // facility 2.
        save(0, 6, "200", "sample-front.png", "[\"1\",\"3\"]");
        save(1, 12, "100", "sample-hall.png", "[\"2\"]");
        SeatApi.book(phone, 0);
        SeatApi.book(phone, 0);
        // Two bookings and one use on type 0 show as 1 booked, 1 in use and 4 left of 6, so the
        // use takes one of the bookings; on type 1 a use with no booking shows 0, 1 and 11 of 12.
        SeatApi.use(phone, 0);
        SeatApi.use(phone, 1);

        Activity booth = Robolectric.buildActivity(ActivityKaZuoInfo.class).setup().get();
        // The price appears last in nothing but the load, so it marks the screen as filled before
        // everything is compared.
        waitUntil("booth info", () -> text(booth, R.id.price).equals("200"));
        assertEquals("卡座信息 1 1 4 数量:6间 [窗户, 空调]", shown(booth));
        assertEquals(Store.imageUrl("sample-front.png"), image(booth));

        Activity hall = Robolectric.buildActivity(ActivityDatingInfo.class).setup().get();
        waitUntil("hall info", () -> text(hall, R.id.price).equals("100"));
        assertEquals("大厅信息 0 1 11 数量:12间 [独立卫生间]", shown(hall));
        assertEquals(Store.imageUrl("sample-hall.png"), image(hall));
    }

    @Test
    public void editBoothAndHall() throws Exception {
        loggedIn(newPhone(), "abc123");
        picture("red.png", 0xFFCC2222);
        picture("blue.png", 0xFF2244CC);
        // Each editor saves a count, a minimum spend and the facility at one position, and its
        // info screen must then show them.
        edit(ActivityEditKaZuo.class, ActivityKaZuoInfo.class, "卡座信息", 8, "300", 0, "窗户");
        edit(ActivityEditDatingInfo.class, ActivityDatingInfo.class, "大厅信息", 15, "80", 2, "空调");
    }

    private void edit(Class<? extends Activity> editor, Class<? extends Activity> info, String title, int num, String money,
                      int facility, String facilityName) throws Exception {
        Activity a = Robolectric.buildActivity(editor).setup().get();
        // The facility list of 3 marks the editor as loaded.
        waitUntil("facilities", () -> list(a, R.id.recy).getAdapter().getItemCount() == 3);
        click(a, R.id.edit_kazuo);
        // Without a photo, saving stops at a toast.
        assertEquals("最少添加一张图片", lastToast());
        click(a, R.id.add_image);
        // Both pictures in the folder are picked.
        waitUntil("the picked photos", () -> list(a, R.id.recy_image).getAdapter().getItemCount() == 2);
        click(a, R.id.edit_kazuo);
        // With a photo but no minimum spend, saving stops at the next check.
        assertEquals("最低消费不能为空", lastToast());

        type(a, R.id.money, money);
        ((Spinner) a.findViewById(R.id.spinner2)).setSelection(num - 1);
        tick(a, facility).performClick();
        click(a, R.id.edit_kazuo);
        waitUntil("the photos uploaded and saved", a::isFinishing);

        Activity shown = Robolectric.buildActivity(info).setup().get();
        waitUntil("saved info", () -> text(shown, R.id.price).equals(money));
        // A fresh save has nothing booked or in use, so all num seats are left.
        assertEquals(title + " 0 0 " + num + " 数量:" + num + "间 [" + facilityName + "]", shown(shown));
        String url = image(shown);
        // The last part of the image address is a key in Store.files, which holds only uploaded
        // files.
        assertTrue(url, Store.files.containsKey(url.substring(url.lastIndexOf('/') + 1))); // an uploaded photo
    }

    @Test
    public void seatStateMinusAndPlusWithinTheTotal() throws Exception {
        // Each type's stock screen is checked against its own total: 3 booths and 2 hall seats.
        loggedIn(newPhone(), "abc123");
        save(0, 3, "200", "sample-front.png", "[]");
        save(1, 2, "100", "sample-hall.png", "[]");
        changeLeft(ActivityKaZuoInfo.class, 0, 3);
        changeLeft(ActivityDatingInfo.class, 1, 2);
    }

    /**
     * Opens the stock screen for one type, checks the counter's bounds, saves 1 left and waits for
     * the info screen to show it.
     */
    private void changeLeft(Class<? extends Activity> info, int type, int total) throws Exception {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(info).setup();
        Activity a = c.get();
        waitUntil("info", () -> text(a, R.id.total).equals("数量:" + total + "间"));
        click(a, R.id.edit);
        android.content.Intent next = nextStarted(a);
        assertEquals(ActivityStateAlter.class.getName(), next.getComponent().getClassName());
        // The default of 2 matches neither type, so a missing extra fails the check.
        assertEquals(type, next.getIntExtra("type", 2));
        // Pausing the info screen first lets the resume below reload it, as coming back would.
        c.pause();
        Activity s = start(next);
        // Both the total and the counter start at the total.
        assertEquals(total + " " + total, text(s, R.id.total_num) + " " + text(s, R.id.num));
        click(s, R.id.num_add);
        // The plus button is capped at the total.
        assertEquals(String.valueOf(total), text(s, R.id.num));
        // total + 1 presses go one past zero, and the counter stays at 0.
        for (int i = 0; i <= total; i++) click(s, R.id.num_jian);
        assertEquals("0", text(s, R.id.num));
        click(s, R.id.num_add);
        click(s, R.id.state_alter);
        waitUntil("state saved", s::isFinishing);
        c.resume();
        // The info screen's count of seats left follows the saved 1.
        waitUntil("left shown", () -> text(a, R.id.shengyu_num).equals("1"));
    }

    /**
     * The edit screens do not reload on return from the picker; the first pick takes 9 photos; a ticked
     * photo keeps its tick when scrolled away and back, so deleting removes it.
     */
    @Test
    public void editScreensKeepEntriesAcrossThePickerAndFirstPickTakesNine() throws Exception {
        loggedIn(newPhone(), "abc123");
        // Ten pictures with different fills, one more than the nine the first pick takes.
        for (int i = 0; i < 10; i++) picture("p" + i + ".png", 0xFF000000 | (i * 0x1F3A5B));
        for (Class<? extends Activity> editor : new Class[]{ActivityEditKaZuo.class, ActivityEditDatingInfo.class}) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(editor).setup();
            Activity a = c.get();
            waitUntil("facilities", () -> list(a, R.id.recy).getAdapter().getItemCount() == 3);
            type(a, R.id.money, "350");
            tick(a, 1).performClick();
            a.findViewById(R.id.add_image).performClick();
            // Stopping and restarting the screen mimics the picker covering it and handing back;
            // the entries typed before must survive the restart.
            c.pause().stop(); // the picker covers the screen, then hands back the photos
            c.restart().start().resume();
            // Nothing marks a finished reload, so the test waits a fixed 1.5 s, time for any
            // reload to overwrite the entries.
            long end = System.currentTimeMillis() + 1500;
            waitUntil(() -> System.currentTimeMillis() > end);
            assertEquals(9, list(a, R.id.recy_image).getAdapter().getItemCount());
            assertEquals("350", text(a, R.id.money));
            assertTrue("the facility tick is kept", tick(a, 1).isChecked());
            RecyclerView photos = list(a, R.id.recy_image);
            ((CheckBox) photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.is_select)).performClick();
            photos.scrollBy(2000, 0);
            TestSupport.idleFor(100);
            photos.scrollBy(-2000, 0);
            TestSupport.idleFor(100);
            click(a, R.id.delete_image);
            // The tick survived the rebind, so deleting removes exactly that photo, leaving 8 of
            // 9.
            assertEquals("the ticked photo is deleted", 8, photos.getAdapter().getItemCount());
        }
    }

    /** A failed compression (the cache folder unusable) or upload closes the loading dialog; a retry saves. */
    @Test
    public void failedCompressionOrUploadClosesTheDialogAndARetrySaves() throws Exception {
        String mid = loggedIn(newPhone(), "abc123").getString("Mid");
        picture("good.png", 0xFF22AA22);
        // Compression writes into the app's cache folder, so breaking that folder makes the
        // compression fail.
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        for (int type = 0; type < 2; type++) {
            Class<? extends Activity> editor = type == 0 ? ActivityEditKaZuo.class : ActivityEditDatingInfo.class;
            Activity a = Robolectric.buildActivity(editor).setup().get();
            waitUntil("facilities", () -> list(a, R.id.recy).getAdapter().getItemCount() == 3);
            type(a, R.id.money, "120");
            click(a, R.id.add_image);
            waitUntil("the picked photo", () -> list(a, R.id.recy_image).getAdapter().getItemCount() == 1);
            try (Stream<Path> files = Files.walk(cache.toPath())) {
                // The reverse order deletes children before their folders, so each folder is empty
                // when its turn comes.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
            // A plain file where the folder was makes every write under it fail.
            assertTrue("the cache folder is a file now", cache.createNewFile());
            try {
                click(a, R.id.edit_kazuo);
                waitUntil("the dialog closed after the failed compression", () -> !ShadowDialog.getLatestDialog().isShowing());
            } finally {
                // The folder is restored in finally, so the later steps and tests have a usable
                // cache.
                cache.delete();
                cache.mkdirs();
            }
            QiniuApi.setDown(true);
            try {
                click(a, R.id.edit_kazuo);
                waitUntil("the dialog closed after the failed upload", () -> !ShadowDialog.getLatestDialog().isShowing());
            } finally {
                QiniuApi.setDown(false);
            }
            // Both failures left the screen open for a retry.
            assertFalse(a.isFinishing());
            click(a, R.id.edit_kazuo);
            waitUntil("the photo uploaded and saved", a::isFinishing);
            // The first saved key names a file in the store, so the retry really uploaded the
            // photo.
            assertTrue(Store.files.containsKey(keys(mid, type).getString(0)));
        }
    }

    /** Photos upload one after another, so the keys are saved in the photos' order. */
    @Test
    public void photosAreSavedInTheOrderShown() throws Exception {
        String mid = loggedIn(newPhone(), "abc123").getString("Mid");
        RoomsTest.bigAndSmall(); // the picker lists the newest first: big, then small
        for (int type = 0; type < 2; type++) {
            Class<? extends Activity> editor = type == 0 ? ActivityEditKaZuo.class : ActivityEditDatingInfo.class;
            Activity a = Robolectric.buildActivity(editor).setup().get();
            waitUntil("facilities", () -> list(a, R.id.recy).getAdapter().getItemCount() == 3);
            type(a, R.id.money, "90");
            click(a, R.id.add_image);
            waitUntil("the picked photos", () -> list(a, R.id.recy_image).getAdapter().getItemCount() == 2);
            click(a, R.id.edit_kazuo);
            waitUntil("the photos uploaded and saved", a::isFinishing);
            // The 2600-wide photo is stored 650 wide ahead of the 40-wide one, so uploads ran in
            // the order shown.
            assertEquals("the big photo first", "[650,40]", RoomsTest.widths(keys(mid, type)));
        }
    }

    /**
     * Reads the type's saved keys under the Store class lock and copies them through their text,
     * so the returned array is separate from the shop's data.
     */
    private static JSONArray keys(String mid, int type) throws Exception {
        synchronized (Store.class) {
            return new JSONArray(Store.shop(mid).getJSONObject("Seats" + type).getJSONArray("Keys").toString());
        }
    }

    /** What the merchant saved earlier, sent as the edit screens send it. */
    private static void save(int type, int num, String money, String key, String fids) throws Exception {
        // A TreeMap keeps the parameters in key order.
        Map<String, Object> map = new TreeMap<>();
        // The mid comes from the session that loggedIn() set up, as the edit screens take it.
        map.put("mid", new UserData(RuntimeEnvironment.getApplication()).getMid());
        map.put("type", String.valueOf(type));
        map.put("num", String.valueOf(num));
        map.put("minconsumption", money);
        map.put("sids", "[\"" + key + "\"]");
        map.put("fids", fids);
        // A one-element array lets the callback hand back the answer; null means no answer yet.
        final String[] answer = {null};
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String date) {
                answer[0] = date;
            }

            @Override
            public void onFailure() {
                // A failure is stored as "{}", so optInt gives -1 and the check below fails with
                // that text.
                answer[0] = "{}";
            }
        }, "https://api.shop.example/api/Merchant/EditSpecialParlor");
        waitUntil("EditSpecialParlor", () -> answer[0] != null);
        // The answer text is the failure message, so a refusal shows the server's reason.
        assertEquals(answer[0], 0, new JSONObject(answer[0]).optInt("code", -1));
    }

    /** A small real image in the public Pictures folder, where the photo picker looks. */
    private static void picture(String name, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // A 40 by 30 image with a single fill is enough for the picker, the compression and the
        // upload.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Title, booked, in use, left, count and the facility texts of an info screen. */
    private static String shown(Activity a) {
        // The 100 ms idle lets the lists lay out before their children are read.
        TestSupport.idleFor(100);
        List<String> facilities = new ArrayList<>();
        RecyclerView r = list(a, R.id.recy);
        // Only the rows the list has laid out are read; each row is a TextView.
        for (int i = 0; i < r.getChildCount(); i++) facilities.add(((TextView) r.getChildAt(i)).getText().toString());
        return text(a, R.id.title) + " " + text(a, R.id.yuding_num) + " " + text(a, R.id.shiyong_num) + " "
                + text(a, R.id.shengyu_num) + " " + text(a, R.id.total) + " " + facilities;
    }

    /** The URI an info screen's image was given (its Fresco controller names it). */
    private static String image(Activity a) {
        // The controller's text names the image's address as uri=...; the pattern keeps only that
        // value.
        return String.valueOf(((SimpleDraweeView) a.findViewById(R.id.image)).getController()).replaceAll(".*[{ ]uri=([^,]*),.*", "$1");
    }

    /** The check box of a facility on an edit screen. */
    private static CheckBox tick(Activity a, int position) {
        // The idle lets the list lay out; the row is taken by child index, so only a laid-out
        // position can be read.
        TestSupport.idleFor(100);
        return (CheckBox) ((ViewGroup) list(a, R.id.recy).getChildAt(position)).findViewById(R.id.is_select);
    }
}
