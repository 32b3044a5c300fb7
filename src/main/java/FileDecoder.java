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
        byte[] tempByte = new byte[8];
        tempByte[0] = encryptedData[0];
        tempByte[1] = encryptedData[1];
        tempByte[2] = encryptedData[2];
        tempByte[3] = encryptedData[3];
        tempByte[4] = encryptedData[4];
        tempByte[5] = encryptedData[5];
        tempByte[6] = encryptedData[6];
        tempByte[7] = encryptedData[7];

        byte[] bytes8 = new byte[4];
        bytes8[0] = encryptedData[8];
        bytes8[1] = encryptedData[9];
        bytes8[2] = encryptedData[10];
        bytes8[3] = encryptedData[11];

        byte[] bytes12 = new byte[4];
        bytes12[0] = encryptedData[12];
        bytes12[1] = encryptedData[13];
        bytes12[2] = encryptedData[14];
        bytes12[3] = encryptedData[15];

        byte[] bytes24 = new byte[4];
        bytes24[0] = encryptedData[24];
        bytes24[1] = encryptedData[25];
        bytes24[2] = encryptedData[26];
        bytes24[3] = encryptedData[27];

        long freeMem = Runtime.getRuntime().freeMemory();
        System.out.println(freeMem / 1024);

        int commentLen = subFirst_four_Bytes(bytes24[3], bytes24[2], bytes24[1], bytes24[0]);
        System.out.println("len:" + commentLen);

        byte[] comment = new byte[commentLen];
        for (int i = 0; i < commentLen; i++) {
            comment[i] = encryptedData[28 + i];
        }

        int off = 27 + commentLen;
        System.out.println("文件标识：" + new String(tempByte));
        System.out.println("版本号：" + new String(bytes8));
        System.out.println("注释：" + new String(comment));

        int origSize = subFirst_four_Bytes(bytes12[3], bytes12[2], bytes12[1], bytes12[0]);
        System.out.println("原文件长度：" + origSize);

        byte[] origContent = new byte[origSize];
        byte[] decFile = new byte[origSize];
        int pos = 0;

        System.arraycopy(encryptedData, off + 1, origContent, 0, origContent.length);
        System.out.println(Runtime.getRuntime().freeMemory() / 1024);

        // 计算offset和magicLen
        int offset;
        int magicLen;
        switch (origSize % 6) {
            case 0:
                offset = 0;
                magicLen = 16;
                break;
            case 1:
                offset = 16;
                magicLen = 24;
                break;
            case 2:
                offset = 40;
                magicLen = 32;
                break;
            case 3:
                offset = 72;
                magicLen = 16;
                break;
            case 4:
                offset = 88;
                magicLen = 24;
                break;
            case 5:
                offset = 112;
                magicLen = 32;
                break;
            default:
                offset = 0;
                magicLen = 0;
                break;
        }
        System.out.println("offset = " + offset);
        System.out.println("magicLen = " + magicLen);

        // 解密数据
        byte[] origBytes = new byte[32];
        byte[] encryptedBytes = new byte[32];
        do {
            int i1;
            if (origSize - pos > 32) {
                System.arraycopy(encryptedData, off + 1 + pos, origBytes, 0, origBytes.length);
                i1 = origBytes.length;
                pos += origBytes.length;
            } else {
                System.arraycopy(encryptedData, off + 1 + pos, origBytes, 0, origSize - pos);
                i1 = origSize - pos;
                pos += origSize - pos;
            }
            for (int i = 0; i < i1; ++i) {
                int l = (i1 - 1 - i) % magicLen;
                encryptedBytes[i1 - 1 - i] = (byte) (origBytes[i] ^ xorKey[l + offset]);
            }
            System.arraycopy(encryptedBytes, 0, decFile, pos - i1, i1);
        } while (pos < origSize);

        return decFile;
    }

    // 按大端顺序把四个字节拼成int
    private static int subFirst_four_Bytes(byte b0, byte b1, byte b2, byte b3) {
        return (b0 & 0xff) << 24 | (b1 & 0xff) << 16 | (b2 & 0xff) << 8 | b3 & 0xff;
    }
}
