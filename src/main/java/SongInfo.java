public final class SongInfo {
    public String artist;
    public String title;
    public String album;
    public int duration;
    public String genre;

    public SongInfo() {
        artist = "";
        title = "";
        album = "";
        duration = 0;
        genre = "";
    }

    public SongInfo(String title) {
        artist = "";
        this.title = "";
        album = "";
        duration = 0;
        genre = "";
        this.title = title;
        genre = null;
    }

    public SongInfo(DisplayItem item) {
        artist = "";
        title = "";
        album = "";
        duration = 0;
        genre = "";
        artist = item.description;
        title = item.title;
        album = item.link;
        duration = item.kind;
        genre = item.key;
    }
}
