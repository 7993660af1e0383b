/*
 * Shows a full-screen dialog where the user picks a crop region, rotation, circle mask and flips
 * for an image, then reports them through CropCallback. The constructor inflates the layout and
 * wires each control to change state held on the TattooImageCropPreview. It posts the image load
 * so the preview's laid-out size can set the sample factor. A crop listener turns the crop extent
 * into pixel dimensions of the full source image for the size indicator and the OK result. OK
 * reads the final bounds back from the preview, while cancel just dismisses.
 */
package ui.crop;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.tattoo.ui.GraphicsUtils;
import app.editor.options.LabelView;
import app.ui.crop.ImageSource;

import jalteno.tattoomaker.fonttattoodesign.Image.TattooImageCropPreview;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooZoomWidget;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooZoomButton;

public class CropDialog extends AlertDialog implements View.OnClickListener
{
    public View dialogView;
    public TattooImageCropPreview cropPreview;
    public ImageView rotateCwButton;
    public ImageView rotateCcwButton;
    public ImageButton lockButton;
    public ImageButton circleButton;
    public ImageView okButton;
    public ImageView cancelButton;
    public ImageView allButton;
    public ImageView flipHButton;
    public ImageView flipVButton;
    public LinearLayout aspectButtonsHolder;
    public LinearLayout.LayoutParams buttonParams;
    public TextView sizeIndicator;
    /**
     * Full source dimensions read from the file or asset, not those of the sampled bitmap; null
     * until the posted load succeeds, so the crop listener does nothing before then.
     */
    public int[] imageSize;
    public TattooZoomWidget zoomWidget;
    public TattooZoomButton zoomButton;
    public AppCompatCheckBox useNewDims;
    /**
     * Overwritten in place on every crop change; OK hands this same array to the callback when the
     * checkbox is checked.
     */
    public int[] outputSize = new int[2];

    /**
     * May stay null, in which case OK only dismisses.
     */
    public CropCallback callback = null;
    public Bitmap bitmap;


