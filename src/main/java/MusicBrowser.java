/*
 * Drives a key-operated music library on a MIDP canvas: a root list of categories, flat track
 * lists, two-level views that list groups or playlists and then the tracks inside one, and a
 * pop-up command menu loaded into Config.mainMenu. tick() runs once per frame; it consumes the key
 * fields through menu(), then plays any slide animation to its end, and finally times the
 * fast-scroll tip. setMode() and refresh() rebuild menuList through enterMode(), which also picks
 * the pop-up tree and registers this object as the menu listener, so a chosen command comes back
 * through onData(). Row 0 of each non-root list is a back entry, so track indexes are the selected
 * row minus one. savedPositions keeps the selected row of each level so that going back can
 * restore it.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Implements DataCallback so that enterMode can make it Config.mainMenu.listener; onData then
 * receives the pop-up menu's actions.
 */
public final class MusicBrowser implements DataCallback {

    /**
     * True while mode 3 shows the tracks of one group rather than the group names; enterMode(1)
     * clears it.
     */
    private boolean inSongFolder;
    /**
     * True while mode 4 shows the tracks of one playlist rather than the playlist names.
     */
    private boolean inGroupFolder;
    /**
     * True while mode 5 shows the tracks of one group from buildGroupLists rather than the group
     * names.
     */
    private boolean inRingFolder;
    MusicPlayer player;
    /**
     * Current view: 1 is the root list, 2 is all songs, 3 is the buildArtistLists groups, 4 is the
     * playlists, 5 is the buildGroupLists groups and 6 is player.shortSongs; it starts at the Java
     * default of 0 until setMode is first called.
     */
    int mode;
    MenuList menuList;
    /**
     * Copy of menuList that startScroll takes before enterMode rebuilds the list; tick clears it
     * and drops it once the slide has finished.
     */
    MenuList scrollSnapshot;
    /**
     * Key of the list on screen: "allmusic*" or "rings*" for the flat lists, or the key of the
     * opened group or playlist; openItem, getItem and isCurrentKey all read it.
     */
    String currentKey;
    FolderBrowser folderBrowser;
    ListPanel playlistPopup;
    SongEditForm editDialog;
    /**
     * Set by the song-info edit command to whether playback was running when the edited track was
     * the current song.
     */
    boolean pendingRestore = false;
    /**
     * Titles of the root entries; enterMode(1) adds one row per label and has detail text only for
     * indexes 0 to 5, so any further label gets an empty detail.
     */
    static String[] rootLabels;
    /**
     * Stack of selected rows, one per level entered; pushPosition ignores pushes past depth 3 and
     * popPosition restores the rows in reverse order.
     */
    int[] savedPositions;
    int savedDepth;
    /**
     * Key being held; menu() counts holdTicks while it is set and, once the count passes
     * Config.holdTicks, moves it into longPressKey.
     */
    int heldKey;
    /**
     * Key pressed once; menu() handles it on the next tick and then sets it back to 0, so each
     * press acts only once.
     */
    int pressedKey;
    /**
     * When set, and no key is held, menu() spends one tick clearing it instead of running the
     * repeat action.
     */
    int releasedKey;
    /**
     * Key that repeats: menu() performs its move or page action on every tick while this is set
     * and heldKey is 0.
     */
    int longPressKey;
    /**
     * Any nonzero value makes resetHintOnRepeat re-arm the tip shown while a key repeats.
     */
    int longReleasedKey;
    /**
     * Number of ticks heldKey has been held; resetState sets it back to 0.
     */
    int holdTicks;
    int width;
    int height;
    /**
     * While true, tick keeps moving scrollOffset and repainting until the offset reaches plus or
     * minus the list bar width.
     */
    boolean scrolling;
    boolean scrollForward;
    /**
     * Horizontal offset of the slide in pixels; it runs from 0 toward +width when sliding forward,
     * or toward -width otherwise.
     */
    int scrollOffset;
    /**
     * Together with flashCount and flashTicks this times the fast-scroll tip: single up or down
     * steps in a track list raise flashCount, and if six come with no gap long enough for flashing
     * to end, tipTexts[13] is shown.
     */
    private boolean flashing;
    /**
     * Steps counted since the last gap; tick shows the tip once this reaches 6, then sets it back
     * to 0.
     */
    private int flashCount;
    private int flashTicks;
    /**
     * Keeps tipTexts[12] to one showing per repeated hold, until resetHintOnRepeat clears it.
     */
    private boolean hintShown;

    /**
     * Caches the screen size from Config when the object is built; later changes to Config are not
     * seen.
     */
    public MusicBrowser(MusicPlayer player) {
        this.player = player;
        this.width = Config.screenWidth;
        this.height = Config.screenHeight;
    }

    /**
     * Loads into Config.mainMenu the command tree that fits the mode and the selected row.
     * enterMode calls it before it rebuilds the list, so the selection read there still belongs to
     * the old list; menu() calls it again before opening the pop-up so the tree matches the row on
     * screen.
     */
    private void showCommandHint(int mode) {
        DisplayItem item;

        switch (mode) {
            case 1:
                {
                    Config.mainMenu.loadTree(Config.libraryMenu, SkinResources.popMenuData[0]);
                    return;
                }
            default:
                {
                    // Row 0 is the back entry from addBackEntry, so it gets the general tree, or
                    // the all-songs variant in mode 2.
                    if (menuList.getSelectedIndex() == 0) {
                        if (mode == 2) {
                            Config.mainMenu.loadTree(Config.allSongsBackMenu, SkinResources.popMenuData[0]);
                        } else {
                            Config.mainMenu.loadTree(Config.libraryMenu, SkinResources.popMenuData[0]);
                        }
                        return;
                    } else if (mode == 4) {
                        // Inside a playlist every other row is a track, so they all share the
                        // playlist track tree.
                        if (inGroupFolder) {
                            Config.mainMenu.loadTree(Config.playlistSongMenu, SkinResources.popMenuData[0]);
                            return;
                        }

                        item = menuList.getSelectedItem();
                        // The playlist name list ends with a row titled basicTexts[0] (see
                        // enterMode case 4), which gets the general tree instead of the
                        // per-playlist one.
                        if (item.title.equals(Config.basicTexts[0])) {
                            Config.mainMenu.loadTree(Config.libraryMenu, SkinResources.popMenuData[0]);
                            return;
                        }

                        Config.mainMenu.loadTree(Config.playlistMenu, SkinResources.popMenuData[0]);
                        return;
                    } else if (mode == 6) {
                        Config.mainMenu.loadTree(Config.ringsMenu, SkinResources.popMenuData[0]);
                        return;
                    } else if (mode == 2) {
                        Config.mainMenu.loadTree(Config.allSongsMenu, SkinResources.popMenuData[0]);
                        return;
                    } else if ((inSongFolder) || (inGroupFolder) || (inRingFolder)) {
                        Config.mainMenu.loadTree(Config.folderSongMenu, SkinResources.popMenuData[0]);
                        return;
                    } else {
                        Config.mainMenu.loadTree(Config.libraryMenu, SkinResources.popMenuData[0]);
                        return;
                    }
                }
        }
    }

