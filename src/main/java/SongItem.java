/*
 * Holds one list entry, an optional icon followed by optional text, measured once in the
 * constructor and drawn by paint, and also groups static helpers for song metadata. loadSongInfo
 * picks a tag reader by file extension and copies its fields into a Track; resolveInfo caches the
 * title and artist for display; getTitleAndArtist combines overrides, tags, cached values and a
 * file-name split into a title and artist pair. canWrite checks the file through a file
 * connection.
 */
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
    /**
     * Vertical offsets within the row; both stay 0 unless the item has both icon and text.
     */
    private int iconY,textY;
    int height;
    boolean highlighted;

    /**
     * Lays icon and text side by side and centres the shorter one in a row as tall as the taller:
     * for a 20-pixel icon and a 14-pixel font, height is 20, iconY 0 and textY 3; for a 10-pixel
     * icon and a 16-pixel font, iconY is 3 and textY 0.
     */
    public SongItem(ListPanel listPanel, String text, Image icon)
    {
        this.text = text;
        this.icon = icon;
        // The font is picked by index from the skin's popup layout table.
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

    /**
     * Draws from the given top-left corner; text starts right after the icon's width, so an item
     * without an icon draws its text at offsetX.
     */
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
    public static boolean loadSongInfo(Track track, boolean isReadId3Tag, boolean isListReady,
            boolean fullInfo, boolean street) {
        // A null track or path yields false before anything is read.
        if (!hasPath(track)) {
            return false;
        }

        boolean parsed;
        // Lower-cased, so "MP3" and "mp3" take the same branch; the extension must be non-null.
        String extension = track.extension.toLowerCase();
        if (extension.equals("mp3")) {
            Mp3Reader file = new Mp3Reader();

            parsed = file.parseFile(track.path, isReadId3Tag, 1,false);
            track.title = file.title;
            track.artist = file.artist;
            track.album = file.album;
            track.year = file.year;
            track.comment = file.comment;
            track.trackNumber = file.trackNumber;
            track.genre = file.genre;
            track.fileSize = file.fileLength;
            track.id3v2Size = file.id3v2Size;
            // Basic tags and size always come from the MP3 reader; these technical fields are
            // copied only when isReadId3Tag is set.
            if (isReadId3Tag) {
                track.copyright = file.copyright;
                track.original = file.original;

                track.formatVersion = file.versionName;
                track.sampleRate = file.sampleRate;
                track.channelMode = file.channelMode;
                track.bitrate = file.bitrate;
                track.isVbr = file.hasVbrTag;
            }
            track.hasId3v1Tag = file.hasId3v1;
        }
        else if (extension.equals("wma"))
        {
            {
                Id3v1Reader file = new Id3v1Reader();
                // ID3v1 fields are copied only if that parse succeeds.
                if(parsed = file.parseFile(track.path))
                {
                track.title = file.title;
                track.artist = file.artist;
                track.album = file.album;
                track.year = file.year;
                track.comment = file.comment;
                track.trackNumber = file.trackNumber;
                track.genre = file.genre;
                track.hasId3v1Tag = file.hasId3v1Tag;
                }
            }
            {
            // The ASF parse decides the return value; its tags fill the track only when no ID3v1
            // tag was found, while size and stream details always come from it.
            AsfParser file = new AsfParser();
            parsed = file.parseFile(track.path);

            if(!track.hasId3v1Tag) //如果不存在id3头
            {
                track.title = file.title;
                track.artist = file.artist;
                track.album = file.album;
                track.year = file.year;
                track.comment = file.comment;
                track.trackNumber = file.trackNumber;
                track.genre = file.genre;
            }
            track.fileSize	= file.fileSize;
            track.formatVersion   = file.sdkVersion;
            track.sampleRate    = file.sampleRate;
            track.channelMode     = file.channelMode;
            track.bitrate = file.bitrate;
            }
        }
        else if (extension.equals("wav"))
        {
            Id3v1Reader file = new Id3v1Reader();
            if(parsed = file.parseFile(track.path))
            {
             track.title = file.title;
             track.artist = file.artist;
             track.album = file.album;
             track.year = file.year;
             track.comment = file.comment;
             track.trackNumber = file.trackNumber;
             track.genre = file.genre;
              track.hasId3v1Tag = file.hasId3v1Tag;
            }

            // As with WMA, the WAV header read decides the return value, replacing the ID3v1
            // result.
            WavFileInfo wav = new WavFileInfo();
            parsed = wav.loadWavInfo(track.path);
            track.fileSize	= wav.fileSize;
            track.sampleRate    = wav.sampleRate;
            track.channelMode     = wav.channelMode;
            track.bitrate  = wav.bitrate;

        }
        else {
            // Any other extension relies on an ID3v1 read alone, and its fields are copied even
            // when the parse fails.
            Id3v1Reader file = new Id3v1Reader();
            parsed = file.parseFile(track.path);
            track.title = file.title;
            track.artist = file.artist;
            track.album = file.album;
            track.year = file.year;
            track.comment = file.comment;
            track.trackNumber = file.trackNumber;
            track.genre = file.genre;
            track.fileSize	= file.fileSize;
            track.hasId3v1Tag = file.hasId3v1Tag;
        }

        return parsed;
    }

    public static boolean resolveInfo(Track track) {

        //已经读取过则直接返回
        if (track.infoResolved) {
            return true;
        }

        Track tagged = new Track(track.path);
        if (loadSongInfo(tagged, false,
                false,true, false)) {
            track.displayTitle = tagged.title;
            // A non-null artistOverride wins over the tag artist.
            track.displayArtist = ((track.artistOverride != null)?track.artistOverride:tagged.artist);

            System.out.println(track.displayTitle +" - "+ track.displayArtist);

            track.infoResolved = true;
            return true;
        }
        else
            return false;
    }

    static boolean canWrite(Track track) {
        try {
            FileConnection fc = (FileConnection) Connector.open(AppUtils.toFileUri(track.path));
            // A missing file or any exception while opening counts as not writable.
            boolean writable = fc.exists() && fc.canWrite();
            fc.close();
            return writable;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean hasPath(Track track) {
        if (track == null || track.path == null ) {
            return false;
        }
        return true;
    }

    public static String[] getTitleAndArtist(Track track,boolean readTags)
    {
        String title,artist;
        title = track.titleOverride; //已经被设置过
        artist = track.artistOverride;
        System.out.println("#:"+title+","+artist);
        //no title found
        if(title==null || artist==null)
        {
            //load info
            if(!track.infoResolved && readTags) {
            // Fresh tags are read only when info is not yet resolved and readTags is set;
            // otherwise the cached display values are used. Either way both title and artist are
            // replaced, even if one override was set.
            Track tagged = new Track(track.path);
            loadSongInfo(tagged, false,
                    false,true, false);
                title = tagged.title;
                artist = tagged.artist;
            }
            else {
                title = track.displayTitle;
                artist = track.displayArtist;
            }
        }

        //no info found
        if ((title==null || title.length()==0)
            &&(artist==null || artist.length()==0)) {
            //根据文件名中的"-"等分隔符分析出两部分
            int pos = (artist = AppUtils.getFileNameWithoutExtension(track.path)).indexOf('-');
            if(pos==-1)
                pos = artist.indexOf('－');
            if(pos==-1)
                pos = artist.indexOf(' ');

            if(pos!=-1)
            {
              title = artist.substring(pos+1).trim();
              artist = artist.substring(0,pos).trim();
            }
            else
            {
              // With no separator the whole name becomes the title and the artist is empty.
              title = artist;
              artist = "";
            }
        }

        // The result never holds null, and the array is always title first, then artist.
        if(title==null)
            title = "";
        if(artist==null)
            artist = "";

        return new String[]{title,artist};
    }

}
