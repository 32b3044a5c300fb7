import com.nokia.mid.ui.DeviceControl;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 主要功能：设备与系统设置菜单
public final class SettingsCanvas implements DataCallback {
    private Image[] switchImages; // off_sc + on sc
    private Image[] pointerImages; //上下指针的图片
    private int returnScreen; //退出设置时返回的界面
    private IntBuffer radioBg; //弹出选择框的背景
    private Dialog dialog;
    boolean dialogShown; // 该窗口是否正被显示
    private MusicPlayer parent;

    private int screenWidth;
    private int screenHeight;
    private int pageIndex;
    private static String[] mainMenuItems = null; //主菜单列表项
    private int savedSelection; //返回主菜单时恢复的选项
    private int firstVisibleItem;

    // Submenu data
    private static String[] menuTitles = { "\u041c\u0435\u043d\u0435\u0434\u0436\u0435\u0440",
            "\u0420\u0435\u0436\u0438\u043c \u0432\u043e\u0441\u043f\u0440." };
    private static String[] playbackModes = { "\u0421\u043b\u0443\u0447\u0430\u0439\u043d\u043e",
            "\u041e\u0434\u0438\u043d \u0442\u0440\u0435\u043a", "\u041e\u0431\u044b\u0447\u043d\u043e" };
    private boolean modeOn = false;
    private int modeIndex;

    private boolean keepText;

    private static String[] networkItems = { "\u0421\u0435\u0442\u044c",
            "\u041e\u0442\u043a\u0440\u044b\u0442\u0438\u0435 \u0442\u0435\u043a\u0441\u0442\u0430",
            "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u0442\u0435\u043a\u0441\u0442\u0430" };
    private static String[] proxyNames = { "CMWAP", "CMNET" };
    private static String[] songDirs;
    private int proxyIndex;
    private boolean autoLoad;
    private int dirIndex;

    private static String[] eqPresets = { "\u041e\u0431\u044b\u0447\u043d\u043e", "Soft", "Clear", "Disco", "Heavy",
            "Bass", "Megabass", "\u0412\u0440\u0443\u0447\u043d\u0443\u044e" };
    private int eqIndex;
    private boolean pickingFont;
    private int[] savedSkinColors; //自定义均衡器参数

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
    private int colorIndex;
    private int displayIndex;
    private boolean standaloneMode;
    private int lyricTypeIndex;

    private MenuItem itemHelper = MenuItem.shared == null ? (MenuItem.shared = new MenuItem()) : MenuItem.shared;
    private Vector items = new Vector();
    private int selectedItem;

    // 弹出的单选列表
    private ListPanel infoPopup = new ListPanel("", 1);
    public boolean popupVisible;
    private int pendingKey; // 当前按下的键
    private int pendingCommand; 
    private int pendingHold; // 短按后释放的键
    private int heldKey; // 长按时重复处理的键
    private int lastHeld;
    private int holdCounter; // 按键计时
    private Image titleImage;
    private IntBuffer mainTitleBg; // 像素图
    private IntBuffer listBg; // 像素图
    private IntBuffer topBg;
    private IntBuffer selectBg; // 像素图
    private IntBuffer selectBgBlack; // 像素图
    private Image selectBgWhite; //位图
    private Image[] markImages;
    private Image[] helpImages;

