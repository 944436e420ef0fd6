package util;

import pro.caltalio.miweather8.ui.feedback.ScreenshotAttachmentLayout;

/**
 * Hears of a screenshot slot being filled (+1) or cleared (-1).
 */
public interface OnScreenShotChangedListener {
    void onScreenshotChanged(ScreenshotAttachmentLayout sender, int state);
}
