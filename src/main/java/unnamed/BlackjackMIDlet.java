/*
 * Entry point the phone calls. On the first startApp it builds the canvas and loads the resources,
 * then builds the menu. Afterwards it only puts the canvas back on the display. It also serves as
 * the ScreenHost, showing errors as Alerts and hiding progress by showing the canvas again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start: the phone calls it. It sets up the canvas, the resources and the main menu,
 * which creates the game screen and starts the canvas, and it is the screen host for callbacks.
 */
public final class BlackjackMIDlet extends MIDlet implements ScreenHost {
    private engine.Canvas canvas;

    protected void startApp() {
        // startApp is also called when the app resumes, so the canvas and screens are only built
        // once.
        if (canvas == null) {
            canvas = new engine.Canvas(this);
            try {
                new MainMenuScreen(canvas, new GameResources(canvas));
            } catch (IOException e) {
                showError(e);
                return;
            }
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void addCommand(Command command) {
        canvas.addCommand(command);
    }

    public void handleError(Exception e) {
        showError(e);
    }

    public void showError(Exception e) {
        Display.getDisplay(this).setCurrent(new Alert("Error", e.toString(), null, AlertType.ERROR));
    }

    public void hideProgress() {
        // Setting the canvas as current replaces whatever Alert or other Displayable is showing.
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void cancelProgress() {
        hideProgress();
    }
}
