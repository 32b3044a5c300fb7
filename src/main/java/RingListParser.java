/*
 * Reads an XML response into a RingList, acting only on start tags and their attributes. An
 * errcode tag sets the error code, and each item tag with attributes becomes a SongInfo. An
 * UpdateList tag sets the version and sends the items that follow to the stale list. Any other tag
 * can supply the current id and the MD5 value. Failing to start parsing or to advance inside the
 * loop returns null. After the end event the list is returned, and the stream is closed unless the
 * final advance throws ParseException.
 */
import java.io.IOException;
import java.io.InputStream;

public final class RingListParser {
   public static RingList parseResponse(InputStream in) {
      RingList list = new RingList();
      XmlPullParser parser = new XmlPullParser();

      try {
         parser.setInput(in, null);
      } catch (ParseException e) {
         e.printStackTrace();
         return null;
      }

      // items after an UpdateList tag go to the stale list
      boolean inUpdateList = false;

      // The first event comes from setInput, so a document that is already at its end skips the
      // loop.
      int eventType = parser.eventType;

      // event 1 ends the document, event 2 is a start tag
      while(eventType != 1) {
         switch(eventType) {
            case 2:
               String tagName;
               if((tagName = parser.name) != null) {
                  String value;
                  int i;
                  String key;
                  if(tagName.equals("errcode")) {
                     if(parser.attributeCount > 0) {
                        for(i = 0; i < parser.attributeCount; ++i) {
                           key = parser.getAttributeName(i);
                           value = parser.getAttributeValue(i);
                           if(key.equals("val")) {
                              // A val that is not a short number throws NumberFormatException,
                              // which this method does not catch.
                              list.errorCode = Short.parseShort(value);
                           } else {
                              key.equals("desc");
                           }
                        }
                     }
                  } else {
                     if(tagName.equals("item")) {
                        if(parser.attributeCount > 0) {
                           SongInfo song = new SongInfo();

                           for(i = 0; i < parser.attributeCount; ++i) {
                              key = parser.getAttributeName(i);
                              value = parser.getAttributeValue(i);
                              // Both id and val set the song id, so whichever comes later in the
                              // tag wins.
                              if(key.equals("id")) {
                                 song.id = value;
                              } else if(key.equals("name")) {
                                 song.name = value;
                              } else if(key.equals("artist")) {
                                 song.artist = value;
                              } else if(key.equals("dir")) {
                                 // dir must be an integer; as with errcode, a bad value throws out
                                 // of the method.
                                 song.dir = Integer.parseInt(value);
                              } else if(key.equals("url")) {
                                 song.url = value;
                              } else if(key.equals("val")) {
                                 song.id = value;
                              }
                           }

                           if(inUpdateList) {
                              list.staleItems.addElement(song);
                           } else {
                              list.items.addElement(song);
                           }
                        } else {
                           // An item tag with no attributes ends the stale section, so later items
                           // go back to items.
                           inUpdateList = false;
                        }
                     } else if(tagName.equals("UpdateList")) {
                        if(parser.attributeCount > 0) {
                           for(i = 0; i < parser.attributeCount; ++i) {
                              key = parser.getAttributeName(i);
                              value = parser.getAttributeValue(i);
                              System.out.println(key);
                              System.out.println(value);
                              if(key.equals("version")) {
                                 // The version is trimmed before parsing, so whitespace around it
                                 // is allowed.
                                 list.version = Integer.parseInt(value.trim());
                              }
                           }
                        }

                        inUpdateList = true;
                     } else if(parser.attributeCount > 0) {
                        for(i = 0; i < parser.attributeCount; ++i) {
                           key = parser.getAttributeName(i);
                           value = parser.getAttributeValue(i);
                           if(key.equals("currentid")) {
                              list.currentId = value;
                           } else if(key.equals("MD5")) {
                              list.md5 = value;
                           } else {
                              tagName.equals("parentid");
                           }
                        }
                     }
                  }
               }
               break;
            default:
               break;
         }

         try {
            // An error while advancing returns null, and everything parsed so far is discarded.
            eventType = parser.next();
         } catch (ParseException e) {
            e.printStackTrace();
            return null;
         } catch (IOException e) {
            e.printStackTrace();
            return null;
         }
      }

      try {
         // This advances once more past the end event. Its errors are only printed, and a
         // ParseException returns the list before the stream is closed.
         parser.next();
      } catch (ParseException e) {
         e.printStackTrace();
         return list;
      } catch (IOException e) {
         e.printStackTrace();
      }

      try {
         in.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      return list;
   }
}
