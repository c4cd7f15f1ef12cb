/*
 * Keeps one seat's mahjong hand and makes its choices: it builds a target hand, reacts to offered
 * tiles, picks discards, tests for a complete or waiting hand, scores it and draws it. hand has 14
 * slots: the first meldCount*3 hold declared melds at three tiles each, and slot 13 holds the
 * drawn or offered tile. setHandType, updateLimits and tryBuildHand choose target groups and place
 * their tiles into startHand through canvas.tryMeld. rebuildHand turns that into the real hand,
 * and evaluateHand compares hand with the groups to fill waitTiles (discard candidates) and
 * winTiles. A discard runs chooseDiscard, commitDiscard, then advanceTurn, and an offered tile
 * runs evaluateDiscard, updateHookBits, then executeTurn. workHand, scratchHand and the segment
 * arrays are shared scratch buffers, so evaluateHand, matchHand, checkSetsOnly and scoreHand
 * overwrite one another's contents.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Player2 implements Renderable {

    /**
     * Per target group, set by evaluateHand when a declared meld or held tiles already supply that
     * group.
     */
    public boolean groupMatched[];
    public boolean segmentFlags[];
    public MahjongCanvas canvas;
    /**
     * Up to five candidate tiles for a claim, filled by collectQuads or collectSequences; only the
     * first hintCount entries are valid.
     */
    public int hintTiles[];
    /**
     * Scoring counters filled by scoreHand; index 41 is set only when every other entry is zero.
     */
    public short featureCounts[];
    /**
     * In normal mode, needed tiles already held; in special mode, held tiles that match the target
     * list.
     */
    public short takenTiles[];
    /**
     * Tiles a target group still lacks (normal mode), held tiles outside the target list (special
     * mode), or tiles given up by rebuildHand.
     */
    public short discardTiles[];
    /**
     * Five target groups with slot 4 as the pair; groupNext and groupExtra are the lower and upper
     * bound of the group's start tile for fillGroup.
     */
    public short groupTile[];
    public short groupExtra[];
    public short groupNext[];
    public short groupKind[];
    /**
     * The 14 tiles reserved by tryBuildHand, copied into hand by rebuildHand.
     */
    public short startHand[];
    public short hand[];
    /**
     * Draw style per hand slot, passed to drawSeatTile; resetRound sets 3 and commitDiscard marks
     * the discarded slot with 3.
     */
    public short tileWeights[];
    public short segmentCounts[];
    public short segmentStart[];
    /**
     * Copy of groupMatched kept while evaluateDiscard test-matches an offered tile.
     */
    public boolean savedGroupMatched[];
    public short scratchHand[];
    /**
     * Decomposition recorded by matchHand in mode 1: sets in slots 0 to 3 counted by pendingCount,
     * the pair always in slot 4.
     */
    public short pendingTiles[];
    public short pendingKinds[];
    public short workHand[];
    public short tryHand[];
    /**
     * Five meld slots: 0 to meldCount-1 are declared, and applyOpenMelds fills the rest with slot
     * 4 as the pair. Kind 1 is a chow rising by one, 2 a pung, 3 and 4 four-of-a-kind, and 5 a
     * pair.
     */
    public short meldTiles[];
    public short meldKinds[];
    /**
     * Six counters indexed like chooseAction's results; a nonzero entry blocks actions 0, 1, 2 and
     * 5 and makes paintFlags draw that column.
     */
    public byte drawCounters[];
    /**
     * Tiles no target group uses, targetCount of them, from which discards are picked.
     */
    public short waitTiles[];
    /**
     * Explicit 14-tile target for the special types 6, 9 and 27.
     */
    public short targetTiles[];
    /**
     * Tiles that would complete the hand, winCount of them, at most 13.
     */
    public short winTiles[];
    /**
     * Selects target-group-driven claims in evaluateDiscard and executeTurn and time-based limits
     * in updateLimits.
     */
    public boolean easyMode;
    /**
     * Set after a claimed chow or pung; scoreHand's self-draw test needs it false.
     */
    public boolean discardLocked;
    public boolean turnDone;
    public boolean hasPendingWin;
    public boolean waitingOnReply;
    /**
     * True for hand types 6, 9 and 27, which use targetTiles instead of groups.
     */
    public boolean specialMode;
    public int selectedTile;
    public int phaseTimer;
    /**
     * Claim bits from evaluateDiscard: 8 completes the hand, 4 three copies held, 2 two copies, 1
     * a chow fits.
     */
    public int lastFlags;
    public int turnCount;
    public int hookBits;
    /**
     * Target group picked by evaluateDiscard in easyMode for executeTurn to claim.
     */
    public int focusIndex;
    public int animState;
    public int levelIndex;
    public int animTicks;
    public int drawX;
    public int drawY;
    public int seat;
    public int totalTime;
    /**
     * Turn at which advanceTurn confirmed a declaration; -1 after resetRound means none.
     */
    public int openMeldTurn;
    public int elapsedTime;
    public int hintCount;
    public int hintIndex;
    /**
     * Bit 1 marks a seat whose winning tiles chooseDiscard avoids and whose concealed tiles
     * paintHand draws in style 1.
     */
    public int flagBits;
    /**
     * Range for extraTiles, set by updateLimits and read by generateHand.
     */
    public int upperLimit;
    public int lowerLimit;
    public int takenCount;
    public int discardCount;
    public int handType;
    public int pendingCount;
    /**
     * Hand slot chosen for the next discard.
     */
    public int selectedIndex = -1;
    /**
     * Number of random tile swaps rebuildHand performs.
     */
    public int extraTiles;
    public int meldCount;
    public int threshold;
    public int targetCount;
    /**
     * Number of hand slots, declared ones included, that are sorted and drawn: 13 or 14.
     */
    public int handSize;
    /**
     * Pattern found by matchHand's special checks (6, 9 or 27) and the single tile it waits on, or
     * -1.
     */
    public short specialKind;
    public short specialTile;
    public int winCount;

    /**
     * Stores the canvas, seat and easyMode flag and allocates the arrays. The arrays start
     * zero-filled and openMeldTurn starts at 0, so resetRound has to run first to set the -1
     * markers the hand logic tests.
     */
    public Player2(MahjongCanvas mahjongcanvas, int i, boolean flag) {
        selectedTile = 0;
        seat = 0;
        totalTime = 0;
        elapsedTime = 0;
        phaseTimer = 0;
        levelIndex = 0;
        animState = 0;
        animTicks = 0;
        discardCount = 0;
        takenCount = 0;
        targetCount = 0;
        extraTiles = 0;
        featureCounts = null;
        canvas = mahjongcanvas;
        seat = i;
        easyMode = flag;
        initArrays();
    }

    /**
     * Reduces lastFlags to its highest claim bit by comparing magnitudes: lastFlags 6 (bits 4 and
     * 2) gives 4, and 0 gives 0. executeTurn and showHookPrompt switch on the result.
     */
    public final void updateHookBits() {
        if (lastFlags >= 8) {
            hookBits = 8;
        } else if (lastFlags >= 4) {
            hookBits = 4;
        } else if (lastFlags >= 2) {
            hookBits = 2;
        } else if (lastFlags >= 1) {
            hookBits = 1;
        } else {
            hookBits = 0;
        }
    }

    /**
     * Runs only before any declaration and while every declared meld is kind 4, which also holds
     * with no melds. findWaitTile(true) looks for a concealed tile whose removal leaves a waiting
     * hand and fills winTiles as it goes. On success the tile goes to selectedTile and
     * waitingOnReply is set. chooseDiscard turns that into hasPendingWin, and advanceTurn then
     * confirms the declaration.
     */
    public final boolean tryPickup() {
        waitingOnReply = false;
        hasPendingWin = false;
        if (openMeldTurn < 0 && allFourKind()) {
            selectedIndex = findWaitTile(true);
            selectedTile = -1;
            if (selectedIndex != -1) {
                selectedTile = hand[selectedIndex];
                // isWinningWait returns true on each of its paths, so the outcome here depends on
                // findWaitTile finding an index.
                if (isWinningWait()) {
                    waitingOnReply = true;
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns the hand slot to discard and leaves it in selectedIndex. After a declaration it is
     * slot 13, the drawn tile. With a pending declaration it is selectedTile's slot. Otherwise it
     * starts from a random waitTiles entry, steers away from tiles a flagged opponent waits on,
     * and falls back first to a random concealed tile (with the same steering), then to any random
     * concealed tile.
     */
    public final int chooseDiscard() {
        if (openMeldTurn >= 0) {
            selectedIndex = 13;
            return selectedIndex;
        }
        // The pending flag from tryPickup carries over only while all melds are still kind 4;
        // otherwise it is cleared.
        hasPendingWin = allFourKind() ? waitingOnReply : false;
        if (hasPendingWin) {
            selectedIndex = findTile(selectedTile, hand, meldCount * 3, 14 - meldCount * 3);
            // Falls back to the drawn tile when selectedTile is no longer among the concealed
            // tiles.
            if (selectedIndex < 0) {
                selectedIndex = 13;
            }
            return selectedIndex;
        }
        turnDone = false;
        selectedIndex = findWaitIndex();
        // avoid discarding a tile another waiting player could win on
        boolean flag = false;
        // l survives across retries, so each retry resumes scanning waitTiles after the last
        // rejected entry. If the list runs out, selectedIndex stays -1 and the loop ends.
        int l = 0;
        while (selectedIndex >= 0 && !flag) {
            flag = true;
            int i = -1;
            for (int k = 0; k < 2; k++) {
                // Looks at seats 0 and 1 other than this one, counting a seat only when bit 1 of
                // its flagBits is set and its winTiles hold the candidate.
                if (k == seat || (canvas.players[k].flagBits & 1) == 0 || !canvas.players[k].isWinTile(hand[selectedIndex])) {
                    continue;
                }
                flag = false;
                i = k;
                break;
            }

            if (!flag) {
                selectedIndex = -1;
                for (; l < targetCount; l++) {
                    if (!canvas.players[i].isWinTile(waitTiles[l])) {
                        // findTile maps the wait tile value back to its slot among the concealed
                        // tiles.
                        selectedIndex = findTile(waitTiles[l], hand, meldCount * 3, 14 - meldCount * 3);
                        break;
                    }
                }
            }
        }

        if (selectedIndex < 0) {
            // j starts at the first concealed slot and, like l above, keeps its position across
            // retries.
            int j = meldCount * 3;
            selectedIndex = canvas.randomInt(14 - j) + j;
            boolean flag1 = false;
            while (selectedIndex >= 0 && !flag1) {
                flag1 = true;
                int i1 = -1;
                for (int m = 0; m < 2; m++) {
                    if (m == seat || (canvas.players[m].flagBits & 1) == 0 || !canvas.players[m].isWinTile(hand[selectedIndex])) {
                        continue;
                    }
                    flag1 = false;
                    i1 = m;
                    break;
                }

                if (!flag1) {
                    selectedIndex = -1;
                    for (; j < 14; j++) {
                        if (!canvas.players[i1].isWinTile(hand[j])) {
                            selectedIndex = j;
                            break;
                        }
                    }
                }
            }

        }
        // Reached only when every concealed tile is a winning tile for a flagged opponent; the
        // discard is then random.
        if (selectedIndex < 0) {
            selectedIndex = canvas.randomInt(14 - meldCount * 3) + meldCount * 3;
        }
        return selectedIndex;
    }

    /**
     * Returns an action number or -1. The limit j is interpolated from PIECE_COUNTS[i] toward
     * PIECE_WIDTHS[i] by the share of time left, never below PIECE_COUNTS[i], and once threshold
     * reaches j nothing is chosen. For example, PIECE_COUNTS 2, PIECE_WIDTHS 6, totalTime 100 and
     * elapsedTime 25 give j = 4*75/100 + 2 = 5. levelIndex must be at least 2 and totalTime
     * nonzero.
     */
    public final int chooseAction(boolean flag) {
        int i = levelIndex - 2;
        byte byte0 = MahjongCanvas.PIECE_WIDTHS[i];
        int j = MahjongCanvas.PIECE_COUNTS[i];
        if ((j = (byte0 - j) * ((totalTime - elapsedTime) * 100 / totalTime) / 100 + j) < MahjongCanvas.PIECE_COUNTS[i]) {
            j = MahjongCanvas.PIECE_COUNTS[i];
        }
        if (threshold >= j) {
            return -1;
        }
        // k is a percentage from winThreshold and l a roll from 0 to 99. Every candidate below
        // needs l < k, and they are tested in a fixed order, so the first one that qualifies is
        // returned.
        int k = winThreshold();
        int l = canvas.randomInt(100);
        Player2 player1 = canvas.players[1 - seat];
        // Each test needs its bit in PIECE_IDS[i]; results 0, 1, 2 and 5 also need their
        // drawCounters entry to be zero.
        if ((MahjongCanvas.PIECE_IDS[i] & 0x10) != 0 && turnCount == 0 && seat == canvas.dealerIndex && l < k) {
            return 4;
        }
        if ((MahjongCanvas.PIECE_IDS[i] & 8) != 0 && turnCount >= 3 && l < k && openMeldTurn < 0 && !flag) {
            return 3;
        }
        if ((MahjongCanvas.PIECE_IDS[i] & 4) != 0 && drawCounters[2] == 0 && (player1.openMeldTurn >= 0 || turnCount == 0) && l < k) {
            return 2;
        }
        if ((MahjongCanvas.PIECE_IDS[i] & 1) != 0 && drawCounters[0] == 0 && (player1.openMeldTurn == player1.turnCount || turnCount == 0) && l < k) {
            return 0;
        }
        if ((MahjongCanvas.PIECE_IDS[i] & 2) != 0 && drawCounters[1] == 0 && (openMeldTurn >= 0 || waitingOnReply) && l < k) {
            return 1;
        }
        if ((MahjongCanvas.PIECE_IDS[i] & 0x20) != 0 && drawCounters[5] == 0 && (openMeldTurn >= 0 || waitingOnReply) && l < k) {
            return 5;
        } else {
            return -1;
        }
    }

    /**
     * Records one set of matchHand's split. Sets fill slots 0 to 3 and raise pendingCount, while a
     * pair overwrites slot 4 without counting, so applyOpenMelds can require meldCount +
     * pendingCount to be 4. Returns false once the set slots are full.
     */
    private boolean pushPending(int i, int j) {
        if (pendingCount >= 5) {
            return false;
        }
        if (pendingCount == 4 && i != 5) {
            return false;
        }
        // kind 5 (the pair) always goes into the last slot
        if (i == 5) {
            pendingKinds[4] = (short) i;
            pendingTiles[4] = (short) j;
        } else {
            pendingKinds[pendingCount] = (short) i;
            pendingTiles[pendingCount] = (short) j;
            pendingCount++;
        }
        return true;
    }

    /**
     * Records a declared meld and writes its three tiles into hand slots meldCount*3 to
     * meldCount*3+2, which insertTile has just emptied. For a chow the value rises per slot: tile
     * 12 writes 12, 13, 14. A pair or a fifth meld is refused.
     */
    private boolean addMeld(int i, int j) {
        if (meldCount >= 4) {
            return false;
        }
        if (i == 5) {
            return false;
        }
        meldKinds[meldCount] = (short) i;
        meldTiles[meldCount] = (short) j;
        for (int k = meldCount * 3; k <= meldCount * 3 + 2; k++) {
            hand[k] = (short) j;
            if (i == 1) {
                j++;
            }
        }

        meldCount++;
        return true;
    }

    /**
     * Compares the first i hand tiles with the five target groups. Tiles belonging to satisfied
     * groups are crossed off in workHand, and with flag set the needed tiles are split into held
     * (takenTiles) and missing (discardTiles). Special mode instead merges the sorted hand against
     * a sorted tile list. With flag set, the uncrossed tiles become waitTiles, and for a 13-tile
     * call winTiles is recomputed.
     */
    public final void evaluateHand(int i, boolean flag) {
        if (flag) {
            discardCount = 0;
            takenCount = 0;
        }
        // Crossed-off slots are set to -1, which no tile lookup below searches for.
        for (int j = 0; j < i; j++) {
            workHand[j] = hand[j];
        }

        // k and l delimit the concealed slots k to k+l-1.
        int k = meldCount * 3;
        int l = i - k;
        if (!specialMode) {
            for (int i1 = 0; i1 < 5; i1++) {
                groupMatched[i1] = false;
                for (int i2 = 0; i2 < meldCount; i2++) {
                    // A declared meld equal to a target group satisfies it at once; its slots are
                    // 3*i2 to 3*i2+2, because declared melds fill the hand front in order.
                    if (meldTiles[i2] == groupTile[i1] && meldKinds[i2] == groupKind[i1]) {
                        groupMatched[i1] = true;
                        workHand[i2 * 3] = -1;
                        workHand[i2 * 3 + 1] = -1;
                        workHand[i2 * 3 + 2] = -1;
                    }
                }

            }

            // match pairs first, then chows, then pungs
            byte byte0 = 5;
            // j1 values 0, 1 and 2 map to kinds 5, 1 and 2; groups of any other kind are handled
            // only by the loop further down.
            for (int j1 = 0; j1 < 3; j1++) {
                switch (j1) {
                    default:
                        break;

                    case 0:
                    case 1:
                    case 2:
                        byte0 = j1 != 0 ? (byte) j1 : 5;
                        break;
                }
                for (int j2 = 0; j2 < 5; j2++) {
                    if (groupMatched[j2] || groupKind[j2] != byte0) {
                        continue;
                    }
                    int k2 = -1;
                    int i3 = -1;
                    int j3 = -1;
                    switch (groupKind[j2]) {
                        case 1:
                            // A chow is crossed off only when all three tiles are present, so a
                            // miss leaves workHand untouched.
                            if ((k2 = findTile(groupTile[j2], workHand, k, l)) >= 0 && (i3 = findTile(groupTile[j2] + 1, workHand, k, l)) >= 0 && (j3 = findTile(groupTile[j2] + 2, workHand, k, l)) >= 0) {
                                workHand[k2] = -1;
                                workHand[i3] = -1;
                                workHand[j3] = -1;
                                groupMatched[j2] = true;
                            }
                            break;

                        case 2:
                            // Pung and pair copies are crossed off one at a time so that the next
                            // findTile finds a different copy; this is why the undo below is
                            // needed.
                            if ((k2 = findTile(groupTile[j2], workHand, k, l)) >= 0) {
                                workHand[k2] = -1;
                                i3 = findTile(groupTile[j2], workHand, k, l);
                            }
                            if (i3 >= 0) {
                                workHand[i3] = -1;
                                j3 = findTile(groupTile[j2], workHand, k, l);
                            }
                            if (j3 >= 0) {
                                workHand[j3] = -1;
                                groupMatched[j2] = true;
                            }
                            break;

                        case 5:
                            if ((k2 = findTile(groupTile[j2], workHand, k, l)) >= 0) {
                                workHand[k2] = -1;
                                i3 = findTile(groupTile[j2], workHand, k, l);
                            }
                            if (i3 >= 0) {
                                workHand[i3] = -1;
                                groupMatched[j2] = true;
                            }
                            break;
                    }
                    // A partial pung or pair writes groupTile back into the slots it crossed off,
                    // restoring the values they held.
                    if (!groupMatched[j2] && (groupKind[j2] == 2 || groupKind[j2] == 5)) {
                        if (k2 >= 0) {
                            workHand[k2] = groupTile[j2];
                        }
                        if (i3 >= 0) {
                            workHand[i3] = groupTile[j2];
                        }
                        if (j3 >= 0) {
                            workHand[j3] = groupTile[j2];
                        }
                    }
                }

            }

            // Each still-unmatched group is walked tile by tile (two tiles for a pair, three
            // otherwise, rising for a chow): held tiles are crossed off and listed as taken,
            // missing ones as lacking. For example, an unmatched chow at 5 with 5 and 7 held gives
            // taken 5 and 7 and lacking 6.
            for (int k1 = 0; k1 < 5; k1++) {
                if (!groupMatched[k1]) {
                    short word1 = groupTile[k1];
                    int k3 = 0;
                    do {
                        if (k3 >= (groupKind[k1] != 5 ? 3 : 2)) {
                            break;
                        }
                        int l1;
                        if ((l1 = findTile(word1, workHand, k, l)) >= 0) {
                            workHand[l1] = -1;
                            if (flag) {
                                takenTiles[takenCount++] = word1;
                            }
                        } else if (flag) {
                            discardTiles[discardCount++] = word1;
                        }
                        if (groupKind[k1] == 1) {
                            word1++;
                        }
                        k3++;
                    } while (true);
                }
            }

        } else {
            // Special targets are compared only when nothing is declared: ORPHAN_TILES for type 6
            // and startHand for type 9.
            if (flag && meldCount == 0) {
                short aword0[] = null;
                switch (handType) {
                    case 6:
                        aword0 = Renderable.ORPHAN_TILES;
                        break;

                    // Type 27 pairs adjacent equal tiles of the sorted hand, and an unpaired tile
                    // goes to discardTiles. For example, 3,3,5,6,6 gives pair 3, unpaired 5 and
                    // pair 6; a last tile left over when the walk ends is listed too.
                    case 27:
                        int l2 = 0;
                        do {
                            if (l2 >= i - 1) {
                                break;
                            }
                            if (hand[l2] == hand[l2 + 1]) {
                                takenTiles[takenCount] = takenTiles[takenCount + 1] = hand[l2];
                                workHand[l2 + 1] = workHand[l2] = -1;
                                takenCount += 2;
                                l2 += 2;
                            } else {
                                discardTiles[discardCount++] = hand[l2++];
                            }
                        } while (true);
                        if (l2 < i) {
                            discardTiles[discardCount++] = workHand[i - 1];
                        }
                        break;

                    case 9:
                        aword0 = startHand;
                        break;
                }
                // Merge walk over two ascending lists: equal values are taken, a larger hand value
                // advances the list, and a smaller one is an unwanted tile. Hand tiles left after
                // the list ends are unwanted as well. Both lists must be sorted for this to hold.
                if (aword0 != null) {
                    int j2 = 0;
                    int i2 = 0;
                    while (i2 < i && j2 < aword0.length) {
                        if (hand[i2] == aword0[j2]) {
                            takenTiles[takenCount++] = hand[i2];
                            workHand[i2] = -1;
                            i2++;
                            j2++;
                        } else if (hand[i2] > aword0[j2]) {
                            j2++;
                        } else {
                            discardTiles[discardCount++] = hand[i2++];
                        }
                    }
                    while (i2 < i) {
                        discardTiles[discardCount++] = hand[i2++];
                    }
                }
            }
        }
        // waitTiles gets every tile no target group claimed; chooseDiscard and findWaitIndex pick
        // from it.
        if (flag) {
            targetCount = 0;
            for (int k2 = 0; k2 < i; k2++) {
                if (workHand[k2] != -1) {
                    waitTiles[targetCount++] = workHand[k2];
                }
            }

            // For 13 tiles, canFormHand refreshes winTiles and winCount; a 14-tile call from
            // evaluateDiscard leaves them unchanged.
            if (i != 14) {
                canFormHand(hand, k, l, true);
            }
        }
    }

    /**
     * Turns startHand into the dealt hand. A non-dealer hands one random tile to canvas.addTile
     * and keeps 13; if addTile refuses, the hand is left unsorted and false is returned. Then
     * extraTiles times a random held tile is swapped for canvas.drawTileFrom(-1), with each
     * given-up tile listed in discardTiles, and the kept tiles are sorted.
     */
    public final boolean rebuildHand() {
        boolean flag = true;
        for (int i = 0; i < 14; i++) {
            hand[i] = startHand[i];
        }

        int j = 14;
        discardCount = 0;
        if (canvas.dealerIndex != seat) {
            int k = canvas.randomInt(j);
            if (flag = canvas.addTile(hand[k])) {
                addDiscard(hand[k]);
                removeTileAt(k, true);
            }
            j--;
            // Hand type 21 skips the random swaps for non-dealers.
            if (handType == 21) {
                extraTiles = 0;
            }
        }
        if (flag) {
            for (int l = 0; l < extraTiles; l++) {
                int j1 = canvas.randomInt(j);
                short word0 = canvas.drawTileFrom(-1);
                canvas.addTile(hand[j1]);
                addDiscard(hand[j1]);
                hand[j1] = word0;
            }

            canvas.sortTiles(hand, 0, j);
        }
        return flag;
    }

    /**
     * Sets the range generateHand draws extraTiles from, 6 to 9 by default. In easyMode with time
     * left, both ends drop by 2*(time left)/totalTime in integer steps. With totalTime 100,
     * elapsedTime 0 gives 4 and 7, 50 gives 5 and 8, and 60 gives 80/100 = 0, so 6 and 9. The
     * lower end is then clamped to 4..6 and the upper to 7..9.
     */
    public final void updateLimits() {
        lowerLimit = 6;
        upperLimit = 9;
        if (easyMode && elapsedTime < totalTime) {
            lowerLimit = 6 - 2 * (totalTime - elapsedTime) / totalTime;
            upperLimit = 9 - 2 * (totalTime - elapsedTime) / totalTime;
        }
        if (lowerLimit < 4) {
            lowerLimit = 4;
        }
        if (lowerLimit > 6) {
            lowerLimit = 6;
        }
        if (upperLimit < 7) {
            upperLimit = 7;
        }
        if (upperLimit > 9) {
            upperLimit = 9;
        }
    }

    /**
     * Fills featureCounts for a 14-tile hand. It first adds features from turn and declaration
     * state, then tests the special patterns (all pairs, orphan set), which return early.
     * Otherwise it tallies the five meld slots that applyOpenMelds completed and runs the pattern
     * tests on those tallies. Values come from addFeature's table, except counters 39 and 40,
     * which hold raw counts. Every path returns 0.
     */
    private int scoreHand(boolean flag) {
        for (int i = 0; i < 42; i++) {
            featureCounts[i] = 0;
        }

        // flag1 holds when this seat is the active player and has not just claimed a discard;
        // several features come in two variants chosen by it.
        boolean flag1 = canvas.activePlayer == seat && !discardLocked;
        if (meldCount == 0 && turnCount == 0) {
            if (flag1) {
                addFeature(seat != canvas.dealerIndex ? 2 : 0);
            } else {
                addFeature(1);
            }
        }
        if (flag1) {
            addFeature(38);
        }
        if (openMeldTurn >= 0) {
            if (canvas.dealerIndex == seat && openMeldTurn == 0 && meldCount == 0) {
                addFeature(21);
            } else {
                addFeature(36);
            }
            if (turnCount == openMeldTurn + 1) {
                addFeature(37);
            }
        }
        if (turnCount >= 29) {
            addFeature(!flag1 ? 34 : 33);
        }
        boolean flag2 = false;
        boolean flag4 = true;
        for (int l = 0; l < 14; l++) {
            workHand[l] = hand[l];
        }

        // Sorting makes equal tiles adjacent, which the pair test steps through two at a time.
        sortArray(workHand, 0, 14);
        boolean flag3 = meldCount == 0;
        // flag3 is true when nothing is declared and all seven adjacent pairs are equal.
        for (int i1 = 0; i1 < 14 && flag3; i1 += 2) {
            if (workHand[i1] != workHand[i1 + 1]) {
                flag3 = false;
            }
        }

        if (!flag3) {
            // Orphan test: each tile must use up a distinct ORPHAN_TILES entry, except that one
            // tile may repeat an entry (counted in i3), and any tile outside the list fails. ai is
            // a copy, so used entries can be marked with -1.
            int ai[] = new int[Renderable.ORPHAN_TILES.length];
            for (int i5 = 0; i5 < Renderable.ORPHAN_TILES.length; i5++) {
                ai[i5] = Renderable.ORPHAN_TILES[i5];
            }

            int i3 = 0;
            for (int k6 = 0; k6 < 14 && flag4; k6++) {
                boolean flag5 = false;
                for (int i7 = 0; i7 < ai.length; i7++) {
                    if (workHand[k6] == ai[i7]) {
                        flag5 = true;
                        ai[i7] = -1;
                        break;
                    }
                }

                if (!flag5) {
                    if (i3 != 0) {
                        flag4 = false;
                        continue;
                    }
                    boolean flag7 = false;
                    for (int l7 = 0; l7 < Renderable.ORPHAN_TILES.length; l7++) {
                        if (workHand[k6] != Renderable.ORPHAN_TILES[l7]) {
                            continue;
                        }
                        flag7 = true;
                        i3++;
                        break;
                    }

                    if (!flag7) {
                        flag4 = false;
                    }
                }
            }

            if (flag4) {
                addFeature(6);
                flag2 = true;
            }
        } else {
            boolean flag6 = true;
            int j4;
            // For all pairs, feature 9 needs seven consecutive values of one numbered suit
            // starting at its second tile, e.g. 11 to 17 in the suit starting at 10, which is what
            // generateHand builds for type 9. Any other all-pairs hand gets feature 27.
            if ((j4 = suitBase(workHand[0])) >= 28 || workHand[0] - j4 != 1) {
                flag6 = false;
            }
            for (int j5 = 0; j5 < 12 && flag6; j5 += 2) {
                if (workHand[j5] != workHand[j5 + 2] - 1 || suitBase(workHand[j5 + 2]) != j4) {
                    flag6 = false;
                }
            }

            addFeature(!flag6 ? 27 : 9);
            flag2 = true;
        }
        // Only an all-pairs hand gets a one-suit feature here: 15 when all 14 tiles share a suit
        // base, 17 when the first tile with a different base is 28 or above.
        if (flag2) {
            if (flag3) {
                int l3;
                for (l3 = 1; l3 < 14 && suitBase(workHand[l3]) == suitBase(workHand[0]); l3++) {
                }
                if (l3 == 14) {
                    addFeature(15);
                } else if (suitBase(workHand[l3]) >= 28) {
                    addFeature(17);
                }
            }
            return 0;
        }
        boolean flag7 = false;
        boolean flag8 = false;
        int j1 = 0;
        int k1 = 0;
        int l1 = 0;
        int i2 = 0;
        int j2 = 0;
        int k2 = 0;
        int l2 = 0;
        int i4 = 0;
        int k4 = 0;
        int l4 = 0;
        int i6 = 0;
        // aflag1 counts chows by start tile and k5 counts the non-chow sets of slots 0 to 3 by
        // tile; both are indexed by tile value, so tiles must stay below 35.
        int aflag1[] = new int[35];
        int k5[] = new int[35];
        // Slot 4, the pair, adds to the suit tallies j1, k1 and l1 or to the honor tally i2. The
        // loop then stops before the kind tests, which cover slots 0 to 3 only.
        for (int i9 = 0; i9 < 5; i9++) {
            int j9;
            switch (j9 = suitBase(meldTiles[i9])) {
                case 1:
                    j1++;
                    break;

                case 10:
                    k1++;
                    break;

                case 19:
                    l1++;
                    break;

                default:
                    i2++;
                    break;
            }
            if (i9 == 4) {
                break;
            }
            switch (meldKinds[i9]) {
                case 1:
                    // j2 counts groups touching a terminal; for chows that means starting at a
                    // suit's first or seventh tile.
                    if (j9 < 28 && (meldTiles[i9] == j9 || meldTiles[i9] == j9 + 6)) {
                        j2++;
                    }
                    k4++;
                    aflag1[meldTiles[i9]]++;
                    break;

                default:
                    // Non-chow kinds count as pungs in i4; those on a suit's first or ninth tile
                    // add to both j2 and k2.
                    if (j9 < 28 && (meldTiles[i9] == j9 || meldTiles[i9] == j9 + 8)) {
                        j2++;
                        k2++;
                    }
                    k5[meldTiles[i9]]++;
                    i4++;
                    // l2 counts pungs treated as open: declared ones except kind 4, plus a pung
                    // completed by hand[13] when the win was not self-drawn.
                    if (i9 < meldCount && meldKinds[i9] != 4) {
                        l2++;
                    }
                    // The pung holding hand[13] counts as completed by it only if fewer than three
                    // copies were already held; l9 counts them in slots meldCount*3 to 12.
                    if (i9 >= meldCount && meldTiles[i9] == hand[13]) {
                        int l9 = 0;
                        for (int j12 = meldCount * 3; j12 < 13; j12++) {
                            if (hand[j12] == hand[13]) {
                                l9++;
                            }
                        }

                        if (l9 < 3) {
                            flag7 = true;
                            if (!flag1) {
                                l2++;
                            }
                        }
                    }
                    // l4 counts pungs on tiles 28 to 31, and i6 those on 32 to 34.
                    if (meldTiles[i9] >= 28 && meldTiles[i9] < 32) {
                        l4++;
                    }
                    if (meldTiles[i9] >= 32 && meldTiles[i9] < 35) {
                        i6++;
                    }
                    break;
            }
        }

        // i8 is the number of distinct numbered suits among the five slots.
        int i8 = 0;
        if (j1 > 0) {
            i8++;
        }
        if (k1 > 0) {
            i8++;
        }
        if (l1 > 0) {
            i8++;
        }
        short i10 = meldTiles[4];
        int j10 = suitBase(i10);
        int i11;
        // Consider a pair and a chow both starting at hand[13]-3, with the winning tile completing
        // a pung. Example: pair 5-5, chow 5-6-7 and pung 8-8-8 won on 8, which also reads as
        // 5-5-5, 6-7-8 and 8-8. The open count added for that pung is then withdrawn.
        if (flag7 && (i11 = suitBase(hand[13])) < 28 && hand[13] - i11 >= 3 && i4 == 3 && k4 == 1 && i10 == hand[13] - 3 && aflag1[hand[13] - 3] > 0) {
            if (!flag1) {
                l2--;
            }
            // flag8 covers the case where that other reading yields three consecutive pungs. With
            // pungs also on hand[13]-5 and hand[13]-4 (3 and 4 in the example), the tiles become
            // pungs 3, 4 and 5.
            if (l4 == 0 && i8 == 1 && i4 == 3 && k4 == 1 && hand[13] - i11 >= 5 && k5[hand[13] - 4] > 0 && k5[hand[13] - 5] > 0) {
                flag8 = true;
            }
        }
        // A pair on a suit's first or ninth tile also counts toward j2 and k2.
        if (j10 < 28 && (meldTiles[4] == j10 || meldTiles[4] == j10 + 8)) {
            j2++;
            k2++;
        }
        if (l4 == 4) {
            addFeature(3);
        }
        if (l4 == 3 && j10 >= 28 && j10 < 32) {
            addFeature(4);
        }
        if (i6 == 3) {
            addFeature(5);
        }
        if (i6 == 2 && j10 >= 32 && j10 < 35) {
            addFeature(16);
        }
        // i2 == 5 means every slot is an honor. For a single suit, i8 == 1 gives 17 with honors
        // mixed in and 15 without.
        if (i2 == 5) {
            addFeature(14);
        }
        if (i8 == 1) {
            addFeature(i2 != 0 ? 17 : 15);
        }
        // When all four sets are chows without honors, flag9 looks for a chow whose first tile, or
        // whose third tile, equals the winning tile hand[13].
        if (k4 == 4 && i2 == 0) {
            boolean flag9 = false;
            for (int k10 = 0; k10 < 4; k10++) {
                int i12 = meldTiles[k10] - suitBase(meldTiles[k10]);
                if (meldTiles[k10] == hand[13] || i12 <= 6 && meldTiles[k10] + 2 == hand[13]) {
                    flag9 = true;
                    break;
                }
            }

            if (flag9) {
                addFeature(30);
            }
        }
        // i4 - l2 is the number of concealed pungs: 3 adds feature 18 and 4 adds feature 12.
        switch (i4 - l2) {
            case 3:
                addFeature(18);
                break;

            case 4:
                addFeature(12);
                break;
        }
        if (flag8) {
            addFeature(19);
        }
        // A self-drawn closed hand with one pung and three chows also gets 12 when one chow starts
        // at the pair tile and two start at the next tile. Example: pair 4 with chows 4-5-6, 5-6-7
        // and 5-6-7.
        if (flag1 && meldCount == 0 && j10 < 28 && i10 < j10 + 6 && i4 == 1 && k4 == 3 && aflag1[i10] == 1 && aflag1[i10 + 1] == 2) {
            addFeature(12);
        }
        // Four pungs add 28 only when feature 18 (exactly three concealed) was not added.
        if (i4 == 4 && featureCounts[18] == 0) {
            addFeature(28);
        }
        // With four pungs, all five slot tiles are checked against SET_D and SET_E. A flag drops
        // as soon as one tile is missing from its set, and the loop ends once both have dropped.
        if (i4 == 4) {
            boolean flag10 = true;
            boolean flag11 = true;
            for (int l10 = 0; l10 < 5 && (flag10 || flag11); l10++) {
                boolean flag14 = false;
                boolean flag15 = false;
                for (int j11 = 0; j11 < Renderable.SET_D.length && flag10; j11++) {
                    if (meldTiles[l10] == Renderable.SET_D[j11]) {
                        flag14 = true;
                    }
                }

                for (int k11 = 0; k11 < Renderable.SET_E.length && flag11; k11++) {
                    if (meldTiles[l10] == Renderable.SET_E[k11]) {
                        flag15 = true;
                    }
                }

                if (!flag14) {
                    flag10 = false;
                }
                if (!flag15) {
                    flag11 = false;
                }
            }

            if (flag10) {
                addFeature(8);
            }
            if (flag11) {
                addFeature(10);
            }
        }
        // No terminal groups and no honors add 31. k2 + i2 == 5 means every slot is a terminal
        // pung or an honor: 7 without honors, 23 with honors and at least one terminal.
        if (j2 == 0 && i2 == 0) {
            addFeature(31);
        }
        if (k2 + i2 == 5) {
            if (i2 == 0) {
                addFeature(7);
            }
            if (i2 != 0 && j2 > 0) {
                addFeature(23);
            }
        }
        // All five slots touching terminals add 20; terminals mixed with honors add 25 unless 23
        // was already added.
        if (j2 == 5) {
            addFeature(20);
        } else if (j2 + i2 == 5 && i2 > 0 && j2 > 0 && featureCounts[23] == 0) {
            addFeature(25);
        }
        // turnDone is set right after a four-of-a-kind, so a self-drawn win at that point adds 35.
        if (turnDone && flag1) {
            addFeature(35);
        }
        // The same position l11 in all three suits: three chows add 29 and three pungs add 22.
        for (int l11 = 0; l11 < 9; l11++) {
            if (aflag1[1 + l11] > 0 && aflag1[10 + l11] > 0 && aflag1[19 + l11] > 0) {
                addFeature(29);
            }
            if (k5[1 + l11] > 0 && k5[10 + l11] > 0 && k5[19 + l11] > 0) {
                addFeature(22);
            }
        }

        // Chows on a suit's first, fourth and seventh tiles add 26, plus 13 when a pung of 28 goes
        // with a pair of 31 or the reverse; only the first qualifying suit is scored.
        for (int i13 = 0; i13 < 3; i13++) {
            if (aflag1[Renderable.SUIT_STARTS[i13]] <= 0 || aflag1[Renderable.SUIT_STARTS[i13] + 3] <= 0 || aflag1[Renderable.SUIT_STARTS[i13] + 6] <= 0) {
                continue;
            }
            addFeature(26);
            if (k5[28] > 0 && meldTiles[4] == 31 || k5[31] > 0 && meldTiles[4] == 28) {
                addFeature(13);
            }
            break;
        }

        // repeated chows and the longest run of consecutive pungs
        int j13 = 0;
        // l13 is the longest run of pungs on consecutive tiles, measured from each pung at suit
        // positions 0 to 6 and capped at 4 (3 from position 6, which meets the suit's end). j13
        // counts chow start tiles used two to four times.
        int l13 = 0;
        for (int i14 = 0; i14 < 3; i14++) {
            for (int k14 = 0; k14 < 7; k14++) {
                switch (aflag1[Renderable.SUIT_STARTS[i14] + k14]) {
                    case 2:
                    case 3:
                    case 4:
                        j13++;
                        break;
                }
                if (k5[Renderable.SUIT_STARTS[i14] + k14] <= 0) {
                    continue;
                }
                int j14 = k14 != 6 ? 4 : 3;
                int i15 = 1;
                for (; i15 < j14 && k5[Renderable.SUIT_STARTS[i14] + k14 + i15] > 0; i15++) {
                }
                if (i15 > l13) {
                    l13 = i15;
                }
            }

        }

        boolean flag18 = false;
        // Runs of three or four pungs add 19 or 11 and skip the repeated-chow features below.
        switch (l13) {
            case 3:
                addFeature(19);
                flag18 = true;
                break;

            case 4:
                addFeature(11);
                flag18 = true;
                break;
        }
        if (flag8) {
            addFeature(19);
        }
        if (!flag18) {
            // One repeated chow start adds 32; two add 24.
            switch (j13) {
                case 1:
                    addFeature(32);
                    break;

                case 2:
                    addFeature(24);
                    break;
            }
            // This needs at least three concealed pungs and a suit holding three or more slots. 32
            // is then added when three consecutive tiles of that suit each have a concealed kind-2
            // pung among slots meldCount to 3.
            if (i4 - l2 >= 3 && (j1 >= 3 || k1 >= 3 || l1 >= 3)) {
                int k13 = !(j1 >= 3) ? k1 < 3 ? 19 : 10 : 1;
                for (int k15 = 0; k15 < 7; k15++) {
                    boolean flag16 = true;
                    for (int j16 = k15 + k13; j16 <= k15 + k13 + 2 && flag16; j16++) {
                        if (k5[j16] != 0) {
                            boolean flag17 = false;
                            for (int k16 = meldCount; k16 < 4; k16++) {
                                if (meldKinds[k16] != 2 || meldTiles[k16] != j16) {
                                    continue;
                                }
                                flag17 = true;
                                break;
                            }

                            flag16 = flag17;
                        } else {
                            flag16 = false;
                        }
                    }

                    if (flag16) {
                        addFeature(32);
                        break;
                    }
                }

            }
        }
        // Counter 40 stores the raw count of pungs on 32 to 34, plus one for a pung of 29 and one
        // for a pung of 28 when this is not seat 0.
        if (k5[29] > 0) {
            i6++;
        }
        if (k5[28] > 0 && seat != 0) {
            i6++;
        }
        setCounter(40, i6);
        // l14 is the tile after canvas.discardTile within its group, wrapping round. For 18, the
        // next tile 19 has a different base, so l14 becomes 10; 31 wraps to 28 and 34 to 32.
        // Counter 39 counts held tiles equal to either value.
        int l14 = canvas.discardTile + 1;
        int k17;
        if ((k17 = suitBase(canvas.discardTile)) < 28) {
            if (suitBase(l14) != k17) {
                l14 = suitBase(canvas.discardTile);
            }
        } else if (l14 == 32) {
            l14 = 28;
        } else if (l14 == 35) {
            l14 = 32;
        }
        int m17 = 0;
        for (int l17 = 0; l17 < 14; l17++) {
            if (hand[l17] == canvas.discardTile || hand[l17] == l14) {
                m17++;
            }
        }

        setCounter(39, m17);
        int i18 = 0;
        for (int j18 = 0; j18 < 42; j18++) {
            i18 += featureCounts[j18];
        }

        // Feature 41 marks a hand that scored nothing else.
        if (i18 == 0) {
            featureCounts[41] = 1;
        }
        return 0;
    }

    /**
     * Repaints only this seat's hand strip. The clip spans 14 tile widths from SEAT_POS, running
     * right for seat 0 (with 3 extra pixels above for raised tiles) and left for seat 1, ending
     * one tile past SEAT_POS; canvas.drawAll redraws inside it.
     */
    public final void paintBoard(Graphics g) {
        int x=0;
        int y=0;
        int w=0;
        int h=0;
        short sx=Renderable.SEAT_POS[seat * 2];
        short sy=Renderable.SEAT_POS[seat * 2 + 1];
        switch (seat) {
            case 0:
                x=sx;
                y=sy - 3;
                w=14 * Renderable.TILE_WIDTH[seat * 2] + 1;
                h=Renderable.TILE_HEIGHT[seat * 2 + 1] + 3;
                break;
            case 1:
                x=sx-(w=14 * Renderable.TILE_WIDTH[seat * 2] + 1)+Renderable.TILE_WIDTH[seat * 2] - 1;
                y=sy;
                h=Renderable.TILE_HEIGHT[seat * 2 + 1];
                break;
        }
        g.setClip(x, y, w, h);
        canvas.drawAll(g, false);
    }

    /**
     * Deletes slot i. With flag set, later tiles shift left and hand[13] becomes -1. Without it,
     * earlier concealed tiles shift right and the first concealed slot hand[meldCount*3] becomes
     * -1, so repeated calls open a gap just after the declared melds for addMeld to fill.
     */
    private void removeTileAt(int i, boolean flag) {
        if (flag) {
            for (int j = i; j < 13; j++) {
                hand[j] = hand[j + 1];
            }

            hand[13] = -1;
        } else {
            for (int k = i; k > meldCount * 3; k--) {
                hand[k] = hand[k - 1];
            }

            hand[meldCount * 3] = -1;
        }
    }

    /**
     * Clears the concealed tiles for a meld of kind j starting at tile i: four copies for kinds 3
     * and 4, otherwise three, rising by one for a chow. Each tile is searched among all concealed
     * slots including slot 13 and then removed toward the meld boundary.
     */
    private void insertTile(int i, int j) {
        int k;
        if (j == 3 || j == 4) {
            k = 4;
        } else {
            k = 3;
        }
        for (int l = 0; l < k; l++) {
            int i1 = findTile(i, hand, meldCount * 3, 14 - meldCount * 3);
            removeTileAt(i1, false);
            if (j == 1) {
                i++;
            }
        }
    }

    /**
     * Marks the chosen slot with draw style 3 and reports the tile to the canvas; advanceTurn then
     * overwrites that slot with the drawn tile.
     */
    public final void commitDiscard() {
        setWeight(3, selectedIndex, 1);
        canvas.addDiscard(hand[selectedIndex], seat);
    }

    /**
     * Completes a discard: the tile in slot 13 fills the discarded slot, slot 13 empties and the
     * 13 slots are re-sorted. Without a declaration every slot's style resets to 0. A pending
     * declaration is confirmed only if the concealed tiles still wait on some tile: openMeldTurn
     * records this turn and the concealed tiles get style 2. Otherwise false is returned. The turn
     * then advances and evaluateHand refreshes waitTiles and winTiles.
     */
    public final boolean advanceTurn() {
        boolean flag = true;
        handSize = 13;
        hand[selectedIndex] = hand[13];
        hand[13] = -1;
        setWeight(0, selectedIndex, 1);
        refreshWeights();
        if (openMeldTurn < 0) {
            setWeight(0, 0, handSize);
        }
        if (hasPendingWin) {
            if (canFormHandFrom(hand, meldCount * 3, false)) {
                openMeldTurn = turnCount;
                setWeight(2, meldCount * 3, 13 - meldCount * 3);
                showMessage(5, 25);
            } else {
                flag = false;
            }
            hasPendingWin = false;
        }
        turnCount++;
        evaluateHand(13, true);
        turnDone = false;
        discardLocked = false;
        return flag;
    }

    /**
     * Draws the seat's status tile in animState. animTicks counts down once per paint and
     * animState returns to 0 at zero, so setAnimation's duration is measured in paints.
     */
    public final void paintStatus(Graphics g) {
        canvas.drawTileAt(g, levelIndex, animState, drawX, drawY, MahjongCanvas.COLORS[15], MahjongCanvas.COLORS[16]);

        if (animTicks > 0) {
            if (--animTicks == 0) {
                animState = 0;
            }
        }
    }

    /**
     * Draws declared melds first, then the concealed tiles, stepping one tile width from SEAT_POS:
     * rightward for seat 0, leftward for seat 1.
     */
    public final void paintHand(Graphics g) {
        int i = 0;
        short word0 = 0;
        int j = meldCount;
        int k = Renderable.SEAT_POS[seat * 2];
        short word1 = Renderable.SEAT_POS[seat * 2 + 1];
        for (int l = 0; l < j; l++) {
            int i1 = meldTiles[l];
            // j1 steps the value through a chow; k1 chooses style 2 for kind-4 melds and 1
            // otherwise.
            int j1 = meldKinds[l] != 1 ? 0 : 1;
            int k1 = meldKinds[l] != 4 ? 1 : 2;
            for (int l1 = 0; l1 < 3; l1++) {
                // The middle tile's position is kept so that kinds 3 and 4 can draw their fourth
                // tile over it, shifted by MELD_OFFSET.
                if (l1 == 1) {
                    i = k;
                    word0 = word1;
                }
                canvas.drawSeatTile(g, k, word1, i1, seat, k1);
                i1 += j1;
                switch (seat) {
                    case 0:
                        k += Renderable.TILE_WIDTH[seat * 2];
                        break;

                    case 1:
                        k -= Renderable.TILE_WIDTH[seat * 2];
                        break;
                }
            }

            if (meldKinds[l] == 3 || meldKinds[l] == 4) {
                canvas.drawSeatTile(g, i + Renderable.MELD_OFFSET[seat * 2], word0 + Renderable.MELD_OFFSET[seat * 2 + 1], meldTiles[l], seat, 1);
            }
        }

        int i2 = 14 >= handSize ? handSize : 14;
        short aword0[] = hand;
        boolean flag = seat == canvas.humanSeat;

        int k2 = 0;
        // Leaves a one-pixel gap between melds and concealed tiles.
        if (j > 0) {
            switch (seat) {
                case 0:
                    k++;
                    break;

                case 1:
                    k--;
                    break;
            }
        }
        for (int l2 = j * 3; l2 < i2; l2++) {
            short word2 = tileWeights[l2];
            // With bit 1 of flagBits set, concealed tiles are drawn in style 1 unless their style
            // is 3.
            if ((flagBits & 1) != 0 && word2 != 3) {
                word2 = 1;
            }
            short word3 = aword0[l2];
            int j2 = word1;
            // For the human seat, slots listed in canvas.cursorIndex are raised 3 pixels (up for
            // seat 0, down for seat 1). k2 advances only on a match, so the listed slots must be
            // in ascending order for all of them to be raised.
            if (flag && k2 < canvas.cursorCount && l2 == canvas.cursorIndex[k2]) {
                j2 += seat != 0 ? 3 : -3;
                k2++;
            }
            canvas.drawSeatTile(g, k, j2, word3, seat, word2);
            switch (seat) {
                case 0:
                    k += Renderable.TILE_WIDTH[seat * 2];
                    break;

                case 1:
                    k -= Renderable.TILE_WIDTH[seat * 2];
                    break;
            }
        }

        paintFlags(g);
    }

    /**
     * tileSheet is cut into six equal columns. For each nonzero drawCounters entry l, column l is
     * drawn at the next spot leftward from FLAG_POS, and the clip hides the other columns. Anchor
     * 20 is Graphics.TOP | Graphics.LEFT.
     */
    private void paintFlags(Graphics g) {
        int i = Renderable.FLAG_POS[seat * 2];
        short word0 = Renderable.FLAG_POS[seat * 2 + 1];
        int j = canvas.tileSheet.getWidth() / 6;
        int k = canvas.tileSheet.getHeight();
        for (int l = 0; l < 6; l++) {
            if (drawCounters[l] > 0) {
                i -= j;
                g.setClip(i, word0, j, k);
                g.drawImage(canvas.tileSheet, i - l * j, word0, 20);
            }
        }
    }

    /**
     * Fills hintTiles, up to five, with tiles that can make a four-of-a-kind. First come concealed
     * copies of a tile already declared as a pung, then tiles held four times. Copies are counted
     * forward from k, so a tile is reported once, at its first copy. The scan stops at handSize-3
     * because a later start cannot have three more copies.
     */
    public final int collectQuads() {
        hintCount = 0;
        for (int i = 0; i < meldCount; i++) {
            if (meldKinds[i] == 2) {
                for (int j = meldCount * 3; j < handSize; j++) {
                    if (hand[j] == meldTiles[i]) {
                        hintTiles[hintCount++] = hand[j];
                        if (hintCount >= 5) {
                            return hintCount;
                        }
                    }
                }

            }
        }

        for (int k = meldCount * 3; k < handSize - 3; k++) {
            int l = 1;
            for (int j1 = k + 1; j1 < handSize; j1++) {
                if (hand[j1] == hand[k]) {
                    l++;
                }
            }

            if (l == 4) {
                hintTiles[hintCount++] = hand[k];
                if (hintCount >= 5) {
                    return hintCount;
                }
            }
        }

        return hintCount;
    }

    /**
     * Lists the start tiles of chows that numbered tile i completes with two held concealed tiles.
     * For i at a suit's fifth tile (base+4) it checks base+2/base+3, base+3/base+5 and
     * base+5/base+6, giving starts i-2, i-1 and i. The offset limits keep each chow inside the
     * suit.
     */
    private int collectSequences(int i) {
        hintCount = 0;
        int j = suitBase(i);
        if (i < 28) {
            int k = meldCount * 3;
            int l = 14 - meldCount * 3;
            if (i - j >= 2 && findTile(i - 2, hand, k, l) >= 0 && findTile(i - 1, hand, k, l) >= 0) {
                hintTiles[hintCount++] = i - 2;
            }
            if (i - j >= 1 && i - j <= 7 && findTile(i - 1, hand, k, l) >= 0 && findTile(i + 1, hand, k, l) >= 0) {
                hintTiles[hintCount++] = i - 1;
            }
            if (i - j <= 6 && findTile(i + 1, hand, k, l) >= 0 && findTile(i + 2, hand, k, l) >= 0) {
                hintTiles[hintCount++] = i;
            }
        }
        return hintCount;
    }

    /**
     * Linear search of aword0[j..j+k-1]; returns the absolute index of the first match, or -1, and
     * finds nothing when k is 0 or less.
     */
    private static int findTile(int i, short aword0[], int j, int k) {
        for (int l = 0; l < k; l++) {
            if (i == aword0[l + j]) {
                return l + j;
            }
        }

        return -1;
    }

    /**
     * Turns target group i into a concrete tile and asks canvas.tryMeld to place it in startHand
     * at slot i*3, over up to three rounds of random picks. A lower bound of 0 means a random tile
     * from the family named by the upper bound: 0 means any family, 1/10/19 that suit, and other
     * values a tile from 28 to 34. On success the kind, tile and resolved bounds are stored.
     */
    private boolean fillGroup(int i) {
        short word2 = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        boolean flag = false;
        for (int i1 = 0; i1 < 3 && !flag; i1++) {
            word2 = groupKind[i];
            j = groupNext[i];
            k = groupExtra[i];
            if (word2 == 0) {
                // Kind 0 becomes a pung one time in four and a chow otherwise; a chow asked for
                // among tiles 28 and up is turned into a pung.
                word2 = canvas.randomInt(4) <= 0 ? (short) 2 : (short) 1;
                if (j == 0 && k == 28 && word2 == 1) {
                    word2 = 2;
                }
            }
            if (word2 == 1) {
                if (k == 28 && j == 0) {
                    k = 0;
                }
                if (j != 0) {
                    // A chow range must lie in one numbered suit, with both bounds clamped to the
                    // suit's seventh tile; otherwise it is cleared and drawn at random.
                    if (j < 28 && k < 28) {
                        int j1;
                        int k1;
                        if ((j1 = suitBase(j)) != (k1 = suitBase(k))) {
                            j = k = 0;
                        } else {
                            if (j > j1 + 6) {
                                j = j1 + 6;
                            }
                            if (k > k1 + 6) {
                                k = k1 + 6;
                            }
                        }
                    } else {
                        j = k = 0;
                    }
                }
            }
            if (j == 0) {
                if (k == 0) {
                    // Pungs and pairs draw from four families, including SUIT_STARTS[3]; chows
                    // draw only from the three numbered suits.
                    int l1 = canvas.randomInt(word2 != 1 ? 4 : 3);
                    k = Renderable.SUIT_STARTS[l1];
                }
                switch (k) {
                    case 1:
                    case 10:
                    case 19:
                        // Chow starts range over 7 positions, pungs and pairs over 9.
                        k += canvas.randomInt(word2 != 1 ? 9 : 7);
                        break;

                    default:
                        k = 28 + canvas.randomInt(7);
                        break;
                }
                j = k;
            }
            int i2 = 0;
            do {
                // Up to k+1-j random picks in [j, k]; picks can repeat, so not every value is
                // necessarily tried, and a single-value range gets one try per round.
                if (i2 >= k + 1 - j || flag) {
                    break;
                }
                l = j + canvas.randomInt(k + 1 - j);
                if (flag = canvas.tryMeld(word2, l, startHand, i * 3, true)) {
                    break;
                }
                i2++;
            } while (true);
        }

        if (flag) {
            groupKind[i] = (short) word2;
            groupTile[i] = (short) l;
            groupNext[i] = (short) j;
            groupExtra[i] = (short) k;
        }
        return flag;
    }

    /**
     * Sets up the target for handType. Normal types describe five groups with setGroup (kind,
     * lower and upper start tile), while special types write 14 explicit tiles to targetTiles.
     * extraTiles comes from [lowerLimit, upperLimit), and some types override it. Unset groups
     * then become fully random, and the pair is moved into slot 4.
     */
    private void generateHand() {
        for (int i = 0; i < 14; i++) {
            startHand[i] = 0;
        }

        // With limits 4 and 7 this gives 4, 5 or 6.
        extraTiles = canvas.randomInt(upperLimit - lowerLimit) + lowerLimit;
        for (int j = 0; j < 5; j++) {
            groupExtra[j] = -1;
            groupNext[j] = -1;
            groupTile[j] = -1;
            groupKind[j] = -1;
        }

        switch (handType) {
            case 0:
                extraTiles = 0;
                break;

            case 1:
            case 2:
            case 21:
                extraTiles = 1;
                break;

            case 3:
            case 4:
                for (int k = 0; k < 4; k++) {
                    // Types 3 and 4 target pungs of 28 to 31; type 4 turns one random group into
                    // the pair.
                    setGroup(k, 2, 28 + k, 28 + k);
                }

                if (handType == 4) {
                    groupKind[canvas.randomInt(4)] = 5;
                }
                break;

            case 5:
            case 16:
                for (int l1 = 0; l1 < 3; l1++) {
                    // Types 5 and 16 target pungs of 32 to 34; type 16 turns one into the pair.
                    setGroup(l1, 2, 32 + l1, 32 + l1);
                }

                if (handType == 16) {
                    groupKind[canvas.randomInt(3)] = 5;
                }
                break;

            case 6: {
                int i1;
                // Every ORPHAN_TILES entry once, then random entries until 14 tiles are listed.
                for (i1 = 0; i1 < Renderable.ORPHAN_TILES.length; i1++) {
                    targetTiles[i1] = Renderable.ORPHAN_TILES[i1];
                }

                for (; i1 < 14; i1++) {
                    targetTiles[i1] = Renderable.ORPHAN_TILES[canvas.randomInt(Renderable.ORPHAN_TILES.length)];
                }

                break;
            }

            case 7:
            case 23: {
                // Type 7 puts all four sets on a suit's first or ninth tile, and type 23 one to
                // three of them, with the rest random honor groups. The pair is also a terminal,
                // or for type 23 a random honor when SUIT_STARTS[3] is drawn.
                int i = handType == 7 ? 4 : canvas.randomInt(3) + 1;
                int j;
                for (j = 0; j < i; j++) {
                    short word0 = Renderable.SUIT_STARTS[canvas.randomInt(3)];
                    int k = canvas.randomInt(2) == 0 ? 0 : 8;
                    setGroup(j, 2, word0 + k, word0 + k);
                }

                for (; j < 4; j++) {
                    setGroup(j, 0, 0, 28);
                }

                short word1;
                if ((word1 = Renderable.SUIT_STARTS[canvas.randomInt(handType == 7 ? 3 : 4)]) >= 28) {
                    setGroup(4, 5, 0, word1);
                    break;
                }
                int l = word1 + (canvas.randomInt(2) == 0 ? 0 : 8);
                setGroup(4, 5, l, l);
                break;
            }

            case 8: {
                int i = canvas.randomInt(Renderable.SET_D.length);
                for (int j = 0; j < Renderable.SET_D.length; j++) {
                    // One SET_D tile per group, one random group being the pair; SET_D must hold
                    // at most five tiles.
                    setGroup(j, i == j ? 5 : 2, Renderable.SET_D[j], Renderable.SET_D[j]);
                }

                break;
            }

            case 9: {
                // Seven pairs on the second to eighth tiles of one suit, e.g. 11 to 17 for the
                // suit starting at 10.
                short word0 = Renderable.SUIT_STARTS[canvas.randomInt(3)];
                for (int j = 0; j < 7; j++) {
                    short word1 = (short) (word0 + j + 1);
                    targetTiles[j * 2] = word1;
                    targetTiles[j * 2 + 1] = word1;
                }

                break;
            }

            case 10: {
                // Skips SET_E entry i and uses the following five in order, making group j the
                // pair.
                int i = canvas.randomInt(Renderable.SET_E.length);
                int j = canvas.randomInt(5);
                int k = 0;
                for (int l = 0; l < 5; l++) {
                    if (k == i) {
                        k++;
                    }
                    short word0 = Renderable.SET_E[k++];
                    setGroup(l, j == l ? 5 : 2, word0, word0);
                }

                break;
            }

            case 11:
            case 19: {
                short word0 = Renderable.SUIT_STARTS[canvas.randomInt(3)];
                // Four (type 11) or three (type 19) pungs on consecutive tiles of one suit;
                // randomInt(9 - i) keeps the last one inside the suit. The remaining groups are
                // random chows.
                int i = handType == 11 ? 4 : 3;
                int j = word0 + canvas.randomInt(9 - i);
                int k;
                for (k = 0; k < i; k++) {
                    setGroup(k, 2, j, j);
                    j++;
                }

                for (; k < 4; k++) {
                    setGroup(k, 1, 0, 0);
                }

                break;
            }

            case 12:
            case 18:
            case 28: {
                // Types 12 and 28 ask for four random pungs; type 18 asks for three pungs and a
                // chow.
                int i = handType != 12 && handType != 28 ? 3 : 4;
                int j;
                for (j = 0; j < i; j++) {
                    setGroup(j, 2, 0, 0);
                }

                for (; j < 4; j++) {
                    setGroup(j, 1, 0, 0);
                }

                break;
            }

            case 13:
            case 26: {
                short word0 = Renderable.SUIT_STARTS[canvas.randomInt(3)];
                // Chows on a suit's first, fourth and seventh tiles; type 13 adds a pung and a
                // pair of 28 and 31 in random order.
                for (int i = 0; i < 3; i++) {
                    setGroup(i, 1, word0 + i * 3, word0 + i * 3);
                }

                if (handType == 13) {
                    int j = canvas.randomInt(2);
                    setGroup(3, j == 0 ? 2 : 5, 28, 28);
                    setGroup(4, j == 1 ? 2 : 5, 31, 31);
                }
                break;
            }

            case 14:
                for (int i = 0; i < 5; i++) {
                    // Five random honor pungs; as none is a pair, the fix-up below turns slot 4
                    // into an honor pair.
                    setGroup(i, 2, 0, 28);
                }

                break;

            case 15:
            case 17: {
                // Type 15 uses no honor pungs and type 17 one or two. The other sets are random
                // within one suit, and so is the pair, except that for type 17 the pair is an
                // honor one time in four.
                int i = handType == 15 ? 0 : canvas.randomInt(2) + 1;
                short word0 = Renderable.SUIT_STARTS[canvas.randomInt(3)];
                int j;
                for (j = 0; j < i; j++) {
                    setGroup(j, 2, 0, 28);
                }

                for (; j < 4; j++) {
                    setGroup(j, 0, 0, word0);
                }

                setGroup(4, 5, 0, canvas.randomInt(4) <= 0 && handType != 15 ? 28 : (int) word0);
                break;
            }

            case 20:
            case 25: {
                // number of groups placed on the first honor tile
                int i = 0;
                for (int j = 0; j < 4; j++) {
                    // Each of the four groups is a pung or a chow at random on a suit end: offset
                    // 8 puts a pung on the ninth tile and offset 6 a chow on 7-8-9. Drawing
                    // SUIT_STARTS[3], which only type 25 can do, makes a random honor group
                    // counted in i.
                    int k = canvas.randomInt(2) == 0 ? 2 : 1;
                    short word0;
                    if ((word0 = Renderable.SUIT_STARTS[canvas.randomInt(handType == 20 ? 3 : 4)]) == 28) {
                        setGroup(j, k, 0, 28);
                        i++;
                    } else {
                        int l = word0 + (canvas.randomInt(2) == 0 ? 0 : k == 2 ? 8 : 6);
                        setGroup(j, k, l, l);
                    }
                }

                short word1 = Renderable.SUIT_STARTS[canvas.randomInt(handType == 20 ? 3 : 4)];
                // Type 25 forces an honor pair when none of the four groups was an honor group.
                if (handType == 25 && i == 0) {
                    word1 = 28;
                }
                if (word1 >= 28) {
                    setGroup(4, 5, 0, word1);
                    break;
                }
                int l = word1 + (canvas.randomInt(2) == 0 ? 0 : 8);
                setGroup(4, 5, l, l);
                break;
            }

            case 22:
            case 29: {
                int i = handType == 22 ? 2 : 1;
                // The same offset in all three suits, as pungs (type 22, offsets 0 to 8) or chows
                // (type 29, offsets 0 to 6).
                int j = canvas.randomInt(i == 2 ? 9 : 7);
                for (int k = 0; k < 3; k++) {
                    setGroup(k, i, Renderable.SUIT_STARTS[k] + j, Renderable.SUIT_STARTS[k] + j);
                }

                break;
            }

            case 24:
            case 32: {
                // Type 24 builds two identical chows in each of two suits, type 32 in one suit;
                // the while loop redraws until the second suit differs from the first.
                int i = handType == 32 ? 1 : 2;
                short word0 = -1;
                for (int j = 0; j < i; j++) {
                    short word1;
                    while ((word1 = Renderable.SUIT_STARTS[canvas.randomInt(3)]) == word0) {
                    }
                    word0 = word1;
                    int k = canvas.randomInt(7) + word1;
                    setGroup(j * 2, 1, k, k);
                    setGroup(j * 2 + 1, 1, k, k);
                }

                break;
            }

            case 27: {
                // Seven distinct random tiles from 1 to 34, each placed twice; a value already
                // used is redrawn.
                int i = -1;
                for (int j = 0; j < 7; j++) {
                    boolean flag = false;
                    while (!flag) {
                        flag = true;
                        i = canvas.randomInt(34) + 1;
                        for (int k = 0; k < j; k++) {
                            if (i == targetTiles[k * 2]) {
                                flag = false;
                                break;
                            }
                        }
                    }
                    targetTiles[j * 2] = targetTiles[j * 2 + 1] = (short) i;
                }

                break;
            }

            case 30:
                // Five chows; since none is a pair, the fix-up below makes slot 4 a random pair.
                for (int k1 = 0; k1 < 5; k1++) {
                    setGroup(k1, 1, 0, 0);
                }

                break;

            default:
                break;
        }
        // Fix-up for normal types: unset groups become random (kind 0, any tile). If no group is a
        // pair, slot 4 becomes one; otherwise the pair's kind and bounds are swapped with slot 4.
        if (!specialMode) {
            boolean flag = true;
            for (int j2 = 0; j2 < 5; j2++) {
                if (groupKind[j2] < 0) {
                    setGroup(j2, 0, 0, 0);
                } else if (groupKind[j2] == 5) {
                    flag = false;
                }
            }

            if (flag) {
                groupKind[4] = 5;
            } else {
                // move the pair into the last slot
                for (int k2 = 0; k2 < 4; k2++) {
                    if (groupKind[k2] == 5) {
                        short word0 = groupKind[k2];
                        groupKind[k2] = groupKind[4];
                        groupKind[4] = word0;
                        word0 = groupNext[k2];
                        groupNext[k2] = groupNext[4];
                        groupNext[4] = word0;
                        word0 = groupExtra[k2];
                        groupExtra[k2] = groupExtra[4];
                        groupExtra[4] = word0;
                    }
                }

            }
        }
    }

    /**
     * -1 picks a weighted random type. HAND_TYPE_WEIGHTS holds type/weight pairs, and
     * canvas.handTypeTotal should be the weight sum. The roll is reduced by each weight until it
     * falls within one: with pairs (a, 30), (b, 70) and roll 45, it passes a (45-30 = 15 < 70) and
     * picks b. specialMode is updated to match.
     */
    public final void setHandType(int i) {
        if (i == -1) {
            int j = canvas.randomInt(canvas.handTypeTotal);
            int l = 1;
            for (; l < Renderable.HAND_TYPE_WEIGHTS.length && j >= Renderable.HAND_TYPE_WEIGHTS[l]; l += 2) {
                j -= Renderable.HAND_TYPE_WEIGHTS[l];
            }

            handType = Renderable.HAND_TYPE_WEIGHTS[l - 1];
        } else {
            handType = i;
        }
        specialMode = isSpecialType(handType);
    }

    /**
     * Up to three attempts to generate a target and reserve its tiles. A failed normal attempt
     * releases, in reverse, the groups it had placed through canvas.undoMeld before retrying.
     * Returns whether any attempt succeeded; generateHand reads handType and the limits, so
     * setHandType and updateLimits come first.
     */
    public final boolean tryBuildHand() {
        boolean flag = true;
        int i;
        for (i = 0; i < 3; i++) {
            flag = true;
            generateHand();
            if (!specialMode) {
                int j = 0;
                do {
                    if (j >= 5 || !(flag = fillGroup(j))) {
                        break;
                    }
                    j++;
                } while (true);
                if (!flag) {
                    for (int l = j - 1; l >= 0; l--) {
                        canvas.undoMeld(groupKind[l], groupTile[l]);
                    }

                }
            } else {
                flag = tryTargetHand();
            }
            if (flag) {
                break;
            }
        }

        return i != 3;
    }

    /**
     * Reserves each of the 14 targetTiles singly as kind 6 in startHand; on the first refusal, the
     * tiles reserved so far are released in reverse.
     */
    private boolean tryTargetHand() {
        boolean flag = true;
        int i = 0;
        for (; i < 14 && flag; i++) {
            flag = canvas.tryMeld(6, targetTiles[i], startHand, i, true);
        }
        if (!flag) {
            // i has already moved past the slot that failed, which reserved nothing.
            i--;
            while (--i >= 0) {
                canvas.undoMeld(6, startHand[i]);
            }

        }
        return flag;
    }

    /**
     * Works out the claims offered tile word0 allows and stores them as bits in lastFlags. After a
     * declaration only the win bit can be set. Otherwise, outside easyMode, tile copies and chow
     * shapes are counted. In easyMode, only a tile still lacking in a target group counts, and the
     * bit follows the kind of the group it completes.
     */
    public final void evaluateDiscard(short word0) {
        int i = 0;
        for (int j = meldCount * 3; j < handSize; j++) {
            tryHand[j] = hand[j];
        }

        // tryHand holds the concealed tiles with the offered tile in slot 13, so hand stays
        // untouched for the non-easy tests.
        tryHand[13] = word0;
        if (matchHand(tryHand, meldCount * 3, 14 - meldCount * 3, 0, true) != 0) {
            i |= 8;
        }
        if (specialMode && easyMode) {
            lastFlags = i;
            return;
        }
        if (openMeldTurn < 0) {
            if (!easyMode) {
                int k = 0;
                for (int l = meldCount * 3; l < handSize; l++) {
                    if (tryHand[l] == word0) {
                        k++;
                    }
                }

                // Three copies set both bit 4 and bit 2.
                if (k == 3) {
                    i |= 4;
                }
                if (k >= 2) {
                    i |= 2;
                }
                int i1 = suitBase(word0);
                if (word0 < 28) {
                    int l1 = word0 - i1;
                    int k2 = meldCount * 3;
                    int k3 = handSize - k2;
                    // The three chow shapes, as in collectSequences, tested over tryHand's
                    // concealed slots.
                    if (l1 >= 2 && findTile(word0 - 2, tryHand, k2, k3) >= 0 && findTile(word0 - 1, tryHand, k2, k3) >= 0) {
                        i |= 1;
                    }
                    if (l1 >= 1 && l1 <= 7 && findTile(word0 - 1, tryHand, k2, k3) >= 0 && findTile(word0 + 1, tryHand, k2, k3) >= 0) {
                        i |= 1;
                    }
                    if (l1 <= 6 && findTile(word0 + 1, tryHand, k2, k3) >= 0 && findTile(word0 + 2, tryHand, k2, k3) >= 0) {
                        i |= 1;
                    }
                }
            } else if (findTile(word0, discardTiles, 0, discardCount) >= 0) {
                // The offered tile goes into hand[13], and evaluateHand(14, false) re-matches
                // without touching the lists. The first group that turns from unmatched to matched
                // becomes focusIndex for executeTurn, and groupMatched is then restored.
                hand[13] = word0;
                for (int j1 = 0; j1 < 5; j1++) {
                    savedGroupMatched[j1] = groupMatched[j1];
                }

                evaluateHand(14, false);
                for (int i2 = 0; i2 < 5; i2++) {
                    if (savedGroupMatched[i2] || !groupMatched[i2]) {
                        continue;
                    }
                    focusIndex = i2;
                    switch (groupKind[i2]) {
                        case 1:
                            i |= 1;
                            break;

                        case 2:
                            i |= 2;
                            break;
                    }
                    break;
                }

                for (int j2 = 0; j2 < 5; j2++) {
                    groupMatched[j2] = savedGroupMatched[j2];
                }

            }
        }
        lastFlags = i;
    }

    /**
     * Returns the first tile of the SUIT_STARTS range holding i, e.g. 14 gives 10 when ranges
     * start at 10 and 19. i must lie within the ranges, since findSuitIndex's -1 would index out
     * of bounds.
     */
    public static int suitBase(int i) {
        int j = findSuitIndex(i);
        return Renderable.SUIT_STARTS[j];
    }

    private static int findSuitIndex(int i) {
        for (int j = 0; j < Renderable.SUIT_STARTS.length - 1; j++) {
            if (i >= Renderable.SUIT_STARTS[j] && i < Renderable.SUIT_STARTS[j + 1]) {
                return j;
            }
        }

        return -1;
    }

    /**
     * Interpolates a percentage from getNumber(42+i) at the start down to getNumber(48+i) once
     * elapsedTime reaches totalTime. With values 80 and 20 and 40 of 100 elapsed: (80-20)*60/100 +
     * 20 = 56.
     */
    private int winThreshold() {
        int i = levelIndex - 2;
        short word0 = canvas.getNumber(48 + i);
        short word1 = canvas.getNumber(42 + i);
        if (elapsedTime >= totalTime) {
            return word0;
        } else {
            return (word1 - word0) * ((totalTime - elapsedTime) * 100 / totalTime) / 100 + word0;
        }
    }

    /**
     * Gives feature i the level of its band. FEATURE_STEPS holds ascending band starts, and the
     * first step above i closes the band: steps 0, 10, 20 with i = 14 stop at k = 2 and use
     * FEATURE_LEVELS[1]. An i at or past the last step sets nothing.
     */
    private void addFeature(int i) {
        int j = -1;
        for (int k = 1; k < Renderable.FEATURE_STEPS.length; k++) {
            if (i < Renderable.FEATURE_STEPS[k]) {
                j = k - 1;
                break;
            }
        }

        if (j >= 0) {
            setCounter(i, Renderable.FEATURE_LEVELS[j]);
        }
    }

    /**
     * Sizes the arrays: one segment entry per SUIT_STARTS range, 42 feature counters, and up to 13
     * winning tiles.
     */
    private void initArrays() {
        winTiles = new short[13];
        hand = new short[14];
        tileWeights = new short[14];
        startHand = new short[14];
        discardTiles = new short[14];
        takenTiles = new short[14];
        waitTiles = new short[14];
        groupKind = new short[5];
        groupTile = new short[5];
        groupNext = new short[5];
        groupExtra = new short[5];
        targetTiles = new short[14];
        workHand = new short[14];
        tryHand = new short[14];
        scratchHand = new short[14];
        groupMatched = new boolean[5];
        savedGroupMatched = new boolean[5];
        meldKinds = new short[5];
        meldTiles = new short[5];
        pendingKinds = new short[5];
        pendingTiles = new short[5];
        segmentStart = new short[Renderable.SUIT_STARTS.length - 1];
        segmentCounts = new short[Renderable.SUIT_STARTS.length - 1];
        segmentFlags = new boolean[Renderable.SUIT_STARTS.length - 1];
        hintTiles = new int[5];
        featureCounts = new short[42];
        drawCounters = new byte[6];
        elapsedTime = 0;
    }

    /**
     * True when every declared meld is kind 4, and also when none is declared.
     */
    public final boolean allFourKind() {
        boolean flag = true;
        for (int i = 0; i < meldCount; i++) {
            if (meldKinds[i] != 4) {
                flag = false;
                break;
            }
        }

        return flag;
    }

    /**
     * Every return here is true, whatever targetCount, waitTiles or winCount hold.
     */
    private boolean isWinningWait() {
        if (targetCount == 1 && waitTiles[0] == hand[selectedIndex]) {
            return true;
        }
        if (winCount > 1) {
            return true;
        }
        return true;
    }

    /**
     * Decides whether the j tiles from aword0[i] wait on some tile and counts the winning tiles;
     * with flag set, it also lists them in winTiles and winCount. matchHand in mode 2 first rules
     * out hopeless shapes and flags the short suit segments. Each tile of a flagged segment is
     * then appended to a copy and tested as a full hand. Special waits come directly from
     * specialKind and specialTile.
     */
    private boolean canFormHand(short aword0[], int i, int j, boolean flag) {
        int k = 0;
        if (flag) {
            winCount = 0;
        }
        int l;
        if ((l = matchHand(aword0, i, j, 2, true)) == 0) {
            return false;
        }
        if (l == 2) {
            switch (specialKind) {
                case 6:
                    if (specialTile == -1) {
                        k = 13;
                        if (flag) {
                            for (int j1 = 0; j1 < Renderable.ORPHAN_TILES.length; j1++) {
                                winTiles[j1] = Renderable.ORPHAN_TILES[j1];
                            }

                        }
                    } else {
                        k = 1;
                        if (flag) {
                            winTiles[0] = specialTile;
                        }
                    }
                    break;

                case 27:
                    k = 1;
                    if (flag) {
                        winTiles[0] = specialTile;
                    }
                    break;
            }
        }
        // Pair-type special results also run the tile scan, so any standard wait is added after
        // the special one.
        if (l == 1 || l == 2 && (specialKind == 9 || specialKind == 27)) {
            short aword1[] = new short[j + 1];
            for (int k1 = 0; k1 < j; k1++) {
                aword1[k1] = aword0[i + k1];
            }

            for (int l1 = 0; l1 < Renderable.SUIT_STARTS.length - 1; l1++) {
                if (!segmentFlags[l1]) {
                    continue;
                }
                // Numbered segments try each of their tiles; other segments try only their first
                // tile.
                if (l1 < 3) {
                    for (short word0 = Renderable.SUIT_STARTS[l1]; word0 < Renderable.SUIT_STARTS[l1 + 1]; word0++) {
                        aword1[j] = word0;
                        if (matchHand(aword1, 0, j + 1, 0, false) != 0) {
                            if (flag) {
                                winTiles[k] = word0;
                            }
                            k++;
                        }
                    }

                } else {
                    aword1[j] = Renderable.SUIT_STARTS[l1];
                    if (matchHand(aword1, 0, j + 1, 0, false) != 0) {
                        if (flag) {
                            winTiles[k] = Renderable.SUIT_STARTS[l1];
                        }
                        k++;
                    }
                }
            }

        }
        // Removes one repeat of winTiles[0] by moving the last entry into slot 0; this happens
        // when the scan finds the special entry again.
        if (flag) {
            boolean flag1 = false;
            for (int i2 = 1; i2 < k; i2++) {
                if (winTiles[i2] == winTiles[0]) {
                    flag1 = true;
                    break;
                }
            }

            if (flag1) {
                winTiles[0] = winTiles[k - 1];
                k--;
            }
            winCount = k;
        }
        if (k > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests the concealed tiles of a 13-slot hand, from slot i.
     */
    private boolean canFormHandFrom(short aword0[], int i, boolean flag) {
        return canFormHand(aword0, i, 13 - i, flag);
    }

    /**
     * Finds a concealed tile whose removal leaves a waiting hand and returns its hand slot, or -1.
     * The highest sorted tile is dropped first. Then each step copies aword1[k1+1] down, so
     * aword0[0..j-2] is the sorted set minus the tile at k1: sorted 2,3,5,7 tests 2,3,5, then
     * 2,3,7, then 2,5,7, then 3,5,7. A removal equal in value to the one before is skipped,
     * because it leaves the same tiles.
     */
    public final int findWaitTile(boolean flag) {
        short aword0[] = new short[14];
        short aword1[] = new short[14];
        int i = meldCount * 3;
        int j = 14 - i;
        int k = -1;
        for (int i1 = 0; i1 < j; i1++) {
            aword0[i1] = hand[i1 + i];
        }

        sortArray(aword0, 0, j);
        for (int j1 = 0; j1 < j; j1++) {
            aword1[j1] = aword0[j1];
        }

        if (canFormHand(aword0, 0, j - 1, flag)) {
            k = findTile(aword0[j - 1], hand, i, j);
        }
        for (int k1 = j - 2; k1 >= 0 && k < 0; k1--) {
            short word0 = aword0[k1];
            aword0[k1] = aword1[k1 + 1];
            if (word0 != aword0[k1] && canFormHand(aword0, 0, j - 1, flag)) {
                k = findTile(aword1[k1], hand, i, j);
            }
        }

        return k;
    }

    /**
     * Checks whether j sorted tiles from aword0[i] split entirely into pungs and chows, working
     * greedily from the lowest remaining tile. Three equal tiles become a pung. Otherwise a
     * numbered tile up to its suit's seventh forms a chow with the next copies of +1 and +2, and
     * anything else stops the check. With flag set each set is pushed as pending; the tiles are
     * copied into workHand, overwriting it.
     */
    private boolean checkSetsOnly(short aword0[], int i, int j, boolean flag) {
        if (j % 3 != 0) {
            return false;
        }
        int k = 0;
        int l = 0;
        for (int i1 = 0; i1 < j; i1++) {
            workHand[i1] = aword0[i + i1];
        }

        while (k < j) {
            if (workHand[k] == workHand[k + 1] && workHand[k] == workHand[k + 2]) {
                if (flag) {
                    pushPending(2, workHand[k]);
                }
                workHand[k + 2] = workHand[k + 1] = workHand[k] = -1;
                l += 3;
                k += 3;
            } else {
                int j1;
                if ((j1 = suitBase(workHand[k])) < 28) {
                    if (workHand[k] >= j1 + 7) {
                        break;
                    }
                    int k1 = 0;
                    int l1 = 0;
                    int i2;
                    for (i2 = k + 1; i2 < j; i2++) {
                        if (workHand[i2] == workHand[k] + 1) {
                            k1 = i2;
                            break;
                        }
                    }

                    for (; i2 < j; i2++) {
                        if (workHand[i2] == workHand[k] + 2) {
                            l1 = i2;
                            break;
                        }
                    }

                    if (k1 == 0 || l1 == 0) {
                        break;
                    }
                    if (flag) {
                        pushPending(1, workHand[k]);
                    }
                    workHand[l1] = workHand[k1] = workHand[k] = -1;
                    l += 3;
                }
            }
            // Moves to the next remaining tile; -1 and 0 both count as removed.
            for (; k < j; k++) {
                if (workHand[k] > 0) {
                    break;
                }
            }

        }
        if (l == j) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Types 6, 9 and 27 are built from targetTiles instead of groups.
     */
    public static boolean isSpecialType(int i) {
        if (i != 9 && i != 27 && i != 6) {
            return false;
        } else {
            return true;
        }
    }

    // Returns 0 if the tiles cannot form a hand, 1 for a standard arrangement
    // (or a one-tile wait when k is 2) and 2 for a special pattern.
    private int matchHand(short aword0[], int i, int j, int k, boolean flag) {
        int l = 1;
        for (int l1 = i; l1 < i + j; l1++) {
            scratchHand[l1] = aword0[l1];
        }

        sortArray(scratchHand, i, j);
        if (flag && i == 0) {
            specialTile = -1;
            int i2 = 0;
            boolean flag1 = true;
            // Counts disjoint pairs of adjacent equal tiles; in mode 2 the last unpaired tile
            // becomes specialTile, the candidate single wait.
            for (int i3 = i; i3 < j - 1; i3++) {
                if (scratchHand[i3] == scratchHand[i3 + 1]) {
                    i2++;
                    i3++;
                } else if (k == 2) {
                    specialTile = scratchHand[i3];
                }
            }

            if (j % 2 == 1 && k == 2 && specialTile == -1) {
                specialTile = scratchHand[j - 1];
            }
            // Seven pairs, or six pairs while waiting, give specialKind 27. When the six pairs and
            // the odd tile all lie in one numbered suit, none on its first or ninth tile, kind 9
            // is used instead and the orphan check is skipped.
            if (i2 == 7 || i2 == 6 && k == 2) {
                specialKind = 27;
                if (i2 == 6) {
                    boolean flag2 = true;
                    int j3;
                    if ((j3 = suitBase(scratchHand[i])) >= 28) {
                        flag2 = false;
                    }
                    for (int k3 = i + 1; k3 < j && flag2; k3++) {
                        if (suitBase(scratchHand[k3]) != j3) {
                            flag2 = false;
                        } else if (scratchHand[k3] == j3 || scratchHand[k3] == j3 + 8) {
                            flag2 = false;
                        }
                    }

                    if (flag2) {
                        flag1 = false;
                        specialKind = 9;
                    }
                }
                l = 2;
            }
            // Orphan check: each tile uses up a distinct ORPHAN_TILES entry, one repeat is
            // allowed, and any other tile counts in j4; the loop stops once three have been
            // counted.
            if (flag1) {
                short aword1[] = new short[Renderable.ORPHAN_TILES.length];
                for (int l3 = 0; l3 < Renderable.ORPHAN_TILES.length; l3++) {
                    aword1[l3] = Renderable.ORPHAN_TILES[l3];
                }

                int i4 = 0;
                int j4 = 0;
                int k4 = 0;
                for (int l4 = i; l4 < j; l4++) {
                    boolean flag3 = false;
                    for (int i5 = 0; i5 < aword1.length; i5++) {
                        if (scratchHand[l4] == aword1[i5]) {
                            flag3 = true;
                            aword1[i5] = -1;
                            k4++;
                            break;
                        }
                    }

                    if (!flag3) {
                        if (i4 == 0) {
                            for (int j5 = 0; j5 < Renderable.ORPHAN_TILES.length; j5++) {
                                if (scratchHand[l4] == Renderable.ORPHAN_TILES[j5]) {
                                    flag3 = true;
                                    i4++;
                                    break;
                                }
                            }
                        }
                        if (!flag3 && ++j4 > 2) {
                            break;
                        }
                    }
                }

                if (j4 == 0) {
                    specialKind = 6;
                    // When waiting on the orphan set, specialTile is the first entry not yet held,
                    // or -1 when all are held and any entry completes the hand.
                    if (k == 2) {
                        if (k4 != aword1.length) {
                            for (int k5 = 0; k5 < aword1.length; k5++) {
                                if (aword1[k5] != -1) {
                                    specialTile = aword1[k5];
                                    return 2;
                                }
                            }

                            return 2;
                        }
                        specialTile = -1;
                    }
                    return 2;
                }
            }
        }
        int j2 = i;
        int k2 = 0;
        int l2 = 0;
        // Splits the sorted tiles into SUIT_STARTS segments. A segment count of 1 mod 3 cannot be
        // only sets, and 2 mod 3 needs the pair, which only one segment may have. l2 counts such
        // problems: two or more rule the hand out, and one is the single tile a waiting hand
        // lacks.
        for (int i4 = 0; i4 < Renderable.SUIT_STARTS.length - 1; i4++) {
            segmentCounts[i4] = 0;
            segmentStart[i4] = 0;
            // A segment starts only when the next unused tile falls in its range, so segments
            // without tiles keep count 0.
            if (j2 >= 14 || scratchHand[j2] < Renderable.SUIT_STARTS[i4] || scratchHand[j2] >= Renderable.SUIT_STARTS[i4 + 1]) {
                continue;
            }
            segmentStart[i4] = (short) j2;
            while (j2 < i + j && scratchHand[j2] < Renderable.SUIT_STARTS[i4 + 1]) {
                j2++;
            }
            segmentCounts[i4] = (short) (j2 - segmentStart[i4]);
            switch (segmentCounts[i4] % 3) {
                case 1:
                    l2++;
                    break;

                case 2:
                    if (++k2 > 1) {
                        l2++;
                    }
                    break;
            }
        }

        if (l2 >= 2) {
            if (l == 2) {
                return l;
            }
            return 0;
        }
        // Mode 2 only flags segments here; canFormHand later tests whether a tile really completes
        // them.
        if (l2 == 1) {
            if (k == 2) {
                for (int k4 = 0; k4 < Renderable.SUIT_STARTS.length - 1; k4++) {
                    segmentFlags[k4] = segmentCounts[k4] % 3 != 0;
                }

                if (l == 2) {
                    return l;
                }
                return 1;
            }
            if (l == 2) {
                return l;
            }
            return 0;
        }
        if (l == 2) {
            return l;
        }
        short aword2[] = new short[14];
        if (k == 1) {
            for (int l5 = 0; l5 < 5; l5++) {
                pendingTiles[l5] = 0;
                pendingKinds[l5] = 0;
            }

            pendingCount = 0;
        }
        // Full check: each 0 mod 3 segment must be all sets, and the 2 mod 3 segment must have a
        // pair whose removal leaves sets. A failing segment sets l to 0 and ends the loop.
        for (int i5 = 0; i5 < Renderable.SUIT_STARTS.length - 1 && l != 0; i5++) {
            if (segmentCounts[i5] > 0) {
                switch (segmentCounts[i5] % 3) {
                    default:
                        break;

                    case 0:
                        l = !checkSetsOnly(scratchHand, segmentStart[i5], segmentCounts[i5], k == 1) ? 0 : 1;
                        break;

                    case 2:
                        // try each pair in the segment and check the rest forms sets
                        boolean flag4 = false;
                        int pairIndex = 0;
                        // aword2 holds the segment minus the candidate pair: earlier tiles are
                        // copied as pairIndex passes them, and later ones are shifted down by two.
                        while (pairIndex < segmentCounts[i5] - 1 && !flag4) {
                            short word0 = aword2[pairIndex] = scratchHand[segmentStart[i5] + pairIndex];
                            if (aword2[pairIndex] == scratchHand[segmentStart[i5] + pairIndex + 1]) {
                                int savedPending = pendingCount;
                                for (int l5 = pairIndex + 2; l5 < segmentCounts[i5]; l5++) {
                                    aword2[l5 - 2] = scratchHand[segmentStart[i5] + l5];
                                }

                                flag4 = checkSetsOnly(aword2, 0, segmentCounts[i5] - 2, k == 1);
                                aword2[pairIndex] = word0;
                                if (!flag4) {
                                    // After a failure, the remaining copies of that tile are
                                    // skipped, since another copy as pair gives the same split.
                                    // Pending entries pushed by the failed try are dropped.
                                    for (; word0 == scratchHand[segmentStart[i5] + pairIndex] && pairIndex < segmentCounts[i5] - 1; pairIndex++) {
                                        aword2[pairIndex] = scratchHand[segmentStart[i5] + pairIndex];
                                    }

                                    pendingCount = savedPending;
                                    continue;
                                }
                                if (k == 1) {
                                    pushPending(5, word0);
                                }
                            }
                            pairIndex++;
                        }
                        l = flag4 ? 1 : 0;
                        break;
                }
            }
        }

        return l;
    }

    /**
     * Runs matchHand in mode i on the concealed slots meldCount*3 to 13.
     */
    public final int matchTiles(int i) {
        return matchHand(hand, meldCount * 3, 14 - meldCount * 3, i, true);
    }

    /**
     * Membership test over the first winCount entries of winTiles.
     */
    private boolean isWinTile(int i) {
        for (int j = 0; j < winCount; j++) {
            if (winTiles[j] == i) {
                return true;
            }
        }

        return false;
    }

    /**
     * Declares a four-of-a-kind of tile i. If i is a declared pung, its extra copy leaves the
     * concealed tiles and the meld becomes kind 3; this path returns false without a phase change.
     * Otherwise four concealed copies become a kind-4 meld: insertTile clears four slots, addMeld
     * fills three, and the leftover empty slot is shifted out. The hand is then re-sorted and
     * re-evaluated, and the canvas phase is set.
     */
    public final boolean tryKong(int i) {
        boolean flag = false;
        int j = meldCount * 3;
        int k = 0;
        for (int l = 0; l < meldCount; l++) {
            if (meldKinds[l] != 2 || meldTiles[l] != i) {
                continue;
            }
            removeTileAt(findTile(i, hand, j, 14 - j), true);
            handSize = 13;
            meldKinds[l] = 3;
            refreshWeights();
            turnDone = true;
            return false;
        }

        for (int i1 = meldCount * 3; i1 < handSize; i1++) {
            if (hand[i1] == i) {
                k++;
            }
        }

        if (k >= 4) {
            insertTile(i, 4);
            addMeld(4, i);
            handSize = 13;
            removeTileAt(meldCount * 3, true);
            refreshWeights();
            turnDone = true;
            evaluateHand(13, true);
            flag = true;
        }
        if (flag) {
            canvas.setPhase(7, 0);
        }
        return flag;
    }

    /**
     * Takes the offered tile into a chow starting at i, one of collectSequences' results;
     * insertTile removes i, i+1 and i+2, including the offered tile in slot 13.
     */
    public final void claimTile(int i) {
        insertTile(i, 1);
        addMeld(1, i);
        discardLocked = true;
        canvas.setPhase(7, 0);
    }

    /**
     * Completes the meld slots from matchHand's mode-1 split: pending sets fill the slots after
     * the declared melds, and the pair goes to slot 4. Unless declared plus pending sets make
     * four, nothing is copied and false is returned.
     */
    private boolean applyOpenMelds() {
        if (meldCount + pendingCount != 4) {
            return false;
        }
        for (int i = 0; i < pendingCount; i++) {
            meldKinds[meldCount + i] = pendingKinds[i];
            meldTiles[meldCount + i] = pendingTiles[i];
        }

        meldKinds[4] = pendingKinds[4];
        meldTiles[4] = pendingTiles[4];
        return true;
    }

    /**
     * Clears the per-round state: hand slots to -1, draw styles to 3, counters and meld slots to
     * 0, and openMeldTurn to -1, the no-declaration value the turn logic tests.
     */
    public final void resetRound() {
        flagBits = 0;
        winCount = 0;
        handSize = 0;
        threshold = 0;
        for (int i = 0; i < 6; i++) {
            drawCounters[i] = 0;
        }

        turnDone = false;
        discardLocked = false;
        for (int j = 0; j < 42; j++) {
            featureCounts[j] = 0;
        }

        for (int k = 0; k < 14; k++) {
            workHand[k] = tryHand[k] = -1;
            startHand[k] = hand[k] = -1;
            tileWeights[k] = 3;
        }

        for (int l = 0; l < Renderable.SUIT_STARTS.length - 1; l++) {
            segmentStart[l] = segmentCounts[l] = 0;
            segmentFlags[l] = false;
        }

        for (int i1 = 0; i1 < 5; i1++) {
            meldTiles[i1] = 0;
            meldKinds[i1] = 0;
            pendingTiles[i1] = 0;
            pendingKinds[i1] = 0;
            groupMatched[i1] = false;
        }

        for (int j1 = 0; j1 < 13; j1++) {
            winTiles[j1] = 0;
        }

        meldCount = 0;
        pendingCount = 0;
        turnCount = 0;
        openMeldTurn = -1;
        hasPendingWin = false;
        meldCount = 0;
        discardCount = 0;
        takenCount = 0;
        animState = 0;
        animTicks = 0;
    }

    /**
     * Acts on hookBits after an offered tile. It returns 4 for a win (recording pendingSeat), 0
     * after a chow or pung is formed, 1 when several chows fit and one must be chosen, 3 after a
     * four-of-a-kind, and 2 when nothing was done. handSize is 14 only for result 0, so in every
     * other case refreshWeights leaves slot 13 out of the sort.
     */
    public final int executeTurn() {
        int i = 2;
        handSize = 14;
        // A win needs hookBits 8 and a complete concealed hand; otherwise i stays 2 and the claims
        // below are tried.
        if (hookBits == 8 && matchTiles(0) != 0) {
            canvas.pendingSeat = seat;
            i = 4;
        }
        if (i == 2) {
            if (easyMode) {
                // easyMode claims the group evaluateDiscard chose in focusIndex.
                insertTile(groupTile[focusIndex], groupKind[focusIndex]);
                addMeld(groupKind[focusIndex], groupTile[focusIndex]);
                canvas.setPhase(7, 0);
                i = 0;
            } else {
                short word0 = hand[13];
                switch (hookBits) {
                    case 1:
                        collectSequences(word0);
                        // A single fitting chow is claimed at once; with several, the first option
                        // is highlighted and 1 returned.
                        if (hintCount == 1) {
                            claimTile(hintTiles[0]);
                            i = 0;
                        } else {
                            setHighlight(0);
                            i = 1;
                        }
                        break;

                    case 2:
                        insertTile(word0, 2);
                        addMeld(2, word0);
                        canvas.setPhase(7, 0);
                        discardLocked = true;
                        i = 0;
                        break;

                    case 4:
                        // Four-of-a-kind from an offered tile: four slots are cleared, addMeld
                        // refills three, and the leftover empty slot is shifted out.
                        insertTile(word0, 3);
                        addMeld(3, word0);
                        removeTileAt(meldCount * 3, true);
                        canvas.setPhase(7, 0);
                        turnDone = true;
                        i = 3;
                        break;
                }
            }
        }
        if (i != 3 && i != 2 && i != 1 && i != 4) {
            handSize = 14;
        } else {
            handSize = 13;
        }
        refreshWeights();
        return i;
    }

    /**
     * Maps hookBits 1, 2, 4 and 8 to messages 0 to 3, showing the win message for 1000 ticks and
     * the others for 25; any other value shows nothing.
     */
    public final void showHookPrompt() {
        byte byte0 = 0;
        switch (hookBits) {
            case 1:
                byte0 = 0;
                break;

            case 2:
                byte0 = 1;
                break;

            case 4:
                byte0 = 2;
                break;

            case 8:
                byte0 = 3;
                break;
            default:
                return;
        }
        showMessage(byte0, hookBits != 8 ? 25 : 1000);
    }

    /**
     * Starts animation state 1 for j ticks and draws message i at the seat's panel. It uses text
     * getText(4 + i) when canvas.normalImage is null, and otherwise the slice of normalImage from
     * TILE_OFFSETS[i] to TILE_OFFSETS[i+1] at full height.
     */
    public final void showMessage(int i, int j) {
        setAnimation(1, j);
        canvas.getTileWidth();
        canvas.getTileHeight();
        String s = "";
        int k = 0;
        if (canvas.normalImage == null) {
            s = canvas.getText(4 + i);
        } else {
            k = canvas.normalImage.getHeight();
        }
        canvas.drawText(MahjongCanvas.PANEL_POS[seat * 2] - 2, MahjongCanvas.PANEL_POS[seat * 2 + 1] + canvas.getTileHeight() / 2, s, 25, 10, canvas.normalImage, MahjongCanvas.TILE_OFFSETS[i], 0, MahjongCanvas.TILE_OFFSETS[i + 1] - MahjongCanvas.TILE_OFFSETS[i], k);
        if (canvas.normalImage != null) {
            canvas.messageBox.setHiddenFlags(3, 0);
        }
    }

    /**
     * Points up to four cursors at the hand slots holding hintTiles[i], scanning from slot 0 to
     * handSize, and copies the first cursor into any unused ones.
     */
    public final void selectHintTile(int i) {
        int j = 0;
        hintIndex = i;
        for (int k = 0; k < handSize && j < 4; k++) {
            if (hand[k] == hintTiles[hintIndex]) {
                canvas.cursorIndex[j++] = k;
            }
        }

        for (; j < 4; j++) {
            canvas.cursorIndex[j] = canvas.cursorIndex[0];
        }

    }

    /**
     * Points two cursors at the held tiles of chow option i around the offered tile hand[13],
     * searching only the slots before 13. A chow starting at the offered tile gets start+1 and
     * start+2, difference -1 gets start and hand[13]+1, and -2 gets start and hand[13]-1. For
     * example, offered 6 with chow 4-5-6 puts the cursors on 4 and 5.
     */
    public final void setHighlight(int i) {
        int j = 0;
        hintIndex = i;
        int k = meldCount * 3;
        int l = 13 - k;
        if (hintTiles[hintIndex] == hand[13]) {
            canvas.cursorIndex[0] = findTile(hintTiles[hintIndex] + 1, hand, k, l);
        } else {
            canvas.cursorIndex[0] = findTile(hintTiles[hintIndex], hand, k, l);
        }
        switch (hintTiles[hintIndex] - hand[13]) {
            case -2:
                j = -1;
                break;

            case -1:
                j = 1;
                break;

            case 0:
                j = 2;
                break;
        }
        canvas.cursorIndex[1] = findTile(hand[13] + j, hand, k, l);
    }

    /**
     * Picks a random waitTiles entry and returns its concealed slot, falling back to 13 when the
     * list is empty or the tile is no longer held.
     */
    public final int findWaitIndex() {
        selectedIndex = -1;
        if (targetCount > 0) {
            int i = canvas.randomInt(targetCount);
            selectedIndex = findTile(waitTiles[i], hand, meldCount * 3, 14 - meldCount * 3);
        }
        if (selectedIndex < 0) {
            selectedIndex = 13;
        }
        return selectedIndex;
    }

    /**
     * Applies draw style i to every concealed slot.
     */
    public final void fillRemaining(int i) {
        setWeight(i, meldCount * 3, 14 - meldCount * 3);
    }

    public final void setAnimation(int i, int j) {
        animState = i;
        animTicks = j;
    }

    private void setCounter(int i, int j) {
        featureCounts[i] = (short) j;
    }

    /**
     * Stores group i's kind together with the lower bound k and upper bound l of its start tile,
     * for fillGroup.
     */
    private void setGroup(int i, int j, int k, int l) {
        groupKind[i] = (short) j;
        groupNext[i] = (short) k;
        groupExtra[i] = (short) l;
    }

    public final void setWeight(int i, int j, int k) {
        for (int l = j; l < j + k; l++) {
            tileWeights[l] = (short) i;
        }

    }

    /**
     * Ascending bubble sort of aword0[i..i+j-1] in place; passes repeat until one makes no swap.
     */
    public static void sortArray(short aword0[], int i, int j) {
        boolean flag;
        do {
            flag = false;
            for (int k = i; k < i + j - 1; k++) {
                if (aword0[k] > aword0[k + 1]) {
                    short word0 = aword0[k];
                    aword0[k] = aword0[k + 1];
                    aword0[k + 1] = word0;
                    flag = true;
                }
            }

        } while (flag);
    }

    /**
     * Sorts the concealed slots up to handSize; with handSize 13, slot 13 stays where it is.
     */
    public final void refreshWeights() {
        sortArray(hand, meldCount * 3, handSize - meldCount * 3);
    }

    /**
     * Appends to discardTiles, ignoring tiles beyond its 14 entries.
     */
    private void addDiscard(short word0) {
        if (discardCount < 14) {
            discardTiles[discardCount++] = word0;
        }
    }

    /**
     * Scores the hand when its concealed tiles form a winning arrangement: mode 1 records the
     * split, applyOpenMelds copies it into the meld slots, and scoreHand reads them.
     */
    public final void finishTurn() {
        if (matchHand(hand, meldCount * 3, 14 - meldCount * 3, 1, true) != 0) {
            scoreHand(!applyOpenMelds());
        }
    }

}