    /**
     * Clears key and flash state before closing the pop-up, so the key that closed it cannot also
     * act on the list.
     */
    public final void exitMenu() {
        resetState();
        Config.mainMenu.setActive(false);
    }

    public final void setCursor(int selectedIndex) {
        this.menuList.setSelectedIndex(selectedIndex);
    }

    /**
     * Order matters: key handling may call startScroll through setMode or refresh, and the slide
     * loop below then animates that change in the same tick, before the flash timer runs.
     */
    public final void tick() {
        resetHintOnRepeat();
        menu();
        // the slide animation runs to its end before the tick returns
        while (scrolling) {
            // Step size uses integer division: with a 240-pixel bar and 8 slide steps, each pass
            // adds 30 and the slide ends after 8 repaints.
            int slideWidth = SkinResources.listBarBg.width;
            if (scrollForward) {
                scrollOffset += slideWidth / Config.slideSteps;
                if (scrollOffset >= slideWidth) {
                    Config.backgroundDirty = true;
                    scrolling = false;
                    // The clamp keeps the end position exact when the step does not divide the
                    // width: 240/7 gives 34, so the eighth pass would reach 272 and is pulled back
                    // to 240.
                    scrollOffset = slideWidth;
                }
            } else {
                scrollOffset -= slideWidth / Config.slideSteps;
                if (scrollOffset <= -slideWidth) {
                    Config.backgroundDirty = true;
                    scrolling = false;
                    scrollOffset = -slideWidth;
                }
            }
            // serviceRepaints makes the canvas paint each step before the loop goes on; otherwise
            // the repaints could merge and only the final frame would be drawn.
            Config.repaintAll = true;
            KuGouPlayer.canvas.repaint();
            KuGouPlayer.canvas.serviceRepaints();
        }
        // The pre-change copy is needed only while sliding, so it is emptied and dropped once the
        // animation is over.
        if (scrollSnapshot != null) {
            scrollSnapshot.clear();
            scrollSnapshot = null;
        }
        // A press sets flashTicks to 0 and this runs in the same tick, making it 1; the count
        // resets when it reaches 5, that is on the fourth quiet tick after the last step.
        if (flashing) {
            flashTicks++;
            if (flashTicks > 4) {
                flashing = false;
                flashCount = 0;
                flashTicks = 0;
            }
        }
        // Six single steps with no long gap between them show tipTexts[13] for 30 units; flashing
        // then starts a new quiet period.
        if (flashCount >= 6) {
            AppUtils.startTimedMessage(Config.tipTexts[13], 30);
            flashing = true;
            flashCount = 0;
            flashTicks = 0;
        }
    }

    /**
     * Plays or pauses the selected track; i is the list type that isCurrentKey and setCurrentList
     * pair with currentKey. The track index is the selected row minus one because of the back row,
     * so row 3 plays index 2.
     */
    private void openItem(String currentKey, int i) {
        Track currentTrack;
        currentTrack = this.player.currentSong;
        // Within the player's current list, picking the song already loaded toggles playback, and
        // any other row plays by index without changing lists.
        if ((isCurrentKey(currentKey, i))) {
            if (((currentTrack != null) && (currentTrack.equals(getItem((menuList.getSelectedIndex() - 1)))))) {
                this.player.togglePlayback();
            } else {
                this.player.playIndex((menuList.getSelectedIndex() - 1));
            }
        } else if (((currentTrack != null) && (currentTrack.equals(getItem((menuList.getSelectedIndex() - 1)))))) {
            if (this.player.playing) {
                this.player.togglePlayback();
            } else {
                this.player.setCurrentList(currentKey, i);
                this.player.playIndex((menuList.getSelectedIndex() - 1));
            }
        } else {
            this.player.setCurrentList(currentKey, i);
            this.player.playIndex((menuList.getSelectedIndex() - 1));
        }
    }

    /**
     * enterMode runs before mode is updated, so inside enterMode this.mode is still the old view
     * and picks the slide direction; calling it with the current mode does nothing.
     */
    public final void setMode(int newMode) {
        if (newMode != this.mode) {
            enterMode(newMode);
            this.mode = newMode;
            Config.repaintAll = true;
        }
    }

    /**
     * Rebuilds the current view in place; it is used after a folder flag has changed, so enterMode
     * sees the same mode and reads the flag to choose the direction.
     */
    public final void refresh() {
        enterMode(this.mode);
    }

