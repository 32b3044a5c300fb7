/*
 * Holds one row of a list screen: a title, an optional note, an icon, up to four commands and a
 * key, which is the row's lookup value and falls back to the title. Song rows are built straight
 * from a SongInfo and fill id, songArtist and kind instead of artist.
 */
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
	String key;

    public String id;
    public String songArtist;
    public int kind;

    /**
     * Copies the song's name, artist, dir and url into title, songArtist, kind and key; artist,
     * icon and all commands stay null.
     */
    public DisplayItem(SongInfo song)
    {
        this.id = "";
        this.songArtist = "";
        this.kind = 0;
        this.id = song.id;
        this.title = song.name;
        this.songArtist = song.artist;
        this.kind = song.dir;
        this.key = song.url;
    }

    /**
     * 构造函数 - 仅包含标题
     * 
     * @param title 要显示的标题
     * @param artist 未使用
     */
	public DisplayItem(String title, String artist)
	{
		// The artist argument is dropped, so DisplayItem("A", "B") ends up with a null artist and
		// key "A".
		this(title, null, null, null, null, null, null, null);
	}

	public DisplayItem(String title, String artist, String key)
	{
		this(title, artist, key, null, null, null, null, null);
	}

	public DisplayItem(String title, String artist, String key, Image icon, ImageTextItem leftCommand, ImageTextItem rightCommand, ImageTextItem middleCommand, ImageTextItem extraCommand)
	{
        this.id = "";
        this.songArtist = "";
        this.kind = 0;
        this.title = title;
        this.artist = artist;
        if(key == null)
            this.key = title;
        else
            this.key = key;
        this.icon = icon;
        this.leftCommand = leftCommand;
        this.rightCommand = rightCommand;
        this.middleCommand = middleCommand;
        this.extraCommand = extraCommand;
	}
}
