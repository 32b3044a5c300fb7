/*
 * Loads timed lyrics for a track, moves the highlighted line and word forward from the playback
 * time, and draws them inside a clipped rectangle. fetchLyrics looks for a .krc or .lrc file
 * beside the track or in a lyrics folder under Config.rootDir and passes it to load; if none is
 * found, it starts a LyricsFetchTask thread instead. load fills the static arrays of LrcParser or
 * KrcReader, picks the mode from the extension and sets ready and displaying. seek then updates
 * the line, word, scroll and highlight fields that paint reads, and both do nothing until ready
 * and displaying are true.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LyricsPanel {
    private int currentLine;
    /**
     * Index of the word being sung in the current KRC line, -1 after reset; seek resumes its word
     * search from here.
     */
    private int currentWord;
    /**
     * Vertical slide in pixels of the current block under style 0; seek shrinks it towards 0 as
     * the next line's start approaches.
     */
    private int scrollOffset;
    /**
     * Slide used by KRC styles 1 and 2, set to lineHeight on a line change and lowered 2 pixels
     * per seek call while pendingScroll is positive.
     */
    private int wordScrollOffset;
    /**
     * Pixels of the current word not yet sung; paint subtracts it from the width of the sung text
     * to clip the highlight.
     */
    private int highlightWidth;
    /**
     * Static fonts taken from the skin on every load; the highlight width uses altFont under style
     * 2 and font otherwise.
     */
    private static Font font;
    private static Font altFont;
    private Font lyricFont;
    /**
     * Width cache created once on lyricFont; later loads only clear it.
     */
    private FontWidthCache measurer;
    /**
     * MODE_LRC, MODE_KRC, or -1 after an unsupported extension; the next load also uses it to
     * choose which parser's arrays to release.
     */
    private int mode;
    /**
     * Shared by all instances and set through setStyle; paint and seek branch on it, with 0 giving
     * the sliding scroll.
     */
    private static int style;
    /**
     * Pixels of the KRC slide still to run; seek steps it down by 2 together with
     * wordScrollOffset.
     */
    private int pendingScroll;
    /**
     * Countdown used once no next timestamp exists; each seek copies it into scrollOffset and
     * decrements it.
     */
    private int scrollCounter;
    /**
     * Frame counter for the STYLE_FIXED horizontal marquee, restarted whenever the line changes.
     */
    private int lineScrollCount;
    /**
     * Row of the current KRC line that holds the current word; rows above it are drawn fully
     * highlighted.
     */
    private int highlightRow;
    private NetworkFetcher fetcher = new NetworkFetcher();
    /**
     * Created only when Config.fileApiSupported is true.
     */
    private FileControl storage;
    /**
     * Path of the last loaded lyrics file; deleteLyricsFile removes this file.
     */
    private String currentPath;
    /**
     * Set by load only when parsing succeeds; release clears it unless style is 2.
     */
    private boolean ready;
    private boolean displaying;
    /**
     * Playback time after AppUtils.millisToSeconds; every timestamp comparison in seek uses it.
     */
    private long position;
    /**
     * Gap from the current line's start to the next line's start, the divisor of the scroll
     * fraction.
     */
    private long lineDuration;
    private long wordDuration;
    /**
     * Row step in pixels, at least 20, set by load from the skin's font heights.
     */
    private int lineHeight;
    /**
     * Mode numbers matched by cases 1 and 2 of the switches in paint and seek.
     */
    private static int MODE_LRC = 1;
    private static int MODE_KRC = 2;
    /**
     * STYLE_FIXED equals 3, so under KRC it also selects case 3 of the style switch in paint.
     */
    static int STYLE_FIXED = 3;
    static int STYLE_WIPE = 4;
    static int STYLE_FADE = 5;
    static int STYLE_BOUNCE = 6;
    static int STYLE_SLIDE = 7;
    /**
     * Background LyricsFetchTask thread started by fetchLyrics; isIdle checks it.
     */
    Thread worker;
    /**
     * Cancelled and dropped by release.
     */
    Timer timer;

    /**
     * Mode starts at 0, so the first load releases no parser arrays, and reset puts currentLine at
     * -1.
     */
    public LyricsPanel() {
        new NetworkFetcher();

        if (Config.fileApiSupported) {
            this.storage = new FileControl();
        }

        this.currentPath = null;
        this.mode = 0;
        this.ready = false;
        this.displaying = false;
        this.reset();
    }

    /**
     * Puts the cursors before the first line; because seek only searches forward from currentLine
     * and currentWord, this is also how a jump back in time takes effect.
     */
    public final void reset() {
        this.currentLine = -1;
        this.currentWord = -1;
        this.position = 0L;
        this.lineDuration = 0L;
        this.wordDuration = 0L;
        this.scrollOffset = 0;
        this.wordScrollOffset = 0;
        this.highlightWidth = 0;
        this.highlightRow = 0;
        this.pendingScroll = 0;
        this.scrollCounter = 0;
    }

    /**
     * Turning display on also calls reset, so the next seek searches from the start of the lyrics.
     */
    public final void setDisplaying(boolean displaying) {
        this.displaying = displaying;
        if (this.displaying) {
            this.reset();
        }

    }

    /**
     * Draws the current line centred vertically with up to (visibleLines - 1) / 2 neighbouring
     * lines above and below, inside a clip set to the panel rectangle and restored before
     * returning; with visibleLines 5, two lines appear on each side. It reads only state that seek
     * updates, so seek must run for the picture to follow playback.
     */
    public final void paint(int x, int y, int width, int height, int visibleLines, Graphics graphics, int highlightColor, int normalColor) {
        if (this.ready && this.displaying) {
            switch (this.mode) {
                // LRC: one string per line, split into rows by the lengths stored at load time.
                case 1: {
                    int clipX = graphics.getClipX();
                    int clipY = graphics.getClipY();
                    int clipWidth = graphics.getClipWidth();
                    int clipHeight = graphics.getClipHeight();
                    graphics.setClip(x, y, width, height);
                    if (LrcParser.lines.length > 0) {
                        int centerY = y + (height >> 1);
                        int centerX = x + (width >> 1);
                        int rowY = 0;
                        graphics.setFont(this.lyricFont);
                        if (this.currentLine >= 0) {
                            graphics.setColor(highlightColor);
                        } else {
                            graphics.setColor(normalColor);
                        }

                        String text = LrcParser.lines[Math.max(0, this.currentLine)];
                        if (style == STYLE_FIXED) {
                            // single line, scrolled horizontally when wider than the panel
                            int overflow = this.measurer.stringWidth(text) - width;
                            // A line that fits is centred: text 80 pixels wide in a 100-pixel
                            // panel gives overflow -20 and is drawn at x + 10.
                            if (overflow <= 0) {
                                graphics.drawString(text, x + (-overflow >> 1), y, Graphics.TOP | Graphics.LEFT);
                                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                                break;
                            }

                            // Marquee: the text holds for 10 frames, moves left one pixel per
                            // paint, holds at x - overflow, then the counter restarts; with
                            // overflow 30, frames 1 to 10 draw at x, frame 39 at x - 29, frames 40
                            // to 51 at x - 30, and frame 51 resets the counter.
                            this.lineScrollCount++;
                            if (this.lineScrollCount < overflow + 10) {
                                graphics.drawString(text, x - Math.max(0, this.lineScrollCount - 10), y, Graphics.TOP | Graphics.LEFT);
                            } else {
                                graphics.drawString(text, x - overflow, y, Graphics.TOP | Graphics.LEFT);
                            }

                            if (this.lineScrollCount <= overflow + 20) {
                                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                                break;
                            }

                            this.lineScrollCount = 0;
                        } else {
                            // Before the first line, the preview is pushed down one row.
                            if (this.currentLine < 0) {
                                this.scrollOffset = this.lineHeight;
                            }

                            int lineIndex = Math.max(0, this.currentLine);
                            int rows = LrcParser.wrapCounts[lineIndex];
                            // Rows use the BOTTOM anchor, so this puts the bottom of the current
                            // line's last row on the panel's vertical centre, pushed down by
                            // scrollOffset under style 0.
                            int top = centerY - (rows - 1) * this.lineHeight;
                            for (int row = 0; row < rows; row++) {
                                rowY = top + row * this.lineHeight + this.scrollOffset;
                                // Only style 0 applies the scroll offset; other styles keep the
                                // block fixed.
                                if (style != 0) {
                                    rowY = top + row * this.lineHeight;
                                }

                                // A row's start index is read from the previous row's entry in
                                // wrapLengths, and the end is capped at the text length so
                                // substring stays in range.
                                int start = row > 0 ? LrcParser.wrapLengths[lineIndex][row - 1] : 0;
                                int length = LrcParser.wrapLengths[lineIndex][row];
                                graphics.drawString(text.substring(start, Math.min(text.length(), start + length)), centerX, rowY, Graphics.HCENTER | Graphics.BOTTOM);
                            }

                            int half = (visibleLines - 1) / 2;
                            // lines before the current one
                            if (this.currentLine > 0) {
                                // Stepping back by the rows of both lines, then forward one row
                                // per drawn row, leaves each previous block directly above the one
                                // below it: a one-row current line at R and a two-row previous
                                // line put that line's rows at R - 2 * lineHeight and R -
                                // lineHeight.
                                int lineY = rowY;
                                int first = Math.max(0, lineIndex - half);
                                for (int line = lineIndex; line > first; line--) {
                                    lineY -= (LrcParser.wrapCounts[line - 1] + LrcParser.wrapCounts[line]) * this.lineHeight;
                                    String previous = LrcParser.lines[line - 1];
                                    int previousRows = LrcParser.wrapCounts[line - 1];
                                    for (int row = 0; row < previousRows; row++) {
                                        lineY += this.lineHeight;
                                        int start = row > 0 ? LrcParser.wrapLengths[line - 1][row - 1] : 0;
                                        int length = LrcParser.wrapLengths[line - 1][row];
                                        String part = previous.substring(start, Math.min(previous.length(), start + length));
                                        graphics.setColor(normalColor);
                                        graphics.drawString(part, centerX, lineY, Graphics.HCENTER | Graphics.BOTTOM);
                                    }
                                }
                            }

                            // lines after the current one
                            if (lineIndex + 1 < LrcParser.lines.length) {
                                // Following lines continue one lineHeight below the last row of
                                // the current line.
                                int lineY = rowY;
                                int last = Math.min(LrcParser.lines.length - 1, lineIndex + half);
                                for (int line = lineIndex; line < last; line++) {
                                    String next = LrcParser.lines[line + 1];
                                    int nextRows = LrcParser.wrapCounts[line + 1];
                                    for (int row = 0; row < nextRows; row++) {
                                        lineY += this.lineHeight;
                                        int start = row > 0 ? LrcParser.wrapLengths[line + 1][row - 1] : 0;
                                        int length = LrcParser.wrapLengths[line + 1][row];
                                        String part = next.substring(start, Math.min(next.length(), start + length));
                                        graphics.setColor(normalColor);
                                        graphics.drawString(part, centerX, lineY, Graphics.HCENTER | Graphics.BOTTOM);
                                    }
                                }
                            }
                        }
                    }
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    return;
                }
                // KRC: each line is a list of timed words grouped into rows by
                // KrcReader.segmentEnds, which holds the index of the last word of each row.
                case 2: {
                    int clipX = graphics.getClipX();
                    int clipY = graphics.getClipY();
                    int clipWidth = graphics.getClipWidth();
                    int clipHeight = graphics.getClipHeight();
                    graphics.setClip(x, y, width, height);
                    int rowY = 0;
                    int lineIndex = Math.max(0, this.currentLine);
                    switch (style) {
                        // Style 0 places the block so its last row ends on the vertical centre,
                        // pushed down by scrollOffset; before the first line the whole block
                        // starts at the centre.
                        case 0:
                            if (this.currentLine < 0) {
                                this.scrollOffset = this.lineHeight * KrcReader.segmentCounts[lineIndex];
                            }

                            rowY = y + (height >> 1) - KrcReader.segmentCounts[lineIndex] * this.lineHeight + this.scrollOffset;
                            break;
                        // Styles 1 and 2 keep one row above the centre and slide by
                        // wordScrollOffset, which seek shrinks 2 pixels per call after a line or
                        // row change.
                        case 1:
                        case 2:
                            if (this.currentLine < 0) {
                                this.wordScrollOffset = this.lineHeight;
                            }

                            rowY = y + (height >> 1) - this.lineHeight + this.wordScrollOffset;
                            break;
                        // Style 3 shifts the block up so the row holding the current word sits at
                        // the top of the panel.
                        case 3:
                            if (this.highlightRow > 0 && this.currentWord != 0) {
                                rowY = y - this.highlightRow * this.lineHeight;
                                break;
                            }

                            rowY = y;
                            break;
                        default:
                            break;
                    }

                    graphics.setFont(this.lyricFont);
                    int rows = KrcReader.segmentCounts[lineIndex];
                    for (int row = 0; row < rows; row++) {
                        // A row's words run from one past the previous row's last word up to and
                        // including this row's segmentEnds entry.
                        int end = KrcReader.segmentEnds[lineIndex][row] + 1;
                        // Centred horizontally with the row width computed at layout.
                        int rowX = x + (width - KrcReader.segmentWidths[lineIndex][row] >> 1);
                        int word = row == 0 ? 0 : KrcReader.segmentEnds[lineIndex][row - 1] + 1;
                        StringBuffer buffer = new StringBuffer();
                        String sung = "";
                        for (; word < end; word++) {
                            buffer.append(KrcReader.words[lineIndex][word]);
                            // sung collects the row's text up to and including the current word;
                            // it stays empty in rows that do not hold that word.
                            if (word == this.currentWord) {
                                sung = buffer.toString();
                            }
                        }

                        // Rows from highlightRow on are drawn plain first, then the sung prefix is
                        // overdrawn in the highlight colour through a clip narrowed by
                        // highlightWidth; an empty prefix draws nothing.
                        if (row >= this.highlightRow) {
                            graphics.setColor(normalColor);
                            graphics.drawString(buffer.toString(), rowX, rowY, Graphics.TOP | Graphics.LEFT);
                            graphics.setColor(highlightColor);
                            // the sung part is clipped to the progress of the current word
                            graphics.clipRect(rowX, rowY, this.measurer.stringWidth(sung) - this.highlightWidth, this.lineHeight);
                            graphics.drawString(sung, rowX, rowY, Graphics.TOP | Graphics.LEFT);
                            // clipRect only narrows the clip, so it is reset to the panel
                            // rectangle before the next row.
                            graphics.setClip(x, y, width, height);
                        } else {
                            graphics.setColor(highlightColor);
                            graphics.drawString(buffer.toString(), rowX, rowY, Graphics.TOP | Graphics.LEFT);
                        }

                        rowY += this.lineHeight;
                    }

                    // Neighbouring KRC lines use the TOP anchor; stepping back by both lines' row
                    // counts leaves each previous block ending one row above the block below it.
                    int half = (visibleLines - 1) / 2;
                    graphics.setColor(normalColor);
                    if (this.currentLine > 0) {
                        int line = this.currentLine;
                        int lineY = rowY;
                        int first = Math.max(0, this.currentLine - half);
                        for (; line > first; line--) {
                            lineY -= (KrcReader.segmentCounts[line - 1] + KrcReader.segmentCounts[line]) * this.lineHeight;
                            int previousRows = KrcReader.segmentCounts[line - 1];
                            for (int row = 0; row < previousRows; row++) {
                                int start = row == 0 ? 0 : KrcReader.segmentEnds[line - 1][row - 1] + 1;
                                int stop = KrcReader.segmentEnds[line - 1][row] + 1;
                                int rowX = x + (width - KrcReader.segmentWidths[line - 1][row] >> 1);
                                StringBuffer buffer = new StringBuffer();
                                for (int word = start; word < stop; word++) {
                                    buffer.append(KrcReader.words[line - 1][word]);
                                }

                                graphics.drawString(buffer.toString(), rowX, lineY, Graphics.TOP | Graphics.LEFT);
                                lineY += this.lineHeight;
                            }
                        }
                    }

                    graphics.setColor(normalColor);
                    // Following lines continue one row below the current block.
                    if (lineIndex + 1 < KrcReader.words.length) {
                        int lineY = rowY;
                        int last = Math.min(KrcReader.words.length - 1, lineIndex + half);
                        for (int line = lineIndex; line < last; line++) {
                            int nextRows = KrcReader.segmentCounts[line + 1];
                            for (int row = 0; row < nextRows; row++) {
                                int start = row == 0 ? 0 : KrcReader.segmentEnds[line + 1][row - 1] + 1;
                                int stop = KrcReader.segmentEnds[line + 1][row] + 1;
                                int rowX = x + (width - KrcReader.segmentWidths[line + 1][row] >> 1);
                                StringBuffer buffer = new StringBuffer();
                                for (int word = start; word < stop; word++) {
                                    buffer.append(KrcReader.words[line + 1][word]);
                                }

                                graphics.drawString(buffer.toString(), rowX, lineY, Graphics.TOP | Graphics.LEFT);
                                lineY += this.lineHeight;
                            }
                        }
                    }

                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    break;
                }
                default:
                    break;
            }
            return;
        }

    }

    /**
     * Converts the playback time, moves the line and word cursors forward to the entries whose
     * time range contains it, and recomputes the scroll and highlight offsets that paint reads.
     * Searches start at the current cursors, so earlier times are ignored until reset.
     */
    public final void seek(long time) {
        if (this.ready && this.displaying) {
            this.position = AppUtils.millisToSeconds(time);
            switch (this.mode) {
                case 1: {
                    long now = this.position;
                    int count = LrcParser.lines.length;

                    // After reset the search starts at -1, whose range runs from 0 to the first
                    // timestamp; the last line's range is open-ended, and the current line never
                    // counts as a match.
                    for (int line = this.currentLine; line < count; line++) {
                        long start = line < 0 ? 0L : LrcParser.times[line];
                        long end = line == count - 1 ? Long.MAX_VALUE : LrcParser.times[line + 1];
                        if (now >= start && now < end && this.currentLine != line) {
                            this.lineDuration = end - start;
                            this.currentLine = line;
                            // A new line restarts the marquee.
                            this.lineScrollCount = 0;
                            break;
                        }
                    }

                    if (this.currentLine >= 0) {
                        // While a next timestamp exists, style 0 slides by the share of the line
                        // still to go: 2 rows of 20 pixels, a gap of 4000 and 1000 left give 1000
                        // * 40 / 4000 = 10 pixels.
                        if (this.lineDuration > 0L && this.currentLine + 1 < count) {
                            long next = LrcParser.times[this.currentLine + 1];
                            if (style == 0) {
                                this.scrollOffset = (int) ((next - now) * LrcParser.wrapCounts[this.currentLine] * this.lineHeight / this.lineDuration);
                            } else {
                                this.scrollOffset = LrcParser.wrapCounts[this.currentLine] * this.lineHeight;
                            }

                            // Loaded with the full block height for the countdown used once no
                            // next timestamp exists.
                            this.scrollCounter = LrcParser.wrapCounts[this.currentLine] * this.lineHeight;
                            break;
                        }

                        // On the last line the offset counts down one pixel per seek call.
                        if (this.scrollCounter > 0) {
                            this.scrollOffset = this.scrollCounter--;
                        }
                    }

                    return;
                }
                case 2: {
                    long now = this.position;
                    // Advances the slide started by a line or row change by 2 pixels per call.
                    if (this.currentLine >= 0 && this.pendingScroll > 0) {
                        this.pendingScroll -= 2;
                        this.wordScrollOffset -= 2;
                    }

                    if (this.currentLine < KrcReader.words.length) {
                        long currentEnd = this.currentLine > 0
                                ? KrcReader.wordTimes[this.currentLine][KrcReader.words[this.currentLine].length] + KrcReader.lineTimes[this.currentLine]
                                : 0L;

                        int line = this.currentLine;
                        while (line < KrcReader.words.length) {
                            long start = line < 0 ? 0L : KrcReader.lineTimes[line];
                            // Reads lineTimes[line + 1] even for the last line, so lineTimes must
                            // hold one more entry than words has lines.
                            long end = KrcReader.lineTimes[line + 1];
                            if (now < start || now >= end || now < currentEnd || this.currentLine == line) {
                                line++;
                                continue;
                            }

                            // A new line resets the word cursor and highlighted row and starts a
                            // one-row slide.
                            this.lineDuration = end - start;
                            this.currentLine = line;
                            this.highlightRow = 0;
                            this.currentWord = 0;
                            this.wordScrollOffset = this.lineHeight;
                            this.pendingScroll = this.lineHeight;
                            break;
                        }

                        // Once the time passes the end of the final line's last word, the cursor
                        // is pinned to that line with the word cursor back at 0.
                        int lastLine = KrcReader.words.length - 1;
                        if (this.currentLine > 0 && now >= KrcReader.wordTimes[lastLine][KrcReader.words[lastLine].length] + KrcReader.lineTimes[lastLine]) {
                            this.currentLine = lastLine;
                            this.currentWord = 0;
                        }
                    }

                    if (this.currentLine >= 0) {
                        // Styles other than 0 and STYLE_FIXED use the full block height; those two
                        // slide with the share of the line still to go and clamp at 0 once the
                        // next line's start has passed.
                        if (this.lineDuration > 0L && this.currentLine < KrcReader.words.length) {
                            long next = KrcReader.lineTimes[this.currentLine + 1];
                            if (style != 0 && style != STYLE_FIXED) {
                                this.scrollOffset = KrcReader.segmentCounts[this.currentLine] * this.lineHeight;
                            } else if (next < now) {
                                this.scrollOffset = 0;
                            } else {
                                this.scrollOffset = (int) ((next - now) * KrcReader.segmentCounts[this.currentLine] * this.lineHeight / this.lineDuration);
                            }
                        } else {
                            this.scrollOffset = KrcReader.segmentCounts[this.currentLine] * this.lineHeight;
                        }
                    }

                    if (this.currentLine >= 0) {
                        long lineStart = KrcReader.lineTimes[this.currentLine];
                        int word = this.currentWord;

                        // Same forward search over words, with word -1 spanning from 0; word times
                        // are line-relative offsets added to lineStart.
                        while (word < KrcReader.words[this.currentLine].length) {
                            long start = word < 0 ? 0L : KrcReader.wordTimes[this.currentLine][word] + lineStart;
                            long end = KrcReader.wordTimes[this.currentLine][word + 1] + lineStart;
                            if (now < start || now >= end) {
                                word++;
                                continue;
                            }

                            // On a new word, highlightRow becomes the first row whose last word is
                            // at or beyond it; landing on a row's last word also restarts the
                            // one-row slide, snapping any slide still running to 0.
                            if (word != this.currentWord) {
                                int rows = KrcReader.segmentCounts[this.currentLine];
                                for (int row = 0; row < rows; row++) {
                                    if (word < KrcReader.segmentEnds[this.currentLine][row]) {
                                        this.highlightRow = row;
                                        break;
                                    }

                                    if (word == KrcReader.segmentEnds[this.currentLine][row]) {
                                        if (this.pendingScroll != 0) {
                                            this.wordScrollOffset = 0;
                                        }

                                        this.pendingScroll = this.lineHeight;
                                        this.highlightRow = row;
                                        break;
                                    }
                                }
                            }

                            this.wordDuration = end - start;
                            this.currentWord = word;
                            break;
                        }

                        // Past the last word the cursor stays on the final word.
                        if (word >= KrcReader.words[this.currentLine].length) {
                            this.currentWord = KrcReader.words[this.currentLine].length - 1;
                        }

                        // highlightWidth is the unsung share of the word's pixel width: a 40-pixel
                        // word lasting 400 with 300 left gives 300 * 40 / 400 = 30, so paint shows
                        // all but the last 30 pixels of the sung text. Style 2 measures with
                        // altFont, others with font.
                        if (this.wordDuration > 0L && this.currentWord < KrcReader.words[this.currentLine].length) {
                            long wordEnd = KrcReader.wordTimes[this.currentLine][this.currentWord + 1] + lineStart;
                            if (style == 2) {
                                this.highlightWidth = (int) ((wordEnd - now) * altFont.stringWidth(KrcReader.words[this.currentLine][this.currentWord]) / this.wordDuration);
                                break;
                            }

                            this.highlightWidth = (int) ((wordEnd - now) * font.stringWidth(KrcReader.words[this.currentLine][this.currentWord]) / this.wordDuration);
                            return;
                        }

                        // Without a word duration the highlight clip widens by one pixel per call.
                        --this.highlightWidth;
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        }
    }

    /**
     * Static, so it changes the drawing of every panel at once.
     */
    public static void setStyle(int value) {
        style = value;
    }

    /**
     * Frees the previous mode's arrays, parses the file chosen by its extension, precomputes row
     * layout at wrapWidth and marks the panel ready; a file that fails to load is deleted and a
     * tip is shown. Synchronized on this panel, so two loads on it do not interleave on the static
     * parser arrays.
     */
    public final synchronized void load(String path, int wrapWidth, int height) {
        // ready is cleared first so seek and paint skip the panel while the static arrays are
        // replaced.
        this.ready = false;
        this.currentPath = path;
        font = SkinResources.fonts[SkinResources.lyricsDefData[0]];
        altFont = SkinResources.fonts[SkinResources.lyricsDefData[1]];
        // The previous mode decides which parser's static arrays are released; entries are nulled
        // one by one before System.gc is requested.
        if (this.mode == MODE_LRC) {
            if (LrcParser.entries != null) {
                for (int index = 0; index < LrcParser.entries.length; ++index) {
                    LrcParser.entries[index] = null;
                }

                LrcParser.entries = null;
            }

            if (LrcParser.lines != null) {
                for (int index = 0; index < LrcParser.lines.length; ++index) {
                    LrcParser.lines[index] = null;
                }

                LrcParser.lines = null;
            }

            LrcParser.times = null;
            if (LrcParser.wrapLengths != null) {
                for (int index = 0; index < LrcParser.wrapLengths.length; ++index) {
                    LrcParser.wrapLengths[index] = null;
                }

                LrcParser.wrapLengths = null;
            }

            LrcParser.wrapCounts = null;
            System.gc();
        } else if (this.mode == MODE_KRC) {
            KrcReader.release();
        }

        this.lyricFont = font;
        if (this.measurer != null) {
            this.measurer.clear();
        } else {
            this.measurer = new FontWidthCache(this.lyricFont);
        }

        boolean loaded;
        // For LRC, each line is wrapped at wrapWidth on spaces, slashes and common ASCII or
        // full-width punctuation, keeping only the row count and each row's length.
        if (path.endsWith(".lrc")) {
            this.mode = MODE_LRC;
            if (loaded = LrcParser.loadFile(path)) {
                Font wrapFont = this.lyricFont;
                int maxWidth = wrapWidth;
                LrcParser.wrapLengths = new int[LrcParser.lines.length][];
                LrcParser.wrapCounts = new int[LrcParser.lines.length];
                int count = LrcParser.lines.length;

                for (int line = 0; line < count; ++line) {
                    Vector rows = AppUtils.wrapText(LrcParser.lines[line], wrapFont, maxWidth, " /,.!?，。！？");
                    LrcParser.wrapCounts[line] = rows.size();
                    LrcParser.wrapLengths[line] = new int[rows.size()];

                    int size = rows.size();
                    for (int row = 0; row < size; ++row) {
                        LrcParser.wrapLengths[line][row] = ((String) rows.elementAt(row)).length();
                    }

                    rows.removeAllElements();
                }
            }
        } else if (path.endsWith(".krc")) {
            this.mode = MODE_KRC;
            // loaded also requires KrcReader.layout to succeed at wrapWidth with the lyric font.
            if (loaded = KrcReader.load(path)) {
                loaded = KrcReader.layout(wrapWidth, this.lyricFont);
            }
        } else {
            // Any other extension leaves mode -1 and counts as a failed load, so the file is
            // deleted below.
            loaded = false;
            this.mode = -1;
            System.out.println("无适配的格式!!");
        }

        // Row height is the second skin font's height with a floor of 20 pixels; a 16-pixel font
        // still gives 20.
        if (20 < SkinResources.fontHeights[SkinResources.lyricsDefData[1]]) {
            this.lineHeight = SkinResources.fontHeights[SkinResources.lyricsDefData[1]];
        } else {
            this.lineHeight = 20;
        }

        // reset runs after layout so the cursors start before the first line of the new file.
        this.reset();
        if (loaded) {
            this.ready = true;
            this.displaying = true;
            return;
        }

        // A failed load deletes the file at currentPath.
        this.deleteLyricsFile();
        AppUtils.startTimedMessage(Config.tipTexts[18], 20);
    }

    /**
     * Clears ready and displaying and deletes the file at currentPath; when
     * Config.chineseNamesSupported is false the path first goes through AppUtils.buildEncodedPath.
     */
    public final void deleteLyricsFile() {
        if (this.currentPath != null) {
            this.ready = false;
            this.displaying = false;
            if (Config.chineseNamesSupported) {
                FileControl.deleteFile(this.currentPath);
                return;
            }

            String encodedPath = AppUtils.buildEncodedPath(this.currentPath, false);
            FileControl.deleteFile(encodedPath);
        }
    }

    /**
     * Looks for a local lyrics file unless action is 2 or 3, and falls through to a background
     * network fetch when none is found or those actions ask for one. Source 0 tries only .krc,
     * source 2 tries .krc then .lrc, and any other source tries only .lrc.
     */
    public final void fetchLyrics(Track track, long time, int source, int action) {
        if (track == null) {
            return;
        }

        if (action != 2 && action != 3) {
            boolean tryKrc = source == 0 || source == 2;

            while (true) {
                // Each candidate is first looked for beside the track with its extension replaced,
                // then in the lyrics folder under Config.rootDir.
                String path = AppUtils.replaceExtension(track.path, tryKrc ? "krc" : "lrc");
                if (!Config.chineseNamesSupported) {
                    path = AppUtils.buildEncodedPath(path, true);
                }

                if (!FileControl.fileExists(path)) {
                    System.out.println("目录" + path + "找不到歌词");
                    String fallback = AppUtils.replaceBaseName(AppUtils.replaceExtension(track.path, tryKrc ? "krc" : "lrc"), Config.rootDir + "KuGou/lyrics/");
                    if (!Config.chineseNamesSupported) {
                        fallback = AppUtils.buildEncodedPath(fallback, true);
                    }

                    if (!FileControl.fileExists(fallback)) {
                        System.out.println("目录" + fallback + "找不到歌词");
                        if (source == 2 && tryKrc) {
                            tryKrc = false;
                            continue;
                        }
                        break;
                    }

                    // Lyrics are laid out at the skin's wrap width from lyricsDefData[2].
                    this.load(fallback, SkinResources.lyricsDefData[2], 20);
                    return;
                }

                this.load(path, SkinResources.lyricsDefData[2], 20);
                return;
            }
        }

        // no local file found (or a fetch was requested): fetch in the background
        if (Config.updateRequired) {
            // A required update blocks network fetching; only the tip is shown.
            AppUtils.startTimedMessage(Config.tipTexts[11], 50);
            return;
        }

        // The task receives this panel, the source, track, action and time, and runs at maximum
        // thread priority.
        this.worker = new Thread(new LyricsFetchTask(this, source, track, action, time));
        if (this.worker != null) {
            this.worker.setPriority(Thread.MAX_PRIORITY);
            this.worker.start();
        }
    }

    /**
     * Stops lyric activity for the current track: clears the timed and lyrics messages, cancels
     * the timer, closes the fetcher's connection and resets Config.networkBusy. Style 2 keeps
     * ready and displaying, so paint and seek keep working.
     */
    public final void release() {
        AppUtils.resetTimedMessage();
        Config.lyricsMessage = "";
        if (style != 2) {
            this.ready = false;
            this.displaying = false;
        }

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.fetcher != null) {
            this.fetcher.closeConnection();
        }

        // Dropping the reference does not stop a running thread, but isIdle reports true
        // afterwards.
        if (this.worker != null) {
            this.worker = null;
        }

        Config.networkBusy = false;
    }

    /**
     * True when no worker was started, it has finished, or release dropped it.
     */
    public final boolean isIdle() {
        return this.worker != null && this.worker.isAlive() ? false : true;
    }

    public final boolean isActive() {
        return this.displaying;
    }

    static void log(String message) {
        System.out.println("Lyrics@" + message);
    }

    /**
     * Static accessor that lets another class reach a panel's private fetcher.
     */
    static NetworkFetcher getFetcher(LyricsPanel panel) {
        return panel.fetcher;
    }
}
