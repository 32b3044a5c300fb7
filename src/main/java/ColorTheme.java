import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

///
/// 图片加载与配色方案(8种颜色, 色相在HSL中偏移)
///
public final class ColorTheme {
    // 每种配色: {色相偏移(度), 亮度偏移, 饱和度倍数*3}; 第7种(deep)为原图, 不做偏移
    public static final float[][] hslAdjustments = new float[][] {
        {0.0f, 0.08f, 3.0f},    // blue
        {0.0f, 0.05f, 0.0f},    // gray
        {60.0f, 0.05f, 3.0f},   // purple
        {270.0f, 0.0f, 3.0f},   // green
        {180.0f, 0.1f, 3.0f},   // orange
        {150.0f, 0.0f, 3.0f},   // red
        {120.0f, 0.15f, 2.0f},  // pink
        {0.0f, 0.0f, 3.0f}      // deep
    };

    // 每种配色的主色(列表选中框等)
    public static final int[] palette = new int[] {
        0x1e78c8, 0x808080, 0x8040c0, 0x30a040, 0xf08020, 0xd02828, 0xf060a0, 0x204060
    };

    // 加载图片: "max/x", "imgs/x" 或 "/imgs/x", 扩展名为.png
    public static Image loadImage(String name) {
        // The leading slash makes the name resolve from the resource root. ".png" is always
        // appended, so names are passed without an extension.
        String path = name.startsWith("/") ? name : "/" + name;
        try {
            return Image.createImage(path + ".png");
        } catch (IOException e) {
            // A missing image returns null, and callers must check for it.
            System.out.println("图片加载失败: " + path);
            return null;
        }
    }

    // 加载图片的像素: data = ARGB, width = 宽, height = 高
    public static IntBuffer loadPixelBuffer(String name) {
        Image image = loadImage(name);
        if (image == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        // Holds one ARGB int per pixel, so memory grows with width times height.
        int[] data = new int[w * h];
        image.getRGB(data, 0, w, 0, 0, w, h);
        IntBuffer buffer = new IntBuffer();
        buffer.set(data, w, h);
        return buffer;
    }

    // 在HSL中偏移色相, 调整饱和度和亮度; 透明度不变
    public static int[] shiftHue(int[] argb, float hueShift, float saturation, float lightness) {
        // Works in place and returns the same array. hueShift is in degrees, saturation is a
        // multiplier and lightness is added. S and L are clamped to 0..1.
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            float r = ((c >> 16) & 0xff) / 255.0f;
            float g = ((c >> 8) & 0xff) / 255.0f;
            float b = (c & 0xff) / 255.0f;
            float max = Math.max(r, Math.max(g, b));
            float min = Math.min(r, Math.min(g, b));
            float l = (max + min) / 2.0f;
            float h = 0.0f;
            float s = 0.0f;
            if (max != min) {
                float d = max - min;
                s = l > 0.5f ? d / (2.0f - max - min) : d / (max + min);
                if (max == r) {
                    // Adding 6 when g < b keeps red-dominant hues in 0..6 before they are scaled
                    // to degrees.
                    h = (g - b) / d + (g < b ? 6.0f : 0.0f);
                } else if (max == g) {
                    h = (b - r) / d + 2.0f;
                } else {
                    h = (r - g) / d + 4.0f;
                }
                h *= 60.0f;
            }
            // Java's % keeps the sign, so a negative result is wrapped back into 0..360.
            h = (h + hueShift) % 360.0f;
            if (h < 0.0f) {
                h += 360.0f;
            }
            s = Math.min(1.0f, Math.max(0.0f, s * saturation));
            l = Math.min(1.0f, Math.max(0.0f, l + lightness));
            float q = l < 0.5f ? l * (1.0f + s) : l + s - l * s;
            float p = 2.0f * l - q;
            float hk = h / 360.0f;
            // Alpha is kept. For example, pure red 0xff0000 with hueShift 120 gives l 0.5, s 1, q
            // 1, p 0, and comes out as 0x00ff00.
            argb[i] = (c & 0xff000000) | (toRgb(p, q, hk + 1.0f / 3.0f) << 16) | (toRgb(p, q, hk) << 8) | toRgb(p, q, hk - 1.0f / 3.0f);
        }
        return argb;
    }

