/**
 * 彩铃信息应答
 */
final class SongResponse {
    /**
     * Each field stays null when its tag is missing or carries no text.
     */
    String returnCode;
    String song;
    String singer;
    String price;
    String valid;
    String url;
    String message;
}
