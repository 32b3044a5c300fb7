final class SongSaveTask implements Runnable {

        SongSaveTask(FormCommandHandler formCommandHandler) {
            request = formCommandHandler;
        }

        private final FormCommandHandler request;

        public final void run() {
            Config.listModel.prepare();
            TrackInfo2 track = new TrackInfo2(request.track.path);
            track.title = request.titleField.getString();
            track.artist = request.artistField.getString();
            Config.listModel.saveTrack(track, request.track.listIndex,
                    Config.retryCount, 3);
        }
    }
