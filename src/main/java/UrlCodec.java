import java.io.UnsupportedEncodingException;

/**
 * URL 百分号编码
 */
public final class UrlCodec {

    /**
     * Keeps unreserved ASCII and writes every other byte as upper-case %XX. For example, a space
     * becomes %20 and é in UTF-8 becomes %C3%A9. An unknown encoding falls back to the platform
     * default.
     */
    public static String encode(String text, String encoding) {
        byte[] bytes;
        try {
            bytes = text.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) >= 0) {
                out.append((char) b);
            } else {
                out.append('%');
                out.append("0123456789ABCDEF".charAt(b >> 4));
                out.append("0123456789ABCDEF".charAt(b & 0x0f));
            }
        }
        return out.toString();
    }
}
