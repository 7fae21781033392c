/*
 * Drives the whole game through a Phone that runs the MIDlet in MicroEmulator. Each test presses
 * keys through the canvas, sets up hands with deal and shoeOf, and waits for the canvas thread
 * with tickUntil and eventually. It then reads the screens' private fields by name. A fresh Phone
 * for every test keeps state from leaking between tests, though record stores do outlast a test.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test a job: the real MIDlet started in MicroEmulator, played through the canvas's keys.
 */
public class JobsTest {
    private Phone phone;
    private MainMenuScreen menu;
    private BlackjackScreen game;

    @Before
    public void start() {
        phone = new Phone();
        menu = phone.menu;
        game = phone.game;
    }

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void startShowsTheMenuWithABlinkingSelector() throws Exception {
        assertSame(menu, phone.screen());
        // The highlight indices used below follow this order, and each menuState a test checks
        // equals the index of the item it selected.
        assertArrayEquals(new String[] { "NEW GAME", "HIGH SCORES", "ABOUT", "HOW TO", "EXIT" }, (String[]) get(menu, "allMenuItems"));
        assertEquals(240, phone.canvas.width);
        assertEquals(320, phone.canvas.height);
        eventually(() -> Display.getDisplay(phone.midlet).getCurrent() == phone.canvas);
        Object first = get(menu, "selector");
        // The selector object changes on its own, because the canvas thread keeps ticking the menu
        // without any key press.
        eventually(() -> get(menu, "selector") != first);
        phone.paint();
    }

    @Test
    public void menuHighlightWrapsAtBothEnds() {
        // Five items means UP from the first item wraps to index 4, and DOWN from there wraps back
        // to 0.
        phone.press(UP);
        assertEquals(4, get(menu, "highlight"));
        phone.press(DOWN);
        assertEquals(0, get(menu, "highlight"));
        phone.press(DOWN);
        assertEquals(1, get(menu, "highlight"));
    }

    @Test
    public void highScoresShowAndAnyKeyReturns() {
        phone.press(DOWN, SELECT);
        assertEquals(1, phone.menuState());
        phone.paint();
        // A digit key counts as "any key" here, as UP does in the About test.
        phone.press('5');
        assertEquals(0, phone.menuState());
    }

    @Test
    public void aboutShowsAndAnyKeyReturns() {
        phone.press(DOWN, DOWN, SELECT);
        assertEquals(2, phone.menuState());
        phone.paint();
        phone.press(UP);
        assertEquals(0, phone.menuState());
    }

    @Test
    public void howToScrollsThreeLinesAtATimeWithinTheText() {
        // Two UPs from item 0 wrap to 4 and then 3, the HOW TO item.
        phone.press(UP, UP, SELECT);
        assertEquals(3, phone.menuState());
        int step = 3 * phone.resources.smallFont.getHeight();
        // extra is the scroll offset, 0 at the top. end is the most negative offset allowed, where
        // the bottom of the text meets the bottom of the box.
        int end = (Integer) get(menu, "vheight") - (Integer) get(menu, "cheight");
        assertTrue("the rules are longer than the box", end < -step);
        phone.press(DOWN);
        assertEquals(-step, get(menu, "extra"));
        // Forty steps of three lines are far more than the text needs, so the offset must stop
        // exactly at end. The same applies going back up to 0.
        for (int i = 0; i < 40; i++)
            phone.press(DOWN);
        assertEquals(end, get(menu, "extra"));
        phone.paint();
        phone.press(UP);
        assertEquals(end + step, get(menu, "extra"));
        for (int i = 0; i < 40; i++)
            phone.press(UP);
        assertEquals(0, get(menu, "extra"));
        phone.press(SELECT);
        assertEquals(0, phone.menuState());
    }

