/*
 * Keeps a shoe of several decks as one flag per card and draws from it uniformly at random,
 * refilling it once it is empty. The dealer's cards are held in a package-visible array. Their
 * value is worked out by a BlackjackHand that is reloaded only when the array object changes.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The dealer: the shoe of decks that every card of both hands is drawn from, and the dealer's own
 * cards, which BlackjackScreen sets and appends to. The cards are valued by BlackjackHand's rules.
 */
final class DealerHand {
    Card[] cards;
    /**
     * Card index i stands for rank i % 13 + 1 and suit i / 13 % 4, and left counts the false
     * flags.
     */
    private final boolean[] drawn;
    private int left;
    private final Image[] faces;
    private final Image back;
    private final engine.Font font;
    private final Random random = new Random();
    private final BlackjackHand rules = new BlackjackHand(0);

    DealerHand(int decks, Image[] faces, Image back, engine.Font font) {
        drawn = new boolean[decks * 52];
        this.faces = faces;
        this.back = back;
        this.font = font;
    }

    /**
     * A random card not yet drawn. An empty shoe is filled again first.
     */
    Card drawCard() {
        if (left == 0) {
            for (int i = 0; i < drawn.length; i++)
                drawn[i] = false;
            left = drawn.length;
        }
        // Skip to the n-th card still in the shoe.
        int n = random.nextInt(left);
        int i = 0;
        // The short-circuit only counts down on undrawn cards. With flags T F F T F and n = 1,
        // index 0 is skipped, index 1 uses up n, and the loop stops at index 2, the second undrawn
        // card.
        while (drawn[i] || n-- > 0)
            i++;
        drawn[i] = true;
        left--;
        // Each 52-card block is one deck. In a two-deck shoe, index 60 gives suit 60 / 13 % 4 = 0
        // and rank 60 % 13 + 1 = 9.
        int suit = i / 13 % 4;
        return new Card(i % 13 + 1, suit, faces[suit], back, font);
    }

    Card getHoleCard() {
        // This and showsAce expect cards to hold at least two cards and one card respectively.
        return cards[1];
    }

    boolean showsAce() {
        return cards[0].isAce();
    }

    boolean allArrived() {
        for (int i = 0; i < cards.length; i++)
            if (!cards[i].hasArrived()) return false;
        return true;
    }

    int getValue() {
        return hand().getValue();
    }

    boolean hasBlackjack() {
        return hand().isBlackjack();
    }

    /** The rules hand takes the cards again only when the array has been replaced. */
    private BlackjackHand hand() {
        if (rules.getCards() != cards)
            rules.addCards(cards, 0, 0);
        return rules;
    }

    void paint(Graphics g) {
        for (int i = 0; i < cards.length; i++)
            cards[i].paint(g);
    }
}
