/*
 * Shows a full-screen font picker dialog whose caller must set fonts and sampleText, and
 * optionally listener, before it is shown. onCreateView inflates the layout and wires the buttons:
 * OK and done report the selector's font ids through listener and then dismiss, while both cancel
 * buttons only dismiss. onActivityCreated then fills the shared text selector and attaches a
 * three-page pager of font lists, built by FontPagerAdapter, to the tab strip. onStart stretches
 * the window to fill the screen.
 */
package app.fontpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import app.tattoo.ui.FontChangeListener;

import o.c.a.g3.segments.SpanSet;

import jalteno.tattoomaker.fonttattoodesign.GoogleTabStrip.TattooSlidingTabLayout;
import jalteno.tattoomaker.fonttattoodesign.R;
import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooTextSelector;

public class FontDialogFragment extends DialogFragment {
    public View dialogView;

    public SpanSet fonts;
    public String sampleText;
    public ViewPager pager;
    public TattooSlidingTabLayout tabStrip;

    public interface FontSelectionListener {
    }

    public FontSelectionListener listener = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without fonts and sample text the selector has nothing to show, so the dialog closes
        // itself before any view is wired.
        if (fonts == null || sampleText == null) {
            dismiss();
            return;
        }

        pager = (ViewPager) dialogView.findViewById(R.id.fonts_pager);
        tabStrip = (TattooSlidingTabLayout) dialogView.findViewById(R.id.fonts_titleStrip);

        TattooTextSelector selector = (TattooTextSelector) dialogView.findViewById(R.id.textFont);
        selector.setFonts(fonts);
        selector.setSelectableText(sampleText);

        // Each page gets the same selector instance, so picks made on any tab land in one place;
        // the application context is only used for page titles.
        pager.setAdapter(new FontPagerAdapter(getChildFragmentManager(), getActivity().getApplicationContext(), (TattooTextSelector) dialogView.findViewById(R.id.textFont)));
        tabStrip.setDistributeEvenly(true);
        tabStrip.setViewPager(pager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle only affects the dialog if it runs before the dialog is built, so it must
        // precede super.onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogThemeEdit);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.tattoo_font_dialog, container);
        // Window features must be requested before the dialog's content is set, which is why this
        // happens while the view is being created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ((TattooTextSelector) dialogView.findViewById(R.id.textFont)).setParentTouchInterceptor((ScrollView) dialogView.findViewById(R.id.textFontScroll));


        ((Button) dialogView.findViewById(R.id.font_dialog_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is declared as the empty FontSelectionListener but is cast to
                // FontChangeListener here, so any listener assigned must implement
                // FontChangeListener or this click throws ClassCastException.
                if (listener != null)
                    ((FontChangeListener) listener).onFontSelected(((TattooTextSelector) dialogView.findViewById(R.id.textFont)).getFontsIds());
                dismiss();
            }
        });

        ((Button) dialogView.findViewById(R.id.font_dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((ImageView) dialogView.findViewById(R.id.font_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    ((FontChangeListener) listener).onFontSelected(((TattooTextSelector) dialogView.findViewById(R.id.textFont)).getFontsIds());
                dismiss();
            }
        });
        ((ImageView) dialogView.findViewById(R.id.font_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialogView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The window exists by onStart, so sizing it here takes effect; any exception is
            // swallowed, leaving the default window size.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Nothing is written to outState, so a re-created instance starts with fonts and sampleText
     * unset and onActivityCreated dismisses it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