    /**
     * Rebuilds menuList for mode, starting a slide where the view changes, and reselects the
     * playing track when the list shown is the player's current list.
     */
    private void enterMode(int mode) {
        int i;
        int listType;

        i = 0;
        listType = 0;
        // Registering the listener on each rebuild sends pop-up choices to this object's onData.
        Config.mainMenu.listener = this;
        showCommandHint(mode);
        // Direction rules: going to the root from modes 2 to 6 slides forward; leaving the root
        // for a category slides backward; moving between categories slides forward. A refresh of
        // modes 3 to 5 slides backward when entering a folder (flag already set) and forward when
        // leaving, while a refresh of modes 2 or 6 does not slide.
        switch (mode) {
            case 1:
                {
                    if (this.mode != 0 && this.mode != 1) {
                        startScroll(true);
                    }
                    break;
                }
            case 2:
                {
                    if(this.mode != 2) {
                        if (this.mode == 1) {
                            startScroll(false);
                        } else {
                            startScroll(true);
                        }
                    }
                    break;
                }
            case 3:
                {
                    if (this.mode != 3) {
                        if (this.mode == 1) {
                            startScroll(false);
                        } else {
                            startScroll(true);
                        }
                        break;
                    }
                    if (inSongFolder) {
                        startScroll(false);
                    } else {
                        startScroll(true);
                    }
                    break;
                }
            case 4:
                {
                    if (this.mode != 4) {
                        if (this.mode == 1) {
                            startScroll(false);
                        } else {
                            startScroll(true);
                        }
                        break;
                    }
                    if (inGroupFolder) {
                        startScroll(false);
                    } else {
                        startScroll(true);
                    }
                    break;
                }
            case 5:
                {
                    if (this.mode != 5) {
                        if (this.mode == 1) {
                            startScroll(false);
                        } else {
                            startScroll(true);
                        }
                        break;
                    }
                    if (inRingFolder) {
                        startScroll(false);
                    } else {
                        startScroll(true);
                    }
                    break;
                }
            case 6:
                {
                    if (this.mode != 6) {
                        if (this.mode == 1) {
                            startScroll(false);
                        } else {
                            startScroll(true);
                        }
                    }
                }
        }
        // Defaults to no row numbers; fillList turns them on for track lists only.
        menuList.showIndex = false;
        switch (mode) {
            case 1:
                {
                    // The root has no open folder, so all three flags are cleared and a later
                    // entry into modes 3 to 5 starts at the name list.
                    inSongFolder = false;
                    inGroupFolder = false;
                    inRingFolder = false;
                    menuList.clear();
                    // i starts at 0 from the initialisation above.
                    for (; i < rootLabels.length; i++) {
                        StringBuffer b = new StringBuffer();
                        switch (i) {
                            case 0:
                                {
                                    b.append(Config.basicTexts[4]).append(Config.songCount).append(Config.basicTexts[5]);
                                    break;
                                }
                            case 1:
                                {
                                    // The size of the group table is the number of groups; the
                                    // table is rebuilt just to get this count.
                                    int artistCount = this.player.buildArtistLists().size();
                                    b.append(Config.basicTexts[4]).append(artistCount).append(Config.basicTexts[6]);
                                    break;
                                }
                            case 2:
                                {
                                    b.append(Config.basicTexts[4]).append(Config.playlistCount).append(Config.basicTexts[7]);
                                    break;
                                }
                            case 3:
                                {
                                    b.append(Config.basicTexts[8]);
                                    break;
                                }
                            case 4:
                                {
                                    b.append(Config.basicTexts[4]).append(Config.shortSongCount).append(Config.basicTexts[5]);
                                    break;
                                }
                            case 5:
                                {
                                    b.append(Config.basicTexts[9]);
                                    break;
                                }
                        }
                        // Root rows carry only a title and a detail line; nothing sets a key.
                        menuList.add(new DisplayItem(rootLabels[i], b.toString(), null, null, null, null, null, null));
                    }
                    break;
                }
            case 2:
                {
                    listType = 0;
                    // Fixed key for the all-songs list; with list type 0 it is what isCurrentKey
                    // and setCurrentList compare.
                    this.currentKey = "allmusic*";
                    fillList(this.player.songs, menuList);
                    addBackEntry();
                    break;
                }
            case 3:
                {
                    listType = 1;
                    Hashtable groups = this.player.buildArtistLists();
                    Vector keys;
                    // Inside a folder the rows are the tracks of the group named by currentKey;
                    // otherwise they are one row per group with its track count.
                    if (inSongFolder) {
                        System.out.println(this.currentKey);
                        keys = (Vector) groups.get(this.currentKey);
                        fillList(keys, menuList);
                    } else {
                        menuList.clear();
                        keys = AppUtils.keysToVector(groups);
                        int hasUnknown = 0;
                        int unknownCount = 0;
                        int count = keys.size();
                        for (; i < count; i++) {
                            String name = (String) keys.elementAt(i);
                            int childCount = ((Vector) groups.get(name)).size();
                            // The unknown group's count is held back here and added after the
                            // loop.
                            if (name.equals(Config.unknownArtist)) {
                                hasUnknown = 1;
                                unknownCount = childCount;
                            } else {
                                menuList.add(new DisplayItem(name, new StringBuffer().append(Config.basicTexts[4]).append(":").append(childCount).append(Config.basicTexts[5]).toString(), null, null, null, null, null, null));
                            }
                        }
                        // this group is always listed last
                        if (hasUnknown != 0) {
                            menuList.add(new DisplayItem(Config.unknownArtist, new StringBuffer().append(Config.basicTexts[4]).append(":").append(unknownCount).append(Config.basicTexts[5]).toString(), null, null, null, null, null, null));
                        }
                    }
                    // Inserting the back row at 0 shifts every row down by one, which is why
                    // getItem and openItem subtract 1 from the selected row.
                    addBackEntry();
                    // Inside a folder keys is the track vector stored in the group table, so it is
                    // left alone; only the name vector from keysToVector is emptied.
                    if (!inSongFolder) {
                        keys.removeAllElements();
                    }
                    break;
                }
            case 4:
                {
                    listType = 2;
                    Hashtable groups = this.player.playlists;
                    Vector keys;
                    if (inGroupFolder) {
                        keys = (Vector) groups.get(this.currentKey);
                        fillList(keys, menuList);
                    } else {
                        menuList.clear();
                        keys = AppUtils.keysToVector(groups);
                        int count = keys.size();
                        // i is reset here, while cases 1 and 3 rely on its initial 0.
                        for (i = 0; i < count; i++) {
                            String name = (String) keys.elementAt(i);
                            int childCount = ((Vector) groups.get(name)).size();
                            menuList.add(new DisplayItem(name, new StringBuffer().append(Config.basicTexts[4]).append(":").append(childCount).append(Config.basicTexts[5]).toString(), null, null, null, null, null, null));
                        }
                        // A last row titled basicTexts[0] follows the playlist names; menu() opens
                        // the new-playlist form for the last row, and showCommandHint matches this
                        // title.
                        menuList.add(new DisplayItem(Config.basicTexts[0], null, null, null, null, null, null, null));
                    }
                    addBackEntry();
                    if (!inGroupFolder) {
                        keys.removeAllElements();
                    }
                    break;
                }
            case 5:
                {
                    listType = 3;
                    // Unlike the playlists, which come straight from player.playlists, this table
                    // is rebuilt on each entry, so counts follow the current song list.
                    Hashtable groups = this.player.buildGroupLists();
                    Vector keys;
                    if (inRingFolder) {
                        keys = (Vector) groups.get(this.currentKey);
                        fillList(keys, menuList);
                    } else {
                        menuList.clear();
                        keys = AppUtils.keysToVector(groups);
                        i = 0;
                        int count = keys.size();
                        for (; i < count; i++) {
                            String name = (String) keys.elementAt(i);
                            System.out.println(name);
                            int childCount = ((Vector) groups.get(name)).size();
                            menuList.add(new DisplayItem(name, new StringBuffer().append(Config.basicTexts[4]).append(":").append(childCount).append(Config.basicTexts[5]).toString(), null, null, null, null, null, null));
                        }
                    }
                    addBackEntry();
                    if (!inRingFolder) {
                        keys.removeAllElements();
                    }
                    break;
                }
            case 6:
                {
                    listType = 4;
                    // Fixed key for the short-song list, paired with list type 4.
                    this.currentKey = "rings*";
                    fillList(this.player.shortSongs, menuList);
                    addBackEntry();
                }
        }

        // Adds 1 for the back row; Math.max keeps the back row from being chosen, so a
        // currentIndex of -1 gives row 1 and 4 gives row 5. The root is skipped because it has no
        // back row.
        if ((mode != 1) && (isCurrentKey(this.currentKey, listType))) {
            menuList.setSelectedIndex(Math.max(1, this.player.currentIndex + 1));
        }
        // Asks the VM to collect the items that clear() dropped during the rebuild.
        System.gc();
    }

