/*
 * The lifecycle and event calls the canvas makes on the screen it shows, with the canvas lock held
 * for keys, ticks and paints.
 */
package engine;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game, shown by the Canvas. A key or a tick that returns true asks for a repaint.
 */
public interface Screen {
    /** Called when the screen is registered with the canvas. */
    void onAttach(Canvas canvas);

    /** Called each time the screen becomes the current one. */
    void onShow();

    /** Called on the current screen when another replaces it. */
    void onHide();

    /** Called when the phone shows the canvas again. */
    void onResume();

    /**
     * Receives the translated codes from Canvas.gameKey, not the phone's raw key codes.
     */
    boolean onKey(int keyCode);

    /** One tick, every interval ms as the screen was registered. */
    boolean update(int interval);

    void paint(Graphics g);
}
