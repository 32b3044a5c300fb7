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
  static String[][] org_lines;//歌词行
  static long[] org_line_times;//每行歌词开始的时间
  static long[][] org_word_times;//每个词开始的时间
  static int[] segmentCounts;//每行歌词显示时的节数
  static int[][] segmentWidths;//所有歌词各节的宽
  static int[][] segmentEnds;//所有歌词各节最后一个词的下标
  private static final char[] KRC_MASK = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  private static int arg;

  public static boolean load(String kcr_file)
  {
    boolean result = false;
    int fileLenght[]=new int[1];
    InputStream fileStream=FileControl.openFile(kcr_file,fileLenght);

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

    if (fileLenght[0] < 4)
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

      byte KRC_byte[] = null;
      try
      {
        byte[] headerBuf = new byte[4];
        fileStream.read(headerBuf);
        String header = new String(headerBuf);
        if (!header.equals("krc1"))
        {
          log("\u0428\u043e\u0432!!");
          fileStream.close();
          return false;
        }

        KRC_byte = new byte[fileLenght[0]];
        fileStream.read(KRC_byte);

        fileStream.close();

      }
      catch (Exception e)
      {
        try
        {
          fileStream.close();
        }
        catch (IOException localIOException)
        {
          return false;
        }
        log("\u041e\u0448\u0430!" + e.toString());
      }

      log("\u041f\u0438\u0432\u0430!");
      try
      {
        result = parse(KRC_byte);
      }
      catch (RuntimeException e)
      {
        log(e.toString());
        result = false;
      }
    }

    return result;
  }

  private static boolean parse(byte[] KRC_byte)
  {
    //解密KRC数据
    int m = 0;
    for (int l = KRC_byte.length; m < l; m++)
    {
      int n = 0xF & m;
      KRC_byte[m] = ((byte)(KRC_byte[m] ^ KRC_MASK[n]));
    }

    String in = null;//用来存放解密后的krc字符串
    try
    {
      //解压字节流
      InputStream zin = new InflaterInputStream(new ByteArrayInputStream(KRC_byte));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      for (int r; (r = zin.read(buf)) > 0; )
        out.write(buf, 0, r);
      in = new String(out.toByteArray(),"utf-8");
    }
    catch (IOException e)
    {
      log("\u042b\u0445\u043e\u0439!" + e.toString());
      return false;
    }
    log("\u0414\u043e\u0432\u043e\u043b\u0435\u043d!");

    tags = new String[7];
    int j = 0;//当前标签名或时间串的起始位置
    char k = '\000';//用来记录当前扫描的字符
    int start_offset = 0;//最后读取的标签结尾']'的位置
    int tagCount = 0;

    //读取文件头的 [id:...] 等标签
    m = 0;
    while (tagCount < tags.length)
    {
      k = in.charAt(m);

      if (k == '[')
      {
        int needInt = in.indexOf(':', m);
        int int2 = in.indexOf(']', m);
        if ((needInt == -1) || (needInt > int2))
        {
          break;
        }
        j = m + 1;
      }

      if (k == ':')
      {
        String tempInt = in.substring(j, m).toLowerCase();
        if ((!tempInt.equals("id")) && (!tempInt.equals("ar")) && 
          (!tempInt.equals("ti")) && (!tempInt.equals("by")) && (!tempInt.equals("hash")) && (!tempInt.equals("total")) && 
          (!tempInt.equals("sign")))
        {
          break;
        }

        start_offset = in.indexOf(']', m);
        tags[tagCount] = in.substring(m + 1, start_offset);
        m = start_offset + 1;
        tagCount++;
      }
      m++;
    }

    String[][] lines = new String[300][];//for temporary to storge lyric lines
    long[] line_times =new long[300];//for temporary to storge line time
    long[][] word_times =new long[300][];//for temporary to storge word times

    Vector v_lineSize=new Vector();//collect the number of words of every line
    Vector v_wordSize=new Vector();
    int word_idx2=0;//storge the word number of the lyric line
    int line_idx2=0;//storge the line number of the lyric
    int word_idx = 0;
    long	tempTime = 0;//storge the duration ot a word
    int flag = 0;//1 if the duration read for the word is negative
    int pos = start_offset + 1;
    for (int i1 = in.length(); pos < i1; pos++)
    {
      switch ( in.charAt(pos))
      {
      case ',':
        if (arg == 1)
        {
          String timeStr = in.substring(j, pos);
          if ((timeStr == null) || (timeStr.equals("")))
            timeStr = "0";
          long lineTime = Long.parseLong(timeStr);
          if (line_idx2 > 0){
            long bigger = word_times[(line_idx2 - 1)][(word_idx - 1)];
            
            word_times[(line_idx2 - 1)] = growLongs(word_times[(line_idx2 - 1)], word_idx);
            word_times[(line_idx2 - 1)][(word_idx++)] = (bigger + tempTime);
          }
          line_times = growLongs(line_times, line_idx2);
          lines = growStringRows(lines, line_idx2);
          word_times = growLongRows(word_times, line_idx2);
          line_times[(line_idx2++)] = lineTime;
          int k2 = in.indexOf(']', pos);
          if (k2 >= pos)
          {
            pos = k2;
          }
          else
          {
            int t1 = in.indexOf('[', pos);
            if (t1 < 0)
            {
              pos = i1; break;
            }

            pos = t1;
          }

        }
        else if (arg == 2)
        {
          if (word_times[(line_idx2 - 1)] == null)
          {
            if (line_idx2 > 1)
              v_wordSize.addElement(new Integer(word_idx));
            word_times[(line_idx2 - 1)] = new long[200];
            word_idx = 0;
          }

          String timeStr = in.substring(j, pos);
          if ((timeStr == null) || (timeStr.equals("")))
            timeStr = "0";
          long wordTime = Long.parseLong(timeStr);
          word_times[(line_idx2 - 1)] = growLongs(word_times[(line_idx2 - 1)], word_idx);
          
          int k2=in.indexOf(',', pos + 1);

          if (k2 != -1)
          {
            String tempInt = in.substring(pos + 1, in.indexOf(',', pos + 1));

            if ((tempInt == null) || (tempInt.equals("")))
              tempInt = "0";
            long tempInt2 = Long.parseLong(tempInt);
            if (tempInt2 < 0L)
            {
              if (word_idx > 0)
                tempTime /= 2L;
              else {
                tempTime = wordTime;
              }
              flag = 1;
            }
            else {
              tempTime = tempInt2;
            }if (flag != 0)
            {
              if (word_idx > 0)
                word_times[(line_idx2 - 1)][word_idx] = (word_times[(line_idx2 - 1)][(word_idx - 1)] + tempTime);
              else
                word_times[(line_idx2 - 1)][word_idx] = 0L;
            }
            else {
              word_times[(line_idx2 - 1)][word_idx] = wordTime;
            }flag = 0;
            word_idx++;

            pos = in.indexOf('>', pos);
            if (pos >= 0)
            {
              if (lines[(line_idx2 - 1)] == null)
              {
                if (line_idx2 > 1)
                  v_lineSize.addElement(new Integer(word_idx2));
                lines[(line_idx2 - 1)] = new String[200];
                word_idx2 = 0;
              }

              pos++;
              int locator = 0;

              if ((locator = pos + 1) < i1)
              {
                while ((in.charAt(locator) != '\n') && (in.charAt(locator) != '<'))
                {
                  locator++;
                  if (locator >= i1)
                  {
                    locator--;
                    break;
                  }

                }

                if (locator < i1)
                {
                  lines[(line_idx2 - 1)] = growStrings(lines[(line_idx2 - 1)], word_idx2);
                  if (in.charAt(locator) == '\n')
                    lines[(line_idx2 - 1)][(word_idx2++)] = in.substring(pos, locator - 1);
                  else
                    lines[(line_idx2 - 1)][(word_idx2++)] = in.substring(pos, locator);
                  pos = locator - 1;
                }
              }
            }
            else
            {
              pos = i1;
            }
          }

        }

        break;
      default:
        break;
      case '<':
        j = pos + 1;
        arg = 2;
        break;
      case '[':
        j = pos + 1;

        int r3 = in.indexOf(']', j);

        if ((r3 != -1) && (r3 + 1 < i1) && (in.charAt(r3 + 1) == '['))
        {
          j = r3 + 1;
          pos = r3;
        }

        arg = 1;
      }

    }

    if (word_times[(line_idx2 - 1)] != null)
    {
      tempTime = 
        (tempTime + word_times[(line_idx2 - 1)][(word_idx - 1)]);
      word_times[(line_idx2 - 1)] = growLongs(word_times[(line_idx2 - 1)], word_idx);
      word_times[(line_idx2 - 1)][(word_idx++)] = tempTime;
      line_times = growLongs(line_times, line_idx2);
      line_times[line_idx2] = (line_times[(line_idx2 - 1)] + tempTime);//add the last line!

      line_idx2++;
      v_wordSize.addElement(new Integer(word_idx));
      v_lineSize.addElement(new Integer(word_idx2));
    }
    else
    {
      line_idx2--;
    }
    org_lines = new String[line_idx2 - 1][];
    int len = org_lines.length;
    for (int i = 0; i < len; i++)
    {
      org_lines[i] = new String[((Integer) v_lineSize.elementAt(i)).intValue()];
      System.arraycopy(lines[i], 0, org_lines[i], 0, org_lines[i].length);
      lines[i] = null;//release
    }
    org_line_times = new long[line_idx2];
    System.arraycopy(line_times, 0, org_line_times, 0, org_line_times.length);

    org_word_times = new long[line_idx2 - 1][];
    len = org_word_times.length;
    for (int i = 0; i < len; i++)
    {
      org_word_times[i] = new long[((Integer) v_wordSize.elementAt(i)).intValue()];
      System.arraycopy(word_times[i], 0, org_word_times[i], 0, org_word_times[i].length);
      word_times[i] = null;
    }
    System.gc();
    return true;
  }

  public static boolean layout(int width, Font font)
  {
    FontWidthCache widthTable = new FontWidthCache(font);
    int org_line_num = org_lines.length;
    try
    {
      segmentEnds = new int[org_line_num][5];
      segmentCounts = new int[org_line_num];
      for (int i = 0; i < org_line_num; i++)
      {
        int currentWidth = 0;
        int endindex = 0;
        segmentCounts[i] = 1;
        int wordsCount = org_lines[i].length;
        for (int j = 0; j < wordsCount; j++)
        {
          currentWidth += widthTable.stringWidth(org_lines[i][j]);
          if (currentWidth >= width)
          {
            if (currentWidth > width)
            {
              segmentCounts[i] += 1;
              segmentEnds[i][endindex] = (j - 1);

              currentWidth = 0;
              j--;
            }
            else
            {
              if (j < wordsCount - 1) {
                segmentCounts[i] += 1;
              }
              segmentEnds[i][endindex] = j;

              currentWidth = 0;
            }
            endindex++;
          }
        }

        if (currentWidth > width) {
          continue;
        }
        segmentEnds[i][endindex] = (wordsCount - 1);
      }

      segmentWidths = new int[org_line_num][5];
      int segment_beginindex = 0;
      int segment_endindex = 0;
      for (int i = 0; i < org_line_num; i++)
      {
        int segementCount = segmentCounts[i];
        for (int j = 0; j < segementCount; j++)
        {
          if (j == 0)
            segment_beginindex = 0;
          else {
            segment_beginindex = segmentEnds[i][(j - 1)] + 1;
          }
          segment_endindex = segmentEnds[i][j] + 1;
          for (int s = segment_beginindex; s < segment_endindex; s++) {
            segmentWidths[i][j] += widthTable.stringWidth(org_lines[i][s]);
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

  public static void release()
  {
    int i;
    if (tags != null)
    {
      for (i = tags.length - 1; i >= 0; i--)
        tags[i] = null;
      tags = null;
    }
    if (org_lines != null)
    {
      for (i = org_lines.length - 1; i >= 0; i--)
      {
        for (int j = org_lines[i].length - 1; j >= 0; j--)
          org_lines[i][j] = null;
        org_lines[i] = null;
      }
      org_lines = null;
    }
    org_line_times = null;
    if (org_word_times != null)
    {
      for (i = org_word_times.length - 1; i >= 0; i--)
        org_word_times[i] = null;
      org_word_times = null;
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

  private static void log(String inf)
  {
    System.out.println("KRCreader@ " + inf);
  }
}
