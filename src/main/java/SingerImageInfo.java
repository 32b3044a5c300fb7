import java.util.Vector;

public final class SingerImageInfo {
	String errorText;
	String singer;
	String song;
	String errorCode;
	String updateType;
	String updateUrl;

	Vector photos;

	public SingerImageInfo() {
		photos = new Vector(0, 1);
	}

	/**
	 * A missing, empty or non-numeric code reads as 0, the same as a real 0.
	 */
	public final int getErrorCode() {
		if (errorCode != null && !errorCode.equals("")) {
			try {
				return Integer.parseInt(errorCode);
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Same rule as getErrorCode: an absent or unparsable value gives 0.
	 */
	public final int getUpdateType() {
		if (updateType != null && !updateType.equals("")) {
			try {
				return Integer.parseInt(updateType);
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}
}
