import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * 简单的 XML 拉式解析器（XmlPull 事件号）
 * 0 文档开始, 1 文档结束, 2 开始标签, 3 结束标签, 4 文本
 */
public final class XmlPullParser {
    int eventType;
    String name;
    int attributeCount;
    private String text;
    private String lastText;
    /**
     * Names sit at even indexes and values at the following odd index. The array starts with room
     * for 8 pairs and doubles when full.
     */
    private String[] attributes = new String[16];
    /**
     * Whole decoded document. All events are cut from this string, not from the stream.
     */
    private String source;
    private int pos;
    /**
     * Set after "<a/>" so the next call reports the end tag of the same element.
     */
    private boolean pendingEnd;
    /**
     * Stack of open element names, used to match end tags and to detect input ending inside an
     * element.
     */
    private Vector openTags = new Vector();

    /**
     * 读入整个输入流；encoding 为 null 时按 XML 声明或 BOM 决定，默认 UTF-8
     */
    public final void setInput(InputStream in, String encoding) throws ParseException {
        this.eventType = 0;
        this.name = null;
        this.text = null;
        this.attributeCount = 0;
        this.pos = 0;
        this.pendingEnd = false;
        this.openTags.removeAllElements();
        this.source = "";
        if (in == null) {
            throw new ParseException("no input", this, null);
        }
        try {
            byte[] buf = new byte[1024];
            byte[] all = new byte[0];
            int n;
            while ((n = in.read(buf)) != -1) {
                // Each chunk copies every byte read so far, so the work grows with the square of
                // the size.
                byte[] grown = new byte[all.length + n];
                System.arraycopy(all, 0, grown, 0, all.length);
                System.arraycopy(buf, 0, grown, all.length, n);
                all = grown;
            }
            int start = 0;
            // A byte order mark overrides the encoding argument and is skipped.
            if (all.length >= 3 && (all[0] & 0xff) == 0xef && (all[1] & 0xff) == 0xbb && (all[2] & 0xff) == 0xbf) {
                start = 3;
                encoding = "UTF-8";
            } else if (all.length >= 2 && (all[0] & 0xff) == 0xfe && (all[1] & 0xff) == 0xff) {
                start = 2;
                encoding = "UTF-16BE";
            } else if (all.length >= 2 && (all[0] & 0xff) == 0xff && (all[1] & 0xff) == 0xfe) {
                start = 2;
                encoding = "UTF-16LE";
            }
            if (encoding == null) {
                encoding = "UTF-8";
                // Only the first 100 bytes, read as Latin-1, are searched for the declared
                // encoding.
                String head = new String(all, start, Math.min(all.length - start, 100), "ISO-8859-1");
                int end = head.indexOf("?>");
                if (head.startsWith("<?xml") && end > 0) {
                    String declared = attributeOf(head.substring(0, end), "encoding");
                    if (declared != null) {
                        encoding = declared;
                    }
                }
            }
            try {
                this.source = new String(all, start, all.length - start, encoding);
            } catch (UnsupportedEncodingException e) {
                // An unknown encoding name falls back to UTF-8.
                this.source = new String(all, start, all.length - start, "UTF-8");
            }
        } catch (IOException e) {
            // A read error leaves the parser at end of document.
            this.eventType = 1;
            throw new ParseException(e.toString(), this, e);
        }
    }

