import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class RmsStorage {
   public RecordStore store = null;
   private String name;
   private byte[] cache;
   private static byte[] TRUE_BYTES = new byte[]{(byte)1};
   private static byte[] FALSE_BYTES = new byte[]{(byte)0};
   private static byte[] EMPTY_BYTES = new byte[0];

   public RmsStorage(String name) {
      this.name = name;
   }

   public final boolean initStore(int recordCount) {
      boolean recreate = false;

      boolean flag;
      opened: {
         try {
            if(this.openStore().getNumRecords() != 0) {
               try {
                  this.cache = this.openStore().getRecord(1);
                  if(this.cache.length != recordCount << 1) {
                     if(this.store != null) {
                        this.store.closeRecordStore();
                     }

                     this.store = null;
                     RecordStore.deleteRecordStore(this.name);
                     recreate = true;
                  }
               } catch (RecordStoreException e) {
                  recreate = true;
                  if(this.store != null) {
                     this.store.closeRecordStore();
                  }

                  this.store = null;
                  RecordStore.deleteRecordStore(this.name);
               }
            } else {
               recreate = true;
            }

            if(recreate) {
               this.cache = new byte[recordCount << 1];
               this.openStore().addRecord(this.cache, 0, recordCount << 1);
            }
            break opened;
         } catch (Throwable ex) {
            ex.printStackTrace();
         }

         flag = false;
         return flag;
      }

      flag = true;
      return flag;
   }

   public final char[] getChars(int key) {
      byte[] bytes = this.getBytes(key);
      if(bytes == null) {
         return null;
      } else if((bytes.length & 1) > 0) {
         throw new IllegalArgumentException(new StringBuffer().append("RmsFacade key ").append(key).append(" does not point to char array").toString());
      } else {
         char[] chars = new char[bytes.length >> 1];

         for(int i = 0; i < chars.length; ++i) {
            chars[i] = (char)((bytes[i << 1] & 255) << 8 | bytes[(i << 1) + 1] & 255);
         }

         return chars;
      }
   }

   public final void putChars(int key, char[] data) {
      byte[] bytes = null;
      if(data != null) {
         bytes = new byte[data.length << 1];

         for(int i = 0; i < data.length; ++i) {
            bytes[i << 1] = (byte)(data[i] >> 8 & 255);
            bytes[(i << 1) + 1] = (byte)data[i];
         }
      }

      this.putBytes(key, bytes);
   }

   public final boolean getBoolean(int key) {
      boolean data = false;
      byte[] bytes = this.getBytes(key);
      if(bytes == null) {
         return false;
      } else if(bytes.length == 0) {
         return false;
      } else {
         if(bytes[0] > 0) {
            data = true;
         }

         return data;
      }
   }

   public final void putBoolean(int key, boolean data) {
      this.putBytes(key, data?TRUE_BYTES:FALSE_BYTES);
   }

   public final long getLong(int key) {
      byte[] bytes = this.getBytes(key);
      if(bytes != null && bytes.length == 8) {
         long r = (bytes[0] & 255L) << 56 | (bytes[1] & 255L) << 48 | (bytes[2] & 255L) << 40 | (bytes[3] & 255L) << 32 | (bytes[4] & 255L) << 24 | (bytes[5] & 255L) << 16 | (bytes[6] & 255L) << 8 | bytes[7] & 255L;
         return r;
      } else {
         return 0L;
      }
   }

   public final void putLong(int key, long data) {
      byte[] bytes = new byte[8];
      bytes[0] = (byte)((int)((data & -72057594037927936L) >> 56));
      bytes[1] = (byte)((int)((data & 71776119061217280L) >> 48));
      bytes[2] = (byte)((int)((data & 280375465082880L) >> 40));
      bytes[3] = (byte)((int)((data & 1095216660480L) >> 32));
      bytes[4] = (byte)((int)((data & 4278190080L) >> 24));
      bytes[5] = (byte)((int)((data & 16711680L) >> 16));
      bytes[6] = (byte)((int)((data & 65280L) >> 8));
      bytes[7] = (byte)((int)(data & 255L));
      this.putBytes(key, bytes);
   }

   public final int getInt(int key) {
      byte[] bytes = this.getBytes(key);
      if(bytes != null && bytes.length == 4) {
         int r = (bytes[0] & 255) << 24 | (bytes[1] & 255) << 16 | (bytes[2] & 255) << 8 | bytes[3] & 255;
         return r;
      } else {
         return 0;
      }
   }

   public final void putInt(int key, int data) {
      byte[] bytes = new byte[4];
      bytes[0] = (byte)(data >> 24);
      bytes[1] = (byte)(data >> 16 & 255);
      bytes[2] = (byte)(data >> 8 & 255);
      bytes[3] = (byte)data;
      this.putBytes(key, bytes);
   }

   private byte[] getBytes(int key) {
      byte[] b = null;

      try {
         b = this.openStore().getRecord(this.resolveRecordId(key));
      } catch (RecordStoreException ex) {
         ex.printStackTrace();
      }

      return b != null && b.length != 0?b:null;
   }

   private void putBytes(int key, byte[] data) {
      try {
         if(data == null) {
            this.openStore().setRecord(this.resolveRecordId(key), EMPTY_BYTES, 0, 0);
         } else {
            this.openStore().setRecord(this.resolveRecordId(key), data, 0, data.length);
         }
      } catch (RecordStoreFullException ex) {
         ex.printStackTrace();
      } catch (RecordStoreException ex) {
         ex.printStackTrace();
      }

   }

   private RecordStore openStore() throws RecordStoreException {
      if(this.store == null) {
         this.store = RecordStore.openRecordStore(this.name, true);
      }

      return this.store;
   }

   // Maps a key to its record id via the index kept in record 1, allocating a record on first use
   private synchronized int resolveRecordId(int key) throws RecordStoreException {
      int high = (key & '\uffff') << 1;
      int defaultKey = (this.cache[high] & 255) << 8 | this.cache[high + 1] & 255;
      if(defaultKey == 0) {
         defaultKey = this.openStore().addRecord(EMPTY_BYTES, 0, 0);
         this.cache[high] = (byte)(defaultKey >> 8 & 255);
         this.cache[high + 1] = (byte)defaultKey;
         this.openStore().setRecord(1, this.cache, 0, this.cache.length);
      }

      return defaultKey;
   }
}
