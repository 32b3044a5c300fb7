import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 列表行中的小图标项（返回、上一页/下一页、目录层级）
 */
public final class ImageTextItem
{
	// 图标
	Image image;
	
	// 图标宽度
	int width;
	
	// 图标高度
	int height;

	public ImageTextItem(Image image)
	{
		this.image = image;
		// A null image leaves width and height at 0, and draw then paints nothing.
		if (image != null)
		{
			this.width = image.getWidth();
			this.height = image.getHeight();
		}
	}

	public final void draw(Graphics g, int x, int y)
	{
		if (this.image != null)
			g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
