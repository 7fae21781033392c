/*
 * The three ways a task can end.
 */
package unnamed;

/**
 * What a task reports when it ends: done, cancelled, or failed.
 */
interface Callback {
    void onComplete();

    void onCancel();

    void onError(Exception e);
}
