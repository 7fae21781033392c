/*
 * Loads everything the screens share when the app starts: the images from the jar, the system
 * fonts with fixed colours, the help texts, and the high-score table and money from the record
 * store. A missing or unreadable store leaves the defaults in place. saveScore writes the money
 * back, and split and formatMoney are string helpers for the stored table and for display.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The art, fonts, texts, high-score table and saved money that the screens read, loaded once at
 * start. The art is blank placeholder art, one plain colour an image.
 */
final class GameResources {
    /** Written by the name dialog: a names record, then a scores record, each joined by '¬'. */
    private static final String HIGH_SCORE_STORE = "brightAI.blackjack.pref";
    private static final String MONEY_STORE = "blackjack.money";
    private static final int HIGH_SCORE_COUNT = 10;

    final int width, height, contentWidth, contentHeight;
    int startingMoney;
    int[] highScores = new int[HIGH_SCORE_COUNT];
    String[] highScoreNames = new String[HIGH_SCORE_COUNT];
    final Image backgroundImage, menuButtonImage, buttonImage, buttonBlinkImage, headerImage, tableImage,
            footerImage, exitFooterImage, cardBack;
    final Image[] cardImages = new Image[4];
    final engine.Font smallFont = font(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x000000),
            normalFont = font(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, 0xFFFFFF),
            boldFont = font(Font.STYLE_BOLD, Font.SIZE_SMALL, 0x000000),
            textFont = font(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xFFFFFF),
            labelFont = font(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFD700),
            dialogFont = font(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFFFF),
            dialogSelectedFont = font(Font.STYLE_BOLD, Font.SIZE_SMALL, 0x000000);
    final String aboutText = "Blackjack\n\nVersion 1.0, for MIDP 2.0 phones.\n\n"
            + "Beat the dealer to 21 without going over. Your money is kept when you exit, and the best "
            + "totals go onto the High Scores table.";
    final String rulesText = "Get closer to 21 than the dealer without going over. Number cards count "
            + "their number, tens and faces count 10, and an ace counts 11 unless that busts the hand, "
            + "then 1.\n\nBetting: up and down change the bet by 1, left and right by 5, up to all your "
            + "money. Select deals. You get two cards face up, the dealer one up and one down.\n\n"
            + "Blackjack: an ace and a ten-card as the first two cards pays 3 to 2, unless the dealer "
            + "has blackjack too, which is a push.\n\nInsurance: when the dealer shows an ace you may "
            + "insure, up to half your bet. It pays 2 to 1 if the dealer has blackjack and is lost "
            + "otherwise.\n\nOptions: left and right choose, select plays. Hit draws a card. Stand ends "
            + "your turn. Double Down, offered when your money less any insurance covers twice the bet, doubles the bet "
            + "and draws one last card. Fold surrenders half the bet and ends the hand.\n\nThe dealer "
            + "then shows the hole card and draws while below 17, and goes on drawing while your hand "
            + "beats the dealer's. Over 21 busts. A higher total wins the bet, an equal one is a push."
            + "\n\nWith no money left the game is over; a new game starts you with $10. Back or 0 "
            + "leaves a game, giving up the bet on the table.";

    GameResources(engine.Canvas canvas) throws IOException {
        width = canvas.width;
        height = canvas.height;
        // The content rectangle sits at (6,6): 228 wide on 240.
        contentWidth = width - 12;
        contentHeight = height - 12;
        backgroundImage = image("background");
        menuButtonImage = image("menubutton");
        buttonImage = image("button");
        buttonBlinkImage = image("buttonblink");
        headerImage = image("header");
        tableImage = image("table");
        footerImage = image("footer");
        exitFooterImage = image("exitfooter");
        cardBack = image("cardback");
        for (int i = 0; i < cardImages.length; i++)
            cardImages[i] = image("card" + i);

        // The default table is ten "Dealer" entries scoring 100, 90 and so on down to 10.
        for (int i = 0; i < HIGH_SCORE_COUNT; i++) {
            highScoreNames[i] = "Dealer";
            highScores[i] = 10 * (HIGH_SCORE_COUNT - i);
        }
        try {
            // Both records are parsed before either field is assigned, so a failure partway
            // through keeps the whole default table. A saved table can hold any number of entries,
            // as many as split returns. A trailing '¬' gives an empty last score, which fails in
            // parseInt.
            String[] names = split(readRecord(HIGH_SCORE_STORE, 1));
            String[] scores = split(readRecord(HIGH_SCORE_STORE, 2));
            int[] values = new int[scores.length];
            for (int i = 0; i < scores.length; i++)
                values[i] = Integer.parseInt(scores[i]);
            highScoreNames = names;
            highScores = values;
        } catch (Exception e) {
            // No table saved yet: the default stands.
        }
        try {
            // A missing store, record or number leaves 0.
            startingMoney = Integer.parseInt(readRecord(MONEY_STORE, 1));
        } catch (Exception e) {
            startingMoney = 0;
        }
    }

    private static Image image(String name) throws IOException {
        // The images are read from the jar root, and a missing one throws an IOException that the
        // constructor passes on to the MIDlet.
        return Image.createImage("/" + name + ".png");
    }

    private static engine.Font font(int style, int size, int colour) {
        return new engine.Font(Font.getFont(Font.FACE_SYSTEM, style, size), colour);
    }

    private static String readRecord(String storeName, int recordId) throws Exception {
        // The store is opened without creating it, so a store that was never written throws here
        // and the caller falls back to its default. The finally block closes it on both paths.
        RecordStore store = RecordStore.openRecordStore(storeName, false);
        try {
            return new String(store.getRecord(recordId));
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Keeps the player's money for the next start. A storage failure loses it, as it does the
     * high-score table.
     */
    static void saveScore(int money) {
        try {
            RecordStore store = RecordStore.openRecordStore(MONEY_STORE, true);
            byte[] data = String.valueOf(money).getBytes();
            // The first record added to a new store gets id 1, so both branches keep the money in
            // record 1, the one readRecord reads.
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Cuts s at each '¬'. */
    static String[] split(String s) {
        Vector parts = new Vector();
        int start = 0, end;
        // Each separator ends a part, so "A¬B¬" gives "A", "B" and "". A string without one gives
        // itself, and "" gives one empty part.
        while ((end = s.indexOf('\u00ac', start)) >= 0) {
            parts.addElement(s.substring(start, end));
            start = end + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** The amount with thousands separators: 1250 gives "1,250". */
    static String formatMoney(int money) {
        String digits = String.valueOf(money);
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            // A comma goes before every digit that has a multiple of three digits after it. For
            // 1234567 (seven digits) that is before index 1 and index 4, giving "1,234,567".
            if (i > 0 && (digits.length() - i) % 3 == 0)
                result.append(',');
            result.append(digits.charAt(i));
        }
        return result.toString();
    }
}
