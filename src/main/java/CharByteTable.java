/*
 * Loads a resource of 6-byte records into a table and uses it to turn strings into bytes. Each
 * record is a 4-byte little-endian character code followed by the 2 bytes that stand for it.
 * encode writes one byte for each character below 256, the table's 2 bytes for other characters
 * that have an entry, and the low 8 bits for the rest. release empties the table and drops the
 * reference to it.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 字符与字节的映射表，用于字符转码
 */
public final class CharByteTable {
  
  /** 存储字符映射的哈希表 */
  private Hashtable entries = new Hashtable();
  
  /**
   * 构造函数，从资源文件加载字符映射表
   * @param resourcePath 资源文件路径
   */
  public CharByteTable(String resourcePath) {
    InputStream resourceStream = this.getClass().getResourceAsStream(resourcePath);
    byte[] charCodeBytes = new byte[4]; //用于存储Unicode字符码的字节数组
    int remainingBytes;
 
    try {
      // available() is taken as the size of the whole resource. The loop stops once fewer than 6
      // bytes are left, so a 14-byte resource gives 2 records and its last 2 bytes are ignored.
      remainingBytes = resourceStream.available(); //剩余可读字节数
      while (remainingBytes >= 6) {
        byte[] mappedBytes = new byte[2]; //用于存储对应的映射字节数组
        remainingBytes = remainingBytes - resourceStream.read(charCodeBytes); //读取Unicode字符码，剩余字节数减4个字节
        // 将字节数组转为int型Unicode码
        int unicodeChar = (charCodeBytes[0] & 0xFF) |
                         ((charCodeBytes[1] & 0xFF) << 8) |
                         ((charCodeBytes[2] & 0xFF) << 16) |
                         ((charCodeBytes[3] & 0xFF) << 24);
        remainingBytes = remainingBytes - resourceStream.read(mappedBytes); //读取映射字节，剩余字节数减2个字节
        // Keys are the decimal text of the code: bytes 2D 4E 00 00 give 0x4E2D, so the key is
        // "20013". A repeated code replaces the earlier record.
        entries.put("" + unicodeChar, mappedBytes); //把Unicode字符码和对应的字节数组存入哈希表
      }
      resourceStream.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * 将字符串编码为字节数组
   * @param input 输入字符串
   * @return 编码后的字节数组，失败返回null
   */
  public final byte[] encode(String input) {
    
    ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream(); 
    byte[] result = null;
    try {
      int length = input.length();
      for (int i = 0; i < length; i++) {
        char currentChar = input.charAt(i);
        if (currentChar < 256) {
          outputBuffer.write(new byte[] {(byte)currentChar});//如果此字符的Unicode值小于256，直接写入输出流
        } else {
          // 否则，找寻哈希表中是否有此字符码的替代字节
          byte[] mappedBytes = (byte[]) entries.get("" + (int)currentChar);
          if (mappedBytes != null) { // 哈希表中找到了替代字节
            outputBuffer.write(mappedBytes);
          } else {  // 哈希表中没找到替代字节
            // For an unmapped U+4E2D this writes the single byte 0x2D.
            outputBuffer.write(new byte[] {(byte)currentChar});  // 直接写入字符Unicode的低8位
          }
        }
      }
      outputBuffer.flush();
      result = outputBuffer.toByteArray();
      outputBuffer.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    
    // Stays null only when an IOException was caught above.
    return result;
  }
  
  /**
   * 释放资源
   */
  public final void release() {
    entries.clear();
    entries = null;
  }
}
