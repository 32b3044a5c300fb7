/*
 * Holds the tag and stream properties that subclass parsers fill in. Strings and the cover stay
 * null and numeric stream properties stay -1 until a parser finds them, so callers can tell an
 * unknown value from a real one.
 */
import javax.microedition.lcdui.Image;

public abstract class MediaInfo {
    public String artist;
    public String title;
    public String album;
    public Image coverImage;
    public String genre;
    public String year;
    public String composer;
    public String comment;
    public String trackNumber;
    public int channelCount;
    public int bitDepth;
    public String sdkVersion;
    public long duration;
    public boolean isVbr;
    public int bitrate;
    public int sampleRate;
    public String channelMode;
    public int frameCount;
    public boolean hasDrm;
    public boolean hasCrc;
    public boolean hasId3v1Tag;
    public long fileSize;
    public boolean isFlagged;
    public int blockAlign;

    /**
     * Subclasses call this before each parse; frameCount, isFlagged and blockAlign are not
     * touched, so they keep any value set earlier.
     */
    protected final void reset() {
        fileSize = 0L;
        duration = 0L;
        hasId3v1Tag = false;
        coverImage = null;
        channelCount = -1;
        bitDepth = -1;
        sdkVersion = null;
        isVbr = false;
        bitrate = -1;
        sampleRate = -1;
        channelMode = null;
        hasDrm = false;
        hasCrc = false;
        artist = null;
        title = null;
        album = null;
        genre = null;
        year = null;
        composer = null;
        comment = null;
        trackNumber = null;
    }
}
