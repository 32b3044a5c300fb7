/*
 * Reads the last 128 bytes of a file and fills the inherited MediaInfo fields from an ID3v1 tag
 * found there. parseFile clears earlier results, opens the file through AppUtils.toFileUri, skips
 * to the tail and passes that block to parseTag. parseTag reads fixed-offset fields and picks a
 * decoding: UTF-8 when AppUtils.isMostlyUtf8 accepts the block, else GB2312 when
 * Config.gb2312Supported is set, else a GbkDecoder. parseFile returns true once the block is read,
 * even if no tag is there, so callers must check hasId3v1Tag.
 */
import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Id3v1Reader extends MediaInfo {

    public final boolean parseFile(String path) {
        // Clearing first means a false return leaves no values from an earlier file in the fields.
        reset();
        try {
            FileConnection file = (FileConnection) Connector.open(AppUtils.toFileUri(path), Connector.READ);
            if (!file.exists()) {
                file.close();
                return false;
            }
            fileSize = (int) file.fileSize();
            // A file shorter than the 128-byte tag block cannot hold a tag.
            if (fileSize < 128) {
                return false;
            }
            DataInputStream in = file.openDataInputStream();
            // Under the Generic Connection Framework an opened stream stays usable after its
            // connection is closed.
            file.close();
            if (in == null) {
                return false;
            }
            byte[] tag = new byte[128];
            // Skipping fileSize - 128 bytes puts the read at the final block: a 5000-byte file
            // skips 4872 and reads bytes 4872 to 4999.
            in.skip(fileSize - 128);
            in.read(tag);
            // The result is ignored, so a file without a tag still returns true with hasId3v1Tag
            // false.
            parseTag(tag, 0);
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false and sets no field when data is null, shorter than 128 bytes, or lacks the
     * marker; pos is added to every field offset.
     */
    private boolean parseTag(byte[] data, int pos) throws UnsupportedEncodingException {
        if (data == null || data.length < 128) {
            return false;
        }
        String encoding;
        System.out.println(new StringBuffer().append(data[0] & 0xFF).append(",").append(data[1] & 0xFF).append(",").append(data[2] & 0xFF).toString());
        // 检查是否以 TAG 开头
        if ((data[0] & 0xFF) != 0x54 || (data[1] & 0xFF) != 0x41 || (data[2] & 0xFF) != 0x47) {
            return false;
        }
        hasId3v1Tag = true;
        if (AppUtils.isMostlyUtf8(data)) {
            encoding = "UTF-8";
            title = new String(data, pos + 3, 30, encoding).trim();       // 偏移 3: 标题 (30 字节)
            artist = new String(data, pos + 33, 30, encoding).trim();     // 偏移 33: 艺术家 (30 字节)
            album = new String(data, pos + 63, 30, encoding).trim();      // 偏移 63: 专辑 (30 字节)
            year = new String(data, pos + 93, 4, encoding).trim();   // 偏移 93: 年份 (4 字节)
            // A zero byte at 125 with a track byte at 126 means the comment ends after 28 bytes;
            // otherwise all 30 bytes are comment and trackNumber is cleared.
            if (data[pos + 125] == 0) { // 偏移 125: 保留字节 (0)
                comment = new String(data, pos + 97, 28, encoding).trim();   // 偏移 97: 备注 (28 字节)
                trackNumber = new StringBuffer().append("").append(data[pos + 126]).toString();  // 偏移 126: 音轨号
            } else {
                comment = new String(data, pos + 97, 30, encoding).trim(); // 偏移 97: 备注 (30 字节)
                trackNumber = null;
            }
        } else if (Config.gb2312Supported) {
            encoding = "GB2312";
            title = new String(data, pos + 3, 30, encoding).trim();
            artist = new String(data, pos + 33, 30, encoding).trim();
            album = new String(data, pos + 63, 30, encoding).trim();
            year = new String(data, pos + 93, 4, encoding).trim();
            if (data[pos + 125] == 0) {
                comment = new String(data, pos + 97, 28, encoding).trim();
                trackNumber = new StringBuffer().append("").append(data[pos + 126]).toString();
            } else {
                comment = new String(data, pos + 97, 30, encoding).trim();
                trackNumber = null;
            }
        } else {
            // Each field is copied into its own array because the decoder takes a whole array;
            // temp is reallocated for the 4- and 28-byte fields. An exception is only printed, so
            // fields not yet reached stay null from reset.
            try {
                GbkDecoder decoder = new GbkDecoder();
                byte[] temp = new byte[30];
                System.arraycopy(data, pos + 3, temp, 0, 30);
                title = decoder.decode(temp).trim();
                System.arraycopy(data, pos + 33, temp, 0, 30);
                artist = decoder.decode(temp).trim();
                System.arraycopy(data, pos + 63, temp, 0, 30);
                album = decoder.decode(temp).trim();
                temp = new byte[4];
                System.arraycopy(data, pos + 93, temp, 0, 4);
                year = decoder.decode(temp).trim();
                if (data[pos + 125] == 0) {
                    temp = new byte[28];
                    System.arraycopy(data, pos + 97, temp, 0, 28);
                    comment = decoder.decode(temp).trim();
                    trackNumber = new StringBuffer().append("").append(data[pos + 126]).toString();
                } else {
                    temp = new byte[30];
                    System.arraycopy(data, pos + 97, temp, 0, 30);
                    comment = decoder.decode(temp).trim();
                    trackNumber = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.out.println(new StringBuffer().append("Genre Len:").append(Genres.names.length).toString());
        try {
            // Java bytes are signed, so a genre byte of 0xFF indexes -1; that index, or any past
            // the table's end, throws and the catch sets "Unknown".
            genre = Genres.names[data[pos + 127]];   // 偏移 127: 流派 (1 字节)
        } catch (Exception e) {
            genre = "Unknown";
        }

        return true;
    }
}
