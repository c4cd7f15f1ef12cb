/*
 * Lays out and draws a bordered text box that can hold an icon and a progress bar. Text is split
 * into lines at real newlines or "\n" escapes, and each line is measured with escapes stripped.
 * The width, height and x,y position are then derived from the anchor point and the alignment
 * bits. show, setText and setIcon each rerun layout, and draw renders from the stored line tables.
 * The flags bits decide what draw, update and isFinished return.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPanel 
{
  /**
   * Caps the entries in the line tables; the loop in layout stops once this many lines have been
   * closed.
   */
  private static final int MAX_LINES = 10;

  public boolean showProgress = false;
  public boolean hasIcon = false;
  public int iconOffsetX = 0;
  public int iconOffsetY = 0;
  public int iconWidth = 0;
  public int iconHeight = 0;
  public Image icon;
  public int borderColor;
  public int fillColor;
  public int textColor;
  public String text;
  public int width;
  public int height;
  public int x;
  public int y;
  public int padding = 1;
  public int gap = 3;
  public int align;
  public int anchorX;
  public int anchorY;
  public int minProgress = 0, maxProgress = 1, progressValue = 0;
  public int timeout;
  /**
   * Bit 4 makes draw return true, 8 makes update return true, 1 makes isFinished return true; with
   * 2 clear, isFinished zeroes timeout, and with 0x10 set, update stops counting timeout down.
   */
  public int flags;
  /**
   * Bit 1 hides the border rectangle and bit 2 hides the fill.
   */
  public int hiddenFlags;

  public boolean dirty = false;
  public int lineCount;
  /**
   * Each line is a start index and length into text, escapes included, so drawText receives them
   * raw.
   */
  public int[] lineStarts = new int[MAX_LINES];
  public int[] lineLengths = new int[MAX_LINES];
  public byte[] lineFonts = new byte[MAX_LINES];

  // Splits the text into lines at '\n' or "\n" escapes; "\<digit>" sets the font of the line
  private void layout() 
  {
    int i = 0, j;
    lineCount = 0;
    height = 0;
    width = 0;
    int posFont = 0;
    int cursorChars = 0;
    digit_font:
    for (j = i; i < text.length() && lineCount < MAX_LINES; i++) 
    {
      int lineEndLen = 0;
      boolean atNewline = false;
      if (text.charAt(i) == '\n') 
      {
        atNewline = true;
        lineEndLen = 1;
      }
      // A backslash as the last character is treated as plain text.
      if (i < (text.length() - 1) && text.charAt(i) == '\\') 
      {
        char fmtCode = text.charAt(i + 1);        
        if (fmtCode == 'n') 
        {
          atNewline = true;
          lineEndLen = 2;
        } 
        else if (fmtCode >= '0' && fmtCode <= '9') 
        {
          // The font sticks for later lines too; a line takes whatever font is current when it
          // closes.
          posFont = (byte) (fmtCode - '0');  
	  i += 1;  // with the loop's i++, steps past both characters of the escape
	  continue digit_font;
	}
        
      }
      if (atNewline) 
      {
        // Uses the raw range for the tables, but the width is measured with escapes stripped so
        // they add no pixels.
        lineStarts[lineCount] = j;
        lineLengths[lineCount] = i - j;
        lineFonts[lineCount] = (byte) posFont;
        lineCount += 1;

        cursorChars = MahjongCanvas.stringWidth(MahjongCanvas.stripEscapes(text.substring(j, i)));
				    
        if (width < cursorChars) 
        {
          width = cursorChars;
        }
	// For a "\n" escape the next pass sees the 'n', which matches nothing, so j = i + 2 already
	// skips both characters.
	j = i + lineEndLen;
      }
    }
    if (i >= text.length()) 
    {
      i = text.length();
    }
    // Adds the text after the last line break, if any remains, as a final line.
    if (j <= i - 1) 
    {
      cursorChars = MahjongCanvas.stringWidth(MahjongCanvas.stripEscapes(text.substring(j, i)));
      if (width < cursorChars) 
      {
        width = cursorChars;
      }
      lineStarts[lineCount] = j;
      lineLengths[lineCount] = i - j;
      lineFonts[lineCount] = (byte) posFont;
      lineCount += 1;
    }
    // Lines are fontHeight + 1 apart, with no spacing after the last one; for example, 2 lines of
    // a 12-pixel font give 25.
    height = lineCount * (MahjongCanvas.smallFontHeight + 1) - 1;
    if (showProgress) 
    {
      height += 2 + 5;
    }
    if (hasIcon) 
    {
      if (height < iconHeight) 
      {
        height = iconHeight;
      }
      // cursorChars holds the width of the last line measured, so an empty last line leaves the
      // text width below iconWidth.
      if (width < iconWidth && cursorChars > 0) 
      {
        width = iconWidth;
      }
      width += iconWidth + gap;
    }
    height += (padding * 2) + (gap * 2);
    // With padding 1 and gap 3, each dimension grows by 8.
    width += (padding * 2) + (gap* 2);
    if (width > 176) 
    {
      width = 176;
    }
    // With no horizontal or vertical alignment bit set, x or y keeps its earlier value.
    if ((align & Graphics.HCENTER) != 0) 
    {
      x = anchorX - width / 2;
    } 
    else if ((align & Graphics.LEFT) != 0) 
    {
      x = anchorX;
    } 
    else if ((align & Graphics.RIGHT) != 0) 
    {
      x = anchorX - width;
    }

    if ((align & Graphics.VCENTER) != 0) {
      y = anchorY - height / 2;
    } 
    else 
    if ((align & Graphics.TOP) != 0) 
    {
      y = anchorY;
    }
    else
    if ((align & Graphics.BOTTOM) != 0) 
    {
      y = anchorY - height;
    }
  }

  // Draw the textbox
  public final boolean draw(Graphics g) 
  {
    if ((hiddenFlags & 1) == 0) 
    {
      g.setColor(borderColor);
      g.drawRect(x, y, width - 1, height - 1);
    }
    if ((hiddenFlags & 2) == 0) 
    {
      g.setColor(fillColor);
      g.fillRect(x + padding, y + padding, width - padding * 2, height - padding * 2);
    }
    
    g.setColor(textColor);
    g.setFont(MahjongCanvas.smallFont);
    int startY, startTextX = x + padding, startX = startTextX;
    startY = y + padding + gap;
    if (hasIcon) 
    {
      startX += gap;
      // Clipping to the icon size shows only the region of the image starting at the pivot offset.
      g.setClip(startX, startY, iconWidth, iconHeight);
      g.drawImage(icon, startX - iconOffsetX, startY - iconOffsetY, Graphics.TOP | Graphics.LEFT);
      // Restores the clip to the full 176×208 area so the text and bar are not cut off.
      g.setClip(0, 0, 176, 208);
      startTextX = startX + iconWidth + gap;
    }
    // Centres the block of lines vertically; for example, height 33 with 2 lines of 13 pixels
    // gives y + (33 − 26 + 1) / 2 = y + 4.
    startY = ((height - lineCount * (MahjongCanvas.smallFontHeight + 1) + 1) / 2) + y;
    String tmpStr;
    int tmpStrWidth;
    for (int i = 0; i < lineCount; i++) 
    {
      tmpStr = text.substring(lineStarts[i], lineStarts[i] + lineLengths[i]);
      tmpStrWidth = MahjongCanvas.stringWidth(MahjongCanvas.stripEscapes(tmpStr));
      // Centres each line within the space right of the icon, or right of the padding when there
      // is no icon.
      MahjongCanvas.drawText(g, tmpStr, startTextX + (width - (startTextX - x) - tmpStrWidth) / 2, 
                    startY, lineFonts[i]);
      startY += MahjongCanvas.smallFontHeight + 1;
    }
    if (showProgress) 
    {
      g.setColor(borderColor);
      // The fill is innerWidth × progressValue / (maxProgress − minProgress), and the outline
      // spans the full inner width.
      g.fillRect(x + padding + gap, y + height - padding - gap - 5, ((width - ((padding + gap) * 2))
          * progressValue) / (maxProgress - minProgress), 5);
      g.setColor(textColor);
      g.drawRect(x + padding + gap, y + height - padding - gap - 5, width
          - ((padding + gap) * 2), 5);
    }
    if ((flags & 4) != 0) 
    {
      return true;
    }
    return false;
  }
    
  // Display text notification (where, timeout)
  public final void show(String msg, int posX, int posY, int param, int msgTimeout) 
  {
    hiddenFlags = 0;
    timeout = msgTimeout;
    anchorX = posX;
    anchorY = posY;
    hasIcon = false;
    showProgress = false;

    icon = null;

    setText(msg);
    fillColor = 0xe3eeff;
    borderColor = 0xacbbd5;
    textColor = 0x404040;

    // layout is run again because setText laid out the panel with the previous align value.
    align = param;
    
    layout();
    // 13 sets bits 1, 4 and 8, so isFinished, draw and update all return true, while timeout still
    // counts down.
    flags = 13;
  }
  

  public final void setFlags(int addFlags, int rmvFlags) {
    // Removal applies last, so a bit in both masks ends up cleared; for example, flags 5 with add
    // 2 and remove 4 gives 3.
    flags = (flags | addFlags) & ~rmvFlags;
  }

  public final void setHiddenFlags(int addFlags, int rmvFlags) {
    hiddenFlags = (hiddenFlags | addFlags) & ~rmvFlags;
  }

  // Updates a single text message
  public final boolean update() 
  {

    if ((flags & 0x10) == 0) 
    {
      timeout--;
    }

    if ((flags & 8) != 0) 
    {
      return true;
    }

    return false;
  }

  public final boolean isFinished() 
  {
    // A call also has a side effect: when bit 2 is clear, the remaining timeout is dropped to
    // zero.
    if ((flags & 2) == 0) 
    {
      timeout = 0;
    }
    if ((flags & 1) != 0) 
    {
      return true;
    }
    return false;
  }

  public final void clear() 
  {
    icon = null;
    text = null;
  }
  
  public TextPanel() 
  {
    minProgress = 0;
    maxProgress = 1;
    lineStarts = new int[MAX_LINES];
    lineLengths = new int[MAX_LINES];
    lineFonts = new byte[MAX_LINES];
  }

  public final void setColors(int border, int fill, int text) 
  {
    borderColor = border;
    fillColor = fill;
    textColor = text;
  }

  public final void setIcon(Image image, int pivotX, int pivotY, int w, int h) 
  {
    icon = image;
    hasIcon = true;
    iconOffsetX = pivotX;
    iconOffsetY = pivotY;
    iconWidth = w;
    iconHeight = h;
    // layout reads text, so setIcon requires the text to be set first.
    layout();
  }
  private void setText(String str) 
  {
    text = str;
    layout();
  }
}