    /**
     * Fills menuList with one row per track: fileName as the title, then the formatted duration, a
     * space and the upper-cased extension as the detail (such as a duration followed by " MP3"),
     * then path as the third field.
     */
    private static void fillList(Vector tracks, MenuList menuList) {
        menuList.clear();
        // A null vector, such as a group key that is missing from the table, gives an empty list;
        // enterMode still adds the back row.
        if (tracks != null) {
            int count = tracks.size();
            for (int i = 0; i < count; i++) {
                Track track = (Track) tracks.elementAt(i);
                String title = track.fileName;
                String artist = track.path;
                String fileName = track.extension.toUpperCase();
                StringBuffer sb = new StringBuffer();
                sb.append(AppUtils.formatTime(track.duration, 1));
                sb.append(' ');
                sb.append(fileName);
                menuList.add(new DisplayItem(title, sb.toString(), artist, null, null, null, null, null));
            }
        }
        menuList.showIndex = true;
    }

    /**
     * Handles an action from the pop-up menu: "backto root" does nothing beyond resetting keys,
     * "toggle mark" flips the item, and "into" dispatches on the item index. Most branches close
     * the menu first.
     */
    public final void onData(String action, ItemHolder itemHolder) {
        String path;
        Track trackInfo;
        Track newTrack;
        MainCanvas canvas;
        String primaryItem;
        String itemName;
        String baseName;
        int maxSize;

        int number;
        // Clears pending keys so the key that confirmed the menu choice is not replayed on the
        // list.
        resetState();
        if (!action.equals("backto root")) {
            if (action.equals("toggle mark")) {
                FontRenderer.toggleItem(itemHolder);
            } else if (action.equals("into")) {
                // After the switch, the same index is passed to FontRenderer.handleAction,
                // including for the indexes handled here.
                number = itemHolder.index;
                switch (number) {
                    case 7:
                        {
                            trackInfo = getItem((menuList.getSelectedIndex() - 1));
                            SongItem.resolveInfo(trackInfo);
                            // The loaded song is fetched with the player's own duration and flag
                            // 1; any other track uses its stored duration and flag 2.
                            if ((this.player.currentSong == trackInfo)) {
                                Config.lyricsPanel.fetchLyrics(trackInfo, this.player.getDuration(), Config.lyricsSource, 1);
                            } else {
                                Config.lyricsPanel.fetchLyrics(trackInfo, trackInfo.duration, Config.lyricsSource, 2);
                            }
                            break;
                        }
                    // Rescan: stops playback, lyrics and singer image, returns to the root and
                    // scans on a new thread; progressState 1 is set before the thread starts.
                    case 11:
                        {
                            Config.mainMenu.setActive(false);
                            this.player.stopPlayer();
                            Config.lyricsPanel.release();
                            Config.singerImageLoader.stop();
                            Config.lyricsPanel.setDisplaying(false);
                            Config.singerImageLoader.reset(true);
                            Config.progressState = 1;
                            setMode(1);
                            new Thread(new RescanTask(this)).start();
                            break;
                        }
                    case 15:
                        {
                            resetState();
                            Config.mainMenu.setActive(false);
                            canvas = KuGouPlayer.canvas;
                            primaryItem = Config.basicTexts[11];
                            // The selected row's key names the playlist; the form is preset with
                            // that name minus its extension.
                            itemName = this.menuList.getSelectedItem().key;
                            canvas.form = new Form(primaryItem);
                            baseName = AppUtils.getFileNameWithoutExtension(itemName);
                            // A MIDP TextField rejects initial text longer than its maximum size,
                            // so the limit is 30 or the name's length if longer: 42 characters
                            // give 42, 12 give 30.
                            maxSize = baseName != null && baseName.length() >= 30 ? baseName.length() : 30;
                            TextField field = new TextField(Config.basicTexts[51], baseName, maxSize, TextField.ANY);
                            canvas.form.addCommand(new Command(Config.basicTexts[17], Command.OK, 0));
                            canvas.form.addCommand(new Command(Config.basicTexts[53], Command.BACK, 0));
                            canvas.form.setCommandListener(new RenamePlaylistListener(canvas, field, baseName, itemName));
                            canvas.form.append(field);
                            canvas.resetState();
                            KuGouPlayer.display.setCurrent(canvas.form);
                            break;
                        }
                    // Deletes the selected playlist on its own thread, with progressState 4 set
                    // first.
                    case 16:
                        {
                            Config.mainMenu.setActive(false);
                            itemName = this.menuList.getSelectedItem().key;
                            Config.progressState = 4;
                            new Thread(new DeletePlaylistTask(this, itemName)).start();
                            break;
                        }
                    // Edits song info through a fresh Track built from the path, so the list's
                    // Track changes only through the save listener, which holds both objects.
                    case 22:
                        {
                            Config.mainMenu.setActive(false);
                            trackInfo = getItem((menuList.getSelectedIndex() - 1));
                            newTrack = new Track(trackInfo.path);
                            newTrack.duration = trackInfo.duration;
                            this.pendingRestore = false;
                            // If the edited file is the loaded song (platformType other than 1),
                            // the playing state is saved in pendingRestore and the position is
                            // reset before the info is loaded.
                            if ((this.player.currentSong) != null && (newTrack.equals(this.player.currentSong)) && Config.platformType != 1) {
                                pendingRestore = this.player.playing;
                                this.player.resetPosition();
                            }
                            SongItem.loadSongInfo(newTrack, true, false, true, false);
                            // Copies the loaded title and artist into the list's Track right away,
                            // marking its info as resolved.
                            trackInfo.infoResolved = true;
                            trackInfo.displayTitle = newTrack.title;
                            trackInfo.displayArtist = newTrack.artist;
                            this.editDialog = new SongEditForm("- 修改歌曲信息 -", new SaveCommandListener(this, newTrack, trackInfo));
                            this.editDialog.fillFields(newTrack);
                            this.editDialog.show(KuGouPlayer.display);
                            break;
                        }
                    // Opens the folder browser; closing it or choosing a folder is handled by
                    // menu() while Config.folderBrowserOpen is set.
                    case 28:
                        {
                            Config.mainMenu.setActive(false);
                            Config.folderBrowserOpen = true;
                            Config.repaintAll = true;
                            this.folderBrowser = new FolderBrowser(Config.basicTexts[3]);
                            AppUtils.startTimedMessage(Config.tipTexts[13], 50);
                            break;
                        }
                    // Builds the add-to-playlist pop-up from the playlist names in Hashtable
                    // enumeration order, which has no defined sequence.
                    case 33:
                        {
                            Config.mainMenu.setActive(false);
                            this.playlistPopup = new ListPanel(Config.basicTexts[13], 3);
                            Enumeration categoryKeys = this.player.playlists.keys();
                            while ((categoryKeys.hasMoreElements())) {
                                path = (String) categoryKeys.nextElement();
                                this.playlistPopup.addItem(path, null);
                            }
                            // The extra last entry makes menu() open the new-playlist form rather
                            // than add to a named playlist.
                            this.playlistPopup.addItem(Config.basicTexts[14], null);
                            this.playlistPopup.hasScrollbar = true;
                            Config.playlistPopupOpen = true;
                            Config.repaintAll = true;
                            break;
                        }
                    case 34:
                        {
                            resetState();
                            Config.mainMenu.setActive(false);
                            KuGouPlayer.canvas.showInputForm(Config.basicTexts[1], null);
                            break;
                        }
                    // Sorts in memory and refreshes the list at once, while saving the new order
                    // runs on a separate thread.
                    case 38:
                        {
                            Config.mainMenu.setActive(false);
                            this.player.sortByArtist();
                            Config.progressState = 3;
                            new Thread(new SaveArtistOrderTask(this)).start();
                            refresh();
                            break;
                        }
                    case 39:
                        {
                            Config.mainMenu.setActive(false);
                            this.player.sortByTitle();
                            Config.progressState = 3;
                            new Thread(new SaveTitleOrderTask(this)).start();
                            refresh();
                            break;
                        }
                    // Renaming a song is refused with dialog 6 when Config.chineseNamesSupported
                    // is false.
                    case 40:
                        {
                            if (!Config.chineseNamesSupported) {
                                Config.dialogQueue.addFromTable(6);
                                break;
                            }
                            trackInfo = getItem((menuList.getSelectedIndex() - 1));
                            resetState();
                            canvas = KuGouPlayer.canvas;
                            primaryItem = Config.basicTexts[10];
                            // getItem returns null in the root view, in which case no form is
                            // shown.
                            if (trackInfo != null) {
                                canvas.form = new Form(primaryItem);
                                // Same size rule as the playlist rename: at least 30 characters,
                                // or the current file name's length if longer.
                                maxSize = (trackInfo.fileName != null && trackInfo.fileName.length() >= 30) ? trackInfo.fileName.length() : 30;
                                TextField field = new TextField(Config.basicTexts[51], trackInfo.fileName, maxSize, TextField.ANY);
                                canvas.form.addCommand(new Command(Config.basicTexts[17], Command.OK, 0));
                                canvas.form.addCommand(new Command(Config.basicTexts[53], Command.BACK, 0));
                                canvas.form.setCommandListener(new RenameSongListener(canvas, field, trackInfo));
                                canvas.form.append(field);
                                canvas.resetState();
                                KuGouPlayer.display.setCurrent(canvas.form);
                            }
                            break;
                        }
                    case 45:
                        {
                            Config.mainMenu.setActive(false);
                            Config.folderBrowserOpen = true;
                            Config.repaintAll = true;
                            this.folderBrowser = new FolderBrowser(Config.basicTexts[20]);
                            AppUtils.startTimedMessage(Config.tipTexts[13], 50);
                            break;
                        }
                    case 47:
                        {
                            Config.mainMenu.setActive(false);
                            // The title is read before the row is removed, so the dialog can still
                            // name the track.
                            primaryItem = this.menuList.getSelectedItem().title;
                            // The track is looked up in the open playlist by row minus one, then
                            // removed from the playlist and from the on-screen list.
                            trackInfo = (Track) this.player.getPlaylist(this.currentKey).elementAt(this.menuList.getSelectedIndex() - 1);
                            this.player.removeFromPlaylist(trackInfo, this.currentKey);
                            this.menuList.removeItem(this.menuList.getSelectedIndex());
                            Config.dialogQueue.add(new Dialog(Config.basicTexts[15], new StringBuffer().append(primaryItem).append("\n").append(Config.basicTexts[16]).append(AppUtils.getFileNameWithoutExtension(this.currentKey)).toString(), Config.basicTexts[17], null, SkinResources.messageBoxData[0]));
                            break;
                        }
                    // Removes the selected track from the library; when it is the loaded song, its
                    // lyrics and singer image are released first.
                    case 48:
                        {
                            trackInfo = getItem((menuList.getSelectedIndex() - 1));
                            Config.mainMenu.setActive(false);
                            if ((this.player.currentSong) == trackInfo) {
                                Config.lyricsPanel.release();
                                Config.singerImageLoader.stop();
                                Config.lyricsPanel.setDisplaying(false);
                                Config.singerImageLoader.reset(true);
                            }
                            if ((this.currentKey) == "rings*") {
                                this.player.removeShortSong(trackInfo);
                                this.menuList.removeItem(this.menuList.getSelectedIndex());
                            } else {
                                this.player.removeSong(trackInfo);
                                this.menuList.removeItem(this.menuList.getSelectedIndex());
                                // Group tables are rebuilt after a removal so group views and
                                // counts stay in line with the song list.
                                if ((this.mode) == 3) {
                                    this.player.buildArtistLists();
                                } else if ((this.mode) == 5) {
                                    this.player.buildGroupLists();
                                }
                            }
                            // At most the back row left means the folder is empty, so the view
                            // returns to its group name list.
                            if ((this.menuList.items.size()) <= 1) {
                                if ((this.mode) == 3) {
                                    inSongFolder = false;
                                } else if ((this.mode) == 5) {
                                    inRingFolder = false;
                                }
                                refresh();
                            }
                            Config.backgroundDirty = true;
                            Config.dialogQueue.add(new Dialog(Config.basicTexts[15], new StringBuffer().append(trackInfo.fileName).append("\n").append(Config.basicTexts[19]).toString(), Config.basicTexts[17], null, SkinResources.messageBoxData[0]));
                            break;
                        }
                    // Opens the order pop-up for the selected track with the player.
                    case 55:
                        {
                            Config.mainMenu.setActive(false);
                            trackInfo = getItem((menuList.getSelectedIndex() - 1));
                            Config.ringOrderPopup.show(trackInfo, this.player);
                            break;
                        }
                }
                // Every "into" index reaches this call, whether or not a case above handled it.
                FontRenderer.handleAction(number, this.player);
            }
        }
    }

