import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 全局配置与运行状态
 * 各模块共用的静态字段: 屏幕、按键、设置、界面对象、语言文本、菜单表等
 */
final class Config
{
    // 界面对象
    static TreeMenu mainMenu;
    static ActionQueue dialogQueue;
    static LyricsPanel lyricsPanel;
    static SingerImageLoader singerImageLoader;
    static WallpaperDownloader wallpaperDownloader;
    static OnlineScreen onlineScreen;
    static RingtoneController ringtoneScreen;
    static RingOrderPopup ringOrderPopup;
    static EqualizerView equalizer;
    static FontRenderer timeFont;

    // 屏幕与平台
    static int screenWidth;
    static int screenHeight;
    static int skinSize;
    static String skinName;
    static int platformType;
    static int frameRate;
    static int holdTicks;
    static int slideSteps;
    static boolean pauseToSeek;
    static boolean fileApiSupported;
    static boolean equalizerSupported;
    static boolean gb2312Supported;
    static boolean chineseNamesSupported;
    static boolean playFromUrl;
    static int[] leftSoftkeyRect;
    static int[] rightSoftkeyRect;

    // 激活校验
    static boolean blinkFlag;
    static byte[] scratchBuffer = new byte[16];
    static int bufferIndex;
    static byte[] xorKey = {-128, -128, -128, -128, -128, -128, -128, -128};

    // 存储路径
    static String[] drivePaths;
    static String defaultDrive;
    static String rootDir;
    /**
     * These paths are relative and carry no drive or root prefix.
     */
    static String bgImagesDir = "KuGou/bg/";
    static String colorRingDir = "TuneBox/list/";
    static String colorRingSubDir = "TuneBox/ring/";
    static String rcListPath = "KuGou/data/rclist.xml";
    static String scanFolder;

    // 文件类型
    static String[] audioExtensions = {"mp3", "mp3", "mp3", "wav", "wav", "wma", "amr", "aac", "aac", "mid", "mid", "mid", "m4a", "m4a", "3gp", "awb", "imy"};
    static String[] audioMimeTypes = {"audio/mpeg", "audio/mp3", "audio/mpeg3", "audio/x-wav", "audio/wav", "audio/x-ms-wma", "audio/amr", "audio/aac", "audio/x-aac", "audio/midi", "audio/mid", "audio/x-midi", "audio/mp4", "audio/m4a", "audio/3gpp", "audio/amr-wb", "audio/imelody"};
    static String[] backgroundExtensions = {".png", ".jpg", ".kpg", ".PNG", ".JPG", ".KPG"};
    static String[] singerImageExtensions = {".jpg", ".kpg"};

    // 语言文本
    static String[] basicTexts;
    static String[][] dialogTexts;
    static String[] menuTexts;
    static String[] tipTexts;
    static String unknownArtist;
    static String[] aboutLines = {"软件：酷狗音乐", "版本：2.1.0"};

    // 设置(RMS)
    static int volumeLevel;
    static int sortMode;
    static int backgroundMode;
    static boolean autoDownload;
    static int lyricsSource;
    static boolean keepText;
    static int backlightMode;
    static int proxyMode;
    static boolean confirmLinks;
    static int colorIndex;
    static int appliedColorIndex;
    static int eqPreset;
    static boolean signCheck;
    static boolean[] toggleStates;
    static int lastScreen;
    static int listType;
    static String listName;
    static int trackIndex;
    static long trackPosition;
    static boolean sleepTimerOn;
    static boolean sleepAfterMidnight;
    static long sleepTime;
    static boolean resumePlaying;
    static int lyricsStyle;

    // 播放状态
    static int playMode;
    static long elapsedTime;
    static long seekPosition;
    static boolean seeking;
    static int seekState;
    static boolean trackChanged;
    static boolean titleReset;
    static long trackChangeTicks;
    static boolean focusFlag;
    static boolean skipPending;
    static int skipDirection;
    static int skipTicks;
    static boolean playPressed;
    static int pressTicks;

    // 曲库扫描
    static int songCount;
    static int shortSongBase;
    static int scannedFolders;
    static int shortSongCount;
    static int playlistCount;
    static int artistCount;
    static int groupCount;
    static int songBase;
    static int progressState;
    static boolean cancelRequested;
    static boolean scanFinished;
    static boolean loadLibrary = true;

