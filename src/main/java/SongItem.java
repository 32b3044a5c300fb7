import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SongItem
{
    String text;
    Font font;
    int color;
    private int totalWidth;
    private Image icon;
    private int iconY,textY;
    int height;
    boolean highlighted;

    public SongItem(ListPanel listPanel, String text, Image icon)
    {
        this.text = text;
        this.icon = icon;
        this.font = SkinResources.fonts[SkinResources.popupLayout[0]];
        color = 0;
        highlighted = false;
        totalWidth = 0;
        height     = 0;
        if(icon != null)
        {
            totalWidth += icon.getWidth();
            height = icon.getHeight();
            if(text != null)
            {
                iconY = (height > font.getHeight())?
                        0:Math.abs(font.getHeight() - height) / 2;
            }
        }

        if(text != null)
        {
            totalWidth += font.stringWidth(text);
            height = Math.max(font.getHeight() , height);
            if(icon != null) {
                textY = (font.getHeight() > height)?
                      0:Math.abs(font.getHeight() - height) / 2;
            }
        }
    }

    public final void paint(int offsetX, int offsetY, Graphics g) {
        if(icon != null) {
            g.drawImage(icon, offsetX, offsetY + iconY, Graphics.TOP | Graphics.LEFT);
            offsetX += icon.getWidth();
        }

        if (text != null) {
            g.setFont(font);
            g.setColor(color);

           g.drawString(text, offsetX, offsetY + textY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public SongItem(){}

    /**
     * 通近文件对象是获取音乐的信息
     */
    public static boolean loadSongInfo(Track music, boolean isReadId3Tag, boolean isListReady,
            boolean fullInfo, boolean street) {
        if (!hasPath(music)) {
            return false;
        }

        boolean flag;
        String display = music.extension.toLowerCase();
        if (display.equals("mp3")) {
            Mp3Reader file = new Mp3Reader();

            flag = file.parseFile(music.path, isReadId3Tag, 1,false);
            music.title = file.title;
            music.artist = file.artist;
            music.album = file.album;
            music.year = file.year;
            music.comment = file.comment;
            music.trackNumber = file.trackNumber;
            music.genre = file.genre;
            music.fileSize = file.fileLength;
            music.id3v2Size = file.id3Size;
            if (isReadId3Tag) {
                music.copyright = file.copyright;
                music.original = file.original;

                music.formatVersion = file.versionName;
                music.sampleRate = file.sampleRate;
                music.channelMode = file.channelMode;
                music.bitrate = file.bitrate;
                music.isVbr = file.hasVbrTag;
            }
            music.hasId3v1Tag = file.valid;
        }
        else if (display.equals("wma"))
        {
            {
                Id3v1Reader file = new Id3v1Reader();
                if(flag = file.parseFile(music.path))
                {
                music.title = file.title;
                music.artist = file.artist;
                music.album = file.album;
                music.year = file.year;
                music.comment = file.comment;
                music.trackNumber = file.trackNumber;
                music.genre = file.genre;
                music.hasId3v1Tag = file.hasId3v1Tag;
                }
            }
            {
            AsfParser file = new AsfParser();
            flag = file.parseFile(music.path);

            if(!music.hasId3v1Tag) //如果不存在id3头
            {
                music.title = file.title;
                music.artist = file.artist;
                music.album = file.album;
                music.year = file.year;
                music.comment = file.comment;
                music.trackNumber = file.trackNumber;
                music.genre = file.genre;
            }
            music.fileSize	= file.fileSize;
            music.formatVersion   = file.sdkVersion;
            music.sampleRate    = file.sampleRate;
            music.channelMode     = file.channelMode;
            music.bitrate = file.bitrate;
            }
        }
        else if (display.equals("wav"))
        {
            Id3v1Reader file = new Id3v1Reader();
            if(flag = file.parseFile(music.path))
            {
             music.title = file.title;
             music.artist = file.artist;
             music.album = file.album;
             music.year = file.year;
             music.comment = file.comment;
             music.trackNumber = file.trackNumber;
             music.genre = file.genre;
              music.hasId3v1Tag = file.hasId3v1Tag;
            }

            WavFileInfo wav = new WavFileInfo();
            flag = wav.loadWavInfo(music.path);
            music.fileSize	= wav.fileSize;
            music.sampleRate    = wav.sampleRate;
            music.channelMode     = wav.channelMode;
            music.bitrate  = wav.bitrate;

        }
        else {
            Id3v1Reader file = new Id3v1Reader();
            flag = file.parseFile(music.path);
            music.title = file.title;
            music.artist = file.artist;
            music.album = file.album;
            music.year = file.year;
            music.comment = file.comment;
            music.trackNumber = file.trackNumber;
            music.genre = file.genre;
            music.fileSize	= file.fileSize;
            music.hasId3v1Tag = file.hasId3v1Tag;
        }

        return flag;
    }

    public static boolean resolveInfo(Track music) {

        //已经读取过则直接返回
        if (music.infoResolved) {
            return true;
        }

        Track dispMusic = new Track(music.path);
        if (loadSongInfo(dispMusic, false,
                false,true, false)) {
            music.displayTitle = dispMusic.title;
            music.displayArtist = ((music.artistOverride != null)?music.artistOverride:dispMusic.artist);

            System.out.println(music.displayTitle +" - "+ music.displayArtist);

            music.infoResolved = true;
            return true;
        }
        else
            return false;
    }

    static boolean canWrite(Track music) {
        try {
            FileConnection fc = (FileConnection) Connector.open(AppUtils.toFileUri(music.path));
            boolean writable = fc.exists() && fc.canWrite();
            fc.close();
            return writable;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean hasPath(Track object) {
        if (object == null || object.path == null ) {
            return false;
        }
        return true;
    }

    public static String[] splitArtistTitle(Track music,boolean forcegetinfo)
    {
        String artist,title;
        artist = music.titleOverride; //已经被设置过
        title = music.artistOverride;
        System.out.println("#:"+artist+","+title);
        //no title found
        if(artist==null || title==null)
        {
            //load info
            if(!music.infoResolved && forcegetinfo) {
            Track dispMusic = new Track(music.path);
            loadSongInfo(dispMusic, false,
                    false,true, false);
                artist = dispMusic.title;
                title = dispMusic.artist;
            }
            else {
                artist = music.displayTitle;
                title = music.displayArtist;
            }
        }

        //no info found
        if ((artist==null || artist.length()==0)
            &&(title==null || title.length()==0)) {
            //根据文件名中的"-"等分隔符分析出两部分
            int pos = (title = AppUtils.getFileNameWithoutExtension(music.path)).indexOf('-');
            if(pos==-1)
                pos = title.indexOf('－');
            if(pos==-1)
                pos = title.indexOf(' ');

            if(pos!=-1)
            {
              artist = title.substring(pos+1).trim();
              title = title.substring(0,pos).trim();
            }
            else
            {
              artist = title;
              title = "";
            }
        }

        if(artist==null)
            artist = "";
        if(title==null)
            title = "";

        return new String[]{artist,title};
    }

}
