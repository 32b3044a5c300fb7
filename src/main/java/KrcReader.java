/*
 * Loads a KRC lyric file into static arrays and splits each lyric line into display segments for a
 * given width and font. load checks the four-byte krc1 header, reads the rest and passes it to
 * parse. parse unmasks the bytes, inflates and decodes them as UTF-8, collects up to seven header
 * tags, then fills words, lineTimes and wordTimes from the [line] and <word> timing marks. layout
 * needs a successful load first, because it measures words to fill segmentCounts, segmentEnds and
 * segmentWidths. All results are static fields shared by every caller, so each successful parse
 * replaces the previous lyric and release clears them all.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import com.jcraft.jzlib.InflaterInputStream;

public final class KrcReader
{
  private static String[] tags;//文件头中各标签的值
  static String[][] words;//歌词行
  /**
   * Has one more entry than words has rows: the extra last entry is the end time of the final
   * line.
   */
  static long[] lineTimes;//每行歌词开始的时间
  /**
   * Each row holds word offsets from the line's start plus one closing entry, the end of the last
   * word.
   */
  static long[][] wordTimes;//每个词开始的时间
  static int[] segmentCounts;//每行歌词显示时的节数
  static int[][] segmentWidths;//所有歌词各节的宽
  /**
   * Each row has five slots, so a line can be split into at most five segments.
   */
  static int[][] segmentEnds;//所有歌词各节最后一个词的下标
  /**
   * Sixteen entries, picked by the low four bits of each byte's position during unmasking.
   */
  private static final char[] KRC_MASK = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * 1 after a '[' line mark and 2 after a '<' word mark, which tells the ',' case which kind of
   * number it ends; being static, it keeps its value from one parse to the next.
   */
  private static int timeTag;

  public static boolean load(String path)
  {
    boolean result = false;
    int fileLength[]=new int[1];
    // fileLength[0] is read afterwards as the file's length.
    InputStream fileStream=FileControl.openFile(path,fileLength);

    if (fileStream == null)
    {
      if (fileStream != null)
      {
        try
        {
          fileStream.close();
        }
        catch (Exception e)
        {
        }
      }
      log("\u041e\u0433\u043e\u0440\u0447\u0435\u043d\u0438\u0435");
      return false;
    }

    // A file too short to hold the four-byte header is rejected.
    if (fileLength[0] < 4)
    {
      log("\u041f\u0440\u0438\u0432\u0435\u0442!!");
      try
      {
        fileStream.close();
      }
      catch (IOException e)
      {
      }
      return false;
    }
    else
    {
      log("\u0424\u043e\u0431\u0438...");

      byte data[] = null;
      try
      {
        byte[] headerBuf = new byte[4];
        fileStream.read(headerBuf);
        // The header bytes are decoded with the platform default charset before being compared
        // with "krc1".
        String header = new String(headerBuf);
        if (!header.equals("krc1"))
        {
          log("\u0428\u043e\u0432!!");
          fileStream.close();
          return false;
        }

        data = new byte[fileLength[0]];
        fileStream.read(data);

        fileStream.close();

      }
      catch (Exception e)
      {
        // If closing fails the load ends here; otherwise the error is logged and parsing still
        // runs, and a null data array then makes parse throw, which the RuntimeException catch
        // below turns into false.
        try
        {
          fileStream.close();
        }
        catch (IOException closeError)
        {
          return false;
        }
        log("\u041e\u0448\u0430!" + e.toString());
      }

      log("\u041f\u0438\u0432\u0430!");
      // Malformed lyric text surfaces as index or number-format exceptions from parse, reported
      // here as a failed load.
      try
      {
        result = parse(data);
      }
      catch (RuntimeException e)
      {
        log(e.toString());
        result = false;
      }
    }

    return result;
  }

  /**
   * Returns false only when inflating fails; other malformed text throws instead, and load catches
   * it.
   */
  private static boolean parse(byte[] data)
  {
    //解密KRC数据
    int index = 0;
    // Unmasks in place, so the caller's array is changed; byte 17 uses mask entry 17 & 0xF = 1.
    for (int length = data.length; index < length; index++)
    {
      int keyIndex = 0xF & index;
      data[index] = ((byte)(data[index] ^ KRC_MASK[keyIndex]));
    }

    String text = null;//用来存放解密后的krc字符串
    try
    {
      //解压字节流
      InputStream zin = new InflaterInputStream(new ByteArrayInputStream(data));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      // Copies until read returns 0 or -1.
      for (int r; (r = zin.read(buf)) > 0; )
        out.write(buf, 0, r);
      text = new String(out.toByteArray(),"utf-8");
    }
    catch (IOException e)
    {
      log("\u042b\u0445\u043e\u0439!" + e.toString());
      return false;
    }
    log("\u0414\u043e\u0432\u043e\u043b\u0435\u043d!");

    tags = new String[7];
    int start = 0;//当前标签名或时间串的起始位置
    char ch = '\000';//用来记录当前扫描的字符
    int tagEnd = 0;//最后读取的标签结尾']'的位置
    int tagCount = 0;

    //读取文件头的 [id:...] 等标签
    index = 0;
    // Tags are stored in the order met, not by name. Scanning stops after seven tags, at a '['
    // whose ':' is missing or lies after its ']' (a timing mark), or at an unknown tag name.
    // Running off the end of the text throws, which load catches.
    while (tagCount < tags.length)
    {
      ch = text.charAt(index);

      if (ch == '[')
      {
        int colon = text.indexOf(':', index);
        int close = text.indexOf(']', index);
        if ((colon == -1) || (colon > close))
        {
          break;
        }
        start = index + 1;
      }

      if (ch == ':')
      {
        String token = text.substring(start, index).toLowerCase();
        if ((!token.equals("id")) && (!token.equals("ar")) && 
          (!token.equals("ti")) && (!token.equals("by")) && (!token.equals("hash")) && (!token.equals("total")) && 
          (!token.equals("sign")))
        {
          break;
        }

        tagEnd = text.indexOf(']', index);
        tags[tagCount] = text.substring(index + 1, tagEnd);
        // After this, the index++ below also skips the character after ']': in "[ar:X]\n[ti:Y]"
        // the ':' is at 3, tagEnd is 5, and the scan resumes at 7, the next '['.
        index = tagEnd + 1;
        tagCount++;
      }
      index++;
    }

    // Start with room for 300 lines; the grow helpers enlarge the buffers when needed.
    String[][] lineBuf = new String[300][];//for temporary to storge lyric lines
    long[] lineTimeBuf =new long[300];//for temporary to storge line time
    long[][] wordTimeBuf =new long[300][];//for temporary to storge word times

    // Each line's count is appended when the next line's first word appears, and the final line's
    // count after the loop, so element i belongs to line i.
    Vector wordCounts=new Vector();//collect the number of words of every line
    Vector wordTimeCounts=new Vector();
    int wordIndex=0;//storge the word number of the lyric line
    int lineCount=0;//storge the line number of the lyric
    int wordTimeIndex = 0;
    long	wordDuration = 0;//storge the duration ot a word
    int negativeDuration = 0;//1 if the duration read for the word is negative
    // Body scanning begins just past the ']' of the last header tag read.
    int pos = tagEnd + 1;
    for (int length = text.length(); pos < length; pos++)
    {
      switch ( text.charAt(pos))
      {
      // In a line mark the first comma ends the start time, and in a word mark it ends the offset;
      // the rest of each mark is then skipped, so its later commas are never seen here.
      case ',':
        if (timeTag == 1)
        {
          String timeStr = text.substring(start, pos);
          if ((timeStr == null) || (timeStr.equals("")))
            timeStr = "0";
          long lineTime = Long.parseLong(timeStr);
          if (lineCount > 0){
            // Before a new line starts, the previous line gets a closing word time equal to its
            // last word's time plus that word's duration: a last word at 200 lasting 300 adds 500.
            long lastWordTime = wordTimeBuf[(lineCount - 1)][(wordTimeIndex - 1)];
            
            wordTimeBuf[(lineCount - 1)] = growLongs(wordTimeBuf[(lineCount - 1)], wordTimeIndex);
            wordTimeBuf[(lineCount - 1)][(wordTimeIndex++)] = (lastWordTime + wordDuration);
          }
          // The new row of wordTimeBuf stays null, which marks a line with no words read yet.
          lineTimeBuf = growLongs(lineTimeBuf, lineCount);
          lineBuf = growStringRows(lineBuf, lineCount);
          wordTimeBuf = growLongRows(wordTimeBuf, lineCount);
          lineTimeBuf[(lineCount++)] = lineTime;
          // Skips the line duration by jumping to ']'; with no ']' after pos, the scan jumps to
          // the next '[' or ends.
          int end = text.indexOf(']', pos);
          if (end >= pos)
          {
            pos = end;
          }
          else
          {
            int next = text.indexOf('[', pos);
            if (next < 0)
            {
              pos = length; break;
            }

            pos = next;
          }

        }
        else if (timeTag == 2)
        {
          // First word of this line: record the previous line's word-time count and allocate a
          // fresh row of 200.
          if (wordTimeBuf[(lineCount - 1)] == null)
          {
            if (lineCount > 1)
              wordTimeCounts.addElement(new Integer(wordTimeIndex));
            wordTimeBuf[(lineCount - 1)] = new long[200];
            wordTimeIndex = 0;
          }

          String timeStr = text.substring(start, pos);
          if ((timeStr == null) || (timeStr.equals("")))
            timeStr = "0";
          long wordTime = Long.parseLong(timeStr);
          wordTimeBuf[(lineCount - 1)] = growLongs(wordTimeBuf[(lineCount - 1)], wordTimeIndex);
          
          int end=text.indexOf(',', pos + 1);

          if (end != -1)
          {
            String token = text.substring(pos + 1, text.indexOf(',', pos + 1));

            if ((token == null) || (token.equals("")))
              token = "0";
            long duration = Long.parseLong(token);
            // A negative duration makes the stored time derived: for a later word it is the
            // previous time plus half the previous duration (400 with 300 gives 550), and a first
            // word is stored as 0, with its offset kept as the duration. The flag is cleared once
            // the time is stored.
            if (duration < 0L)
            {
              if (wordTimeIndex > 0)
                wordDuration /= 2L;
              else {
                wordDuration = wordTime;
              }
              negativeDuration = 1;
            }
            else {
              wordDuration = duration;
            }if (negativeDuration != 0)
            {
              if (wordTimeIndex > 0)
                wordTimeBuf[(lineCount - 1)][wordTimeIndex] = (wordTimeBuf[(lineCount - 1)][(wordTimeIndex - 1)] + wordDuration);
              else
                wordTimeBuf[(lineCount - 1)][wordTimeIndex] = 0L;
            }
            else {
              wordTimeBuf[(lineCount - 1)][wordTimeIndex] = wordTime;
            }negativeDuration = 0;
            wordTimeIndex++;

            // Jumps to the '>' closing the word mark; without one, scanning stops.
            pos = text.indexOf('>', pos);
            if (pos >= 0)
            {
              if (lineBuf[(lineCount - 1)] == null)
              {
                if (lineCount > 1)
                  wordCounts.addElement(new Integer(wordIndex));
                lineBuf[(lineCount - 1)] = new String[200];
                wordIndex = 0;
              }

              pos++;
              int locator = 0;

              // The word text runs from just after '>' to the next '<' or newline. The search
              // starts one character in, so every word keeps at least one character.
              if ((locator = pos + 1) < length)
              {
                while ((text.charAt(locator) != '\n') && (text.charAt(locator) != '<'))
                {
                  locator++;
                  if (locator >= length)
                  {
                    locator--;
                    break;
                  }

                }

                if (locator < length)
                {
                  lineBuf[(lineCount - 1)] = growStrings(lineBuf[(lineCount - 1)], wordIndex);
                  // When a newline ends the word, the character just before it is also left out,
                  // so a '\r' before '\n' is not kept.
                  if (text.charAt(locator) == '\n')
                    lineBuf[(lineCount - 1)][(wordIndex++)] = text.substring(pos, locator - 1);
                  else
                    lineBuf[(lineCount - 1)][(wordIndex++)] = text.substring(pos, locator);
                  // The loop's pos++ then lands on the '<' or newline that ended the word.
                  pos = locator - 1;
                }
              }
            }
            else
            {
              pos = length;
            }
          }

        }

        break;
      default:
        break;
      case '<':
        start = pos + 1;
        timeTag = 2;
        break;
      case '[':
        start = pos + 1;

        int bracket = text.indexOf(']', start);

        // For adjacent marks such as "[a][b]" the scan moves to the second '[', which sets start
        // again, so the last mark of the run supplies the line time.
        if ((bracket != -1) && (bracket + 1 < length) && (text.charAt(bracket + 1) == '['))
        {
          start = bracket + 1;
          pos = bracket;
        }

        timeTag = 1;
      }

    }

    // Closes the final line. For "[1000,500]<0,200,0>A<200,300,0>B" the words have times 0 and 200
    // and the last duration is 300, so 500 is appended and lineTimes gains 1000 + 500 = 1500.
    if (wordTimeBuf[(lineCount - 1)] != null)
    {
      wordDuration = 
        (wordDuration + wordTimeBuf[(lineCount - 1)][(wordTimeIndex - 1)]);
      wordTimeBuf[(lineCount - 1)] = growLongs(wordTimeBuf[(lineCount - 1)], wordTimeIndex);
      wordTimeBuf[(lineCount - 1)][(wordTimeIndex++)] = wordDuration;
      lineTimeBuf = growLongs(lineTimeBuf, lineCount);
      lineTimeBuf[lineCount] = (lineTimeBuf[(lineCount - 1)] + wordDuration);//add the last line!

      lineCount++;
      wordTimeCounts.addElement(new Integer(wordTimeIndex));
      wordCounts.addElement(new Integer(wordIndex));
    }
    else
    {
      lineCount--;
    }
    // There is one fewer row than lineCount: the example above ends with lineCount 2, giving one
    // words row, lineTimes {1000, 1500} and wordTimes[0] {0, 200, 500}.
    words = new String[lineCount - 1][];
    int len = words.length;
    for (int i = 0; i < len; i++)
    {
      words[i] = new String[((Integer) wordCounts.elementAt(i)).intValue()];
      System.arraycopy(lineBuf[i], 0, words[i], 0, words[i].length);
      lineBuf[i] = null;//release
    }
    lineTimes = new long[lineCount];
    System.arraycopy(lineTimeBuf, 0, lineTimes, 0, lineTimes.length);

    wordTimes = new long[lineCount - 1][];
    len = wordTimes.length;
    for (int i = 0; i < len; i++)
    {
      wordTimes[i] = new long[((Integer) wordTimeCounts.elementAt(i)).intValue()];
      System.arraycopy(wordTimeBuf[i], 0, wordTimes[i], 0, wordTimes[i].length);
      wordTimeBuf[i] = null;
    }
    System.gc();
    return true;
  }

  /**
   * Returns false when a line needs more than the five segment slots and the index exception is
   * caught. A single word wider than width keeps opening segments until that happens.
   */
  public static boolean layout(int width, Font font)
  {
    FontWidthCache widthTable = new FontWidthCache(font);
    int lineCount = words.length;
    try
    {
      segmentEnds = new int[lineCount][5];
      segmentCounts = new int[lineCount];
      for (int i = 0; i < lineCount; i++)
      {
        int currentWidth = 0;
        int segment = 0;
        segmentCounts[i] = 1;
        int wordsCount = words[i].length;
        for (int j = 0; j < wordsCount; j++)
        {
          currentWidth += widthTable.stringWidth(words[i][j]);
          // Width 100 with words of width 40, 40, 40: the third brings the total to 120, so
          // segment 0 ends at word 1, and j-- measures word 2 again as the start of segment 1.
          if (currentWidth >= width)
          {
            if (currentWidth > width)
            {
              segmentCounts[i] += 1;
              segmentEnds[i][segment] = (j - 1);

              currentWidth = 0;
              j--;
            }
            else
            {
              // When the width is met exactly, a new segment is counted only if more words follow.
              if (j < wordsCount - 1) {
                segmentCounts[i] += 1;
              }
              segmentEnds[i][segment] = j;

              currentWidth = 0;
            }
            segment++;
          }
        }

        if (currentWidth > width) {
          continue;
        }
        // The last segment always ends at the line's last word.
        segmentEnds[i][segment] = (wordsCount - 1);
      }

      segmentWidths = new int[lineCount][5];
      int segmentStart = 0;
      int segmentEnd = 0;
      for (int i = 0; i < lineCount; i++)
      {
        int segmentCount = segmentCounts[i];
        for (int j = 0; j < segmentCount; j++)
        {
          if (j == 0)
            segmentStart = 0;
          else {
            // Segment j covers the words after segment j-1's end, up to and including its own end.
            segmentStart = segmentEnds[i][(j - 1)] + 1;
          }
          segmentEnd = segmentEnds[i][j] + 1;
          for (int s = segmentStart; s < segmentEnd; s++) {
            segmentWidths[i][j] += widthTable.stringWidth(words[i][s]);
          }
        }

      }

      widthTable.clear();
      System.gc();
      System.out.println("\u0412\u044b\u0431\u043e\u0440~~~~~~~");
      return true;
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
    }
    return false;
  }

  /**
   * Drops every lyric and layout array; layout needs another successful load afterwards.
   */
  public static void release()
  {
    int i;
    if (tags != null)
    {
      for (i = tags.length - 1; i >= 0; i--)
        tags[i] = null;
      tags = null;
    }
    if (words != null)
    {
      for (i = words.length - 1; i >= 0; i--)
      {
        for (int j = words[i].length - 1; j >= 0; j--)
          words[i][j] = null;
        words[i] = null;
      }
      words = null;
    }
    lineTimes = null;
    if (wordTimes != null)
    {
      for (i = wordTimes.length - 1; i >= 0; i--)
        wordTimes[i] = null;
      wordTimes = null;
    }

    segmentCounts = null;
    if (segmentWidths != null)
    {
      for (i = segmentWidths.length - 1; i >= 0; i--)
        segmentWidths[i] = null;
      segmentWidths = null;
    }
    if (segmentEnds != null)
    {
      for (i = segmentEnds.length - 1; i >= 0; i--)
        segmentEnds[i] = null;
      segmentEnds = null;
    }
    System.gc();
  }

  /**
   * Returns the same array if index already fits, or else a copy at least twice as long: length
   * 300 with index 300 becomes 600.
   */
  private static long[] growLongs(long[] a, int index)
  {
    if (index < a.length)
      return a;
    long[] b = new long[Math.max(a.length * 2, index + 1)];
    System.arraycopy(a, 0, b, 0, a.length);
    return b;
  }

  private static String[] growStrings(String[] a, int index)
  {
    if (index < a.length)
      return a;
    String[] b = new String[Math.max(a.length * 2, index + 1)];
    System.arraycopy(a, 0, b, 0, a.length);
    return b;
  }

  private static long[][] growLongRows(long[][] a, int index)
  {
    if (index < a.length)
      return a;
    // Rows added by growing are null until filled.
    long[][] b = new long[Math.max(a.length * 2, index + 1)][];
    System.arraycopy(a, 0, b, 0, a.length);
    return b;
  }

  private static String[][] growStringRows(String[][] a, int index)
  {
    if (index < a.length)
      return a;
    String[][] b = new String[Math.max(a.length * 2, index + 1)][];
    System.arraycopy(a, 0, b, 0, a.length);
    return b;
  }

  private static void log(String message)
  {
    // Every message gets the same prefix, so the reader's output can be told apart in the console.
    System.out.println("KRCreader@ " + message);
  }
}
