/*
 * Runs a four-seat mahjong game on a 176x208 full-screen canvas as a tick-driven state machine.
 * startThread launches run, which repaints and then calls updateState about every 50 ms;
 * updateState advances the integer state through its stateStep and stateTimer counters, and
 * changeState resets both counters and loads or frees per-state images. Key releases go to the
 * help box, the call menu, or the handler for the current state, and paint draws the scroll text,
 * the popup, the menu bar or the scene, whichever is topmost. The wall, the discard pile and
 * tileCounts are shared between dealing, drawing and the PlayerHand objects, and saveGame and
 * loadGame keep round data in a record store.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import mahjong.MyMIDlet;

public final class MahjongCanvas extends FullCanvas implements Runnable, GameConstants {

    public ScrollText scrollText;
    public Popup popup;
    /**
     * Ticks left before the popup hides itself; 0 means it stays until the next key release, which
     * keyReleased treats as a dismissal.
     */
    public int popupTimer;
    /**
     * Row highlighted in the help box, an index into menuItems[helpType]; it wraps in
     * handleHelpKey.
     */
    public int helpSelection = 0;
    public int helpType = 0;
    /**
     * While true, every key release goes to handleHelpKey instead of the menu or state handlers.
     */
    public boolean helpVisible = false;
    public Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public int smallFontHeight = smallFont.getHeight();
    public Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public int largeFontHeight = largeFont.getHeight();
    /**
     * Counts draws taken from the wall in state 11; it is only printed when the wall runs out.
     */
    public int pickCount = 0;
    /**
     * Only element 0 is used: the hand position selected in state 12, kept between setCount*3 and
     * 16.
     */
    public int[] cursor;
    /**
     * Seats in claim order: index 0 is the discarder, and 1 to 3 are the others, sorted by
     * callOptions in finishClaim.
     */
    public int[] claimOrder;
    /**
     * Seat whose claim on the last discard won in claimDiscard; states 15 and 21 act on it.
     */
    public int claimSeat;
    public int claimAction;
    /**
     * When set, paint redraws the table and the whole discard window instead of only the newest
     * discard.
     */
    public boolean fullRedraw;
    /**
     * Cleared when paint starts the play scene; if anything sets it again during that paint,
     * fullRedraw stays set for the next frame.
     */
    public boolean redrawRequested;
    /**
     * Subtracted from every drawMeld and discard position; both offsets start at 0 and this class
     * never changes them.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Discard grid size and origin, computed once in initLayout from the tile metrics.
     */
    public int discardColumns = 0;
    public int discardRows = 0;
    public int discardX = 0;
    public int discardY = 0;
    public AboutForm aboutForm = null;
    /**
     * 0 means no menu; 1 is the own-turn menu built by setEndMenu; 2 is the claim menu built by
     * setMenuFlags.
     */
    public int menuType = 0;
    /**
     * Six menu bar slots; a true slot is enabled and can take the selection.
     */
    public boolean[] menuFlags;
    /**
     * Selected slot, or -1 when none; it only moves between enabled slots.
     */
    public int menuSelection = 0;
    private boolean exitRequested = false;
    /**
     * Ticks spent in the current stateStep; most states end a step once it exceeds the matching
     * stepLimits entry.
     */
    private int stateTimer = 0;
    private int avatarSelection = 0;
    private int mainMenuSelection = 0;
    /**
     * Three dice, each 0 to 5, which is also the frame drawn from the six-frame dice strip.
     */
    private int[] dice;
    /**
     * In scoring step 2, the tick count after which the next score line appears; a key press
     * lowers it to 1.
     */
    private int scoreDelay;
    /**
     * Next index into the winner's scores array for the scoring list; the list ends at 33.
     */
    private int fanIndex;
    public Image logoImage = null;
    public Image coverImage = null;
    public Image avatarBackgroundImage = null;
    public Image menuCursorImage = null;
    public Image tileSetImage = null;
    public Image tableImage = null;
    public Image diceImage = null;
    public Image tileFaceImage = null;
    public Image menuBarImage = null;
    public Image portraitImage = null;
    public Image portraitFrameImage = null;
    public Image slotImage = null;
    public Image slotHandleImage = null;
    public Image slotReelImage = null;
    public Image[] tileImages = null;
    /**
     * Vertical scroll of the slot reel image in pixels; it wraps to 0 at the image height.
     */
    public int reelOffset = 0;
    /**
     * Frame 0 to 5 of the slot machine body strip, stepped while the reel turns.
     */
    public int slotFrame = 0;
    public int handleFrame = 0;
    /**
     * Set during the final slow-down once a symbol edge is 6 px away; from then reelDelay grows
     * until the reel stops.
     */
    public boolean reelSlowing;
    /**
     * Ticks to hold the current slot phase before speeding up or slowing down further.
     */
    public int reelCountdown;
    public int reelSpeed = 0;
    /**
     * Symbol 0 to 3 under the window when the reel stops; it picks the luck flag given to seat 0.
     */
    public int slotResult = 0;
    /**
     * Ticks the reel waits between moves; larger is slower. The reel moves only once reelTick
     * reaches it.
     */
    public int reelDelay = 0;
    public int reelTick = 0;
    /**
     * Sum of the odd-indexed entries of fanValues, computed in initLayout.
     */
    public int fanTotal;
    /**
     * Copies still free for each tile id 1 to 42 (index 0 unused); hands take from it while
     * dealing, and fillDeck builds the wall from what is left.
     */
    private int[] tileCounts;
    /**
     * Live wall tiles are kept packed in indices 0 to wallCount-1.
     */
    private int[] wall;
    /**
     * Discarded tiles in order; the last one, at discardCount-1, is the one that can be claimed.
     */
    private int[] discards;
    /**
     * Per-tile flags filled by PlayerHand.fillTileFlags; the draw logic in state 11 only tests bit
     * 1.
     */
    private int[] tileFlags = null;
    public Random random;
    public MyMIDlet midlet;
    public int roundCount;
    public int gameNumber;
    public int dealStartSeat;
    /**
     * Seat dealing this hand; it stays with a winning dealer and otherwise moves to prevSeatIndex.
     */
    public int dealer;
    /**
     * Number of hands in a row the dealer has kept the deal; it is also shown in the scoring list.
     */
    public int dealTime;
    /**
     * Winning seat, or -1 until someone wins; startRound resets it.
     */
    public int winner;
    public int totalFan;
    /**
     * Dealer of the very first hand; roundCount goes up each time the deal comes back to it.
     */
    public int firstDealer;
    /**
     * Seat whose turn it is; during claims it still holds the discarder until the claim resolves.
     */
    public int currentSeat;
    public int wallCount;
    public int discardCount;
    public int turnCount;
    /**
     * volatile because run compares it with its own thread on every loop, and a new startThread
     * call replaces it.
     */
    public volatile Thread thread = null;
    public PlayerHand[] players = null;
    /**
     * Set while the save form is shown; run then skips repaint and update but keeps looping.
     */
    public boolean paused = false;
    public int stateStep = 0;
    public boolean flowerDrawn;
    public int state = 0;
    /**
     * Tick limits per stateStep for state 3; the other arrays serve the state named by their
     * suffix, and their length bounds the steps used.
     */
    public static final int[] stepLimits3 = {4, 4, 4, 4, 4};
    public static final int[] stepLimits4 = {4, 4, 4, 4, 4, 4, 1};
    public static final int[] stepLimits6 = {1, 1, 1, 1, 1};
    public static final int[] stepLimits7 = {1, 1, 1, 1};
    public static final int[] stepLimits8 = {1, 1, 1, 1};
    public static final int[] stepLimits9 = {1, 1, 1, 1};
    public static final int[] stepLimits11 = {1, 1, 1, 1, 1};
    public static final int[] stepLimits15 = {1, 1, 1, 1};
    public static final int[] stepLimits22 = {1, 8, 8, 1};
    /**
     * State 23 limits: step 2 is the 20-tick gap between score lines, and step 3 holds the
     * finished list for 200 ticks.
     */
    public static final int[] stepLimits23 = {1, 8, 20, 200, 1};
    public static final int[] stepLimits24 = {1, 20, 200, 200, 1};
    /**
     * State 25 limits: the two 300-tick steps wait for FIRE, and the 14-tick step animates the
     * handle.
     */
    public static final int[] stepLimits25 = {1, 300, 14, 15, 300, 15, 1};
    /**
     * Wind drawn or given to each seat, 0 to 3, or -1 while not yet known; the tile shown is 28
     * plus the wind.
     */
    public int[] seatWinds;
    /**
     * Seat chosen as east by the dice in state 3, from which the first dealer is counted.
     */
    public int eastSeat;
    /**
     * Position in claimOrder being asked or chosen; claimDiscard walks it from 1 up to 4.
     */
    public int claimIndex;

    /**
     * Called by startRound before the hands are reset, so each seat updates its size from the last
     * hand.
     */
    private final void tickPlayers() {
        for (int i = 0; i < 4; i++) {
            this.players[i].updateSize();
        }

    }

    /**
     * Popup with an image; timeout becomes popupTimer ticks, and 0 keeps it until a key is
     * released.
     */
    public final void showPanel(int x, int y, String text, int timeout, int align, Image panelImg, int frameTime, int frameDur) {
        this.popup.show(this, text, x, y, align);
        this.popup.setImage(panelImg, frameTime, frameDur);
        this.popupTimer = timeout;
        this.popup.visible = true;
    }

    /**
     * Centres the text at 88,104, the middle of the 176x208 screen.
     */
    public final void showText(String text, int timeout) {
        this.popup.show(this, text, 88, 104, 3);
        this.popupTimer = timeout;
        this.popup.visible = true;
    }

    /**
     * The popup has covered the table, so a full redraw is requested to repaint what lay under it.
     */
    private final void hideMessage() {
        if (this.popup != null) {
            this.popup.visible = false;
            this.popupTimer = 0;
            this.redrawRequested = true;
            this.fullRedraw = true;
        }

    }

    /**
     * Returns the same object so the caller can assign it back to scrollText.
     */
    private final ScrollText openScroll(ScrollText st, int align, Image img, int x, int y, int width, int height) {
        st.setup(this, align, img, x, y, width, height);
        return st;
    }

    /**
     * Clears the text and drops selected, so paint no longer gives the scroll area priority.
     */
    private final ScrollText closeScroll(ScrollText st) {
        st.reset();
        st.selected = false;
        return st;
    }

    private final void resetSeatWinds() {
        for (int i = 0; i < 4; i++) {
            this.seatWinds[i] = -1;
        }

    }

    /**
     * Seat before this one, wrapping: 0 gives 3 and 3 gives 2. Turn order runs this way.
     */
    public final int prevSeat(int seat) {
        return (seat + 4 - 1) % 4;
    }

    /**
     * Same rule as prevSeat; the rest of the class walks turn order and deal order with this one.
     */
    public final int prevSeatIndex(int idx) {
        return (idx + 4 - 1) % 4;
    }

    /**
     * Removes the first wall copy of tile and returns it, or -1 when none is left, so draw
     * steering can pull a chosen tile.
     */
    public final int findTileIndex(int tile) {
        int result = -1;

        for (int i = 0; i < this.wallCount; ++i) {
            if (this.wall[i] == tile) {
                result = this.takeTile(i);
                break;
            }
        }

        return result;
    }

    // Removes a tile from the wall; a negative index picks a random one
    public final int takeTile(int index) {
        int pos = index;
        int tile = -1;
        if (this.wallCount > 0) {
            if (index < 0) {
                // A random position in the live part: with wallCount 10 it is 0 to 9.
                pos = Math.abs(this.random.nextInt()) % this.wallCount;
            }

            if (pos < this.wallCount) {
                tile = this.wall[pos];

                // Shifts later tiles down one place, so the wall stays packed and wallCount stays
                // its length.
                for (int i = pos; i < this.wallCount - 1; ++i) {
                    this.wall[i] = this.wall[i + 1];
                }

                this.wall[this.wallCount - 1] = 0;
                --this.wallCount;
            }
        }

        return tile;
    }

    /**
     * Makes 3*length random swaps within tiles[start..start+length-1]; length must be positive for
     * the modulo.
     */
    public final void shuffleTiles(int[] tiles, int start, int length) {
        int swaps = length * 3;

        for (int i = 0; i < swaps; ++i) {
            int first = Math.abs(this.random.nextInt()) % length + start;
            int second = Math.abs(this.random.nextInt()) % length + start;
            int temp = tiles[first];
            tiles[first] = tiles[second];
            tiles[second] = temp;
        }

    }

    /**
     * Appends at the end of the wall, for example to put back a tile the draw logic rejected.
     */
    public final boolean addTile(int tile) {
        this.wall[this.wallCount++] = tile;
        return true;
    }

    /**
     * Builds the wall in ascending tile order from tileCounts; randomness comes later, because
     * takeTile(-1) picks a random position.
     */
    private final void fillDeck() {
        this.wallCount = 0;

        for (int tile = 1; tile <= 42; ++tile) {
            for (int i = 0; i < this.tileCounts[tile]; ++i) {
                this.wall[this.wallCount++] = tile;
            }
        }
    }

    /**
     * Works out the discard grid; if tileHeights[8] were 10, 96/10 gives 9 columns and the 6 spare
     * pixels centre it at x 43.
     */
    private final void initLayout() {
        this.discardColumns = 96 / tileHeights[8];
        this.discardRows = (133 + tileOffsetsY[9]) / (tileHeights[9] + 1);
        this.discardX = 40 + (96 - tileHeights[8] * this.discardColumns) / 2;
        this.discardY = 38 + (133 + tileOffsetsY[9] - (tileHeights[9] + 1) * this.discardRows) / 2;
        this.menuFlags = new boolean[6];
        // 144 holds a full set: 34 kinds times 4 plus 8 single tiles, as setupTileCounts counts.
        this.wall = new int[144];
        this.discards = new int[144];
        // 43 entries so tile ids 1 to 42 can be used as indices directly.
        this.tileCounts = new int[43];
        this.seatWinds = new int[4];
        this.tileFlags = new int[43];
        this.fanTotal = 0;

        for (int i = 1; i < fanValues.length; i += 2) {
            this.fanTotal += fanValues[i];
        }

        this.random = new Random();
        this.dice = new int[3];
        this.claimOrder = new int[4];
        this.cursor = new int[4];

        // If any image fails to load, the message is printed and that image and every later one
        // stay null.
        try {
            this.scrollText = new ScrollText();
            this.popup = new Popup();
            this.popupTimer = 0;
            this.logoImage = Image.createImage("/l");
            this.coverImage = Image.createImage("/c");
            this.menuCursorImage = Image.createImage("/cs");
            this.tileSetImage = Image.createImage("/ts");
            this.avatarBackgroundImage = Image.createImage("/sc");
            this.portraitFrameImage = Image.createImage("/ps");
            this.portraitImage = Image.createImage("/p");
            this.diceImage = Image.createImage("/d");
            this.tileFaceImage = Image.createImage("/z");
            this.tableImage = Image.createImage("/t");
            this.menuBarImage = Image.createImage("/cm");
            this.slotImage = Image.createImage("/s");
            this.slotHandleImage = Image.createImage("/sh");
            this.slotReelImage = Image.createImage("/si");
            this.tileImages = new Image[5];

            for (int i = 0; i < 5; ++i) {
                this.tileImages[i] = Image.createImage("/" + i);
            }
        } catch (Exception ex) {
            System.out.println(ex.toString() + " in init");
        }
    }

    /**
     * Returns a value from 0 to maxExclusive-1 using the shared Random; maxExclusive must be
     * positive.
     */
    public final int randomInt(int maxExclusive) {
        return Math.abs(this.random.nextInt()) % maxExclusive;
    }

    /**
     * Each die gets 0 to 5; code that uses the sum either adds 1 per die or subtracts 1 from the
     * total.
     */
    private final void rollDice() {
        for (int i = 0; i < 3; ++i) {
            this.dice[i] = this.randomInt(6);
        }

    }


    /**
     * Draws frame idx of the six-frame horizontal strip in diceImage by clipping to one frame and
     * shifting the image left by idx frames.
     */
    private final void drawTileBack(Graphics g, int idx, int x, int y) {
        int tileW = this.diceImage.getWidth() / 6;
        g.setClip(x, y, tileW, this.diceImage.getHeight());
        g.drawImage(this.diceImage, x - tileW * idx, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws portrait idx from the six-frame portrait strip; with full false only the top half is
     * clipped in.
     */
    private final void drawTileFace(Graphics g, int idx, int x, int y, boolean full) {
        int tileW = this.portraitImage.getWidth() / 6;
        int tileH = this.portraitImage.getHeight();
        if (!full) {
            tileH /= 2;
        }

        g.setClip(x, y, tileW, tileH);
        g.drawImage(this.portraitImage, x - tileW * idx, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Without a full redraw each hand first clears its highlight; seat 0 is drawn last, so the
     * player's hand sits on top.
     */
    private final void drawPlayers(Graphics g) {
        if (!this.fullRedraw) {
            for (int i = 0; i < 4; ++i) {
                this.players[i].drawTileHighlight(g);
            }
        }

        this.players[2].drawHand(g);
        this.players[1].drawHand(g);
        this.players[3].drawHand(g);
        this.players[0].drawHand(g);
    }

    // Draws one tile from the sheet of the given orientation; odd sheets are rotated
    public final void drawMeld(Graphics g, int x, int y, int tile, int seat, int layout) {
        // Start of the tile's suit; values 1, 10 and 19 pick rows 0 to 2, 28 to 34 the honour row,
        // and 35 or more the bonus row.
        int suit = PlayerHand.suitStart(tile);
        int seatFrame = seat;
        if (layout == 3) {
            return;
        }

        // Seat 0 with layout 1 uses sheet 4; the source switch below treats sheets 0 and 4 the
        // same way.
        if (seat == 0 && layout == 1) {
            seatFrame = 4;
        }

        int colStep;
        int clipH;
        int rowStep;
        int clipW;
        // Sheets 1 and 3 are rotated: their 9 columns run down the height and their 5 rows across
        // the width.
        if ((seatFrame & 1) != 0) {
            clipH = colStep = this.tileImages[seatFrame].getHeight() / 9;
            clipW = rowStep = this.tileImages[seatFrame].getWidth() / 5;
        } else {
            clipW = colStep = this.tileImages[seatFrame].getWidth() / 9;
            clipH = rowStep = this.tileImages[seatFrame].getHeight() / 5;
        }

        int rowIdx = 0;
        int colIdx;
        // Layout 2, and layout 0 for any seat but 0, use fixed cells (8,3) and (7,3) instead of
        // the tile's own face.
        if (layout == 2) {
            colIdx = 8;
            rowIdx = 3;
        } else if (layout == 0 && seat != 0) {
            colIdx = 7;
            rowIdx = 3;
        } else {
            switch (suit) {
            case 1:
                rowIdx = 0;
                break;
            case 10:
                rowIdx = 1;
                break;
            case 19:
                rowIdx = 2;
                break;
            default:
                break;
            }

            if (suit >= 28 && suit < 35) {
                colIdx = tile - 28;
                rowIdx = 3;
            } else if (suit >= 35) {
                colIdx = tile - 35;
                rowIdx = 4;
            } else {
                // Within a numbered suit the column is the offset from the suit start; if
                // suitStart(12) returns 10, tile 12 is column 2 of row 1.
                colIdx = tile - suit;
            }
        }

        int alongOffset = colIdx * colStep;
        int acrossOffset = rowIdx * rowStep;
        int srcX = 0;
        int srcY = 0;
        // Maps the column and row offsets onto the sheet for each seat: seat 1 counts from the
        // right, seat 2 from the bottom right, seat 3 from the bottom.
        switch (seat) {
        case 0:
        case 4:
            srcX = alongOffset;
            srcY = acrossOffset;
            break;
        case 1:
            srcX = this.tileImages[seatFrame].getWidth() - acrossOffset - clipW;
            srcY = alongOffset;
            break;
        case 2:
            srcX = this.tileImages[seatFrame].getWidth() - alongOffset - clipW;
            srcY = this.tileImages[seatFrame].getHeight() - acrossOffset - clipH;
            break;
        case 3:
            srcX = acrossOffset;
            srcY = this.tileImages[seatFrame].getHeight() - alongOffset - clipH;
            break;
        default:
            break;
        }

        // Clips to one cell at the target and shifts the whole sheet so the chosen cell lands
        // there.
        g.setClip(x - this.offsetX, y - this.offsetY, clipW, clipH);
        g.drawImage(this.tileImages[seatFrame], x - srcX - this.offsetX, y - srcY - this.offsetY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Seat 0 gets false as the third argument and the other three seats get true.
     */
    private final void initPlayers() {
        this.roundCount = 0;
        this.gameNumber = 0;
        this.players = new PlayerHand[4];
        this.dealTime = 0;

        for (int seat = 0; seat < 4; seat++) {
            this.players[seat] = new PlayerHand(this, seat, seat != 0);
        }
    }

    private final void clearMenuFlags() {
        for (int i = 0; i < 6; ++i) {
            this.menuFlags[i] = false;
        }

    }

    /**
     * Ids 1 to 34 get four copies and 35 to 42 get one, 144 in all, which matches the wallCount
     * set here.
     */
    private final void setupTileCounts() {
        for (int tile = 1; tile <= 42; tile++) {
            this.tileCounts[tile] = tile < 35 ? 4 : 1;
        }
        this.wallCount = 144;
    }

    /**
     * A winning dealer keeps the deal and dealTime counts the streak; a draw (winner -1) or
     * another winner passes the deal on.
     */
    private final void advanceDealTurn() {
        if (this.winner == this.dealer) {
            ++this.dealTime;
            System.out.println("m_nDealTime=" + this.dealTime);
        } else {
            this.dealer = this.prevSeatIndex(this.dealer);
            this.dealTime = 0;
            if (this.dealer == this.firstDealer) {
                ++this.roundCount;
            }
        }

        // Crossing the threshold raises it to the next multiple of 1000 and opens the slot
        // machine; balance 2350 gives a new threshold of 3000.
        if (this.players[0].balance >= this.players[0].threshold) {
            this.players[0].threshold = this.players[0].balance + 1000 - this.players[0].balance % 1000;
            this.changeState(25);
        } else {
            this.changeState(5);
        }
    }

    /**
     * Resets hands, counts and round totals and saves before dealing; the wall itself is only
     * filled later in dealRound.
     */
    private final void startRound() {
        this.setMenu(0);
        this.tickPlayers();

        for (int i = 0; i < 4; i += 1) {
            this.players[i].reset();
        }

        this.setupTileCounts();
        this.discardCount = 0;
        this.winner = -1;
        this.totalFan = 0;
        this.turnCount = 0;
        this.saveGame();
    }

    // Draws a single discard; only the last rows that fit on the table are shown
    private final void drawDiscard(Graphics g, int pos) {
        if (pos >= this.discardCount) {
            return;
        }

        // Rows used, rounded up; with 20 discards and 8 columns that is 3 rows, and with 2 visible
        // rows the first 8 are hidden.
        int rows = (this.discardCount + this.discardColumns - 1) / this.discardColumns;
        int first = (rows > this.discardRows ? rows - this.discardRows : 0) * this.discardColumns;
        if (pos < first) {
            return;
        }

        // Position within the visible window; in that example discard 19 lands in column 3 of row
        // 1.
        this.drawMeld(g, this.discardX - this.offsetX + (pos - first) % this.discardColumns * tileWidths[8],
                this.discardY - this.offsetY + (pos - first) / this.discardColumns * (tileHeights[9] + 1),
                this.discards[pos], 4, 1);
    }

    /**
     * Draws the same window as drawDiscard; x resets at each row start and y moves down after the
     * last column.
     */
    private final void drawDiscards(Graphics g) {
        try {
            int x = 0;
            int rows = (this.discardCount + this.discardColumns - 1) / this.discardColumns;
            int first = (rows > this.discardRows ? rows - this.discardRows : 0) * this.discardColumns;
            int y = this.discardY - this.offsetY;

            for (int i = first; i < this.discardCount; ++i) {
                if ((i - first) % this.discardColumns == 0) {
                    x = this.discardX - this.offsetX;
                }

                this.drawMeld(g, x, y, this.discards[i], 4, 1);
                x += tileWidths[8];
                if ((i - first) % this.discardColumns == this.discardColumns - 1) {
                    y += tileHeights[9] + 1;
                }
            }
        } catch (Exception ex) {
            System.out.println("DrawException");
        }
    }

    /**
     * Hands are fitted in ascending handType order, each taking from tileCounts. A seat whose
     * prepareTurn fails more than 3 times in a row gets a new hand type and keeps trying. The wall
     * is then built from whatever tileCounts has left.
     */
    private final boolean dealRound() {
        int[] order = new int[4];
        this.startRound();

        for (int i = 0; i < 4; i++) {
            this.players[i].chooseHandType();
            order[i] = i;
        }

        boolean swapped;
        // Bubble sort of seats by handType, ascending, so lower types pick tiles from tileCounts
        // first.
        do {
            swapped = false;

            for (int i = 0; i < 3; ++i) {
                if (this.players[order[i]].handType > this.players[order[i + 1]].handType) {
                    int temp = order[i];
                    order[i] = order[i + 1];
                    order[i + 1] = temp;
                    swapped = true;
                }
            }
        } while (swapped);

        for (int i = 0; i < 4; i++) {
            int attempts = 0;
            int[] countsBackup = new int[43];

            for (int tile = 1; tile <= 42; ++tile) {
                countsBackup[tile] = this.tileCounts[tile];
            }

            // Retries until prepareTurn succeeds; after every fourth failure in a row the seat
            // draws a new hand type.
            while (!this.players[order[i]].prepareTurn()) {
                if (++attempts > 3) {
                    attempts = 0;
                    this.players[order[i]].chooseHandType();
                }
            }
        }

        // Hands have already taken their tiles out of tileCounts, so the wall gets only the
        // remainder.
        this.fillDeck();

        for (int i = 0; i < 4; i++) {
            this.players[i].dealHand();
            // The dealer is analysed with 17 tiles and every other seat with 16.
            this.players[i].analyzeWaits(i == this.dealer ? 17 : 16, true);
        }

        // Once the wall holds the tiles, the counts are zeroed.
        for (int i = 1; i <= 42; i++) {
            this.tileCounts[i] = 0;
        }

        // The dealer acts first, matching the 17 tiles it is analysed with.
        this.currentSeat = this.dealer;
        return true;
    }


    /**
     * Returns the top discard and pops it, or -1 for an empty pile; the table is fully redrawn so
     * the taken tile disappears.
     */
    private final int removeLastDiscard() {
        if (this.discardCount == 0) {
            return -1;
        } else {
            int tile = this.discards[this.discardCount - 1];
            --this.discardCount;
            this.redrawRequested = true;
            this.fullRedraw = true;
            return tile;
        }
    }


    public final void addDiscard(int tile) {
        // Discards past 79 are not stored.
        if (this.discardCount < 79) {
            this.discards[this.discardCount++] = tile;
            // Starting a new row once the window is full scrolls it, so the whole pile is redrawn;
            // with 8 columns and 3 rows this fires at discard 25.
            if (this.discardCount % this.discardColumns == 1 && this.discardCount >= this.discardColumns * this.discardRows) {
                this.redrawRequested = true;
                this.fullRedraw = true;
            }
        }

    }

    /**
     * Type 1 is a run of three ids, 2 three alike, 5 a pair, 6 one tile. Returns whether
     * tileCounts can supply it; with take, decrements the counts and writes the tiles into out
     * from pos.
     */
    public final boolean canMeld(int type, int tile, int[] out, int pos, boolean take) {
        boolean read = true;

        switch (type) {
        case 1:
            if (this.tileCounts[tile] < 1 || this.tileCounts[tile + 1] < 1 || this.tileCounts[tile + 2] < 1) {
                read = false;
            } else if (take) {
                this.tileCounts[tile]--;
                this.tileCounts[tile + 1]--;
                this.tileCounts[tile + 2]--;
                out[pos] = tile;
                out[pos + 1] = tile + 1;
                out[pos + 2] = tile + 2;
            }
            break;
        case 2:
            if (this.tileCounts[tile] < 3) {
                read = false;
            } else if (take) {
                this.tileCounts[tile] = this.tileCounts[tile] - 3;
                out[pos + 2] = tile;
                out[pos + 1] = tile;
                out[pos] = tile;
            }
            break;
        case 5:
            if (this.tileCounts[tile] < 2) {
                read = false;
            } else if (take) {
                this.tileCounts[tile] -= 2;
                out[pos + 1] = tile;
                out[pos] = tile;
            }
            break;
        case 6:
            if (this.tileCounts[tile] < 1) {
                read = false;
            } else {
                this.tileCounts[tile]--;
                out[pos] = tile;
            }
            break;
        default:
            break;
        }

        return read;
    }

    /**
     * Returns tiles to tileCounts in the same shapes canMeld takes; ids outside 1 to 42 are
     * ignored.
     */
    public final void addCount(int type, int id) {
        if (id < 1 || id >= 43) {
            return;
        }

        switch (type) {
        case 1:
            this.tileCounts[id]++;
            this.tileCounts[id + 1]++;
            this.tileCounts[id + 2]++;
            break;
        case 2:
            this.tileCounts[id] += 3;
            break;
        case 5:
            this.tileCounts[id] += 2;
            break;
        case 6:
            this.tileCounts[id]++;
            break;
        default:
            break;
        }

    }

    /**
     * Only stores the MIDlet; layout, images and arrays are made on the first tick, in state 0.
     */
    public MahjongCanvas(MyMIDlet parent) {
        this.midlet = parent;
    }

    /**
     * Each call makes a new thread and stores it, and run loops only while its own thread is the
     * stored one.
     */
    public final synchronized void startThread() {
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * menuBarImage has five rows: row 0 is the bar, rows 1 and 2 a disabled or enabled slot, and
     * rows 3 and 4 the highlight, row 4 for slot 5.
     */
    private final void drawMenu(Graphics g) {
        int barW = this.menuBarImage.getWidth();
        int barH = this.menuBarImage.getHeight() / 5;
        g.setClip(50, 160, barW, barH);
        g.drawImage(this.menuBarImage, 50, 160, Graphics.TOP | Graphics.LEFT);

        for (int i = 0; i < 6; ++i) {
            // Slots are 17 px wide from x 50, and slot 5 takes whatever width is left of the bar.
            g.setClip(50 + i * 17, 160, i == 5 ? barW - i * 17 : 17, barH);
            g.drawImage(this.menuBarImage, 50, 160 - barH * (this.menuFlags[i] ? 2 : 1), Graphics.TOP | Graphics.LEFT);
        }

        if (this.menuSelection >= 0) {
            g.setClip(50 + this.menuSelection * 17, 160, barW, barH);
            g.drawImage(this.menuBarImage, 50 + this.menuSelection * 17, 160 - barH * (this.menuSelection == 5 ? 4 : 3), Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * LEFT and RIGHT step with wrap-around to the next enabled slot, at most six steps; FIRE acts
     * on the slot and closes the menu.
     */
    private final void handleMenuKey(int keyCode) {
        switch (super.getGameAction(keyCode)) {
        case Canvas.LEFT:
            if (this.menuSelection >= 0) {
                for (int i = 0; i < 6; ++i) {
                    this.menuSelection = (this.menuSelection + 6 - 1) % 6;
                    if (this.menuFlags[this.menuSelection]) {
                        return;
                    }
                }

                return;
            }
            break;
        case Canvas.RIGHT:
            if (this.menuSelection >= 0) {
                for (int i = 0; i < 6; ++i) {
                    this.menuSelection = (this.menuSelection + 1) % 6;
                    if (this.menuFlags[this.menuSelection]) {
                        return;
                    }
                }

                return;
            }
            break;
        case Canvas.FIRE:
            this.players[this.currentSeat].candidateIndex = 0;
            switch (this.menuType) {
            case 1:
                switch (this.menuSelection) {
                // Kong: one candidate is taken at once and play goes to state 11 for a replacement
                // draw; several open the choice in state 20.
                case 2:
                    if (this.players[this.currentSeat].count == 1) {
                        this.players[this.currentSeat].tryKong(this.players[this.currentSeat].candidates[0]);
                        this.changeState(11);
                        this.players[this.currentSeat].drawMessage(2);
                    } else {
                        this.players[this.currentSeat].setPungChoice(0);
                        this.changeState(20);
                    }
                    break;
                // Discard: state 12 lets the player pick a tile; pendingCheck is set only for a
                // seat with lockTurn below 0.
                case 3:
                    if (this.players[this.currentSeat].lockTurn < 0) {
                        this.players[this.currentSeat].pendingCheck = true;
                    }
                    this.changeState(12);
                    break;
                // Win: a non-zero tryWin result makes this seat the winner; result 1 shows message
                // 4 and others message 3.
                case 4:
                    int winResult;
                    if ((winResult = this.players[this.currentSeat].tryWin(0)) != 0) {
                        this.winner = this.currentSeat;
                        this.changeState(22);
                        this.players[this.currentSeat].drawMessage(winResult == 1 ? 4 : 3);
                    }
                    break;
                case 5:
                    this.menuSelection = -1;
                    this.setMenu(0);
                    break;
                default:
                    break;
                }
                break;
            // Claim menu: slots 0, 1, 2 and 4 give choices 1, 2, 4 and 8, the reverse of
            // setMenuFlags; any other slot passes with 0.
            case 2:
                switch (this.menuSelection) {
                case 0:
                    this.players[this.claimOrder[this.claimIndex]].claimChoice = 1;
                    break;
                case 1:
                    this.players[this.claimOrder[this.claimIndex]].claimChoice = 2;
                    break;
                case 2:
                    this.players[this.claimOrder[this.claimIndex]].claimChoice = 4;
                    break;
                case 4:
                    this.players[this.claimOrder[this.claimIndex]].claimChoice = 8;
                    break;
                case 5:
                    this.players[this.claimOrder[this.claimIndex]].claimChoice = 0;
                    this.menuSelection = -1;
                    this.setMenu(0);
                    break;
                default:
                    this.players[this.claimOrder[this.claimIndex]].claimChoice = 0;
                    break;
                }
                break;
            default:
                break;
            }

            this.setMenu(0);
            break;
        default:
            break;
        }

    }

    /**
     * Type 0 closes the menu and asks for a full redraw. Otherwise the selection starts at the
     * highest enabled slot among 0 to 4, else at slot 5 if enabled, else -1.
     */
    private final void setMenu(int type) {
        this.menuType = type;
        this.menuSelection = this.menuFlags[5] ? 5 : -1;
        if (this.menuType != 0) {
            for (int i = 4; i >= 0; --i) {
                if (this.menuFlags[i]) {
                    this.menuSelection = i;
                    return;
                }
            }
        } else {
            this.redrawRequested = true;
            this.fullRedraw = true;
        }

    }


    /**
     * Turns call bits into slots: 1 to slot 0, 2 to 1, 4 to 2, 8 to 4. Slot 5 is always on, and
     * slot 3 is never set here.
     */
    private final void setMenuFlags(int flags) {
        this.clearMenuFlags();
        if ((flags & 8) != 0) {
            this.menuFlags[4] = true;
        }

        if ((flags & 4) != 0) {
            this.menuFlags[2] = true;
        }

        if ((flags & 2) != 0) {
            this.menuFlags[1] = true;
        }

        if ((flags & 1) != 0) {
            this.menuFlags[0] = true;
        }

        this.menuFlags[5] = true;
        this.setMenu(2);
    }


    /**
     * Win is offered when tryWin(0) succeeds; discard and kong are offered only when lockTurn is
     * below 0, kong only if findQuads finds one.
     */
    private final void setEndMenu() {
        this.clearMenuFlags();
        if (this.players[this.currentSeat].tryWin(0) != 0) {
            this.menuFlags[4] = true;
        }

        if (this.players[this.currentSeat].lockTurn < 0) {
            this.menuFlags[3] = true;
            if (this.players[this.currentSeat].findQuads() > 0) {
                this.menuFlags[2] = true;
            }
        }

        this.menuFlags[5] = true;
        this.setMenu(1);
    }


    public final void keyReleased(int keyCode) {
        int gameAction = keyCode;
        // A popup with no timeout is dismissed by this release, and the key is still handled
        // below.
        if (this.popup != null && this.popup.visible && this.popupTimer == 0) {
            this.hideMessage();
        }

        if (this.helpVisible) {
            this.handleHelpKey(gameAction);
        } else {

            switch (keyCode) {
            // Key 3 shows seat 0's slot 16 tile, its mark and its tile count, in any state.
            case Canvas.KEY_NUM3:
                String info = "lasttile=" + this.players[0].tiles[16];
                info = info + "\nstate=" + this.players[0].tileMarks[16];
                info = info + "\nvisible=" + this.players[0].tileCount;
                this.showText(info, 0);
                break;
            default:
                break;
            }

            // An open menu takes every key; only without one are keys mapped to game actions for
            // the current state.
            if (this.menuType != 0) {
                this.handleMenuKey(keyCode);
            } else {
                gameAction = super.getGameAction(keyCode);
                switch (this.state) {
                // Main menu of five wrapping items: new game, continue from the save, item 2 (no
                // action), the save form, and exit, which ends the run loop.
                case 1:
                    switch (gameAction) {
                    case Canvas.UP:
                        --this.mainMenuSelection;
                        if (this.mainMenuSelection < 0) {
                            this.mainMenuSelection = 4;
                        }
                        break;
                    case Canvas.DOWN:
                        this.mainMenuSelection = (this.mainMenuSelection + 1) % 5;
                        break;
                    case Canvas.FIRE:
                        switch (this.mainMenuSelection) {
                        case 0:
                            this.initPlayers();
                            this.changeState(2);
                            break;
                        case 1:
                            this.initPlayers();
                            if (this.loadGame()) {
                                this.changeState(5);
                            } else {
                                System.out.println("Load failure!");
                            }
                            break;
                        case 2:
                            break;
                        case 3:
                            this.openSaveForm();
                            break;
                        case 4:
                            this.exitRequested = true;
                        }
                    default:
                        return;
                    }
                    break;
                case 2:
                    // avatar choice on a grid of three columns and two rows
                    switch (gameAction) {
                    case Canvas.UP:
                        if (this.avatarSelection > 2) {
                            this.avatarSelection -= 3;
                        }
                        break;
                    case Canvas.LEFT:
                        if (this.avatarSelection % 3 != 0) {
                            --this.avatarSelection;
                        }
                        break;
                    case Canvas.RIGHT:
                        if (this.avatarSelection % 3 != 2) {
                            ++this.avatarSelection;
                        }
                        break;
                    case Canvas.DOWN:
                        if (this.avatarSelection < 3) {
                            this.avatarSelection += 3;
                        }
                        break;
                    case Canvas.FIRE:
                        this.players[0].avatar = this.avatarSelection;
                        // The other seats get random avatars 0 to 5, retried until each differs
                        // from every lower seat, so all four differ.
                        for (int seat = 1; seat < 4; seat++) {
                            boolean searching = true;
                            int avatar = 0;

                            while (searching) {
                                avatar = this.randomInt(6);

                                int other;
                                for (other = 0; other < seat && avatar != this.players[other].avatar; ++other) {
                                    ;
                                }

                                if (other == seat) {
                                    searching = false;
                                }
                            }

                            this.players[seat].avatar = avatar;
                        }

                        // Winds are cleared so state 3 can draw them again.
                        for (int seat = 0; seat < 4; seat++) {
                            this.seatWinds[seat] = -1;
                        }
                        this.changeState(3);
                        break;
                    default:
                        break;
                    }
                    break;
                case 12:
                    // Keys count only in step 0, before a discard starts: SOFTKEY2 opens the
                    // own-turn menu and SOFTKEY1 opens help type 0.
                    if (this.stateStep == 0) {
                        switch (keyCode) {
                        case FullCanvas.KEY_SOFTKEY2:
                            this.setEndMenu();
                            break;
                        case FullCanvas.KEY_SOFTKEY1:
                            this.showHelp(0);
                            break;
                        default:
                            break;
                        }

                        switch (gameAction) {
                        case Canvas.LEFT:
                            if (this.players[this.currentSeat].lockTurn < 0) {
                                --this.cursor[0];
                                // The cursor wraps inside the concealed tiles: with setCount 2 it
                                // runs from 6 to 16, and LEFT from 6 goes to 16.
                                if (this.cursor[0] < this.players[this.currentSeat].setCount * 3) {
                                    this.cursor[0] = 16;
                                }
                            }
                            break;
                        case Canvas.RIGHT:
                            if (this.players[this.currentSeat].lockTurn < 0) {
                                ++this.cursor[0];
                                if (this.cursor[0] >= 17) {
                                    this.cursor[0] = this.players[this.currentSeat].setCount * 3;
                                }
                            }
                            break;
                        case Canvas.FIRE:
                            // Starts the discard animation with the selected position as the tile
                            // to throw.
                            this.changeState(9);
                            this.players[this.currentSeat].pickIndex = this.cursor[0];
                            break;
                        default:
                            break;
                        }
                    }
                    break;
                case 20:
                    switch (gameAction) {
                    case Canvas.LEFT:
                        // Cycles kong candidates with wrap-around; FIRE declares the chosen one
                        // and goes to the replacement draw in state 11.
                        this.players[this.currentSeat].setPungChoice((this.players[this.currentSeat].candidateIndex + this.players[this.currentSeat].count - 1) % this.players[this.currentSeat].count);
                        break;
                    case Canvas.RIGHT:
                        this.players[this.currentSeat].setPungChoice((this.players[this.currentSeat].candidateIndex + 1) % this.players[this.currentSeat].count);
                        break;
                    case Canvas.FIRE:
                        this.players[this.currentSeat].tryKong(this.players[this.currentSeat].candidates[this.players[this.currentSeat].candidateIndex]);
                        this.changeState(11);
                        this.players[this.currentSeat].drawMessage(2);
                        break;
                    default:
                        break;
                    }
                    break;
                case 21:
                    switch (gameAction) {
                    case Canvas.LEFT:
                        // Cycles the claimant's combinations; FIRE takes the discard, adds the
                        // meld, makes the hand 17 and goes to state 12 to discard.
                        this.players[this.claimSeat].setChowChoice((this.players[this.claimSeat].candidateIndex + this.players[this.claimSeat].count - 1) % this.players[this.claimSeat].count);
                        break;
                    case Canvas.RIGHT:
                        this.players[this.claimSeat].setChowChoice((this.players[this.claimSeat].candidateIndex + 1) % this.players[this.claimSeat].count);
                        break;
                    case Canvas.FIRE:
                        this.removeLastDiscard();
                        this.players[this.claimSeat].addMeld(this.players[this.claimSeat].candidates[this.players[this.claimSeat].candidateIndex]);
                        this.players[this.claimSeat].tileCount = 17;
                        this.players[this.claimSeat].sortTiles();
                        this.changeState(12);
                        this.players[this.claimSeat].drawMessage(0);
                        break;
                    default:
                        break;
                    }
                    break;
                case 23:
                    // Skips waiting: in step 2 the next score line comes after the next tick;
                    // elsewhere the timer is set to the limit, so the step ends on the next tick.
                    switch (this.stateStep) {
                    case 2:
                        this.scoreDelay = 1;
                        break;
                    default:
                        if (this.stateStep <= 4) {
                            this.stateTimer = stepLimits23[this.stateStep];
                        }
                        break;
                    }
                    break;
                case 24:
                    if (this.stateStep <= 4) {
                        this.stateTimer = stepLimits24[this.stateStep];
                    }
                    break;
                case 25:
                    // Only FIRE, and only in the two waiting steps 1 and 4, ends the wait early.
                    if (gameAction == Canvas.FIRE && (this.stateStep == 1 || this.stateStep == 4)) {
                        this.stateTimer = stepLimits25[this.stateStep];
                    }
                    break;
                case 99:
                    // State 99 ends once its timer reaches 3, so this makes the next tick move on.
                    this.stateTimer = 45;
                    break;
                case 100:
                    // State 100 leaves after the timer passes 60, so a key skips the logo on the
                    // next tick.
                    this.stateTimer = 60;
                    break;
                default:
                    break;
                }

            }
        }
    }

    /**
     * Only one layer is drawn per frame, in priority order scroll text, popup, menu, scene; the
     * help box is drawn over the scene.
     */
    public final void paint(Graphics g) {
        if (this.scrollText != null && this.scrollText.selected) {
            this.scrollText.paint(g);
        } else if (this.popup != null && this.popup.visible) {
            this.popup.paint(g);
        } else if (this.menuType != 0) {
            this.drawMenu(g);
        } else {
            g.setClip(0, 0, 176, 208);
            switch (this.state) {
            case 1:
                g.drawImage(this.coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.menuCursorImage, 52, 100 + 17 * this.mainMenuSelection, Graphics.TOP | Graphics.LEFT);
                break;
            case 2: {
                int x = 0;
                int y = 60;
                g.drawImage(this.avatarBackgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                int faceW = this.portraitImage.getWidth() / 6;
                int frameW = this.portraitFrameImage.getWidth();

                for (int i = 0; i < 6; ++i) {
                    if (i % 3 == 0) {
                        // Centres three portraits 20 px apart: with faceW 40, 3*60-20 is 160, so
                        // each row starts at x 8.
                        x = (176 - (3 * (20 + faceW) - 20)) / 2;
                    }

                    this.drawTileFace(g, i, x, y, true);
                    if (i == this.avatarSelection) {
                        g.setClip(x - (frameW - faceW) / 2, y - (frameW - faceW) / 2, this.portraitFrameImage.getWidth(), this.portraitFrameImage.getHeight());
                        g.drawImage(this.portraitFrameImage, x - (frameW - faceW) / 2, y - (frameW - faceW) / 2, Graphics.TOP | Graphics.LEFT);
                    }

                    x += 20 + faceW;
                    if (i % 3 == 2) {
                        y += 20 + this.portraitImage.getHeight();
                    }
                }
                break;
            }
            case 3: {
                g.drawImage(this.tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                int faceW = this.portraitImage.getWidth() / 6;
                int frameW = this.portraitFrameImage.getWidth();
                int x = (186 - (faceW + 10) * 4) / 2;

                for (int i = 0; i < 4; ++i) {
                    this.drawTileFace(g, this.players[i].avatar, x, 30, true);
                    if (this.players[i].avatar == this.avatarSelection) {
                        g.setClip(x - (frameW - faceW) / 2, 30 - (frameW - faceW) / 2, this.portraitFrameImage.getWidth(), this.portraitFrameImage.getHeight());
                        g.drawImage(this.portraitFrameImage, x - (frameW - faceW) / 2, 30 - (frameW - faceW) / 2, Graphics.TOP | Graphics.LEFT);
                    }

                    // A known wind shows its tile, 28 plus the wind; an unknown one uses the fixed
                    // cell chosen by layout 2.
                    if (this.seatWinds[i] >= 0) {
                        this.drawMeld(g, x + (faceW - tileHeights[2]) / 2, 30 + this.portraitImage.getHeight() + 10, 28 + this.seatWinds[i], 0, 1);
                    } else {
                        this.drawMeld(g, x + (faceW - tileHeights[2]) / 2, 30 + this.portraitImage.getHeight() + 10, 28, 2, 0);
                    }

                    x += faceW + 10;
                }

                // Dice appear from step 2, when updateState starts rolling them.
                if (this.stateStep >= 2) {
                    int diceX = (176 - 3 * (this.diceImage.getWidth() / 6)) / 2;

                    for (int i = 0; i < 3; ++i) {
                        this.drawTileBack(g, this.dice[i], diceX, 130);
                        diceX += this.diceImage.getWidth() / 6;
                    }
                }
                break;
            }
            case 4: {
                g.drawImage(this.tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                int faceW = this.portraitImage.getWidth() / 6;
                int faceH = this.portraitImage.getHeight();
                // Portraits sit at the screen edges: seat 0 bottom, 1 left, 2 top, 3 right.
                this.drawTileFace(g, this.players[0].avatar, (176 - faceW) / 2, 208 - faceH, true);
                this.drawTileFace(g, this.players[1].avatar, 0, (208 - faceH) / 2, true);
                this.drawTileFace(g, this.players[2].avatar, (176 - faceW) / 2, 0, true);
                this.drawTileFace(g, this.players[3].avatar, 176 - faceW, (208 - faceH) / 2, true);
                if (this.stateStep >= 1 && this.stateStep <= 3) {
                    int diceX = (176 - 3 * (this.diceImage.getWidth() / 6)) / 2;

                    for (int i = 0; i < 3; ++i) {
                        this.drawTileBack(g, this.dice[i], diceX, (208 - this.diceImage.getHeight()) / 2);
                        diceX += this.diceImage.getWidth() / 6;
                    }
                }

                // From step 4 each seat's wind tile is drawn inside its portrait, on the matching
                // sheet.
                if (this.stateStep >= 4) {
                    int x = 0;
                    int y = 0;

                    for (int seat = 0; seat < 4; ++seat) {
                        switch (seat) {
                        case 0:
                            x = (176 - tileHeights[seat * 2]) / 2;
                            y = 208 - (this.portraitImage.getHeight() + 10 + tileHeights[seat * 2 + 1]);
                            break;
                        case 1:
                            x = faceW + 10;
                            y = (208 - tileHeights[seat * 2 + 1]) / 2;
                            break;
                        case 2:
                            x = (176 - tileHeights[seat * 2]) / 2;
                            y = 10 + this.portraitImage.getHeight();
                            break;
                        case 3:
                            x = 176 - (faceW + 10 + tileHeights[seat * 2]);
                            y = (208 - tileHeights[seat * 2 + 1]) / 2;
                            break;
                        default:
                            break;
                        }

                        this.drawMeld(g, x, y, this.seatWinds[seat] + 28, seat, this.seatWinds[seat] >= 0 ? 1 : 2);
                    }
                }
                break;
            }
            case 5: {
                g.drawImage(this.tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                int x = (176 - 3 * (this.diceImage.getWidth() / 6)) / 2;

                for (int i = 0; i < 3; ++i) {
                    this.drawTileBack(g, this.dice[i], x, (208 - this.diceImage.getHeight()) / 2);
                    x += this.diceImage.getWidth() / 6;
                }
                break;
            }
            case 6:
            case 7:
            case 8:
                g.drawImage(this.tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.drawPlayers(g);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 20:
            case 21:
            case 22:
            // Play states redraw only what changed: after the first discard paint only the newest
            // discard, in step 2 at timer 0.
            case 23: {
                this.redrawRequested = false;
                if (this.fullRedraw) {
                    g.drawImage(this.tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    this.drawDiscards(g);
                    this.fullRedraw = this.redrawRequested;
                } else if (this.stateStep == 2 && this.stateTimer == 0) {
                    this.drawDiscard(g, this.discardCount - 1);
                }

                this.drawPlayers(g);
                int seat = 0;
                int mode = 0;
                // Chooses whose hand gets the overlay and in which mode: the discard cursor in 12,
                // the kong choice in 20, the chow choice in 21, else seat 0 with mode 0.
                switch (this.state) {
                case 12:
                    seat = this.currentSeat;
                    mode = 1;
                    break;
                case 20:
                    seat = this.currentSeat;
                    mode = 4;
                    break;
                case 21:
                    seat = this.claimSeat;
                    mode = 2;
                    break;
                default:
                    break;
                }

                this.players[seat].drawDiscards(g, mode);
                break;
            }
            case 24:
                g.setColor(255, 255, 255);
                g.fillRect(20, 28, 136, 150);
                g.setColor(0, 40, 121);
                g.drawRect(20, 28, 136, 150);
                g.setColor(74, 131, 198);
                g.drawRect(22, 30, 132, 146);
                g.setColor(64, 64, 64);
                g.setFont(this.smallFont);

                for (int i = 0; i < 4; ++i) {
                    // Rows are 37 px apart from y 46; balances are right-aligned at x 98, and
                    // payments, signed, at x 151 only in step 2.
                    int rowY = 46 + i * 37;
                    int faceH = this.portraitImage.getHeight() / 2;
                    this.drawTileFace(g, this.players[i].avatar, 25, rowY - faceH / 2, false);

                    String text = Integer.toString(this.players[i].balance);
                    // drawTileFace left a small clip, so the full screen is opened again before
                    // the text.
                    g.setClip(0, 0, 176, 208);
                    g.setColor(64, 64, 64);
                    g.drawString(text, 98 - this.smallFont.stringWidth(text), rowY - this.smallFontHeight / 2, Graphics.TOP | Graphics.LEFT);
                    if (this.stateStep == 2 && this.players[i].payment != 0) {
                        text = this.players[i].payment > 0 ? "+" : "";
                        text = text + Integer.toString(this.players[i].payment);
                        g.drawString(text, 151 - this.smallFont.stringWidth(text), rowY - this.smallFontHeight / 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
            case 25: {
                g.drawImage(this.tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Machine body and handle are frames of horizontal strips; the reel shows through
                // an 18x61 window 17 px right of and 10 px below the body's top left.
                int slotW = this.slotImage.getWidth() / 6;
                int handleW = this.slotHandleImage.getWidth() / 4;
                int slotH = this.slotImage.getHeight();
                int x = (176 - slotW) / 2;
                int y = (208 - slotH) / 2;
                g.setClip(x, y, slotW, slotH);
                g.drawImage(this.slotImage, x - slotW * this.slotFrame, y, Graphics.TOP | Graphics.LEFT);
                g.setClip(x + slotW, y, handleW, slotH);
                g.drawImage(this.slotHandleImage, x + slotW - handleW * this.handleFrame, y, Graphics.TOP | Graphics.LEFT);
                x += 17;
                y += 10;
                this.slotReelImage.getWidth();
                int reelH = this.slotReelImage.getHeight();
                g.setClip(x, y, 18, 61);
                g.drawImage(this.slotReelImage, x, y - this.reelOffset, Graphics.TOP | Graphics.LEFT);
                // the reel wraps around when it runs past the end of the image
                if (this.reelOffset + 61 > reelH) {
                    // With reel height 200 and offset 170, the first copy fills 30 px and a second
                    // copy starts 30 px down.
                    g.drawImage(this.slotReelImage, x, y + (reelH - this.reelOffset), Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case 99:
                // Drawn in full each frame while the no-winner message waits.
                g.drawImage(this.tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.drawDiscards(g);
                this.drawPlayers(g);
                break;
            case 100:
                g.drawImage(this.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
            }

            if (this.helpVisible) {
                this.drawMessageBox(g);
            }

        }
    }

    /**
     * Asks claimants in order; a seat with options but no choice gets the claim menu, and false is
     * returned so state 10 asks again on later ticks.
     */
    private final boolean claimDiscard() {
        while (this.claimIndex < 4) {
            if (this.players[this.claimOrder[this.claimIndex]].claimChoice < 0) {
                if (this.players[this.claimOrder[this.claimIndex]].callOptions != 0) {
                    this.setMenuFlags(this.players[this.claimOrder[this.claimIndex]].callOptions);
                    return false;
                }

                // A seat with no call options passes automatically.
                this.players[this.claimOrder[this.claimIndex]].claimChoice = 0;
            }

            this.claimIndex++;
        }

        this.claimIndex = 1;

        // Choices are 1, 2, 4 and 8, so the highest bit wins; on a tie the earlier position in
        // claimOrder keeps it.
        for (int i = 2; i < 4; i++) {
            if (this.players[this.claimOrder[i]].claimChoice > this.players[this.claimOrder[this.claimIndex]].claimChoice) {
                this.claimIndex = i;
            }
        }

        if (this.players[this.claimOrder[this.claimIndex]].claimChoice > 0) {
            this.claimSeat = this.claimOrder[this.claimIndex];
            this.changeState(15);
        } else {
            // Nobody claimed, so the next seat in turn order draws from the wall.
            this.currentSeat = this.prevSeatIndex(this.currentSeat);
            this.changeState(11); // player should pick tile
        }

        return true;
    }

    private final void finishClaim() {
        this.claimOrder[0] = this.currentSeat;

        // Fills the three seats after the discarder in turn order and lets each evaluate the last
        // discard.
        for (int i = 1; i < 4; i++) {
            this.claimOrder[i] = this.prevSeatIndex(this.claimOrder[i - 1]);
            this.players[this.claimOrder[i]].claimChoice = -1;
            this.players[this.claimOrder[i]].evaluateCall(this.discards[this.discardCount - 1]);
            // Bit 1 is cleared for positions 2 and 3, so only the seat right after the discarder
            // keeps it.
            if (i >= 2) {
                this.players[this.claimOrder[i]].callOptions &= ~1;
            }
        }

        this.claimIndex = 1;

        // order the claimants by their call flags, highest first
        boolean sorted = true;
        while (sorted) {
            sorted = false;
            for (int i = 1; i < 3; i++) {
                if (this.players[this.claimOrder[i]].callOptions < this.players[this.claimOrder[i + 1]].callOptions) {
                    int temp = this.claimOrder[i];
                    this.claimOrder[i] = this.claimOrder[i + 1];
                    this.claimOrder[i + 1] = temp;
                    sorted = true;
                }
            }
        }

        // Seats with closed set pick their meld kind here, after the order is final.
        for (int i = 1; i < 4; i++) {
            if (this.players[this.claimOrder[i]].closed) {
                this.players[this.claimOrder[i]].setMeldKind();
            }
        }
    }

    // Advances the current game state by one tick
    private final void updateState() {

        // A visible popup freezes the game: only its timer runs, and a timer of 0 waits for a key.
        if (this.popup != null && this.popup.visible) {
            if (this.popupTimer > 0) {
                --this.popupTimer;
                if (this.popupTimer <= 0) {
                    this.hideMessage();
                }
            }

            return;
        }

        // An open menu also freezes play until a choice closes it.
        if (this.menuType != 0) {
            return;
        }

        switch (this.state) {
        case 0:
            this.initLayout();
            this.changeState(100);
            break;
        case 2:
            ++this.stateTimer;
            break;
        case 3:
            // In step 2 the dice are rolled every tick as an animation; the last roll stands.
            if (this.stateStep == 2) {
                this.rollDice();
            }

            if (this.stateStep == 3) {
                // stepLimits3[3]/4 is 1, so each tick moves one seat back from eastSeat, giving
                // each unassigned seat a random wind nobody holds.
                int seat = (this.eastSeat + 4 - this.stateTimer / (stepLimits3[this.stateStep] / 4)) % 4;
                if (this.seatWinds[seat] < 0) {
                    boolean searching = true;

                    while (searching) {
                        int wind = this.randomInt(4);

                        int other;
                        for (other = 0; other < 4 && this.seatWinds[other] != wind; ++other) {
                            ;
                        }

                        if (other == 4) {
                            this.seatWinds[seat] = wind;
                            searching = false;
                        }
                    }
                }
            }

            ++this.stateTimer;
            if (this.stateTimer > stepLimits3[this.stateStep]) {
                this.stateTimer = 0;
                ++this.stateStep;
                if (this.stateStep == 3) {
                    // East from the dice: faces are value+1, and dice 2,4,5 give 3+5+6=14, 14%4=2,
                    // and (4-2)%4 makes seat 2 east.
                    this.eastSeat = 0;

                    for (int i = 0; i < 3; ++i) {
                        this.eastSeat += this.dice[i] + 1;
                    }

                    this.eastSeat = (4 - this.eastSeat % 4) % 4;
                    // Returns so this tick does not also check for the end of the state.
                    return;
                }

                if (this.stateStep > 4) {
                    int[] avatars = new int[4];

                    for (int i = 0; i < 4; ++i) {
                        avatars[i] = this.players[i].avatar;
                    }

                    // Moves portraits so each player sits at the seat given by its wind relative
                    // to seat 0's wind; the seat drawing wind 0 becomes east.
                    for (int i = 0; i < 4; ++i) {
                        int seat = (this.seatWinds[0] + 4 - this.seatWinds[i]) % 4;
                        this.players[seat].avatar = avatars[i];
                        if (this.seatWinds[i] == 0) {
                            this.eastSeat = seat;
                        }
                    }

                    this.changeState(4);
                }
            }
            break;
        case 4:
            if (this.stateStep == 2) {
                this.rollDice();
            }

            if (this.stateStep == 5) {
                // stepLimits4[5] is 4, so this is timer%4: one seat per tick, counted back from
                // firstDealer, gets wind (firstDealer-seat) mod 4, firstDealer getting 0.
                int seat = (this.firstDealer + 4 - this.stateTimer * 4 / stepLimits4[this.stateStep] % 4) % 4;
                this.seatWinds[seat] = (this.firstDealer + 4 - seat) % 4;
            }

            ++this.stateTimer;
            if (this.stateTimer > stepLimits4[this.stateStep]) {
                this.stateTimer = 0;
                ++this.stateStep;
                // The drawn winds are cleared before the second roll decides the first dealer.
                if (this.stateStep == 2) {
                    this.resetSeatWinds();
                    return;
                }

                if (this.stateStep == 5) {
                    int sum = 0;

                    for (int i = 0; i < 3; ++i) {
                        sum += this.dice[i];
                    }

                    // Counts (sum of raw dice - 1) % 4 seats back from east; dice 1,3,4 give 7%4=3
                    // steps.
                    --sum;
                    int steps = sum % 4;
                    this.firstDealer = this.eastSeat;

                    for (int i = 0; i < steps; ++i) {
                        this.firstDealer = this.prevSeatIndex(this.firstDealer);
                    }
                    break;
                }

                if (this.stateStep > 6) {
                    this.dealer = this.firstDealer;
                    this.changeState(5);
                    return;
                }
            }
            break;
        case 5:
            // Rolls every tick for 20 ticks as an animation, then picks the seat dealing starts
            // from with the same sum-1 rule, counted from the dealer.
            ++this.stateTimer;
            this.rollDice();
            if (this.stateTimer > 20) {
                int sum = 0;

                for (int i = 0; i < 3; ++i) {
                    sum += this.dice[i];
                }

                --sum;
                int steps = sum % 4;
                this.dealStartSeat = this.dealer;

                for (int i = 0; i < steps; ++i) {
                    this.dealStartSeat = this.prevSeatIndex(this.dealStartSeat);
                }

                this.changeState(6);
            } else {
                break;
            }
            // falls through into the dealing state
        case 6:
            ++this.stateTimer;
            if (this.stateTimer > stepLimits6[this.stateStep]) {
                this.stateTimer = 0;
                if (this.stateStep == 1) {
                    // dealRound builds every hand and the wall; its loop repeats until it reports
                    // success.
                    while (!this.dealRound()) {
                    }
                }

                if (this.stateStep == 2) {
                    this.stateTimer = 0;
                    // Deal animation: the current seat reveals four tiles and play moves on, until
                    // seats reach 16; the dealer then reveals a 17th and the step ends.
                    if (this.players[this.currentSeat].tileCount >= 17) {
                        ++this.stateStep;
                    } else if (this.players[this.currentSeat].tileCount >= 16) {
                        this.players[this.currentSeat].setTileMarks(2, 16, 1);
                        this.players[this.currentSeat].tileCount++;
                    } else {
                        this.players[this.currentSeat].setTileMarks(2, this.players[this.currentSeat].tileCount, 4);
                        this.players[this.currentSeat].tileCount += 4;
                        this.currentSeat = this.prevSeat(this.currentSeat);
                    }
                } else {
                    ++this.stateStep;
                }

                if (this.stateStep == 3) {
                    // All hands get markTile(0) once the deal is shown.
                    for (int i = 0; i < 4; ++i) {
                        this.players[i].markTile(0);
                    }
                }

                if (this.stateStep > 4) {
                    this.changeState(7);
                    return;
                }
            }
            break;
        case 7:
            ++this.stateTimer;
            if (this.stateTimer > stepLimits7[this.stateStep]) {
                this.stateTimer = 0;
                ++this.stateStep;
                // Step 1 highlights every bonus tile, suitStart 35 or more; with none, the state
                // skips straight to its end.
                if (this.stateStep == 1) {
                    boolean found = false;

                    for (int seat = 0; seat < 4; ++seat) {
                        for (int pos = 0; pos < this.players[seat].tileCount; ++pos) {
                            if (PlayerHand.suitStart(this.players[seat].tiles[pos]) >= 35) {
                                this.players[seat].setTileMarks(2, pos, 1);
                                found = true;
                            }
                        }
                    }

                    if (!found) {
                        this.stateStep = 3;
                        return;
                    }
                    break;
                }

                // Step 2 replaces each bonus tile and clears the marks.
                if (this.stateStep == 2) {
                    for (int seat = 0; seat < 4; ++seat) {
                        for (seat = 0; seat < 4; ++seat) {
                            for (int pos = 0; pos < this.players[seat].tileCount; ++pos) {
                                if (PlayerHand.suitStart(this.players[seat].tiles[pos]) >= 35) {
                                    this.players[seat].replaceBonusTile(pos);
                                }
                            }

                            this.players[seat].setTileMarks(0, 0, this.players[seat].tileCount);
                        }
                    }
                    break;
                }

                // Back to step 0, so the new tiles are checked again until no bonus tile remains.
                if (this.stateStep == 3) {
                    this.stateStep = 0;
                    return;
                }

                if (this.stateStep > 3) {
                    this.changeState(8);
                    return;
                }
            }
            break;
        case 8:
            ++this.stateTimer;
            if (this.stateTimer > stepLimits8[this.stateStep]) {
                this.stateTimer = 0;
                ++this.stateStep;
                // Step 1 highlights and sorts the hands of seats with lockTurn below 0, and sorts
                // the others; step 2 clears those highlights.
                if (this.stateStep == 1) {
                    for (int i = 0; i < 4; ++i) {
                        if (this.players[i].lockTurn < 0) {
                            this.players[i].setTileMarks(2, 0, this.players[i].tileCount);
                        }

                        this.players[i].sortTiles();
                    }
                    break;
                }

                if (this.stateStep == 2) {
                    for (int i = 0; i < 4; ++i) {
                        if (this.players[i].lockTurn < 0) {
                            this.players[i].setTileMarks(0, 0, this.players[i].tileCount);
                        }
                    }
                    break;
                }

                if (this.stateStep > 3) {
                    // Seats with closed set go to state 13, where chooseDiscard acts at once; the
                    // others wait for keys in state 12.
                    this.changeState(this.players[this.currentSeat].closed ? 13 : 12);
                    return;
                }
            }
            break;
        case 9:
            ++this.stateTimer;
            if (this.stateTimer > stepLimits9[this.stateStep]) {
                this.stateTimer = 0;
                ++this.stateStep;
                // Step 1 throws the chosen tile and step 2 calls drawTile and counts the turn;
                // after step 3 the other seats are asked about the discard.
                if (this.stateStep == 1) {
                    this.players[this.currentSeat].discardTile();
                    return;
                }

                if (this.stateStep == 2) {
                    this.players[this.currentSeat].drawTile();
                    ++this.turnCount;
                    return;
                }

                if (this.stateStep > 3) {
                    this.finishClaim();
                    this.changeState(10);
                    return;
                }
            }
            break;
        case 10:
            // Runs every tick until the claim is settled; claimDiscard itself changes the state.
            this.claimDiscard();
            return;
        case 11:
            ++this.stateTimer;
            if (this.stateTimer > stepLimits11[this.stateStep]) {
                this.stateTimer = 0;
                ++this.stateStep;
                switch (this.stateStep) {
                case 1: {
                    this.players[this.currentSeat].pickIndex = -1;
                    int tile = -1;
                    int tries = 3;
                    // flag 1 steers the draw towards tiles the hand can use
                    if ((this.players[this.currentSeat].flags & 1) != 0) {
                        if (this.players[this.currentSeat].winCount > 0) {
                            // randomInt(100) <= 90 holds for 91 of the 100 values; up to three
                            // tries pull a random tile the hand waits on.
                            if (this.randomInt(100) <= 90) {
                                while (tries-- > 0 && tile == -1) {
                                    tile = this.findTileIndex(this.players[this.currentSeat].winTiles[this.randomInt(this.players[this.currentSeat].winCount)]);
                                }
                            }
                        } else {
                            this.players[this.currentSeat].fillTileFlags(this.tileFlags);
                            if (this.randomInt(100) <= 90) {
                                // Scans flagged tiles from a random start 0 to 33, wrapping after
                                // 34 back to 1, for at most 34 tries.
                                int candidate = this.randomInt(34);
                                tries = 34;
                                while (tries-- > 0 && tile == -1) {
                                    if ((this.tileFlags[candidate] & 1) != 0) {
                                        tile = this.findTileIndex(candidate);
                                    }

                                    if (++candidate >= 35) {
                                        candidate = 1;
                                    }
                                }
                            }
                        }
                    }

                    // flag 2 steers the draw away from tiles the hand can use
                    if ((this.players[this.currentSeat].flags & 2) != 0) {
                        if (this.players[this.currentSeat].winCount > 0) {
                            // Draws random tiles and, 91 times in 100, puts a winning one back at
                            // the end of the wall; at most three draws.
                            while (tries-- > 0 && tile == -1 && (tile = this.takeTile(-1)) != -1) {
                                if (this.players[this.currentSeat].isWinTile(tile) && this.randomInt(100) <= 90) {
                                    this.addTile(tile);
                                    tile = -1;
                                }
                            }
                        } else {
                            this.players[this.currentSeat].fillTileFlags(this.tileFlags);

                            while (tries-- > 0 && tile == -1 && (tile = this.takeTile(-1)) != -1) {
                                if ((this.tileFlags[tile] & 1) != 0 && this.randomInt(100) <= 90) {
                                    this.addTile(tile);
                                    tile = -1;
                                    // After a rejected useful tile, looks for an unflagged tile
                                    // from a random start instead.
                                    int candidate = this.randomInt(34);
                                    tries = 34;

                                    while (tries-- > 0 && tile == -1) {
                                        if ((this.tileFlags[candidate] & 1) == 0) {
                                            tile = this.findTileIndex(candidate);
                                        }

                                        if (++candidate >= 35) {
                                            candidate = 1;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // With no steered tile a plain random draw is made; an empty wall ends the
                    // hand with no winner through state 99.
                    int picked = tile == -1 ? this.takeTile(-1) : tile;
                    ++this.pickCount;
                    if (picked == -1) {
                        System.out.println("GS_NOWINNER,pick=" + this.pickCount);
                        this.showText("流局", 45);
                        this.changeState(99);
                        break;
                    }

                    // The drawn tile always goes to slot 16, making 17 tiles, and is highlighted.
                    this.players[this.currentSeat].tiles[16] = picked;
                    this.players[this.currentSeat].tileCount = 17;
                    this.players[this.currentSeat].setTileMarks(2, 16, 1);
                    break;
                }
                case 2:
                    this.players[this.currentSeat].setTileMarks(0, 16, 1);
                    break;
                case 3:
                    // A bonus tile is moved to the shown tiles and the hand drops to 16; otherwise
                    // step 4 is skipped.
                    if (PlayerHand.suitStart(this.players[this.currentSeat].tiles[16]) >= 35) {
                        this.players[this.currentSeat].addShownTile(this.players[this.currentSeat].tiles[16]);
                        this.players[this.currentSeat].tiles[16] = -1;
                        this.players[this.currentSeat].tileCount = 16;
                        this.flowerDrawn = true;
                    } else {
                        this.stateStep = 4;
                        this.flowerDrawn = false;
                    }
                    break;
                case 4:
                    if (this.flowerDrawn) {
                        // After a bonus tile, the state starts over so a replacement is drawn.
                        this.stateStep = 0;
                    }
                    break;
                default:
                    break;
                }

                if (this.stateStep > 4) {
                    boolean declared = false;

                    int winResult;
                    if ((winResult = this.players[this.currentSeat].tryWin(0)) != 0) {
                        // A closed seat declares at once; otherwise the own-turn menu opens over
                        // state 12, which is still entered below.
                        if (this.players[this.currentSeat].closed) {
                            this.winner = this.currentSeat;
                            this.changeState(22);
                            this.players[this.currentSeat].drawMessage(winResult == 1 ? 4 : 3);
                            declared = true;
                        } else {
                            this.setEndMenu();
                        }
                    }

                    if (!declared) {
                        this.changeState(this.players[this.currentSeat].closed ? 13 : 12);
                        return;
                    }
                }
            }
            break;
        case 12:
            return;
        case 13:
            this.players[this.currentSeat].chooseDiscard();
            this.changeState(9);
            return;
        case 15:
            ++this.stateTimer;
            if (this.stateTimer > stepLimits15[this.stateStep]) {
                this.stateTimer = 0;
                ++this.stateStep;
                switch (this.stateStep) {
                case 1:
                    // Puts the claimed discard into the claimant's slot 16.
                    this.players[this.claimSeat].tiles[16] = this.discards[this.discardCount - 1];
                    break;
                case 2:
                    // Action 0 takes the discard off the pile into a 17-tile hand; action 1 shows
                    // no text here because state 21 lets the player choose.
                    this.claimAction = this.players[this.claimSeat].chooseAction();
                    if (this.claimAction == 0) {
                        this.removeLastDiscard();
                        this.players[this.claimSeat].tileCount = 17;
                    }

                    if (this.claimAction != 1) {
                        this.players[this.claimSeat].drawActionText();
                    }
                    break;
                default:
                    break;
                }

                if (this.stateStep > 3) {
                    // 0 goes on to discard, 1 to the chow choice, 2 to a wall draw; 3 goes to
                    // state 22 with currentSeat still the discarder, which marks a win off a
                    // discard.
                    switch (this.claimAction) {
                    case 0:
                        this.currentSeat = this.claimSeat;
                        this.changeState(this.players[this.currentSeat].closed ? 13 : 12);
                        break;
                    case 1:
                        this.currentSeat = this.claimSeat;
                        this.changeState(21);
                        break;
                    case 2:
                        this.currentSeat = this.claimSeat;
                        this.changeState(11);
                        break;
                    case 3:
                        this.changeState(22);
                        break;
                    default:
                        break;
                    }
                    return;
                }
            }
            break;
        case 22:
            ++this.stateTimer;
            if (this.stateTimer > stepLimits22[this.stateStep]) {
                this.stateTimer = 0;
                ++this.stateStep;
                switch (this.stateStep) {
                case 1:
                    // On a self-drawn win the hand is already 17, and the timer is set to the
                    // limit so the step ends on the next tick.
                    if (this.winner != this.currentSeat) {
                        this.players[this.winner].markTile(1);
                    } else {
                        this.players[this.winner].tileCount = 17;
                        this.stateTimer = stepLimits22[this.stateStep];
                    }
                    break;
                case 2:
                    if (this.winner != this.currentSeat) {
                        // A win off a discard takes that tile off the pile.
                        this.removeLastDiscard();
                    }

                    this.players[this.winner].markTile(1);
                    break;
                default:
                    break;
                }

                if (this.stateStep > 3) {
                    this.players[this.winner].tileCount = 17;
                    this.changeState(23);
                    return;
                }
            }
            break;
        case 23: {
            ++this.stateTimer;
            // Waits until the step limit passes; in step 2 it also moves on once the timer passes
            // scoreDelay, which a key press lowers to 1.
            if (this.stateTimer <= stepLimits23[this.stateStep] && (this.stateStep != 2 || this.stateTimer <= this.scoreDelay)) {
                break;
            }

            boolean searching = true;
            this.stateTimer = 0;
            ++this.stateStep;
            switch (this.stateStep) {
            case 1:
                this.players[this.winner].tryFinishMeld();
                // Opens the 136x150 list area at 20,28, the same box the payment table uses.
                this.scrollText = this.openScroll(this.scrollText, 1, null, 20, 28, 136, 150);
                this.scoreDelay = stepLimits23[2];
                this.fanIndex = 0;
                this.totalFan = 0;
                break;
            case 2:
                this.scrollText.selected = true;

                // list the next scoring item, one per step
                while (this.fanIndex < 33 && searching) {
                    if (this.players[this.winner].scores[this.fanIndex] != 0) {
                        String name;
                        // Index 31 with a running dealer streak gets a label built from dealTime
                        // instead of the name in fanNames.
                        if (this.fanIndex == 31 && this.dealTime > 0) {
                            String streak = "连";
                            streak = streak + Integer.toString(this.dealTime);
                            streak = streak + "拉";
                            name = streak + Integer.toString(this.dealTime);
                        } else {
                            name = fanNames[this.fanIndex];
                        }

                        String line = name + '\t';
                        line = line + Integer.toString(this.players[this.winner].scores[this.fanIndex]);
                        line = line + "台";
                        // Stepping back keeps the state in step 2, so each tick of the delay adds
                        // one line.
                        --this.stateStep;
                        this.scrollText.appendAndScroll(line);
                        this.totalFan += this.players[this.winner].scores[this.fanIndex];
                        searching = false;
                    }

                    ++this.fanIndex;
                }

                // Once every index is checked the total line is added and the step goes on, after
                // which the list is held for 200 ticks.
                if (this.fanIndex == 33 && searching) {
                    String total = "总计\t" + Integer.toString(this.totalFan) + "台";
                    this.scrollText.appendAndScroll(total);
                }
                break;
            default:
                break;
            }

            if (this.stateStep > 4) {
                this.changeState(24);
                return;
            }
            break;
        }
        case 24:
            ++this.stateTimer;
            if (this.stateTimer > stepLimits24[this.stateStep]) {
                this.stateTimer = 0;
                ++this.stateStep;
                switch (this.stateStep) {
                case 2: {
                    int seat = this.winner;
                    this.players[this.winner].payment = 0;

                    for (int i = 0; i < 3; ++i) {
                        boolean pays;
                        // Visits the three other seats from the winner via prevSeatIndex. The
                        // discarder always pays. On a self-drawn win everyone pays, unless
                        // scores[12] is set, in which case only the seat with one bonus tile pays.
                        if ((seat = this.prevSeatIndex(seat)) == this.currentSeat) {
                            pays = true;
                        } else if (this.winner == this.currentSeat) {
                            if (this.players[this.winner].scores[12] > 0) {
                                pays = this.players[seat].shownCount == 1;
                            } else {
                                pays = true;
                            }
                        } else {
                            pays = false;
                        }

                        if (pays) {
                            this.players[seat].setPayment(this.totalFan);
                        } else {
                            this.players[seat].payment = 0;
                        }

                        // The winner's payment ends up as minus the sum of the three others.
                        this.players[this.winner].payment -= this.players[seat].payment;
                    }
                    break;
                }
                case 3: {
                    int seat = this.winner;

                    // Four steps from the winner visit all seats, the winner last, and apply each
                    // payment.
                    for (int i = 0; i < 4; ++i) {
                        seat = this.prevSeatIndex(seat);
                        this.players[seat].balance += this.players[seat].payment;
                    }
                    break;
                }
                default:
                    break;
                }

                if (this.stateStep > 4) {
                    this.advanceDealTurn();
                    return;
                }
            }
            break;
        case 25:
            // bonus slot machine
            if (this.reelTick >= this.reelDelay) {
                // The reel moves reelSpeed pixels per tick, but only once reelTick has reached
                // reelDelay.
                this.reelOffset += this.reelSpeed;
            }

            if (this.reelOffset >= this.slotReelImage.getHeight()) {
                this.reelOffset = 0;
            }

            switch (this.stateStep) {
            case 2:
                // Handle pull over 14 ticks: the frame runs 0 to 3, then 7 minus the value brings
                // it back; timer 10 gives 5, so frame 2.
                this.handleFrame = this.stateTimer * 7 / stepLimits25[this.stateStep];
                if (this.handleFrame >= 4) {
                    this.handleFrame = 7 - this.handleFrame;
                }
                break;
            case 3:
                // Spin-up: each move advances the body frame; reelDelay drops from 6 to 0, then 10
                // more moves, then the speed rises to 10 and the reel spins at full speed.
                ++this.reelTick;
                if (this.reelTick > this.reelDelay) {
                    this.slotFrame = (this.slotFrame + 1) % 6;
                    this.reelTick = 0;
                    if (this.reelDelay > 0) {
                        --this.reelDelay;
                        return;
                    }

                    if (this.reelCountdown > 0) {
                        --this.reelCountdown;
                        return;
                    }

                    if (this.reelSpeed < 10) {
                        ++this.reelSpeed;
                        return;
                    }

                    this.stateStep = 4;
                    this.stateTimer = 0;
                }
                return;
            case 4:
                this.slotFrame = (this.slotFrame + 1) % 6;
                this.reelTick = 0;
                break;
            case 5:
                ++this.reelTick;
                if (this.reelTick > this.reelDelay) {
                    this.reelTick = 0;
                    this.slotFrame = (this.slotFrame + 1) % 6;
                    // Slowing down: speed falls to 1, 10 moves pass, then delay grows once a
                    // symbol edge is 6 px away, stopping when delay is 6 and a symbol is aligned.
                    int symbolH = this.slotReelImage.getHeight() / 4;
                    if (this.reelSpeed == 1) {
                        if (this.reelCountdown > 0) {
                            --this.reelCountdown;
                        } else {
                            if (this.reelSlowing) {
                                ++this.reelDelay;
                            }

                            if (symbolH - this.reelOffset % symbolH == 6) {
                                this.reelSlowing = true;
                            }

                            if (this.reelDelay >= 6 && this.reelOffset % symbolH == 0) {
                                this.stateStep = 6;
                                this.stateTimer = 0;
                                this.reelSpeed = 0;
                            }
                        }
                    }

                    if (this.reelSpeed > 1) {
                        --this.reelSpeed;
                    }
                }
                return;
            default:
                break;
            }

            ++this.stateTimer;
            if (this.stateTimer > stepLimits25[this.stateStep]) {
                this.stateTimer = 0;
                ++this.stateStep;
                switch (this.stateStep) {
                case 1:
                    this.reelOffset = 0;
                    this.slotResult = 0;
                    this.reelSpeed = 1;
                    this.reelDelay = 6;
                    this.reelTick = 0;
                    this.slotFrame = 0;
                    this.handleFrame = 0;
                    break;
                case 3:
                    this.reelCountdown = 10;
                    break;
                case 5:
                    this.reelSlowing = false;
                    this.reelCountdown = 10;
                    break;
                default:
                    break;
                }

                if (this.stateStep > 6) {
                    // Symbol under the window, one of four equal bands: an offset of two bands
                    // gives (2+1)%4=3, so flag 8.
                    this.slotResult = (this.reelOffset / (this.slotReelImage.getHeight() / 4) + 1) % 4;
                    // Seat 0 gets one luck flag and cooldown 3; flags 1 and 2 steer its draws in
                    // state 11.
                    this.players[0].cooldown = 3;
                    switch (this.slotResult) {
                    case 0:
                        this.players[0].flags = 1;
                        break;
                    case 1:
                        this.players[0].flags = 2;
                        break;
                    case 2:
                        this.players[0].flags = 4;
                        break;
                    case 3:
                        this.players[0].flags = 8;
                        break;
                    default:
                        break;
                    }

                    this.showText("得到" + luckNames[this.slotResult], 30);
                    this.changeState(5);
                    return;
                }
            }
            break;
        case 99:
            ++this.stateTimer;
            // Waits 3 ticks after the no-winner message, then passes the deal as for any hand the
            // dealer did not win.
            if (this.stateTimer >= 3) {
                this.advanceDealTurn();
                return;
            }
            break;
        case 100:
            ++this.stateTimer;
            if (this.stateTimer > 60) {
                this.changeState(1);
                return;
            }
            break;
        default:
            break;
        }

    }

    /**
     * Repaint and update run under the canvas lock, so key handlers marked synchronized never run
     * in the middle of a tick.
     */
    public final void run() {
        Thread current = Thread.currentThread();

        while (current == this.thread && !this.exitRequested) {
            try {
                long start = System.currentTimeMillis();
                if (!this.paused) {
                    synchronized (this) {
                        this.repaint();
                        super.serviceRepaints();
                        this.updateState();
                    }
                }

                long elapsed;
                // Sleeps the rest of a 50 ms frame but at least 20 ms, and not at all when the
                // tick took 50 ms or more.
                if ((elapsed = System.currentTimeMillis() - start) < 50L) {
                    int delay;
                    if ((delay = 50 - (int) elapsed) < 20) {
                        delay = 20;
                    }

                    Thread.sleep(delay);
                }
            } catch (Exception ex) {
                ;
            }
        }

        this.thread = null;
        ((MIDlet) this.midlet).notifyDestroyed();
    }

    private final void changeState(int newState) {
        // Re-entering the current state does nothing, so its counters are not reset.
        if (this.state == newState) {
            return;
        }

        this.stateStep = 0;
        this.stateTimer = 0;
        switch (this.state) {
        case 23:
            this.scrollText = this.closeScroll(this.scrollText);
            break;
        // Slot images are dropped on leaving state 25 and loaded again on entering it.
        case 25:
            this.slotImage = null;
            this.slotHandleImage = null;
            break;
        default:
            break;
        }

        try {
            switch (newState) {
            case 1:
                this.stateTimer = 0;
                this.aboutForm = null;
                break;
            case 2:
                this.stateTimer = 0;
                break;
            case 3:
                this.stateStep = 0;

                for (int i = 0; i < 3; ++i) {
                    this.dice[i] = 0;
                }
                break;
            case 4:
                this.stateStep = 0;

                for (int i = 0; i < 3; ++i) {
                    this.dice[i] = 0;
                }
                break;
            case 12:
                // The cursor starts on slot 16, the tile just drawn.
                this.cursor[0] = 16;
                break;
            case 25:
                this.slotImage = Image.createImage("/s");
                this.slotHandleImage = Image.createImage("/sh");
                break;
            default:
                break;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString() + " in ChangeState");
        }

        // Set last, so the exit actions above still see the old state.
        this.state = newState;
    }

    private final void openSaveForm() {
        // Pausing stops ticks and repaints while the form is shown in place of the canvas.
        this.paused = true;
        this.aboutForm = new AboutForm("\ufffd\ufffd\ufffd\ufffd", true);
        this.aboutForm.gameScreen = this;
        this.aboutForm.midlet = this.midlet;
        Display.getDisplay(this.midlet).setCurrent(this.aboutForm);
    }

    /**
     * Big-endian: 256 is stored as bytes 0, 0, 1, 0.
     */
    public static final void writeInt(int value, byte[] buffer, int pos) {
        buffer[pos] = (byte) (value >>> 24);
        buffer[pos + 1] = (byte) (value >> 16 & 255);
        buffer[pos + 2] = (byte) (value >> 8 & 255);
        buffer[pos + 3] = (byte) (value & 255);
    }

    public static final int readInt(byte[] buffer, int offset) {
        // Each byte is masked with 255 so negative bytes do not sign-extend into the higher bits.
        int value = (buffer[offset] & 255) << 24 | (buffer[offset + 1] & 255) << 16 | (buffer[offset + 2] & 255) << 8 | buffer[offset + 3] & 255;
        return value;
    }

    /**
     * Layout: version 256, roundCount, gameNumber, dealer, dealTime, firstDealer (24 bytes), then
     * each seat's writeState bytes, in a 500-byte buffer.
     */
    private final boolean saveGame() {
        byte[] buffer = new byte[500];
        int pos = 0;
        writeInt(256, buffer, pos);
        pos += 4;
        writeInt(this.roundCount, buffer, pos);
        pos += 4;
        writeInt(this.gameNumber, buffer, pos);
        pos += 4;
        writeInt(this.dealer, buffer, pos);
        pos += 4;
        writeInt(this.dealTime, buffer, pos);
        pos += 4;
        writeInt(this.firstDealer, buffer, pos);
        pos += 4;

        for (int i = 0; i < 4; ++i) {
            pos += this.players[i].writeState(buffer, pos);
        }

        boolean ok = true;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("savegame", true);
        } catch (Exception ex) {
            ok = false;
        }

        if (ok) {
            try {
                try {
                    // Record 1 is overwritten; if that fails, as in a store with no record yet,
                    // the data is added as a new record.
                    store.setRecord(1, buffer, 0, pos);
                } catch (Exception ex) {
                    store.addRecord(buffer, 0, pos);
                }
            } catch (Exception ex) {
                ok = false;
            }
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
                ok = false;
            }
        }

        return ok;
    }

    private final boolean loadGame() {
        boolean ok = true;
        RecordStore store = null;
        byte[] buffer = null;

        try {
            // Opening with create true makes an empty store when none exists, and getRecord(1)
            // then fails.
            store = RecordStore.openRecordStore("savegame", true);
            System.out.println("Loading1...");
            buffer = store.getRecord(1);
        } catch (Exception ex) {
            ok = false;
        }

        // Closed whether or not record 1 could be read; a store that failed to open is null.
        try {
            store.closeRecordStore();
        } catch (Exception ex) {
            ;
        }

        if (ok) {
            int pos = 0;
            int version = readInt(buffer, pos);
            pos += 4;
            // Fields are read only when the leading version is 256, in the same order saveGame
            // writes them.
            if (version == 256) {
                this.roundCount = readInt(buffer, pos);
                pos += 4;
                this.gameNumber = readInt(buffer, pos);
                pos += 4;
                this.dealer = readInt(buffer, pos);
                pos += 4;
                this.dealTime = readInt(buffer, pos);
                pos += 4;
                this.firstDealer = readInt(buffer, pos);
                pos += 4;
                System.out.println("Loading2...");

                for (int i = 0; i < 4; ++i) {
                    pos += this.players[i].readState(buffer, pos);
                }
            }
        }

        return ok;
    }

    /**
     * Box width fits the widest item in largeFont and sits at the bottom: 3 items of height 20
     * give top = 208-60-8 = 140.
     */
    public final void drawMessageBox(Graphics g) {
        g.setClip(0, 0, 176, 208);
        int maxWidth = 0;
        int i = 0;

        try {
            for (; i < GameConstants.menuItems[this.helpType].length; ++i) {
                int width = this.largeFont.stringWidth(GameConstants.menuItems[this.helpType][i]);
                if (maxWidth < width) {
                    maxWidth = width;
                }
            }

            int top = 208 - GameConstants.menuItems[this.helpType].length * this.largeFontHeight - 8;
            int boxW = maxWidth + 2;
            g.setColor(172, 187, 213);
            g.drawRect(3, top - 2, boxW + 1, GameConstants.menuItems[this.helpType].length * this.largeFontHeight + 3);
            g.setColor(227, 238, 255);
            g.fillRect(4, top - 1, boxW, GameConstants.menuItems[this.helpType].length * this.largeFontHeight + 2);
            g.setColor(172, 187, 213);
            // Highlights the selected row before the text is drawn over it.
            g.fillRect(5, top + this.helpSelection * this.largeFontHeight, boxW - 2, this.largeFontHeight);
            g.setColor(64, 64, 64);
            g.setFont(this.largeFont);

            for (int line = 0; line < GameConstants.menuItems[this.helpType].length; ++line) {
                g.drawString(GameConstants.menuItems[this.helpType][line], 4 + (boxW + 2) / 2, top + line * this.largeFontHeight, Graphics.TOP | Graphics.HCENTER);
            }

        } catch (Exception ex) {
            ;
        }
    }

    public final void showHelp(int type) {
        this.helpType = type;
        this.helpVisible = true;
        this.helpSelection = 0;
    }

    public final void hideHelp() {
        this.helpVisible = false;
        this.redrawRequested = true;
        this.fullRedraw = true;
    }

    /**
     * SOFTKEY2 closes help; UP and DOWN wrap the selection; FIRE or SOFTKEY1 closes it and acts on
     * the item.
     */
    public final void handleHelpKey(int keyCode) {
        int gameAction = super.getGameAction(keyCode);
        switch (keyCode) {
        case FullCanvas.KEY_SOFTKEY2:
            this.hideHelp();
            break;
        default:
            break;
        }

        switch (gameAction) {
        case Canvas.UP:
            --this.helpSelection;
            if (this.helpSelection < 0) {
                this.helpSelection = GameConstants.menuItems[this.helpType].length - 1;
            }
            break;
        case Canvas.DOWN:
            ++this.helpSelection;
            if (this.helpSelection > GameConstants.menuItems[this.helpType].length - 1) {
                this.helpSelection = 0;
            }
            break;
        default:
            break;
        }

        if (gameAction == Canvas.FIRE || keyCode == FullCanvas.KEY_SOFTKEY1) {
            this.hideHelp();
            switch (this.helpType) {
            case 0:
                // In help type 0, item 1 returns to the main menu state.
                switch (this.helpSelection) {
                case 1:
                    this.changeState(1);
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        }
    }
}
