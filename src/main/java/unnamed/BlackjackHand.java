/*
 * Holds one blackjack hand's cards along with the player's money, bet, insurance and doubled flag,
 * and drives the cards' deal animation and painting. Cards live in row 0 of a two-dimensional
 * array. addCards installs a starting row and records its screen origin, and addCard then grows
 * that row one card at a time. getValue and isBlackjack score the row. hitAll or hitSplitHands
 * steps card movement each frame until allDone reports that every card has arrived.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final public class BlackjackHand {
    /**
     * Rows are hands. The constructor makes exactly one row and leaves it null until addCards
     * fills it, so each method that reads cards[0] needs addCards called first.
     */
    private Card[][] cards;
    /**
     * Screen origins stored as int[]{x, y}, one appended per addCards call; getFirstSplit reads
     * the oldest.
     */
    private Vector splits;
    private int counter;
    /**
     * One bet slot, matching the single hand row.
     */
    private int[] bets;
    private int money;
    private int insurance;
    private boolean doubled;

        public BlackjackHand(int money) {
        this.money = money;
        cards = new Card[1][];
        counter = 0;
        splits = new Vector();
        bets = new int[1];
    }

    /**
     * The given array becomes the hand itself. Each call adds the hand's origin (x, y) to splits.
     */
    final public void addCards(Card[] _cards, int x, int y) {
        cards[0] = _cards;
        splits.addElement(new int[] { x, y});
    }

    final public void addCard(Card _card) {
        System.out.println("length=" +cards[0].length);
        // Arrays have a fixed size, so the card is appended by copying the row into an array one
        // slot longer and swapping it in.
        Card[] copy = new Card[cards[0].length+1];
        for (int i = 0; i < cards[0].length; i++)
            copy[i] = cards[0][i];
        copy[copy.length-1] = _card;
        cards[0] = copy;
    }

    final public int[] getFirstSplit() {
        // Throws if addCards has never been called, since splits is then empty.
        return (int[])splits.elementAt(0);
    }

    final public int getCardCount() {
        return cards[0].length;
    }

    final public int getValue() {
        return computeValue(0);
     }

    // aces count as 11 when that does not bust the hand, otherwise as 1
    private int computeValue(int split) {
        int value = 0;
        int aces = 0;
        for (int i = 0; i < cards[split].length; i++) {
            int addedValue;
            // Rank 1 is an ace. Other ranks are capped at 10, so ranks 11 to 13 score as tens.
            if ((addedValue = cards[split][i].getRank()) == 1) aces++;
            else
                value = value + Math.min(addedValue, 10);
        }
        // At most one ace can count 11, so the best total tried is value + 11 + (aces - 1). For A,
        // A, 9: value 9, aces 2, and 9 + 11 + 1 = 21 is kept. For A, K, 5: value 15, and 15 + 11 =
        // 26 busts, so the result is 15 + 1 = 16.
        if (aces > 0) {
            if (value + 11 + aces - 1 <= 21)
                value = value + 11 + aces - 1;
            else
                value = value + aces;
        }
        return value;
     }

    /**
     * Checks rows from index 1 upward and returns true on the first that neither busts nor is a
     * blackjack; returns false when no such row exists.
     */
    final public boolean canWin() {
        for (int split = 1; split < cards.length; split++)
            if (computeValue(split) <= 21 && !isBlackjackAt(split))
                return true;
        return false;
    }

    final public void setBet(int _bet) {
        bets[0] = _bet;
        }

    final public void clearBets(int _bet) {
        for (int i = 0; i < bets.length; i++) bets[i] = 0;
    }

     final public boolean isBlackjack() {
        return isBlackjackAt(0);
    }

     /**
      * Looks only at the row's first two cards, in either order, so the row must hold at least two
      * cards.
      */
     private boolean isBlackjackAt(int split) {
        if ( cards[split][0].isAce() && cards[split][1].isTen() || cards[split][0].isTen() && cards[split][1].isAce())
            return true;
        else
            return false;
        }

    final public void doubleBet() {
        // Shifting left by one doubles the bet, e.g. 25 becomes 50. The flag stays set until
        // resetDoubled.
        bets[0]<<=1;
        doubled = true;
    }

    final public boolean isDoubled() {
        return doubled;
    }

    final public void resetDoubled() {
        doubled = false;
    }

    final public void setMoney( int _money) {
        this.money = _money;
    }

    final public int getMoney() {
        return money;
     }

    final public int getBet() {
        return bets[0];
     }

    final public void setInsurance(int _insurance) {
        this.insurance = _insurance;
    }

    final public int getInsurance() {
        return insurance;
    }

    final public void hitSplitHands() {
            // Animates only the first two cards, one at a time, with one step per call. The first
            // card steps until it arrives and turns face up, and only then does the second start
            // moving.
            if (!cards[0][0].hasArrived()) {
                cards[0][0].step();
                if (cards[0][0].hasArrived())
                    cards[0][0].setFaceUp(true);
            } else if (! (cards[0][1].hasArrived())) {
                cards[0][1].step();
                if (cards[0][1].hasArrived())
                    cards[0][1].setFaceUp(true);
            }
    }

    final public void hitAll() {
        // Every card still in motion advances one step per call, so all cards move together.
        // Arrived cards are set face up again on every call.
        for (int i = 0; i < cards[0].length; i++) {
            Card c;
            if (!(c = cards[0][i]).hasArrived())
                c.step();
            if (c.hasArrived()) {
                c.setFaceUp(true);
             }
            }
    }

    final public boolean allDone() {
        // An empty row counts as done.
        for (int i = 0; i < cards[0].length; i++)
            if (!cards[0][i].hasArrived()) return false; // card still moving
        return true;
    }

    final public void paint(Graphics g) {
        for (int c = 0; c < cards[0].length; c++) {
            cards[0][c].paint(g);
        }
     }

    public final void resetCounter() {
        counter = 0;
    }

    public final int getHandCount() {
        return cards.length;
    }
    public final Card[] getCards() {
        return cards[0];
    }

}