    public CropDialog(Context context, final ImageSource source, final RectF cropRect, final int rotation, final boolean circular, final boolean hasCropRect, final boolean flipHorizontal, final boolean flipVertical, final boolean showSizeInfo)
    {
        super(context, R.style.DialogThemeEdit);

        dialogView = getLayoutInflater().inflate(R.layout.tattoo_image_cropper_dialog, null);
        cropPreview = dialogView.findViewById(R.id.cropper_preview);
        rotateCwButton = dialogView.findViewById(R.id.crop_rot_cw);
        rotateCcwButton = dialogView.findViewById(R.id.crop_rot_ccw);
        okButton = dialogView.findViewById(R.id.crop_ok);
        lockButton = dialogView.findViewById(R.id.crop_lock);
        circleButton = dialogView.findViewById(R.id.crop_circle);
        cancelButton = dialogView.findViewById(R.id.crop_cancel);
        allButton = dialogView.findViewById(R.id.crop_all);
        flipHButton = dialogView.findViewById(R.id.crop_flip_h);
        flipVButton = dialogView.findViewById(R.id.crop_flip_v);
        aspectButtonsHolder = dialogView.findViewById(R.id.aspect_buttons_holder);
        // One 40dp square shared by every aspect button; its margins are filled in further down,
        // before the first addAspectButton call.
        buttonParams = new LinearLayout.LayoutParams(GraphicsUtils.dpToPxInt(40),GraphicsUtils.dpToPxInt(40));
        sizeIndicator = dialogView.findViewById(R.id.newsize_indicator);
        zoomWidget = dialogView.findViewById(R.id.cropper_zoomWidget);
        zoomButton = dialogView.findViewById(R.id.cropper_zoomButton);
        useNewDims = dialogView.findViewById(R.id.cropper_use_newdims);

        setView(dialogView);

        // Load the image once the preview has been laid out, so it can be sampled to the view size
        cropPreview.post(new Runnable() {
            @Override
            public void run() {

                // Inside the posted runnable these are the laid-out sizes; read directly in the
                // constructor they would still be zero.
                int width = cropPreview.getWidth();
                int height = cropPreview.getHeight();

                try
                {
                    if(source.hasSource())
                    {
                        if(source.sourceType == ImageSource.SourceType.local_file)
                        {
                            imageSize = GraphicsUtils.getFileImageSize(source.path);
                            // The sample factor is computed from the full size against the preview
                            // size, so the decoded bitmap can be smaller than the source.
                            bitmap = GraphicsUtils.loadBitmapFile(source.path,GraphicsUtils.calculateInSampleSize(imageSize[0],imageSize[1],width,height));
                        }
                        else if(source.sourceType == ImageSource.SourceType.assets)
                        {
                            String path = source.path;
                            if(source.assetFolder)
                            {
                                // For an asset folder, the first entry returned by list is the
                                // image used.
                                String[] files = getContext().getAssets().list(source.path);
                                path += "/" + files[0];
                            }
                            imageSize = GraphicsUtils.getAssetImageSize(path, dialogView.getContext());
                            bitmap = GraphicsUtils.loadAssetBitmap(dialogView.getContext(), path,
                                    GraphicsUtils.calculateInSampleSize(imageSize[0],imageSize[1],width,height));
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any load failure closes the dialog; bitmap is assigned only by the last call
                    // in each branch, so it stays null and the setup below is skipped.
                    Toast.makeText(dialogView.getContext(), "Error loading image", Toast.LENGTH_SHORT).show();
                    dismiss();
                }

                if(bitmap != null)
                {
                    // With no stored rect, the crop spans the whole image, 0 to 100 on both axes.
                    RectF rect = hasCropRect ? cropRect : new RectF(0, 0, 100, 100);

                    // These come from the decoded (possibly sampled) bitmap, unlike imageSize.
                    cropPreview.imageWidth = bitmap.getWidth();
                    cropPreview.imageHeight = bitmap.getHeight();
                    cropPreview.bitmap = bitmap;

                    // Average colour of the whole image, taken from a 1x1 scaled copy
                    int averageColor = Color.BLACK;
                    try
                    {
                        Bitmap pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
                        averageColor = pixel.getPixel(0, 0);
                        pixel.recycle();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Weighted luma of the average colour: (200,200,200) gives 200, above 186, so
                    // lightImage is true; (100,150,50) gives about 123.7, so it is false. If
                    // scaling failed, the black fallback gives 0.
                    float luminance = Color.red(averageColor) * 0.299f + Color.green(averageColor) * 0.587f + Color.blue(averageColor) * 0.114f;
                    cropPreview.lightImage = luminance > 186;

                    // For example, 450 becomes 90; 90/90 is 1, odd, so width and height swap,
                    // while 180 gives 2 and no swap.
                    cropPreview.rotation = rotation % 360;
                    // A quarter turn swaps the image dimensions
                    if((cropPreview.rotation / 90) % 2 != 0)
                    {
                        int w = cropPreview.imageWidth;
                        cropPreview.imageWidth = cropPreview.imageHeight;
                        cropPreview.imageHeight = w;
                    }
                    // The stored rect is rotated before it is flipped; doing these in the other
                    // order would place an off-centre crop differently.
                    cropPreview.rotateRect(rect, cropPreview.rotation);
                    GraphicsUtils.flipRect(rect, flipHorizontal, flipVertical);
                    cropPreview.cropLeft = rect.left;
                    cropPreview.cropTop = rect.top;
                    cropPreview.cropBottom = rect.bottom;
                    cropPreview.cropRight = rect.right;
                    cropPreview.circular = circular;
                    cropPreview.flipX = flipHorizontal;
                    cropPreview.flipY = flipVertical;
                    // Called only after every crop field above has been set.
                    cropPreview.updateCropRect();
                }
            }
        });

        rotateCwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropPreview.rotate90(true);
            }
        });

        rotateCcwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropPreview.rotate90(false);
            }
        });

        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state mirrors the preview's lock flag after each toggle.
                cropPreview.setCropLocked(!cropPreview.cropLocked);
                lockButton.setSelected(cropPreview.cropLocked);
            }
        });

        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropPreview.circular = !cropPreview.circular;
                cropPreview.invalidate();
                circleButton.setSelected(cropPreview.circular);
            }
        });
        // The click listener only updates this on a click, so the starting state is set here from
        // the constructor argument.
        circleButton.setSelected(circular);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        allButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Percentages must be recomputed from the new rect before the listener below reads
                // cropLeft, cropRight, cropTop and cropBottom.
                cropPreview.cropRect.set(cropPreview.imageRect);
                cropPreview.updateCropPercent();
                TattooImageCropPreview.CropListener listener = cropPreview.listener;
                if(listener!=null)
                {
                    float cw = cropPreview.cropRight - cropPreview.cropLeft;
                    float ch = cropPreview.cropBottom - cropPreview.cropTop;
                    // Same odd-quarter-turn test as at load time, telling the listener to swap
                    // width and height.
                    boolean swapped = (cropPreview.rotation / 90) % 2 != 0;
                    listener.onCropChanged(cw, ch, swapped);
                }

                cropPreview.invalidate();
            }
        });
        flipHButton.setSelected(flipHorizontal);
        flipVButton.setSelected(flipVertical);
        flipHButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropPreview.flipX = !cropPreview.flipX;
                cropPreview.invalidate();
                flipHButton.setSelected(cropPreview.flipX);
            }
        });

        flipVButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropPreview.flipY = !cropPreview.flipY;
                cropPreview.invalidate();
                flipVButton.setSelected(cropPreview.flipY);
            }
        });



        // A 2dp margin on every side, so each 40dp button takes 44dp along the row.
        int b = GraphicsUtils.dpToPxInt(2);
        buttonParams.leftMargin=b;
        buttonParams.topMargin=b;
        buttonParams.bottomMargin=b;
        buttonParams.rightMargin=b;

        // Call order sets the left-to-right order of the buttons in the holder.
        addAspectButton(1,1);
        addAspectButton(16,9);
        addAspectButton(4,3);
        addAspectButton(3,2);
        addAspectButton(9,16);
        addAspectButton(3,4);
        addAspectButton(2,3);
        addAspectButton(4,6);
        addAspectButton(6,8);

        cropPreview.setListener(new TattooImageCropPreview.CropListener() {
            @Override
            public void onCropChanged(float cropWidthPercent, float cropHeightPercent, boolean rectSwapped)
            {
                if(imageSize!=null)
                {
                    // Example: 50% width of a 4000x3000 image rotated a quarter turn uses
                    // imageSize[1], giving 0.5*3000 = 1500; the cast drops any fraction.
                    outputSize[0] = (int) ((cropWidthPercent/100) * imageSize[rectSwapped ? 1:0]);
                    outputSize[1] = (int) ((cropHeightPercent/100) * imageSize[rectSwapped ? 0:1]);
                    sizeIndicator.setText(outputSize[0]+"x"+outputSize[1]);
                }
            }
        });

        // Widget and preview refer to each other, and the zoom button is told of zoom changes so
        // its reset and toggle can drive the widget.
        zoomWidget.setChild(cropPreview);
        cropPreview.setZoomWidget(zoomWidget);
        zoomWidget.setNotifyOnChange(zoomButton);
        zoomButton.setZoomListener(new TattooZoomButton.ZoomListener() {
            @Override
            public void onZoomReset() {
                zoomWidget.resetZoom(false);
            }

            @Override
            public void onZoomChanged(boolean zoom) {
                zoomWidget.setZoomEnabled(zoom);
            }
        });

        // Hidden views still receive updates; the listener keeps writing outputSize and the
        // indicator text.
        if(!showSizeInfo)
        {
            sizeIndicator.setVisibility(View.GONE);
            useNewDims.setVisibility(View.GONE);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null)
                {
                    RectF rect = cropPreview.getCropBounds();
                    // Null or zero-area bounds skip the callback, but the dialog is still
                    // dismissed.
                    if(rect!=null && rect.width()>0 && rect.height()>0)
                    {
                        // outputSize is passed only when the checkbox is ticked, otherwise null.
                        callback.onCropped(rect, cropPreview.getImageRotation(), cropPreview.circular, cropPreview.flipX, cropPreview.flipY, useNewDims.isChecked() ? outputSize : null);
                    }
                }
                dismiss();
            }
        });
    }

    /**
     * The ratio is stored on the LabelView and this dialog is its click listener, so taps reach
     * onClick below.
     */
    public final void addAspectButton(int cols, int rows)
    {
        LabelView view = new LabelView(dialogView.getContext(), cols, rows, this);
        view.setBackgroundDrawable(dialogView.getResources().getDrawable(R.drawable.crop_button));
        aspectButtonsHolder.addView(view, buttonParams);
    }

    /**
     * Fitting is posted so it runs after layout, but the lock button is marked selected right
     * away, before the fit runs.
     */
    public void setAspectRatio(final int width, final int height)
    {
        if(cropPreview != null)
        {
            cropPreview.post( new Runnable() {
                @Override
                public void run() {
                    cropPreview.fitCropToSize(width, height);
                }
            });
            lockButton.setSelected(true);
        }
    }

    public void setCircleVisible(boolean visible)
    {
        circleButton.setVisibility(visible ? View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        if(v instanceof LabelView)
        {
            LabelView view = (LabelView) v;
            if(cropPreview != null)
            {
                // After fitting, the lock button follows whatever lock state the preview ended up
                // in.
                cropPreview.fitCropToSize(view.cols, view.rows);
                lockButton.setSelected(cropPreview.cropLocked);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getWindow() != null)
        {
            // Makes the dialog window fill the screen in both directions.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
    }

    /**
     * Receives the preview's final crop bounds, rotation, circle and flip states, and optionally
     * the computed pixel size.
     */
    public interface CropCallback
    {
        void onCropped(RectF rect, int rotation, boolean circular, boolean flipX, boolean flipY, int[] outputSize);
    }
}
