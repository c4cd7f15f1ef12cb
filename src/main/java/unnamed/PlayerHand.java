package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One seat's hand. tiles has 17 slots: each declared set takes three from slot 0, concealed tiles
 * follow from setCount*3, and slot 16 holds the tile just drawn or offered. Empty slots hold -1.
 */
final public class PlayerHand implements GameConstants
{
    public int side;
    public MahjongCanvas match;
    public int centerX;
    public int centerY;
    public int seat;
    public int flags;
    public int cooldown;
    public int minCount;
    public int maxCount;
    public int score;
    /**
     * The call chosen by setMeldKind: 0 for none, else 1, 2, 4 or 8.
     */
    public int claimChoice;
    public boolean closed;
    public int[] candidates;
    public int count;
    public int candidateIndex;
    public int pickIndex;
    public int maxScore;
    public int threshold;
    public int payment;
    public int extra;
    public int[] tiles;
    public int tileCount;
    public int[] tileMarks;
    public int[] scratch;
    public int handType;
    public boolean[] matched;
    public boolean[] savedMatched;
    public int setIndex;
    public int[] trialTiles;
    public int[] sortedTiles;
    public int[] initialTiles;
    /**
     * Tiles the plan still needs; capped at 17.
     */
    public int[] pending;
    public int pendingCount;
    public int[] gained;
    public int gainedCount;
    /**
     * Tiles serving no plan, from which pickDiscard chooses.
     */
    public int[] orderedTiles;
    public int orderedCount;
    public int drawCount;
    /**
     * Plan for six slots, 0 to 4 for sets and 5 for the pair. Kind 1 is a run, 2 a triple, 5 a
     * pair, 0 any.
     */
    public int[] setKinds;
    public int[] setTiles;
    public int[] setLows;
    public int[] setHighs;
    public int[] shownMelds;
    public int shownCount;
    public int[] groupStart;
    public int[] groupLength;
    /**
     * Declared sets first, then the sets added by promotePairs, with the pair in slot 5. State 3
     * is a triple raised to a kong; state 4 is a kong of four concealed copies.
     */
    public int[] setStates;
    public int[] setValues;
    public int setCount;
    public int[] pairKinds;
    public int[] pairValues;
    public int pairCount;
    public boolean[] groupUsed;
    public int[] winTiles;
    public int winCount;
    public int turnCounter;
    public boolean kongFlag;
    public boolean pendingCheck;
    /**
     * -1 until the hand locks as waiting, then the turn it locked on.
     */
    public int lockTurn;
    public int[] scores;
    
    /**
     * Sets the range for drawCount. An open seat gets 3 fewer with flags bit 1 (side 1) or 3 more
     * with bit 2 (side 2); a closed seat loses one per two games won. Results never fall below 3
     * and 4: roundCount 8 gives 2 and 5, raised to 3 and 5.
     */
    public final void updateSize() {
        if (!this.closed) {
            this.side = 0;
            int n = 0;
            if ((this.flags & 0x1) != 0x0) {
                n = -3;
                this.side = 1;
            }
            else if ((this.flags & 0x2) != 0x0) {
                n = 3;
                this.side = 2;
            }
            this.minCount = 6 + n;
            this.maxCount = 9 + n;
        }
        else {
            this.minCount = 6 - this.match.roundCount / 2;
            this.maxCount = 9 - this.match.roundCount / 2;
        }
        if (this.minCount < 3) {
            this.minCount = 3;
        }
        if (this.maxCount < 4) {
            this.maxCount = 4;
        }
    }
    
    /**
     * Lists in candidates the start values of runs that tile n could complete with concealed
     * tiles, slot 16 included. There are at most three, and none for n of 28 or more. For n at
     * place 4 of its range the starts are n-2, n-1 and n.
     */
    public final int findChows(final int n) {
        this.count = 0;
        final int suitStart = suitStart(n);
        if (n >= 28) {
            return this.count;
        }
        final int n2 = this.setCount * 3;
        final int n3 = 17 - this.setCount * 3;
        if (n - suitStart >= 2) {
            final int tile = findTile(n - 2, this.tiles, n2, n3);
            final int tile2 = findTile(n - 1, this.tiles, n2, n3);
            if (tile >= 0 && tile2 >= 0) {
                this.candidates[this.count++] = n - 2;
            }
        }
        if (n - suitStart >= 1 && n - suitStart <= 7) {
            final int tile3 = findTile(n - 1, this.tiles, n2, n3);
            final int tile4 = findTile(n + 1, this.tiles, n2, n3);
            if (tile3 >= 0 && tile4 >= 0) {
                this.candidates[this.count++] = n - 1;
            }
        }
        if (n - suitStart <= 6) {
            final int tile5 = findTile(n + 1, this.tiles, n2, n3);
            final int tile6 = findTile(n + 2, this.tiles, n2, n3);
            if (tile5 >= 0 && tile6 >= 0) {
                this.candidates[this.count++] = n;
            }
        }
        return this.count;
    }
    
    /**
     * Collects at most six values that can make a kong. First come declared kind 2 sets whose
     * fourth copy is concealed, then values held four times among the concealed tiles.
     */
    public final int findQuads() {
        this.count = 0;
        for (int i = 0; i < this.setCount; ++i) {
            if (this.setStates[i] == 2) {
                for (int j = this.setCount * 3; j < this.tileCount; ++j) {
                    if (this.tiles[j] == this.setValues[i]) {
                        this.candidates[this.count] = this.tiles[j];
                        ++this.count;
                        if (this.count >= 6) {
                            return this.count;
                        }
                    }
                }
            }
        }
        // Each value is counted only against later slots, so four copies are reported once, at
        // their first slot. The bound tileCount - 3 leaves room for three more copies.
        for (int k = this.setCount * 3; k < this.tileCount - 3; ++k) {
            int n = 1;
            for (int l = k + 1; l < this.tileCount; ++l) {
                if (this.tiles[l] == this.tiles[k]) {
                    ++n;
                }
            }
            if (n == 4) {
                this.candidates[this.count++] = this.tiles[k];
                if (this.count >= 6) {
                    return this.count;
                }
            }
        }
        return this.count;
    }
    
    /**
     * Removes from the concealed part the tiles of a set starting at value n. Kinds 3 and 4 take 4
     * tiles, others 3, and for kind 1 the value rises by one per tile. Each removal leaves a -1 at
     * slot setCount*3, so the emptied slots gather at the concealed start for addSet to fill. It
     * must run before addSet, which raises setCount and moves the search range.
     */
    private void insertMeld(int n, final int n2) {
        final int n3 = (n2 == 3 || n2 == 4) ? 4 : 3;
        for (int i = 0; i < n3; ++i) {
            final int tile = findTile(n, this.tiles, this.setCount * 3, 17 - this.setCount * 3);
            shiftTile(tile, false);
            if (n2 == 1) {
                ++n;
            }
        }
    }
    
    /**
     * Carries out the call in claimChoice on the tile in slot 16. Returns 3 for a win and 0 when a
     * set was taken and a discard is due. Returns 1 when the player must choose among several
     * runs, and 2 when nothing was taken or a kong awaits its replacement tile.
     */
    public final int chooseAction() {
        int n = 2;
        // tileCount is 17 during the check so slot 16 counts toward the win and the set search.
        this.tileCount = 17;
        if (this.claimChoice == 8 && this.tryWin(0) != 0) {
            this.match.winner = this.seat;
            n = 3;
        }
        if (n == 2) {
            if (this.closed) {
                // A closed hand takes the set that evaluateCall chose through setIndex.
                insertMeld(this.setTiles[this.setIndex], this.setKinds[this.setIndex]);
                addSet(this.setKinds[this.setIndex], this.setTiles[this.setIndex]);
                n = 0;
            }
            else {
                final int n2 = this.tiles[16];
                switch (this.claimChoice) {
                    case 1: {
                        this.findChows(n2);
                        if (this.count == 1) {
                            this.addMeld(this.candidates[0]);
                            n = 0;
                            break;
                        }
                        this.setChowChoice(0);
                        n = 1;
                        break;
                    }
                    case 2: {
                        insertMeld(n2, 2);
                        addSet(2, n2);
                        n = 0;
                        break;
                    }
                    case 4: {
                        // Four tiles left the concealed part but addSet filled only three slots.
                        // The leftover -1 at the new concealed start is shifted out to slot 16.
                        insertMeld(n2, 3);
                        addSet(3, n2);
                        shiftTile(this.setCount * 3, true);
                        n = 2;
                        break;
                    }
                }
            }
        }
        // Results 1, 2 and 3 leave 16 tiles counted, so slot 16 drops out of sorting. Result 0
        // keeps 17 because the hand now holds one tile to discard.
        if (n == 2 || n == 1 || n == 3) {
            this.tileCount = 16;
        }
        else {
            this.tileCount = 17;
        }
        this.sortTiles();
        return n;
    }
    
