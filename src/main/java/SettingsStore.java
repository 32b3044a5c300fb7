/*
 * Saves and loads persistent settings through RmsStorage wrappers, each bound to one named record
 * store, copying values to and from static Config fields. The store methods call initStore with a
 * fixed count before touching records and skip their work when it returns false. The loaders treat
 * a record count of exactly 1 as nothing saved yet and fall back to defaults. Values live in
 * records numbered from 1, so each save method's indices must match its loader. saveUserInfo
 * writes device and version details into two RecordStores, keeps a fallback device ID in a file,
 * and skips later runs once version 210 is recorded.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SettingsStore
{

    /**
     * One wrapper per record store; the string is the store's RMS name, so renaming one loses
     * whatever was saved under the old name.
     */
    private static RmsStorage playerStore = new RmsStorage("kugou_player");
    private static RmsStorage stateStore = new RmsStorage("kugou_state");
    private static RmsStorage versionStore = new RmsStorage("kugou_version");
    private static RmsStorage update1Store = new RmsStorage("kugou_update1");
    private static RmsStorage update2Store = new RmsStorage("kugou_update2");
    private static RmsStorage update3Store = new RmsStorage("kugou_update3");
    private static RmsStorage signCheckStore = new RmsStorage("kugou_signcheck");
    private static RmsStorage customEqStore = new RmsStorage("kugou_customeq");

    public SettingsStore()
    {
    }

    /**
     * Returns at once when the version store can't open or its record 1 already holds 210; that
     * value is written only after both user-info stores are filled, so a run that throws a
     * record-store exception earlier is retried on the next call.
     */
    public static void saveUserInfo()
    {
        if(!versionStore.initStore(3) || 210 == versionStore.getInt(1))
            return;
        try
        {
            RecordStore userInfoStore = RecordStore.openRecordStore("userInfo1", true);
            new FileControl();
            boolean idStored = true;
            String deviceId = null;
            int version = 210;
            // 按机型读取 IMEI
            String platform = WebService.model.toLowerCase();
            String imei;
            if(platform.startsWith("sonyericsson"))
            {
                imei = System.getProperty("com.sonyericsson.imei");
                if(imei == null)
                    imei = System.getProperty("com.sonyericsson.IMEI");
            } else
            if(platform.startsWith("nokia"))
            {
                imei = System.getProperty("phone.imei");
                if(imei == null || "".equals(imei))
                    imei = System.getProperty("com.nokia.IMEI");
                if(imei == null || "".equals(imei))
                    imei = System.getProperty("com.nokia.mid.imei");
            } else
            if(platform.equals("moto"))
                imei = System.getProperty("phone.IMEI");
            else
            if(platform.equals("siemens"))
                imei = System.getProperty("com.siemens.IMEI");
            else
                imei = System.getProperty("phone.imei");
            deviceId = imei;
            long now = System.currentTimeMillis();
            // 取不到 IMEI 时使用已保存的 ID，否则新生成一个
            if(deviceId == null || deviceId.equals(""))
            {
                if(FileControl.fileExists((new StringBuffer()).append(Config.defaultDrive).append("KuGou/data/").append("id2").toString()))
                {
                    idStored = true;
                    int size[] = new int[1];
                    InputStream inputstream = FileControl.openFile((new StringBuffer()).append(Config.defaultDrive).append("KuGou/data/").append("id2").toString(), size);
                    if(inputstream == null)
                    {
                        idStored = false;
                        deviceId = (new StringBuffer()).append("").append(WebService.makeSeededId(now)).toString();
                    } else
                    {
                        // The whole file is read with a single read call into a buffer of the
                        // reported size and then decoded as UTF-8.
                        byte savedId[] = new byte[size[0]];
                        try
                        {
                            inputstream.read(savedId);
                            inputstream.close();
                            deviceId = new String(savedId, "UTF-8");
                        }
                        catch(IOException ioexception)
                        {
                            idStored = false;
                            deviceId = (new StringBuffer()).append("").append(WebService.makeSeededId(now)).toString();
                        }
                    }
                } else
                {
                    idStored = false;
                    deviceId = (new StringBuffer()).append("").append(WebService.makeSeededId(now)).toString();
                }
            }
            String uid = WebService.filterDigits(deviceId);
            uid = WebService.encodeBase31(uid, 31);
            String model = WebService.model;
            StringBuffer stringbuffer;
            // The first record is a query-style string: with uid "x" and now 1000 it reads
            // "UID=x&D=1000&V=210&M=<model>&INFO=0".
            String userInfo = (stringbuffer = new StringBuffer()).append("UID=").append(uid).append("&D=").append(now).append("&V=").append(version).append("&M=").append(model).append("&INFO=").append(0).toString();
            byte userInfoBytes[] = userInfo.getBytes();
            // An empty store gets a new record, which RMS numbers 1; otherwise record 1 is
            // overwritten, so the store keeps a single record.
            if(userInfoStore.getNumRecords() == 0)
                userInfoStore.addRecord(userInfoBytes, 0, userInfoBytes.length);
            else
                userInfoStore.setRecord(1, userInfoBytes, 0, userInfoBytes.length);
            userInfoStore.closeRecordStore();
            RecordStore userInfo2Store = RecordStore.openRecordStore("userInfo2", true);
            // The second store holds the same UID, time, version and 0 joined with no separators,
            // for example "x10002100".
            String userInfo2 = (stringbuffer = new StringBuffer()).append(uid).append(now).append(version).append(0).toString();
            byte userInfo2Bytes[] = userInfo2.getBytes();
            if(userInfo2Store.getNumRecords() == 0)
                userInfo2Store.addRecord(userInfo2Bytes, 0, userInfo2Bytes.length);
            else
                userInfo2Store.setRecord(1, userInfo2Bytes, 0, userInfo2Bytes.length);
            userInfo2Store.closeRecordStore();
            // Only a freshly generated ID is saved, so later runs without an IMEI reuse it instead
            // of making another.
            if(!idStored)
            {
                FileControl.writeFile((new StringBuffer()).append(Config.defaultDrive).append("KuGou/data/").append("id2").toString(), deviceId.getBytes("UTF-8"));
            }
            versionStore.putInt(1, 210);
        }
        catch(RecordStoreFullException recordstorefullexception)
        {
            recordstorefullexception.printStackTrace();
        }
        catch(RecordStoreNotFoundException recordstorenotfoundexception)
        {
            recordstorenotfoundexception.printStackTrace();
        }
        catch(RecordStoreException recordstoreexception)
        {
            recordstoreexception.printStackTrace();
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            unsupportedencodingexception.printStackTrace();
        }
    }

    public static void setSignCheck(boolean flag)
    {
        // Record 1 holds the flag.
        if(signCheckStore.initStore(2))
            signCheckStore.putBoolean(1, flag);
    }

    public static void loadSignCheck()
    {
        if(signCheckStore.initStore(2))
            try
            {
                // A fresh store with one record means no saved choice, so the check defaults to
                // on.
                if(signCheckStore.store.getNumRecords() == 1)
                {
                    Config.signCheck = true;
                } else
                {
                    Config.signCheck = signCheckStore.getBoolean(1);
                }
            }
            catch(RecordStoreNotOpenException recordstorenotopenexception)
            {
                recordstorenotopenexception.printStackTrace();
            }
    }

    public static void saveUpdate1(int i, int j, int k)
    {
        if(update1Store.initStore(4))
        {
            update1Store.putInt(1, i);
            update1Store.putInt(2, j);
            update1Store.putInt(3, k);
        }
    }

    /**
     * Fills the three values from records 1 to 3 of update2Store, the store that saveUpdate2
     * writes; with nothing saved, or when the store can't open, all three stay 0.
     */
    public static int[] loadUpdate1()
    {
        int ai[] = new int[3];
        if(update2Store.initStore(4))
            try
            {
                if(update2Store.store.getNumRecords() != 1)
                {
                    ai[0] = update2Store.getInt(1);
                    ai[1] = update2Store.getInt(2);
                    ai[2] = update2Store.getInt(3);
                }
            }
            catch(RecordStoreNotOpenException recordstorenotopenexception) { }
        return ai;
    }

    public static void saveUpdate2(int i, int j, int k)
    {
        if(update2Store.initStore(4))
        {
            update2Store.putInt(1, i);
            update2Store.putInt(2, j);
            update2Store.putInt(3, k);
        }
    }

    /**
     * Reads records 1 to 3 of update3Store, the store that saveUpdate3 writes, with the same zero
     * fallback.
     */
    public static int[] loadUpdate2()
    {
        int ai[] = new int[3];
        if(update3Store.initStore(4))
            try
            {
                if(update3Store.store.getNumRecords() != 1)
                {
                    ai[0] = update3Store.getInt(1);
                    ai[1] = update3Store.getInt(2);
                    ai[2] = update3Store.getInt(3);
                }
            }
            catch(RecordStoreNotOpenException recordstorenotopenexception) { }
        return ai;
    }

    public static void saveUpdate3(int i, int j, int k)
    {
        if(update3Store.initStore(4))
        {
            update3Store.putInt(1, i);
            update3Store.putInt(2, j);
            update3Store.putInt(3, k);
        }
    }

    public static void loadPlayerSettings()
    {
        if(playerStore.initStore(14))
            try
            {
                // Defaults used until the settings are first saved.
                if(playerStore.store.getNumRecords() == 1)
                {
                    Config.volumeLevel = 50;
                    Config.sortMode = 1;
                    Config.playMode = 0;
                    Config.backgroundMode = 0;
                    Config.autoDownload = true;
                    Config.lyricsSource = 2;
                    Config.keepText = false;
                    Config.backlightMode = 0;
                    Config.proxyMode = 0;
                    Config.rootDir = "/";
                    // Entries 0 to 15 equal what the rebuild below gives for these default values,
                    // and entry 16 is false.
                    Config.toggleStates = (new boolean[] {
                        true, false, false, false, true, true, false, false, true, false, 
                        false, true, false, true, false, false, false
                    });
                    Config.confirmLinks = true;
                    Config.colorIndex = 7;
                    Config.eqPreset = 0;
                } else
                {
                    Config.volumeLevel = playerStore.getInt(1);
                    Config.sortMode = playerStore.getInt(2);
                    Config.playMode = playerStore.getInt(3);
                    Config.backgroundMode = playerStore.getInt(4);
                    Config.autoDownload = playerStore.getBoolean(5);
                    Config.lyricsSource = playerStore.getInt(6);
                    Config.keepText = playerStore.getBoolean(7);
                    Config.backlightMode = playerStore.getInt(8);
                    Config.proxyMode = playerStore.getInt(9);
                    Config.rootDir = new String(playerStore.getChars(10));
                    // Slots by index: 0 to 3 are sortMode 1, 0, 2, 3; 4 autoDownload; 5 to 7
                    // lyricsSource 2, 0, 1; 8 and 9 backgroundMode 0, 2; 10 keepText; 11 and 12
                    // proxyMode 0, 1; 13 to 15 backlightMode 0, 1, 2; 16 sleepTimerOn. With
                    // sortMode 3, only slot 3 of the first four is true.
                    Config.toggleStates = (new boolean[] {
                        Config.sortMode == 1, Config.sortMode == 0, Config.sortMode == 2, Config.sortMode == 3, Config.autoDownload, Config.lyricsSource == 2, Config.lyricsSource == 0, Config.lyricsSource == 1, Config.backgroundMode == 0, Config.backgroundMode == 2, 
                        Config.keepText, Config.proxyMode == 0, Config.proxyMode == 1, Config.backlightMode == 0, Config.backlightMode == 1, Config.backlightMode == 2, Config.sleepTimerOn
                    });
                    Config.confirmLinks = playerStore.getBoolean(11);
                    Config.colorIndex = playerStore.getInt(12);
                    Config.eqPreset = playerStore.getInt(13);
                }
            }
            catch(RecordStoreNotOpenException recordstorenotopenexception)
            {
                recordstorenotopenexception.printStackTrace();
            }
    }

    public static void savePlayerSettings()
    {
        if(playerStore.initStore(14))
        {
            // Record numbers must match loadPlayerSettings, from 1 for volume to 13 for eqPreset;
            // toggleStates and sleepTimerOn aren't saved, and the toggles are rebuilt on load.
            playerStore.putInt(1, Config.volumeLevel);
            playerStore.putInt(2, Config.sortMode);
            playerStore.putInt(3, Config.playMode);
            playerStore.putInt(4, Config.backgroundMode);
            playerStore.putBoolean(5, Config.autoDownload);
            playerStore.putInt(6, Config.lyricsSource);
            playerStore.putBoolean(7, Config.keepText);
            playerStore.putInt(8, Config.backlightMode);
            playerStore.putInt(9, Config.proxyMode);
            playerStore.putChars(10, Config.rootDir.toCharArray());
            playerStore.putBoolean(11, Config.confirmLinks);
            playerStore.putInt(12, Config.colorIndex);
            playerStore.putInt(13, Config.eqPreset);
        }
    }

    public static void loadState()
    {
        if(stateStore.initStore(6))
            try
            {
                // A fresh store gives the defaults: screen 3, no list type, no list name, no track
                // and position -1.
                if(stateStore.store.getNumRecords() == 1)
                {
                    Config.lastScreen = 3;
                    Config.listType = -1;
                    Config.listName = "";
                    Config.trackIndex = -1;
                    Config.trackPosition = -1L;
                } else
                {
                    Config.lastScreen = stateStore.getInt(1);
                    Config.listType = stateStore.getInt(2);
                    char ac[] = stateStore.getChars(3);
                    String s;
                    if(ac == null)
                        s = "";
                    else
                        s = new String(ac);
                    Config.listName = s;
                    Config.trackIndex = stateStore.getInt(4);
                    Config.trackPosition = stateStore.getLong(5);
                    // After reading, the store is reset to screen 3, no list and position 0, so a
                    // saved spot is restored once and a later start without a new saveState begins
                    // from these defaults.
                    stateStore.putInt(1, 3);
                    stateStore.putInt(2, -1);
                    stateStore.putChars(3, "".toCharArray());
                    stateStore.putInt(4, -1);
                    stateStore.putLong(5, 0L);
                }
            }
            catch(RecordStoreNotOpenException recordstorenotopenexception)
            {
                recordstorenotopenexception.printStackTrace();
            }
    }

    public static void saveState(long position)
    {
        // The position comes from the caller rather than from Config, and record 5 holds it as a
        // long.
        if(stateStore.initStore(6))
        {
            stateStore.putInt(1, Config.lastScreen);
            stateStore.putInt(2, Config.listType);
            stateStore.putChars(3, Config.listName.toCharArray());
            stateStore.putInt(4, Config.trackIndex);
            stateStore.putLong(5, position);
        }
    }

    public static int[] loadCustomEq()
    {
        int ai[] = null;
        if(customEqStore.initStore(6))
            try
            {
                // null tells the caller that no custom EQ has been saved.
                if(customEqStore.store.getNumRecords() == 1)
                {
                    ai = null;
                } else
                {
                    // Five band values come from records 1 to 5.
                    int j = 1;
                    ai = new int[5];
                    for(int i = 0; i < 5; i++)
                    {
                        ai[i] = customEqStore.getInt(j++);
                    }

                }
            }
            catch(RecordStoreNotOpenException recordstorenotopenexception)
            {
                recordstorenotopenexception.printStackTrace();
            }
        return ai;
    }

    public static void saveCustomEq(int ai[])
    {
        // A null array leaves the saved values unchanged.
        if(ai == null)
            return;
        if(customEqStore.initStore(6))
        {
            int j = 1;
            // Writes one record per entry starting at 1, but loadCustomEq reads back only the
            // first five.
            for(int i = 0; i < ai.length; i++)
            {
                customEqStore.putInt(j++, ai[i]);
            }

        }
    }
}
