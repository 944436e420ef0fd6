/*
 * A feedback-form tile that lets the user attach one image, shows it as a masked and framed
 * preview, and reports each add or removal to a listener. Tapping the add icon opens a system
 * image chooser through the hosting activity, which must be an ActivityFeedback; that activity
 * later hands the chosen file back through onFileSelected. refreshPreview decodes and composes the
 * preview off the main thread and applies it only if the activity is still alive. initViews must
 * run after inflation and before any preview or click handling, because it looks up the three
 * child views those paths use.
 */
package pro.caltalio.miweather8.ui.feedback;

import util.DrawableHelper;
import util.DrawableUtils;
import util.FileSelectedCallback;
import util.OnScreenShotChangedListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.settings.ActivityFeedback;

public class ScreenshotAttachmentLayout extends FrameLayout implements View.OnClickListener, FileSelectedCallback {

    public ImageView screenshotView;

    public ImageView addIcon;
    public ImageView deleteIcon;

    public File screenshotFile;
    public Context context;
    public OnScreenShotChangedListener screenShotChangedListener;

    /**
     * Inflates the tile's layout into itself and sets a 4dp right margin; initViews is not called
     * here, so the child view fields stay null until a caller runs it.
     */
    public ScreenshotAttachmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.screenshot_attach_layout, this, true);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, (int) dpToPx(4), 0);
        setLayoutParams(params);
    }

    /**
     * Scales by the display density, e.g. 4dp at density 2.0 gives 8.0, which the constructor
     * truncates to 8 pixels.
     */
    public final float dpToPx(int marginDp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, context.getResources().getDisplayMetrics());
    }

    /**
     * Resets the file so a freshly inflated tile always starts in the empty state with the add
     * icon showing.
     */
    public void initViews() {
        addIcon = (ImageView) this.findViewById(R.id.icon_add);
        deleteIcon = (ImageView) this.findViewById(R.id.icon_delete);
        screenshotView = (ImageView) this.findViewById(R.id.screenshot);

        screenshotFile = null;

        addIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        screenshotView.setOnClickListener(this);

        refreshPreview();
    }

    /**
     * A missing or deleted file gives the empty state at once; otherwise the bitmap is built in
     * doInBackground and applied in onPostExecute on the main thread.
     */
    public final void refreshPreview() {
        // Show preview
        if (screenshotFile == null || !screenshotFile.exists()) {
            setBitmap(null);
        } else {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                public Bitmap doInBackground(Void... params) {
                    return runInBackground(params);
                }

                public Bitmap runInBackground(Void[] params) {
                    return loadScaledScreenshot();
                }

                public Bitmap loadScaledScreenshot() {
                    return composeBitmap(screenshotFile);
                }

                public void showScreenshot(Bitmap result) {
                    // The context is cast to Activity; if that activity finished or was destroyed
                    // while decoding, the bitmap is recycled instead of shown so its memory is
                    // released.
                    if (isActivityAlive((Activity) context)) {
                        setBitmap(result);
                    } else if (result != null) {
                        result.recycle();
                    }
                }

                @Override
                public void onPostExecute(Bitmap result) {
                    showScreenshot(result);
                }
            }.execute();
        }
    }

    /**
     * Reports -1 so the container lowers its count and removes this tile.
     */
    public void clearScreenshot() {
        screenshotFile = null;
        refreshPreview();
        // Mark screenshot changed
        if (screenShotChangedListener != null) {
            screenShotChangedListener.onScreenshotChanged(this, -1);
        }
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed();
    }

    public void setOnScreenShotChangedListener(OnScreenShotChangedListener listener) {
        screenShotChangedListener = listener;
    }

    /**
     * A non-null bitmap swaps the add icon for the delete icon; null, including an undecodable
     * file from composeBitmap, restores the add icon and clears the image.
     */
    private void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            screenshotView.setImageBitmap(bitmap);
            addIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            addIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
            screenshotView.setImageBitmap(null);
        }
    }

    /**
     * This tile is registered as the activity's callback before the chooser starts with request
     * code 1, so the result can be routed back to onFileSelected.
     */
    public void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        ((ActivityFeedback) context).setCallback(this);
        try {
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
        } catch (Exception e) {
        }

    }

    /**
     * Only a non-null file reports +1, so a cancelled pick leaves the container's count and tiles
     * unchanged.
     */
    @Override
    public void onFileSelected(File file) {
        screenshotFile = file;
        ((ActivityFeedback) context).setCallback(null);
        refreshPreview();
        // Mark screenshot changed
        if (file != null) {
            if (screenShotChangedListener != null) {
                screenShotChangedListener.onScreenshotChanged(this, 1);
            }
        }
    }

    /**
     * Output size comes from the cover drawable's intrinsic size; returns null when decoding
     * fails.
     */
    public final Bitmap composeBitmap(File screenshotFile) {
        Bitmap imageBitmap = DrawableHelper.decodeFile(screenshotFile);

        if (imageBitmap == null) {
            return null;
        }

        Drawable shoot = DrawableUtils.getDrawable(getResources(), R.drawable.screenshot_cover, null);
        Drawable mask = DrawableUtils.getDrawable(getResources(), R.drawable.screenshot_mask, null);
        Rect bounds = new Rect(0, 0, shoot.getIntrinsicWidth(), shoot.getIntrinsicHeight());
        Bitmap composeBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas composeCanvas = new Canvas(composeBitmap);

        Paint maskPaint = new Paint();
        maskPaint.setFilterBitmap(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Starting fully transparent keeps every pixel outside the mask transparent in the result.
        composeCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        mask.setBounds(bounds);
        mask.draw(composeCanvas);

        // SRC_IN keeps the screenshot only where the mask is already opaque, scaling the helper's
        // source rect into the full bounds; the cover is drawn afterwards on top.
        composeCanvas.drawBitmap(imageBitmap, DrawableHelper.getSourceRect(imageBitmap), bounds, maskPaint);

        shoot.setBounds(bounds);
        shoot.draw(composeCanvas);

        return composeBitmap;
    }

    public File getScreenshotFile() {
        return screenshotFile;
    }

    /**
     * A tap on the preview opens the file in an image viewer, and does nothing while no file is
     * set.
     */
    @Override
    public void onClick(View v) {
        if (v == addIcon) {
            pickImage();
        } else if (v == deleteIcon) {
            clearScreenshot();
        } else if (v == screenshotView) {
            if (screenshotFile == null) {
                return;
            }
            Uri uri = Uri.fromFile(screenshotFile);
            if (uri != null) {
                openInGallery(context, uri);
            }
        }
    }

    /**
     * A specific gallery package with a photo-list extra is tried first; if nothing resolves it,
     * the package is cleared so any image viewer may handle it, and if still nothing resolves it
     * returns without starting anything.
     */
    public static void openInGallery(Context context, Uri photo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(photo, "image/*");
        intent.setPackage("com.miui.gallery");
        ArrayList<Uri> pictures = new ArrayList<>();
        pictures.add(photo);
        intent.putParcelableArrayListExtra("com.miui.gallery.extra.photo_items", pictures);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return;
            }
        }
        context.startActivity(intent);
    }

    /**
     * Sets the field only; neither the preview nor the listener is updated.
     */
    public void setScreenShotFile(File screenshotFile) {
        this.screenshotFile = screenshotFile;
    }
}
