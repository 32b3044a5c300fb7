import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 全局配置与运行状态
 * 各模块共用的静态字段: 屏幕、按键、设置、界面对象、语言文本、菜单表等
 */
final class Config
{
    // 界面对象
    static TreeMenu player;
    static ActionQueue cyScreen;
    static LyricsPanel listModel;
    static SingerImageLoader listAdapter;
    static Downloader listState;
    static OnlineScreen cqView;
    static RingtoneController acController;
    static NetworkScreen dkData;
    static EqualizerView currentPlaylist;
    static FontRenderer timeFont;

    // 屏幕与平台
    static int pageIndex;
    static int pageCount;
    static int volume;
    static String statusText;
    static int fontStyle;
    static int keyStateA;
    static int keyStateB;
    static int keyStateC;
    static boolean autoPlayEnabled;
    static boolean vibrateEnabled;
    static boolean backlightEnabled;
    static boolean repeatEnabled;
    static boolean shuffleEnabled;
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
    static String bgImagesDir = "KuGou/bg/";
    static String colorRingDir = "TuneBox/list/";
    static String colorRingSubDir = "TuneBox/ring/";
    static String rcListPath = "KuGou/data/rclist.xml";
    static String playerPath;

    // 文件类型
    static String[] audioExtensions = {"mp3", "mp3", "mp3", "wav", "wav", "wma", "amr", "aac", "aac", "mid", "mid", "mid", "m4a", "m4a", "3gp", "awb", "imy"};
    static String[] audioMimeTypes = {"audio/mpeg", "audio/mp3", "audio/mpeg3", "audio/x-wav", "audio/wav", "audio/x-ms-wma", "audio/amr", "audio/aac", "audio/x-aac", "audio/midi", "audio/mid", "audio/x-midi", "audio/mp4", "audio/m4a", "audio/3gpp", "audio/amr-wb", "audio/imelody"};
    static String[] imageFilter = {".png", ".jpg", ".kpg", ".PNG", ".JPG", ".KPG"};
    static String[] defaultMessages = {".jpg", ".kpg"};

    // 语言文本
    static String[] historyUrls;
    static String[][] lyricLines;
    static String[] favoriteNames;
    static String[] historyNames;
    static String lastError;
    static String[] aboutLines = {"软件：酷狗音乐", "版本：2.1.0"};

    // 设置(RMS)
    static int volumeLevel;
    static int sortMode;
    static int timeoutCount;
    static boolean resumeFlag;
    static int retryCount;
    static boolean adFlag;
    static int networkState;
    static int bufferSize;
    static boolean initedFlag;
    static int selectionStart;
    static int selectionEnd;
    static int screenWidth;
    static boolean transparentFlag;
    static boolean[] boolFlags;
    static int lastScreen;
    static int scrollY;
    static String currentTitle;
    static int songCount;
    static long totalBytes;
    static boolean connectedFlag;
    static boolean wifiFlag;
    static long startTime;
    static boolean resumePlaying;
    static int lyricsStyle;

    // 播放状态
    static int playMode;
    static long elapsedTime;
    static long lastTimestamp;
    static boolean dimmedFlag;
    static int screenHeight;
    static boolean trackChanged;
    static boolean titleReset;
    static long trackChangeTicks;
    static boolean focusFlag;
    static boolean connectFlag;
    static int frameCount;
    static int frameIndex;
    static boolean playPressed;
    static int pressTicks;

    // 曲库扫描
    static int barX;
    static int barY;
    static int barWidth;
    static int itemHeight;
    static int itemCount;
    static int artistCount;
    static int groupCount;
    static int foundBase;
    static int progressState;
    static boolean cancelRequested;
    static boolean hasImage;
    static boolean animateFlag = true;

    // 界面状态
    static boolean cancelFlag;
    static boolean bufferedFlag;
    static boolean soundEnabled;
    static boolean skipIntro;
    static boolean contentHidden;
    static boolean editFlag;
    static boolean buttonsShown;
    static boolean pendingFlag;
    static boolean readyFlag;
    static boolean syncFlag;
    static boolean loadingFlag;
    static boolean stoppedFlag;
    static boolean pausedFlag;
    static boolean popupShown;
    static boolean saveFlag;
    static boolean onlineVisited;
    static boolean visibleFlag;
    static boolean dirtyFlag;
    static boolean mirrorFlag;
    static boolean insertMode;
    static boolean inputLocked;
    static boolean repaintPending;
    static boolean messagesPending;
    static int volumeKeyState;
    static int menuOffset;
    static int tickCounter;
    static int messageIndex;
    static int queueTail;
    static int rotation;
    static int zoomLevel;
    static Vector pendingMessages;
    static String debugLine1 = "";
    static String debugLine2 = "";
    static String lyricsMessage = "";
    static String userPassword = "";
    static String artistText;
    static String titleText;

    // 顶部提示
    static boolean downloadingFlag;
    static String currentSongName;
    static int listCursor;
    static int listOffset;

    // 背景贴图
    static Image tileImage;
    static int tileWidth;
    static int tileHeight;

    // 菜单表
    static int[] codeTable = {31, 21, 14, 29, 82, 10, 56, 20, 34, 19, 17, 33, 55, 15, 16, 47, 67, 66, 68, 69, 71, 72, 70};
    static int[][] subMenuTable = {{30, 2, 4, 24, 25, 62, 63}, {12, 13}, {5, 6, 9, 3, 81}, {}, {}, {23, 50, 58}, {}, {11, 28, 45}, {}, {38, 39}, {22, 40, 48, 7}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {73, 74, 75, 76, 77, 78, 79}};
    static int[][][] nestedMenuTable = {{{}, {}, {}, {}, {}, {}, {}}, {{8, 35}, {49, 37, 54}}, {{}, {}, {}, {}, {}}, {}, {}, {{}, {}, {}}, {}, {{}, {}, {}}, {}, {{}, {}}, {{}, {}, {}, {}}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {{}, {}, {}, {}, {}, {}, {}}};
    static int[] keyTable = {26, 27, 32, 36, 41, 54, 49, 37, 35, 8, 42, 43, 44, 46, 51, 52, 53};
    static byte[] homeMenu = {0, 1, 2, 3, 4, 5, 6};
    static byte[] playerMenu = {0, 1, 2, 3, 4, 5, 6};
    static byte[] layoutC = {7, 8, 5, 6};
    static byte[] layoutD = {9, 7, 8, 5, 6};
    static byte[] layoutE = {16, 17, 18, 19, 5, 6};
    static byte[] layoutF = {16, 18, 19, 5, 6};
    static byte[] layoutG = {17, 18, 19, 5, 6};
    static byte[] layoutH = {16, 17, 19, 5, 6};
    static byte[] layoutI = {16, 19, 5, 6};
    static byte[] layoutJ = {17, 19, 5, 6};
    static byte[] layoutK = {18, 19, 5, 6};
    static byte[] layoutL = {5, 6};
    static byte[] layoutM = {10, 11, 12, 5, 6};
    static byte[] layoutN = {10, 11, 12, 9, 5, 6};
    static byte[] layoutO = {13, 14, 8, 5, 6};
    static byte[] layoutP = {15, 10, 11, 12, 5, 6};
    static byte[] layoutQ = {10, 11, 12, 5, 6};
    static byte[] iconCodesA = {20, 21, 6};
    static byte[] iconCodesB = {20, 21, 6};
    static byte[] iconCodesC = {22, 6};
}
