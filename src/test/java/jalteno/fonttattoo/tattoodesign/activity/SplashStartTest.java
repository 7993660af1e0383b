/*
 * Drives the splash screen under Robolectric. One test stores premium and ad-removed flags before
 * launch and checks that both are cleared. It also checks that five seconds of looper time lead to
 * the home screen being started with "from" set to "splash". The other test feeds onActivityResult
 * three result codes for the same request code. OK builds a new billing client, another code shows
 * the update flow again and keeps the billing client, and cancel finishes the activity.
 */
package jalteno.fonttattoo.tattoodesign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.pro.PremiumPrefs;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    @Test
    public void launchOpensHomeAfterCountdownAndClearsUnpaidPremium() throws Exception {
        PremiumPrefs prefs = new PremiumPrefs(RuntimeEnvironment.getApplication());
        // Both flags are set beforehand so that the assertions at the end can show the splash
        // reset them.
        prefs.setPremium(1);
        prefs.setAdRemoved(true);

        TattooSplashScreenActivity splash = Robolectric.buildActivity(TattooSplashScreenActivity.class).setup().get();
        // Advances the main looper's clock by five seconds so the splash's delayed start of the
        // home screen runs.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TattooCategoryMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("splash", next.getStringExtra("from"));
        // Back on the home screen does not return here: the manifest keeps no history of it.
        assertTrue((splash.getPackageManager().getActivityInfo(splash.getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
        assertFalse(prefs.isPremium());
        assertFalse(prefs.isAdRemoved());
    }

    @Test
    public void updateResultOkCarriesOnOtherChecksAgainCancelFinishes() {
        TattooSplashScreenActivity splash = Robolectric.buildActivity(TattooSplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The test sits in the activity's package, so it reads the billingClient field directly to
        // detect a rebuild.
        BillingClient first = splash.billingClient;
        splash.onActivityResult(132465, Activity.RESULT_OK, null);
        // A different instance shows that RESULT_OK led the splash to set up billing again.
        assertNotSame(first, splash.billingClient);

        // A fake manager that reports an update with available version code 2 replaces the real
        // one, so the repeated update request can be seen.
        FakeAppUpdateManager updates = new FakeAppUpdateManager(splash);
        updates.setUpdateAvailable(2);
        splash.appUpdateManager = updates;
        BillingClient second = splash.billingClient;
        // RESULT_FIRST_USER is neither OK nor cancelled, and it takes the path that asks for the
        // update again.
        splash.onActivityResult(132465, Activity.RESULT_FIRST_USER, null);
        // Lets the fake's pending task listeners run on the main looper before checking the flow.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(updates.isImmediateFlowVisible());
        // The same client shows that this path does not redo the other checks.
        assertSame(second, splash.billingClient);

        splash.onActivityResult(132465, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
    }
}
