/*
 * Keeps one seat's tile hand and runs its play: planning a target hand, dealing against that plan,
 * weighing calls on offered tiles, testing for a complete or waiting hand, scoring, saving and
 * drawing. The 17-slot tiles array holds declared sets in slots 0 to setCount*3-1, concealed tiles
 * after them, and a drawn or offered tile in slot 16 while tileCount is 17. prepareTurn needs the
 * handType that chooseHandType picks and fills initialTiles, which dealHand then copies into
 * tiles. Afterwards drawTile and analyzeWaits keep pending, gained, orderedTiles and winTiles
 * current for evaluateCall, pickDiscard and chooseDiscard. Completion tests go through
 * matchGroups, which sorts a copy and hands each range to canDecompose; scratch, sortedTiles and
 * the group arrays are shared working space that these calls overwrite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fields are public, and other instances read side, shownCount, flags and winTiles through
 * match.players; GameConstants supplies the range starts, hand-type weights, score tables, action
 * names and the layout tables used below.
 */
final public class PlayerHand implements GameConstants
{
    /**
     * Set by updateSize for an open seat to 0, 1 or 2 from flags; chooseDiscard of another seat
     * avoids this hand's winTiles when bit 2 is set here.
     */
    public int side;
    public MahjongCanvas match;
    public int centerX;
    public int centerY;
    /**
     * Index 0 to 3 into match.players; seat*2 and seat*2+1 also pick this seat's x and y entries
     * in the coordinate and size tables.
     */
    public int seat;
    /**
     * Bits 1 and 2 change the deal size in updateSize, bit 8 on seat 0 draws every other seat's
     * concealed tiles with mark 1, and the values 1, 2, 4 and 8 choose a row in drawMeldTiles.
     * Saved by writeState.
     */
    public int flags;
    /**
     * Counts calls to reset; the call that brings it to 0 clears flags. At 0 it stays 0 and flags
     * are kept.
     */
    public int cooldown;
    /**
     * Bounds that setupSlots uses to pick drawCount; set by updateSize.
     */
    public int minCount;
    public int maxCount;
    /**
     * Bit set written by evaluateCall: 8 win, 4 fourth copy, 2 triple, 1 run.
     */
    public int callOptions;
    /**
     * Single call chosen from callOptions by setMeldKind (0, 1, 2, 4 or 8), carried out by
     * chooseAction and named by drawActionText.
     */
    public int claimChoice;
    /**
     * A closed seat calls only for tiles its plan lacks and takes the planned set in chooseAction;
     * an open seat reacts to what it holds. It also changes how updateSize sizes the deal.
     */
    public boolean closed;
    /**
     * Holds up to six tile values from findChows or findQuads; only the first count entries are
     * valid.
     */
    public int[] candidates;
    public int count;
    public int candidateIndex;
    /**
     * Slot picked for discarding, or -1 when none; drawTile later puts the slot 16 tile into it,
     * so it must still point there.
     */
    public int pickIndex;
    public int balance;
    public int threshold;
    public int payment;
    public int avatar;
    /**
     * Seventeen slots: declared sets from 0 to setCount*3-1 at three slots each, concealed tiles
     * after them, and slot 16 for the drawn or offered tile; -1 marks an empty slot.
     */
    public int[] tiles;
    public int tileCount;
    /**
     * Per-slot draw mode passed to match.drawMeld; reset sets all to 3, discardTile sets 3 on the
     * discarded slot, and a lock sets 2 on the concealed slots.
     */
    public int[] tileMarks;
    /**
     * Working copy for analyzeWaits and canDecompose; consumed tiles are set to -1, so each call
     * overwrites what the other left.
     */
    public int[] scratch;
    /**
     * Plan type read by setupSlots and dealHand, picked by chooseHandType from the fanValues
     * weights.
     */
    public int handType;
    /**
     * One flag per plan slot, true when analyzeWaits finds that slot's set declared or held.
     */
    public boolean[] matched;
    public boolean[] savedMatched;
    /**
     * Plan slot that the offered tile completes, found by evaluateCall for a closed seat and used
     * by chooseAction.
     */
    public int setIndex;
    /**
     * Copy of the concealed tiles plus the offered tile in slot 16, so evaluateCall can test a
     * call without changing tiles.
     */
    public int[] trialTiles;
    /**
     * Sorted copy made by matchGroups at the same indices as its input, so groupStart values index
     * into it.
     */
    public int[] sortedTiles;
    /**
     * Tiles of the planned hand, written three per plan slot at slot*3 by fillSlot; dealHand
     * copies them into tiles.
     */
    public int[] initialTiles;
    /**
     * Values the plan still needs; dealHand starts it with the tiles it gives back, and
     * analyzeWaits rebuilds it when collect is true.
     */
    public int[] pending;
    public int pendingCount;
    /**
     * Held values that belong to plan slots not yet met, filled by analyzeWaits.
     */
    public int[] gained;
    public int gainedCount;
    /**
     * Values analyzeWaits left unassigned; pickDiscard picks from the first orderedCount of them.
     */
    public int[] orderedTiles;
    public int orderedCount;
    /**
     * How many planned tiles dealHand swaps for wall tiles; chosen in setupSlots from minCount and
     * maxCount, then overridden by hand types 0 and 10.
     */
    public int drawCount;
    /**
     * Six plan slots, read across setKinds, setTiles, setLows and setHighs: kind 0 any set, 1 run,
     * 2 triple, 5 pair, and slot 5 holds the pair. setLows and setHighs bound the start value;
     * setTiles is the value fillSlot picked.
     */
    public int[] setKinds;
    public int[] setTiles;
    public int[] setLows;
    public int[] setHighs;
    /**
     * Up to eight bonus tiles set aside by replaceBonusTile; a shownCount of 7 or 8 feeds the
     * bonus rules in matchGroups and scoreHand.
     */
    public int[] shownMelds;
    public int shownCount;
    /**
     * Per range index, where its tiles start in sortedTiles and how many there are, as split by
     * matchGroups.
     */
    public int[] groupStart;
    public int[] groupLength;
    /**
     * Declared and scored sets: slots below setCount hold sets taken in play, promotePairs fills
     * later slots with recorded sets and slot 5 with the pair. States are 1 run, 2 triple, 5 pair,
     * and 3 and 4 for sets that drawHand shows with a stacked fourth tile.
     */
    public int[] setStates;
    public int[] setValues;
    public int setCount;
    /**
     * Sets recorded by matchGroups in mode 1 through addPair: indices 0 to 4 counted by pairCount,
     * index 5 for the pair.
     */
    public int[] pairKinds;
    public int[] pairValues;
    public int pairCount;
    /**
     * Per range, true when matchGroups in mode 2 found its count not a multiple of 3; findWinTiles
     * tries tiles only in these ranges.
     */
    public boolean[] groupUsed;
    /**
     * Values that complete the hand, from findWinTiles with collect true; nine slots.
     */
    public int[] winTiles;
    public int winCount;
    /**
     * Counts drawTile calls since reset; lockTurn keeps its value at the moment of lock.
     */
    public int turnCounter;
    /**
     * Set by tryKong for four concealed copies, cleared by drawTile and chooseDiscard; scoreHand
     * gives item 25 when it is set on a self-drawn win.
     */
    public boolean kongFlag;
    /**
     * When true, the next drawTile tests whether the hand is waiting and locks it on success; the
     * test runs once either way.
     */
    public boolean pendingCheck;
    /**
     * -1 after reset, otherwise the turnCounter value when the hand locked. A locked hand calls
     * only for the win and chooseDiscard gives up slot 16.
     */
    public int lockTurn;
    /**
     * Points per scoring item, 33 items, filled by scoreHand.
     */
    public int[] scores;
    
    /**
     * Sets the range for drawCount. An open seat gets 3 fewer with flags bit 1 (side 1) or 3 more
     * with bit 2 (side 2); a closed seat loses one per two games won. Results never fall below 3
     * and 4: roundCount 8 gives 2 and 5, raised to 3 and 5.
     */
    public final void updateSize() {
        if (!this.closed) {
            this.side = 0;
            int shift = 0;
            // Bit 1 is tested first, so flags with both bits set acts as side 1.
            if ((this.flags & 0x1) != 0x0) {
                shift = -3;
                this.side = 1;
            }
            else if ((this.flags & 0x2) != 0x0) {
                shift = 3;
                this.side = 2;
            }
            this.minCount = 6 + shift;
            this.maxCount = 9 + shift;
        }
        else {
            // Integer division: roundCount 5 takes 2 from each bound.
            this.minCount = 6 - this.match.roundCount / 2;
            this.maxCount = 9 - this.match.roundCount / 2;
        }
        // Only a closed seat can reach these floors; the lowest open range is 3 to 6.
        if (this.minCount < 3) {
            this.minCount = 3;
        }
        if (this.maxCount < 4) {
            this.maxCount = 4;
        }
    }
    
    /**
     * Lists in candidates the start values of runs that tile could complete with concealed tiles,
     * slot 16 included. There are at most three, and none for a tile of 28 or more. For a tile at
     * place 4 of its range the starts are tile-2, tile-1 and tile.
     */
    public final int findChows(final int tile) {
        this.count = 0;
        final int suitStart = suitStart(tile);
        // suitStart has already run, so the tile must lie in a range even when it is 28 or more.
        if (tile >= 28) {
            return this.count;
        }
        // Declared sets use three slots each, so the concealed part runs from setCount*3 through
        // slot 16.
        final int concealedStart = this.setCount * 3;
        final int concealedCount = 17 - this.setCount * 3;
        // Place 2 or more: the tile can end a run at tile-2.
        if (tile - suitStart >= 2) {
            final int twoBelow = findTile(tile - 2, this.tiles, concealedStart, concealedCount);
            final int oneBelow = findTile(tile - 1, this.tiles, concealedStart, concealedCount);
            if (twoBelow >= 0 && oneBelow >= 0) {
                this.candidates[this.count++] = tile - 2;
            }
        }
        // Place 1 to 7: the tile can sit in the middle of tile-1 to tile+1.
        if (tile - suitStart >= 1 && tile - suitStart <= 7) {
            final int oneBelow = findTile(tile - 1, this.tiles, concealedStart, concealedCount);
            final int oneAbove = findTile(tile + 1, this.tiles, concealedStart, concealedCount);
            if (oneBelow >= 0 && oneAbove >= 0) {
                this.candidates[this.count++] = tile - 1;
            }
        }
        // Place 6 or less: the tile can start a run up to tile+2.
        if (tile - suitStart <= 6) {
            final int oneAbove = findTile(tile + 1, this.tiles, concealedStart, concealedCount);
            final int twoAbove = findTile(tile + 2, this.tiles, concealedStart, concealedCount);
            if (oneAbove >= 0 && twoAbove >= 0) {
                this.candidates[this.count++] = tile;
            }
        }
        return this.count;
    }
    
