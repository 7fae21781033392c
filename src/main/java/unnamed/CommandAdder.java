/*
 * Callback that adds its stored command to the owner's screen once an operation completes.
 * Cancellation is ignored, and errors go to the owner's handleError.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class CommandAdder implements Callback {
    private final ScreenHost owner;
    private final Command command;
    
    public CommandAdder(ScreenHost owner, Command command) {
        this.owner = owner;
        this.command = command;
    }
    
    public final void onComplete() {
        this.owner.addCommand(this.command);
    }
    
    public final void onCancel() {
        
    }
    
    public final void onError(Exception e) {
        this.owner.handleError(e);
    }
}
