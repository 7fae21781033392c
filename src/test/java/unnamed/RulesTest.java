/*
 * Checks the blackjack rules on the objects of one running game: hand values and blackjack
 * detection, bet and insurance settlement, insurance limits, the high score table, the shoe, and
 * money formatting. All tests share one static Phone, started once and brought to the bet screen.
 * Each test first sets up the money, bet, cards or state it depends on, so it does not rely on the
 * test order.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, on the real objects of a started game.
 */
public class RulesTest {
    private static Phone phone;
    private static BlackjackScreen game;

    @BeforeClass
    public static void start() {
        phone = new Phone();
        game = phone.game;
        phone.newGame();
    }

    @AfterClass
    public static void stop() {
        phone.stop();
    }

    /**
     * Every card gets suit 0 and the same image; only the ranks matter for these checks.
     */
    private static Card[] cards(int... ranks) {
        Card[] cards = new Card[ranks.length];
        for (int i = 0; i < ranks.length; i++)
            cards[i] = new Card(ranks[i], 0, phone.resources.cardImages[0], phone.resources.cardBack, phone.resources.textFont);
        return cards;
    }

    private static BlackjackHand hand(int... ranks) {
        BlackjackHand hand = new BlackjackHand(0);
        hand.addCards(cards(ranks), 0, 0);
        return hand;
    }

    @Test
    public void acesCountElevenUnlessThatBustsAndBlackjackIsTheFirstTwo() {
        // Two aces and a nine: 11 + 1 + 9 = 21. In the third case the ace must fall back to 1,
        // since 11 + 5 + 10 would bust.
        assertEquals(21, hand(1, 1, 9).getValue());
        assertEquals(12, hand(1, 1).getValue());
        assertEquals(16, hand(1, 5, 13).getValue());
        assertEquals(20, hand(12, 13).getValue());
        assertTrue(hand(1, 13).isBlackjack());
        assertTrue(hand(10, 1).isBlackjack());
        assertFalse(hand(1, 5, 5).isBlackjack());
        // An ace with a nine makes 20 and so is no blackjack; an ace and a ten-valued card is a
        // blackjack in either order.
        assertFalse(hand(9, 1).isBlackjack());

        DealerHand dealer = phone.dealer();
        // Replaces the cards of the live dealer directly, without drawing from the shoe.
        dealer.cards = cards(1, 6);
        assertEquals(17, dealer.getValue());
        dealer.cards = cards(1, 6, 13);
        assertEquals(17, dealer.getValue());
        assertFalse(dealer.hasBlackjack());
        dealer.cards = cards(12, 1);
        assertTrue(dealer.hasBlackjack());
    }

    @Test
    public void eachOutcomeSettlesTheBetAndTheInsurance() {
        // player cards, dealer cards, insurance stake, money after a bet of 10 from 100, result
        Object[][] outcomes = {
            { new int[] { 10, 10, 5 }, new int[] { 10, 7 }, 5, 85, "LOSE!" },
            { new int[] { 1, 13 }, new int[] { 12, 1 }, 5, 110, "PUSH!" },
            { new int[] { 1, 13 }, new int[] { 10, 7 }, 0, 115, "WIN!" },
            { new int[] { 1, 13 }, new int[] { 1, 7 }, 5, 110, "WIN!" },
            { new int[] { 10, 9 }, new int[] { 1, 12 }, 5, 100, "LOSE!" },
            { new int[] { 10, 8 }, new int[] { 9, 9 }, 5, 95, "PUSH!" },
            { new int[] { 10, 9 }, new int[] { 10, 8 }, 0, 110, "WIN!" },
            { new int[] { 10, 5 }, new int[] { 10, 6, 10 }, 0, 110, "WIN!" },
            { new int[] { 10, 7 }, new int[] { 10, 9 }, 0, 90, "LOSE!" },
        };
        for (int i = 0; i < outcomes.length; i++) {
            Object[] o = outcomes[i];
            synchronized (phone.canvas) {
                game.playerHand.addCards(cards((int[]) o[0]), 31, 192);
                phone.dealer().cards = cards((int[]) o[1]);
                game.playerHand.setMoney(100);
                game.playerHand.setBet(10);
                game.playerHand.setInsurance((Integer) o[2]);
            }
            // The test relies on state 10 settling the hand and setting resultText, which the
            // following tick loop waits for.
            phone.setState(10);
            phone.tickUntil(() -> !"".equals(get(game, "resultText")));
            assertEquals("outcome " + i, o[4], get(game, "resultText"));
            assertEquals("outcome " + i, o[3], phone.money());
        }
    }

