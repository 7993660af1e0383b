/*
 * Opens the creation preview the way a user does, home then My Creations then the first tile, over
 * one saved red 40x30 PNG with its project folder. It checks that the image is shown at its 4:3
 * ratio, that share sends it as a content uri that reads back the whole file, and that a confirmed
 * delete removes the image and project folder and closes the screen. Native graphics mode makes
 * the decoded pixels real.
 */
package jalteno.fonttattoo.tattoodesign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TattooPreviewActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** An exported red 40x30 PNG in the app's folder and its project folder. */
    private File saveCreation() throws Exception {
        File image = TattooStorageUtils.storeToPackageDirectory(context, context.getString(R.string.app_folder_name), "Tattoo_1.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A solid red 40x30 bitmap, so both the ratio and the colour can be checked after
            // scaling.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A nested "res" folder means deletion must remove a project folder that has content.
        new File(TattooStorageUtils.storeToPackage(context, "Project Save"), "Tattoo_1/res").mkdirs();
        return image;
    }

    /** Home -> My Creations -> tap the first tile. */
    private TattooPreviewActivity openPreview() {
        TattooCategoryMainActivity home = Robolectric.buildActivity(TattooCategoryMainActivity.class).setup().get();
        home.findViewById(R.id.btn_my_creations).performClick();
        TattooMyCreationActivity creations = Robolectric.buildActivity(TattooMyCreationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = creations.findViewById(R.id.rv_my_creations);
        // Position 0 is the only saved image.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mycreationimage).performClick();
        Intent intent = shadowOf(creations).getNextStartedActivity();
        // "Creation" is the extra that marks the preview as opened from My Creations.
        assertEquals("Creation", intent.getStringExtra("from"));
        return Robolectric.buildActivity(TattooPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void previewShowsTheSavedImage() throws Exception {
        saveCreation();
        TattooPreviewActivity preview = openPreview();
        ImageView image = preview.findViewById(R.id.iv_preview_image);
        // The image is shown later, so the test polls for up to 100 rounds of 50 ms until the view
        // has a drawable.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Drawable drawable = image.getDrawable();
        assertTrue(drawable instanceof BitmapDrawable);
        // The red 4:3 image, scaled to the view.
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        // Cross-multiplying checks 4:3 without division: 40x30 gives 120 = 120, and any uniform
        // scale such as 80x60 passes too.
        assertEquals(shown.getWidth() * 3, shown.getHeight() * 4);
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void shareSendsTheImageAsAContentUri() throws Exception {
        File image = saveCreation();
        TattooPreviewActivity preview = openPreview();
        preview.findViewById(R.id.btn_preview_share).performClick();
        // The share tap starts the chooser right away, so no idling is needed.
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        assertEquals("content", uri.getScheme());
        assertEquals("jalteno.tattoomaker.fonttattoodesign.provider", uri.getAuthority());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Reading through the content resolver proves the uri resolves to the file, and the
            // byte count matches the file's length.
            assertEquals(image.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void deleteWithYesRemovesImageAndProjectAndGoesBack() throws Exception {
        File image = saveCreation();
        // The project folder that deletion must remove along with the image.
        File project = new File(TattooStorageUtils.getStorageDirectory(context, "Project Save"), "Tattoo_1");
        TattooPreviewActivity preview = openPreview();
        preview.findViewById(R.id.btn_preview_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted by the dialog's yes before checking the files and the finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(image.exists());
        assertFalse(project.exists());
        assertTrue(preview.isFinishing());
    }
}