    /**
     * Lists up to six kong candidates and returns count: first each concealed copy matching a
     * declared state 2 set, then each value held four times among the concealed slots. Only slots
     * below tileCount are searched, so slot 16 counts only while tileCount is 17.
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
        // Copies are counted only after k, so a value held four times is listed once, at its first
        // slot; slots from tileCount-3 on cannot start four copies.
        for (int k = this.setCount * 3; k < this.tileCount - 3; ++k) {
            int copies = 1;
            for (int l = k + 1; l < this.tileCount; ++l) {
                if (this.tiles[l] == this.tiles[k]) {
                    ++copies;
                }
            }
            if (copies == 4) {
                this.candidates[this.count++] = this.tiles[k];
                if (this.count >= 6) {
                    return this.count;
                }
            }
        }
        return this.count;
    }
    
    /**
     * Removes from the concealed part the tiles of a set starting at value tile. Kinds 3 and 4 take
     * 4 tiles, others 3, and for kind 1 the value rises by one per tile. Each removal leaves a -1
     * at slot setCount*3, so the emptied slots gather at the concealed start for addSet to fill. It
     * must run before addSet, which raises setCount and moves the search range.
     */
    private void insertMeld(int tile, final int kind) {
        final int size = (kind == 3 || kind == 4) ? 4 : 3;
        for (int i = 0; i < size; ++i) {
            // setCount changes only in addSet, so the range stays fixed through the loop; every
            // value searched must be present in it.
            final int slot = findTile(tile, this.tiles, this.setCount * 3, 17 - this.setCount * 3);
            shiftTile(slot, false);
            if (kind == 1) {
                ++tile;
            }
        }
    }
    
    /**
     * Carries out the call in claimChoice on the tile in slot 16. Returns 3 for a win and 0 when a
     * set was taken and a discard is due. Returns 1 when the player must choose among several
     * runs, and 2 when nothing was taken or a kong awaits its replacement tile.
     */
    public final int chooseAction() {
        int result = 2;
        // Slot 16 holds the offered tile and joins the hand while the call is carried out.
        this.tileCount = 17;
        // Only claimChoice 8 tries the win, and tryWin applies the bonus rules as well.
        if (this.claimChoice == 8 && this.tryWin(0) != 0) {
            this.match.winner = this.seat;
            result = 3;
        }
        if (result == 2) {
            // A closed seat ignores claimChoice and takes the set evaluateCall found in setIndex.
            if (this.closed) {
                insertMeld(this.setTiles[this.setIndex], this.setKinds[this.setIndex]);
                addSet(this.setKinds[this.setIndex], this.setTiles[this.setIndex]);
                result = 0;
            }
            else {
                final int tile = this.tiles[16];
                switch (this.claimChoice) {
                    case 1: {
                        // One possible run is taken at once; with several, the first is shown
                        // through setChowChoice(0) and result 1 leaves the choice to the caller.
                        this.findChows(tile);
                        if (this.count == 1) {
                            this.addMeld(this.candidates[0]);
                            result = 0;
                            break;
                        }
                        this.setChowChoice(0);
                        result = 1;
                        break;
                    }
                    case 2: {
                        // Two held copies plus slot 16 leave the concealed part and become a
                        // declared triple.
                        insertMeld(tile, 2);
                        addSet(2, tile);
                        result = 0;
                        break;
                    }
                    case 4: {
                        insertMeld(tile, 3);
                        addSet(3, tile);
                        // insertMeld left four gaps and addSet filled three; this drops the fourth
                        // and frees slot 16 for the replacement tile.
                        shiftTile(this.setCount * 3, true);
                        result = 2;
                        break;
                    }
                }
            }
        }
        // Except after a set was taken, slot 16 leaves tileCount, so sortTiles keeps tiles[16] in
        // place for setChowChoice and the replacement tile.
        if (result == 2 || result == 1 || result == 3) {
            this.tileCount = 16;
        }
        else {
            this.tileCount = 17;
        }
        this.sortTiles();
        return result;
    }
    
