/*
 * Walks the premium and ad paths in Robolectric on a 360 by 800 dp screen. These are the pro
 * dialog reached from a locked sticker or template in the editor, the subscribe screen with cached
 * offers and the billing client's test purchases, native and interstitial ads, and the rate-us
 * dialog shown on leaving home. setUp serves stubs/content, turns the network on, opens
 * PremiumPrefs and clears the static rewarded ad and the AdManager click count so one test's
 * values do not reach the next. tearDown stops the server, clears content.server and empties the
 * test purchases. The helpers build the editor through Steps.newDesign, open the pro dialog via
 * the fifth sticker, and advance the main looper by a given number of milliseconds.
 */
package app.pro;

import host.Steps;
import static host.Steps.waitFor;
import static host.Steps.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import app.ads.AdManager;
import app.ideas.CategoryFragment;
import app.tattoo.adapter.IdeasAdapter;
import app.tattoo.adapter.StickerAdapter;
import app.tattoo.adapter.ThemeAdapter;
import app.util.AppUtils;
import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.fonttattoo.tattoodesign.activity.TattooCategoryMainActivity;
import jalteno.fonttattoo.tattoodesign.activity.TattooSplashScreenActivity;
import jalteno.fonttattoo.tattoodesign.subscribe.TattooSubscribeActivity;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

