import javax.microedition.lcdui.Image;

/**
 * 显示项目类
 * 表示界面上显示的一个项目
 * 包含标题、艺术家、图标及相关命令
 */
public final class DisplayItem
{
	// 显示标题
	String title;
	
	// 艺术家/备注信息
	String artist;
	
	// 项目图标
	Image icon;
	
	// 左命令
	ImageTextItem leftCommand;
	
	// 右命令
	ImageTextItem rightCommand;
	
	// 中命令/选择命令
	ImageTextItem middleCommand;
	
	// 额外命令
	ImageTextItem extraCommand;
	
	// 键：路径或链接（未指定时与标题相同）
	String fallbackTitle;

    public String description;
    public String link;
    public int kind;

    public DisplayItem(SongInfo song)
    {
        this.description = "";
        this.link = "";
        this.kind = 0;
        this.description = song.artist;
        this.title = song.title;
        this.link = song.album;
        this.kind = song.duration;
        this.fallbackTitle = song.genre;
    }

    /**
     * 构造函数 - 仅包含标题
     * 
     * @param title 要显示的标题
     * @param artist 未使用
     */
	public DisplayItem(String fallbackTitle, String title)
	{
		this(fallbackTitle, null, null, null, null, null, null, null);
	}

	public DisplayItem(String fallbackTitle, String title, String album)
	{
		this(fallbackTitle, title, album, null, null, null, null, null);
	}

	public DisplayItem(String fallbackTitle, String title, String album, Image icon, ImageTextItem leftCommand, ImageTextItem rightCommand, ImageTextItem middleCommand, ImageTextItem extraCommand)
	{
        this.description = "";
        this.link = "";
        this.kind = 0;
        this.title = fallbackTitle;
        this.artist = title;
        if(album == null)
            this.fallbackTitle = fallbackTitle;
        else
            this.fallbackTitle = album;
        this.icon = icon;
        this.leftCommand = leftCommand;
        this.rightCommand = rightCommand;
        this.middleCommand = middleCommand;
        this.extraCommand = extraCommand;
	}
}