    /**
     * Maps a track index (selected row minus one) to the Track in the list shown for the current
     * mode; the root view gives null.
     */
    private Track getItem(int index) {
        switch (this.mode) {
            case 2:
                return (Track) this.player.songs.elementAt(index);
            case 3:
                {
                    Vector items;
                    // Mode 3 reads the player's stored artistLists rather than rebuilding them, so
                    // it sees the table built by the last buildArtistLists call.
                    items = this.player.artistLists != null ? (Vector) this.player.artistLists.get(this.currentKey) : new Vector(0);
                    return (Track) items.elementAt(index);
                }
            case 4:
                return (Track) this.player.getPlaylist(this.currentKey).elementAt(index);
            case 5:
                return (Track) this.player.getGroupSongs(this.currentKey).elementAt(index);
            case 6:
                return (Track) this.player.shortSongs.elementAt(index);
        }
        return null;
    }

    /**
     * False when the list is empty or the selected row has the back entry's title, basicTexts[18].
     */
    private boolean hasRealItem() {
        return (this.menuList.items.size()) > 0 && !(this.menuList.getSelectedItem().title.equals(Config.basicTexts[18]));
    }

    /**
     * Puts the back row at index 0 and selects row 1, the first real entry; enterMode may then
     * move the selection to the playing track.
     */
    private void addBackEntry() {
        ImageTextItem backIcon = new ImageTextItem(SkinResources.iconBackList);
        this.menuList.insert(new DisplayItem(Config.basicTexts[18], null, null, null, null, null, backIcon, null), 0);
        this.menuList.setSelectedIndex(1);
    }

