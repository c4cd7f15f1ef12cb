/*
 * Keeps a word-wrapped, scrollable text box whose lines can form selectable groups. setup sizes
 * the box and clears it through reset. appendText wraps new text in two layoutLines passes, one
 * that counts and one that fills, and adds the results to the shared text and per-line arrays.
 * paint draws the page from topLine, highlights the group at selIndex, and adds a scroll bar when
 * the lines overflow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollText {

	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int wrapWidth = 0;// 内容宽度
	public int inset;// 边框宽度
	public int topInset;// 上边框+标题高度
	public int padX;// 左内边距
	public int padY;// 上内边距
	public int viewHeight = 0;// 可视区高度
	public int height = 0;
	public int linesPerPage;// 可显示的行数
	public int lineGap;// 行间距
	public int scrollBarWidth;// 滚动条宽度
	// 关联主格子画布
	public MahjongCanvas owner;
	// 内容
	public String text;
	// 每行的内容首字符索引，字符数
	public int[] lineStarts;
	public int[] lineLengths;
	public int lineCount;// 总行数
	public int breakCount = 0;
	// 选择
	public int[] selStarts;// 选中行索引
	public int[] selEnds;// 选中行索引
	public int selCount;

	public int topLine = 0;// 可显示内容的第一行索引，从0开始
	public int selIndex;// 默认无行被选中
	public Image background = null;
	public boolean selected = false;// 选中状态

	// 绘制边框、文本和滚动条
	public final void paint(Graphics g) {
		int offsetY;
		// 边界
		if (background == null) {
			g.setColor(0xffffff);
			g.fillRect(x, y, width, height);
			g.setColor(0x002879);
			g.drawRect(x, y, width, height);
			g.setColor(0x4A83C6);
			g.drawRect(x + 2, y + 2, width - 4, height - 4);
		} else {
			g.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0x404040);
		g.setFont(owner.smallFont);
		// 文本区域
		offsetY = (viewHeight - (owner.smallFontHeight + lineGap) * linesPerPage) / 2;
		// Any exception while drawing rows quietly ends the row loop, and the scroll bar is still
		// painted.
		try {
			for (int row = 0; row < linesPerPage && row + topLine < lineCount; row++) {
				String rightText = "";
				String leftText = text.substring(lineStarts[row + topLine], lineStarts[row
						+ topLine]
						+ lineLengths[row + topLine]);
				// A selIndex of -1 turns highlighting off; otherwise each row whose line index
				// lies within that group's start and end, inclusive, is highlighted.
				if (selIndex >= 0 && row + topLine >= selStarts[selIndex]
						&& row + topLine <= selEnds[selIndex]) {
					g.setColor(0xe3ee00);
					g.fillRect(x + this.inset + padX, y + offsetY + topInset + padY
							+ row * (lineGap + owner.smallFontHeight), width
							- 2 * this.inset - 2 * padX - scrollBarWidth,
							lineGap + owner.smallFontHeight);
				}

				g.setColor(0x404040);

				// 制表符之后的部分右对齐显示
				boolean noTab = true;
				// Only the first tab splits the line; any later tabs stay in the right-aligned
				// part.
				for (int i = 0; i < leftText.length(); i++) {
					if (leftText.charAt(i) == '\t') {
						rightText = leftText.substring(i + 1, leftText.length());
						leftText = leftText.substring(0, i);
						noTab = false;
						break;
					}
				}
				g.drawString(leftText, x + this.inset + padX, y + offsetY + topInset
						+ padY + row * (lineGap + owner.smallFontHeight) + lineGap
						/ 2, Graphics.TOP | Graphics.LEFT);
				if (!noTab) {
					int w = owner.smallFont.stringWidth(rightText);
					// right alignment
					g.drawString(rightText, x + width - this.inset - padX - w, y + offsetY
							+ topInset + padY + row
							* (lineGap + owner.smallFontHeight) + lineGap / 2,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		} catch (Exception e) {
		}
		// 滚动条
		if (lineCount > linesPerPage) {
			int barX = x + width - inset - scrollBarWidth - padX;
			int barY = y + topInset + padY;
			// h is the track height, and the thumb scales by h/lineCount: for example, h=100,
			// topLine 5, 20 lines and 10 per page give offset 25 and length 50.
			int h = height - topInset * 2 - padY * 2;
			g.setColor(0x00bbd5);
			g.fillRect(barX, barY, scrollBarWidth, h);
			if (h >= 0) {
				// 滚动块
				g.setColor(0x000000);
				g.fillRect(barX - 1, barY + (h * topLine) / lineCount,
						scrollBarWidth + 1, (h * linesPerPage) / lineCount);
				g.setColor(0x00eeff);
				g.drawRect(barX - 1, barY + (h * topLine) / lineCount,
						scrollBarWidth + 1, (h * linesPerPage) / lineCount);
			}
		}
	}

	// 清空内容和选择数据
	public final void reset() {
		topLine = 0;
		lineCount = 0;// 总行数

		selCount = 0;// 选中行组数

		// Null arrays are harmless because lineCount and selCount are zero, so appendText's copy
		// loops never read them; the empty text gives offset 0.
		lineStarts = null;
		lineLengths = null;
		selStarts = null;
		selEnds = null;
		text = "";
		selIndex = -1;
		// reset does not clear background; setup sets it anew.
		System.gc();
	}

	public final void setup(MahjongCanvas owner, int lineCount, Image bg,
			int border, int title, int largeWidth, int largeHeight) {

		this.owner = owner;
		this.x = border;
		this.y = title;
		lineGap = 0;
		scrollBarWidth = 3;// 滚动条宽度

		reset();
		if (bg == null) {
			background = null;
			width = largeWidth;
			height = largeHeight;
			// 边界宽度
			topInset = 1;
			inset = topInset;

			// 内边距
			padX = 3;
			padY = 3;
		} else {
			this.background = bg;
			width = this.background.getWidth();
			height = this.background.getHeight();
			// 边界宽度
			inset = largeWidth;

			// 边界宽度+标题高度
			topInset = largeHeight;

			// 内边距
			padX = 0;
			padY = 0;
		}
		// For example, height 100, topInset 1, padY 3 and a 12-pixel font give (100-2-6)/12 = 7
		// lines. Zero or fewer lines makes layoutLines return 0, so nothing is appended.
		linesPerPage = (height - topInset * 2 - padY * 2)
				/ (lineGap + owner.smallFontHeight);
		wrapWidth = (width - inset * 2 - (scrollBarWidth + 2) - padX);
		viewHeight = height - topInset * 2 - padY;
	}

	public final void appendAndScroll(String sss) {
		int i = lineCount;
		appendText(sss, false);
		// Scrolls until the first new line is on top or the last line reaches the page bottom: 5
		// old lines, 12 in all and 7 per page stop at topLine 5.
		while (topLine < i && topLine + linesPerPage < lineCount) {
			topLine++;
		}
	}

	public final void appendText(String message, boolean selectable) {
		try {
			String msg = message;
			int length = msg.length();
			if (length == 0) {
				return;
			}
			// A closing newline makes the last line end a group, so breakCount counts one group
			// per newline.
			if (msg.charAt(length - 1) != '\n') {
				msg = msg + "\n";
			}

			// 分几行
			breakCount = 0;

			// The counting pass, with null arrays, sets breakCount and the line total, which size
			// the arrays that the second pass fills.
			int newLineCount = layoutLines(msg, selectable, null, null, null, null);
			if (newLineCount > 0) {
				int[] nls = new int[newLineCount];
				int[] nll = new int[newLineCount];
				int[] nss = new int[breakCount];
				int[] nse = new int[breakCount];

				layoutLines(msg, selectable, nls, nll, nss, nse);

				int oldLength = text.length();

				int[] allStarts = new int[newLineCount + lineCount];
				int[] allLengths = new int[newLineCount + lineCount];

				for (int t = 0; t < lineCount; t++) {
					allStarts[t] = lineStarts[t];
					allLengths[t] = lineLengths[t];
				}
				for (int t = 0; t < newLineCount; t++) {
					// New starts shift by the old text length and new groups by the old line
					// count, because both index into the combined content.
					allStarts[t + lineCount] = nls[t] + oldLength;
					allLengths[t + lineCount] = nll[t];
				}

				if (selectable) {
					int[] nssa = new int[lineCount + breakCount];
					int[] nsea = new int[lineCount + breakCount];

					for (int t = 0; t < selCount; t++) {
						nssa[t] = selStarts[t];
						nsea[t] = selEnds[t];
					}
					for (int t = 0; t < breakCount; t++) {
						nssa[t + selCount] = nss[t] + lineCount;
						nsea[t + selCount] = nse[t] + lineCount;
					}
					selStarts = nssa;
					selEnds = nsea;
					selCount += breakCount;
				}
				lineStarts = allStarts;
				lineLengths = allLengths;

				text += msg;
				lineCount += newLineCount;
			}
		} catch (Exception e) {

		}
	}

	// 按宽度拆分行；数组为null时只统计行数
	public final int layoutLines(String msg, boolean selectable, int[] nls, int[] nll,
			int[] nss, int[] nse) {
		if (linesPerPage <= 0) {
			return 0;
		}
		int length = msg.length();
		int line = 0;// 行索引
		int bc = 0;// 当前选择组索引
		boolean groupStart = true;// 选择组首行判断
		for (int pos = 0; pos < length;) {
			int w = 0;// 行宽
			int count = 0;// 行字符数
			int charW;
			if (nls != null) {
				nls[line] = pos;// 记录行首字符索引
			}
			if (selectable && groupStart && nss != null) {
				nss[bc] = line;
				groupStart = false;
			}
			for (; pos < length; count++) {
				char ch = msg.charAt(pos);// 当前字符
				if (ch == '\n') {// 可以换行
					break;
				}
				charW = owner.smallFont.charWidth(msg.charAt(pos));
				if (charW == 0) {
					charW = 12;
				}
				if (charW + w >= wrapWidth) {// 如果累计宽度大于等于内容宽度
					break;// 产生语句截断
				}
				pos++;// 向后读字符，统计累计宽度
				w += charW;
			}
			// 执行换行
			if (pos < length && msg.charAt(pos) == '\n') {
				pos++;
				if (nse != null) {// 在该模式下选中时，记录每选择组最后行
					nse[bc] = line;
					groupStart = true;
				}
				bc++;
			}
			if (nll != null) {
				nll[line] = count;// 行字符数记录
			}
			line++;// 下一行
		}
		breakCount = bc;
		return line;// 返回文本总行数
	}
}
