/*
 * Runs the tattoo design editor. A working area stacks the layer canvas, the background holder,
 * effect overlays and several editing overlays, with a top bar, a tools fragment and option panels
 * around them. Many button, dialog and panel actions pass through doAction, which records history
 * in historyManager and opens the matching option panel, dialog or picker. A project travels as a
 * Bundle: saveObjectsState and saveBackgroundState build it, restoreState reads it back, and
 * BundleJsonConverter turns it into data.qc for saved projects, autosaves and downloaded
 * templates. Templates and stickers are listed through a Retrofit service and fetched by
 * AsyncTasks, and non-premium users reach later items only through a reward ad or a subscription.
 */
package jalteno.tattoomaker.fonttattoodesign;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.robinhood.ticker.TickerView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.tattoo.ui.ActionListener;
import app.tattoo.ui.ImageApplyCallback;
import app.tattoo.ui.ShadowEffectCallback;
import app.tattoo.ui.RunnableCallback;
import app.tattoo.ui.QuoteExportRunnable;
import app.tattoo.ui.TextTransformListener;
import app.tattoo.ui.FileDialogListener;
import app.tattoo.ui.TemplateApplyCallback;
import app.tattoo.ui.AccentButtonsShowListener;
import app.tattoo.ui.RecoverConfirmListener;
import app.tattoo.ui.MainGradientListener;
import app.tattoo.ui.TextPlacementCallback;
import app.editor.core.BundleJsonConverter;
import app.tattoo.ui.PermissionResultListener;
import app.tattoo.ui.EffectApplyCallback;
import app.editor.core.CameraRunnable;
import app.tattoo.ui.AssetCopyTask;
import app.tattoo.ui.DeletedPresetFilter;
import app.tattoo.ui.ClearCacheClickListener;
import app.tattoo.ui.EditorModel;
import app.tattoo.ui.TattooEditorHost;
import app.tattoo.ui.FontChangeListener;
import app.tattoo.ui.GraphicsUtils;
import app.editor.core.GridPosChangeListener;
import app.editor.core.GridPosConfirmListener;
import app.tattoo.ui.AlertButtonTintListener;
import app.tattoo.ui.GuideConfirmListener;
import app.tattoo.ui.DialogButtonTintListener;
import app.tattoo.ui.HideOnAnimationEndListener;
import app.editor.core.ImageLimits;
import app.editor.core.ImageSizeCallback;
import app.editor.core.ImageSizeDialog;
import app.editor.core.ImportProjectRunnable;
import app.tattoo.ui.PreferenceHolder;
import app.editor.core.PresetSelectCallback;
import app.editor.core.PresetsDialog;
import app.tattoo.ui.DismissClickListener;
import app.tattoo.ui.ConfirmThenRunCallback;
import app.tattoo.ui.QuoteExportResultRunnable;
import app.tattoo.ui.ButtonColorListener;
import app.tattoo.ui.RestoreStateRunnable;
import app.tattoo.ui.OpenPreviewRunnable;
import app.tattoo.ui.SaveDialog;
import app.tattoo.ui.SaveErrorHandler;
import app.tattoo.ui.SaveProjectTask;
import app.tattoo.ui.HideViewCallback;
import app.tattoo.ui.SaveTemplateClickListener;
import app.tattoo.ui.AccentButtonShowListener;
import app.tattoo.ui.StickerPlaceCallback2;
import app.tattoo.ui.SnapRotationView;
import app.tattoo.ui.StickerLoadCallback;
import app.tattoo.ui.BackKeyListener2;
import app.tattoo.ui.DismissClickListener2;
import app.tattoo.ui.DownloadFailUiTask;
import app.tattoo.ui.ShapeClickListener;
import app.tattoo.ui.MainActivityRef;
import app.tattoo.ui.ActivityClickListener2;
import app.tattoo.ui.ActivityClickListener;
import app.tattoo.ui.SubscribeClickListener;
import app.tattoo.ui.TemplateLoadCallback;
import app.tattoo.ui.DownloadFailureHandler;
import app.tattoo.ui.ActivityHolder;
import app.tattoo.ui.TextEditorDialog;
import app.tattoo.ui.ActivityHost;
import app.tattoo.ui.TextStylesDialog;
import app.tattoo.ui.StickerPlaceCallback;
import app.tattoo.ui.ValidDirFilter;
import app.tattoo.ui.RewardAdClickListener;
import app.tattoo.ui.ZoomImageView;
import app.ui.crop.CropState;
import app.ui.crop.ImageSource;
import app.ui.crop.ZoomController;
import ui.crop.CropDialog;
import ui.crop.CropInfo;
import ui.crop.LockTask;
import app.editor.core.effects.VignetteEffect;
import app.fontpicker.FontDialogFragment;
import app.tattoo.ui.GradientDialog.Gradient;
import app.editor.core.history.HistoryManager;
import app.editor.core.history.HistoryActionType;
import app.layers.view.LayerView;
import app.shape.ArrowView;
import app.shape.BezierView;
import app.shape.ShapeStack;
import app.shape.ColorPickerView;
import app.shape.DrawingView;
import app.shape.ImageShapeView;
import app.shape.PerspectiveView;
import app.shape.ShapeEditView;
import app.tattoo.canvas.TextLayer;
import app.editor.ControlsHolderFragment;
import app.editor.OptionEditFragment;
import app.editor.ThemesTabFragment;
import app.editor.options.EraseDialog;
import app.editor.options.SliderView;
import app.editor.options.ValueRow;
import o.c.a.g3.segments.SpanSet;
import app.dialog.TattooApiService;
import app.tattoo.adapter.SkinToneAdapter;
import app.tattoo.adapter.StickerAdapter;
import app.tattoo.adapter.ThemeAdapter;
import app.ads.AdManager;
import app.ads.RewardAdLoadCallback;
import app.ads.RewardListener;
import app.pro.PremiumPrefs;
import app.threading.ThreadHelper;
import app.util.AppUtils;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import jalteno.fonttattoo.tattoodesign.TattooStorageUtils;
import jalteno.fonttattoo.tattoodesign.model.TattooCategoryStickerModel;
import jalteno.fonttattoo.tattoodesign.model.TattooTemplateModel;
import jalteno.gun0912.tedpermission.TattooPermissionListener;
import jalteno.gun0912.tedpermission.TattooTedPermission;
import jalteno.tattoomaker.fonttattoodesign.Image.TattooBackgroundImageHolder;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooOptionUi;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooZoomButton;
import jalteno.tattoomaker.fonttattoodesign.effects.TattooNoiseBg;
import jalteno.tattoomaker.fonttattoodesign.effects.TattooStripesBg;
import jalteno.tattoomaker.fonttattoodesign.layers.TattooLayersHolder;