    /**
     * Compares the first size tiles with the six planned slots in setKinds and setTiles and marks
     * the plans already met in matched. When collect is true it also lists the tiles still needed
     * in pending, the held tiles serving unmet plans in gained, and the tiles serving no plan in
     * orderedTiles. It then refreshes winTiles.
     */
    public final void analyzeWaits(final int size, final boolean collect) {
        // Works on scratch so tiles stays untouched; -1 there marks a tile already given to a plan
        // slot.
        for (int i = 0; i < size; ++i) {
            this.scratch[i] = this.tiles[i];
        }
        final int concealedStart = this.setCount * 3;
        final int concealedCount = size - concealedStart;
        // A declared set meets a plan slot when its value and state equal the slot's tile and
        // kind; its slots are blanked so they stay out of orderedTiles.
        for (int j = 0; j < 6; ++j) {
            this.matched[j] = false;
            for (int k = 0; k < this.setCount; ++k) {
                if (this.setValues[k] == this.setTiles[j] && this.setStates[k] == this.setKinds[j]) {
                    this.matched[j] = true;
                    this.scratch[k * 3] = -1;
                    this.scratch[k * 3 + 1] = -1;
                    this.scratch[k * 3 + 2] = -1;
                }
            }
        }
        // Pairs claim tiles first, then runs, then triples. With 5, 5, 5 held and plans for a pair
        // and a triple of 5, the pair takes two, the triple finds one and gives it back, and stays
        // unmet.
        for (int l = 0; l < 3; ++l) {
            int kind = 5;
            switch (l) {
                case 0: {
                    kind = 5;
                    break;
                }
                case 1: {
                    kind = 1;
                    break;
                }
                case 2: {
                    kind = 2;
                    break;
                }
            }
            for (int plan = 0; plan < 6; ++plan) {
                if (!this.matched[plan]) {
                    if (this.setKinds[plan] == kind) {
                        int first = -1;
                        int second = -1;
                        int third = -1;
                        switch (this.setKinds[plan]) {
                            // A run blanks its tiles only when all three are found, so a partial
                            // run has nothing to give back.
                            case 1: {
                                first = findTile(this.setTiles[plan], this.scratch, concealedStart, concealedCount);
                                second = findTile(this.setTiles[plan] + 1, this.scratch, concealedStart, concealedCount);
                                third = findTile(this.setTiles[plan] + 2, this.scratch, concealedStart, concealedCount);
                                if (first >= 0 && second >= 0 && third >= 0) {
                                    this.scratch[first] = -1;
                                    this.scratch[second] = -1;
                                    this.scratch[third] = -1;
                                    this.matched[plan] = true;
                                    break;
                                }
                                break;
                            }
                            case 5: {
                                first = findTile(this.setTiles[plan], this.scratch, concealedStart, concealedCount);
                                if (first >= 0) {
                                    this.scratch[first] = -1;
                                    second = findTile(this.setTiles[plan], this.scratch, concealedStart, concealedCount);
                                }
                                if (second >= 0) {
                                    this.scratch[second] = -1;
                                    this.matched[plan] = true;
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                first = findTile(this.setTiles[plan], this.scratch, concealedStart, concealedCount);
                                if (first >= 0) {
                                    this.scratch[first] = -1;
                                    second = findTile(this.setTiles[plan], this.scratch, concealedStart, concealedCount);
                                }
                                if (second >= 0) {
                                    this.scratch[second] = -1;
                                    third = findTile(this.setTiles[plan], this.scratch, concealedStart, concealedCount);
                                }
                                if (third >= 0) {
                                    this.scratch[third] = -1;
                                    this.matched[plan] = true;
                                    break;
                                }
                                break;
                            }
                        }
                        // partial pungs and pairs give their tiles back
                        if (!this.matched[plan] && (this.setKinds[plan] == 2 || this.setKinds[plan] == 5)) {
                            if (first >= 0) {
                                this.scratch[first] = this.setTiles[plan];
                            }
                            if (second >= 0) {
                                this.scratch[second] = this.setTiles[plan];
                            }
                            if (third >= 0) {
                                this.scratch[third] = this.setTiles[plan];
                            }
                        }
                    }
                }
            }
        }
        if (collect) {
            this.pendingCount = 0;
            this.gainedCount = 0;
        }
        // Each needed copy of an unmet slot is either found among the remaining concealed tiles
        // and added to gained, or added to pending. A run planned at 3 with 3 and 5 left gives
        // gained 3 and 5 and pending 4, and the found tiles are blanked.
        for (int plan = 0; plan < 6; ++plan) {
            if (!this.matched[plan]) {
                int wanted = this.setTiles[plan];
                // A pair needs two copies, every other kind three.
                for (int copy = 0; copy < ((this.setKinds[plan] == 5) ? 2 : 3); ++copy) {
                    final int slot;
                    if ((slot = findTile(wanted, this.scratch, concealedStart, concealedCount)) >= 0) {
                        this.scratch[slot] = -1;
                        if (collect) {
                            this.gained[this.gainedCount++] = wanted;
                        }
                    }
                    else if (collect) {
                        this.pending[this.pendingCount++] = wanted;
                    }
                    if (this.setKinds[plan] == 1) {
                        ++wanted;
                    }
                }
            }
        }
        // Whatever scratch still holds from slot 0 to size-1 is copied in slot order.
        if (collect) {
            this.orderedCount = 0;
            for (int slot = 0; slot < size; ++slot) {
                if (this.scratch[slot] != -1) {
                    this.orderedTiles[this.orderedCount++] = this.scratch[slot];
                }
            }
            // winTiles is rebuilt from the real tiles, over the concealed part up to size.
            this.findWinTiles(this.tiles, this.setCount * 3, size - this.setCount * 3, true);
        }
    }
    
    /**
     * Picks the highest bit of callOptions: 8 before 4 before 2 before 1. A value of 3 becomes 2.
     */
    public final void setMeldKind() {
        if (this.callOptions >= 8) {
            this.claimChoice = 8;
        }
        else if (this.callOptions >= 4) {
            this.claimChoice = 4;
        }
        else if (this.callOptions >= 2) {
            this.claimChoice = 2;
        }
        else if (this.callOptions >= 1) {
            this.claimChoice = 1;
        }
        else {
            this.claimChoice = 0;
        }
    }
    
    /**
     * Sets callOptions to a bit set for a tile offered by another seat: 8 when it completes the
     * hand, 4 for a fourth copy, 2 for a triple, 1 for a run. A hand with lockTurn set looks only
     * for the win.
     */
    public final void evaluateCall(final int tile) {
        int options = 0;
        // Only concealed slots below tileCount are copied; slot 16 then gets the offered tile.
        for (int i = this.setCount * 3; i < this.tileCount; ++i) {
            this.trialTiles[i] = this.tiles[i];
        }
        // The trial copy puts the tile in slot 16 so the win test leaves the real hand alone.
        this.trialTiles[16] = tile;
        // Win test in mode 0 without bonus rules, over the concealed part through slot 16.
        if (this.matchGroups(this.trialTiles, this.setCount * 3, 17 - this.setCount * 3, 0, false) != 0) {
            options = 8;
        }
        if (this.lockTurn < 0) {
            // A closed hand calls only for tiles its plan still lacks, and it writes the tile into
            // slot 16 of the real hand.
            if (this.closed) {
                // pending comes from the last analyzeWaits with collect true.
                if (findTile(tile, this.pending, 0, this.pendingCount) >= 0) {
                    this.tiles[16] = tile;
                    // analyzeWaits changes matched, so matched is saved here and restored below.
                    // Only the change tells which plan the tile completes.
                    for (int j = 0; j < 6; ++j) {
                        this.savedMatched[j] = this.matched[j];
                    }
                    // collect false leaves pending, gained, orderedTiles and winTiles as they
                    // were; only matched changes.
                    this.analyzeWaits(17, false);
                    // the first set completed by the tile decides the call
                    for (int k = 0; k < 6; ++k) {
                        if (!this.savedMatched[k] && this.matched[k]) {
                            this.setIndex = k;
                            switch (this.setKinds[k]) {
                                case 1: {
                                    options |= 0x1;
                                    break;
                                }
                                case 2: {
                                    options |= 0x2;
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
                // With tileCount 16 the offered tile in slot 16 is not counted, so three held
                // copies set 4 and 2, and two held copies set 2.
                int copies = 0;
                for (int slot = this.setCount * 3; slot < this.tileCount; ++slot) {
                    if (this.trialTiles[slot] == tile) {
                        ++copies;
                    }
                }
                if (copies == 3) {
                    options |= 0x4;
                }
                if (copies >= 2) {
                    options |= 0x2;
                }
                final int suitStart = suitStart(tile);
                // Tiles of 28 or more form no runs.
                if (tile < 28) {
                    // place is the tile's place in its range, 0 to 8. For tile 17 in the range
                    // starting at 10, place is 7, so the tile can end 15..17 or sit inside 16..18
                    // but cannot start a run.
                    final int place = tile - suitStart;
                    final int concealedStart = this.setCount * 3;
                    final int concealedCount = this.tileCount - concealedStart;
                    if (place >= 2 && findTile(tile - 2, this.trialTiles, concealedStart, concealedCount) >= 0 && findTile(tile - 1, this.trialTiles, concealedStart, concealedCount) >= 0) {
                        options |= 0x1;
                    }
                    if (place >= 1 && place <= 7 && findTile(tile - 1, this.trialTiles, concealedStart, concealedCount) >= 0 && findTile(tile + 1, this.trialTiles, concealedStart, concealedCount) >= 0) {
                        options |= 0x1;
                    }
                    if (place <= 6 && findTile(tile + 1, this.trialTiles, concealedStart, concealedCount) >= 0 && findTile(tile + 2, this.trialTiles, concealedStart, concealedCount) >= 0) {
                        options |= 0x1;
                    }
                }
            }
        }
        this.callOptions = options;
    }
    
    /**
     * Appends a bonus tile; beyond eight the tile is not stored.
     */
    public final void addShownTile(final int tile) {
        if (this.shownCount < 8) {
            this.shownMelds[this.shownCount++] = tile;
        }
    }
    
    /**
     * Appends a needed value; beyond 17 entries it is not stored.
     */
    private void addPending(final int tile) {
        if (this.pendingCount < 17) {
            this.pending[this.pendingCount++] = tile;
        }
    }
    
    /**
     * Marks the chosen slot with 3 and hands its value to match.addDiscard; the value stays in
     * tiles until drawTile overwrites that slot. pickIndex must be set first.
     */
    public final void discardTile() {
        this.setTileMarks(3, this.pickIndex, 1);
        this.match.addDiscard(this.tiles[this.pickIndex]);
    }
    
    /**
     * Moves the slot 16 tile into the slot freed by the last discard, re-sorts the concealed part
     * and refreshes the plan state.
     */
    public final void drawTile() {
        this.tiles[this.pickIndex] = this.tiles[16];
        this.tiles[16] = -1;
        this.setTileMarks(0, this.pickIndex, 1);
        this.tileCount = 16;
        this.sortTiles();
        // An unlocked hand clears every mark; a locked hand keeps its marks apart from the
        // refilled slot.
        if (this.lockTurn < 0) {
            this.setTileMarks(0, 0, this.tileCount);
        }
        // When armed, the waiting test runs on slots setCount*3 to 15; on success it records
        // lockTurn, marks the concealed slots with 2 and shows message 5.
        if (this.pendingCheck) {
            if (this.isWinning(this.tiles, this.setCount * 3, false)) {
                this.lockTurn = this.turnCounter;
                this.setTileMarks(2, this.setCount * 3, 16 - this.setCount * 3);
                this.drawMessage(5);
            }
            this.pendingCheck = false;
        }
        // turnCounter rises after the check, so a lock on the first draw after reset stores 0,
        // which scoreHand tests.
        ++this.turnCounter;
        // Refreshes pending, gained, orderedTiles and winTiles for the 16-tile hand.
        this.analyzeWaits(16, true);
        this.kongFlag = false;
    }
    
    /**
     * With gapAtEnd true, the tile in slot is removed by moving later tiles left, leaving -1 in
     * slot 16. With gapAtEnd false, the tiles between the concealed start and slot move one place
     * right, leaving -1 at the concealed start. Either way that tile is dropped.
     */
    private void shiftTile(final int slot, final boolean gapAtEnd) {
        if (gapAtEnd) {
            for (int i = slot; i < 16; ++i) {
                this.tiles[i] = this.tiles[i + 1];
            }
            this.tiles[16] = -1;
        }
        else {
            for (int j = slot; j > this.setCount * 3; --j) {
                this.tiles[j] = this.tiles[j - 1];
            }
            this.tiles[this.setCount * 3] = -1;
        }
    }
    
    /**
     * Copies the plan into tiles; a seat other than the dealer gives back one random tile so it
     * holds 16, then drawCount planned tiles are swapped for wall tiles. Every returned tile is
     * listed in pending. Returns false when match.addTile refuses that first return, and then
     * nothing more is changed.
     */
    public final boolean dealHand() {
        boolean returned = true;
        for (int i = 0; i < 17; ++i) {
            this.tiles[i] = this.initialTiles[i];
        }
        int size = 17;
        this.pendingCount = 0;
        if (this.match.dealer != this.seat) {
            final int slot = this.match.randomInt(17);
            returned = this.match.addTile(this.tiles[slot]);
            if (returned) {
                this.addPending(this.tiles[slot]);
                shiftTile(slot, true);
            }
            --size;
            // setupSlots plans one swap for hand type 10; a non-dealer gets none.
            if (this.handType == 10) {
                this.drawCount = 0;
            }
        }
        if (returned) {
            for (int j = 0; j < this.drawCount; ++j) {
                // size is 16 for a non-dealer, so the empty slot 16 is not picked.
                final int slot = this.match.randomInt(size);
                final int drawn = this.match.takeTile(-1);
                // The planned tile goes back to the match and into pending, and the wall tile
                // takes its slot.
                this.match.addTile(this.tiles[slot]);
                this.addPending(this.tiles[slot]);
                this.tiles[slot] = drawn;
            }
            this.match.shuffleTiles(this.tiles, 0, size);
        }
        return returned;
    }
    
    /**
     * Runs the full test with sets recorded and bonus rules on; when it passes, promotePairs
     * copies the recorded sets into setStates and setValues. When declared plus recorded sets do
     * not total 5, scoreHand counts the bonus items only.
     */
    public final void tryFinishMeld() {
        if (this.matchGroups(this.tiles, this.setCount * 3, 17 - this.setCount * 3, 1, true) != 0) {
            this.scoreHand(!this.promotePairs());
        }
    }
    
    /**
     * start+length must not pass 17, the size of tileMarks.
     */
    public final void setTileMarks(final int mark, final int start, final int length) {
        for (int i = start; i < start + length; ++i) {
            this.tileMarks[i] = mark;
        }
    }
    
    /**
     * Sets a plan slot's kind and bounds; setTiles is left for fillSlot.
     */
    public final void setSlot(final int slot, final int kind, final int low, final int high) {
        this.setKinds[slot] = kind;
        this.setLows[slot] = low;
        this.setHighs[slot] = high;
    }
    
    /**
     * Returns the absolute index of the first tile in values[start..start+length-1], or -1.
     */
    private int findTile(final int tile, final int[] values, final int start, final int length) {
        for (int i = 0; i < length; ++i) {
            if (tile == values[i + start]) {
                return i + start;
            }
        }
        return -1;
    }
    
    /**
     * Fills tileFlags per value: bit 2 on each held value, bit 1 on each held value and, for
     * ranges starting at 19 or less, on its neighbours in that range. A held 10 in the range
     * starting at 10 sets bit 1 on 10 and 11 but not 9. Index 0 is not cleared, and the array
     * needs at least 43 entries.
     */
    public final void fillTileFlags(final int[] tileFlags) {
        for (int i = 1; i < 43; ++i) {
            tileFlags[i] = 0;
        }
        for (int j = 0; j < this.tileCount; ++j) {
            final int suitStart = suitStart(this.tiles[j]);
            tileFlags[this.tiles[j]] |= 0x2;
            if (suitStart <= 19) {
                if (this.tiles[j] - suitStart > 0) {
                    tileFlags[this.tiles[j] - 1] |= 0x1;
                }
                if (this.tiles[j] - suitStart < 8) {
                    tileFlags[this.tiles[j] + 1] |= 0x1;
                }
            }
            tileFlags[this.tiles[j]] |= 0x1;
        }
    }
    
    /**
     * Tests the concealed tiles from slot start to slot 15 as a waiting hand; slot 16 is left out.
     */
    public final boolean isWinning(final int[] hand, final int start, final boolean collect) {
        return this.findWinTiles(hand, start, 16 - start, collect);
    }
    
    /**
     * Tests whether length tiles from hand[start] are one short of a complete hand. With collect
     * false it returns at the first completing tile; with collect true it stores all of them in
     * winTiles and winCount.
     */
    public final boolean findWinTiles(final int[] hand, final int start, final int length, final boolean collect) {
        int found = 0;
        if (collect) {
            this.winCount = 0;
        }
        // Mode 2 only counts tiles per range; 0 means more than one tile is missing, otherwise
        // groupUsed names the ranges to try.
        if (this.matchGroups(hand, start, length, 2, false) == 0) {
            return false;
        }
        // trial holds the hand and one extra value at index length.
        final int[] trial = new int[1 + length];
        for (int i = 0; i < length; ++i) {
            trial[i] = hand[start + i];
        }
        for (int j = 0; j < GameConstants.suitStarts.length - 1; ++j) {
            // matchGroups in mode 0 below does not write groupUsed, so this loop can keep reading
            // it between calls.
            if (this.groupUsed[j]) {
                if (j < 3) {
                    // The first three ranges try every value in the range; the others try only
                    // their first value.
                    for (int k = GameConstants.suitStarts[j]; k < GameConstants.suitStarts[j + 1]; ++k) {
                        trial[length] = k;
                        if (this.matchGroups(trial, 0, length + 1, 0, false) != 0) {
                            if (!collect) {
                                return true;
                            }
                            this.winTiles[found] = k;
                            ++found;
                        }
                    }
                }
                else {
                    trial[length] = GameConstants.suitStarts[j];
                    if (this.matchGroups(trial, 0, length + 1, 0, false) != 0) {
                        if (!collect) {
                            return true;
                        }
                        this.winTiles[found] = GameConstants.suitStarts[j];
                        ++found;
                    }
                }
            }
        }
        if (collect) {
            this.winCount = found;
        }
        if (found > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Greedy test that sorted tiles split fully into triples and runs: at each lowest unused value
     * a triple is taken when the next two match, otherwise a run from that value. With record true
     * each set goes to addPair, 2 for a triple and 1 for a run. For 2,3,3,4,4,5 it takes 2,3,4 at
     * indices 0, 1 and 3, moves to index 2, then takes 3,4,5.
     */
    private boolean canDecompose(final int[] hand, final int start, final int length, final boolean record) {
        if (length % 3 != 0) {
            return false;
        }
        int i = 0;
        int used = 0;
        for (int j = 0; j < length; ++j) {
            this.scratch[j] = hand[start + j];
        }
        while (i < length) {
            if (this.scratch[i] == this.scratch[i + 1] && this.scratch[i] == this.scratch[i + 2]) {
                if (record) {
                    this.addPair(2, this.scratch[i]);
                }
                this.scratch[i + 2] = -1;
                this.scratch[i + 1] = -1;
                this.scratch[i] = -1;
                used += 3;
                i += 3;
            }
            else {
                final int suitStart = suitStart(this.scratch[i]);
                if (suitStart < 28) {
                    // Places 7 and 8 cannot start a run, and no triple was found here.
                    if (this.scratch[i] >= suitStart + 7) {
                        break;
                    }
                    int second = 0;
                    int third = 0;
                    int search;
                    for (search = i + 1; search < length; ++search) {
                        if (this.scratch[search] == this.scratch[i] + 1) {
                            second = search;
                            break;
                        }
                    }
                    while (search < length) {
                        if (this.scratch[search] == this.scratch[i] + 2) {
                            third = search;
                            break;
                        }
                        ++search;
                    }
                    // Index 0 stands for not found, as the search starts after i.
                    if (second == 0 || third == 0) {
                        break;
                    }
                    if (record) {
                        this.addPair(1, this.scratch[i]);
                    }
                    this.scratch[third] = -1;
                    this.scratch[second] = -1;
                    this.scratch[i] = -1;
                    used += 3;
                }
            }
            // skip tiles already used
            while (i < length && this.scratch[i] <= 0) {
                ++i;
            }
        }
        // used counts the tiles consumed, so any break leaves it short and fails the test.
        if (used == length) {
            return true;
        }
        return false;
    }
    
    /**
     * Checks whether hand[start..start+length-1] splits into sets plus one pair. The mode is 0 for
     * a plain test, 1 to also record the sets through addPair, and 2 to ask whether the tiles are
     * one short of that shape. Returns 1 or 0, or 2 when bonus is true and a bonus-tile rule alone
     * completes the hand.
     */
    public final int matchGroups(final int[] hand, final int start, final int length, final int mode, final boolean bonus) {
        // Bonus rules come before any counting: eight bonus tiles, or seven while another seat
        // holds exactly one, return 2.
        if (bonus) {
            if (this.shownCount == 8) {
                return 2;
            }
            if (this.shownCount == 7) {
                boolean otherHasOne = false;
                for (int i = 0; i < 4; ++i) {
                    if (i != this.seat && this.match.players[i].shownCount == 1) {
                        otherHasOne = true;
                    }
                }
                if (otherHasOne) {
                    return 2;
                }
            }
        }
        // Only a copy is sorted, at the same indices, so the caller's hand keeps its order.
        for (int j = start; j < start + length; ++j) {
            this.sortedTiles[j] = hand[j];
        }
        this.sortRange(this.sortedTiles, start, length);
        int pos = start;
        // pairGroups counts ranges with two left over; the second such range and any range with
        // one left over count as odd. Lengths 5, 5 and 6 give pairGroups 2 and one odd range.
        int pairGroups = 0;
        int oddGroups = 0;
        // split the sorted tiles into runs per suit range
        for (int k = 0; k < GameConstants.suitStarts.length - 1; ++k) {
            this.groupLength[k] = 0;
            this.groupStart[k] = 0;
            // The pos < 17 bound stops the read at the end of sortedTiles. A range with no tiles
            // keeps start and length 0.
            if (pos < 17 && this.sortedTiles[pos] >= GameConstants.suitStarts[k] && this.sortedTiles[pos] < GameConstants.suitStarts[k + 1]) {
                this.groupStart[k] = pos;
                while (pos < start + length && this.sortedTiles[pos] < GameConstants.suitStarts[k + 1]) {
                    ++pos;
                }
                this.groupLength[k] = pos - this.groupStart[k];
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
        // With one odd range, mode 2 reports the hand one tile short and marks in groupUsed every
        // range whose count is not a multiple of 3; lengths 5, 5 and 6 mark the first two ranges.
        if (oddGroups == 1) {
            if (mode == 2) {
                for (int l = 0; l < GameConstants.suitStarts.length - 1; ++l) {
                    this.groupUsed[l] = (this.groupLength[l] % 3 != 0);
                }
                return 1;
            }
            return 0;
        }
        final int[] rest = new int[17];
        // Recorded sets are cleared only after the bonus and count checks, so a return of 2 keeps
        // the earlier record.
        if (mode == 1) {
            for (int p = 0; p < 6; ++p) {
                this.pairValues[p] = 0;
                this.pairKinds[p] = 0;
            }
            this.pairCount = 0;
        }
        int result = 1;
        // Ranges with remainder 0 decompose whole, and the single range with remainder 2 must hold
        // the pair; testing stops at the first range that fails.
        for (int group = 0; group < GameConstants.suitStarts.length - 1 && result != 0; ++group) {
            if (this.groupLength[group] > 0) {
                switch (this.groupLength[group] % 3) {
                    case 0: {
                        result = (this.canDecompose(this.sortedTiles, this.groupStart[group], this.groupLength[group], mode == 1) ? 1 : 0);
                        break;
                    }
                    case 2: {
                        // try each pair as the eyes and decompose the rest
                        int pairAt = 0;
                        boolean decomposed = false;
                        while (pairAt < this.groupLength[group] - 1 && !decomposed) {
                            // rest is kept equal to the range up to index pairAt. After the pair at
                            // pairAt and pairAt+1 is cut out, the copy loop only has to move the
                            // tail two places left.
                            final int pairTile = rest[pairAt] = this.sortedTiles[this.groupStart[group] + pairAt];
                            if (rest[pairAt] == this.sortedTiles[this.groupStart[group] + pairAt + 1]) {
                                // Sets recorded during a failed try are dropped by restoring
                                // pairCount.
                                final int savedPairCount = this.pairCount;
                                for (int from = pairAt + 2; from < this.groupLength[group]; ++from) {
                                    rest[from - 2] = this.sortedTiles[this.groupStart[group] + from];
                                }
                                decomposed = this.canDecompose(rest, 0, this.groupLength[group] - 2, mode == 1);
                                // The tail copy overwrote slot pairAt; restoring it keeps the
                                // prefix valid for the next try.
                                rest[pairAt] = pairTile;
                                if (!decomposed) {
                                    // Skips the other copies of the failed pair value, so each
                                    // value is tried as the pair once.
                                    while (pairTile == this.sortedTiles[this.groupStart[group] + pairAt] && pairAt < this.groupLength[group] - 1) {
                                        rest[pairAt] = this.sortedTiles[this.groupStart[group] + pairAt];
                                        ++pairAt;
                                    }
                                    this.pairCount = savedPairCount;
                                    continue;
                                }
                                if (mode == 1) {
                                    // The pair goes to index 5 of the recorded sets.
                                    this.addPair(5, pairTile);
                                }
                            }
                            ++pairAt;
                        }
                        result = (decomposed ? 1 : 0);
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Finds a set slot among the first five holding value. Kind 1 asks for a run; kind 2 asks for
     * any other kind except a pair.
     */
    private int findSetIndex(final int kind, final int value) {
        for (int i = 0; i < 5; ++i) {
            if (this.setValues[i] == value) {
                switch (this.setStates[i]) {
                    case 1: {
                        if (kind == 1) {
                            return i;
                        }
                        continue;
                    }
                    case 5: {
                        continue;
                    }
                    default: {
                        if (kind == 2) {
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
     * Needs declared plus recorded sets to total 5; the recorded sets then fill setStates and
     * setValues after the declared ones and the pair moves to slot 5. With setCount 2 and
     * pairCount 3 they fill slots 2 to 4.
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
     * Declares a set in slots setCount*3 to setCount*3+2 and raises setCount; it refuses a pair
     * and a sixth set. Kinds 3 and 4 still take three slots, and drawHand stacks their fourth
     * tile.
     */
    private boolean addSet(final int kind, int tile) {
        if (this.setCount >= 5) {
            return false;
        }
        if (kind == 5) {
            return false;
        }
        this.setStates[this.setCount] = kind;
        this.setValues[this.setCount] = tile;
        for (int i = this.setCount * 3; i <= this.setCount * 3 + 2; ++i) {
            this.tiles[i] = tile;
            if (kind == 1) {
                ++tile;
            }
        }
        ++this.setCount;
        return true;
    }
    
    /**
     * Records a set from canDecompose or the pair from matchGroups. Sets fill indices 0 to 4, the
     * pair overwrites index 5 without changing pairCount, and once five sets are recorded only a
     * pair is accepted.
     */
    private boolean addPair(final int kind, final int tile) {
        if (this.pairCount >= 6) {
            return false;
        }
        if (this.pairCount == 5 && kind != 5) {
            return false;
        }
        if (kind == 5) {
            this.pairKinds[5] = kind;
            this.pairValues[5] = tile;
        }
        else {
            this.pairKinds[this.pairCount] = kind;
            this.pairValues[this.pairCount] = tile;
            ++this.pairCount;
        }
        return true;
    }
    
    /**
     * initArrays sets threshold to 1000 + balance = 11000.
     */
    public PlayerHand(final MahjongCanvas match, final int seat, final boolean closed) {
        this.side = 0;
        this.flags = 0;
        this.cooldown = 0;
        this.pickIndex = -1;
        this.balance = 0;
        this.threshold = 0;
        this.payment = 0;
        this.avatar = 0;
        this.pendingCount = 0;
        this.gainedCount = 0;
        this.orderedCount = 0;
        this.drawCount = 0;
        // initArrays allocates scores right after this.
        this.scores = null;
        this.match = match;
        this.seat = seat;
        this.closed = closed;
        // initArrays runs last, so its balance of 10000 replaces the 0 set above.
        this.initArrays();
    }
    
    /**
     * Allocates every array: 17 tile slots, 6 plan and set slots, 8 bonus tiles, 9 win tiles, 33
     * score items, and one entry per range for the group arrays.
     */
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
        this.threshold = 1000 + (this.balance = 10000);
    }
    
    /**
     * Clears the hand for a new deal: all tile slots -1 with mark 3, no sets, no bonus tiles, no
     * wins and no lock. balance, avatar, seat and the plan arrays setKinds to setHighs are kept.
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
        for (int i = 0; i < 9; ++i) {
            this.winTiles[i] = 0;
        }
        this.setCount = (this.pairCount = 0);
        for (int i = 0; i < 8; ++i) {
            this.shownMelds[i] = 0;
        }
        this.shownCount = 0;
        this.turnCounter = 0;
        // lockTurn -1 reopens calls other than the win.
        this.lockTurn = -1;
        this.pendingCheck = false;
        this.setCount = 0;
        this.gainedCount = (this.pendingCount = 0);
        // cooldown 2 keeps flags through one reset and clears them on the second.
        if (this.cooldown > 0 && --this.cooldown == 0) {
            this.flags = 0;
        }
    }
    
    /**
     * Sets one mark on every concealed slot, slot 16 included.
     */
    public final void markTile(final int mark) {
        this.setTileMarks(mark, this.setCount * 3, 17 - this.setCount * 3);
    }
    
    /**
     * Returns the index of the range holding the tile, or -1 when the tile lies in none.
     */
    public static final int suitOf(final int tile) {
        for (int i = 0; i < GameConstants.suitStarts.length - 1; ++i) {
            if (tile >= GameConstants.suitStarts[i] && tile < GameConstants.suitStarts[i + 1]) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * The tile must lie in a range; otherwise suitOf returns -1 and the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int suitStart(final int tile) {
        return GameConstants.suitStarts[suitOf(tile)];
    }
    
    /**
     * In-place bubble sort of values[start..start+length-1], repeating passes until none swaps.
     */
    public final void sortRange(final int[] values, final int start, final int length) {
        boolean swapped;
        do {
            swapped = false;
            for (int i = start; i < start + length - 1; ++i) {
                if (values[i] > values[i + 1]) {
                    final int held = values[i];
                    values[i] = values[i + 1];
                    values[i + 1] = held;
                    swapped = true;
                }
            }
        } while (swapped);
    }
    
    /**
     * Sorts only concealed slots below tileCount; with tileCount 16 slot 16 stays where it is.
     */
    public final void sortTiles() {
        this.sortRange(this.tiles, this.setCount * 3, this.tileCount - this.setCount * 3);
    }
    
    /**
     * Full test of the concealed part through slot 16 with bonus rules on; mode 1 also records the
     * sets.
     */
    public final int tryWin(final int mode) {
        return this.matchGroups(this.tiles, this.setCount * 3, 17 - this.setCount * 3, mode, true);
    }
    
    /**
     * Builds the plan from handType in up to three tries, each running setupSlots and then
     * fillSlot for slots 0 to 5 until one fails. Returns true once all six fill and false after
     * three failed tries.
     */
    public final boolean prepareTurn() {
        int i;
        for (i = 0; i < 3; ++i) {
            boolean filled = true;
            this.setupSlots(this.handType);
            int j;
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
     * Chooses and reserves the set for the slot, writing it into initialTiles at slot*3. Kind 0
     * means any: a nonzero randomInt(4) gives a run, otherwise a triple. low and high bound the
     * start value, and low 0 means the range is chosen here. It tries up to three times and writes
     * the chosen values back only on success.
     */
    private boolean fillSlot(final int slot) {
        int kind = 0;
        int low = 0;
        int high = 0;
        int tile = 0;
        boolean placed = false;
        for (int attempt = 0; attempt < 3 && !placed; ++attempt) {
            kind = this.setKinds[slot];
            low = this.setLows[slot];
            high = this.setHighs[slot];
            if (kind == 0) {
                kind = (this.match.randomInt(4) > 0) ? 1 : 2;
                // A kind-0 slot bounded 0 to 28 becomes a triple rather than a run.
                if (low == 0 && high == 28 && kind == 1) {
                    kind = 2;
                }
            }
            if (kind == 1) {
                // A run bounded 0 to 28 is sent to a random range instead.
                if (high == 28 && low == 0) {
                    high = 0;
                }
                if (low != 0) {
                    // Given run bounds must share one range below 28; otherwise both reset to 0
                    // and a fresh range is drawn.
                    if (low < 28 && high < 28) {
                        final int lowStart = suitStart(low);
                        final int highStart = suitStart(high);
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
                    // High 0 draws a range start: randomInt(3) for runs, randomInt(4) otherwise.
                    final int suit = this.match.randomInt((kind == 1) ? 3 : 4);
                    high = GameConstants.suitStarts[suit];
                }
                // A start of 1, 10 or 19 gets randomInt(7) added for a run and randomInt(9)
                // otherwise; any other high becomes 28 plus randomInt(7). So setSlot(k, 2, 0, 28)
                // yields a single value from 28 up.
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
                // Bounds chosen here collapse to one value.
                low = high;
            }
            // Tries up to high+1-low random values in low..high; match.canMeld checks each against
            // initialTiles at slot*3 before it is kept.
            for (int k = 0; k < high + 1 - low && !placed; placed = this.match.canMeld(kind, tile, this.initialTiles, slot * 3, true), ++k) {
                tile = low + this.match.randomInt(high + 1 - low);
            }
        }
        if (placed) {
            this.setKinds[slot] = kind;
            this.setTiles[slot] = tile;
            this.setLows[slot] = low;
            this.setHighs[slot] = high;
        }
        return placed;
    }
    
    /**
     * Lays out the six plan slots for handType: each case fixes kinds and bounds, slots left at -1
     * become kind 0 with bounds 0, and slot 5 ends up as the pair. It also clears initialTiles and
     * picks drawCount.
     */
    private void setupSlots(final int type) {
        for (int i = 0; i < 17; ++i) {
            this.initialTiles[i] = 0;
        }
        // Picked before the switch, so hand types 0 and 10 overwrite it.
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
                // Four triples on values 28 to 31; type 8 turns one into the pair, which the swap
                // below moves to slot 5. If slot 2 is picked, slot 2 becomes an any-kind set and
                // slot 5 the pair on 30.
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
                // Type 5 plans five any-kind sets in one random range; type 15 first plans 1 to 3
                // triples from 28 up. The pair uses that range, except that type 15 moves it to 28
                // up when randomInt(4) is not above 0.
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
                // All six slots are triples from 28 up; as none is a pair, slot 5 becomes a pair
                // with the same bounds below.
                for (int k = 0; k < 6; ++k) {
                    this.setSlot(k, 2, 0, 28);
                }
                break;
            }
            case 7:
            case 16: {
                // Triples on 32 to 34; type 16 makes one of them the pair.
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
                // Five, four or three triples in random ranges, the rest of slots 0 to 4 runs.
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
                // Six runs; slot 5 then becomes the pair with bounds 0.
                for (int k = 0; k < 6; ++k) {
                    this.setSlot(k, 1, 0, 0);
                }
                break;
            }
            case 20: {
                final int start = GameConstants.suitStarts[this.match.randomInt(3)];
                // Runs starting at places 0, 3 and 6 of one range, the pattern scoreHand item 20
                // tests.
                for (int k = 0; k < 3; ++k) {
                    this.setSlot(k, 1, start + k * 3, start + k * 3);
                }
                break;
            }
        }
        // Unplanned slots become kind 0; if no slot is a pair, slot 5 is made one and keeps its
        // bounds.
        boolean noPair = true;
        for (int l = 0; l < 6; ++l) {
            if (this.setKinds[l] < 0) {
                this.setSlot(l, 0, 0, 0);
            }
            else if (this.setKinds[l] == 5) {
                noPair = false;
            }
        }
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
    
    /**
     * Stores raw points for an item; scoreHand uses it directly for items 28 to 31.
     */
    public final void setScore(final int item, final int points) {
        this.scores[item] = points;
    }
    
    /**
     * Maps the item to the group whose bounds contain it and stores that group's points; items at
     * or above the last bound score nothing. With bounds 0, 5, 12, item 7 falls in group 1.
     */
    private void addScoreItem(final int item) {
        int group = -1;
        for (int i = 1; i < GameConstants.scoreGroupBounds.length; ++i) {
            if (item < GameConstants.scoreGroupBounds[i]) {
                group = i - 1;
                break;
            }
        }
        if (group >= 0) {
            this.setScore(item, GameConstants.scoreGroupPoints[group]);
        }
    }
    
    /**
     * Takes a run starting at tile out of the concealed part, slot 16 included, and declares it.
     */
    public final void addMeld(final int tile) {
        insertMeld(tile, 1);
        addSet(1, tile);
    }
    
    /**
     * Raises a declared kind 2 set of tile to state 3, or turns four concealed copies into a new
     * set of kind 4. tileCount drops to 16 because a replacement tile is due in slot 16.
     */
    public final boolean tryKong(final int tile) {
        int copies = 0;
        for (int i = 0; i < this.setCount; ++i) {
            if (this.setStates[i] == 2 && this.setValues[i] == tile) {
                // Raising a triple removes one concealed copy; the set keeps its three slots and
                // drawHand stacks the fourth.
                shiftTile(findTile(tile, this.tiles, this.setCount * 3, 17 - this.setCount * 3), true);
                this.tileCount = 16;
                this.setStates[i] = 3;
                this.sortTiles();
                return true;
            }
        }
        for (int j = this.setCount * 3; j < this.tileCount; ++j) {
            if (this.tiles[j] == tile) {
                ++copies;
            }
        }
        if (copies < 4) {
            return false;
        }
        insertMeld(tile, 4);
        addSet(4, tile);
        this.tileCount = 16;
        // addSet filled three of the four gaps insertMeld left; this drops the last one to the
        // end.
        shiftTile(this.setCount * 3, true);
        this.sortTiles();
        this.kongFlag = true;
        return true;
    }
    
    /**
     * Points cursor 0 and 1 at the two concealed tiles that join tiles[16] in the chosen
     * run. With tiles[16] = 5: start 3 selects 3 and 4, start 4 selects 4 and 6, start 5 selects 6
     * and 7. Slot 16 is outside the search.
     */
    public final void setChowChoice(final int choice) {
        int offset = 0;
        this.candidateIndex = choice;
        final int concealedStart = this.setCount * 3;
        final int concealedCount = 16 - concealedStart;
        if (this.candidates[this.candidateIndex] == this.tiles[16]) {
            this.match.cursor[0] = findTile(this.candidates[this.candidateIndex] + 1, this.tiles, concealedStart, concealedCount);
        }
        else {
            this.match.cursor[0] = findTile(this.candidates[this.candidateIndex], this.tiles, concealedStart, concealedCount);
        }
        // offset places the second held tile against tiles[16]: -1, +1 or +2.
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
        this.match.cursor[1] = findTile(this.tiles[16] + offset, this.tiles, concealedStart, concealedCount);
    }
    
    /**
     * Points up to four cursors at slots below tileCount holding the chosen candidate, scanning
     * from slot 0 so declared slots count too; unused cursors copy cursor 0.
     */
    public final void setPungChoice(final int choice) {
        int found = 0;
        this.candidateIndex = choice;
        for (int i = 0; i < this.tileCount && found < 4; ++i) {
            if (this.tiles[i] == this.candidates[this.candidateIndex]) {
                this.match.cursor[found++] = i;
            }
        }
        while (found < 4) {
            this.match.cursor[found++] = this.match.cursor[0];
        }
    }
    
    /**
     * Chooses a random value from orderedTiles and finds its slot in the concealed part, slot 16
     * included; with no leftovers it picks slot 16. The result is -1 when the value is not found
     * there.
     */
    public final int pickDiscard() {
        this.pickIndex = -1;
        if (this.orderedCount == 0) {
            this.pickIndex = 16;
        }
        if (this.orderedCount > 0) {
            final int pick = this.match.randomInt(this.orderedCount);
            this.pickIndex = findTile(this.orderedTiles[pick], this.tiles, this.setCount * 3, 17 - this.setCount * 3);
        }
        return this.pickIndex;
    }
    
    /**
     * Searches the winTiles kept by the last findWinTiles with collect true.
     */
    public final boolean isWinTile(final int tile) {
        for (int i = 0; i < this.winCount; ++i) {
            if (this.winTiles[i] == tile) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Picks the slot to discard: a locked hand gives up slot 16; otherwise pickDiscard's choice is
     * replaced while it matches the waits of another seat whose side has bit 2. Failing that a
     * random slot goes through the same test, and as last resort any random slot is returned.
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
                // The last leftover that seat is not waiting on wins, and the outer loop checks it
                // against every seat again.
                for (int j = 0; j < this.orderedCount; ++j) {
                    if (!this.match.players[threat].isWinTile(this.orderedTiles[j])) {
                        this.pickIndex = findTile(this.orderedTiles[j], this.tiles, this.setCount * 3, 17 - this.setCount * 3);
                    }
                }
            }
        }
        if (this.pickIndex < 0) {
            // This fallback scans all 17 slots, declared ones included, but resolves the value to
            // a concealed slot.
            this.pickIndex = this.match.randomInt(17);
            boolean randomSafe = false;
            while (this.pickIndex >= 0 && !randomSafe) {
                randomSafe = true;
                int threat = -1;
                for (int k = 0; k < 4; ++k) {
                    if (k != this.seat && (this.match.players[k].side & 0x2) != 0x0 && this.match.players[k].isWinTile(this.tiles[this.pickIndex])) {
                        randomSafe = false;
                        threat = k;
                        break;
                    }
                }
                if (!randomSafe) {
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
     * A tile in a range starting at 35 or more goes to shownMelds and its slot gets the next wall
     * tile. Returns false when takeTile gives -1, leaving the slot unchanged; other tiles return
     * true untouched.
     */
    public final boolean replaceBonusTile(final int slot) {
        // bonus tiles are set aside and replaced from the wall
        if (suitStart(this.tiles[slot]) >= 35) {
            this.addShownTile(this.tiles[slot]);
            final int drawn;
            if ((drawn = this.match.takeTile(-1)) == -1) {
                return false;
            }
            this.tiles[slot] = drawn;
        }
        return true;
    }
    
    /**
     * Stores the amount as a negative: 500 plus 50 per fan, plus 50*(2*dealTime+1) for the dealer.
     * Fan 4 for the dealer with dealTime 1 gives -(500+200+150) = -850.
     */
    public final void setPayment(final int fan) {
        this.payment = 500 + fan * 50;
        if (this.seat == this.match.dealer) {
            this.payment += 50 * (this.match.dealTime * 2 + 1);
        }
        this.payment = -this.payment;
    }
    
    /**
     * True when every declared set has state 4; with no declared sets it is true.
     */
    public final boolean allKongs() {
        boolean all = true;
        for (int i = 0; i < this.setCount; ++i) {
            if (this.setStates[i] != 4) {
                all = false;
                break;
            }
        }
        return all;
    }
    
    /**
     * Fills scores with the points of each item the hand earns; the result is always 0. bonusOnly
     * true stops after the bonus-tile items, for hands whose sets were not recorded.
     */
    public final int scoreHand(final boolean bonusOnly) {
        for (int i = 0; i < 33; ++i) {
            this.scores[i] = 0;
        }
        final boolean kongHand = this.allKongs();
        // selfDrawn tells whether this seat is match.currentSeat, which selects between paired
        // items below.
        final boolean selfDrawn = this.match.currentSeat == this.seat;
        // Bonus items 4 and 12 follow the same rules as matchGroups with bonus true.
        if (this.shownCount == 8) {
            this.addScoreItem(4);
        }
        if (this.shownCount == 7) {
            boolean otherHasOne = false;
            for (int j = 0; j < 4; ++j) {
                if (j != this.seat && this.match.players[j].shownCount == 1) {
                    otherHasOne = true;
                }
            }
            if (otherHasOne) {
                this.addScoreItem(12);
            }
        }
        if (bonusOnly) {
            return 0;
        }
        // With no declared sets: item 0 when the dealer wins self-drawn at turnCounter 0, item 1
        // for other self-drawn wins while match.turnCount is below 8, item 2 for a claimed win
        // below 8.
        if (this.setCount == 0) {
            if (selfDrawn) {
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
        // Item 17 replaces items 22 and 23 when both conditions hold.
        if (kongHand && selfDrawn) {
            this.addScoreItem(17);
        }
        else {
            if (kongHand) {
                this.addScoreItem(22);
            }
            if (selfDrawn) {
                this.addScoreItem(23);
            }
        }
        // A lock at turnCounter 0 with no declared sets gives 10 for the dealer and 11 for others;
        // a lock at 0 with declared sets gives nothing; any later lock gives 24.
        if (this.lockTurn == 0 && this.setCount == 0) {
            this.addScoreItem((this.match.dealer == this.seat) ? 10 : 11);
        }
        else if (this.lockTurn > 0) {
            this.addScoreItem(24);
        }
        if (this.match.wallCount == 0) {
            this.addScoreItem(26);
        }
        int firstSuit = 0;
        int secondSuit = 0;
        int thirdSuit = 0;
        int honours = 0;
        int runs = 0;
        int triples = 0;
        int windTriples = 0;
        int dragonTriples = 0;
        int declaredTriples = 0;
        // runStarts counts runs by start value for item 20.
        final int[] runStarts = new int[43];
        final int[] tripleValues = new int[43];
        // All six scored slots are classed by range, the pair at k 5 included; only slots 0 to 4
        // are classed as run or triple.
        for (int k = 0; k < 6; ++k) {
            switch (suitStart(this.setValues[k])) {
                case 1: {
                    ++firstSuit;
                    break;
                }
                case 10: {
                    ++secondSuit;
                    break;
                }
                case 19: {
                    ++thirdSuit;
                    break;
                }
                default: {
                    ++honours;
                    break;
                }
            }
            if (k == 5) {
                break;
            }
            // runs counts runs and triples all other sets. declaredTriples counts declared sets
            // other than state 4, so triples - declaredTriples gives the sets not taken by a call.
            switch (this.setStates[k]) {
                case 1: {
                    ++runStarts[this.setValues[k]];
                    ++runs;
                    break;
                }
                default: {
                    ++tripleValues[this.setValues[k]];
                    ++triples;
                    if (k < this.setCount && this.setStates[k] != 4) {
                        ++declaredTriples;
                    }
                    if (this.setValues[k] >= 28 && this.setValues[k] < 32) {
                        ++windTriples;
                    }
                    if (this.setValues[k] >= 32 && this.setValues[k] < 35) {
                        ++dragonTriples;
                        break;
                    }
                    break;
                }
            }
        }
        // suitsUsed counts how many of the first three ranges appear; 1 means a single such range,
        // possibly with tiles from 28 up.
        int suitsUsed = 0;
        final int pairStart = suitStart(this.setValues[5]);
        if (firstSuit > 0) {
            ++suitsUsed;
        }
        if (secondSuit > 0) {
            ++suitsUsed;
        }
        if (thirdSuit > 0) {
            ++suitsUsed;
        }
        // Wind items use values 28 to 31 and dragon items 32 to 34; items 8 and 16 also need the
        // pair in that group.
        if (windTriples == 4) {
            this.addScoreItem(3);
        }
        if (windTriples == 3 && pairStart >= 28 && pairStart < 32) {
            this.addScoreItem(8);
        }
        if (dragonTriples == 3) {
            this.addScoreItem(7);
        }
        if (dragonTriples == 2 && pairStart >= 32 && pairStart < 35) {
            this.addScoreItem(16);
        }
        if (honours == 6) {
            this.addScoreItem(6);
        }
        // One numbered range only: item 5 without honours, 15 with some.
        if (suitsUsed == 1) {
            this.addScoreItem((honours == 0) ? 5 : 15);
        }
        if (triples == 5) {
            this.addScoreItem(14);
        }
        // Item 18 or 27 needs five runs, no honour set or pair, and no bonus tiles.
        if (runs == 5 && honours == 0 && this.shownCount == 0) {
            this.addScoreItem(kongHand ? 18 : 27);
        }
        // Five declared sets and a claimed win.
        if (this.setCount == 5 && !selfDrawn) {
            this.addScoreItem(19);
        }
        // Unclaimed non-run sets: 3 gives item 21, 4 gives 13, 5 gives 9.
        switch (triples - declaredTriples) {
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
        if (this.kongFlag && selfDrawn) {
            this.addScoreItem(25);
        }
        // Item 20 for a range with runs at places 0, 3 and 6; two such ranges still store the one
        // item.
        for (int l = 0; l < 3; ++l) {
            if (runStarts[GameConstants.suitStarts[l]] > 0 && runStarts[GameConstants.suitStarts[l] + 3] > 0 && runStarts[GameConstants.suitStarts[l] + 6] > 0) {
                this.addScoreItem(20);
            }
        }
        // seatWind is the seat counted from the dealer. Seat 1 with dealer 3 gives (1+4-3)%4 = 2.
        final int seatWind = (this.seat + 4 - this.match.dealer) % 4;
        int ownWindTriples = 0;
        int ownBonusTiles = 0;
        // Seat wind and round wind can be the same value, and then one triple counts twice: seat
        // wind 2 in round 2 or 6 gives 2 for a triple of 30.
        if (this.findSetIndex(2, seatWind + 28) >= 0) {
            ++ownWindTriples;
        }
        if (this.findSetIndex(2, this.match.roundCount % 4 + 28) >= 0) {
            ++ownWindTriples;
        }
        for (int i = 0; i < this.shownCount; ++i) {
            // Own bonus tiles are the two values 35+seatWind and 39+seatWind.
            if (this.shownMelds[i] == 35 + seatWind || this.shownMelds[i] == 39 + seatWind) {
                ++ownBonusTiles;
            }
        }
        // Items 28 to 31 hold counts rather than group points.
        this.setScore(28, dragonTriples);
        this.setScore(29, ownWindTriples);
        this.setScore(30, ownBonusTiles);
        if (this.match.dealer == this.seat) {
            this.setScore(31, this.match.dealTime * 2 + 1);
        }
        return 0;
    }
    
    /**
     * Repaints the background over the 17-tile hand row and the bonus row, clipped to the box
     * holding both.
     */
    public final void drawTileHighlight(final Graphics graphics) {
        int bonusX = 0;
        int bonusY = 0;
        int handX = 0;
        int handY = 0;
        int handWidth = 0;
        int handHeight = 0;
        int rowX = 0;
        int rowY = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        final int seat = this.seat;
        final int baseX = GameConstants.tableCoords[seat * 2];
        final int baseY = GameConstants.tableCoords[seat * 2 + 1];
        // Seats 0 and 2 lay tiles along x, seats 1 and 3 along y; seats 2 and 3 grow toward
        // smaller coordinates, so their box ends one tile past the base: handX = baseX - 17*h + h.
        switch (seat) {
            case 0: {
                handX = baseX;
                handY = baseY;
                handWidth = 17 * GameConstants.tileHeights[seat * 2];
                handHeight = GameConstants.tileWidths[seat * 2 + 1];
                break;
            }
            case 1: {
                handX = baseX;
                handY = baseY;
                handWidth = GameConstants.tileWidths[seat * 2];
                handHeight = 17 * GameConstants.tileHeights[seat * 2 + 1];
                break;
            }
            case 2: {
                handWidth = 17 * GameConstants.tileHeights[seat * 2];
                handHeight = GameConstants.tileWidths[seat * 2 + 1];
                handX = baseX - handWidth + GameConstants.tileHeights[seat * 2];
                handY = baseY;
                break;
            }
            case 3: {
                handWidth = GameConstants.tileWidths[seat * 2];
                handHeight = 17 * GameConstants.tileHeights[seat * 2 + 1];
                handX = baseX;
                handY = baseY - handHeight + GameConstants.tileHeights[seat * 2 + 1];
                break;
            }
        }
        // Bonus row start matches drawMeldTiles: four tile widths along the row and one across it.
        switch (seat) {
            case 0: {
                bonusX = baseX + GameConstants.tileWidths[seat * 2] * 4;
                bonusY = baseY - GameConstants.tileWidths[seat * 2 + 1];
                break;
            }
            case 1: {
                bonusX = baseX + GameConstants.tileWidths[seat * 2];
                bonusY = baseY + GameConstants.tileWidths[seat * 2 + 1] * 4;
                break;
            }
            case 2: {
                bonusX = baseX - GameConstants.tileWidths[seat * 2] * 4;
                bonusY = baseY + GameConstants.tileWidths[seat * 2 + 1];
                break;
            }
            case 3: {
                bonusX = baseX - GameConstants.tileWidths[seat * 2];
                bonusY = baseY - GameConstants.tileWidths[seat * 2 + 1] * 4;
                break;
            }
        }
        bonusX = bonusX + GameConstants.stepOffsetsX[seat * 2];
        bonusY = bonusY + GameConstants.stepOffsetsX[seat * 2 + 1];
        switch (seat) {
            case 0: {
                rowX = bonusX;
                rowY = bonusY;
                rowWidth = this.shownCount * GameConstants.tileHeights[seat * 2];
                rowHeight = GameConstants.tileWidths[seat * 2 + 1];
                break;
            }
            case 1: {
                rowX = bonusX;
                rowY = bonusY;
                rowWidth = GameConstants.tileWidths[seat * 2];
                rowHeight = this.shownCount * GameConstants.tileHeights[seat * 2 + 1];
                break;
            }
            case 2: {
                rowWidth = this.shownCount * GameConstants.tileHeights[seat * 2];
                rowHeight = GameConstants.tileWidths[seat * 2 + 1];
                rowX = bonusX - rowWidth + GameConstants.tileHeights[seat * 2];
                rowY = bonusY;
                break;
            }
            case 3: {
                rowWidth = GameConstants.tileWidths[seat * 2];
                rowHeight = this.shownCount * GameConstants.tileHeights[seat * 2 + 1];
                rowX = bonusX;
                rowY = bonusY - rowHeight + GameConstants.tileHeights[seat * 2 + 1];
                break;
            }
        }
        final int left = Math.min(handX, rowX);
        final int top = Math.min(handY, rowY);
        // Clips to the smallest box holding both rows, then redraws the whole table image at 0,0
        // so only that box changes.
        graphics.setClip(left, top, Math.max(handX + handWidth, rowX + rowWidth) - left, Math.max(handY + handHeight, rowY + rowHeight) - top);
        graphics.drawImage(this.match.tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Draws the bonus tiles, then the dealer mark at place 8, a seat mark at place 9 and the luck
     * mark at place 10.
     * tileFaceImage is a strip of five equal frames; the clip shows one frame and shifting the
     * image left selects it.
     */
    private void drawMeldTiles(final Graphics graphics) {
        final int seat = this.seat;
        int baseX = GameConstants.tableCoords[seat * 2];
        int baseY = GameConstants.tableCoords[seat * 2 + 1];
        switch (seat) {
            case 0: {
                baseX += GameConstants.tileWidths[seat * 2] * 4;
                baseY -= GameConstants.tileWidths[seat * 2 + 1];
                break;
            }
            case 1: {
                baseX += GameConstants.tileWidths[seat * 2];
                baseY += GameConstants.tileWidths[seat * 2 + 1] * 4;
                break;
            }
            case 2: {
                baseX -= GameConstants.tileWidths[seat * 2] * 4;
                baseY += GameConstants.tileWidths[seat * 2 + 1];
                break;
            }
            case 3: {
                baseX -= GameConstants.tileWidths[seat * 2];
                baseY -= GameConstants.tileWidths[seat * 2 + 1] * 4;
                break;
            }
        }
        int x = baseX + GameConstants.stepOffsetsX[seat * 2];
        int y = baseY + GameConstants.stepOffsetsX[seat * 2 + 1];
        // Places below shownCount show bonus tiles; places 8, 9 and 10 hold the marks.
        for (int i = 0; i <= 10; ++i) {
            if (i < this.shownCount) {
                this.match.drawMeld(graphics, x, y, this.shownMelds[i], seat, 1);
            }
            else if (i == 8) {
                if (this.seat == this.match.dealer) {
                    graphics.setClip(x, y, this.match.tileFaceImage.getWidth() / 5, this.match.tileFaceImage.getHeight());
                    graphics.drawImage(this.match.tileFaceImage, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            else if (i == 9) {
                final int frameWidth = this.match.tileFaceImage.getWidth() / 5;
                graphics.setClip(x, y, frameWidth, this.match.tileFaceImage.getHeight());
                // Frame 1 goes to the seat at firstDealer, one more per step back through
                // prevSeatIndex. Frame 0, drawn unshifted, is the dealer mark.
                int frame = 1;
                for (int other = this.match.firstDealer; other != this.seat; other = this.match.prevSeatIndex(other)) {
                    ++frame;
                }
                graphics.drawImage(this.match.tileFaceImage, x - frameWidth * frame, y, Graphics.TOP | Graphics.LEFT);
            }
            else if (i == 10 && this.flags != 0) {
                // slotReelImage holds four rows; flags 1, 2, 4 and 8 pick rows 0 to 3 and any
                // other nonzero value row 0. The clip is two pixels shorter than a row.
                final int rowHeight = this.match.slotReelImage.getHeight() / 4;
                int row = 0;
                graphics.setClip(x, y, this.match.slotReelImage.getWidth(), rowHeight - 2);
                switch (this.flags) {
                    case 1: {
                        row = 0;
                        break;
                    }
                    case 2: {
                        row = 1;
                        break;
                    }
                    case 4: {
                        row = 2;
                        break;
                    }
                    case 8: {
                        row = 3;
                        break;
                    }
                }
                graphics.drawImage(this.match.slotReelImage, x, y - rowHeight * row, Graphics.TOP | Graphics.LEFT);
            }
            // Places up to 7 advance one tile length, later places by the levelSizes entry for
            // their index.
            switch (seat) {
                case 0: {
                    x += ((i < 8) ? GameConstants.tileHeights[seat * 2] : GameConstants.levelSizes[(i - 8) * 2]);
                    continue;
                }
                case 1: {
                    y += ((i < 8) ? GameConstants.tileHeights[seat * 2 + 1] : GameConstants.levelSizes[(i - 8) * 2 + 1]);
                    continue;
                }
                case 2: {
                    x -= ((i < 8) ? GameConstants.tileHeights[seat * 2] : GameConstants.levelSizes[(i - 8) * 2]);
                    continue;
                }
                case 3: {
                    y -= ((i < 8) ? GameConstants.tileHeights[seat * 2 + 1] : GameConstants.levelSizes[(i - 8) * 2 + 1]);
                    continue;
                }
            }
        }
    }
    
    /**
     * Center of the slot of the hand row, counted in tileHeights along the seat's direction.
     */
    private void computeCenter(int slot) {
        int x = GameConstants.tableCoords[this.seat * 2];
        int y = GameConstants.tableCoords[this.seat * 2 + 1];
        switch (this.seat) {
            case 0: {
                x += GameConstants.tileHeights[this.seat * 2] * slot;
                break;
            }
            case 1: {
                y += GameConstants.tileHeights[this.seat * 2 + 1] * slot;
                break;
            }
            case 2: {
                x -= GameConstants.tileHeights[this.seat * 2] * slot;
                break;
            }
            case 3: {
                y -= GameConstants.tileHeights[this.seat * 2 + 1] * slot;
                break;
            }
        }
        this.centerX = x + GameConstants.tileHeights[this.seat * 2] / 2;
        this.centerY = y + GameConstants.tileHeights[this.seat * 2 + 1] / 2;
    }
    
    /**
     * Draws tileSetImage centered on each of the first count cursor slots.
     */
    public final void drawDiscards(final Graphics graphics, final int count) {
        for (int i = 0; i < count; ++i) {
            this.computeCenter(this.match.cursor[i]);
            final int x = this.centerX + GameConstants.tileOffsetsX[this.seat * 2] - this.match.tileSetImage.getWidth() / 2;
            final int y = this.centerY + GameConstants.tileOffsetsX[this.seat * 2 + 1] - this.match.tileSetImage.getHeight() / 2;
            graphics.setClip(x, y, this.match.tileSetImage.getWidth(), this.match.tileSetImage.getHeight());
            graphics.drawImage(this.match.tileSetImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Draws the declared sets three tiles each, then the concealed slots up to tileCount, stepping
     * one tile length per tile along the seat's direction; x and y carry on from the sets to the
     * concealed tiles.
     */
    public final void drawHand(final Graphics graphics) {
        final int seat = this.seat;
        int stackX = 0;
        int stackY = 0;
        int setCount = this.setCount;
        // The bonus row is drawn before the hand for seats 0, 1 and 3 and after it for seat 2.
        if (seat != 2) {
            this.drawMeldTiles(graphics);
        }
        int x = GameConstants.tableCoords[seat * 2];
        int y = GameConstants.tableCoords[seat * 2 + 1];
        for (int i = 0; i < setCount; ++i) {
            int tile = this.setValues[i];
            // Run tiles step up one value, other sets repeat theirs; state 4 sets use mode 2.
            final int step = (this.setStates[i] == 1) ? 1 : 0;
            final int mode = (this.setStates[i] == 4) ? 2 : 1;
            for (int j = 0; j < 3; ++j) {
                // The middle tile's position is kept for the stacked fourth tile.
                if (j == 1) {
                    stackX = x;
                    stackY = y;
                }
                this.match.drawMeld(graphics, x, y, tile, seat, mode);
                tile += step;
                switch (seat) {
                    case 0: {
                        x += GameConstants.tileHeights[seat * 2];
                        continue;
                    }
                    case 1: {
                        y += GameConstants.tileHeights[seat * 2 + 1];
                        continue;
                    }
                    case 2: {
                        x -= GameConstants.tileHeights[seat * 2];
                        continue;
                    }
                    case 3: {
                        y -= GameConstants.tileHeights[seat * 2 + 1];
                        continue;
                    }
                }
            }
            // kongs get a fourth tile stacked on the middle one
            if (this.setStates[i] == 3 || this.setStates[i] == 4) {
                this.match.drawMeld(graphics, stackX + GameConstants.stepOffsetsY[seat * 2], stackY + GameConstants.stepOffsetsY[seat * 2 + 1], this.setValues[i], seat, 1);
            }
        }
        // At most 17 slots and only up to tileCount, so slot 16 shows only while tileCount is 17.
        int end = 17;
        if (end >= this.tileCount) {
            end = this.tileCount;
        }
        for (int k = setCount * 3; k < end; ++k) {
            int mark = this.tileMarks[k];
            // Bit 8 in seat 0's flags draws every other seat's concealed tiles with mark 1.
            if (this.seat != 0 && (this.match.players[0].flags & 0x8) != 0x0) {
                mark = 1;
            }
            this.match.drawMeld(graphics, x, y, this.tiles[k], seat, mark);
            switch (seat) {
                case 0: {
                    x += GameConstants.tileHeights[seat * 2];
                    continue;
                }
                case 1: {
                    y += GameConstants.tileHeights[seat * 2 + 1];
                    continue;
                }
                case 2: {
                    x -= GameConstants.tileHeights[seat * 2];
                    continue;
                }
                case 3: {
                    y -= GameConstants.tileHeights[seat * 2 + 1];
                    continue;
                }
            }
        }
        if (seat == 2) {
            this.drawMeldTiles(graphics);
        }
    }
    
    /**
     * Writes six 4-byte ints (seat, avatar, balance, flags, cooldown, closed as 1 or 0) and
     * returns 24, the bytes used; readState reads them back in the same order.
     */
    public final int writeState(final byte[] buffer, final int offset) {
        int pos = offset;
        MahjongCanvas.writeInt(this.seat, buffer, pos);
        pos += 4;
        MahjongCanvas.writeInt(this.avatar, buffer, pos);
        pos += 4;
        MahjongCanvas.writeInt(this.balance, buffer, pos);
        pos += 4;
        MahjongCanvas.writeInt(this.flags, buffer, pos);
        pos += 4;
        MahjongCanvas.writeInt(this.cooldown, buffer, pos);
        pos += 4;
        MahjongCanvas.writeInt(this.closed ? 1 : 0, buffer, pos);
        pos += 4;
        return pos - offset;
    }
    
    /**
     * Mirror of writeState; closed becomes true only for a stored 1. Returns 24.
     */
    public final int readState(final byte[] buffer, final int offset) {
        int pos = offset;
        this.seat = MahjongCanvas.readInt(buffer, pos);
        pos += 4;
        this.avatar = MahjongCanvas.readInt(buffer, pos);
        pos += 4;
        this.balance = MahjongCanvas.readInt(buffer, pos);
        pos += 4;
        this.flags = MahjongCanvas.readInt(buffer, pos);
        pos += 4;
        this.cooldown = MahjongCanvas.readInt(buffer, pos);
        pos += 4;
        this.closed = (MahjongCanvas.readInt(buffer, pos) == 1);
        pos += 4;
        return pos - offset;
    }
    
    /**
     * Shows text in this seat's panel from spriteRects, with the portrait frame for avatar.
     */
    public final void drawText(final String text) {
        this.match.showPanel(GameConstants.spriteRects[this.seat][0], GameConstants.spriteRects[this.seat][1], text, 20, GameConstants.spriteRects[this.seat][2], this.match.portraitImage, 6, this.avatar);
    }
    
    /**
     * action indexes actionNames; drawTile shows 5 when the hand locks.
     */
    public final void drawMessage(final int action) {
        this.drawText(GameConstants.actionNames[action]);
    }
    
    /**
     * claimChoice 1, 2, 4 and 8 show actionNames 0 to 3; any other value shows nothing.
     */
    public final void drawActionText() {
        String text;
        switch (this.claimChoice) {
            case 1: {
                text = GameConstants.actionNames[0];
                break;
            }
            case 2: {
                text = GameConstants.actionNames[1];
                break;
            }
            case 4: {
                text = GameConstants.actionNames[2];
                break;
            }
            case 8: {
                text = GameConstants.actionNames[3];
                break;
            }
            default: {
                return;
            }
        }
        this.drawText(text);
    }
}