    @Test
    public void insuranceStakeStaysWithinHalfTheBetAndTheMoneyLeft() {
        game.playerHand.setMoney(100);
        game.playerHand.setBet(4);
        // The bet of 4 allows an insurance of at most 2, so three presses of UP stop at 2.
        phone.setState(7);
        phone.press(UP, UP, UP);
        assertEquals(2, game.playerHand.getInsurance());
        phone.press(LEFT, RIGHT);
        assertEquals(0, game.playerHand.getInsurance());
        game.playerHand.setBet(12);
        phone.press(RIGHT, RIGHT);
        // With a bet of 12, half is 6; the assert expects 5 after two RIGHT presses.
        assertEquals(5, game.playerHand.getInsurance());
    }

    @Test
    public void aScoreGoesIntoItsPlaceAndTheLowestDropsOut() {
        GameResources res = phone.resources;
        res.highScores = new int[] { 100, 90, 80, 70, 60, 50, 40, 30, 20, 10 };
        res.highScoreNames = GameResources.split("A\u00acB\u00acC\u00acD\u00acE\u00acF\u00acG\u00acH\u00acI\u00acJ");
        enter(55, "K");
        enter(60, "L");
        enter(31, "M");
        // Trace: 55 enters after E's 60 and 10 drops out; L's 60 goes after the equal 60 already
        // listed; M's 31 pushes out 30; N's 101 tops the table and pushes out M's 31.
        enter(101, "N");
        assertArrayEquals(new int[] { 101, 100, 90, 80, 70, 60, 60, 55, 50, 40 }, res.highScores);
        assertArrayEquals(GameResources.split("N\u00acA\u00acB\u00acC\u00acD\u00acE\u00acL\u00acK\u00acF\u00acG"), res.highScoreNames);
    }

    /** Names a score through the game's name entry, then starts a new game. */
    private void enter(int score, String name) {
        game.playerHand.setMoney(score);
        phone.setState(12);
        ((engine.TextBox) get(game, "textInput")).setText(name);
        phone.press(SELECT);
        phone.newGame();
    }

    @Test
    public void theShoeDealsEveryCardOnceAndNeverRunsDry() {
        DealerHand shoe = new DealerHand(1, phone.resources.cardImages, phone.resources.cardBack, phone.resources.textFont);
        boolean[] seen = new boolean[52];
        for (int i = 0; i < 52; i++) {
            // Index suit * 13 + rank - 1 maps each of the 52 cards to its own slot, so any card
            // drawn twice fails the assert.
            Card c = shoe.drawCard();
            int suit = (Integer) get(c, "suit");
            assertFalse(seen[suit * 13 + c.getRank() - 1]);
            seen[suit * 13 + c.getRank() - 1] = true;
        }
        // Draws past the 52 cards of the single deck must still return a card.
        for (int i = 0; i < 60; i++)
            assertNotNull(shoe.drawCard());
    }

    @Test
    public void moneyHasThousandsSeparatorsAndSplitCutsAtTheSign() {
        assertEquals("0", GameResources.formatMoney(0));
        assertEquals("999", GameResources.formatMoney(999));
        assertEquals("1,250", GameResources.formatMoney(1250));
        assertEquals("1,234,567", GameResources.formatMoney(1234567));
        // Unlike String.split, empty fields are kept, including the trailing one, so three signs
        // always give four parts.
        assertArrayEquals(new String[] { "a", "", "bc", "" }, GameResources.split("a\u00ac\u00acbc\u00ac"));
        assertArrayEquals(new String[] { "x" }, GameResources.split("x"));
    }
}
