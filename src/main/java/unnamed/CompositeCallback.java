/*
 * Callback wrapper that clears the owner's progress display before passing each outcome on to the
 * next callback, if there is one. Without a next callback, errors are shown through the owner's
 * showError. Cancellation calls cancelProgress instead of hideProgress.
 */
package unnamed;

final class CompositeCallback implements Callback {
    private final ScreenHost owner;
    private final Callback next;
    
    public CompositeCallback(ScreenHost owner, Callback next) {
        this.owner = owner;
        this.next = next;
    }
    
    public final void onComplete() {
        this.owner.hideProgress();
        if (next != null) {
            this.next.onComplete();
        }
    }
    
    public final void onError(Exception e) {
        this.owner.hideProgress();
        if (next != null) {
            this.next.onError(e);
        } else {
            this.owner.showError(e);
        }
    }
    
    public final void onCancel() {
        this.owner.cancelProgress();
        if (next != null) {
            this.next.onCancel();
        }
    }
}