    /**
     * 读到下一个事件并返回其事件号；出错后文档即结束
     */
    public final int next() throws ParseException, IOException {
        // Kept so fail() can restore the previous text.
        this.lastText = this.text;
        this.text = null;
        this.attributeCount = 0;
        // After end of document or an error, every further call returns 1.
        if (this.eventType == 1) {
            this.name = null;
            return 1;
        }
        if (this.pendingEnd) {
            // <a/> 在开始标签之后补一个结束标签
            this.pendingEnd = false;
            this.openTags.removeElementAt(this.openTags.size() - 1);
            this.eventType = 3;
            return 3;
        }
        this.name = null;
        while (true) {
            if (this.pos >= this.source.length()) {
                // Input that ends with elements still open is an error, not a normal end.
                if (this.openTags.size() > 0) {
                    fail("unexpected EOF");
                }
                this.eventType = 1;
                return 1;
            }
            // Text runs to the next '<' or to end of input, may be whitespace only, and has its
            // entities decoded.
            if (this.source.charAt(this.pos) != '<') {
                int end = this.source.indexOf('<', this.pos);
                if (end < 0) {
                    end = this.source.length();
                }
                this.text = decode(this.source.substring(this.pos, end));
                this.pos = end;
                this.eventType = 4;
                return 4;
            }
            if (this.source.startsWith("<!--", this.pos)) {
                skipPast("-->");
            } else if (this.source.startsWith("<![CDATA[", this.pos)) {
                int end = this.source.indexOf("]]>", this.pos);
                if (end < 0) {
                    fail("unterminated CDATA");
                }
                // CDATA content is returned without entity decoding. 9 is the length of
                // "<![CDATA[".
                this.text = this.source.substring(this.pos + 9, end);
                this.pos = end + 3;
                this.eventType = 4;
                return 4;
            } else if (this.source.startsWith("<?", this.pos)) {
                skipPast("?>");
            } else if (this.source.startsWith("<!", this.pos)) {
                // Other "<!" declarations are skipped up to the first '>'.
                skipPast(">");
            } else if (this.source.startsWith("</", this.pos)) {
                int end = this.source.indexOf('>', this.pos);
                if (end < 0) {
                    fail("unterminated end tag");
                }
                // After trimming, the end tag name must equal the innermost open start tag
                // exactly.
                this.name = this.source.substring(this.pos + 2, end).trim();
                if (this.openTags.size() == 0 || !this.name.equals(this.openTags.lastElement())) {
                    fail(new StringBuffer().append("unexpected end tag </").append(this.name).append(">").toString());
                }
                this.openTags.removeElementAt(this.openTags.size() - 1);
                this.pos = end + 1;
                this.eventType = 3;
                return 3;
            } else {
                // Sets name and attributes. attributeCount was already reset to 0 above.
                readStartTag();
                this.eventType = 2;
                return 2;
            }
        }
    }

    /**
     * 当前文本事件的内容
     */
    public final String getText() {
        return this.text;
    }

    /**
     * index must be below attributeCount. Slots beyond it can still hold values from earlier tags.
     */
    public final String getAttributeName(int index) {
        return this.attributes[index << 1];
    }

    public final String getAttributeValue(int index) {
        return this.attributes[(index << 1) + 1];
    }

    /**
     * 当前位置描述（行:列）
     */
    public final String getPositionDescription() {
        // Both counts are 1-based and are found by scanning from the start of the document.
        int line = 1;
        int column = 1;
        int end = this.source == null ? 0 : Math.min(this.pos, this.source.length());
        for (int i = 0; i < end; i++) {
            if (this.source.charAt(i) == '\n') {
                line++;
                column = 1;
            } else {
                column++;
            }
        }
        return new StringBuffer().append(this.name == null ? "" : this.name).append("@").append(line).append(":").append(column).toString();
    }

