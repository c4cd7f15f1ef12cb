/*
 * A scrollable text box that a MahjongCanvas host fills, draws and drives with key presses. Text
 * is added through setText, updateText or appendLines. Each of these expands %n% placeholders,
 * word-wraps the result into display lines that point into one growing text string, and, for
 * appendLines, records each newline-ended paragraph as a selectable entry. paint draws the visible
 * window of lines from scrollOffset, plus a scroll bar and frame. handleKey moves the selection or
 * pages the text. init must run first, because it sets the host, palette and layout sizes that the
 * other methods read.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPanel2
        implements Renderable
{
    /**
     * Set by setActive; clearing it also tells the host the panel closed.
     */
    public boolean active;
    public int originX;
    public int originY;
    public int width;
    public int height;
    public int marginTop;
    public int marginLeft;
    public int paddingLeft;
    public int innerPadding;
    public boolean needsNotify;
    /**
     * Bit 1 is returned by handleKey, bit 2 turns off key handling, bit 4 is returned by paint and
     * bit 8 is returned by isDone; init sets 13, which is bits 1, 4 and 8.
     */
    public int flags;
    /**
     * Bit 1 fits the height to the content, bit 2 centres entry lines, bit 4 shows the scroll bar,
     * bit 8 enables the -7 cancel key, and bit 0x10 suppresses the frame.
     */
    public int stateFlags;
    public int kind;
    /**
     * All laid-out text joined together; lineStarts holds offsets into this string.
     */
    public String text;
    /**
     * Number of paragraphs found by the last wrapText pass, used to size the highlight arrays.
     */
    public int newlineCount;
    public short[] lineStarts;
    public short[] lineLengths;
    public int lineCount;
    /**
     * Entry ranges as inclusive display-line indices, sorted and in the order they were appended;
     * only appendLines adds entries.
     */
    public short[] highlightStarts;
    public short[] highlightEnds;
    public int highlightCount;
    /**
     * Index of the selected entry, or -1 when there is none; the cancel key stores 28672 here.
     */
    public int selectedHighlight;
    /**
     * Index of the first display line shown; paint and the scroll bar both read it.
     */
    public int scrollOffset;
    /**
     * One string per entry, at the same index as highlightStarts.
     */
    public String[] lines;
    public MahjongCanvas host;
    public int width_inner;
    public int height_inner;
    public int lineGap;
    public int scrollBarWidth;
    /**
     * Mode 1 pages through text with FIRE and has no scroll bar or entries; mode 0 closes on
     * select.
     */
    public int mode;
    public Image backgroundImage;
    public byte[] alphaMap;
    /**
     * Seven colours copied from MahjongCanvas.COLORS: 0 background, 1 and 2 frame, 3 bar track, 4
     * and 5 thumb, 6 selection.
     */
    public int[] palette;
    public byte[] lineColors;
    /**
     * Rows that fit in the panel height, computed by updateLayout; while it is zero, wrapText lays
     * out nothing.
     */
    public int visibleLines;

    public TextPanel2()
    {
        flags = 0;
        stateFlags = 0;
        originX = 0;
        originY = 0;
        width = 0;
        width_inner = 0;
        height_inner = 0;
        height = 0;
        newlineCount = 0;
        scrollOffset = 0;
        backgroundImage = null;
        alphaMap = null;
        active = false;
    }

    /**
     * Deactivating notifies the host, so both close paths in handleKey go through here.
     */
    public final void setActive(boolean value)
    {
        active = value;
        if(!value)
            host.onPanelClosed(this);
    }

    /**
     * Adds message as one or more entries and tags each new entry with entry, so the host can tell
     * which entry was chosen.
     */
    public final void appendLines(String message, String entry)
    {
        // Paging mode keeps no entries, so appended text is ignored.
        if(mode == 1)
            return;
        int oldCount = highlightCount;
        layoutText(message, true);
        int newCount = highlightCount;
        if(oldCount != newCount)
        {
            String entries[] = new String[newCount];
            for(int k = 0; k < oldCount; k++)
            {
                entries[k] = lines[k];
            }

            for(int l = oldCount; l < newCount; l++)
            {
                // Each newly added entry gets the entry string and earlier ones keep theirs, so
                // lines stays indexed like the highlight arrays.
                entries[l] = entry;
            }

            lines = entries;
        }
        // The first appended entry becomes selected, so the UP and DOWN logic always has a valid
        // index to step from.
        if(highlightCount > 0 && selectedHighlight < 0)
            selectedHighlight = 0;
    }

    /**
     * Appends the expanded message to the existing layout; it never clears it, and append only
     * decides whether the paragraphs become entries. Fields are written only after both wrap
     * passes succeed, so an exception (for example a non-numeric placeholder) is swallowed and
     * leaves the panel as it was.
     */
    private void layoutText(String message, boolean append)
    {
        try
        {
            String expanded;
            int length;
            if((length = (expanded = expandPlaceholders(message)).length()) == 0)
                return;
            // A trailing newline ensures the last paragraph is closed, so it is counted as an
            // entry with an end line.
            if(expanded.charAt(length - 1) != '\n')
                expanded = (new StringBuffer()).append(expanded).append("\n").toString();
            newlineCount = 0;
            int segCount;
            // First pass with null arrays only counts lines and paragraphs, so the second pass can
            // fill arrays of the exact size.
            if((segCount = wrapText(expanded, append, null, null, null, null, null)) > 0)
            {
                short[] starts = new short[segCount];
                short[] lengths = new short[segCount];
                byte[] colors = new byte[segCount];
                short[] hlStartLines = new short[newlineCount];
                short[] hlEndLines = new short[newlineCount];
                wrapText(expanded, append, starts, lengths, colors, hlStartLines, hlEndLines);
                int baseLength = text.length();
                short[] newStarts = new short[segCount + lineCount];
                short[] newLengths = new short[segCount + lineCount];
                byte[] newColors = new byte[segCount + lineCount];
                for(int i = 0; i < lineCount; i++)
                {
                    newStarts[i] = lineStarts[i];
                    newLengths[i] = lineLengths[i];
                    newColors[i] = lineColors[i];
                }

                for(int i = 0; i < segCount; i++)
                {
                    // New line starts are relative to expanded, so they are shifted by the old
                    // text length; with 40 old chars, a start of 5 becomes 45.
                    newStarts[i + lineCount] = (short)(starts[i] + baseLength);
                    newLengths[i + lineCount] = lengths[i];
                    newColors[i + lineCount] = colors[i];
                }

                if(append)
                {
                    short[] mergedStarts = new short[lineCount + newlineCount];
                    short[] mergedEnds = new short[lineCount + newlineCount];
                    for(int k = 0; k < highlightCount; k++)
                    {
                        mergedStarts[k] = highlightStarts[k];
                        mergedEnds[k] = highlightEnds[k];
                    }

                    for(int k = 0; k < newlineCount; k++)
                    {
                        // New entry ranges are relative to the new lines and are shifted past the
                        // old lineCount.
                        mergedStarts[k + highlightCount] = (short)(hlStartLines[k] + lineCount);
                        mergedEnds[k + highlightCount] = (short)(hlEndLines[k] + lineCount);
                    }

                    highlightStarts = mergedStarts;
                    highlightEnds = mergedEnds;
                    highlightCount += newlineCount;
                }
                lineStarts = null;
                lineLengths = null;
                lineColors = null;
                lineStarts = newStarts;
                lineLengths = newLengths;
                lineColors = newColors;
                text = (new StringBuffer()).append(text).append(expanded).toString();
                lineCount = segCount + lineCount;
            }
        }
        catch(Exception ex) { }
    }

    public final void setText(String message)
    {
        layoutText(message, false);
    }

    /**
     * Appends text and then scrolls so the view follows new lines. For example, with 10 old lines,
     * 14 new ones, 7 visible and offset 3, the offset advances to 7 so that the last line sits at
     * the bottom.
     */
    public final void updateText(String text)
    {
        int oldLineCount = lineCount;
        layoutText(text, false);
        while(scrollOffset < oldLineCount && scrollOffset + visibleLines < lineCount)
            scrollOffset++;
    }

    /**
     * Breaks text into display lines that fit width_inner and returns their count; the arrays are
     * filled only when not null. A backslash followed by a digit sets the colour for later lines,
     * and that escape still stays in the stored segment. Each line records the colour in effect at
     * its start.
     */
    private int wrapText(String text, boolean trackHighlights, short[] starts, short[] lengths, byte[] colors, short[] hlStartLines, short[] hlEndLines)
    {
        if(visibleLines <= 0)
            return 0;
        short len = (short)text.length();
        short lineIdx = 0;
        short newlineIdx = 0;
        short pos = 0;
        int atLineStart = 1;
        byte color = 0;
        while(pos < len)
        {
            int lineWidth = 0;
            if(colors != null)
                colors[lineIdx] = color;
            if(starts != null)
                starts[lineIdx] = pos;
            // Marks the line where a paragraph begins; atLineStart is only re-armed after a
            // newline closes an entry.
            if(trackHighlights && atLineStart != 0 && hlStartLines != null)
            {
                hlStartLines[newlineIdx] = lineIdx;
                atLineStart = 0;
            }
            short lineBegin = pos;
            char ch;
            while(pos < len && (ch = text.charAt(pos)) != '\n')
            {
                if(ch == '\\' && pos < len - 1)
                {
                    char next;
                    // A doubled backslash skips the first one, so only the second is measured as a
                    // visible character.
                    if((next = text.charAt(pos + 1)) == '\\')
                    {
                        pos++;
                    } else if(next >= '0' && next <= '9')
                    {
                        color = (byte)(next - 48);
                        pos += 2;
                        continue;
                    }
                }
                int charWidth;
                if((charWidth = MahjongCanvas.smallFont.charWidth(text.charAt(pos))) == 0)
                    charWidth = 12;
                // Wraps before the character that would reach the width. With width_inner 100 and
                // 6-pixel characters, 16 fit (96) and the 17th breaks the line.
                if(charWidth + lineWidth >= width_inner)
                    break;
                lineWidth += charWidth;
                pos++;
            }
            short lineLen = (short)(pos - lineBegin);
            if(pos < len && text.charAt(pos) == '\n')
            {
                // The newline is consumed but is not part of lineLen, so it is never drawn.
                pos++;
                if(hlEndLines != null)
                {
                    hlEndLines[newlineIdx] = lineIdx;
                    atLineStart = 1;
                }
                newlineIdx++;
            }
            if(lengths != null)
                lengths[lineIdx] = lineLen;
            lineIdx++;
        }
        newlineCount = newlineIdx;
        return lineIdx;
    }

    /**
     * Derives the inner sizes from height, width and margins. With height 100, marginTop 1,
     * marginLeft 3 and a 12-pixel font, visibleLines is (100-2-6)/12 = 7.
     */
    private void updateLayout()
    {
        visibleLines = (height - marginTop * 2 - marginLeft * 2) / (MahjongCanvas.smallFontHeight + lineGap);
        width_inner = width - paddingLeft * 2 - innerPadding;
        // Non-paging modes reserve the scroll bar width plus 2 pixels, so wrapped text does not
        // run under the bar.
        if(mode != 1)
            width_inner -= scrollBarWidth + 2;
        height_inner = height - marginTop * 2 - marginLeft * 2;
    }

    /**
     * Draws the background, the visible lines, the scroll bar and the frame, then returns flag bit
     * 4. Drawing exceptions are swallowed, so the bar and frame are still drawn.
     */
    public final boolean paint(Graphics g)
    {
        g.setClip(originX, originY, width, height);
        g.setColor(palette[0]);
        g.fillRect(originX, originY, width, height);
        g.setFont(MahjongCanvas.smallFont);
        g.setClip(originX, originY, width, height);
        int unused = 0;
        // Centres the rows vertically in the leftover space: with 92 inner pixels and 7 rows of
        // 12, it is 4.
        int topOffset = (height_inner - visibleLines * (MahjongCanvas.smallFontHeight + lineGap)) / 2;
        try
        {
            int hlIndex = 0;
            // Finds the first entry that contains scrollOffset, so the per-row scan below can move
            // forward through the sorted entries.
            if((stateFlags & 2) != 0 && highlightCount > 0)
            {
                if(highlightStarts[0] <= scrollOffset)
                {
                    int scan;
                    for(scan = 0; scan < highlightCount && (highlightStarts[scan] > scrollOffset || scrollOffset > highlightEnds[scan]); scan++);
                    hlIndex = scan;
                } else
                {
                    hlIndex = 0;
                }
            }
            for(int row = 0; row < visibleLines && row + scrollOffset < lineCount; row++)
            {
                String tabRight = "";
                String lineText = text.substring(lineStarts[row + scrollOffset], lineStarts[row + scrollOffset] + lineLengths[row + scrollOffset]);
                // Lines inside the selected entry get a palette[6] bar behind the text.
                if(selectedHighlight >= 0 && row + scrollOffset >= highlightStarts[selectedHighlight] && row + scrollOffset <= highlightEnds[selectedHighlight])
                {
                    g.setColor(palette[6]);
                    g.fillRect(originX + paddingLeft + innerPadding, originY + topOffset + marginTop + marginLeft + row * (MahjongCanvas.smallFontHeight + lineGap), width - 2 * paddingLeft - 2 * innerPadding - scrollBarWidth, MahjongCanvas.smallFontHeight + lineGap);
                }
                int noTab = 1;
                String leftText = lineText;
                // The first tab splits a line into a left part and a right-aligned part.
                for(int ci = 0; ci < lineText.length(); ci++)
                {
                    if(lineText.charAt(ci) == '\t')
                    {
                        leftText = lineText.substring(0, ci);
                        tabRight = lineText.substring(ci + 1, lineText.length());
                        noTab = 0;
                        break;
                    }
                }
                int textX = originX + paddingLeft + innerPadding;
                // With bit 2, lines belonging to an entry are centred using width_inner; plain
                // setText lines, which have no entry, stay left-aligned.
                if((stateFlags & 2) != 0 && hlIndex < highlightCount && highlightCount > 0)
                {
                    for(; hlIndex < highlightCount && row + scrollOffset >= highlightStarts[hlIndex]; hlIndex++)
                    {
                        if(row + scrollOffset < highlightStarts[hlIndex] || row + scrollOffset > highlightEnds[hlIndex])
                            continue;
                        textX += (width_inner - MahjongCanvas.stringWidth(leftText)) / 2;
                        break;
                    }
                }
                MahjongCanvas.drawText(g, leftText, textX, originY + topOffset + marginTop + marginLeft + row * (MahjongCanvas.smallFontHeight + lineGap) + lineGap / 2, lineColors[row + scrollOffset]);
                if(noTab == 0)
                {
                    int rightWidth = MahjongCanvas.stringWidth(tabRight);
                    MahjongCanvas.drawText(g, tabRight, originX + width - paddingLeft - innerPadding - rightWidth, originY + topOffset + marginTop + marginLeft + row * (MahjongCanvas.smallFontHeight + lineGap) + lineGap / 2, lineColors[row + scrollOffset]);
                }
            }
        }
        catch(Exception ex) { }
        // The scroll bar appears only when the text overflows and bit 4 is set.
        if(lineCount > visibleLines && (stateFlags & 4) != 0)
        {
            int barX = originX + width - paddingLeft - scrollBarWidth - innerPadding;
            int barY = originY + marginTop + marginLeft;
            int barHeight = height - marginTop * 2 - marginLeft * 2;
            g.setColor(palette[3]);
            g.fillRect(barX, barY, scrollBarWidth, barHeight);
            if(barHeight >= 0)
            {
                g.setColor(palette[5]);
                // Thumb position and size are proportional. With barHeight 92, 20 lines, offset 5
                // and 7 visible, it starts 23 pixels down and is 32 tall.
                g.fillRect(barX - 1, barY + barHeight * scrollOffset / lineCount, scrollBarWidth + 1, barHeight * visibleLines / lineCount);
                g.setColor(palette[4]);
                g.drawRect(barX - 1, barY + barHeight * scrollOffset / lineCount, scrollBarWidth + 1, barHeight * visibleLines / lineCount);
            }
        }
        // Draws a frame from backgroundImage and alphaMap when both were given to init; otherwise
        // it draws two nested rectangles.
        if((stateFlags & 0x10) == 0)
            if(backgroundImage != null)
            {
                MahjongCanvas.drawFrame(g, backgroundImage, originX, originY, width, height, alphaMap);
            } else
            {
                g.setColor(palette[1]);
                g.drawRect(originX, originY, width - 1, height - 1);
                g.setColor(palette[2]);
                g.drawRect(originX + 2, originY + 2, width - 5, height - 5);
            }
        if((flags & 4) != 0)
            return true;
        else
            return false;
    }

    /**
     * Replaces each %n% with host.getString(n). For example, "Score %3% pts" becomes "Score " plus
     * string 3 plus " pts". A % with no closing % takes the rest of the input as the number.
     */
    private String expandPlaceholders(String input)
    {
        String result = "";
        int pos = 0;
        int segStart = 0;
        while(pos < input.length())
        {
            for(; pos < input.length() && input.charAt(pos) != '%'; pos++);
            result = (new StringBuffer()).append(result).append(input.substring(segStart, pos)).toString();
            segStart = pos;
            if(pos < input.length())
            {
                pos++;
                int numStart = pos;
                for(; pos < input.length() && input.charAt(pos) != '%'; pos++);
                int index = Integer.parseInt(input.substring(numStart, pos));
                result = (new StringBuffer()).append(result).append(host.getString(index)).toString();
                pos++;
                segStart = pos;
            }
        }
        if(segStart < input.length())
            result = (new StringBuffer()).append(result).append(input.substring(segStart, input.length())).toString();
        return result;
    }

    /**
     * Sets defaults and sizes in an order where clearContent runs before the sizes are stored and
     * updateLayout runs last, after every margin it reads has been set.
     */
    public final void init(MahjongCanvas mahjongCanvas, int kind, int mode, Image backgroundImage, byte[] alphaMap, int originX, int originY, int paneWidth, int paneHeight)
    {
        this.kind = kind;
        host = mahjongCanvas;
        needsNotify = false;
        this.mode = mode;
        this.originX = originX;
        this.originY = originY;
        lineGap = 0;
        palette = null;
        palette = new int[7];
        System.arraycopy(MahjongCanvas.COLORS, 0, palette, 0, 7);
        flags = 13;
        stateFlags = 2;
        if(this.mode != 1)
        {
            // Non-paging modes turn on the scroll bar (4) and the cancel key (8).
            stateFlags |= 0xc;
            scrollBarWidth = 3;
        } else
        {
            scrollBarWidth = 0;
        }
        clearContent();
        width = paneWidth;
        height = paneHeight;
        marginTop = 1;
        paddingLeft = 1;
        innerPadding = 3;
        marginLeft = 3;
        // The image frame is kept only when both image and alpha map are supplied.
        if(backgroundImage != null && alphaMap != null)
        {
            this.backgroundImage = backgroundImage;
            this.alphaMap = alphaMap;
        }
        updateLayout();
    }

    /**
     * Clear wins over set. For example, flags 13 with set 2 and clear 1 gives 14.
     */
    public final void setFlags(int set, int clear)
    {
        flags = (flags | set) & ~clear;
    }

    /**
     * With bit 1, the height shrinks or grows to fit the lines, capped at 208 with originY 0.
     * Otherwise originY shifts by half the change so the box stays centred: 5 lines of 12 give 68,
     * and from height 100 originY moves down 16.
     */
    public final void setStateFlags(int set, int clear)
    {
        stateFlags = (stateFlags | set) & ~clear;
        if((stateFlags & 1) != 0)
        {
            int contentHeight;
            if((contentHeight = lineCount * (MahjongCanvas.smallFontHeight + lineGap) + marginTop * 2 + marginLeft * 2) > 208)
            {
                originY = 0;
                height = 208;
            } else
            {
                originY -= (contentHeight - height) / 2;
                height = contentHeight;
            }
            // updateLayout runs before scrollBarWidth is updated below, so width_inner uses the
            // bar width from before this call.
            updateLayout();
        }
        if((stateFlags & 4) != 0)
            scrollBarWidth = 3;
        else
            scrollBarWidth = 0;
    }

    /**
     * Polled by the host. A pending page-past-end request from mode 1 fetches the next host string
     * once, then bit 8 is returned.
     */
    public final boolean isDone()
    {
        if(needsNotify)
        {
            needsNotify = false;
            host.nextString();
        }
        if((flags & 8) != 0)
            return true;
        else
            return false;
    }

    public final void releaseResources()
    {
        backgroundImage = null;
        palette = null;
        clearContent();
    }

    public final void clearContent()
    {
        scrollOffset = 0;
        lineCount = 0;
        highlightCount = 0;
        lineStarts = null;
        lineLengths = null;
        lineColors = null;
        highlightStarts = null;
        highlightEnds = null;
        lines = null;
        text = "";
        selectedHighlight = -1;
    }

    /**
     * Scrolls and moves the selection on UP and DOWN, and treats FIRE or key -6 as select; the
     * return value is flag bit 1. A break inside the switch exits before scrollOffset is updated,
     * so moving the selection within the view never scrolls.
     */
    public final boolean handleKey(int key)
    {
        if((flags & 2) == 0)
        {
            int select = 0;
            if(key == -7 && (stateFlags & 8) != 0)
            {
                selectedHighlight = 28672;
                setActive(false);
            }
            if(key == -6)
                select = 1;
            switch(((Canvas)host).getGameAction(key))
            {
            case Canvas.UP:
                {
                    int newOffset = scrollOffset;
                    // The view scrolls up by at most one line per press before any selection
                    // adjustment.
                    if(scrollOffset > 0)
                        newOffset--;
                    if(highlightCount > 0)
                        if(selectedHighlight > 0)
                        {
                            if(highlightStarts[selectedHighlight] >= scrollOffset && highlightStarts[selectedHighlight] < visibleLines + scrollOffset)
                                if(highlightEnds[selectedHighlight - 1] >= scrollOffset && highlightStarts[selectedHighlight - 1] >= scrollOffset)
                                {
                                    // previous entry is already visible: move selection without scrolling
                                    selectedHighlight--;
                                    break;
                                }
                                else
                                if(highlightEnds[selectedHighlight - 1] >= newOffset)
                                {
                                    // Selects the previous entry and keeps scrolling up while it
                                    // still starts above the view and its end stays in view.
                                    for(selectedHighlight--; highlightEnds[selectedHighlight] <= newOffset + visibleLines && highlightStarts[selectedHighlight] < newOffset && newOffset > 0; newOffset--);
                                }
                        } else
                        {
                            // At the first entry (or with none selected), the selection wraps to
                            // the last entry and the view scrolls down toward it.
                            for(selectedHighlight = highlightCount - 1; highlightStarts[selectedHighlight] > newOffset && highlightEnds[selectedHighlight] >= newOffset + visibleLines && visibleLines + newOffset < lineCount; newOffset++);
                        }
                    scrollOffset = newOffset;
                    break;
                }

            case Canvas.DOWN:
                {
                    int newOffset = scrollOffset;
                    if(visibleLines + scrollOffset < lineCount)
                        newOffset++;
                    if(highlightCount > 0)
                        if(selectedHighlight < highlightCount - 1)
                        {
                            if(highlightEnds[selectedHighlight] >= scrollOffset && highlightEnds[selectedHighlight] < visibleLines + scrollOffset)
                                if(highlightStarts[selectedHighlight + 1] >= visibleLines + scrollOffset || highlightEnds[selectedHighlight + 1] >= visibleLines + scrollOffset)
                                {
                                    if(highlightStarts[selectedHighlight + 1] < visibleLines + newOffset)
                                    {
                                        for(selectedHighlight++; highlightStarts[selectedHighlight] > newOffset && highlightEnds[selectedHighlight] >= newOffset + visibleLines && visibleLines + newOffset < lineCount; newOffset++);
                                    }
                                } else
                                {
                                    // next entry is already visible: move selection without scrolling
                                    selectedHighlight++;
                                    break;
                                }
                        } else
                        {
                            // At the last entry, the selection wraps to the first entry and the
                            // view scrolls back up toward it.
                            for(selectedHighlight = 0; highlightEnds[selectedHighlight] <= newOffset + visibleLines && highlightStarts[selectedHighlight] < newOffset && newOffset > 0; newOffset--);
                        }
                    scrollOffset = newOffset;
                    break;
                }

            case Canvas.FIRE:
                select = 1;
                break;
            }
            if(select != 0)
                switch(mode)
                {
                case 0:
                    setActive(false);
                    break;

                case 1:
                    // Mode 1 advances a full page; on the last page it flags needsNotify so that
                    // isDone fetches the next string.
                    if(visibleLines + scrollOffset < lineCount)
                        scrollOffset += visibleLines;
                    else
                        needsNotify = true;
                    break;
                }
        }
        if((flags & 1) != 0)
            return true;
        else
            return false;
    }
}
