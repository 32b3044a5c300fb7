/*
 * A scrollable list of SongItem rows drawn into a clipped area, with a checkbox column and an
 * optional scrollbar. The row at the cursor is drawn highlighted, and text too long for its row
 * slides back and forth. setItems and addItem fill the items Vector, track the tallest item in
 * itemHeight, and call reset to return the cursor and scroll state to the top. selectPrevious and
 * selectNext move the cursor and the visible window, wrapping at both ends. paint recomputes
 * visibleRows from the popup font height and advances the slide one step per call, so navigation
 * before the first paint sees zero visible rows.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListPanel {

	// Selection modes
	private static final int SINGLE_SELECTION = 1;
	private static final int MULTI_SELECTION = 2;

	/**
	 * Holds SINGLE_SELECTION or MULTI_SELECTION for setSelected; paint draws the checkbox column
	 * for any value other than 3.
	 */
	int selectionMode;
	int count;
	Vector items;
	/**
	 * Cursor row index; topIndex is the first row paint draws, and the two are kept together by
	 * the select methods.
	 */
	int selected;
	boolean scrollable = true;
	int visibleRows;
	int topIndex;
	/**
	 * Number of paint calls the selected row waits before sliding, and again after each turn at
	 * either end.
	 */
	int scrollDelay = 5;
	int tickCount;
	/**
	 * Horizontal shift of the selected row's text, from 0 down to -(textWidth - width); scrolling
	 * true means it is moving left.
	 */
	int textOffset;
	int scrollStep = 2;
	boolean scrolling;

	int itemHeight;
	/**
	 * When set, paint narrows the rows and draws a scrollbar whose thumb size and position come
	 * from topIndex, visibleRows and count.
	 */
	boolean hasScrollbar;
	private int thumbHeight;
	private int scrollbarWidth;
	Image icon;
	String title;
	static Image[] bgImages;

	public ListPanel(String title, int selectionMode) {
		this.scrollbarWidth = 5;
		this.icon = null;
		this.title = title;
		this.selectionMode = selectionMode;
		this.items = new Vector(0);
		this.reset();
	}

	/**
	 * Rebuilds the list from scratch, so the cursor returns to row 0. labels.length sets the row
	 * count, so labels must be non-null; images may be null, otherwise it needs at least as many
	 * entries as labels.
	 */
	public final void setItems(String[] labels, Image[] images) {
		this.items.removeAllElements();
		this.count = 0;
		this.reset();
		this.itemHeight = 0;
		final int num = labels.length;
		this.items = new Vector(num);
		for (int i = 0; i < num; ++i) {
			final SongItem item = new SongItem(this,
					(labels != null) ? labels[i] : null, (images != null) ? images[i] : null);
			this.itemHeight = Math.max(item.height, this.itemHeight);
			this.items.addElement(item);
		}
		this.count = this.items.size();
		this.reset();
	}

	/**
	 * Returns the new row count and resets the cursor to the first row.
	 */
	public final int addItem(final String str, final Image image) {
		SongItem item = new SongItem(this, str, image);
		this.itemHeight = Math.max(item.height, this.itemHeight);
		this.items.addElement(item);
		this.count = this.items.size();
		final int count = this.count;
		this.reset();
		return count;
	}

	public final String getItem(final int index) {
		if (index < 0 || index >= this.count)
			return null;
		SongItem item = (SongItem) this.items.elementAt(index);
		return item.text;
	}

	/**
	 * In single mode, every other row is cleared only when this row's flag actually changes. In
	 * multi mode, only this row is set. In either case the cursor moves to index.
	 */
	public final void setSelected(final int index, final boolean selected) {
		if (index < 0 || index >= this.count)
			return;
		switch (this.selectionMode) {
		case SINGLE_SELECTION:
			final SongItem item = (SongItem) this.items.elementAt(index);
			if (item.highlighted != selected) {
				((SongItem) this.items.elementAt(index)).highlighted = selected;
				for (int i = 0; i < this.count; ++i) {
					if (i != index)
						((SongItem) this.items.elementAt(i)).highlighted = false;
				}
			}
			break;
		case MULTI_SELECTION:
			((SongItem) this.items.elementAt(index)).highlighted = selected;
			break;
		}
		this.selected = index;
	}

	/**
	 * Wraps upward: with count 10, visibleRows 4, topIndex 0 and selected 0, topIndex becomes
	 * max(0, 6) = 6 and selected becomes 9, showing the last page. The slide then restarts from
	 * offset 0.
	 */
	public final void selectPrevious() {
		if (this.selected - 1 < this.topIndex) {
			this.topIndex = ((this.topIndex - 1 < 0) ? Math.max(0, this.count
					- this.visibleRows) : (this.topIndex - 1));
		}
		this.selected = ((this.selected - 1 < 0) ? (this.count - 1)
				: (this.selected - 1));

		this.tickCount = 0;
		this.scrolling = true;
		this.textOffset = 0;
	}

	/**
	 * Wraps downward: with count 10, visibleRows 4, topIndex 6 and selected 9, the test 10 >= 10
	 * holds, and topIndex + 1 = 7 exceeds 6, so topIndex and selected both return to 0.
	 */
	public final void selectNext() {
		if (this.selected + 1 >= this.topIndex + this.visibleRows) {
			this.topIndex = ((this.topIndex + 1 > Math.max(0, this.count
					- this.visibleRows)) ? 0 : (this.topIndex + 1));
		}
		this.selected = ((this.selected + 1 > this.count - 1) ? 0
				: (this.selected + 1));

		this.tickCount = 0;
		this.scrolling = true;
		this.textOffset = 0;
	}

	public final void paint(final int x, int y, int width, final int height,
			final Graphics g) {
		final int originalX = x;
		final int originalY = y;
		final int fullWidth = width;
		// The text area loses 10 pixels, then the checkbox width, then the scrollbar width minus
		// 3; rowWidth keeps the result for the highlight box.
		width -= 10;

		if (this.selectionMode != 3 && SkinResources.checkboxes != null)
			width -= SkinResources.checkboxes[0].width;
		
		
		if (this.hasScrollbar) {
			width -= this.scrollbarWidth - 3;
		}
		
		final int rowWidth = width;
		final int top = y;
		g.setFont(SkinResources.fonts[SkinResources.popupLayout[0]]);
		int rowHeight = SkinResources.fontHeights[SkinResources.popupLayout[0]] + 2;

		// Integer division drops a partly visible row from visibleRows, but the loop below still
		// draws one extra row under the clip.
		this.visibleRows = height / rowHeight;
		if (this.hasScrollbar) {
			if (this.visibleRows < this.count) {
				// The thumb is proportional to the visible fraction: height 100, 5 rows and 20
				// items give 5 * 100 / 20 = 25.
				this.thumbHeight = this.visibleRows * height / this.count;
			} else {
				this.thumbHeight = height;
			}
		}
		
		final int end = Math.min(this.count, this.topIndex
				+ this.visibleRows + 1);
		for (int i = this.topIndex; i < end; ++i) {
			final SongItem item = (SongItem) this.items.elementAt(i);
			item.color = SkinResources.popupLayout[2];
			if (i == this.selected) { // Scroll the text of the selected item.
				final int textWidth = item.font.stringWidth(AppUtils.getFileNameWithoutExtension(item.text));
				// Because of short-circuit evaluation, tickCount only counts while the text
				// overflows. Once it passes scrollDelay, each paint moves the text by scrollStep.
				// With textWidth 130 and width 100, the offset goes 0, -2, … -30, then turns and
				// waits again.
				if (this.scrollable && textWidth > width
						&& this.tickCount++ > this.scrollDelay) {
					if (this.scrolling) {
						this.textOffset -= this.scrollStep;
						if (-this.textOffset >= textWidth - width) {
							this.textOffset = -(textWidth - width);
							this.scrolling = !this.scrolling;
							this.tickCount = 0;
						}
					} else {
						this.textOffset += this.scrollStep;
						if (this.textOffset >= 0) {
							this.textOffset = 0;
							this.scrolling = !this.scrolling;
							this.tickCount = 0;
						}
					}
				}
				// Paint the highlight-box.
				g.setClip(x, top, rowWidth, height);
				g.setColor(ColorTheme.palette[Config.colorIndex]);
				g.fillRect(x - 5, y - 1, rowWidth + 10, rowHeight + 2);
				g.setColor(16777215);
				g.drawRect(x, y, rowWidth - 1, rowHeight + 1);
				// Narrows the clip to the text width so shifted text cannot spill into the
				// checkbox column.
				g.setClip(x, top, width, height);
				item.paint(x + this.textOffset + 2, y + 2, g);
			} else {
				item.paint(x + 2, y + 2, g);
			}

			if (this.selectionMode != 3 && SkinResources.checkboxes != null) {

				g.setClip(x, top, fullWidth, height);
				// The checkbox uses image 1 when the row is highlighted, otherwise image 0; it
				// sits right after the text area and is centred vertically in the row.
				final IntBuffer checkBox = SkinResources.checkboxes[item.highlighted ? 1 : 0];				
				g.drawRGB(checkBox.data, 0, checkBox.width, x+width, y + (rowHeight - SkinResources.checkboxes[0].height >> 1), checkBox.width, checkBox.height, true);
			}

			y += rowHeight;
		}
		if (this.hasScrollbar) {
			final int scrollx = originalX + fullWidth - this.scrollbarWidth - 3;
			g.setClip(scrollx, originalY, this.scrollbarWidth + 3, height + 1);
			g.setColor(SkinResources.popupLayout[2]);
			g.drawRect(scrollx, originalY, this.scrollbarWidth + 2, height);
			g.setColor(SkinResources.popupLayout[1]);
			// For a middle window the thumb slides linearly: height 100, thumb 25, count 20, 5
			// rows and topIndex 5 give 1 + 75 * 5 / 15 = 26. The branches below pin it to the top
			// or the bottom.
			if (this.topIndex > 0 && this.topIndex <= this.count - this.visibleRows) {
				g.fillRect(scrollx + 1,	originalY + 1 + (height - this.thumbHeight) * this.topIndex / (this.count - this.visibleRows), this.scrollbarWidth, this.thumbHeight - 1);
			} else {
				if (this.topIndex < this.visibleRows) {
					g.fillRect(scrollx + 1, originalY + 1, this.scrollbarWidth, this.thumbHeight - 1);
				} else if (this.topIndex > this.count - this.visibleRows) {
					g.fillRect(scrollx + 1, originalY + 1 + height - this.thumbHeight, this.scrollbarWidth, this.thumbHeight - 1);
				}
			}
		}

	}

	/**
	 * Returns the cursor and window to the first row and restarts the slide leftward; row
	 * highlight flags are left as they are.
	 */
	private void reset() {
		this.selected = 0;
		this.topIndex = 0;
		this.tickCount = 0;
		this.scrolling = true;
		this.textOffset = 0;
	}

	
}
