/*
 * Runs the settings screen of a music player: a section list (page 1) and detail pages 2 to 6.
 * Each page's rows are plain entries, ON/OFF switches or option rows that open a pop-up list.
 * enterScreen copies Config values into fields, loads and tints the skin images and opens page 1.
 * Keys are queued by pressKey and releaseKey and acted on in tick through handleKey, and paint
 * draws the current state each frame. Most changes go straight back to Config or the player, the
 * tree menu in Config.mainMenu reports choices through onData, and exitScreen frees the images and
 * restores the chosen background.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 主要功能：设备与系统设置菜单
public final class SettingsCanvas implements DataCallback {
    /**
     * Index 0 is drawn for a switch that is off and index 1 for one that is on, placed just left
     * of the ON/OFF text.
     */
    private Image[] switchImages; // off_sc + on sc
    /**
     * Index 0 is drawn above the pop-up rows once the list is scrolled away from its top, index 1
     * below them while more rows follow.
     */
    private Image[] pointerImages; //上下指针的图片
    /**
     * Passed to the shared canvas's setScreen when the back key is used on page 1 and when menu
     * node 56 is chosen.
     */
    private int returnScreen; //退出设置时返回的界面
    /**
     * Also fixes the pop-up's size and centred position, and is tinted together with the other
     * buffers in applyTheme.
     */
    private IntBuffer radioBg; //弹出选择框的背景
    private Dialog dialog;
    /**
     * While true, handleKey only reacts to -6, which restores the default settings, and -7, which
     * closes it; paint draws the dialog last, on top of everything.
     */
    boolean dialogShown; // 该窗口是否正被显示
    private MusicPlayer player;

    private int screenWidth;
    private int screenHeight;
    /**
     * 1 is the section list and 2 to 6 are detail pages; exitScreen sets -1 so the next setPage(1)
     * is not skipped as an unchanged page.
     */
    private int pageIndex;
    /**
     * Static but rebuilt by each constructor: five entries when the equalizer is supported, four
     * otherwise, and this count drives the page arithmetic in paint and handleKey.
     */
    private static String[] mainMenuItems = null; //主菜单列表项
    /**
     * Row of page 1 to select on return from page p: p - 2, or p - 3 for page 6 when the equalizer
     * page is absent.
     */
    private int savedSelection; //返回主菜单时恢复的选项
    /**
     * Index of the row drawn at the top of the list; the scrolling code in handleKey and tick
     * moves it so the selected row stays on screen.
     */
    private int firstVisibleItem;

    // Submenu data
    private static String[] menuTitles = { "\u041c\u0435\u043d\u0435\u0434\u0436\u0435\u0440",
            "\u0420\u0435\u0436\u0438\u043c \u0432\u043e\u0441\u043f\u0440." };
    private static String[] playbackModes = { "\u0421\u043b\u0443\u0447\u0430\u0439\u043d\u043e",
            "\u041e\u0434\u0438\u043d \u0442\u0440\u0435\u043a", "\u041e\u0431\u044b\u0447\u043d\u043e" };
    /**
     * modeOn and modeIndex together encode Config.playMode; for example, playMode 4 becomes
     * modeIndex 2 with modeOn true, and notifyMode turns that pair back into setPlayMode(4).
     */
    private boolean modeOn = false;
    private int modeIndex;

    private boolean keepText;

    private static String[] networkItems = { "\u0421\u0435\u0442\u044c",
            "\u041e\u0442\u043a\u0440\u044b\u0442\u0438\u0435 \u0442\u0435\u043a\u0441\u0442\u0430",
            "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u0442\u0435\u043a\u0441\u0442\u0430" };
    private static String[] proxyNames = { "CMWAP", "CMNET" };
    /**
     * Filled in enterScreen with the file roots, each with a fixed folder name appended; used as
     * the choices of the storage row on page 4.
     */
    private static String[] songDirs;
    /**
     * Index into proxyNames, copied to Config.proxyMode whenever the pop-up changes it.
     */
    private int proxyIndex;
    private boolean autoLoad;
    /**
     * Position in songDirs of the root that Config.rootDir starts with; only changed once
     * selectDirectory has created its folders.
     */
    private int dirIndex;

    private static String[] eqPresets = { "\u041e\u0431\u044b\u0447\u043d\u043e", "Soft", "Clear", "Disco", "Heavy",
            "Bass", "Megabass", "\u0412\u0440\u0443\u0447\u043d\u0443\u044e" };
    /**
     * 0 turns the equalizer off, 1 to 6 apply the preset with the same number, and 7 starts manual
     * band editing; see applyEqualizer.
     */
    private int eqIndex;
    /**
     * While true, paint hands all drawing to Config.equalizer and handleKey sends most keys to it
     * as band adjustments.
     */
    private boolean editingBands;
    /**
     * Band levels of the manual preset: loaded lazily from SettingsStore, refreshed when band
     * editing ends with -7, and saved when the screen is left from page 1.
     */
    private int[] customBands; //自定义均衡器参数

    private static String[] colorMenuItems = { "\u0412\u044b\u0431\u043e\u0440 \u0446\u0432\u0435\u0442\u0430",
            "\u041f\u043e\u0434\u0441\u0432\u0435\u0442\u043a\u0430", "\u0421\u043a\u0438\u043d",
            "\u0420\u0435\u0436\u0438\u043c \u0442\u0435\u043a\u0441\u0442\u0430" };
    private static String[] colorNames = { "\u0413\u043e\u043b\u0443\u0431\u043e\u0439", "\u0421\u0435\u0440\u044b\u0439",
            "\u0421\u0438\u0440\u0435\u043d\u0435\u0432\u044b\u0439", "\u0417\u0435\u043b\u0435\u043d\u044b\u0439",
            "\u041e\u0440\u0430\u043d\u0436\u0435\u0432\u044b\u0439", "\u041a\u0440\u0430\u0441\u043d\u044b\u0439",
            "\u0420\u043e\u0437\u043e\u0432\u044b\u0439", "\u0421\u0438\u043d\u0438\u0439" };
    private static String[] lyricDisplayModes = { "\u0422\u043e\u043b\u044c\u043a\u043e \u0442\u0435\u043a\u0441\u0442\u044b",
            "\u041f\u043e\u0441\u0442\u043e\u044f\u043d\u043d\u043e", "\u041e\u0431\u044b\u0447\u043d\u043e" };
    private static String[] lyricTypes = { "\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438",
            "\u0427\u0438\u0442\u0430\u0442\u044c KRC", "\u0427\u0438\u0442\u0430\u0442\u044c LRC" };
    /**
     * Index into colorNames; for value 7, applyTheme leaves the pixel buffers untinted.
     */
    private int colorIndex;
    /**
     * Light mode, copied to Config.backlightMode in applyLights, where value 2 also switches the
     * lights.
     */
    private int displayIndex;
    /**
     * True when Config.backgroundMode was 0 on entry; exitScreen uses it to decide which
     * background to restore.
     */
    private boolean singerBackground;
    /**
     * Row of lyricTypes; enterScreen and saveLyricType translate between it and
     * Config.lyricsSource (source 0 is row 1, 1 is row 2, 2 is row 0).
     */
    private int lyricTypeIndex;

    /**
     * Reuses the one MenuItem held in MenuItem.shared, creating it only if none exists yet.
     */
    private MenuItem itemHelper = MenuItem.shared == null ? (MenuItem.shared = new MenuItem()) : MenuItem.shared;
    /**
     * Rows of the current page; their order must match the selectedItem numbers tested in
     * handleKey, e.g. page 4 expects proxy, auto download, then storage.
     */
    private Vector items = new Vector();
    private int selectedItem;

    // 弹出的单选列表
    private ListPanel infoPopup = new ListPanel("", 1);
    /**
     * While true, up, down and confirm keys go to infoPopup; loadImages recreates that panel and
     * releaseImages sets it to null, so it only exists between enterScreen and exitScreen.
     */
    public boolean popupVisible;
    private int heldKey; // 当前按下的键
    /**
     * Key waiting for one handling on the next tick; it is set on every press, so even a short
     * press acts before the hold timer decides anything.
     */
    private int pressedKey; 
    private int releasedKey; // 短按后释放的键
    private int longPressKey; // 长按时重复处理的键
    /**
     * Long-pressed key captured on release; tick clears it again one tick later.
     */
    private int longReleasedKey;
    /**
     * Counts ticks while heldKey is set; once it passes Config.holdTicks, the key turns into a
     * repeating long press.
     */
    private int holdTicks; // 按键计时
    private Image titleImage;
    /**
     * The IntBuffer fields here are tinted in place by applyTheme, so they must be reloaded from
     * the skin before another tint is applied.
     */
    private IntBuffer mainTitleBg; // 像素图
    private IntBuffer listBg; // 像素图
    private IntBuffer topBg;
    private IntBuffer selectBg; // 像素图
    private IntBuffer selectBgBlack; // 像素图
    private Image selectBgWhite; //位图
    private Image[] markImages;
    private Image[] helpImages;

    /**
     * Keeps the player for play-mode changes and lyric lookups and picks the section list by
     * Config.equalizerSupported; images are not loaded until enterScreen.
     */
    public SettingsCanvas(MusicPlayer player) {
        this.player = player;
        screenWidth = Config.screenWidth;
        screenHeight = Config.screenHeight;

        if(Config.equalizerSupported){
            mainMenuItems = new String[]{ "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b",
                    "\u041a\u0430\u0440\u0430\u043e\u043a\u0435",
                    "\u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442 & \u0424\u0441",
                    "\u042d\u043a\u0432\u0430\u043b\u0430\u0439\u0437\u0435\u0440", "\u0424\u043e\u043d" };
        }else{
            mainMenuItems = new String[]{ "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b",
                    "\u041a\u0430\u0440\u0430\u043e\u043a\u0435",
                    "\u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442 & \u0424\u0441", "\u0424\u043e\u043d" };
        }
    }

    /**
     * Must run each time the screen is shown: copies Config into the fields, lists the file roots,
     * forces background mode 2 while settings are open, loads and tints images, and opens page 1
     * with input cleared.
     */
    public final void enterScreen(int returnScreen) {
        // Splits Config.playMode into a switch flag and an option index; a value outside 0 to 5
        // leaves both fields as they were.
        switch (Config.playMode) {
            case 0:
                modeIndex = 1;
                modeOn = false;
                break;
            case 1:
                modeIndex = 2;
                modeOn = false;
                break;
            case 2:
                modeIndex = 0;
                modeOn = false;
                break;
            case 3:
                modeIndex = 0;
                modeOn = true;
                break;
            case 4:
                modeIndex = 2;
                modeOn = true;
                break;
            case 5:
                modeIndex = 1;
                modeOn = true;
                break;
        }
        keepText = Config.keepText;
        proxyIndex = Config.proxyMode;
        autoLoad = Config.autoDownload;
        songDirs = AppUtils.listFileRoots();
        int index;
        // Picks the first root that Config.rootDir starts with; if none matches, dirIndex keeps
        // its earlier value.
        for (index = 0; index < songDirs.length; ++index) {
            if (Config.rootDir.startsWith(songDirs[index])) {
                dirIndex = index;
                break;
            }
        }
        // The folder name is appended only after the match above, since Config.rootDir is compared
        // with the bare roots.
        for (index = 0; index < songDirs.length; ++index) {
            StringBuffer buffer = new StringBuffer();
            songDirs[index] = buffer.append(songDirs[index]).append("kugou").toString();
        }

        eqIndex = Config.eqPreset;
        colorIndex = Config.colorIndex;
        displayIndex = Config.backlightMode;
        singerBackground = Config.backgroundMode == 0;
        // Inverse of saveLyricType; a source outside 0 to 2 keeps the previous row.
        switch (Config.lyricsSource) {
            case 0:
                lyricTypeIndex = 1;
                break;
            case 1:
                lyricTypeIndex = 2;
                break;
            case 2:
                lyricTypeIndex = 0;
                break;
        }
        this.returnScreen = returnScreen;
        // While settings are open the background is held in mode 2 with no singer image;
        // exitScreen restores the user's choice.
        SkinResources.defaultBackground = null;
        SkinResources.currentBgImage = null;
        Config.backgroundMode = 2;
        Config.singerImageLoader.reset(false);
        // Images must exist before applyTheme tints them and before setPage builds a page that
        // paint will draw.
        loadImages();
        applyTheme(Config.colorIndex);
        selectedItem = 0;
        savedSelection = 0;
        // This rebuilds page 1 only because pageIndex is not 1 here: it starts at 0 and exitScreen
        // sets it to -1.
        setPage(1);
        resetKeys();
    }

    
    /**
     * Releases and then reloads every skin image for Config.skinName and builds a fresh pop-up
     * panel; the buffers come back untinted, so applyTheme has to follow.
     */
    private void loadImages() {
        releaseImages();
        pointerImages = new Image[] { ColorTheme.loadImage("/imgs/upPointer"),
                ColorTheme.loadImage("/imgs/downPointer") };
        
        switchImages = new Image[] {
        		ColorTheme.loadImage(Config.skinName+"/Off_sc"),
                ColorTheme.loadImage(Config.skinName+"/On_sc") };
        markImages = new Image[] { 
        		ColorTheme.loadImage(Config.skinName+"/markOff_sc"),
                ColorTheme.loadImage(Config.skinName+"/markOn_sc") };
        helpImages = new Image[] {
        		ColorTheme.loadImage(Config.skinName+"/helpTop_l"),              
               ColorTheme.loadImage(Config.skinName+"/helpTop_r") };
        selectBgWhite = ColorTheme.loadImage(Config.skinName+"/selectBgWhite_sc");
        infoPopup = new ListPanel("", 1);
        infoPopup.icon = selectBgWhite;
        mainTitleBg = ColorTheme.loadPixelBuffer(Config.skinName+"/mainTitle_bg");
        listBg = ColorTheme.loadPixelBuffer(Config.skinName+"/mainListBg_sc");
        topBg = ColorTheme.loadPixelBuffer(Config.skinName+"/TopBg");
        selectBg = ColorTheme.loadPixelBuffer(Config.skinName+"/selectBg_sc");
        // The radio images are stored in a static of ListPanel and so are shared by every panel;
        // paint draws index 1 for highlighted rows.
        ListPanel.bgImages = new Image[] {
        		 ColorTheme.loadImage(Config.skinName+"/radioOff"),
                 ColorTheme.loadImage(Config.skinName+"/radioOn") };
        selectBgBlack = ColorTheme.loadPixelBuffer(Config.skinName+"/selectBgBlack_sc");
        radioBg = ColorTheme.loadPixelBuffer(Config.skinName+"/radioBg");
         
    }

    /**
     * Loads the tree behind Config.mainMenu: the settings tree for page 1 and the page tree for
     * any other page.
     */
    private static void loadMenu(int index) {
        if (index == 1) {
            Config.mainMenu.loadTree(Config.settingsMenu, 26);
        } else {
            Config.mainMenu.loadTree(Config.settingsPageMenu, 26);
        }
    }

    /**
     * Frees the images, clears input and closes the menu, then applies the background chosen by
     * the singer-background switch; backgroundDirty is raised only when the mode really changes.
     */
    private void exitScreen() {
        releaseImages();
        // No page counts as shown now, so the next enterScreen rebuilds page 1 instead of having
        // setPage skip it.
        pageIndex = -1;
        resetKeys();
        Config.mainMenu.setActive(false);
        if (singerBackground) {
            if (Config.backgroundMode != 0) {
                Config.backgroundDirty = true;
            }
            Config.backgroundMode = 0;
            // Tries the current song's singer image first and falls back to the skin background
            // when it did not load.
            Config.singerImageLoader.loadSingerImage(player.currentSong);
            if (!Config.singerImageLoader.loaded) {
                SkinResources.loadBackground(false);
            }
        } else {
            if (Config.backgroundMode != 2) {
                Config.backgroundDirty = true;
            }

            Config.backgroundMode = 2;
            Config.singerImageLoader.reset(true);
            SkinResources.loadBackground(true);
        }

    }


    // Drops the image references of this screen and lets the GC reclaim them
    private void releaseImages() {
        // infoPopup is dropped as well, so nothing may open the pop-up until loadImages runs
        // again.
        switchImages = null;
        markImages = null;
        helpImages = null;
        selectBgWhite = null;
        mainTitleBg = null;
        listBg = null;
        topBg = null;
        selectBg = null;
        selectBgBlack = null;
        radioBg = null;
        infoPopup = null;
        // Hint GC
        System.gc();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final void drawBackground(Graphics graphics) {
        // Uses 0x0000ff behind the band editor and white for the normal pages.
        graphics.setColor(editingBands ? 0xff : 0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws, in this order, the header, the visible rows from firstVisibleItem, the pop-up if it
     * is open and the dialog if it is shown; during band editing only the equalizer view is drawn.
     */
    public final void paint(Graphics graphics) {
        if (editingBands) {
            Config.equalizer.paint(graphics);
            return;
        }
        int startY;
        int itemY;
        int left;
        // Page 1 uses the tall main title; detail pages use the top bar with a row of page marks
        // and left and right help arrows.
        if (pageIndex == 1) {
            AppUtils.drawPixels(mainTitleBg, 0, 0, graphics);
            graphics.drawImage(titleImage, screenWidth / 2, mainTitleBg.height / 2, Graphics.HCENTER|Graphics.VCENTER);
        } else {
            AppUtils.drawPixels(topBg,0, 0, graphics);
            graphics.drawImage(titleImage, screenWidth / 2, topBg.height / 2 -8, Graphics.HCENTER|Graphics.VCENTER);
            // Reuses startY as the x of the first mark so the row of marks, each followed by a 10
            // px gap, is centred: with width 240, mark width 10 and 5 entries, (240 - 100 + 10) /
            // 2 = 75, and the marks span 75 to 165.
            startY = (screenWidth - (markImages[0].getWidth() + 10) * mainMenuItems.length + 10) >> 1;
            for (itemY = 0; itemY < mainMenuItems.length; ++itemY) {
            	 // Without the equalizer page, page 6 is the fourth entry, so its mark index is
            	 // pageIndex - 3 instead of pageIndex - 2.
            	 if(pageIndex>5 && !Config.equalizerSupported){
            		 graphics.drawImage(markImages[pageIndex - 3 == itemY ? 1 : 0], startY,topBg.height - 10, Graphics.LEFT|Graphics.TOP);
            	 }else{
            		 graphics.drawImage(markImages[pageIndex - 2 == itemY ? 1 : 0], startY,topBg.height - 10, Graphics.LEFT|Graphics.TOP);	 
            	 }
                startY += markImages[0].getWidth() + 10;
            }
            // The left arrow is hidden on page 2 and the right one on page 6, matching the limits
            // of page switching in handleKey.
            if (pageIndex != 2) {
                graphics.drawImage(helpImages[0], Config.skinSize == 2 ? 5 : 20, topBg.height / 2 -8, Graphics.LEFT|Graphics.VCENTER);
            }

            if (pageIndex != 6) {
                graphics.drawImage(helpImages[1], screenWidth - (Config.skinSize == 2 ? 5 : 20), topBg.height / 2 -8, Graphics.RIGHT|Graphics.VCENTER);
            }
        }

        startY = 0;
        int bottomMargin = 0;
        // The top offset and the reserved bottom strip depend on skin size; any other size starts
        // at 0 with no strip.
        if (Config.skinSize == 1) {
            startY = 55;
            bottomMargin = 35;
        } else if (Config.skinSize == 2) {
            startY = 40; 
            bottomMargin = 25;
        }

        // The clip keeps rows out of the bottom strip; rows that run past it are cut off, not
        // skipped.
        graphics.setClip(0, 0, screenWidth, screenHeight - bottomMargin);
        int itemWidth = screenWidth;
        itemY = startY;
        left = 0;
        Font defaultFont = Font.getDefaultFont();
        graphics.setFont(defaultFont);
        // itemY grows by each row's height: listBg.height for type 0, and selectBg.height, in two
        // halves, for types 1 and 2.
        for (int i = firstVisibleItem; i < items.size(); ++i) {
            MenuItem item = (MenuItem) items.elementAt(i);
            int rowX;
            switch (item.type) {
                case 0:
                    rowX = left + (itemWidth - listBg.width) / 2;
                    if (selectedItem == i) {
                        AppUtils.drawPixels(listBg,rowX, itemY, graphics);
                        graphics.setColor(16777215);
                    } else {
                        graphics.setColor(0);
                    }

                    graphics.drawString(item.text, left + screenWidth / 2, itemY
                            + (listBg.height - defaultFont.getHeight()) / 2,
                            Graphics.HCENTER|Graphics.TOP);
                    itemY += listBg.height;
                    break;
                case 1:
                    // Switch rows put the label in the top half and, in the bottom half, the
                    // ON/OFF text at the right edge with the switch image just left of it.
                    rowX = left + (itemWidth - selectBg.width) / 2;
                    if (selectedItem == i) {
                        AppUtils.drawPixels(selectBg,rowX, itemY, graphics);
                        graphics.setColor(16777215);
                    } else {
                        graphics.setColor(0);
                    }
                    graphics.drawString(item.text, rowX + 5, itemY + (selectBg.height / 2 - defaultFont.getHeight())
                            / 2, Graphics.LEFT|Graphics.TOP);
                    itemY += selectBg.height / 2;
                    int switchX = rowX + selectBg.width;
                    switchX -= 5;
                    graphics.drawString(item.on ? "ON" : "OFF", switchX,
                            itemY + (selectBg.height / 2 - defaultFont.getHeight()) / 2,
                            Graphics.RIGHT|Graphics.TOP);
                    // Shifts the image's right edge left by the width of "ON" so it sits beside
                    // the text whichever state is shown.
                    switchX -= defaultFont.stringWidth("ON");                  
                    graphics.drawImage(switchImages[item.on ? 1 : 0], switchX, itemY
                            + (selectBg.height / 2 - switchImages[item.on ? 1 : 0].getHeight()) / 2,
                            Graphics.RIGHT|Graphics.TOP);
                    itemY += selectBg.height / 2;
                    break;
                case 2:
                    // Option rows put the label in the top half and the current choice, centred on
                    // the dark strip, in the bottom half.
                    rowX = left + (itemWidth - selectBg.width) / 2;
                    if (selectedItem == i) { 
                         AppUtils.drawPixels(selectBg,rowX, itemY, graphics);
                         graphics.setColor(0xffffff);
                    } else {
                       graphics.setColor(0);
                    }

                    graphics.drawString(item.text, rowX + 5, itemY  + (selectBg.height / 2 - defaultFont.getHeight())
                            / 2, Graphics.LEFT|Graphics.TOP);
                    itemY += selectBg.height / 2;
                    AppUtils.drawPixels(selectBgBlack,left + (itemWidth - selectBgBlack.width) / 2, itemY + (selectBg.height / 2 - selectBgBlack.height) / 2, graphics);
                    // The choice text is skipped when the row has no options or its index is past
                    // their end.
                    if (item.options != null && item.index<item.options.length) {
                        graphics.drawString(item.options[item.index], left + itemWidth / 2,
                                itemY + (selectBg.height / 2 - defaultFont.getHeight()) / 2,
                                Graphics.HCENTER|Graphics.TOP);
                    }
                    itemY += selectBg.height / 2;
            }
        }

        // The pop-up is centred on screen, and its rows start 42 px below its top, after the title
        // and the up-arrow slot.
        if (popupVisible) {
            int startX = left + (screenWidth - radioBg.width) / 2;
            int popupY = left + (screenHeight - radioBg.height) / 2;
            AppUtils.drawPixels(radioBg, startX, popupY, graphics);
            graphics.setColor(0xffffff);
            graphics.drawString(infoPopup.title, screenWidth / 2, popupY + 5, Graphics.HCENTER|Graphics.TOP);
            popupY += 32;            
            if (infoPopup.topIndex != 0) {
                graphics.drawImage(pointerImages[0], screenWidth / 2, popupY, Graphics.HCENTER|Graphics.TOP);
            }   																	     
            popupY += 10;
            // Height of the row area: rows are clipped to it, and the down arrow is drawn right
            // after it.
            int rowsHeight = radioBg.height - (Config.skinSize == 1 ? 55 : 50);

            // 绘制弹出列表的各行，选中行过长时左右滚动
            ListPanel popup = infoPopup;
            // The text column starts a quarter of the width in and is half the width wide; when
            // radio images are shown, the radio and 5 px take the front of that column.
            int width = radioBg.width;
            int quarter = width / 4;
            int textX = startX + quarter;
            int textWidth = width - (quarter << 1);
            if (popup.selectionMode != 3 && ListPanel.bgImages != null) {
                textWidth -= ListPanel.bgImages[0].getWidth();
                textX += ListPanel.bgImages[0].getWidth() + 5;
            }
            int rowY = popupY;
            graphics.setFont(SkinResources.fonts[SkinResources.popupLayout[0]]);
            int rowHeight = Math.max(popup.icon.getHeight(), popup.itemHeight);
            // Recomputes how many rows fit on each frame and moves topIndex so the selection stays
            // visible: with 4 rows, selection 6 and top 0, topIndex becomes 3 and rows 3 to 6
            // show.
            popup.visibleRows = rowsHeight / rowHeight;
            if (popup.selected - popup.topIndex >= popup.visibleRows) {
                popup.topIndex = popup.selected - popup.visibleRows + 1;
            }
            // One extra row is drawn when there is one; the clip hides the part that overflows.
            int end = Math.min(popup.count, popup.topIndex + popup.visibleRows + 1);
            for (int row = popup.topIndex; row < end; row++) {
                SongItem line = (SongItem) popup.items.elementAt(row);
                if (row == popup.selected) {
                    int lineWidth = line.font.stringWidth(AppUtils.getFileNameWithoutExtension(line.text));
                    // A selected name wider than the column scrolls left after scrollDelay ticks
                    // until its end meets the right edge, then scrolls back to 0, pausing at each
                    // end because tickCount is reset; with width 150 in a 100 px column, the
                    // offset stops at -50.
                    if (popup.scrollable && lineWidth > textWidth && popup.tickCount++ > popup.scrollDelay) {
                        if (popup.scrolling) {
                            popup.textOffset -= popup.scrollStep;
                            if (-popup.textOffset >= lineWidth - textWidth) {
                                popup.textOffset = -(lineWidth - textWidth);
                                popup.scrolling = !popup.scrolling;
                                popup.tickCount = 0;
                            }
                        } else {
                            popup.textOffset += popup.scrollStep;
                            if (popup.textOffset >= 0) {
                                popup.textOffset = 0;
                                popup.scrolling = !popup.scrolling;
                                popup.tickCount = 0;
                            }
                        }
                    }
                    // The selection image is clipped to the row area first, then the clip narrows
                    // to the text column for the shifted text.
                    graphics.setClip(startX, rowY, width, rowsHeight);
                    graphics.drawImage(popup.icon, startX + width / 2, rowY + (rowHeight - popup.icon.getHeight()) / 2,
                            Graphics.HCENTER|Graphics.TOP);
                    graphics.setClip(textX, rowY, textWidth, rowsHeight);
                    // The colour is set on every paint because the field stays on the item between
                    // frames: 65280 for the selected row and white for the rest.
                    line.color = 65280;
                    line.paint(textX + popup.textOffset, rowY + (rowHeight - popup.itemHeight) / 2, graphics);
                } else {
                    line.color = 16777215;
                    line.paint(textX, rowY + (rowHeight - popup.itemHeight) / 2, graphics);
                }
                // Radio marks are drawn at the column start for every row, index 1 when the row is
                // highlighted, except in selection mode 3.
                if (popup.selectionMode != 3 && ListPanel.bgImages != null) {
                    graphics.setClip(startX + quarter, popupY, width, rowsHeight);
                    graphics.drawImage(ListPanel.bgImages[line.highlighted ? 1 : 0], startX + quarter,
                            rowY + (rowHeight - ListPanel.bgImages[0].getHeight()) / 2, Graphics.LEFT|Graphics.TOP);
                }
                rowY += rowHeight;
            }

            popupY += rowsHeight;
            graphics.setClip(0, 0, screenWidth, screenHeight - bottomMargin);
            // The down arrow shows only while rows remain below the visible window.
            if (infoPopup.topIndex < infoPopup.count - infoPopup.visibleRows) {
                graphics.drawImage(pointerImages[1], screenWidth / 2, popupY,
                        Graphics.HCENTER|Graphics.TOP);
            }
        }
        
        if (dialogShown) {
            dialog.paint(graphics, SkinResources.messageBoxData[3],
                    SkinResources.messageBoxData[4], SkinResources.infoBg.width, SkinResources.infoBg.height, 0);
        }
    }

    /**
     * Called each frame: handles a queued press once and times a held key until it becomes a long
     * press. From then on it repeats up and down moves every tick in the pop-up, the menu or the
     * page, or sends the key to the band editor.
     */
    public final void tick() {
        // longReleasedKey lives for only one tick after a release.
        if (longReleasedKey != 0) {
            longReleasedKey = 0;
        }

        if (pressedKey != 0) {
            handleKey(pressedKey);
            pressedKey = 0;
        }
        final ListPanel popup;
        if (heldKey != 0) {
            // The post-increment compares the old count, so with Config.holdTicks = 5 the hold
            // becomes a long press on the seventh tick after the press.
            if (holdTicks++ > Config.holdTicks) {
                longPressKey = heldKey;
                heldKey = 0;
            }
        } else if (releasedKey != 0) {
            releasedKey = 0;
        } else if (longPressKey != 0) {
            // Each repeat branch returns early, so there is at most one move per tick.
            int key = longPressKey;
            if (popupVisible) {
                if (key == -1) {
                    popup = infoPopup;
                    popup.selectPrevious();
                    return;
                }

                if (key == -2) {
                    popup = infoPopup;
                    popup.selectNext();
                    return;
                }
            } else if (Config.mainMenu.active) {
                if (key == -1) {
                    Config.mainMenu.moveUp();
                    return;
                }

                if (key == -2) {
                    Config.mainMenu.moveDown();
                    return;
                }
            } else if(editingBands){
            	Config.equalizer.adjustBand(key);
            	return;
            }else if (key == -1) {
                --selectedItem;
                int height;
                if (selectedItem < 0) {
                    selectedItem = items.size() - 1;
                    height = 0;

                    for (int index = selectedItem; index >= 0; --index) {
                    	final MenuItem item = (MenuItem) items.elementAt(index);
                        switch (item.type) {
                            case 0:
                                height += listBg.height;
                                break;
                            case 1:
                                height += selectBg.height;
                                break;
                            case 2:
                                height += selectBg.height;
                        }

                        if (height >= screenHeight - (Config.skinSize == 2 ? 70 : 90)) {
                            firstVisibleItem = index + 1;
                            break;
                        }
                    }
                }

                if (selectedItem < firstVisibleItem) {
                    firstVisibleItem = Math.max(0, firstVisibleItem - 1);
                }
            } else if (key == -2) {
                ++selectedItem;
                if (selectedItem >= items.size()) {
                    firstVisibleItem = selectedItem = 0;
                }

                int height = 0;

                for (int index = firstVisibleItem; index <= selectedItem; ++index) {
                	final MenuItem item = (MenuItem) items.elementAt(index);
                    switch (item.type) {
                        case 0:
                            height += listBg.height;
                            break;
                        case 1:
                            height += selectBg.height;
                            break;
                        case 2:
                            height += selectBg.height;
                    }
                }

                if (height >= screenHeight - (Config.skinSize == 2 ? 70 : 90)) {
                    firstVisibleItem = Math.min(items.size() - 1, firstVisibleItem + 1);
                }
            }
        }
    }

    /**
     * Sends one key to the topmost layer: the dialog, then the pop-up, then the tree menu, then
     * the band editor, and otherwise the page itself. Keys -1 and -2 move the selection, -5
     * selects, -6 confirms or opens the menu, -7 backs out, and -3 and -4 change page or navigate
     * the menu.
     */
    private void handleKey(int key) {
        String popupTitle = "";
        MenuItem item;
        if (dialogShown) {
            // Confirming resets everything to defaults: playback switch off with option 2
            // (setPlayMode(1)), text keeping off, proxy 0, auto download on, the default drive,
            // equalizer off, light mode 0, singer background on and lyric row 0.
            if (key == -6) {
                this.modeOn = false;
                this.modeIndex = 2;
                this.notifyMode();
                this.keepText = false;
                Config.keepText = false;
                this.proxyIndex = 0;
                Config.proxyMode = 0;
                this.autoLoad = true;
                Config.autoDownload = true;

                // songDirs entries carry the appended folder, so their parent path is what gets
                // compared with Config.defaultDrive; if no drive matches, the directory stays as
                // it was.
                for (int drive = 0; drive < songDirs.length; ++drive) {
                    if (Config.defaultDrive.startsWith(AppUtils.getParentPath(songDirs[drive]))) {
                        this.selectDirectory(drive);
                        break;
                    }
                }

                this.eqIndex = 0;
                Config.eqPreset = 0;
                this.applyEqualizer();
                this.displayIndex = 0;
                this.applyLights();
                this.singerBackground = true;
                // Lyrics are fetched again only when the type really changes.
                if (this.lyricTypeIndex != 0) {
                    this.lyricTypeIndex = 0;
                    this.saveLyricType();
                }

                // Rebuilds the rows so the switches and choices show the restored values.
                this.buildItems(pageIndex);
                dialogShown = false;
            } else if (key == -7) {
                dialogShown = false;
            }
        } else {
            ListPanel popup;
            if (popupVisible) {
                if (key == -1) {
                    popup = infoPopup;
                    popup.selectPrevious();
                } else if (key == -2) {
                    popup = infoPopup;
                    popup.selectNext();
                } else if (key == -5 || key == -6) {
                    popupVisible = false;
                    item = (MenuItem) items.elementAt(selectedItem);
                    popup = infoPopup;
                    item.index = popup.selected;
                    switch (pageIndex) {
                        case 1:
                        case 3:
                        	return;
                        case 2:
                            if (selectedItem == 1) {
                                modeIndex = item.index;
                                notifyMode();
                            }
                            return;
                        case 4:
                        	if (selectedItem == 0) {
                                proxyIndex = item.index; 
                                Config.proxyMode = proxyIndex;
                                System.out.println("Other:"+Config.proxyMode);
                            } else if (selectedItem == 2) {  						
                                // If selectDirectory cannot create the folders, dirIndex is
                                // unchanged and the row is set back to it.
                                if (dirIndex != item.index) {
                                	selectDirectory(item.index);
                                	item.index = dirIndex;
                                } else {
                                    dirIndex = item.index;
                                }
                            }
                            return;
                        case 5:
                            if (selectedItem == 0) {
                                eqIndex = item.index;
                                Config.eqPreset= eqIndex;
                                applyEqualizer();
                            }
                            return;
                        case 6:
                            if (selectedItem == 0) {
                            	// Sets Config.colorIndex and repaints twice, the second time with
                            	// colorPreview raised. The buffers are reloaded only when a tint
                            	// is already in them (applied index neither -1 nor 7), because
                            	// applyTheme shifts the current pixels, not freshly loaded ones.
                            	if(colorIndex!=item.index) {
                            		colorIndex = item.index;
                            		Config.colorIndex = colorIndex;
                            		KuGouPlayer.canvas.repaint();
                            		KuGouPlayer.canvas.serviceRepaints();
                            		Config.colorPreview = true;
                            		KuGouPlayer.canvas.repaint();
                		            KuGouPlayer.canvas.serviceRepaints();	
                		            try {
                		            	Thread.sleep(5);
                		            } catch(InterruptedException e) {
                		            	e.printStackTrace();
                		            }
                                	if(Config.appliedColorIndex !=-1&&Config.appliedColorIndex!=7) {
                                	loadImages();
                                	}
                                	applyTheme(colorIndex);
                                	ColorTheme.applyTheme(colorIndex);
                                	// Recording the applied index tells the next colour change
                                	// whether the buffers must be reloaded first.
                                	Config.appliedColorIndex = Config.colorIndex;
                                	Config.repaintAll = true;
                                	Config.backgroundDirty = true;
                                	SkinResources.releaseColorImages();
                                }else{
                                	colorIndex = item.index;
                                }
                            } else if (selectedItem == 1) {
                                if (displayIndex != item.index) {
                                    displayIndex = item.index;
                                    applyLights();
                                } else {
                                    displayIndex = item.index;
                                }
                            } else if (selectedItem == 3) {
                                if (lyricTypeIndex != item.index) {
                                    lyricTypeIndex = item.index;
                                    saveLyricType();
                                } else {
                                    lyricTypeIndex = item.index;
                                }
                            }               
                            return;                  
                    }
                    return;
                } else if (key == -7) {
                    popupVisible = false;
                }
            } else if (Config.mainMenu.active) {
                // With the tree menu open, -5 or -6 enters the current node and toggles its mark
                // if it cannot be entered; -4 enters only nodes that have child items, -3 goes
                // back and -7 closes the menu.
                if (key == -1) {
                    Config.mainMenu.moveUp();
                } else if (key == -2) {
                    Config.mainMenu.moveDown();
                } else if (key == -5 || key == -6) {
                    final ItemHolder itemHolder = Config.mainMenu.getCurrentItem();
                    if (!Config.mainMenu.enter() && itemHolder.toggleable) {
                        Config.mainMenu.toggleMark();
                    }
                } else if (key == -7) {
                    Config.mainMenu.setActive(false);
                } else if (key == -4) {
                    final ItemHolder holder = Config.mainMenu.getCurrentItem();
                    if (holder.submenu.items.size() > 0) {
                        Config.mainMenu.enter();
                        return;
                    }
                } else if (key == -3) {
                    Config.mainMenu.back();
                }
            } else if(editingBands) {
            	// -6 opens the menu; -7 keeps the edited levels in customBands and returns to the
            	// page's menu tree; any other key goes to the equalizer.
            	if (key == -6) {
            		Config.mainMenu.setActive(true);
            	}else if (key == -7) {
            		customBands = Config.equalizer.getBandLevels();
                    loadMenu(pageIndex);
                    Config.backgroundDirty = true;
                    editingBands = false;
            	}else{
            	Config.equalizer.adjustBand(key);
            	}
            } else{
            	// Page switching never goes below page 2 or above page 6, and skips page 5 when
            	// there is no equalizer: right from 4 goes to 6 and left from 6 goes to 4. Page 1
            	// ignores -3 and -4.
            	if (pageIndex != 1) {
            		int index;
            		if (key == -3) {
                        index = Math.max(2, pageIndex - 1);
                        if (index == 5&&!Config.equalizerSupported) {
                            index = Math.max(2, pageIndex - 2);
                        }
                        setPage(index);
                        return;
                    }

                    if (key == -4) {
                        index = Math.min(6, pageIndex + 1);
                        if (index == 5&&!Config.equalizerSupported) {
                            index = Math.min(6, pageIndex + 2);
                        }
                        setPage(index);
                        return;
                    }
                }

                if (key == -6) {
                    Config.mainMenu.setActive(true);
                } else if (key == -1) {
                    --selectedItem;
                    // Moving up from the first row wraps to the last one and scrolls so the bottom
                    // rows fit. Row heights are summed from the end until they reach the screen
                    // height less 70 (skin size 2) or 90, and the list starts just after that row.
                    if (selectedItem < 0) {
                        selectedItem = items.size() - 1;
                        int height = 0;

                        for (int index = selectedItem; index >= 0; --index) {
                            item = (MenuItem) items.elementAt(index);
                            switch (item.type) {
                                case 0:
                                    height += listBg.height;
                                    break;
                                case 1:
                                    height += selectBg.height;
                                    break;
                                case 2:
                                    height += selectBg.height;
                            }

                            if (height >= screenHeight - (Config.skinSize == 2 ? 70 : 90)) {
                                firstVisibleItem = index + 1;
                                break;
                            }
                        }
                    }

                    // Otherwise the top moves up one row, which is enough because the selection
                    // moves only one row.
                    if (selectedItem < firstVisibleItem) {
                        firstVisibleItem = Math.max(0, firstVisibleItem - 1);
                    }
                } else if (key == -2) {
                    // Moving down past the end wraps to the top. Otherwise the heights from
                    // firstVisibleItem through the selection are summed, and the list scrolls one
                    // row when they reach the limit: a 320 px screen with skin size 1 gives 230,
                    // so four 60 px rows (240) push the top down by one.
                    ++selectedItem;
                    if (selectedItem >= items.size()) {
                        firstVisibleItem = selectedItem = 0;
                    }

                    int height = 0;

                    for (int index = firstVisibleItem; index <= selectedItem; ++index) {
                        item = (MenuItem) items.elementAt(index);
                        switch (item.type) {
                            case 0:
                                height += listBg.height;
                                break;
                            case 1:
                                height += selectBg.height;
                                break;
                            case 2:
                                height += selectBg.height;
                        }
                    }

                    if (height >= screenHeight - (Config.skinSize == 2 ? 70 : 90)) {
                        firstVisibleItem = Math.min(items.size() - 1, firstVisibleItem + 1);
                    }
                } else if (key == -5) {
                    item = (MenuItem) items.elementAt(selectedItem);
                    switch (item.type) {
                        case 0:
                            // Rows on page 1 open their page: row r goes to page r + 2, and
                            // without the equalizer row 3 goes to page 6 instead of 5.
                            if (pageIndex == 1) {
                                savedSelection = selectedItem;
                                int page = selectedItem + 2;
                                if(page==5&&!Config.equalizerSupported){
                                	page+=1;
                                }
                                setPage(page);
                            }
                            break;
                        case 1:
                            // Switch rows flip first, then copy the new state to the field that
                            // belongs to that page and row.
                            item.on = !item.on;
                            switch (pageIndex) {
                                case 2:
                                    if (selectedItem == 0) {
                                        modeOn = item.on;
                                        notifyMode();
                                    }
                                    break;
                                case 3:
                                    if (selectedItem == 0) {
                                        keepText = item.on;
                                        Config.keepText = keepText;
                                    }
                                    break;
                                case 4:
                                    if (selectedItem == 1) {
                                        autoLoad = item.on;
                                        Config.autoDownload = autoLoad;
                                    }
                                    break;
                                case 5:
                                    break;
                                case 6:
                                    if (selectedItem == 2) {
                                        singerBackground = item.on;
                                    }                 
                                    break;
                            }
                            break; //flag
                        case 2:
                            // Option rows open the pop-up with the title for that row and
                            // preselect the row's current index; the colour row lists colour
                            // images instead and returns early.
                            popupVisible = true;
                            switch (pageIndex) {
                                case 1:
                                	popupTitle="Other";
                                	break;                                
                                case 2:
                                    if (selectedItem == 1) {
                                        popupTitle = "\u0420\u0435\u0436\u0438\u043c";
                                    }
                                    break;
                                case 4:
                                    if (selectedItem == 0) {
                                    	popupTitle = "\u0412\u044b\u0431\u043e\u0440 \u0441\u0435\u0442\u0438";
                                    	break;
                                    }
                                    if (selectedItem == 2) {
                                        popupTitle = "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u0442\u0435\u043a\u0441\u0442\u0430";
                                    }
                                   break;
                                case 5:
                                    popupTitle = "\u042d\u043a\u0432\u0430\u043b\u0430\u0439\u0437\u0435\u0440";
                                    break;
                                case 6:
                                    if (selectedItem == 0) {
                                    	popupTitle = "\u0412\u044b\u0431\u043e\u0440 \u0446\u0432\u0435\u0442\u0430";
                                        SkinResources.loadColorImages();
                                        popup = infoPopup;
                                        popup.title = popupTitle;
                                        infoPopup.setItems(item.options, SkinResources.colorImages);
                                        infoPopup.setSelected(item.index, true);
                                    	return;
                                    }
                                    if (selectedItem == 1) {
                                        popupTitle = "\u0412\u044b\u0431\u043e\u0440 \u0440\u0435\u0436\u0438\u043c\u0430";
                                        break;
                                    }
                                    if (selectedItem == 3) {
                                        popupTitle = "\u0420\u0435\u0436\u0438\u043c \u0442\u0435\u043a\u0441\u0442\u0430";
                                    }
                                   break;
                                default:
                            }
                            popup = infoPopup;
                            popup.title = popupTitle;
                            infoPopup.setItems(item.options, null);
                            infoPopup.setSelected(item.index, true);
                            break;
                        default:
                            break;
                    }
                } else if (key == -7) {
                    // Back from page 1 saves the manual band levels and leaves the screen; back
                    // from any other page returns to page 1 with that page's row selected.
                    if (pageIndex == 1) {
                        SettingsStore.saveCustomEq(customBands);
                        exitScreen();
                        KuGouPlayer.canvas.setScreen(returnScreen);
                        return;
                    }

                    savedSelection = !Config.equalizerSupported && pageIndex > 5 ? pageIndex-3 : pageIndex-2;
                    setPage(1);
                }
            }
        }
    }

    /**
     * Writes the lyric row back as Config.lyricsSource (row 0 gives 2, row 1 gives 0, row 2 gives
     * 1). Unless Config.trackIndex is -1, it then asks the lyrics panel to fetch again for the
     * current song and its duration.
     */
    private void saveLyricType() {
        switch (lyricTypeIndex) {
            case 0:
                Config.lyricsSource = 2;
                break;
            case 1:
                Config.lyricsSource = 0;
                break;
            case 2:
                Config.lyricsSource = 1;
        }

        if (Config.trackIndex != -1) {
            Config.lyricsPanel.fetchLyrics(player.currentSong, player.getDuration(),
                    Config.lyricsSource, 1);
        }

    }

    /**
     * Records the mode; only mode 2 on platform types other than 1 also calls
     * DeviceControl.setLights(0, 0), which sets light 0 to level 0.
     */
    private void applyLights() {
        Config.backlightMode = displayIndex;
        if (displayIndex == 2 && Config.platformType != 1) {
            DeviceControl.setLights(0, 0);
        }

    }

    /**
     * Creates three folders on the drive at Config.drivePaths[index] and switches Config.rootDir
     * and dirIndex to that drive only when all three calls succeed; any failure leaves both
     * unchanged.
     */
    private void selectDirectory(int index) {
        String drivePath = Config.drivePaths[index];
        new FileControl();
        boolean created = true;
        if (!FileControl.makeDirectory(drivePath + "KuGou/")) {
            created = false;
        }
        if (!FileControl.makeDirectory(drivePath + "KuGou/lyrics/")) {
            created = false;
        }
        if (!FileControl.makeDirectory(drivePath + "KuGou/singerres/")) {
            created = false;
        }
        if (created) {
            dirIndex = index;
            Config.rootDir = Config.drivePaths[dirIndex];
            System.out.println(Config.rootDir);
        }
    }
	
    /**
     * 0 disables the equalizer and 1 to 6 enable it with that preset. 7 loads the manual levels
     * (preset 0 when none are stored), switches the menu to the custom tree and starts band
     * editing. Any other value does nothing.
     */
    private void applyEqualizer() {
    	switch (eqIndex) {
        case 0:
            Config.equalizer.setEnabled(false);         
            break;
        case 1:
            Config.equalizer.setEnabled(true);
            Config.equalizer.applyPreset(1);
            break;
        case 2:
            Config.equalizer.setEnabled(true);
            Config.equalizer.applyPreset(2);
            break;
        case 3:
            Config.equalizer.setEnabled(true);
            Config.equalizer.applyPreset(3);
            break;
        case 4:
            Config.equalizer.setEnabled(true);
            Config.equalizer.applyPreset(4);
            break;
        case 5:
            Config.equalizer.setEnabled(true);
            Config.equalizer.applyPreset(5);
            break;
        case 6:
        	Config.equalizer.setEnabled(true);
            Config.equalizer.applyPreset(6);
            break;
        case 7:
            Config.equalizer.setEnabled(true);
            if(customBands==null){
           	 customBands = SettingsStore.loadCustomEq();
            }
            if(customBands==null){
            	Config.equalizer.applyPreset(0);
            }else{
            	Config.equalizer.setBandLevels(customBands);
            }
            Config.mainMenu.loadTree(Config.customEqMenu, 26);
            Config.backgroundDirty = true;
            editingBands = true;
            break;                        
    	}              
    }
    

    /**
     * Inverse of the mapping in enterScreen: with the switch off, options 0, 1 and 2 give modes 2,
     * 0 and 1; with it on, they give 3, 5 and 4.
     */
    private void notifyMode() {
        if (modeOn) {
            switch (modeIndex) {
                case 0:
                    player.setPlayMode(3);
                    return;
                case 1:
                    player.setPlayMode(5);
                    return;
                case 2:
                    player.setPlayMode(4);
                    return;
            }
        } else {
            switch (modeIndex) {
                case 0:
                    player.setPlayMode(2);
                    return;
                case 1:
                    player.setPlayMode(0);
                    return;
                case 2:
                    player.setPlayMode(1);
            }
        }
    }

    /**
     * Queues the key for one immediate handling and starts timing it as a possible long press; any
     * earlier long press stops.
     */
    protected final void pressKey(int key) {
        pressedKey = key;
        heldKey = key;
        holdTicks = 0;
        longPressKey = 0;
    }

    /**
     * A release before the hold limit counts as a short release; a running long press ends and is
     * kept in longReleasedKey for one tick.
     */
    protected final void releaseKey() {
        if (holdTicks < Config.holdTicks) {
            releasedKey = heldKey;
        }

        longReleasedKey = longPressKey;
        longPressKey = 0;
        holdTicks = 0;
        heldKey = 0;
    }

    /**
     * Does nothing when the page is already shown. Otherwise it resets selection and scroll, loads
     * the page title, rebuilds the rows and menu tree, then records the page and asks for a full
     * repaint.
     */
    private void setPage(int page) {
        if (page != pageIndex) {
            selectedItem = 0;
            firstVisibleItem = 0;
            switch (page) {
                case 1:
                    titleImage = ColorTheme.loadImage(Config.skinName+"/mainTitle_sc");
                    break;
                case 2:
                    titleImage = ColorTheme.loadImage(Config.skinName+"/mainTitle_sc");
                    break;
                case 3:
                    titleImage = ColorTheme.loadImage(Config.skinName+"/normalTitle_sc");
                    break;
                case 4:
                    titleImage = ColorTheme.loadImage(Config.skinName+"/connectNsaveTtitle_sc");
                    break;
                case 5:
                    titleImage = ColorTheme.loadImage(Config.skinName+"/eqTitle_sc");
                    break;
                case 6:
                    titleImage = ColorTheme.loadImage(Config.skinName+"/displayTitle_sc");
            }

            buildItems(page);
            pageIndex = page;
            Config.repaintAll = true;
        }
    }

    /**
     * Tints the six pixel buffers in place using the theme's row of ColorTheme.hslAdjustments:
     * column 0 is the hue shift, column 2 divided by 3 the saturation and column 1 the lightness.
     * Theme 7 leaves them as loaded, and calling this twice without reloading stacks both tints.
     */
    private void applyTheme(int theme) {     
    	if(theme !=7){
        float hueShift = ColorTheme.hslAdjustments[theme][0];
        float saturation = ColorTheme.hslAdjustments[theme][2] / 3.0F;
        float lightness = ColorTheme.hslAdjustments[theme][1];
        mainTitleBg.set(ColorTheme.shiftHue(mainTitleBg.data, hueShift, saturation, lightness), mainTitleBg.width, mainTitleBg.height);
        listBg.set(ColorTheme.shiftHue(listBg.data, hueShift, saturation, lightness), listBg.width, listBg.height);
        topBg.set(ColorTheme.shiftHue(topBg.data, hueShift, saturation, lightness), topBg.width, topBg.height);
        selectBg.set(ColorTheme.shiftHue(selectBg.data, hueShift, saturation, lightness), selectBg.width, selectBg.height);
        selectBgBlack.set(ColorTheme.shiftHue(selectBgBlack.data, hueShift, saturation, lightness), selectBgBlack.width, selectBgBlack.height);
        radioBg.set(ColorTheme.shiftHue(radioBg.data, hueShift, saturation, lightness), radioBg.width, radioBg.height);
    	}
    }
    
    /**
     * Registers this object as the menu listener, loads the menu tree and fills the rows for the
     * page from the current fields; page 1 restores savedSelection, every other page starts at row
     * 0.
     */
    private void buildItems(int menuType) {
    	MenuItem item;
        Config.mainMenu.listener = this;
        
        loadMenu(menuType);
        items.removeAllElements();
        selectedItem = 0;
        switch (menuType) {
            case 1:             	
                for (int i = 0; i < mainMenuItems.length; ++i) {
                    items.addElement(new MenuItem(mainMenuItems[i], 0));
                } 
                selectedItem = savedSelection;
                return;
            case 2: 	
                // Row 0 is the switch stored in modeOn and row 1 the choice stored in modeIndex.
                this.items.addElement(MenuItem.createFlagged(menuTitles[0], modeOn));
                this.items.addElement(MenuItem.createOptions(menuTitles[1],
                         playbackModes, modeIndex)); 	
                 return;
            case 3:               
            	item = MenuItem.createFlagged("\u0425\u0440\u0430\u043d\u0438\u0442\u044c \u0442\u0435\u043a\u0441\u0442", keepText);
                items.addElement(item);
                return;
            case 4:               
            	// Row 0 is the proxy choice, row 1 the auto-download switch and row 2 the storage
            	// root.
            	items.addElement(MenuItem.createOptions(
            		SettingsCanvas.networkItems[0], proxyNames, proxyIndex));
            	items.addElement(MenuItem.createFlagged(SettingsCanvas.networkItems[1], autoLoad));
            	items.addElement(MenuItem.createOptions(
            		SettingsCanvas.networkItems[2], songDirs, dirIndex));
                return;
            case 5:               
            	this.items.addElement(MenuItem.createOptions("\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b", eqPresets, eqIndex));
                return;
            case 6:         	
                // Row 0 is the colour, row 1 the light mode, row 2 the singer-background switch
                // and row 3 the lyric type; handleKey relies on this order.
                this.items.addElement(MenuItem.createOptions(colorMenuItems[0],
                         colorNames, colorIndex));
                this.items.addElement(MenuItem.createOptions(colorMenuItems[1],
                         lyricDisplayModes, displayIndex));
                this.items.addElement(MenuItem.createFlagged(colorMenuItems[2], singerBackground));
                this.items.addElement(MenuItem.createOptions(colorMenuItems[3],
                         lyricTypes, lyricTypeIndex));
                break;
        }
    }
    
    /**
     * Callback from Config.mainMenu: "toggle mark" goes to FontRenderer.toggleItem, "into" closes
     * the menu and acts on the node id, and "backto root" and any other label are ignored. Key
     * state is cleared first so the key that chose the node does not repeat.
     */
    public final void onData(String label, ItemHolder item) {
        resetKeys();   
        if (!label.equals("backto root")) {
            if (!label.equals("toggle mark")) {
                if (label.equals("into")) {
                    Config.mainMenu.setActive(false);
                    int id = item.index;
                    // 56 leaves the screen, 71 acts like the select key on the current row, 72
                    // shows the dialog whose confirmation restores the defaults, and 73 to 79
                    // apply equalizer presets 0 to 6.
                    switch (id) {
                        case 56:
                        	exitScreen();
                        	KuGouPlayer.canvas.setScreen(returnScreen);
                        	return;
                        case 71:
                            handleKey(-5);
                            break; // clear
                        case 72:                       
                            dialog = new Dialog("\u0421\u0442\u0430\u0442\u0443\u0441",
                                    "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u044b!\u041f\u0440\u0438\u044f\u0442\u043d\u043e\u0433\u043e \u043f\u0440\u043e\u0441\u043b\u0443\u0448\u0438\u0432\u0430\u043d\u0438\u044f!",
                                    "Other", "Other", 26);
                            dialogShown = true;
                            break; // save
                        case 73:
                        	Config.equalizer.applyPreset(0);
                        	break;
                        case 74:
                        	Config.equalizer.applyPreset(1);
                        	break;
                        case 75:
                        	Config.equalizer.applyPreset(2);
                        	break;
                        case 76:
                        	Config.equalizer.applyPreset(3);
                        	break;
                        case 77:
                        	Config.equalizer.applyPreset(4);
                        	break;                        	 
                        case 78:
                        	Config.equalizer.applyPreset(5);
                        	break;                    	 
                        case 79:
                        	Config.equalizer.applyPreset(6);
                        	break;
                    }
                } 
            } else {
                FontRenderer.toggleItem(item);
            }
        }
    }
    
    /**
     * Clears every key state so no queued, held or long-pressed key carries over into a new
     * screen, page or menu action.
     */
    private void resetKeys() {
        holdTicks = 0;
        longPressKey = 0;
        releasedKey = 0;
        pressedKey = 0;
        heldKey = 0;
    }
}
