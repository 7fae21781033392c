/*
 * Holds a card's rank, suit, face-up state and its own screen position. The position moves toward
 * a destination in equal steps, one per step call, so a screen can animate a deal by stepping each
 * card on every tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A playing card: rank 1 (ace) to 13 (king) and suit 0 to 3, face up or down. startMove sends it
 * from its position to its destination in a straight line, one step a tick.
 */
final class Card {
    private static final String[] RANK_NAMES = { "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K" };
    private static final String SUITS = "\u2660\u2665\u2666\u2663";
    /** The most pixels a card slides in one step. */
    private static final int SPEED = 24;
    private final int rank;
    private final int suit;
    private final Image face;
    private final Image back;
    private final engine.Font font;
    private boolean faceUp;
    /**
     * steps counts the moves left. It is 0 before the first startMove, so a new card reports that
     * it has arrived.
     */
    private int x, y, destX, destY, steps;

    Card(int rank, int suit, Image face, Image back, engine.Font font) {
        this.rank = rank;
        this.suit = suit;
        this.face = face;
        this.back = back;
        this.font = font;
    }

    int getRank() {
        return rank;
    }

    boolean isAce() {
        return rank == 1;
    }

    /** Tens and faces count ten. */
    boolean isTen() {
        return rank >= 10;
    }

    void setFaceUp(boolean faceUp) {
        this.faceUp = faceUp;
    }

    boolean isFaceUp() {
        return faceUp;
    }

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    void setDestination(int x, int y) {
        destX = x;
        destY = y;
    }

    void startMove() {
        // This is the longer axis distance divided by SPEED and rounded up, with a minimum of 1.
        // For a move 100 across and 30 down, (100 + 23) / 24 gives 5 steps.
        steps = Math.max(1, (Math.max(Math.abs(destX - x), Math.abs(destY - y)) + SPEED - 1) / SPEED);
    }

    void step() {
        if (steps > 0) {
            // Each step covers the remaining distance divided by the steps left, so the last step
            // always lands exactly on the destination. For 50 pixels over 3 steps the moves are
            // 16, 17 and 17.
            x += (destX - x) / steps;
            y += (destY - y) / steps;
            steps--;
        }
    }

    boolean hasArrived() {
        return steps == 0;
    }

    void paint(Graphics g) {
        if (faceUp) {
            g.drawImage(face, x, y, Graphics.TOP | Graphics.LEFT);
            // The rank is drawn 3 across and 2 down from the card's corner, with the suit one font
            // height below it.
            font.drawString(g, RANK_NAMES[rank - 1], x + 3, y + 2, true);
            font.drawString(g, SUITS.substring(suit, suit + 1), x + 3, y + 2 + font.getHeight(), true);
        } else {
            g.drawImage(back, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
