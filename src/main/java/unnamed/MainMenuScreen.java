/*
 * Runs the game's front menu as a state machine over four views: the button menu, a high-score
 * table, an about page and a scrollable rules page, plus an exit confirmation dialog drawn on top.
 * onKey changes state and sets the refresh or partialRefresh flag. paint clears the screen or just
 * the content area according to those flags, draws the current view, then resets both flags.
 * update only blinks the menu selector. Choosing New Game hands the canvas to the BlackjackScreen
 * built in the constructor, whose player hand supplies the money saved as a score on exit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MainMenuScreen implements engine.Screen {

    /**
     * Menu labels in display order; each label's index is the highlight value handled by the
     * select switch in onKey.
     */
    final private String[] allMenuItems = GameResources.split("NEW GAME¬HIGH SCORES¬ABOUT¬HOW TO¬EXIT");
               /***********************Selections**********************/
    private int titleX, 
               rankX,
               playerX,
               scoreX,
               highlight;
    /**
     * The view being shown, which is one of the four constants below.
     */
    private int state;
    /**
     * refresh clears the whole screen on the next paint, while partialRefresh clears only the
     * content rectangle. exitDialog routes every key to the confirmation dialog and draws it over
     * the view.
     */
    private boolean refresh,
               partialRefresh,
               exitDialog;
    
    final private int MAIN_MENU = 0,
                      HIGH_SCORES = 1,
                      ABOUT = 2,
                      RULES = 3;
    /**
     * Dialog focus: 0 is Yes and 1 is No.
     */
    private int focusYesNo;
               /*******************Game Objects*************************/
    private engine.Canvas canvas;
    private GameResources resources;
    private BlackjackScreen game;
               /*****************Toggling Selector**********************/
    private Image selector;
    /**
     * 0 while the plain button image is the selector, 1 while the blink image is.
     */
    private int toggleSelector;
               /************************Scrolling***********************/
    private int top,
                extra,
                cheight,
                vheight,
                scrollSpeed;

    /**
     * High-score column positions derive from contentWidth, with the title 6 px past the middle
     * and scores at seven ninths of the width. The BlackjackScreen is built once here and reused
     * on every New Game.
     */
    MainMenuScreen(engine.Canvas canvas, GameResources resources) {
        this.canvas = canvas;
        this.resources = resources;
        selector = resources.buttonImage;
        
        toggleSelector = 0;

        titleX = 6 + resources.contentWidth/2;
        game = new BlackjackScreen(canvas, resources, this);
        
        playerX = 23;

        rankX = 20;

        scoreX = 7 + ((7 * resources.contentWidth)/9);

        canvas.startScreen(this, 50, 500);
    }

    /**
     * From the main menu this saves the player's money and exits. From any other screen it returns
     * to the main menu.
     */
    private void back () {
        refresh = true;
        if (state == MAIN_MENU) {
            GameResources.saveScore(game.playerHand.getMoney());
            canvas.exit();
        } else {
            // Entering the high scores reset highlight to 0, so this puts focus back on the High
            // Scores item.
            if (state == HIGH_SCORES) highlight = 1;
            System.gc();
            state = MAIN_MENU;
            partialRefresh = true;
        }
    }

    public final boolean onKey(int i) {
        // While the dialog is open, every key is consumed here, which blocks menu navigation and
        // back. Up and down clamp the focus between Yes and No instead of wrapping.
        if (exitDialog) {
            if (i == -81) { // down
                focusYesNo = Math.min (focusYesNo + 1, 1);
            } else if (i == -84) { // up
                focusYesNo = Math.max (focusYesNo - 1, 0);
            } else if (i == -82) { // select
                exitDialog = false;
                // Yes saves the hand's money as a score and exits. No just closes the dialog and
                // repaints the content area.
                if (focusYesNo == 0) {
                    GameResources.saveScore(game.playerHand.getMoney());
                    canvas.exit();
                }
                partialRefresh = true;
            }
            return true;
        } else if (i == -85) { // back
            back();
            return true;
        }

        switch (state) {
        case MAIN_MENU:
            switch (i) {
            case -84: // up
                // Up wraps from the first item to the last.
                if (highlight > 0)
                    highlight--;
                else
                    highlight = allMenuItems.length - 1;
                return true;
            case -82: // select
                partialRefresh = true;
                if (state == MAIN_MENU) {
                    switch(highlight) {
                        case 0://New Game
                            canvas.setScreen(game);
                            return true;
                        case 1://High Scores
                            highlight = 0;
                            refresh = true;
                            state = HIGH_SCORES;
                            return true;
                        case 2://About
                            state = ABOUT;
                            return true;
                        case 3://Rules
                            // Sets up the rules viewport: a 150 px window starting at y 150 that
                            // scrolls three text lines per key. cheight is the full height of the
                            // text wrapped at 210 px, the same width paint uses. extra is the
                            // text's upward offset: 0 at the top and negative as it scrolls.
                            scrollSpeed = resources.smallFont.getHeight() * 3;
                            extra = 0;
                            top = 150;
                            cheight = engine.Canvas.wrapText(resources.rulesText, resources.smallFont, 210).size() * resources.smallFont.getHeight();
                            vheight = 150;
                            state = RULES;
                            return true;
                        case 4://Quit
                            // Quit does not exit at once; it opens the dialog with Yes focused.
                            focusYesNo = 0;
                            exitDialog = true;
                            return true;
                        default:
                            return true;
                    }
                }

                if (highlight != 0) {
                    back();
                    return true;
                }
                break;
            case -81: // down
                // Within MAIN_MENU this wraps only from the last item to the first. With five
                // items, highlight 4 goes to 0 and 0 goes to 1.
                if (highlight != 0 && (state != MAIN_MENU || highlight >= allMenuItems.length - 1))
                    highlight = 0;
                else
                    highlight++;
                return true;
            default:
                return false;
            }
            break;

        case HIGH_SCORES:
            // Any key other than back returns from these views to the menu.
            refresh = true;
            state = MAIN_MENU;
        return true;

        case ABOUT:
            refresh = true;
            state = MAIN_MENU;
        return true;

        case RULES:
             switch(i) {
               case -81: // down
                 // Example with a 10 px font (scrollSpeed 30), cheight 400 and vheight 150: extra
                 // goes 0, -30, and so on to -240. Another step would leave the text ending 130 px
                 // down, so extra is clamped to 150 - 400 = -250.
                 if (top + extra - scrollSpeed + cheight > top + vheight) //if the scrolled-down text still reaches past the bottom of the box
                        extra -= scrollSpeed;
                 else if (cheight > vheight)//if cheight is actually larger than the bounds..
                      extra = vheight - cheight; //then scroll it to the end (sitting on the bounds)
                 break;
               case -84: // up
                 // Scrolls up one step while extra stays at or below 0; otherwise it snaps back to
                 // the top.
                 if (top + extra + scrollSpeed <= top) //if the scrolled-up text still starts at or above the top of the box
                        extra += scrollSpeed;
                 else
                        extra = 0;
                 break;
             default:
                // Keys other than up and down leave the rules view.
                back();
                 break;
          }
        break;

        default:
        return true;
        }

        // Every change that reaches here forces a full repaint.
        refresh = true;
        return true;
    }

    public final void onAttach(engine.Canvas canvas) { }

    public final void onShow() { refresh = true; }

    public final void onResume() { refresh = true; }

    public final void onHide() { }

    public final boolean update(int interval) { return blinkSelector(interval); }

    private void drawBackground(Graphics g) {
        g.drawImage(resources.backgroundImage, canvas.width / 2, 0, Graphics.TOP | Graphics.HCENTER);
    }

     public final void paint(Graphics g) {
        // The clip is reset first because the rules view narrows it to its viewport.
        g.setClip(0, 0, canvas.width, canvas.height);
        if (refresh) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, canvas.width, canvas.height);
        } else if (partialRefresh) {
            g.setColor(0xFFFFFF);
            g.fillRect(6, 6, resources.contentWidth, resources.contentHeight);
        }

        switch(state) {
        case MAIN_MENU:
            drawBackground(g);
            for (int i = 0; i < allMenuItems.length; i++) {
                if (i == highlight) {
                    // Buttons are stacked 33 px apart from y 125. Each label is centred vertically
                    // by offsetting it half the height difference between the button image and the
                    // font. The focused item uses the blinking selector image.
                    g.drawImage(selector, canvas.width/2, 125 + i*33, Graphics.TOP|Graphics.HCENTER);
                    resources.normalFont.drawString(g, allMenuItems[i], canvas.width/2,
                            125 + i*33 + (resources.menuButtonImage.getHeight() - resources.normalFont.getHeight())/2, false);
                } else {
                    g.drawImage(resources.menuButtonImage, canvas.width/2, 125 + i*33, Graphics.TOP|Graphics.HCENTER);
                    resources.normalFont.drawString(g, allMenuItems[i], canvas.width/2,
                            125 + i*33 + (resources.menuButtonImage.getHeight() - resources.normalFont.getHeight())/2, false);
                }
            }
            break;

        case HIGH_SCORES:
            resources.boldFont.drawString(g, " High Scores", titleX, 8, false);
            g.setColor(0x000000);
            g.drawLine(11, 24, resources.contentWidth, 24);
            resources.boldFont.drawString(g, "Player", playerX, 27, true);
            resources.boldFont.drawString(g, "Score", scoreX, 27, false);
            // One row per entry, 12 px apart. Names come from highScoreNames at the same index, so
            // that array needs at least highScores.length entries.
            for ( int i = 0; i < resources.highScores.length; i++) {
                resources.boldFont.drawAligned(g, "" + (i + 1), rankX, 45+12*i, 1, false);
                resources.boldFont.drawString(g, resources.highScoreNames[i], playerX, 46+12*i, true);
                resources.boldFont.drawString(g, "$" + GameResources.formatMoney(resources.highScores[i]), scoreX, 46+12*i, false);
            }

            g.drawImage(resources.buttonImage, canvas.width/2, 270, Graphics.TOP|Graphics.HCENTER);
            resources.normalFont.drawString(g, "Back", canvas.width/2, 270 + (resources.buttonImage.getHeight() - resources.normalFont.getHeight())/2, false);

        break;

         case ABOUT:
            drawBackground(g);
            resources.boldFont.drawString(g, "ABOUT", canvas.width/2, 125, false);
            canvas.drawWrappedText(resources.aboutText,
                              resources.smallFont,
                              230, (canvas.width - 230)/2, 150);
        break;

        case RULES:
            // The text is re-wrapped on each paint at the same 210 px width used for cheight, so
            // the line count and scroll limits agree.
            Vector v = engine.Canvas.wrapText(resources.rulesText, resources.smallFont, 210);
            drawBackground(g);
            resources.boldFont.drawString(g, "RULES", canvas.width/2, 125, false);
            // Clipping to the viewport hides lines scrolled past either edge. Each line is drawn
            // at top + extra plus its line offset.
            g.setClip(0,top,canvas.width,vheight);
            for(int i = 0; i < v.size(); i++) {
                    resources.smallFont.drawAligned(g, (String)v.elementAt(i), 10, top + extra + resources.smallFont.getHeight()*i, -1, true);
            }

            // scroll bar
            int barHeight = cheight > vheight ? Math.max((vheight - 4) * vheight / cheight, 1) : vheight - 4;
            int barOffset = cheight != vheight ? Math.max(Math.abs((vheight - 4 - barHeight) * extra / (cheight - vheight)), 0) : 0;
            // The full clip is restored so the bar's outline and the exit dialog are not cut off
            // at the viewport edge.
            g.setClip(0, 0, canvas.width, canvas.height);
            g.setColor(0x493023);
            g.drawRect(230, top, 6, vheight);
            g.setColor(0x9E7C6A);
            g.fillRect(231, top + 1, 5, vheight - 1);
            g.setColor(0x493023);
            g.fillRect(232, top + 2 + barOffset, 3, barHeight);
        break;

        default: break;
        }

        // The dialog is painted last so it sits over whichever view is showing.
        if (exitDialog) {
            drawDialog (g, "Confirm",
                        "Are you sure you want to exit?",
                        new String[] { "Yes", "No" },
                        focusYesNo);
        }

        // Both flags are cleared, so later paints draw over the existing frame until a key, onShow
        // or onResume sets them again.
        partialRefresh = false;
        refresh = false;
    }

    
    /**
     * Draws a centred box and returns its height. The content is wrapped at 5/6 of the screen
     * width for sizing and drawn at dialogWidth - 16, which is the same width, so the measured
     * line count matches what is drawn.
     */
    private int drawDialog (Graphics g, String title, String contents, String[] butTexts, int selected) {
         engine.Font titleFont, detailFont, buttonFont;
         titleFont = detailFont = buttonFont = resources.normalFont;
         Vector detailLines = engine.Canvas.wrapText (contents, detailFont, 5*canvas.width/6);

         int butHeight = buttonFont.getHeight() + 6;

         int border = 15;
         int dialogWidth = 16 + 5*canvas.width/6;
         int dialogHeight = (10 + titleFont.getHeight()) + detailLines.size()*detailFont.getHeight() + 15 + butHeight*butTexts.length + 16;
         int dialogStartX = (canvas.width - dialogWidth)/2, dialogStartY = (canvas.height - dialogHeight)/2;
         g.setColor(0x9199ab);
         // Three rounded rectangles, each inset 2 px, give a two-tone border around the dark body.
         g.fillRoundRect(dialogStartX, dialogStartY, dialogWidth, dialogHeight, border, border);
         g.setColor(0x6a6a6a);
         g.fillRoundRect(dialogStartX+2, dialogStartY+2, dialogWidth-4, dialogHeight-4, border, border);
         g.setColor(0x3c3c3c);
         g.fillRoundRect(dialogStartX+4, dialogStartY+4, dialogWidth-8, dialogHeight-8, border, border);
         titleFont.drawString(g, title, dialogStartX+dialogWidth/2, dialogStartY+8, false);

         canvas.drawWrappedText (contents, detailFont, dialogWidth-16, dialogStartX+8, dialogStartY+8+(10+titleFont.getHeight()));

         for (int i = 0; i < butTexts.length; i++) {
            // Buttons stack upward from 8 px above the bottom edge, with the first button highest.
            // The selected button gets a filled highlight and bold text.
            int startY = dialogStartY+dialogHeight-butHeight*butTexts.length + butHeight*i - 8;

            if (i == selected) {
               g.setColor(0xfcca00);
               g.fillRect(dialogStartX+8, startY, dialogWidth-16, butHeight);
            }

            engine.Font f = (i == selected) ? resources.boldFont : resources.normalFont;
            f.drawString (g, butTexts[i], dialogStartX+dialogWidth/2, startY+(butHeight-buttonFont.getHeight())/2, false);
         }

         return dialogHeight;
     }

    /**
     * Swaps between the plain and blink images on each call and returns true only in MAIN_MENU. In
     * other views the selector is left unchanged.
     */
    final public boolean blinkSelector(int interval) {
      switch(state) {
      case MAIN_MENU:
         if (toggleSelector == 1) {
            selector = resources.buttonImage;
            toggleSelector = 0;
         } else if (toggleSelector == 0) {
            selector = resources.buttonBlinkImage;
            toggleSelector = 1;
         }
      return true;
      default:
      return false;
      }
    }
}