    /**
     * Saves the row chosen before going one level deeper; a push past depth 3 is dropped.
     */
    private void pushPosition(int position) {
        if (this.savedDepth < 3) {
            this.savedPositions[this.savedDepth++] = position;
        }
    }

    /**
     * Must run after setMode or refresh, because those rebuild the list and reset the selection.
     * For example, row 2 is pushed at the root and the playlists open; going back rebuilds the
     * root, and this selects row 2 again.
     */
    private void popPosition() {
        if (this.savedDepth > 0) {
            this.menuList.setSelectedIndex(this.savedPositions[--this.savedDepth]);
            // The used slot is cleared so a later pop cannot bring back a stale row.
            this.savedPositions[this.savedDepth] = 0;
            System.out.println(this.menuList.getSelectedIndex());
        } else {
            this.savedDepth = 0;
        }
    }

    /**
     * True when key and list type are those Config records for the player's current list.
     */
    static boolean isCurrentKey(String key, int mode) {
        return Config.listName.equals(key) && Config.listType == mode;
    }

    /**
     * Clears the key and flash state but leaves hintShown and longReleasedKey alone.
     */
    void resetState() {
        this.holdTicks = 0;
        this.longPressKey = 0;
        this.releasedKey = 0;
        this.pressedKey = 0;
        this.heldKey = 0;
        this.flashing = false;
        this.flashCount = 0;
        this.flashTicks = 0;
    }

    /**
     * Starts a slide from offset 0 that tick will run; the old list is copied first except on
     * platformType 2.
     */
    private void startScroll(boolean forward) {
        Config.backgroundDirty = true;
        if ((Config.platformType) != 2) {
            scrollSnapshot = new MenuList(this.menuList);
        }
        this.scrollOffset = 0;
        this.scrolling = true;
        this.scrollForward = forward;
    }

    /**
     * A nonzero longReleasedKey re-arms the repeat tip and is consumed here, at the start of each
     * tick.
     */
    private void resetHintOnRepeat() {
        if (this.longReleasedKey != 0) {
            this.hintShown = false;
            this.longReleasedKey = 0;
        }
    }