public class TattooMainActivity extends AppCompatActivity implements TattooLayersHolder.ButtonsListener,
        HistoryManager.HistoryCallback, EditorModel.ActivityCallbacks, ZoomImageView.GridSettingsListener {
    /**
     * Static, so each onCreate replaces it and it can be reached without an activity reference. It
     * links the working area, zoom widget, layer canvas, background holder and grid view. Every
     * container-size calculation in this class reads from it.
     */
    public static ZoomController canvasInfo;
    public RelativeLayout canvasPanel;
    public LinearLayout tabContainer;
    /**
     * The template (theme) browser dialog and its done, title and retry views. ControlsHolderFragment
     * builds them on the theme tab.
     */
    public Dialog themeDialog;
    public View textImage;
    public View textHint;
    public View textLabel;
    public TattooNoiseBg noiseEffect;
    public ShimmerFrameLayout templateShimmer;
    public ShapeEditView editedText;
    public ConstraintLayout templateNoDataLayout;
    public TattooStripesBg stripesEffect;
    public ConstraintLayout templateNoInternetLayout;
    /**
     * The layer canvas. It keeps text and shape layers in the texts and shapes maps keyed by
     * integer id, and selectedTextId and selectedShapeId hold the selection, with -1 meaning
     * nothing is selected.
     */
    public EditorModel canvasView;
    public RecyclerView templateList;
    public PreferenceHolder preferencesHelper;
    public ThemeAdapter templateAdapter;
    public VignetteEffect vignetteEffect;
    /**
     * Set by StickerDownloadTask to the local name of the sticker being fetched: the parent folder
     * name and the file name joined by an underscore.
     */
    public String downloadedStickerName;
    public FrameLayout workingArea;
    public String selectedTemplateName;
    public TattooZoomButton zoomButton;
    public TattooZoomWidget zoomWidget;
    /**
     * Holds the last template download started, from a tap or from the reward-ad path. Cancelling
     * goes through downloadCancelled, not through this reference.
     */
    public TemplateDownloadTask templateTask;
    public Call<List<TattooTemplateModel>> templateCall;
    public Dialog stickerDialog;
    public TextView stickerTitleText;
    public TextView stickerRetryText;
    public ImageView stickerDoneIcon;
    public ImageView stickerGalleryIcon;
    public LinearLayout stickerCategoryContainer;
    public ShimmerFrameLayout stickerShimmer;
    public ConstraintLayout stickerEmptyLayout;
    public ConstraintLayout stickerNoInternetLayout;
    public Dialog proDialog;
    public RecyclerView stickerList;
    public StickerAdapter stickerAdapter;
    public PremiumPrefs premiumPrefs;
    public StickerDownloadTask stickerTask;
    /**
     * Created only for non-premium users. The reward itself is handled by rewardListener, which
     * starts the pending download.
     */
    public OnUserEarnedRewardListener adCallback;
    public Call<List<TattooCategoryStickerModel>> stickerCall;
    public RewardListener rewardListener;
    public ArrowView shapeEditor;
    public Handler handler;
    public BezierView beziersView;
    /**
     * Draws the background that backgroundInfo describes and applies brightness, contrast, hue and
     * saturation. Thumbnails and exports draw it first, under the layers.
     */
    public TattooBackgroundImageHolder backgroundHolder;
    public ColorPickerView colorPicker;
    public Dialog progressDialog;
    public LinearLayout contentPanel;
    public DrawingView blurEditor;
    /**
     * Set by TemplateDownloadTask to the template folder of the file being fetched. For files
     * under res it holds the template folder above res.
     */
    public String pendingFolder;
    public ControlsHolderFragment toolsFragment;
    /**
     * Either sticker or template. Each download task sets it in onPreExecute, before the progress
     * dialog appears.
     */
    public String downloadType;
    public ZoomImageView gridView;
    public TattooApiService apiService;
    public ImageButton layersHandle;
    public Retrofit retrofitClient;
    public TattooLayersHolder layersHolder;
    public HttpLoggingInterceptor httpLogging;
    public LinearLayout layersLayout;
    public OkHttpClient httpClient;
    /**
     * The file the camera capture is written to. onSaveInstanceState stores it under currPath and
     * onCreate reads it back, so a photo taken while the activity was recreated can still be read.
     */
    public File cameraFile;
    public Dialog infoDialog;
    /**
     * True while an option panel has pushed the layers panel aside and dimmed it. closeOptionPanel
     * then slides the panel back through restoreLayersPanel.
     */
    public boolean layersOpen;
    public TextView infoTitleText;
    public PerspectiveView shapePerspectiveEditor;
    public TextView infoMessageText;
    public View previewView;
    public ImageView infoImage;
    /**
     * Undo history. Each entry is a Bundle tagged with histType. Comparing lastSavedState with
     * currentState tells the autosave loop whether anything changed since the last autosave.
     */
    public HistoryManager historyManager = new HistoryManager(this);
    /**
     * The tools panel, top bar and exit button that the fullscreen toggle hides and shows. All
     * three are looked up in onCreate.
     */
    public View toolsPanel = null;
    public View topBar = null;
    public View exitFullscreenButton = null;
    /**
     * Background description shared with backgroundHolder: mode, image and crop sizes, rotation,
     * crop rectangle and flags, gradient and source. It is created in onCreate, so every use of it
     * here assumes onCreate has run.
     */
    public CropState backgroundInfo = null;
    /**
     * Every OptionEditFragment that openOptionPanel adds. They are held weakly so closeOptionPanel
     * can remove the ones still attached without keeping dismissed fragments alive.
     */
    public List<WeakReference<Fragment>> optionFragmentRefs = new ArrayList<>();
    /**
     * State to show after the activity is recreated. onCreate takes it from the saved instance
     * state, and onSaveInstanceState rebuilds it from the live canvas on every call.
     */
    public Bundle restoredBundle = null;
    /** The save options the user confirmed; action_share exports with them. */
    public SaveDialog saveOptions;
    /**
     * Drags the layers panel sideways by its handle. The panel's x is clamped between minX and 0,
     * and minX leaves only the handle on screen. With layersWidth 300 and a 40 px handle, minX is
     * -260, so the panel stops at 0 going right and at -260 going left.
     */
    public View.OnTouchListener layersTouchListener = new View.OnTouchListener() {
        public float deltaX;
        public float lastX;
        public float minX = -10.0F;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Raw screen coordinates are used because the handle moves with the panel, so a
            // view-relative x would shift as the panel slides.
            float x = event.getRawX();
            int actionMasked = event.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                lastX = x;
                deltaX = 0.0F;
                // Recomputed on every press because the handle width is only known after layout.
                minX = (layersWidth - layersHandle.getWidth()) * -1.0F;
                return true;
            }
            // Up, cancel and any other action are consumed without moving the panel.
            if (actionMasked != MotionEvent.ACTION_MOVE) {
                return true;
            }
            deltaX = x - lastX;
            lastX = x;
            // Applies only the movement since the last event, so the panel follows the finger from
            // wherever it currently sits.
            layersLayout.setX(Math.max(minX, Math.min(0.0F, layersLayout.getX() + deltaX)));
            // A panel dimmed to half alpha by an open option panel becomes fully opaque as soon as
            // it is dragged while layersOpen is set.
            if (layersLayout.getAlpha() != 1.0F && layersOpen) {
                layersLayout.setAlpha(1.0F);
            }
            return true;
        }
    };
    /**
     * A default until onCreate reads the layers_layout_width dimension. It is also how far the
     * panel moves off-screen when hidden.
     */
    public float layersWidth = 10.0F;
    /**
     * Holds the previous session's flag: true only if that session left through the exit dialog.
     * onCreate uses it to decide whether old autosaves and caches are wiped.
     */
    public boolean exitedByUser = true;
    /**
     * Code of the last doAction call. With a negative code, onBackPressed asks before stopping.
     * With zero or more, back closes an open option panel directly.
     */
    public int lastActionCode = 1000;
    /**
     * Base wait between autosave checks. The autosave loop doubles it for the check that follows a
     * save.
     */
    public long autosaveDelayMs = 25000L;
    /**
     * Runs on handler. When history has changes and the current state string differs from the last
     * autosaved one, or either is null, it queues autoSaveProject on the main thread. It always
     * reschedules itself, so it keeps running until stopAutosave removes it.
     */
    public Runnable autosaveRunnable = new Runnable() {
        @Override
        public void run() {
            int delayMultiplier = 1;
            try {
                // Two checks: hasChanges, then a string comparison, so an undo back to the saved
                // state does not trigger another save.
                if (historyManager.hasChanges()) {
                    String savedState = historyManager.lastSavedState;
                    String currentState = historyManager.currentState;
                    boolean changed = savedState == null || currentState == null || !currentState.equals(savedState);
                    if (changed) {
                        ThreadHelper.runOnMainThread(new ThreadHelper.MainThreadTask() {
                            @Override
                            public void run() {
                                try {
                                    // The save and the marking of the saved state run together. If
                                    // autoSaveProject throws, the state stays unmarked and the
                                    // next run tries again.
                                    autoSaveProject();
                                    historyManager.lastSavedState = historyManager.currentState;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Doubles the wait after a queued save: 25000 ms becomes 50000 ms before
                        // the next check.
                        delayMultiplier = 2;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Rescheduling sits in finally, so an exception in the checks above does not end
                // the loop.
                handler.postDelayed(autosaveRunnable, autosaveDelayMs * delayMultiplier);
            }
        }
    };
    /**
     * Toggled each time doAction 2 opens the quote browser.
     */
    public boolean quoteBrowserOpen = false;
    /**
     * Flipped by the exit_fscreen click handler after each enter or leave of fullscreen. It
     * decides which way the next click goes.
     */
    public boolean fullscreen = false;
    /**
     * Set by setTopBarVisible when it hides the top bar's children. closeOptionPanel shows them
     * again when it sees this flag.
     */
    public boolean chromeHidden = false;
    /**
     * Base name of the exported image. The share action replaces it with the project name before
     * SaveImageTask appends .png or .jpg.
     */
    public String tattooFilePrefix = "Tattoo_";
    /**
     * Index handed to the skin tone adapter as the preselected entry.
     */
    public int backgroundSelection = 0;
    /**
     * What the reward ad unlocks. template runs TemplateDownloadTask over templateFiles; any other
     * value runs StickerDownloadTask with the pending sticker fields.
     */
    public String pendingType = "template";
    /**
     * Handles gallery request 12. If a text layer is selected, the user chooses through
     * ConfirmThenRunCallback whether the quote goes into a new text or the selected one. Otherwise
     * doAction 1 first adds a new text layer, which the quote runnable then fills.
     */
    public ActivityResultLauncher<Intent> pickFromGalleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ResultHandler() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                QuoteExportResultRunnable quote = new QuoteExportResultRunnable(this, data);
                if (canvasView.selectedTextId != -1) {
                    GraphicsUtils.showCustomDialog(TattooMainActivity.this,
                            getResources().getString(R.string.add_quote_title),
                            getResources().getString(R.string.question_use_text),
                            "CREATE NEW", "OK", new ConfirmThenRunCallback(this, quote));
                } else {
                    doAction(1, HistoryManager.EditType.unspecified);
                    quote.run();
                }
            }
        }
    });
    /**
     * Handles gallery request 13. The picked image is copied into the cache and decoded once, only
     * to check that it reads as an image with positive size; the bitmap is then recycled. The crop
     * dialog opens with TextPlacementCallback as its result, locked to the background's aspect
     * ratio when that size was set by the user.
     */
    public ActivityResultLauncher<Intent> pickStickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new BackgroundCropHandler() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                // A private file copy lets decoding and cropping work with a path instead of a
                // content URI.
                String path = copyUriToFile(data.getData());
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    bitmap.recycle();
                    ImageSource source = new ImageSource();
                    source.setLocalFile(path);
                    CropDialog crop = new CropDialog(TattooMainActivity.this, source, null, 0, false, false, false,
                            false, true);
                    CropState background = backgroundInfo;
                    if (background.userSized) {
                        crop.setAspectRatio(background.imageWidth, background.imageHeight);
                    }
                    crop.callback = new TextPlacementCallback(this, path);
                    crop.show();
                } else {
                    Toast.makeText(TattooMainActivity.this, "Image not supported", Toast.LENGTH_SHORT).show();
                }
            }
        }
    });
    /**
     * Handles gallery request 20. The picked image is added as a layer of kind 2 that fits within
     * 75 percent of the container's longer side, then the crop dialog opens on it. A 1000 by 800
     * container gives a 750 px limit, so a 3000 by 1500 photo gets scale min(0.25, 0.5) = 0.25 and
     * is added at 750 by 375.
     */
    public ActivityResultLauncher<Intent> pickPhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                String path = copyUriToFile(data.getData());
                ImageSource addImage = new ImageSource();
                addImage.setLocalFile(path);
                try {
                    int[] size = GraphicsUtils.getFileImageSize(path);
                    // The int cast truncates the limit to whole pixels before it is used as a
                    // float.
                    float maxSide = (int) (Math.max(canvasInfo.getContainerWidth(), canvasInfo.getContainerHeight()) * 0.75F);
                    float scale = Math.min(maxSide / size[0], maxSide / size[1]);
                    canvasView.addImage(2, addImage, true, 0.0F, 0.0F, (int) (size[0] * scale),
                            (int) (size[1] * scale));
                    // cropCurrentShape acts on the selected shape. addImage was called with true,
                    // so this assumes the new layer became the selection.
                    cropCurrentShape();
                } catch (Exception e) {
                    // the picked file could not be read as an image
                }
            }
        }
    });
    /**
     * Handles gallery request 21. It uses the same sizing as the photo picker, but first records
     * the selected shape's state in history and adds the image through addImageSized, which takes
     * no position, then opens the crop dialog.
     */
    public ActivityResultLauncher<Intent> pickShapeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                String path = copyUriToFile(data.getData());
                ImageSource addImage = new ImageSource();
                addImage.setLocalFile(copyUriToFile(data.getData()));
                try {
                    int[] size = GraphicsUtils.getFileImageSize(path);
                    float maxSide = (int) (Math.max(canvasInfo.getContainerWidth(), canvasInfo.getContainerHeight()) * 0.75F);
                    float scale = Math.min(maxSide / size[0], maxSide / size[1]);
                    recordShapeHistory(canvasView.getCurrentShape());
                    canvasView.addImageSized(2, addImage, true, (int) (size[0] * scale), (int) (size[1] * scale));
                    cropCurrentShape();
                } catch (Exception e) {
                    // the picked file could not be read as an image
                }
            }
        }
    });
    /**
     * Handles gallery request 19. The crop dialog opens on the picked image with the full 0 to 100
     * crop rectangle and the circle option hidden, and StickerPlaceCallback receives the result.
     */
    public ActivityResultLauncher<Intent> pickMaskLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new TextImageCropHandler() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                String path = copyUriToFile(data.getData());
                CropDialog crop = new CropDialog(TattooMainActivity.this, new ImageSource(path),
                        new RectF(0.0F, 0.0F, 100.0F, 100.0F), 0, false, true, false, false, false);
                crop.setCircleVisible(false);
                crop.callback = new StickerPlaceCallback(this, path);
                crop.show();
            }
        }
    });
    /**
     * Handles gallery request 45. It works like the request 19 handler but hands the result to
     * StickerPlaceCallback2. pickGalleryImage launches it only while a shape is selected.
     */
    public ActivityResultLauncher<Intent> pickTextureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new MainActivityShapeHost() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                String path = copyUriToFile(data.getData());
                CropDialog crop = new CropDialog(TattooMainActivity.this, new ImageSource(path),
                        new RectF(0.0F, 0.0F, 100.0F, 100.0F), 0, false, true, false, false, false);
                crop.setCircleVisible(false);
                crop.callback = new StickerPlaceCallback2(this, path);
                crop.show();
            }
        }
    });
    /**
     * Handles camera request 16. It checks the photo the same way as the request 13 handler and
     * passes the crop result to EffectApplyCallback.
     */
    public ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new MainActivityEffectHost() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                // The capture was written to cameraFile beforehand, so the result intent's data is
                // not read.
                String path = cameraFile.getPath();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    bitmap.recycle();
                    ImageSource source = new ImageSource();
                    source.setLocalFile(path);
                    CropDialog crop = new CropDialog(TattooMainActivity.this, source, null, 0, false, false, false,
                            false, true);
                    CropState background = backgroundInfo;
                    if (background.userSized) {
                        crop.setAspectRatio(background.imageWidth, background.imageHeight);
                    }
                    crop.callback = new EffectApplyCallback(this, path);
                    crop.show();
                } else {
                    Toast.makeText(TattooMainActivity.this, "Image not supported", Toast.LENGTH_SHORT).show();
                }
            }
        }
    });
    /**
     * Cancel flag shared by both download tasks and checked between buffer reads. Each task sets
     * it back to false when it starts.
     */
    public boolean downloadCancelled = false;
    /**
     * Index of the chosen template category tab. Tab view ids equal their positions, so this is
     * also the index into templateModels.
     */
    public int selectedTemplateTab = 0;
    /**
     * listAssetFiles refills assetPaths and assetNames on every call, and the list it returns is
     * assetPaths itself.
     */
    public ArrayList<String> assetPaths = new ArrayList<>();
    public ArrayList<String> assetNames = new ArrayList<>();
    /**
     * Categories from the template API. Each category's getDir holds DirMain entries, one per
     * template, and their DirCate children are that template's files.
     */
    public List<TattooTemplateModel> templateModels = new ArrayList<>();
    public ArrayList<String> templateNames = new ArrayList<>();
    /**
     * Thumbnail URLs for the selected tab. The template adapter is pointed at this list object.
     */
    public ArrayList<String> thumbUrls = new ArrayList<>();
    public List<TattooTemplateModel.DirCate> dirCategories = new ArrayList<>();
    /**
     * Download list of the chosen template, built by onTemplateSelected and used again by the
     * reward-ad path.
     */
    public ArrayList<String> templateFiles = new ArrayList<>();
    /**
     * The tabs are found with findViewById(i) because their ids are their positions, and the
     * clicked tab's id picks the category. Every child file named thumb, case ignored, in every
     * template of that category adds its URL to thumbUrls.
     */
    public View.OnClickListener templateTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            templateList.scrollToPosition(0);
            // Saved so onTemplateSelected can resolve a tapped position within the same category.
            selectedTemplateTab = view.getId();
            int childCount = tabContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                TextView tab;
                int color;
                if (i == view.getId()) {
                    ((TextView) tabContainer.findViewById(i)).setSelected(true);
                    tab = tabContainer.findViewById(i);
                    color = getResources().getColor(R.color.text_color);
                } else {
                    ((TextView) tabContainer.findViewById(i)).setSelected(false);
                    tab = tabContainer.findViewById(i);
                    color = Color.parseColor("#BCBCBC");
                }
                tab.setTextColor(color);
            }
            dirCategories.clear();
            // Cleared and refilled in place; showTemplateThumbs then points the adapter at this
            // same list.
            thumbUrls.clear();
            for (int i = 0; i < templateModels.get(view.getId()).getDir().size(); i++) {
                TattooTemplateModel.DirMain main = (TattooTemplateModel.DirMain) templateModels.get(view.getId())
                        .getDir().get(i);
                for (int j = 0; j < main.getDir().size(); j++) {
                    String file = ((TattooTemplateModel.DirCate) main.getDir().get(j)).getFile();
                    if (file != null && file.equalsIgnoreCase("thumb")) {
                        thumbUrls.add(((TattooTemplateModel.DirCate) main.getDir().get(j)).getUrl());
                    }
                }
            }
            // Brings the list back after the no-internet or empty state hid it.
            if (templateList.getVisibility() == View.GONE) {
                templateList.setVisibility(View.VISIBLE);
            }
            showTemplateThumbs(TattooMainActivity.this);
        }
    };
    /**
     * Sticker categories from the API. Each entry's getDir list becomes stickerDirs when its tab
     * is chosen.
     */
    public List<TattooCategoryStickerModel> stickerModels = new ArrayList<>();
    public ArrayList<String> stickerUrls = new ArrayList<>();
    public List<TattooCategoryStickerModel.Dir> stickerDirs = new ArrayList<>();
    /**
     * Kept for the reward-ad path. After the ad closes, rewardListener restarts the sticker
     * download with these three values.
     */
    public String pendingStickerUrl = "";
    public float pendingStickerWidth = 0.0F;
    public float pendingStickerHeight = 0.0F;
    /**
     * Same tab highlighting as the template tabs. Here the chosen category's whole Dir list is
     * copied into stickerDirs, which the sticker adapter shares.
     */
    public View.OnClickListener stickerTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stickerList.scrollToPosition(0);
            int childCount = stickerCategoryContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                TextView tab;
                int color;
                if (i == view.getId()) {
                    ((TextView) stickerCategoryContainer.findViewById(i)).setSelected(true);
                    tab = stickerCategoryContainer.findViewById(i);
                    color = getResources().getColor(R.color.text_color);
                } else {
                    ((TextView) stickerCategoryContainer.findViewById(i)).setSelected(false);
                    tab = stickerCategoryContainer.findViewById(i);
                    color = Color.parseColor("#BCBCBC");
                }
                tab.setTextColor(color);
            }
            stickerDirs.clear();
            stickerDirs.addAll(stickerModels.get(view.getId()).getDir());
            if (stickerList.getVisibility() == View.GONE) {
                stickerList.setVisibility(View.VISIBLE);
            }
            showStickerItems(TattooMainActivity.this);
        }
    };
    /**
     * Set when the layers button toggles the panel. From then on, any touch on content_sub closes
     * the panel.
     */
    public boolean layersPending = false;

    /**
     * Safe to call when no progress dialog was ever shown.
     */
    public static void dismissProgressDialog(TattooMainActivity activity) {
        Dialog dialog = activity.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Points the template adapter at thumbUrls and replays the slide-up layout animation. The
     * animation is scheduled after the data change so the new rows animate in.
     */
    public static void showTemplateThumbs(TattooMainActivity activity) {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity,
                R.anim.tattoo_layout_animation_full_up);
        activity.templateList.setLayoutAnimation(controller);
        ThemeAdapter adapter = activity.templateAdapter;
        adapter.items = activity.thumbUrls;
        adapter.notifyDataSetChanged();
        activity.templateList.scheduleLayoutAnimation();
    }

    /**
     * Not cancelable by back or outside touch. Only the cancel button, through
     * ClearCacheClickListener, ends it. The ticker animates digits only.
     */
    public static void showDownloadDialog(TattooMainActivity activity) {
        (activity.progressDialog = new Dialog(activity, R.style.DialogTheme)).setContentView(R.layout.tattoo_dialog_box);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.setCanceledOnTouchOutside(false);
        activity.progressDialog.show();
        // The count view is hidden; the ticker alone shows progress, in the form
        // Downloading(n/total)... p%.
        activity.progressDialog.findViewById(R.id.progress_count_text).setVisibility(View.GONE);
        TickerView tickerView = activity.progressDialog.findViewById(R.id.progress_text);
        tickerView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/poppins_regular.ttf"));
        // Only digits are given as the ticker's character list, so only they animate, as the
        // dialog's comment says.
        tickerView.setCharacterLists("0123456789");
        // ClearCacheClickListener is the only way out, since back and outside touches are disabled
        // above.
        activity.progressDialog.findViewById(R.id.cancel).setOnClickListener(new ClearCacheClickListener(activity));
    }

    /**
     * Does nothing when no dialog was shown. With current 3, total 7 and percent 40 the ticker
     * reads Downloading(3/7)... 40%. The typeface is set again on every update.
     */
    public static void updateDownloadProgress(TattooMainActivity activity, int current, int total, int percent) {
        Dialog dialog = activity.progressDialog;
        if (dialog != null) {
            TickerView tickerView = dialog.findViewById(R.id.progress_text);
            tickerView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/poppins_regular.ttf"));
            tickerView.setText("Downloading(" + current + "/" + total + ")... " + percent + "%");
        }
    }

    /**
     * Points the sticker adapter at stickerDirs and replays the same layout animation as the
     * template list.
     */
    public static void showStickerItems(TattooMainActivity activity) {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity,
                R.anim.tattoo_layout_animation_full_up);
        activity.stickerList.setLayoutAnimation(controller);
        StickerAdapter adapter = activity.stickerAdapter;
        adapter.stickerDirs = activity.stickerDirs;
        adapter.notifyDataSetChanged();
        activity.stickerList.scheduleLayoutAnimation();
    }

    /**
     * Replaces the canvas with the project in projectDir. It reads data.qc, points res paths at
     * this folder and clears layers and history. If confirm is set and history holds changes, the
     * user must approve first. Unlike loadProject, the working area is sized here and the whole
     * restore runs in RestoreStateRunnable after that layout pass.
     */
    public void loadTemplate(String projectDir, boolean confirm) {
        Runnable loader = new Runnable() {
            @Override
            public void run() {
                // A missing or unreadable data.qc gives a null bundle, and then the canvas is left
                // as it is.
                Bundle bundle = fixBundlePaths(readBundleFromJson(projectDir + "/data.qc"), projectDir,
                        PathMode.fixAbsolute);
                if (bundle != null) {
                    // Layers, the layers panel and history are cleared before the restore, so undo
                    // cannot step back into the previous project.
                    layersHolder.reset();
                    showLayersPanel(false);
                    canvasView.clearLayers();
                    historyManager.entries.size();
                    historyManager.entries.clear();
                    historyManager.updateState();
                    // Only folders outside autosave are stored under projectDir in the bundle.
                    if (!projectDir.contains("/autosave/")) {
                        bundle.putString("projectDir", projectDir);
                    }
                    bundle.getString("projectDir");
                    // Fits the background's aspect into the preview panel. A 1000 by 1500 panel
                    // and a 1080 by 1920 image give scale min(0.926, 0.781) = 0.781 and an 843 by
                    // 1500 working area. Without a panel both limits are 1.
                    float maxHeight = canvasPanel != null ? canvasPanel.getHeight() : 1.0F;
                    float maxWidth = canvasPanel != null ? canvasPanel.getWidth() : 1.0F;
                    float scale = Math.min(maxWidth / backgroundInfo.imageWidth, maxHeight / backgroundInfo.imageHeight);
                    float height = backgroundInfo.imageHeight * scale;
                    float width = scale * backgroundInfo.imageWidth;
                    workingArea.getLayoutParams().height = (int) height;
                    workingArea.getLayoutParams().width = (int) width;
                    workingArea.requestLayout();
                    // Posted so the restore runs after requestLayout has applied the new size.
                    workingArea.post(new RestoreStateRunnable(TattooMainActivity.this, bundle));
                    updateCanvas(false);
                    TattooZoomWidget widget = zoomWidget;
                    if (widget != null) {
                        widget.resetZoom(true);
                    }
                }
            }
        };
        // The confirmation appears only when history holds changes; otherwise the loader runs at
        // once.
        if (historyManager.hasChanges() && confirm) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.operation_confirmation));
            builder.setMessage(getString(R.string.confirmation_apply_preset));
            builder.setPositiveButton(getApplicationContext().getString(android.R.string.yes),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    loader.run();
                }
            });
            builder.setNegativeButton(getApplicationContext().getString(android.R.string.no), null);
            AlertDialog dialog = builder.create();
            // The buttons are tinted when the dialog shows, because getButton returns them only
            // once the dialog has been shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negative.setTextColor(getResources().getColor(R.color.colorAccent));
                    Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positive.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            });
            dialog.show();
            return;
        }
        loader.run();
    }

    /**
     * Same flow as loadTemplate, except that restoreState both sizes the working area and posts
     * the restore of the layers.
     */
    public void loadProject(String projectDir, boolean confirm) {
        Runnable loader = new Runnable() {
            @Override
            public void run() {
                Bundle bundle = fixBundlePaths(readBundleFromJson(projectDir + "/data.qc"), projectDir,
                        PathMode.fixAbsolute);
                if (bundle != null) {
                    layersHolder.reset();
                    showLayersPanel(false);
                    canvasView.clearLayers();
                    historyManager.entries.size();
                    historyManager.entries.clear();
                    historyManager.updateState();
                    if (!projectDir.contains("/autosave/")) {
                        bundle.putString("projectDir", projectDir);
                    }
                    restoreState(bundle);
                    updateCanvas(false);
                    TattooZoomWidget widget = zoomWidget;
                    if (widget != null) {
                        widget.resetZoom(true);
                    }
                }
            }
        };
        if (historyManager.hasChanges() && confirm) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.operation_confirmation));
            builder.setMessage(getString(R.string.confirmation_apply_preset));
            builder.setPositiveButton(getApplicationContext().getString(android.R.string.yes),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    loader.run();
                }
            });
            builder.setNegativeButton(getApplicationContext().getString(android.R.string.no), null);
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negative.setTextColor(getResources().getColor(R.color.colorAccent));
                    Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positive.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            });
            dialog.show();
            return;
        }
        loader.run();
    }

    /**
     * Switches the tools fragment by item type, ignoring case. Text clicks the text tab, Sticker
     * shows the shape tab, BG does nothing, and any other value clicks the theme tab. Each branch
     * checks that the fragment exists.
     */
    public void openToolPanel(String itemType) {
        if (itemType.equalsIgnoreCase("Text")) {
            if (toolsFragment != null) {
                toolsFragment.textTabButton.performClick();
            }
        } else if (itemType.equalsIgnoreCase("Sticker")) {
            if (toolsFragment != null) {
                toolsFragment.showShapeTab();
            }
        } else if (itemType.equalsIgnoreCase("BG")) {
            if (toolsFragment != null) {
            }
        } else {
            if (toolsFragment != null) {
                toolsFragment.themeTabButton.performClick();
            }
        }
    }

    /**
     * With a shape selected and any code other than 22, it only shows the shape tab. Otherwise it
     * builds the sticker sheet, which back and outside touches cannot close, loads the categories,
     * and hands actionId to the gallery and done buttons.
     */
    public void showStickerPicker(int actionId) {
        if (canvasView.getCurrentShape() != null && actionId != 22) {
            if (canvasView.getCurrentShape() != null) {
                if (toolsFragment != null) {
                    toolsFragment.showShapeTab();
                }
            }
        } else {
            (stickerDialog = new Dialog(this, R.style.MyAlertDialogStyle)).getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            stickerDialog.setContentView(R.layout.tattoo_sticker_bottom_sheet_persistent);
            stickerDialog.setCancelable(false);
            stickerDialog.setCanceledOnTouchOutside(false);
            stickerDialog.show();
            stickerDoneIcon = stickerDialog.findViewById(R.id.sticker_done);
            stickerGalleryIcon = stickerDialog.findViewById(R.id.sticker_gallery);
            stickerTitleText = stickerDialog.findViewById(R.id.materialTextViewSticker);
            stickerRetryText = stickerDialog.findViewById(R.id.btn_internet_retry);
            stickerList = stickerDialog.findViewById(R.id.rv_category_dataSticker);
            stickerEmptyLayout = stickerDialog.findViewById(R.id.data_not_foundSticker);
            stickerNoInternetLayout = stickerDialog.findViewById(R.id.no_internetSticker);
            stickerCategoryContainer = stickerDialog.findViewById(R.id.cat_container);
            stickerShimmer = stickerDialog.findViewById(R.id.shimmer_view_containerSticker);
            // With nothing selected, an image from the asset path misc/empty is first added at 260
            // by 260 dp and selected through addImage's true flag.
            if (canvasView.getCurrentShape() == null) {
                ImageSource emptySource = new ImageSource();
                emptySource.sourceType = ImageSource.SourceType.assets;
                emptySource.path = "misc/empty";
                canvasView.addImage(1, emptySource, true, 0.0F, 0.0F, dpToPx(260), dpToPx(260));
            }
            stickerAdapter = new StickerAdapter(this, stickerDirs, new MainActivityRef(this));
            stickerList.setItemAnimator(new DefaultItemAnimator());
            stickerList.setAdapter(stickerAdapter);
            stickerList.setHasFixedSize(true);
            stickerTitleText.setOnClickListener(new ActivityClickListener(this));
            stickerGalleryIcon.setOnClickListener(new ShapeClickListener(this, actionId));
            stickerDoneIcon.setOnClickListener(new DismissClickListener2(this, actionId));
            stickerRetryText.setOnClickListener(new ActivityClickListener2(this));
            // Back is handled by BackKeyListener2, because the sheet is not cancelable.
            stickerDialog.setOnKeyListener(new BackKeyListener2(this));
            // Emptied before loading, so a reopened sheet does not show the previous category's
            // items.
            stickerDirs.clear();
            loadStickerCategories();
        }
    }

    /**
     * Looks the tools fragment up by its tag rather than the toolsFragment field, and does nothing
     * if it or its theme tab is missing.
     */
    public void hideThemeBrowseControls() {
        ControlsHolderFragment tools = (ControlsHolderFragment) getSupportFragmentManager()
                .findFragmentByTag("fragment_tools");
        if (tools != null) {
            ThemesTabFragment themeFragment = tools.themeFragment;
            if (themeFragment != null) {
                themeFragment.hideBrowseControls();
            }
        }
    }

    /**
     * Walks the canvas children in drawing order and stores each text or shape under its prefix
     * plus child index. Children of any other type are skipped, but their index still counts:
     * children text, other, shape give the ids text0 and shape2. objectsIds keeps the ids in
     * order, and restoreObjectsState uses that order to insert layers.
     */
    public void saveObjectsState(Bundle outBundle) {
        RelativeLayout container = canvasView;
        Bundle objectsBundle = new Bundle();
        ArrayList<String> elementIds = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            String prefix;
            if (container.getChildAt(i) instanceof TextLayer) {
                prefix = "text";
                objectsBundle.putBundle("text" + i, ((TextLayer) container.getChildAt(i)).toBundle());
            } else {
                if (!(container.getChildAt(i) instanceof ImageShapeView)) {
                    continue;
                }
                prefix = "shape";
                objectsBundle.putBundle("shape" + i, ((ImageShapeView) container.getChildAt(i)).saveState());
            }
            elementIds.add(prefix + i);
        }
        // An empty canvas is flagged with objectsSkipEmpty.
        if (elementIds.isEmpty()) {
            objectsBundle.putBoolean("objectsSkipEmpty", true);
        }
        outBundle.putBundle("objectsBundle", objectsBundle);
        outBundle.putStringArrayList("objectsIds", elementIds);
        // The selection is saved as a layer reference, not an id, because restoreObjectsState
        // gives every layer a new id.
        outBundle.putString("objectsSelectedReference", canvasView.getSelectedReference());
    }

    /**
     * Writes the background and effect settings under fixed keys that restoreBackgroundState reads
     * back. bgPhotoV2 set to true marks the crop and source as nested bundles, so the legacy
     * branch is skipped on restore. The current tools tab is saved too, 0 when the tools fragment
     * is missing.
     */
    public final void saveBackgroundState(Bundle bundle) {
        bundle.putInt("bgType", backgroundInfo.mode);
        bundle.putInt("bgWidth", backgroundInfo.imageWidth);
        bundle.putInt("bgHeight", backgroundInfo.imageHeight);
        // ratioIndex is stored under bgColor, and restore writes bgColor back into ratioIndex.
        bundle.putInt("bgColor", backgroundInfo.ratioIndex);
        bundle.putInt("bgActualWidth", backgroundInfo.cropWidth);
        bundle.putInt("bgActualHeight", backgroundInfo.cropHeight);
        bundle.putBoolean("bgPhotoForcedDim", backgroundInfo.userSized);
        CropState background = backgroundInfo;
        // CropInfo packs rotation, cropped, flipped and locked. On restore, cropped comes back
        // from its circle field, and flipped and locked come back from flipHorizontal and
        // flipVertical.
        bundle.putBundle("bgPhotoCrop", CropInfo.toBundle(background.cropRect, background.rotation,
                background.cropped, background.flipped, background.locked));
        bundle.putBundle("bgPhotoSrc", backgroundInfo.getSource().toBundle());
        bundle.putBoolean("bgPhotoV2", true);
        bundle.putString("bgGradientV2", backgroundInfo.getTransform().serialize());
        bundle.putInt("bgRotation", backgroundInfo.rotation);
        bundle.putBoolean("effectVignetteEnabled", vignetteEffect.getVisibility() == View.VISIBLE);
        bundle.putInt("effectVignetteColor", vignetteEffect.getVignetteColor());
        bundle.putInt("effectVignetteAlpha", vignetteEffect.getVignetteColorAlpha());
        bundle.putBoolean("effectNoiseEnabled", noiseEffect.getVisibility() == View.VISIBLE);
        bundle.putInt("effectNoiseVal2", noiseEffect.getNumberToRepeat());
        bundle.putInt("effectNoiseAlpha", noiseEffect.getEffectAlpha());
        bundle.putBoolean("effectStripesEnabled", stripesEffect.getVisibility() == View.VISIBLE);
        bundle.putInt("effectStripesAlpha", stripesEffect.getEffectAlpha());
        bundle.putInt("effectStripesVal2", stripesEffect.getNumberToRepeat());
        bundle.putInt("effectBrightnessVal", backgroundHolder.getBrightness());
        bundle.putInt("effectContrastVal", backgroundHolder.getContrast());
        bundle.putInt("effectHueVal", backgroundHolder.getHue());
        bundle.putInt("effectSaturationVal", backgroundHolder.getSaturation());
        ControlsHolderFragment tools = (ControlsHolderFragment) getSupportFragmentManager()
                .findFragmentByTag("fragment_tools");
        // Falls back to 0 when the tools fragment is missing.
        bundle.putInt("currTab", tools != null ? tools.viewPager.getCurrentItem() : 0);
    }

    /**
     * Creates a layer for each saved id. Each gets the next counter id and a new reference from
     * generateReference(5), uses the canvas as its touch listener, and is inserted at its id's
     * position in objectIds, so drawing order matches the save. The selection is then restored and
     * the quick actions updated.
     */
    public void restoreObjectsState(Bundle bundle) {
        EditorModel canvas = canvasView;
        Bundle objectsBundle = bundle.getBundle("objectsBundle");
        ArrayList<String> objectIds = bundle.getStringArrayList("objectsIds");
        // Without objectsIds no layers are added, but the selection is still reset below.
        if (objectIds != null) {
            for (String objectId : objectIds) {
                SnapRotationView layer;
                // The type is decided by substring: shape ids make image layers, text ids make
                // text layers, and any other id is skipped.
                if (objectId.contains("shape")) {
                    // The counter is raised first, so the new layer's key and layerId equal its
                    // new value.
                    canvas.shapeCounter++;
                    ImageShapeView shape = new ImageShapeView(canvas.getContext(), objectsBundle.getBundle(objectId),
                            false, EditorModel.generateReference(5));
                    layer = shape;
                    canvas.shapes.put(canvas.shapeCounter, shape);
                    shape.layerId = canvas.shapeCounter;
                    shape.setTouchEventListener(canvas);
                    shape.setTouchEventListenerNew(canvas);
                } else {
                    if (!objectId.contains("text")) {
                        continue;
                    }
                    canvas.textCounter++;
                    TextLayer text = new TextLayer(canvas.getContext(), objectsBundle.getBundle(objectId), false,
                            EditorModel.generateReference(5));
                    layer = text;
                    canvas.texts.put(canvas.textCounter, text);
                    text.layerId = canvas.textCounter;
                    text.setTouchEventListener(canvas);
                    text.setTouchEventListenerNew(canvas);
                }
                // Ids are unique because each contains its child index, so indexOf returns this
                // id's own position.
                canvas.addView(layer, objectIds.indexOf(objectId));
            }
        }
        // Handles three selection formats. With no reference, the older shapesSelectedId and
        // textsSelectedId ints are used, and both 0 means none. The reference 0 means none. Any
        // other reference is searched among texts, then shapes, and the matching layer's new id is
        // selected, or -1 if none matches.
        String selectedReference = bundle.getString("objectsSelectedReference");
        if (selectedReference == null) {
            int shapeId = bundle.getInt("shapesSelectedId");
            int textId = bundle.getInt("textsSelectedId");
            if (shapeId != 0 || textId != 0) {
                canvasView.selectShape(shapeId);
                canvasView.selectText(textId);
            } else {
                canvasView.selectShape(-1);
                canvasView.selectText(-1);
            }
        } else if (!selectedReference.equals("0")) {
            EditorModel model = canvasView;
            int textId = -1;
            for (Map.Entry<Integer, TextLayer> entry : model.texts.entrySet()) {
                int key = entry.getKey();
                if (model.texts.get(key).textReference.equals(selectedReference)) {
                    textId = model.texts.get(key).layerId;
                    break;
                }
            }
            int shapeId = -1;
            for (Map.Entry<Integer, ImageShapeView> entry : model.shapes.entrySet()) {
                int key = entry.getKey();
                if (model.shapes.get(key).shapeReference.equals(selectedReference)) {
                    shapeId = model.shapes.get(key).layerId;
                    break;
                }
            }
            model.selectShape(shapeId);
            model.selectText(textId);
        } else {
            canvasView.selectShape(-1);
            canvasView.selectText(-1);
        }
        // Quick actions show when either a text or a shape ended up selected.
        EditorModel model = canvasView;
        showQuickActions(!(model.selectedTextId == -1 && model.selectedShapeId == -1));
    }

    /**
     * A null bundle leaves everything as it is. The defaults cover older saves: type 1, size 1 by
     * 1, and a gradient built from separate type and colour keys when bgGradientV2 is missing.
     */
    public void restoreBackgroundState(Bundle bundle) {
        if (bundle != null) {
            int type = bundle.getInt("bgType", 1);
            int width = bundle.getInt("bgWidth", 1);
            int height = bundle.getInt("bgHeight", 1);
            int color = bundle.getInt("bgColor", -1);
            String gradientString = bundle.getString("bgGradientV2");
            Gradient gradient;
            if (gradientString == null) {
                gradient = new Gradient(bundle.getInt("bgGradientType", 1), bundle.getInt("bgGradientStart", -3355444),
                        bundle.getInt("bgGradientEnd", -12303292));
            } else {
                gradient = new Gradient(gradientString);
            }
            int rotation = bundle.getInt("bgRotation", 0);
            // Legacy saves without bgPhotoV2: type 3 is stored as mode 4, the crop is reset to the
            // whole image, and the size is not forced. bgPhotoPath becomes the source only for
            // types 4 and 3, and the original type, not the mapped one, picks the ImageSource
            // constructor.
            if (!bundle.getBoolean("bgPhotoV2")) {
                CropState background = backgroundInfo;
                String photoPath = bundle.getString("bgPhotoPath");
                int newType = type == 3 ? 4 : type;
                background.imageWidth = width;
                background.imageHeight = height;
                background.rotation = rotation;
                background.ratioIndex = color;
                background.transform = gradient;
                background.setMode(newType);
                // The crop rectangle is in percent, so 0 to 100 on both axes means the whole
                // image.
                background.cropRect = new RectF(0.0F, 0.0F, 100.0F, 100.0F);
                background.cropped = false;
                background.cropWidth = 1;
                background.cropHeight = 1;
                background.userSized = false;
                if (photoPath != null && !photoPath.isEmpty()) {
                    if (type == 4) {
                        background.setSource(new ImageSource(photoPath));
                    } else if (type == 3) {
                        background.setSource(new ImageSource(photoPath, false));
                    }
                } else {
                    background.setSource(new ImageSource());
                }
            } else {
                // Current format: source and crop come back from their own bundles, and the crop
                // flags are mapped as saveBackgroundState wrote them.
                ImageSource source = new ImageSource(bundle.getBundle("bgPhotoSrc"));
                CropInfo cropInfo = new CropInfo(bundle.getBundle("bgPhotoCrop"));
                CropState background = backgroundInfo;
                int actualWidth = bundle.getInt("bgActualWidth");
                int actualHeight = bundle.getInt("bgActualHeight");
                boolean forcedDimensions = bundle.getBoolean("bgPhotoForcedDim");
                RectF cropRect = cropInfo.cropRect;
                boolean circleCrop = cropInfo.circle;
                boolean flipHorizontal = cropInfo.flipHorizontal;
                boolean flipVertical = cropInfo.flipVertical;
                background.ratioIndex = color;
                background.transform = gradient;
                background.setMode(type);
                background.rotation = rotation;
                background.cropRect = cropRect;
                background.cropped = circleCrop;
                background.imageWidth = width;
                background.imageHeight = height;
                background.cropWidth = actualWidth;
                background.cropHeight = actualHeight;
                background.userSized = forcedDimensions;
                background.flipped = flipHorizontal;
                background.locked = flipVertical;
                background.setSource(source);
            }
            // Effect values are applied before their visibility. Saves without them get vignette
            // alpha 170, noise 7 and alpha 50, and stripes alpha 90 and 10.
            vignetteEffect.setVignetteColor(bundle.getInt("effectVignetteColor", Color.BLACK));
            vignetteEffect.setVignetteAlpha(bundle.getInt("effectVignetteAlpha", 170));
            noiseEffect.setNumberToRepeat(bundle.getInt("effectNoiseVal2", 7));
            noiseEffect.setEffectAlpha(bundle.getInt("effectNoiseAlpha", 50));
            stripesEffect.setEffectAlpha(bundle.getInt("effectStripesAlpha", 90));
            stripesEffect.setNumberToRepeat(bundle.getInt("effectStripesVal2", 10));
            // Each effect is hidden unless the save says it was enabled.
            boolean vignetteEnabled = bundle.getBoolean("effectVignetteEnabled", false);
            boolean noiseEnabled = bundle.getBoolean("effectNoiseEnabled", false);
            boolean stripesEnabled = bundle.getBoolean("effectStripesEnabled", false);
            vignetteEffect.setVisibility(vignetteEnabled ? View.VISIBLE : View.GONE);
            noiseEffect.setVisibility(noiseEnabled ? View.VISIBLE : View.GONE);
            stripesEffect.setVisibility(stripesEnabled ? View.VISIBLE : View.GONE);
            // The colour adjustments default to 0 and go straight into the holder's fields, so
            // applyColorFilter must run afterwards for them to show.
            TattooBackgroundImageHolder holder = backgroundHolder;
            int brightness = bundle.getInt("effectBrightnessVal", 0);
            int contrast = bundle.getInt("effectContrastVal", 0);
            int saturation = bundle.getInt("effectSaturationVal", 0);
            int hue = bundle.getInt("effectHueVal", 0);
            holder.brightness = brightness;
            holder.contrast = contrast;
            holder.saturation = saturation;
            holder.hue = hue;
            holder.applyColorFilter();
        }
    }

    /**
     * Draws the background, then the layers, at container size, and scales the result to fit 256
     * px. A 1080 by 1920 container gives scale 256 / 1920 = 0.133 and a 144 by 256 thumbnail.
     * Before the container exists, a 1 by 1 bitmap is returned. The noise, stripes and vignette
     * overlays are not drawn.
     */
    public Bitmap createThumbnail() {
        ZoomController info = canvasInfo;
        if (info.container == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        }
        Bitmap bitmap = Bitmap.createBitmap(info.getContainerWidth(), canvasInfo.getContainerHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        backgroundHolder.draw(canvas);
        canvasView.draw(canvas);
        float scale = Math.min(256.0F / bitmap.getWidth(), 256.0F / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (scale * bitmap.getHeight()),
                true);
    }

    /**
     * Records the current state of each referenced layer as a history entry, between beginBatch
     * and the reset of batching. Each reference is looked up among texts first, then shapes, and
     * references that match neither are skipped.
     */
    public void recordMultiple(ArrayList<String> references) {
        historyManager.beginBatch();
        for (String reference : references) {
            EditorModel canvas = canvasView;
            SnapRotationView layer = canvas.findTextLayer(reference);
            if (layer == null) {
                layer = canvas.findShapeLayer(reference);
            }
            Bundle state;
            HistoryActionType actionType;
            String layerReference;
            if (layer instanceof TextLayer) {
                TextLayer text = (TextLayer) layer;
                state = text.toBundle();
                actionType = HistoryActionType.text_action;
                layerReference = text.textReference;
            } else {
                if (!(layer instanceof ImageShapeView)) {
                    continue;
                }
                ImageShapeView shape = (ImageShapeView) layer;
                state = shape.saveState();
                actionType = HistoryActionType.shape_action;
                layerReference = shape.shapeReference;
            }
            // Texts and shapes are tagged with different action types, so undo knows which map
            // each reference belongs to.
            historyManager.record(state, actionType, layerReference);
        }
        historyManager.batching = false;
    }

    /**
     * Switches the background holder and the canvas between screen and export rendering at the
     * given scale. Dropping cachedBitmap makes the holder redraw at the new scale, and the two gc
     * calls follow the bitmap change.
     */
    public void setRenderMode(boolean enabled, float scale) {
        TattooBackgroundImageHolder holder = backgroundHolder;
        holder.useRenderScale = enabled;
        holder.renderScale = scale;
        holder.cachedBitmap = null;
        canvasView.setRenderMode(enabled, scale);
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * The background is restored first because the working area's size comes from backgroundInfo.
     * The layers are restored in a post after the new size is laid out. A null bundle only resizes
     * the working area, which updateCanvas(true) relies on.
     */
    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            bundle.getString("projectDir");
        }
        restoreBackgroundState(bundle);
        // Same fitting as in loadTemplate: the largest scale at which the background fits the
        // panel, 1 in each direction without a panel.
        float maxHeight = canvasPanel != null ? canvasPanel.getHeight() : 1.0F;
        float maxWidth = canvasPanel != null ? canvasPanel.getWidth() : 1.0F;
        float scale = Math.min(maxWidth / backgroundInfo.imageWidth, maxHeight / backgroundInfo.imageHeight);
        float height = backgroundInfo.imageHeight * scale;
        float width = scale * backgroundInfo.imageWidth;
        workingArea.getLayoutParams().height = (int) height;
        workingArea.getLayoutParams().width = (int) width;
        workingArea.requestLayout();
        workingArea.post(new Runnable() {
            @Override
            public void run() {
                if (bundle != null) {
                    restoreObjectsState(bundle);
                }
            }
        });
    }

    /**
     * Opens the crop dialog on the selected shape with its current crop, rotation, oval and flip
     * settings; with no shape selected it does nothing. The callback looks the shape up again by
     * id, so a shape removed while the dialog was open is ignored.
     */
    public final void cropCurrentShape() {
        int shapeId = canvasView.selectedShapeId;
        if (shapeId != -1) {
            ImageShapeView shape = canvasView.shapes.get(shapeId);
            CropDialog crop = new CropDialog(this, shape.getImageSource(), new RectF(shape.imageCropRect),
                    shape.getBitmapInRotation(), shape.cropToOval, true, shape.flipHorizontal, shape.flipVertical, false);
            crop.callback = new CropDialog.CropCallback() {
                @Override
                public void onCropped(RectF cropRect, int rotation, boolean circle, boolean flipHorizontal,
                                      boolean flipVertical, int[] dimensions) {
                    ImageShapeView current = canvasView.shapes.get(shapeId);
                    if (current != null) {
                        // An unchanged result records no history and leaves the shape as it was.
                        boolean unchanged = current.imageCropRect.equals(cropRect) && current.cropRotation == rotation
                                && current.cropToOval == circle && current.flipHorizontal == flipHorizontal
                                && current.flipVertical == flipVertical;
                        if (!unchanged) {
                            recordShapeHistory(current);
                            int[] currBitmapDimensions = current.getCurrBitmapDimensions();
                            // Converts the percent crop rectangle into pixel bounds of the current
                            // bitmap.
                            Rect bounds = current.toImageRect(cropRect, currBitmapDimensions[0],
                                    currBitmapDimensions[1]);
                            // A rotation of 90 or 270 counts as a quarter turn, which swaps width
                            // and height.
                            boolean newRotated = rotation / 90 % 2 != 0;
                            boolean oldRotated = current.cropRotation / 90 % 2 != 0;
                            float oldWidth = !oldRotated ? current.shapeWidth : current.shapeHeight;
                            float oldHeight = oldRotated ? current.shapeWidth : current.shapeHeight;
                            float boundsWidth = bounds.width();
                            float boundsHeight = bounds.height();
                            // Keeps the shape's on-screen scale. The new pixel bounds are scaled
                            // by the largest factor that fits the old box, swapped when rotated,
                            // and held at least at the minimum size. An unrotated 200 by 100 shape
                            // cropped to 400 by 200 px and turned 90 degrees gets scale min(0.5,
                            // 0.5) = 0.5 and becomes 100 by 200.
                            float scale = Math.min(oldWidth / boundsWidth, oldHeight / boundsHeight);
                            current.shapeWidth = Math.max(!newRotated ? boundsWidth * scale : boundsHeight * scale,
                                    current.minWidth);
                            current.shapeHeight = Math.max(newRotated ? boundsWidth * scale : boundsHeight * scale,
                                    current.minHeight);
                            current.imageCropRect = cropRect;
                            current.cropToOval = circle;
                            current.cropRotation = rotation;
                            current.flipHorizontal = flipHorizontal;
                            current.flipVertical = flipVertical;
                            // The shape is marked dirty so its bitmap is rebuilt, and relaid out
                            // for its new size.
                            current.markDirty();
                            current.requestLayout();
                        }
                    }
                }
            };
            crop.show();
        }
    }

    /**
     * With a network it starts the shimmer and requests the sticker list. StickerLoadCallback gets
     * the reply on the main thread, since getRetrofit sets the main executor. Without a network it
     * hides the shimmer, list and empty view and shows the no-internet view.
     */
    public final void loadStickerCategories() {
        if (AppUtils.isNetworkAvailable(this)) {
            stickerShimmer.startShimmer();
            apiService = getRetrofit().create(TattooApiService.class);
            stickerCall = apiService.searchStickers("YOUR_API_KEY");
            stickerCall.enqueue(new StickerLoadCallback(this, true));
        } else {
            ShimmerFrameLayout shimmer = stickerShimmer;
            if (shimmer.isShimmerVisible()) {
                shimmer.setVisibility(View.GONE);
                stickerShimmer.stopShimmer();
            }
            stickerList.setVisibility(View.GONE);
            stickerEmptyLayout.setVisibility(View.GONE);
            if (stickerNoInternetLayout.getVisibility() == View.GONE) {
                stickerNoInternetLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles top bar clicks by view id; unknown ids do nothing.
     */
    public void actionButtonClicked(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.action_back:
                onBackPressed();
                return;
            case R.id.action_bg_change:
                {
                    // The skin tone sheet can be closed by back, by an outside touch or by its
                    // done icon.
                    Dialog skinToneDialog = new Dialog(this, R.style.MyAlertDialogStyle);
                    skinToneDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    skinToneDialog.setContentView(R.layout.tattoo_skin_color_ton_bg);
                    skinToneDialog.setCancelable(true);
                    skinToneDialog.setCanceledOnTouchOutside(true);
                    skinToneDialog.show();
                    ImageView doneButton = skinToneDialog.findViewById(R.id.skin_ton_done);
                    RecyclerView skinRecycler = skinToneDialog.findViewById(R.id.rv_category_data_s_co);
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            skinToneDialog.dismiss();
                        }
                    });
                    // The tone list is rebuilt on every open. The same list goes to
                    // SkinToneCallback and to the adapter, together with the current
                    // backgroundSelection.
                    ArrayList<String> skinTones = new ArrayList<>();
                    skinTones.add("#F3CFBA");
                    skinTones.add("#FFDFBA");
                    skinTones.add("#F7BE9A");
                    skinTones.add("#E0A271");
                    skinTones.add("#FED198");
                    skinTones.add("#FFBA79");
                    skinTones.add("#DBAA7D");
                    skinTones.add("#874D28");
                    skinTones.add("#553014");
                    int selection = backgroundSelection;
                    SkinToneAdapter.SkinToneListener skinToneListener = new SkinToneCallback(skinTones, doneButton);
                    skinRecycler.setAdapter(new SkinToneAdapter(this, skinTones, selection, skinToneListener));
                    return;
                }
            case R.id.action_draw:
                // Negative code -30 opens the drawing option panel, and setTopBarVisible is not
                // reached for it in doAction.
                doAction(-30, HistoryManager.EditType.unspecified);
                return;
            case R.id.action_grid:
                {
                    ZoomImageView grid = gridView;
                    // Toggles the overlay grid from its current state.
                    grid.setGridVisible(!grid.gridVisible);
                    return;
                }
            case R.id.action_layers:
                // From here on, a touch on content_sub also closes the panel.
                layersPending = true;
                showLayersPanel(layersLayout.getVisibility() != View.VISIBLE);
                return;
            case R.id.action_share:
                {
                    // The first tap shows the save options. Their save buttons come back here with
                    // the dialog in saveOptions.
                    if (saveOptions == null) {
                        // The dialog starts with the background's current image size.
                        final SaveDialog options = new SaveDialog(this, backgroundInfo.imageWidth,
                                backgroundInfo.imageHeight);
                        options.onSave = new Runnable() {
                            @Override
                            public void run() {
                                saveOptions = options;
                                actionButtonClicked(view);
                            }
                        };
                        options.show();
                        return;
                    }
                    // Records the background in history and resets its fill mode before the
                    // export.
                    doAction(58, HistoryManager.EditType.bg);
                    CropState background = backgroundInfo;
                    int width = background.imageWidth;
                    int height = background.imageHeight;
                    TattooBackgroundImageHolder holder = backgroundHolder;
                    CropState usedImage = holder.usedImage;
                    int type = usedImage.mode;
                    if (type == 1) {
                        Color.alpha(usedImage.ratioIndex);
                    } else if (type == 2) {
                        usedImage.getTransform().hasTransparency();
                    } else if (type == 4 && !usedImage.cropped) {
                        Bitmap cached = holder.cachedBitmap;
                        if (cached != null) {
                            cached.hasAlpha();
                        }
                    }
                    // Taken and cleared, so the next tap on share shows the options again.
                    SaveDialog saveDialog = saveOptions;
                    saveOptions = null;
                    // A size that does not parse falls back to 1.
                    String widthText = saveDialog.widthField.getText().toString();
                    int userSetWidth = 1;
                    try {
                        userSetWidth = Integer.parseInt(widthText);
                    } catch (Exception e) {}
                    String heightText = saveDialog.heightField.getText().toString();
                    int userSetHeight = 1;
                    try {
                        userSetHeight = Integer.parseInt(heightText);
                    } catch (Exception e) {}
                    // Format spinner position 1 means PNG; any other position means JPEG.
                    Bitmap.CompressFormat format = saveDialog.formatSpinner.getSelectedItemPosition() == 1
                            ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                    (progressDialog = new Dialog(this, R.style.DialogTheme)).setContentView(R.layout.tattoo_save_dialog_box);
                    // The progress dialog cannot be dismissed by the user; the save task ends it.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    // The default name is Tattoo_ followed by day, month, year and the time down
                    // to milliseconds, in US format so the digits do not depend on the locale.
                    String defaultName = "Tattoo_" + new SimpleDateFormat("dd_MM_yy_HH_mm_ss_SSS", Locale.US)
                            .format(new Date());
                    // With a FROM extra, the NAME extra's file name is reused, so the same project
                    // folder is written again. projectFileName returns null when NAME is missing.
                    String tattooName = getIntent().hasExtra("FROM")
                            ? projectFileName(getIntent().getStringExtra("NAME"), defaultName) : defaultName;
                    tattooFilePrefix = tattooName;
                    String path = TattooStorageUtils.storeToPackage(this, "Project Save") + "/" + tattooName;
                    File projectDir = new File(path);
                    // The old data.qc is deleted before SaveProjectTask writes the new one.
                    new File(projectDir, "data.qc").delete();
                    Bundle bundle = new Bundle();
                    saveObjectsState(bundle);
                    saveBackgroundState(bundle);
                    // The state is captured here on the main thread, while the canvas can be read;
                    // only the writing runs in the background.
                    ThreadHelper.runInBackground(new SaveProjectTask(this, bundle, tattooName, projectDir, userSetWidth,
                            userSetHeight, format, saveDialog, true, null));
                    return;
                }
            case R.id.action_undo:
                AppUtils.undo(this);
                return;
            case R.id.action_fullscreen:
                // Fullscreen is left through exit_fscreen, which is hidden again afterwards.
                exitFullscreenButton.performClick();
                return;
            default:
                return;
        }
    }

    /**
     * Same flow as loadStickerCategories, for the template list and its own shimmer, list and
     * state views.
     */
    public final void loadTemplateCategories() {
        if (AppUtils.isNetworkAvailable(this)) {
            templateShimmer.startShimmer();
            apiService = getRetrofit().create(TattooApiService.class);
            templateCall = apiService.searchTemplates("YOUR_API_KEY");
            templateCall.enqueue(new TemplateLoadCallback(this, true));
        } else {
            ShimmerFrameLayout shimmer = templateShimmer;
            if (shimmer.isShimmerVisible()) {
                shimmer.setVisibility(View.GONE);
                templateShimmer.stopShimmer();
            }
            templateList.setVisibility(View.GONE);
            templateNoDataLayout.setVisibility(View.GONE);
            if (templateNoInternetLayout.getVisibility() == View.GONE) {
                templateNoInternetLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes the newest entry whose histType is a text, shape or background action, skipping
     * newer entries of other types, then updates the history state. With entries text then another
     * type, the text entry is the one removed. onBackPressed uses it when back closes an option
     * panel.
     */
    public void removeLastHistoryAction() {
        HistoryManager history = historyManager;
        int index = history.entries.size();
        while (--index >= 0) {
            HistoryActionType type = (HistoryActionType) history.entries.get(index).getSerializable("histType");
            if (type == HistoryActionType.text_action || type == HistoryActionType.shape_action
                    || type == HistoryActionType.bg_action) {
                history.entries.remove(index);
                history.updateState();
                break;
            }
        }
    }

    /**
     * Handles the grid toolbar by view id; unknown ids do nothing.
     */
    public void gridOptionsClick(View view) {
        switch (view.getId()) {
            case R.id.grid_add_h:
                {
                    ZoomImageView grid = gridView;
                    // Adds a guide line and redraws the grid at once.
                    grid.horizontalGuides.addGuide();
                    grid.invalidate();
                    return;
                }
            case R.id.grid_add_v:
                {
                    ZoomImageView grid = gridView;
                    grid.verticalGuides.addGuide();
                    grid.invalidate();
                    return;
                }
            case R.id.grid_pos:
                {
                    LinearLayout layout = new LinearLayout(getApplicationContext());
                    layout.setBackgroundResource(R.drawable.rounded_gray_bg);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.START);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = params.topMargin = dpToPx(5);
                    params.leftMargin = params.rightMargin = dpToPx(16);
                    // The marker position is a fraction and the slider works in whole percent, so
                    // 0.375 shows as 37.
                    int percentage = (int) (gridView.getCurrentMarkerPosition() * 100.0F);
                    ValueRow label = new ValueRow(getApplicationContext(), getString(R.string.controls_position), true,
                            percentage, 2);
                    SliderView slider = new SliderView(getApplicationContext(), 0, 100, percentage);
                    label.setPadding(0, dpToPx(10), 0, 0);
                    layout.addView(label, params);
                    layout.addView(slider, params);
                    // The label follows the slider as it moves; GridPosConfirmListener applies the
                    // value only on OK.
                    slider.setNotifyValueChange(new GridPosChangeListener(this, label));
                    AlertDialog dialog = new AlertDialog.Builder(this).setView(layout)
                            .setPositiveButton(android.R.string.ok, new GridPosConfirmListener(this, slider))
                            .setNegativeButton(android.R.string.cancel, null).create();
                    dialog.setOnShowListener(new AlertButtonTintListener(this, dialog));
                    dialog.show();
                    return;
                }
            case R.id.grid_rem:
                {
                    ZoomImageView grid = gridView;
                    // Acts only while a guide is selected. If removal leaves no guide selected,
                    // the guides are reset to a quarter, half and three quarters and the grid is
                    // hidden. Otherwise it just redraws.
                    ZoomImageView.Guide selectedGuide = grid.selectedGuide;
                    if (selectedGuide != null) {
                        grid.guideSetOf(selectedGuide).removeGuide(grid.selectedGuide, true);
                        if (grid.selectedGuide == null) {
                            grid.setGridVisible(!grid.gridVisible);
                            grid.horizontalGuides.setPositions(0.25F, 0.5F, 0.75F);
                            grid.verticalGuides.setPositions(0.25F, 0.5F, 0.75F);
                            grid.setGridVisible(false);
                        } else {
                            grid.invalidate();
                        }
                    }
                    return;
                }
            case R.id.grid_reset:
                {
                    // The reset options come from a layout, which GuideConfirmListener reads when
                    // OK is pressed.
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.tattoo_grid_reset, null);
                    AlertDialog dialog = new AlertDialog.Builder(this).setView(layout)
                            .setPositiveButton(android.R.string.ok, new GuideConfirmListener(this, layout))
                            .setNegativeButton(android.R.string.cancel, null).create();
                    dialog.setOnShowListener(new DialogButtonTintListener(this, dialog));
                    dialog.show();
                    return;
                }
            case R.id.grid_settings:
                {
                    ZoomImageView grid = gridView;
                    // The XOR assignment flips settingsVisible and yields the new value. The
                    // listener is this activity, set in onCreate, and it shows or hides the
                    // settings row.
                    boolean visible = grid.settingsVisible ^= true;
                    ZoomImageView.GridSettingsListener listener = grid.controlsListener;
                    if (listener != null) {
                        ((TattooMainActivity) listener).onGridSettingsToggled(visible);
                    }
                    grid.invalidate();
                    return;
                }
            case R.id.grid_snap:
                {
                    ZoomImageView grid = gridView;
                    // Toggles snapping to the guides.
                    grid.setSnap(!grid.snapEnabled);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * The selection button toggles the layers holder between normal and selection mode, passes the
     * mode to every LayerView row, and shows delete, edit and merge only in selection mode. The
     * other buttons act on the selected references and show the no_selection toast when nothing is
     * selected.
     */
    public void layersSelectClick(View view) {
        if (view.getId() == R.id.layers_layout_selection) {
            TattooLayersHolder holder = layersHolder;
            holder.editable ^= true;
            for (int i = 0; i < holder.getChildCount(); i++) {
                if (holder.getChildAt(i) instanceof LayerView) {
                    ((LayerView) holder.getChildAt(i)).setSelectionMode(holder.editable);
                }
            }
            if (layersHolder.editable) {
                findViewById(R.id.layers_layout_delete).setVisibility(View.VISIBLE);
                findViewById(R.id.layers_layout_edit).setVisibility(View.VISIBLE);
                findViewById(R.id.layers_layout_merge).setVisibility(View.VISIBLE);
                ((ImageButton) findViewById(R.id.layers_layout_selection)).setImageResource(R.drawable.layers_select_done);
                return;
            }
            findViewById(R.id.layers_layout_delete).setVisibility(View.GONE);
            findViewById(R.id.layers_layout_edit).setVisibility(View.GONE);
            findViewById(R.id.layers_layout_merge).setVisibility(View.GONE);
            ((ImageButton) findViewById(R.id.layers_layout_selection)).setImageResource(R.drawable.layers_select_start);
            return;
        }
        ArrayList<String> selected = layersHolder.getSelectedReferences();
        if (selected.size() > 0) {
            switch (view.getId()) {
                case R.id.layers_layout_delete:
                    // The deletions form one batch.
                    historyManager.beginBatch();
                    canvasView.deleteLayers(selected);
                    historyManager.batching = false;
                    return;
                case R.id.layers_layout_edit:
                    {
                        // The edit options open in a focusable popup at the button's window
                        // position.
                        int[] coords = {0, 0};
                        view.getLocationInWindow(coords);
                        int left = coords[0];
                        int top = coords[1];
                        // The edits of a layer selection open in a popup at the button.
                        ViewGroup options = (ViewGroup) getLayoutInflater().inflate(R.layout.tattoo_layers_edit, null);
                        PopupWindow popup = new PopupWindow(options, ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        for (int i = 0; i < options.getChildCount(); i++) {
                            TattooOptionUi option = (TattooOptionUi) options.getChildAt(i);
                            option.setActionEvent(new View.OnClickListener() {
                                @Override
                                public void onClick(View optionView) {
                                    popup.dismiss();
                                    // Each option passes its optionKind to doAction with
                                    // EditType.multiple, which handles the option and then toggles
                                    // selection mode.
                                    doAction(option.optionKind, HistoryManager.EditType.multiple);
                                }
                            });
                        }
                        popup.showAtLocation(view, Gravity.NO_GRAVITY, left, top);
                        return;
                    }
                case R.id.layers_layout_merge:
                    // Merging needs at least two layers; a single selection shows the
                    // merge_one_object toast.
                    if (selected.size() > 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.confirm_operation));
                        builder.setMessage(getString(R.string.merge_layers));
                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                historyManager.beginBatch();
                                EditorModel canvas = canvasView;
                                ArrayList<String> layers = selected;
                                try {
                                    // Draws only the selected layers into a bitmap twice the
                                    // canvas size while the canvas is hidden, crops it to the
                                    // drawn content, and saves it to a cache file. The originals
                                    // are then deleted and the result is added as one layer at
                                    // half the bounds: content from 100,40 to 400,240 in the
                                    // doubled bitmap becomes a 150 by 100 layer at 50,20.
                                    Bitmap bitmap = Bitmap.createBitmap((int) (canvas.getWidth() * 2.0F),
                                            (int) (canvas.getHeight() * 2.0F), Bitmap.Config.ARGB_8888);
                                    Canvas drawCanvas = new Canvas(bitmap);
                                    drawCanvas.scale(2.0F, 2.0F);
                                    canvas.setVisibility(View.INVISIBLE);
                                    canvas.setRenderMode(true, 2.0F);
                                    // Only the selected layers are drawn, so the content bounds
                                    // cover just them.
                                    canvas.isolateLayers(layers, true);
                                    canvas.draw(drawCanvas);
                                    Rect bounds = AppUtils.findContentBounds(bitmap);
                                    // Bounds of -1 mean nothing visible was drawn. The throw sends
                                    // control to the cleanup and the error toast.
                                    if (bounds.right == -1 || bounds.left == -1 || bounds.top == -1
                                            || bounds.bottom == -1) {
                                        throw new Exception();
                                    }
                                    Bitmap merged = AppUtils.cropBitmap(bitmap, bounds);
                                    File file = GraphicsUtils.getCacheFile(canvas.getContext(),
                                            GraphicsUtils.appendRandomSuffix("drawingMerged"));
                                    if (!GraphicsUtils.saveBitmap(merged, file, 1)) {
                                        throw new Exception();
                                    }
                                    // The originals are deleted only after the merged file was
                                    // written, so a failed save keeps them.
                                    canvas.deleteLayers(layers);
                                    canvas.setRenderMode(false, 1.0F);
                                    canvas.isolateLayers(null, false);
                                    canvas.setVisibility(View.VISIBLE);
                                    canvas.addImage(3, new ImageSource(file.getPath()), false, bounds.left / 2.0F,
                                            bounds.top / 2.0F, bounds.width() / 2.0F, bounds.height() / 2.0F);
                                } catch (Throwable e) {
                                    // Catches Throwable, so an out-of-memory on the doubled bitmap
                                    // also restores normal rendering and shows the canvas again.
                                    canvas.setRenderMode(false, 1.0F);
                                    canvas.isolateLayers(null, false);
                                    canvas.setVisibility(View.VISIBLE);
                                    Toast.makeText(canvas.getContext(), R.string.error_merge, Toast.LENGTH_SHORT).show();
                                }
                                // The batch ends on both success and failure.
                                historyManager.batching = false;
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                negative.setTextColor(getResources().getColor(R.color.colorAccent));
                                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                positive.setTextColor(getResources().getColor(R.color.colorAccent));
                            }
                        });
                        dialog.show();
                        return;
                    }
                    showToast(getString(R.string.merge_one_object));
                    return;
                default:
                    return;
            }
        }
        Toast.makeText(getApplicationContext(), R.string.no_selection, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the editor: restores or cleans up state, wires the views, overlays, tools fragment
     * and ads, then loads a project once the layout has a size.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When onSaveInstanceState wrote the state to a private file, the bundle holds only that
        // file's name. The real bundle is read back through a Parcel before super.onCreate sees
        // it, and a failed read leaves savedInstanceState null, as on a fresh start.
        if (savedInstanceState != null) {
            String persistedName = savedInstanceState.getString("persistedState");
            if (persistedName != null) {
                savedInstanceState = null;
                try {
                    Parcel parcel = Parcel.obtain();
                    FileInputStream stream = openFileInput(persistedName);
                    int available = stream.available();
                    byte[] bytes = new byte[available];
                    stream.read(bytes);
                    stream.close();
                    // available() gives the size of the whole private file, which is then
                    // unmarshalled in one piece.
                    parcel.unmarshall(bytes, 0, available);
                    parcel.setDataPosition(0);
                    savedInstanceState = parcel.readBundle();
                    parcel.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Removes every private file, including the one just read, so files from earlier spills do
        // not pile up.
        String[] filesToRemove = fileList();
        for (String fileName : filesToRemove) {
            deleteFile(fileName);
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera target survives recreation, so a pending capture result can still be
            // read.
            cameraFile = (File) savedInstanceState.getSerializable("currPath");
        }
        exitedByUser = (preferencesHelper = new PreferenceHolder(getApplicationContext())).prefs
                .getBoolean("exitedByUser", true);
        // Cleared for this session; only the exit dialog sets it again, so after a crash the
        // autosaves are kept for recovery.
        preferencesHelper.prefs.edit().putBoolean("exitedByUser", false).apply();
        // A usable restored bundle takes priority. Otherwise, if the last session left through the
        // exit dialog, a background job deletes the folders that ValidDirFilter lists in default
        // and that DeletedPresetFilter lists in textstyles, plus the whole cache and autosave
        // folders. After a crash nothing is deleted.
        if (savedInstanceState != null && !savedInstanceState.getBoolean("invalidBundle")) {
            restoredBundle = savedInstanceState;
        } else if (exitedByUser) {
            ThreadHelper.runInBackground(new ThreadHelper.BackgroundTask() {
                @Override
                public void run() {
                    try {
                        String basePath = TattooStorageUtils.getStorageDirectory(TattooMainActivity.this, "assets")
                                .getAbsolutePath();
                        String defaultPath = basePath + "/Quotes/default";
                        String stylesPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Quotes/textstyles";
                        File cacheDir = new File(basePath + "/Quotes/.cache");
                        File defaultDir = new File(defaultPath);
                        File stylesDir = new File(stylesPath);
                        File autosaveDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Quotes/autosave");
                        String[] defaultFolders = defaultDir.list(new ValidDirFilter(TattooMainActivity.this, defaultPath));
                        if (defaultFolders != null) {
                            for (String folder : defaultFolders) {
                                deleteRecursive(new File(defaultPath + File.separator + folder));
                            }
                        }
                        String[] styleFolders = stylesDir.list(new DeletedPresetFilter(TattooMainActivity.this, stylesPath));
                        if (styleFolders != null) {
                            for (String folder : styleFolders) {
                                deleteRecursive(new File(stylesPath + File.separator + folder));
                            }
                        }
                        deleteRecursive(cacheDir);
                        deleteRecursive(autosaveDir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        getResources();
        // Runs the window in fullscreen before the layout is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tattoo_activity_main);
        // Ads are set up only for non-premium users; premium users never get rewardListener.
        if (!(premiumPrefs = new PremiumPrefs(this)).isPremium()) {
            adCallback = new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {}
            };
            // When the reward ad closes, the pro dialog is dismissed and the pending download
            // starts, chosen by pendingType.
            RewardListener listener = rewardListener = new RewardListener() {
                @Override
                public void onRewardAdDismissed() {
                    Dialog dialog = proDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (pendingType.equalsIgnoreCase("template")) {
                        templateTask = new TemplateDownloadTask(templateFiles);
                        templateTask.execute();
                    } else {
                        stickerTask = new StickerDownloadTask(pendingStickerUrl, pendingStickerWidth,
                                pendingStickerHeight);
                        stickerTask.execute();
                    }
                }
            };
            AppUtils.adRequest = new AdManagerAdRequest.Builder().build();
            // Loads the reward ad in advance, so RewardAdClickListener can show it later.
            RewardedAd.load(this, getString(R.string.reward_ad_id), AppUtils.adRequest,
                    new RewardAdLoadCallback(this, listener));
        }
        toolsPanel = findViewById(R.id.toolsPanel);
        topBar = findViewById(R.id.main_topBar);
        (exitFullscreenButton = findViewById(R.id.exit_fscreen)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View fadeInView;
                // Leaving fullscreen hides the exit button, resets the zoom and shows both bars.
                // Entering slides the top bar up, hides the tools, and zooms so the working area
                // fits the content panel: content 1080 by 2000 and a 900 by 1200 working area give
                // min(1.2, 1.667) = 1.2.
                if (fullscreen) {
                    exitFullscreenButton.animate().alpha(0.0F).setListener(null);
                    exitFullscreenButton.setVisibility(View.GONE);
                    zoomWidget.resetZoom(false);
                    topBar.setVisibility(View.VISIBLE);
                    topBar.animate().y(0.0F).alpha(1.0F).setListener(null);
                    toolsPanel.setVisibility(View.VISIBLE);
                    fadeInView = toolsPanel;
                } else {
                    topBar.animate().y(topBar.getHeight() * -1).alpha(0.0F).setDuration(150L).setListener(null);
                    exitFullscreenButton.setAlpha(0.0F);
                    exitFullscreenButton.setVisibility(View.VISIBLE);
                    toolsPanel.animate().alpha(0.0F).setListener(null);
                    topBar.setVisibility(View.GONE);
                    toolsPanel.setVisibility(View.GONE);
                    zoomWidget.setZoomLevel(Math.min((float) contentPanel.getWidth() / workingArea.getWidth(),
                            (float) contentPanel.getHeight() / workingArea.getHeight()));
                    fadeInView = exitFullscreenButton;
                }
                // Fades in whichever control remains: the tools panel when leaving, the exit
                // button when entering.
                fadeInView.animate().alpha(1.0F).setListener(null);
                fullscreen ^= true;
            }
        });
        contentPanel = findViewById(R.id.content);
        workingArea = findViewById(R.id.workingArea);
        canvasPanel = findViewById(R.id.previewPanel);
        previewView = findViewById(R.id.preview);
        backgroundHolder = findViewById(R.id.bg_holder);
        // One CropState is shared by backgroundInfo and the holder, so edits to either are seen by
        // both.
        CropState background = backgroundInfo = new CropState(1, 1, -1);
        backgroundHolder.setUsedImage(background);
        // The canvas is created in code and added to workingArea below, under the overlays.
        canvasView = new EditorModel(getApplicationContext());
        TattooZoomWidget widget = findViewById(R.id.zoom_widget);
        zoomWidget = widget;
        if (widget != null) {
            widget.setChild(workingArea);
        }
        // Undo starts disabled.
        setUndoEnabled(Boolean.FALSE);
        TattooZoomButton button = zoomButton = findViewById(R.id.zoom_button);
        // The zoom button is notified of zoom changes.
        zoomWidget.setNotifyOnChange(button);
        zoomButton.setZoomListener(new TattooZoomButton.ZoomListener() {
            @Override
            public void onZoomReset() {
                zoomWidget.resetZoom(false);
            }

            @Override
            public void onZoomToggled(boolean enabled) {
                zoomWidget.setZoomEnabled(enabled);
                ViewGroup info = findViewById(R.id.zoom_enable_info);
                info.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        });
        (canvasInfo = new ZoomController(workingArea, zoomWidget)).scrollView = findViewById(R.id.layers_holder_scroll);
        // The shared controller gets the canvas and background holder, which the size and export
        // code reads through it.
        ZoomController info = canvasInfo;
        info.overlay = canvasView;
        info.backgroundHolder = backgroundHolder;
        (layersHolder = findViewById(R.id.layers_holder)).setButtonsListener(this);
        // The layers holder is told of canvas layer changes.
        canvasView.setLayersListener(layersHolder);
        layersLayout = findViewById(R.id.layers_layout);
        ImageButton handle = findViewById(R.id.layers_layout_handle);
        layersHandle = handle;
        if (handle != null) {
            handle.setOnTouchListener(layersTouchListener);
        }
        // The real panel width replaces the default before the panel is first shown.
        layersWidth = getResources().getDimension(R.dimen.layers_layout_width);
        BezierView bezier = beziersView = new BezierView(getApplicationContext());
        // The bezier overlay follows zoom changes.
        zoomWidget.zoomListeners.add(bezier);
        shapeEditor = new ArrowView(getApplicationContext());
        (gridView = new ZoomImageView(getApplicationContext())).setControlsListener(this);
        gridView.setVisibility(View.GONE);
        // The grid view is reachable through the shared controller.
        canvasInfo.zoomView = gridView;
        blurEditor = new DrawingView(getApplicationContext(), Color.BLACK, 10);
        shapePerspectiveEditor = new PerspectiveView(getApplicationContext());
        colorPicker = new ColorPickerView(getApplicationContext());
        editedText = new ShapeEditView(getApplicationContext());
        beziersView.setVisibility(View.GONE);
        shapeEditor.setVisibility(View.GONE);
        blurEditor.setVisibility(View.GONE);
        editedText.setVisibility(View.GONE);
        // The overlays start hidden or empty, and closeOptionPanel resets them the same way.
        shapePerspectiveEditor.clearComponent();
        colorPicker.reset();
        // The add order sets the stacking: canvas at the bottom, then the editing overlays, then
        // the vignette and the grid on top.
        workingArea.addView(canvasView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        workingArea.addView(beziersView);
        workingArea.addView(shapeEditor);
        workingArea.addView(blurEditor);
        workingArea.addView(editedText);
        workingArea.addView(shapePerspectiveEditor);
        workingArea.addView(colorPicker);
        (vignetteEffect = new VignetteEffect(getApplicationContext())).setVisibility(View.GONE);
        noiseEffect = findViewById(R.id.noise);
        stripesEffect = findViewById(R.id.stripes);
        // Created on the main thread, so the autosave runnable runs there.
        handler = new Handler();
        workingArea.addView(vignetteEffect, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        workingArea.addView(gridView);
        // Any tools or option fragment the framework recreated is removed, and a fresh tools
        // fragment is added that carries the saved tab.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        toolsFragment = new ControlsHolderFragment();
        Bundle arguments = new Bundle(1);
        if (savedInstanceState != null) {
            arguments.putInt("currTab", savedInstanceState.getInt("currTab"));
        }
        toolsFragment.setArguments(arguments);
        ControlsHolderFragment oldTools = (ControlsHolderFragment) fragmentManager.findFragmentByTag("fragment_tools");
        OptionEditFragment oldOptions = (OptionEditFragment) fragmentManager.findFragmentByTag("option_expand");
        if (oldTools != null) {
            transaction.remove(oldTools);
        }
        if (oldOptions != null) {
            transaction.remove(oldOptions);
        }
        transaction.add(R.id.toolsPanel, toolsFragment, "fragment_tools");
        try {
            // Allows state loss so a commit after the state was saved does not throw.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The background listener forwards background mode changes to the tools fragment.
        backgroundInfo.listener = new CropStateListener();
        canvasView.setSelectionListener(this);
        // Posted so canvasPanel has its size before restoreState or loadProject sizes the working
        // area. On a fresh start, the folder that holds json_path is loaded, with confirmation.
        contentPanel.post(new Runnable() {
            @Override
            public void run() {
                hideThemeBrowseControls();
                // A recreated editor shows the state it saved, not the file it was opened with.
                if (restoredBundle != null) {
                    restoreState(restoredBundle);
                    updateCanvas(false);
                    return;
                }
                String jsonPath = getIntent().getStringExtra("json_path");
                String parent = new File(jsonPath).getParent();
                loadProject(parent, true);
            }
        });
        // Returns false, so the touch goes on to the content while the panel closes.
        findViewById(R.id.content_sub).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (layersPending) {
                    showLayersPanel(false);
                }
                return false;
            }
        });
        ((ImageView) findViewById(R.id.action_bg_change)).setSelected(true);
    }

    /**
     * Since API 24 the full state goes into a separate bundle, which is marshalled into a private
     * file named by six random characters; outState carries only that name under persistedState.
     * On older versions the state goes straight into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle tempOutState;
        if (Build.VERSION.SDK_INT >= 24) {
            tempOutState = new Bundle();
        } else {
            tempOutState = outState;
        }
        // The open project is what a recreated editor gets back.
        restoredBundle = new Bundle();
        // Built from the live canvas, so the recreated editor sees the project as it is now.
        saveObjectsState(restoredBundle);
        saveBackgroundState(restoredBundle);
        restoredBundle.putSerializable("currPath", cameraFile);
        Bundle restored = restoredBundle;
        if (restored != null) {
            tempOutState.putAll(restored);
        } else {
            // invalidBundle tells onCreate to ignore the saved state.
            tempOutState.putBoolean("invalidBundle", true);
        }
        if (tempOutState != outState) {
            // Older spill files are removed first, so at most one remains.
            String[] filesToRemove = fileList();
            for (String fileName : filesToRemove) {
                deleteFile(fileName);
            }
            String persistedName = GraphicsUtils.randomAlphanumeric(6);
            Parcel parcel = Parcel.obtain();
            parcel.writeBundle(tempOutState);
            try {
                FileOutputStream stream = openFileOutput(persistedName, MODE_PRIVATE);
                stream.write(parcel.marshall());
                stream.flush();
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            parcel.recycle();
            outState.putString("persistedState", persistedName);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Dispatches action codes from buttons, panels and dialogs. Background edits are recorded
     * first. Then global codes are handled, then codes for a selected shape and for a selected
     * text, each section checking its own selection. Codes that open an option panel pass
     * componentType through to openOptionPanel.
     */
    public void doAction(int actionId, HistoryManager.EditType componentType) {
        Log.e("MainActivityTag", " 222 doActionFor i :: " + actionId + " --- componentType ::" + componentType);
        // onBackPressed reads this code to decide whether back asks before stopping.
        lastActionCode = actionId;
        // A background edit is stored as one history entry holding the whole background bundle
        // from before the change.
        if (componentType == HistoryManager.EditType.bg) {
            Bundle bundle = new Bundle();
            saveBackgroundState(bundle);
            historyManager.record(bundle, HistoryActionType.bg_action, "");
        }
        // Code 77 lists the autosave folders newest first. Their names are Unix seconds of equal
        // length, so a reverse string sort is also a time sort. Each one is shown as a medium date
        // and time.
        if (actionId == 77) {
            String autosavePath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Quotes/autosave";
            String[] autosaves = new File(autosavePath).list(new ValidDirFilter(this, autosavePath));
            if (autosaves != null && autosaves.length != 0) {
                Arrays.sort(autosaves, Collections.reverseOrder());
                String[] labels = new String[autosaves.length];
                for (int i = 0; i < autosaves.length; i++) {
                    // The folder name is in seconds; times 1000 gives the milliseconds Date
                    // expects.
                    long time = Long.parseLong(autosaves[i]) * 1000L;
                    labels[i] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault())
                            .format(new Date(time));
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.available_autosaves);
                // RecoverConfirmListener gets the sorted names, so a tapped position maps to its
                // folder.
                builder.setItems(labels, new RecoverConfirmListener(this, autosavePath, autosaves, builder));
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new AccentButtonsShowListener(this, dialog));
                dialog.show();
            } else {
                showToast(getString(R.string.no_autosave));
            }
        } else if (actionId == 75) {
            getSupportFragmentManager();
            // Code 75 opens the presets dialog; code 76 imports a project after storage permission
            // is granted.
            PresetSelectCallback callback = new PresetSelectCallback(this, false);
            new PresetsDialog(this, false, callback).show();
        } else if (actionId == 76) {
            requestStoragePermission(new ImportProjectRunnable(this));
        }
        // From the layers selection: codes 71 and 72 call selectLayers with false and true, and
        // other codes open the option panel with null references. The selection button is then
        // clicked, which toggles selection mode.
        if (componentType == HistoryManager.EditType.multiple) {
            if (actionId == 71) {
                canvasView.selectLayers(null, false);
            } else if (actionId == 72) {
                canvasView.selectLayers(null, true);
            } else {
                openOptionPanel(actionId, componentType, null);
            }
            findViewById(R.id.layers_layout_selection).performClick();
        }
        // Code 1 adds a new text layer in the background's contrast colour near the container
        // centre, 100 px left of it. It selects the layer and records the addition in history.
        if (actionId == 1) {
            EditorModel canvas = canvasView;
            int contrastColor = backgroundHolder.getContrastColor();
            canvas.textCounter++;
            String reference = EditorModel.generateReference(5);
            Context context = canvas.getContext();
            TextLayer text = new TextLayer(context, contrastColor, reference);
            canvas.texts.put(canvas.textCounter, text);
            text.layerId = canvas.textCounter;
            canvas.selectShape(-1);
            canvas.selectText(canvas.textCounter);
            text.setTouchEventListener(canvas);
            text.setTouchEventListenerNew(canvas);
            text.setX(canvasInfo.getContainerWidth() / 2.0F - 100.0F);
            text.setY(canvasInfo.getContainerHeight() / 2.0F - 1.0F);
            canvas.addView(text);
            EditorModel.ActivityCallbacks callbacks = canvas.activityCallbacks;
            if (callbacks != null) {
                ((TattooMainActivity) callbacks).historyManager.recordAdd(reference, HistoryManager.EditType.text);
            }
        } else {
            if (actionId == 40 || actionId == 41 || actionId == 42 || actionId == 53 || actionId == 54
                    || actionId == 55 || actionId == 56) {
                openOptionPanel(actionId, componentType, null);
            } else if (actionId == 39) {
                // Code 39 turns the background by 90 degrees and swaps the stored size: 1080 by
                // 1920 at 270 becomes 1920 by 1080 at 0. updateCanvas(true) then refits the
                // working area.
                CropState background = backgroundInfo;
                background.rotation = (background.rotation + 90) % 360;
                int width = background.imageWidth;
                background.imageWidth = background.imageHeight;
                background.imageHeight = width;
                updateCanvas(true);
            } else if (actionId == 66) {
                // Code 66 crops the background. With a forced size, the crop dialog's lock is
                // applied after its view is laid out and the lock button shows as selected.
                // MainGradientListener receives the result.
                ImageSource source = backgroundInfo.getSource();
                RectF cropRect = new RectF(backgroundInfo.cropRect);
                CropState background = backgroundInfo;
                CropDialog crop = new CropDialog(this, source, cropRect, background.rotation, background.cropped,
                        true, background.flipped, background.locked, false);
                if (backgroundInfo.userSized) {
                    View root = crop.dialogView;
                    if (root != null) {
                        root.post(new LockTask(crop, true));
                        crop.lockButton.setSelected(true);
                    }
                }
                crop.callback = new MainGradientListener(this);
                crop.show();
            } else if (actionId == 33 || actionId == 43) {
                openOptionPanel(actionId, componentType, null);
            } else if (actionId == 58) {
                // Code 58 resets the background's fill mode and redraws it.
                backgroundInfo.setFillMode(0);
                refreshBackground();
            } else if (actionId == -30 || actionId == -60 || actionId == -82 || actionId == -84) {
                openOptionPanel(actionId, componentType, null);
            } else if (actionId == 31) {
                pickGalleryImage(13);
            } else if (actionId == 65) {
                // Code 65 offers the output size. A forced size uses cropWidth and cropHeight.
                // Otherwise the background's aspect is scaled so the longer side is
                // ImageLimits.maxSide, so a 1080 by 1920 background gives maxSide * 1080 / 1920 by
                // maxSide.
                CropState background = backgroundInfo;
                int width = background.cropWidth;
                int height = background.cropHeight;
                if (!background.userSized) {
                    int imageWidth = background.imageWidth;
                    int imageHeight = background.imageHeight;
                    height = (int) ((float) (ImageLimits.maxSide * imageHeight) / Math.max(imageWidth, imageHeight));
                    width = (int) ((float) (ImageLimits.maxSide * imageWidth) / Math.max(imageWidth, imageHeight));
                }
                TattooBackgroundImageHolder holder = canvasInfo.backgroundHolder;
                if (holder != null) {
                    holder.getCurrentBitmap();
                }
                ImageSizeCallback callback = new ImageSizeCallback(this);
                new ImageSizeDialog(this, width, height, callback).show();
            } else if (actionId == 32) {
                // Code 32 asks for camera and storage permission and then runs CameraRunnable.
                CameraRunnable cameraRunnable = new CameraRunnable(this);
                new TattooTedPermission(this).setPermissionListener(new PermissionResultListener(this, cameraRunnable))
                        .setDeniedMessage(R.string.denied_message_)
                        .setPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE").check();
            } else if (actionId == 2) {
                // Code 2 opens the quote browser with the legacy request 12, which
                // onActivityResult handles.
                Intent intent = new Intent(this, TattooQuotesBrowser.class);
                startActivityForResult(intent, 12);
                quoteBrowserOpen ^= true;
            } else if (actionId == 29) {
                pickGalleryImage(20);
            }
            EditorModel canvas = canvasView;
            int shapeId = canvas.selectedShapeId;
            // The shape section runs only while a shape is selected.
            if (shapeId != -1) {
                // The listed codes open the option panel. Code 22 joins them only for shape type
                // 1, where it reopens the sticker picker instead. On shape type 2, code 22 picks a
                // replacement image through request 21.
                boolean forwardToPanel = actionId == 38 || actionId == 25 || actionId == 46 || actionId == 63
                        || actionId == 61 || actionId == 27 || actionId == 62 || actionId == 35 || actionId == 52
                        || actionId == 85 || actionId == 36 || actionId == 57 || actionId == 91 || actionId == 59
                        || actionId == 37 || actionId == -83
                        || (actionId == 22 && canvas.shapes.get(shapeId).getShapeType() == 1);
                if (forwardToPanel) {
                    if (actionId == 22) {
                        showStickerPicker(22);
                    } else {
                        openOptionPanel(actionId, componentType, null);
                    }
                } else if (actionId == 51) {
                    openOptionPanel(actionId, componentType, null);
                } else if (actionId == 22 && canvasView.shapes.get(canvasView.selectedShapeId).getShapeType() == 2) {
                    pickGalleryImage(21);
                } else if (actionId == -88 && canvasView.shapes.get(canvasView.selectedShapeId).getShapeType() == 4) {
                    // Code -88 on shape type 4 gives the bezier overlay the shape and opens panel
                    // -82. On any other shape, -88 opens panel -88.
                    beziersView.savedHost = canvasView.getCurrentShape();
                    openOptionPanel(-82, componentType, null);
                } else if (actionId == -88) {
                    // On any other shape the curves become its clip mask.
                    openOptionPanel(-88, componentType, null);
                } else if (actionId == -90 && canvasView.getCurrentShape().getShapeType() == 6) {
                    // Codes -90 and -89 open their editors only on shape types 6 and 5, storing
                    // the shape as the editor's target first.
                    shapeEditor.savedState = canvasView.getCurrentShape();
                    openOptionPanel(-84, componentType, null);
                } else if (actionId == -89 && canvasView.getCurrentShape().getShapeType() == 5) {
                    editedText.host = canvasView.getCurrentShape();
                    openOptionPanel(-60, componentType, null);
                } else if (actionId == 67) {
                    cropCurrentShape();
                } else if (actionId == 23) {
                    // Code 23 removes the selected layer and refreshes the shape tab.
                    canvasView.removeSelected();
                    if (toolsFragment != null) {
                        toolsFragment.refreshShapeTab();
                    }
                } else if (actionId == 24) {
                    // Code 24 copies the selected shape from its saved state under a new id and
                    // reference, selects it, places it at the zoom widget's view origin (or at 0,0
                    // without a widget), and records the addition.
                    EditorModel model = canvasView;
                    model.shapeCounter++;
                    String reference = EditorModel.generateReference(5);
                    Context context = model.getContext();
                    Bundle state = model.shapes.get(model.selectedShapeId).saveState();
                    ImageShapeView copy = new ImageShapeView(context, state, true, reference);
                    model.shapes.put(model.shapeCounter, copy);
                    copy.layerId = model.shapeCounter;
                    model.selectText(-1);
                    model.selectShape(model.shapeCounter);
                    copy.setTouchEventListener(model);
                    copy.setTouchEventListenerNew(model);
                    TattooZoomWidget zoom = canvasInfo.zoomWidget;
                    PointF viewOrigin;
                    if (zoom != null) {
                        viewOrigin = zoom.getViewOrigin();
                    } else {
                        viewOrigin = new PointF(0.0F, 0.0F);
                    }
                    copy.setX(viewOrigin.x);
                    copy.setY(viewOrigin.y);
                    model.addView(copy);
                    EditorModel.ActivityCallbacks callbacks = model.activityCallbacks;
                    if (callbacks != null) {
                        ((TattooMainActivity) callbacks).historyManager.recordAdd(reference, HistoryManager.EditType.shape);
                    }
                } else if (actionId == 28) {
                    // Code 28 brings the shape to the front and updates the layer list's order.
                    EditorModel model = canvasView;
                    ImageShapeView shape = model.shapes.get(model.selectedShapeId);
                    if (model.activityCallbacks != null) {
                        String reference = shape.shapeReference;
                        model.indexOfChild(shape);
                    }
                    shape.bringToFront();
                    EditorModel.LayersListener layersListener = model.layersListener;
                    if (layersListener != null) {
                        ((TattooLayersHolder) layersListener).updateLayerPositions(true);
                    }
                    model.invalidate();
                } else if (actionId == 45) {
                    // Code 45 aligns the selected shape.
                    canvasView.alignSelectedShape();
                } else if (actionId == 81) {
                    // Code 81 opens the erase dialog on the shape's masks and current bitmap.
                    ShapeStack masks = canvasView.getCurrentShape().getBmpPathMasks();
                    Bitmap currBitmap = canvasView.getCurrentShape().getCurrBitmap();
                    TattooEditorHost callback = new TattooEditorHost(this);
                    new EraseDialog(this, masks, currBitmap, callback).show();
                }
            }
            // The text section runs only while a text is selected.
            EditorModel model = canvasView;
            int textId = model.selectedTextId;
            if (textId != -1) {
                AlertDialog dialog;
                // Code 3 edits the text, 0 deletes it, and 8 opens the font dialog with the text
                // as sample and its current font spans.
                if (actionId == 3) {
                    String text = canvasView.texts.get(canvasView.selectedTextId).text;
                    ActivityHolder callback = new ActivityHolder(this);
                    dialog = new TextEditorDialog(this, text, callback);
                    dialog.show();
                } else if (actionId == 0) {
                    model.removeSelected();
                } else if (actionId == 8) {
                    FontDialogFragment fontDialog = new FontDialogFragment();
                    String text = canvasView.texts.get(canvasView.selectedTextId).text;
                    SpanSet font = canvasView.texts.get(canvasView.selectedTextId).getFonts();
                    fontDialog.sampleText = text;
                    fontDialog.fonts = font;
                    fontDialog.listener = new FontChangeListener(this);
                    fontDialog.show(getSupportFragmentManager(), "item_font_dialog");
                } else if (actionId == 14) {
                    // Code 14 duplicates the text the same way code 24 duplicates a shape.
                    model.textCounter++;
                    String reference = EditorModel.generateReference(5);
                    Context context = model.getContext();
                    Bundle state = model.texts.get(model.selectedTextId).toBundle();
                    TextLayer copy = new TextLayer(context, state, true, reference);
                    model.texts.put(model.textCounter, copy);
                    copy.layerId = model.textCounter;
                    model.selectShape(-1);
                    model.selectText(model.textCounter);
                    copy.setTouchEventListener(model);
                    copy.setTouchEventListenerNew(model);
                    TattooZoomWidget zoom = canvasInfo.zoomWidget;
                    PointF viewOrigin;
                    if (zoom != null) {
                        viewOrigin = zoom.getViewOrigin();
                    } else {
                        viewOrigin = new PointF(0.0F, 0.0F);
                    }
                    copy.setX(viewOrigin.x);
                    copy.setY(viewOrigin.y);
                    model.addView(copy);
                    EditorModel.ActivityCallbacks callbacks = model.activityCallbacks;
                    if (callbacks != null) {
                        ((TattooMainActivity) callbacks).historyManager.recordAdd(reference, HistoryManager.EditType.text);
                    }
                } else if (actionId == 26) {
                    // Code 26 brings the text to the front and updates the layer list's order.
                    TextLayer text = model.texts.get(textId);
                    if (model.activityCallbacks != null) {
                        String reference = text.textReference;
                        model.indexOfChild(text);
                    }
                    text.bringToFront();
                    EditorModel.LayersListener layersListener = model.layersListener;
                    if (layersListener != null) {
                        ((TattooLayersHolder) layersListener).updateLayerPositions(true);
                    }
                    model.invalidate();
                } else if (actionId == 44) {
                    model.alignSelectedText();
                } else if (actionId == 5 || actionId == 6 || actionId == 4 || actionId == 49 || actionId == 50
                        || actionId == 7 || actionId == 9 || actionId == 10 || actionId == 20 || actionId == 11
                        || actionId == 12 || actionId == 13 || actionId == 47 || actionId == 92 || actionId == 48
                        || actionId == 64 || actionId == 15 || actionId == -16 || actionId == 17 || actionId == 18
                        || actionId == 19 || actionId == 86 || actionId == 36 || actionId == 37) {
                    // These codes open the text's option panel. Code 78 does nothing here.
                    openOptionPanel(actionId, componentType, null);
                } else if (actionId != 78) {
                    // Code 80 asks before saving the text's style; code 79 opens the saved text
                    // styles dialog.
                    if (actionId == 80) {
                        TextLayer currentText = model.getCurrentText();
                        if (currentText != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.confirm_operation);
                            builder.setMessage(R.string.save_text_style);
                            builder.setNegativeButton(android.R.string.cancel, null);
                            builder.setPositiveButton(android.R.string.yes, new SaveTemplateClickListener(this, currentText));
                            AlertDialog styleDialog = builder.create();
                            styleDialog.setOnShowListener(new AccentButtonShowListener(this, styleDialog));
                            styleDialog.show();
                        }
                    } else if (actionId == 79) {
                        ActivityHost callback = new ActivityHost(this);
                        dialog = new TextStylesDialog(this, callback);
                        dialog.show();
                    }
                }
            }
            // Negative codes hide the top bar's children and other codes show them. Code 1 returns
            // before this line.
            setTopBarVisible(actionId >= 0);
        }
    }

    /**
     * Returns the editor to its normal tools. The selected layer's rotation and resize listeners
     * are detached, and each editing overlay is hidden and emptied. The option fragment is popped
     * and removed, any tracked option fragments still attached are removed, the tools fragment is
     * shown, and the layers panel and top bar are restored if they were pushed aside.
     */
    public void closeOptionPanel() {
        ((LinearLayout) findViewById(R.id.toolsPanel)).setBackgroundColor(getResources().getColor(R.color.screen_bg));
        // The selected layer stops reporting rotation and resize to the closed panel.
        if (canvasView.getSelectedComponent() != null) {
            SnapRotationView selectedComponent = canvasView.getSelectedComponent();
            selectedComponent.rotationListener = null;
            selectedComponent.resizeListener = null;
        }
        beziersView.setVisibility(View.GONE);
        beziersView.clearAll();
        shapeEditor.setVisibility(View.GONE);
        ArrowView editor = shapeEditor;
        ImageShapeView editedShape = editor.savedState;
        if (editedShape != null) {
            // Shapes whose rotation was frozen for editing get it back.
            editedShape.resetRotationFreeze();
        }
        editor.savedState = null;
        editor.listener = null;
        blurEditor.setVisibility(View.GONE);
        DrawingView drawing = blurEditor;
        // Strokes are cleared only when there are some, to avoid a needless redraw.
        if (!drawing.strokes.isEmpty()) {
            drawing.strokes.clear();
            drawing.invalidate();
        }
        editedText.setVisibility(View.GONE);
        ShapeEditView mask = editedText;
        mask.listener = null;
        mask.target = null;
        ImageShapeView maskedShape = mask.host;
        if (maskedShape != null) {
            maskedShape.resetRotationFreeze();
        }
        mask.host = null;
        shapePerspectiveEditor.clearComponent();
        colorPicker.reset();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        try {
            // Pops the option panel's back stack entry at once, before the transaction below.
            fragmentManager.popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Fragment tools = (ControlsHolderFragment) fragmentManager.findFragmentByTag("fragment_tools");
        if (tools != null) {
            transaction.show(tools);
        }
        OptionEditFragment options = (OptionEditFragment) fragmentManager.findFragmentByTag("option_expand");
        if (options != null) {
            transaction.remove(options);
        }
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentManager fragmentManager2 = getSupportFragmentManager();
        FragmentTransaction transaction2 = fragmentManager2.beginTransaction();
        // A second transaction removes any tracked option fragment still attached, then the list
        // is cleared.
        for (WeakReference<Fragment> reference : optionFragmentRefs) {
            Fragment fragment = reference.get();
            if (fragment != null) {
                transaction2.remove(fragment);
            }
        }
        try {
            transaction2.commitAllowingStateLoss();
        } catch (Exception e) {}
        optionFragmentRefs.clear();
        // Slides the dimmed layers panel back to full view.
        if (layersOpen) {
            restoreLayersPanel();
        }
        if (chromeHidden) {
            setTopBarVisible(true);
        }
    }

    /**
     * Resets the layers panel to normal mode with the delete, edit and merge buttons hidden.
     * Showing places it off-screen and transparent, rebuilds the rows, and animates it to x 0 and
     * alpha 1. Hiding animates it back off-screen, and HideOnAnimationEndListener finishes the
     * hide.
     */
    public void showLayersPanel(boolean show) {
        findViewById(R.id.action_layers).setSelected(show);
        findViewById(R.id.layers_layout_delete).setVisibility(View.GONE);
        findViewById(R.id.layers_layout_edit).setVisibility(View.GONE);
        findViewById(R.id.layers_layout_merge).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.layers_layout_selection)).setImageResource(R.drawable.layers_select_start);
        if (show) {
            layersLayout.setX(layersWidth * -1.0F);
            layersLayout.setAlpha(0.0F);
            layersLayout.setVisibility(View.VISIBLE);
            TattooLayersHolder holder = layersHolder;
            holder.editable = false;
            holder.panelVisible = true;
            holder.rebuildLayers();
            restoreLayersPanel();
            return;
        }
        layersLayout.animate().x(layersWidth * -1.0F).setDuration(200L).alpha(0.0F)
                .setListener(new HideOnAnimationEndListener(this)).start();
    }

    public final void openOptionPanel(int actionId, HistoryManager.EditType componentType, ArrayList<String> references) {
        ((LinearLayout) findViewById(R.id.toolsPanel)).setBackgroundColor(Color.parseColor("#2C2C2C"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Sets enter, exit, pop-enter and pop-exit animations for the panel.
        transaction.setCustomAnimations(R.anim.tattoo_enter, R.anim.tattoo_exit, R.anim.tattoo_popenter,
                R.anim.tattoo_popexit);
        // An open panel is closed first, so only one option panel is open at a time.
        if ((OptionEditFragment) fragmentManager.findFragmentByTag("option_expand") != null) {
            closeOptionPanel();
        }
        // The tools fragment is hidden, not removed, so closeOptionPanel can show it again.
        Fragment tools = (ControlsHolderFragment) fragmentManager.findFragmentByTag("fragment_tools");
        if (tools != null) {
            transaction.hide(tools);
        }
        Fragment options = new OptionEditFragment();
        Bundle arguments = new Bundle(2);
        arguments.putInt("editFor", actionId);
        arguments.putSerializable("type", componentType);
        // references may be null. The fragment reads the action from editFor and the component
        // type from type.
        arguments.putStringArrayList("references", references);
        options.setArguments(arguments);
        // Tracked weakly so closeOptionPanel can remove it later.
        optionFragmentRefs.add(new WeakReference<>(options));
        transaction.add(R.id.toolsPanel, options, "option_expand");
        // On the back stack, so onBackPressed sees a count above 0 while a panel is open.
        transaction.addToBackStack(null);
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A visible layers panel is pushed left until only its handle shows and dimmed to half
        // alpha. layersOpen tells closeOptionPanel to slide it back.
        if (layersLayout.getVisibility() == View.VISIBLE) {
            layersLayout.animate().x((layersWidth - layersHandle.getWidth()) * -1.0F).setDuration(200L).alpha(0.5F)
                    .setListener(null).start();
            layersOpen = true;
        }
    }

    /**
     * Returns null when the file is missing. A read or parse error is logged and leaves json null,
     * which goes to the converter; any exception from the converter also ends in null.
     */
    public Bundle readBundleFromJson(String jsonPath) {
        FileInputStream stream;
        try {
            stream = new FileInputStream(jsonPath);
        } catch (FileNotFoundException e) {
            return null;
        }
        JSONObject json;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer content = new StringBuffer();
            char[] buffer = new char[1024];
            // Reads in 1024-character chunks until read returns 0 or less.
            while (true) {
                int read = reader.read(buffer);
                if (read <= 0) {
                    break;
                }
                content.append(buffer, 0, read);
            }
            json = new JSONObject(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        Bundle bundle = null;
        try {
            bundle = BundleJsonConverter.toBundle(json);
        } catch (Exception e) {
        }
        return bundle;
    }

    /**
     * Built on first use and then reused. Logging is off, Gson parses the replies, and callbacks
     * run on the main executor, so the Call callbacks can touch views.
     */
    public Retrofit getRetrofit() {
        if (retrofitClient == null) {
            httpLogging = new HttpLoggingInterceptor();
            httpLogging.setLevel(HttpLoggingInterceptor.Level.NONE);
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(httpLogging);
            httpClient = clientBuilder.build();
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.client(httpClient);
            builder.baseUrl(TattooApiService.baseUrl("https://templates.example"));
            builder.callbackExecutor(ContextCompat.getMainExecutor(this));
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofitClient = builder.build();
        }
        return retrofitClient;
    }

    /**
     * Keeps only the last path part of name. a/b/c.qc gives c.qc, while an empty part, . or ..
     * gives the fallback. A null name returns null.
     */
    private static String projectFileName(String name, String fallback) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return fallback;
        }
        return base;
    }

    /**
     * Deletes the children depth-first, then the folder or file itself. It stops and returns false
     * at the first child that fails, and returns false for null.
     */
    public static boolean deleteRecursive(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            for (String child : file.list()) {
                if (!deleteRecursive(new File(file, child))) {
                    return false;
                }
            }
        }
        if (file != null) {
            return file.delete();
        }
        return false;
    }

    /**
     * Clears layersOpen, and slides the panel fully in only when it is visible.
     */
    public void restoreLayersPanel() {
        layersOpen = false;
        if (layersLayout.getVisibility() == View.VISIBLE) {
            layersLayout.animate().x(0.0F).alpha(1.0F).setDuration(200L).setListener(null).start();
        }
    }

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for storage permission, then starts a GET_CONTENT pick for images. Request 12 uses the
     * quote launcher; 13, 16, 19, 20, 21 and 45 use their own launchers; any other code launches
     * nothing. Request 45 also needs a selected shape.
     */
    public void pickGalleryImage(int requestCode) {
        requestStoragePermission(new Runnable() {
            @Override
            public void run() {
                Log.e("MainActivityTag", "doPickGalleryImage : " + requestCode);
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                // After request 12 is launched, the chain below reaches no launcher for 12 and
                // returns.
                if (requestCode == 12) {
                    pickFromGalleryLauncher.launch(intent, null);
                }
                ActivityResultLauncher<Intent> launcher;
                if (requestCode == 13) {
                    launcher = pickStickerLauncher;
                } else if (requestCode != 16) {
                    if (requestCode != 45) {
                        if (requestCode == 19) {
                            launcher = pickMaskLauncher;
                        } else if (requestCode != 20) {
                            if (requestCode != 21) {
                                return;
                            }
                            launcher = pickShapeLauncher;
                        } else {
                            launcher = pickPhotoLauncher;
                        }
                    } else {
                        if (canvasView.selectedShapeId == -1) {
                            return;
                        }
                        launcher = pickTextureLauncher;
                    }
                } else {
                    launcher = cameraLauncher;
                }
                launcher.launch(intent, null);
            }
        });
    }

    /**
     * Records the shape's current state under its reference; a null shape is ignored.
     */
    public void recordShapeHistory(ImageShapeView shape) {
        if (shape != null) {
            historyManager.record(shape.saveState(), HistoryActionType.shape_action, shape.shapeReference);
        }
    }

    /**
     * Records the text's current state under its reference; a null text is ignored.
     */
    public void recordTextHistory(TextLayer text) {
        if (text != null) {
            historyManager.record(text.toBundle(), HistoryActionType.text_action, text.textReference);
        }
    }

    /**
     * Saves the current project under Project Save/name. The old data.qc is deleted and the state
     * captured on this thread, then the file is written in the background. The thumbnail is
     * written only when that succeeds, the folder is deleted when it fails, and an error toast
     * follows a failure.
     */
    public void saveProject(String name) {
        File projectDir = new File(TattooStorageUtils.storeToPackage(this, "Project Save") + "/" + name);
        new File(projectDir, "data.qc").delete();
        Bundle bundle = new Bundle();
        saveObjectsState(bundle);
        saveBackgroundState(bundle);
        ThreadHelper.runInBackground(new ThreadHelper.BackgroundTask() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    writeProjectFile(bundle, name);
                    saved = true;
                } catch (Exception e) {}
                // The thumbnail is only stored when the project file was written; otherwise the
                // folder is removed.
                if (saved) ThreadHelper.runOnMainThread(new ThreadHelper.MainThreadTask() {
                    @Override
                    public void run() {
                        // The canvas is invalidated before the thumbnail is drawn from it.
                        canvasView.invalidate();
                        try {
                            FileOutputStream thumbStream = new FileOutputStream(new File(new File(
                                    TattooStorageUtils.storeToPackage(TattooMainActivity.this, "Project Save") + "/"
                                            + name), "thumb"));
                            try {
                                // The thumbnail is stored as a JPEG at quality 100 in a file named
                                // thumb in the project folder.
                                createThumbnail().compress(Bitmap.CompressFormat.JPEG, 100, thumbStream);
                            } finally {
                                thumbStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // A failed write deletes the whole project folder, including files copied into
                // res.
                if (!saved) {
                    deleteRecursive(projectDir);
                }
                boolean success = saved;
                ThreadHelper.runOnMainThread(new ThreadHelper.MainThreadTask() {
                    @Override
                    public void run() {
                        // Both outcomes hide the theme browse controls and refresh the canvas
                        // after the next layout.
                        if (getApplicationContext() != null) {
                            if (!success) {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_saving),
                                        Toast.LENGTH_SHORT).show();
                            }
                            hideThemeBrowseControls();
                            workingArea.post(new Runnable() {
                                @Override
                                public void run() {
                                    canvasView.refreshCanvas();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * fixBundlePaths in persist mode copies local images and fonts into the project's res folder,
     * so the saved data.qc refers to files inside the project. A write error is logged and thrown
     * as a JSONException.
     */
    public void writeProjectFile(Bundle bundle, String name) throws JSONException {
        File root = new File(TattooStorageUtils.storeToPackage(this, "Project Save") + "/" + name);
        File dataFile = new File(TattooStorageUtils.storeToPackage(this, "Project Save") + "/" + name + "/data.qc");
        new File(TattooStorageUtils.storeToPackage(this, "Project Save") + "/" + name + "/res");
        // Creates the project folder before anything is written into it.
        root.mkdirs();
        String projectsPath = TattooStorageUtils.storeToPackage(this, "Project Save");
        // A .nomedia file goes into the Project Save root.
        GraphicsUtils.createNoMediaFile(new File(projectsPath));
        // Persist mode copies local images and fonts into res before the bundle becomes JSON.
        String json = BundleJsonConverter.toJson(fixBundlePaths(bundle, root.getAbsolutePath(), PathMode.persist))
                .toString();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(dataFile))) {
            writer.write(json);
        } catch (IOException e) {
            e.printStackTrace();
            throw new JSONException(e.toString());
        }
    }

    /**
     * Copies the content into a new randomly named cache file in 1 KB chunks and returns its path.
     * A failure inside the copy loop returns null.
     */
    public String copyUriToFile(Uri uri) {
        Context context = getApplicationContext();
        File file = GraphicsUtils.getCacheFile(this, GraphicsUtils.appendRandomSuffix("imported"));
        try {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            BufferedInputStream input = stream != null ? new BufferedInputStream(stream) : null;
            BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file, false));
            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
                file = null;
            } finally {
                output.close();
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (Exception e) {
            // the source could not be opened; the target path is still returned
        }
        if (file != null) {
            return file.getPath();
        }
        return null;
    }

    /**
     * The local name is the URL's parent folder plus its file name, joined by an underscore:
     * cat/star.png becomes cat_star.png, the same name StickerDownloadTask writes. A sticker
     * fetched once is therefore added straight from the .sticker folder next time. Missing
     * stickers are downloaded, subject to the free-item limit.
     */
    public final void onStickerSelected(int position, TattooCategoryStickerModel.Dir dir, float width, float height) {
        pendingStickerUrl = dir.getUrl();
        pendingStickerWidth = width;
        pendingStickerHeight = height;
        File file = TattooStorageUtils.storeToPackageDirectory(this, ".sticker",
                new File(pendingStickerUrl).getParentFile().getName() + "_" + new File(pendingStickerUrl).getName());
        if (!file.exists()) {
            if (!premiumPrefs.isPremium()) {
                // the first stickers are free, the rest need a reward ad or a subscription
                if (position < 4) {
                    (stickerTask = new StickerDownloadTask(pendingStickerUrl, width, height)).execute();
                } else {
                    // Marks the reward ad as unlocking this sticker, whose URL and size are kept
                    // in the pending fields.
                    pendingType = "sticker";
                    showProDialog();
                }
            } else {
                (stickerTask = new StickerDownloadTask(pendingStickerUrl, width, height)).execute();
            }
        } else {
            // Scales the sticker so its longer side is 260 dp: a 400 by 200 sticker becomes 260 by
            // 130 dp, converted to pixels.
            canvasView.addImageSized(1, new ImageSource(file.getAbsolutePath()), true,
                    (int) (dpToPx(260) * width / Math.max(width, height)),
                    (int) (dpToPx(260) * height / Math.max(width, height)));
            Dialog dialog = stickerDialog;
            if (dialog != null && dialog.isShowing()) {
                stickerDialog.dismiss();
            }
            if (toolsFragment != null) {
                toolsFragment.showShapeTab();
            }
        }
    }

    /**
     * Removes the pending autosave run. onPause, onStop and onDestroy call it.
     */
    public final void stopAutosave() {
        handler.removeCallbacks(autosaveRunnable);
    }

    /**
     * Builds the download list from the template at position in the chosen category: data.qc,
     * every file under its res folder, and thumb or thumb.webp. If data.qc is already stored
     * locally, the user only confirms applying it. Otherwise the template is copied from assets1
     * or downloaded, and downloading beyond the free items needs the pro dialog.
     */
    public final void onTemplateSelected(int position) {
        templateFiles.clear();
        String dataUrl = null;
        TattooTemplateModel.DirMain main = (TattooTemplateModel.DirMain) templateModels.get(selectedTemplateTab).getDir()
                .get(position);
        for (int i = 0; i < main.getDir().size(); i++) {
            TattooTemplateModel.DirCate category = (TattooTemplateModel.DirCate) main.getDir().get(i);
            String file = category.getFile();
            String name = category.getName();
            // dataUrl keeps the last data.qc URL found. The name of its parent folder names the
            // local template folder.
            if (file != null && file.equalsIgnoreCase("data.qc")) {
                templateFiles.add(category.getUrl());
                dataUrl = category.getUrl();
            }
            // res entries have no file name, only a name and their own child list.
            if (file == null && name.equalsIgnoreCase("res")) {
                List<TattooTemplateModel.DirRes> resources = category.getDir();
                for (int j = 0; j < resources.size(); j++) {
                    templateFiles.add(resources.get(j).getUrl());
                }
            }
            if (file != null && file.equalsIgnoreCase("thumb.webp")) {
                templateFiles.add(category.getUrl());
            }
            if (file != null && file.equalsIgnoreCase("thumb")) {
                templateFiles.add(category.getUrl());
            }
        }
        if (AppUtils.isNetworkAvailable(this)) {
            // With a network, the local data.qc is looked for at assets/<folder>/data.qc.
            String folderName = new File(dataUrl).getParentFile().getName();
            String fileName = new File(dataUrl).getName();
            File file = TattooStorageUtils.storeToPackageDirectory(this, "assets/" + folderName, fileName);
            if (!file.exists()) {
                // Rescans assets1 and refills assetNames.
                ArrayList<String> cached = listAssetFiles(TattooStorageUtils.getStorageDirectory(this, "assets1"));
                String cachedPath = "";
                for (int i = 0; i < cached.size(); i++) {
                    // When the folder name is among the names in assets1, AssetCopyTask runs
                    // instead of a download.
                    if (assetNames.contains(folderName)) {
                        cachedPath = cached.get(i);
                    }
                }
                if (!cachedPath.equalsIgnoreCase("")) {
                    ThreadHelper.runInBackground(new AssetCopyTask(this, folderName));
                } else if (!premiumPrefs.isPremium()) {
                    // the first templates are free, the rest need a reward ad or a subscription
                    if (position < 2) {
                        (templateTask = new TemplateDownloadTask(templateFiles)).execute();
                    } else {
                        // Marks the reward ad as unlocking this template; templateFiles already
                        // holds its download list.
                        pendingType = "template";
                        showProDialog();
                    }
                } else {
                    (templateTask = new TemplateDownloadTask(templateFiles)).execute();
                }
            } else {
                GraphicsUtils.showCustomDialog(this, getResources().getString(R.string.confirm_operation_new),
                        getResources().getString(R.string.confirmation_apply_template), "OK", "CANCEL",
                        new TemplateApplyCallback(this, fileName, file));
            }
        } else {
            // Without a network, the list and empty view are hidden and the no-internet view is
            // shown.
            templateList.setVisibility(View.GONE);
            templateNoDataLayout.setVisibility(View.GONE);
            if (templateNoInternetLayout.getVisibility() == View.GONE) {
                templateNoInternetLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets chromeHidden to the opposite of visible, so closeOptionPanel knows to bring the bar
     * back.
     */
    public void setTopBarVisible(boolean visible) {
        setChildrenVisible(visible, topBar);
        chromeHidden = !visible;
    }

    /**
     * Walks the view tree and sets visibility on leaf views only. The zoom_button group and the
     * action_grid leaf are skipped, so they stay as they are.
     */
    public void setChildrenVisible(boolean visible, View view) {
        if (view != null) {
            if (view instanceof ViewGroup) {
                if (view.getId() != R.id.zoom_button) {
                    ViewGroup group = (ViewGroup) view;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        setChildrenVisible(visible, group.getChildAt(i));
                    }
                }
            } else if (view.getId() != R.id.action_grid) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * With show set, the action tools replace the text tools and edit and delete are enabled;
     * otherwise the reverse happens. Nothing happens if any of the four views is missing.
     */
    public final void showQuickActions(boolean show) {
        View textTools = findViewById(R.id.quick_tools_text);
        View actionTools = findViewById(R.id.quick_tools_actions);
        View editAction = findViewById(R.id.quick_edit_action);
        View deleteAction = findViewById(R.id.quick_delete_action);
        boolean enabled;
        if (show && textTools != null && actionTools != null && editAction != null && deleteAction != null) {
            textTools.animate().alpha(0.0F).scaleY(0.5F).setDuration(250L).start();
            actionTools.animate().alpha(1.0F).scaleY(1.0F).setDuration(150L).start();
            enabled = true;
        } else {
            if (textTools == null || actionTools == null || editAction == null || deleteAction == null) {
                return;
            }
            actionTools.animate().alpha(0.0F).scaleY(0.5F).setDuration(250L).start();
            textTools.animate().alpha(1.0F).scaleY(1.0F).setDuration(150L).start();
            enabled = false;
        }
        editAction.setEnabled(enabled);
        deleteAction.setEnabled(enabled);
    }

    /**
     * Redraws the background and sets the preview area's own colour.
     */
    public void refreshBackground() {
        backgroundHolder.invalidate();
        previewView.setBackgroundColor(Color.parseColor("#1D1D1D"));
    }

    /**
     * Redraws the backdrop after a skin tone was picked, keeping the tone set on the preview.
     */
    public void refreshPreview() {
        previewView.invalidate();
        backgroundHolder.invalidate();
    }

    /**
     * A resize marks the canvas for refresh and reruns the working-area sizing through
     * restoreState(null); the background is redrawn either way.
     */
    public void updateCanvas(boolean resize) {
        if (resize) {
            canvasView.needsRefresh = true;
            restoreState(null);
        }
        refreshBackground();
    }

    /**
     * The undo button is disabled and faded to half alpha, or enabled at full alpha, over 100 ms.
     */
    public void setUndoEnabled(Boolean enabled) {
        View view = findViewById(R.id.action_undo);
        ViewPropertyAnimator animator;
        float alpha;
        if (enabled) {
            view.setEnabled(true);
            animator = view.animate();
            alpha = 1.0F;
        } else {
            view.setEnabled(false);
            animator = view.animate();
            alpha = 0.5F;
        }
        animator.alpha(alpha).setDuration(100L).setListener(null).start();
    }

    /**
     * Writes the project as JSON into autosave/<seconds>/data.qc. Older autosaves are pruned
     * first. A failed write deletes the new folder; a successful one gets a file named valid.
     */
    public void autoSaveProject() {
        // Seconds since the epoch: the names sort in time order and doAction 77 turns them back
        // into dates.
        String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
        File autosaveRoot = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Quotes/autosave");
        File autosaveDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Quotes/autosave/"
                + timestamp);
        // Lists only folders, and leaves .nomedia out.
        String[] existing = autosaveRoot.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return dir.isDirectory() && !name.equals(".nomedia");
            }
        });
        int excess;
        if (existing != null) {
            excess = existing.length - 10;
        } else {
            excess = 0;
        }
        // Keeps at most ten older autosaves before the new one is added. With 12 present, excess
        // is 2, and the two smallest names, the oldest, are deleted.
        if (excess > 0) {
            Arrays.sort(existing);
            for (int i = 0; i < excess; i++) {
                deleteRecursive(new File(autosaveRoot, existing[i]));
            }
        }
        File dataFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Quotes/autosave/"
                + timestamp + "/data.qc");
        boolean saved = false;
        try {
            Bundle bundle = new Bundle();
            saveObjectsState(bundle);
            saveBackgroundState(bundle);
            autosaveDir.mkdirs();
            GraphicsUtils.createNoMediaFile(new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                    + "/Quotes/autosave"));
            // fixBundlePaths is not applied, so paths stay as they are on the device.
            // fixBundlePaths also leaves autosave folders alone when they are loaded.
            String json = BundleJsonConverter.toJson(bundle).toString();
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(dataFile))) {
                writer.write(json);
            }
            saved = true;
        } catch (Exception e) {}
        if (!saved) {
            deleteRecursive(autosaveDir);
        } else {
            // The marker is written only after the data file is complete.
            GraphicsUtils.createFileInDir(autosaveDir, "valid");
        }
    }

    /**
     * Asks for read storage permission. On grant it runs onGranted if it is not null; on denial it
     * shows a toast.
     */
    public void requestStoragePermission(Runnable onGranted) {
        new TattooTedPermission(this).setPermissionListener(new TattooPermissionListener() {
            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(TattooMainActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionGranted() {
                Runnable runnable = onGranted;
                if (runnable != null) {
                    runnable.run();
                }
            }
        }).setDeniedMessage(R.string.denied_message).setPermissions("android.permission.READ_EXTERNAL_STORAGE").check();
    }

    /**
     * Copies a file, or a whole folder tree recursively, creating missing parent folders, and
     * returns the target. An exception part-way leaves whatever was already copied.
     */
    public File copyFile(File source, File target) throws IOException {
        if (!source.isDirectory()) {
            File parentFile = target.getParentFile();
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                throw new IOException("Cannot create dir " + parentFile.getAbsolutePath());
            }
            try (FileInputStream input = new FileInputStream(source);
                 FileOutputStream output = new FileOutputStream(target)) {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = input.read(buffer);
                    // Stops when read returns 0 or less, then returns the target.
                    if (read <= 0) {
                        return target;
                    }
                    output.write(buffer, 0, read);
                }
            }
        }
        if (!target.exists() && !target.mkdirs()) {
            throw new IOException("Cannot create dir " + target.getAbsolutePath());
        }
        String[] children = source.list();
        for (int i = 0; i < children.length; i++) {
            copyFile(new File(source, children[i]), new File(target, children[i]));
        }
        return target;
    }

    /**
     * Names the file CAMERA_ plus date and time to the second, in the Quotes storage folder, and
     * keeps it in cameraFile for the capture result.
     */
    public final File createCameraFile() {
        return cameraFile = TattooStorageUtils.storeToPackageDirectory(this, "Quotes",
                "CAMERA_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
    }

    /**
     * Deletes the assets and Quotes storage folders with commons-io. It runs on exit through the
     * dialog and after a successful export.
     */
    public final void clearCache() {
        File assetsDir = TattooStorageUtils.getStorageDirectory(this, "assets");
        File quotesDir = TattooStorageUtils.getStorageDirectory(this, "Quotes");
        try {
            FileUtils.deleteDirectory(assetsDir);
            FileUtils.deleteDirectory(quotesDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles results started through the legacy startActivityForResult, such as the quote
     * browser's request 12. The launchers above handle their own results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled request does nothing.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Camera results may come without data, so request 16 is also handled when cameraFile is
        // set.
        if (data != null || cameraFile != null && requestCode == 16) {
            // Posted to the canvas, so the result is handled after pending layout work.
            canvasView.post(new Runnable() {
                @Override
                public void run() {
                    TattooMainActivity activity = TattooMainActivity.this;
                    // Same quote handling as pickFromGalleryLauncher, with RunnableCallback for
                    // the choice.
                    if (requestCode == 12) {
                        QuoteExportRunnable quote = new QuoteExportRunnable(activity, data);
                        if (activity.canvasView.selectedTextId != -1) {
                            GraphicsUtils.showCustomDialog(activity,
                                    activity.getResources().getString(R.string.add_quote_title),
                                    activity.getResources().getString(R.string.question_use_text),
                                    "CREATE NEW", "OK", new RunnableCallback(activity, quote));
                        } else {
                            activity.doAction(1, HistoryManager.EditType.unspecified);
                            quote.run();
                        }
                    }
                    // Requests 13 and 16 check the image the same way as their launchers.
                    // ImageApplyCallback and ShadowEffectCallback receive the crops.
                    if (requestCode == 13) {
                        String path = activity.copyUriToFile(data.getData());
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                            bitmap.recycle();
                            ImageSource source = new ImageSource();
                            source.setLocalFile(path);
                            CropDialog crop = new CropDialog(activity, source, null, 0, false, false, false, false, true);
                            CropState background = activity.backgroundInfo;
                            if (background.userSized) {
                                crop.setAspectRatio(background.imageWidth, background.imageHeight);
                            }
                            crop.callback = new ImageApplyCallback(activity, path);
                            crop.show();
                            return;
                        }
                    } else if (requestCode == 16) {
                        String path = activity.cameraFile.getPath();
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                            bitmap.recycle();
                            ImageSource source = new ImageSource();
                            source.setLocalFile(path);
                            CropDialog crop = new CropDialog(activity, source, null, 0, false, false, false, false, true);
                            CropState background = activity.backgroundInfo;
                            if (background.userSized) {
                                crop.setAspectRatio(background.imageWidth, background.imageHeight);
                            }
                            crop.callback = new ShadowEffectCallback(activity, path);
                            crop.show();
                            return;
                        }
                    } else if (requestCode == 19 || requestCode == 45) {
                        // Requests 19 and 45 share one path; forText tells TextTransformListener
                        // which request it was.
                        boolean forText = requestCode == 19;
                        String path = activity.copyUriToFile(data.getData());
                        CropDialog crop = new CropDialog(activity, new ImageSource(path),
                                new RectF(0.0F, 0.0F, 100.0F, 100.0F), 0, false, true, false, false, false);
                        crop.setCircleVisible(false);
                        crop.callback = new TextTransformListener(activity, forText, path);
                        crop.show();
                        return;
                    } else if (requestCode == 20) {
                        // Request 20 adds the image like pickPhotoLauncher. A size error skips the
                        // crop, and crop errors are ignored.
                        String path = activity.copyUriToFile(data.getData());
                        ImageSource source = new ImageSource();
                        source.setLocalFile(path);
                        try {
                            int[] size = GraphicsUtils.getFileImageSize(path);
                            float maxSide = (int) (Math.max(canvasInfo.getContainerWidth(), canvasInfo.getContainerHeight())
                                    * 0.75F);
                            float scale = Math.min(maxSide / size[0], maxSide / size[1]);
                            activity.canvasView.addImage(2, source, true, 0.0F, 0.0F, (int) (size[0] * scale),
                                    (int) (size[1] * scale));
                        } catch (Exception e) {
                            return;
                        }
                        try {
                            activity.cropCurrentShape();
                        } catch (Exception e) {
                        }
                        return;
                    } else if (requestCode == 21) {
                        // Request 21 records the selected shape, then adds the image like
                        // pickShapeLauncher.
                        String path = activity.copyUriToFile(data.getData());
                        ImageSource source = new ImageSource();
                        source.setLocalFile(activity.copyUriToFile(data.getData()));
                        try {
                            int[] size = GraphicsUtils.getFileImageSize(path);
                            float maxSide = (int) (Math.max(canvasInfo.getContainerWidth(), canvasInfo.getContainerHeight())
                                    * 0.75F);
                            float scale = Math.min(maxSide / size[0], maxSide / size[1]);
                            activity.recordShapeHistory(activity.canvasView.getCurrentShape());
                            activity.canvasView.addImageSized(2, source, true, (int) (size[0] * scale),
                                    (int) (size[1] * scale));
                        } catch (Exception e) {
                            return;
                        }
                        try {
                            activity.cropCurrentShape();
                        } catch (Exception e) {
                        }
                        return;
                    } else {
                        return;
                    }
                    // Reached only when the image for request 13 or 16 did not decode.
                    Toast.makeText(activity, "Image not supported", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * With an empty back stack, back asks before leaving; the callback's onCancel records
     * exitedByUser as true, finishes through super and clears the caches. With an option panel
     * open and a code of zero or more, back drops the last text, shape or background history entry
     * and closes the panel. After a negative code, back asks before stopping the operation.
     */
    @Override
    public void onBackPressed() {
        String title;
        String message;
        ActionListener callback;
        String positive;
        String negative;
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            title = getResources().getString(R.string.confirm_operation_new);
            message = getResources().getString(R.string.exit_confirm_new);
            callback = new ActionListener() {
                @Override
                public void onCancel() {
                    // The flag tells the next onCreate that this session ended through the dialog,
                    // so its autosaves and caches can be wiped.
                    SharedPreferences.Editor editor = preferencesHelper.prefs.edit();
                    editor.putBoolean("exitedByUser", true);
                    editor.apply();
                    TattooMainActivity.super.onBackPressed();
                    clearCache();
                }

                @Override
                public void onConfirm() {}
            };
            positive = "YES";
            negative = "NO";
        } else {
            if (lastActionCode >= 0) {
                // The panel's last recorded edit is removed, so closing by back also drops it from
                // undo.
                if ((OptionEditFragment) getSupportFragmentManager().findFragmentByTag("option_expand") != null) {
                    removeLastHistoryAction();
                    closeOptionPanel();
                    return;
                }
                // Other back stack entries are popped normally.
                super.onBackPressed();
                return;
            }
            title = getResources().getString(R.string.confirm_operation_new);
            message = getResources().getString(R.string.confirm_stop_op);
            callback = new ActionListener() {
                @Override
                public void onCancel() {
                    TattooMainActivity.super.onBackPressed();
                }

                @Override
                public void onConfirm() {}
            };
            positive = "OK";
            negative = "CANCEL";
        }
        GraphicsUtils.showCustomDialog(this, title, message, positive, negative, callback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tattoo_menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAutosave();
    }

    /**
     * Consumes the menu key; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutosave();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Shows the native ad in its placeholder and starts the autosave loop after the base delay.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdManager.showNativeAd(this, this, (FrameLayout) findViewById(R.id.fl_native_small_placeholder), true);
        // Autosave runs while the editor is in the foreground; onPause stops it.
        handler.postDelayed(autosaveRunnable, autosaveDelayMs);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAutosave();
    }

    /**
     * Rewrites file paths in a bundle and its nested bundles in place, and returns it. Persist
     * copies local images and fonts into the project's res folder. fixAbsolute points any path
     * that contains /res/ at this project's res folder. Null gives null, and bundles from autosave
     * folders are returned unchanged.
     */
    public Bundle fixBundlePaths(Bundle bundle, String projectDir, PathMode mode) {
        if (bundle == null) {
            return null;
        }
        if (projectDir.contains("/autosave/")) {
            return bundle;
        }
        // Nested bundles are handled first by recursion, then skipped.
        for (String key : bundle.keySet()) {
            if (bundle.get(key) instanceof Bundle) {
                fixBundlePaths(bundle.getBundle(key), projectDir, mode);
                continue;
            }
            // Only image sources and text fonts carry file paths.
            if (!key.equals("imgSrcPath") && !key.equals("textsIntervalsFont")) {
                continue;
            }
            String value = bundle.getString(key);
            if (value != null && !value.isEmpty()) {
                String separator = File.separator;
                String resFolder = separator + "res" + separator;
                // Images change in persist mode when their source type is local_file, and in
                // fixAbsolute mode when the path contains res. Fonts change in fixAbsolute mode
                // when the path contains res, and in persist mode unless the path starts with
                // fonts.
                if (key.equals("imgSrcPath") && (mode == PathMode.persist
                        && ImageSource.SourceType.local_file.name().equals(bundle.getString("imgSrcSourceType"))
                        || mode == PathMode.fixAbsolute && value.contains(resFolder)) || key.equals("textsIntervalsFont")
                        && (mode == PathMode.fixAbsolute && value.contains(resFolder)
                        || mode == PathMode.persist && !value.startsWith("fonts"))) {
                    File file = new File(value);
                    try {
                        String absolutePath;
                        if (mode == PathMode.persist) {
                            // Persist copies the file under res with a random name from
                            // appendRandomSuffix.
                            File copy = new File(projectDir + resFolder, GraphicsUtils.appendRandomSuffix(""));
                            copyFile(file, copy);
                            absolutePath = copy.getAbsolutePath();
                        } else {
                            // fixAbsolute keeps the file name and swaps the folder:
                            // /old/proj/res/ab12 loaded from /new/proj becomes /new/proj/res/ab12.
                            absolutePath = projectDir + resFolder + file.getName();
                        }
                        // A failed copy is logged and leaves the old path in place.
                        bundle.putString(key, absolutePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bundle;
    }

    /**
     * Uses the screen density: 260 dp at density 3 is 780 px. The result is truncated to an int.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Adds the request code to the intent as the requestCode extra for the started activity.
        intent.putExtra("requestCode", requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Lists the folder's direct entries into assetPaths and assetNames, and returns assetPaths
     * itself. A missing or empty folder leaves both lists empty.
     */
    public final ArrayList<String> listAssetFiles(File directory) {
        assetPaths.clear();
        assetNames.clear();
        if (directory != null && directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    assetPaths.add(file.getAbsolutePath());
                    assetNames.add(new File(file.getAbsolutePath()).getName());
                }
            }
        }
        return assetPaths;
    }

    /**
     * Shows the grid settings row and marks the settings button to match.
     * ZoomImageView.GridSettingsListener calls it.
     */
    public void onGridSettingsToggled(boolean visible) {
        findViewById(R.id.grid_setting_holder).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.grid_settings).setSelected(visible);
    }

    /**
     * Shows the premium prompt, which back and outside touches cannot close. Its buttons watch a
     * reward ad, subscribe or cancel.
     */
    public final void showProDialog() {
        (proDialog = new Dialog(this, R.style.MyAlertDialogStyle)).getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        proDialog.setContentView(R.layout.tattoo_pro);
        proDialog.setCancelable(false);
        proDialog.setCanceledOnTouchOutside(false);
        proDialog.show();
        SpannableString title = new SpannableString("Buy Subscription to use PREMIUM Resources");
        // Bolds characters 0 to 16, Buy Subscription, and 24 to 31, PREMIUM. Flag 33 is
        // SPAN_EXCLUSIVE_EXCLUSIVE.
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, 16, 33);
        title.setSpan(new StyleSpan(Typeface.BOLD), 24, 31, 33);
        TextView titleView = proDialog.findViewById(R.id.title);
        TextView cancelView = proDialog.findViewById(R.id.cancel);
        ImageView watchVideo = proDialog.findViewById(R.id.watch_video);
        ImageView subscribe = proDialog.findViewById(R.id.subscribe);
        titleView.setText(title);
        watchVideo.setOnClickListener(new RewardAdClickListener(this));
        subscribe.setOnClickListener(new SubscribeClickListener(this));
        cancelView.setOnClickListener(new DismissClickListener(this));
    }

    /**
     * Downloads one sticker into .sticker as parent_file while the progress dialog shows the
     * percent. On success it adds the sticker as a 260 dp layer, closes the dialogs and shows the
     * shape tab.
     */
    public class StickerDownloadTask extends AsyncTask<Void, Integer, Boolean> {
        public final TattooMainActivity activity = TattooMainActivity.this;
        public File file;
        /**
         * A single file, so the progress text reads Downloading(1/1).
         */
        public int progressCount = 1;
        public int progressTotal = 1;
        public boolean succeeded = true;
        public String url;
        public float width;
        public float height;

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean result;
            try {
                downloadCancelled = false;
                try {
                    // The same local name onStickerSelected checks, so the next selection finds
                    // the file.
                    String name = new File(url).getParentFile().getName() + "_" + new File(url).getName();
                    downloadedStickerName = name;
                    file = TattooStorageUtils.storeToPackageDirectory(TattooMainActivity.this, ".sticker", name);
                    URL fileUrl = new URL(url);
                    URLConnection connection = fileUrl.openConnection();
                    connection.connect();
                    // The length is -1 when the server does not send it, and then no progress is
                    // published.
                    int contentLength = connection.getContentLength();
                    try (InputStream input = new BufferedInputStream(fileUrl.openStream(), 4096);
                         OutputStream output = new FileOutputStream(file.getAbsolutePath())) {
                        byte[] buffer = new byte[4096];
                        long total = 0L;
                        while (true) {
                            int read = input.read(buffer);
                            // Cancellation is checked between 4 KB reads.
                            if (read == -1 || downloadCancelled) {
                                break;
                            }
                            total += read;
                            if (contentLength > 0) {
                                // 100L keeps the product in long range: 3 MB of 6 MB gives 50.
                                publishProgress((int) (100L * total / contentLength));
                            }
                            output.write(buffer, 0, read);
                        }
                        output.flush();
                    }
                    // A cancelled download deletes its partial file and reports failure.
                    if (downloadCancelled) {
                        file.delete();
                        succeeded = false;
                        return Boolean.FALSE;
                    }
                } catch (IOException e) {
                    // An I/O error deletes the partial file and shows the failure on the main
                    // thread.
                    e.printStackTrace();
                    if (file != null) {
                        file.delete();
                    }
                    ThreadHelper.runOnMainThread(new DownloadFailUiTask(this));
                    succeeded = false;
                    return Boolean.FALSE;
                }
                result = succeeded;
            } catch (Exception e) {
                // Any other exception returns false without the failure UI.
                result = Boolean.FALSE;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the layer is added. On failure only the counters are reset; the dialog is
            // not closed here.
            if (result) {
                EditorModel canvas = canvasView;
                ImageSource source = new ImageSource(file.getAbsolutePath());
                float size = dpToPx(260);
                int scaledWidth = (int) (size * width / Math.max(width, height));
                float size2 = dpToPx(260);
                canvas.addImageSized(1, source, true, scaledWidth, (int) (size2 * height / Math.max(width, height)));
                dismissProgressDialog(TattooMainActivity.this);
                Dialog dialog = stickerDialog;
                if (dialog != null && dialog.isShowing()) {
                    stickerDialog.dismiss();
                }
                ControlsHolderFragment tools = toolsFragment;
                if (tools != null) {
                    tools.showShapeTab();
                }
            } else {
                progressCount = 1;
                progressTotal = 0;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks the download type before the dialog appears.
            downloadType = "sticker";
            showDownloadDialog(TattooMainActivity.this);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            updateDownloadProgress(TattooMainActivity.this, progressCount, progressTotal, values[0]);
        }

        /**
         * Keeps the URL and the sticker's size, which set its layer's aspect.
         */
        public StickerDownloadTask(String url, float width, float height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Downloads each file in urls into assets/<template> and copies it into assets1. Files already
     * present are not downloaded again, cancellation or an error stops the whole run, and on
     * success the user is asked to apply the template.
     */
    public class TemplateDownloadTask extends AsyncTask<Void, Integer, Boolean> {
        public final TattooMainActivity activity = TattooMainActivity.this;
        public String dataFilePath;
        public int progressCount = 1;
        /**
         * Set to urls.size() by the constructor.
         */
        public int progressTotal = 0;
        public boolean succeeded = true;
        public ArrayList<String> urls;

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean result;
            try {
                downloadCancelled = false;
                for (String urlString : urls) {
                    // A file under res goes to <template>/res, and pendingFolder names the
                    // template: t5/res/a.png gives folder t5/res and pendingFolder t5, while
                    // t5/data.qc gives folder t5.
                    String grandParent = new File(urlString).getParentFile().getParentFile().getName();
                    String folder = new File(urlString).getParentFile().getName();
                    pendingFolder = folder;
                    if (folder.equalsIgnoreCase("res")) {
                        folder = grandParent + "/" + folder;
                        pendingFolder = grandParent;
                    }
                    String fileName = new File(urlString).getName();
                    File file = TattooStorageUtils.storeToPackageDirectory(TattooMainActivity.this, "assets/" + folder,
                            fileName);
                    // Existing files are kept; only missing ones are downloaded.
                    if (!file.exists()) {
                        try {
                            URL url = new URL(urlString);
                            URLConnection connection = url.openConnection();
                            connection.connect();
                            int contentLength = connection.getContentLength();
                            try (InputStream input = new BufferedInputStream(url.openStream(), 4096);
                                 OutputStream output = new FileOutputStream(file.getAbsolutePath())) {
                                byte[] buffer = new byte[4096];
                                long total = 0L;
                                while (true) {
                                    int read = input.read(buffer);
                                    if (read == -1 || downloadCancelled) {
                                        break;
                                    }
                                    total += read;
                                    if (contentLength > 0) {
                                        // Publishes the percent together with the number of the
                                        // file being fetched.
                                        publishProgress((int) (100L * total / contentLength), progressCount);
                                    }
                                    output.write(buffer, 0, read);
                                }
                                output.flush();
                            }
                            // A cancelled download deletes its partial file and stops the whole
                            // run.
                            if (downloadCancelled) {
                                file.delete();
                                succeeded = false;
                                return Boolean.FALSE;
                            }
                        } catch (Exception e) {
                            // Any error deletes the partial file, shows the failure on the main
                            // thread and stops.
                            file.delete();
                            ThreadHelper.runOnMainThread(new DownloadFailureHandler(this));
                            succeeded = false;
                            return Boolean.FALSE;
                        }
                    }
                    // Every file, downloaded or already present, is copied into assets1, which
                    // onTemplateSelected scans for local copies.
                    if (!downloadCancelled) {
                        // Remembers where the template's data.qc is stored.
                        if (fileName.equalsIgnoreCase("data.qc")) {
                            dataFilePath = file.getAbsolutePath();
                        }
                        File copy = TattooStorageUtils.storeToPackageDirectory(TattooMainActivity.this,
                                "assets1/" + folder, fileName);
                        try (FileInputStream input = new FileInputStream(file);
                             FileOutputStream output = new FileOutputStream(copy)) {
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int read = input.read(buffer);
                                if (read <= 0) {
                                    break;
                                }
                                output.write(buffer, 0, read);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Counts files, whether they were downloaded or already there.
                    progressCount++;
                }
                result = succeeded;
            } catch (Exception e) {
                result = Boolean.FALSE;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // After a full download the user confirms applying the template through
            // FileDialogListener.
            if (result) {
                GraphicsUtils.showCustomDialog(TattooMainActivity.this,
                        getResources().getString(R.string.confirm_operation_new),
                        getResources().getString(R.string.confirmation_apply_template), "OK", "CANCEL",
                        new FileDialogListener(this));
            } else {
                progressCount = 1;
                progressTotal = 0;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadType = "template";
            showDownloadDialog(TattooMainActivity.this);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The file being fetched, as published: progressCount may have moved on since.
            updateDownloadProgress(TattooMainActivity.this, values[1], progressTotal, values[0]);
        }

        public TemplateDownloadTask(ArrayList<String> urls) {
            this.urls = urls;
            // The total is fixed when the task is made, so later changes to the list do not change
            // it.
            progressTotal = urls.size();
        }
    }

    /**
     * Renders the whole design off-screen at export scale: background, noise, layers, stripes and
     * vignette in their draw order. It writes the image as tattooFilePrefix.png or .jpg at the
     * requested size, then scans it into the media store.
     */
    public class SaveImageTask extends AsyncTask<Void, Integer, Boolean> {
        public final TattooMainActivity activity = TattooMainActivity.this;
        public Bitmap bitmap;
        public Canvas canvas;
        public File file;
        public int width;
        public int height;
        public Bitmap.CompressFormat format;

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean result;
            try {
                int canvasWidth = canvasInfo.getContainerWidth();
                int canvasHeight = canvasInfo.getContainerHeight();
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                float originalWidth = canvasWidth;
                float originalHeight = canvasHeight;
                // The scale is never below 1. A 1080 by 1350 container exported at 2160 by 2700
                // gives scale 2; at 540 by 675 it gives 1, and the scaled copy then shrinks it.
                float scale = Math.max(1.0F, Math.max(width / originalWidth, height / originalHeight));
                // The canvas is hidden on the main thread before render mode changes.
                ThreadHelper.runOnMainThread(new HideViewCallback(this));
                // Render mode is switched on the main thread, after the canvas is hidden there, and
                // the drawing below waits for it, so the screen does not draw the layers meanwhile.
                FutureTask<Void> renderMode = new FutureTask<>(new Runnable() {
                    @Override
                    public void run() {
                        setRenderMode(true, scale);
                    }
                }, null);
                runOnUiThread(renderMode);
                renderMode.get();
                int scaledWidth = (int) (originalWidth * scale);
                int scaledHeight = (int) (originalHeight * scale);
                Bitmap rendered = null;
                try {
                    // A failed allocation, such as out-of-memory, leaves rendered null and leads
                    // to the size error below.
                    rendered = Bitmap.createBitmap(scaledWidth, scaledHeight, config);
                } catch (Throwable e) {}
                // The labelled block lets a write failure skip the size error dialog.
                render: {
                    if (rendered != null) {
                        (canvas = new Canvas(rendered)).scale(scale, scale);
                        bitmap = rendered;
                        // Effects are drawn in view order: noise and stripes under the layers,
                        // vignette over them.
                        backgroundHolder.draw(canvas);
                        if (noiseEffect.getVisibility() == View.VISIBLE) {
                            noiseEffect.draw(canvas);
                        }
                        if (stripesEffect.getVisibility() == View.VISIBLE) {
                            stripesEffect.draw(canvas);
                        }
                        canvasView.draw(canvas);
                        if (vignetteEffect.getVisibility() == View.VISIBLE) {
                            vignetteEffect.draw(canvas);
                        }
                        // The extension follows the chosen format.
                        String fileName = tattooFilePrefix + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
                        File target = TattooStorageUtils.storeToPackageDirectory(TattooMainActivity.this,
                                getResources().getString(R.string.app_folder_name), fileName);
                        file = target;
                        try {
                            Bitmap source = bitmap;
                            try {
                                // Scales to the exact requested size. If that fails, the unscaled
                                // render is written instead.
                                Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
                                FileOutputStream stream = new FileOutputStream(target);
                                try {
                                    scaled.compress(format, 100, stream);
                                } finally {
                                    stream.close();
                                }
                            } catch (Throwable e) {
                                FileOutputStream stream = new FileOutputStream(target);
                                try {
                                    source.compress(format, 100, stream);
                                } finally {
                                    stream.close();
                                }
                            }
                        } catch (Throwable e) {
                            // Leaves the block without the size error dialog; the task then
                            // returns false.
                            break render;
                        }
                        // A written file ends the task with success.
                        return Boolean.TRUE;
                    }
                    // Reached when the render bitmap cannot be allocated. The error is shown and
                    // normal rendering is restored, on the main thread.
                    ThreadHelper.runOnMainThread(new ThreadHelper.MainThreadTask() {
                        @Override
                        public void run() {
                    AlertDialog dialog = new AlertDialog.Builder(TattooMainActivity.this)
                            .setMessage(getString(R.string.error_render_size))
                            .setPositiveButton(android.R.string.ok, null).create();
                    dialog.setOnShowListener(new ButtonColorListener(SaveImageTask.this, dialog));
                    dialog.show();
                    setRenderMode(false, 1.0F);
                    workingArea.setVisibility(View.VISIBLE);
                    refreshBackground();
                    canvasView.refreshCanvas();
                        }
                    });
                }
                // Failure after the block, either a failed write or a failed allocation.
                result = Boolean.FALSE;
            } catch (Exception e) {
                // Any other exception also returns false.
                result = Boolean.FALSE;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                try {
                    // On success the caches are cleared, the file is scanned with its MIME type,
                    // and the preview opens after 3 seconds. Errors are shown on the main thread.
                    clearCache();
                    MediaScannerConnection.scanFile(TattooMainActivity.this, new String[]{file.getAbsolutePath()},
                            new String[]{format == Bitmap.CompressFormat.PNG ? "image/png" : "image/jpeg"}, null);
                    new Handler(Looper.getMainLooper()).postDelayed(new OpenPreviewRunnable(this), 3000L);
                } catch (Throwable e) {
                    ThreadHelper.runOnMainThread(new SaveErrorHandler(this, e));
                }
            } else {
                // On failure only the progress dialog is closed.
                Dialog dialog = progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }

        /**
         * Only the size and format are kept in fields.
         */
        public SaveImageTask(int width, int height, Bitmap.CompressFormat format, SaveDialog dialog,
                             boolean fromSource, String sourceDir) {
            this.width = width;
            this.height = height;
            this.format = format;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Result callback of the gallery launchers. The crop and quote callbacks it creates reach the
     * activity through activity.
     */
    public abstract class ResultHandler implements ActivityResultCallback<ActivityResult> {
        public final TattooMainActivity activity = TattooMainActivity.this;
    }

    /**
     * These subclasses add no members. Each launcher's callback extends one of them to get the
     * activity field.
     */
    public abstract class BackgroundCropHandler extends ResultHandler {
    }

    public abstract class TextImageCropHandler extends ResultHandler {
    }

    public abstract class MainActivityShapeHost extends ResultHandler {
    }

    public abstract class MainActivityEffectHost extends ResultHandler {
    }

    /**
     * Listener of the skin tone list. SkinToneClickListener reads the colours and the view that
     * closes the picker.
     */
    public class SkinToneCallback implements SkinToneAdapter.SkinToneListener {
        /**
         * Holds the tone colours and the view that closes the picker.
         */
        public final TattooMainActivity activity = TattooMainActivity.this;
        public final List<String> colors;
        public final View closeView;

        public SkinToneCallback(List<String> colors, View closeView) {
            this.colors = colors;
            this.closeView = closeView;
        }
    }

    /**
     * Background listener. CropState.setMode reaches the tools fragment through activity.
     */
    public class CropStateListener implements CropState.CropListener {
        public final TattooMainActivity activity = TattooMainActivity.this;
    }

    /**
     * persist copies referenced files into the project's res folder when saving. fixAbsolute
     * points res paths at the folder a project is loaded from.
     */
    public enum PathMode {
        persist,
        fixAbsolute
    }
}
