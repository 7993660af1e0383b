/*
 * Shows a full-screen dialog for editing a colour gradient, and defines the Gradient value type
 * that describes one. The constructor links a preview, a slider and a controls view, seeds them
 * from the given gradient through posted tasks, and adds six buttons that apply a shape template
 * to the preview's gradient. OK stores a copy of the preview's gradient in the caller's editor
 * options, puts it first in a recent list of at most five entries in shared preferences, and
 * applies it. Gradient turns its fields into a Shader and into and out of a text form.
 */
package app.tattoo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

import app.editor.options.AppConstants;
import app.editor.options.ColorSwatch;
import app.editor.options.GradientPreviewTask;
import app.editor.options.GradientSliderTask;
import app.util.AppUtils;

import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooGradientToolControls;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooGradientToolPreview;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooGradientToolSlider;

public class GradientDialog extends AlertDialog {
    public View contentView;
    public TattooGradientToolPreview preview;
    public TattooGradientToolSlider slider;
    public TattooGradientToolControls controls;
    public GradientCallback callback;
    /**
     * The constructor registers this for OK and Cancel only.
     */
    public DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // Any other button does nothing here.
            if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }
            else if (whichButton == DialogInterface.BUTTON_POSITIVE && GradientDialog.this.callback != null) {
                GradientDialog.Gradient gradient = GradientDialog.this.preview.getCurrentGradient();
                AppConstants.GradientSaveHandler.GradientSaveCallback saveCallback =
                        (AppConstants.GradientSaveHandler.GradientSaveCallback) GradientDialog.this.callback;
                AppConstants options = saveCallback.handler.options;
                options.fillMode = 2;
                // The options get a new Gradient object, but it shares its arrays with the
                // preview's one; see copy().
                options.gradient = gradient != null ? gradient.copy() : null;
                saveCallback.handler.options.refresh();
                // Remembers the chosen gradient among the five most recent ones
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(saveCallback.handler.options.getContext());
                // Entries are joined with a fixed separator. An empty or missing value splits into
                // an empty list, so the first save stores just this gradient.
                ArrayList<String> recent = new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString("last_gradients",
                        ""), "\u201a\u2017\u201a")));
                String serialized = gradient.serialize();
                // Removing before inserting keeps entries unique. Stored A,B,C,D,E with C chosen
                // becomes C,A,B,D,E. A new F gives F,A,B,C,D,E, and the loop trims that to
                // F,A,B,C,D.
                recent.remove(serialized);
                recent.add(0, serialized);
                while (recent.size() > 5) {
                    recent.remove(recent.size() - 1);
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("last_gradients",
                        TextUtils.join("\u201a\u2017\u201a", recent.toArray(new String[recent.size()])));
                editor.apply();
                AppConstants.GradientSaveHandler handler = saveCallback.handler;
                handler.options.applyGradient(handler.target, handler.source);
            }
        }
    };

    /**
     * The gradient must not be null, because its fields seed the posted tasks. contentView is
     * inflated before dpToPx is first called, since dpToPx reads its resources.
     */
    public GradientDialog(Context context, Gradient gradient, GradientCallback cb) {
        super(context);
        LayoutInflater inflater = this.getLayoutInflater();
        this.callback = cb;
        this.contentView = inflater.inflate(R.layout.tattoo_activity_gradient_maker, null);
        this.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), this.buttonListener);
        this.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this.buttonListener);
        this.setView(this.contentView);
        this.slider = (TattooGradientToolSlider)this.contentView.findViewById(R.id.gradientSlider);
        this.preview = (TattooGradientToolPreview)this.contentView.findViewById(R.id.gradientPreview);
        // post() queues the seeding tasks to run later on the UI thread rather than inside the
        // constructor.
        this.preview.post(new GradientPreviewTask(this.preview, gradient.type, gradient.positions));
        this.slider.post(new GradientSliderTask(this.slider, gradient.colors, gradient.stops));
        this.controls = (TattooGradientToolControls)this.contentView.findViewById(R.id.gradientControls);
        this.controls.slider = this.slider;
        this.slider.controls = this.controls;
        this.slider.preview = this.preview;
        LinearLayout buttonHolder = (LinearLayout)this.contentView.findViewById(R.id.gradient_types_holder);
        // Each type button is a 30dp square with a 3dp margin on every side. Gravity 17 is
        // Gravity.CENTER.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.dpToPx(30), this.dpToPx(30));
        int margin = this.dpToPx(3);
        params.bottomMargin = margin;
        params.topMargin = margin;
        params.rightMargin = margin;
        params.leftMargin = margin;
        params.gravity = 17;
        // One seed gradient built from two fixed colours goes to all six buttons, with types 1 to
        // 6 applied to it in turn.
        Gradient seedGradient = new Gradient(Color.parseColor("#b3e5fc"), Color.parseColor("#01579b"));
        this.addTypeButton(1, buttonHolder, params, seedGradient);
        this.addTypeButton(2, buttonHolder, params, seedGradient);
        this.addTypeButton(3, buttonHolder, params, seedGradient);
        this.addTypeButton(4, buttonHolder, params, seedGradient);
        this.addTypeButton(5, buttonHolder, params, seedGradient);
        this.addTypeButton(6, buttonHolder, params, seedGradient);
    }

    /**
     * Applies the type's template to the seed before building the swatch. A click then applies the
     * same template to the preview's live gradient, and refresh() and invalidate() follow so the
     * change is redrawn.
     */
    public final void addTypeButton(final int type, LinearLayout holder, LinearLayout.LayoutParams params, Gradient seedGradient) {
        AppUtils.applyShapeTemplate(seedGradient, type);
        ColorSwatch typeButton = new ColorSwatch(this.contentView.getContext(), 2, 0, seedGradient, true);
        typeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.applyShapeTemplate(GradientDialog.this.preview.gradient, type);
                GradientDialog.this.preview.refresh();
                GradientDialog.this.preview.invalidate();
            }
        });
        holder.addView(typeButton, params);
    }

    public int dpToPx(int dp) {
        Resources r = this.contentView.getResources();
        // The cast truncates: 30dp at density 2.625 is 78.75, which becomes 78px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Window size and flags are set after super.onCreate. They stretch the dialog over the whole
     * screen and hide the status bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Declares no methods. The OK handler casts it to a GradientSaveCallback to reach the editor
     * options.
     */
    public static interface GradientCallback {
    }

    /**
     * Type 3 makes createShader build a LinearGradient and type 4 a RadialGradient; any other type
     * gives no shader. Positions give the start and end points as percentages of a rectangle, and
     * colors and stops are parallel arrays for the shader.
     */
    public static class Gradient {
        public int type = 3;
        /**
         * Holds four percentages: start x, start y, end x, end y. The default 50,0,50,100 runs
         * from top centre to bottom centre.
         */
        public int[] positions;
        public int[] colors;
        /**
         * Holds offsets from 0 to 1 matching colors one for one. The platform shaders need both
         * arrays to have the same length.
         */
        public float[] stops;
        /**
         * preset, startColor and endColor are set only by the three-int constructor and the older
         * text form. createShader and serialize never read them.
         */
        public int preset;
        public int startColor;
        public int endColor;

        public Gradient() {
            this.positions = new int[]{50, 0, 50, 100};
            this.colors = new int[]{-3355444, -12303292};
            this.stops = new float[]{0.0f, 1.0f};
            this.preset = 1;
            this.startColor = -3355444;
            this.endColor = -12303292;
        }

        /**
         * Keeps the given arrays without cloning, so the caller and this object share them.
         */
        public Gradient(int type, int[] positions, int[] colors, float[] stops) {
            this.positions = new int[]{50, 0, 50, 100};
            this.colors = new int[]{-3355444, -12303292};
            this.stops = new float[]{0.0f, 1.0f};
            this.preset = 1;
            this.startColor = -3355444;
            this.endColor = -12303292;
            this.type = type;
            this.positions = positions;
            this.colors = colors;
            this.stops = stops;
        }

        /**
         * Only colors takes the arguments. The startColor and endColor fields keep their defaults,
         * and type stays 3 with the default vertical positions.
         */
        public Gradient(int startColor, int endColor) {
            this.positions = new int[]{50, 0, 50, 100};
            this.colors = new int[]{-3355444, -12303292};
            this.stops = new float[]{0.0f, 1.0f};
            this.preset = 1;
            this.startColor = -3355444;
            this.endColor = -12303292;
            this.stops = new float[]{0.0f, 1.0f};
            this.colors = new int[]{startColor, endColor};
        }

        @Deprecated
        public Gradient(int colorPreset, int startColor, int endColor) {
            this.positions = new int[]{50, 0, 50, 100};
            this.colors = new int[]{-3355444, -12303292};
            this.stops = new float[]{0.0f, 1.0f};
            this.preset = 1;
            this.startColor = -3355444;
            this.endColor = -12303292;
            this.preset = colorPreset;
            this.endColor = endColor;
            this.startColor = startColor;
            this.stops = new float[]{0.0f, 1.0f};
            this.colors = new int[]{startColor, endColor};
            this.type = colorPreset == 2 ? 4 : 3;
            if (colorPreset == 0) {
                this.positions[0] = 0;
                this.positions[1] = 50;
                this.positions[2] = 100;
                this.positions[3] = 50;
            } else if (colorPreset == 1) {
                this.positions[0] = 50;
                this.positions[1] = 0;
                this.positions[2] = 50;
                this.positions[3] = 100;
            } else if (colorPreset == 2) {
                this.positions[0] = 50;
                this.positions[1] = 50;
                this.positions[2] = 100;
                this.positions[3] = 100;
            }
        }

        /**
         * Reads either "v2;type;positions;colors;stops" with slash-separated lists, or the older
         * "preset;start;end". Null keeps every default. A v2 string applies nothing until all five
         * parts parse, so a truncated one keeps all defaults; the older form keeps whatever was
         * set before the missing part. A NumberFormatException from a non-numeric field is not
         * caught.
         */
        public Gradient(String serialized) {
            this.positions = new int[]{50, 0, 50, 100};
            this.colors = new int[]{-3355444, -12303292};
            this.stops = new float[]{0.0f, 1.0f};
            this.preset = 1;
            this.startColor = -3355444;
            this.endColor = -12303292;
            if (serialized != null) {
                String[] parts = serialized.split(";");
                try {
                    if (parts[0].equals("v2")) {
                        int type = Integer.parseInt(parts[1]);
                        String[] posStrs = parts[2].split("/");
                        int[] positions = this.parseInts(posStrs);
                        String[] colorStrs = parts[3].split("/");
                        int[] colors = this.parseInts(colorStrs);
                        String[] stopStrs = parts[4].split("/");
                        float[] stops = new float[stopStrs.length];
                        for (int x = 0; x < stopStrs.length; ++x) {
                            float value = Float.parseFloat(stopStrs[x]);
                            stops[x] = value;
                        }
                        this.setTypeAndPositions(type, positions);
                        this.colors = colors;
                        this.stops = stops;
                    } else {
                        this.preset = Integer.valueOf(serialized.split(";")[0]);
                        this.startColor = Integer.valueOf(serialized.split(";")[1]);
                        this.endColor = Integer.valueOf(serialized.split(";")[2]);
                    }
                }
                catch (IndexOutOfBoundsException e) {
                    // incomplete input keeps the values set so far
                }
            }
        }

        /**
         * Joins values with slashes and puts none after the last, so 50,0,50,100 gives
         * 50/0/50/100. An empty array adds nothing.
         */
        public final void appendValues(int[] values, StringBuilder sb) {
            for (int x = 0; x < values.length; ++x) {
                sb.append(values[x]);
                if (x >= values.length - 1) continue;
                sb.append("/");
            }
        }

        /**
         * The new object gets the same positions, colors and stops arrays, so an element change
         * made through either object shows in both. Its preset and the two legacy colours are back
         * at their defaults.
         */
        public Gradient copy() {
            return new Gradient(this.type, this.positions, this.colors, this.stops);
        }

        /**
         * The radius is the distance from start to end, so start (0,0) and end (30,40) give 50. It
         * is floored at 0.1 because RadialGradient rejects a radius of zero or less.
         */
        public Shader createShader(float startX, float startY, float endX, float endY) {
            Shader shader = null;
            if (this.type == 4) {
                float radius = (float)Math.sqrt(Math.pow(startX - endX, 2.0) + Math.pow(startY - endY, 2.0));
                shader = new RadialGradient(startX, startY, Math.max(radius, 0.1f), this.colors, this.stops, Shader.TileMode.CLAMP);
            } else if (this.type == 3) {
                shader = new LinearGradient(startX, startY, endX, endY, this.colors, this.stops, Shader.TileMode.CLAMP);
            }
            return shader;
        }

        /**
         * Maps the percentages into the rectangle. With left 10, top 20, width 200, height 100 and
         * positions 50,0,50,100, the line runs from (110,20) to (110,120).
         */
        public Shader createShader(Rect rect) {
            return this.createShader(rect.left + this.positions[0] / 100.0f * rect.width(), rect.top + this.positions[1] / 100.0f * rect.height(), rect.left + this.positions[2] / 100.0f * rect.width(), rect.top + this.positions[3] / 100.0f * rect.height());
        }

        public Shader createShaderForRect(RectF rect) {
            return this.createShader(rect.left + this.positions[0] / 100.0f * rect.width(), rect.top + this.positions[1] / 100.0f * rect.height(), rect.left + this.positions[2] / 100.0f * rect.width(), rect.top + this.positions[3] / 100.0f * rect.height());
        }

        /**
         * True once any colour has alpha below 255. An empty colour array gives false.
         */
        public boolean hasTransparency() {
            boolean hasTransparency = false;
            for (int color : this.colors) {
                if (Color.alpha(color) == 255) continue;
                hasTransparency = true;
                break;
            }
            return hasTransparency;
        }

        /**
         * Writes the v2 form that the String constructor reads. StringBuilder prints 1 as 1.0,
         * which Float.parseFloat reads back. The default gradient gives
         * "v2;3;50/0/50/100;-3355444/-12303292;0.0/1.0".
         */
        public String serialize() {
            StringBuilder sb = new StringBuilder();
            sb.append("v2;");
            sb.append(this.type);
            sb.append(";");
            this.appendValues(this.positions, sb);
            sb.append(";");
            this.appendValues(this.colors, sb);
            sb.append(";");
            float[] stopValues = this.stops;
            int n = stopValues.length;
            for (int i = 0; i < n; ++i) {
                sb.append(stopValues[i]);
                if (i >= stopValues.length - 1) continue;
                sb.append("/");
            }
            return sb.toString();
        }

        /**
         * Clones positions, so later edits to the caller's array do not reach this gradient.
         */
        public void setTypeAndPositions(int type, int[] positions) {
            this.type = type;
            this.positions = (int[])positions.clone();
        }

        public int[] parseInts(String[] values) {
            int[] result = new int[values.length];
            for (int x = 0; x < values.length; ++x) {
                result[x] = Integer.parseInt(values[x]);
            }
            return result;
        }
    }

}
