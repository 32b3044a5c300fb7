final class SongSaveTask implements Runnable {

        SongSaveTask(FormCommandHandler formCommandHandler) {
            request = formCommandHandler;
        }

        private final FormCommandHandler request;

        public final void run() {
            Config.lyricsPanel.setDisplaying(false);
            TrackInfo2 track = new TrackInfo2(request.track.path);
            track.title = request.titleField.getString();
            track.artist = request.artistField.getString();
            Config.lyricsPanel.fetchLyrics(track, request.track.offset,
                    Config.lyricsSource, 3);
        }
    }
