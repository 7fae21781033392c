/*
 * Pairs an lcdui font with a colour and draws text anchored at its top edge, choosing the
 * horizontal anchor from an alignment number.
 */
package engine;

import javax.microedition.lcdui.Graphics;

/**
 * An lcdui font with the colour it draws in. Text is placed by its top edge.
 */
public class Font {
    private final javax.microedition.lcdui.Font font;
    private final int colour;

    public Font(javax.microedition.lcdui.Font font, int colour) {
        this.font = font;
        this.colour = colour;
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final int stringWidth(String s) {
        return font.stringWidth(s);
    }

    /**
     * Draws from x when left is true, else centred on x.
     */
    public final void drawString(Graphics g, String s, int x, int y, boolean left) {
        drawAligned(g, s, x, y, left ? -1 : 0, false);
    }

    /**
     * align -1 draws from x, 0 centres on x and 1 ends at x. The last flag is not read; the callers
     * pass it as they always have.
     */
    public final void drawAligned(Graphics g, String s, int x, int y, int align, boolean flag) {
        // The font and colour are set on every call because the Graphics is shared by all fonts
        // and whatever was drawn before.
        g.setFont(font);
        g.setColor(colour);
        g.drawString(s, x, y, Graphics.TOP | (align < 0 ? Graphics.LEFT : align == 0 ? Graphics.HCENTER : Graphics.RIGHT));
    }
}
