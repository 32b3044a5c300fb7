import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 对话框：标题、自动换行的消息（可上下滚动）、左右软键的选项文字
public final class Dialog {
    String title;
    private String message;
    String positiveCommand; // 左软键（确定），为 null 时不显示
    String negativeCommand; // 右软键（取消），为 null 时不显示
    private Font font;
    private Vector lines; // 换行后的消息
    private int wrapWidth;
    private int firstLine; // 滚动位置
    private int visibleLines;

    public Dialog(String title, String message, String posLabel, String negLabel, int fontIndex) {
        this.title = title;
        this.message = message;
        this.positiveCommand = posLabel;
        this.negativeCommand = negLabel;
        this.font = SkinResources.fonts[fontIndex];
        this.firstLine = 0;
    }

    // 消息文本：MainCanvas 以此区分是哪个对话框
    public final String toString() {
        return this.message;
    }

    // 在 info_bg 框 (x, y, width, height) 内绘制；mode 未使用
    public final void paint(Graphics g, int x, int y, int width, int height, int mode) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int lineHeight = this.font.getHeight();
        // Everything is clipped to the box, and the caller's clip is restored at the end.
        g.setClip(x, y, width, height);
        AppUtils.drawPixels(SkinResources.infoBg, x, y, g);
        g.setFont(this.font);
        // 标题
        g.setColor(SkinResources.messageBoxData[1]);
        if (this.title != null) {
            g.drawString(this.title, x + (width >> 1), y + 4, Graphics.HCENTER | Graphics.TOP);
        }
        // 选项
        if (this.positiveCommand != null) {
            g.drawString(this.positiveCommand, x + 6, y + height - 4, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (this.negativeCommand != null) {
            g.drawString(this.negativeCommand, x + width - 6, y + height - 4, Graphics.RIGHT | Graphics.BOTTOM);
        }
        // 消息
        if (this.lines == null || this.wrapWidth != width) {
            this.wrapWidth = width;
            this.lines = AppUtils.wrapText(this.message == null ? "" : this.message, this.font, width - 12, " /,.!?，。！？");
        }
        int textTop = y + lineHeight + 8;
        // Title and soft key rows are excluded: two line heights plus 14 px. For example, height
        // 120 with line height 16 leaves 74 px, which is 4 lines.
        int textHeight = height - (lineHeight << 1) - 14;
        // At least one line is visible even in a tiny box.
        this.visibleLines = Math.max(1, textHeight / lineHeight);
        int count = Math.min(this.visibleLines, this.lines.size() - this.firstLine);
        int textY = textTop;
        // Messages shorter than the area are centred vertically.
        if (count < this.visibleLines) {
            textY += (textHeight - count * lineHeight) >> 1;
        }
        g.setClip(x, textTop, width, textHeight);
        g.setColor(SkinResources.messageBoxData[2]);
        for (int i = this.firstLine; i < this.firstLine + count; i++) {
            g.drawString(((String) this.lines.elementAt(i)).trim(), x + (width >> 1), textY, Graphics.HCENTER | Graphics.TOP);
            textY += lineHeight;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void scrollUp() {
        if (this.firstLine > 0) {
            this.firstLine--;
            Config.repaintAll = true;
        }
    }

    public final void scrollDown() {
        // visibleLines comes from the last paint. Before the first paint lines is null and nothing
        // scrolls. Scrolling stops once the last line is visible.
        if (this.lines != null && this.firstLine + this.visibleLines < this.lines.size()) {
            this.firstLine++;
            Config.repaintAll = true;
        }
    }
}