    @Test
    public void exitAsksAndYesSavesTheMoneyAndExits() throws Exception {
        game.playerHand.setMoney(77);
        // UP from item 0 wraps to EXIT. DOWN and SELECT in the dialog close it without leaving,
        // and the midlet stays current.
        phone.press(UP, SELECT);
        assertEquals(Boolean.TRUE, get(menu, "exitDialog"));
        phone.press(DOWN, SELECT);
        assertEquals(Boolean.FALSE, get(menu, "exitDialog"));
        assertSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        // Reopening the dialog and confirming destroys the midlet, and a fresh load of the
        // resources then reads the 77 it saved.
        phone.press(SELECT, SELECT);
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(77, new GameResources(phone.canvas).startingMoney);
    }

    @Test
    public void betMovesByOneAndFiveWithinTheMoneyAndDealsAboveZero() {
        phone.newGame();
        assertSame(game, phone.screen());
        assertEquals(0, phone.state());
        // With a bet of 0, SELECT does not deal and DOWN keeps the bet at 0.
        phone.press(SELECT, DOWN);
        assertEquals(0, phone.state());
        assertEquals(0, game.playerHand.getBet());
        // UP adds 1 and RIGHT adds 5, giving 6. The second RIGHT stops at 10 instead of 11, and
        // LEFT then DOWN take it to 5 and then 4.
        phone.press(UP, RIGHT);
        assertEquals(6, game.playerHand.getBet());
        phone.press(RIGHT);
        assertEquals(10, game.playerHand.getBet());
        phone.press(LEFT, DOWN);
        assertEquals(4, game.playerHand.getBet());
        phone.press(SELECT);
        assertEquals(1, phone.state());
    }

    @Test
    public void dealSlidesTheCardsInAndGoesOn() throws Exception {
        phone.newGame();
        game.playerHand.setBet(5);
        phone.press(SELECT);
        // the canvas thread alone plays the deal out
        eventually(() -> phone.state() != 1);
        Card[] player = game.playerHand.getCards();
        Card[] dealer = phone.dealer().cards;
        assertTrue(player[0].isFaceUp() && player[1].isFaceUp());
        assertTrue(dealer[0].isFaceUp());
        assertFalse(dealer[1].isFaceUp());
        phone.paint();

        // The three rigged deals differ in their cards, and each has to lead to its own next
        // state.
        phone.setState(0);
        phone.deal(5, 10, 7, 10, 9);
        assertEquals(4, phone.state());
        phone.setState(0);
        phone.deal(5, 1, 13, 10, 9);
        assertEquals(9, phone.state());
        phone.setState(0);
        phone.deal(5, 10, 7, 1, 9);
        assertEquals(2, phone.state());
    }

    @Test
    public void insuranceStakeMovesWithinTheMoneyLeft() {
        phone.newGame();
        phone.deal(5, 10, 7, 1, 5);
        assertEquals(2, phone.state());
        phone.press(DOWN, UP, SELECT);
        assertEquals(7, phone.state());
        // With a bet of 5, three UPs stop at 2, half the bet rounded down.
        phone.press(UP, UP, UP);
        assertEquals(2, game.playerHand.getInsurance());
        phone.press(LEFT, RIGHT);
        assertEquals(0, game.playerHand.getInsurance());
        phone.press(UP, SELECT);
        assertEquals(4, phone.state());
        assertEquals(1, game.playerHand.getInsurance());
        // 10 less the stake of 1 no longer covers a doubled bet of 10
        assertArrayEquals(new String[] { "Hit", "Stand", "Surrender" }, (String[]) get(game, "options"));
    }

    @Test
    public void optionsWrapAndFoldAndDoubleDownPlay() {
        phone.newGame();
        phone.deal(5, 10, 6, 10, 7);
        // Four options here and three in the insurance test. The selection starts at index 1 and
        // three RIGHTs wrap through 2 and 3 back to 0.
        assertEquals(4, ((String[]) get(game, "options")).length);
        assertEquals(1, get(game, "optionIndex"));
        phone.press(RIGHT, RIGHT, RIGHT);
        assertEquals(0, get(game, "optionIndex"));
        phone.press(LEFT, SELECT);
        assertEquals(0, phone.state());
        assertEquals(8, phone.money());

        // The bet of 4 doubles to 8. A third card brings the hand to exactly 21, so the hand ends
        // after that single draw.
        phone.deal(4, 5, 6, 10, 7);
        phone.shoeOf(10);
        phone.press(LEFT, SELECT);
        assertEquals(8, game.playerHand.getBet());
        phone.tickUntil(() -> phone.state() == 10);
        assertEquals(3, game.playerHand.getCardCount());
        assertEquals(21, game.playerHand.getValue());
    }

