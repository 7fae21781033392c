/*
 * What the callback classes need from the MIDlet: adding a command to the canvas and changing what
 * is displayed.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * What callbacks ask of the program that shows the screens.
 */
interface ScreenHost {
    void addCommand(Command command);

    void handleError(Exception e);

    void showError(Exception e);

    void hideProgress();

    void cancelProgress();
}
