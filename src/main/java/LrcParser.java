/*
 * Loads an LRC lyric file, decodes it as UTF-8 or GB2312, and parses its tags and timestamps into
 * static fields. loadFile buffers the file and hands the bytes to parseLrc, which scans character
 * by character, keeps up to four ar/ti/al/by values in entries, applies the offset tag, and pairs
 * each timestamp with its lyric text. sortByTime then reorders times and lines in step, so a line
 * stays with its time.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class LrcParser
{ 
 // **基本数据项目**
 static String[] entries = null; //标签内容
 static long offsetMs     = 0;     //偏移时间(毫秒)
 
 // **主歌词数据项目**
 static String[] lines = null; //歌词内容
 static long[] times        = null; //对应歌词内容的时间,以毫秒为单位

 static int[][] wrapLengths        = null;
 static int[] wrapCounts   = null;

 public static boolean loadFile(String path)
 {
  log("获取数据流...");
  InputStream is;
  int[] fileLengthHolder = new int[1];
  try
   {
   is = FileControl.openFile(path,fileLengthHolder );
   if(is == null)
   {
    log("打开文件失败");
    return false;
   }
   // Files under four bytes are rejected before reading.
   if(fileLengthHolder[0] < 4)
   {
    log("文件为空!!");
    return false;
   }
   }
   catch(Exception e)
   {   
   return false;   }

  log("加载数据...");
  byte[] lrcFile;
  try
  {
   lrcFile = new byte[fileLengthHolder[0]];
   is.read(lrcFile);
   is.close();
  }
  catch(IOException e)
  {
   e.printStackTrace();
   return false;
  }

  log("加载完毕.");

  return parseLrc(lrcFile);
 }

 public static boolean parseLrc(byte[] lrcData)
 {
  //判断编码,目前主要分为UTF-8和GB2312.
  log("编码判断...");
  String lrcString;
  try
  {
   // Text not detected as UTF-8 is treated as GB2312, decoded by the platform when Config allows
   // it or by GbkDecoder otherwise.
   if(AppUtils.isMostlyUtf8(lrcData))
   {
    log("UTF-8");
    lrcString = new String(lrcData,"UTF-8");
   }
   else
   {
    log("GB2312");
    if(Config.gb2312Supported)
     lrcString = new String(lrcData, "GB2312");
    else
    {
     log("机型不支持,编码转换...");
     lrcString = new GbkDecoder().decode(lrcData);
    }
   }
   lrcString = lrcString.trim();
   if(lrcString.startsWith("<?xml"))
   {
    return false;
   }
  }catch(UnsupportedEncodingException ex){ ex.printStackTrace();  return false;}
  catch(Exception ex){ ex.printStackTrace();return false;}
  log("编码检测完毕，开始读取数据...");

  // At most 256 timestamps fit the scratch arrays; a 257th makes the store throw and the outer
  // catch returns false.
  final int MAX_LINE = 256;

  entries = new String[4];

  String[] tmpLyricContents = new String[MAX_LINE];
  long[]   tmpLyricTimes    = new long[MAX_LINE];

  //辅助变量:
  int tagMaxIndex     = 0;
  int repeatMaxIndex  = 0;
  int contentMaxIndex   = 0; //数组下标,同时也用做歌词行的计数器.
  int timeMaxIndex      = 0;
  int sliceBeginPos  = 0; //切片的起始位置
  int keyIndex    = 0;      //关键字的位置
  int centiseconds = 0;
  try
  {
   char ch;
   final int maxRange = lrcString.length();
   for(int i = 0 ; i < maxRange; i++)
   {
    ch = lrcString.charAt(i);//获得当前的字符
    switch(ch)
	{
    case '\n':
     sliceBeginPos=i+1;//新的一行从换行符之后开始.
     break;

    case '[':
     sliceBeginPos=i+1;//切片起始位置往后推1.
     break;

    case ']':
     break;

    case ':':
     // The tag runs from the last '[' or newline to this colon: "[ti:Song]" gives "ti",
     // "[01:23.45]" gives "01".
     String tag = lrcString.substring(sliceBeginPos,i).toLowerCase();
     if(tag.equals("ar") || tag.equals("ti") ||
        tag.equals("al") || tag.equals("by"))
     {
      keyIndex = lrcString.indexOf(']',i);// ascii码93为:]
      // Tag values beyond the fourth are dropped.
      if(tagMaxIndex < entries.length)
       entries[tagMaxIndex++] = lrcString.substring(i+1,keyIndex);
      i = keyIndex + 1; //跳到]字符的下一个字符
     }
    else if(tag.equals("offset"))
     {
      keyIndex = lrcString.indexOf(']',i);// ascii码93为:]
      String tmp = lrcString.substring(i+1,keyIndex);
      if(tmp == null || tmp.equals(""))
       tmp = "0";

      // Only timestamps read after this tag have the offset subtracted.
      offsetMs =  Long.parseLong(tmp); 
	  System.out.println(offsetMs);
      i = keyIndex + 1; //跳到]字符的下一个字符
     }
    else if(tag.equals(":")) //匹配［:正文]这种.
     {
      i = lrcString.indexOf('[',i);
     }
    else //如果是普通的歌词文本
     {
      // An empty tag, as from "[:x]", makes charAt throw, so the whole parse returns false.
      if(Character.isDigit(tag.charAt(0))) //第一个字符要是数字
       {
        long minutes,seconds;//分,秒
        String tmp;

        //(分)
        if(sliceBeginPos + 2 >= maxRange)
		{
			break;
		}
		// Fields sit at fixed offsets: for "[01:23.45]Hi" the reads give "01", "23" and "45", each
		// step moving three characters past a separator; coming within two characters of the end
		// abandons this timestamp.
		tmp = lrcString.substring(sliceBeginPos, sliceBeginPos + 2);
        if(tmp == null || tmp.equals(""))
         tmp = "0";
        minutes =  Integer.parseInt(tmp);
        if(minutes < 0)
        {
         i = lrcString.indexOf('[',sliceBeginPos);
         break;
        }
        sliceBeginPos += 3;
        if(sliceBeginPos + 2 >= maxRange)
		{
			break;
		}

        //(秒)
        tmp = lrcString.substring(sliceBeginPos,sliceBeginPos + 2);
        if(tmp == null || tmp.equals(""))
         tmp = "0";
        seconds =  Integer.parseInt(tmp);
        if(seconds < 0)
        {
         i = lrcString.indexOf('[',sliceBeginPos);
         break;
        }

        sliceBeginPos += 3;
         if(sliceBeginPos + 2 >= maxRange)
		 {
			 break;
		 }

        //(百分秒/秒位小数)
        tmp = lrcString.substring(sliceBeginPos,sliceBeginPos + 2);
        if(tmp == null || tmp.equals(""))
         tmp = "0";

        //只有时间标签内带'.'时才读取小数部分
        keyIndex = lrcString.indexOf('.',i);
        if(keyIndex != -1 && keyIndex < lrcString.indexOf(']',i))
        {
         centiseconds = Integer.parseInt(tmp);
         if(centiseconds < 0)
         {
          i = lrcString.indexOf('[',sliceBeginPos);
          break;
         }
          sliceBeginPos += 3;
        }
		i=sliceBeginPos;

        if(sliceBeginPos >= maxRange)
         break;

        //记录时间点
         tmpLyricTimes[timeMaxIndex++]= (minutes * 60)*1000 + seconds * 1000 + centiseconds * 10 - offsetMs;

        //当前的字符,遇到'['说明该行为多个时间点        
        ch = lrcString.charAt(i);
        // Another '[' right after the time means stacked timestamps for one line; the count grows
        // and the next tag is scanned.
        if(ch == '[') //开始位置是重复的时间点.
         {
          repeatMaxIndex++; //数组下标
          sliceBeginPos = (++i); //往后移一位,
          break;
         }

          int endPos = lrcString.indexOf('\n',sliceBeginPos);
          if(endPos==-1)
		  endPos=lrcString.length();
          String lyricLine = "";
          if(sliceBeginPos < endPos) //防止数组越界.
           lyricLine = lrcString.substring(sliceBeginPos,endPos);

        //同一行的歌词如果有多个时间点,那么每个时间点的歌词是相同的.
        if(repeatMaxIndex != 0)
         {
          // For "[00:10.00][00:20.00]Chorus", repeatMaxIndex is 1 and "Chorus" is stored twice,
          // once per time.
          for(int j = 0; j<=repeatMaxIndex;j++)
            tmpLyricContents[contentMaxIndex++] =lyricLine.trim();
         }
        else
         {
          tmpLyricContents[contentMaxIndex++] = lyricLine.trim();
         }
 
        i = endPos; //换行符的位置
        repeatMaxIndex = 0;

        // With no '[' left, trailing text is ignored and the scan ends.
        if(lrcString.indexOf('[',i) == -1)
         {
          i = lrcString.length();//后面没有时间点了
         }
       }
      else
       {
        // Other tags are skipped to their ']'; if none follows, indexOf gives -1 and i is kept.
        i = Math.max(i, lrcString.indexOf(']',sliceBeginPos));
       }
     }
    break;
   }//End of Switch

  }//End of For

  System.gc();

  lines = new String[contentMaxIndex];
  // Copies only the filled part of each scratch array.
  System.arraycopy(tmpLyricContents,0,lines,0,lines.length);
  times = new long[timeMaxIndex];
  System.arraycopy(tmpLyricTimes,0,times,0,times.length);
  }catch(Exception ex){
	  return false;
  }
  //读取歌词完毕，进行排序
  log("读取成功!进行歌词排序...");
  sortByTime();
  log("排序完毕");

  return true;
 }

 /**
  * Shell sort with gaps 1, 4, 13, 40 and so on, swapping times and lines in step so pairs stay
  * matched; for 10 lines the gaps are 4 then 1. Equal times may not keep their file order.
  */
 static void sortByTime()
 {
  //shell排序法
  int h = 1, len = lines.length;

  while(h <= len/3) //寻找最大的h
   h = h * 3 + 1;

  while(h > 0)
  {
   for(int i = h;i < len; i++)
   {
    long time = times[i];
    String line = lines[i];
    int j = i;

    while(j- h >=0 && times[j - h] > time)
    {
     times[j] = times[j-h];
     lines[j]  = lines[j-h];
     j -= h;
    }

    times[j] = time;
    lines[j]  = line;
   }

   h = (h-1)/3;
  }
 }

 static void log(String message) {
        System.out.println("LRCreader@ "+message);
    }

}
