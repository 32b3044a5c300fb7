import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

// GbkDecoder - GB double-byte to UTF-8 decoder using lookup table
public final class GbkDecoder
{
    /**
     * Shared by all instances and loaded once. It holds 15228 bytes, i.e. 7614 two-byte entries,
     * high byte first.
     */
    private static byte[] gbTable = null;
    private byte[] outBuffer = null;
    private int outLength = 0;

    // Constructor - load conversion table from resources
    public GbkDecoder() throws IOException
    {
        if (gbTable == null)
        {
            java.io.InputStream is = getClass().getResourceAsStream("/gb2u.dat");
            gbTable = new byte[15228];
            // readFully throws EOFException if the resource is shorter than 15228 bytes.
            new java.io.DataInputStream(is).readFully(gbTable);
            is.close();
        }
    }

    // Decode GB-encoded bytes to a string
    public final String decode(byte[] gbkData) throws UnsupportedEncodingException
    {
        // Output bound: each ASCII byte gives 1 byte, and each two-byte pair gives at most 3
        // (table values fit 16 bits). So 1.5 times the input plus slack is enough; 10 input bytes
        // give 18.
        outBuffer = new byte[gbkData.length + gbkData.length / 2 + 3];
        outLength = 0;
        int pos = 0;
        while (pos < gbkData.length)
        {
            // Bytes 0..127 are non-negative as signed Java bytes.
            if (gbkData[pos] >= 0)
            {
                // ASCII character
                writeUtf8Char(gbkData[pos++]);
                continue;
            }
            // Double-byte character
            if (pos + 1 == gbkData.length)
            {
                // A lead byte with no trail byte at the end is dropped.
                break; // incomplete character at the end
            }
            int b1 = 256 + gbkData[pos++];
            int b2 = 256 + gbkData[pos++];
            // Row and column are 0-based from 0xA1. For example, 0xB0 0xA1 gives row 15, col 0;
            // shifted to row 9, idx = (9*94 + 0)*2 = 1692.
            int row = (b1 - 160) - 1;
            int col = (b2 - 160) - 1;

            // Rows 0..8 index the table directly. Rows 9..14 emit NUL. Rows 15 and up shift down
            // by 6, because the table stores nothing for those six rows.
            if (row < 9)
            {
                int idx = (row * 94 + col) << 1;
                // An index outside the table writes nothing, so that pair vanishes from the
                // output. idx is even and the length is even, so idx + 1 is in range too.
                if (idx >= 0 && idx < gbTable.length)
                {
                    writeUtf8Char((unsignedByte(gbTable[idx]) << 8) | unsignedByte(gbTable[idx + 1]));
                }
            }
            else if (row >= 9 && row <= 14)
            {
                writeUtf8Char(0); // unassigned rows
            }
            else if (row > 14)
            {
                row -= 6;
                int idx = (row * 94 + col) << 1;
                if (idx >= 0 && idx < gbTable.length)
                {
                    writeUtf8Char((unsignedByte(gbTable[idx]) << 8) | unsignedByte(gbTable[idx + 1]));
                }
            }
            else
            {
                writeUtf8Char(0);
            }
        }
        return new String(outBuffer, 0, outLength, "UTF-8");
    }

    // Write Unicode codepoint as UTF-8
    private void writeUtf8Char(int codepoint)
    {
        try
        {
            // Table values never exceed 0xFFFF, so decode only reaches the first three branches.
            // Any exception in here is printed and swallowed, so decode still returns a string.
            if (codepoint <= 0x7f)
            {
                outBuffer[outLength++] = (byte) codepoint;
            }
            else if (codepoint >= 0x80 && codepoint <= 0x7ff)
            {
                byte b1 = (byte) (0xC0 | (codepoint >> 6));
                byte b2 = (byte) (0x80 | (codepoint & 0x3f));
                outBuffer[outLength++] = b1;
                outBuffer[outLength++] = b2;
            }
            else if (codepoint >= 0x800 && codepoint <= 0xffff)
            {
                byte b1 = (byte) (0xE0 | (codepoint >> 12));
                byte b2 = (byte) (0x80 | ((codepoint >> 6) & 0x3f));
                byte b3 = (byte) (0x80 | (codepoint & 0x3f));
                outBuffer[outLength++] = b1;
                outBuffer[outLength++] = b2;
                outBuffer[outLength++] = b3;
            }
            else if (codepoint >= 0x10000 && codepoint <= 0x1fffff)
            {
                byte b1 = (byte) (0x1E | (codepoint >> 18));
                byte b2 = (byte) (0x80 | ((codepoint >> 12) & 0x3f));
                byte b3 = (byte) (0x80 | ((codepoint >> 6) & 0x3f));
                byte b4 = (byte) (0x80 | (codepoint & 0x3f));
                outBuffer[outLength++] = b1;
                outBuffer[outLength++] = b2;
                outBuffer[outLength++] = b3;
                outBuffer[outLength++] = b4;
            }
            else if (codepoint >= 0x200000 && codepoint <= 0x3ffffff)
            {
                byte b1 = (byte) (0x3E | (codepoint >> 24));
                byte b2 = (byte) (0x80 | ((codepoint >> 18) & 0x3f));
                byte b3 = (byte) (0x80 | ((codepoint >> 12) & 0x3f));
                byte b4 = (byte) (0x80 | ((codepoint >> 6) & 0x3f));
                byte b5 = (byte) (0x80 | (codepoint & 0x3f));
                outBuffer[outLength++] = b1;
                outBuffer[outLength++] = b2;
                outBuffer[outLength++] = b3;
                outBuffer[outLength++] = b4;
                outBuffer[outLength++] = b5;
            }
            else if (codepoint >= 0x4000000 && codepoint <= Integer.MAX_VALUE)
            {
                byte b1 = (byte) (0x7E | (codepoint >> 30));
                byte b2 = (byte) (0x80 | ((codepoint >> 24) & 0x3f));
                byte b3 = (byte) (0x80 | ((codepoint >> 18) & 0x3f));
                byte b4 = (byte) (0x80 | ((codepoint >> 12) & 0x3f));
                byte b5 = (byte) (0x80 | ((codepoint >> 6) & 0x3f));
                byte b6 = (byte) (0x80 | (codepoint & 0x3f));
                outBuffer[outLength++] = b1;
                outBuffer[outLength++] = b2;
                outBuffer[outLength++] = b3;
                outBuffer[outLength++] = b4;
                outBuffer[outLength++] = b5;
                outBuffer[outLength++] = b6;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Convert byte to unsigned int
    private static int unsignedByte(byte b)
    {
        // Example: (byte) 0xFF is -1 and returns 255.
        return b < 0 ? 256 + b : b;
    }
}
