import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class AsfParser extends MediaInfo {
    private final int[] headerGuid;
    private final int[] audioStreamGuid;
    private final int[] contentDescriptionGuid;
    private final int[] extendedContentGuid;

    public AsfParser() {
        headerGuid = new int[]{
            0x30, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11, 0xA6, 0xD9, 0x00, 0xAA, 0x00, 0x62, 0xCE, 0x6C
        };
        audioStreamGuid = new int[]{
            0x91, 0x07, 0xDC, 0xB7, 0xB7, 0xA9, 0xCF, 0x11, 0x8E, 0xE6, 0x00, 0xC0, 0x0C, 0x20, 0x53, 0x65
        };
        contentDescriptionGuid = new int[]{
            0x33, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11, 0xA6, 0xD9, 0x00, 0xAA, 0x00, 0x62, 0xCE, 0x6C
        };
        extendedContentGuid = new int[]{
            0x40, 0xA4, 0xD0, 0xD2, 0x07, 0xE3, 0xD2, 0x11, 0x97, 0xF0, 0x00, 0xA0, 0xC9, 0x5E, 0xA8, 0x50
        };
        reset();
    }

    public final boolean parseFile(String path) {
        boolean parsed = false;
        reset();
        try {
            FileConnection file = (FileConnection) Connector.open(AppUtils.toFileUri(path), Connector.READ);
            if (!file.exists()) {
                file.close();
                return false;
            }
            fileSize = (int) file.fileSize();
            if (fileSize < 90000) {
                file.close();
                return false;
            }
            DataInputStream in = file.openDataInputStream();
            file.close();
            if (in == null) {
                return false;
            }
            byte[] head = new byte[90000];
            in.readFully(head);
            in.close();
            if (matchesSignature(head, headerGuid, 0)) {
                int pos = 0 + headerGuid.length;
                int headerSize = readLeInt(head, pos);  // 头对象大小(8字节)，仅用于输出
                pos += 8;
                System.out.println(headerSize);
                int headerCount = readLeInt(head, pos);
                pos += 6;   // 4字节对象数 + 2字节未知字段
                System.out.println(headerCount);
                System.out.println(new StringBuffer().append("startPos:").append(pos).toString());
                byte[] guid = new byte[16];

                for (int idx = 1; idx <= headerCount; idx++) {
                    System.arraycopy(head, pos, guid, 0, guid.length);
                    int objectSize = readLeInt(head, pos + guid.length);
                    if (objectSize < guid.length + 8 || objectSize > head.length) {
                        return false;
                    }
                    int objStart = pos + guid.length + 4;
                    
                    if (matchesSignature(guid, audioStreamGuid, 0)) {
                        switch (readLeShort(head, objStart + 60)) {  // 偏移60: 通道数(2字节)
                            case 1:
                                channelMode = "Mono";
                                break;
                            case 2:
                                channelMode = "Stereo";
                                break;
                            default:
                                channelMode = "Unkown";
                        }
                        sampleRate = readLeInt(head, objStart + 62);    // 偏移62: 采样率(4字节)
                        bitrate = readLeInt(head, objStart + 66) * 8 / 1000;    // 偏移66: 平均字节率(字节/秒)，换算为kbps
                    } else if (matchesSignature(guid, extendedContentGuid, 0)) {
                        readExtendedContent(head, objStart + 4);    //  跳过对象大小的高4字节
                    } else if (matchesSignature(guid, contentDescriptionGuid, 0)) {
                        readContentDescription(head, objStart + 4);
                    }
                    pos += 4 + guid.length + (objectSize - 4 - guid.length);
                }
                parsed = true;
            }
        } catch (Exception e) {
            parsed = false;
        }
        return parsed;
    }

    private static boolean matchesSignature(byte[] data, int[] signature, int start) {
        boolean match = true;
        for (int i = 0; i < data.length && i < signature.length; i++) {
            if ((data[i] & 0xFF) != signature[i]) {
                match = false;
                break;
            }
        }
        return match;
    }

    private static int readLeInt(byte[] data, int offset) {
        return ((data[offset+3] & 0xFF) << 24) | ((data[offset+2] & 0xFF) << 16) | ((data[offset+1] & 0xFF) << 8) | (data[offset] & 0xFF);
    }

    private static int readLeShort(byte[] data, int offset) {
        return ((data[offset+1] & 0xFF) << 8) | (data[offset] & 0xFF);
    }

    private String readContentDescription(byte[] data, int offset) {
        int current = 0;
        int[] lengths = new int[5];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = readLeShort(data, offset + current);
            current += 2;   // Title: 2字节长度 + 字符数据; Author: 2字节长度 + 字符数据; Copyright: 2字节长度 + 字符数据; Description: 2字节长度 + 字符数据; Rating: 2字节长度 + 字符数据
        }
        for (int i = 0; i < 5; i++) {
            if (lengths[i] > 0) {
                String text = readUtf16LeString(data, offset + current, lengths[i]);
                current += lengths[i];
                switch (i) {
                    case 0:
                        title = text;
                        break;
                    case 1:
                        artist = text;
                        break;
                    default:
                }
            }
        }

        return null;
    }

    private String readExtendedContent(byte[] data, int offset) {
        int position = 0;
        int count = readLeShort(data, offset);
        position += 2;  //  扩展内容数量(2字节)
        for (int i = 1; i <= count; i++) {
            int nameLen = readLeShort(data, offset + position);
            position += 2;  // 描述符名称长度(2字节)
            String descriptor = readUtf16LeString(data, offset + position, nameLen);
            position += nameLen;
            int valueType = readLeShort(data, offset + position);
            position += 2;  // 值类型(2字节)
            int valueLen = readLeShort(data, offset + position);
            position += 2;  // 值长度(2字节)
            String value;
            switch (valueType) {
                case 0:
                    value = readUtf16LeString(data, offset + position, valueLen);
                    if (descriptor != null) {
                        if (descriptor.equals("WM/AlbumTitle")) {
                            album = value;
                            break;
                        } else if (descriptor.equals("WM/Genre")) {
                            genre = value;
                            break;
                        } else if (descriptor.equals("WM/Year")) {
                            year = value;
                            break;
                        } else if (descriptor.equals("WM/Composer")) {
                            composer = value;
                            break;
                        } else if (descriptor.equals("WM/Publisher")) {
                            // 不做处理
                            break;
                        } else if (descriptor.equals("WMFSDKVersion")) {
                            sdkVersion = value;
                            break;
                        }
                    }
                    // 仅输出未识别的描述符
                    System.out.println(new StringBuffer().append(descriptor).append(",").append(value).toString());
                    break;
                case 2:
                case 3:
                    // 数值类型：按值长度读取
                    int number = 0;
                    switch (valueLen / 2) {
                        case 2:
                            number = readLeShort(data, offset + position);
                            break;
                        case 4:
                            number = readLeInt(data, offset + position);
                            break;
                        default:
                            break;
                    }
                    if (descriptor != null) {
                        if (descriptor.equals("WM/TrackNumber")) {
                            trackNumber = new StringBuffer().append("").append(number).toString();
                        } else if (descriptor.equals("IsVBR")) {
                            isVbr = number == 1;
                        }
                    }
                    break;
                default:
                    break;
            }
            position += valueLen;
            System.out.println(new StringBuffer().append(descriptor).append(": ").append(valueType).toString());
        }

        return null;
    }

    private static String readUtf16LeString(byte[] data, int offset, int length) {
        int maxChars = length / 2;
        if (maxChars > 4096) {
            maxChars = 4096;
        }
        byte[] buffer = new byte[maxChars << 1];
        System.arraycopy(data, offset, buffer, 0, buffer.length);
        if (buffer == null) {
            return null;
        }
        int byteLength = buffer.length;
        if (0 + byteLength <= buffer.length && byteLength >= 2) {
            int charCount = (byteLength - 2) / 2;   // 排除 \u0000 结束符
            char[] value = new char[charCount];
            int index = 0;
            for (int i = 0; i < value.length; i++) {
                value[i] = (char) (((buffer[index + 1] << 8) | (buffer[index] & 0xFF)));
                index += 2;
            }
            return new String(value);
        }
        return null;
    }
}
