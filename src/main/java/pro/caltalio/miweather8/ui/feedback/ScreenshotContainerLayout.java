/*
 * A horizontal row of attachment tiles, capped at maxScreenshots, that keeps one blank tile
 * available for a new pick while there is room. initialize adds the first blank tile once. Each
 * tile reports +1 when filled and -1 when cleared, and onScreenshotChanged updates the count, adds
 * or removes tiles, and then asks the activity to rebuild its options menu. Files are read and
 * written by child position.
 */
package pro.caltalio.miweather8.ui.feedback;

import util.OnScreenShotChangedListener;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

import pro.caltalio.miweather8.R;

public class ScreenshotContainerLayout extends LinearLayout implements OnScreenShotChangedListener {

    public static int maxScreenshots = 3;

    public Context context;
    public int screenshotCount = 0;
    public boolean initialized;

    public ScreenshotContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialized = false;
        setGravity(Gravity.CENTER_VERTICAL);
    }

    // Get all the screenshots
    public ArrayList<File> getScreenshotFiles() {
        ArrayList<File> screenshots = new ArrayList<>();
        for (int i = 0; i < maxScreenshots; ++i) {
            ScreenshotAttachmentLayout item = (ScreenshotAttachmentLayout) getChildAt(i);
            if (item != null && item.getScreenshotFile() != null) {
                screenshots.add(item.getScreenshotFile());
            }
        }
        return screenshots;
    }

    // Set screenshot files
    public void setScreenshotFiles(ArrayList<File> files) {
        // Files go to existing children by index, and files beyond the current children are
        // dropped; previews and screenshotCount are not updated.
        if (files != null) {
            for (int i = 0; i < files.size() && i < maxScreenshots; ++i) {
                ScreenshotAttachmentLayout item = (ScreenshotAttachmentLayout) getChildAt(i);
                if (item != null) {
                    item.setScreenShotFile(files.get(i));
                }
            }
        }
    }

    @Override
    public void onScreenshotChanged(ScreenshotAttachmentLayout sender, int state) {
        // With max 3: filling the blank tile raises the count to 1 and adds a new blank tile; a
        // third fill reaches 3 and adds none. Deleting then drops the count to 2, removes that
        // tile, and adds a blank tile, since the full row had none.
        screenshotCount += state;
        if (state != 1) {
            removeView(sender);
            // Add the extra attach view when there is one blank
            if (screenshotCount == maxScreenshots - 1) {
                addAttachmentView();
            }
        } else if (screenshotCount < maxScreenshots) {
            addAttachmentView();
        }
        ((Activity) context).invalidateOptionsMenu();
    }

    /**
     * Each new tile is initialized, wired to this container, and appended at the end.
     */
    public final void addAttachmentView() {
        ScreenshotAttachmentLayout newItem = (ScreenshotAttachmentLayout) LayoutInflater.from(context).inflate(R.layout.viewstub_item, null);
        newItem.initViews();
        newItem.setOnScreenShotChangedListener(this);
        addView(newItem);
    }

    public synchronized void initialize() {
        // The guard makes repeated calls no-ops, so only one starting blank tile is added.
        if (!initialized) {
            screenshotCount = 0;
            addAttachmentView();
            initialized = true;
        }
    }

    public void removeMissingFiles() {
        for (int i = 0; i < maxScreenshots; ++i) {
            ScreenshotAttachmentLayout item = (ScreenshotAttachmentLayout) getChildAt(i);
            if (item != null && item.getScreenshotFile() != null && !item.getScreenshotFile().exists()) {
                // Each clear reports -1, which removes that tile from this container.
                item.clearScreenshot();
            }
        }
    }
}
