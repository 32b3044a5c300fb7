/**
 * 加密文件解码器
 */
public final class FileDecoder {

    // XOR密钥表（占位值，需填入实际密钥，长度144）
    private static byte[] xorKey = new byte[144];

    /**
     * 解码加密数据
     * @param encryptedData 加密的字节数据
     * @return 解密后的字节数据
     */
    public final byte[] decrypt(byte[] encryptedData) {
        // 解析文件头
        byte[] magic = new byte[8];
        // Header layout: bytes 0-7 magic, 8-11 version, 12-15 original size and 24-27 comment
        // length; bytes 16-23 are not read.
        magic[0] = encryptedData[0];
        magic[1] = encryptedData[1];
        magic[2] = encryptedData[2];
        magic[3] = encryptedData[3];
        magic[4] = encryptedData[4];
        magic[5] = encryptedData[5];
        magic[6] = encryptedData[6];
        magic[7] = encryptedData[7];

        byte[] version = new byte[4];
        version[0] = encryptedData[8];
        version[1] = encryptedData[9];
        version[2] = encryptedData[10];
        version[3] = encryptedData[11];

        byte[] sizeBytes = new byte[4];
        sizeBytes[0] = encryptedData[12];
        sizeBytes[1] = encryptedData[13];
        sizeBytes[2] = encryptedData[14];
        sizeBytes[3] = encryptedData[15];

        byte[] commentLengthBytes = new byte[4];
        commentLengthBytes[0] = encryptedData[24];
        commentLengthBytes[1] = encryptedData[25];
        commentLengthBytes[2] = encryptedData[26];
        commentLengthBytes[3] = encryptedData[27];

        long freeMem = Runtime.getRuntime().freeMemory();
        System.out.println(freeMem / 1024);

        // Length fields are stored low byte first, so they are passed to toInt reversed; for
        // example, bytes 05 00 00 00 give 5.
        int commentLen = toInt(commentLengthBytes[3], commentLengthBytes[2], commentLengthBytes[1], commentLengthBytes[0]);
        System.out.println("len:" + commentLen);

        byte[] comment = new byte[commentLen];
        for (int i = 0; i < commentLen; i++) {
            comment[i] = encryptedData[28 + i];
        }

        // headerEnd is the index of the last comment byte, and every payload read starts at
        // headerEnd + 1; for example, commentLen 5 gives headerEnd 32 and a payload from byte 33.
        int headerEnd = 27 + commentLen;
        System.out.println("文件标识：" + new String(magic));
        System.out.println("版本号：" + new String(version));
        System.out.println("注释：" + new String(comment));

        int origSize = toInt(sizeBytes[3], sizeBytes[2], sizeBytes[1], sizeBytes[0]);
        System.out.println("原文件长度：" + origSize);

        // A negative size makes these allocations throw, and the input must hold at least 28 +
        // commentLen + origSize bytes or the copies below throw IndexOutOfBoundsException.
        byte[] content = new byte[origSize];
        byte[] decoded = new byte[origSize];
        int pos = 0;

        System.arraycopy(encryptedData, headerEnd + 1, content, 0, content.length);
        System.out.println(Runtime.getRuntime().freeMemory() / 1024);

        // 按原文件长度选取密钥段的起点与长度
        int keyOffset;
        int keyLength;
        // The size modulo 6 picks one of six segments that together cover all 144 key bytes; for
        // example, size 100 gives 4, which selects bytes 88 to 111.
        switch (origSize % 6) {
            case 0:
                keyOffset = 0;
                keyLength = 16;
                break;
            case 1:
                keyOffset = 16;
                keyLength = 24;
                break;
            case 2:
                keyOffset = 40;
                keyLength = 32;
                break;
            case 3:
                keyOffset = 72;
                keyLength = 16;
                break;
            case 4:
                keyOffset = 88;
                keyLength = 24;
                break;
            case 5:
                keyOffset = 112;
                keyLength = 32;
                break;
            default:
                keyOffset = 0;
                keyLength = 0;
                break;
        }
        System.out.println("offset = " + keyOffset);
        System.out.println("magicLen = " + keyLength);

        // 解密数据
        byte[] chunk = new byte[32];
        byte[] decodedChunk = new byte[32];
        // The loop body runs at least once, so a size of 0 returns an empty array.
        do {
            int chunkLength;
            // The test is strict, so a remainder of exactly 32 goes to the else branch; for
            // example, size 70 splits into chunks of 32, 32 and 6.
            if (origSize - pos > 32) {
                System.arraycopy(encryptedData, headerEnd + 1 + pos, chunk, 0, chunk.length);
                chunkLength = chunk.length;
                pos += chunk.length;
            } else {
                System.arraycopy(encryptedData, headerEnd + 1 + pos, chunk, 0, origSize - pos);
                chunkLength = origSize - pos;
                pos += origSize - pos;
            }
            // Each chunk is reversed: input byte i lands at chunkLength-1-i and is XORed with the
            // key byte for that destination index modulo keyLength, and the key index restarts
            // with each chunk.
            for (int i = 0; i < chunkLength; ++i) {
                int keyIndex = (chunkLength - 1 - i) % keyLength;
                decodedChunk[chunkLength - 1 - i] = (byte) (chunk[i] ^ xorKey[keyIndex + keyOffset]);
            }
            // pos has already advanced, so pos - chunkLength is where this chunk starts in the
            // output.
            System.arraycopy(decodedChunk, 0, decoded, pos - chunkLength, chunkLength);
        } while (pos < origSize);

        return decoded;
    }

    // 按大端顺序把四个字节拼成int
    private static int toInt(byte b0, byte b1, byte b2, byte b3) {
        // Masking with 0xff stops sign extension, so a byte of -1 contributes 255.
        return (b0 & 0xff) << 24 | (b1 & 0xff) << 16 | (b2 & 0xff) << 8 | b3 & 0xff;
    }
}