    /**
     * Handles one pressed key, routing it to the open playlist pop-up, the folder browser, the
     * pop-up menu or the current view, in that order; it then runs the hold timer and repeats
     * longPressKey.
     */
    private void menu() {
        int keyCode;
        String path;
        ItemHolder itemHolder;
        MenuGroup group;
        // A pressedKey of 0 means no press, so only the hold and repeat part below runs.
        switch (this.pressedKey) {
            case 0:
                break;
            default:
                keyCode = this.pressedKey;
                // With the playlist pop-up open, keys -1 and -2 move its selection, -7 closes it,
                // and -5 or -6 confirm the choice for the track selected in the list.
                if (Config.playlistPopupOpen) {
                    if (keyCode == -1) {
                        this.playlistPopup.selectPrevious();
                    } else if (keyCode == -2) {
                        this.playlistPopup.selectNext();
                    } else if (keyCode == -7) {
                        this.playlistPopup = null;
                        Config.playlistPopupOpen = false;
                        Config.repaintAll = true;
                    } else if (keyCode == -6 || keyCode == -5) {
                        Config.playlistPopupOpen = false;
                        Config.repaintAll = true;
                        // The last pop-up entry is the extra one added in onData case 33, so it
                        // opens the new-playlist form for the selected track; any other entry adds
                        // the track to that playlist and saves it on a thread.
                        if (this.playlistPopup.selected == this.playlistPopup.count - 1) {
                            resetState();
                            KuGouPlayer.canvas.showInputForm(Config.basicTexts[1], getItem(this.menuList.getSelectedIndex() - 1));
                        } else {
                            path = this.playlistPopup.getItem(this.playlistPopup.selected);
                            this.player.addToPlaylist(getItem(this.menuList.getSelectedIndex() - 1), path);
                            Config.progressState = 3;
                            new Thread(new SavePlaylistTask(this, path)).start();
                        }
                    }
                } else if (Config.folderBrowserOpen) {
                    if (keyCode == -1) {
                        this.folderBrowser.menu.selectPrevious();
                    } else if (keyCode == -2) {
                        this.folderBrowser.menu.selectNext();
                    } else if (keyCode == -4) {
                        this.folderBrowser.forward();
                    } else if (keyCode == -3) {
                        if (!(this.folderBrowser.back())) {
                            this.folderBrowser = null;
                            Config.folderBrowserOpen = false;
                            Config.repaintAll = true;
                        }
                    } else if (keyCode == -5) {
                        Config.folderBrowserOpen = false;
                        Config.repaintAll = true;
                        // The chosen folder is null when the browser has no entries; the view
                        // returns to the root before the scan thread starts.
                        Config.scanFolder = this.folderBrowser.entries == null ? null : this.folderBrowser.menu.getItem(this.folderBrowser.menu.selected);
                        Config.progressState = 1;
                        setMode(1);
                        new Thread(new FolderScanTask(this)).start();
                    } else if (keyCode == -6) {
                        this.folderBrowser.reset();
                    } else if (keyCode == -7) {
                        this.folderBrowser = null;
                        Config.folderBrowserOpen = false;
                        Config.repaintAll = true;
                    }
                } else {
                    // Keys -1 and -2 move the pop-up menu when it is open, otherwise the list; in
                    // track lists each step also counts toward the fast-scroll tip.
                    if (keyCode == -1) {
                        if ((Config.mainMenu.active)) {
                            Config.mainMenu.moveUp();
                        } else {
                            if (this.mode == 2 || (inSongFolder)
                                    || (inGroupFolder) || (inRingFolder)) {
                                flashCount++;
                                flashing = true;
                                flashTicks = 0;
                            }
                            this.menuList.movePrevious();
                        }
                    } else if (keyCode == -2) {
                        if ((Config.mainMenu.active)) {
                            Config.mainMenu.moveDown();
                        } else {
                            if (this.mode == 2 || (inSongFolder)
                                    || (inGroupFolder) || (inRingFolder)) {
                                flashCount++;
                                flashing = true;
                                flashTicks = 0;
                            }
                            this.menuList.moveNext();
                        }
                    } else if (keyCode == Canvas.KEY_NUM1) {
                        // key 1: page up
                        if (!(Config.mainMenu.active)) {
                            if (this.mode == 2 || (inSongFolder)
                                    || (inGroupFolder) || (inRingFolder)) {
                                // Page up: halfPage is half the visible rows, rounded down. With 7
                                // visible, 50 rows and row 20 selected, row max(3, 13) = 13 is
                                // chosen; a selection at or above row 3 does nothing.
                                int halfPage = this.menuList.visibleCount >> 1;
                                keyCode = this.menuList.getSelectedIndex();
                                if (keyCode > halfPage) {
                                    // A selection in the last half page is treated as row size -
                                    // halfPage - 1; for example 48 becomes 46, so the jump lands
                                    // on 39.
                                    if (keyCode >= this.menuList.items.size() - halfPage) {
                                        keyCode = this.menuList.items.size() - halfPage - 1;
                                    }
                                    this.menuList.setSelectedIndex(Math.max(halfPage, keyCode - this.menuList.visibleCount));
                                    flashing = true;
                                    flashTicks = 0;
                                }
                            }
                        }
                    } else if (keyCode == Canvas.KEY_NUM3) {
                        // key 3: page down
                        if (!(Config.mainMenu.active)) {
                            if (this.mode == 2 || (inSongFolder)
                                    || (inGroupFolder) || (inRingFolder)) {
                                // Page down: with 7 visible and 50 rows, row 20 goes to min(46,
                                // 27) = 27; a selection below 3 counts as 3, giving 10; rows from
                                // 46 on do nothing.
                                int halfPage = this.menuList.visibleCount >> 1;
                                keyCode = this.menuList.getSelectedIndex();
                                if (keyCode < this.menuList.items.size() - halfPage - 1) {
                                    if (keyCode < halfPage) {
                                        keyCode = halfPage;
                                    }
                                    this.menuList.setSelectedIndex(Math.min(this.menuList.items.size() - halfPage - 1, keyCode + this.menuList.visibleCount));
                                    flashing = true;
                                    flashTicks = 0;
                                }
                            }
                        }
                    } else {
                        // With the pop-up closed, -6 loads the tree for the current selection,
                        // redraws the buffer and opens the menu.
                        if (keyCode == -6 && !(Config.mainMenu.active)) {
                            showCommandHint(this.mode);
                            KuGouPlayer.canvas.redrawBuffer();
                            Config.popupShown = true;
                            Config.mainMenu.setActive(true);
                        } else if ((Config.mainMenu.active) != false) {
                            if (keyCode == -5 || keyCode == -6) {
                                itemHolder = Config.mainMenu.getCurrentItem();
                                // When enter() returns false, a toggleable item has its mark
                                // flipped instead.
                                if(!Config.mainMenu.enter()) {
                                    if(itemHolder.toggleable){
                                        Config.mainMenu.toggleMark();
                                    }
                                }
                            } else if (keyCode == -4 && (group = (itemHolder = Config.mainMenu.getCurrentItem()).submenu).items.size() > 0) {
                                Config.mainMenu.enter();
                            } else if (keyCode == -3) {
                                Config.mainMenu.back();
                            }
                        } else {
                            // Each view handles select (-5) and back (-7) by itself; in views 2 to
                            // 6, selecting the back row acts like -7.
                            switch (this.mode) {
                                case 1:
                                    if (keyCode == -5) {
                                        // The root row is saved before the switch; row 5 opens the
                                        // online screen without a mode change.
                                        pushPosition(this.menuList.getSelectedIndex());
                                        switch (this.menuList.getSelectedIndex()) {
                                            case 0:
                                                setMode(2);
                                                break;
                                            case 1:
                                                setMode(3);
                                                break;
                                            case 2:
                                                setMode(4);
                                                break;
                                            case 3:
                                                setMode(5);
                                                break;
                                            case 4:
                                                setMode(6);
                                                break;
                                            case 5:
                                                FontRenderer.showOnlineScreen();
                                                break;
                                        }
                                    }
                                    break;
                                case 2:
                                    // In the all-songs list a real row plays with list type 0, and
                                    // the back row or -7 returns to the root and restores its row.
                                    if (keyCode != -7) {
                                        if (keyCode == -5) {
                                            if ((hasRealItem())) {
                                                openItem(this.currentKey, 0);
                                            } else {
                                                setMode(1);
                                                this.popPosition();
                                            }
                                        }
                                    } else {
                                        setMode(1);
                                        this.popPosition();
                                    }
                                    break;
                                case 3:
                                case 5:
                                    // On a group name list, selecting a real row sets the folder
                                    // flag, stores the group key, saves the row and refreshes; the
                                    // flag must be set before refresh so enterMode builds the
                                    // track list and slides backward.
                                    if (!inSongFolder && !inRingFolder) {
                                        if (keyCode == -5) {
                                            if ((hasRealItem())) {
                                                if (this.mode == 3) {
                                                    inSongFolder = true;
                                                } else {
                                                    inRingFolder = true;
                                                }
                                                this.currentKey = this.menuList.getSelectedItem().key;
                                                this.pushPosition(this.menuList.getSelectedIndex());
                                                this.refresh();
                                            } else {
                                                setMode(1);
                                                this.popPosition();
                                            }
                                        } else if (keyCode == -7) {
                                            setMode(1);
                                            this.popPosition();
                                        }
                                    } else if (keyCode == -7) {
                                        if (this.mode == 3) {
                                            inSongFolder = false;
                                        } else {
                                            inRingFolder = false;
                                        }
                                        this.refresh();
                                        this.popPosition();
                                    } else if (keyCode == -5) {
                                        if (this.hasRealItem()) {
                                            // List type 1 for mode 3 and 3 for mode 5, matching
                                            // the listType enterMode uses for the same lists.
                                            this.openItem(this.currentKey, this.mode == 3 ? 1 : 3);
                                        } else {
                                            if (this.mode == 3) {
                                                inSongFolder = false;
                                            } else {
                                                inRingFolder = false;
                                            }
                                            this.refresh();
                                            this.popPosition();
                                        }
                                    }
                                    break;
                                case 4:
                                    // Inside a playlist the keys work like a group folder; on the
                                    // name list the last row opens the new-playlist form.
                                    if ((this.inGroupFolder) != false) {
                                        if (keyCode == -7) {
                                            inGroupFolder = false;
                                            this.refresh();
                                            this.popPosition();
                                        } else if (keyCode == -5) {
                                            if ((hasRealItem())) {
                                                openItem(this.currentKey, 2);
                                            } else {
                                                inGroupFolder = false;
                                                this.refresh();
                                                this.popPosition();
                                            }
                                        }
                                    } else if (keyCode != -7) {
                                        // the last entry creates a new playlist
                                        if (this.menuList.getSelectedIndex() == this.menuList.items.size() - 1) {
                                            if (keyCode == -5) {
                                                resetState();
                                                KuGouPlayer.canvas.showInputForm(Config.basicTexts[1], null);
                                            }
                                        } else if (keyCode == -5) {
                                            if ((hasRealItem())) {
                                                // Opening a playlist uses the same steps as a group:
                                                // flag, key, saved row and then refresh.
                                                this.inGroupFolder = true;
                                                this.currentKey = this.menuList.getSelectedItem().key;
                                                this.pushPosition(this.menuList.getSelectedIndex());
                                                this.refresh();
                                            } else {
                                                setMode(1);
                                                this.popPosition();
                                            }
                                        }
                                    } else {
                                        setMode(1);
                                        this.popPosition();
                                    }
                                    break;
                                // The short-song list plays with list type 4, and the back row or
                                // -7 returns to the root.
                                case 6:
                                    if (keyCode != -7) {
                                        if (keyCode == -5) {
                                            if (!(this.hasRealItem())) {
                                                setMode(1);
                                                this.popPosition();
                                            } else {
                                                this.openItem(this.currentKey, 4);
                                            }
                                        }
                                    } else {
                                        setMode(1);
                                        this.popPosition();
                                    }
                                    break;
                            }
                        }
                    }
                }
                // Clearing the press here means each press is handled on one tick only.
                this.pressedKey = 0;
                break;
        }

        // a key held past the delay is repeated on every following tick
        if (this.heldKey != 0) {
            // The count is compared before it is raised: with Config.holdTicks at 10 the key turns
            // into a repeat on the twelfth tick of holding, after which heldKey is 0 and the
            // branch below runs.
            if (this.holdTicks++ > Config.holdTicks) {
                this.longPressKey = this.heldKey;
                this.heldKey = 0;
            }
        } else if (this.releasedKey != 0) {
            this.releasedKey = 0;
        } else if (this.longPressKey != 0) {

            // Repeats use the same moves and page jumps as single presses but do not add to
            // flashCount; in track lists the first repeat step shows tipTexts[12] once.
            int halfPage = 0;

            keyCode = longPressKey;
            if (Config.playlistPopupOpen) {
                if (keyCode == -1) {
                    this.playlistPopup.selectPrevious();
                } else {
                    if (keyCode == -2) {
                        this.playlistPopup.selectNext();
                    }
                }
            } else if (Config.folderBrowserOpen) {
                if (keyCode == -1) {
                    this.folderBrowser.menu.selectPrevious();
                } else if (keyCode == -2) {
                    this.folderBrowser.menu.selectNext();
                }
            } else if (keyCode == -1) {
                if ((Config.mainMenu.active)) {
                    Config.mainMenu.moveUp();
                } else {
                    if (this.mode == 2 || (inSongFolder)
                            || (inGroupFolder) || (inRingFolder)) {
                        flashing = true;
                        flashTicks = 0;
                        // hintShown keeps the tip to one showing until a nonzero longReleasedKey
                        // lets resetHintOnRepeat clear it.
                        if (!(hintShown)) {
                             hintShown = true;
                             AppUtils.startTimedMessage(Config.tipTexts[12], 30);
                        }
                    }
                    this.menuList.movePrevious();
                }
            } else if (keyCode == -2) {
                if ((Config.mainMenu.active)) {
                    Config.mainMenu.moveDown();
                } else {
                    if (this.mode == 2 || (inSongFolder)
                            || (inGroupFolder) || (inRingFolder)) {
                        this.flashing = true;
                        flashTicks = 0;
                        if (!(hintShown)) {
                             hintShown = true;
                             AppUtils.startTimedMessage(Config.tipTexts[12], 30);
                        }
                    }
                    this.menuList.moveNext();
                }
            } else if (keyCode == Canvas.KEY_NUM1) {
                if (!(Config.mainMenu.active)) {
                    if (this.mode == 2 || (inSongFolder)
                            || (inGroupFolder) || (inRingFolder)) {
                        halfPage = this.menuList.visibleCount >> 1;
                        keyCode = this.menuList.getSelectedIndex();
                        if (keyCode > halfPage) {
                            if (keyCode >= this.menuList.items.size() - halfPage) {
                                keyCode = this.menuList.items.size() - halfPage - 1;
                            }
                            this.menuList.setSelectedIndex(Math.max(halfPage, keyCode - this.menuList.visibleCount));
                            flashing = true;
                            flashTicks = 0;
                        }
                    }
                }
            } else if (keyCode == Canvas.KEY_NUM3) {
                if (!(Config.mainMenu.active)) {
                    if (this.mode == 2 || (inSongFolder)
                            || (inGroupFolder) || (inRingFolder)) {
                        halfPage = this.menuList.visibleCount >> 1;
                        keyCode = this.menuList.getSelectedIndex();
                        if (keyCode < this.menuList.items.size() - halfPage - 1) {
                            if (keyCode < halfPage) {
                                keyCode = halfPage;
                            }
                            this.menuList.setSelectedIndex(Math.min(this.menuList.items.size() - halfPage - 1, keyCode + this.menuList.visibleCount));
                            flashing = true;
                            flashTicks = 0;
                        }
                    }
                }
            }
        }
    }
}
