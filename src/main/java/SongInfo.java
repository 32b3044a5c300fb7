/**
 * Holds one song entry. Every constructor first sets the strings empty and dir to 0; the name-only
 * form then sets url to null, and the DisplayItem form copies title as name, songArtist as artist,
 * kind as dir and key as url.
 */
public final class SongInfo {
    public String id;
    public String name;
    public String artist;
    public int dir;
    public String url;

    public SongInfo() {
        id = "";
        name = "";
        artist = "";
        dir = 0;
        url = "";
    }

    public SongInfo(String name) {
        id = "";
        this.name = "";
        artist = "";
        dir = 0;
        url = "";
        this.name = name;
        url = null;
    }

    public SongInfo(DisplayItem item) {
        id = "";
        name = "";
        artist = "";
        dir = 0;
        url = "";
        id = item.id;
        name = item.title;
        artist = item.songArtist;
        dir = item.kind;
        url = item.key;
    }
}
