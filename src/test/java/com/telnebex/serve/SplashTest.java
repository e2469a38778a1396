/*
 * Checks AbActivity, the launcher splash. Its three-second timer must open ActivityLogin, while
 * back or skip must cut the wait short without a later second start. An ad passed as JSON in the
 * "data" extra must show its image, and tapping it must open both login and a web page.
 */
package com.telnebex.serve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telnebex.serve.module.user.v.ActivityLogin;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void launcherLandsOnLoginAfterThreeSeconds() {
        AbActivity splash = Robolectric.buildActivity(AbActivity.class).setup().get();
        // Moving the main looper's clock on by three seconds runs the splash timer.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backBeforeThreeSecondsOpensNoLogin() {
        ActivityController<AbActivity> c = Robolectric.buildActivity(AbActivity.class).setup();
        // Back must finish the splash, and after destroy, idling past the three seconds must start
        // no activity.
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        TestSupport.idleFor(3000);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void skipGoesToLoginAtOnceAndTheTimerDoesNotAgain() {
        AbActivity splash = Robolectric.buildActivity(AbActivity.class).setup().get();
        // Skip starts login at once; idling past three seconds afterwards must start nothing more,
        // so the timer must not open login a second time.
        TestSupport.click(splash, R.id.skip);
        assertEquals(ActivityLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        TestSupport.idleFor(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void adShowsItsImageAndItsLinkOpensLoginAndTheWebPage() throws Exception {
        // The first entry of the server's ads data: RemotePath is its image and HrefPath its link.
        JSONObject ad = Store.ref("ads").getJSONObject(0);
        AbActivity splash = Robolectric.buildActivity(AbActivity.class, new Intent().putExtra("data", ad.toString())).setup().get();
        SimpleDraweeView icon = splash.findViewById(R.id.icon);
        assertTrue(((PipelineDraweeController) icon.getController())
                .isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(ad.getString("RemotePath")).build()));
        TestSupport.click(splash, R.id.icon);
        Intent web = shadowOf(splash).getNextStartedActivity(); // the last started, over the login screen
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ad.getString("HrefPath"), web.getStringExtra("url"));
        // Login was started as well and comes off the queue after the web intent; nothing is left
        // once the timer's time has passed.
        assertEquals(ActivityLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        TestSupport.idleFor(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