    /**
     * Compares the first n tiles with the six planned slots in setKinds and setTiles and marks the
     * plans already met in matched. When b is true it also lists the tiles still needed in
     * pending, the held tiles serving unmet plans in gained, and the tiles serving no plan in
     * orderedTiles. It then refreshes winTiles.
     */
    public final void analyzeWaits(final int n, final boolean b) {
        for (int i = 0; i < n; ++i) {
            this.scratch[i] = this.tiles[i];
        }
        // This local holds setCount * 3, the first concealed slot, not the set count.
        final int setCount = this.setCount * 3;
        final int n2 = n - setCount;
        for (int j = 0; j < 6; ++j) {
            this.matched[j] = false;
            // A plan met by a declared set takes that set's three slots out of the scratch copy.
            for (int k = 0; k < this.setCount; ++k) {
                if (this.setValues[k] == this.setTiles[j] && this.setStates[k] == this.setKinds[j]) {
                    this.matched[j] = true;
                    this.scratch[k * 3] = -1;
                    this.scratch[k * 3 + 1] = -1;
                    this.scratch[k * 3 + 2] = -1;
                }
            }
        }
        // Kind 5 plans are matched first, then kind 1, then kind 2. Each takes its tiles out of
        // scratch so later plans cannot reuse them.
        for (int l = 0; l < 3; ++l) {
            int n3 = 5;
            switch (l) {
                case 0: {
                    n3 = 5;
                    break;
                }
                case 1: {
                    n3 = 1;
                    break;
                }
                case 2: {
                    n3 = 2;
                    break;
                }
            }
            for (int n4 = 0; n4 < 6; ++n4) {
                if (!this.matched[n4]) {
                    if (this.setKinds[n4] == n3) {
                        int findTile = -1;
                        int findTile2 = -1;
                        int findTile3 = -1;
                        switch (this.setKinds[n4]) {
                            case 1: {
                                findTile = findTile(this.setTiles[n4], this.scratch, setCount, n2);
                                findTile2 = findTile(this.setTiles[n4] + 1, this.scratch, setCount, n2);
                                findTile3 = findTile(this.setTiles[n4] + 2, this.scratch, setCount, n2);
                                // A run takes its tiles only when all three are present, so a
                                // partial run has nothing to give back.
                                if (findTile >= 0 && findTile2 >= 0 && findTile3 >= 0) {
                                    this.scratch[findTile] = -1;
                                    this.scratch[findTile2] = -1;
                                    this.scratch[findTile3] = -1;
                                    this.matched[n4] = true;
                                    break;
                                }
                                break;
                            }
                            case 5: {
                                findTile = findTile(this.setTiles[n4], this.scratch, setCount, n2);
                                if (findTile >= 0) {
                                    this.scratch[findTile] = -1;
                                    findTile2 = findTile(this.setTiles[n4], this.scratch, setCount, n2);
                                }
                                if (findTile2 >= 0) {
                                    this.scratch[findTile2] = -1;
                                    this.matched[n4] = true;
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                findTile = findTile(this.setTiles[n4], this.scratch, setCount, n2);
                                if (findTile >= 0) {
                                    this.scratch[findTile] = -1;
                                    findTile2 = findTile(this.setTiles[n4], this.scratch, setCount, n2);
                                }
                                if (findTile2 >= 0) {
                                    this.scratch[findTile2] = -1;
                                    findTile3 = findTile(this.setTiles[n4], this.scratch, setCount, n2);
                                }
                                if (findTile3 >= 0) {
                                    this.scratch[findTile3] = -1;
                                    this.matched[n4] = true;
                                    break;
                                }
                                break;
                            }
                        }
                        // partial pungs and pairs give their tiles back
                        if (!this.matched[n4] && (this.setKinds[n4] == 2 || this.setKinds[n4] == 5)) {
                            if (findTile >= 0) {
                                this.scratch[findTile] = this.setTiles[n4];
                            }
                            if (findTile2 >= 0) {
                                this.scratch[findTile2] = this.setTiles[n4];
                            }
                            if (findTile3 >= 0) {
                                this.scratch[findTile3] = this.setTiles[n4];
                            }
                        }
                    }
                }
            }
        }
        if (b) {
            final int n5 = 0;
            this.pendingCount = n5;
            this.gainedCount = n5;
        }
        for (int n6 = 0; n6 < 6; ++n6) {
            if (!this.matched[n6]) {
                int n7 = this.setTiles[n6];
                // Pairs need two tiles and other plans three. For runs the wanted value rises by
                // one per tile.
                for (int n8 = 0; n8 < ((this.setKinds[n6] == 5) ? 2 : 3); ++n8) {
                    final int tile;
                    if ((tile = findTile(n7, this.scratch, setCount, n2)) >= 0) {
                        this.scratch[tile] = -1;
                        if (b) {
                            this.gained[this.gainedCount++] = n7;
                        }
                    }
                    else if (b) {
                        this.pending[this.pendingCount++] = n7;
                    }
                    if (this.setKinds[n6] == 1) {
                        ++n7;
                    }
                }
            }
        }
        // orderedTiles is collected before findWinTiles, which reuses scratch through
        // canDecompose.
        if (b) {
            this.orderedCount = 0;
            for (int n9 = 0; n9 < n; ++n9) {
                if (this.scratch[n9] != -1) {
                    this.orderedTiles[this.orderedCount++] = this.scratch[n9];
                }
            }
            this.findWinTiles(this.tiles, this.setCount * 3, n - this.setCount * 3, true);
        }
    }
    
    /**
     * Picks the highest bit of score: 8 before 4 before 2 before 1. A score of 3 becomes 2.
     */
    public final void setMeldKind() {
        if (this.score >= 8) {
            this.claimChoice = 8;
        }
        else if (this.score >= 4) {
            this.claimChoice = 4;
        }
        else if (this.score >= 2) {
            this.claimChoice = 2;
        }
        else if (this.score >= 1) {
            this.claimChoice = 1;
        }
        else {
            this.claimChoice = 0;
        }
    }
    
    /**
     * Sets score to a bit set for a tile n offered by another seat: 8 when it completes the hand,
     * 4 for a fourth copy, 2 for a triple, 1 for a run. A hand with lockTurn set looks only for
     * the win.
     */
    public final void evaluateCall(final int n) {
        int score = 0;
        for (int i = this.setCount * 3; i < this.tileCount; ++i) {
            this.trialTiles[i] = this.tiles[i];
        }
        // The trial copy puts n in slot 16 so the win test leaves the real hand alone.
        this.trialTiles[16] = n;
        if (this.matchGroups(this.trialTiles, this.setCount * 3, 17 - this.setCount * 3, 0, false) != 0) {
            score = 8;
        }
        if (this.lockTurn < 0) {
            // A closed hand calls only for tiles its plan still lacks, and it writes n into slot
            // 16 of the real hand.
            if (this.closed) {
                if (findTile(n, this.pending, 0, this.pendingCount) >= 0) {
                    this.tiles[16] = n;
                    // analyzeWaits changes matched, so matched is saved here and restored below.
                    // Only the change tells which plan n completes.
                    for (int j = 0; j < 6; ++j) {
                        this.savedMatched[j] = this.matched[j];
                    }
                    this.analyzeWaits(17, false);
                    // the first set completed by the tile decides the call
                    for (int k = 0; k < 6; ++k) {
                        if (!this.savedMatched[k] && this.matched[k]) {
                            this.setIndex = k;
                            switch (this.setKinds[k]) {
                                case 1: {
                                    score |= 0x1;
                                    break;
                                }
                                case 2: {
                                    score |= 0x2;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    for (int l = 0; l < 6; ++l) {
                        this.matched[l] = this.savedMatched[l];
                    }
                }
            }
            else {
                int n2 = 0;
                // Counting stops at tileCount, so the trial tile in slot 16 is included only when
                // tileCount is 17.
                for (int n3 = this.setCount * 3; n3 < this.tileCount; ++n3) {
                    if (this.trialTiles[n3] == n) {
                        ++n2;
                    }
                }
                // Three copies set both bit 4 and bit 2, and setMeldKind then prefers the fourth
                // copy.
                if (n2 == 3) {
                    score |= 0x4;
                }
                if (n2 >= 2) {
                    score |= 0x2;
                }
                final int suitStart = suitStart(n);
                if (n < 28) {
                    // n4 is n's place in its range, 0 to 8. For n = 17 in the range starting at
                    // 10, n4 is 7, so n can end 15..17 or sit inside 16..18 but cannot start a
                    // run.
                    final int n4 = n - suitStart;
                    final int n5 = this.setCount * 3;
                    final int n6 = this.tileCount - n5;
                    if (n4 >= 2 && findTile(n - 2, this.trialTiles, n5, n6) >= 0 && findTile(n - 1, this.trialTiles, n5, n6) >= 0) {
                        score |= 0x1;
                    }
                    if (n4 >= 1 && n4 <= 7 && findTile(n - 1, this.trialTiles, n5, n6) >= 0 && findTile(n + 1, this.trialTiles, n5, n6) >= 0) {
                        score |= 0x1;
                    }
                    if (n4 <= 6 && findTile(n + 1, this.trialTiles, n5, n6) >= 0 && findTile(n + 2, this.trialTiles, n5, n6) >= 0) {
                        score |= 0x1;
                    }
                }
            }
        }
        this.score = score;
    }
    
    public final void addShownTile(final int n) {
        if (this.shownCount < 8) {
            this.shownMelds[this.shownCount++] = n;
        }
    }
    
    private void addPending(final int n) {
        if (this.pendingCount < 17) {
            this.pending[this.pendingCount++] = n;
        }
    }
    
    /**
     * The tile stays in its slot, marked 3, until drawTile moves slot 16 into it.
     */
    public final void discardTile() {
        this.setTileMarks(3, this.pickIndex, 1);
        this.match.addDiscard(this.tiles[this.pickIndex]);
    }
    
    /**
     * Ends a turn after discardTile. The tile in slot 16 takes the discarded slot, slot 16
     * empties, and the concealed tiles are resorted. When pickIndex is 16, the new tile itself
     * leaves.
     */
    public final void drawTile() {
        this.tiles[this.pickIndex] = this.tiles[16];
        this.tiles[16] = -1;
        this.setTileMarks(0, this.pickIndex, 1);
        this.tileCount = 16;
        this.sortTiles();
        if (this.lockTurn < 0) {
            this.setTileMarks(0, 0, this.tileCount);
        }
        // If a check was requested and the hand now waits, lockTurn stores the turn. From then on
        // chooseDiscard always throws slot 16.
        if (this.pendingCheck) {
            if (this.isWinning(this.tiles, this.setCount * 3, false)) {
                this.lockTurn = this.turnCounter;
                this.setTileMarks(2, this.setCount * 3, 16 - this.setCount * 3);
                this.drawMessage(5);
            }
            this.pendingCheck = false;
        }
        ++this.turnCounter;
        // The plan is refreshed every turn so pickDiscard sees the current leftovers.
        this.analyzeWaits(16, true);
        this.kongFlag = false;
    }
    
    /**
     * With b true, slot n is removed by moving later tiles left, leaving -1 in slot 16. With b
     * false, the tiles between the concealed start and n move one place right, leaving -1 at the
     * concealed start. Either way the tile in slot n is dropped.
     */
    private void shiftTile(final int n, final boolean b) {
        if (b) {
            for (int i = n; i < 16; ++i) {
                this.tiles[i] = this.tiles[i + 1];
            }
            this.tiles[16] = -1;
        }
        else {
            for (int j = n; j > this.setCount * 3; --j) {
                this.tiles[j] = this.tiles[j - 1];
            }
            this.tiles[this.setCount * 3] = -1;
        }
    }
    
    /**
     * Loads the planned tiles. A non-dealer returns one at random so it holds 16, then drawCount
     * planned tiles are swapped for wall tiles. Tiles taken out of the plan go to pending. Returns
     * false only when the first return fails.
     */
    public final boolean dealHand() {
        boolean b = true;
        for (int i = 0; i < 17; ++i) {
            this.tiles[i] = this.initialTiles[i];
        }
        int n = 17;
        this.pendingCount = 0;
        if (this.match.dealer != this.seat) {
            final int randomInt = this.match.randomInt(17);
            b = this.match.addTile(this.tiles[randomInt]);
            if (b) {
                this.addPending(this.tiles[randomInt]);
                shiftTile(randomInt, true);
            }
            --n;
            if (this.handType == 10) {
                this.drawCount = 0;
            }
        }
        if (b) {
            for (int j = 0; j < this.drawCount; ++j) {
                final int randomInt2 = this.match.randomInt(n);
                final int takeTile = this.match.takeTile(-1);
                this.match.addTile(this.tiles[randomInt2]);
                this.addPending(this.tiles[randomInt2]);
                this.tiles[randomInt2] = takeTile;
            }
            // After shuffling, the planned sets no longer sit in consecutive slots.
            this.match.shuffleTiles(this.tiles, 0, n);
        }
        return b;
    }
    
    /**
     * Tests all 17 slots for a win and records its sets. If the sets cannot be moved into
     * setStates, scoreHand awards only the bonus-tile items. This also happens when a bonus-tile
     * rule gave the win, since no sets were recorded.
     */
    public final void tryFinishMeld() {
        final int matchGroups = this.matchGroups(this.tiles, this.setCount * 3, 17 - this.setCount * 3, 1, true);
        if (matchGroups != 0) {
            this.scoreHand(!this.promotePairs());
        }
    }
    
    public final void setTileMarks(final int n, final int n2, final int n3) {
        for (int i = n2; i < n2 + n3; ++i) {
            this.tileMarks[i] = n;
        }
    }
    
    public final void setSlot(final int n, final int n2, final int n3, final int n4) {
        this.setKinds[n] = n2;
        this.setLows[n] = n3;
        this.setHighs[n] = n4;
    }
    
    /**
     * Returns the absolute index of the first n in array[n2..n2+n3-1], or -1.
     */
    private int findTile(final int n, final int[] array, final int n2, final int n3) {
        for (int i = 0; i < n3; ++i) {
            if (n == array[i + n2]) {
                return i + n2;
            }
        }
        return -1;
    }
    
    /**
     * For each tile id, sets bit 2 when the tile is held and bit 1 when it is held or next to a
     * held tile in the same range. Index 0 is not cleared, and neighbours are marked only in
     * ranges starting at 19 or below. A held 10, first of its range, marks 10 with 3 and 11 with
     * 1, but not 9.
     */
    public final void fillTileFlags(final int[] array) {
        for (int i = 1; i < 43; ++i) {
            array[i] = 0;
        }
        for (int j = 0; j < this.tileCount; ++j) {
            final int suitStart = suitStart(this.tiles[j]);
            final int[] array2 = array;
            final int n = this.tiles[j];
            array2[n] |= 0x2;
            if (suitStart <= 19) {
                if (this.tiles[j] - suitStart > 0) {
                    final int[] array3 = array;
                    final int n2 = this.tiles[j] - 1;
                    array3[n2] |= 0x1;
                }
                if (this.tiles[j] - suitStart < 8) {
                    final int[] array4 = array;
                    final int n3 = this.tiles[j] + 1;
                    array4[n3] |= 0x1;
                }
            }
            final int[] array5 = array;
            final int n4 = this.tiles[j];
            array5[n4] |= 0x1;
        }
    }
    
    /**
     * Tests the concealed tiles from slot n up to slot 15 as a waiting hand; slot 16 is left out.
     */
    public final boolean isWinning(final int[] array, final int n, final boolean b) {
        return this.findWinTiles(array, n, 16 - n, b);
    }
    
    /**
     * Tests whether n2 tiles from array[n] are one short of a complete hand. With b false it
     * returns at the first completing tile; with b true it stores all of them in winTiles and
     * winCount.
     */
    public final boolean findWinTiles(final int[] array, final int n, final int n2, final boolean b) {
        int n3 = 0;
        if (b) {
            this.winCount = 0;
        }
        // The mode 2 shape test also fills groupUsed, which selects the ranges to try.
        if (this.matchGroups(array, n, n2, 2, false) == 0) {
            return false;
        }
        // One extra slot at the end takes each trial tile. matchGroups sorts its own copy, so the
        // position does not matter.
        final int[] array2 = new int[1 + n2];
        for (int i = 0; i < n2; ++i) {
            array2[i] = array[n + i];
        }
        for (int j = 0; j < GameConstants.suitStarts.length - 1; ++j) {
            if (this.groupUsed[j]) {
                // The first three ranges are tried value by value; any later range is tried with
                // its first value only.
                if (j < 3) {
                    for (int k = GameConstants.suitStarts[j]; k < GameConstants.suitStarts[j + 1]; ++k) {
                        array2[n2] = k;
                        if (this.matchGroups(array2, 0, n2 + 1, 0, false) != 0) {
                            if (!b) {
                                return true;
                            }
                            this.winTiles[n3] = k;
                            ++n3;
                        }
                    }
                }
                else {
                    array2[n2] = GameConstants.suitStarts[j];
                    if (this.matchGroups(array2, 0, n2 + 1, 0, false) != 0) {
                        if (!b) {
                            return true;
                        }
                        this.winTiles[n3] = GameConstants.suitStarts[j];
                        ++n3;
                    }
                }
            }
        }
        if (b) {
            this.winCount = n3;
        }
        if (n3 > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Greedy test that a sorted run of tiles with no pair is made only of sets. At the lowest
     * unused tile it takes three equal tiles if present, otherwise value, value+1 and value+2. It
     * overwrites scratch, so any caller still reading scratch must finish before calling
     * matchGroups.
     */
    private boolean canDecompose(final int[] array, final int n, final int n2, final boolean b) {
        // A length not divisible by 3 can never be all sets; 7 tiles, for example, fail at once.
        if (n2 % 3 != 0) {
            return false;
        }
        int i = 0;
        int n4 = 0;
        for (int j = 0; j < n2; ++j) {
            this.scratch[j] = array[n + j];
        }
        while (i < n2) {
            // Relies on sorted input, where three equal tiles are adjacent.
            if (this.scratch[i] == this.scratch[i + 1] && this.scratch[i] == this.scratch[i + 2]) {
                if (b) {
                    this.addPair(2, this.scratch[i]);
                }
                this.scratch[i + 2] = -1;
                this.scratch[i + 1] = -1;
                this.scratch[i] = -1;
                n4 += 3;
                i += 3;
            }
            else {
                final int suitStart = suitStart(this.scratch[i]);
                if (suitStart < 28) {
                    // A run has to start at or below the seventh value of its range. In the range
                    // starting at 10 the highest start is 16, giving 16, 17, 18.
                    if (this.scratch[i] >= suitStart + 7) {
                        break;
                    }
                    int second = 0;
                    int third = 0;
                    int n6;
                    // The search starts at i + 1, so index 0 never qualifies and 0 doubles as "not
                    // found".
                    for (n6 = i + 1; n6 < n2; ++n6) {
                        if (this.scratch[n6] == this.scratch[i] + 1) {
                            second = n6;
                            break;
                        }
                    }
                    // The third tile is searched from where the second was found; in sorted order
                    // value+2 cannot come earlier.
                    while (n6 < n2) {
                        if (this.scratch[n6] == this.scratch[i] + 2) {
                            third = n6;
                            break;
                        }
                        ++n6;
                    }
                    if (second == 0 || third == 0) {
                        break;
                    }
                    if (b) {
                        this.addPair(1, this.scratch[i]);
                    }
                    this.scratch[third] = -1;
                    this.scratch[second] = -1;
                    this.scratch[i] = -1;
                    n4 += 3;
                }
            }
            // skip tiles already used
            while (i < n2 && this.scratch[i] <= 0) {
                ++i;
            }
        }
        // n4 counts the tiles consumed, so any break leaves it short and fails the test.
        if (n4 == n2) {
            return true;
        }
        return false;
    }
    
    /**
     * Checks whether array[n..n+n2-1] splits into sets plus one pair. Mode n3 is 0 for a plain
     * test, 1 to also record the sets through addPair, and 2 to ask whether the tiles are one
     * short of that shape. Returns 1 or 0, or 2 when b is true and a bonus-tile rule alone
     * completes the hand.
     */
    public final int matchGroups(final int[] array, final int n, final int n2, final int n3, final boolean b) {
        // These bonus-tile rules return before any tile is examined, so nothing is recorded in
        // pairKinds for such a hand.
        if (b) {
            if (this.shownCount == 8) {
                return 2;
            }
            if (this.shownCount == 7) {
                boolean b2 = false;
                for (int i = 0; i < 4; ++i) {
                    if (i != this.seat && this.match.players[i].shownCount == 1) {
                        b2 = true;
                    }
                }
                if (b2) {
                    return 2;
                }
            }
        }
        // Only a copy is sorted, at the same indices, so the caller's array keeps its order.
        for (int j = n; j < n + n2; ++j) {
            this.sortedTiles[j] = array[j];
        }
        this.sortRange(this.sortedTiles, n, n2);
        int n4 = n;
        int pairGroups = 0;
        int oddGroups = 0;
        // split the sorted tiles into runs per suit range
        for (int k = 0; k < GameConstants.suitStarts.length - 1; ++k) {
            this.groupLength[k] = 0;
            this.groupStart[k] = 0;
            // The n4 < 17 bound stops the read at the end of sortedTiles. A range with no tiles
            // keeps start and length 0.
            if (n4 < 17 && this.sortedTiles[n4] >= GameConstants.suitStarts[k] && this.sortedTiles[n4] < GameConstants.suitStarts[k + 1]) {
                this.groupStart[k] = n4;
                while (n4 < n + n2 && this.sortedTiles[n4] < GameConstants.suitStarts[k + 1]) {
                    ++n4;
                }
                this.groupLength[k] = n4 - this.groupStart[k];
                // A range whose length leaves remainder 1 cannot be completed. Remainder 2 must
                // hold the single pair, so a second such range also counts as odd. For 17 tiles
                // split 9, 6, 2 both counters stay 0; for 16 tiles split 8, 6, 2 the second
                // remainder-2 range makes oddGroups 1.
                switch (this.groupLength[k] % 3) {
                    case 1: {
                        ++oddGroups;
                        break;
                    }
                    case 2: {
                        if (++pairGroups > 1) {
                            ++oddGroups;
                        }
                        break;
                    }
                }
            }
        }
        if (oddGroups >= 2) {
            return 0;
        }
        // In mode 2 one odd range is only a shape test and returns 1 without decomposing.
        // groupUsed then names the ranges whose length is not a multiple of 3, for findWinTiles to
        // try.
        if (oddGroups == 1) {
            if (n3 == 2) {
                for (int l = 0; l < GameConstants.suitStarts.length - 1; ++l) {
                    this.groupUsed[l] = (this.groupLength[l] % 3 != 0);
                }
                return 1;
            }
            return 0;
        }
        final int[] array2 = new int[17];
        if (n3 == 1) {
            for (int n7 = 0; n7 < 6; ++n7) {
                this.pairValues[n7] = 0;
                this.pairKinds[n7] = 0;
            }
            this.pairCount = 0;
        }
        int n5 = 1;
        // Stops at the first range that fails, so later ranges are left untested.
        for (int n8 = 0; n8 < GameConstants.suitStarts.length - 1 && n5 != 0; ++n8) {
            if (this.groupLength[n8] > 0) {
                switch (this.groupLength[n8] % 3) {
                    case 0: {
                        n5 = (this.canDecompose(this.sortedTiles, this.groupStart[n8], this.groupLength[n8], n3 == 1) ? 1 : 0);
                        break;
                    }
                    case 2: {
                        // try each pair as the eyes and decompose the rest
                        int n9 = 0;
                        boolean b6 = false;
                        while (n9 < this.groupLength[n8] - 1 && !b6) {
                            // array2 is kept equal to the range up to index n9. After the pair at
                            // n9 and n9+1 is cut out, the copy loop only has to move the tail two
                            // places left.
                            final int n11 = array2[n9] = this.sortedTiles[this.groupStart[n8] + n9];
                            if (array2[n9] == this.sortedTiles[this.groupStart[n8] + n9 + 1]) {
                                final int pairCount = this.pairCount;
                                for (int n10 = n9 + 2; n10 < this.groupLength[n8]; ++n10) {
                                    array2[n10 - 2] = this.sortedTiles[this.groupStart[n8] + n10];
                                }
                                b6 = this.canDecompose(array2, 0, this.groupLength[n8] - 2, n3 == 1);
                                // The tail copy overwrote slot n9; restoring it keeps the prefix
                                // valid for the next try.
                                array2[n9] = n11;
                                if (!b6) {
                                    // Skips every copy of the failed value so each pair value is
                                    // tried once. Resetting pairCount drops the sets the failed
                                    // try recorded.
                                    while (n11 == this.sortedTiles[this.groupStart[n8] + n9] && n9 < this.groupLength[n8] - 1) {
                                        array2[n9] = this.sortedTiles[this.groupStart[n8] + n9];
                                        ++n9;
                                    }
                                    this.pairCount = pairCount;
                                    continue;
                                }
                                // The pair is recorded only after its range decomposed, so addPair
                                // stores it in slot 5 once.
                                if (n3 == 1) {
                                    this.addPair(5, n11);
                                }
                            }
                            ++n9;
                        }
                        n5 = (b6 ? 1 : 0);
                        break;
                    }
                }
            }
        }
        return n5;
    }
    
    /**
     * Finds a set slot among the first five holding n2. n 1 asks for a run; n 2 asks for any other
     * kind except a pair.
     */
    private int findSetIndex(final int n, final int n2) {
        for (int i = 0; i < 5; ++i) {
            if (this.setValues[i] == n2) {
                switch (this.setStates[i]) {
                    case 1: {
                        if (n == 1) {
                            return i;
                        }
                        continue;
                    }
                    case 5: {
                        continue;
                    }
                    default: {
                        if (n == 2) {
                            return i;
                        }
                        continue;
                    }
                }
            }
        }
        return -1;
    }
    
    /**
     * Needs exactly five sets counting declared and recorded ones. Copies the recorded sets after
     * the declared ones, and the pair from slot 5.
     */
    private boolean promotePairs() {
        if (this.setCount + this.pairCount != 5) {
            return false;
        }
        for (int i = 0; i < this.pairCount; ++i) {
            this.setStates[this.setCount + i] = this.pairKinds[i];
            this.setValues[this.setCount + i] = this.pairValues[i];
        }
        this.setStates[5] = this.pairKinds[5];
        this.setValues[5] = this.pairValues[5];
        return true;
    }
    
    /**
     * Declares a set in the next of five slots and writes its values into its three tile slots; a
     * fourth kong tile is never stored there. Pairs are refused.
     */
    private boolean addSet(final int n, int n2) {
        if (this.setCount >= 5) {
            return false;
        }
        if (n == 5) {
            return false;
        }
        this.setStates[this.setCount] = n;
        this.setValues[this.setCount] = n2;
        for (int i = this.setCount * 3; i <= this.setCount * 3 + 2; ++i) {
            this.tiles[i] = n2;
            if (n == 1) {
                ++n2;
            }
        }
        ++this.setCount;
        return true;
    }
    
    /**
     * Slots 0 to 4 hold recorded sets, and pairCount counts only those. A pair (kind 5) always
     * overwrites slot 5, and once five sets are stored only the pair is accepted.
     */
    private boolean addPair(final int n, final int n2) {
        if (this.pairCount >= 6) {
            return false;
        }
        if (this.pairCount == 5 && n != 5) {
            return false;
        }
        if (n == 5) {
            this.pairKinds[5] = n;
            this.pairValues[5] = n2;
        }
        else {
            this.pairKinds[this.pairCount] = n;
            this.pairValues[this.pairCount] = n2;
            ++this.pairCount;
        }
        return true;
    }
    
    /**
     * initArrays sets threshold to 1000 + maxScore = 11000.
     */
    public PlayerHand(final MahjongCanvas match, final int seat, final boolean closed) {
        this.side = 0;
        this.flags = 0;
        this.cooldown = 0;
        this.pickIndex = -1;
        this.maxScore = 0;
        this.threshold = 0;
        this.payment = 0;
        this.extra = 0;
        this.pendingCount = 0;
        this.gainedCount = 0;
        this.orderedCount = 0;
        this.drawCount = 0;
        this.scores = null;
        this.match = match;
        this.seat = seat;
        this.closed = closed;
        this.initArrays();
    }
    
    private void initArrays() {
        this.winTiles = new int[9];
        this.tiles = new int[17];
        this.tileMarks = new int[17];
        this.initialTiles = new int[17];
        this.pending = new int[17];
        this.gained = new int[17];
        this.orderedTiles = new int[17];
        this.pairKinds = new int[6];
        this.pairValues = new int[6];
        this.setKinds = new int[6];
        this.setTiles = new int[6];
        this.setLows = new int[6];
        this.setHighs = new int[6];
        this.setStates = new int[6];
        this.setValues = new int[6];
        this.matched = new boolean[6];
        this.savedMatched = new boolean[6];
        this.groupStart = new int[GameConstants.suitStarts.length - 1];
        this.groupLength = new int[GameConstants.suitStarts.length - 1];
        this.groupUsed = new boolean[GameConstants.suitStarts.length - 1];
        this.scratch = new int[17];
        this.trialTiles = new int[17];
        this.sortedTiles = new int[17];
        this.shownMelds = new int[8];
        this.candidates = new int[6];
        this.scores = new int[33];
        this.threshold = 1000 + (this.maxScore = 10000);
    }
    
    /**
     * Clears per-deal state. cooldown counts deals down and clears flags when it reaches 0; a
     * cooldown of 0 leaves flags alone.
     */
    public final void reset() {
        this.winCount = 0;
        this.tileCount = 0;
        this.kongFlag = false;
        for (int i = 0; i < 33; ++i) {
            this.scores[i] = 0;
        }
        for (int j = 0; j < 17; ++j) {
            this.initialTiles[j] = (this.tiles[j] = (this.scratch[j] = (this.trialTiles[j] = -1)));
            this.tileMarks[j] = 3;
        }
        for (int k = 0; k < GameConstants.suitStarts.length - 1; ++k) {
            this.groupStart[k] = (this.groupLength[k] = 0);
            this.groupUsed[k] = false;
        }
        for (int l = 0; l < 6; ++l) {
            this.setStates[l] = (this.setValues[l] = 0);
            this.pairKinds[l] = (this.pairValues[l] = 0);
            this.matched[l] = false;
        }
        for (int n = 0; n < 9; ++n) {
            this.winTiles[n] = 0;
        }
        this.setCount = (this.pairCount = 0);
        for (int n2 = 0; n2 < 8; ++n2) {
            this.shownMelds[n2] = 0;
        }
        this.shownCount = 0;
        this.turnCounter = 0;
        this.lockTurn = -1;
        this.pendingCheck = false;
        this.setCount = 0;
        this.gainedCount = (this.pendingCount = 0);
        if (this.cooldown > 0 && --this.cooldown == 0) {
            this.flags = 0;
        }
    }
    
    public final void markTile(final int n) {
        this.setTileMarks(n, this.setCount * 3, 17 - this.setCount * 3);
    }
    
    public static final int suitOf(final int n) {
        for (int i = 0; i < GameConstants.suitStarts.length - 1; ++i) {
            if (n >= GameConstants.suitStarts[i] && n < GameConstants.suitStarts[i + 1]) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * n must lie in a range; otherwise suitOf returns -1 and the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int suitStart(final int n) {
        final int suitOf = suitOf(n);
        return GameConstants.suitStarts[suitOf];
    }
    
    /**
     * In-place bubble sort of array[n..n+n2-1], repeating passes until one makes no swap.
     */
    public final void sortRange(final int[] array, final int n, final int n2) {
        boolean b;
        do {
            b = false;
            for (int i = n; i < n + n2 - 1; ++i) {
                if (array[i] > array[i + 1]) {
                    final int n3 = array[i];
                    array[i] = array[i + 1];
                    array[i + 1] = n3;
                    b = true;
                }
            }
        } while (b);
    }
    
    /**
     * Slot 16 is sorted only while tileCount is 17.
     */
    public final void sortTiles() {
        this.sortRange(this.tiles, this.setCount * 3, this.tileCount - this.setCount * 3);
    }
    
    /**
     * Tests all concealed slots, slot 16 included, with the bonus-tile rules on.
     */
    public final int tryWin(final int n) {
        return this.matchGroups(this.tiles, this.setCount * 3, 17 - this.setCount * 3, n, true);
    }
    
    /**
     * Plans the hand up to three times and returns false only when every try failed.
     */
    public final boolean prepareTurn() {
        int i;
        for (i = 0; i < 3; ++i) {
            boolean filled = true;
            this.setupSlots(this.handType);
            int j;
            // When fillSlot fails, j stays at the failing slot, so the loop below returns only the
            // slots that were placed.
            for (j = 0; j < 6 && (filled = this.fillSlot(j)); ++j) {
            }
            if (filled) {
                break;
            }
            // give back the sets taken so far before retrying
            while (--j >= 0) {
                this.match.addCount(this.setKinds[j], this.setTiles[j]);
            }
        }
        if (i != 3) {
            return true;
        }
        return false;
    }
    
    /**
     * Chooses and reserves the set for slot n, writing it into initialTiles at n*3. Kind 0 means
     * any: a nonzero randomInt(4) gives a run, otherwise a triple. low and high bound the start
     * value, and low 0 means the range is chosen here. It tries up to three times and writes the
     * chosen values back only on success.
     */
    private boolean fillSlot(final int n) {
        int kind = 0;
        int low = 0;
        int high = 0;
        int tile = 0;
        boolean placed = false;
        for (int attempt = 0; attempt < 3 && !placed; ++attempt) {
            kind = this.setKinds[n];
            low = this.setLows[n];
            high = this.setHighs[n];
            if (kind == 0) {
                kind = (this.match.randomInt(4) > 0) ? 1 : 2;
                // A free kind with bounds 0 and 28 always becomes a triple.
                if (low == 0 && high == 28 && kind == 1) {
                    kind = 2;
                }
            }
            if (kind == 1) {
                // An explicit run with bounds 0 and 28 drops the bound and picks a random range.
                if (high == 28 && low == 0) {
                    high = 0;
                }
                if (low != 0) {
                    if (low < 28 && high < 28) {
                        final int lowStart = suitStart(low);
                        final int highStart = suitStart(high);
                        // A run cannot cross ranges, so bounds in two ranges, or at 28 and above,
                        // are dropped.
                        if (lowStart != highStart) {
                            high = 0;
                            low = 0;
                        }
                        else {
                            // a chow has to start at most at the seventh tile of its suit
                            if (low > lowStart + 6) {
                                low = lowStart + 6;
                            }
                            if (high > highStart + 6) {
                                high = highStart + 6;
                            }
                        }
                    }
                    else {
                        high = 0;
                        low = 0;
                    }
                }
            }
            if (low == 0) {
                if (high == 0) {
                    // Runs pick among the first three ranges and other kinds among four.
                    final int suit = this.match.randomInt((kind == 1) ? 3 : 4);
                    high = GameConstants.suitStarts[suit];
                }
                // Starts 1, 10 and 19 get a random offset. For a run it is drawn from 7 values, so
                // the run still fits its range. Any other start picks from 28 upward.
                switch (high) {
                    case 1:
                    case 10:
                    case 19: {
                        high += this.match.randomInt((kind == 1) ? 7 : 9);
                        break;
                    }
                    default: {
                        high = 28 + this.match.randomInt(7);
                        break;
                    }
                }
                low = high;
            }
            // Tries as many random starts as the bounds hold. Starts can repeat, so some may never
            // be tried.
            for (int k = 0; k < high + 1 - low && !placed; placed = this.match.canMeld(kind, tile, this.initialTiles, n * 3, true), ++k) {
                tile = low + this.match.randomInt(high + 1 - low);
            }
        }
        if (placed) {
            this.setKinds[n] = kind;
            this.setTiles[n] = tile;
            this.setLows[n] = low;
            this.setHighs[n] = high;
        }
        return placed;
    }
    
    /**
     * Lays out the six slots: 0 to 4 for sets and 5 for the pair (kind 5). Kind 0 leaves the
     * choice to fillSlot, and low and high bound the start value. drawCount comes from minCount
     * and maxCount; types 0 and 10 override it with 0 and 1.
     */
    private void setupSlots(final int n) {
        for (int i = 0; i < 17; ++i) {
            this.initialTiles[i] = 0;
        }
        this.drawCount = this.match.randomInt(this.maxCount - this.minCount) + this.minCount;
        for (int j = 0; j < 6; ++j) {
            this.setHighs[j] = -1;
            this.setLows[j] = -1;
            this.setTiles[j] = -1;
            this.setKinds[j] = -1;
        }
        switch (this.handType) {
            case 0: {
                this.drawCount = 0;
                break;
            }
            case 3:
            case 8: {
                for (int k = 0; k < 4; ++k) {
                    this.setSlot(k, 2, 28 + k, 28 + k);
                }
                if (this.handType == 8) {
                    this.setKinds[this.match.randomInt(4)] = 5;
                }
                break;
            }
            case 5:
            case 15: {
                final int pungCount = (this.handType == 5) ? 0 : (this.match.randomInt(3) + 1);
                final int start = GameConstants.suitStarts[this.match.randomInt(3)];
                int k;
                for (k = 0; k < pungCount; ++k) {
                    this.setSlot(k, 2, 0, 28);
                }
                while (k < 5) {
                    this.setSlot(k, 0, 0, start);
                    ++k;
                }
                this.setSlot(5, 5, 0, (this.match.randomInt(4) <= 0 && this.handType != 5) ? 28 : start);
                break;
            }
            case 6: {
                for (int k = 0; k < 6; ++k) {
                    this.setSlot(k, 2, 0, 28);
                }
                break;
            }
            case 7:
            case 16: {
                for (int k = 0; k < 3; ++k) {
                    this.setSlot(k, 2, 32 + k, 32 + k);
                }
                if (this.handType == 16) {
                    this.setKinds[this.match.randomInt(3)] = 5;
                }
                break;
            }
            case 9:
            case 13:
            case 21: {
                final int pungCount = (this.handType == 9) ? 5 : ((this.handType == 13) ? 4 : 3);
                int k;
                for (k = 0; k < pungCount; ++k) {
                    this.setSlot(k, 2, 0, 0);
                }
                while (k < 5) {
                    this.setSlot(k, 1, 0, 0);
                    ++k;
                }
                break;
            }
            case 10: {
                this.drawCount = 1;
                break;
            }
            case 18: {
                for (int k = 0; k < 6; ++k) {
                    this.setSlot(k, 1, 0, 0);
                }
                break;
            }
            case 20: {
                final int start = GameConstants.suitStarts[this.match.randomInt(3)];
                for (int k = 0; k < 3; ++k) {
                    // Three runs at start, start+3 and start+6 of one range, the pattern scoreHand
                    // rewards with item 20.
                    this.setSlot(k, 1, start + k * 3, start + k * 3);
                }
                break;
            }
        }
        boolean noPair = true;
        // Slots still at -1 become free: any kind, any range.
        for (int l = 0; l < 6; ++l) {
            if (this.setKinds[l] < 0) {
                this.setSlot(l, 0, 0, 0);
            }
            else if (this.setKinds[l] == 5) {
                noPair = false;
            }
        }
        // Without a pair slot, slot 5 becomes the pair and keeps the bounds it had.
        if (noPair) {
            this.setKinds[5] = 5;
            return;
        }
        // the pair always goes to the last slot
        for (int m = 0; m < 5; ++m) {
            if (this.setKinds[m] == 5) {
                final int kind = this.setKinds[m];
                this.setKinds[m] = this.setKinds[5];
                this.setKinds[5] = kind;
                final int low = this.setLows[m];
                this.setLows[m] = this.setLows[5];
                this.setLows[5] = low;
                final int high = this.setHighs[m];
                this.setHighs[m] = this.setHighs[5];
                this.setHighs[5] = high;
            }
        }
    }
    
    /**
     * fanTotal must equal the sum of the weights. With pairs (4,10) and (7,5) and a
     * total of 15, a roll of 12 passes the first weight, leaves 2, and picks type 7.
     */
    public final void chooseHandType() {
        int roll = this.match.randomInt(this.match.fanTotal);
        int i;
        // the table holds pairs of hand type and weight
        for (i = 1; i < GameConstants.fanValues.length && roll >= GameConstants.fanValues[i]; roll -= GameConstants.fanValues[i], i += 2) {
        }
        this.handType = GameConstants.fanValues[i - 1];
    }
    
    public final void setScore(final int n, final int n2) {
        this.scores[n] = n2;
    }
    
    /**
     * Maps item n to the group whose bounds contain it and stores that group's points; items at or
     * above the last bound score nothing. With bounds 0, 5, 12, item 7 falls in group 1.
     */
    private void addScoreItem(final int n) {
        int group = -1;
        for (int i = 1; i < GameConstants.scoreGroupBounds.length; ++i) {
            if (n < GameConstants.scoreGroupBounds[i]) {
                group = i - 1;
                break;
            }
        }
        if (group >= 0) {
            this.setScore(n, GameConstants.scoreGroupPoints[group]);
        }
    }
    
    public final void addMeld(final int n) {
        insertMeld(n, 1);
        addSet(1, n);
    }
    
    /**
     * Raises a declared kind 2 set of n to state 3, or turns four concealed copies into a new set
     * of kind 4. tileCount drops to 16 because a replacement tile is due in slot 16.
     */
    public final boolean tryKong(final int n) {
        int n2 = 0;
        for (int i = 0; i < this.setCount; ++i) {
            if (this.setStates[i] == 2 && this.setValues[i] == n) {
                shiftTile(findTile(n, this.tiles, this.setCount * 3, 17 - this.setCount * 3), true);
                this.tileCount = 16;
                this.setStates[i] = 3;
                this.sortTiles();
                return true;
            }
        }
        for (int j = this.setCount * 3; j < this.tileCount; ++j) {
            if (this.tiles[j] == n) {
                ++n2;
            }
        }
        if (n2 < 4) {
            return false;
        }
        // Four tiles leave the concealed part while addSet fills three slots, so the extra -1 is
        // shifted out to slot 16.
        insertMeld(n, 4);
        addSet(4, n);
        this.tileCount = 16;
        shiftTile(this.setCount * 3, true);
        this.sortTiles();
        // kongFlag feeds item 25 in scoreHand; discardTile's follow-up and chooseDiscard clear it.
        this.kongFlag = true;
        return true;
    }
    
    /**
     * Points cursor 0 and 1 at the two concealed tiles that join tiles[16] in the chosen
     * run. With tiles[16] = 5: start 3 selects 3 and 4, start 4 selects 4 and 6, start 5 selects 6
     * and 7. Slot 16 is outside the search.
     */
    public final void setChowChoice(final int n) {
        int offset = 0;
        this.candidateIndex = n;
        final int n2 = this.setCount * 3;
        final int n3 = 16 - n2;
        if (this.candidates[this.candidateIndex] == this.tiles[16]) {
            this.match.cursor[0] = findTile(this.candidates[this.candidateIndex] + 1, this.tiles, n2, n3);
        }
        else {
            this.match.cursor[0] = findTile(this.candidates[this.candidateIndex], this.tiles, n2, n3);
        }
        switch (this.candidates[this.candidateIndex] - this.tiles[16]) {
            case -2: {
                offset = -1;
                break;
            }
            case -1: {
                offset = 1;
                break;
            }
            case 0: {
                offset = 2;
                break;
            }
        }
        this.match.cursor[1] = findTile(this.tiles[16] + offset, this.tiles, n2, n3);
    }
    
    /**
     * Selects up to four slots holding the chosen value, declared sets included; any place not
     * found repeats the first.
     */
    public final void setPungChoice(final int n) {
        int found = 0;
        this.candidateIndex = n;
        for (int i = 0; i < this.tileCount && found < 4; ++i) {
            if (this.tiles[i] == this.candidates[this.candidateIndex]) {
                this.match.cursor[found++] = i;
            }
        }
        while (found < 4) {
            this.match.cursor[found++] = this.match.cursor[0];
        }
    }
    
    public final int pickDiscard() {
        this.pickIndex = -1;
        if (this.orderedCount == 0) {
            this.pickIndex = 16;
        }
        if (this.orderedCount > 0) {
            final int randomInt = this.match.randomInt(this.orderedCount);
            this.pickIndex = findTile(this.orderedTiles[randomInt], this.tiles, this.setCount * 3, 17 - this.setCount * 3);
        }
        return this.pickIndex;
    }
    
    public final boolean isWinTile(final int n) {
        for (int i = 0; i < this.winCount; ++i) {
            if (this.winTiles[i] == n) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Picks a slot to discard. A locked hand always throws slot 16. Otherwise it prefers plan
     * leftovers, then any slot, checking each pick only against opponents whose side has bit 2.
     */
    public final int chooseDiscard() {
        this.kongFlag = false;
        if (this.lockTurn >= 0) {
            this.pickIndex = 16;
            return this.pickIndex;
        }
        boolean safe = false;
        this.pickIndex = this.pickDiscard();
        // avoid tiles that an opponent is waiting on
        while (this.pickIndex >= 0 && !safe) {
            safe = true;
            int threat = -1;
            for (int i = 0; i < 4; ++i) {
                if (i != this.seat && (this.match.players[i].side & 0x2) != 0x0 && this.match.players[i].isWinTile(this.tiles[this.pickIndex])) {
                    safe = false;
                    threat = i;
                    break;
                }
            }
            if (!safe) {
                this.pickIndex = -1;
                // The last leftover this opponent does not wait on is kept, and the outer loop
                // rechecks it against every opponent.
                for (int j = 0; j < this.orderedCount; ++j) {
                    if (!this.match.players[threat].isWinTile(this.orderedTiles[j])) {
                        this.pickIndex = findTile(this.orderedTiles[j], this.tiles, this.setCount * 3, 17 - this.setCount * 3);
                    }
                }
            }
        }
        if (this.pickIndex < 0) {
            this.pickIndex = this.match.randomInt(17);
            boolean safe2 = false;
            while (this.pickIndex >= 0 && !safe2) {
                safe2 = true;
                int threat = -1;
                for (int k = 0; k < 4; ++k) {
                    if (k != this.seat && (this.match.players[k].side & 0x2) != 0x0 && this.match.players[k].isWinTile(this.tiles[this.pickIndex])) {
                        safe2 = false;
                        threat = k;
                        break;
                    }
                }
                if (!safe2) {
                    this.pickIndex = -1;
                    for (int l = 0; l < 17; ++l) {
                        if (!this.match.players[threat].isWinTile(this.tiles[l])) {
                            this.pickIndex = findTile(this.tiles[l], this.tiles, this.setCount * 3, 17 - this.setCount * 3);
                        }
                    }
                }
            }
        }
        if (this.pickIndex < 0) {
            this.pickIndex = this.match.randomInt(17);
        }
        return this.pickIndex;
    }
    
    /**
     * Returns false when takeTile gives -1; the slot then keeps the bonus tile.
     */
    public final boolean replaceBonusTile(final int n) {
        // bonus tiles are set aside and replaced from the wall
        if (suitStart(this.tiles[n]) >= 35) {
            this.addShownTile(this.tiles[n]);
            final int takeTile;
            if ((takeTile = this.match.takeTile(-1)) == -1) {
                return false;
            }
            this.tiles[n] = takeTile;
        }
        return true;
    }
    
    /**
     * Stores the amount as a negative: 500 plus 50 per n, plus 50*(2*dealTime+1) for the dealer. n
     * 4 for the dealer with dealTime 1 gives -(500+200+150) = -850.
     */
    public final void setPayment(final int n) {
        this.payment = 500 + n * 50;
        if (this.seat == this.match.dealer) {
            this.payment += 50 * (this.match.dealTime * 2 + 1);
        }
        this.payment = -this.payment;
    }
    
    /**
     * True when every declared set has state 4, and also when none is declared.
     */
    public final boolean allKongs() {
        boolean b = true;
        for (int i = 0; i < this.setCount; ++i) {
            if (this.setStates[i] != 4) {
                b = false;
                break;
            }
        }
        return b;
    }
    
    /**
     * Fills scores with the points of each item the hand earns; the result is always 0. b true
     * stops after the bonus-tile items, for hands whose sets were not recorded.
     */
    public final int scoreHand(final boolean b) {
        for (int i = 0; i < 33; ++i) {
            this.scores[i] = 0;
        }
        final boolean kongHand = this.allKongs();
        // b2 tells whether this seat is match.currentSeat, which selects between paired items
        // below.
        final boolean b2 = this.match.currentSeat == this.seat;
        if (this.shownCount == 8) {
            this.addScoreItem(4);
        }
        if (this.shownCount == 7) {
            boolean b4 = false;
            for (int j = 0; j < 4; ++j) {
                if (j != this.seat && this.match.players[j].shownCount == 1) {
                    b4 = true;
                }
            }
            if (b4) {
                this.addScoreItem(12);
            }
        }
        if (b) {
            return 0;
        }
        if (this.setCount == 0) {
            if (b2) {
                if (this.turnCounter == 0 && this.match.dealer == this.seat) {
                    this.addScoreItem(0);
                }
                else if (this.match.turnCount < 8) {
                    this.addScoreItem(1);
                }
            }
            else if (this.match.turnCount < 8) {
                this.addScoreItem(2);
            }
        }
        if (kongHand && b2) {
            this.addScoreItem(17);
        }
        else {
            if (kongHand) {
                this.addScoreItem(22);
            }
            if (b2) {
                this.addScoreItem(23);
            }
        }
        if (this.lockTurn == 0 && this.setCount == 0) {
            this.addScoreItem((this.match.dealer == this.seat) ? 10 : 11);
        }
        else if (this.lockTurn > 0) {
            this.addScoreItem(24);
        }
        if (this.match.wallCount == 0) {
            this.addScoreItem(26);
        }
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;
        int n7 = 0;
        int n8 = 0;
        int n14 = 0;
        final int[] array = new int[43];
        final int[] array2 = new int[43];
        // Slot 5, the pair, counts only toward the range tally; the break stops it before the set
        // tallies.
        for (int k = 0; k < 6; ++k) {
            switch (suitStart(this.setValues[k])) {
                case 1: {
                    ++n;
                    break;
                }
                case 10: {
                    ++n2;
                    break;
                }
                case 19: {
                    ++n3;
                    break;
                }
                default: {
                    ++n4;
                    break;
                }
            }
            if (k == 5) {
                break;
            }
            // n5 counts runs and n6 all other sets. n14 counts declared sets other than state 4,
            // so n6 - n14 gives the sets not taken by a call.
            switch (this.setStates[k]) {
                case 1: {
                    ++array[this.setValues[k]];
                    ++n5;
                    break;
                }
                default: {
                    ++array2[this.setValues[k]];
                    ++n6;
                    if (k < this.setCount && this.setStates[k] != 4) {
                        ++n14;
                    }
                    if (this.setValues[k] >= 28 && this.setValues[k] < 32) {
                        ++n7;
                    }
                    if (this.setValues[k] >= 32 && this.setValues[k] < 35) {
                        ++n8;
                        break;
                    }
                    break;
                }
            }
        }
        // n15 counts how many of the first three ranges appear; 1 means a single such range,
        // possibly with tiles from 28 up.
        int n15 = 0;
        final int suitStart = suitStart(this.setValues[5]);
        if (n > 0) {
            ++n15;
        }
        if (n2 > 0) {
            ++n15;
        }
        if (n3 > 0) {
            ++n15;
        }
        if (n7 == 4) {
            this.addScoreItem(3);
        }
        if (n7 == 3 && suitStart >= 28 && suitStart < 32) {
            this.addScoreItem(8);
        }
        if (n8 == 3) {
            this.addScoreItem(7);
        }
        if (n8 == 2 && suitStart >= 32 && suitStart < 35) {
            this.addScoreItem(16);
        }
        if (n4 == 6) {
            this.addScoreItem(6);
        }
        if (n15 == 1) {
            this.addScoreItem((n4 == 0) ? 5 : 15);
        }
        if (n6 == 5) {
            this.addScoreItem(14);
        }
        if (n5 == 5 && n4 == 0 && this.shownCount == 0) {
            this.addScoreItem(kongHand ? 18 : 27);
        }
        if (this.setCount == 5 && !b2) {
            this.addScoreItem(19);
        }
        switch (n6 - n14) {
            case 4: {
                this.addScoreItem(13);
                break;
            }
            case 5: {
                this.addScoreItem(9);
                break;
            }
            case 3: {
                this.addScoreItem(21);
                break;
            }
        }
        if (this.kongFlag && b2) {
            this.addScoreItem(25);
        }
        for (int l = 0; l < 3; ++l) {
            if (array[GameConstants.suitStarts[l]] > 0 && array[GameConstants.suitStarts[l] + 3] > 0 && array[GameConstants.suitStarts[l] + 6] > 0) {
                this.addScoreItem(20);
            }
        }
        // n16 is the seat counted from the dealer. Seat 1 with dealer 3 gives (1+4-3)%4 = 2.
        final int n16 = (this.seat + 4 - this.match.dealer) % 4;
        int n17 = 0;
        int n18 = 0;
        // Both checks can hit the same triple, which then counts twice.
        if (this.findSetIndex(2, n16 + 28) >= 0) {
            ++n17;
        }
        if (this.findSetIndex(2, this.match.roundCount % 4 + 28) >= 0) {
            ++n17;
        }
        for (int n19 = 0; n19 < this.shownCount; ++n19) {
            if (this.shownMelds[n19] == 35 + n16 || this.shownMelds[n19] == 39 + n16) {
                ++n18;
            }
        }
        // Items 28 to 31 hold counts rather than group points.
        this.setScore(28, n8);
        this.setScore(29, n17);
        this.setScore(30, n18);
        if (this.match.dealer == this.seat) {
            // Uses the same factor, 2*dealTime+1, as the dealer part of setPayment.
            this.setScore(31, this.match.dealTime * 2 + 1);
        }
        return 0;
    }
    
    /**
     * Repaints the background over the 17-tile hand row and the bonus row, clipped to the box
     * holding both. Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    public final void drawTileHighlight(final Graphics graphics) {
        int n = 0;
        int n2 = 0;
        int n5 = 0;
        int n6 = 0;
        int n7 = 0;
        int n8 = 0;
        int n9 = 0;
        int n10 = 0;
        int n11 = 0;
        int n12 = 0;
        final int seat = this.seat;
        final int n13 = GameConstants.tableCoords[seat * 2];
        final int n14 = GameConstants.tableCoords[seat * 2 + 1];
        switch (seat) {
            case 0: {
                n5 = n13;
                n6 = n14;
                n7 = 17 * GameConstants.tileHeights[seat * 2];
                n8 = GameConstants.tileWidths[seat * 2 + 1];
                break;
            }
            case 1: {
                n5 = n13;
                n6 = n14;
                n7 = GameConstants.tileWidths[seat * 2];
                n8 = 17 * GameConstants.tileHeights[seat * 2 + 1];
                break;
            }
            case 2: {
                n7 = 17 * GameConstants.tileHeights[seat * 2];
                n8 = GameConstants.tileWidths[seat * 2 + 1];
                // Seats 2 and 3 lay tiles toward smaller coordinates, so the box starts 16 tiles
                // back: x0 - 17h + h.
                n5 = n13 - n7 + GameConstants.tileHeights[seat * 2];
                n6 = n14;
                break;
            }
            case 3: {
                n7 = GameConstants.tileWidths[seat * 2];
                n8 = 17 * GameConstants.tileHeights[seat * 2 + 1];
                n5 = n13;
                n6 = n14 - n8 + GameConstants.tileHeights[seat * 2 + 1];
                break;
            }
        }
        switch (seat) {
            case 0: {
                // The bonus row starts four tile widths along the hand row and one width off it.
                // drawMeldTiles uses the same offsets, and the two must stay equal.
                n = n13 + GameConstants.tileWidths[seat * 2] * 4;
                n2 = n14 - GameConstants.tileWidths[seat * 2 + 1];
                break;
            }
            case 1: {
                n = n13 + GameConstants.tileWidths[seat * 2];
                n2 = n14 + GameConstants.tileWidths[seat * 2 + 1] * 4;
                break;
            }
            case 2: {
                n = n13 - GameConstants.tileWidths[seat * 2] * 4;
                n2 = n14 + GameConstants.tileWidths[seat * 2 + 1];
                break;
            }
            case 3: {
                n = n13 - GameConstants.tileWidths[seat * 2];
                n2 = n14 - GameConstants.tileWidths[seat * 2 + 1] * 4;
                break;
            }
        }
        n = n + GameConstants.stepOffsetsX[seat * 2];
        n2 = n2 + GameConstants.stepOffsetsX[seat * 2 + 1];
        switch (seat) {
            case 0: {
                n9 = n;
                n10 = n2;
                n11 = this.shownCount * GameConstants.tileHeights[seat * 2];
                n12 = GameConstants.tileWidths[seat * 2 + 1];
                break;
            }
            case 1: {
                n9 = n;
                n10 = n2;
                n11 = GameConstants.tileWidths[seat * 2];
                n12 = this.shownCount * GameConstants.tileHeights[seat * 2 + 1];
                break;
            }
            case 2: {
                n11 = this.shownCount * GameConstants.tileHeights[seat * 2];
                n12 = GameConstants.tileWidths[seat * 2 + 1];
                n9 = n - n11 + GameConstants.tileHeights[seat * 2];
                n10 = n2;
                break;
            }
            case 3: {
                n11 = GameConstants.tileWidths[seat * 2];
                n12 = this.shownCount * GameConstants.tileHeights[seat * 2 + 1];
                n9 = n;
                n10 = n2 - n12 + GameConstants.tileHeights[seat * 2 + 1];
                break;
            }
        }
        final int min = Math.min(n5, n9);
        final int min2 = Math.min(n6, n10);
        graphics.setClip(min, min2, Math.max(n5 + n7, n9 + n11) - min, Math.max(n6 + n8, n10 + n12) - min2);
        graphics.drawImage(this.match.tableImage, 0, 0, 20);
    }
    
    /**
     * Draws the bonus tiles, then the dealer mark at place 8, a seat mark at place 9 and the luck
     * mark at place 10.
     * tileFaceImage is a strip of five equal frames; the clip shows one frame and shifting the
     * image left selects it.
     */
    private void drawMeldTiles(final Graphics graphics) {
        final int seat = this.seat;
        int n = GameConstants.tableCoords[seat * 2];
        int n2 = GameConstants.tableCoords[seat * 2 + 1];
        switch (seat) {
            case 0: {
                n += GameConstants.tileWidths[seat * 2] * 4;
                n2 -= GameConstants.tileWidths[seat * 2 + 1];
                break;
            }
            case 1: {
                n += GameConstants.tileWidths[seat * 2];
                n2 += GameConstants.tileWidths[seat * 2 + 1] * 4;
                break;
            }
            case 2: {
                n -= GameConstants.tileWidths[seat * 2] * 4;
                n2 += GameConstants.tileWidths[seat * 2 + 1];
                break;
            }
            case 3: {
                n -= GameConstants.tileWidths[seat * 2];
                n2 -= GameConstants.tileWidths[seat * 2 + 1] * 4;
                break;
            }
        }
        int n3 = n + GameConstants.stepOffsetsX[seat * 2];
        int n4 = n2 + GameConstants.stepOffsetsX[seat * 2 + 1];
        for (int i = 0; i <= 10; ++i) {
            if (i < this.shownCount) {
                this.match.drawMeld(graphics, n3, n4, this.shownMelds[i], seat, 1);
            }
            else if (i == 8) {
                if (this.seat == this.match.dealer) {
                    graphics.setClip(n3, n4, this.match.tileFaceImage.getWidth() / 5, this.match.tileFaceImage.getHeight());
                    graphics.drawImage(this.match.tileFaceImage, n3, n4, 20);
                }
            }
            else if (i == 9) {
                final int n5 = this.match.tileFaceImage.getWidth() / 5;
                graphics.setClip(n3, n4, n5, this.match.tileFaceImage.getHeight());
                // Frame 1 goes to the seat at firstDealer, one more per step back through
                // prevSeatIndex. Frame 0, drawn unshifted, is the dealer mark.
                int n6 = 1;
                for (int n7 = this.match.firstDealer; n7 != this.seat; n7 = this.match.prevSeatIndex(n7)) {
                    ++n6;
                }
                graphics.drawImage(this.match.tileFaceImage, n3 - n5 * n6, n4, 20);
            }
            else if (i == 10 && this.flags != 0) {
                final int n8 = this.match.slotReelImage.getHeight() / 4;
                int n9 = 0;
                graphics.setClip(n3, n4, this.match.slotReelImage.getWidth(), n8 - 2);
                switch (this.flags) {
                    case 1: {
                        n9 = 0;
                        break;
                    }
                    case 2: {
                        n9 = 1;
                        break;
                    }
                    case 4: {
                        n9 = 2;
                        break;
                    }
                    case 8: {
                        n9 = 3;
                        break;
                    }
                }
                graphics.drawImage(this.match.slotReelImage, n3, n4 - n8 * n9, 20);
            }
            switch (seat) {
                case 0: {
                    n3 += ((i < 8) ? GameConstants.tileHeights[seat * 2] : GameConstants.levelSizes[(i - 8) * 2]);
                    continue;
                }
                case 1: {
                    n4 += ((i < 8) ? GameConstants.tileHeights[seat * 2 + 1] : GameConstants.levelSizes[(i - 8) * 2 + 1]);
                    continue;
                }
                case 2: {
                    n3 -= ((i < 8) ? GameConstants.tileHeights[seat * 2] : GameConstants.levelSizes[(i - 8) * 2]);
                    continue;
                }
                case 3: {
                    n4 -= ((i < 8) ? GameConstants.tileHeights[seat * 2 + 1] : GameConstants.levelSizes[(i - 8) * 2 + 1]);
                    continue;
                }
            }
        }
    }
    
    /**
     * Center of slot n of the hand row, counted in tileHeights along the seat's direction.
     */
    private void computeCenter(int n) {
        int n2 = GameConstants.tableCoords[this.seat * 2];
        int n3 = GameConstants.tableCoords[this.seat * 2 + 1];
        switch (this.seat) {
            case 0: {
                n2 += GameConstants.tileHeights[this.seat * 2] * n;
                break;
            }
            case 1: {
                n3 += GameConstants.tileHeights[this.seat * 2 + 1] * n;
                break;
            }
            case 2: {
                n2 -= GameConstants.tileHeights[this.seat * 2] * n;
                break;
            }
            case 3: {
                n3 -= GameConstants.tileHeights[this.seat * 2 + 1] * n;
                break;
            }
        }
        this.centerX = n2 + GameConstants.tileHeights[this.seat * 2] / 2;
        this.centerY = n3 + GameConstants.tileHeights[this.seat * 2 + 1] / 2;
    }
    
    /**
     * Draws tileSetImage centered on each of the first n cursor slots.
     */
    public final void drawDiscards(final Graphics graphics, final int n) {
        for (int i = 0; i < n; ++i) {
            this.computeCenter(this.match.cursor[i]);
            final int n2 = this.centerX + GameConstants.tileOffsetsX[this.seat * 2] - this.match.tileSetImage.getWidth() / 2;
            final int n3 = this.centerY + GameConstants.tileOffsetsX[this.seat * 2 + 1] - this.match.tileSetImage.getHeight() / 2;
            graphics.setClip(n2, n3, this.match.tileSetImage.getWidth(), this.match.tileSetImage.getHeight());
            graphics.drawImage(this.match.tileSetImage, n2, n3, 20);
        }
    }
    
    /**
     * Seat 2 draws its bonus row after the hand; other seats draw it before.
     */
    public final void drawHand(final Graphics graphics) {
        final int seat = this.seat;
        int n = 0;
        int n2 = 0;
        int setCount = this.setCount;
        if (seat != 2) {
            this.drawMeldTiles(graphics);
        }
        int n3 = GameConstants.tableCoords[seat * 2];
        int n4 = GameConstants.tableCoords[seat * 2 + 1];
        for (int i = 0; i < setCount; ++i) {
            int n5 = this.setValues[i];
            final int n6 = (this.setStates[i] == 1) ? 1 : 0;
            // A state 4 set is drawn in mode 2, every other set in mode 1.
            final int n7 = (this.setStates[i] == 4) ? 2 : 1;
            for (int j = 0; j < 3; ++j) {
                // The middle tile's place is kept for the stacked fourth tile.
                if (j == 1) {
                    n = n3;
                    n2 = n4;
                }
                this.match.drawMeld(graphics, n3, n4, n5, seat, n7);
                n5 += n6;
                switch (seat) {
                    case 0: {
                        n3 += GameConstants.tileHeights[seat * 2];
                        continue;
                    }
                    case 1: {
                        n4 += GameConstants.tileHeights[seat * 2 + 1];
                        continue;
                    }
                    case 2: {
                        n3 -= GameConstants.tileHeights[seat * 2];
                        continue;
                    }
                    case 3: {
                        n4 -= GameConstants.tileHeights[seat * 2 + 1];
                        continue;
                    }
                }
            }
            // kongs get a fourth tile stacked on the middle one
            if (this.setStates[i] == 3 || this.setStates[i] == 4) {
                this.match.drawMeld(graphics, n + GameConstants.stepOffsetsY[seat * 2], n2 + GameConstants.stepOffsetsY[seat * 2 + 1], this.setValues[i], seat, 1);
            }
        }
        int n9 = 17;
        if (n9 >= this.tileCount) {
            n9 = this.tileCount;
        }
        for (int k = setCount * 3; k < n9; ++k) {
            int n10 = this.tileMarks[k];
            // When player 0 has flags bit 8, every other seat's tiles are drawn with mark 1.
            if (this.seat != 0 && (this.match.players[0].flags & 0x8) != 0x0) {
                n10 = 1;
            }
            this.match.drawMeld(graphics, n3, n4, this.tiles[k], seat, n10);
            switch (seat) {
                case 0: {
                    n3 += GameConstants.tileHeights[seat * 2];
                    continue;
                }
                case 1: {
                    n4 += GameConstants.tileHeights[seat * 2 + 1];
                    continue;
                }
                case 2: {
                    n3 -= GameConstants.tileHeights[seat * 2];
                    continue;
                }
                case 3: {
                    n4 -= GameConstants.tileHeights[seat * 2 + 1];
                    continue;
                }
            }
        }
        if (seat == 2) {
            this.drawMeldTiles(graphics);
        }
    }
    
    /**
     * Writes six 4-byte ints, 24 bytes, and returns that length. readState must read the same
     * fields in the same order.
     */
    public final int writeState(final byte[] array, final int n) {
        int n2 = n;
        MahjongCanvas.writeInt(this.seat, array, n2);
        n2 += 4;
        MahjongCanvas.writeInt(this.extra, array, n2);
        n2 += 4;
        MahjongCanvas.writeInt(this.maxScore, array, n2);
        n2 += 4;
        MahjongCanvas.writeInt(this.flags, array, n2);
        n2 += 4;
        MahjongCanvas.writeInt(this.cooldown, array, n2);
        n2 += 4;
        MahjongCanvas.writeInt(this.closed ? 1 : 0, array, n2);
        n2 += 4;
        return n2 - n;
    }
    
    public final int readState(final byte[] array, final int n) {
        int n2 = n;
        this.seat = MahjongCanvas.readInt(array, n2);
        n2 += 4;
        this.extra = MahjongCanvas.readInt(array, n2);
        n2 += 4;
        this.maxScore = MahjongCanvas.readInt(array, n2);
        n2 += 4;
        this.flags = MahjongCanvas.readInt(array, n2);
        n2 += 4;
        this.cooldown = MahjongCanvas.readInt(array, n2);
        n2 += 4;
        // Only the value 1 reads back as closed.
        this.closed = (MahjongCanvas.readInt(array, n2) == 1);
        n2 += 4;
        return n2 - n;
    }
    
    public final void drawText(final String s) {
        this.match.showPanel(GameConstants.spriteRects[this.seat][0], GameConstants.spriteRects[this.seat][1], s, 20, GameConstants.spriteRects[this.seat][2], this.match.portraitImage, 6, this.extra);
    }
    
    public final void drawMessage(final int n) {
        this.drawText(GameConstants.actionNames[n]);
    }
    
    /**
     * claimChoice 1, 2, 4 and 8 show actionNames 0 to 3; any other value shows nothing.
     */
    public final void drawActionText() {
        String s2;
        switch (this.claimChoice) {
            case 1: {
                s2 = GameConstants.actionNames[0];
                break;
            }
            case 2: {
                s2 = GameConstants.actionNames[1];
                break;
            }
            case 4: {
                s2 = GameConstants.actionNames[2];
                break;
            }
            case 8: {
                s2 = GameConstants.actionNames[3];
                break;
            }
            default: {
                return;
            }
        }
        this.drawText(s2);
    }
}