    /**
     * t is wrapped once into 0..1. The result is rounded and clamped to 0..255.
     */
    private static int toRgb(float p, float q, float t) {
        if (t < 0.0f) {
            t += 1.0f;
        }
        if (t > 1.0f) {
            t -= 1.0f;
        }
        float v;
        if (t < 1.0f / 6.0f) {
            v = p + (q - p) * 6.0f * t;
        } else if (t < 0.5f) {
            v = q;
        } else if (t < 2.0f / 3.0f) {
            v = p + (q - p) * (2.0f / 3.0f - t) * 6.0f;
        } else {
            v = p;
        }
        return Math.min(255, Math.max(0, (int) (v * 255.0f + 0.5f)));
    }

    // 把像素拉伸为 w*h 的图片, 四边 border 个像素不拉伸
    public static Image stretchImage(IntBuffer src, int w, int h, int border) {
        // Nearest-pixel sampling. src.data must hold srcW*srcH pixels.
        int srcW = src.width;
        int srcH = src.height;
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            int sy = scaleIndex(y, h, srcH, border);
            for (int x = 0; x < w; x++) {
                out[y * w + x] = src.data[sy * srcW + scaleIndex(x, w, srcW, border)];
            }
        }
        return Image.createRGBImage(out, w, h, true);
    }

    /**
     * Border pixels at both ends are copied 1:1 and the middle is scaled. If either size is at
     * most twice the border, plain proportional scaling is used instead. Example: size 20, srcSize
     * 10, border 2 gives i=1→1, i=10→5, i=19→9.
     */
    private static int scaleIndex(int i, int size, int srcSize, int border) {
        if (size <= border << 1 || srcSize <= border << 1) {
            return Math.min(srcSize - 1, i * srcSize / size);
        }
        if (i < border) {
            return i;
        }
        if (i >= size - border) {
            return srcSize - (size - i);
        }
        return border + (i - border) * (srcSize - (border << 1)) / (size - (border << 1));
    }

    // 应用配色: 重新加载皮肤像素并偏移色相, 生成背景遮罩
    public static void applyTheme(int theme) {
        // Pixels are reloaded first because shiftHue works in place. Without the reload, a new
        // theme would stack on the previous one.
        SkinResources.loadSkinBuffers(Config.skinName);
        // theme must be 0..7 to index both tables. Theme 7 keeps the skin colours.
        if (theme != 7) {
            IntBuffer[] buffers = new IntBuffer[] {
                SkinResources.statusBarBg, SkinResources.bottomBarBg, SkinResources.menuBg, SkinResources.pointer,
                SkinResources.checkboxes[0], SkinResources.checkboxes[1], SkinResources.infoBg,
                SkinResources.volumeBarBg, SkinResources.playBarBg, SkinResources.listBarBg
            };
            for (int i = 0; i < buffers.length; i++) {
                if (buffers[i] != null) {
                    // The saturation column is stored times 3. For example, 3.0 gives multiplier
                    // 1.0, 2.0 gives about 0.67, and 0.0 gives grey.
                    buffers[i].set(shiftHue(buffers[i].data, hslAdjustments[theme][0], hslAdjustments[theme][2] / 3.0f, hslAdjustments[theme][1]), buffers[i].width, buffers[i].height);
                }
            }
        }
        // 背景遮罩: 半透明的主色小块, 平铺在 mask 区域
        int[] tile = new int[16 * 16];
        for (int i = 0; i < tile.length; i++) {
            // Palette values fit in 24 bits, so the OR keeps alpha 0x60 intact.
            tile[i] = 0x60000000 | palette[theme];
        }
        Config.tileImage = Image.createRGBImage(tile, 16, 16, true);
        Config.tileWidth = 16;
        Config.tileHeight = 16;
        Config.backgroundDirty = true;
    }

    // 从(x, y)起向右下平铺图片(每块 w*h, 按 anchor 画; valign 调用处都为 TOP), 只画在裁剪区内
    public static void drawTiledImage(Graphics g, Image image, int x, int y, int w, int h, int valign, int anchor, int clipX, int clipY, int clipW, int clipH) {
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        // clipRect intersects with the current clip, so drawing stays inside both areas. The
        // caller's clip is restored at the end.
        g.clipRect(clipX, clipY, clipW, clipH);
        // Tiles start at (x, y) and stop past the clip's right and bottom edges. w and h must be
        // positive or the loops never end. valign is not used.
        for (int ty = y; ty < clipY + clipH; ty += h) {
            for (int tx = x; tx < clipX + clipW; tx += w) {
                g.drawImage(image, tx, ty, anchor);
            }
        }
        g.setClip(oldX, oldY, oldW, oldH);
    }
}