    private void readStartTag() throws ParseException {
        int i = this.pos + 1;
        int length = this.source.length();
        // The tag name ends at whitespace, '/' or '>'.
        while (i < length && " \t\r\n/>".indexOf(this.source.charAt(i)) < 0) {
            i++;
        }
        this.name = this.source.substring(this.pos + 1, i);
        if (this.name.length() == 0) {
            fail("missing tag name");
        }
        while (true) {
            while (i < length && " \t\r\n".indexOf(this.source.charAt(i)) >= 0) {
                i++;
            }
            if (i >= length) {
                this.pos = i;
                fail("unterminated start tag");
            }
            char c = this.source.charAt(i);
            if (c == '>') {
                this.openTags.addElement(this.name);
                this.pos = i + 1;
                return;
            }
            if (c == '/') {
                if (i + 1 >= length || this.source.charAt(i + 1) != '>') {
                    this.pos = i;
                    fail("expected />");
                }
                this.openTags.addElement(this.name);
                this.pendingEnd = true;
                this.pos = i + 2;
                return;
            }
            // The attribute name is whatever lies before the next '=', trimmed.
            int eq = this.source.indexOf('=', i);
            if (eq < 0) {
                this.pos = i;
                fail("attribute without value");
            }
            String attrName = this.source.substring(i, eq).trim();
            i = eq + 1;
            while (i < length && " \t\r\n".indexOf(this.source.charAt(i)) >= 0) {
                i++;
            }
            if (i >= length || (this.source.charAt(i) != '"' && this.source.charAt(i) != '\'')) {
                this.pos = i;
                fail("attribute value not quoted");
            }
            // The value ends at the next quote of the same kind, so the other kind may appear
            // inside.
            int close = this.source.indexOf(this.source.charAt(i), i + 1);
            if (close < 0) {
                this.pos = i;
                fail("unterminated attribute value");
            }
            // Doubling leaves room for at least one more name and value pair.
            if ((this.attributeCount << 1) + 2 > this.attributes.length) {
                String[] grown = new String[this.attributes.length << 1];
                System.arraycopy(this.attributes, 0, grown, 0, this.attributes.length);
                this.attributes = grown;
            }
            this.attributes[this.attributeCount << 1] = attrName;
            this.attributes[(this.attributeCount << 1) + 1] = decode(this.source.substring(i + 1, close));
            this.attributeCount++;
            i = close + 1;
        }
    }

    private void skipPast(String end) throws ParseException {
        int found = this.source.indexOf(end, this.pos);
        if (found < 0) {
            fail(new StringBuffer().append("expected ").append(end).toString());
        }
        this.pos = found + end.length();
    }

    /**
     * Every error leaves the parser at end of document, so later next() calls return 1.
     */
    private void fail(String message) throws ParseException {
        ParseException e = new ParseException(message, this, null);
        // 出错后调用者仍按上一个事件处理：文本保持不变
        this.text = this.lastText;
        this.attributeCount = 0;
        this.eventType = 1;
        throw e;
    }

    /**
     * Finds the first occurrence of key anywhere in the declaration and returns the quoted value
     * after it.
     */
    private static String attributeOf(String tag, String key) {
        int i = tag.indexOf(key);
        if (i < 0) {
            return null;
        }
        int open = i + key.length();
        while (open < tag.length() && tag.charAt(open) != '"' && tag.charAt(open) != '\'') {
            open++;
        }
        if (open >= tag.length()) {
            return null;
        }
        int close = tag.indexOf(tag.charAt(open), open + 1);
        return close < 0 ? null : tag.substring(open + 1, close);
    }

    // 实体：&lt; &gt; &amp; &quot; &apos; &#n; &#xn;
    private static String decode(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi;
            // An '&' with no later ';' is copied as is. Unknown names and bad numbers are kept as
            // written, so "&nbsp;" stays "&nbsp;".
            if (c == '&' && (semi = s.indexOf(';', i)) > 0) {
                String entity = s.substring(i + 1, semi);
                i = semi + 1;
                if (entity.equals("lt")) {
                    out.append('<');
                } else if (entity.equals("gt")) {
                    out.append('>');
                } else if (entity.equals("amp")) {
                    out.append('&');
                } else if (entity.equals("quot")) {
                    out.append('"');
                } else if (entity.equals("apos")) {
                    out.append('\'');
                } else {
                    try {
                        if (entity.startsWith("#x")) {
                            appendCodePoint(out, Integer.parseInt(entity.substring(2), 16));
                        } else if (entity.startsWith("#")) {
                            appendCodePoint(out, Integer.parseInt(entity.substring(1)));
                        } else {
                            out.append('&').append(entity).append(';');
                        }
                    } catch (NumberFormatException e) {
                        out.append('&').append(entity).append(';');
                    }
                }
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    // U+FFFF 以上的字符写成代理对
    private static void appendCodePoint(StringBuffer out, int code) {
        // For U+1F600 the high unit is 0xD7C0 + 0x7D = 0xD83D and the low unit is 0xDC00 | 0x200 =
        // 0xDE00. 0xD7C0 is 0xD800 minus (0x10000 >> 10).
        if (code > 0xffff) {
            out.append((char) (0xd7c0 + (code >> 10))).append((char) (0xdc00 | (code & 0x3ff)));
        } else {
            out.append((char) code);
        }
    }
}
