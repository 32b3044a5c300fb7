/*
 * Static helpers for the player's web requests. They read stored user info from record stores,
 * build an MD5 signature from it plus the static oem and platform fields, and open an ad report
 * URL through the MIDlet. They also start update checks on a new thread and provide small text and
 * number encoders.
 */
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class WebService {
   static NetworkFetcher updateFetcher;
   static String oem;
   static String model;
   static String platform;

   /**
    * storeIndex 0 reads record 1 of userInfo1, and any other value reads userInfo2, decoding the
    * bytes with the platform's default encoding. A missing store, an empty store or any record
    * store error gives null.
    */
   public static String loadUserInfo(int storeIndex) {
      try {
         String userInfo = null;
         RecordStore store;
         if(storeIndex == 0) {
            store = RecordStore.openRecordStore("userInfo1", false);
            if(store.getNumRecords() != 0) {
               userInfo = new String(store.getRecord(1));
            }

            store.closeRecordStore();
            if(userInfo == null) {
               return null;
            }
         } else {
            store = RecordStore.openRecordStore("userInfo2", false);
            if(store.getNumRecords() != 0) {
               userInfo = new String(store.getRecord(1));
            }

            store.closeRecordStore();
            if(userInfo == null) {
               return null;
            }
         }

         return userInfo;
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }

      return null;
   }

   /**
    * The signature is the MD5 of a fixed prefix followed by the lower-cased join of user info 2,
    * action, oem and platform. A null part appears as the text null.
    */
   public static String buildSignature(int action) {
      StringBuffer buffer = new StringBuffer();
      String text = loadUserInfo(1);
      buffer.append(text);
      buffer.append(action);
      buffer.append(oem);
      buffer.append(platform);
      text = "YOUR_SIGNATURE_SALT" + buffer.toString().toLowerCase();
      return new Md5Encoder().encode(text);
   }

   public static void reportAd(String target) throws ConnectionNotFoundException {
      String baseUrl = "http://ads.player.example/ad.aspx?";
      StringBuffer buffer = new StringBuffer();
      buffer.append(baseUrl);
      // User info 0 goes right after the question mark with no key of its own. The signature is
      // built for action 3 to match A=3.
      buffer.append(loadUserInfo(0));
      buffer.append("&A=");
      buffer.append(3);
      buffer.append("&O=");
      buffer.append(oem);
      buffer.append("&K=");
      buffer.append(buildSignature(3));
      buffer.append("&P=");
      buffer.append(platform);
      buffer.append("&R=");
      buffer.append(target);
      baseUrl = buffer.toString();
      openPlatformUrl(baseUrl, KuGouPlayer.instance);
   }

   public static void checkUpdate(int version, boolean manual) {
      // A manual check always starts. In both cases an existing fetcher has its connection closed
      // and is reused, otherwise a new one is made, before the UpdateChecker thread starts.
      if(manual) {
         if(updateFetcher != null) {
            updateFetcher.closeConnection();
         } else {
            updateFetcher = new NetworkFetcher();
         }

         (new Thread(new UpdateChecker(210, manual))).start();
      } else {
         // check at most once a day
         int[] lastCheck = SettingsStore.loadUpdate1();
         Calendar today = Calendar.getInstance(TimeZone.getDefault());
         int todayYear = today.get(Calendar.YEAR);
         int todayMonth = today.get(Calendar.MONTH);
         int todayDay = today.get(Calendar.DAY_OF_MONTH);
         // Each part is compared on its own, so a last check on day 20 of month 3 against day 5 of
         // month 4 still counts as a new day because the month is larger.
         if(todayYear > lastCheck[0] || todayMonth > lastCheck[1] || todayDay > lastCheck[2]) {
            if(updateFetcher != null) {
               updateFetcher.closeConnection();
            } else {
               updateFetcher = new NetworkFetcher();
            }

            (new Thread(new UpdateChecker(210, manual))).start();
         }

      }
   }

   public static void openPlatformUrl(String url, MIDlet midlet) throws ConnectionNotFoundException {
      try {
         // The whole URL is lower-cased, query values included. A SecurityException is ignored,
         // but ConnectionNotFoundException reaches the caller.
         if(midlet.platformRequest(url.toLowerCase())) {
            Config.dialogQueue.addFromTable(18);
            return;
         }
      } catch (SecurityException e) {
         ;
      }

   }

   public static String filterDigits(String text) {
      StringBuffer digits = new StringBuffer();

      for(int i = 0; i < text.length(); ++i) {
         char ch;
         // Only the ASCII digits 0 to 9 are kept, in order, so "a1-2b3" gives "123"; text must not
         // be null.
         if((ch = text.charAt(i)) >= 48 && ch <= 57) {
            digits.append(ch);
         }
      }

      return digits.toString();
   }

   // digits come out least significant first
   static String encodeBase31(String number, int radix) {
      if(number == null) {
         return null;
      } else {
         String encoded = "";
         String alphabet = "089akmgxjrshynopqf57i1d23tvwbcz";

         long value;
         int digit;
         // number must parse as a long, or NumberFormatException is thrown; zero or a negative
         // value gives null.
         if((value = Long.parseLong(number)) <= 0L) {
            return null;
         }

         // Each step takes value mod 31 as an index into the 31-letter alphabet, and the final
         // value of 30 or less is added last. So 100 gives x for 7 and then a for 3, which is xa.
         for(; value > 30L; value /= 31L) {
            digit = (int)(value % 31L);
            encoded = encoded + alphabet.charAt(digit);
         }

         encoded = encoded + alphabet.charAt((int)value);
         return encoded;
      }
   }

   public static long makeSeededId(long seed) {
      Random random = new Random(seed);
      // high keeps the seed's last eight digits, and a negative seed makes it negative.
      long high = seed % 100000000L;
      int low = random.nextInt();
      // The unsigned shift makes low non-negative, and % 100000000 cuts it to eight digits. The
      // same seed therefore always gives the same id; seed 1234567890123 gives 67890123 followed
      // by eight random digits.
      low >>>= 1;
      return high * 100000000L + (long)(low % 100000000);
   }
}
