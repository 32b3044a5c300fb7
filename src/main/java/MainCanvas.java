/*
 * Runs a full-screen canvas that drives the whole player. A thread started by the constructor
 * ticks at Config.frameRate; each tick turns recorded key state into actions, advances splash
 * loading, deferred track skips, seeking, the volume overlay and screen slides, runs the active
 * screen's tick, and then requests a repaint. The key callbacks only store key codes in pressed,
 * held, released and long-press fields, on the canvas and on the active screen object, and the
 * loop consumes them on its next pass. Painting copies an offscreen buffer holding the background,
 * drawn by drawScreen, then adds per-screen content from drawContent and overlays softkeys, the
 * clock, menus and dialogs. Screens are numbered 1 to 8 and change only through setScreen, and
 * shared state lives in static Config fields.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

///
/// 主逻辑，画面
///
public final class MainCanvas extends Canvas implements Runnable, DialogListener {
    /**
     * Sizes layouts from the real screen, builds every screen object and the offscreen buffer, and
     * starts the tick thread last, so run never meets an unset field. The order matters:
     * setScreen(1) needs splash and Config.mainMenu to exist already.
     */
    public MainCanvas() {
        midlet = KuGouPlayer.instance;
        
        // Full-screen mode is set before getWidth and getHeight are read, so the sizes below
        // include the area that softkey labels would otherwise take.
        setFullScreenMode(true);
        
        Config.screenWidth = width = getWidth();
        Config.screenHeight = height = getHeight();
        // Touch hit boxes for the softkeys are the bottom eighth of the screen and a third of its
        // width at each side. On 240x320, height / 8 = 40 and width / 3 = 80, so the left box is
        // {0, 280, 80, 40} and the right one is {160, 280, 80, 40}. pointerPressed maps them to -6
        // and -7.
        Config.leftSoftkeyRect = new int[] {0, height - height / 8, width / 3, height / 8};
        Config.rightSoftkeyRect = new int[] {width - width / 3, height - height / 8, width / 3, height / 8};
        
        // A screen must be at least 240 wide and 320 tall for the "max" skin with size code 1.
        // Anything smaller uses "mid" with code 2, including a 320x240 landscape screen, whose
        // height fails the test.
        if (Config.screenWidth >= 240 && Config.screenHeight >= 320)
        {
            Config.skinName = "max";
            Config.skinSize = 1;
        }
        else
        {
            Config.skinName = "mid";
            Config.skinSize = 2;
        }
        
        // Offscreen image that holds the static layer (background, status bar, bottom bar). paint
        // copies it to the screen each frame and redraws it only when Config.backgroundDirty is
        // set.
        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();
        
        // This one MusicPlayer is handed to every screen object, so they all drive and read the
        // same playback state.
        player = new MusicPlayer();
        Config.lyricsPanel = new LyricsPanel();
        Config.singerImageLoader = new SingerImageLoader();
        Config.wallpaperDownloader = new WallpaperDownloader();
        splash = new SplashScreen(player);
        homeScreen = new MenuCommandHandler(player);
        playerScreen = new TreeCommandListener(player);
        listScreen = new MusicBrowser(player);
        settingsScreen = new SettingsCanvas(player);
        helpScreen = new HelpScreen(player);
        Config.ringtoneScreen = new RingtoneController(player);
        Config.onlineScreen = new OnlineScreen();
        Config.ringOrderPopup = new RingOrderPopup();
        
        // The equalizer view is created and laid out only when Config.equalizerSupported is set.
        // Later uses, such as the preset restore at startup, check the same flag first.
        if (Config.equalizerSupported) {
            Config.equalizer = new EqualizerView();
            Config.equalizer.setSize(width, height);
            Config.equalizer.layout();
        }
        
        // The canvas is handed to the dialog queue as its DialogListener, so key presses on queued
        // dialogs come back through onDialogKey.
        Config.dialogQueue = new ActionQueue(this);
        Config.mainMenu = new TreeMenu("主菜单");
        // screen starts at 0, so no leave hook matches. Entering 1 loads the logo lines and puts
        // the splash into phase 1.
        setScreen(1);
        
        // The volume overlay starts hidden, with its timeout counter at zero.
        Config.volumeShown = false;
        Config.volumeTicks = 0;
        
        // Started only after every field is set, because run reads them from its own thread right
        // away.
        new Thread(this).start();
    }

    /**
     * Main loop, one pass per frame, until Config.running is cleared or the sleep timer expires.
     * After the loop, settings and position are saved when Config.blinkFlag is set, and the MIDlet
     * quits. Each pass handles, in order: the sleep timer, canvas-level keys, playback
     * housekeeping, screen switching and sliding, the active screen's tick, a repaint request, and
     * a sleep that pads the frame.
     */
    public final void run() {
        Config.running = true;
        while (Config.running) {
            long frameStart = System.currentTimeMillis();
            // The sleep timer compares seconds of the day. When sleepTime is not after midnight,
            // the loop breaks as soon as the current day seconds reach it. For example, with
            // sleepTime 82800, the loop breaks once the clock reads 82800 or more.
            if (Config.sleepTimerOn && !Config.sleepAfterMidnight && Config.sleepTime <= AppUtils.getCurrentDaySeconds())
            {
                break;
            }
            
            // A sleep time past midnight is held back by sleepAfterMidnight. Take sleepTime 1800
            // set at 82000: 1800 > 82000 is false, so the flag stays set until midnight. After
            // midnight the clock reads, say, 60; 1800 > 60 clears the flag, and the check above
            // then breaks the loop at 1800.
            if (Config.sleepTimerOn && Config.sleepAfterMidnight && Config.sleepTime > AppUtils.getCurrentDaySeconds())
            {
                Config.sleepAfterMidnight = false;
            }
            
            // 长按快进/快退松开后定位
            if (longReleasedKey != 0)
            {
                int key = longReleasedKey;
                // Commits a long 4 or 6 seek after the key is released. seekState records playback
                // at the start of the seek: 1 means it was playing and was paused, 2 means it was
                // stopped. Without pauseToSeek, the player is started so that seekTo can act, then
                // paused again for state 2, or paused and resumed for state 1. With pauseToSeek,
                // playback is only resumed for state 1.
                if (Config.seeking && (key == KEY_NUM4 || key == KEY_NUM6)) {
                    if (!Config.pauseToSeek) {
                        player.play();
                    }
                    player.seekTo(Config.seekPosition);
                    if (!Config.pauseToSeek) {
                        if (Config.seekState == 2) {
                            player.pause();
                        } else {
                            player.pause();
                            player.play();
                        }
                    } else if (Config.seekState == 1) {
                        player.play();
                    }
                    
                    // Resetting these lets paint and the lyrics panel follow the live position
                    // again instead of seekPosition. seekState 0 lets the next long press record
                    // playback state afresh.
                    Config.seekPosition = -1L;
                    Config.seeking = false;
                    Config.lyricsPanel.reset();
                    Config.seekState = 0;
                }
                longReleasedKey = 0;
            }
            
            // pressedKey has no canvas-level action. It is cleared so a stale code cannot linger
            // into a later frame.
            if (pressedKey != 0) {
                pressedKey = 0;
            }
            
            // Hold detection. keyPressed zeroes holdTicks, and each frame adds one. When the
            // counter passes Config.holdTicks, the key becomes longPressKey and heldKey is
            // cleared. With Config.holdTicks 10, the test first succeeds when the counter reads
            // 11, on the twelfth frame after the press.
            if (heldKey != 0) {
                if (holdTicks++ > Config.holdTicks) {
                    longPressKey = heldKey;
                    heldKey = 0;
                }
            } else if (releasedKey != 0) {
                int key = releasedKey;
                if (!Config.folderBrowserOpen && !Config.playlistPopupOpen && !Config.mainMenu.active) {
                    if (key == KEY_NUM4) {
                        if (!Config.skipPending) {
                            player.resetPosition();
                            Config.skipTicks = 0;
                        }
                        Config.skipDirection = 0;
                        player.playPrevious();
                        Config.skipPending = true;
                    } else if (key == KEY_NUM6) {
                        if (!Config.skipPending) {
                            player.resetPosition();
                            Config.skipTicks = 0;
                        }
                        Config.skipDirection = 1;
                        player.playNext();
                        Config.skipPending = true;
                    }
                }
                releasedKey = 0;
            } else if (longPressKey != 0) {
                int key = longPressKey;
                if (!sliding && Config.progressState == 0)
                {
                    if (Config.dialogQueue.hasItems())
                    {
                        Config.dialogQueue.dispatch(key);
                    }
                    else if (!Config.mainMenu.active)
                    {
                        if (Config.volumeShown)
                        {
                            // On screen 4, -2 and -1 are not volume keys here; only -37 or 8
                            // lowers and -36 or 2 raises. Other screens also accept -2 and -1.
                            // Volume is clamped to 0..100 in steps of 10, and volumeKeyState tells
                            // drawVolume which arrow to highlight.
                            if (screen == 4) {
                                if (key == -37 || key == KEY_NUM8) {
                                    Config.volumeLevel = Math.max(0, Config.volumeLevel - 10);
                                    player.setVolume(Config.volumeLevel);
                                    Config.volumeKeyState = 1;
                                } else if (key == -36 || key == KEY_NUM2) {
                                    Config.volumeLevel = Math.min(100, Config.volumeLevel + 10);
                                    player.setVolume(Config.volumeLevel);
                                    Config.volumeKeyState = 2;
                                }
                            } else {
                                if (key == -2 || key == -37 || key == KEY_NUM8) {
                                    Config.volumeLevel = Math.max(0, Config.volumeLevel - 10);
                                    player.setVolume(Config.volumeLevel);
                                    Config.volumeKeyState = 1;
                                } else if (key == -1 || key == -36 || key == KEY_NUM2) {
                                    Config.volumeLevel = Math.min(100, Config.volumeLevel + 10);
                                    player.setVolume(Config.volumeLevel);
                                    Config.volumeKeyState = 2;
                                }
                            }
                        }
                        else if (key == KEY_NUM4) {
                            // Only the first long-press frame of a seek sets seekState: 1 if the
                            // player was playing (it is then paused for the seek), otherwise 2.
                            // Later frames keep that value until the release commit resets it to
                            // 0.
                            if (Config.seekState == 0) {
                                Config.seekState = 2;
                                if (player.playing) {
                                    Config.seekState = 1;
                                    player.pause();
                                }
                            }
                            
                            // On the player screen the previous button is drawn highlighted.
                            // buttonsDrawn false stops the tick from clearing the highlight before
                            // paint has shown it once.
                            if (screen == 3) {
                                Config.prevPressed = true;
                                Config.buttonsDrawn = false;
                            }
                            
                            // The seek target starts from the live position on the first frame and
                            // then moves on its own while the player stays paused.
                            if (!Config.seeking) {
                                Config.seekPosition = player.getPosition();
                                Config.seeking = true;
                            }
                            // 0x3d0900 is 4,000,000 in getPosition's units, subtracted once per
                            // held frame and clamped at 0. elapsedTime is set to the target so the
                            // rewound time is what gets recorded.
                            Config.seekPosition -= 0x3d0900L;
                            if (Config.seekPosition < 0L) {
                                Config.seekPosition = 0L;
                            }

                            Config.elapsedTime = Config.seekPosition; 
                        } else if (key == KEY_NUM6) {
                            if (Config.seekState == 0) {
                                Config.seekState = 2;
                                if (player.playing) {
                                    Config.seekState = 1;
                                    player.pause();
                                }
                            }
                            
                            if (screen == 3) {
                                Config.nextPressed = true;
                                Config.buttonsDrawn = false;
                            }
                            
                            if (!Config.seeking) {
                                Config.seekPosition = player.getPosition();
                                Config.seeking = true;
                            }
                            
                            // Forward steps use the same 4,000,000 units and are clamped to 1000
                            // units before getDuration. With a duration of 180,000,000, the target
                            // stops at 179,999,000, which keeps it inside the track.
                            Config.seekPosition += 0x3d0900L;
                            if (Config.seekPosition > player.getDuration() - 1000L) {
                                Config.seekPosition = player.getDuration() - 1000L;
                            }
                        }
                    }
                }
            }
            
            // Checked again because a dialog dispatched above can clear Config.running through
            // onDialogKey. In that case the rest of the pass is skipped and the loop ends.
            if (Config.running) {
                // The housekeeping below runs only after the splash screen is gone.
                if (screen != 1) {
                    // Deferred skip. skipTicks++ > 3 first succeeds when the counter reads 4, the
                    // fifth frame after the first press of a burst. If the target player.position
                    // equals the current index, only seekTo(-1L) is called on the current track.
                    // Otherwise a playing player jumps with playIndex, and a stopped one stops all
                    // players, loads the source and, when the load returns 1, refreshes the singer
                    // image or the background depending on backgroundMode.
                    if (Config.skipPending && Config.skipTicks++ > 3) {
                        Config.skipPending = false;
                        if (screen == 3) {
                            if (Config.skipDirection == 0) {
                                Config.prevPressed = true;
                            } else {
                                Config.nextPressed = true;
                            }
                            Config.buttonsDrawn = false;
                            repaint();
                        }
                        if (player.position == player.currentIndex) {
                            boolean wasPlaying = player.playing;
                            // With pauseToSeek, the seek happens while paused, and playback
                            // resumes only if it was running before, as captured in wasPlaying.
                            if (Config.pauseToSeek) {
                                player.pause();
                            }
                            player.seekTo(-1L);
                            if (Config.pauseToSeek && wasPlaying) {
                                player.play();
                            }
                            Config.lyricsPanel.reset();
                        } else if (player.playing) {
                            player.playIndex(player.position);
                        } else {
                            MusicPlayer.stopAllPlayers();
                            if (player.playIndexSource(player.position) == 1) {
                                if (Config.backgroundMode == 0) {
                                    Config.singerImageLoaded = Config.singerImageLoader.loadSingerImage(player.currentSong);
                                } else {
                                    SkinResources.loadBackground(true);
                                }
                            }
                        }
                    }
                    
                    // A track change is acted on after the same four-frame delay
                    // (trackChangeTicks++ > 3). Only tracks whose converted duration is 0 or less,
                    // or 60 and more, get info resolution, a lyrics fetch, a singer image load
                    // when none was loaded from storage, and an online-screen start unless
                    // skipIntro is already set. A track of 30 converted units gets none of these,
                    // but trackChanged is still cleared.
                    if (Config.trackChanged && Config.trackChangeTicks++ > 3L) {
                        if (player.currentSong != null && (AppUtils.microsToSeconds(player.currentSong.duration) <= 0L
                                || AppUtils.microsToSeconds(player.currentSong.duration) >= 60L)) {
                            Config.messagesPending = true;
                            SongItem.resolveInfo(player.currentSong);
                            Config.lyricsPanel.fetchLyrics(player.currentSong, player.getDuration(), Config.lyricsSource, 0);
                            if (Config.backgroundMode == 0 && !Config.singerImageLoaded) {
                                Config.singerImageLoader.startLoad(player, player.currentSong, false);
                            }
                            if (!Config.skipIntro) {
                                Config.onlineScreen.start(false);
                                Config.skipIntro = true;
                            }
                        }
                        Config.trackChanged = false;
                    }
                    
                    // Once the lyrics panel is idle, the lyrics message is collected if the panel
                    // is not active, and the image message if the singer image did not load. The
                    // first message is then shown at once through startTimedMessage for 30 ticks.
                    // Each later one waits until tickCounter reaches 30 again, 31 frames after the
                    // previous one.
                    if (Config.messagesPending) {
                        if (Config.lyricsPanel.isIdle()) {
                            Config.messagesPending = false;
                            boolean added = false;
                            Config.pendingMessages = new Vector<>();
                            if (!Config.lyricsPanel.isActive() && Config.lyricsMessage != "") {
                                Config.pendingMessages.addElement(Config.lyricsMessage);
                                added = true;
                            }
                            if (!Config.singerImageLoader.loaded && Config.imageMessage != "") {
                                Config.pendingMessages.addElement(Config.imageMessage);
                                added = true;
                            }
                            if (added) {
                                Config.messageIndex = 0;
                                Config.tickCounter = 0;
                            }
                        }
                    } else if (Config.pendingMessages != null && Config.messageIndex < Config.pendingMessages.size()
                            && (Config.messageIndex == 0 || Config.tickCounter++ >= 30)) {
                        AppUtils.startTimedMessage((String) Config.pendingMessages.elementAt(Config.messageIndex++), 30);
                        Config.tickCounter = 0;
                    }
                    
                    // elapsedTime never decreases here; it keeps the larger of itself and the live
                    // position.
                    Config.elapsedTime = Math.max(Config.elapsedTime, player.getPosition());
                    // && binds tighter than ||, so the backlight is kept on every frame on the
                    // home screen when backlightMode is 0, and on any screen when backlightMode is
                    // 1. It is set through DeviceControl.setLights(0, 80).
                    if (screen == 2 && Config.backlightMode == 0 || Config.backlightMode == 1) {
                        DeviceControl.setLights(0, 80);
                    }
                    // The timed note advances here, once per frame, only while one is visible.
                    if (Config.noteVisible) {
                        AppUtils.updateTimedMessage();
                    }
                    // While the overlay shows, the whole screen is repainted each frame. It hides
                    // once volumeTicks passes 30, and keyPressed zeroes volumeTicks, so key
                    // activity keeps it up. On hide, volumeLevel is resynced from the player if it
                    // is playing.
                    if (Config.volumeShown) {
                        Config.repaintAll = true;
                        if (Config.volumeTicks++ > 30) {
                            if (player.playing) {
                                Config.volumeLevel = player.getVolume();
                            }
                            Config.volumeTicks = 0;
                            Config.volumeShown = false;
                        }
                    }
                    
                    // 左右键切换页面
                    if (switchPending) {
                        // The outgoing screen's content is drawn into the buffer before the
                        // switch. Going right (switchDirection 1), screens cycle 2 → 3 → 4 or 5 →
                        // 6 → 2; going left, they cycle the reverse way. Screen 5 replaces 4 once
                        // the online screen has been visited. Screens 7 and 8 are outside the
                        // cycle, and the default case leaves them unchanged.
                        drawContent(bufferGraphics);
                        switch (screen) {
                        case 2:
                            if (switchDirection == 0) {
                                setScreen(6);
                                startSlide(false);
                                break;
                            }
                            setScreen(3);
                            startSlide(true);
                            break;

                        case 3:
                            if (switchDirection == 0) {
                                setScreen(2);
                                startSlide(false);
                                break;
                            }
                            if (Config.onlineVisited) {
                                setScreen(5);
                            } else {
                                setScreen(4);
                            }
                            startSlide(true);
                            break;

                        case 4:
                            if (switchDirection == 0) {
                                setScreen(3);
                                startSlide(false);
                                break;
                            }
                            setScreen(6);
                            startSlide(true);
                            break;

                        case 5:
                            if (switchDirection == 0) {
                                setScreen(3);
                                startSlide(false);
                                break;
                            }
                            setScreen(6);
                            startSlide(true);
                            break;

                        case 6:
                            if (switchDirection == 0) {
                                if (Config.onlineVisited) {
                                    setScreen(5);
                                } else {
                                    setScreen(4);
                                }
                                startSlide(false);
                                break;
                            }
                            setScreen(2);
                            startSlide(true);
                            break;

                        default:
                            break;
                        }
                        switchPending = false;
                    }
                    
                    // 切屏动画
                    while (sliding) {
                        // The slide runs here and blocks the tick. Each pass moves slideX by half
                        // the screen width divided by slideSteps, then forces a synchronous paint
                        // with serviceRepaints. For width 240 and slideSteps 8 the step is 15, so
                        // a left slide starting at -120 ends once slideX drops below -240, after
                        // nine passes. The end flags a full repaint and a background redraw, so
                        // tiles and panels move back into the buffer.
                        int step = (Config.screenWidth >> 1) / Config.slideSteps;
                        if (slideLeft) {
                            slideX -= step;
                            if (slideX < -width || slideY < -height) {
                                sliding = false;
                                Config.repaintAll = true;
                                Config.backgroundDirty = true;
                            }
                        } else {
                            slideX += step;
                            if (slideX > width || slideY > height) {
                                sliding = false;
                                Config.repaintAll = true;
                                Config.backgroundDirty = true;
                            }
                        }
                        repaint();
                        serviceRepaints();
                    }
                    
                    // The lyrics panel follows the live position each frame, except on the splash
                    // screen, while seeking, and on platform type 2 while the home screen's main
                    // menu is open.
                    if ((Config.platformType != 2 || screen != 2 || !Config.mainMenu.active) && screen != 1 && !Config.seeking) {
                        Config.lyricsPanel.seek(player.getPosition());
                    }
                }
                
                // The per-screen tick follows. It also runs on the splash screen, where all of the
                // startup loading happens.
                switch (screen) {
                
                case 1:
                    switch (splash.phase) {
                    
                    // Logo phase: after more than 30 frames, moves to phase 2 only when
                    // Config.blinkFlag is set. Otherwise the splash stays here until something
                    // else calls setPhase(2), as onDialogKey does after a matching key check.
                    case 1:
                        if (splash.timer++ > 30 && Config.blinkFlag) {
                            splash.setPhase(2);
                        }
                        break;

                    // Loading phase: one stage per frame, indexed by splash.step, so drawContent
                    // can show the matching logo line between stages. The order matters: settings
                    // and state load first, storage roots come before directories, language texts
                    // come before skin and theme, and library loading runs last.
                    case 2:
                        switch (splash.step) {          
                        case 0:
                            SettingsStore.loadPlayerSettings();
                            SettingsStore.loadState();
                            SettingsStore.loadSignCheck();
                            break;

                        // Storage roots must be known before the player creates its directories.
                        // The user info is saved only when Config.blinkFlag is set.
                        case 1:
                            AppUtils.initStorageRoots();
                            splash.player.ensureDirectories();
                            if (Config.blinkFlag) {
                                SettingsStore.saveUserInfo();
                            }
                            break;

                        case 2:
                            SkinResources.loadLanguageTexts();
                            break;

                        // The skin config and images come from the name picked in the constructor,
                        // and the colour theme and background are applied on top of them.
                        case 3:
                            SkinResources.loadSkinConfig(Config.skinName);
                            SkinResources.loadSkinImages(Config.skinName);
                            ColorTheme.applyTheme(Config.colorIndex);
                            SkinResources.loadBackground(true);
                            break;

                        case 4: {
                            // With loadLibrary off, the player starts empty: a song vector with
                            // room for 100, a playlist table with room for 5, the saved screen,
                            // and dialog 8 queued. hideNotify can clear loadLibrary during step 1.
                            if (!Config.loadLibrary) {
                                splash.player.songs = new Vector<>(100);
                                splash.player.playlists = new Hashtable<>(5);
                                KuGouPlayer.canvas.setScreen(Config.lastScreen);
                                Config.dialogQueue.addFromTable(8);
                                KuGouPlayer.canvas.endUpdate();
                                break;
                            }
                            boolean loaded;
                            // Progress state 2 is painted synchronously, before the blocking
                            // database load, so its message is on screen for the whole load.
                            Config.progressState = 2;
                            KuGouPlayer.canvas.repaint();
                            KuGouPlayer.canvas.serviceRepaints();
                            if (!splash.player.loadDatabase()) {
                                loaded = false;
                            } else {
                                splash.player.loadPlaylists();
                                loaded = true;
                            }

                            // Without a stored database, the saved screen is shown with the scan
                            // dialog (state 1) while refresh scans. scanFinished then keeps the
                            // dialog up until -5 or -6, which keyPressed handles by resetting the
                            // scan state and songBase.
                            if (!loaded) {
                                KuGouPlayer.canvas.setScreen(Config.lastScreen);
                                Config.progressState = 1;
                                KuGouPlayer.canvas.repaint();
                                KuGouPlayer.canvas.serviceRepaints();
                                splash.player.refresh();
                                Config.scanFinished = true;
                            } else {
                                KuGouPlayer.canvas.setScreen(Config.lastScreen);
                                splash.player.setCurrentList(Config.listName, Config.listType);
                                
                                // The saved track is restored only when its index lies inside the
                                // restored current list. A load result other than 1 queues dialog
                                // 0 instead of seeking and resuming.
                                if (Config.trackIndex >= 0 && Config.trackIndex < splash.player.currentList.size()) {
                                    if (splash.player.playIndexSource(Config.trackIndex) != 1) {
                                        Config.dialogQueue.addFromTable(0);
                                    } else {
                                        splash.player.seekTo(Config.trackPosition);
                                        if (Config.resumePlaying) {
                                            splash.player.play();
                                        }
                                        
                                        // The assignment inside the condition records whether the
                                        // singer image loaded. The background is reloaded for a
                                        // non-zero backgroundMode, or in mode 0 when that load
                                        // succeeded.
                                        if (Config.backgroundMode != 0 || (Config.singerImageLoaded = Config.singerImageLoader.loadSingerImage(splash.player.currentSong))) {
                                            SkinResources.loadBackground(true);
                                        }
                                    }
                                }
                                Config.progressState = 0;
                                Config.repaintAll = true;
                            }
                            
                            if (Config.equalizerSupported) {
                                // Presets 1 to 6 go straight to applyPreset with the same number,
                                // and 0 disables the equalizer. Preset 7 uses stored custom band
                                // levels and falls back to preset 0 when loadCustomEq returns
                                // null.
                                switch (Config.eqPreset) {
                                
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

                                case 7: {
                                    Config.equalizer.setEnabled(true);
                                    int[] bands;
                                    if ((bands = SettingsStore.loadCustomEq()) == null) {
                                        Config.equalizer.applyPreset(0);
                                    } else {
                                        Config.equalizer.setBandLevels(bands);
                                    }
                                    break;
                                }

                                default:
                                    break;
                                }
                            }
                            
                            // A full redraw is flagged before the network checks below, so the
                            // restored screen appears even if they are slow.
                            KuGouPlayer.canvas.endUpdate();
                            WebService.checkUpdate(210, false);
                            WallpaperDownloader downloader = Config.wallpaperDownloader;
                            
                            // A wallpaper download may start when the current date exceeds the one
                            // from loadUpdate1 in any single field: year, month or day. It needs
                            // an empty background image folder and autoDownload set. When
                            // updateRequired is set, tip 11 is shown for 50 ticks instead, and a
                            // started worker runs at minimum priority.
                            int[] lastDate = SettingsStore.loadUpdate1();
                            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DATE);
                            if (year > lastDate[0] || month > lastDate[1] || day > lastDate[2]) {
                                downloader.reset();
                                String[] files = new FileControl().listFiles(new StringBuffer().append(Config.defaultDrive).append(Config.bgImagesDir).toString(), Config.backgroundExtensions, 1);
                                if (files.length <= 0 && Config.autoDownload) {
                                    if (Config.updateRequired) {
                                        AppUtils.startTimedMessage(Config.tipTexts[11], 50);
                                    } else {
                                        downloader.worker = new Thread(new WallpaperDownloadTask(downloader, false));
                                        if (downloader.worker != null) {
                                            downloader.worker.setPriority(Thread.MIN_PRIORITY);
                                            downloader.worker.start();
                                        }
                                    }
                                }
                            }
                            
                            lastDate = SettingsStore.loadUpdate2();
                            calendar = Calendar.getInstance(TimeZone.getDefault());
                            year = calendar.get(Calendar.YEAR);
                            month = calendar.get(Calendar.MONTH);
                            day = calendar.get(Calendar.DATE);
                            // Dates are folded into one ordinal, (year * 12 + month) * 31 + day,
                            // so a later date always compares greater. Within year Y, month 0 day
                            // 31 gives 372Y + 31 and month 1 day 1 gives 372Y + 32. When the date
                            // passes the stored one, a ringtone refresh is scheduled and the
                            // online screen starts.
                            if ((year * 12 + month) * 31 + day > (lastDate[0] * 12 + lastDate[1]) * 31 + lastDate[2]) {
                                Config.ringtoneScreen.scheduleRefresh();
                                Config.onlineScreen.start(false);
                                Config.skipIntro = true;
                            }
                            
                            // Today's date is saved through saveUpdate3 after both checks,
                            // whatever their outcome.
                            SettingsStore.saveUpdate3(year, month, day);
                            break;
                        }

                        default:
                            break;
                        }
                        // step is clamped to the last logo line index. With five lines it stops at
                        // 4; with fewer, the stages above that index are never reached.
                        splash.step = Math.min(SplashScreen.logoLines.length - 1, splash.step + 1);
                        break;

                    default:
                        break;
                    }
                    break;

                // Home-screen keys, read from the home screen object's own fields, which
                // keyPressed fills in. With the main menu open, -1 and -2 move, -3 goes back, and
                // -4 enters only an item whose submenu has items. -5 and -6 call enter and, when
                // enter returns false on a toggleable item, toggle its mark.
                case 2: {
                    MenuCommandHandler home = homeScreen;
                    if (home.longReleasedKey != 0) {
                        home.longReleasedKey = 0;
                    }
                    if (home.pressedKey != 0) {
                        int key = home.pressedKey;
                        if (Config.mainMenu.active) {
                            if (key == -1) {
                                Config.mainMenu.moveUp();
                            } else if (key == -2) {
                                Config.mainMenu.moveDown();
                            } else if (key != -5 && key != -6) {
                                if (key == -4 && Config.mainMenu.getCurrentItem().submenu.items.size() > 0) {
                                    Config.mainMenu.enter();
                                } else if (key == -3) {
                                    Config.mainMenu.back();
                                }
                            } else {
                                ItemHolder holder = Config.mainMenu.getCurrentItem();
                                if (!Config.mainMenu.enter() && holder.toggleable) {
                                    Config.mainMenu.toggleMark();
                                }
                            }
                        } else if (key == -6) {
                            if (Config.platformType == 2) {
                                KuGouPlayer.canvas.redrawBuffer();
                                Config.contentHidden = true;
                            }
                            Config.mainMenu.setActive(true);
                        } else if (key == -5) {
                            home.player.togglePlayback();
                        }
                        home.pressedKey = 0;
                    }
                    // Hold handling mirrors the canvas-level logic. The break skips the release
                    // and long-press checks while a key is still held.
                    if (home.heldKey != 0) {
                        if (home.holdTicks++ > Config.holdTicks) {
                            home.longPressKey = home.heldKey;
                            home.heldKey = 0;
                        }
                        break;
                    }
                    if (home.releasedKey != 0) {
                        home.releasedKey = 0;
                        break;
                    }
                    // While the menu is open, a held -1 or -2 repeats the move on every frame.
                    if (home.longPressKey != 0) {
                        int key = home.longPressKey;
                        if (Config.mainMenu.active) {
                            if (key == -1) {
                                Config.mainMenu.moveUp();
                            } else if (key == -2) {
                                Config.mainMenu.moveDown();
                            }
                        }
                    }
                    break;
                }

                // Player-screen keys follow the same rules as the home screen, except that -6
                // opens the menu without the platform-specific snapshot, and -5 also lights the
                // play button before toggling playback.
                case 3: {
                    TreeCommandListener ps = playerScreen;
                    if (ps.longReleasedKey != 0) {
                        ps.longReleasedKey = 0;
                    }
                    if (ps.pressedKey != 0) {
                        int key = ps.pressedKey;
                        if (Config.mainMenu.active) {
                            if (key == -1) {
                                Config.mainMenu.moveUp();
                            } else if (key == -2) {
                                Config.mainMenu.moveDown();
                            } else if (key != -5 && key != -6) {
                                if (key == -4 && Config.mainMenu.getCurrentItem().submenu.items.size() > 0) {
                                    Config.mainMenu.enter();
                                } else if (key == -3) {
                                    Config.mainMenu.back();
                                }
                            } else {
                                ItemHolder holder = Config.mainMenu.getCurrentItem();
                                if (!Config.mainMenu.enter() && holder.toggleable) {
                                    Config.mainMenu.toggleMark();
                                }
                            }
                        } else if (key == -6) {
                            Config.mainMenu.setActive(true);
                        } else if (key == -5) {
                            Config.playPressed = true;
                            Config.pressTicks = 0;
                            KuGouPlayer.canvas.repaint();
                            ps.player.togglePlayback();
                        }
                        ps.pressedKey = 0;
                    }
                    if (ps.heldKey != 0) {
                        if (ps.holdTicks++ > Config.holdTicks)
                        {
                            ps.longPressKey = ps.heldKey;
                            ps.heldKey = 0;
                        }
                    } else if (ps.releasedKey != 0) {
                        ps.releasedKey = 0;
                    } else if (ps.longPressKey != 0) {
                        int key = ps.longPressKey;
                        if (Config.mainMenu.active) {
                            if (key == -1) {
                                Config.mainMenu.moveUp();
                            } else if (key == -2) {
                                Config.mainMenu.moveDown();
                            }
                        }
                    }
                    // playPressed lasts seven ticks: pressTicks++ > 5 is first true when the
                    // counter reads 6.
                    if (Config.playPressed && Config.pressTicks++ > 5) {
                        Config.pressTicks = 0;
                        Config.playPressed = false;
                    }
                    
                    // Once paint has drawn the buttons, the prev and next highlights are cleared,
                    // so each highlight lasts until the first paint after it is set.
                    if (Config.buttonsDrawn) {
                        Config.prevPressed = false;
                        Config.nextPressed = false;
                    }
                    break;
                }

                case 4:
                    listScreen.tick();
                    break;

                case 5:
                    Config.onlineScreen.tick();
                    break;

                case 6:
                    Config.ringtoneScreen.update();
                    break;

                // The settings screen ticks the help screen as well.
                case 7:
                    settingsScreen.tick();
                    helpScreen.update();
                    break;

                case 8:
                    helpScreen.update();
                    break;

                default:
                    break;
                }
            }
            
            // A repaint is requested on every pass, even when nothing changed.
            repaint();
            
            try {
                // Pads each pass to 1000 / frameRate ms. At frameRate 20 the budget is 50 ms, so a
                // 12 ms pass sleeps 38 ms. A pass at or over budget still sleeps 5 ms, which
                // leaves time for other threads.
                long elapsed = System.currentTimeMillis() - frameStart;
                if (elapsed < 1000 / Config.frameRate)
                    Thread.sleep(1000 / Config.frameRate - elapsed);
                else
                    Thread.sleep(5L);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        }
        
        // Reached when running is cleared or the sleep timer breaks the loop. The position is
        // saved together with the settings, but only when Config.blinkFlag is set.
        if (Config.blinkFlag) {
            SettingsStore.savePlayerSettings();
            SettingsStore.saveState(player.getPosition());
        }
        midlet.quit();
    }

    /**
     * Paints nothing once running is cleared. Otherwise it composes the buffer and the screen
     * content (sliding or static), then the overlays. Screens other than 1 draw the status icon,
     * softkeys, clock, main menu and at most one modal overlay.
     */
    public final void paint(Graphics g) {
        if (!Config.running)
        {
            return;
        }

        screenGraphics = g;
        
        if (screenGraphics != null) {
            // Marking the buttons as drawn here lets the player-screen tick clear the prev/next
            // highlights it set.
            Config.buttonsDrawn = true;
            screenGraphics.setClip(0, 0, width, height);
            // A colour preview paints only the mini info box and the chosen colour swatch, and
            // only for one frame, since the flag is cleared. `-` binds tighter than `>>`, so x =
            // (width - box width) / 2: a 200-wide box on a 240-wide screen gives x = 20.
            if (Config.colorPreview) {
                Config.colorPreview = false;
                int x = width - SkinResources.miniInfoBg.width >> 1;
                int y = height - SkinResources.miniInfoBg.height >> 1;
                screenGraphics.drawRGB(SkinResources.miniInfoBg.data, 0, SkinResources.miniInfoBg.width, x, y, SkinResources.miniInfoBg.width, SkinResources.miniInfoBg.height, true);
                int imageY = y + (SkinResources.miniInfoBg.height - SkinResources.colorImages[Config.colorIndex].getHeight() >> 1);
                screenGraphics.drawImage(SkinResources.colorImages[Config.colorIndex], x + 10, imageY, Graphics.TOP | Graphics.LEFT);
                return;
            }
            // While sliding, the buffer holds the new screen's background. The new content is
            // drawn translated by slideX + width for a leftward slide, which starts half a screen
            // to the right and moves left, or by slideX - width for a rightward one. The
            // translation is then undone.
            if (sliding) {
                if (Config.backgroundDirty) {
                    Config.backgroundDirty = false;
                    drawScreen(bufferGraphics);
                }
                screenGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (slideLeft) {
                    screenGraphics.translate(slideX + width, 0);
                    drawContent(screenGraphics);
                    screenGraphics.translate(-screenGraphics.getTranslateX(), 0);
                } else {
                    screenGraphics.translate(slideX - width, 0);
                    drawContent(screenGraphics);
                    screenGraphics.translate(-screenGraphics.getTranslateX(), 0);
                }
            } else {
                // The static layer is rebuilt only when dirty. If the content is hidden behind the
                // main menu, the content snapshot is redrawn into the buffer so it stays visible.
                if (Config.backgroundDirty) {
                    Config.backgroundDirty = false;
                    drawScreen(bufferGraphics);
                    if (Config.contentHidden) {
                        redrawBuffer();
                    }
                }
                // Partial redraw for screens 2, 4, 5 and 6 when no full repaint is due. On the
                // list screens, the buffer is restored only under the selected row's bounds, then
                // the clip moves to the bottom bar. The content is then drawn with repaintAll
                // false.
                if (!Config.contentHidden && !Config.repaintAll && (screen == 2 || screen == 4 || screen == 5 || screen == 6)) {
                    int[] clip = null;
                    switch (screen) {
                    case 4:
                        clip = listScreen.menuList.getItemBounds(listScreen.menuList.getSelectedIndex(), SkinResources.listItemData[5], SkinResources.listItemData[6]);
                        break;

                    case 5:
                        clip = Config.onlineScreen.menuList.getItemBounds(Config.onlineScreen.menuList.getSelectedIndex(), SkinResources.listItemData[5], SkinResources.listItemData[6]);
                        break;

                    case 6:
                        clip = Config.ringtoneScreen.getMenuList().getItemBounds(Config.ringtoneScreen.getMenuList().getSelectedIndex(), SkinResources.listItemData[5], SkinResources.listItemData[6]);
                        break;

                    default:
                        break;
                    }
                    if (clip != null) {
                        screenGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
                    }
                    screenGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    screenGraphics.setClip(SkinResources.bottomBarBgData[0], SkinResources.bottomBarBgData[1], SkinResources.bottomBarBg.width, SkinResources.bottomBarBg.height);
                }
                
                // The buffer is copied within whatever clip is set, either the full screen or the
                // bottom bar from the partial path. repaintAll is cleared after the content is
                // drawn.
                screenGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (!Config.contentHidden) {
                    drawContent(screenGraphics);
                }
                Config.repaintAll = false;
            }
            
            // Draws Config.debugLine1 and debugLine2 in green at (5, 40) and (5, 60) on every
            // painted frame.
            screenGraphics.setColor(0xff00);
            screenGraphics.drawString(Config.debugLine1, 5, 40, Graphics.TOP | Graphics.LEFT);
            screenGraphics.drawString(Config.debugLine2, 5, 60, Graphics.TOP | Graphics.LEFT);
            
            if (screen != 1) {
                screenGraphics.setClip(0, 0, width, height);
                if (screen != 8 && screen != 7) {
                    // While networkBusy, paint forces full repaints and animates the icon set
                    // chosen by busyIcon. tickCounter / 2 holds each image for two paints: with
                    // four images, a tickCounter of 9 gives (9 / 2) % 4 = 0. Screens narrower than
                    // 200 use a tighter top-left offset.
                    if (Config.networkBusy) {
                        Config.repaintAll = true;
                        int x, y;
                        if (Config.platformType != 1) {
                            x = 15;
                            y = 5;
                            if (width < 200) {
                                x = 10;
                                y = 1;
                            }
                        } else {
                            x = 10;
                            y = 5;
                            if (width < 200) {
                                x = 5;
                                y = 1;
                            }
                        }
                        Config.tickCounter++;
                        switch (Config.busyIcon) {
                        case 0:
                            screenGraphics.drawImage(SkinResources.linksIcons[Config.tickCounter / 2 % SkinResources.linksIcons.length], x, y, Graphics.TOP | Graphics.LEFT);
                            break;

                        case 1:
                            screenGraphics.drawImage(SkinResources.searchIcons[Config.tickCounter / 2 % SkinResources.searchIcons.length], x, y, Graphics.TOP | Graphics.LEFT);
                            break;

                        case 2:
                            screenGraphics.drawImage(SkinResources.downloadIcons[Config.tickCounter / 2 % SkinResources.downloadIcons.length], x, y, Graphics.TOP | Graphics.LEFT);
                            break;

                        default:
                            break;
                        }
                    } else { // 显示酷狗图标
                        int x = 10;
                        int y = 5;
                        if (width < 200) {
                            x = 5;
                            y = 1;
                        }
                        screenGraphics.drawImage(SkinResources.miniIcon, x, y, Graphics.TOP | Graphics.LEFT);
                    }
                }
                
                if (Config.folderBrowserOpen) { // 正在下载
                    screenGraphics.drawImage(SkinResources.softkeyImages[7], SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                    screenGraphics.drawImage(SkinResources.softkeyImages[3], width - SkinResources.softkeyImages[3].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                } else if (!Config.playlistPopupOpen && !Config.dialogQueue.hasItems()) {
                    if (!Config.mainMenu.active) {
                        if (screen == 5) {
                            // Online screen: state -1 shows only a right label, state -3 only a
                            // left one, and other states use image 2 on the right.
                            if (Config.onlineScreen.state == -1) {
                                screenGraphics.drawImage(SkinResources.softkeyImages[3], width - SkinResources.softkeyImages[4].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                            } else if (Config.onlineScreen.state == -3) {
                                screenGraphics.drawImage(SkinResources.softkeyImages[4], SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                            } else {
                                screenGraphics.drawImage(SkinResources.softkeyImages[2], width - SkinResources.softkeyImages[4].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (screen == 6) {
                            // Ringtone screen: the labels depend on the level, then on whether it
                            // is idle, has an error, or is showing neither a dialog nor loading.
                            // In other cases nothing is drawn.
                            if (Config.ringtoneScreen.getLevel() == 0) {
                                if (Config.ringtoneScreen.isIdle()) {
                                    screenGraphics.drawImage(SkinResources.softkeyImages[0], SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                                    screenGraphics.drawImage(SkinResources.softkeyImages[6], width - SkinResources.softkeyImages[4].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                                } else if (Config.ringtoneScreen.hasError()) {
                                    screenGraphics.drawImage(SkinResources.softkeyImages[4], SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                                } else if (!Config.ringtoneScreen.isDialogShown() && !Config.ringtoneScreen.isLoading()) {
                                    screenGraphics.drawImage(SkinResources.softkeyImages[2], width - SkinResources.softkeyImages[4].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                                }
                            } else if (Config.ringtoneScreen.isIdle()) {
                                screenGraphics.drawImage(SkinResources.softkeyImages[0], SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                                screenGraphics.drawImage(SkinResources.softkeyImages[3], width - SkinResources.softkeyImages[4].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                            } else if (Config.ringtoneScreen.hasError()) {
                                screenGraphics.drawImage(SkinResources.softkeyImages[4], SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                            } else if (!Config.ringtoneScreen.isDialogShown() && !Config.ringtoneScreen.isLoading()) {
                                screenGraphics.drawImage(SkinResources.softkeyImages[2], width - SkinResources.softkeyImages[4].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (screen == 7) {
                            // Settings screen: one pair of labels while its dialog shows, another
                            // pair otherwise.
                            if (settingsScreen.dialogShown) {
                                screenGraphics.drawImage(SkinResources.softkeyImages[4], SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                                screenGraphics.drawImage(SkinResources.softkeyImages[2], width - SkinResources.softkeyImages[2].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                            } else {
                                screenGraphics.drawImage(SkinResources.softkeyImages[9], SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                                screenGraphics.drawImage(SkinResources.softkeyImages[3], width - SkinResources.softkeyImages[3].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (screen != 8 && Config.progressState == 0) {
                            if (Config.ringOrderPopup.active) {
                                if (!Config.ringOrderPopup.busy && !Config.ringOrderPopup.showing) {
                                    screenGraphics.drawImage(SkinResources.softkeyImages[8], SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                                    screenGraphics.drawImage(SkinResources.softkeyImages[3], width - SkinResources.softkeyImages[3].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                                } else if (!Config.ringOrderPopup.isModal()) {
                                    screenGraphics.drawImage(SkinResources.softkeyImages[2], width - SkinResources.softkeyImages[2].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                                }
                            } else {
                                screenGraphics.drawImage(SkinResources.softkeyImages[0], SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                                switch (screen) {
                                case 2:
                                case 3:
                                    screenGraphics.drawImage(SkinResources.softkeyImages[6], width - SkinResources.softkeyImages[6].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                                    break;

                                case 4:
                                    // On the list screen, the right label at mode 1 matches
                                    // screens 2 and 3; other modes use image 3.
                                    if (listScreen.mode != 1) {
                                        screenGraphics.drawImage(SkinResources.softkeyImages[3], width - SkinResources.softkeyImages[4].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                                    } else {
                                        screenGraphics.drawImage(SkinResources.softkeyImages[6], width - SkinResources.softkeyImages[6].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                                    }
                                    break;

                                default:
                                    break;
                                }
                            }
                        }
                    } else { // 主菜单已激活
                        // With the main menu open, every screen uses the same pair of menu labels.
                        screenGraphics.drawImage(SkinResources.softkeyImages[1], SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawImage(SkinResources.softkeyImages[2], width - SkinResources.softkeyImages[2].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                    }
                }
                
                // The clock slot shows the timed note when one is visible. Otherwise, when the
                // converted position equals 5, duration minus 15, or half the duration, tip 10
                // starts for 150 ticks instead of the clock being drawn. For a converted duration
                // of 200, that happens at 5, 100 and 185.
                screenGraphics.setFont(SkinResources.fonts[26]);
                if (Config.noteVisible) {
                    screenGraphics.setColor(SkinResources.messageBoxData[2]);
                    screenGraphics.drawString(Config.noteText, SkinResources.clockPos[0], SkinResources.clockPos[1], Graphics.HCENTER | Graphics.BOTTOM);
                } else if (player.currentList != null && player.getDuration() > 0L && (AppUtils.microsToSeconds(player.getPosition()) == 5L || AppUtils.microsToSeconds(player.getPosition()) == AppUtils.microsToSeconds(player.getDuration()) - 15L || AppUtils.microsToSeconds(player.getPosition()) == AppUtils.microsToSeconds(player.getDuration()) / 2L)) {
                    AppUtils.startTimedMessage(Config.tipTexts[10], 150);
                } else {
                    screenGraphics.setClip(0, 0, width, height);
                    screenGraphics.setColor(0xffffff);
                    screenGraphics.drawString(AppUtils.getCurrentTimeHHmm(), SkinResources.clockPos[0], SkinResources.clockPos[1], Graphics.HCENTER | Graphics.BOTTOM);
                }
                
                // The main menu is drawn anchored just above the bottom bar.
                Config.mainMenu.draw(screenGraphics, 0, height - SkinResources.bottomBarBg.height, SkinResources.popMenuData[3], 1);
                // Overlays are exclusive and checked in this order: ring order popup, then the
                // settings and help screens (which stop here), the dialog head, the playlist
                // popup, the progress dialog and the folder browser. Each returns after it draws.
                if (Config.ringOrderPopup.active) {
                    Config.ringOrderPopup.draw(screenGraphics, 0, height - SkinResources.bottomBarBg.height - 60, width, 60);
                    return;
                }
                if (screen == 8 || screen == 7) {
                    return;
                }
                // Off platform type 2, a queued dialog forces full repaints so its box is drawn
                // over a fresh frame each time.
                if (Config.dialogQueue.hasItems()) {
                    if (Config.platformType != 2) {
                        Config.repaintAll = true;
                    }
                    Config.dialogQueue.paintHead(screenGraphics, SkinResources.messageBoxData[3], SkinResources.messageBoxData[4], SkinResources.infoBg.width, SkinResources.infoBg.height);
                    return;
                }
                // The playlist popup draws its background, title and list, then resets the clip to
                // the full screen before drawing its own softkeys.
                if (Config.playlistPopupOpen) {
                    if (Config.platformType != 2) {
                        Config.repaintAll = true;
                    }
                    MusicBrowser browser = listScreen;
                    AppUtils.drawPixels(SkinResources.infoBg, SkinResources.popupLayout[4], SkinResources.popupLayout[5], screenGraphics);
                    if (browser.playlistPopup != null) {
                        screenGraphics.setColor(SkinResources.popupLayout[1]);
                        screenGraphics.drawString(browser.playlistPopup.title, SkinResources.popupLayout[6], SkinResources.popupLayout[7], SkinResources.popupLayout[8]);
                        browser.playlistPopup.paint(SkinResources.popupLayout[9], SkinResources.popupLayout[10], SkinResources.popupLayout[11], SkinResources.popupLayout[12], screenGraphics);
                    }
                    screenGraphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
                    screenGraphics.drawImage(SkinResources.softkeyImages[1], SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                    screenGraphics.drawImage(SkinResources.softkeyImages[2], browser.width - SkinResources.softkeyImages[2].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                    return;
                }
                // A progress dialog shows while progressState is non-zero or a finished scan
                // awaits dismissal. The title and message come from basicTexts by state (1 to 4);
                // state 1 changes its message when the scan is finished or cancelled.
                if (Config.progressState != 0 || Config.scanFinished) {
                    Config.repaintAll = true;
                    int frameWidth = SkinResources.infoBg.width;
                    int frameHeight = SkinResources.infoBg.height;
                    int frameX = SkinResources.progressDialogLayout[3];
                    int frameY = SkinResources.progressDialogLayout[4];
                    AppUtils.drawPixels(SkinResources.infoBg, frameX, frameY, screenGraphics);
                    Font font = SkinResources.fonts[SkinResources.progressDialogLayout[0]];
                    int lineHeight = font.getHeight();
                    screenGraphics.setFont(font);
                    int centerX = frameX + (frameWidth >> 1);
                    screenGraphics.setColor(SkinResources.progressDialogLayout[1]);
                    String title = "";
                    switch (Config.progressState) {
                    case 1:
                        title = Config.basicTexts[36];
                        break;

                    case 2:
                        title = Config.basicTexts[37];
                        break;

                    case 3:
                        title = Config.basicTexts[38];
                        break;

                    case 4:
                        title = Config.basicTexts[39];
                        break;

                    default:
                        break;
                    }
                    screenGraphics.drawString(title, SkinResources.progressDialogLayout[5], SkinResources.progressDialogLayout[6], SkinResources.progressDialogLayout[7]);
                    // `-` binds before `>>`, so the message line is vertically centred in the
                    // frame with a bottom anchor. With frameHeight 120, lineHeight 16 and frameY
                    // 100, textY = 100 + 52 = 152.
                    int textY = frameY + (frameHeight - lineHeight >> 1);
                    screenGraphics.setColor(SkinResources.progressDialogLayout[2]);
                    screenGraphics.setClip(SkinResources.progressDialogLayout[8], SkinResources.progressDialogLayout[9], SkinResources.progressDialogLayout[10], SkinResources.progressDialogLayout[11]);
                    String message = "";
                    switch (Config.progressState) {
                    case 1:
                        if (Config.scanFinished) {
                            if (Config.cancelRequested) {
                                message = Config.basicTexts[41];
                            } else {
                                message = Config.basicTexts[42];
                            }
                        } else {
                            message = Config.basicTexts[43];
                        }
                        break;

                    case 2:
                        message = Config.basicTexts[44];
                        break;

                    case 3:
                        message = Config.basicTexts[45];
                        break;

                    case 4:
                        message = Config.basicTexts[46];
                        break;

                    default:
                        break;
                    }
                    screenGraphics.drawString(message, centerX, textY, Graphics.HCENTER | Graphics.BOTTOM);
                    textY += lineHeight;
                    switch (Config.progressState) {
                    case 1:
                        // Centres the two remaining line heights in the space left below the first
                        // line. With progressDialogLayout[4] = 100, frameHeight 120, textY 170 and
                        // lineHeight 16: (220 - 170 - 32) >> 1 = 9, so textY becomes 179. The
                        // folder count and the song counts relative to songBase and shortSongBase
                        // follow.
                        textY = textY + ((SkinResources.progressDialogLayout[4] + frameHeight - textY) - (lineHeight << 1) >> 1);
                        screenGraphics.drawString(new StringBuffer().append(Config.basicTexts[63]).append(Config.scannedFolders).toString(), centerX, textY, Graphics.HCENTER | Graphics.BOTTOM);
                        textY += lineHeight;
                        screenGraphics.drawString(new StringBuffer().append(Config.basicTexts[64]).append(Config.songCount - Config.songBase).toString(), centerX, textY, Graphics.HCENTER | Graphics.BOTTOM);
                        textY += lineHeight;
                        screenGraphics.drawString(new StringBuffer().append(Config.basicTexts[65]).append(Config.shortSongCount - Config.shortSongBase).toString(), centerX, textY, Graphics.HCENTER | Graphics.BOTTOM);
                        break;

                    default:
                        break;
                    }
                    screenGraphics.setClip(frameX, textY, width, height);
                    // During a scan, a finished scan shows a left label, which keyPressed accepts
                    // as -5 or -6 to dismiss; a running scan shows a right label, which keyPressed
                    // takes as -7 to cancel.
                    if (Config.progressState == 1) {
                        if (Config.scanFinished) {
                            screenGraphics.drawImage(SkinResources.softkeyImages[4], SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                            return;
                        }
                        screenGraphics.drawImage(SkinResources.softkeyImages[2], width - SkinResources.softkeyImages[2].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
                    }
                    return;
                }
                // The folder browser popup draws its background and title, clipped to its own
                // size.
                if (Config.folderBrowserOpen) {
                    if (Config.platformType != 2) {
                        Config.repaintAll = true;
                    }
                    MusicBrowser browser = listScreen;
                    if (browser.folderBrowser != null) {
                        FolderBrowser folderBrowser = browser.folderBrowser;
                        int x = SkinResources.popupLayout[4];
                        int y = SkinResources.popupLayout[5];
                        screenGraphics.setFont(folderBrowser.font);
                        AppUtils.drawPixels(folderBrowser.background, x, y, screenGraphics);
                        screenGraphics.setColor(SkinResources.popupLayout[1]);
                        screenGraphics.drawString(folderBrowser.menu.title, SkinResources.popupLayout[6], SkinResources.popupLayout[7], SkinResources.popupLayout[8]);
                        screenGraphics.setClip(x, y, folderBrowser.width, folderBrowser.height);
                        screenGraphics.setColor(SkinResources.popupLayout[1]);
                        folderBrowser.menu.paint(SkinResources.popupLayout[9], SkinResources.popupLayout[10], SkinResources.popupLayout[11], SkinResources.popupLayout[12], screenGraphics);
                    }
                    return;
                }
            } else if (Config.dialogQueue.hasItems()) {
                if (Config.platformType != 2) {
                    Config.repaintAll = true;
                }
                Config.dialogQueue.paintHead(screenGraphics, 0, 90, SkinResources.infoBg.width, SkinResources.infoBg.height);
            }
        }
    }

    /**
     * Rebuilds the static layer into the given Graphics, which is the buffer: a black fill, the
     * screen's background, the status bar with a title image, and the bottom bar. Tiles and the
     * player panel are drawn here only when not sliding; during a slide, drawContent draws them so
     * they move with the content.
     */
    private void drawScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, width, height);
        graphics.fillRect(0, 0, width, height);
        switch (screen) {
        
        // The splash clears its own area to white and draws the logo image only in phase 1.
        case 1:
            graphics.setColor(0xffffff);
            graphics.setClip(0, 0, splash.width, splash.height);
            graphics.fillRect(0, 0, splash.width, splash.height);
            if (splash.phase == 1) {
                graphics.drawImage(splash.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            break;

        case 2:
            // In backgroundMode 0 the singer image wins, then the current background image, then
            // the default. Other modes use only the default background, and a null image means
            // only the black fill remains.
            if (Config.backgroundMode == 0) {
                if (Config.singerImageLoader.image != null) {
                    graphics.drawImage(Config.singerImageLoader.image, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else if (SkinResources.currentBgImage != null) {
                    graphics.drawImage(SkinResources.currentBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else if (SkinResources.defaultBackground != null) {
                    graphics.drawImage(SkinResources.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
            } else if (SkinResources.defaultBackground != null) {
                graphics.drawImage(SkinResources.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (!sliding && Config.tileImage != null) {
                ColorTheme.drawTiledImage(graphics, Config.tileImage, SkinResources.tileLayout[2], SkinResources.tileLayout[3], Config.tileWidth, Config.tileHeight, 16, 20, SkinResources.tileLayout[2], SkinResources.tileLayout[3], SkinResources.tileLayout[4], SkinResources.tileLayout[5]);
            }
            break;

        case 3:
            if (Config.backgroundMode == 0) {
                if (Config.singerImageLoader.image != null) {
                    graphics.drawImage(Config.singerImageLoader.image, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else if (SkinResources.currentBgImage != null) {
                    graphics.drawImage(SkinResources.currentBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else if (SkinResources.defaultBackground != null) {
                    graphics.drawImage(SkinResources.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
            } else if (SkinResources.defaultBackground != null) {
                graphics.drawImage(SkinResources.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (!sliding) {
                AppUtils.drawPixels(SkinResources.playBarBg, SkinResources.playerPanelPos[0], SkinResources.playerPanelPos[1], graphics);
                graphics.drawImage(SkinResources.progressImages[0], SkinResources.progressPos[0], SkinResources.progressPos[1], Graphics.TOP | Graphics.LEFT);
            }
            break;

        case 4:
            if (Config.backgroundMode == 0) {
                if (Config.singerImageLoader.image != null) {
                    graphics.drawImage(Config.singerImageLoader.image, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else if (SkinResources.currentBgImage != null) {
                    graphics.drawImage(SkinResources.currentBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else if (SkinResources.defaultBackground != null) {
                    graphics.drawImage(SkinResources.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
            } else if (SkinResources.defaultBackground != null) {
                graphics.drawImage(SkinResources.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (!sliding && Config.tileImage != null) {
                ColorTheme.drawTiledImage(graphics, Config.tileImage, SkinResources.tileLayout[2], SkinResources.tileLayout[3], Config.tileWidth, Config.tileHeight, 16, 20, SkinResources.tileLayout[2], SkinResources.tileLayout[3], SkinResources.tileLayout[4], SkinResources.tileLayout[5]);
            }
            break;

        case 5:
            if (Config.backgroundMode == 0) {
                if (Config.singerImageLoader.image != null) {
                    graphics.drawImage(Config.singerImageLoader.image, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else if (SkinResources.currentBgImage != null) {
                    graphics.drawImage(SkinResources.currentBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else if (SkinResources.defaultBackground != null) {
                    graphics.drawImage(SkinResources.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
            } else if (SkinResources.defaultBackground != null) {
                graphics.drawImage(SkinResources.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (!sliding && Config.tileImage != null) {
                ColorTheme.drawTiledImage(graphics, Config.tileImage, SkinResources.tileLayout[2], SkinResources.tileLayout[3], Config.tileWidth, Config.tileHeight, 16, 20, SkinResources.tileLayout[2], SkinResources.tileLayout[3], SkinResources.tileLayout[4], SkinResources.tileLayout[5]);
            }
            break;

        case 6:
            RingtoneController.drawBackground(graphics, sliding);
            break;

        case 7:
            settingsScreen.drawBackground(graphics);
            break;

        case 8:
            helpScreen.paintBackground(graphics);
            break;

        default:
            break;
        }
        // Every screen but the splash gets the bottom bar. Settings and help skip the status bar
        // and title image.
        if (screen != 1) {
            if (screen != 7 && screen != 8) {
                graphics.drawRGB(SkinResources.statusBarBg.data, 0, SkinResources.statusBarBg.width, 0, 0, SkinResources.statusBarBg.width, SkinResources.statusBarBg.height, true);
                switch (screen) {
                case 2:
                    graphics.drawImage(SkinResources.titleImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;

                case 3:
                    graphics.drawImage(SkinResources.titleImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;

                case 4:
                case 5:
                    graphics.drawImage(SkinResources.titleImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;

                case 6:
                    graphics.drawImage(SkinResources.titleImages[3], 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;

                default:
                    break;
                }
            }
            AppUtils.drawPixels(SkinResources.bottomBarBg, SkinResources.bottomBarBgData[0], SkinResources.bottomBarBgData[1], graphics);
        }
    }

    /**
     * Draws the moving layer of the current screen and then the volume overlay. Callers pass
     * either the screen Graphics or, during a switch or snapshot, the buffer. Most cases set their
     * own clip first, because the caller may leave a narrower one.
     */
    private void drawContent(Graphics graphics) {
        switch (screen) {
        case 1:
            // During loading, the logo line for the current stage is drawn bottom-centred, and
            // only while step is inside the logo lines array.
            if (splash.phase == 2 && SplashScreen.logoLines != null && splash.step < SplashScreen.logoLines.length) {
                graphics.setColor(0xffffff);
                graphics.setFont(SkinResources.fonts[26]);
                graphics.drawString(SplashScreen.logoLines[splash.step], splash.width >> 1, splash.height, Graphics.HCENTER | Graphics.BOTTOM);
            }
            drawVolume(graphics);
            return;

        case 2: {
            MenuCommandHandler home = homeScreen;
            graphics.setClip(0, 0, home.screenWidth, home.screenHeight);
            if (sliding && Config.tileImage != null) {
                ColorTheme.drawTiledImage(graphics, Config.tileImage, SkinResources.tileLayout[2], SkinResources.tileLayout[3], Config.tileWidth, Config.tileHeight, 16, 20, SkinResources.tileLayout[2], SkinResources.tileLayout[3], SkinResources.tileLayout[4], SkinResources.tileLayout[5]);
            }
            // The home screen shows lyrics in the user's style when the lyrics panel is active,
            // and otherwise a centred fixed label.
            if (Config.lyricsPanel.isActive())
            {
                LyricsPanel.setStyle(Config.lyricsStyle);
                Config.lyricsPanel.paint(SkinResources.homeLyricsPos[2], SkinResources.homeLyricsPos[3], SkinResources.lyricsDefData[2], SkinResources.homeLyricsPos[4], SkinResources.homeLyricsPos[5], graphics, SkinResources.homeLyricsPos[1], SkinResources.homeLyricsPos[0]);
                break;
            }
            graphics.setColor(0xffffff);
            graphics.setFont(SkinResources.fonts[26]);
            graphics.drawString("MobileKuGou", home.screenWidth >> 1, home.screenHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
            break;
        }

        case 3: {
            TreeCommandListener ps = playerScreen;
            graphics.setClip(0, 0, ps.screenWidth, ps.screenHeight);
            if (sliding) {
                AppUtils.drawPixels(SkinResources.playBarBg, SkinResources.playerPanelPos[0], SkinResources.playerPanelPos[1], graphics);
                graphics.drawImage(SkinResources.progressImages[0], SkinResources.progressPos[0], SkinResources.progressPos[1], Graphics.TOP | Graphics.LEFT);
            }
            // The pressed highlight is drawn beneath the play or pause icon. Playing shows control
            // image 2 and paused shows image 3; the prev and next buttons get the same highlight
            // treatment.
            if (Config.playPressed) {
                graphics.drawImage(SkinResources.controlImages[4], SkinResources.controlPos[2], SkinResources.controlPos[3], Graphics.TOP | Graphics.LEFT);
            }
            if (ps.player.playing) {
                graphics.drawImage(SkinResources.controlImages[2], SkinResources.controlPos[2], SkinResources.controlPos[3], Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(SkinResources.controlImages[3], SkinResources.controlPos[2], SkinResources.controlPos[3], Graphics.TOP | Graphics.LEFT);
            }
            if (Config.prevPressed) {
                graphics.drawImage(SkinResources.controlImages[4], SkinResources.controlPos[0], SkinResources.controlPos[1], Graphics.TOP | Graphics.LEFT);
            }
            graphics.drawImage(SkinResources.controlImages[0], SkinResources.controlPos[0], SkinResources.controlPos[1], Graphics.TOP | Graphics.LEFT);
            if (Config.nextPressed) {
                graphics.drawImage(SkinResources.controlImages[4], SkinResources.controlPos[4], SkinResources.controlPos[5], Graphics.TOP | Graphics.LEFT);
            }
            graphics.drawImage(SkinResources.controlImages[1], SkinResources.controlPos[4], SkinResources.controlPos[5], Graphics.TOP | Graphics.LEFT);
            Config.buttonsDrawn = true;
            // While seeking, the bar and times follow the seek target rather than the paused
            // player, and negative positions show as 0.
            long position = Config.seeking ? Config.seekPosition : Math.max(0L, ps.player.getPosition());
            int knobWidth = SkinResources.progressImages[2].getWidth();
            int knobHeight = SkinResources.progressImages[2].getHeight();
            int knobX = SkinResources.progressPos[0] - (knobWidth >> 1);
            int barHeight = SkinResources.progressImages[0].getHeight();
            int knobY = SkinResources.progressPos[1] + (barHeight - knobHeight >> 1);
            // Fill width = position * bar width / duration, computed in long before the cast. A
            // 100-pixel bar at position 30,000,000 of 120,000,000 fills 25 pixels and moves the
            // knob 25 pixels right of its centred start. With a zero duration, or a position past
            // it, the bar stays empty and the knob stays at the start.
            if (position <= ps.player.getDuration() && ps.player.getDuration() > 0L) {
                int filled = (int) (position * SkinResources.progressImages[0].getWidth() / ps.player.getDuration());
                graphics.setClip(SkinResources.progressPos[0], SkinResources.progressPos[1], filled, barHeight);
                graphics.drawImage(SkinResources.progressImages[1], SkinResources.progressPos[0], SkinResources.progressPos[1], Graphics.TOP | Graphics.LEFT);
                knobWidth = SkinResources.progressImages[2].getWidth();
                knobHeight = SkinResources.progressImages[2].getHeight();
                knobX += filled;
            }
            graphics.setClip(knobX, knobY, knobWidth, knobHeight);
            graphics.drawImage(SkinResources.progressImages[2], knobX, knobY, Graphics.TOP | Graphics.LEFT);
            // Elapsed time is drawn on the left, and the remaining time, prefixed with '-' and
            // floored at 0, on the right.
            graphics.setClip(0, SkinResources.elapsedPos[1], ps.screenWidth, 20);
            Config.timeFont.drawText(AppUtils.formatTime(position, 0), SkinResources.elapsedPos[0], SkinResources.elapsedPos[1], SkinResources.elapsedPos[2], graphics);
            Config.timeFont.drawText(new StringBuffer().append('-').append(AppUtils.formatTime(Math.max(0L, ps.player.getDuration() - position), 0)).toString(), SkinResources.playBarTimeLeftData[0], SkinResources.playBarTimeLeftData[1], SkinResources.playBarTimeLeftData[2], graphics);
            LyricsPanel.setStyle(LyricsPanel.STYLE_FIXED);
            graphics.setClip(SkinResources.playerLyricsPos[2], SkinResources.playerLyricsPos[3], SkinResources.lyricsDefData[2], SkinResources.fontHeights[SkinResources.lyricsDefData[0]]);
            Config.lyricsPanel.paint(SkinResources.playerLyricsPos[2], SkinResources.playerLyricsPos[3], SkinResources.lyricsDefData[2], SkinResources.fontHeights[SkinResources.lyricsDefData[0]], 1, graphics, SkinResources.playerLyricsPos[1], SkinResources.playerLyricsPos[0]);
            int level;
            // Volume maps to five icons: 90 and above gives 4, 60 to 89 gives 3, 30 to 59 gives 2,
            // 1 to 29 gives 1, and 0 gives 0.
            if (Config.volumeLevel >= 90) {
                level = 4;
            } else if (Config.volumeLevel >= 60) {
                level = 3;
            } else if (Config.volumeLevel >= 30) {
                level = 2;
            } else if (Config.volumeLevel > 0) {
                level = 1;
            } else {
                level = 0;
            }
            graphics.setClip(SkinResources.volumeLevelPos[0], SkinResources.volumeLevelPos[1], SkinResources.volumeLevelImages[level].getWidth(), SkinResources.volumeLevelImages[level].getHeight());
            graphics.drawImage(SkinResources.volumeLevelImages[level], SkinResources.volumeLevelPos[0], SkinResources.volumeLevelPos[1], Graphics.TOP | Graphics.LEFT);
            drawTitleScroll(graphics);
            break;
        }

        case 4: {
            MusicBrowser browser = listScreen;
            graphics.setClip(0, 0, browser.width, browser.height);
            if (sliding && Config.tileImage != null) {
                ColorTheme.drawTiledImage(graphics, Config.tileImage, SkinResources.tileLayout[2], SkinResources.tileLayout[3], Config.tileWidth, Config.tileHeight, 16, 20, SkinResources.tileLayout[2], SkinResources.tileLayout[3], SkinResources.tileLayout[4], SkinResources.tileLayout[5]);
            }
            // During a horizontal list change, the old snapshot is drawn at the normal x and the
            // new list one screen width to the left or right, all shifted by scrollOffset. The
            // translation is then undone for later drawing.
            if (browser.scrolling) {
                graphics.translate(browser.scrollOffset, 0);
                if (browser.scrollSnapshot != null) {
                    browser.scrollSnapshot.paint(graphics, SkinResources.listItemData[5], SkinResources.listItemData[6], SkinResources.listItemData[7], SkinResources.listItemData[8], true, browser.player);
                }
                int x;
                if (browser.scrollForward) {
                    x = SkinResources.listItemData[5] - Config.screenWidth;
                } else {
                    x = Config.screenWidth + SkinResources.listItemData[5];
                }
                browser.menuList.paint(graphics, x, SkinResources.listItemData[6], SkinResources.listItemData[7], SkinResources.listItemData[8], true, browser.player);
                graphics.translate(-graphics.getTranslateX(), 0);
                break;
            }
            browser.menuList.paint(graphics, SkinResources.listItemData[5], SkinResources.listItemData[6], SkinResources.listItemData[7], SkinResources.listItemData[8], Config.repaintAll, browser.player);
            break;
        }
          
        case 5: {
            OnlineScreen onlineScreen = Config.onlineScreen;
            graphics.setClip(0, 0, onlineScreen.screenWidth, onlineScreen.screenHeight);
            if (sliding && Config.tileImage != null) {
                ColorTheme.drawTiledImage(graphics, Config.tileImage, SkinResources.tileLayout[2], SkinResources.tileLayout[3], Config.tileWidth, Config.tileHeight, 16, 20, SkinResources.tileLayout[2], SkinResources.tileLayout[3], SkinResources.tileLayout[4], SkinResources.tileLayout[5]);
            }
            if (onlineScreen.scrolling) {
                graphics.translate(onlineScreen.scrollOffset, 0);
                if (onlineScreen.scrollSnapshot != null) {
                    onlineScreen.scrollSnapshot.paint(graphics, SkinResources.listItemData[5], SkinResources.listItemData[6], SkinResources.listItemData[7], SkinResources.listItemData[8], true, null);
                }
                int x;
                if (onlineScreen.scrollForward) {
                    x = SkinResources.listItemData[5] - Config.screenWidth;
                } else {
                    x = Config.screenWidth + SkinResources.listItemData[5];
                }
                onlineScreen.menuList.paint(graphics, x, SkinResources.listItemData[6], SkinResources.listItemData[7], SkinResources.listItemData[8], true, null);
                graphics.translate(-graphics.getTranslateX(), 0);
            } else {
                onlineScreen.menuList.paint(graphics, SkinResources.listItemData[5], SkinResources.listItemData[6], SkinResources.listItemData[7], SkinResources.listItemData[8], Config.repaintAll, null);
            }
            // The online screen's info box is drawn for every state except -2, with text only for
            // -1 (fetching the list) and -3 (fetch failed).
            String message = "";
            int frameX = onlineScreen.screenWidth - SkinResources.infoBg.width >> 1;
            int frameY = onlineScreen.screenHeight - SkinResources.infoBg.height >> 1;
            if (onlineScreen.state == -1) {
                message = "联网获取列表...";
            } else if (onlineScreen.state == -3) {
                message = "获取数据失败!";
            }
            if (onlineScreen.state != -2) {
                AppUtils.drawPixels(SkinResources.infoBg, frameX, frameY, graphics);
                graphics.setColor(0xffffff);
                graphics.setFont(SkinResources.fonts[SkinResources.messageBoxData[0]]);
                graphics.drawString(message, onlineScreen.screenWidth / 2, onlineScreen.screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
            }
            break;
        }

        case 6:
            Config.ringtoneScreen.paint(graphics, sliding);
            break;

        case 7:
            settingsScreen.paint(graphics);
            break;

        case 8:
            helpScreen.paint(graphics);
            break;

        default:
            break;
        }
        drawVolume(graphics);
    }

    /**
     * On becoming visible, forces a full repaint and shows tip 10 for 150 ticks. tipTexts is null
     * until the texts have loaded, hence the check.
     */
    protected final void showNotify() {
        System.out.println("showNotify");
        Config.repaintAll = true;
        if (Config.tipTexts != null)
        {
            AppUtils.startTimedMessage(Config.tipTexts[10], 150);
        }
    }

    /**
     * When hidden during loading stage 1 with signCheck on, library loading is turned off, so
     * stage 4 takes the empty-library path. Nothing happens unless Config.blinkFlag is set.
     */
    protected final void hideNotify() {
        System.out.println("hideNotify");
        if (!Config.blinkFlag)
        {
            return;
        }
        if (Config.signCheck && screen == 1 && splash.step == 1) {
            Config.loadLibrary = false;
        }
    }

    /**
     * Records the key for the tick loop and handles keys that act at once. The checks run in
     * order, and each one can consume the key: a queued dialog, scan-dialog dismissal or cancel,
     * then slides and progress dialogs (which swallow keys), the ring order popup, the volume
     * overlay, global navigation and exit, '*', and finally forwarding to the current screen's key
     * fields.
     */
    protected final void keyPressed(int keyCode) {
        // Canvas-level hold tracking restarts on every press, and volumeTicks is zeroed so the
        // overlay stays visible.
        pressedKey = keyCode;
        heldKey = keyCode;
        holdTicks = 0;
        longPressKey = 0;
        Config.volumeTicks = 0;
        if (Config.dialogQueue.hasItems()) {
            Config.dialogQueue.dispatch(keyCode);
            return;
        }
        // A finished scan is dismissed with -5 or -6, clearing the scan flags and songBase. -7
        // during a scan only requests cancellation.
        if (Config.progressState == 1 && Config.scanFinished && (keyCode == -6 || keyCode == -5)) {
            Config.progressState = 0;
            Config.cancelRequested = false;
            Config.scanFinished = false;
            Config.songBase = 0;
            return;
        }
        if (Config.progressState == 1 && keyCode == -7) {
            Config.cancelRequested = true;
            return;
        }
        if (sliding || Config.progressState != 0) {
            return;
        }
        // With the ring order popup up, a busy popup gets every key except -7, which cancels its
        // input. Otherwise -5 and -6 confirm, -7 closes, and any other key opens the input form on
        // the display.
        if (Config.ringOrderPopup.active) {
            if (Config.ringOrderPopup.busy) {
                if (keyCode == -7) {
                    Config.ringOrderPopup.cancelInput();
                    Config.repaintAll = true;
                    return;
                }
                Config.ringOrderPopup.handleKey(keyCode);
                return;
            }
            if (keyCode == -6 || keyCode == -5) {
                Config.ringOrderPopup.confirm();
                return;
            } else if (keyCode == -7) {
                Config.ringOrderPopup.close();
                return;
            } else {
                Config.ringOrderPopup.showInput(KuGouPlayer.display, this);
                return;
            }
        }
        
        // While the overlay shows, the volume keys adjust in steps of 10. Screens 4 to 6 do not
        // use -2 and -1 for volume, since those keys navigate their lists. Any other key hides the
        // overlay, resyncs the level from a playing player, and carries on being processed.
        if (Config.volumeShown && !Config.mainMenu.active) {
            if (screen == 4 || screen == 5 || screen == 6) {
                if (keyCode == -37 || keyCode == KEY_NUM8) {
                    Config.volumeLevel = Math.max(0, Config.volumeLevel - 10);
                    player.setVolume(Config.volumeLevel);
                    Config.volumeKeyState = 1;
                    return;
                }
                if (keyCode == -36 || keyCode == KEY_NUM2) {
                    Config.volumeLevel = Math.min(100, Config.volumeLevel + 10);
                    player.setVolume(Config.volumeLevel);
                    Config.volumeKeyState = 2;
                    return;
                }
            } else {
                if (keyCode == -2 || keyCode == -37 || keyCode == KEY_NUM8) {
                    Config.volumeLevel = Math.max(0, Config.volumeLevel - 10);
                    player.setVolume(Config.volumeLevel);
                    Config.volumeKeyState = 1;
                    return;
                }
                if (keyCode == -1 || keyCode == -36 || keyCode == KEY_NUM2) {
                    Config.volumeLevel = Math.min(100, Config.volumeLevel + 10);
                    player.setVolume(Config.volumeLevel);
                    Config.volumeKeyState = 2;
                    return;
                }
            }
            if (player.playing) {
                Config.volumeLevel = player.getVolume();
            }
            Config.volumeShown = false;
        }
        
        // Global keys, ignored while a folder browser or playlist popup is open and on the
        // settings and help screens. With the menu open, only -7 acts here: it closes the menu and
        // restores the hidden content.
        if (!Config.folderBrowserOpen && !Config.playlistPopupOpen && screen != 7 && screen != 8) {
            if (Config.mainMenu.active) {
                if (keyCode == -7) {
                    Config.contentHidden = false;
                    Config.backgroundDirty = true;
                    Config.mainMenu.setActive(false);
                    return;
                }
            } else {
                // The first press of a volume key only shows the overlay. Which keys count as
                // volume keys depends on the screen, as above.
                if ((screen == 4 || screen == 5 || screen == 6 ? keyCode == -37 || keyCode == KEY_NUM8 : keyCode == -2 || keyCode == -37 || keyCode == KEY_NUM8)) {
                    if (!Config.volumeShown) {
                        Config.volumeShown = true;
                        return;
                    }
                    Config.volumeLevel = Math.max(0, Config.volumeLevel - 10);
                    player.setVolume(Config.volumeLevel);
                    Config.volumeKeyState = 1;
                    return;
                }
                if ((screen == 4 || screen == 5 || screen == 6 ? keyCode == -36 || keyCode == KEY_NUM2 : keyCode == -1 || keyCode == -36 || keyCode == KEY_NUM2)) {
                    if (!Config.volumeShown) {
                        Config.volumeShown = true;
                        return;
                    }
                    Config.volumeLevel = Math.min(100, Config.volumeLevel + 10);
                    player.setVolume(Config.volumeLevel);
                    Config.volumeKeyState = 2;
                    return;
                }
                if (Config.volumeShown) {
                    if (player.playing) {
                        Config.volumeLevel = player.getVolume();
                    }
                    Config.volumeShown = false;
                }
                // '#' opens the ring order popup for the current song, but only when a list is
                // loaded. 5 toggles playback and, on the player screen, flashes the play button.
                if (keyCode == KEY_POUND) {
                    if (player.currentList != null) {
                        Config.ringOrderPopup.show(player.currentSong, player);
                    }
                } else if (keyCode == KEY_NUM5) {
                    if (screen == 3) {
                        Config.playPressed = true;
                        Config.pressTicks = 0;
                        repaint();
                    }
                    player.togglePlayback();
                    Config.repaintAll = true;
                } else if (keyCode == -3) {
                    switchDirection = 0;
                    switchPending = true;
                } else if (keyCode == -4) {
                    switchDirection = 1;
                    switchPending = true;
                } else if ((screen != 4 || listScreen.mode == 1) && screen != 5
                        && (screen != 6 || Config.ringtoneScreen.getLevel() <= 0 && Config.ringtoneScreen.isIdle())
                        && keyCode == -7) {
                    System.out.println("退出酷狗~");
                    Config.dialogQueue.addFromTable(12);
                    return;
                }
            }
        }
        // '*' calls setCurrent(null), which under MIDP asks for the MIDlet to be moved to the
        // background.
        if (keyCode == KEY_STAR) {
            KuGouPlayer.display.setCurrent(null);
            return;
        }
        // Forwards the key to the current screen. Screens 2 to 5 get the same pressed and held
        // bookkeeping as the canvas; screens 6 to 8 get a method call; the splash ignores keys.
        switch (screen) {
        case 1:
            return;

        case 2: {
            MenuCommandHandler home = homeScreen;
            home.pressedKey = keyCode;
            home.heldKey = keyCode;
            home.holdTicks = 0;
            home.longPressKey = 0;
            return;
        }

        case 3: {
            TreeCommandListener ps = playerScreen;
            ps.pressedKey = keyCode;
            ps.heldKey = keyCode;
            ps.holdTicks = 0;
            ps.longPressKey = 0;
            return;
        }

        case 4: {
            MusicBrowser browser = listScreen;
            browser.pressedKey = keyCode;
            browser.heldKey = keyCode;
            browser.holdTicks = 0;
            browser.longPressKey = 0;
            return;
        }

        case 5: {
            OnlineScreen onlineScreen = Config.onlineScreen;
            onlineScreen.pressedKey = keyCode;
            onlineScreen.heldKey = keyCode;
            onlineScreen.holdTicks = 0;
            onlineScreen.longPressKey = 0;
            return;
        }

        case 6:
            Config.ringtoneScreen.handleKey(keyCode);
            return;

        case 7:
            settingsScreen.pressKey(keyCode);
            return;

        case 8:
            helpScreen.pressKey(keyCode);
            break;

        default:
            break;
        }
    }

    /**
     * Left empty: repeats come from hold counting in the tick loop, not from the platform's repeat
     * events.
     */
    protected final void keyRepeated(int i) {}

    /**
     * A release before the hold threshold becomes releasedKey, meaning a short press. A long press
     * is moved to longReleasedKey for the commit logic, and all hold state is cleared. The same
     * split is applied to the current screen's fields.
     */
    protected final void keyReleased(int keyCode) {
        if (holdTicks < Config.holdTicks) {
            releasedKey = heldKey;
        }
        longReleasedKey = longPressKey;
        longPressKey = 0;
        holdTicks = 0;
        heldKey = 0;
        switch (screen) {
        case 2: {
            MenuCommandHandler home = homeScreen;
            if (home.holdTicks < Config.holdTicks) {
                home.releasedKey = home.heldKey;
            }
            home.longReleasedKey = home.longPressKey;
            home.longPressKey = 0;
            home.holdTicks = 0;
            home.heldKey = 0;
            break;
        }

        case 3: {
            TreeCommandListener ps = playerScreen;
            if (ps.holdTicks < Config.holdTicks) {
                ps.releasedKey = ps.heldKey;
            }
            ps.longReleasedKey = ps.longPressKey;
            ps.longPressKey = 0;
            ps.holdTicks = 0;
            ps.heldKey = 0;
            break;
        }

        case 4: {
            MusicBrowser browser = listScreen;
            if (browser.holdTicks < Config.holdTicks) {
                browser.releasedKey = browser.heldKey;
            }
            browser.longReleasedKey = browser.longPressKey;
            browser.longPressKey = 0;
            browser.holdTicks = 0;
            browser.heldKey = 0;
            break;
        }

        // For the online screen, the long press is cleared without being copied to
        // longReleasedKey.
        case 5: {
            OnlineScreen onlineScreen = Config.onlineScreen;
            if (onlineScreen.holdTicks < Config.holdTicks) {
                onlineScreen.releasedKey = onlineScreen.heldKey;
            }
            onlineScreen.longPressKey = 0;
            onlineScreen.holdTicks = 0;
            onlineScreen.heldKey = 0;
            break;
        }

        case 6:
            Config.ringtoneScreen.onKeyReleased();
            break;

        case 7:
            settingsScreen.releaseKey();
            break;

        case 8:
            helpScreen.releaseKey();
            break;

        default:
            break;
        }
        // Returns the volume arrows to their normal images.
        Config.volumeKeyState = 0;
    }

    /**
     * Touch taps inside the softkey boxes act as left (-6) or right (-7) softkey presses and
     * releases. Taps anywhere else are ignored.
     */
    protected final void pointerPressed(int x,int y) {
        if(AppUtils.isPointInRect(Config.leftSoftkeyRect, x, y)){
            this.keyPressed(-6);
        }else if(AppUtils.isPointInRect(Config.rightSoftkeyRect, x, y)){
            this.keyPressed(-7);
        }
    }
    protected final void pointerReleased(int x,int y) {
        if(AppUtils.isPointInRect(Config.leftSoftkeyRect, x, y)){
            this.keyReleased(-6);
        }else if(AppUtils.isPointInRect(Config.rightSoftkeyRect, x, y)){
            this.keyReleased(-7);
        }
    }


    /**
     * Changes screens only when the id differs. The leave hook for the old screen runs first, then
     * the enter hook for the new one. screen is updated last, so enter hooks still see the old id,
     * and the settings and help screens receive it as where to return. The background is flagged
     * dirty so the next paint rebuilds it.
     */
    public final void setScreen(int id)
    {
        if (id != screen)
        {
            switch (screen)
            {
            case 1:
                splash.releasePhase(splash.phase);
                break;

            case 2:
                Config.mainMenu.setActive(false);
                homeScreen.resetState();
                break;

            case 3:
                playerScreen.onFinish();
                break;

            case 4:
                listScreen.resetState();
                break;

            case 5:
                Config.onlineScreen.reset();
                Config.mainMenu.setActive(false);
                break;

            default:
                break;
            }

            switch (id)
            {
            case 1:
                // The logo lines are read once from the resource and split on '\r', and they are
                // kept across later entries.
                if (SplashScreen.logoLines == null) {
                    SplashScreen.logoLines = SkinResources.splitResourceLines("lang/logo.txt", '\r');
                }
                splash.setPhase(1);
                break;

            // Home and player screens install themselves as the menu listener and load their own
            // menu tree. The player screen also clears its stale key state and uses fixed-style
            // lyrics.
            case 2:
                Config.mainMenu.listener = homeScreen;
                Config.mainMenu.loadTree(Config.homeMenu, SkinResources.popMenuData[0]);
                LyricsPanel.setStyle(Config.lyricsStyle);
                break;

            case 3:
                Config.mainMenu.loadTree(Config.playerMenu, SkinResources.popMenuData[0]);
                Config.mainMenu.listener = playerScreen;
                LyricsPanel.setStyle(LyricsPanel.STYLE_FIXED);
                playerScreen.heldKey = 0;
                playerScreen.releasedKey = 0;
                playerScreen.longPressKey = 0;
                break;

            case 4: {
                // On the first entry (mode 0), the list screen gets its MenuList with marquee,
                // three saved positions, and mode 1. On later entries in a sub-list that matches
                // what is playing, the selection is set to one past the playing index.
                if (MusicBrowser.rootLabels == null) {
                    MusicBrowser.rootLabels = SkinResources.splitResourceLines("lang/list.txt", '\r');
                    System.out.println(MusicBrowser.rootLabels.length);
                }
                MusicBrowser browser = listScreen;
                Config.mainMenu.listener = browser;
                if (browser.mode == 0) {
                    browser.menuList = new MenuList(SkinResources.listItemData[8], SkinResources.listItemData[9], SkinResources.listItemData[10]);
                    browser.menuList.enableMarquee(10, 2);
                    browser.savedPositions = new int[3];
                    browser.setMode(1);
                }
                Config.repaintAll = true;
                if (browser.mode != 1 && MusicBrowser.isCurrentKey(browser.currentKey, browser.mode - 2)) {
                    browser.menuList.setSelectedIndex(browser.player.currentIndex + 1);
                }
                browser.resetState();
                break;
            }

            case 5: {
                OnlineScreen onlineScreen = Config.onlineScreen;
                // The online list is built once. The cache is tried first, and a network fetch
                // starts only if nothing was loaded. Setting onlineVisited makes later left and
                // right switches use screen 5 instead of 4.
                if (onlineScreen.mode == 0) {
                    onlineScreen.menuList = new MenuList(SkinResources.listItemData[8], SkinResources.listItemData[9], SkinResources.listItemData[10]);
                    onlineScreen.menuList.enableMarquee(10, 2);
                    onlineScreen.stack = new int[3];
                    onlineScreen.listLoaded = onlineScreen.loader.loadCache();
                    onlineScreen.setMode(1);
                }
                if (!onlineScreen.listLoaded) {
                    onlineScreen.start(true);
                }
                Config.onlineVisited = true;
                onlineScreen.reset();
                break;
            }

            case 6:
                Config.ringtoneScreen.enter();
                break;

            case 7:
                settingsScreen.enterScreen(screen);
                break;

            case 8:
                helpScreen.openPage(screen);
                break;

            default:
                break;
            }
            // lastScreen is what startup restores, so every switch, including the one out of the
            // splash, is remembered.
            screen = id;
            Config.lastScreen = screen;
            Config.backgroundDirty = true;
        }
    }

    /**
     * Ignored while a slide is already running. The slide starts half a screen off: on a 240-wide
     * screen, slideX = -120 for a leftward slide and +120 for a rightward one. run then moves it
     * until it passes ±width.
     */
    private void startSlide(boolean toLeft) {
        if (!sliding) {
            slideLeft = toLeft;
            slideX = toLeft ? -(width >> 1) : width >> 1;
            slideY = 0;
            sliding = true;
        }
    }
    
    /**
     * Handles keys only for dialogs with one of three basicTexts titles or the literal "关于". The
     * positive command answers to -5 or -6 and the negative to -7; each removes the head dialog,
     * then acts by matching the dialog's text against dialogTexts entries. A full repaint follows
     * any handled key.
     */
    public final void onDialogKey(Dialog dialog, int key) { 
        String title = dialog.title;
        if (title.equals(Config.basicTexts[35]) || title.equals(Config.basicTexts[54]) || title.equals(Config.basicTexts[15]) || title.equals("关于")) {
            if (dialog.positiveCommand != null && (key == -6 || key == -5)) {
                Config.dialogQueue.removeHead();
                // Dialog 8 records the sign-check choice, setting it false on accept and true on
                // decline. Dialog 12 accepted, and dialog 18 accepted, end the tick loop and so
                // quit. Dialog 7 opens the song editor.
                if (dialog.toString().equals(Config.dialogTexts[8][1])) {
                    SettingsStore.setSignCheck(false);
                } else if (dialog.toString().equals(Config.dialogTexts[12][1])) {
                    Config.running = false;
                } else if (dialog.toString().equals(Config.dialogTexts[7][1])) {
                    showSongEditor(player.currentSong);
                } else if (dialog.toString().equals(Config.dialogTexts[11][1])) {
                    // Config.xorKey is compared with Config.scratchBuffer element by element. A
                    // full match moves the splash to its loading phase; any difference ends the
                    // tick loop.
                    boolean matches = true;
                    for (int k = 0; k < Config.xorKey.length; k++) {
                        if (Config.xorKey[k] != Config.scratchBuffer[k]) {
                            matches = false;
                            break;
                        }
                    }

                    if (matches) {
                        splash.setPhase(2);
                    } else {
                        Config.running = false;
                    }
                } else if (dialog.toString().equals(Config.dialogTexts[14][1])) {
                    // Both answers to dialog 14 turn off confirmLinks and save settings before
                    // reporting: a fixed literal on accept, Config.linkUrl on decline. A missing
                    // connection queues dialog 9.
                    Config.confirmLinks = false;
                    SettingsStore.savePlayerSettings();
                    try {
                        WebService.reportAd("ucweb");
                    } catch (ConnectionNotFoundException e) {
                        Config.dialogQueue.addFromTable(9);
                    }
                } else if (dialog.toString().equals(Config.dialogTexts[17][1])) {
                    // Accepting dialog 17 opens updateUrl when it is set and clears both update
                    // flags. Declining clears only the offer, and it ends the loop when the update
                    // is required.
                    try {
                        if (Config.updateUrl != null)
                        {
                            WebService.openPlatformUrl(Config.updateUrl, KuGouPlayer.instance);
                        }
                    } catch (ConnectionNotFoundException e) {
                        Config.dialogQueue.addFromTable(9);
                    }
                    Config.updateOffered = false;
                    Config.updateRequired = false;
                } else if (dialog.toString().equals(Config.dialogTexts[18][1])) {
                    Config.running = false;
                }
            } else if (dialog.negativeCommand != null && key == -7) {
                Config.dialogQueue.removeHead();
                if (dialog.toString().equals(Config.dialogTexts[8][1])) {
                    SettingsStore.setSignCheck(true);
                } else if (dialog.toString().equals(Config.dialogTexts[14][1])) {
                    Config.confirmLinks = false;
                    SettingsStore.savePlayerSettings();
                    try {
                        WebService.reportAd(Config.linkUrl);
                    } catch (ConnectionNotFoundException e) {
                        Config.dialogQueue.addFromTable(9);
                    }
                } else if (dialog.toString().equals(Config.dialogTexts[17][1])) {
                    Config.updateOffered = false;
                    if (Config.updateRequired) {
                        Config.running = false;
                    }
                }
            }
            Config.repaintAll = true;
        }
    }

    /**
     * Draws the title area of the player screen. Three lines [now playing, up next, now playing]
     * scroll vertically, and a line too wide for the area also pans horizontally back and forth.
     * Below that it draws the "index/count EXT" page info. titleReset restarts all scroll state
     * for a new track.
     */
    private void drawTitleScroll(Graphics graphics) {
        if (Config.titleReset) {
            Config.titleReset = false;
            scrollY = 0;
            scrollX = 0;
            scrollReverse = true;
            lineTimer = 0;
            scrollPause = 0;
            lineIndex = 0;
        }
        if (player.currentSong != null) {
            String title = AppUtils.getFileNameWithoutExtension(player.currentSong.fileName);
            MusicPlayer musicPlayer = player;
            int nextIndex = -1;
            // The next track depends on playMode. Mode 1 stops at the last entry; mode 2 wraps to
            // 0; mode 3 asks nextShuffleIndex; mode 4 reads shuffleOrder at the cursor only when
            // the cursor is above 0 and in range; mode 5 repeats the current track. Anything else
            // gives an empty Track.
            switch (Config.playMode) {
            case 1:
                nextIndex = Math.min(musicPlayer.currentList.size() - 1, musicPlayer.currentIndex + 1);
                break;

            case 2:
                nextIndex = (musicPlayer.currentIndex + 1 > musicPlayer.currentList.size() - 1) ? 0 : musicPlayer.currentIndex + 1;
                break;

            case 3:
                nextIndex = musicPlayer.nextShuffleIndex(musicPlayer.currentIndex, 1);
                break;

            case 4:
                if (musicPlayer.shuffleOrder != null && musicPlayer.shuffleCursor > 0 && musicPlayer.shuffleCursor < musicPlayer.shuffleOrder.length) {
                    nextIndex = musicPlayer.shuffleOrder[musicPlayer.shuffleCursor];
                }
                break;

            case 5:
                nextIndex = musicPlayer.currentIndex;
                break;

            default:
                break;
            }
            Track nextTrack = (nextIndex != -1) ? (Track) musicPlayer.currentList.elementAt(nextIndex) : new Track("");
            String nextTitle = AppUtils.getFileNameWithoutExtension(nextTrack.fileName);
            String nowPlaying = new StringBuffer().append(Config.basicTexts[49]).append(title).toString();
            String upNext = new StringBuffer().append(Config.basicTexts[50]).append(nextTitle).toString();
            String lines[] = {
                nowPlaying, upNext, nowPlaying
            };
            Font font = SkinResources.fonts[SkinResources.titleLayout[0]];
            graphics.setFont(font);
            graphics.setColor(SkinResources.titleLayout[1]);
            int left = SkinResources.titleLayout[2];
            int top = SkinResources.titleLayout[3];
            int areaWidth = SkinResources.titleLayout[4];
            int lineHeight = font.getHeight();
            graphics.setClip(left, top + 1, areaWidth, lineHeight - 1);
            // Only the line at lineIndex pans, and only after scrollPause exceeds scrollDelay.
            // Lines that fit are centred instead.
            for (int n = 0; n < 3; n++) {
                int textWidth;
                if ((textWidth = font.stringWidth(lines[n])) > areaWidth) {
                    if (n == lineIndex && scrollPause++ > scrollDelay) {
                        if (scrollReverse) {
                            scrollX -= scrollSpeed;
                            // The pan stops 10 pixels past the right edge of the text: a 200-pixel
                            // title in a 150-pixel area goes to scrollX = -60, pauses, returns to
                            // 0, and flips direction each time.
                            if (-scrollX >= textWidth - areaWidth + 10) {
                                scrollX = -(textWidth - areaWidth + 10);
                                scrollReverse = !scrollReverse;
                                scrollPause = 0;
                            }
                        } else {
                            scrollX += scrollSpeed;
                            if (scrollX >= 0) {
                                scrollX = 0;
                                scrollReverse = !scrollReverse;
                                scrollPause = 0;
                            }
                        }
                    }
                    graphics.drawString(lines[n], left + 2 + scrollX, top + (n - lineIndex) * lineHeight - scrollY, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawString(lines[n], width >> 1, top + ((n - lineIndex) + 1) * lineHeight - scrollY, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }

            if (lineTimer++ >= scrollDelay << 1 && scrollX == 0) {
                scrollReverse = true;
                scrollPause = 0;
                scrollX = 0;
                if (scrollY++ >= lineHeight) {
                    lineTimer = 0;
                    scrollY = 0;
                    lineIndex++;
                }
                if (lineIndex >= 2) {
                    lineIndex = 0;
                }
            }
            String info;
            if (player.currentSong == null) {
                info = "";
            } else {
                // For example, index 4 in a list of 12 with a name ending in ".mp3" gives "5/12
                // MP3", drawn right-aligned.
                String extension = player.currentSong.fileName.substring(player.currentSong.fileName.lastIndexOf('.') + 1).toUpperCase();                 
                info = new StringBuffer().append(player.currentIndex + 1).append("/").append(player.currentList.size()).append(" ").append(extension).toString();
            }
            pageInfo = info;
        }
        if (pageInfo != null) {
            graphics.setClip(0, 0, width, height);
            graphics.setFont(SkinResources.fonts[SkinResources.pageInfoLayout[0]]);
            graphics.setColor(SkinResources.pageInfoLayout[1]);
            graphics.drawString(pageInfo, width - SkinResources.pageInfoLayout[2] - SkinResources.fonts[SkinResources.pageInfoLayout[0]].stringWidth(pageInfo), SkinResources.pageInfoLayout[3], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Builds a MIDP form with one text field of at most 30 characters, OK (type 4) and BACK (type
     * 2) commands, and NewPlaylistListener as the handler. resetState runs before the display
     * switches, so no key state is pending when the canvas returns.
     */
    public final void showInputForm(String title, Track track) {
        form = new Form(title);
        TextField textfield = new TextField(Config.basicTexts[51], Config.basicTexts[52], 30, 0);
        form.addCommand(new Command(Config.basicTexts[17], 4, 0));
        form.addCommand(new Command(Config.basicTexts[53], 2, 0));
        form.setCommandListener(new NewPlaylistListener(this, textfield, track));
        form.append(textfield);
        resetState();
        KuGouPlayer.display.setCurrent(form);
    }

    /**
     * Clears the player and list screens plus every canvas-level key field. It is needed before
     * leaving the canvas because keyReleased may never arrive for a key held at that moment.
     */
    public final void resetState() {
        playerScreen.onFinish();
        listScreen.resetState();
        pressedKey = 0;
        heldKey = 0;
        releasedKey = 0;
        longPressKey = 0;
        holdTicks = 0;
    }

    /**
     * Edits the title and artist for a lyrics search. Each field's capacity is the length of the
     * existing text, but at least 15, so the text always fits. The form then switches to the
     * display with LyricsSearchListener handling it.
     */
    public final void showSongEditor(Track track) {
        String names[] = SongItem.getTitleAndArtist(track, true);
        Form form = new Form(Config.basicTexts[57]);
        String text = names[0];
        int size = Math.max(text.length(), 15);
        TextField titleField = new TextField(Config.basicTexts[58], text, size, 0);
        form.append(titleField);
        text = names[1];
        size = Math.max(text.length(), 15);
        TextField artistField = new TextField(Config.basicTexts[59], text, size, 0);
        form.append(artistField);
        form.addCommand(new Command(Config.basicTexts[17], 4, 0));
        form.addCommand(new Command(Config.basicTexts[53], 2, 0));
        form.setCommandListener(new LyricsSearchListener(this, track, titleField, artistField));
        resetState();
        KuGouPlayer.display.setCurrent(form);
    }

    /**
     * Draws the volume overlay only while it is shown: the background, the blocks, then the down
     * and up arrows. volumeLayout[6] == 0 lays the blocks out left to right; any other value
     * stacks them upward by subtracting n * spacing from y.
     */
    private void drawVolume(Graphics graphics) {
        graphics.setClip(0, 0, width, height);
        if (Config.volumeShown) {
            if (SkinResources.volumeBarBg != null) {
                AppUtils.drawPixels(SkinResources.volumeBarBg, SkinResources.volumeBarBgData[0], SkinResources.volumeBarBgData[1], graphics);
            }
            // The number of filled blocks rounds up: with 10 blocks the step is 10, so volume 35
            // fills 3 + 1 = 4 blocks and volume 0 fills none.
            int step = 100 / SkinResources.volumeLayout[0];
            int filled = Config.volumeLevel / step + (Config.volumeLevel % step != 0 ? 1 : 0);
            int spacing = SkinResources.volumeLayout[1];
            for (int n = 0; n < SkinResources.volumeLayout[0]; n++) {
                if (filled > n) {
                    if (SkinResources.volumeBlocks[1] != null) {
                        if (SkinResources.volumeLayout[6] == 0) {
                            graphics.drawImage(SkinResources.volumeBlocks[1], SkinResources.volumeLayout[4] + n * spacing, SkinResources.volumeLayout[5], Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawImage(SkinResources.volumeBlocks[1], SkinResources.volumeLayout[4], SkinResources.volumeLayout[5] - n * spacing, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else if (SkinResources.volumeBlocks[0] != null) {
                    if (SkinResources.volumeLayout[6] == 0) {
                        graphics.drawImage(SkinResources.volumeBlocks[0], SkinResources.volumeLayout[2] + n * spacing, SkinResources.volumeLayout[3], Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(SkinResources.volumeBlocks[0], SkinResources.volumeLayout[2], SkinResources.volumeLayout[3] - n * spacing, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // volumeKeyState picks the arrow images: 0 gives both normal, 1 highlights the down
            // arrow, 2 the up arrow. Arrows are drawn only when both images exist, and their order
            // swaps in the vertical layout.
            int downIcon = 0;
            int upIcon = 0;
            switch (Config.volumeKeyState) {
            case 0:
                downIcon = 2;
                upIcon = 0;
                break;

            case 1:
                downIcon = 3;
                upIcon = 0;
                break;

            case 2:
                downIcon = 2;
                upIcon = 1;
                break;

            default:
                break;
            }
            if (SkinResources.volumeButtons[downIcon] != null && SkinResources.volumeButtons[upIcon] != null) {
                if (SkinResources.volumeLayout[6] == 0) {
                    graphics.drawImage(SkinResources.volumeButtons[downIcon], SkinResources.volumeIconPos[0], SkinResources.volumeIconPos[1], Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(SkinResources.volumeButtons[upIcon], SkinResources.volumeIconPos[2], SkinResources.volumeIconPos[3], Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(SkinResources.volumeButtons[upIcon], SkinResources.volumeIconPos[0], SkinResources.volumeIconPos[1], Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(SkinResources.volumeButtons[downIcon], SkinResources.volumeIconPos[2], SkinResources.volumeIconPos[3], Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Only the list screen needs this: it refreshes its list and puts the cursor back on the same
     * index.
     */
    public final void restoreSelection() {
        switch (screen)
        {
        case 2:
            return;

        case 3:
            return;

        case 4: {
            int selected = listScreen.menuList.getSelectedIndex();
            listScreen.refresh();
            listScreen.setCursor(selected);
            break;
        }

        default:
            break;
        }
    }

    /**
     * Draws the current content into the buffer and forces a full repaint. paint then shows the
     * frozen snapshot while content is hidden behind the main menu.
     */
    public final void redrawBuffer() {
        Config.repaintAll = true;
        drawContent(bufferGraphics);
    }

    // 加载完毕: 整屏重画
    public final void endUpdate() {
        Config.repaintAll = true;
        Config.backgroundDirty = true;
    }
    
    private KuGouPlayer midlet;
    /**
     * Frames a too-wide title line waits before panning; the vertical line change waits twice this
     * long.
     */
    private int scrollDelay = 20;
    /**
     * Pixels the title pans per frame.
     */
    private int scrollSpeed = 1;
    
    boolean scrollReverse;
    int scrollPause;
    int scrollX;
    int scrollY;
    
    /**
     * Which of the three title lines is current: 0 or 1, since 2 wraps back to 0.
     */
    private int lineIndex;
    int lineTimer;
    
    /**
     * Last page info text ("index/count EXT"). It stays drawn even when no song is current.
     */
    private String pageInfo;
    private int width;
    private int height;
    /**
     * Current screen id, 1 to 8, or 0 before the first setScreen. It is changed only by setScreen.
     */
    private int screen;
    private boolean switchPending;
    /**
     * Direction of a requested switch: 0 for left (-3), 1 for right (-4). The tick loop reads it
     * while switchPending is set.
     */
    private int switchDirection;
    /**
     * Graphics of the paint call in progress, kept only while paint runs.
     */
    private Graphics screenGraphics;
    private Image buffer;
    private Graphics bufferGraphics;
    MusicPlayer player;
    private SplashScreen splash;
    private MenuCommandHandler homeScreen;
    private TreeCommandListener playerScreen;
    MusicBrowser listScreen;
    private SettingsCanvas settingsScreen;
    private HelpScreen helpScreen;
    Form form;
    /**
     * Slide state. slideX is the offset that paint adds to width or subtracts from it; slideLeft
     * picks the direction; slideY is set to 0 by startSlide.
     */
    private boolean sliding;
    private boolean slideLeft;
    private int slideX;
    private int slideY;
    /**
     * Canvas-level key state, written by the key callbacks and consumed by run on the next tick:
     * heldKey while down, pressedKey once per press, releasedKey for a short press, longPressKey
     * while held past Config.holdTicks, and longReleasedKey after a long press ends.
     */
    private int heldKey;
    private int pressedKey;
    private int releasedKey;
    private int longPressKey;
    private int longReleasedKey;
    private int holdTicks;
}
