/*
 * Runs a blackjack table screen as a state machine. onKey changes bets and choices, update
 * advances card animations and the dealer's play, and paint draws what the current state shows.
 * setState is the only place that assigns state, and it sets up each state's data: dealt cards,
 * option lists and timers. playerHand's money keeps any open bet and insurance inside it; a stake
 * leaves the money only at settlement in TALLY, on surrender, or when the player quits through the
 * confirm dialog. That dialog can lead to high-score name entry, which saves the table to a record
 * store and then returns to the menu screen.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import engine.Canvas;
import engine.Screen;
import engine.TextBox;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class BlackjackScreen implements Screen
{
    private Canvas display;
    private GameResources resources;
    /**
     * Current state code, one of the STATE_ constants; only setState writes it, so every
     * transition also runs that state's setup.
     */
    private int state;
    /**
     * Index of the highlighted entry in options. setState rebuilds options when entering
     * INSURANCE, SPLIT or CHOOSE, and the key and paint code of that state read both fields.
     */
    private int optionIndex;
    private String[] options;
    /**
     * Quit dialog selection: 0 is the Yes row and 1 is No. While confirming is true, the key
     * handling of the betting and play states sends every key to onConfirmKey, and their paint
     * draws the dialog on top.
     */
    private int confirmIndex;
    private boolean confirming;
    private TextBox textInput;
    /**
     * Read by paint in TALLY: a false value keeps the matching bust banner on screen.
     * setState(STATE_TALLY) sets both and update flips them to true.
     */
    private boolean playerBustShown;
    private boolean dealerBustShown;
    /**
     * Text of the settled outcome, drawn once both bust flags are true; cleared when TALLY is
     * entered.
     */
    private String resultText;
    private Random random;
    private int centerX;
    private int centerY;
    private int deckX;
    private int deckY;
    private int playerX;
    private int playerY;
    private int dealerX;
    private int dealerY;
    private int cardGap;
    /**
     * Pause lengths in the units of elapsed. update adds 20 per waiting call, so 500 means 25
     * calls and 250 means 13 (elapsed 0, 20, and so on up to 260).
     */
    private int dealerDelay;
    private int hitDelay;
    private int loseDelay;
    private int winDelay;
    private int tallyDelay;
    /**
     * elapsed counts up toward waitTarget. The waiting states do nothing else until it gets there,
     * and resetting elapsed to 0 starts a new pause.
     */
    private int elapsed;
    private int waitTarget;
    /**
     * Cursor blink counter for name entry, cycled 0 to 13 by update.
     */
    private int frame;
    /**
     * Holds the player's cards, money, bet, insurance and doubled flag; the money includes stakes
     * that are not yet settled.
     */
    BlackjackHand playerHand;
    /**
     * Replaced by startRound; its cards array is replaced in setState(STATE_DEAL) and grown in
     * DEALER_HIT.
     */
    private DealerHand dealerHand;
    private MainMenuScreen menuScreen;
    /**
     * Used as money, not as a bet: it is the starting money when resources.startingMoney is 0 and
     * the refill when a round starts with no money.
     */
    private static final int DEFAULT_PLAYER_BET = 10;
    /**
     * State codes are not numbered in flow order. CLOSE is held only during the setState call that
     * passes on to DEALER_HIT.
     */
    private static final int STATE_BET = 0;
    private static final int STATE_DEAL = 1;
    private static final int STATE_HIT = 6;
    private static final int STATE_DEALER_HIT = 9;
    private static final int STATE_TALLY = 10;
    private static final int STATE_OPT_CHOOSE = 4;
    private static final int STATE_OPT_INSURANCE = 2;
    private static final int STATE_OPT_SPLIT = 3;
    private static final int STATE_SPLITTING = 8;
    private static final int STATE_INSURING = 7;
    private static final int STATE_GAME_OVER = 11;
    private static final int STATE_NAME = 12;
    private static final int STATE_CLOSE = 5;
    
    /**
     * Centre uses resources.width and height, while the deck x is display.width, so dealt cards
     * start at the display's right edge, 40 pixels above centre. Player cards line up from
     * (31,192) and dealer cards from (31,119), each next card one card width plus cardGap to the
     * right.
     */
    BlackjackScreen(final Canvas display, final GameResources resources, final MainMenuScreen menuScreen) {
        this.optionIndex = 0;
        this.confirming = false;
        this.elapsed = 0;
        this.dealerDelay = 500;
        this.hitDelay = 250;
        this.loseDelay = 700;
        this.winDelay = 700;
        this.tallyDelay = 500;
        this.centerX = resources.width / 2;
        this.centerY = resources.height / 2;
        this.deckX = display.width;
        this.deckY = this.centerY - 40;
        this.playerX = 31;
        this.playerY = 192;
        this.dealerX = 31;
        this.dealerY = 119;
        this.cardGap = 4;
        this.display = display;
        this.resources = resources;
        this.random = new Random();
        this.menuScreen = menuScreen;
        this.textInput = new TextBox(resources.textFont, 180, 20, false);
        display.register(this, 20, 20);
        // A startingMoney of 0 falls back to 10.
        this.playerHand = new BlackjackHand((resources.startingMoney == 0) ? DEFAULT_PLAYER_BET : resources.startingMoney);
    }
  
    public final void onAttach(Canvas canvas)
    {
    }

    /**
     * Each time the screen is shown a new round begins, so betting is always the entry state.
     */
    public final void onShow()
    {
        startRound();
    }

    public final void onResume()
    {
    }
    
    /**
     * Refilling an empty balance to 10 keeps a bet of at least 1 possible. setState(STATE_BET)
     * then clears the bet, insurance and doubled flag.
     */
    public final void startRound()
    {
        confirming = false;
        if(playerHand.getMoney() == 0)
            playerHand.setMoney(DEFAULT_PLAYER_BET);
        // A fresh dealer hand object each round; later rounds started from TALLY keep the same
        // object and only replace its cards at the deal.
        dealerHand = new DealerHand(4, resources.cardImages, resources.cardBack, resources.textFont);
        // Clears any name left over from an earlier high-score entry.
        textInput.setText("");
        setState(STATE_BET);
    }
    
    /**
     * Every state that handles keys returns true. In most play states key -85 or a digit key
     * (codes 48 to 57) opens the quit dialog with Yes preselected.
     */
    public final boolean onKey(final int keyCode) {
        switch (this.state) {
            case STATE_BET: {
                if (this.confirming) {
                    this.onConfirmKey(keyCode);
                }
                else {
                    // The bet stays within 0 and the money. Two keys step it by 1, and two
                    // others step it by 5 in the separate chain below.
                    if (keyCode == -81) {
                        playerHand.setBet(Math.max(0, playerHand.getBet()-1));
                    }
                    else if (keyCode == -84) {
                        playerHand.setBet(Math.min(playerHand.getMoney(), playerHand.getBet()+1));
                    }
                    if (keyCode == -80) {
                        playerHand.setBet(Math.max(0, playerHand.getBet()-5));
                    }
                    else if (keyCode == -83) {
                        // Raising is capped at the money: with money 12 and bet 10, +5 gives
                        // min(12, 15) = 12. Lowering stops at 0.
                        playerHand.setBet(Math.min(playerHand.getMoney(), playerHand.getBet()+5));
                    }
                    else if (keyCode == -82) {
                        // A bet of at least 1 is needed to deal; with 0 the key does nothing.
                        if(playerHand.getBet() > 0)
                            setState(STATE_DEAL);
                    }
                    else if (keyCode == -85 || (keyCode >= 48 && keyCode <= 57)) {
                        this.confirmIndex = 0;
                        this.confirming = true;
                    }
                }
                return true;
            }
            // While cards move or the result is shown, the only input is opening or answering the
            // quit dialog.
            case STATE_DEAL:
            case STATE_TALLY:
            case STATE_HIT:
            case STATE_DEALER_HIT: {
                if (this.confirming) {
                    this.onConfirmKey(keyCode);
                }
                else if (keyCode == -85 || (keyCode >= 48 && keyCode <= 57)) {
                    this.confirmIndex = 0;
                    this.confirming = true;
                }
                return true;
            }
            case STATE_OPT_INSURANCE: {
                if (this.confirming) {
                    this.onConfirmKey(keyCode);
                }
                else if (keyCode == -81) {
                    // The two keys move the highlight without wrapping, unlike the choice-of-play
                    // list.
                    if (this.optionIndex < this.options.length - 1) {
                        this.optionIndex++;
                    }
                }
                else if (keyCode == -84) {
                    if (this.optionIndex > 0) {
                        this.optionIndex--;
                    }
                }
                else if (keyCode == -82) {
                    // == works here because options was filled with these same literals, and
                    // identical string literals are one interned object in Java.
                    if (this.options[this.optionIndex] == "Yes") {
                        setState(STATE_INSURING);
                    }
                    else if (this.options[this.optionIndex] == "No") {
                        setState(STATE_OPT_CHOOSE);
                    }
                }
                else if (keyCode == -85 || (keyCode >= 48 && keyCode <= 57)) {
                    this.confirmIndex = 0;
                    this.confirming = true;
                }
                return true;
            }
            case STATE_OPT_SPLIT: {
                if (this.confirming) {
                    this.onConfirmKey(keyCode);
                }
                else if (keyCode == -81) {
                    if (this.optionIndex < this.options.length - 1) {
                        this.optionIndex++;
                    }
                }
                else if (keyCode == -84) {
                    if (this.optionIndex > 0) {
                        this.optionIndex--;
                    }
                }
                else if (keyCode == -82) {
                    if (this.options[this.optionIndex] == "Yes") {
                        setState(STATE_SPLITTING);
                    }
                    else if (this.options[this.optionIndex] == "No") {
                        // Declining a split leads to the insurance offer when the player has money
                        // and the dealer's up card is an ace; otherwise it goes straight to the
                        // choice of play.
                        if (playerHand.getMoney() > 0 && dealerHand.showsAce()) {
                            setState(STATE_OPT_INSURANCE);
                        }
                        else {
                            setState(STATE_OPT_CHOOSE);
                        }
                    }
                }
                else if (keyCode == -85 || (keyCode >= 48 && keyCode <= 57)) {
                    this.confirmIndex = 0;
                    this.confirming = true;
                }
                return true;
            }
            case STATE_OPT_CHOOSE: {
                if (this.confirming) {
                    this.onConfirmKey(keyCode);
                }
                else if (keyCode == -80) {
                    // The highlight wraps: with four options, stepping back from index 0 lands on
                    // 3, and stepping forward from 3 returns to 0.
                    if (this.optionIndex > 0) {
                        this.optionIndex--;
                    }
                    else {
                        this.optionIndex = this.options.length - 1;
                    }
                }
                else if (keyCode == -83) {
                    if (this.optionIndex < this.options.length - 1) {
                        this.optionIndex++;
                    }
                    else {
                        this.optionIndex = 0;
                    }
                }
                else if (keyCode == -82) {
                    if (this.options[this.optionIndex] == "Hit") {
                        setState(STATE_HIT);
                        System.out.println("selected hit");
                    }
                    else if (this.options[this.optionIndex] == "Double Down") {
                        // The bet doubles before the extra card. The four-entry list is built only
                        // when money less insurance covers twice the bet, so the doubled stake
                        // still fits in the money.
                        playerHand.doubleBet();
                        setState(STATE_HIT);
                        System.out.println("selected dd");
                    }
                    else if (this.options[this.optionIndex] == "Stand") {
                        // Standing passes through CLOSE straight to DEALER_HIT.
                        setState(STATE_CLOSE);
                        System.out.println("selected stand");
                    }
                    else if (this.options[this.optionIndex] == "Surrender") {
                        // Surrender costs half the bet, rounded down by integer division: a bet of
                        // 15 loses 7. Entering BET clears the bet, so the round ends without going
                        // through TALLY.
                        playerHand.setMoney(playerHand.getMoney() - playerHand.getBet()/2);
                        setState(STATE_BET);
                        System.out.println("selected fold");
                    }
                }
                else if (keyCode == -85 || (keyCode >= 48 && keyCode <= 57)) {
                    this.confirmIndex = 0;
                    this.confirming = true;
                }
                return true;
            }
            case STATE_CLOSE: {
                if (this.confirming) {
                    this.onConfirmKey(keyCode);
                }
                else if (keyCode == -85 || (keyCode >= 48 && keyCode <= 57)) {
                    this.confirmIndex = 0;
                    this.confirming = true;
                }
                return true;
            }
            case STATE_INSURING: {
                if (this.confirming) {
                    this.onConfirmKey(keyCode);
                }
                else if (keyCode == -81) {
                    if (playerHand.getInsurance() > 0) {
                        playerHand.setInsurance(playerHand.getInsurance()-1);
                    }
                }
                else if (keyCode == -84) {
                    // Insurance may reach half the bet and must fit in the money left after the
                    // bet. Example: bet 10 and money 14 give a cap of min(5, 4) = 4.
                    if (playerHand.getInsurance() < playerHand.getBet()/2 && playerHand.getMoney()-playerHand.getBet() >= playerHand.getInsurance()+1) {
                        playerHand.setInsurance(playerHand.getInsurance()+1);
                    }
                }
                else if (keyCode == -80) {
                    // Lowering by 5 stops at 0.
                    playerHand.setInsurance(Math.max(0, playerHand.getInsurance()-5));
                }
                else if (keyCode == -83) {
                    // A +5 step is taken only if the whole step fits both caps. With bet 10 and
                    // money 14, the step from 0 fails because 14 - 10 = 4 is less than 5.
                    if (playerHand.getInsurance()+5 <= playerHand.getBet()/2 && playerHand.getMoney()-playerHand.getBet() >= playerHand.getInsurance()+5) {
                        playerHand.setInsurance(playerHand.getInsurance()+5);
                    }
                }
                else if (keyCode == -82) {
                    // bet insurance
                    setState(STATE_OPT_CHOOSE);
                }
                else if (keyCode == -85 || (keyCode >= 48 && keyCode <= 57)) {
                    this.confirmIndex = 0;
                    this.confirming = true;
                }
                return true;
            }
            case STATE_SPLITTING: {
                break;
            }
            // Game over ignores the quit dialog; only key -82 leaves, to the menu.
            case STATE_GAME_OVER: {
                if (keyCode == -82) {
                    this.display.setScreen(this.menuScreen);
                }
                return true;
            }
            case STATE_NAME: {
                if (keyCode == -82) {
                    // A blank or all-space name is ignored and the entry stays open.
                    if (!this.textInput.getText().trim().equals("")) {
                        final GameResources res = this.resources;
                        final int score = this.playerHand.getMoney();
                        final String name = this.textInput.getText().trim();
                        // insert the score into the sorted high score table
                        for (int i = res.highScores.length - 1; i >= -1; i--) {
                            if (i > 0 && score > res.highScores[i]) {
                                res.highScores[i] = res.highScores[i - 1];
                                res.highScoreNames[i] = res.highScoreNames[i - 1];
                            }
                            else if (i == -1 || score <= res.highScores[i]) {
                                res.highScores[i + 1] = score;
                                res.highScoreNames[i + 1] = name;
                                break;
                            }
                        }
                        RecordStore store = null;
                        try {
                            // The store is deleted first, ignoring failure such as when it does
                            // not exist yet, so the reopened store holds only the two records
                            // added below.
                            RecordStore.deleteRecordStore("brightAI.blackjack.pref");
                        }
                        catch (Exception e) {
                        }
                        try {
                            // The first record added holds all names joined by a separator
                            // character, and the second holds the scores in the same order, so
                            // position i in each matches.
                            store = RecordStore.openRecordStore("brightAI.blackjack.pref", true);
                            String names = "";
                            for (int i = 0; i < res.highScoreNames.length; i++) {
                                names = names + (i == 0 ? "" : "\u00ac") + res.highScoreNames[i];
                            }
                            // getBytes uses the platform's default encoding.
                            final byte[] nameBytes = names.getBytes();
                            store.addRecord(nameBytes, 0, nameBytes.length);
                            String scores = "";
                            for (int i = 0; i < res.highScores.length; i++) {
                                scores = scores + (i == 0 ? "" : "\u00ac") + res.highScores[i];
                            }
                            final byte[] scoreBytes = scores.getBytes();
                            store.addRecord(scoreBytes, 0, scoreBytes.length);
                            store.closeRecordStore();
                        }
                        catch (Exception e) {
                            // On a failed write the store is closed if it was opened, and the
                            // error is dropped. The in-memory table keeps the new entry either
                            // way.
                            try {
                                if (store != null) {
                                    store.closeRecordStore();
                                }
                            }
                            catch (Exception e1) {
                            }
                        }
                        // Saving returns to the menu whether or not the write succeeded.
                        this.display.setScreen(this.menuScreen);
                        return true;
                    }
                }
                else if (keyCode == -85) {
                    // Key -85 leaves without saving the score.
                    this.display.setScreen(this.menuScreen);
                }
                else {
                    // Any other key goes to the text box to edit the name.
                    this.textInput.handleKey(keyCode);
                }
                return true;
            }
            default: {
                return true;
            }
        }
        return true;
    }
    
    /**
     * Two keys move between Yes (0) and No (1), clamped to that range. Key -82 closes the dialog;
     * on No play simply resumes.
     */
    private void onConfirmKey(final int keyCode) {
        if (keyCode == -81) {
            this.confirmIndex = Math.min(this.confirmIndex + 1, 1);
        }
        else if (keyCode == -84) {
            this.confirmIndex = Math.max(this.confirmIndex - 1, 0);
        }
        else if (keyCode == -82) {
            this.confirming = false;
            if (this.confirmIndex == 0) {
                // Quitting forfeits the current bet. Example: money 120 and bet 20 leave 100, and
                // if the last high score is 90 the name entry opens; otherwise the menu is shown
                // at once.
                playerHand.setMoney(playerHand.getMoney() - playerHand.getBet());
                if (this.playerHand.getMoney() > this.resources.highScores[this.resources.highScores.length - 1]) {
                    this.setState(STATE_NAME);
                }
                else {
                    this.display.setScreen(this.menuScreen);
                }
            }
        }
    }
    
    public final void onHide() {
    }
    
    /**
     * Clears to black, then draws the header, the table at y 98 and the footer at y 253. Anchor 20
     * is Graphics.TOP | LEFT.
     */
    private void drawTable(final Graphics g) {
        g.setClip(0, 0, this.display.width, this.display.height);
        g.setColor(0);
        g.fillRect(0, 0, this.display.width, this.display.height);
        g.drawImage(this.resources.headerImage, 0, 0, 20);
        g.drawImage(this.resources.tableImage, 0, 98, 20);
        g.drawImage(this.resources.footerImage, 0, 253, 20);
    }
    
    /**
     * The prompt sits at y and each option i at y + (i + 2) * 15, leaving a blank row after the
     * prompt. The highlighted entry uses labelFont and the rest textFont.
     */
    private void drawOptions(final Graphics g, final int x, final int y, final String desc) {
        this.resources.labelFont.drawString(g, desc, x - 50, y, true);
        for (int i = 0; i < this.options.length; ++i) {
            if (i == this.optionIndex) {
                this.resources.labelFont.drawString(g, this.options[i], x - 50, y + (i + 2) * 15, true);
            }
            else {
                this.resources.textFont.drawString(g, this.options[i], x - 50, y + (i + 2) * 15, true);
            }
        }
    }
    
    /**
     * Each state draws the table and then its own parts. CLOSE and SPLITTING draw nothing.
     */
    public final void paint(final Graphics g) {
        switch (this.state) {
            case STATE_BET: {
                this.drawTable(g);
                this.resources.labelFont.drawString(g, "Place Your Bet", this.centerX + 30, 100, false);
                this.resources.labelFont.drawString(g, "$ " + playerHand.getBet(), this.centerX + 30, 115, false);
                this.resources.textFont.drawString(g, "Press to 0 to exit", this.centerX + 30, 230, false);
                // The button image sits under the rightmost slot, at x 182, behind the Place Bet
                // label.
                g.drawImage(this.resources.buttonImage, 182, 260, 20);
                this.resources.labelFont.drawString(g, "Bet-", 91, 267, false);
                this.resources.labelFont.drawString(g, "Bet+", 149, 267, false);
                this.resources.labelFont.drawString(g, "Place", 209, 264, false);
                this.resources.labelFont.drawString(g, "Bet", 209, 277, false);
                drawBalance(g);
                if (this.confirming) {
                    this.drawDialog(g, "Confirm", "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.", 0, new String[] { "Yes", "No" }, this.confirmIndex);
                }
                break;
            }
            case STATE_DEAL:
            case STATE_HIT:
            case STATE_DEALER_HIT: {
                this.drawTable(g);
                playerHand.paint(g);
                dealerHand.paint(g);
                drawBet(g);
                drawBalance(g);
                if (this.confirming) {
                    this.drawDialog(g, "Confirm", "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.", 0, new String[] { "Yes", "No" }, this.confirmIndex);
                }
                break;
            }
            case STATE_OPT_INSURANCE: {
                this.drawTable(g);
                playerHand.paint(g);
                dealerHand.paint(g);
                this.drawOptions(g, this.centerX + 60, this.centerY - 4, "Insure?");
                drawBet(g);
                drawBalance(g);
                g.drawImage(this.resources.buttonImage, 182, 260, 20);
                this.resources.labelFont.drawString(g, "OK", 209, 267, false);
                if (this.confirming) {
                    this.drawDialog(g, "Confirm", "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.", 0, new String[] { "Yes", "No" }, this.confirmIndex);
                }
                break;
            }
            case STATE_OPT_SPLIT: {
                this.drawTable(g);
                this.playerHand.paint(g);
                dealerHand.paint(g);
                this.drawOptions(g, this.centerX, this.centerY, "Split?");
                drawBet(g);
                drawBalance(g);
                if (this.confirming) {
                    this.drawDialog(g, "Confirm", "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.", 0, new String[] { "Yes", "No" }, this.confirmIndex);
                }
                break;
            }
            case STATE_OPT_CHOOSE: {
                this.drawTable(g);
                playerHand.paint(g);
                dealerHand.paint(g);
                
                // The highlight button moves in 59-pixel steps from x 5. With three options, index
                // 0 starts at 64, so the button stays under the Hit, Stand and Fold labels; with
                // four, Double Down takes the slot at 5. Surrender is labelled Fold.
                if (options.length==4) {
                    if (optionIndex==3)
                        g.drawImage(this.resources.buttonImage, 182, 260, 20);
                    else if (optionIndex==2)
                        g.drawImage(this.resources.buttonImage, 123, 260, 20);
                    else if (optionIndex==1)
                        g.drawImage(this.resources.buttonImage, 64, 260, 20);
                    else if (optionIndex==0)
                        g.drawImage(this.resources.buttonImage, 5, 260, 20);
                    this.resources.labelFont.drawString(g, "Double", 32, 267, false);
                    this.resources.labelFont.drawString(g, "Down", 32, 267+this.resources.labelFont.getHeight()+2, false);
                    this.resources.labelFont.drawString(g, "Hit", 89, 267, false);
                    this.resources.labelFont.drawString(g, "Stand", 149, 267, false);
                    this.resources.labelFont.drawString(g, "Fold", 207, 267, false);
                }
                else {
                    if (optionIndex==2)
                        g.drawImage(this.resources.buttonImage, 182, 260, 20);                
                    else if (optionIndex==1)
                        g.drawImage(this.resources.buttonImage, 123, 260, 20);
                    else if (optionIndex==0)
                        g.drawImage(this.resources.buttonImage, 64, 260, 20);
                    this.resources.labelFont.drawString(g, "Hit", 89, 267, false);
                    this.resources.labelFont.drawString(g, "Stand", 149, 267, false);
                    this.resources.labelFont.drawString(g, "Fold", 207, 267, false);
                }
                drawBet(g);
                drawBalance(g);
                if (this.confirming) {
                    this.drawDialog(g, "Confirm", "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.", 0, new String[] { "Yes", "No" }, this.confirmIndex);
                }
                break;
            }
            case STATE_INSURING: {
                this.drawTable(g);
                playerHand.paint(g);
                dealerHand.paint(g);
                this.resources.labelFont.drawString(g, "Insurance", this.centerX + 40, 100, false);
                this.resources.labelFont.drawString(g, "$ " + playerHand.getInsurance(), this.centerX + 40, 120, false);
                g.drawImage(this.resources.buttonImage, 182, 260, 20);
                this.resources.labelFont.drawString(g, "-", 91, 267, false);
                this.resources.labelFont.drawString(g, "+", 149, 267, false);
                this.resources.labelFont.drawString(g, "Insure", 209, 267, false);
                drawBet(g);
                drawBalance(g);
                if (this.confirming) {
                    this.drawDialog(g, "Confirm", "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.", 0, new String[] { "Yes", "No" }, this.confirmIndex);
                }
                break;
            }
            case STATE_SPLITTING: {
                break;
            }
            case STATE_TALLY: {
                this.drawTable(g);
                playerHand.paint(g);
                dealerHand.paint(g);
                drawBet(g);
                drawBalance(g);
                String desc;
                // The player bust banner comes before the dealer's, and the result text appears
                // only after both flags are true.
                if(!playerBustShown) desc = "BUST!";
                else if(!dealerBustShown) desc = "DEALER BUST!";
                else desc = resultText; 
                resources.textFont.drawString(g, desc, centerX, 95, false);
                if (this.confirming) {
                    this.drawDialog(g, "Confirm", "Are you sure you want to return to the main menu? If you have achieved a high score you will be prompted to save it.", 0, new String[] { "Yes", "No" }, this.confirmIndex);
                }
                break;
            }
            case STATE_GAME_OVER: {
                this.drawTable(g);
                playerHand.paint(g);
                dealerHand.paint(g);
                this.drawBet(g);
                this.drawBalance(g);
                this.resources.textFont.drawString(g, "GAME OVER!", this.centerX, 95, false);
                g.drawImage(this.resources.exitFooterImage, 0, 253, 20);
                g.drawImage(this.resources.buttonImage, 5, 260, 20);
                this.resources.labelFont.drawString(g, "Exit", 32, 267, false);
                break;
            }
            case STATE_NAME: {
                this.drawTable(g);
                // The dialog draws with a coloured border and no options. The returned bottom edge
                // places the input box 20 pixels above it.
                int y = this.drawDialog(g, "New High Score!", "You obtained a score of $" + this.playerHand.getMoney() + ".\n\nYour score has made it onto the High Score table!\n\nPlease enter your name using the keypad and press OK to submit.\n\n\n", 0x9199AB, null, 0);
                g.setColor(0xFFFF00);
                g.drawRect(60, y - 20, this.display.width - 120, 12);
                g.setColor(0x333388);
                g.fillRect(61, y - 19, this.display.width - 122, 10);
                // The cursor shows while frame is 0 to 6 and hides for 7 to 13, half of each
                // 14-call cycle.
                this.resources.textFont.drawString(g, this.textInput.getText() + ((this.frame / 7 == 0) ? "_" : ""), 63, y - 18, true);
                break;
            }
            case STATE_CLOSE: {
                break;
            }
        }
    }
    
    /**
     * Height is 27 plus 10 per wrapped line, plus 13 per option and 4 more when options exist.
     * Example: 5 lines and 2 options give 27 + 50 + 30 = 107, centred vertically.
     */
    private int drawDialog(final Graphics g, final String title, final String message, final int color, final String[] options, final int optionIndex) {
        g.setClip(0, 0, this.display.width, this.display.height);
        final Vector v = Canvas.wrapText(message, this.resources.textFont, this.display.width - 28);
        int height = 27 + v.size() * 10;
        if (options != null && options.length > 0) {
            height += options.length * 13 + 4;
        }
        final int x = 10;
        final int y = (this.display.height - height) / 2;
        final int width = this.display.width - x * 2;
        g.setColor(color);
        // Three nested rounded rectangles make a border in the given colour, a white rim and the
        // dark body.
        g.fillRoundRect(x - 2, y - 2, width + 5, height + 4, 15, 15);
        g.setColor(0xFFFFFF);
        g.fillRoundRect(x, y, width + 1, height, 15, 15);
        g.setColor(0x27385D);
        g.fillRoundRect(x + 2, y + 2, width - 3, height - 4, 15, 15);
        this.resources.dialogFont.drawString(g, title, this.display.width / 2, y + 6, false);
        this.display.drawLines(v, this.resources.textFont, this.display.width - 28, 14, y + 20, false);
        if (options != null) {
            for (int i = 0; i < options.length; ++i) {
                // Options stack up from the bottom: with 2 options, row 0 sits 16 + 26 pixels
                // above the bottom and row 1 sits 16 + 13 above it, each moved down by the font
                // height.
                final int _y = y + height - 16 - (options.length - i) * 13 + this.resources.textFont.getHeight();
                if (i == optionIndex) {
                    g.setColor(0xFCCA00);
                    g.fillRect(14, _y - 3, this.display.width - 28, 12);
                }
                (i == optionIndex ? this.resources.dialogSelectedFont : this.resources.dialogFont).drawString(g, options[i], this.display.width / 2, _y - 2, false);
            }
        }
        // Returns the dialog's bottom edge so callers can place extra content inside it.
        return y + height;
    }
   
    /**
     * Shows only the stake; the balance at x 40 subtracts this same bet.
     */
    private void drawBet(final Graphics g) {
        resources.labelFont.drawString(g, "$ " + playerHand.getBet(), 132, 70, true);
    }
    
    private void drawBalance(final Graphics g) {
        // Shows money not yet committed: the money minus the bet minus the insurance stake.
        // Example: 100 owned, a bet of 10 and insurance of 5 shows $ 85. Stakes stay inside
        // getMoney() until the hand is settled or surrendered.
        resources.labelFont.drawString(g, "$ " + (playerHand.getMoney()-playerHand.getBet()-playerHand.getInsurance()), 40, 70, true);        
    }
    
    /**
     * Returns false while a timed state waits and for states with nothing to do; otherwise true
     * after acting.
     */
    public final boolean update(final int interval) {
        switch (this.state) {
            case STATE_DEAL:
            case STATE_HIT:
            case STATE_DEALER_HIT: {
                // elapsed grows by 20 per call, not by interval, so pauses count calls.
                if(elapsed<waitTarget) {
                    elapsed += 20;
                    return false;
                }
                break;
            }
        }
        switch (this.state) {
            case STATE_DEAL: {
                // The deal runs in phases, each waiting dealerDelay first: the player cards move
                // until done, then the two dealer cards, then a decision.
                if (!playerHand.allDone()) {
                    playerHand.hitSplitHands();
                    if (playerHand.allDone()) {
                        this.elapsed = 0;
                    }
                }
                else if (!dealerHand.allArrived()) {
                    // the first dealer card is turned face up on arrival, the second stays hidden
                    if (!dealerHand.cards[0].hasArrived()) {
                        dealerHand.cards[0].step();
                        if (dealerHand.cards[0].hasArrived()) {
                            dealerHand.cards[0].setFaceUp(true);
                        }
                    }
                    else if (!dealerHand.cards[1].hasArrived()) {
                        dealerHand.cards[1].step();
                    }
                    if (this.dealerHand.allArrived()) {
                        this.elapsed = 0;
                    }
                }
                else if (playerHand.isBlackjack()) {
                    setState(STATE_CLOSE);
                }
                else if (playerHand.getMoney()-playerHand.getBet() > 0 && playerHand.getBet() > 1 && dealerHand.showsAce()) {
                    setState(STATE_OPT_INSURANCE);
                }
                else {
                    setState(STATE_OPT_CHOOSE);
                }
                return true;
            }
            case STATE_HIT: {
                if (!playerHand.allDone()) {
                    // Animates the hit card; when it lands, elapsed resets for a hitDelay pause
                    // before the decision.
                    playerHand.hitAll();
                    if (playerHand.allDone()) {
                        this.elapsed = 0;
                    }
                }
                else if (playerHand.getValue() <= 21) {
                    // After a double down the player gets exactly one card and the dealer plays.
                    if (playerHand.isDoubled()) {
                        setState(STATE_CLOSE);
                    }
                    else {
                        setState(STATE_OPT_CHOOSE);
                    }
                }
                else if (playerHand.canWin()) {
                    setState(STATE_OPT_CHOOSE);
                }
                else {
                    setState(STATE_TALLY);
                }
                return true;
            }
            case STATE_SPLITTING: {
                break;
            }
            case STATE_DEALER_HIT: {
                System.out.println();
                // The dealer's first step turns the hidden second card face up and restarts the
                // pause.
                if (dealerHand.cards.length == 2 && !dealerHand.getHoleCard().isFaceUp()) {
                    Card c;
                    if (!(c = dealerHand.getHoleCard()).isFaceUp()) {
                        c.setFaceUp(true);
                        this.elapsed = 0;
                    }
                }
                else if (!dealerHand.allArrived()) {
                    // Every card still moving steps once per call, and each is turned face up when
                    // it arrives. The branch order makes a new card land before the next draw
                    // decision.
                    Card[] ds = dealerHand.cards;
                    for (int i = 0; i < ds.length; ++i) {
                        if (!ds[i].hasArrived()) {
                            ds[i].step();
                        }
                        if (ds[i].hasArrived()) {
                            ds[i].setFaceUp(true);
                        }
                    }
                    if (dealerHand.allArrived()) {
                        this.elapsed = 0;
                    }
                }
                else if (!playerHand.isBlackjack() && (dealerHand.getValue() <= 16 || (playerHand.getValue() <= 21 && playerHand.getValue() > dealerHand.getValue()))) {
                    // below 16 the dealer always draws, otherwise a coin flip decides
                    if (dealerHand.getValue() < 16 || this.random.nextInt() % 2 == 0) {
                        // Reached only when the player has no blackjack and either the dealer has
                        // 16 or less or a player not over 21 is ahead. Example: dealer 17 and
                        // player 17 fail both tests, so the final else goes to TALLY.
                        Card c = dealerHand.drawCard();
                        final int idx = dealerHand.cards.length;
                        // A sixth card (idx 5) squeezes the first five from full-width spacing
                        // into 3 * cardGap steps so the row fits.
                        if (idx == 5) {
                            Card[] cs = dealerHand.cards;
                            for (int h = 0; h < 5; ++h) {
                                cs[h].setPosition(dealerX + h * (resources.cardImages[0].getWidth() + cardGap), dealerY);
                                cs[h].setDestination(dealerX + h * 3 * cardGap, dealerY);
                                cs[h].startMove();
                            }
                        }
                        c.setFaceUp(false);
                        c.setPosition(deckX, deckY);
                        // The new card lands at dealerX + idx * (card width + 4), or at dealerX +
                        // idx * 12 from the sixth card: idx 5 gives 31 + 60 = 91.
                        c.setDestination(dealerX + idx * ((idx >= 5) ? (3 * cardGap) : (resources.cardImages[0].getWidth() + cardGap)), dealerY);
                        c.startMove();
                        // cards is replaced by an array one longer with the new card last, so
                        // allArrived now includes it.
                        Card[] cs = new Card[dealerHand.cards.length + 1];
                        for (int h = 0; h < dealerHand.cards.length; ++h) {
                            cs[h] = dealerHand.cards[h];
                        }
                        cs[cs.length - 1] = c;
                        dealerHand.cards = cs;
                    }
                }
                else {
                    setState(STATE_TALLY);
                }
                return true;
            }
            case STATE_TALLY: {
                // A waitTarget of 2 * dealerDelay marks a settled single-hand round. elapsed
                // starts at dealerDelay, so 25 more calls pass before the next round or game over.
                if (this.waitTarget == 2 * this.dealerDelay) {
                    if (this.elapsed < this.waitTarget) {
                        this.elapsed += 20;
                    }
                    else {
                        setState((playerHand.getMoney() > 0) ? STATE_BET : STATE_GAME_OVER);
                    }
                    return true;
                }
                // Once the pause is over, each call takes one step: show the player banner, then
                // the dealer banner, then settle.
                if (this.elapsed >= this.waitTarget) {
                    if (!this.playerBustShown) {
                        this.playerBustShown = true;
                    }
                    else if (!this.dealerBustShown) {
                        this.dealerBustShown = true;
                    }
                    else {
                        // Stakes are still inside money, so each branch applies the net result.
                        // Example with money 100, bet 10, insurance 5: a bust leaves 85.
                        if (0 < playerHand.getHandCount()) {
                            boolean playerBust = playerHand.getValue() > 21;
                            boolean dealerBust = dealerHand.getValue() > 21;
                            System.out.println("player sum=" + playerHand.getValue());
                            System.out.println("dealer sum=" + dealerHand.getValue());
                            if (playerBust) {
                                playerHand.setMoney(playerHand.getMoney()-playerHand.getBet()-playerHand.getInsurance());
                                resultText = "LOSE!";
                                waitTarget = loseDelay;
                            }
                            else if (playerHand.isBlackjack() && dealerHand.hasBlackjack()) {
                                // Both have blackjack: the bet pushes and insurance pays 2 to 1,
                                // so 100 + 10 = 110 in the example.
                                playerHand.setMoney(playerHand.getMoney()+2*playerHand.getInsurance());
                                resultText = "PUSH!";
                            }
                            else if (playerHand.isBlackjack()) {
                                // Blackjack pays 3 to 2 by integer division: bet 10 adds 15, and
                                // bet 5 adds 7.
                                playerHand.setMoney(playerHand.getMoney()+(3*playerHand.getBet()/2)-playerHand.getInsurance());
                                resultText = "WIN!";
                                waitTarget = winDelay;
                            }
                            else if (dealerHand.hasBlackjack()) {
                                // A dealer blackjack loses the bet while insurance returns twice
                                // its stake, so bet 10 and insurance 5 net 0.
                                playerHand.setMoney(playerHand.getMoney()-playerHand.getBet()+2*playerHand.getInsurance());
                                resultText = "LOSE!";
                            }
                            else if (playerHand.getValue() == dealerHand.getValue()) {
                                // A tie returns the bet and loses only the insurance.
                                playerHand.setMoney(playerHand.getMoney()-playerHand.getInsurance());
                                resultText = "PUSH!";
                            }
                            else if (playerHand.getValue() > dealerHand.getValue() || dealerBust) {
                                // A dealer bust is a win even when the dealer's total is higher,
                                // since the player is known not to be over 21 here.
                                playerHand.setMoney(playerHand.getMoney()+playerHand.getBet()-playerHand.getInsurance());
                                resultText = "WIN!";
                            }
                            else if (playerHand.getValue() < dealerHand.getValue()) {
                                playerHand.setMoney(playerHand.getMoney()-playerHand.getBet()-playerHand.getInsurance());
                                resultText = "LOSE!";
                                waitTarget = loseDelay;
                            }
                            if (playerHand.getHandCount() == 1) {
                                // With one hand, the last pause is set to dealerDelay calls;
                                // otherwise elapsed restarts against the delay chosen above.
                                elapsed = dealerDelay;
                                waitTarget = 2 * dealerDelay;
                            }
                            else {
                                elapsed = 0;
                            }
                            // The bet and insurance are zeroed once settled. drawBalance subtracts
                            // both from getMoney(), so leaving them set would show the stake as
                            // still committed.
                            playerHand.setBet(0);
                            playerHand.setInsurance(0);
                        }
                    }
                    return true;
                }
                // Before the pause ends, this path falls through to return false.
                elapsed+=20;
                break;
            }
            case STATE_NAME: {
                // Drives the blinking cursor drawn in paint.
                this.frame = (this.frame + 1) % 14;
                return true;
            }
        }
        return false;
    }
    
    private void setState(final int state) {
        switch (state) {
            case STATE_BET: {
                // Resets the round's stakes and doubled flag. Entering BET here is also how TALLY
                // and surrender start the next round.
                this.playerHand.clearBets(0);
                playerHand.setInsurance(0); 
                playerHand.resetDoubled();
                optionIndex = 1;
                this.state = state;
                break;
            }
            case STATE_DEAL: {
                // deal out all the cards
                Card c1 = dealerHand.drawCard();
                Card c2 = dealerHand.drawCard();
                Card c3 = dealerHand.drawCard();
                Card c4 = dealerHand.drawCard();
                // Each card starts face down at the deck and slides to its slot. Dealer cards are
                // turned face up later in update; player cards are left to playerHand.
                c1.setFaceUp(false);
                c1.setPosition(deckX, deckY);
                c1.setDestination(playerX, playerY);
                c1.startMove();
                c2.setFaceUp(false);
                c2.setPosition(deckX, deckY);
                c2.setDestination(playerX + resources.cardImages[0].getWidth() + cardGap, playerY);
                c2.startMove();
                c3.setFaceUp(false);
                c3.setPosition(deckX, deckY);
                c3.setDestination(dealerX, dealerY);
                c3.startMove();
                c4.setFaceUp(false);
                c4.setPosition(deckX, deckY);
                c4.setDestination(dealerX + resources.cardImages[0].getWidth() + cardGap, dealerY);
                c4.startMove();
                // Gives the player's two cards and their row position to the hand that animates
                // them.
                playerHand.addCards(
                        new Card[]{c1,c2},
                        playerX,playerY);
                // Replaces the dealer's cards with the two just dealt.
                dealerHand.cards = new Card[]{c3,c4};
                this.elapsed = 0;
                // The deal pauses dealerDelay (25 calls) before any card moves.
                this.waitTarget = this.dealerDelay;
                this.state = state;
                break;
            }
            case STATE_OPT_INSURANCE: {
                System.out.println("toOptInsurance");
                this.state = state;
                // Yes first and preselected.
                this.options = new String[] { "Yes", "No" };
                this.optionIndex = 0;
                break;
            }
            case STATE_OPT_SPLIT: {
                System.out.println("toOptSplit");
                this.state = state;
                this.options = new String[] { "Yes", "No" };
                this.optionIndex = 0;
                break;
            }
            case STATE_OPT_CHOOSE: {
                System.out.println("toOptChoose");
                this.state = state;
                // Double Down is offered only when the money, less any insurance stake, can cover
                // twice the bet. In both lists the starting index points at "Hit".
                this.options = ((playerHand.getMoney() - playerHand.getInsurance() >= 2 * playerHand.getBet()) ? new String[] { "Double Down", "Hit", "Stand", "Surrender" } : new String[] { "Hit", "Stand", "Surrender" });
                // Example: money 50, insurance 5, bet 20 gives 45 >= 40, so four options with
                // index 1; with bet 25, three options with index 0.
                this.optionIndex = ((playerHand.getMoney() - playerHand.getInsurance() >= 2 * playerHand.getBet()) ? 1 : 0);
                break;
            }
            case STATE_CLOSE: {
                System.out.println("toClose");
                this.state = state;
                // CLOSE is left during this same call, so keys and paint rarely see it.
                setState(STATE_DEALER_HIT);
                break;
            }
            case STATE_HIT: {
                System.out.println("toHitting");
                // The new card comes from the dealer's hand object and is added to the player's
                // first hand.
                Card c = dealerHand.drawCard();
                final int[] pos = playerHand.getFirstSplit();
                // idx is the count before adding, so it is the new card's slot: idx 2 lands at x +
                // 2 * (card width + 4).
                final int idx = playerHand.getCardCount();
                // The sixth card (idx 5) squeezes the first five into 12-pixel steps from the
                // hand's origin, as the dealer row does.
                if (idx == 5) {
                    System.out.println("fanning");
                    Card[] cs = playerHand.getCards();
                    for (int h = 0; h < 5; ++h) {
                        cs[h].setPosition(pos[0] + h * (resources.cardImages[0].getWidth() + cardGap), pos[1]);
                        cs[h].setDestination(pos[0] + h * 3 * cardGap, pos[1]);
                        cs[h].startMove();
                    }
                }
                c.setFaceUp(false);
                c.setPosition(deckX, deckY);
                c.setDestination(pos[0] + idx * ((idx >= 5) ? (3 * cardGap) : (resources.cardImages[0].getWidth() + cardGap)), pos[1]);
                c.startMove();
                playerHand.addCard(c);
                this.elapsed = 0;
                // The hit waits hitDelay, 13 calls, before the card moves.
                this.waitTarget = this.hitDelay;
                this.state = state;
                break;
            }
            case STATE_INSURING: {
                System.out.println("toInsuring");
                this.state = state;
                break;
            }
            case STATE_SPLITTING: {
                System.out.println("toSplitting");
                this.state = state;
                break;
            }
            case STATE_DEALER_HIT: {
                System.out.println("toDealerHitting");
                // elapsed is not reset here, so the pause covers what remains up to 500. Coming
                // from HIT with elapsed at 260, it lasts 12 more calls.
                this.waitTarget = this.dealerDelay;
                this.state = state;
                break;
            }
            case STATE_TALLY: {
                System.out.println("toTally");
                this.resultText = "";
                playerHand.resetCounter();
                // From here until settlement, playerBustShown and dealerBustShown start true when
                // the hand is not over 21. A false value makes paint show the bust banner. update
                // then flips each flag to true after one tallyDelay, so the banners appear one
                // after another before the money is settled.
                this.playerBustShown = (playerHand.getValue() <= 21);
                this.dealerBustShown = (dealerHand.getValue() <= 21);
                this.elapsed = 0;
                // The first banner step waits tallyDelay, 25 calls.
                this.waitTarget = this.tallyDelay;
                this.state = state;
                break;
            }
            case STATE_GAME_OVER: {
                System.out.println("toEnd");
                this.state = state;
                break;
            }
            case STATE_NAME: {
                System.out.println("toNameEntry");
                this.state = state;
                break;
            }
        }
    }
}
