/**
 * Holds only the image url passed to the constructor.
 */
final class ImageLink {
	String url;

	public ImageLink(String url, String md5) {
		this.url = url;
	}
}
