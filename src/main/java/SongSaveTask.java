final class SongSaveTask implements Runnable {

        SongSaveTask(FormCommandHandler formCommandHandler) {
            request = formCommandHandler;
        }

        private final FormCommandHandler request;

        public final void run() {
            Config.listModel.setDisplaying(false);
            TrackInfo2 track = new TrackInfo2(request.track.path);
            track.title = request.titleField.getString();
            track.artist = request.artistField.getString();
            Config.listModel.fetchLyrics(track, request.track.offset,
                    Config.retryCount, 3);
        }
    }
