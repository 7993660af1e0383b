package app.editor.options;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.crop.ImageSource;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.controls.SeekBar.TattooDiscreteSeekBar;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooSectionTitle;

/**
 * Custom view for selecting and adjusting textures.
 * 
 * This view provides UI controls for:
 * - Selecting texture images via a select button
 * - Deleting currently selected textures
 * - Toggling the "maintain ratio" option
 * - Adjusting texture size with a seek bar
 * 
 * The view handles displaying texture selection state and manages listener callbacks
 * for various texture adjustment events.
 */
public class TextureSelectorView extends LinearLayout {

    /**
     * Listener interface for texture-related events.
     */
    public interface TextureSelectorListener {
        /**
         * Called when texture size selection changes.
         * 
         * @param textureSize The new texture size
         */
        void onSizeSelected(int textureSize);
        
        /**
         * Called when maintain ratio option changes.
         * 
         * @param maintainRatio Whether to maintain the aspect ratio when resizing
         */
        void onMaintainRatioChanged(boolean maintainRatio);
    }
    
    public ImageButton deleteButton;
    public ImageButton selectButton;
    public TextView titleText;
    public LinearLayout contentLayout;

    /**
     * Updates the UI to reflect the selected texture image.
     * Shows/hides the appropriate controls based on whether a texture is selected.
     * 
     * @param imageSource The source image for the texture
     */
    public void setImagePath(ImageSource imageSource) {
        // imageSource must be non-null; both the title and the control visibility depend on
        // hasSource().
        titleText.setText(imageSource.hasSource() ?
                getContext().getString(R.string.texture_selected)
                : getContext().getString(R.string.texture_no_texture));
        
        boolean showControls = imageSource.hasSource();
        
        this.findViewById(R.id.textureDeleteSeparator).setVisibility(showControls ? VISIBLE : GONE);
        deleteButton.setVisibility(showControls ? VISIBLE : GONE);
        contentLayout.setVisibility(showControls ? VISIBLE : GONE);
    }

    /**
     * Creates a new texture selector view.
     * 
     * @param context The context for creating views
     * @param extendedSizeRange Whether to use an extended range for texture size
     * @param textureSource Initial texture source
     * @param maintainRatio Initial state of the maintain ratio option
     * @param textureSize Initial texture size
     * @param listener Callback listener for texture events
     */
    public TextureSelectorView(Context context, final boolean extendedSizeRange,
                              ImageSource textureSource, boolean maintainRatio,
                              int textureSize, final TextureSelectorListener listener){
        super(context);

        LinearLayout.inflate(getContext(), R.layout.tattoo_texture_selector, this);

        // Convert logical texture size to seekbar value based on scale type
        float seekbarValueFloat = 0;
        // Sizes are handled times ten. Extended range: at or above 100, (L + 50) / 15, so size 20
        // (200) gives step 16. Normal range: L / 100 + 9, so size 50 (500) gives step 14. Below
        // 100, both use L / 10, which is the texture size itself.
        int logicalSize = textureSize * 10;
        if (extendedSizeRange) {
            if (logicalSize >= 100) {
                seekbarValueFloat = ((float) logicalSize + 50f) / 15f;
            } else {
                seekbarValueFloat = ((float) logicalSize) * 0.1f;
            }
        } else {
            if (logicalSize >= 100) {
                seekbarValueFloat = ((float) logicalSize) * 0.01f + 9f;
            } else {
                seekbarValueFloat = ((float) logicalSize) * 0.1f;
            }
        }
        // Truncating can land one step low, and the inverse does not always round-trip: extended
        // step 16 maps back to 190, not 200.
        final int seekbarValue = (int) seekbarValueFloat;

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(VERTICAL);

        titleText = findViewById(R.id.textureName);
        selectButton = findViewById(R.id.textureSelect);
        deleteButton = findViewById(R.id.textureDelete);

        // Tapping the title triggers whatever listener setNewTextureOnClick attached to the select
        // button.
        titleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButton.performClick();
            }
        });

        // Must run after contentLayout, titleText and deleteButton are assigned, since
        // setImagePath toggles all three.
        setImagePath(textureSource);

        TattooSectionTitle sectionTitle = new TattooSectionTitle(
                getContext(),
                getContext().getString(R.string.option_title_appearance)
        );
        ValueRow maintainRatioValueRow = new ValueRow(
                getContext(),
                getContext().getString(R.string.option_label_maintain_ratio),
                false, 0, 3
        );

        ToggleRow maintainRatioToggle = new ToggleRow(
                getContext(),
                maintainRatio,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (listener != null) {
                            listener.onMaintainRatioChanged(isChecked);
                        }
                    }
                }
        );

        final ValueRow sizeValueRow = new ValueRow(
                getContext(),
                getContext().getString(R.string.action_resize),
                true, textureSize * 10, 2
        );

        final SliderView sizeSlider = new SliderView(
                this.getContext(),
                1,
                17,
                seekbarValue
        );
        // The raw step is not the size; sizeValueRow shows the converted value instead.
        sizeSlider.setBubbleEnabled(Boolean.FALSE);

        contentLayout.addView(sectionTitle);
        contentLayout.addView(maintainRatioValueRow);
        contentLayout.addView(maintainRatioToggle);
        contentLayout.addView(sizeValueRow);
        contentLayout.addView(sizeSlider);
        LinearLayout mainContent = (LinearLayout) this.findViewById(R.id.contentGoesHere);
        mainContent.addView(contentLayout);

        // Add listener to the size slider
        sizeSlider.setNotifyValueChange(new TattooDiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTracking(TattooDiscreteSeekBar discreteSeekBar) {
                
            }

            @Override
            public void onStopTracking(TattooDiscreteSeekBar discreteSeekBar) {
                
            }

            @Override
            public void onProgressChanged(TattooDiscreteSeekBar seekBar, int progress, boolean fromUser) {
                // Convert seekbar value back to logical texture size
                int actualSize;
                // Both ranges give 100 at step 10. Over steps 1 to 17, extended tops out at 205
                // (size 20) and normal at 800 (size 80).
                if (extendedSizeRange) {
                    if (progress >= 10) {
                        actualSize = progress * 15 - 50;
                    } else {
                        actualSize = progress * 10;
                    }
                } else {
                    if (progress >= 10) {
                        actualSize = progress * 100 - 900;
                    } else {
                        actualSize = progress * 10;
                    }
                }
                sizeValueRow.setValue(actualSize);
                // Runs for programmatic changes as well as user drags, and, unlike the ratio
                // toggle, does not check for a null listener. Integer division drops the last
                // digit, e.g. 205 gives 20.
                listener.onSizeSelected(actualSize / 10);
            }
        });
    }
    
    /**
     * Sets a listener to be called when the delete button is clicked.
     * 
     * @param listener The click listener to attach to the delete button
     */
    public void setDeleteTextureOnClick(View.OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }
    
    /**
     * Sets a listener to be called when the select button is clicked.
     * 
     * @param listener The click listener to attach to the select button
     */
    public void setNewTextureOnClick(View.OnClickListener listener) {
        selectButton.setOnClickListener(listener);
    }
}
