/*
 * Wraps a crop-lock change as a Runnable; run reads dialog.cropPreview at that moment, so the
 * preview must already exist.
 */
package ui.crop;

public class LockTask implements Runnable
{
    public final CropDialog dialog;
    public final boolean locked;

    public LockTask(CropDialog dialog, boolean locked)
    {
        this.dialog = dialog;
        this.locked = locked;
    }

    @Override
    public void run() {
        dialog.cropPreview.setCropLocked(locked);
    }
}
