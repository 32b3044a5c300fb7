/*
 * Reads pull-parser events from a response stream into a new OrderResponse. currentField remembers
 * which of three known elements was last opened, so the next text event can be routed to the right
 * field. Text under returnCode and registerAddress is stored, and text under returnDesc is read
 * and dropped. On event 1 the parser advances once more, then the stream is closed and the result
 * returned.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * 服务器响应解析器（XML格式）
 */
final class OrderResponseParser {
  
  /** 当前正在解析的字段索引 */
  private int currentField = -1;

  /**
   * 构造函数
   */
  OrderResponseParser() {
  }

  /**
   * 解析服务器返回的XML响应数据
   * @param inputStream 输入流
   * @return OrderResponse 解析结果
   */
  public final OrderResponse parse(InputStream inputStream) {
    OrderResponse result = new OrderResponse();
    int eventType = 0;

    XmlPullParser parser = new XmlPullParser();
    try {
      parser.setInput(inputStream, null);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    // The first event comes from setInput; if setInput failed, the parser's current eventType is
    // used as it stands.
    eventType = parser.eventType;
    while (true) {
      // Event 1 is the end of the document and the only exit from the loop.
      if (eventType == 1) {
        try {
          parser.next();
        } catch (ParseException e) {
          e.printStackTrace();
        } catch (IOException e) {
           e.printStackTrace();
        }
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        return result;
      }
      switch (eventType) {
        case 2: //START_TAG
          String tag = parser.name;
          if (tag != null) {
            if (tag.equals("returnCode")) {
              this.currentField = 0;
            } else if (tag.equals("returnDesc")) {
              this.currentField = 1;
            } else if (tag.equals("registerAddress")) {
              this.currentField = 2;
            }
          }
          break;
        case 3: //END_TAG
          // Any end tag clears currentField, so text that follows it, such as whitespace between
          // elements, is not stored.
          this.currentField = -1;
          break;
        case 4: //TEXT
          switch (this.currentField) {
            case 0:
              result.returnCode = parser.getText();
              break;
            case 1:
              parser.getText();
              break;
            case 2:
              result.registerAddress = parser.getText();
          }
      }
      try {
        eventType = parser.next();
      } catch (ParseException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
