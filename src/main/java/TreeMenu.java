/*
 * A cascading pop-up menu of up to three levels, built from the Config menu tables and drawn as
 * boxes that open to the right above the bottom bar. loadTree builds the tree and leaves the menu
 * inactive; setActive(true) returns it to the root and measures the root width. moveUp, moveDown,
 * enter and back then walk the tree, with history holding the cursor chosen at each opened level.
 * draw paints the root box and recurses into the submenu under each level's selection. The
 * listener receives "remove all", "into", "backto" and "toggle mark".
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TreeMenu {

	MenuGroup root;
	private MenuGroup current;
	/**
	 * One Integer per opened level, holding the cursor position in its parent; its size is the
	 * current depth, and it indexes levelWidths and levelOffsets.
	 */
	private Vector history;
	private int cursor;
	private int[] levelWidths;
	/**
	 * Holds the horizontal shift that drawLevel applies to every non-root box when the cascade is
	 * wider than the screen.
	 */
	private int[] levelOffsets;
	Font font;
	int fontHeight;
	private int indent, padding;
	boolean active;
	DataCallback listener;
	/**
	 * One stretched background per level, rebuilt only when the box size changes and dropped on
	 * deactivation.
	 */
	private Image[] cachedImages;

	public TreeMenu(String title) {
		this.indent = 12;
		this.padding = 10;
		this.levelWidths = new int[3];
		this.cachedImages = new Image[3];
		this.root = new MenuGroup(title);
		this.current = this.root;
		this.history = new Vector();
		this.cursor = 0;
		this.active = false;
	}

	/**
	 * Each byte of data indexes a row of Config.topMenuIds, subMenuTable and nestedMenuTable. A
	 * negative id makes that item's submenu multi-select, and its absolute value selects the
	 * item's text. Toggle states are copied in via resolveFlags before items are added.
	 */
	public final void loadTree(byte[] data, int fontIndex) {
		if (this.listener != null) this.listener.onData("remove all", null);
		this.root.items.removeAllElements();
		this.active = false;
		this.font = SkinResources.fonts[fontIndex];
		this.fontHeight = SkinResources.fontHeights[fontIndex];
		for (int i = 0; i < data.length; ++i) {
			final int index = data[i];
			ItemHolder treeItem = new ItemHolder(Math.abs(Config.topMenuIds[index]),null,containsId(Math.abs(Config.topMenuIds[index])),this.root);
			MenuGroup subMenu = treeItem.submenu;
			subMenu.multiSelect = Config.topMenuIds[index] < 0;
			for (int j = 0; j < Config.subMenuTable[index].length; j++) {
				ItemHolder subItem = new ItemHolder(Math.abs(Config.subMenuTable[index][j]),null,containsId(Math.abs(Config.subMenuTable[index][j])),this.root);
				MenuGroup nestedMenu = subItem.submenu;
				subItem.group = subMenu;
				nestedMenu.multiSelect = Config.subMenuTable[index][j] < 0;
				for (int k = 0; k < Config.nestedMenuTable[index][j].length;k++) {
					final ItemHolder item = new ItemHolder(Math.abs(Config.nestedMenuTable[index][j][k]),null,containsId(Math.abs(Config.nestedMenuTable[index][j][k])),subMenu);
					item.group = nestedMenu;
					resolveFlags(item);
					nestedMenu.addItem(item);
				}
				resolveFlags(subItem);
				subMenu.addItem(subItem);
			}
			resolveFlags(treeItem);
			this.root.addItem(treeItem);
		}
		this.history.removeAllElements();
		this.current = this.root;
		this.cursor = 0;
		System.gc();
	}

	/**
	 * True when num appears in Config.toggleIds.
	 */
	private static boolean containsId(final int num) {
		for (int i = Config.toggleIds.length - 1; i >= 0; i--) {
			if (num == Config.toggleIds[i])
				return true;
		}
		return false;
	}

	/**
	 * Calls toggle until the item's toggled flag matches the stored state for its id; only the
	 * first matching id is used.
	 */
	private static void resolveFlags(final ItemHolder item) {
		int index = item.index;
		for (int i = 0; i < Config.toggleIds.length; i++)
			if (index == Config.toggleIds[i]) {
				while (Config.toggleStates[i] != item.toggled) {
					item.toggle();
				}
				break;
			}
	}

	/**
	 * Row pitch is the font height plus rowPadding, with negative padding treated as zero; the
	 * caller's font is restored afterwards.
	 */
	public final void draw(Graphics g, int x, int bottom, int rowPadding, int length) {
		int top = bottom - this.root.items.size() * rowPadding;
		Font oldFont = g.getFont();
		g.setFont(this.font);
		if (rowPadding < 0)
			rowPadding = 0;
		drawLevel(g, 0, top, rowPadding + this.fontHeight, this.root, 0);
		g.setFont(oldFont);
	}

	private void drawCachedBox(int level, int x, int y, int w, int h, Graphics g) {
		if (this.cachedImages[level] == null || this.cachedImages[level].getWidth() != w
				|| this.cachedImages[level].getHeight() != h)
			this.cachedImages[level] = ColorTheme.stretchImage(SkinResources.menuBg, w, h, 2);
		g.drawImage(this.cachedImages[level], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Returns when inactive or deeper than the opened levels, so recursion draws levels 0 through
	 * history.size() and stops there. Each box is rows times height plus 8: four rows of 16 give
	 * 72.
	 */
	void drawLevel(Graphics g, int x, int y, final int height, final MenuGroup group, final int level) {
		if (!this.active || level > this.history.size())
			return;
		final Vector items = group.items;
		final int size = items.size();
		final int width = this.levelWidths[level];
		final int boxHeight = height * size + 8;
		// the top level sits directly above the bottom bar
		final int bottomTop = Config.screenHeight - SkinResources.bottomBarBg.height - boxHeight;
		y = ((level == 0) ? bottomTop : y);
		int cursorY = y + 5;
		// Ancestor levels highlight the row stored in history; the current level uses the live
		// cursor.
		final int sel = (level == this.history.size()) ? this.cursor : ((Integer) this.history
				.elementAt(level)).intValue();
		if (level != 0)
			x += this.levelOffsets[this.history.size()];
		if (level == 0)
			drawCachedBox(level, x, bottomTop, width + 5, boxHeight, g);
		else
			drawCachedBox(level, x, y, width + 5, boxHeight, g);

		for (int i = 0; i < size; ++i) {
			final ItemHolder item = (ItemHolder) items.elementAt(i);
			int itemLeft = x + this.padding;
			if (item.image != null) {
				g.drawImage(item.image, itemLeft, cursorY	+ (height - item.image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				itemLeft += item.image.getWidth() + 2;
			}
			if (sel == i)
				g.setColor(SkinResources.popMenuData[2]);
			else
				g.setColor(SkinResources.popMenuData[1]);
			String text = Config.menuTexts[item.index];

			// Items in the group named by menuTexts[31] are split at their last '['. The bracketed
			// tail is right-aligned, so every text in that group must contain '['.
			if (group.name.equals(Config.menuTexts[31])) {
				int bracketPos = text.lastIndexOf('[');
				String t1 = text.substring(0, bracketPos);
				String t2 = text.substring(bracketPos);
				g.drawString(t1, itemLeft, cursorY + (height - this.fontHeight >> 1), Graphics.TOP | Graphics.LEFT);
				g.drawString(t2, itemLeft - this.padding + width	- this.font.stringWidth(t2), cursorY	+ (height - this.fontHeight >> 1), Graphics.TOP | Graphics.LEFT);
			} else 
				g.drawString(text, itemLeft, cursorY + (height - this.fontHeight >> 1), Graphics.TOP | Graphics.LEFT);
			
			if (item.hasItems()) {
				g.drawImage(SkinResources.arrowIcon, x + width - SkinResources.arrowIcon.getWidth() - 2, cursorY + (height - SkinResources.arrowIcon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				// On ancestor levels, a pointer beside the selected branch marks the path to the
				// open submenu.
				if (this.history.size() > level && i == sel) {
					AppUtils.drawPixels(SkinResources.pointer,
							x + width + this.levelOffsets[this.history.size()]
									- 9 - SkinResources.pointer.width,
							cursorY + (height - SkinResources.pointer.height)/ 2, g);
				}
			}
			if (item.toggleable) {
				if (item.toggled)
					AppUtils.drawPixels(SkinResources.checkboxes[1], x + width- SkinResources.checkboxes[1].width, cursorY + (height - SkinResources.checkboxes[1].height)/ 2, g);
				else
					AppUtils.drawPixels(SkinResources.checkboxes[0], x + width- SkinResources.checkboxes[0].width, cursorY + (height - SkinResources.checkboxes[0].height)/ 2, g);
			}
			cursorY += height;
		}

		final MenuGroup subMenu = group.getItem(sel).submenu;
		final int subBoxH = height * subMenu.items.size() + 8;

		// Aligns the submenu with the selected row unless it would reach the bottom bar, in which
		// case it ends at the bar. With y 100, sel 3, height 20, subBoxH 88 and limit 180: 100 +
		// 60 + 88 = 248 >= 180, so yPos is 92.
		final int yPos = (y + sel * height + subBoxH >= Config.screenHeight - SkinResources.bottomBarBg.height) ? (Config.screenHeight
				- SkinResources.bottomBarBg.height - subBoxH)
				: (y + sel * height);
		
		// Any exception while drawing deeper levels ends this call quietly; the getItem lookup
		// above sits outside this guard.
		try {
			this.drawLevel(g, x + width - this.indent, yPos, height, subMenu, level + 1);
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Wraps from the first row to the last; ignored while the menu is inactive.
	 */
	public final void moveUp() {
		if (!this.active)
			return;
		--this.cursor;
		if (this.cursor < 0)
			this.cursor = this.current.items.size() - 1;
	}

	public final void moveDown() {
		if (!this.active)
			return;
		++this.cursor;
		if (this.cursor >= this.current.items.size())
			this.cursor = 0;
	}

	/**
	 * Sends "into" for the row at the cursor whether it is a leaf or a branch. Only a branch is
	 * opened: its index is pushed on history, its width is measured, and true is returned.
	 */
	public final boolean enter() {
		if (!this.active)
			return false;
		if (this.listener != null) {
			this.listener.onData("into", this.current.getItem(this.cursor));
		}
		final ItemHolder item = this.current.getItem(this.cursor);
		if (item.hasItems()) {
			this.current = this.current.getItem(this.cursor).submenu;
			this.history.addElement(new Integer(this.cursor));
			this.computeLevelWidths();
			this.cursor = 0;
			return true;
		}
		return false;
	}

	/**
	 * A level's width is its widest row: text width, plus the arrow width or 5, plus the checkbox
	 * width or 5, plus padding. Offsets spread any overflow over the opened levels. With screen
	 * width 176 and widths 100 and 90, the total is 100 + 90 - 12 = 178 > 176, so offset[1] = (176
	 * - 178 - 3) / 1 = -5.
	 */
	private void computeLevelWidths() {
		int tmp = SkinResources.checkboxes[0].width;
		final int arrowWidth = SkinResources.arrowIcon.getWidth();
		this.levelWidths[this.history.size()] = 0;
		for (int i = 0; i < this.current.items.size(); ++i) {
			final ItemHolder item = this.current.getItem(i);
			String text = Config.menuTexts[item.index];
			int w = this.font.stringWidth(AppUtils.getFileNameWithoutExtension(text)) + ((item.hasItems()) ? arrowWidth : 5)+ (item.toggleable ? tmp : 5) + this.padding;
			if (w > this.levelWidths[this.history.size()])
				this.levelWidths[this.history.size()] = w;
		}
		this.levelOffsets = new int[3];
		tmp = 0;
		for (int level = 0; level <= this.history.size(); level++) {
			tmp += this.levelWidths[level] - ((level == 0) ? 0 : indent);
			if (level > 0 && tmp > Config.screenWidth) {
				this.levelOffsets[level] = (Config.screenWidth - tmp - level * 3)	/ level;
			}
		}
	}

	/**
	 * Moves to the parent group recorded on the item at the cursor and restores that level's
	 * cursor from history. It then sends "backto" with the item being returned to. Returns false
	 * at the root.
	 */
	public final boolean back() {
		if (!this.active)
			return false;
		if (this.current != this.root) {
			this.current = this.current.getItem(this.cursor).parent;
			this.cursor = ((Integer) this.history.lastElement()).intValue();
			this.history.removeElementAt(this.history.size() - 1);
			if (this.listener != null) {
				this.listener.onData("backto", this.current.getItem(this.cursor));
			}
			return true;
		}
		return false;
	}

	/**
	 * Works whether or not the menu is active; non-toggleable items are left alone and the
	 * listener is not called.
	 */
	public final void toggleMark() {
		ItemHolder item = getCurrentItem();
		if (item.toggleable) {
			item.toggle();
			if (this.listener != null)
				this.listener.onData("toggle mark", item);
		}
	}

	public final ItemHolder getCurrentItem() {
		return this.current.getItem(this.cursor);
	}

	/**
	 * Activation returns to the root and measures only the root width. Deactivation frees the
	 * cached backgrounds and sets the Config repaint flags. Both reset the cursor.
	 */
	public final void setActive(boolean active) {
		if (active) {
			this.history.removeAllElements();
			this.current = this.root;
			this.computeLevelWidths();
		} else {
			for (int t = 0; t < 3; t++) {
				this.cachedImages[t] = null;
			}
			Config.saveFlag = false;
			Config.backgroundDirty = true;
			Config.repaintAll = true;
		}
		this.active = active;
		this.cursor = 0;
	}

}
