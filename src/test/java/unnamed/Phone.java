/*
 * Drives a real blackjack MIDlet from JUnit without a display: the constructor starts
 * MicroEmulator headless with in-memory record stores and caches the live canvas, menu, game
 * screen and resources by reading private fields. Key presses, painting and game ticks go through
 * the same canvas methods the emulator calls, and setState, deal, shoeOf and tickUntil hold the
 * canvas's monitor while they run. Private state is read and written by name through get and set,
 * which search the whole class hierarchy.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet in MicroEmulator without a display (record stores in memory,
 * the large device), presses the phone's keys through the canvas's key handler and reads the
 * screens' private state.
 */
final class Phone {
    /**
     * Key codes passed unchanged to the canvas's keyPressed.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT = -6;
    final BlackjackMIDlet midlet;
    final engine.Canvas canvas;
    final MainMenuScreen menu;
    final BlackjackScreen game;
    final GameResources resources;

    Phone() {
        Headless.main(new String[] { "--rms", "memory", "--device", "org/microemu/device/large/device.xml",
                "--appclassloader", "system", BlackjackMIDlet.class.getName() });
        midlet = (BlackjackMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = (engine.Canvas) get(midlet, "canvas");
        // The menu is whatever screen the canvas shows at construction, so a Phone must be created
        // before anything leaves the main menu.
        menu = (MainMenuScreen) get(canvas, "screen");
        game = (BlackjackScreen) get(menu, "game");
        resources = (GameResources) get(menu, "resources");
    }

    /** Ends the canvas thread of this MIDlet. */
    void stop() {
        set(canvas, "running", Boolean.FALSE);
    }

    /**
     * Delivers each key in order on the caller's thread, one keyPressed call per code; a
     * reflection failure becomes a RuntimeException.
     */
    void press(int... keys) {
        try {
            Method m = engine.Canvas.class.getDeclaredMethod("keyPressed", int.class);
            m.setAccessible(true);
            for (int key : keys)
                m.invoke(canvas, key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Object screen() {
        return get(canvas, "screen");
    }

    int menuState() {
        return (Integer) get(menu, "state");
    }

    int state() {
        return (Integer) get(game, "state");
    }

    DealerHand dealer() {
        return (DealerHand) get(game, "dealerHand");
    }

    int money() {
        return game.playerHand.getMoney();
    }

    /** Waits up to ten seconds for done, as the canvas thread and the display run. */
    static void eventually(BooleanSupplier done) throws InterruptedException {
        // At most 1000 polls 10 ms apart, about ten seconds; the final assert fails the test if
        // done still does not hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
            Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    /** Calls the game's own setState, as its code does. */
    void setState(int state) {
        try {
            Method m = BlackjackScreen.class.getDeclaredMethod("setState", int.class);
            m.setAccessible(true);
            // Taken on the same monitor that tickUntil, deal and shoeOf use.
            synchronized (canvas) {
                m.invoke(game, state);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Paints the current screen through the canvas into an image of the canvas's size. */
    Image paint() {
        try {
            Image image = Image.createImage(canvas.width, canvas.height);
            Method m = engine.Canvas.class.getDeclaredMethod("paint", Graphics.class);
            m.setAccessible(true);
            m.invoke(canvas, image.getGraphics());
            return image;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Ticks the game as the canvas does, until done holds. */
    void tickUntil(BooleanSupplier done) {
        // Each step advances the game by 20, so the loop stops after 3000 steps, 60000 in all, and
        // the assert then fails if done is still false.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++)
            synchronized (canvas) {
                game.update(20);
            }
        assertTrue(done.getAsBoolean());
    }

    /** From the menu's NEW GAME: the bet screen. */
    void newGame() {
        set(menu, "highlight", 0);
        press(SELECT);
    }

    /** From the bet screen: bets, deals the player p1, p2 and the dealer d1 and the hole card d2. */
    void deal(int bet, int p1, int p2, int d1, int d2) {
        game.playerHand.setBet(bet);
        // SELECT deals real cards; only afterwards are their ranks overwritten, under the canvas
        // lock, so the dealt cards themselves carry the chosen ranks.
        press(SELECT);
        synchronized (canvas) {
            Card[] p = game.playerHand.getCards();
            Card[] d = dealer().cards;
            set(p[0], "rank", p1);
            set(p[1], "rank", p2);
            set(d[0], "rank", d1);
            set(d[1], "rank", d2);
        }
        // Ticks until the game's state is no longer 1.
        tickUntil(() -> state() != 1);
    }

    /** Leaves only cards of this rank in the shoe. */
    void shoeOf(int rank) {
        synchronized (canvas) {
            boolean[] drawn = (boolean[]) get(dealer(), "drawn");
            int left = 0;
            for (int i = 0; i < drawn.length; i++) {
                // Marks every card of another rank as drawn. With a 52-slot array and rank 10, the
                // slots 9, 22, 35 and 48 stay undrawn and left becomes 4.
                drawn[i] = i % 13 + 1 != rank;
                if (!drawn[i]) left++;
            }
            set(dealer(), "left", left);
        }
    }

    static Object get(Object o, String name) {
        try {
            return field(o, name).get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o, name).set(o, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object o, String name) throws NoSuchFieldException {
        // getDeclaredField sees only a class's own fields, so the search walks up through the
        // superclasses to find inherited private fields.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
