/*
 * Builds a short string from keypad digit presses. It remembers the last key and the time of that
 * press, which decides whether a repeated key changes the last letter or adds a new one. Text only
 * grows when both the letter count and the pixel width still fit.
 */
package engine;

/**
 * A one-line text field typed on a phone keypad by multi-tap: a digit key pressed again within a
 * second steps through its letters (2 = ABC ... 9 = WXYZ, 0 = space), any other digit starts the
 * next letter, and left (-80) erases the last one. The text stays within maxLength letters and
 * width pixels of the font. A numeric field takes the digits themselves.
 */
public class TextBox {
    /**
     * Indexed by keyCode - 48, so '0' (48) maps to " 0" and '9' maps to "WXYZ9". Each entry ends
     * with its own digit, so cycling reaches the digit after the letters.
     */
    private static final String[] KEYS = { " 0", "-.1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };
    private static final int MULTI_TAP_DELAY = 1000;
    private final Font font;
    private final int width;
    private final int maxLength;
    private final boolean numeric;
    private String text = "";
    private int lastKey;
    private int taps;
    private long lastTime;

    public TextBox(Font font, int width, int maxLength, boolean numeric) {
        this.font = font;
        this.width = width;
        this.maxLength = maxLength;
        this.numeric = numeric;
    }

    public final void setText(String text) {
        this.text = text;
        // Clearing lastKey makes the next press add a new letter instead of changing the last
        // letter of the new text.
        lastKey = 0;
    }

    public final String getText() {
        return text;
    }

    public final void handleKey(int keyCode) {
        if (keyCode == -80) {
            if (text.length() > 0)
                text = text.substring(0, text.length() - 1);
            // After an erase the next digit always starts a new letter.
            lastKey = 0;
            return;
        }
        if (keyCode < 48 || keyCode > 57)
            return;
        String letters = numeric ? String.valueOf((char) keyCode) : KEYS[keyCode - 48];
        long now = System.currentTimeMillis();
        // Repeat taps step through the letters and wrap. Pressing '2' five times within a second
        // gives A, B, C, 2 and then A again, because taps runs 1, 2, 3, 0. A numeric field has
        // one-letter strings, so it never cycles and every press appends.
        if (keyCode == lastKey && letters.length() > 1 && now - lastTime < MULTI_TAP_DELAY) {
            taps = (taps + 1) % letters.length();
            text = text.substring(0, text.length() - 1) + letters.charAt(taps);
        } else {
            String longer = text + letters.charAt(0);
            // A letter that would not fit is dropped, and lastKey and lastTime keep their old
            // values.
            if (longer.length() > maxLength || font.stringWidth(longer) > width)
                return;
            text = longer;
            taps = 0;
        }
        lastKey = keyCode;
        lastTime = now;
    }
}
