/*
 * onCreate shows entry 1 of body_images as the starting body, decodes the tattoo from the "Path"
 * extra, and wires up the body list, four buttons and two touch listeners. The move listener drags
 * the tattoo frame by changing its translation. The handle's listener scales the frame evenly by
 * how far the finger is from the frame's centre. A camera photo arrives through onActivityResult
 * with request code 16 and is read from cameraFile, whose path is kept across recreation in the
 * saved state. Sharing sends savedPath through a FileProvider.
 */
package jalteno.fonttattoo.tattoodesign.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.dialog.tattoo.BodyPreviewBackListener;
import app.dialog.tattoo.BodyPreviewCloseListener;
import app.dialog.tattoo.BodyPreviewDownloadListener;
import app.dialog.tattoo.BodyPreviewSaveListener;
import app.tattoo.adapter.BodyTemplateAdapter;
import app.ui.binding.BodyPreviewBinding;
import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * Tries a tattoo (the image file in extra "Path") on a body: a body picture from the list or a
 * camera photo, with the tattoo dragged into place and scaled by its corner handle. Save writes
 * the composite into BodyImages; Share saves it first when needed and shares it.
 */
public class TattooBodyPreviewActivity extends AppCompatActivity {
    public BodyPreviewBinding binding;
    /** Body pictures; entry 0 stands for the camera tile. */
    public TypedArray bodyImages;
    public Bitmap bitmap;
    /** The camera photo shown as the body, "" while a body picture is shown. */
    public String imagePath = "";
    public String savedImagePath = "";
    /**
     * Path of the written composite. onImageSaved treats "" as nothing written, and
     * handleSavedImage needs a real file here.
     */
    public String savedPath = "";
    public Snackbar snackbar;
    public Context context;
    /**
     * Target file of the camera photo. createImageFile sets it, and it is saved across recreation
     * so onActivityResult can still find the photo if the activity was destroyed while the camera
     * was open.
     */
    public File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Restoring the path here lets a camera result that arrives after recreation find its
        // file.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        binding = BodyPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.container);
        // The TypedArray is shared with the adapter for the life of the screen and is recycled in
        // onDestroy.
        bodyImages = getResources().obtainTypedArray(R.array.body_images);
        // Index 1 is the first real body picture, since entry 0 is the camera tile.
        binding.bodyImage.setImageResource(bodyImages.getResourceId(1, 0));
        // decodeFile returns null when the file cannot be decoded, which leaves the tattoo view
        // empty.
        binding.tattooImage.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("Path")));
        binding.bodyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.bodyList.setAdapter(new BodyTemplateAdapter(this, bodyImages, new BodyPreviewHolder(this)));
        binding.back.setOnClickListener(new BodyPreviewBackListener(this));
        binding.close.setOnClickListener(new BodyPreviewCloseListener(this));
        binding.save.setOnClickListener(new BodyPreviewSaveListener(this));
        binding.download.setOnClickListener(new BodyPreviewDownloadListener(this));
        binding.tattooFrame.setOnTouchListener(new MoveTouchListener());
        binding.scaleHandle.setOnTouchListener(new ScaleTouchListener());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        // After this the adapter must not read bodyImages any more.
        bodyImages.recycle();
        super.onDestroy();
    }

    /** Shows or hides the tattoo's edit frame and scale handle (hidden for the capture). */
    public static void setEditControlsVisible(TattooBodyPreviewActivity activity, boolean visible) {
        // Resource 0 clears the background, which removes the frame outline.
        activity.binding.tattooFrame.setBackgroundResource(visible ? R.drawable.body_edit_frame : 0);
        // INVISIBLE rather than GONE keeps the handle's space, so nothing shifts while it is
        // hidden.
        activity.binding.scaleHandle.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** The file the camera writes its photo into. */
    public File createImageFile() throws IOException {
        // The folder is created but the file is not. Locale.US keeps the timestamp digits ASCII,
        // and two captures within the same second get the same name.
        cameraFile = TattooStorageUtils.storeToPackageDirectory(this, "Quotes",
                "CAMERA_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        return cameraFile;
    }

    /** Shares the saved composite. */
    public void handleSavedImage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // The authority must match the FileProvider declared for the app, and savedPath must lie
        // in a folder that provider exposes; otherwise getUriForFile throws
        // IllegalArgumentException.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(savedPath)));
        // Without this grant the receiving app could not open the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    /** After the capture of the share button: shares the composite when it was written. */
    public void onImageSaved() {
        if (!savedPath.equals("")) {
            handleSavedImage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, another request code or a missing cameraFile leaves the current
        // body picture in place.
        if (requestCode == 16 && resultCode == RESULT_OK && cameraFile != null) {
            // A non-empty imagePath marks the body as a camera photo rather than a list picture.
            imagePath = cameraFile.getAbsolutePath();
            binding.bodyImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
    }

    /** The adapter's listener: taps reach this screen through it. */
    public static class BodyPreviewHolder implements BodyTemplateAdapter.BodyTemplateListener {
        public TattooBodyPreviewActivity activity;

        public BodyPreviewHolder(TattooBodyPreviewActivity activity) {
            this.activity = activity;
        }
    }

    /** Drags the tattoo; touching it brings its edit controls back. */
    public class MoveTouchListener implements View.OnTouchListener {
        public float startX, startY, startTranslationX, startTranslationY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                setEditControlsVisible(TattooBodyPreviewActivity.this, true);
                // Raw screen coordinates are used because moving the view also moves its local
                // coordinates, which would make the drag jitter.
                startX = event.getRawX();
                startY = event.getRawY();
                startTranslationX = view.getTranslationX();
                startTranslationY = view.getTranslationY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // The new translation is the start translation plus the finger's travel. Down at
                // raw x 100 with translation 20, then a move to x 160, gives translation 80.
                view.setTranslationX(startTranslationX + event.getRawX() - startX);
                view.setTranslationY(startTranslationY + event.getRawY() - startY);
            }
            // Consuming every event, including ACTION_DOWN, keeps the MOVE events of the gesture
            // coming to this view.
            return true;
        }
    }

    /** Scales the tattoo by the handle's distance from the tattoo's centre. */
    public class ScaleTouchListener implements View.OnTouchListener {
        public float startDistance, startScale;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // The distance and the scale at touch down form the baseline that every later move
                // is measured against.
                startDistance = distanceFromCentre(event);
                startScale = binding.tattooFrame.getScaleX();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startDistance > 0) {
                // Start distance 100, start scale 1.5 and a current distance of 150 give 2.25. The
                // result never drops below 0.2.
                float scale = Math.max(0.2f, startScale * distanceFromCentre(event) / startDistance);
                // Using the same factor on both axes keeps the aspect ratio, which is why only
                // scaleX is read at touch down.
                binding.tattooFrame.setScaleX(scale);
                binding.tattooFrame.setScaleY(scale);
            }
            return true;
        }

        public float distanceFromCentre(MotionEvent event) {
            int[] origin = new int[2];
            binding.previewFrame.getLocationOnScreen(origin);
            View frame = binding.tattooFrame;
            // The centre on screen is the preview frame's screen origin, plus the tattoo frame's
            // layout centre, plus its drag translation. Scaling about the default centre pivot
            // does not move this point.
            float centreX = origin[0] + (frame.getLeft() + frame.getRight()) / 2f + frame.getTranslationX();
            float centreY = origin[1] + (frame.getTop() + frame.getBottom()) / 2f + frame.getTranslationY();
            return (float) Math.hypot(event.getRawX() - centreX, event.getRawY() - centreY);
        }
    }
}
