final class LyricsSearchTask implements Runnable {

        LyricsSearchTask(LyricsSearchListener searchListener) {
            listener = searchListener;
        }

        private final LyricsSearchListener listener;

        public final void run() {
            Config.lyricsPanel.setDisplaying(false);
            // A fresh Track keeps the original path but carries the edited names; action 3 makes
            // the fetch use them as typed.
            Track track = new Track(listener.track.path);
            track.title = listener.titleField.getString();
            track.artist = listener.artistField.getString();
            Config.lyricsPanel.fetchLyrics(track, listener.track.duration,
                    Config.lyricsSource, 3);
        }
    }
