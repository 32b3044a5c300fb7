/**
 * Holds one audio file's path-derived names, tag text, stream details and file facts such as size,
 * ID3v2 size and whether an ID3v1 tag is present. Id3v1Appender reads the tag fields, size and tag
 * flag from it. Equality depends on the path alone.
 */
public final class Track {
    String path;
    String fileName;
    String extension;
    String title;
    String titleOverride;
    String artist;
    String artistOverride;
    String album;
    String year;
    String comment;
    String trackNumber;
    String genre;
    int bitrate;
    int sampleRate;
    String channelMode;
    boolean copyright;
    boolean original;
    long duration;
    String formatVersion;
    long fileSize;
    long id3v2Size;
    boolean hasId3v1Tag;
    boolean isVbr;
    public boolean infoResolved = false;
    public String displayTitle;
    public String displayArtist;

    public Track(String path) {
        this.setPath(path);
    }

    public Track() {
    }

    /**
     * Clears the tag and stream fields so that nothing from a previous path lingers. The
     * overrides, sizes, tag flags and display fields keep their old values.
     */
    public final void setPath(String path) {
        this.path = path;
        this.fileName = AppUtils.getFileNameWithoutExtension(path);
        this.extension = AppUtils.getFileExtension(path);
        this.title = null;
        this.artist = null;
        this.album = null;
        this.year = null;
        this.comment = null;
        this.trackNumber = null;
        this.genre = null;
        this.bitrate = -1;
        this.sampleRate = -1;
        this.channelMode = null;
        this.duration = 0L;
    }

    public final boolean equals(Object o) {
        if (o instanceof Track) {
            return ((Track) o).path.equals(this.path);
        }
        return false;
    }

    /**
     * Falls back to the file name without its extension when no title has been read.
     */
    public final String toString() {
        if (this.title != null) {
            return this.title;
        }
        return this.fileName;
    }
}
