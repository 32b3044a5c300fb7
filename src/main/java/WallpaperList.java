import java.util.Vector;

public final class WallpaperList {

    String errorCode;

    String updateFlag;

    String updateUrl;

    /**
     * Starts empty and grows by one element at a time.
     */
    Vector items;

    public WallpaperList() {
        items = new Vector(0, 1);
    }

    /**
     * Missing or empty values read as 0. Non-numeric text throws NumberFormatException.
     */
    public final int getErrorCode() {
        return (errorCode == null || errorCode.equals("")) ? 0: Integer
                .parseInt(errorCode);
    }

    public final int getUpdateFlag() {
        return (updateFlag == null || updateFlag.equals("")) ? 0: Integer
                .parseInt(updateFlag);
    }

}
