import java.io.IOException;
import java.io.InputStream;

public final class SingerImageListParser {

	private XmlPullParser parser = new XmlPullParser();
	SingerImageInfo info = new SingerImageInfo();

	public final void parse(InputStream stream) {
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
			while (this.parser.next() != 1) {
				switch (parser.eventType) {
				case 2:
					String name = parser.name;
					logError(parser.name);
					if (name != null) {
						if (name.equals("errcode")) {
							int count = parser.attributeCount;
							if (count > 0) {
								for (int i2 = 0; i2 < count; i2++) {
									String attName = parser.getAttributeName(i2);
									if (attName.equals("val")) {
										info.errorCode = parser.getAttributeValue(i2);
									} else if (attName.equals("desc")) {
										info.errorText = parser.getAttributeValue(i2);
									}
								}
							}
						} else if (name.equals("ImgSinger")) {
							int count = parser.attributeCount;
							if (count > 0) {
								for (int i2 = 0; i2 < count; i2++) {
									String attName = parser.getAttributeName(i2);
									if (attName.equals("Singer")) {
										info.singer = parser.getAttributeValue(i2);
									} else if (attName.equals("song")) {
										info.song = parser.getAttributeValue(i2);
									}
								}
							}
						} else if (name.equals("item")) {
							int count = parser.attributeCount;
							if (count > 0) {
								String url = null;
								String MD5 = null;
								for (int i2 = 0; i2 < count; i2++) {
									String attName = parser.getAttributeName(i2);
									if (attName.equals("url")) {
										url = parser.getAttributeValue(i2);
									} else if (attName.equals("MD5")) {
										MD5 = parser.getAttributeValue(i2);
									}
								}
								info.photos.addElement(new ImageLink(url, MD5));
							}
						} else if (name.equals("update")) {
							int count = parser.attributeCount;
							if (count > 0) {
								for (int i2 = 0; i2 < count; i2++) {
									String attName = parser.getAttributeName(i2);
									if (attName.equals("val")) {
										info.updateType = parser.getAttributeValue(i2);
									} else if (attName.equals("url")) {
										info.updateUrl = parser.getAttributeValue(i2);
									}
								}
							}
						}
					}
				}
			}
		} catch (ParseException p) {
			logError(p.toString());
		} catch (IOException ie) {
			logError(ie.toString());
		}
	}

	private static void logError(final String text) {
		System.out.println(new StringBuffer().append("XmlParser@").append(text).toString());
	}
}
