import java.io.IOException;
import java.io.InputStream;

public final class XmlResponseParser {
    private XmlPullParser parser = new XmlPullParser();
    SearchResult result = new SearchResult();

    public final void parse(InputStream stream) {
        if (this.parser != null && this.result != null && stream != null) {
            SearchResult target;
            (target = this.result).pageCount = null;
            target.keyword = null;
            target.items.removeAllElements();
            try {
                this.parser.setInput(stream, null);
                // 1 marks the end of the document, 2 a start tag
                while (this.parser.next() != 1) {
                    XmlPullParser xml;
                    int eventType;
                    switch (eventType = (xml = this.parser).eventType) {
                        case 2:
                            String name = (xml = this.parser).name;
                            XmlPullParser xml2;
                            logError((xml2 = this.parser).name);
                            if (name != null) {
                                if (name.equals("errcode")) {
                                    if ((eventType = (xml2 = this.parser).attributeCount) > 0) {
                                        for (int i = 0; i < eventType; ++i) {
                                            XmlPullParser xml3;
                                            String attr;
                                            if ((attr = (xml3 = this.parser).getAttributeName(i)).equals("val")) {
                                                SearchResult target1 = this.result;
                                                String value = (xml3 = this.parser).getAttributeValue(i);
                                                SearchResult alias = target1;
                                                target1.pageCount = value;
                                            } else if (attr.equals("desc")) {
                                                (xml3 = this.parser).getAttributeValue(i);
                                            }
                                        }
                                        continue;
                                    }
                                    continue;
                                }
                                if (name.equals("ImgSubject")) {
                                    if ((eventType = (xml2 = this.parser).attributeCount) > 0) {
                                        for (int i = 0; i < eventType; ++i) {
                                            XmlPullParser xml3;
                                            String attr;
                                            if ((attr = (xml3 = this.parser).getAttributeName(i)).equals("name")) {
                                                (xml3 = this.parser).getAttributeValue(i);
                                            }
                                        }
                                        continue;
                                    }
                                    continue;
                                }
                                if (name.equals("Item")) {
                                    if ((eventType = (xml = this.parser).attributeCount) > 0) {
                                        XmlPullParser xml3;
                                        String url = null;
                                        String md5 = null;
                                        for (int i = 0; i < eventType; ++i) {
                                            String attr;
                                            if ((attr = (xml3 = this.parser).getAttributeName(i)).equals("url")) {
                                                url = (xml3 = this.parser).getAttributeValue(i);
                                            } else if (attr.equals("MD5")) {
                                                md5 = (xml3 = this.parser).getAttributeValue(i);
                                            }
                                        }
                                        SearchResult target2 = this.result;
                                        String md5Copy = md5;
                                        String urlCopy = url;
                                        SearchResult alias = target2;
                                        target2.items.addElement(new NamedValue(urlCopy, md5Copy));
                                        continue;
                                    }
                                    continue;
                                }
                                if (name.equals("update") && (eventType = (xml2 = this.parser).attributeCount) > 0) {
                                    for (int i = 0; i < eventType; ++i) {
                                        XmlPullParser xml4;
                                        String attr;
                                        if ((attr = (xml4 = this.parser).getAttributeName(i)).equals("val")) {
                                            SearchResult target3 = this.result;
                                            String value = (xml4 = this.parser).getAttributeValue(i);
                                            SearchResult alias = target3;
                                            target3.total = value;
                                        } else if (attr.equals("url")) {
                                            SearchResult target4 = this.result;
                                            String value = (xml4 = this.parser).getAttributeValue(i);
                                            SearchResult alias = target4;
                                            target4.keyword = value;
                                        }
                                    }
                                }
                            }
                        default:
                    }
                }
                return;
            } catch (ParseException ex) {
                ParseException ex1 = ex;
                logError(ex.toString());
                return;
            } catch (IOException e) {
                IOException error = e;
                logError(e.toString());
                return;
            }
        }
    }

    private static void logError(String message) {
        System.out.println(new StringBuffer().append("XmlParser@").append(message).toString());
    }
}
