package app.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import app.tattoo.ui.EditorModel;
import app.tattoo.canvas.TextLayer;
import app.editor.options.PresetsPanel;
import app.editor.options.SliderView;
import app.editor.options.ValueRow;
import app.shape.ImageShapeView;
import app.util.AppUtils;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity;

public class OptionEditFragment extends Fragment {

  public TattooMainActivity activity;
  public ImageView clearButton;
  public View rootView;

  // Alpha channel of a color as a percentage of 255
  public final int alphaPercent(int color) {
    return toPercent(Color.alpha(color), 255);
  }

  public final void notifyNoInternet(PresetsPanel panel) {
    // Only the offline case touches the panel; being online never clears the empty state here.
    if (!AppUtils.isNetworkAvailable(activity)) {
      panel.setEmpty(true);
    }
  }

  public final void notifyNotConnected(PresetsPanel panel) {
    if (!AppUtils.isNetworkAvailable(activity)) {
      panel.setEmpty(true);
    }
  }

  public int dpToPx(int dp) {
    // The cast truncates, e.g. 3 dp at density 1.5 gives 4.5 and returns 4.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
  }

  @Override
  public void onAttach(Context context) {
    // A non-Activity context leaves activity unchanged, and a host that is not a
    // TattooMainActivity sets it to null. It is assigned before super.onAttach runs.
    boolean isActivity = context instanceof Activity;
    TattooMainActivity noActivity = null;
    Activity hostActivity;
    if (isActivity) {
      hostActivity = (Activity) context;
    } else {
      hostActivity = null;
    }
    if (hostActivity != null) {
      activity = TattooMainActivity.class.isAssignableFrom(hostActivity.getClass()) ? (TattooMainActivity) hostActivity
          : noActivity;
    }
    super.onAttach(context);
  }

  public ScrollView getScrollView() {
    return (ScrollView) rootView.findViewById(R.id.scrollView);
  }

  /**
   * Null when no TattooMainActivity is attached or it has no canvasView. The gradient and
   * shape-opacity setters call through without a check, so they need an active shape.
   */
  public final ImageShapeView getActiveShape() {
    TattooMainActivity mainActivity = activity;
    if (mainActivity != null) {
      EditorModel canvasView = mainActivity.canvasView;
      if (canvasView != null) {
        return canvasView.getCurrentShape();
      }
    }
    return null;
  }

  public final TextLayer getActiveText() {
    TattooMainActivity mainActivity = activity;
    if (mainActivity != null) {
      EditorModel canvasView = mainActivity.canvasView;
      if (canvasView != null) {
        return canvasView.getCurrentText();
      }
    }
    return null;
  }

  public void applyHue(ValueRow row, int value) {
    activity.colorPicker.setHue(value);
    row.setValue(value);
  }

  public void applyGradientTop(ValueRow row, SliderView slider1, SliderView slider2, SliderView slider3, SliderView slider4, int value) {
    row.setValue(value);
    // Each edge setter pushes all four current bar values, so the shape always gets the whole
    // gradient; value only updates the row.
    getActiveShape().setGradient(slider1.getBarValue(), slider2.getBarValue(), slider3.getBarValue(), slider4.getBarValue());
  }

  public void applyGradientBottom(ValueRow row, SliderView slider1, SliderView slider2, SliderView slider3, SliderView slider4, int value) {
    row.setValue(value);
    getActiveShape().setGradient(slider1.getBarValue(), slider2.getBarValue(), slider3.getBarValue(), slider4.getBarValue());
  }

  public void applyGradientLeft(ValueRow row, SliderView slider1, SliderView slider2, SliderView slider3, SliderView slider4, int value) {
    row.setValue(value);
    getActiveShape().setGradient(slider1.getBarValue(), slider2.getBarValue(), slider3.getBarValue(), slider4.getBarValue());
  }

  public void applyGradientRight(ValueRow row, SliderView slider1, SliderView slider2, SliderView slider3, SliderView slider4, int value) {
    row.setValue(value);
    getActiveShape().setGradient(slider1.getBarValue(), slider2.getBarValue(), slider3.getBarValue(), slider4.getBarValue());
  }

  public void applyShapeOpacity(ValueRow row, int value) {
    row.setValue(value);
    getActiveShape().setShapeOpacity(value);
  }

  public void applyBorderRadius(ValueRow row, int value) {
    row.setValue(value);
    activity.editedText.setBorderRadius(value);
  }

  public void applyOpacity(ValueRow row, int value) {
    row.setValue(value);
    activity.editedText.setOpacity(value);
  }

  public void applyStrokeWidth(ValueRow row, int value) {
    row.setValue(value);
    activity.editedText.setStroke_width(value);
  }

  public void applyStrokeAlpha(ValueRow row, int value) {
    row.setValue(value);
    activity.editedText.setStroke_alpha(value);
  }

  public void applyStrokeBlur(ValueRow row, int value) {
    row.setValue(value);
    activity.editedText.setStroke_blur(value);
  }

  public final void setHorizontalMargins(LinearLayout.LayoutParams param, int value) {
    param.leftMargin = value;
    param.rightMargin = value;
  }

  public final void setVerticalMargins(LinearLayout.LayoutParams param, int value) {
    param.topMargin = value;
    param.bottomMargin = value;
  }

  public void setClearButtonListener(View.OnClickListener listener) {
    clearButton.setVisibility(View.VISIBLE);
    clearButton.setOnClickListener(listener);
  }

  public int fromPercent(int value, int range) {
    // Also truncates, e.g. 50 percent of 255 gives 127.5 and returns 127, and converting 127 back
    // gives 49, so a round trip can lose a step.
    return (int) ((float) value * range / 100f);
  }

  public int toPercent(int value, int range) {
    // Truncates toward zero, e.g. 128 of 255 gives 50.19 and returns 50. Range must be nonzero; in
    // float arithmetic 0 of 0 becomes NaN and casts to 0.
    return (int) ((float) value / range * 100f);
  }
}
