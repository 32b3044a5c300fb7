/*
 * Writes a 128-byte ID3v1.1 tag for a Track into its file, either over an existing tag or appended
 * at the end. Field bytes come from String.getBytes with the given encoding. When GB2312 is asked
 * for but Config.gb2312Supported is false, they come from a CharByteTable loaded from
 * "/gb2312.dat" instead. writeTag returns true only after the whole block is written, flushed and
 * closed; every earlier exit returns false.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Id3v1Appender {
    /**
     * Returns false at once when track.extension is null. I/O errors print a stack trace, and a
     * SecurityException from the file API returns false without output.
     */
    public static boolean writeTag(Track track, String encoding) {
        if (track.extension == null) {
            return false;
        }
        try {
            FileConnection connection;
            if (!(connection = (FileConnection) Connector.open(AppUtils.toFileUri(track.path))).exists()) {
                return false;
            }
            long size;
            // A cached size of zero or less is read from the file and stored back on the track, so
            // later calls skip the lookup.
            if ((size = track.fileSize) <= 0L) {
                size = connection.fileSize();
                track.fileSize = size;
            }
            // overwrite an existing tag at the end of the file, otherwise append one
            long length;
            // A track flagged as tagged but shorter than 128 bytes gives a negative offset and is
            // rejected; for example, size 100 gives -28.
            if ((length = track.hasId3v1Tag ? size - 128L : size) < 0L) {
                return false;
            }
            // The stream starts at this byte offset, so the 128 header bytes are written from
            // there on.
            OutputStream stream = connection.openOutputStream(length);
            connection.close();
            // ID3v1 layout: "TAG", title, artist, album, year, comment, track, genre
            byte[] header = new byte[128];
            if (encoding.toLowerCase().equals("gb2312") && !Config.gb2312Supported) {
                CharByteTable table;
                byte[] tag;
                // Every field in this branch is encoded through the table, which is released once
                // all fields are done.
                System.arraycopy(tag = (table = new CharByteTable("/gb2312.dat")).encode("TAG"), 0, header, 0, tag.length);
                if (track.title != null) {
                    byte[] part;
                    System.arraycopy(part = table.encode(track.title), 0, header, 3, Math.min(part.length, 30));
                }
                if (track.artist != null) {
                    byte[] part;
                    System.arraycopy(part = table.encode(track.artist), 0, header, 33, Math.min(part.length, 30));
                }
                if (track.album != null) {
                    byte[] part;
                    System.arraycopy(part = table.encode(track.album), 0, header, 63, Math.min(part.length, 30));
                }
                if (track.year != null) {
                    byte[] part;
                    System.arraycopy(part = table.encode(track.year), 0, header, 93, Math.min(part.length, 4));
                }
                // With no track number the comment gets all 30 bytes. With one, the comment
                // shrinks to 28 bytes so that byte 125 can hold the zero that marks ID3v1.1 and
                // byte 126 can hold the number.
                if (track.trackNumber == null) {
                    if (track.comment != null) {
                        byte[] part;
                        System.arraycopy(part = table.encode(track.comment), 0, header, 97, Math.min(part.length, 30));
                    }
                } else {
                    if (track.comment != null) {
                        byte[] part;
                        System.arraycopy(part = table.encode(track.comment), 0, header, 97, Math.min(part.length, 28));
                    }
                    header[125] = 0;
                    try {
                        // The parsed number is cast to a byte, so values above 255 wrap; for
                        // example, "300" stores 44. Text that is not a number leaves byte 126 at
                        // zero.
                        header[126] = (byte) Integer.parseInt(track.trackNumber);
                    } catch (NumberFormatException e) {
                        // not a number: no track number
                    }
                }
                table.release();
            } else {
                byte[] bytes;
                System.arraycopy(bytes = "TAG".getBytes(encoding), 0, header, 0, bytes.length);
                if (track.title != null) {
                    byte[] part;
                    System.arraycopy(part = track.title.getBytes(encoding), 0, header, 3, Math.min(part.length, 30));
                }
                if (track.artist != null) {
                    byte[] part;
                    System.arraycopy(part = track.artist.getBytes(encoding), 0, header, 33, Math.min(part.length, 30));
                }
                if (track.album != null) {
                    byte[] part;
                    System.arraycopy(part = track.album.getBytes(encoding), 0, header, 63, Math.min(part.length, 30));
                }
                if (track.year != null) {
                    byte[] part;
                    System.arraycopy(part = track.year.getBytes(encoding), 0, header, 93, Math.min(part.length, 4));
                }
                // This branch uses the same field offsets and limits as the table branch, but with
                // the platform encoder.
                if (track.trackNumber == null) {
                    if (track.comment != null) {
                        byte[] part;
                        System.arraycopy(part = track.comment.getBytes(encoding), 0, header, 97, Math.min(part.length, 30));
                    }
                } else {
                    if (track.comment != null) {
                        byte[] part;
                        System.arraycopy(part = track.comment.getBytes(encoding), 0, header, 97, Math.min(part.length, 28));
                    }
                    header[125] = 0;
                    try {
                        header[126] = (byte) Integer.parseInt(track.trackNumber);
                    } catch (NumberFormatException e) {
                        // not a number: no track number
                    }
                }
            }
            // Names are matched exactly against Genres.names starting from the end, so a duplicate
            // name resolves to its higher index. With no match, -1 is cast to the byte 0xFF. With
            // genre null, byte 127 stays zero, which is index 0.
            if (track.genre != null) {
                int genreIndex = -1;
                for (int index = Genres.names.length - 1; index >= 0; --index) {
                    String name = Genres.names[index];
                    if (name.equals(track.genre)) {
                        genreIndex = index;
                        break;
                    }
                }
                header[127] = (byte) genreIndex;
            }
            stream.write(header);
            stream.flush();
            stream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }
}
