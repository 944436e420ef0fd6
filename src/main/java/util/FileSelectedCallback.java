package util;

/**
 * A picked file's receiver, as the screenshot slots name it ({@link common.FileCallback}).
 */
public interface FileSelectedCallback extends common.FileCallback {
}
