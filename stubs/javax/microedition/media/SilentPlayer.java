/*
 * Stand-in for the phone's audio player (JSR-135 Player with its VolumeControl), made by the stand-in Manager.
 * It makes no sound: realize() reads the duration from the stream (WAV RIFF header; MP3 frame headers after any
 * ID3v2 tag, from a Xing/Info or VBRI header or else by counting the frames; the play duration less the preroll of
 * the WMA's ASF File Properties object), media time runs on the clock across
 * start/stop/setMediaTime, the volume level is kept, and STARTED, STOPPED, END_OF_MEDIA and CLOSED go to the
 * listeners from the player's own thread. A plain stand-in for the phone's device, not the real API.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.io.Connection;
import javax.microedition.media.control.VolumeControl;

final class SilentPlayer implements Player, VolumeControl, Runnable {

    private static final int[][] BITRATES = {
        {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448}, // MPEG1 layer I
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},    // MPEG1 layer II
        {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},     // MPEG1 layer III
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},    // MPEG2/2.5 layer I
        {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}          // MPEG2/2.5 layer II, III
    };
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};
    private static final String ASF_HEADER = "\u0030\u0026\u00b2\u0075\u008e\u0066\u00cf\u0011\u00a6\u00d9\u0000\u00aa\u0000\u0062\u00ce\u006c";
    private static final String ASF_FILE_PROPERTIES = "\u00a1\u00dc\u00ab\u008c\u0047\u00a9\u00cf\u0011\u008e\u00e4\u0000\u00c0\u000c\u0020\u0053\u0065";

    private InputStream stream;
    private final Connection connection;
    private String type;
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;
    private long mediaTime;   // microseconds, at the last start, stop or seek
    private long startedAt;   // System.currentTimeMillis() at the last start or seek while STARTED
    private int loopCount = 1;
    private int loopsLeft = 1;
    private int level = 100;
    private boolean muted;
    private final Vector listeners = new Vector();
    private final Vector events = new Vector(); // event name, event data, ...
    private Thread thread;

    SilentPlayer(InputStream stream, Connection connection, String type) {
        this.stream = stream;
        this.connection = connection;
        this.type = type;
    }

    public synchronized void realize() throws MediaException {
        checkClosed();
        if (state != UNREALIZED) {
            return;
        }
        try {
            byte[] data = readAll(stream);
            if (type == null) {
                type = match(data, 0, "RIFF") ? Manager.WAV_TYPES[0] : match(data, 0, ASF_HEADER) ? Manager.WMA_TYPES[0] : Manager.MP3_TYPES[0];
            }
            duration = Manager.isWav(type) ? wavDuration(data) : Manager.WMA_TYPES[0].equals(type) ? asfDuration(data) : mp3Duration(data);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        if (duration < 0) {
            throw new MediaException("cannot time this " + type + " stream");
        }
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        checkClosed();
        if (state == UNREALIZED) {
            realize();
        }
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        checkClosed();
        if (state < PREFETCHED) {
            prefetch();
        }
        if (state == STARTED) {
            return;
        }
        if (mediaTime >= duration) {
            mediaTime = 0;
        }
        startedAt = System.currentTimeMillis();
        state = STARTED;
        post(PlayerListener.STARTED, new Long(mediaTime));
        notifyAll();
    }

    public synchronized void stop() throws MediaException {
        checkClosed();
        halt();
    }

    private void halt() {
        if (state == STARTED) {
            mediaTime = currentTime();
            state = PREFETCHED;
            post(PlayerListener.STOPPED, new Long(mediaTime));
            notifyAll();
        }
    }

    public synchronized void deallocate() {
        checkClosed();
        halt();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state == CLOSED) {
            return;
        }
        state = CLOSED;
        post(PlayerListener.CLOSED, null);
        notifyAll();
        try {
            stream.close();
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        checkClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("unrealized");
        }
        mediaTime = Math.max(0, Math.min(now, duration));
        startedAt = System.currentTimeMillis();
        notifyAll();
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        checkClosed();
        return currentTime();
    }

    private long currentTime() {
        if (state != STARTED) {
            return mediaTime;
        }
        return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000L);
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDuration() {
        checkClosed();
        return duration;
    }

    public synchronized String getContentType() {
        checkRealized();
        return type;
    }

    public synchronized void setLoopCount(int count) {
        checkClosed();
        if (state == STARTED) {
            throw new IllegalStateException("started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("count 0");
        }
        loopCount = count;
        loopsLeft = count;
    }

    public synchronized void addPlayerListener(PlayerListener playerListener) {
        checkClosed();
        if (playerListener != null) {
            listeners.addElement(playerListener);
        }
    }

    public synchronized void removePlayerListener(PlayerListener playerListener) {
        checkClosed();
        listeners.removeElement(playerListener);
    }

    public synchronized Control[] getControls() {
        checkRealized();
        return new Control[] {this};
    }

    public synchronized Control getControl(String controlType) {
        if (controlType == null) {
            throw new IllegalArgumentException("controlType is null");
        }
        checkRealized();
        if (controlType.equals("VolumeControl") || controlType.equals("javax.microedition.media.control.VolumeControl")) {
            return this;
        }
        return null;
    }

    public synchronized void setMute(boolean mute) {
        muted = mute;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized int setLevel(int newLevel) {
        level = Math.max(0, Math.min(newLevel, 100));
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }

    private void checkClosed() {
        if (state == CLOSED) {
            throw new IllegalStateException("closed");
        }
    }

    private void checkRealized() {
        checkClosed();
        if (state == UNREALIZED) {
            throw new IllegalStateException("unrealized");
        }
    }

    private void post(String event, Object data) {
        events.addElement(event);
        events.addElement(data);
        if (thread == null) {
            thread = new Thread(this, "SilentPlayer");
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** The player's thread: runs the clock to the end of media and hands the events to the listeners. */
    public void run() {
        while (true) {
            String event;
            Object data;
            PlayerListener[] targets;
            synchronized (this) {
                while (events.isEmpty()) {
                    if (state == CLOSED) {
                        thread = null;
                        return;
                    }
                    try {
                        if (state != STARTED) {
                            wait();
                        } else if (currentTime() >= duration) {
                            endOfMedia();
                        } else {
                            wait((duration - currentTime() + 999L) / 1000L);
                        }
                    } catch (InterruptedException e) {
                        thread = null;
                        return;
                    }
                }
                event = (String) events.elementAt(0);
                data = events.elementAt(1);
                events.removeElementAt(0);
                events.removeElementAt(0);
                targets = new PlayerListener[listeners.size()];
                listeners.copyInto(targets);
            }
            for (int i = 0; i < targets.length; i++) {
                try {
                    targets[i].playerUpdate(this, event, data);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void endOfMedia() {
        post(PlayerListener.END_OF_MEDIA, new Long(duration));
        if (loopsLeft == -1 || --loopsLeft > 0) {
            mediaTime = 0;
            startedAt = System.currentTimeMillis();
        } else {
            mediaTime = duration;
            state = PREFETCHED;
            loopsLeft = loopCount;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean match(byte[] d, long pos, String tag) {
        if (pos < 0 || pos + tag.length() > d.length) {
            return false;
        }
        for (int i = 0; i < tag.length(); i++) {
            if ((d[(int) pos + i] & 0xff) != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static long wavDuration(byte[] d) {
        if (!match(d, 0, "RIFF") || !match(d, 8, "WAVE")) {
            return TIME_UNKNOWN;
        }
        long byteRate = 0;
        long pos = 12;
        while (pos + 8 <= d.length) {
            int p = (int) pos;
            long size = le(d, p + 4, 4);
            if (match(d, p, "fmt ") && p + 20 <= d.length) {
                byteRate = le(d, p + 16, 4);
            } else if (match(d, p, "data")) {
                size = Math.min(size, d.length - (pos + 8));
                return byteRate > 0 ? size * 1000000L / byteRate : TIME_UNKNOWN;
            }
            pos += 8 + size + (size & 1);
        }
        return TIME_UNKNOWN;
    }

    /** The header object's File Properties object: play duration (100 ns units) less preroll (ms), in microseconds. */
    private static long asfDuration(byte[] d) {
        if (!match(d, 0, ASF_HEADER)) {
            return TIME_UNKNOWN;
        }
        long pos = 30;
        for (long n = le(d, 24, 4); n > 0 && pos + 24 <= d.length; n--) {
            if (match(d, pos, ASF_FILE_PROPERTIES) && pos + 88 <= d.length) {
                return le(d, (int) pos + 64, 8) / 10 - le(d, (int) pos + 80, 8) * 1000;
            }
            long size = le(d, (int) pos + 16, 8);
            if (size < 24) {
                return TIME_UNKNOWN;
            }
            pos += size;
        }
        return TIME_UNKNOWN;
    }

    private static long le(byte[] d, int p, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = v << 8 | (d[p + i] & 0xff);
        }
        return v;
    }

    private static long mp3Duration(byte[] d) {
        int pos = 0;
        while (match(d, pos, "ID3") && pos + 10 <= d.length) {
            int size = (d[pos + 6] & 0x7f) << 21 | (d[pos + 7] & 0x7f) << 14 | (d[pos + 8] & 0x7f) << 7 | (d[pos + 9] & 0x7f);
            pos += 10 + size + ((d[pos + 5] & 0x10) != 0 ? 10 : 0);
        }
        int first = findFrame(d, pos);
        if (first < 0) {
            return TIME_UNKNOWN;
        }
        int h = header(d, first);
        int version = h >>> 19 & 3;
        boolean mono = (h >>> 6 & 3) == 3;
        int xing = first + 4 + (version == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17));
        long frames = -1;
        if ((match(d, xing, "Xing") || match(d, xing, "Info")) && xing + 12 <= d.length && (d[xing + 7] & 1) != 0) {
            frames = int32(d, xing + 8);
        } else if (match(d, first + 36, "VBRI") && first + 54 <= d.length) {
            frames = int32(d, first + 50);
        }
        if (frames >= 0) {
            return frames * samplesPerFrame(h) * 1000000L / sampleRate(h);
        }
        double micros = 0;
        int p = first;
        while (p >= 0 && p + 4 <= d.length) {
            h = header(d, p);
            if (h != -1) {
                micros += samplesPerFrame(h) * 1000000.0 / sampleRate(h);
                p += frameLength(h);
            } else {
                p = findFrame(d, p + 1);
            }
        }
        return (long) micros;
    }

    private static long int32(byte[] d, int p) {
        return (d[p] & 0xffL) << 24 | (d[p + 1] & 0xff) << 16 | (d[p + 2] & 0xff) << 8 | (d[p + 3] & 0xff);
    }

    /** The first frame header at or after from whose next frame (if there is room for one) is also valid. */
    private static int findFrame(byte[] d, int from) {
        for (int p = from; p + 4 <= d.length; p++) {
            int h = header(d, p);
            if (h != -1) {
                int next = p + frameLength(h);
                if (next + 4 > d.length || header(d, next) != -1) {
                    return p;
                }
            }
        }
        return -1;
    }

    /** The 32-bit MPEG audio frame header at p, or -1 if there is none. */
    private static int header(byte[] d, int p) {
        if (p + 4 > d.length) {
            return -1;
        }
        int h = (d[p] & 0xff) << 24 | (d[p + 1] & 0xff) << 16 | (d[p + 2] & 0xff) << 8 | (d[p + 3] & 0xff);
        int bitrate = h >>> 12 & 15;
        if ((h >>> 21 & 0x7ff) != 0x7ff || (h >>> 19 & 3) == 1 || (h >>> 17 & 3) == 0
                || bitrate == 0 || bitrate == 15 || (h >>> 10 & 3) == 3) {
            return -1;
        }
        return h;
    }

    private static int sampleRate(int h) {
        int version = h >>> 19 & 3;
        return SAMPLE_RATES[h >>> 10 & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
    }

    private static int samplesPerFrame(int h) {
        int layer = h >>> 17 & 3;
        return layer == 3 ? 384 : layer == 2 || (h >>> 19 & 3) == 3 ? 1152 : 576;
    }

    private static int frameLength(int h) {
        int version = h >>> 19 & 3;
        int layer = h >>> 17 & 3;
        int table = version == 3 ? 3 - layer : layer == 3 ? 3 : 4;
        int bitrate = BITRATES[table][h >>> 12 & 15] * 1000;
        int padding = h >>> 9 & 1;
        if (layer == 3) {
            return (12 * bitrate / sampleRate(h) + padding) * 4;
        }
        return samplesPerFrame(h) / 8 * bitrate / sampleRate(h) + padding;
    }
}