    public SettingsCanvas(MusicPlayer musicPlayer) {
        this.parent = musicPlayer;
        screenWidth = Config.pageIndex;
        screenHeight = Config.pageCount;

        if(Config.backlightEnabled){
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

    public final void enterScreen(int returnScreen) {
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
        keepText = Config.adFlag;
        proxyIndex = Config.bufferSize;
        autoLoad = Config.resumeFlag;
        songDirs = AppUtils.listFileRoots();
        int var3;
        for (var3 = 0; var3 < songDirs.length; ++var3) {
            if (Config.rootDir.startsWith(songDirs[var3])) {
                dirIndex = var3;
                break;
            }
        }
        for (var3 = 0; var3 < songDirs.length; ++var3) {
            StringBuffer var2 = new StringBuffer();
            songDirs[var3] = var2.append(songDirs[var3]).append("kugou").toString();
        }

        eqIndex = Config.screenWidth;
        colorIndex = Config.selectionStart;
        displayIndex = Config.networkState;
        standaloneMode = Config.timeoutCount == 0;
        switch (Config.retryCount) {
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
        SkinResources.defaultBackground = null;
        SkinResources.currentBgImage = null;
        Config.timeoutCount = 2;
        Config.listAdapter.reset(false);
        loadImages();
        applyTheme(Config.selectionStart);
        selectedItem = 0;
        savedSelection = 0;
        setPage(1);
        resetKeys();
    }

    
    private void loadImages() {
        releaseImages();
        pointerImages = new Image[] { ColorTheme.loadImage("/imgs/upPointer"),
                ColorTheme.loadImage("/imgs/downPointer") };
        
        switchImages = new Image[] {
        		ColorTheme.loadImage(Config.statusText+"/Off_sc"),
                ColorTheme.loadImage(Config.statusText+"/On_sc") };
        markImages = new Image[] { 
        		ColorTheme.loadImage(Config.statusText+"/markOff_sc"),
                ColorTheme.loadImage(Config.statusText+"/markOn_sc") };
        helpImages = new Image[] {
        		ColorTheme.loadImage(Config.statusText+"/helpTop_l"),              
               ColorTheme.loadImage(Config.statusText+"/helpTop_r") };
        selectBgWhite = ColorTheme.loadImage(Config.statusText+"/selectBgWhite_sc");
        infoPopup = new ListPanel("", 1);
        infoPopup.icon = selectBgWhite;
        mainTitleBg = ColorTheme.loadPixelBuffer(Config.statusText+"/mainTitle_bg");
        listBg = ColorTheme.loadPixelBuffer(Config.statusText+"/mainListBg_sc");
        topBg = ColorTheme.loadPixelBuffer(Config.statusText+"/TopBg");
        selectBg = ColorTheme.loadPixelBuffer(Config.statusText+"/selectBg_sc");
        ListPanel.bgImages = new Image[] {
        		 ColorTheme.loadImage(Config.statusText+"/radioOff"),
                 ColorTheme.loadImage(Config.statusText+"/radioOn") };
        selectBgBlack = ColorTheme.loadPixelBuffer(Config.statusText+"/selectBgBlack_sc");
        radioBg = ColorTheme.loadPixelBuffer(Config.statusText+"/radioBg");
         
    }

    private static void playMenuSound(int index) {
        if (index == 1) {
            Config.player.loadTree(Config.iconCodesA, 26);
        } else {
            Config.player.loadTree(Config.iconCodesB, 26);
        }
    }

    private void exitScreen() {
        releaseImages();
        pageIndex = -1;
        resetKeys();
        Config.player.setActive(false);
        if (standaloneMode) {
            if (Config.timeoutCount != 0) {
                Config.bufferedFlag = true;
            }
            Config.timeoutCount = 0;
            Config.listAdapter.loadSingerImage(parent.currentSong);
            if (!Config.listAdapter.loaded) {
                SkinResources.loadBackground(false);
            }
        } else {
            if (Config.timeoutCount != 2) {
                Config.bufferedFlag = true;
            }

            Config.timeoutCount = 2;
            Config.listAdapter.reset(true);
            SkinResources.loadBackground(true);
        }

    }


    // Drops the image references of this screen and lets the GC reclaim them
    private void releaseImages() {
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
        graphics.setColor(pickingFont ? 0xff : 0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    public final void paint(Graphics graphics) {
        if (pickingFont) {
            Config.currentPlaylist.paint(graphics);
            return;
        }
        int startY;
        int var4;
        int var5;
        if (pageIndex == 1) {
            AppUtils.drawPixels(mainTitleBg, 0, 0, graphics);
            graphics.drawImage(titleImage, screenWidth / 2, mainTitleBg.length / 2, Graphics.HCENTER|Graphics.VCENTER);
        } else {
            AppUtils.drawPixels(topBg,0, 0, graphics);
            graphics.drawImage(titleImage, screenWidth / 2, topBg.length / 2 -8, Graphics.HCENTER|Graphics.VCENTER);
            startY = (screenWidth - (markImages[0].getWidth() + 10) * mainMenuItems.length + 10) >> 1;
            for (var4 = 0; var4 < mainMenuItems.length; ++var4) {
            	 if(pageIndex>5 && !Config.backlightEnabled){
            		 graphics.drawImage(markImages[pageIndex - 3 == var4 ? 1 : 0], startY,topBg.length - 10, Graphics.LEFT|Graphics.TOP);
            	 }else{
            		 graphics.drawImage(markImages[pageIndex - 2 == var4 ? 1 : 0], startY,topBg.length - 10, Graphics.LEFT|Graphics.TOP);	 
            	 }
                startY += markImages[0].getWidth() + 10;
            }
            if (pageIndex != 2) {
                graphics.drawImage(helpImages[0], Config.volume == 2 ? 5 : 20, topBg.length / 2 -8, Graphics.LEFT|Graphics.VCENTER);
            }

            if (pageIndex != 6) {
                graphics.drawImage(helpImages[1], screenWidth - (Config.volume == 2 ? 5 : 20), topBg.length / 2 -8, Graphics.RIGHT|Graphics.VCENTER);
            }
        }

        startY = 0;
        int var10 = 0;
        if (Config.volume == 1) {
            startY = 55;
            var10 = 35;
        } else if (Config.volume == 2) {
            startY = 40; 
            var10 = 25;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight - var10);
        int itemWidth = screenWidth;
        var4 = startY;
        var5 = 0;
        Font defaultFont = Font.getDefaultFont();
        graphics.setFont(defaultFont);
        for (int i = firstVisibleItem; i < items.size(); ++i) {
            MenuItem var274 = (MenuItem) items.elementAt(i);
            int var13;
            switch (var274.type) {
                case 0:
                    var13 = var5 + (itemWidth - listBg.offset) / 2;
                    if (selectedItem == i) {
                        AppUtils.drawPixels(listBg,var13, var4, graphics);
                        graphics.setColor(16777215);
                    } else {
                        graphics.setColor(0);
                    }

                    graphics.drawString(var274.text, var5 + screenWidth / 2, var4
                            + (listBg.length - defaultFont.getHeight()) / 2,
                            Graphics.HCENTER|Graphics.TOP);
                    var4 += listBg.length;
                    break;
                case 1:
                    var13 = var5 + (itemWidth - selectBg.offset) / 2;
                    if (selectedItem == i) {
                        AppUtils.drawPixels(selectBg,var13, var4, graphics);
                        graphics.setColor(16777215);
                    } else {
                        graphics.setColor(0);
                    }
                    graphics.drawString(var274.text, var13 + 5, var4 + (selectBg.length / 2 - defaultFont.getHeight())
                            / 2, Graphics.LEFT|Graphics.TOP);
                    var4 += selectBg.length / 2;
                    int var21 = var13 + selectBg.offset;
                    var21 -= 5;
                    graphics.drawString(var274.flag ? "ON" : "OFF", var21,
                            var4 + (selectBg.length / 2 - defaultFont.getHeight()) / 2,
                            Graphics.RIGHT|Graphics.TOP);
                    var21 -= defaultFont.stringWidth("ON");                  
                    graphics.drawImage(switchImages[var274.flag ? 1 : 0], var21, var4
                            + (selectBg.length / 2 - switchImages[var274.flag ? 1 : 0].getHeight()) / 2,
                            Graphics.RIGHT|Graphics.TOP);
                    var4 += selectBg.length / 2;
                    break;
                case 2:
                    var13 = var5 + (itemWidth - selectBg.offset) / 2;
                    if (selectedItem == i) { 
                         AppUtils.drawPixels(selectBg,var13, var4, graphics);
                         graphics.setColor(0xffffff);
                    } else {
                       graphics.setColor(0);
                    }

                    graphics.drawString(var274.text, var13 + 5, var4  + (selectBg.length / 2 - defaultFont.getHeight())
                            / 2, Graphics.LEFT|Graphics.TOP);
                    var4 += selectBg.length / 2;
                    AppUtils.drawPixels(selectBgBlack,var5 + (itemWidth - selectBgBlack.offset) / 2, var4 + (selectBg.length / 2 - selectBgBlack.length) / 2, graphics);
                    if (var274.options != null && var274.index<var274.options.length) {
                        graphics.drawString(var274.options[var274.index], var5 + itemWidth / 2,
                                var4 + (selectBg.length / 2 - defaultFont.getHeight()) / 2,
                                Graphics.HCENTER|Graphics.TOP);
                    }
                    var4 += selectBg.length / 2;
            }
        }

        if (popupVisible) {
            int startX = var5 + (screenWidth - radioBg.offset) / 2;
            int var17 = var5 + (screenHeight - radioBg.length) / 2;
            AppUtils.drawPixels(radioBg, startX, var17, graphics);
            graphics.setColor(0xffffff);
            graphics.drawString(infoPopup.title, screenWidth / 2, var17 + 5, Graphics.HCENTER|Graphics.TOP);
            var17 += 32;            
            if (infoPopup.topIndex != 0) {
                graphics.drawImage(pointerImages[0], screenWidth / 2, var17, Graphics.HCENTER|Graphics.TOP);
            }   																	     
            var17 += 10;
            int var14 = radioBg.length - (Config.volume == 1 ? 55 : 50);

            // 绘制弹出列表的各行，选中行过长时左右滚动
            ListPanel popup = infoPopup;
            int width = radioBg.offset;
            int quarter = width / 4;
            int textX = startX + quarter;
            int textWidth = width - (quarter << 1);
            if (popup.selectionMode != 3 && ListPanel.bgImages != null) {
                textWidth -= ListPanel.bgImages[0].getWidth();
                textX += ListPanel.bgImages[0].getWidth() + 5;
            }
            int rowY = var17;
            graphics.setFont(SkinResources.fonts[SkinResources.popupLayout[0]]);
            int rowHeight = Math.max(popup.icon.getHeight(), popup.maxWidth);
            popup.visibleRows = var14 / rowHeight;
            if (popup.selected - popup.topIndex >= popup.visibleRows) {
                popup.topIndex = popup.selected - popup.visibleRows + 1;
            }
            int end = Math.min(popup.count, popup.topIndex + popup.visibleRows + 1);
            for (int row = popup.topIndex; row < end; row++) {
                SongItem line = (SongItem) popup.items.elementAt(row);
                if (row == popup.selected) {
                    int lineWidth = line.font.stringWidth(AppUtils.getFileNameWithoutExtension(line.text));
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
                    graphics.setClip(startX, rowY, width, var14);
                    graphics.drawImage(popup.icon, startX + width / 2, rowY + (rowHeight - popup.icon.getHeight()) / 2,
                            Graphics.HCENTER|Graphics.TOP);
                    graphics.setClip(textX, rowY, textWidth, var14);
                    line.color = 65280;
                    line.paint(textX + popup.textOffset, rowY + (rowHeight - popup.maxWidth) / 2, graphics);
                } else {
                    line.color = 16777215;
                    line.paint(textX, rowY + (rowHeight - popup.maxWidth) / 2, graphics);
                }
                if (popup.selectionMode != 3 && ListPanel.bgImages != null) {
                    graphics.setClip(startX + quarter, var17, width, var14);
                    graphics.drawImage(ListPanel.bgImages[line.highlighted ? 1 : 0], startX + quarter,
                            rowY + (rowHeight - ListPanel.bgImages[0].getHeight()) / 2, Graphics.LEFT|Graphics.TOP);
                }
                rowY += rowHeight;
            }

            var17 += var14;
            graphics.setClip(0, 0, screenWidth, screenHeight - var10);
            if (infoPopup.topIndex < infoPopup.count - infoPopup.visibleRows) {
                graphics.drawImage(pointerImages[1], screenWidth / 2, var17,
                        Graphics.HCENTER|Graphics.TOP);
            }
        }
        
        if (dialogShown) {
            dialog.paint(graphics, SkinResources.messageBoxData[3],
                    SkinResources.messageBoxData[4], SkinResources.infoBg.offset, SkinResources.infoBg.length, 0);
        }
    }

    public final void tick() {
        if (lastHeld != 0) {
            lastHeld = 0;
        }

        if (pendingCommand != 0) {
            handleKey(pendingCommand);
            pendingCommand = 0;
        }
        final ListPanel var1;
        if (pendingKey != 0) {
            if (holdCounter++ > Config.keyStateB) {
                heldKey = pendingKey;
                pendingKey = 0;
            }
        } else if (pendingHold != 0) {
            pendingHold = 0;
        } else if (heldKey != 0) {
            int var3 = heldKey;
            if (popupVisible) {
                if (var3 == -1) {
                    var1 = infoPopup;
                    var1.selectPrevious();
                    return;
                }

                if (var3 == -2) {
                    var1 = infoPopup;
                    var1.selectNext();
                    return;
                }
            } else if (Config.player.active) {
                if (var3 == -1) {
                    Config.player.moveUp();
                    return;
                }

                if (var3 == -2) {
                    Config.player.moveDown();
                    return;
                }
            } else if(pickingFont){
            	Config.currentPlaylist.adjustBand(var3);
            	return;
            }else if (var3 == -1) {
                --selectedItem;
                int var2;
                if (selectedItem < 0) {
                    selectedItem = items.size() - 1;
                    var2 = 0;

                    for (int var6 = selectedItem; var6 >= 0; --var6) {
                    	final MenuItem var4 = (MenuItem) items.elementAt(var6);
                        switch (var4.type) {
                            case 0:
                                var2 += listBg.length;
                                break;
                            case 1:
                                var2 += selectBg.length;
                                break;
                            case 2:
                                var2 += selectBg.length;
                        }

                        if (var2 >= screenHeight - (Config.volume == 2 ? 70 : 90)) {
                            firstVisibleItem = var6 + 1;
                            break;
                        }
                    }
                }

                if (selectedItem < firstVisibleItem) {
                    firstVisibleItem = Math.max(0, firstVisibleItem - 1);
                }
            } else if (var3 == -2) {
                ++selectedItem;
                if (selectedItem >= items.size()) {
                    firstVisibleItem = selectedItem = 0;
                }

                int var2 = 0;

                for (int var6 = firstVisibleItem; var6 <= selectedItem; ++var6) {
                	final MenuItem var5 = (MenuItem) items.elementAt(var6);
                    switch (var5.type) {
                        case 0:
                            var2 += listBg.length;
                            break;
                        case 1:
                            var2 += selectBg.length;
                            break;
                        case 2:
                            var2 += selectBg.length;
                    }
                }

                if (var2 >= screenHeight - (Config.volume == 2 ? 70 : 90)) {
                    firstVisibleItem = Math.min(items.size() - 1, firstVisibleItem + 1);
                }
            }
        }
    }

    private void handleKey(int key) {
        String var133 = "";
        MenuItem var5;
        if (dialogShown) {
            if (key == -6) {
                this.modeOn = false;
                this.modeIndex = 2;
                this.notifyMode();
                this.keepText = false;
                Config.adFlag = false;
                this.proxyIndex = 0;
                Config.bufferSize = 0;
                this.autoLoad = true;
                Config.resumeFlag = true;

                for (int var33 = 0; var33 < songDirs.length; ++var33) {
                    if (Config.defaultDrive.startsWith(AppUtils.getParentPath(songDirs[var33]))) {
                        this.selectDirectory(var33);
                        break;
                    }
                }

                this.eqIndex = 0;
                Config.screenWidth = 0;
                this.applyEqualizer();
                this.displayIndex = 0;
                this.applyLights();
                this.standaloneMode = true;
                if (this.lyricTypeIndex != 0) {
                    this.lyricTypeIndex = 0;
                    this.saveLyricType();
                }

                this.buildItems(pageIndex);
                dialogShown = false;
            } else if (key == -7) {
                dialogShown = false;
            }
        } else {
            ListPanel var6;
            if (popupVisible) {
                if (key == -1) {
                    var6 = infoPopup;
                    var6.selectPrevious();
                } else if (key == -2) {
                    var6 = infoPopup;
                    var6.selectNext();
                } else if (key == -5 || key == -6) {
                    popupVisible = false;
                    var5 = (MenuItem) items.elementAt(selectedItem);
                    var6 = infoPopup;
                    var5.index = var6.selected;
                    switch (pageIndex) {
                        case 1:
                        case 3:
                        	return;
                        case 2:
                            if (selectedItem == 1) {
                                modeIndex = var5.index;
                                notifyMode();
                            }
                            return;
                        case 4:
                        	if (selectedItem == 0) {
                                proxyIndex = var5.index; 
                                Config.bufferSize = proxyIndex;
                                System.out.println("Other:"+Config.bufferSize);
                            } else if (selectedItem == 2) {  						
                                if (dirIndex != var5.index) {
                                	selectDirectory(var5.index);
                                	var5.index = dirIndex;
                                } else {
                                    dirIndex = var5.index;
                                }
                            }
                            return;
                        case 5:
                            if (selectedItem == 0) {
                                eqIndex = var5.index;
                                Config.screenWidth= eqIndex;
                                applyEqualizer();
                            }
                            return;
                        case 6:
                            if (selectedItem == 0) {
                            	if(colorIndex!=var5.index) {
                            		colorIndex = var5.index;
                            		Config.selectionStart = colorIndex;
                            		KuGouPlayer.core.repaint();
                            		KuGouPlayer.core.serviceRepaints();
                            		Config.editFlag = true;
                            		KuGouPlayer.core.repaint();
                		            KuGouPlayer.core.serviceRepaints();	
                		            try {
                		            	Thread.sleep(5);
                		            } catch(InterruptedException e) {
                		            	e.printStackTrace();
                		            }
                                	if(Config.selectionEnd !=-1&&Config.selectionEnd!=7) {
                                	loadImages();
                                	}
                                	applyTheme(colorIndex);
                                	ColorTheme.applyTheme(colorIndex);
                                	Config.selectionEnd = Config.selectionStart;
                                	Config.cancelFlag = true;
                                	Config.bufferedFlag = true;
                                	SkinResources.releaseColorImages();
                                }else{
                                	colorIndex = var5.index;
                                }
                            } else if (selectedItem == 1) {
                                if (displayIndex != var5.index) {
                                    displayIndex = var5.index;
                                    applyLights();
                                } else {
                                    displayIndex = var5.index;
                                }
                            } else if (selectedItem == 3) {
                                if (lyricTypeIndex != var5.index) {
                                    lyricTypeIndex = var5.index;
                                    saveLyricType();
                                } else {
                                    lyricTypeIndex = var5.index;
                                }
                            }               
                            return;                  
                    }
                    return;
                } else if (key == -7) {
                    popupVisible = false;
                }
            } else if (Config.player.active) {
                if (key == -1) {
                    Config.player.moveUp();
                } else if (key == -2) {
                    Config.player.moveDown();
                } else if (key == -5 || key == -6) {
                    final ItemHolder itemHolder = Config.player.getCurrentItem();
                    if (!Config.player.enter() && itemHolder.toggleable) {
                        Config.player.toggleMark();
                    }
                } else if (key == -7) {
                    Config.player.setActive(false);
                } else if (key == -4) {
                    final ItemHolder var19 = Config.player.getCurrentItem();
                    if (var19.items.items.size() > 0) {
                        Config.player.enter();
                        return;
                    }
                } else if (key == -3) {
                    Config.player.back();
                }
            } else if(pickingFont) {
            	if (key == -6) {
            		Config.player.setActive(true);
            	}else if (key == -7) {
            		savedSkinColors = Config.currentPlaylist.getBandLevels();
                    playMenuSound(pageIndex);
                    Config.bufferedFlag = true;
                    pickingFont = false;
            	}else{
            	Config.currentPlaylist.adjustBand(key);
            	}
            } else{
            	if (pageIndex != 1) {
            		int var3;
            		if (key == -3) {
                        var3 = Math.max(2, pageIndex - 1);
                        if (var3 == 5&&!Config.backlightEnabled) {
                            var3 = Math.max(2, pageIndex - 2);
                        }
                        setPage(var3);
                        return;
                    }

                    if (key == -4) {
                        var3 = Math.min(6, pageIndex + 1);
                        if (var3 == 5&&!Config.backlightEnabled) {
                            var3 = Math.min(6, pageIndex + 2);
                        }
                        setPage(var3);
                        return;
                    }
                }

                if (key == -6) {
                    Config.player.setActive(true);
                } else if (key == -1) {
                    --selectedItem;
                    if (selectedItem < 0) {
                        selectedItem = items.size() - 1;
                        int var11 = 0;

                        for (int var114 = selectedItem; var114 >= 0; --var114) {
                            var5 = (MenuItem) items.elementAt(var114);
                            switch (var5.type) {
                                case 0:
                                    var11 += listBg.length;
                                    break;
                                case 1:
                                    var11 += selectBg.length;
                                    break;
                                case 2:
                                    var11 += selectBg.length;
                            }

                            if (var11 >= screenHeight - (Config.volume == 2 ? 70 : 90)) {
                                firstVisibleItem = var114 + 1;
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

                    int var11 = 0;

                    for (int var3 = firstVisibleItem; var3 <= selectedItem; ++var3) {
                        var5 = (MenuItem) items.elementAt(var3);
                        switch (var5.type) {
                            case 0:
                                var11 += listBg.length;
                                break;
                            case 1:
                                var11 += selectBg.length;
                                break;
                            case 2:
                                var11 += selectBg.length;
                        }
                    }

                    if (var11 >= screenHeight - (Config.volume == 2 ? 70 : 90)) {
                        firstVisibleItem = Math.min(items.size() - 1, firstVisibleItem + 1);
                    }
                } else if (key == -5) {
                    var5 = (MenuItem) items.elementAt(selectedItem);
                    switch (var5.type) {
                        case 0:
                            if (pageIndex == 1) {
                                savedSelection = selectedItem;
                                int var981 = selectedItem + 2;
                                if(var981==5&&!Config.backlightEnabled){
                                	var981+=1;
                                }
                                setPage(var981);
                            }
                            break;
                        case 1:
                            var5.flag = !var5.flag;
                            switch (pageIndex) {
                                case 2:
                                    if (selectedItem == 0) {
                                        modeOn = var5.flag;
                                        notifyMode();
                                    }
                                    break;
                                case 3:
                                    if (selectedItem == 0) {
                                        keepText = var5.flag;
                                        Config.adFlag = keepText;
                                    }
                                    break;
                                case 4:
                                    if (selectedItem == 1) {
                                        autoLoad = var5.flag;
                                        Config.resumeFlag = autoLoad;
                                    }
                                    break;
                                case 5:
                                    break;
                                case 6:
                                    if (selectedItem == 2) {
                                        standaloneMode = var5.flag;
                                    }                 
                                    break;
                            }
                            break; //flag
                        case 2:
                            popupVisible = true;
                            switch (pageIndex) {
                                case 1:
                                	var133="Other";
                                	break;                                
                                case 2:
                                    if (selectedItem == 1) {
                                        var133 = "\u0420\u0435\u0436\u0438\u043c";
                                    }
                                    break;
                                case 4:
                                    if (selectedItem == 0) {
                                    	var133 = "\u0412\u044b\u0431\u043e\u0440 \u0441\u0435\u0442\u0438";
                                    	break;
                                    }
                                    if (selectedItem == 2) {
                                        var133 = "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u0442\u0435\u043a\u0441\u0442\u0430";
                                    }
                                   break;
                                case 5:
                                    var133 = "\u042d\u043a\u0432\u0430\u043b\u0430\u0439\u0437\u0435\u0440";
                                    break;
                                case 6:
                                    if (selectedItem == 0) {
                                    	var133 = "\u0412\u044b\u0431\u043e\u0440 \u0446\u0432\u0435\u0442\u0430";
                                        SkinResources.loadColorImages();
                                        var6 = infoPopup;
                                        var6.title = var133;
                                        infoPopup.setItems(var5.options, SkinResources.colorImages);
                                        infoPopup.setSelected(var5.index, true);
                                    	return;
                                    }
                                    if (selectedItem == 1) {
                                        var133 = "\u0412\u044b\u0431\u043e\u0440 \u0440\u0435\u0436\u0438\u043c\u0430";
                                        break;
                                    }
                                    if (selectedItem == 3) {
                                        var133 = "\u0420\u0435\u0436\u0438\u043c \u0442\u0435\u043a\u0441\u0442\u0430";
                                    }
                                   break;
                                default:
                            }
                            var6 = infoPopup;
                            var6.title = var133;
                            infoPopup.setItems(var5.options, null);
                            infoPopup.setSelected(var5.index, true);
                            break;
                        default:
                            break;
                    }
                } else if (key == -7) {
                    if (pageIndex == 1) {
                        SettingsStore.saveCustomEq(savedSkinColors);
                        exitScreen();
                        KuGouPlayer.core.setScreen(returnScreen);
                        return;
                    }

                    savedSelection = !Config.backlightEnabled && pageIndex > 5 ? pageIndex-3 : pageIndex-2;
                    setPage(1);
                }
            }
        }
    }

    private void saveLyricType() {
        switch (lyricTypeIndex) {
            case 0:
                Config.retryCount = 2;
                break;
            case 1:
                Config.retryCount = 0;
                break;
            case 2:
                Config.retryCount = 1;
        }

        if (Config.songCount != -1) {
            Config.listModel.fetchLyrics(parent.currentSong, parent.getDuration(),
                    Config.retryCount, 1);
        }

    }

    private void applyLights() {
        Config.networkState = displayIndex;
        if (displayIndex == 2 && Config.fontStyle != 1) {
            DeviceControl.setLights(0, 0);
        }

    }

    private void selectDirectory(int index) {
        String var2 = Config.drivePaths[index];
        new FileControl();
        boolean var4 = true;
        if (!FileControl.makeDirectory(var2 + "KuGou/")) {
            var4 = false;
        }
        if (!FileControl.makeDirectory(var2 + "KuGou/lyrics/")) {
            var4 = false;
        }
        if (!FileControl.makeDirectory(var2 + "KuGou/singerres/")) {
            var4 = false;
        }
        if (var4) {
            dirIndex = index;
            Config.rootDir = Config.drivePaths[dirIndex];
            System.out.println(Config.rootDir);
        }
    }
	
    private void applyEqualizer() {
    	switch (eqIndex) {
        case 0:
            Config.currentPlaylist.setEnabled(false);         
            break;
        case 1:
            Config.currentPlaylist.setEnabled(true);
            Config.currentPlaylist.applyPreset(1);
            break;
        case 2:
            Config.currentPlaylist.setEnabled(true);
            Config.currentPlaylist.applyPreset(2);
            break;
        case 3:
            Config.currentPlaylist.setEnabled(true);
            Config.currentPlaylist.applyPreset(3);
            break;
        case 4:
            Config.currentPlaylist.setEnabled(true);
            Config.currentPlaylist.applyPreset(4);
            break;
        case 5:
            Config.currentPlaylist.setEnabled(true);
            Config.currentPlaylist.applyPreset(5);
            break;
        case 6:
        	Config.currentPlaylist.setEnabled(true);
            Config.currentPlaylist.applyPreset(6);
            break;
        case 7:
            Config.currentPlaylist.setEnabled(true);
            if(savedSkinColors==null){
           	 savedSkinColors = SettingsStore.loadCustomEq();
            }
            if(savedSkinColors==null){
            	Config.currentPlaylist.applyPreset(0);
            }else{
            	Config.currentPlaylist.setBandLevels(savedSkinColors);
            }
            Config.player.loadTree(Config.iconCodesC, 26);
            Config.bufferedFlag = true;
            pickingFont = true;
            break;                        
    	}              
    }
    

    private void notifyMode() {
        if (modeOn) {
            switch (modeIndex) {
                case 0:
                    parent.setPlayMode(3);
                    return;
                case 1:
                    parent.setPlayMode(5);
                    return;
                case 2:
                    parent.setPlayMode(4);
                    return;
            }
        } else {
            switch (modeIndex) {
                case 0:
                    parent.setPlayMode(2);
                    return;
                case 1:
                    parent.setPlayMode(0);
                    return;
                case 2:
                    parent.setPlayMode(1);
            }
        }
    }

    protected final void setPendingKey(int var1) {
        pendingCommand = var1;
        pendingKey = var1;
        holdCounter = 0;
        heldKey = 0;
    }

    protected final void releaseKey() {
        if (holdCounter < Config.keyStateB) {
            pendingHold = pendingKey;
        }

        lastHeld = heldKey;
        heldKey = 0;
        holdCounter = 0;
        pendingKey = 0;
    }

    private void setPage(int page) {
        if (page != pageIndex) {
            selectedItem = 0;
            firstVisibleItem = 0;
            switch (page) {
                case 1:
                    titleImage = ColorTheme.loadImage(Config.statusText+"/mainTitle_sc");
                    break;
                case 2:
                    titleImage = ColorTheme.loadImage(Config.statusText+"/mainTitle_sc");
                    break;
                case 3:
                    titleImage = ColorTheme.loadImage(Config.statusText+"/normalTitle_sc");
                    break;
                case 4:
                    titleImage = ColorTheme.loadImage(Config.statusText+"/connectNsaveTtitle_sc");
                    break;
                case 5:
                    titleImage = ColorTheme.loadImage(Config.statusText+"/eqTitle_sc");
                    break;
                case 6:
                    titleImage = ColorTheme.loadImage(Config.statusText+"/displayTitle_sc");
            }

            buildItems(page);
            pageIndex = page;
            Config.cancelFlag = true;
        }
    }

    private void applyTheme(int theme) {     
    	if(theme !=7){
        float hueShift = ColorTheme.hslAdjustments[theme][0];
        float saturation = ColorTheme.hslAdjustments[theme][2] / 3.0F;
        float lightness = ColorTheme.hslAdjustments[theme][1];
        mainTitleBg.set(ColorTheme.shiftHue(mainTitleBg.data, hueShift, saturation, lightness), mainTitleBg.offset, mainTitleBg.length);
        listBg.set(ColorTheme.shiftHue(listBg.data, hueShift, saturation, lightness), listBg.offset, listBg.length);
        topBg.set(ColorTheme.shiftHue(topBg.data, hueShift, saturation, lightness), topBg.offset, topBg.length);
        selectBg.set(ColorTheme.shiftHue(selectBg.data, hueShift, saturation, lightness), selectBg.offset, selectBg.length);
        selectBgBlack.set(ColorTheme.shiftHue(selectBgBlack.data, hueShift, saturation, lightness), selectBgBlack.offset, selectBgBlack.length);
        radioBg.set(ColorTheme.shiftHue(radioBg.data, hueShift, saturation, lightness), radioBg.offset, radioBg.length);
    	}
    }
    
    private void buildItems(int menuType) {
    	MenuItem var3;
        Config.player.listener = this;
        
        playMenuSound(menuType);
        items.removeAllElements();
        selectedItem = 0;
        switch (menuType) {
            case 1:             	
                for (int var5 = 0; var5 < mainMenuItems.length; ++var5) {
                    items.addElement(new MenuItem(mainMenuItems[var5], 0));
                } 
                selectedItem = savedSelection;
                return;
            case 2: 	
                this.items.addElement(MenuItem.createFlagged(menuTitles[0], modeOn));
                this.items.addElement(MenuItem.createOptions(menuTitles[1],
                         playbackModes, modeIndex)); 	
                 return;
            case 3:               
            	var3 = MenuItem.createFlagged("\u0425\u0440\u0430\u043d\u0438\u0442\u044c \u0442\u0435\u043a\u0441\u0442", keepText);
                items.addElement(var3);
                return;
            case 4:               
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
                this.items.addElement(MenuItem.createOptions(colorMenuItems[0],
                         colorNames, colorIndex));
                this.items.addElement(MenuItem.createOptions(colorMenuItems[1],
                         lyricDisplayModes, displayIndex));
                this.items.addElement(MenuItem.createFlagged(colorMenuItems[2], standaloneMode));
                this.items.addElement(MenuItem.createOptions(colorMenuItems[3],
                         lyricTypes, lyricTypeIndex));
                break;
        }
    }
    
    public final void onData(String label, ItemHolder item) {
        resetKeys();   
        if (!label.equals("backto root")) {
            if (!label.equals("toggle mark")) {
                if (label.equals("into")) {
                    Config.player.setActive(false);
                    int var5 = item.index;
                    switch (var5) {
                        case 56:
                        	exitScreen();
                        	KuGouPlayer.core.setScreen(returnScreen);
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
                        	Config.currentPlaylist.applyPreset(0);
                        	break;
                        case 74:
                        	Config.currentPlaylist.applyPreset(1);
                        	break;
                        case 75:
                        	Config.currentPlaylist.applyPreset(2);
                        	break;
                        case 76:
                        	Config.currentPlaylist.applyPreset(3);
                        	break;
                        case 77:
                        	Config.currentPlaylist.applyPreset(4);
                        	break;                        	 
                        case 78:
                        	Config.currentPlaylist.applyPreset(5);
                        	break;                    	 
                        case 79:
                        	Config.currentPlaylist.applyPreset(6);
                        	break;
                    }
                } 
            } else {
                FontRenderer.toggleItem(item);
            }
        }
    }
    
    private void resetKeys() {
        holdCounter = 0;
        heldKey = 0;
        pendingHold = 0;
        pendingCommand = 0;
        pendingKey = 0;
    }
}
