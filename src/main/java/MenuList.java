/*
 * Draws and navigates a vertical list of DisplayItem rows sized from SkinResources, holding the
 * selection as a scroll offset (the first visible item) plus a cursor offset inside the visible
 * window. moveNext, movePrevious and setSelectedIndex keep the cursor near a midpoint threshold
 * while the window scrolls, and the two move methods wrap at either end. All three set
 * Config.repaintAll and restart the marquee. paint draws the selected row at full bar height with
 * up to two marquee-scrolled lines and widgets, and every other row as one short text line.
 * getItemBounds places a row using the same short-row pitch.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuList {
    /**
     * Holds DisplayItem elements, which are shared by reference with any list made by the copy
     * constructor.
     */
    Vector items;
    private int height;
    private int itemWidth;
    private int itemHeight;
    /**
     * Counts the rows that fit: height minus reserved, divided by the short-row font height; for
     * example, (200 - 20) / 15 = 12.
     */
    int visibleCount;
    private int rowSpacing;
    /**
     * Gives the position of the selection inside the visible window; getSelectedIndex adds it to
     * scrollOffset.
     */
    private int cursorOffset;
    private int scrollOffset;
    /**
     * Marks the cursor position at which moving down starts scrolling the window instead; the main
     * constructor sets it to half of visibleCount.
     */
    private int scrollThreshold = 2;
    private boolean marqueeEnabled;
    private int marqueeDelay;
    private int marqueeStep;
    /**
     * The fields ending in 1 animate the title line and those ending in 2 the subtitle line. Ticks
     * count paint calls toward marqueeDelay, the offset is the horizontal shift (zero or
     * negative), and backward means sliding left.
     */
    private boolean marqueeBackward1;
    private boolean marqueeBackward2;
    private int marqueeTicks1;
    private int marqueeTicks2;
    private int marqueeOffset1;
    private int marqueeOffset2;
    /**
     * Element 0 is drawn beside the current song while the player is playing, and element 1 while
     * it is not.
     */
    private Image[] icons;
    boolean showIndex;
    /**
     * Holds per-row copies of the DisplayItem being painted; they are overwritten for each row
     * inside paint.
     */
    private DisplayItem currentItem = null;
    private String title = null;
    private String subtitle = null;
    private String key = null;
    private Image iconImage = null;
    private ImageTextItem leftWidget = null;
    private ImageTextItem rightWidget = null;
    private ImageTextItem prefixWidget = null;
    private ImageTextItem suffixWidget = null;
    private String indexLabel = null;

    public MenuList(int height, int reserved, int rowSpacing) {
        this.items = new Vector();
        this.height = height;
        this.rowSpacing = rowSpacing;
        this.visibleCount = (this.height - reserved) / SkinResources.fontHeights[SkinResources.listItemData[1]];
        this.scrollThreshold = this.visibleCount / 2;
        this.cursorOffset = 0;
        this.scrollOffset = 0;
        loadMetrics();
        this.resetMarquee();
    }

    private void loadMetrics() {
        this.itemWidth = SkinResources.listBarBg.width;
        this.itemHeight = SkinResources.listBarBg.height;
        this.icons = SkinResources.playListIcons;
    }

    /**
     * Copies the item references into a new Vector, sharing the DisplayItem objects, along with
     * the layout and cursor state. scrollThreshold is not copied and keeps its initial 2. The
     * marquee counters keep their field defaults, because resetMarquee is not called here.
     */
    public MenuList(MenuList other) {
        int size = other.items.size();
        this.items = new Vector(size);
        for (int index = 0; index < size; index++) {
            this.items.addElement((DisplayItem) other.items.elementAt(index));
        }
        this.height = other.height;
        this.itemWidth = other.itemWidth;
        this.itemHeight = other.itemHeight;
        this.visibleCount = other.visibleCount;
        this.rowSpacing = other.rowSpacing;
        this.cursorOffset = other.cursorOffset;
        this.scrollOffset = other.scrollOffset;
        this.marqueeEnabled = other.marqueeEnabled;
        this.marqueeDelay = other.marqueeDelay;
        this.marqueeStep = other.marqueeStep;
        this.showIndex = other.showIndex;
        loadMetrics();
    }

    public final void add(DisplayItem item) {
        this.items.addElement(item);
    }

    /**
     * On an empty list the index is ignored and the item is appended.
     */
    public final void insert(DisplayItem item, int index) {
        if (0 >= this.items.size()) {
            this.add(item);
            return;
        }
        this.items.insertElementAt(item, index);
    }

    public final void moveNext() {
        int previous = this.getSelectedIndex();
        // Scrolls only when the cursor has reached the threshold and items remain below the
        // window; otherwise the cursor moves down. Example with 10 items, visibleCount 5 and
        // threshold 2: selections 0-2 move the cursor, 3-7 scroll the window to offset 5, 8-9 move
        // the cursor to 3 and 4, and the next step gives 5 + 5 = 10, which wraps.
        if (this.cursorOffset >= this.scrollThreshold && this.scrollOffset + this.visibleCount < this.items.size()) {
            ++this.scrollOffset;
        } else {
            ++this.cursorOffset;
        }
        // wrap around to the first item
        if (this.scrollOffset + this.cursorOffset >= this.items.size()) {
            this.cursorOffset = 0;
            this.scrollOffset = 0;
        }
        // Only a real change triggers a repaint; for example, a one-item list wraps straight back
        // to index 0 and does not repaint.
        if (previous != this.getSelectedIndex()) {
            Config.repaintAll = true;
        }
        this.resetMarquee();
    }

    public final void movePrevious() {
        int previous = this.getSelectedIndex();
        // While the cursor is at or above the threshold, the window scrolls up if it can and the
        // cursor moves only at offset 0; below the threshold the cursor moves.
        if (this.cursorOffset <= this.scrollThreshold) {
            if (this.scrollOffset > 0) {
                --this.scrollOffset;
            } else {
                --this.cursorOffset;
            }
        } else {
            --this.cursorOffset;
        }
        // wrap around to the last item
        if (this.cursorOffset < 0) {
            // Selects the last item with the cursor at the bottom of the window. For example, 10
            // items with visibleCount 5 give cursor 4 and scroll 5, and 3 items give cursor 2 and
            // scroll 0. An empty list gives cursor -1 and scroll 0.
            this.cursorOffset = Math.min(this.visibleCount, this.items.size()) - 1;
            this.scrollOffset = this.items.size() - this.cursorOffset - 1;
        }
        if (previous != this.getSelectedIndex()) {
            Config.repaintAll = true;
        }
        this.resetMarquee();
    }

    /**
     * Marquee scrolling stays off until this is called; delay is counted in paint calls and step
     * in pixels per paint call.
     */
    public final void enableMarquee(int delay, int step) {
        this.marqueeDelay = delay;
        this.marqueeStep = step;
        this.marqueeEnabled = true;
    }

    public final int getSelectedIndex() {
        return this.scrollOffset + this.cursorOffset;
    }

    public final void setSelectedIndex(int index) {
        // Out-of-range indexes are ignored without any change.
        if (index >= 0 && index < this.items.size()) {
            // Small indexes, and lists that fit the window, need no scrolling. With 20 items,
            // visibleCount 5 and threshold 2, index 10 puts the cursor at 2 and the scroll at 8.
            // Index 19 falls in the last threshold rows, so the scroll is pinned to 15 and the
            // cursor becomes 4.
            if (index > this.scrollThreshold && this.items.size() > this.visibleCount) {
                if (index >= this.items.size() - this.scrollThreshold) {
                    this.scrollOffset = this.items.size() - this.visibleCount;
                    this.cursorOffset = index - this.scrollOffset;
                } else {
                    this.cursorOffset = this.scrollThreshold;
                    this.scrollOffset = index - this.cursorOffset;
                }
            } else {
                this.scrollOffset = 0;
                this.cursorOffset = index;
            }
            Config.repaintAll = true;
            this.resetMarquee();
            return;
        }
    }

    public final DisplayItem getSelectedItem() {
        // Needs a valid selection; Vector.elementAt throws on an out-of-range index, such as on an
        // empty list.
        return (DisplayItem) this.items.elementAt(this.getSelectedIndex());
    }

    public final void removeItem(int index) {
        if (index >= 0 && index < this.items.size()) {
            this.items.removeElementAt(index);
            // Removing the selected last item would leave the selection one past the end, so it
            // steps back. Removing an earlier item keeps the index, which then points at the
            // following item.
            if (this.getSelectedIndex() == this.items.size()) {
                this.movePrevious();
            }
            this.resetMarquee();
            return;
        }
    }

    public final void clear() {
        this.items.removeAllElements();
        this.scrollOffset = 0;
        this.cursorOffset = 0;
        this.resetMarquee();
    }

    /**
     * When scrolled is true, the visible window is drawn; otherwise only the selected row is
     * drawn, at its computed position. The caller's clip, color and font are saved here and
     * restored at the end.
     */
    public final void paint(Graphics graphics, int x, int y, int areaWidth, int areaHeight, boolean scrolled, MusicPlayer player) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int color = graphics.getColor();
        Font font = graphics.getFont();
        graphics.setClip(x, y, areaWidth, areaHeight);
        int rowY = y;
        int firstIndex;
        int endIndex;
        if (scrolled) {
            firstIndex = this.scrollOffset;
            // One row past the window is included so that a partly visible last row is drawn; the
            // clip cuts off the rest.
            endIndex = Math.min(this.visibleCount + this.scrollOffset + 1, this.items.size());
        } else {
            endIndex = Math.min((firstIndex = this.getSelectedIndex()) + 1, this.items.size());
            // Rows above the selection are short rows, so the start uses the short-row pitch; for
            // example, 2 rows above with font height 15 and spacing 4 give y + 38.
            rowY = y + (firstIndex - this.scrollOffset) * (SkinResources.fontHeights[SkinResources.listItemData[1]] + this.rowSpacing);
        }
        for (int index = firstIndex; index < endIndex; ++index) {
            this.currentItem = (DisplayItem) this.items.elementAt(index);
            this.title = this.currentItem.title;
            this.subtitle = this.currentItem.artist;
            this.key = this.currentItem.key;
            this.iconImage = this.currentItem.icon;
            this.leftWidget = this.currentItem.leftCommand;
            this.rightWidget = this.currentItem.rightCommand;
            this.prefixWidget = this.currentItem.middleCommand;
            this.suffixWidget = this.currentItem.extraCommand;
            // The label is zero-padded to two digits with a trailing dot, so index 7 gives "07."
            // and index 12 gives "12."; indexes are zero-based.
            this.indexLabel = new StringBuffer().append(index < 10 ? new StringBuffer().append("0").append(index).toString() : new StringBuffer().append("").append(index).toString()).append(".").toString();
            graphics.setClip(x, y, areaWidth, areaHeight);
            // Each row first resets the clip to the list area and then narrows it to the row, so
            // no row draws past its own bounds.
            graphics.clipRect(x, rowY, this.itemWidth, this.itemHeight);
            Font.getDefaultFont();
            if (index == this.getSelectedIndex()) {
                // The text area shrinks as widgets and the icon claim space. The left widget and
                // the icon push textX right from x + 10, and the right widget pulls rightX left
                // from the bar's right edge minus 10.
                int textX = x + 10;
                int rightX = x + this.itemWidth - 10;
                if (SkinResources.listBarBg != null) {
                    AppUtils.drawPixels(SkinResources.listBarBg, x, rowY, graphics);
                }
                if (this.leftWidget != null) {
                    this.leftWidget.draw(graphics, textX, rowY + (this.itemHeight - this.leftWidget.height) / 2);
                    textX += this.leftWidget.width;
                }
                if (this.rightWidget != null) {
                    rightX -= this.rightWidget.width;
                    this.rightWidget.draw(graphics, rightX, rowY + (this.itemHeight - this.rightWidget.height) / 2);
                }
                if (this.iconImage != null) {
                    graphics.drawImage(this.iconImage, textX, rowY + (this.itemHeight - this.iconImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                    textX += this.iconImage.getWidth();
                }
                Font font1 = SkinResources.fonts[SkinResources.listItemData[0]];
                int textColor = SkinResources.listItemData[3];
                int lineHeight = SkinResources.fontHeights[SkinResources.listItemData[0]];
                graphics.setFont(font1);
                graphics.setColor(textColor);
                int textWidth = rightX - textX;
                // Splits the space left by two text lines into three equal gaps. For example,
                // itemHeight 40 and lineHeight 12 give a gap of 5, so the title starts at rowY + 6
                // and the subtitle at rowY + 23.
                int lineGap = (this.itemHeight - (lineHeight << 1)) / 3;
                int textY = rowY + lineGap + 1;
                if (this.subtitle == null) {
                    // Without a subtitle, the single title line is centered vertically instead.
                    textY = rowY + (this.itemHeight - lineHeight) / 2;
                }
                graphics.setClip(x, y, areaWidth, areaHeight);
                if (player != null) {
                    Track track;
                    if ((track = player.currentSong) != null) {
                        // The play or pause icon is placed at the second-line position when this
                        // row's key equals the current song's path.
                        if (this.key.equals(track.path)) {
                            if (player.playing) {
                                graphics.drawImage(this.icons[0], textX + 2, textY + (lineHeight + lineGap) + (lineHeight - this.icons[0].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                            } else {
                                graphics.drawImage(this.icons[1], textX + 2, textY + (lineHeight + lineGap) + (lineHeight - this.icons[1].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
                graphics.clipRect(textX, rowY, textWidth, this.itemHeight);
                if (this.title != null) {
                    graphics.setClip(x, y, areaWidth, areaHeight);
                    graphics.setColor(textColor);
                    graphics.clipRect(textX, rowY, textWidth, this.itemHeight);
                    int titleWidth = font1.stringWidth(this.title) + 4;
                    // scroll text that does not fit back and forth after a short pause
                    if (this.marqueeEnabled && index == this.getSelectedIndex() && titleWidth > textWidth) {
                        // The offset holds still for marqueeDelay paint calls, then moves by
                        // marqueeStep on each call. Starting backward, it slides left until the
                        // text's right end meets the area's right edge, then flips, pauses and
                        // slides back to 0. For example, titleWidth 120, textWidth 80 and step 4
                        // take 10 moves to reach -40.
                        if (this.marqueeTicks1++ > this.marqueeDelay) {
                            if (this.marqueeBackward1) {
                                this.marqueeOffset1 -= this.marqueeStep;
                                if (-this.marqueeOffset1 >= titleWidth - textWidth) {
                                    this.marqueeOffset1 = -(titleWidth - textWidth);
                                    this.marqueeBackward1 = !this.marqueeBackward1;
                                    this.marqueeTicks1 = 0;
                                }
                            } else {
                                this.marqueeOffset1 += this.marqueeStep;
                                if (this.marqueeOffset1 >= 0) {
                                    this.marqueeOffset1 = 0;
                                    this.marqueeBackward1 = !this.marqueeBackward1;
                                    this.marqueeTicks1 = 0;
                                }
                            }
                        }
                        graphics.drawString(this.title, textX + 2 + this.marqueeOffset1, textY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        // Text that fits is centered in the text area; placing its bottom at textY
                        // + lineHeight puts its top at textY.
                        graphics.drawString(this.title, textX + 2 + textWidth / 2, textY + lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                int subtitleY = textY + lineHeight + lineGap;
                if (this.subtitle != null) {
                    graphics.setClip(x, y, areaWidth, areaHeight);
                    graphics.clipRect(textX, rowY, textWidth, this.itemHeight);
                    graphics.setColor(SkinResources.listItemData[4]);
                    int subtitleWidth = font1.stringWidth(this.subtitle);
                    // Uses the same marquee as the title but with its own counters, so the two
                    // lines can reverse at different times; the width here has no 4-pixel margin.
                    if (this.marqueeEnabled && index == this.getSelectedIndex() && subtitleWidth > textWidth) {
                        if (this.marqueeTicks2++ > this.marqueeDelay) {
                            if (this.marqueeBackward2) {
                                this.marqueeOffset2 -= this.marqueeStep;
                                if (-this.marqueeOffset2 >= subtitleWidth - textWidth) {
                                    this.marqueeOffset2 = -(subtitleWidth - textWidth);
                                    this.marqueeBackward2 = !this.marqueeBackward2;
                                    this.marqueeTicks2 = 0;
                                }
                            } else {
                                this.marqueeOffset2 += this.marqueeStep;
                                if (this.marqueeOffset2 >= 0) {
                                    this.marqueeOffset2 = 0;
                                    this.marqueeBackward2 = !this.marqueeBackward2;
                                    this.marqueeTicks2 = 0;
                                }
                            }
                        }
                        graphics.drawString(this.subtitle, textX + 2 + this.marqueeOffset2, subtitleY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawString(this.subtitle, textX + 2 + textWidth / 2, subtitleY + lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
                // The selected row advances by the full bar height, while other rows advance by
                // the font height only.
                rowY += this.itemHeight + this.rowSpacing;
            } else {
                Font font1 = SkinResources.fonts[SkinResources.listItemData[1]];
                int color2 = SkinResources.listItemData[2];
                graphics.setFont(font1);
                int lineHeight = SkinResources.fontHeights[SkinResources.listItemData[1]];
                int textX = x + 10;
                int lineY = rowY;
                graphics.clipRect(textX, lineY, this.itemWidth - 20, lineHeight);
                l1: {
                    // Without prefix or suffix widgets, the row shows the play or pause icon for
                    // the current song, or else the index label when showIndex is set. Both
                    // require a non-null player.
                    if (this.prefixWidget == null && this.suffixWidget == null) {
                        if (player != null) {
                            Track track;
                            if ((track = player.currentSong) != null) {
                                if (this.key.equals(track.path)) {
                                    if (player.playing) {
                                        int iconY = lineY + (lineHeight - this.icons[0].getHeight() >> 1);
                                        textX += 2;
                                        graphics.drawImage(this.icons[0], textX, iconY, Graphics.TOP | Graphics.LEFT);
                                        textX += this.icons[0].getWidth() + 12;
                                        break l1;
                                    }
                                    int iconY = lineY + (lineHeight - this.icons[1].getHeight() >> 1);
                                    textX += 2;
                                    graphics.drawImage(this.icons[1], textX, iconY, Graphics.TOP | Graphics.LEFT);
                                    textX += this.icons[1].getWidth() + 12;
                                    break l1;
                                }
                            }
                            if (this.showIndex) {
                                graphics.setColor(SkinResources.listItemData[2]);
                                graphics.drawString(this.indexLabel, textX, lineY, Graphics.TOP | Graphics.LEFT);
                                textX += font1.stringWidth(this.indexLabel) + 5;
                            }
                        }
                    } else {
                        if (this.prefixWidget != null) {
                            // Widgets are centered vertically within one short-row pitch (line
                            // height plus spacing).
                            this.prefixWidget.draw(graphics, textX, lineY + (lineHeight + this.rowSpacing - this.prefixWidget.height) / 2);
                            textX += this.prefixWidget.width + 10;
                        }
                        if (this.suffixWidget != null) {
                            int suffixX = this.itemWidth - this.suffixWidget.width - 10;
                            // The suffix is drawn at textX plus the bar width minus its own width
                            // and 10, and the clip is then narrowed before the title is drawn.
                            this.suffixWidget.draw(graphics, textX + suffixX, lineY + (lineHeight + this.rowSpacing - this.suffixWidget.height) / 2);
                            graphics.clipRect(textX, lineY, this.itemWidth - this.suffixWidget.width + 10, lineHeight);
                        }
                    }
                }
                graphics.setColor(color2);
                // The title is drawn after the icon, label or prefix has moved textX.
                graphics.drawString(this.title, textX, lineY, Graphics.TOP | Graphics.LEFT);
                rowY += lineHeight + this.rowSpacing;
            }
        }
        graphics.setFont(font);
        graphics.setColor(color);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Puts both lines back at offset 0, set to slide left next, with the pause count restarted. It
     * is called by the main constructor and after each navigation or list change.
     */
    private void resetMarquee() {
        this.marqueeTicks1 = 0;
        this.marqueeBackward1 = true;
        this.marqueeOffset1 = 0;
        this.marqueeTicks2 = 0;
        this.marqueeBackward2 = true;
        this.marqueeOffset2 = 0;
    }

    /**
     * Returns {x, y, width, height} for a row, using the row's window position at the short-row
     * pitch, lifted by one rowSpacing, and the bar's size; returns null when the index is out of
     * range. For example, index 5, scrollOffset 3, font height 12 and spacing 4 give y + 28.
     * Indexes above the window give a y above the list's top.
     */
    public final int[] getItemBounds(int index, int x, int y) {
        if (index >= 0 && index < this.items.size()) {
            int[] bounds;
            (bounds = new int[4])[0] = x;
            bounds[1] = y + (index - this.scrollOffset) * (SkinResources.fontHeights[SkinResources.listItemData[1]] + this.rowSpacing) - this.rowSpacing;
            bounds[2] = SkinResources.listBarBg.width;
            bounds[3] = SkinResources.listBarBg.height;
            return bounds;
        }
        return null;
    }
}
