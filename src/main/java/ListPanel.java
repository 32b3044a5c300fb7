import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListPanel {

	// Selection modes
	private static final int SINGLE_SELECTION = 1;
	private static final int MULTI_SELECTION = 2;

	int selectionMode;
	int count;
	Vector items;
	int selected;
	boolean scrollable = true;
	int visibleRows;
	int topIndex;
	int scrollDelay = 5;
	int tickCount;
	int textOffset;
	int scrollStep = 2;
	boolean scrolling;

	int maxWidth;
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

	public final void setItems(String[] labels, Image[] images) {
		this.items.removeAllElements();
		this.count = 0;
		this.reset();
		this.maxWidth = 0;
		final int num = labels.length;
		this.items = new Vector(num);
		for (int i = 0; i < num; ++i) {
			final SongItem item = new SongItem(this,
					(labels != null) ? labels[i] : null, (images != null) ? images[i] : null);
			this.maxWidth = Math.max(item.height, this.maxWidth);
			this.items.addElement(item);
		}
		this.count = this.items.size();
		this.reset();
	}

	public final int addItem(final String str, final Image image) {
		SongItem item = new SongItem(this, str, image);
		this.maxWidth = Math.max(item.height, this.maxWidth);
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

	public final void paint(final int x, int y, int width, final int iconHeight,
			final Graphics g) {
		final int originalX = x;
		final int originalY = y;
		final int fullWidth = width;
		width -= 10;

		if (this.selectionMode != 3 && SkinResources.checkboxes != null)
			width -= SkinResources.checkboxes[0].offset;
		
		
		if (this.hasScrollbar) {
			width -= this.scrollbarWidth - 3;
		}
		
		final int w2 = width;
		final int songY = y;
		g.setFont(SkinResources.fonts[SkinResources.popupLayout[0]]);
		int songHeight = SkinResources.fontHeights[SkinResources.popupLayout[0]] + 2;

		this.visibleRows = iconHeight / songHeight;
		if (this.hasScrollbar) {
			if (this.visibleRows < this.count) {
				this.thumbHeight = this.visibleRows * iconHeight / this.count;
			} else {
				this.thumbHeight = iconHeight;
			}
		}
		
		final int end = Math.min(this.count, this.topIndex
				+ this.visibleRows + 1);
		for (int i = this.topIndex; i < end; ++i) {
			final SongItem album = (SongItem) this.items.elementAt(i);
			album.color = SkinResources.popupLayout[2];
			if (i == this.selected) { // Scroll the text of the selected item.
				final int w3 = album.font.stringWidth(AppUtils.getFileNameWithoutExtension(album.text));
				if (this.scrollable && w3 > width
						&& this.tickCount++ > this.scrollDelay) {
					if (this.scrolling) {
						this.textOffset -= this.scrollStep;
						if (-this.textOffset >= w3 - width) {
							this.textOffset = -(w3 - width);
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
				g.setClip(x, songY, w2, iconHeight);
				g.setColor(ColorTheme.palette[Config.selectionStart]);
				g.fillRect(x - 5, y - 1, w2 + 10, songHeight + 2);
				g.setColor(16777215);
				g.drawRect(x, y, w2 - 1, songHeight + 1);
				g.setClip(x, songY, width, iconHeight);
				album.paint(x + this.textOffset + 2, y + 2, g);
			} else {
				album.paint(x + 2, y + 2, g);
			}

			if (this.selectionMode != 3 && SkinResources.checkboxes != null) {

				g.setClip(x, songY, fullWidth, iconHeight);
				final IntBuffer checkBox = SkinResources.checkboxes[album.highlighted ? 1 : 0];				
				g.drawRGB(checkBox.data, 0, checkBox.offset, x+width, y + (songHeight - SkinResources.checkboxes[0].length >> 1), checkBox.offset, checkBox.length, true);
			}

			y += songHeight;
		}
		if (this.hasScrollbar) {
			final int scrollx = originalX + fullWidth - this.scrollbarWidth - 3;
			g.setClip(scrollx, originalY, this.scrollbarWidth + 3, iconHeight + 1);
			g.setColor(SkinResources.popupLayout[2]);
			g.drawRect(scrollx, originalY, this.scrollbarWidth + 2, iconHeight);
			g.setColor(SkinResources.popupLayout[1]);
			if (this.topIndex > 0 && this.topIndex <= this.count - this.visibleRows) {
				g.fillRect(scrollx + 1,	originalY + 1 + (iconHeight - this.thumbHeight) * this.topIndex / (this.count - this.visibleRows), this.scrollbarWidth, this.thumbHeight - 1);
			} else {
				if (this.topIndex < this.visibleRows) {
					g.fillRect(scrollx + 1, originalY + 1, this.scrollbarWidth, this.thumbHeight - 1);
				} else if (this.topIndex > this.count - this.visibleRows) {
					g.fillRect(scrollx + 1, originalY + 1 + iconHeight - this.thumbHeight, this.scrollbarWidth, this.thumbHeight - 1);
				}
			}
		}

	}

	private void reset() {
		this.selected = 0;
		this.topIndex = 0;
		this.tickCount = 0;
		this.scrolling = true;
		this.textOffset = 0;
	}

	
}
