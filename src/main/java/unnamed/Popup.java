/*
 * Draws a bordered message box of up to eleven text lines. It can add one cell of a horizontal
 * image strip beside the text and a progress bar under it. show, setImage and setMessage each
 * recompute size and position through layout, which measures text with the owner's small font, so
 * owner must be set before any of them runs. paint then draws from the width, height, x and y that
 * layout stored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 带边框的提示框，可附带图片和进度条
public final class Popup {
	public int padding;// 内外边界
	public int margin;
	public int borderColor;
	public int fillColor;
	public int textColor;
	public Image image;
	public String message;
	public int align;
	public int imageCells;
	public int imageIndex;
	public boolean showFrame;
	public boolean visible;
	public boolean hasImage;
	public boolean showProgress;
	public int progressMin;
	public int progressMax;
	public int progressValue;
	public int anchorX;
	public int anchorY;
	public int x;
	public int y;
	public int height;
	public int width;
	public int[] lineStarts;
	public int[] lineLengths;
	public int lineCount;
	public MahjongCanvas owner;

	public Popup() {
		showFrame = false;
		padding = 1;
		margin = 3;
		showProgress = false;
		hasImage = false;
		image = null;
		imageCells = 0;
		imageIndex = 0;
		progressMax = 1;
		progressMin = 0;
		progressValue = 0;
		// layout keeps up to ten lines closed by a newline, plus the final line.
		lineStarts = new int[11];
		lineLengths = new int[11];
	}

	/**
	 * owner is stored before setMessage because layout reads its font, and the image flags are
	 * cleared first so that layout does not size for a previous image; align is only set after
	 * that pass, so the final layout call places the box.
	 */
	public final void show(MahjongCanvas owner, String text, int anchorX, int anchorY, int align) {
		this.owner = owner;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		hasImage = false;
		showProgress = false;
		image = null;
		setMessage(text);
		fillColor = 0xe3eeff;
		borderColor = 0xacbbd5;
		textColor = 0x404040;
		this.align = align;
		layout();
	}

	public final void setImage(Image image, int cells, int index) {
		this.image = image;
		hasImage = true;
		imageCells = cells;
		imageIndex = index;
		layout();
	}

	public final void setMessage(String text) {
		message = text;
		layout();
	}

	public final void layout() {
		int start = 0;
		lineCount = 0;
		height = 0;
		width = 0;
		int pos;
		// Splits the message on newlines: for example, "ab\ncd" gives starts 0 and 3 with lengths
		// 2 and 2. After the tenth newline the loop stops, so the last line is empty and the rest
		// of the text is dropped.
		for (pos = 0; pos < message.length() && lineCount < 10; pos++) {
			if (message.charAt(pos) == '\n') {
				lineStarts[lineCount] = start;
				lineLengths[lineCount] = pos - start;
				lineCount++;
				int stringwidth = owner.smallFont.stringWidth(message.substring(start, pos));
				if (width < stringwidth) {
					width = stringwidth;
				}
				start = pos + 1;
			}
		}

		lineStarts[lineCount] = start;
		lineLengths[lineCount] = pos - start;
		lineCount++;
		height = lineCount * (owner.smallFontHeight + 1) - 1;
		// A trailing newline leaves an empty final line, which still adds height but is not
		// measured.
		if (start <= pos - 1) {
			int lineWidth = owner.smallFont.stringWidth(message.substring(start, pos));
			if (width < lineWidth) {
				width = lineWidth;
			}
		}
		if (showProgress) {
			height += 7;
		}
		// The strip holds imageCells equal cells. For example, a 60-pixel strip of 3 cells widens
		// the text to at least 20 pixels, then adds a 20-pixel column plus margin.
		if (hasImage) {
			if (height < image.getHeight()) {
				height = image.getHeight();
			}
			if (width < image.getWidth() / imageCells) {
				width = image.getWidth() / imageCells;
			}
			width += image.getWidth() / imageCells + margin;
		}
		height += padding * 2 + margin * 2;
		width += padding * 2 + margin * 2;
		if (width > 176) {
			width = 176;
		}
		// With no matching bit, x or y keeps its old value.
		if ((align & Graphics.HCENTER) != 0) {
			x = anchorX - width / 2;
		} else if ((align & Graphics.LEFT) != 0) {
			x = anchorX;
		} else if ((align & Graphics.RIGHT) != 0) {
			x = anchorX - width;
		}
		if ((align & Graphics.VCENTER) != 0) {
			y = anchorY - height / 2;
		} else if ((align & Graphics.TOP) != 0) {
			y = anchorY;
		} else if ((align & Graphics.BOTTOM) != 0) {
			y = anchorY - height;
		}
	}

	public final void paint(Graphics g) {
		g.setColor(borderColor);
		g.fillRect(x, y, width, height);
		g.setColor(fillColor);
		g.fillRect(x + padding, y + padding, width - padding * 2, height - padding * 2);
		g.setColor(textColor);
		g.setFont(owner.smallFont);
		int textX = x + padding + margin;
		int textY = y + padding + margin;
		if (hasImage) {
			int imgWidth = image.getWidth() / imageCells;
			// Clipping to one cell and shifting the strip left by imgWidth*imageIndex shows only
			// the chosen cell; for example, cell 2 of width 20 is drawn at textX-40.
			g.setClip(textX, textY, imgWidth, image.getHeight());
			g.drawImage(image, textX - imgWidth * imageIndex, textY, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 176, 208);
			textX += imgWidth + margin;
		}
		// Centres the text block vertically, replacing the top-aligned value computed above.
		textY = (height - lineCount * (owner.smallFontHeight + 1) + 1) / 2 + y;
		for (int i = 0; i < lineCount; i++) {
			g.drawString(message.substring(lineStarts[i], lineStarts[i] + lineLengths[i]), textX, textY, Graphics.TOP | Graphics.LEFT);
			textY += owner.smallFontHeight + 1;
		}

		if (showProgress) {
			g.setColor(borderColor);
			// The fill width is the inner width times progressValue over progressMax-progressMin;
			// for example, 100*3/4 gives 75. Equal bounds divide by zero.
			g.fillRect(x + padding + margin, (y + height) - padding - margin - 5, ((width - (padding + margin) * 2) * progressValue)
					/ (progressMax - progressMin), 5);
			g.setColor(textColor);
			g.drawRect(x + padding + margin, (y + height) - padding - margin - 5, (width - (padding + margin) * 2), 5);
		}
	}
}
