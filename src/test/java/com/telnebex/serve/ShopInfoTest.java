/*
 * Drives the shop-info tab of MainActivity under Robolectric against the server TestSupport
 * starts. Most tests log in a fresh phone with a shop, open the tab through openTab and follow its
 * buttons into the edit screens they launch. A save is checked by waiting for the edit screen to
 * finish, then pausing and resuming the tab's controller and polling until the new value shows, so
 * these tests rely on the tab loading again on resume. The last two tests build the image and
 * service adapters' screens or a bare host directly to check how rows keep their ticks when
 * rebound.
 */
package com.telnebex.serve;

import static com.telnebex.serve.RoomsTest.row;
import static com.telnebex.serve.TestSupport.text;
import static com.telnebex.serve.TestSupport.click;
import static com.telnebex.serve.TestSupport.loggedIn;
import static com.telnebex.serve.TestSupport.newPhone;
import static com.telnebex.serve.TestSupport.nextStarted;
import static com.telnebex.serve.TestSupport.start;
import static com.telnebex.serve.TestSupport.type;
import static com.telnebex.serve.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telnebex.serve.module.message.entity.Data;
import com.telnebex.serve.module.message.v.ActivityAlterPhone;
import com.telnebex.serve.module.message.v.ActivityBaoJianInfo;
import com.telnebex.serve.module.message.v.ActivityDatingInfo;
import com.telnebex.serve.module.message.v.ActivityEditInfo;
import com.telnebex.serve.module.message.v.ActivityKaZuoInfo;
import com.telnebex.serve.module.message.v.ActivityServeInfo;
import com.telnebex.serve.module.message.v.ActivityShopPhoto;
import com.telnebex.serve.module.message.v.ActivityTypeImage;
import com.telnebex.serve.module.message.v.AdapterAlterServeContent;
import com.telnebex.serve.module.user.v.ActivityActivityRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ShopApi;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class ShopInfoTest {

    @Test
    public void infoTabShowsTheShopAndOpensEachScreen() throws Exception {
        // loggedIn returns the login data, and its Mid selects the shop record in Store so the
        // chain flag is set before the tab first loads.
        JSONObject login = loggedIn(newPhone(), "abc123");
        // Locking Store.class keeps this write from interleaving with any other code that
        // synchronizes on the same class.
        synchronized (Store.class) {
            Store.shop(login.getString("Mid")).put("IsChain", true);
        }
        MainActivity main = openTab().get();
        assertEquals("悦茶轩", text(main, R.id.stop_name));
        assertEquals("028-86661234", text(main, R.id.phone));
        assertEquals(View.VISIBLE, main.findViewById(R.id.is_chain).getVisibility());
        assertEquals("四川省成都市锦江区春熙路南段8号", text(main, R.id.address));
        // openTab only waited for this count to leave "0"; the exact "2" is what this freshly
        // set-up shop is expected to have.
        assertEquals("2", text(main, R.id.image_num));
        // The tab's main image must be the exterior sample, the same one openGroup later checks as
        // group 0's cover.
        assertTrue(shows(main.findViewById(R.id.image), Store.imageUrl("sample-front.png")));
        // entries and screens are parallel arrays: clicking entries[i] must start screens[i], so a
        // new entry needs its screen at the same index.
        int[] entries = {R.id.image, R.id.alter_phone, R.id.edit_info, R.id.baojian_info, R.id.kazuo_info,
                R.id.dating_info, R.id.serve_info, R.id.my_activity};
        Class<?>[] screens = {ActivityShopPhoto.class, ActivityAlterPhone.class, ActivityEditInfo.class, ActivityBaoJianInfo.class,
                ActivityKaZuoInfo.class, ActivityDatingInfo.class, ActivityServeInfo.class, ActivityActivityRecord.class};
        // nextStarted takes each intent off the queue, so the next click's check sees only its own
        // activity; none of these screens is actually started and main stays in front.
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void changePhoneRefusesAWrongNumberSavesAGoodOneAndDialsService() throws Exception {
        loggedIn(newPhone(), "abc123");
        // The controller is kept, not only the activity, so the tab can be paused and resumed
        // later to reload.
        ActivityController<MainActivity> tab = openTab();
        click(tab.get(), R.id.alter_phone);
        Activity a = start(nextStarted(tab.get()));
        // A five-digit number fails the screen's check: the toast is shown and the activity stays
        // open.
        type(a, R.id.phone, "12345");
        click(a, R.id.confirm);
        assertTrue(ShadowToast.showedToast("请输入正确的手机号码"));
        assertFalse(a.isFinishing());
        click(a, R.id.toPhone);
        // The dial intent names no component, so nextStarted would skip it; the shadow's queue is
        // read directly instead.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0000-0000000", dial.getDataString());
        // An 11-digit number passes the check, and the screen finishing is the signal that the
        // save went through.
        type(a, R.id.phone, "13912345678");
        click(a, R.id.confirm);
        waitUntil("the phone saved", a::isFinishing);
        // Pausing then resuming the tab lets MainActivity fetch again, and waitUntil idles the
        // looper until the new phone arrives.
        tab.pause().resume();
        waitUntil("the new phone on the tab", () -> text(tab.get(), R.id.phone).equals("13912345678"));
    }

    @Test
    public void editIntroductionIsSavedAndShown() throws Exception {
        loggedIn(newPhone(), "abc123");
        ActivityController<MainActivity> tab = openTab();
        click(tab.get(), R.id.edit_info);
        Activity a = start(nextStarted(tab.get()));
        type(a, R.id.info, "百年老茶馆，环境清幽。");
        click(a, R.id.confirm);
        waitUntil("the introduction saved", a::isFinishing);
        tab.pause().resume();
        // stop_info is the tab's field for the introduction typed above.
        waitUntil("the introduction on the tab", () -> text(tab.get(), R.id.stop_info).equals("百年老茶馆，环境清幽。"));
    }

    @Test
    public void photoGroupsImagesBrowseAndCover() throws Exception {
        loggedIn(newPhone(), "abc123");
        ActivityController<MainActivity> tab = openTab();
        // Position 1 is the hall group; openGroup has already checked both group titles and the
        // exterior cover.
        Activity group = openGroup(tab.get(), 1);
        assertEquals("大堂照片", text(group, R.id.title));
        RecyclerView images = group.findViewById(R.id.recy);
        // A freshly set-up shop has one hall image, so the grid has one row.
        assertEquals(1, images.getChildCount());
        // Clicking the image opens the browser with the group's URLs in the "list" extra; started,
        // it shows "1/1", the first of one.
        row(images, 0).findViewById(R.id.image).performClick();
        Intent browse = nextStarted(group);
        assertEquals(ActivityImageBrowse.class.getName(), browse.getComponent().getClassName());
        assertEquals(Store.imageUrl("sample-hall.png"), browse.getStringArrayListExtra("list").get(0));
        assertEquals("1/1", text(start(browse), R.id.num));

        // R.id.right toggles cover-setting mode: its label switches to the cancel text and the
        // confirm button becomes visible.
        click(group, R.id.right);
        assertEquals("取消设置", text(group, R.id.right));
        assertEquals(View.VISIBLE, group.findViewById(R.id.confirm).getVisibility());
        // Ticking the only image and confirming makes it the cover, so the tab should then show
        // the hall image instead of the exterior one.
        box(images, 0).performClick();
        click(group, R.id.confirm);
        waitUntil("the cover saved", group::isFinishing);
        tab.pause().resume();
        waitUntil("the new cover on the tab", () -> shows(tab.get().findViewById(R.id.image), Store.imageUrl("sample-hall.png")));
    }

    @Test
    public void servicesAndFacilitiesTickedSavedAndListed() throws Exception {
        loggedIn(newPhone(), "abc123");
        MainActivity main = openTab().get();
        click(main, R.id.serve_info);
        // Built directly instead of through start so the controller is kept for the pause and
        // resume further down.
        ActivityController<ActivityServeInfo> info = Robolectric.buildActivity(ActivityServeInfo.class, nextStarted(main)).setup();
        click(info.get(), R.id.right);
        // The edit screen holds two checkbox lists: recy for services and recy2 for facilities.
        Activity alter = start(nextStarted(info.get()));
        RecyclerView services = alter.findViewById(R.id.recy), facilities = alter.findViewById(R.id.recy2);
        // Both lists load from the server, and each is expected to hold four items.
        waitUntil("both lists", () -> services.getChildCount() == 4 && facilities.getChildCount() == 4);
        assertEquals("代客泊车", ((TextView) row(services, 1).findViewById(R.id.text)).getText().toString());
        assertEquals("无烟区", ((TextView) row(facilities, 2).findViewById(R.id.text)).getText().toString());
        // The service starts unticked; then one box in each list is ticked and saved.
        assertFalse(box(services, 1).isChecked());
        box(services, 1).performClick();
        box(facilities, 2).performClick();
        click(alter, R.id.confirm);
        waitUntil("the services saved", alter::isFinishing);
        assertEquals("修改成功", TestSupport.lastToast());

        // After the resume the info screen lists only the ticked items, so each list shrinks to
        // one row; those rows are bare TextViews, cast directly rather than looked up by id.
        info.pause().resume();
        RecyclerView chosen = info.get().findViewById(R.id.recy), chosen2 = info.get().findViewById(R.id.recy2);
        waitUntil("the chosen ones listed", () -> chosen.getChildCount() == 1 && chosen2.getChildCount() == 1);
        assertEquals("代客泊车", ((TextView) row(chosen, 0)).getText().toString());
        assertEquals("无烟区", ((TextView) row(chosen2, 0)).getText().toString());
    }

    /** AdapterTypeImage: a rebound row's box shows its own image's choice, and ticking a box again keeps it ticked. */
    @Test
    public void coverBoxFollowsItsImageAndCanBeTickedAgain() throws Exception {
        String phone = newPhone();
        loggedIn(phone, "abc123");
        List<String> urls = new ArrayList<>();
        urls.add(Store.imageUrl("sample-hall.png"));
        // Five more hall photos make six images; urls holds them in the order the test expects the
        // grid to show, with the original hall sample at index 0.
        for (int i = 0; i < 5; i++) urls.add(ShopApi.addPhoto(phone, "大堂照片").getJSONObject("ResourcesInfo").getString("HttpsPath"));
        ActivityController<MainActivity> tab = openTab();
        Activity group = openGroup(tab.get(), 1);
        RecyclerView images = group.findViewById(R.id.recy);
        click(group, R.id.right);
        box(images, 1).performClick();
        // Leaving and re-entering cover mode must keep the tick on image 1, so assertTicked
        // requires box 1 checked and every other box unchecked.
        click(group, R.id.right);
        click(group, R.id.right);
        assertTicked(images, 1);
        // Ticking box 2 and then box 1 again must leave box 1 checked and box 2 cleared: one cover
        // at a time, and a repeated tick does not untick.
        box(images, 2).performClick();
        box(images, 1).performClick();
        assertTicked(images, 1);
        click(group, R.id.confirm);
        waitUntil("the cover saved", group::isFinishing);
        tab.pause().resume();
        // The cover shown must be urls.get(1), the image whose box stayed ticked.
        waitUntil("the chosen cover on the tab", () -> shows(tab.get().findViewById(R.id.image), urls.get(1)));
    }

    /** ActivityTypeImage opened without an image list shows its title and an empty grid. */
    @Test
    public void photoGroupScreenOpensWithoutAList() {
        loggedIn(newPhone(), "abc123");
        // Only the title extra is given and no image list, so the adapter must report zero items
        // rather than fail.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityTypeImage.class).putExtra("title", "大堂照片");
        Activity group = Robolectric.buildActivity(ActivityTypeImage.class, i).setup().get();
        assertEquals("大堂照片", text(group, R.id.title));
        assertEquals(0, ((RecyclerView) group.findViewById(R.id.recy)).getAdapter().getItemCount());
    }

    /** AdapterAlterServeContent: rebinding a row to another item leaves the earlier item's tick alone. */
    @Test
    public void reboundServiceRowsKeepEachItemsTick() {
        // A plain Activity hosts the grid so the adapter is tested without any app screen around
        // it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recy = new RecyclerView(host);
        recy.setLayoutManager(new GridLayoutManager(host, 3));
        host.setContentView(recy);
        List<Data> items = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            Data d = new Data();
            d.setText("服务" + i);
            // Only item 4 starts selected.
            d.setSelect(i == 4);
            items.add(d);
        }
        AdapterAlterServeContent adapter = new AdapterAlterServeContent(host, items);
        recy.setAdapter(adapter);
        // Nine items in three columns give three full rows; the test waits until all nine are laid
        // out.
        waitUntil(() -> recy.getChildCount() == 9);
        // notifyDataSetChanged rebinds every row, possibly to a different holder; the next wait
        // also requires no pending layout, so the rebind has finished before checking.
        adapter.notifyDataSetChanged();
        waitUntil(() -> recy.getChildCount() == 9 && !recy.isLayoutRequested());
        for (int i = 0; i < 9; i++) {
            // Both the item's flag and its visible box must still mark only item 4.
            assertEquals("item " + i, i == 4, items.get(i).isSelect());
            assertEquals("box " + i, i == 4, ((CheckBox) row(recy, i).findViewById(R.id.is_select)).isChecked());
        }
    }

    // ---- helpers ----

    /** MainActivity on the info tab, with the shop info loaded. */
    private static ActivityController<MainActivity> openTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // R.id.message switches MainActivity to the info tab.
        click(c.get(), R.id.message);
        // image_num leaves "0" once the shop info arrives, so a shop with no images would time
        // this out after the 10 s limit of waitUntil.
        waitUntil("the shop info", () -> !text(c.get(), R.id.image_num).equals("0"));
        return c;
    }

    /** From the tab: the photo screen, then the group at the position (0 exterior, 1 hall). */
    private static Activity openGroup(MainActivity main, int position) throws Exception {
        click(main, R.id.image);
        Activity photos = start(nextStarted(main));
        RecyclerView groups = photos.findViewById(R.id.recy);
        // Two groups are expected, exterior at 0 and hall at 1; the checks below run for every
        // caller before the chosen group is opened.
        waitUntil("the photo groups", () -> groups.getChildCount() == 2);
        assertEquals("外观照片", ((TextView) row(groups, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("大堂照片", ((TextView) row(groups, 1).findViewById(R.id.title)).getText().toString());
        // The exterior group holds one image and uses the exterior sample as its cover.
        assertEquals("1张", ((TextView) row(groups, 0).findViewById(R.id.num)).getText().toString());
        assertTrue(shows(row(groups, 0).findViewById(R.id.image), Store.imageUrl("sample-front.png")));
        // Clicking the row must start ActivityTypeImage for that group, which is returned already
        // started.
        row(groups, position).performClick();
        Intent i = nextStarted(photos);
        assertEquals(ActivityTypeImage.class.getName(), i.getComponent().getClassName());
        return start(i);
    }

    private static CheckBox box(RecyclerView r, int position) {
        View v = row(r, position).findViewById(R.id.is_checkbox);
        // Image rows carry R.id.is_checkbox and service rows R.id.is_select, so one helper serves
        // both adapters.
        return (CheckBox) (v != null ? v : row(r, position).findViewById(R.id.is_select));
    }

    private static void assertTicked(RecyclerView r, int ticked) {
        // Each item must be checked exactly when its index equals ticked; with six images and
        // ticked 1, box 1 must be on and boxes 0 and 2 to 5 off.
        for (int i = 0; i < r.getAdapter().getItemCount(); i++) assertEquals("box " + i, i == ticked, box(r, i).isChecked());
    }

    /** Whether the Fresco view was last given this image URL. */
    private static boolean shows(View v, String url) {
        // Throws ClassCastException if v is not a SimpleDraweeView or its controller is not a
        // PipelineDraweeController.
        PipelineDraweeController c = (PipelineDraweeController) ((SimpleDraweeView) v).getController();
        // A throwaway controller is built for url and compared by image request; a view with no
        // controller yet gives false, so waitUntil keeps polling.
        return c != null && c.isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(url).build());
    }
}
