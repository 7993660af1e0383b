package app.ui.fragments.seekbar.indicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ripple.drawable.MorphDrawable;
import app.ripple.drawable.MorphDrawable.MorphListener;
import jalteno.tattoomaker.fonttattoodesign.R;

/**
 * Value bubble over the seek bar thumb: a MorphDrawable that grows from a thumb-sized circle into
 * a teardrop, with the value text shown once it is open. The end of each morph is passed on to
 * the parent when it listens.
 */
public class IndicatorLabel extends ViewGroup implements MorphListener {
    public final TextView number;
    public final MorphDrawable morph;
    /** Width of the open bubble, enough for the widest value given at construction. */
    public final int size;

    public IndicatorLabel(Context context, AttributeSet attributeSet, int defStyleAttr, String widestValue) {
        super(context, attributeSet, defStyleAttr);
        number = new TextView(context);
        number.setTextColor(Color.WHITE);
        number.setGravity(Gravity.CENTER);
        number.setText(widestValue);
        number.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        size = Math.max(number.getMeasuredWidth(), number.getMeasuredHeight()) + dpToPx(16);
        number.setVisibility(INVISIBLE);
        addView(number, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        morph = new MorphDrawable(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorAccent)), dpToPx(12));
        morph.listener = this;
        setBackground(morph);
    }

    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setValue(String text) {
        number.setText(text);
    }

    public void animateOpen() {
        morph.start();
    }

    public void animateClose() {
        number.setVisibility(INVISIBLE);
        morph.reverse();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The open teardrop is a circle of the full width with one square corner turned to point
        // down, which reaches 1.21 widths.
        setMeasuredDimension(size, (int) (size * 1.21f) + getPaddingBottom());
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The text is centred in the round top part.
        int left = (size - number.getMeasuredWidth()) / 2;
        int top = (size - number.getMeasuredHeight()) / 2;
        number.layout(left, top, left + number.getMeasuredWidth(), top + number.getMeasuredHeight());
    }

    @Override
    public void onForward() {
        number.setVisibility(VISIBLE);
        ViewParent parent = getParent();
        if (parent instanceof MorphListener) {
            ((MorphListener) parent).onForward();
        }
    }

    @Override
    public void onReverse() {
        ViewParent parent = getParent();
        if (parent instanceof MorphListener) {
            ((MorphListener) parent).onReverse();
        }
    }
}
