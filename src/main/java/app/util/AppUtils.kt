/*
 * Collects unrelated static helpers in one Kotlin object that Java callers can reach through
 * @JvmStatic and @JvmField. The helpers cover bitmap cropping and finding the bounds of
 * non-transparent pixels, connectivity checks that may raise alert dialogs, setup for the rating
 * dialog and gradient templates, and undo over the main activity's editing history. The rest are
 * small copies of OkHttp, Okio, joda-time, Retrofit and Kotlin standard-library helpers. Most
 * methods stand alone, and the few links run one way: undo recurses through HistoryManager and
 * uses bundleKindOf, shouldRunNow raises showNetworkErrorDialog, toCanonicalHost builds on
 * parseIpv6, readZone reads through readMillis and readPrecalculatedZone, and joinToString appends
 * through appendElement. The only shared state is the four mutable fields, and of those only
 * decimalFormat is set in this object, lazily, by roundToGrid.
 */
package app.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.dialog.FinishScreenListener as BackClickListener
import app.dialog.ActivityCallbackListener as BackRetryClickListener
import app.dialog.DialogDismissListener as CancelCallbackListener
import app.dialog.DismissCallbackListener as CancelClickListener
import app.dialog.ActivityFlowListener as CancelRetryClickListener
import app.dialog.ConfirmCallback
import app.dialog.FinishActivityListener as ExitClickListener
import app.dialog.FinishHostListener as ExitOnlyClickListener
import app.dialog.RatingDialogDelegate
import app.dialog.ConfirmActionListener as RetryClickListener
import app.dialog.ActivityActionListener as RetryOnlyClickListener
import app.rating.AppRateDialog
import app.tattoo.ui.EditorModel
import app.tattoo.ui.GradientDialog
import app.tattoo.canvas.TextLayer
import app.editor.OptionEditFragment as OptionExpandFragment
import app.editor.core.history.HistoryActionType as HistoryAction
import app.editor.core.history.HistoryManager
import app.shape.ImageShapeView as ShapeLayer
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import java.io.Closeable
import java.io.DataInput
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.net.IDN
import java.net.InetAddress
import java.net.Socket
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.logging.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import okhttp3.internal.Util
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.Okio
import okio.Sink
import okio.Source
import org.joda.time.DateTimeField
import org.joda.time.DateTimeZone
import org.joda.time.IllegalFieldValueException
import org.joda.time.chrono.ISOChronology
import org.joda.time.field.BaseDateTimeField
import org.joda.time.tz.CachedDateTimeZone
import org.joda.time.tz.DateTimeZoneBuilder
import org.joda.time.tz.FixedDateTimeZone
import retrofit2.Call
import retrofit2.Response
import retrofit2.await
import retrofit2.awaitResponse
import jalteno.tattoomaker.fonttattoodesign.R
import jalteno.tattoomaker.fonttattoodesign.TattooMainActivity

public object AppUtils {
    @JvmField
    public var rewardedAd: RewardedAd? = null

    @JvmField
    public var adRequest: AdManagerAdRequest? = null

    /**
     * Starts null and is created on the first roundToGrid call with pattern #.## and a '.'
     * separator. Every later call reuses that one instance.
     */
    @JvmField
    public var decimalFormat: DecimalFormat? = null

    @JvmField
    public var activeDialog: Dialog? = null

    // Bitmap Operations
    @JvmStatic
    fun cropBitmap(bitmap: Bitmap, rect: Rect): Bitmap {
        // The result is exactly rect.width() by rect.height() in ARGB_8888. Any part of rect that
        // lies outside the source stays transparent. For example, rect (10, 20, 110, 70) gives a
        // 100 x 50 bitmap.
        val cropped = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(cropped)
        // Drawing the source shifted by minus the rect's left and top puts the rect's top-left
        // corner at the result's origin, and the canvas clips the rest. Bitmap filtering smooths
        // any scaling the canvas applies.
        canvas.drawBitmap(bitmap, -rect.left.toFloat(), -rect.top.toFloat(), Paint(Paint.FILTER_BITMAP_FLAG))
        return cropped
    }

    @JvmStatic
    fun findContentBounds(bitmap: Bitmap): Rect {
        // Finds the box around every pixel whose alpha is non-zero by scanning in from each edge.
        // It reads one row or one column at a time and stops at the first hit. Top and left end
        // one pixel before the first visible pixel, clamped at 0. Right and bottom end one past
        // the last visible pixel, capped at the bitmap size, so they work as exclusive bounds.
        val width = bitmap.width
        val height = bitmap.height

        var top = -1
        var bottom = -1
        var left = -1
        var right = -1

        val pixels = IntArray(width)
        // The scan runs top-down one row at a time. If the first visible row is 5, top becomes 4,
        // and a visible row 0 or 1 gives top 0.
        for (i in 0 until height) {
            bitmap.getPixels(pixels, 0, width, 0, i, width, 1)
            for (pixel in pixels) {
                if (Color.alpha(pixel) != 0) {
                    top = i - 1
                    if (top <= 0) top = 0
                    break
                }
            }
            if (top != -1) break
        }

        // Passing a stride of 1 with a region one pixel wide and the full height fills the array
        // with a single column, so columns are scanned left to right.
        val verticalPixels = IntArray(bitmap.height)
        for (j in 0 until bitmap.width) {
            bitmap.getPixels(verticalPixels, 0, 1, j, 0, 1, bitmap.height)
            for (pixel in verticalPixels) {
                if (Color.alpha(pixel) != 0) {
                    left = j - 1
                    if (left <= 0) left = 0
                    break
                }
            }
            if (left != -1) break
        }

        val rightCheck = IntArray(bitmap.height)
        // Columns are scanned right to left. The first column with any visible pixel k sets right
        // to k + 1, which is one past it, or to the width when k is the last column.
        for (k in bitmap.width - 1 downTo 0) {
            bitmap.getPixels(rightCheck, 0, 1, k, 0, 1, bitmap.height)
            var found = false
            for (pixel in rightCheck) {
                if (Color.alpha(pixel) != 0) {
                    found = true
                    break
                }
            }
            if (found) {
                // With a width of 100 and the last visible column at 60, right is 61. If column 99
                // has a visible pixel, right is 100.
                right = if (k + 1 < bitmap.width) k + 1 else bitmap.width
                break
            }
        }

        val bottomCheck = IntArray(width)
        // Rows are scanned bottom-up with the same exclusive rule. If the visible rows are 5 to 9,
        // then top is 4 and bottom is 10.
        for (l in bitmap.height - 1 downTo 0) {
            bitmap.getPixels(bottomCheck, 0, width, 0, l, width, 1)
            var found = false
            for (pixel in bottomCheck) {
                if (Color.alpha(pixel) != 0) {
                    found = true
                    break
                }
            }
            if (found) {
                bottom = if (l + 1 < bitmap.height) l + 1 else bitmap.height
                break
            }
        }

        // When every pixel is fully transparent, no scan finds a hit, and all four sides stay -1.
        return Rect(left, top, right, bottom)
    }