    @Test
    public void hitFansTheHandAtFiveAndABustGoesToTheTally() {
        phone.newGame();
        phone.deal(5, 2, 2, 10, 7);
        phone.shoeOf(2);
        // Each hit waits for the state that accepts keys again before the next press. After four
        // hits the hand holds six cards.
        for (int i = 0; i < 4; i++) {
            phone.press(SELECT);
            phone.tickUntil(() -> phone.state() == 4);
        }
        Card[] cards = game.playerHand.getCards();
        assertEquals(6, cards.length);
        // Each card is laid 12 pixels to the right of the one before, starting at 31, so six cards
        // run from 31 to 91.
        for (int h = 0; h < 6; h++)
            assertEquals(31 + h * 12, get(cards[h], "x"));
        phone.shoeOf(10);
        phone.press(SELECT);
        phone.tickUntil(() -> phone.state() == 10);
        // Six twos make 12, and a card worth 10 takes the hand to 22.
        assertEquals(22, game.playerHand.getValue());
    }

    @Test
    public void dealerRevealsTheHoleCardAndDrawsWhileBelowSeventeenOrBehind() {
        phone.newGame();
        phone.deal(5, 10, 9, 10, 2);
        // A shoe of aces makes the dealer's draws easy to count. Starting from 10 and 2, each ace
        // adds 1, since 11 would bust. The dealer keeps drawing past 17 while behind the player's
        // 19, and stops at 19 with seven aces, nine cards in all.
        phone.shoeOf(1);
        phone.press(RIGHT, SELECT);
        phone.tickUntil(() -> phone.state() == 10);
        Card[] cards = phone.dealer().cards;
        assertTrue(cards[1].isFaceUp());
        assertEquals(19, phone.dealer().getValue());
        assertEquals(9, cards.length);
        for (int h = 0; h < cards.length; h++)
            assertEquals(31 + h * 12, get(cards[h], "x"));
    }

    @Test
    public void tallyShowsTheBustThenSettlesAndBetsAgain() {
        phone.newGame();
        phone.deal(5, 10, 6, 10, 7);
        phone.shoeOf(10);
        phone.press(SELECT);
        phone.tickUntil(() -> phone.state() == 10);
        // The bust flag is still false when state 10 is reached, and it is the paint and the later
        // ticks that bring up the result.
        assertEquals(Boolean.FALSE, get(game, "playerBustShown"));
        phone.paint();
        phone.tickUntil(() -> "LOSE!".equals(get(game, "resultText")));
        // Losing the bet of 5 leaves 5 of the 10.
        assertEquals(5, phone.money());
        phone.tickUntil(() -> phone.state() == 0);
    }

    @Test
    public void gameOverAtNothingReturnsToTheMenuAndANewGameTopsUp() {
        phone.newGame();
        // Losing the whole stake of 10 leaves nothing, and the next new game starts again at 10.
        phone.deal(10, 10, 6, 10, 7);
        phone.shoeOf(10);
        phone.press(SELECT);
        phone.tickUntil(() -> phone.state() == 11);
        assertEquals(0, phone.money());
        phone.press(SELECT);
        assertSame(menu, phone.screen());
        phone.newGame();
        assertEquals(10, phone.money());
        assertEquals(0, phone.state());
    }

    @Test
    public void leavingAsksThenForfeitsTheBet() {
        phone.newGame();
        phone.deal(5, 10, 7, 10, 7);
        // '0' opens the leave dialog. DOWN and SELECT answer no, and the hand carries on in its
        // state. A soft key followed by SELECT leaves, and the bet of 5 is lost.
        phone.press('0');
        assertEquals(Boolean.TRUE, get(game, "confirming"));
        phone.press(DOWN, SELECT);
        assertEquals(Boolean.FALSE, get(game, "confirming"));
        assertEquals(4, phone.state());
        phone.press(SOFT, SELECT);
        assertEquals(5, phone.money());
        assertSame(menu, phone.screen());
    }

