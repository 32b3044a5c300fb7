import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，输出小写十六进制串
 */
public final class Md5Encoder {

    public final String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // High nibble first, masked because bytes are signed; e.g. byte 0xA7 (-89) gives
                // 'a' then '7'.
                hex.append("0123456789abcdef".charAt((digest[i] >> 4) & 0x0f));
                hex.append("0123456789abcdef".charAt(digest[i] & 0x0f));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns an empty string when MD5 or UTF-8 is unavailable.
        return "";
    }
}
