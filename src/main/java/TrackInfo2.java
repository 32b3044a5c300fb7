public final class TrackInfo2 {
    String path;
    String fileName;
    String folder;
    String title;
    String extraText;
    String artist;
    String unusedText;
    String album;
    String year;
    String comment;
    String trackNumber;
    String genre;
    int startIndex;
    int endIndex;
    String rawText;
    boolean dirty;
    boolean selected;
    long offset;
    String sourceUrl;
    long fileSize;
    long endOffset;
    boolean hasFooter;
    boolean loaded;
    public boolean visible = false;
    public String displayName;
    public String displayText;

    public TrackInfo2(String path) {
        this.setPath(path);
    }

    public TrackInfo2() {
    }

    public final void setPath(String path) {
        this.path = path;
        this.fileName = AppUtils.getFileNameWithoutExtension(path);
        this.folder = AppUtils.getFileExtension(path);
        this.title = null;
        this.artist = null;
        this.album = null;
        this.year = null;
        this.comment = null;
        this.trackNumber = null;
        this.genre = null;
        this.startIndex = -1;
        this.endIndex = -1;
        this.rawText = null;
        this.offset = 0L;
    }

    public final boolean equals(Object o) {
        if (o instanceof TrackInfo2) {
            return ((TrackInfo2) o).path.equals(this.path);
        }
        return false;
    }

    public final String toString() {
        if (this.title != null) {
            return this.title;
        }
        return this.fileName;
    }
}