    // Dialog Management
    @JvmStatic
    fun dismissSafely(dialog: Dialog?) {
        // A null dialog or one that is not showing is skipped, so calling this again on a
        // dismissed dialog does nothing.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    @JvmStatic
    fun showNetworkErrorDialog(activity: Activity, hasRetry: Boolean, callback: ConfirmCallback) {
        // Shows a dialog that cannot be cancelled, so the user has to pick a button. When hasRetry
        // is true, the dialog adds a neutral Cancel button and uses a different pair of Exit and
        // Retry listener classes from the false branch. Both Retry listeners receive the hasRetry
        // flag and the callback.
        val builder: AlertDialog.Builder
        if (hasRetry) {
            builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            builder.setIcon(android.R.drawable.ic_dialog_alert)
            builder.setTitle("Connection lost?")
            builder.setMessage("Please check your internet connection!")
            builder.setCancelable(false)
            builder.setPositiveButton("Exit", ExitClickListener(activity))
            builder.setNegativeButton("Retry", RetryClickListener(activity, hasRetry, callback))
            builder.setNeutralButton("Cancel", CancelCallbackListener(callback))
        } else {
            builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            builder.setIcon(android.R.drawable.ic_dialog_alert)
            builder.setTitle("Connection lost?")
            builder.setMessage("Please check your internet connection!")
            builder.setCancelable(false)
            builder.setPositiveButton("Exit", ExitOnlyClickListener(activity))
            builder.setNegativeButton("Retry", RetryOnlyClickListener(activity, hasRetry, callback))
        }

        builder.create().show()
    }

    // Network Operations
    @JvmStatic
    public fun isNetworkAvailable(activity: Activity): Boolean {
        // Returns true only when there is an active network, it reports connected, and it passes a
        // second check that depends on the API level. This method never shows a dialog.
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (connectivityManager.activeNetworkInfo == null || !connectivityManager.activeNetworkInfo!!.isConnected) {
            return false
        } else {
            // From API 23 on, the active network must carry NET_CAPABILITY_VALIDATED. Missing
            // capabilities count as not connected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                return networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
            } else {
                try {
                    // Before API 23, a single ping to a fixed host runs as a child process and
                    // blocks the calling thread until it exits, and only exit code 0 counts as
                    // online. IOException or InterruptedException is printed and treated as
                    // offline.
                    val process = Runtime.getRuntime().exec("ping -c 1 8.8.8.8")
                    return process.waitFor() == 0
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                return false
            }
        }
    }

    @JvmStatic
    public fun shouldRunNow(activity: Activity, hasRetry: Boolean, callback: ConfirmCallback): Boolean {
        // Uses the same test as isNetworkAvailable but shows showNetworkErrorDialog whenever the
        // result is false. That covers both the no-network case and a network that is connected
        // but fails validation or the ping.
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (connectivityManager.activeNetworkInfo == null || !connectivityManager.activeNetworkInfo!!.isConnected) {
            showNetworkErrorDialog(activity, hasRetry, callback)
            return false
        } else {
            var isConnected = false

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                isConnected = networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
            } else {
                try {
                    val process = Runtime.getRuntime().exec("ping -c 1 8.8.8.8")
                    isConnected = process.waitFor() == 0
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }

            // Reached only when a network is connected but fails the second check. The dialog is
            // shown here as well, so every false return from this method has a dialog on screen.
            if (!isConnected) {
                showNetworkErrorDialog(activity, hasRetry, callback)
            }

            return isConnected
        }
    }

    @JvmStatic
    fun showNetworkErrorWithBack(activity: Activity, callback: ConfirmCallback): Boolean {
        // Builds its own dialog with Back and Retry buttons, and the dialog cannot be cancelled.
        // The dialog appears only when there is no active connected network.
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (connectivityManager.activeNetworkInfo == null || !connectivityManager.activeNetworkInfo!!.isConnected) {
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            builder.setIcon(android.R.drawable.ic_dialog_alert)
            builder.setTitle("Connection lost?")
            builder.setMessage("Please check your internet connection!")
            builder.setCancelable(false)
            builder.setPositiveButton("Back", BackClickListener(activity))
            builder.setNegativeButton("Retry", BackRetryClickListener(activity, callback))

            builder.create().show()
            return false
        } else {
            // When the network is connected but the validation or ping check fails, the method
            // returns false here without any dialog, unlike shouldRunNow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                return networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
            } else {
                try {
                    val process = Runtime.getRuntime().exec("ping -c 1 8.8.8.8")
                    return process.waitFor() == 0
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                return false
            }
        }
    }

    @JvmStatic
    fun showNetworkErrorWithCancel(activity: Activity, callback: ConfirmCallback): Boolean {
        // Works the same way as showNetworkErrorWithBack, but the positive button is Cancel, which
        // is given only the callback, and Retry is given the activity and callback. A dialog
        // appears only in the no-network case.
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        if (connectivityManager.activeNetworkInfo == null || !connectivityManager.activeNetworkInfo!!.isConnected) {
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            builder.setIcon(android.R.drawable.ic_dialog_alert)
            builder.setTitle("Connection lost?")
            builder.setMessage("Please check your internet connection!")
            builder.setCancelable(false)
            builder.setPositiveButton("Cancel", CancelClickListener(callback))
            builder.setNegativeButton("Retry", CancelRetryClickListener(activity, callback))

            builder.create().show()
            return false
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                return networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
            } else {
                try {
                    val process = Runtime.getRuntime().exec("ping -c 1 8.8.8.8")
                    return process.waitFor() == 0
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                return false
            }
        }
    }

    // Rating Dialog
    @JvmStatic
    fun createRatingDialog(context: Context): AppRateDialog {
        // The rate and close buttons use the same background resource; the later and never
        // buttons use another. Each button gets its own Drawable instance.
        val dialog = AppRateDialog(context, RatingDialogDelegate(context))

        // The dialog is built and styled here but not shown. The caller decides when to show it.
        dialog.mainCard.setCardBackgroundColor(Color.parseColor("#343434"))
        dialog.mainCard.setRadius(10.0f)

        dialog.titleText.text = "Did You Like App!"
        dialog.messageText.text = "Appreciate us with good rating"
        dialog.feedbackText.text = "Thank you for feedback"
        dialog.neverButton.text = "Never"
        dialog.laterButton.text = "Later"
        dialog.rateButton.text = "Rate Now"
        dialog.closeButton.text = "Close"

        dialog.titleText.setTextColor(Color.WHITE)
        dialog.messageText.setTextColor(Color.WHITE)
        dialog.feedbackText.setTextColor(Color.WHITE)

        val rateButtonDrawable = context.resources.getDrawable(
            R.drawable.rate_now_button_bg_press_unpress,
            null
        )
        dialog.rateButton.background = rateButtonDrawable
        dialog.closeButton.background = context.resources.getDrawable(
            R.drawable.rate_now_button_bg_press_unpress,
            null
        )

        val laterButtonDrawable = context.resources.getDrawable(
            R.drawable.rate_later_button_bg_press_unpress,
            null
        )
        dialog.laterButton.background = laterButtonDrawable
        dialog.neverButton.background = context.resources.getDrawable(
            R.drawable.rate_later_button_bg_press_unpress,
            null
        )

        val medium = ResourcesCompat.getFont(context, R.font.poppins_medium)
        dialog.rateButton.typeface = medium
        dialog.closeButton.typeface = medium

        val rateTextColor = Color.parseColor("#FFFFFF")
        dialog.rateButton.setTextColor(rateTextColor)
        dialog.closeButton.setTextColor(rateTextColor)

        // Turns the never option on in the dialog's state and also makes its button visible right
        // away.
        dialog.showNeverButton = true
        dialog.neverButton.visibility = View.VISIBLE

        val laterTextFont = ResourcesCompat.getFont(context, R.font.poppins_medium)
        dialog.laterButton.typeface = laterTextFont
        dialog.neverButton.typeface = laterTextFont

        val laterTextColor = Color.parseColor("#FFFFFF")
        dialog.laterButton.setTextColor(laterTextColor)
        dialog.neverButton.setTextColor(laterTextColor)

        return dialog
    }

    @JvmStatic
    fun applyShapeTemplate(view: GradientDialog.Gradient, template: Int) {
        // Template values 2 to 6 pick a type and four positions. Any other value, including 1, 0
        // and negatives, falls back to type 3 with positions 0, 50, 100, 50.
        when (template) {
            2 -> view.setTypeAndPositions(3, intArrayOf(50, 0, 50, 100))
            3 -> view.setTypeAndPositions(3, intArrayOf(0, 0, 100, 100))
            4 -> view.setTypeAndPositions(4, intArrayOf(50, 50, 100, 100))
            5 -> view.setTypeAndPositions(4, intArrayOf(50, 0, 50, 100))
            6 -> view.setTypeAndPositions(4, intArrayOf(0, 50, 100, 50))
            else -> view.setTypeAndPositions(3, intArrayOf(0, 50, 100, 50))
        }
    }

    @JvmStatic
    public fun scaleSize(size: Int): Int {
        // The two pieces meet at size 30, where 30 × 2.5 = 75 and 30 × 0.625 + 56.25 = 75. So the
        // curve is continuous and rises more slowly above 30. For example, 40 gives 25 + 56.25 =
        // 81.25, which truncates to 81, and 10 gives 25.
        return if (size > 30) {
            ((size * 0.625f).toDouble() + 56.25).toInt()
        } else {
            ((size * 2.5f).toDouble()).toInt()
        }
    }

    // Canvas Operations
    @JvmStatic
    fun roundToGrid(view: EditorModel, grid: Float, value: Float): Float {
        // The format is built with an English-locale '.' separator so that its output always
        // parses back with toFloat, whatever the device locale.
        if (decimalFormat == null) {
            val symbols = DecimalFormatSymbols(Locale.ENGLISH)
            symbols.decimalSeparator = '.'
            decimalFormat = DecimalFormat("#.##", symbols)
        }

        val format = decimalFormat!!
        // Maps value into the view's width as a fraction, rounds that to two decimals, then snaps
        // it to the nearest multiple of grid. For example, left 100, width 200 and value 160 give
        // 0.3, and with grid 0.25 this becomes 0.3 / 0.25 = 1.2, which rounds to 1, giving 0.25.
        val normalized = (value - view.left) / (view.width).toFloat()
        val rounded = (Math.round((format.format(normalized.toDouble())).toFloat() / grid) * grid)
        // view.tag must hold an Int, or the cast throws. With tag 2 and a snapped value of 0.25,
        // the result is 2 − 0.75 = 1.25, formatted to at most two decimals.
        val final = (view.tag as Int).toFloat() - (1.0f - rounded)
        return (format.format(final.toDouble())).toFloat()
    }

    @JvmStatic
    public fun clamp(value: Float, max: Int, step: Float): Float {
        // First limits value to the range 0 to max. Then it returns that value only if it is an
        // exact multiple of step, and otherwise returns step itself. For example, value 7, max 10
        // and step 5 gives 5, because 7 % 5 is 2. Value −3 becomes 0, which is a multiple of 5, so
        // it returns 0.
        var result = value
        if (result < 0.0f) result = 0.0f
        val limit = max.toFloat()
        if (result > limit) result = limit
        return if (result % step == 0.0f) result else step
    }

    @JvmStatic
    fun undo(activity: TattooMainActivity) {
        // Undoes the newest history entry by applying the state stored in it and then popping it.
        // With an empty history, the user gets a toast instead.
        val canUndo = activity.historyManager.canUndo()
        if (canUndo) {
            // histKeepGoing is read before anything changes the history. When it is true, the
            // deduplication below is skipped, and after the pop the method calls itself to undo
            // the next entry as well.
            val restoreReverseStuff = activity.historyManager.current().getBoolean("histKeepGoing")
            val fm5 = activity.supportFragmentManager
            // When the option_expand fragment is on the back stack, undo acts on that fragment and
            // not on the history. No history entry is popped in this branch.
            val isOEopen = fm5.backStackEntryCount != 0 && fm5.findFragmentByTag("option_expand") != null
            if (isOEopen) {
                val mpxCanvas = activity.blurEditor
                // An empty stroke list or a hidden blur editor makes undo work like pressing the
                // fragment's cancel button. Otherwise, only the most recent blur stroke is removed
                // and the view is redrawn.
                if (mpxCanvas.strokes.isEmpty() || mpxCanvas.visibility != View.VISIBLE) {
                    val oeFRG = activity.supportFragmentManager.findFragmentByTag("option_expand") as OptionExpandFragment?
                    if (oeFRG != null) {
                        oeFRG.cancelButton.performClick()
                    }
                } else {
                    if (!mpxCanvas.strokes.isEmpty()) {
                        mpxCanvas.strokes.removeLast()
                    }
                    mpxCanvas.invalidate()
                }
            } else {
                // Drops a repeated geometry change only for entries that are not part of a chain.
                // At most one entry is popped here for each undo.
                if (!restoreReverseStuff) {
                    // Drops a repeated geometry change of the same layer
                    if (activity.historyManager.size() >= 2) {
                        var safetyBreak = 0
                        var scanNeeded = true
                        while (scanNeeded && safetyBreak <= 10 && activity.historyManager.size() > 1) {
                            safetyBreak++
                            val current = activity.historyManager.current()
                            val ref = current.getString("histRef")
                            val type = current.getSerializable("histType") as HistoryAction?
                            if (ref != null && type != null && current.getBoolean("histGeo")
                                && (type == HistoryAction.shape_action || type == HistoryAction.text_action)
                            ) {
                                // The current entry is dropped only if it and the one below it are
                                // both geometry changes (histGeo) with the same histRef and the
                                // same action type. After the drop, the older entry is undone in
                                // its place.
                                val previous = activity.historyManager.previous()
                                if (previous.getBoolean("histGeo")) {
                                    val previousRef = previous.getString("histRef")
                                    val previousType = previous.getSerializable("histType") as HistoryAction?
                                    if (ref == previousRef && type == previousType) {
                                        activity.historyManager.pop()
                                    }
                                }
                            }
                            scanNeeded = false
                        }
                    }
                    if (activity.historyManager.size() >= 2) {
                        var scanNeeded2 = true
                        while (scanNeeded2 && activity.historyManager.size() > 1) {
                            val current = activity.historyManager.current()
                            val type = current.getSerializable("histType") as HistoryAction?
                            if (type != null && (type == HistoryAction.text_action || type == HistoryAction.shape_action)) {
                                val previous = activity.historyManager.previous()
                                if (previous.getSerializable("histType") as HistoryAction? == type) {
                                    if (current.size() == previous.size() && current.toString() == previous.toString()) {
                                        break
                                    }
                                }
                            }
                            scanNeeded2 = false
                        }
                    }
                }
                // Each entry is a Bundle with the action type in histType, the layer reference in
                // histRef, the saved state in histData and, for deletions, the view index in
                // histLayId. An entry without a type is popped without restoring anything.
                val bndl: Bundle? = activity.historyManager.current()
                if (bndl != null) {
                    val oType = bndl.getSerializable("histType") as HistoryAction?

                    if (oType != null) {
                        val layId = bndl.getString("histRef")
                        val bundle = bndl.getBundle("histData")

                        // bundleKindOf decides by action type whether the entry touches the
                        // background, a text layer or a shape layer. For the background, the saved
                        // state is restored first and only then is the canvas redrawn.
                        if (bundleKindOf(oType) == HistoryManager.EditType.bg) {
                            activity.restoreBackgroundState(bundle)
                            activity.updateCanvas(true)
                        } else if (bundleKindOf(oType) == HistoryManager.EditType.text) {
                            val tempTxtSticker: TextLayer? = activity.canvasView.findTextLayer(layId)
                            // Undoing a text creation removes the layer whose textReference
                            // matches histRef, along with its view and its map entry.
                            if (oType == HistoryAction.text_create) {
                                if (tempTxtSticker != null) {
                                    val container = activity.canvasView
                                    for (entry in container.texts.entries) {
                                        val layerKey = entry.key
                                        // Iteration stops right after the matching layer is
                                        // removed from texts, because continuing over a map
                                        // that was just changed would fail. A selected removed
                                        // layer also clears the selection.
                                        if (container.texts[layerKey]!!.textReference.equals(layId)) {
                                            container.removeView(container.texts[layerKey])
                                            container.texts.remove(container.texts[layerKey]!!.layerId)
                                            if (layerKey == container.selectedTextId) {
                                                container.selectText(-1)
                                            }
                                            break
                                        }
                                    }
                                }
                            } else if (oType == HistoryAction.text_delete) {
                                // Undoing a text deletion creates a new layer from histData under
                                // a freshly incremented textCounter key, keeping the old histRef
                                // as its reference. This is why later entries that name this layer
                                // by histRef still find it.
                                if (bundle != null) {
                                    val container = activity.canvasView
                                    val layersID = bndl.getInt("histLayId")
                                    container.textCounter++
                                    val textLayer = TextLayer(container.context, bundle, false, layId)
                                    container.texts[container.textCounter] = textLayer
                                    textLayer.layerId = container.textCounter
                                    textLayer.setTouchEventListener(container)
                                    textLayer.setTouchEventListenerNew(container)
                                    container.selectShape(-1)
                                    container.selectText(container.textCounter)
                                    // A saved view index of −1 appends the layer on top. Any other
                                    // value inserts it at that child index, so it regains its old
                                    // stacking position. The recreated layer becomes the selected
                                    // text layer, and any shape selection is cleared.
                                    if (layersID != -1) {
                                        container.addView(textLayer, layersID)
                                    } else {
                                        container.addView(textLayer)
                                    }
                                }
                            } else if (oType == HistoryAction.text_action && bundle != null && tempTxtSticker != null) {
                                // Undoing a text edit reapplies the saved state to the existing
                                // layer. This is skipped when either the layer or the data is
                                // missing.
                                tempTxtSticker.applyState(bundle, false, false)
                            }
                        } else if (bundleKindOf(oType) == HistoryManager.EditType.shape) {
                            val tempShapeSticker: ShapeLayer? = activity.canvasView.findShapeLayer(layId)
                            if (oType == HistoryAction.shape_create) {
                                if (tempShapeSticker != null) {
                                    val container = activity.canvasView
                                    for (entry in container.shapes.entries) {
                                        val layerKey = entry.key
                                        // Uses the same removal as for text layers: it matches on
                                        // shapeReference, clears the shape selection if the
                                        // removed layer was selected, and leaves the loop as soon
                                        // as the map has changed.
                                        if (container.shapes[layerKey]!!.shapeReference.equals(layId)) {
                                            container.removeView(container.shapes[layerKey])
                                            container.shapes.remove(container.shapes[layerKey]!!.layerId)
                                            if (layerKey == container.selectedShapeId) {
                                                container.selectShape(-1)
                                            }
                                            break
                                        }
                                    }
                                }
                            } else if (oType == HistoryAction.shape_delete) {
                                if (bundle != null) {
                                    val container = activity.canvasView
                                    val layersID = bndl.getInt("histLayId")
                                    // Undoing a shape deletion mirrors text deletion: it takes a
                                    // new shapeCounter key, keeps the old reference, selects the
                                    // new shape, deselects any text, and restores the saved index
                                    // when there is one.
                                    container.shapeCounter++
                                    val shapeLayer = ShapeLayer(container.context, bundle, false, layId)
                                    container.shapes[container.shapeCounter] = shapeLayer
                                    shapeLayer.layerId = container.shapeCounter
                                    shapeLayer.setTouchEventListener(container)
                                    shapeLayer.setTouchEventListenerNew(container)
                                    container.selectText(-1)
                                    container.selectShape(container.shapeCounter)
                                    if (layersID != -1) {
                                        container.addView(shapeLayer, layersID)
                                    } else {
                                        container.addView(shapeLayer)
                                    }
                                }
                            } else if (oType == HistoryAction.shape_action && tempShapeSticker != null && bundle != null) {
                                // Undoing a shape edit restores the saved state on the existing
                                // layer. It runs only when both the layer and the data are
                                // present.
                                tempShapeSticker.restoreState(bundle, false)
                            }
                        }
                    }
                }
                // The pop comes after the restore because the restore reads current(). Popping
                // first would apply the entry below instead.
                activity.historyManager.pop()

                // The recursion undoes the next entry in a chain. It stops at the first entry
                // whose flag is false, or when the history is empty, which ends in the toast.
                if (restoreReverseStuff) {
                    undo(activity)
                }
            }
        } else {
            Toast.makeText(activity.applicationContext, "No undo left", Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    fun bundleKindOf(type: HistoryAction): HistoryManager.EditType {
        // The mapping depends on HistoryActionType's declaration order. Ordinals 0 to 2 are text,
        // 3 to 5 are shape and 6 is background, so reordering or inserting constants changes which
        // restore path runs.
        val unspecified = HistoryManager.EditType.unspecified
        return when (type.ordinal) {
            0, 1, 2 -> HistoryManager.EditType.text
            3, 4, 5 -> HistoryManager.EditType.shape
            6 -> HistoryManager.EditType.bg
            else -> unspecified
        }
    }

    @JvmStatic
    public fun checkFieldRange(fieldType: DateTimeField, value: Int, lowerBound: Int, upperBound: Int) {
        // Both bounds are inclusive, so value equal to lowerBound or upperBound passes. The field
        // must be a BaseDateTimeField, because its type is read to build the exception.
        if (value < lowerBound || value > upperBound) {
            throw IllegalFieldValueException((fieldType as BaseDateTimeField).type, value, lowerBound, upperBound)
        }
    }

    @JvmStatic
    public fun parseIpv6(input: String, start: Int, end: Int): InetAddress? {
        // b is the next byte to write in the 16-byte result. compress is the byte index where "::"
        // appears, or −1. groupOffset is where the current hex group starts in input. For example,
        // "::1" sets b to 2 and compress to 2, writes bytes 2 and 3 as 0 and 1, then moves them to
        // bytes 14 and 15.
        val address = ByteArray(16)
        var b = 0
        var compress = -1
        var groupOffset = -1

        var i = start
        while (i < end) {
            // Start a new group or a :: compression. This is not valid if processed all 16 bytes.
            if (b == address.size) return null

            // Read a delimiter.
            if (i + 2 <= end && input.startsWith("::", i)) {
                // Compression "::" delimiter, which is anywhere in the input, including its prefix.
                if (compress != -1) return null
                // "::" reserves one group's place by moving b forward, and compress records where
                // the zero run will be opened up later. A second "::" makes the address invalid.
                b += 2
                compress = b
                if (i + 2 == end) break
                groupOffset = i + 2
            } else {
                if (b != 0) {
                    // Group separator ":" delimiter.
                    if (!input.startsWith(":", i)) {
                        if (!input.startsWith(".", i)) return null

                        // An embedded IPv4 address fills the last four bytes.
                        val addressOffset = b - 2
                        // The digits just stored as a hex group were really the first IPv4 octet.
                        // So b steps back two bytes, and the octets are parsed again starting from
                        // groupOffset.
                        var index = addressOffset
                        var pos = groupOffset
                        var decoded = false
                        while (true) {
                            if (pos >= end) {
                                // Decoding succeeds only when the input ends right after exactly
                                // four octets. Fewer octets, extra text, or a fifth octet makes
                                // the address invalid.
                                decoded = index == addressOffset + 4
                                break
                            }
                            if (index == address.size) break
                            if (index != addressOffset) {
                                if (input[pos] != '.') break
                                pos++
                            }
                            var octetEnd = pos
                            var octet = 0
                            var valid = true
                            while (octetEnd < end) {
                                val c = input[octetEnd]
                                if (c < '0' || c > '9') break
                                // Leading zeros are not allowed.
                                if (octet == 0 && pos != octetEnd) {
                                    valid = false
                                    break
                                }
                                // Each octet is built in decimal and must stay at or below 255. An
                                // empty octet, such as two dots in a row, also ends decoding.
                                octet = octet * 10 + (c - '0')
                                if (octet > 255) {
                                    valid = false
                                    break
                                }
                                octetEnd++
                            }
                            if (!valid || octetEnd - pos == 0) break
                            address[index++] = octet.toByte()
                            pos = octetEnd
                        }
                        if (!decoded) return null
                        b += 2
                        break
                    }
                    i++
                }
                groupOffset = i
            }
            i = groupOffset

            // Read a group, one to four hex digits.
            var value = 0
            // Reads hex digits until the first character that is not hex. That character is then
            // handled as the delimiter at the top of the next loop pass.
            while (i < end) {
                val hexDigit = Util.decodeHexDigit(input[i])
                if (hexDigit == -1) break
                value = (value shl 4) + hexDigit
                i++
            }
            val groupLength = i - groupOffset
            // An empty group, such as a trailing single ':', or a group longer than four digits
            // makes the address invalid.
            if (groupLength == 0 || groupLength > 4) return null

            // We've successfully read a group. Assign its value to our byte array.
            address[b++] = (value ushr 8 and 0xff).toByte()
            address[b++] = (value and 0xff).toByte()
        }

        // All done. If compression happened, we need to move bytes to the right place in the
        // address. Otherwise, the address is short and we must fail.
        if (b != address.size) {
            if (compress == -1) return null
            // Moves the groups written after "::" to the end of the array and zero-fills the gap.
            // With b = 4 and compress = 2, bytes 2 and 3 move to 14 and 15, and bytes 2 to 13
            // become zero.
            System.arraycopy(address, compress, address, address.size - (b - compress), b - compress)
            Arrays.fill(address, compress, address.size - b + compress, 0.toByte())
        }
        return InetAddress.getByAddress(address)
    }

    @JvmStatic
    fun <T> intercepted(continuation: Continuation<T>): Continuation<T> {
        // Returns the continuation wrapped by its context's interceptor, such as a dispatcher, or
        // the same continuation when there is none.
        return continuation.intercepted()
    }

    @JvmStatic
    fun isGetsocknameFailure(error: AssertionError): Boolean {
        // True only when the error has a cause and its message contains "getsockname failed". A
        // matching message with no cause gives false.
        val cause = error.cause
        var result = false
        if (cause != null) {
            val message = error.message
            if (message?.contains("getsockname failed") ?: false) {
                result = true
            }
        }
        return result
    }

    @JvmStatic
    fun isProbablyUtf8(buffer: Buffer): Boolean {
        try {
            // Copies at most the first 64 bytes into a separate buffer, so the caller's buffer is
            // not consumed. For example, a 10-byte buffer copies all 10.
            val prefix = Buffer()
            val size = buffer.size()
            buffer.copyTo(prefix, 0L, if (size > 64L) 64L else size)
            var i = 0
            // At most 16 code points are checked. Control characters other than whitespace, such
            // as NUL, mark the data as not text, while tab and newline pass.
            while (i < 16 && !prefix.exhausted()) {
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
                i++
            }
            return true
        } catch (e: EOFException) {
            // A multi-byte sequence that is cut off at the 64-byte copy limit makes the read run
            // out of bytes, which counts as not UTF-8.
            return false
        }
    }

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun <T> joinToString(
        sequence: Sequence<T>,
        separator: CharSequence,
        prefix: CharSequence?,
        postfix: CharSequence?,
        limit: Int,
        truncated: CharSequence?,
        transform: ((T) -> CharSequence)?,
        mask: Int
    ): String {
        // Only the default prefix, postfix and truncation marker are supported.
        var separatorText = separator
        // mask selects defaults: bit 1 replaces the separator with ", " and bit 8 removes the
        // limit. Bits 2, 4 and 16 must be set, or the method throws NullPointerException, because
        // no custom prefix, postfix or truncation marker is accepted.
        if ((mask and 1) != 0) separatorText = ", "
        val prefixText: CharSequence = if ((mask and 2) != 0) "" else throw NullPointerException("prefix")
        val postfixText: CharSequence = if ((mask and 4) != 0) "" else throw NullPointerException("postfix")
        var maxCount = limit
        if ((mask and 8) != 0) maxCount = -1
        val truncatedText: CharSequence = if ((mask and 0x10) != 0) "..." else throw NullPointerException("truncated")

        val builder = StringBuilder()
        builder.append(prefixText)
        var count = 0
        for (element in sequence) {
            count++
            if (count > 1) builder.append(separatorText)
            // The separator is appended before the limit check. With limit 2 and elements a, b, c,
            // the result is "a, b, ...". Elements are appended by appendElement without any
            // transform.
            if (maxCount >= 0 && count > maxCount) break
            appendElement(builder, element, null)
        }
        if (maxCount >= 0 && count > maxCount) builder.append(truncatedText)
        builder.append(postfixText)
        return builder.toString()
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readZone(input: DataInput, id: String): DateTimeZone {
        // The first unsigned byte selects the encoding. Any byte other than 'C', 'F' or 'P' throws
        // IOException, and no further bytes are read.
        val encoding = input.readUnsignedByte()
        if (encoding != 'C'.code) {
            if (encoding != 'F'.code) {
                if (encoding != 'P'.code) {
                    throw IOException("Invalid encoding")
                }
                return readPrecalculatedZone(input, id)
            }
            // 'F' reads a name followed by two readMillis values, in that order. An instance equal
            // to DateTimeZone.UTC is replaced by that shared instance.
            val fixed = FixedDateTimeZone(id, input.readUTF(), readMillis(input).toInt(), readMillis(input).toInt())
            val utc = DateTimeZone.UTC
            // The comparison uses FixedDateTimeZone's equality, so a zone read with the same ID
            // and offsets as UTC is returned as the shared UTC instance.
            return if (fixed == utc) utc else fixed
        }
        val zone = readPrecalculatedZone(input, id)
        val zoneObject: Any = zone
        // 'C' always yields a CachedDateTimeZone, wrapping the read zone unless it already is one.
        // 'P' returns the read zone unwrapped.
        return if (zoneObject is CachedDateTimeZone) zoneObject else CachedDateTimeZone.forZone(zone)
    }

    // joda-time keeps its precalculated-zone reader private; DateTimeZoneBuilder.readFrom reaches
    // it when the encoding byte it reads is 'P', so that byte is handed to it again here.
    private fun readPrecalculatedZone(input: DataInput, id: String): DateTimeZone {
        var replayed = false
        // Delegates every DataInput method to input except the first readUnsignedByte. That call
        // returns 'P' in place of the byte readZone already consumed, and every later call reads
        // from input as usual.
        val replaying = object : DataInput by input {
            override fun readUnsignedByte(): Int {
                if (replayed) return input.readUnsignedByte()
                replayed = true
                return 'P'.code
            }
        }
        return DateTimeZoneBuilder.readFrom(replaying, id)
    }

    @JvmStatic
    fun segment(segments: Array<ByteArray>, directory: IntArray, pos: Int): Int {
        // Okio's SegmentedByteString keeps segments and directory package-private, so they are
        // passed in.
        val key = pos + 1
        // Binary search for pos + 1 over the first segments.size entries of directory, which must
        // be sorted in ascending order. For example, with directory 10, 20, 30, pos 9 finds key 10
        // at index 0, and pos 15 returns 1.
        var low = 0
        var high = segments.size - 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            val value = directory[mid]
            if (value < key) {
                low = mid + 1
            } else if (value > key) {
                high = mid - 1
            } else {
                return mid
            }
        }
        val index = -low - 1
        // On a miss, low is the insertion point, and −low − 1 is always negative, so inverting it
        // returns low. For example, −1 − 1 = −2 becomes 1.
        return if (index < 0) index.inv() else index
    }

    @JvmStatic
    fun socketSink(socket: Socket): Sink {
        // Writes to the socket's output stream. Okio's socket sinks and sources use a timeout that
        // closes the socket when it expires.
        return Okio.sink(socket)
    }

    @JvmStatic
    fun source(stream: InputStream): Source {
        return Okio.source(stream)
    }

    @JvmStatic
    fun socketSource(socket: Socket): Source {
        return Okio.source(socket)
    }

    @JvmStatic
    suspend fun suspendAndThrow(exception: Exception) {
        suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
            Dispatchers.Default.dispatch(continuation.context, Runnable {
                // The exception is rethrown only after a hop to Dispatchers.Default and through
                // the interceptor. So the caller resumes on its own dispatcher, and the exception
                // appears at this suspension point, not inside the dispatch call.
                continuation.intercepted().resumeWithException(exception)
            })
            // Returning COROUTINE_SUSPENDED tells the caller to wait for the resume. This function
            // never completes normally.
            COROUTINE_SUSPENDED
        }
    }

    @JvmStatic
    fun toCanonicalHost(host: String): String? {
        // Any ':' means the host is treated as an IPv6 literal, with or without brackets.
        // Everything else goes down the IDN hostname path. Invalid input of either kind returns
        // null.
        if (host.contains(":")) {
            val address = if (host.startsWith("[") && host.endsWith("]")) {
                parseIpv6(host, 1, host.length - 1)
            } else {
                parseIpv6(host, 0, host.length)
            }
            if (address == null) return null
            val bytes = address.address
            if (bytes.size == 16) {
                // Find the longest run of zero groups to compress with "::".
                var longestRunOffset = -1
                var longestRunLength = 0
                var i = 0
                while (i < bytes.size) {
                    var runEnd = i
                    // Scans two bytes at a time for a run of zero groups. i then jumps past the
                    // nonzero group that ended the run.
                    while (runEnd < 16 && bytes[runEnd].toInt() == 0 && bytes[runEnd + 1].toInt() == 0) {
                        runEnd += 2
                    }
                    val runLength = runEnd - i
                    // A run must cover at least two zero groups (four bytes) to be compressed.
                    // When two runs are the same length, the earlier one wins, because the test
                    // uses a strict greater-than. A single zero group is written as 0.
                    if (runLength > longestRunLength && runLength >= 4) {
                        longestRunOffset = i
                        longestRunLength = runLength
                    }
                    i = runEnd + 2
                }

                val result = Buffer()
                var index = 0
                while (index < bytes.size) {
                    if (index == longestRunOffset) {
                        result.writeByte(':'.code)
                        index += longestRunLength
                        // The run writes one ':' and the next group adds its own leading ':',
                        // which gives "::". When the run reaches the end, a second ':' is written
                        // here. When it starts at byte 0, the run's ':' comes first.
                        if (index == 16) result.writeByte(':'.code)
                    } else {
                        if (index > 0) result.writeByte(':'.code)
                        val group = (bytes[index].toInt() and 0xff) shl 8 or (bytes[index + 1].toInt() and 0xff)
                        result.writeHexadecimalUnsignedLong(group.toLong())
                        index += 2
                    }
                }
                return result.readUtf8()
            }
            // Java's getByAddress returns a four-byte address for IPv4-mapped input, which is then
            // printed in dotted form. Any other length throws here.
            if (bytes.size != 4) {
                throw AssertionError("Invalid IPv6 address: '$host'")
            }
            return address.hostAddress
        }

        try {
            // Converts international names to ASCII and lowercases them with a fixed locale, so
            // the result does not depend on the device language. IDN failures throw
            // IllegalArgumentException and end up returning null.
            val ascii = IDN.toASCII(host)
            val result = ascii.lowercase(Locale.US)
            if (result.isEmpty()) return null

            var invalid = false
            for (i in 0 until result.length) {
                val c = result[i]
                // Rejects control characters, anything at 0x7f or above, spaces, and characters
                // with special meaning in URLs. An empty result after conversion is rejected as
                // well.
                if (c <= '\u001f' || c >= '\u007f' || " #%/:?@[\\]".indexOf(c) != -1) {
                    invalid = true
                    break
                }
            }
            return if (invalid) null else result
        } catch (e: IllegalArgumentException) {
        }
        return null
    }

    @JvmStatic
    fun logTask(taskName: String, queueName: String, message: String) {
        // OkHttp 3 has no task queues of its own; the names are passed in and logged under the
        // client's logger.
        val logger = Logger.getLogger(OkHttpClient::class.java.name)
        // Pads message on the right to 22 characters so that the task names line up. The line is
        // logged at FINE, so it appears only when that logger is set to that level.
        val formatted = String.format("%-22s", message)
        logger.fine("$queueName $formatted: $taskName")
    }

    @JvmStatic
    fun <T> addAll(collection: MutableCollection<in T>, elements: Iterable<T>): Boolean {
        // Collections use the target's bulk addAll. Other iterables add items one by one, and the
        // result is true if any add changed the collection.
        if (elements is Collection<T>) {
            return collection.addAll(elements)
        }
        var result = false
        for (item in elements) {
            if (collection.add(item)) {
                result = true
            }
        }
        return result
    }

    @JvmStatic
    fun <T> toArrayList(array: Array<T>): List<T> {
        // The list is a fresh ArrayList copy, so later changes to the array or the list do not
        // affect each other.
        return ArrayList(array.asList())
    }

    @JvmStatic
    fun arrayRangeEquals(first: ByteArray, firstOffset: Int, second: ByteArray, secondOffset: Int, byteCount: Int): Boolean {
        // Compares byteCount bytes from the two offsets. A count of 0 returns true, and a range
        // that runs past either array throws an index exception.
        for (i in 0 until byteCount) {
            if (first[i + firstOffset] != second[i + secondOffset]) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun bufferSink(sink: Sink): BufferedSink {
        return Okio.buffer(sink)
    }

    @JvmStatic
    fun bufferSource(source: Source): BufferedSource {
        return Okio.buffer(source)
    }

    @JvmStatic
    fun closeFinally(closeable: Closeable, cause: Throwable?) {
        if (cause == null) {
            closeable.close()
        } else {
            // With no pending cause, a close failure propagates. With a cause, the close failure
            // is added to it as suppressed, so the original cause is what surfaces.
            try {
                closeable.close()
            } catch (closeException: Throwable) {
                cause.addSuppressed(closeException)
            }
        }
    }

    @JvmStatic
    fun <T> collectionSizeOrDefault(iterable: Iterable<T>, defaultSize: Int): Int {
        // Lets callers pre-size a result. Only collections report a real size, and other iterables
        // report the caller's default.
        return if (iterable is Collection<*>) iterable.size else defaultSize
    }

    @JvmStatic
    fun createFailure(exception: Throwable): Any {
        // The failure is returned as a kotlin Result boxed to Any, for callers that expect the raw
        // result object.
        return Result.failure<Any>(exception)
    }

    @JvmStatic
    fun utcChronology(): ISOChronology {
        // Returns the shared ISO chronology fixed to UTC, not to the default time zone.
        return ISOChronology.getInstanceUTC()
    }

    @JvmStatic
    fun isWhitespace(ch: Char): Boolean {
        // Also matches Unicode space characters that Character.isWhitespace excludes, such as the
        // non-breaking space U+00A0.
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch)
    }

    @JvmStatic
    fun <T> singletonListOf(element: T): List<T> {
        // The returned list is immutable and always has size 1. Adding or removing throws.
        return Collections.singletonList(element)
    }

    @JvmStatic
    fun <T, V> mapSequence(sequence: Sequence<T>, transform: (T) -> V): Sequence<V> {
        // The mapping is lazy: transform runs only when the returned sequence is iterated, and
        // runs again on each iteration.
        return sequence.map(transform)
    }

    @JvmStatic
    fun positiveMod(value: Int, modulus: Int): Int {
        // Shifts a negative remainder into the range 0 up to modulus − 1. For example, −7 mod 3
        // gives −1, which becomes 2. The modulus is expected to be positive.
        val remainder = value % modulus
        return if (remainder < 0) remainder + modulus else remainder
    }

    // The top two bits of the first byte select the encoding: 30-minute units, minutes, seconds or raw millis.
    @JvmStatic
    @Throws(IOException::class)
    fun readMillis(input: DataInput): Long {
        val first = input.readUnsignedByte()
        val value: Long
        val units: Long
        // Each case sign-extends its bit field, so negative offsets survive. For 00, the low six
        // bits count 30-minute units, so a first byte of 2 gives 3,600,000 ms and 63 gives −1,
        // which is −1,800,000 ms.
        when (first shr 6) {
            1 -> {
                // For 01, the six low bits of the first byte move to bits 29 to 24 with the sign
                // carried upward. Three more bytes fill the lower bits, giving a signed 30-bit
                // count of minutes.
                val high = first shl 26 shr 2 or (input.readUnsignedByte() shl 16) or (input.readUnsignedByte() shl 8)
                value = (input.readUnsignedByte() or high).toLong()
                units = 60000L
            }
            2 -> {
                // For 10, the six low bits become bits 37 to 32 of a long, and four more bytes
                // fill the rest. The result is a signed count of seconds.
                value = (first.toLong() shl 58 shr 26) or (input.readUnsignedByte() shl 24).toLong() or
                    (input.readUnsignedByte() shl 16).toLong() or (input.readUnsignedByte() shl 8).toLong() or
                    input.readUnsignedByte().toLong()
                units = 1000L
            }
            // For 11, the next eight bytes are the millisecond value itself, and the low bits of
            // the first byte are not used.
            3 -> return input.readLong()
            else -> {
                value = (first shl 26 shr 26).toLong()
                units = 1800000L
            }
        }
        return value * units
    }

    @JvmStatic
    fun safeAdd(value1: Long, value2: Long): Long {
        val sum = value1 + value2
        // Overflow is possible only when both operands have the same sign. It has happened if the
        // sum's sign then differs from value1's. For example, Long.MAX_VALUE + 1 throws.
        if ((value1 xor sum) < 0L && (value1 xor value2) >= 0L) {
            throw ArithmeticException("The calculation caused an overflow: $value1 + $value2")
        }
        return sum
    }

    @JvmStatic
    fun safeToInt(value: Long): Int {
        // Values from Int.MIN_VALUE to Int.MAX_VALUE inclusive pass. Anything outside throws
        // rather than being truncated.
        if (Int.MIN_VALUE.toLong() > value || value > Int.MAX_VALUE.toLong()) {
            throw ArithmeticException("Value cannot fit in an int: $value")
        }
        return value.toInt()
    }

    @JvmStatic
    fun single(chars: CharArray): Char {
        // An empty array and an array with more than one element throw different exception types,
        // so callers can tell the two cases apart.
        val length = chars.size
        if (length == 0) {
            throw NoSuchElementException("Array is empty.")
        }
        if (length != 1) {
            throw IllegalArgumentException("Array has more than one element.")
        }
        return chars[0]
    }

    @JvmStatic
    fun toHexString(value: Byte): String {
        val result = CharArray(2)
        val digits = "0123456789abcdef".toCharArray()
        // The high nibble is masked after the shift, so negative bytes work. For example, −1 gives
        // 15 for both nibbles and returns "ff".
        result[0] = digits[value.toInt() shr 4 and 0xf]
        result[1] = digits[value.toInt() and 0xf]
        return String(result)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun <T> appendElement(appendable: Appendable, element: T, transform: ((T) -> CharSequence)?) {
        // A transform, when given, always decides the text. Without one, a Char is appended as a
        // single character, and other non-text objects are appended through toString.
        val text: CharSequence?
        if (transform != null) {
            text = transform(element)
        } else if (element != null && element !is CharSequence) {
            if (element is Char) {
                appendable.append(element)
                return
            }
            text = element.toString()
        } else {
            text = element as CharSequence?
        }
        // A null element reaches here as null text, and Appendable writes the four characters
        // "null".
        appendable.append(text)
    }

    @JvmStatic
    fun utf8Bytes(string: String): ByteArray {
        // Always encodes as UTF-8, whatever the platform's default charset.
        return string.toByteArray(Charsets.UTF_8)
    }

    /**
     * await suspends until the call completes and returns the body, throwing for unsuccessful
     * responses. awaitResponse returns the Response for any HTTP status and throws only on
     * transport failure.
     */
    @JvmStatic
    suspend fun <T : Any> await(call: Call<T>): T = call.await()

    @JvmStatic
    suspend fun <T> awaitResponse(call: Call<T>): Response<T> = call.awaitResponse()

    @JvmStatic
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        // OR-ing the two values is negative if either one is. For example, size 10, offset 8 and
        // byteCount 3 throw, because only 2 bytes remain.
        if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    @JvmStatic
    fun checkRadix(radix: Int): Int {
        // Both 2 and 36 are accepted. The valid radix is returned, so the call can be used inline.
        if (2 > radix || 36 < radix) {
            throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(2, 36)}")
        }
        return radix
    }

    @JvmStatic
    fun charEquals(first: Char, second: Char, ignoreCase: Boolean): Boolean {
        if (first == second) return true
        if (!ignoreCase) return false
        // Comparing upper-case forms alone misses some character pairs, so lower-case forms are
        // also compared before returning false.
        if (Character.toUpperCase(first) == Character.toUpperCase(second)) return true
        return Character.toLowerCase(first) == Character.toLowerCase(second)
    }

    @JvmStatic
    fun objectsEqual(first: Any?, second: Any?): Boolean {
        // Two nulls are equal through the identity check. Exactly one null is never equal, and
        // equals is never called on null.
        if (first === second) return true
        if (first != null && second != null) {
            return first.equals(second)
        }
        return false
    }

    @JvmStatic
    fun formatDuration(ns: Long): String {
        // Each range rounds to the nearest unit and moves up a unit at 999,500 of the smaller one,
        // so a value is never shown as 1000 of a unit. Negative values subtract half a unit so
        // that they round away from zero. For example, 1,500,000 ns gives 2 ms and 1,500 gives 2
        // µs.
        val text = when {
            ns <= -999_500_000L -> "${(ns - 500_000_000L) / 1_000_000_000L} s "
            ns <= -999_500L -> "${(ns - 500_000L) / 1_000_000L} ms"
            ns <= 0L -> "${(ns - 500L) / 1000L} \u00b5s"
            ns < 999_500L -> "${(ns + 500L) / 1000L} \u00b5s"
            ns < 999_500_000L -> "${(ns + 500_000L) / 1_000_000L} ms"
            else -> "${(ns + 500_000_000L) / 1_000_000_000L} s "
        }
        // Right-aligns to width 6. Seconds carry a trailing space so that one-character "s" lines
        // up with "ms" and "µs".
        return String.format("%6s", text)
    }
}
