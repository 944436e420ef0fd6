package a;

/**
 * A weather update of the background worker, run when it needs to.
 */
public interface UpdateTask {
    boolean needsUpdate();

    void run();
}
