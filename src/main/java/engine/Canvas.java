/*
 * Shows one Screen at a time on a full-screen lcdui canvas and drives it from two directions: the
 * phone's key and paint events, and a thread that sleeps, then ticks the current screen. Each
 * screen is registered first with its pair of timings, and setScreen swaps it in. Key handling,
 * ticking, painting and screen swaps share the canvas lock, so a screen never sees them overlap.
 * Every handler that returns true leads to a repaint. The Graphics of the paint in progress is
 * kept, so text helpers called from a screen's paint draw into it.
 */
package engine;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's full-screen canvas. It shows one Screen at a time, hands it the keys as the codes
 * the screens read, ticks it from one thread at the timing it was registered with, and repaints
 * when the screen asks.
 */
public class Canvas extends javax.microedition.lcdui.Canvas implements Runnable {
    public final int width;
    public final int height;
    private final MIDlet midlet;
    /**
     * Maps each registered Screen to an int pair {frameDelay, tickInterval}. run reads the current
     * screen's pair on every loop, so any screen passed to setScreen must have been registered
     * first.
     */
    private final Hashtable timings = new Hashtable();
    private Screen screen;
    private Graphics graphics;
    /**
     * exit writes this flag and the ticking thread reads it, so volatile makes sure the thread
     * sees the change; the loop ends after its current sleep.
     */
    private volatile boolean running;

    public Canvas(MIDlet midlet) {
        this.midlet = midlet;
        // Full-screen mode is set before the size is read, so width and height give the whole
        // display that the screens lay out against.
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
    }

    /**
     * The thread wakes every frameDelay ms while the screen is current and ticks it every
     * tickInterval ms.
     */
    public final void register(Screen screen, int frameDelay, int tickInterval) {
        timings.put(screen, new int[] { frameDelay, tickInterval });
        screen.onAttach(this);
    }

    /**
     * Registers and shows the first screen, then starts the thread that runs until exit.
     */
    public final void startScreen(Screen screen, int frameDelay, int tickInterval) {
        register(screen, frameDelay, tickInterval);
        setScreen(screen);
        running = true;
        new Thread(this).start();
    }

    public final synchronized void setScreen(Screen next) {
        if (screen != null)
            screen.onHide();
        screen = next;
        screen.onShow();
        repaint();
    }

    public final void exit() {
        running = false;
        midlet.notifyDestroyed();
    }

    public final void run() {
        int waited = 0;
        // The sleeps add up until they reach the tick interval, and the surplus is dropped. With
        // frameDelay 40 and tickInterval 100, waited reaches 40, 80 and then 120, so the screen
        // ticks on every third wake with update(100), and waited goes back to 0. The pair is
        // looked up again on each loop, so a new screen's timing takes effect from the next sleep.
        while (running) {
            int[] timing = (int[]) timings.get(screen);
            try {
                Thread.sleep(timing[0]);
            } catch (InterruptedException e) {
            }
            // This takes the same lock as keyPressed, paint and setScreen, so a tick never runs in
            // the middle of a key, a paint or a swap.
            synchronized (this) {
                waited += timing[0];
                if (waited >= timing[1]) {
                    waited = 0;
                    if (screen.update(timing[1]))
                        repaint();
                }
            }
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        // The raw code is translated first, so screens only ever see the -80 to -85 codes, digits
        // and other unmapped codes.
        if (screen.onKey(gameKey(keyCode)))
            repaint();
    }

    /**
     * The phone's keys as the screens read them: -80 left, -81 down, -82 select, -83 right, -84 up,
     * -85 back for the soft keys and clear. Digits and the rest pass through.
     */
    private static int gameKey(int keyCode) {
        switch (keyCode) {
        case -1: return -84;
        case -2: return -81;
        case -3: return -80;
        case -4: return -83;
        case -5: return -82;
        case -6:
        case -7:
        case -8: return -85;
        default: return keyCode;
        }
    }

    protected final void showNotify() {
        screen.onResume();
        repaint();
    }

    protected final synchronized void paint(Graphics g) {
        // The Graphics is kept for drawLines. It is only valid while a paint is in progress, and
        // it is null before the first one.
        graphics = g;
        screen.paint(g);
    }

    /**
     * Breaks text at spaces and at '\n' into lines no wider than width; a word wider than width
     * stands alone on its line.
     */
    public static Vector wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        String line = "";
        int wordStart = 0;
        // The loop runs one step past the end and treats that step as a '\n', so the last word and
        // line are always flushed. Empty text gives a single empty line, and a trailing '\n' adds
        // a final empty line.
        for (int i = 0; i <= text.length(); i++) {
            char c = (i < text.length()) ? text.charAt(i) : '\n';
            if (c != ' ' && c != '\n')
                continue;
            String word = text.substring(wordStart, i);
            // A word goes onto an empty line without any width check, which is how an over-wide
            // word ends up alone on its line.
            if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = (line.length() > 0) ? line + " " + word : word;
            }
            // Each '\n' closes the line, so "\n\n" leaves an empty line between paragraphs.
            if (c == '\n') {
                lines.addElement(line);
                line = "";
            }
            wordStart = i + 1;
        }
        return lines;
    }

    /**
     * Draws the lines one font height apart into the Graphics being painted, from x, or centred in
     * width when centre is true.
     */
    public final void drawLines(Vector lines, Font font, int width, int x, int y, boolean centre) {
        // This must be called from within a screen's paint, because it draws into the Graphics
        // that paint stored. When centred, each line is drawn on x + width / 2.
        for (int i = 0; i < lines.size(); i++)
            font.drawString(graphics, (String) lines.elementAt(i), centre ? x + width / 2 : x, y + i * font.getHeight(), !centre);
    }

    public final void drawWrappedText(String text, Font font, int width, int x, int y) {
        drawLines(wrapText(text, font, width), font, width, x, y, false);
    }
}
