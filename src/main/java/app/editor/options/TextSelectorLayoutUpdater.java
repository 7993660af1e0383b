package app.editor.options;

import jalteno.tattoomaker.fonttattoodesign.controls.widgets.TattooTextSelector;

/**
 * Recomputes both handle positions from the text Layout: x from the character's horizontal offset,
 * y at the bottom of its line, so each handle sits below the text.
 */
public class TextSelectorLayoutUpdater implements Runnable {

    public final TattooTextSelector textSelector;

    public TextSelectorLayoutUpdater(TattooTextSelector textSelector) {
        this.textSelector = textSelector;
    }

    @Override
    public void run() {
        // Before a Layout exists, the handles keep their old positions but the view is still
        // redrawn.
        if (textSelector.getLayout() != null) {
            // Any exception leaves the remaining positions unchanged; the end handle is set first,
            // so it can be updated while the start handle is not.
            try {
                // Update the position of the end handle knob with the primary
                // horizontal offset of the character at the selectionEnd offset
                // in the underlying Layout object.
                textSelector.endHandlePos.set(
                        textSelector.getLayout().getPrimaryHorizontal(textSelector.selectionEnd),
                        textSelector.getLayout()
                                .getLineBottom(textSelector.getLayout().getLineForOffset(textSelector.selectionEnd))
                );

                // Update the position of the start handle knob with the primary
                // horizontal offset of the character at the selectionStart
                // offset in the underlying Layout object.
                textSelector.startHandlePos.set(
                        textSelector.getLayout().getPrimaryHorizontal(textSelector.selectionStart),
                        textSelector.getLayout().getLineBottom(textSelector.getLayout().getLineForOffset(textSelector.selectionStart))
                );
            } catch (Exception ignored) {
            }
        }

        // Force the redraw of the view.
        textSelector.postInvalidate();
    }

}