    @Test
    public void aHighScoreIsNamedOnTheKeypadAndKeptForTheNextStart() throws Exception {
        phone.newGame();
        game.playerHand.setMoney(500);
        phone.press('9', SELECT);
        // SELECT with an empty name does nothing, and the state stays the same.
        assertEquals(12, phone.state());
        phone.press(SELECT);
        assertEquals(12, phone.state());
        // Tapping 2 twice gives B, 3 adds D, and LEFT erases it, so the name saved is "B".
        phone.press('2', '2', '3', LEFT, SELECT);
        assertSame(menu, phone.screen());
        assertEquals("B", phone.resources.highScoreNames[0]);
        assertEquals(500, phone.resources.highScores[0]);
        RecordStore store = RecordStore.openRecordStore("brightAI.blackjack.pref", false);
        // The 500 goes to the top, so the stored records begin with the new entry followed by the
        // first default entry.
        assertTrue(new String(store.getRecord(1)).startsWith("B\u00acDealer\u00ac"));
        assertTrue(new String(store.getRecord(2)).startsWith("500\u00ac100\u00ac"));
        store.closeRecordStore();
        GameResources next = new GameResources(phone.canvas);
        assertArrayEquals(phone.resources.highScoreNames, next.highScoreNames);
        assertArrayEquals(phone.resources.highScores, next.highScores);

        phone.newGame();
        game.playerHand.setMoney(300);
        phone.press('9', SELECT, '2', SOFT);
        assertSame(menu, phone.screen());
        // Leaving name entry with the soft key records nothing, so the 100 that was second is
        // still second.
        assertEquals(100, phone.resources.highScores[1]);
    }

    @Test
    public void moneyIsKeptOnExitAndNothingStartsAtTen() throws Exception {
        game.playerHand.setMoney(1234);
        // On the menu the soft key exits at once and saves the money.
        phone.press(SOFT);
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        GameResources next = new GameResources(phone.canvas);
        assertEquals(1234, next.startingMoney);
        assertEquals(1234, new BlackjackScreen(phone.canvas, next, menu).playerHand.getMoney());
        // A saved 0 makes a new game start with 10.
        GameResources.saveScore(0);
        assertEquals(10, new BlackjackScreen(phone.canvas, new GameResources(phone.canvas), menu).playerHand.getMoney());
    }

    @Test
    public void commandAdderAddsOnSuccessOnlyAndHandsOnErrors() throws Exception {
        NamedCommand command = new NamedCommand("Go", "Go on playing", Command.OK, 1);
        assertEquals("Go", command.getName());
        assertEquals("Go on playing", command.getLabel());
        // onCancel adds nothing and onComplete adds the command to the canvas. onError ends with
        // an Alert on the display.
        new CommandAdder(phone.midlet, command).onCancel();
        assertEquals(0, commands().size());
        new CommandAdder(phone.midlet, command).onComplete();
        assertTrue(commands().contains(command));
        new CommandAdder(phone.midlet, command).onError(new Exception("lost"));
        eventually(() -> Display.getDisplay(phone.midlet).getCurrent() instanceof Alert);
    }

    @Test
    public void compositeCallbackHidesProgressAndShowsErrorsWithNoNext() throws Exception {
        Display display = Display.getDisplay(phone.midlet);
        // With no next callback, an error shows an Alert and a cancel puts the canvas back.
        // onComplete passes on to the next callback, which adds its command here.
        new CompositeCallback(phone.midlet, null).onError(new Exception("lost"));
        eventually(() -> display.getCurrent() instanceof Alert);
        new CompositeCallback(phone.midlet, null).onCancel();
        eventually(() -> display.getCurrent() == phone.canvas);
        Command command = new Command("Go", Command.OK, 1);
        new CompositeCallback(phone.midlet, new CommandAdder(phone.midlet, command)).onComplete();
        assertTrue(commands().contains(command));
    }

    private Vector commands() throws Exception {
        // Commands are read through a non-public getCommands method of the emulator's Displayable.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(phone.canvas);
    }
}
