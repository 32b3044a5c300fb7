import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * The pull parser the online replies go through, on documents that break off or nest wrongly: the error names
 * its position, the document ends there, and the readers of the replies keep what they read before it; a ring list that
 * breaks off is no list (its reader answers null, and the cached list stays).
 */
public class XmlParserTest
{
    static ByteArrayInputStream in(String xml) throws Exception
    {
        return new ByteArrayInputStream(xml.getBytes("UTF-8"));
    }

    @Test
    public void aBadDocumentEndsAtTheFault() throws Exception
    {
        XmlPullParser p = new XmlPullParser();
        p.setInput(in("<a>\n<b x=\"1\"></a>"), null);
        // The first three events are <a>, the newline text and <b>, whose attribute is then read
        // at index 0.
        assertEquals(2, p.next());
        assertEquals(4, p.next());
        assertEquals(2, p.next());
        assertEquals("1", p.getAttributeValue(0));
        try
        {
            p.next();
            fail("</a> closes <b>");
        }
        catch (ParseException e)
        {
            assertTrue(e.getMessage(), e.getMessage().indexOf("@2:") > 0);
        }
        // The document ends at the fault: the event type is 1, and next() keeps returning 1.
        assertEquals(1, p.eventType);
        assertEquals(1, p.next());
    }

    @Test(timeout = 5000)
    public void repliesThatBreakOffKeepWhatWasRead() throws Exception
    {
        // The list breaks off inside an attribute value, so the whole list is null.
        assertNull(RingListParser.parseResponse(in("<ringlist currentid=\"7\" MD5=\"x\"><errcode val=\"0\"/>"
                + "<item id=\"1\" name=\"a\" dir=\"0\" url=\"u\"/><item id=\"2\" name=")));
        // The price breaks off, but the return code and song read before it stay.
        SongResponse ring = new SongResponseParser().parseResponse(in("<r><returnCode>000000</returnCode><song>s</song><price>1"));
        assertEquals("000000", ring.returnCode);
        assertEquals("s", ring.song);
        OrderResponse order = new OrderResponseParser().parse(in("<r><returnCode>301001</returnCode><registerAddress>http://a?b=1&amp;c=2"));
        assertEquals("301001", order.returnCode);
        assertEquals("http://a?b=1&c=2", order.registerAddress);
    }

    @Test
    public void referencesBeyondSixteenBitsAreWholeCharacters() throws Exception
    {
        // 0x1F3B5 is 127925, above U+FFFF, so each reference must give the pair D83C DFB5.
        SongResponse ring = new SongResponseParser().parseResponse(in("<r><song>&#x1F3B5;&#127925; A</song></r>"));
        assertEquals("\uD83C\uDFB5\uD83C\uDFB5 A", ring.song);
    }
}