    // 界面状态
    static boolean repaintAll;
    static boolean backgroundDirty;
    static boolean running;
    static boolean skipIntro;
    static boolean contentHidden;
    static boolean colorPreview;
    static boolean buttonsDrawn;
    static boolean prevPressed;
    static boolean nextPressed;
    static boolean singerImageLoaded;
    static boolean volumeShown;
    static boolean playlistPopupOpen;
    static boolean folderBrowserOpen;
    static boolean popupShown;
    static boolean saveFlag;
    static boolean onlineVisited;
    static boolean imageChecked;
    static boolean imageFound;
    static boolean mirrorFlag;
    static boolean networkBusy;
    static boolean updateOffered;
    static boolean updateRequired;
    static boolean messagesPending;
    static int volumeKeyState;
    static int volumeTicks;
    static int tickCounter;
    static int messageIndex;
    static int queueTail;
    static int busyFrame;
    static int busyIcon;
    static Vector pendingMessages;
    static String debugLine1 = "";
    static String debugLine2 = "";
    static String lyricsMessage = "";
    static String imageMessage = "";
    static String updateUrl;
    static String linkUrl;

    // 顶部提示
    static boolean noteVisible;
    static String noteText;
    static int noteDuration;
    static int noteTicks;

    // 背景贴图
    static Image tileImage;
    static int tileWidth;
    static int tileHeight;

    // 菜单表
    static int[] topMenuIds = {31, 21, 14, 29, 82, 10, 56, 20, 34, 19, 17, 33, 55, 15, 16, 47, 67, 66, 68, 69, 71, 72, 70};
    static int[][] subMenuTable = {{30, 2, 4, 24, 25, 62, 63}, {12, 13}, {5, 6, 9, 3, 81}, {}, {}, {23, 50, 58}, {}, {11, 28, 45}, {}, {38, 39}, {22, 40, 48, 7}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {73, 74, 75, 76, 77, 78, 79}};
    static int[][][] nestedMenuTable = {{{}, {}, {}, {}, {}, {}, {}}, {{8, 35}, {49, 37, 54}}, {{}, {}, {}, {}, {}}, {}, {}, {{}, {}, {}}, {}, {{}, {}, {}}, {}, {{}, {}}, {{}, {}, {}, {}}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {{}, {}, {}, {}, {}, {}, {}}};
    /**
     * This list also contains 8, 35, 49, 37 and 54, which are the ids nested under the second
     * top-level entry.
     */
    static int[] toggleIds = {26, 27, 32, 36, 41, 54, 49, 37, 35, 8, 42, 43, 44, 46, 51, 52, 53};
    /**
     * The byte arrays below are per-screen item lists. Most end with 5 and 6. The Prev variants
     * drop 17, the Next variants drop 16, and the Root variants drop 18, so a new entry must be
     * added to every variant of its family.
     */
    static byte[] homeMenu = {0, 1, 2, 3, 4, 5, 6};
    static byte[] playerMenu = {0, 1, 2, 3, 4, 5, 6};
    static byte[] libraryMenu = {7, 8, 5, 6};
    static byte[] allSongsBackMenu = {9, 7, 8, 5, 6};
    static byte[] ringtoneMenuPrevNext = {16, 17, 18, 19, 5, 6};
    static byte[] ringtoneMenuPrev = {16, 18, 19, 5, 6};
    static byte[] ringtoneMenuNext = {17, 18, 19, 5, 6};
    static byte[] ringtoneRootMenuPrevNext = {16, 17, 19, 5, 6};
    static byte[] ringtoneRootMenuPrev = {16, 19, 5, 6};
    static byte[] ringtoneRootMenuNext = {17, 19, 5, 6};
    static byte[] ringtoneMenu = {18, 19, 5, 6};
    static byte[] ringtoneRootMenu = {5, 6};
    static byte[] folderSongMenu = {10, 11, 12, 5, 6};
    static byte[] allSongsMenu = {10, 11, 12, 9, 5, 6};
    static byte[] playlistMenu = {13, 14, 8, 5, 6};
    static byte[] playlistSongMenu = {15, 10, 11, 12, 5, 6};
    static byte[] ringsMenu = {10, 11, 12, 5, 6};
    static byte[] settingsMenu = {20, 21, 6};
    static byte[] settingsPageMenu = {20, 21, 6};
    static byte[] customEqMenu = {22, 6};
}
