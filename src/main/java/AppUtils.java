/*
 * Static helpers used across the program. They probe device capabilities: the file connection API,
 * the equalizer control, storage roots and whether non-ASCII file names are accepted. They map
 * content types to extensions through the parallel Config.audioMimeTypes and
 * Config.audioExtensions arrays, split and rewrite paths, guess UTF-8 text, format playback times,
 * wrap text to a pixel width and draw a scrollbar. Several methods write shared Config fields
 * instead of returning values: initStorageRoots fills Config.drivePaths, defaultDrive and rootDir,
 * and needs Config.fileApiSupported and Config.platformType set first. acceptsChineseNames then
 * depends on Config.defaultDrive, and the timed-message methods share the Config.note* fields.
 */
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public final class AppUtils {
    /**
     * Scratch state for getCurrentTimeHHmm, overwritten on every call; only timeZone is kept
     * between calls, looked up once on first use.
     */
    private static Calendar calendar;
    /**
     * containsKnownModel lowercases these entries at match time, so the name it searches must
     * already be lowercase.
     */
    private static final String[] knownModels = new String[]{"K600", "K608", "V600", "K750", "D750", "W700", "W800"};
    private static int hourOfDay;
    private static int minute;
    private static TimeZone timeZone;

    public static boolean isFileApiSupported() {
        // Only the presence of the property is checked; its value is ignored.
        if (System.getProperty("microedition.io.file.FileConnection.version") == null) {
            return false;
        }
        return true;
    }

    public static boolean isEqualizerSupported() {
        try {
            // A null control means no equalizer. NoClassDefFoundError is caught separately because
            // it is an Error, raised when the AMMS classes are absent, and catching Exception
            // alone would not stop it.
            if ((EqualizerControl) GlobalManager.getControl("javax.microedition.amms.control.audioeffect.EqualizerControl") == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        } catch (NoClassDefFoundError e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public static String[] listFileRoots() {
        Enumeration drives;
        String[] driveArray = null;
        // The buffer holds at most ten roots.
        String[] driveTemp = new String[10];
        int i = 0;
        try {
            drives = FileSystemRegistry.listRoots();
            while (drives.hasMoreElements()) {
                String driveName = (String) drives.nextElement();
                // Only roots whose name starts with a letter are kept, so "c:/" passes while a
                // root starting with a digit or symbol is dropped.
                char driveFirstChar = driveName.toLowerCase().charAt(0);
                if (driveFirstChar >= 'a' && driveFirstChar <= 'z') {
                    driveTemp[i] = driveName;
                    i++;
                }
            }
            // Trimmed copy holding exactly the kept roots; stays null if listRoots throws
            // SecurityException, which initStorageRoots checks before using it.
            driveArray = new String[i];
            System.arraycopy(driveTemp, 0, driveArray, 0, i);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return driveArray;
    }

    /**
     * The first loop makes the first root other than "c:/" the default drive. The second loop
     * rewrites the first "c:/" entry into a platform-specific folder and remembers its index, so
     * that entry becomes the default when no other root exists. Example: roots {"c:/", "e:/"} on
     * platform 1 give drivePaths {"c:/other/", "e:/"} and defaultDrive "e:/".
     */
    public static void initStorageRoots() {
        if (Config.fileApiSupported) {
            String[] rootsTemp = listFileRoots();
            if (rootsTemp != null) {
                Config.drivePaths = rootsTemp;
                boolean flagRootFound = false;
                int rootIndex = 0;
                int i = 0;
                while (i < Config.drivePaths.length) {
                    if (Config.drivePaths[i].toLowerCase().equals("c:/")) {
                        i++;
                    } else {
                        Config.defaultDrive = Config.drivePaths[i];
                        flagRootFound = true;
                        break;
                    }
                }
                i = 0;
                while (i < Config.drivePaths.length) {
                    if (!Config.drivePaths[i].toLowerCase().equals("c:/")) {
                        i++;
                        continue;
                    }
                    switch (Config.platformType) {
                        case 1:
                            Config.drivePaths[i] = "c:/other/";
                            break;
                        case 2:
                        case 3:
                            Config.drivePaths[i] = System.getProperty("fileconn.dir.tones");
                            if (Config.drivePaths[i] != null) {
                                Config.drivePaths[i] = Config.drivePaths[i].substring(8);
                                break;
                            }
                            Config.drivePaths[i] = "C:/其他/";
                            break;
                        case 4:
                            Config.drivePaths[i] = "c:/";
                            break;
                    }
                    rootIndex = i;
                    break;
                }
                // When every root was "c:/", the default falls back to the rewritten entry.
                if (!flagRootFound) {
                    Config.defaultDrive = Config.drivePaths[rootIndex];
                }
                // Only an unset or bare "/" root directory is replaced; a directory chosen earlier
                // is kept.
                if (Config.rootDir == null || Config.rootDir.equals("/")) {
                    Config.rootDir = Config.defaultDrive;
                }
            }
        }
    }

    /**
     * For each supported content type that starts with the prefix, such as "audio", looks up the
     * full type in Config.audioMimeTypes and takes the extension at the same index. Types without
     * an entry are skipped, and the result is trimmed to the number of matches.
     */
    public static String[] getExtensionsForType(String type) {
        String[] supportedTypes = Manager.getSupportedContentTypes(null);
        String[] resultTemp = new String[300];
        int resultCount = 0;
        int i = 0;
        int len = supportedTypes.length;
        while (i < len) {
            if (supportedTypes[i].startsWith(type)) {
                int j = 0;
                int jLen = Config.audioMimeTypes.length;
                while (j < jLen) {
                    if (supportedTypes[i].equals(Config.audioMimeTypes[j])) {
                        resultTemp[resultCount] = Config.audioExtensions[j];
                        resultCount++;
                        break;
                    }
                    j++;
                }
            }
            i++;
        }
        String[] result = new String[resultCount];
        System.arraycopy(resultTemp, 0, result, 0, resultCount);
        return result;
    }

    /**
     * Reverse lookup over the same parallel arrays. The extension is lowercased first, so the
     * stored extensions must be lowercase; an unknown extension returns null.
     */
    public static String getContentTypeForExtension(String ext) {
        int i = 0;
        int iLen = Config.audioExtensions.length;
        while (i < iLen) {
            if (ext.toLowerCase().equals(Config.audioExtensions[i])) {
                return Config.audioMimeTypes[i];
            }
            i++;
        }
        return null;
    }

    /**
     * Codes 47 and 46 are '/' and '.'. A dot before the last slash belongs to a directory and is
     * ignored. Example: "a.b/song.mp3" gives lastSlash 3 and lastDot 8, so the name is "song"; for
     * "a.b/song", lastDot 1 < 3, so the name is also "song".
     */
    public static String getFileNameWithoutExtension(String path) {
        if (path == null) {
            return "";
        }
        int lastSlash = path.lastIndexOf(47);
        int lastDot = path.lastIndexOf(46);
        if (lastDot < lastSlash) {
            lastDot = -1;
        }
        String name = path;
        if (lastDot != -1) {
            name = name.substring(0, lastDot);
        }
        if (lastSlash != -1) {
            name = name.substring(lastSlash + 1);
        }
        return name;
    }

    /**
     * Uses the same dot-after-slash rule and returns the text after the dot without the dot, e.g.
     * "x/y.mp3" gives "mp3". A path with no such dot gives "".
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int lastSlash = path.lastIndexOf(47);
        int lastDot = path.lastIndexOf(46);
        if (lastDot < lastSlash) {
            lastDot = -1;
        }
        if (lastDot == -1) {
            return "";
        }
        return path.substring(lastDot + 1);
    }

    /**
     * Null and already-prefixed paths pass through unchanged, so applying this twice gives the
     * same result as once.
     */
    public static String toFileUri(String path) {
        if (path == null || path.startsWith("file:///")) {
            return path;
        }
        return "file:///" + path;
    }

    /**
     * For a file URL, keeps everything up to and including the last '/'. For a URL ending in '/',
     * searches for the '/' before that trailing one. Examples: "e:/music/a.mp3" gives "e:/music/";
     * "e:/music/" gives "e:/".
     */
    public static String getParentPath(String url) {
        String parent;
        if (url.charAt(url.length() - 1) != '/') {
            parent = url.substring(0, url.lastIndexOf(47) + 1);
        } else {
            parent = url.substring(0, url.lastIndexOf(47, url.lastIndexOf(47) - 1) + 1);
        }
        return parent;
    }

    /**
     * Encodes a fixed sample string only to see whether UnsupportedEncodingException is thrown;
     * the bytes are discarded.
     */
    public static boolean isEncodingSupported(String encoding) {
        try {
            "编码格式".getBytes(encoding);
            return true;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    // Guesses UTF-8 from the share of well-formed multi-byte sequences among the non-ASCII bytes
    public static boolean isMostlyUtf8(byte[] buffer) {
        int count = 0;
        int multiByteCount = 0;
        int i = 0;
        for (int limit = buffer.length; i < limit; i++) {
            // (b & 127) == b holds only for bytes 0 to 127, i.e. ASCII. Signed ranges -64..-33 and
            // -32..-17 are two- and three-byte lead bytes, and -128..-65 are continuation bytes. A
            // matched sequence skips its continuation bytes; stray non-ASCII bytes add nothing.
            if ((buffer[i] & 127) == buffer[i]) {
                count++;
            } else if (-64 <= buffer[i] && buffer[i] <= -33 && i + 1 < limit && -128 <= buffer[i + 1] && buffer[i + 1] <= -65) {
                multiByteCount += 2;
                i++;
            } else if (-32 <= buffer[i] && buffer[i] <= -17 && i + 2 < limit && -128 <= buffer[i + 1] && buffer[i + 1] <= -65 && -128 <= buffer[i + 2] && buffer[i + 2] <= -65) {
                multiByteCount += 3;
                i += 2;
            }
        }
        // All-ASCII or empty input returns false, which also keeps the division below from
        // dividing by zero.
        if (count == buffer.length) {
            return false;
        }
        // This is the share of non-ASCII bytes that sit in valid sequences. Above 98 is accepted
        // outright, while 96 to 98 needs more than 30 such bytes. Example: 40 valid out of 41
        // non-ASCII gives 97, and 40 > 30, so true.
        int utf8Percentage = (multiByteCount * 100) / (buffer.length - count);
        if (utf8Percentage > 98) {
            return true;
        }
        if (utf8Percentage <= 95 || multiByteCount <= 30) {
            return false;
        }
        return true;
    }

    public static long millisToSeconds(long millis) {
        return millis / 1000;
    }

    public static long microsToSeconds(long micros) {
        return micros / 1000000;
    }

    /**
     * Left-pads with zeros to two characters; longer values stay as they are, e.g. 7 gives "07"
     * and 125 gives "125".
     */
    private static String padTwoDigits(long value, int paddedLength, boolean roundUp) {
        StringBuffer result = new StringBuffer(String.valueOf(value));
        while (result.length() < 2) {
            result.insert(0, '0');
        }
        return result.toString();
    }

    public static String formatTime(long microseconds, int format) {
        // Converts to tenths of a second first, so minutes are tenths/600 and seconds are
        // (tenths%600)/10. Example: 125,300,000 µs is 1253 tenths, which gives "02:05". Format 1
        // shows a placeholder for zero, and unknown formats return null.
        long tenths = microseconds / 100000L;
        String minutes = padTwoDigits(tenths / 600, 2, true);
        String seconds = padTwoDigits((tenths % 600) / 10, 2, true);
        switch (format) {
            case 0:
                return minutes + ":" + seconds;
            case 1:
                if (microseconds == 0) {
                    return "- - : - -";
                }
                return minutes + ":" + seconds;
            default:
                return null;
        }
    }

    /**
     * lastLineWidth is the pixel width of the line being built, and currentLineWidth is the width
     * measured since the latest break point wrapTo. Break points fall after any character listed
     * in characters, before a letter that follows a non-letter, and before a digit that follows a
     * non-digit.
     */
    public static Vector wrapText(String text, Font font, int maxWidth, String characters) {
        FontWidthCache fontWidthCache = new FontWidthCache(font);
        int currentLineWidth = 0;
        Vector lines = new Vector(1, 1);
        int lastLineWidth = 0;
        int wrapTo = 0;
        int lastLineBeginning = 0;
        int slen = text.length();
        int i = 0;
        while (i < slen) {
            char c = text.charAt(i);
            lastLineWidth += fontWidthCache.charWidth(c);
            if (lastLineWidth >= maxWidth) {
                // On overflow, the line is cut just before the current character if it has no
                // break point yet or the character is not a letter or digit. Otherwise it is cut
                // at wrapTo, and the width measured since then carries into the new line. The i--
                // measures the same character again on the new line.
                if (wrapTo == lastLineBeginning || !((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || Character.isDigit(c))) {
                    lines.addElement(text.substring(lastLineBeginning, i));
                    lastLineWidth = 0;
                    currentLineWidth = 0;
                    lastLineBeginning = i;
                } else {
                    lines.addElement(text.substring(lastLineBeginning, wrapTo));
                    lastLineWidth = currentLineWidth;
                    currentLineWidth = 0;
                    lastLineBeginning = wrapTo;
                }
                i--;
            } else if (c == 10 && i != lastLineBeginning) {
                lines.addElement(text.substring(lastLineBeginning, i));
                lastLineWidth = 0;
                lastLineBeginning = i;
                wrapTo = i;
            } else {
                currentLineWidth += fontWidthCache.charWidth(c);
                boolean foundBreakChar = false;
                int j = 0;
                int jLen = characters.length();
                while (j < jLen) {
                    if (c == characters.charAt(j)) {
                        wrapTo = Math.min(slen, i + 1);
                        foundBreakChar = true;
                        currentLineWidth = 0;
                        break;
                    }
                    j++;
                }
                char prev = text.charAt(Math.max(0, i - 1));
                if (!foundBreakChar && ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))) {
                    if ((prev < 'A' || prev > 'Z') && (prev < 'a' || prev > 'z')) {
                        wrapTo = Math.min(slen, i);
                        foundBreakChar = true;
                    }
                }
                if (!foundBreakChar && Character.isDigit(c) && !Character.isDigit(prev)) {
                    wrapTo = Math.min(slen, i);
                }
            }
            i++;
        }
        // The remainder is added unconditionally, so the result has at least one element, possibly
        // an empty string.
        lines.addElement(text.substring(lastLineBeginning));
        fontWidthCache.clear();
        return lines;
    }

    /**
     * Keeps the dot, e.g. ("a.mp3", "lrc") gives "a.lrc". Unlike getFileExtension, this uses the
     * last dot anywhere in the path.
     */
    public static String replaceExtension(String path, String newExt) {
        int dotIndex = path.lastIndexOf(46);
        if (dotIndex == -1) {
            return path;
        }
        return path.substring(0, dotIndex + 1) + newExt;
    }

    /**
     * Prefixes newBaseName to the text after the last '/', e.g. ("e:/a/song.mp3", "x/") gives
     * "x/song.mp3". A path ending in '/' returns newBaseName alone.
     */
    public static String replaceBaseName(String fileName, String newBaseName) {
        int slashIndex = fileName.lastIndexOf(47);
        if (slashIndex == fileName.length() - 1) {
            return newBaseName;
        }
        return newBaseName + fileName.substring(slashIndex + 1);
    }

    public static Vector keysToVector(Hashtable hash) {
        Enumeration keys = hash.keys();
        Vector vector = new Vector();
        while (keys.hasMoreElements()) {
            // Every key must be a String or the cast throws ClassCastException; element order
            // follows the Hashtable's enumeration.
            vector.addElement((String) keys.nextElement());
        }
        return vector;
    }

    public static String getCurrentTimeHHmm() {
        String hour;
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        calendar = Calendar.getInstance(timeZone);
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // Both fields are zero-padded, e.g. 9:05 gives "09:05".
        if (hourOfDay < 10) {
            hour = "0" + hourOfDay;
        } else {
            hour = "" + hourOfDay;
        }
        StringBuffer append = new StringBuffer().append(hour).append(":");
        String min = minute < 10 ? "0" + minute : "" + minute;
        return append.append(min).toString();
    }

    // Each character becomes '_' followed by its decimal code
    public static final String toUnderscoreCodes(String name) {
        if (name == null) {
            return null;
        }
        String result = "";
        int i = 0;
        while (i < name.length()) {
            // Example: "ab" gives "_97_98"; decodeUnderscoreCodes reverses this.
            result = result + '_' + (int) name.charAt(i);
            i++;
        }
        return result;
    }

    /**
     * Rebuilds the path as parent + base name + extension, encoding only the base name when encode
     * is true, so the folders and extension stay readable. Example: "e:/m/ab.mp3" gives
     * "e:/m/_97_98.mp3". With encode false, the same pieces are joined back unchanged.
     */
    public static String buildEncodedPath(String path, boolean encode) {
        String parentPath = getParentPath(path);
        String fileName = getFileNameWithoutExtension(path);
        if (encode) {
            fileName = toUnderscoreCodes(getFileNameWithoutExtension(path));
        }
        int extensionPoint = path.lastIndexOf(46);
        String extension = "";
        if (extensionPoint > path.lastIndexOf(47)) {
            extension = path.substring(extensionPoint);
        }
        return parentPath + fileName + extension;
    }

    public static String decodeUnderscoreCodes(String path) {
        String parentPath = getParentPath(path);
        String fileName = getFileNameWithoutExtension(path);
        if (fileName == null) {
            fileName = null;
        } else {
            StringBuffer name = new StringBuffer();
            int nameCodeBegin = 0;
            while (true) {
                // Code 95 is '_'. Each run after a '_' up to the next one is parsed as a decimal
                // char code, so "_97_98" gives "ab". Text before the first '_' is dropped, and an
                // empty or non-numeric run throws NumberFormatException.
                nameCodeBegin = fileName.indexOf(95, nameCodeBegin);
                if (nameCodeBegin == -1) {
                    break;
                }
                nameCodeBegin++;
                int nameCodeEnd = fileName.indexOf(95, nameCodeBegin);
                if (nameCodeEnd == -1) {
                    nameCodeEnd = fileName.length();
                }
                name.append((char) Integer.parseInt(fileName.substring(nameCodeBegin, nameCodeEnd)));
            }
            fileName = name.toString();
        }
        int extensionPoint = path.lastIndexOf(46);
        String extension = "";
        if (extensionPoint > path.lastIndexOf(47)) {
            extension = path.substring(extensionPoint);
        }
        return parentPath + fileName + extension;
    }

    public static byte[] longToBytes(long n) {
        byte[] b = new byte[4];
        b[0] = 0;
        b[1] = 0;
        b[2] = 0;
        b[3] = 0;
        // Big-endian, keeping only the low 32 bits: 0x01020304 gives {1, 2, 3, 4}, and higher bits
        // are lost.
        b[0] = (byte) ((int) (n >> 24));
        b[1] = (byte) ((int) (n >> 16));
        b[2] = (byte) ((int) (n >> 8));
        b[3] = (byte) ((int) n);
        return b;
    }

    public static long bytesToLong(byte[] b) {
        // Inverse of longToBytes; masking each byte with 255 undoes sign extension, so the result
        // lies in 0 to 2^32-1. The array needs at least four bytes.
        return ((((((((long) b[0]) & 255) << 8) | (((long) b[1]) & 255)) << 8) | (((long) b[2]) & 255)) << 8) | (((long) b[3]) & 255);
    }

    public static boolean isValidFileName(String name) {
        // Any one of these characters makes the name invalid; an empty name passes.
        char[] invalidChars = new char[]{'\\', '/', ':', '*', '?', '"', '<', '>', '|', '%'};
        int i = 0;
        int iLen = invalidChars.length;
        while (i < iLen) {
            if (name.indexOf(invalidChars[i]) != -1) {
                return false;
            }
            i++;
        }
        return true;
    }

    public static void startTimedMessage(String message, int duration) {
        // Resetting noteTicks restarts the countdown even if a note is already showing.
        Config.noteText = message;
        Config.noteTicks = 0;
        Config.noteVisible = true;
        Config.noteDuration = duration;
    }

    public static void resetTimedMessage() {
        Config.noteText = "";
        Config.noteTicks = 0;
        Config.noteVisible = false;
        Config.noteDuration = 0;
    }

    public static void updateTimedMessage() {
        // The comparison uses noteTicks before the increment, so a duration of 0 hides the note on
        // the second call and a duration of n on call n+2.
        if (Config.noteVisible) {
            if (Config.noteTicks++ > Config.noteDuration) {
                Config.noteVisible = false;
                if (Config.noteText.equals(Config.tipTexts[6]) || Config.noteText.equals(Config.tipTexts[2])) {
                    if (Config.imageChecked && Config.focusFlag && Config.imageFound) {
                        return;
                    }
                } else if (Config.noteText.equals(Config.tipTexts[9])) {
                    return;
                }
            }
        }
    }

    public static long getCurrentDaySeconds() {
        Calendar date = Calendar.getInstance(TimeZone.getDefault());
        // Seconds since local midnight at minute resolution, e.g. 14:30:59 gives 52200.
        return (long) ((date.get(Calendar.HOUR_OF_DAY) * 3600) + (date.get(Calendar.MINUTE) * 60));
    }

    public static boolean isPointInRect(int[] rect, int x, int y) {
        // rect is {x, y, width, height}, and both edges are inclusive, so a point at x + width
        // still counts.
        if (x >= rect[0] && x <= rect[0] + rect[2] && y >= rect[1] && y <= rect[1] + rect[3]) {
            return true;
        }
        return false;
    }

    public static boolean containsKnownModel(String name) {
        for (int i = knownModels.length - 1; i >= 0; i--) {
            // Any model appearing as a substring of name is a match.
            if (name.indexOf(knownModels[i].toLowerCase()) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates and deletes a file with a non-ASCII name on Config.defaultDrive, so initStorageRoots
     * must run first. Any exception, including a missing drive, gives false.
     */
    public static boolean acceptsChineseNames() {
        FileConnection output;
        boolean result = false;
        if (Config.fileApiSupported) {
            try {
                output = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(Config.defaultDrive).append("就微笑了.krc").toString(), Connector.READ_WRITE);
                output.create();
                output.delete();
                output.close();
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    public static void drawPixels(IntBuffer intbuf, int x, int y, Graphics g) {
        // Builds an image with alpha from the buffer's ARGB data on every call and draws it with
        // its top-left corner at (x, y).
        g.drawImage(Image.createRGBImage(intbuf.data, intbuf.width, intbuf.height, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void setBusyIcon(int index) {
        // Restarts the chosen icon's animation at its first frame.
        Config.busyIcon = index;
        Config.busyFrame = 0;
    }

    public static void drawScrollingImage(Graphics g, int x, int y, Image back, int backHeight, Image grip, int index, int count) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        int newGripHeight = grip.getHeight();
        // The grip offset is proportional to index among count items, computed before the tiling
        // loop moves y. Example: backHeight 100, grip 20, index 3, count 5 gives y + 3*80/4 = y +
        // 60. Math.max prevents division by zero for count 0 or 1.
        int y2 = y + ((index * (backHeight - newGripHeight)) / Math.max(1, count - 1));
        int backImgH = back.getHeight();
        // Whole copies of the track image are drawn while more than one image height remains, and
        // the last piece is clipped to the leftover height.
        while (backHeight > backImgH) {
            g.drawImage(back, x, y, Graphics.TOP | Graphics.LEFT);
            y += backImgH;
            backHeight -= backImgH;
        }
        g.setClip(x, y, back.getWidth(), backHeight);
        g.drawImage(back, x, y, Graphics.TOP | Graphics.LEFT);
        // Centres the grip horizontally on the track, which works whether the grip is wider or
        // narrower.
        int xx = x - ((grip.getWidth() - back.getWidth()) / 2);
        g.setClip(xx, y2, grip.getWidth(), newGripHeight);
        g.drawImage(grip, xx, y2, Graphics.TOP | Graphics.LEFT);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }
}
