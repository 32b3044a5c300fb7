import java.util.Vector;

public final class TrackInfo {
	String title;
	String artist;
	String album;
	String trackNumber;
	String discNumber;
	String year;

	Vector items;

	public TrackInfo() {
		items = new Vector(0, 1);
	}

	public final int getTrackNumber() {
		if (trackNumber != null && !trackNumber.equals("")) {
			try {
				return Integer.parseInt(trackNumber);
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	public final int getDiscNumber() {
		if (discNumber != null && !discNumber.equals("")) {
			try {
				return Integer.parseInt(discNumber);
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}
}