/** The pro dialog, the subscribe screen, ads and the rate-us dialog, as the user meets them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ProJobsTest {

    /** One weekly offer as the splash caches it (Gson of the billing library's ProductDetails). */
    private static final String OFFER = "{\"offerToken\":\"tok\",\"offerTags\":[\"weekly\"],"
            + "\"pricingPhases\":{\"pricingPhaseList\":[{\"formattedPrice\":\"$1.99\"}]}}";

    private HttpServer server;
    /**
     * Read for the premium and ad-removed flags the tests check; its editor also seeds the cached
     * offer data.
     */
    private PremiumPrefs prefs;

    @Before
    public void setUp() throws Exception {
        server = Steps.serveContent(new File("stubs/content"));
        network(true);
        prefs = new PremiumPrefs(RuntimeEnvironment.getApplication());
        // With no rewarded ad held, a watch-video click must load one before it can show it.
        AppUtils.rewardedAd = null;
        // The click count starts at zero so the every-second-idea count runs the same way in every
        // test.
        AdManager.clickCount.set(0);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("content.server");
        // Purchases set by one test are emptied so later tests see none.
        BillingClient.setPurchasesForTesting(Collections.emptyList());
    }

    // 1. Pro dialog

    @Test
    public void watchingTheVideoDownloadsThePremiumStickerOntoTheDesign() throws Exception {
        TattooMainActivity editor = proDialogForFifthSticker();
        editor.proDialog.findViewById(R.id.watch_video).performClick();
        // The premium sticker is expected under the package's .sticker directory with this file
        // name.
        File sticker = TattooStorageUtils.storeToPackageDirectory(editor, ".sticker", "hearts_heart5.png");
        // Waits until the current shape's image path is that file, which shows it was downloaded
        // and placed on the design.
        waitFor(() -> sticker.getPath().equals(editor.canvasView.getCurrentShape().getImageSource().path));
        assertTrue(sticker.length() > 0);
        assertFalse(editor.proDialog.isShowing());
        assertFalse(AppUtils.activeDialog.isShowing());
        // The rewarded ad is used up by being shown.
        assertNull(AppUtils.rewardedAd);
    }

    @Test
    public void watchingTheVideoForAPremiumTemplateDownloadsIt() throws Exception {
        TattooMainActivity editor = openEditor();
        editor.findViewById(R.id.themeTabButton).performClick();
        // Three templates come from the served content; the one at position 2 is premium.
        waitFor(() -> editor.templateAdapter.getItemCount() == 3);
        editor.templateList.scrollToPosition(2);
        waitFor(() -> editor.templateList.findViewHolderForAdapterPosition(2) != null);
        ((ThemeAdapter.ViewHolder) editor.templateList.findViewHolderForAdapterPosition(2)).thumbnail.performClick();
        // Tapping a premium template opens the pro dialog with pendingType set to template.
        assertEquals("template", editor.pendingType);
        // No video held (as after one was watched): it is loaded, then shown at once.
        AppUtils.rewardedAd = null;
        editor.proDialog.findViewById(R.id.watch_video).performClick();
        // The template's data.qc is expected under assets/tpl3 in the package directory.
        File data = TattooStorageUtils.storeToPackageDirectory(editor, "assets/tpl3", "data.qc");
        // Waits both for the file and for templateTask to finish, so both dialogs are closed
        // before the asserts.
        waitFor(() -> data.exists() && editor.templateTask.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(editor.proDialog.isShowing());
        assertFalse(AppUtils.activeDialog.isShowing());
    }

    @Test
    public void proDialogCancelClosesAndSubscribeOpensTheSubscribeScreen() throws Exception {
        TattooMainActivity editor = proDialogForFifthSticker();
        // Cancel closes only the pro dialog; the sticker picker stays open.
        editor.proDialog.findViewById(R.id.cancel).performClick();
        assertFalse(editor.proDialog.isShowing());
        assertTrue(editor.stickerDialog.isShowing());

        editor.showProDialog();
        // Subscribe closes both dialogs and starts the subscribe screen.
        editor.proDialog.findViewById(R.id.subscribe).performClick();
        assertFalse(editor.proDialog.isShowing());
        assertFalse(editor.stickerDialog.isShowing());
        assertEquals(TattooSubscribeActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    // 2. Subscribe screen

    @Test
    public void subscribeWithNothingCachedLoadsAndHidesTheSpinner() {
        // Removes both cached keys so the screen has nothing to show until billing answers.
        prefs.editor.remove("product_data").remove("purchase_data").apply();
        TattooSubscribeActivity screen = Robolectric.buildActivity(TattooSubscribeActivity.class).setup().get();
        // 600 ms lets the billing connection and product query finish; the spinner is then hidden
        // and the list stays empty.
        idle(600);
        assertEquals(View.INVISIBLE, screen.progressBar.getVisibility());
        assertEquals(0, screen.adapter.getItemCount());
    }

    @Test
    public void buyingACachedOfferMeetsUnavailableBillingAndChangesNothing() {
        cacheOneOffer();
        // Shown before the billing connection answers: the cached offer, price / tags.
        TattooSubscribeActivity screen = Robolectric.buildActivity(TattooSubscribeActivity.class).create().get();
        RecyclerView list = screen.recyclerView;
        // The list is measured and laid out by hand so that position 0 has a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row joins the formatted price, a slash, and the capitalised weekly tag followed by a
        // space.
        assertEquals("$1.99 / Weekly ", ((TextView) row.findViewById(R.id.product_name)).getText().toString());
        // In a subscribe row, watch_video is the buy button.
        row.findViewById(R.id.watch_video).performClick();
        assertFalse(screen.loadFailed);
        idle(600);
        assertFalse(prefs.isPremium());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void restoreWithNothingBoughtSaysSoAndClearsPremium() {
        // Starting premium with ads removed makes the clearing done by restore visible.
        prefs.setPremium(1);
        prefs.setAdRemoved(true);
        TattooSubscribeActivity screen = Robolectric.buildActivity(TattooSubscribeActivity.class).setup().get();
        screen.restoreView.performClick();
        // idle(0) runs posted tasks without moving the clock forward.
        idle(0);
        TextView message = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Oops, No purchase found.", message.getText().toString());
        assertFalse(prefs.isPremium());
        assertFalse(prefs.isAdRemoved());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPurchaseIsAcknowledgedSetsPremiumAndGoesBack() throws Exception {
        // One unacknowledged purchase is put in the billing client's test list.
        BillingClient.setPurchasesForTesting(Collections.singletonList(
                new Purchase("{\"purchaseToken\":\"t1\",\"purchaseState\":0,\"acknowledged\":false}", "")));
        TattooSubscribeActivity screen = Robolectric.buildActivity(TattooSubscribeActivity.class).setup().get();
        idle(200);
        assertTrue(prefs.isPremium());
        assertTrue(prefs.isAdRemoved());
        // After acknowledging the purchase the screen finishes and goes back.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPurchaseFoundAtLaunchMakesTheUserPremium() throws Exception {
        BillingClient.setPurchasesForTesting(Collections.singletonList(
                new Purchase("{\"purchaseToken\":\"t1\",\"purchaseState\":0}", "")));
        // The splash screen checks purchases at launch; the extra acknowledged flag is absent
        // here.
        Robolectric.buildActivity(TattooSplashScreenActivity.class).setup();
        idle(100);
        assertTrue(prefs.isPremium());
        assertTrue(prefs.isAdRemoved());
    }

    @Test
    public void offlineTheNetworkDialogRetriesOnlineAndBackLeaves() {
        network(false);
        TattooSubscribeActivity screen = Robolectric.buildActivity(TattooSubscribeActivity.class).setup().get();
        // Offline, the screen creates no billing client and shows the network dialog.
        assertNull(screen.billingClient);
        network(true);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(600);
        assertNotNull(screen.billingClient);
        assertEquals(View.INVISIBLE, screen.progressBar.getVisibility());

        // Cancel leaves the screen.
        screen.cancelView.performClick();
        assertTrue(screen.isFinishing());
    }

    // 3. Ads

    @Test
    public void nativeAdsFillTheHomeAndEditorContainersUnlessAdsAreRemoved() {
        TattooCategoryMainActivity home = Robolectric.buildActivity(TattooCategoryMainActivity.class).setup().get();
        idle(0);
        // The home placeholder holds the big native ad layout with its media view and headline.
        assertBigAd(home.findViewById(R.id.fl_native_small_placeholder));
        TattooMainActivity editor = openEditor();
        assertBigAd(editor.findViewById(R.id.fl_native_small_placeholder));

        // With ads removed, a new home hides the container and adds no ad view.
        prefs.setAdRemoved(true);
        home = Robolectric.buildActivity(TattooCategoryMainActivity.class).setup().get();
        idle(0);
        FrameLayout container = home.findViewById(R.id.fl_native_small_placeholder);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void everySecondIdeaOpenedShowsTheInterstitialNoneWhenAdsAreRemoved() throws Exception {
        TattooCategoryMainActivity home = Robolectric.buildActivity(TattooCategoryMainActivity.class).setup().get();
        CategoryFragment ideas = (CategoryFragment) home.getSupportFragmentManager().findFragmentById(R.id.category_container);
        // Waits for both the three categories and a held interstitial.
        waitFor(() -> ideas.adapter.getItemCount() == 3 && AdManager.loadedAd.get() != null);
        Object held = AdManager.loadedAd.get();
        openIdea(ideas, 0);
        // The first idea opened keeps the held ad, as it is not shown.
        assertEquals(held, AdManager.loadedAd.get());
        openIdea(ideas, 1);
        // Taken and shown; once dismissed the next one is loaded.
        assertNotEquals(held, AdManager.loadedAd.get());
        assertNotNull(AdManager.loadedAd.get());

        prefs.setAdRemoved(true);
        // With ads removed, two more opens leave the held ad in place.
        held = AdManager.loadedAd.get();
        openIdea(ideas, 0);
        openIdea(ideas, 1);
        assertEquals(held, AdManager.loadedAd.get());
    }

    @Test
    public void everyExportShowsTheInterstitial() throws Exception {
        TattooMainActivity editor = openEditor();
        waitFor(() -> AdManager.loadedAd.get() != null);
        Object held = AdManager.loadedAd.get();
        // The done tab opens the export dialog; saveToGallery exports and finishes the editor.
        editor.findViewById(R.id.doneTabButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveToGallery).performClick();
        waitFor(editor::isFinishing);
        idle(0);
        // The held ad was shown on export and then replaced.
        assertNotEquals(held, AdManager.loadedAd.get());
    }

    @Test
    public void heldAdsExpireAfterTheirHours() {
        // isExpired takes a load time and a limit in hours: 3 hours old with a 4-hour limit is
        // still valid, 5 hours old with 4 has expired, and 2 hours old with 1 has expired.
        long hour = 3600_000L, now = System.currentTimeMillis();
        assertFalse(AdManager.isExpired(now - 3 * hour, 4));
        assertTrue(AdManager.isExpired(now - 5 * hour, 4));
        assertTrue(AdManager.isExpired(now - 2 * hour, 1));
    }

    // 4. Rate-us dialog

    @Test
    public void backOnTheHomeScreenAsksForARatingOnceThenLeaves() {
        TattooCategoryMainActivity home = Robolectric.buildActivity(TattooCategoryMainActivity.class).setup().get();
        // The first back press shows the rate dialog instead of leaving.
        home.onBackPressed();
        assertTrue(home.rateDialog.dialog.isShowing());
        assertFalse(home.isFinishing());
        // The back key closes the dialog; the screen stays.
        home.rateDialog.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(home.rateDialog.dialog.isShowing());
        assertFalse(home.isFinishing());

        // The second back press leaves without showing the dialog again.
        home.onBackPressed();
        assertFalse(home.rateDialog.dialog.isShowing());
        assertTrue(home.isFinishing());
    }

    // helpers

    private void cacheOneOffer() {
        // product_data holds a product list whose subscriptionOfferDetails holds OFFER, and
        // purchase_data holds a list containing OFFER alone.
        prefs.editor.putString("product_data", "[{\"subscriptionOfferDetails\":[" + OFFER + "]}]")
                .putString("purchase_data", "[" + OFFER + "]").apply();
    }

    /**
     * Expects a visible container whose first child is a NativeAdView with a MediaView at ad_media
     * and a headline view set.
     */
    private static void assertBigAd(FrameLayout container) {
        assertEquals(View.VISIBLE, container.getVisibility());
        NativeAdView ad = (NativeAdView) container.getChildAt(0);
        assertTrue(ad.findViewById(R.id.ad_media) instanceof MediaView);
        assertNotNull(ad.getHeadlineView());
    }

    private static void openIdea(CategoryFragment ideas, int position) throws Exception {
        RecyclerView list = ideas.ideasList;
        // Waits for the row's holder, clicks its image, and then runs the posted work.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        ((IdeasAdapter.IdeasViewHolder) list.findViewHolderForAdapterPosition(position)).binding.image.performClick();
        idle(0);
    }

    private static TattooMainActivity openEditor() {
        return Steps.newDesign().get();
    }

    /** The editor's shape tab opens the sticker picker; the fifth sticker is past the free ones. */
    private static TattooMainActivity proDialogForFifthSticker() throws Exception {
        TattooMainActivity editor = openEditor();
        editor.findViewById(R.id.shapeTabButton).performClick();
        // The sticker adapter exists only once the shape tab has opened the picker, so the wait
        // checks both that it exists and how many stickers it holds.
        waitFor(() -> editor.stickerAdapter != null && editor.stickerAdapter.getItemCount() >= 5);
        RecyclerView list = editor.stickerList;
        // Index 4 is the fifth sticker.
        list.scrollToPosition(4);
        waitFor(() -> list.findViewHolderForAdapterPosition(4) != null);
        ((StickerAdapter.ViewHolder) list.findViewHolderForAdapterPosition(4)).thumbnail.performClick();
        idle(0);
        assertNotNull(editor.proDialog);
        assertTrue(editor.proDialog.isShowing());
        // The pro dialog is showing with pendingType set to sticker, so a later watch-video click
        // knows what to download.
        assertEquals("sticker", editor.pendingType);
        return editor;
    }

        private static void idle(long millis) {
        // Advances the main looper by the given time so that posted and delayed work up to that
        // point runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
