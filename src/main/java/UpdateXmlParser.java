/*
 * Reads an update-check XML reply into the info object: the errcode element's val and desc
 * attributes become code and message, and the update element's url attribute becomes url. Each
 * call clears those three fields first, then pulls parser events until next() returns 1; on a
 * parse or I/O error info is set to null.
 */
import java.io.IOException;
import java.io.InputStream;

public final class UpdateXmlParser {

    private XmlPullParser parser;

    UpdateInfo info;

    public UpdateXmlParser() {
        parser = new XmlPullParser();
        info = new UpdateInfo();
    }

    public final void parse(InputStream is) {
        // Once a failed parse has nulled info, every later call returns here without reading.
        if (parser == null || info == null || is == null) {
            return;
        }

        info.code = null;
        info.message = null;
        info.url = null;

        try {
            parser.setInput(is, null);
            // Only events of type 2, which carry a tag name and attributes, are examined; all
            // others pass through.
            while (parser.next() != 1) {
                switch (parser.eventType) {

                case 2:
                    String tagName = parser.name;
                    log(parser.name);

                    if (tagName != null) {
                        if (tagName.equals("errcode")) {
                            int count = parser.attributeCount;
                            if (count > 0) {
                                // Elements match wherever they occur; a repeated attribute or
                                // element overwrites the earlier value.
                                for (int i = 0; i < count; ++i) {
                                    String attr = parser.getAttributeName(i);
                                    if (attr.equals("val")) {
                                        info.code = parser.getAttributeValue(i);
                                    } else if (attr.equals("desc")) {
                                        info.message = parser.getAttributeValue(i);
                                    }
                                }
                            }
                        } else if (tagName.equals("update")) {
                            int count = parser.attributeCount;
                            if (count > 0) {
                                for (int i = 0; i < count; ++i) {
                                    String attr = parser.getAttributeName(i);
                                    if (attr.equals("url")) {
                                        info.url = parser.getAttributeValue(i);
                                    }
                                }
                            }
                        }
                    }

                    break;
                }
            }

        }
        catch (ParseException e) {
            log(e.toString());
            info = null;
        }
        catch (IOException e) {
            log(e.toString());
            info = null;
        }
    }

    private static void log(String message) {
        System.out.println("UpdateXmlParser@" + message);
    }

}
