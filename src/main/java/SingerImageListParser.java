/*
 * Reads an XML response into the reusable SingerImageInfo. The errcode element supplies the error
 * code and description, ImgSinger the singer and song, each item element one ImageLink of URL and
 * MD5, and update the update type and URL. parse first clears the error fields, singer, song,
 * update URL and photo list. It then walks start-tag events, matching attribute names exactly. A
 * ParseException or IOException is logged to standard output and ends parsing, keeping whatever
 * was read before it.
 */
import java.io.IOException;
import java.io.InputStream;

public final class SingerImageListParser {

	private XmlPullParser parser = new XmlPullParser();
	SingerImageInfo info = new SingerImageInfo();

	public final void parse(InputStream stream) {
		// With no stream, no parser or no info object, nothing is cleared and the previous results
		// stay.
		if (this.parser == null || this.info == null || stream == null)
			return;
		this.info.errorCode = null;
		this.info.errorText = null;
		this.info.singer = null;
		this.info.song = null;
		this.info.updateUrl = null;
		this.info.photos.removeAllElements();
		try {
			parser.setInput(stream, null);
			// The loop stops when next() returns 1 and acts only on events of type 2. Tag names
			// and attributes are read from the parser's fields for the current event.
			while (this.parser.next() != 1) {
				switch (parser.eventType) {
				case 2:
					String name = parser.name;
					log(parser.name);
					if (name != null) {
						if (name.equals("errcode")) {
							int count = parser.attributeCount;
							if (count > 0) {
								for (int i = 0; i < count; i++) {
									String attr = parser.getAttributeName(i);
									if (attr.equals("val")) {
										info.errorCode = parser.getAttributeValue(i);
									} else if (attr.equals("desc")) {
										info.errorText = parser.getAttributeValue(i);
									}
								}
							}
						} else if (name.equals("ImgSinger")) {
							int count = parser.attributeCount;
							if (count > 0) {
								for (int i = 0; i < count; i++) {
									String attr = parser.getAttributeName(i);
									if (attr.equals("Singer")) {
										info.singer = parser.getAttributeValue(i);
									} else if (attr.equals("song")) {
										info.song = parser.getAttributeValue(i);
									}
								}
							}
						} else if (name.equals("item")) {
							int count = parser.attributeCount;
							if (count > 0) {
								String url = null;
								String md5 = null;
								for (int i = 0; i < count; i++) {
									String attr = parser.getAttributeName(i);
									if (attr.equals("url")) {
										url = parser.getAttributeValue(i);
									} else if (attr.equals("MD5")) {
										md5 = parser.getAttributeValue(i);
									}
								}
								// An item with any attributes always adds a link, even if url or
								// MD5 was absent and is null; an item without attributes adds
								// nothing.
								info.photos.addElement(new ImageLink(url, md5));
							}
						} else if (name.equals("update")) {
							int count = parser.attributeCount;
							if (count > 0) {
								for (int i = 0; i < count; i++) {
									String attr = parser.getAttributeName(i);
									if (attr.equals("val")) {
										info.updateType = parser.getAttributeValue(i);
									} else if (attr.equals("url")) {
										info.updateUrl = parser.getAttributeValue(i);
									}
								}
							}
						}
					}
				}
			}
		} catch (ParseException e) {
			log(e.toString());
		} catch (IOException e) {
			log(e.toString());
		}
	}

	/**
	 * Prefixes each message so parser output can be told apart on the console.
	 */
	private static void log(final String text) {
		System.out.println(new StringBuffer().append("XmlParser@").append(text).toString());
	}
}
