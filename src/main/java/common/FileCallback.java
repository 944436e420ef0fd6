package common;

import java.io.File;

/**
 * Hears of a file the user picked (the feedback screen's screenshots).
 */
public interface FileCallback {
    void onFileSelected(File file);
}
