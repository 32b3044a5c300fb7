/*
 * Reads an XML reply with XmlPullParser and fills the reusable WallpaperList result. The val
 * attribute of errcode goes to errorCode, each Item's url and MD5 become an ImageLink appended to
 * items, and the val and url of update go to updateFlag and updateUrl. ImgSubject names and
 * errcode descriptions are read but dropped. A parse error or I/O error is logged and ends the
 * parse, leaving whatever was collected so far.
 */
import java.io.IOException;
import java.io.InputStream;

public final class WallpaperListParser {
    private XmlPullParser parser = new XmlPullParser();
    /**
     * The same object is refilled by each parse call, so callers holding it see the new contents.
     */
    WallpaperList result = new WallpaperList();

    public final void parse(InputStream stream) {
        // A null stream does nothing and leaves the previous result untouched.
        if (this.parser != null && this.result != null && stream != null) {
            // errorCode, updateUrl and items are cleared, but updateFlag is not, so it can carry
            // over from an earlier reply that had an update element.
            this.result.errorCode = null;
            this.result.updateUrl = null;
            this.result.items.removeAllElements();
            try {
                this.parser.setInput(stream, null);
                // 1 marks the end of the document, 2 a start tag
                while (this.parser.next() != 1) {
                    int count;
                    switch (this.parser.eventType) {
                        case 2:
                            String name = this.parser.name;
                            log(this.parser.name);
                            if (name != null) {
                                // Repeated errcode or update tags overwrite earlier values, while
                                // each repeated Item tag appends another link.
                                if (name.equals("errcode")) {
                                    if ((count = this.parser.attributeCount) > 0) {
                                        for (int i = 0; i < count; ++i) {
                                            String attr;
                                            // Attribute names are compared case-sensitively, and
                                            // when an attribute repeats, the last value wins.
                                            if ((attr = this.parser.getAttributeName(i)).equals("val")) {
                                                this.result.errorCode = this.parser.getAttributeValue(i);
                                            } else if (attr.equals("desc")) {
                                                this.parser.getAttributeValue(i);
                                            }
                                        }
                                        continue;
                                    }
                                    continue;
                                }
                                if (name.equals("ImgSubject")) {
                                    if ((count = this.parser.attributeCount) > 0) {
                                        for (int i = 0; i < count; ++i) {
                                            String attr;
                                            if ((attr = this.parser.getAttributeName(i)).equals("name")) {
                                                this.parser.getAttributeValue(i);
                                            }
                                        }
                                        continue;
                                    }
                                    continue;
                                }
                                if (name.equals("Item")) {
                                    // An Item without attributes adds nothing, while one missing
                                    // url or MD5 still adds a link with that part null.
                                    if ((count = this.parser.attributeCount) > 0) {
                                        String url = null;
                                        String md5 = null;
                                        for (int i = 0; i < count; ++i) {
                                            String attr;
                                            if ((attr = this.parser.getAttributeName(i)).equals("url")) {
                                                url = this.parser.getAttributeValue(i);
                                            } else if (attr.equals("MD5")) {
                                                md5 = this.parser.getAttributeValue(i);
                                            }
                                        }
                                        this.result.items.addElement(new ImageLink(url, md5));
                                        continue;
                                    }
                                    continue;
                                }
                                // Start tags other than these four are passed over, and the empty
                                // default case only ends the switch.
                                if (name.equals("update") && (count = this.parser.attributeCount) > 0) {
                                    for (int i = 0; i < count; ++i) {
                                        String attr;
                                        if ((attr = this.parser.getAttributeName(i)).equals("val")) {
                                            this.result.updateFlag = this.parser.getAttributeValue(i);
                                        } else if (attr.equals("url")) {
                                            this.result.updateUrl = this.parser.getAttributeValue(i);
                                        }
                                    }
                                }
                            }
                        default:
                    }
                }
                return;
            } catch (ParseException e) {
                log(e.toString());
                return;
            } catch (IOException e) {
                log(e.toString());
                return;
            }
        }
    }

    /**
     * Writes each start tag name and each caught error to standard output with the "XmlParser@"
     * prefix.
     */
    private static void log(String message) {
        System.out.println(new StringBuffer().append("XmlParser@").append(message).toString());
    }
}
