/*
 * Drives a paged, folder-style browser of ring tone lists. Each list is read from a cache file or
 * fetched over the network, shown in a MenuList one page of pageSize entries at a time, and a
 * chosen tone's details are fetched and shown in an order dialog. The UI side calls handleKey,
 * onKeyReleased, update and paint. The constructor's own thread runs run(), which pops TargetInfo
 * requests pushed on taskStack by openFolder and onData, fetches them through fetchList and
 * installs the result as currentList. orderState, ringInfoState and listState share one scheme (-2
 * idle, -1 in progress, -3 failed), which paint uses to pick overlays and update uses to route
 * keys.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RingtoneController
  implements DataCallback, Runnable
{
  /**
   * Shared template entries for the page header and footer; update recognises them by comparing a
   * selected item's title with these names, so a real tone with the same title would be treated as
   * navigation.
   */
  private static SongInfo backItem = new SongInfo("返回");
  private static SongInfo prevItem = new SongInfo("上一页");
  private static SongInfo nextItem = new SongInfo("下一页");

  /**
   * Picks how update handles confirm keys while the dialog is shown: 0 starts SubscribeTask, 1
   * starts EnableServiceTask, 2 only closes the dialog.
   */
  private int dialogMode;
  private boolean dialogShown = false;
  /**
   * Copy of the previous page, painted beside menuList while a slide runs; update drops it once
   * the slide finishes.
   */
  MenuList scrollSnapshot;
  private MusicPlayer player;
  /**
   * -2 idle, -1 request running; paint shows the in-progress overlay and update only accepts the
   * cancel key while any of these three states is -1.
   */
  private int orderState = -2;
  /**
   * Also -3 after a failed ring info request, cleared by the dismiss key in update.
   */
  private int ringInfoState = -2;
  /**
   * Set to -1 by run() only for targets with showResult, to -3 on a failed fetch, back to -2 when
   * done.
   */
  private int listState = -2;
  /**
   * While true, update steps slideOffset every call and handleKey drops presses.
   */
  private boolean sliding;
  private boolean slideForward;
  private int slideOffset;
/**
 * pageStart and pageEnd bound the half-open range of currentList.items on screen; e.g. 45 items
 * with pageStart 20 gives pageEnd 40.
 */
private int pageStart;
private int pageSize;
  private int pageEnd;
private MenuList menuList;
  /**
   * True until the lazy setup in enter or scheduleRefresh has run; goBack sets it again so
   * openFolder rebuilds the root.
   */
  private boolean needsInit;
  /**
   * Filled by the UI thread (openFolder, onData) and drained by run() on the constructor's thread;
   * pop takes the newest request first.
   */
  private Stack taskStack;
  private RingList currentList;
/**
 * Version of the root list last accepted; sent with requests and compared in run() to decide when
 * cached sub-lists are deleted.
 */
private int listVersion;
  /**
   * Folder being shown; its level is 0 for the root and 1 + history size for nested folders.
   */
  private TargetInfo current;
private OrderResponse orderResponse;
private OrderResponseParser orderParser;
private SongResponse ringInfo;
private FileControl storage;
private RingListParser listParser;
private Dialog dialog;
private String orderUrl;
  private NetworkFetcher listFetcher;
private Timer ringInfoTimer;
private NetworkFetcher ringInfoFetcher;
private Timer listTimer;
private SongResponseParser ringInfoParser;
/**
 * Stack of parent TargetInfo entries, each holding the page start and selection to restore in
 * goBack.
 */
private Vector history;
/**
 * Set by the cancel key during a list fetch; fetchList checks it between steps and run() turns the
 * result into idle instead of an error.
 */
private boolean cancelled;
 private int screenWidth;
private int screenHeight;

  /**
   * keyCode is the key still held, pendingKey a press not yet handled, releasedKey a held key now
   * repeating, holdTicks the update count since the press.
   */
  private int keyCode;
  private int pendingKey;
  private int lastKey;
  private int releasedKey;
  private int holdTicks;
  private boolean refreshPending;
private Thread worker;

  /**
   * Starts the fetch thread at once; it only sleeps until the first request arrives, since lists,
   * parsers and storage are created later in enter or scheduleRefresh.
   */
  public RingtoneController(MusicPlayer player)
  {
    this.orderState = -2;
    this.orderUrl = "http://";
    this.pageSize = 20;
    this.screenWidth = Config.screenWidth;
    this.screenHeight = Config.screenHeight;

    this.dialogShown = false;
    this.player = player;
    this.needsInit = true;
    this.taskStack = new Stack();
    new Thread(this).start();
  }

  /**
   * Marks that the root should be refreshed from the network even when a cache exists; the flag
   * only takes effect when openFolder runs the root branch, here on the first call.
   */
  public final void scheduleRefresh()
  {
    this.refreshPending = true;
    if (this.needsInit)
    {
      this.menuList = new MenuList(SkinResources.listItemData[8], SkinResources.listItemData[9], SkinResources.listItemData[10]);
      this.menuList.enableMarquee(10, 2);
      this.listParser = new RingListParser();
      this.ringInfoParser = new SongResponseParser();
      this.storage = new FileControl();
      this.history = new Vector();
      ensureDirectories();
      openFolder();
      this.needsInit = false;
    }
  }

  /**
   * Makes the list screen current: lazy setup on first use, then the popup menu for the current
   * level, routing of menu callbacks to onData, and cleared key state.
   */
  public final void enter()
  {
    if (this.needsInit)
    {
      this.menuList = new MenuList(SkinResources.listItemData[8], SkinResources.listItemData[9], SkinResources.listItemData[10]);
      this.menuList.enableMarquee(10, 2);
      this.listParser = new RingListParser();
      this.ringInfoParser = new SongResponseParser();
      this.storage = new FileControl();
      this.history = new Vector();
      ensureDirectories();
      openFolder();
      this.needsInit = false;
    }
    if (this.current != null)
      loadMenu(this.current.level);
    else
      loadMenu(0);
    Config.mainMenu.listener = this;
    reset();
  }

  /**
   * Creates the base folder and, only when that call reports success, the two list cache folders;
   * does nothing before storage exists.
   */
  private void ensureDirectories()
  {
    if (this.storage == null)
      return;
    if (!FileControl.makeDirectory(new StringBuffer().append(Config.defaultDrive).append("TuneBox/").toString()))
      return;
    FileControl.makeDirectory(new StringBuffer().append(Config.defaultDrive).append(Config.colorRingDir).toString());
    FileControl.makeDirectory(new StringBuffer().append(Config.defaultDrive).append(Config.colorRingSubDir).toString());
  }

  /**
   * Opens the root (at start or after a reset) or the folder of the selected entry. A cached list
   * is shown at once; otherwise a TargetInfo with showResult is queued and run() shows the list
   * when the fetch succeeds.
   */
  private void openFolder()
  {
    TargetInfo target = new TargetInfo();
    // Root branch: uses the root cache and, when a refresh was requested, also queues a silent
    // network refresh of the cached root.
    if ((this.needsInit) || (this.current == null))
    {
      this.needsInit = false;
      target.level = 0;
      target.cacheDir = new StringBuffer().append(Config.defaultDrive).append(Config.colorRingDir).toString();
      target.targetId = "0";
      target.md5 = "";
      RingList list = loadCachedList(target.getCachePath());
      target.requestPrefix = "http://m.tunebox.example/EntCenter/MusicRing.aspx?";
      this.current = target;
      if (list != null)
      {
        // The cached version, current id and md5 feed the next request URL.
        this.listVersion = list.version;
        target.targetId = list.currentId;
        target.md5 = list.md5;
        if (this.currentList != null)
        {
          RingList oldList = this.currentList;
          this.currentList = null;
          // The old list is detached before reset so currentList never refers to a list being
          // cleared.
          oldList.reset();
        }
        this.currentList = list;
        loadPage(false, 0);
        if (this.refreshPending)
        {
          this.refreshPending = false;
          this.taskStack.push(target);
        }
      }
      else
      {
        target.showResult = true;
        this.taskStack.push(target);
      }
    }
    else
    {
      // Saves the page position and selection in the folder being left so goBack can restore them.
      this.current.selectedIndex = this.menuList.getSelectedIndex();
      this.current.pageStart = this.pageStart;
      // Level counts the folders on the history stack, e.g. two parents give level 3.
      target.level = (1 + this.history.size());
      DisplayItem selected = this.menuList.getSelectedItem();
      target.cacheDir = new StringBuffer().append(Config.defaultDrive).append(Config.colorRingSubDir).toString();
      target.targetId = selected.id;
      target.md5 = "";
      RingList list = loadCachedList(target.getCachePath());
      target.requestPrefix = selected.key;
      if (list != null)
      {
        target.targetId = list.currentId;
        target.md5 = list.md5;
        if (this.currentList != null)
        {
          RingList oldList = this.currentList;
          this.currentList = null;
          oldList.reset();
        }
        this.currentList = list;
        // Only on a cache hit is the parent pushed here; for a network load run() pushes it after
        // the fetch succeeds.
        this.history.addElement(this.current);
        this.current = target;
        loadPage(false, 0);
      }
      else
      {
        target.showResult = true;
        this.taskStack.push(target);
      }
    }
  }

  /**
   * Returns to the last folder in history using its cached list; with an empty history nothing
   * happens.
   */
  private void goBack()
  {
    if (this.history.size() > 0)
    {
      TargetInfo target = (TargetInfo)this.history.lastElement();
      RingList list = loadCachedList(target.getCachePath());
      if (list != null)
      {
        target.targetId = list.currentId;
        target.md5 = list.md5;
        this.currentList.reset();
        this.currentList = null;
        this.currentList = list;
        this.history.removeElementAt(this.history.size() - 1);
        this.current = target;
        // loadPage selects index 1 for nested levels, so the saved selection is applied after it
        // to win.
        loadPage(true, target.pageStart);
        this.menuList.setSelectedIndex(target.selectedIndex);
      }
      else
      {
        // No cache for the parent: history is dropped and the root is reopened as at start.
        this.needsInit = true;
        this.current = null;
        pageStart = (pageEnd = 0);
        this.history.removeAllElements();
        openFolder();
      }
    }
  }

  private void nextPage()
  {
    this.loadPage(false, this.pageEnd);
  }

  private void previousPage()
  {
    // Steps one page back; e.g. pageStart 20 and pageSize 20 give offset 0, and loadPage clamps
    // negatives to 0.
    this.loadPage(true, this.pageStart - this.pageSize);
  }

  /**
   * Draws the singer image, skin background or default background in that order of preference when
   * backgroundMode is 0, else the default one; the tile strip is drawn here only when tiled is
   * false, while paint draws it when tiled is true.
   */
  public static void drawBackground(Graphics g, boolean tiled)
  {
    if (Config.backgroundMode == 0)
    {
      if (Config.singerImageLoader.image != null)
        g.drawImage(Config.singerImageLoader.image, 0, 0, Graphics.TOP | Graphics.LEFT);
      else if (SkinResources.currentBgImage != null)
        g.drawImage(SkinResources.currentBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      else if (SkinResources.defaultBackground != null)
        g.drawImage(SkinResources.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    else if (SkinResources.defaultBackground != null)
      g.drawImage(SkinResources.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    if ((!tiled) && (Config.tileImage != null))
      ColorTheme.drawTiledImage(g, Config.tileImage, SkinResources.tileLayout[2], SkinResources.tileLayout[3], Config.tileWidth, Config.tileHeight, 16, 20, SkinResources.tileLayout[2], SkinResources.tileLayout[3], SkinResources.tileLayout[4], SkinResources.tileLayout[5]);
  }

  /**
   * Draws the list (or the sliding pair of lists during a page change), the dialog when shown, and
   * a centered overlay for a running or failed request.
   */
  public final void paint(Graphics g, boolean tiled)
  {
    g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
    if ((tiled) && (Config.tileImage != null))
      ColorTheme.drawTiledImage(g, Config.tileImage, SkinResources.tileLayout[2], SkinResources.tileLayout[3], Config.tileWidth, Config.tileHeight, 16, 20, SkinResources.tileLayout[2], SkinResources.tileLayout[3], SkinResources.tileLayout[4], SkinResources.tileLayout[5]);
    if (this.current != null)
    {
      if (this.sliding)
      {
        // Both lists move with slideOffset: the old one at its normal place, the new one placed
        // one screen width to the left when sliding forward or to the right otherwise.
        g.translate(this.slideOffset, 0);
        if (this.scrollSnapshot != null)
          this.scrollSnapshot.paint(g, SkinResources.listItemData[5], SkinResources.listItemData[6], SkinResources.listItemData[7], SkinResources.listItemData[8], true, null);
        int x;
        if (this.slideForward)
          x = SkinResources.listItemData[5] - Config.screenWidth;
        else
          x = SkinResources.listItemData[5] + Config.screenWidth;
        this.menuList.paint(g, x, SkinResources.listItemData[6], SkinResources.listItemData[7], SkinResources.listItemData[8], true, null);
        // Subtracts the current x translation to bring it back to zero for the dialog and overlay.
        g.translate(-g.getTranslateX(), 0);
      }
      else
      {
        this.menuList.paint(g, SkinResources.listItemData[5], SkinResources.listItemData[6], SkinResources.listItemData[7], SkinResources.listItemData[8], Config.repaintAll, null);
        if (Config.repaintAll)
          AppUtils.drawScrollingImage(g, SkinResources.scrollbarData[2], SkinResources.listItemData[6], SkinResources.scrollbarImage, SkinResources.listItemData[8], SkinResources.scrollBlockImage, this.menuList.getSelectedIndex(), this.menuList.items.size());
      }
      if (this.dialogShown)
        this.dialog.paint(g, SkinResources.messageBoxData[3], SkinResources.messageBoxData[4], SkinResources.infoBg.width, SkinResources.infoBg.height, 0);
    }
    int x = infoBoxX();
    int y = infoBoxY();
    g.setFont(SkinResources.fonts[SkinResources.messageBoxData[0]]);
    int titleOffset;
    // Centers the title inside a header band of 24 pixels on narrow screens or 30 otherwise; e.g.
    // a 16 pixel font on a narrow screen gives 16 + 4 = 20.
    if (screenWidth < 200)
      titleOffset = SkinResources.fontHeights[SkinResources.messageBoxData[0]] + (24 - SkinResources.fontHeights[SkinResources.messageBoxData[0]]) / 2;
    else
      titleOffset=SkinResources.fontHeights[SkinResources.messageBoxData[0]] + (30 - SkinResources.fontHeights[SkinResources.messageBoxData[0]]) / 2;
      // When several requests run at once, the message names ring info first, then the list, then
      // the order.
      if ((this.orderState == -1) || (this.ringInfoState == -1) || (this.listState == -1))
      {
        String message = "";
        if (this.ringInfoState == -1)
          message = "正在获取彩铃信息";
        else if (this.listState == -1)
          message = "正在更新列表";
        else if (this.orderState == -1)
          message = "请求处理中";
          g.setClip(x, y, SkinResources.infoBg.width, SkinResources.infoBg.height);
          AppUtils.drawPixels(SkinResources.infoBg, x, y, g);
          g.setColor(0xFFFFFF);
          g.drawString("Подключение", this.screenWidth / 2, y + titleOffset, Graphics.BOTTOM | Graphics.HCENTER);
          g.drawString(message, this.screenWidth / 2, this.screenHeight / 2 + SkinResources.fontHeights[SkinResources.messageBoxData[0]], Graphics.BOTTOM | Graphics.HCENTER);
      }
      else if ((this.ringInfoState == -3) || (this.listState == -3))
      {
          g.setClip(x, y, SkinResources.infoBg.width, SkinResources.infoBg.height);
          AppUtils.drawPixels(SkinResources.infoBg, x, y, g);
          g.setColor(0xFFFFFF);
          g.drawString("Подключение", this.screenWidth / 2, y + titleOffset, Graphics.BOTTOM | Graphics.HCENTER);
          g.drawString("Доступ к списку!", this.screenWidth / 2, this.screenHeight / 2 + SkinResources.fontHeights[SkinResources.messageBoxData[0]], Graphics.BOTTOM | Graphics.HCENTER);    
      }
  }

  private int infoBoxY()
  {
    // Subtraction binds tighter than the shift, so this is (screen height - box height) / 2; e.g.
    // 320 and 100 give 110.
    return this.screenHeight - SkinResources.infoBg.height >> 1;
  }

  private int infoBoxX()
  {
    return this.screenWidth - SkinResources.infoBg.width >> 1;
  }

  /**
   * A press is kept both as a one-shot key for update and as the held key that turns into a repeat
   * after Config.holdTicks updates.
   */
  protected final void handleKey(int key)
  {
    if (this.sliding)
      return;
    this.keyCode = (this.pendingKey = key);
    this.holdTicks = 0;
    this.releasedKey = 0;
  }

  /**
   * Clears the hold so repeating stops; a short press sets lastKey, which update then clears.
   */
  protected final void onKeyReleased()
  {
    if (this.holdTicks < Config.holdTicks)
      this.lastKey = this.keyCode;
    this.keyCode = 0;
    this.holdTicks = 0;
    this.releasedKey = 0;
  }

  /**
   * Rebuilds menuList for the range starting at offset and starts the slide. A "previous" entry
   * heads any page after the first; otherwise a nested folder gets a "back" entry. A "next" entry
   * follows when items remain. E.g. 45 items from 40 give 5 tones, a previous entry and no next
   * entry.
   */
  private void loadPage(boolean forward, int offset)
  {
    Config.backgroundDirty = true;
    // The snapshot copies the outgoing page for the slide and is skipped when platformType is 2,
    // where paint then draws only the new list during the slide.
    if (Config.platformType != 2)
      this.scrollSnapshot = new MenuList(this.menuList);
    this.slideOffset = 0;
    this.sliding = true;
    this.slideForward = forward;
    this.pageStart = Math.max(0, offset);
    this.menuList.clear();
    if (this.pageStart != 0)
    {
      DisplayItem pageItem = new DisplayItem(prevItem);
      ImageTextItem pageIcon = new ImageTextItem(SkinResources.prevPageImage);
      pageItem.middleCommand = pageIcon;
      this.menuList.add(pageItem);
    }
    else if ((this.current != null) && (this.current.level != 0) && (this.pageStart < this.pageSize))
    {
      DisplayItem item = new DisplayItem(backItem);
      ImageTextItem icon = new ImageTextItem(SkinResources.iconBackList);
      item.middleCommand = icon;
      this.menuList.add(item);
    }
    this.pageEnd = Math.min(this.currentList.items.size(), this.pageStart + this.pageSize);
    for(int idx=this.pageStart;idx<this.pageEnd;idx++){
      SongInfo ring=(SongInfo)this.currentList.items.elementAt(idx);
      DisplayItem item = new DisplayItem(ring);
      // Entries with dir 1 get the folder icon.
      if (ring.dir == 1)
      {
        ImageTextItem icon = new ImageTextItem(SkinResources.dirLevelImage);
        item.leftCommand = icon;
        item.middleCommand = icon;
      }
      this.menuList.add(item);

    }
    if (this.pageEnd < this.currentList.items.size())
    {
      DisplayItem pageItem = new DisplayItem(nextItem);
      ImageTextItem pageIcon = new ImageTextItem(SkinResources.nextPageImage);
      pageItem.middleCommand = pageIcon;
      this.menuList.add(pageItem);
    }
    // Index 1 skips the header entry on nested levels, which always have one.
    if ((this.current != null) && (this.current.level > 0))
      this.menuList.setSelectedIndex(1);
    if (this.current != null)
      loadMenu(this.current.level);
    else
      loadMenu(0);
    Config.repaintAll = true;
  }

  /**
   * Reads the whole cache file into memory and parses it. Returns a list only when it parses, has
   * errorCode 0 and at least one item; a missing file, read error or parse exception gives null.
   */
  private RingList loadCachedList(String path)
  {
    if (path == null)
      return null;
    int[] size = new int[1];
    InputStream in = FileControl.openFile(path, size);
    if (in == null)
      return null;
    byte[] data = new byte[size[0]];
    try
    {
      in.read(data);
      in.close();
    }
    catch(IOException e)
    {
      e.printStackTrace();
      return null;
    }
    ByteArrayInputStream bytes = new ByteArrayInputStream(data);
    RingList list = null;
    try
    {
      list = RingListParser.parseResponse(bytes);
      if (list == null)
        return null;
      if (list.errorCode != 0)
        return null;
      if (list.items.size() > 0)
        return list;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Loads url under a 30 second RingListTimeoutTask. A list with a nonzero errorCode is returned
   * unchanged and not cached. A list with items is written to cachePath first. A list with only
   * staleItems is returned uncached. A list with neither is reset and gives null, as do
   * cancellation, a failed load and any exception.
   */
  private RingList fetchList(String url, String cachePath)
  {
    if (this.listFetcher == null)
      this.listFetcher = new NetworkFetcher();
    // cancelled is checked before and after each slow step so a cancel from update stops the fetch
    // as soon as possible.
    if (this.cancelled)
      return null;
    RingListTimeoutTask timeoutTask = new RingListTimeoutTask(this);
    this.listTimer = new Timer();
    this.listTimer.schedule(timeoutTask, 30000L);
    if (this.cancelled)
      return null;
    try
    {
      RingList list;
      ByteArrayInputStream bytes;
      this.listFetcher.load(url, Config.proxyMode);
      this.listTimer.cancel();
      if (!Config.skipIntro)
      {
        // The online screen is started once, after the first load that returns without an
        // exception.
        Config.onlineScreen.start(false);
        Config.skipIntro = true;
      }
      if (this.cancelled)
        return null;
      if (this.listFetcher.loaded)
      {
        bytes = new ByteArrayInputStream(this.listFetcher.data);
        list = RingListParser.parseResponse(bytes);
        bytes.close();
        if (list == null)
          return null;
        log(new StringBuffer().append("old:").append(this.current == null ? "" : this.current.md5).toString());
        if (list.errorCode != 0)
          return list;
        if ((list.items != null) && (list.items.size() > 0))
          FileControl.writeFile(cachePath, this.listFetcher.data);
			else{if ((list.staleItems == null) || (list.staleItems.size() <= 0)){if (list != null) list.reset();return null;}}
        this.listFetcher.reset();
        log(new StringBuffer().append("new:").append(list.md5).toString());
        log(new StringBuffer().append("ID:").append(list.currentId).toString());
        return list;
      }
      return null;     
    }
    catch(Exception e)
    {
      e.printStackTrace();
      if (this.listTimer != null)
        this.listTimer.cancel();
    }
    return null;
  }

  /**
   * Called once per frame. Handles one pending press, then key repeat, then runs any page slide to
   * completion. While a request runs only the cancel key is handled, and while an error shows only
   * the dismiss key; otherwise keys go to the popup menu, the dialog or the list, in that order.
   */
  public final void update()
  {
    if (this.pendingKey != 0)
    {
      int i = this.pendingKey;
      if ((this.ringInfoState == -1) || (this.orderState == -1) || (this.listState == -1))
      {
        if (i == -7)
        {
          // Ring info is cancelled before a list fetch when both run; each cancel only stops its
          // own request.
          if (this.ringInfoState == -1)
          {
            if (this.ringInfoTimer != null)
            {
              this.ringInfoTimer.cancel();
              this.ringInfoTimer = null;
            }
            if (this.ringInfoFetcher != null)
              this.ringInfoFetcher.closeConnection();
            if (this.worker != null)
              this.worker = null;
            this.ringInfoState = -2;
          }
          else if (this.listState == -1)
          {
            // listState stays -1 here; run() sees cancelled when fetchList returns and sets it
            // back to -2.
            this.cancelled = true;
            if (this.listTimer != null)
            {
              this.listTimer.cancel();
              this.listTimer = null;
            }
            if (this.listFetcher != null)
            {
              this.listFetcher.closeConnection();
              // Dropping the fetcher makes fetchList create a new one on the next request.
              this.listFetcher = null;
            }
          }
          Config.repaintAll = true;
        }
      }
      else if ((this.ringInfoState == -3) || (this.listState == -3))
      {
        if (i == -6)
        {
          if (this.ringInfoState == -3)
            this.ringInfoState = -2;
          else if (this.listState == -3)
            this.listState = -2;
          Config.repaintAll = true;
        }
      }
      else
      {
          if (Config.mainMenu.active)
          {
            if (i == -1)
            {
              Config.mainMenu.moveUp();
            }
            else if (i == -2)
            {
              Config.mainMenu.moveDown();
            }
            else if ((i == -5) || (i == -6))
            {
              ItemHolder holder = Config.mainMenu.getCurrentItem();
              // When the item has no submenu to enter, a toggleable item is marked instead.
              if(!Config.mainMenu.enter()){
                if(holder.toggleable)Config.mainMenu.toggleMark();
              }
            }
            else if (i == -4)
            {
              ItemHolder holder = Config.mainMenu.getCurrentItem();
              if (holder.hasItems())
              {
                Config.mainMenu.enter();
              }
            }
            else if (i == -3)
            {
              Config.mainMenu.back();
            }
          }
          else if (this.dialogShown)
          {
            switch (this.dialogMode)
            {
            case 0:
              if ((i == -6) || (i == -5))
              {
                this.dialogShown = false;
                // The busy state is painted at once through repaint and serviceRepaints before the
                // request thread starts.
                this.orderState = -1;
                Config.repaintAll = true;
                KuGouPlayer.canvas.repaint();
                KuGouPlayer.canvas.serviceRepaints();
                new Thread(new SubscribeTask(this)).start();
              }
              else if (i == -7)
              {
                this.dialogShown = false;
                Config.repaintAll = true;
              }
              break;
            case 1:
              if ((i == -6) || (i == -5))
              {
                this.orderState = -1;
                this.dialogShown = false;
                Config.repaintAll = true;
                KuGouPlayer.canvas.repaint();
                KuGouPlayer.canvas.serviceRepaints();
                new Thread(new EnableServiceTask(this)).start();
              }
              else if (i == -7)
              {
                this.dialogShown = false;
                Config.repaintAll = true;
              }
              break;
            case 2:
              if ((i == -6) || (i == -5))
              {
                this.dialogShown = false;
                Config.repaintAll = true;
              }
              break;
            }
            // The scroll keys also work inside the dialog, after the switch above.
            if (i == -1)
              this.dialog.scrollUp();
            else if (i == -2)
              this.dialog.scrollDown();
          }
          else
          {
            if (i == -6)
            {
              // Opens the popup menu over the list.
              KuGouPlayer.canvas.redrawBuffer();
              Config.saveFlag = true;
              Config.mainMenu.setActive(true);
            }
            else if (i == -5)
            {
              DisplayItem selected = this.menuList.getSelectedItem();
              if (selected.title.equals(backItem.name))
              {
                goBack();
              }
              else if (selected.title.equals(prevItem.name))
              {
                previousPage();
              }
              else if (selected.title.equals(nextItem.name))
              {
                nextPage();
              }
              else if (selected.kind == 1)
              {
                openFolder();
              }
              else
              {
                {
                  SongInfo ring = new SongInfo(selected);
                  // Marks ring info as busy, reuses the fetcher after closing its previous
                  // connection, and arms a 30 second RingInfoTimeoutTask before the request thread
                  // starts.
                  this.ringInfoState = -1;
                  if (this.ringInfoFetcher != null)
                    this.ringInfoFetcher.closeConnection();
                  else
                    this.ringInfoFetcher = new NetworkFetcher();
                  RingInfoTimeoutTask timeoutTask = new RingInfoTimeoutTask(this);
                  this.ringInfoTimer = new Timer();
                  this.ringInfoTimer.schedule(timeoutTask, 30000L);
                  String url = new StringBuffer().append(ring.url).append("&mType=1&type=2").toString();
                  log(url);
                  this.worker = new Thread(new RingInfoTask(this, url));
                  this.worker.setPriority(Thread.MAX_PRIORITY);
                  this.worker.start();
                }
              }
            }
            else if (i == -1)
              this.menuList.movePrevious();
            else if (i == -2)
              this.menuList.moveNext();
            else if (i == -7)
              goBack();
          }
      }
      this.pendingKey = 0;
    }
    // a key held long enough turns into a repeated move
    if (this.keyCode != 0)
    {
      // Once holdTicks exceeds Config.holdTicks the held key moves to releasedKey, which repeats
      // below on every later update until the key is released or another is pressed.
      if (this.holdTicks++ > Config.holdTicks)
      {
        this.releasedKey = this.keyCode;
        this.keyCode = 0;
      }
    }
    else if (this.lastKey != 0)
    {
      this.lastKey = 0;
    }
    else if (this.releasedKey != 0)
    {
      int i = this.releasedKey;
      if (Config.mainMenu.active)
      {
        if (i == -1)
          Config.mainMenu.moveUp();
        else if (i == -2)
          Config.mainMenu.moveDown();
      }
      else if (this.dialogShown)
      {
        if (i == -1)
        this.dialog.scrollUp();
        else if (i == -2)
          this.dialog.scrollDown();
      }
      else if (this.listState == -2)
      {
        
        if (i == -1)
          this.menuList.movePrevious();
        else if (i == -2)
          this.menuList.moveNext();
      }
    }
    // The whole slide runs inside this call: each pass adds width / slideSteps and repaints
    // synchronously, e.g. width 240 and 8 steps give 8 frames of 30 pixels.
    while (true)
    {
      if (!this.sliding)
        break;
      int i = SkinResources.listBarBg.width;
      if (this.slideForward)
      {
        this.slideOffset += i / Config.slideSteps;
        if (this.slideOffset >= i)
        {
          Config.backgroundDirty = true;
          this.sliding = false;
          this.slideOffset = i;
        }
      }
      else
      {
        this.slideOffset -= i / Config.slideSteps;
        if (this.slideOffset <= -i)
        {
          Config.backgroundDirty = true;
          this.sliding = false;
          this.slideOffset = (-i);
        }
      }
      Config.repaintAll = true;
      KuGouPlayer.canvas.repaint();
      KuGouPlayer.canvas.serviceRepaints();
    }
    // The snapshot is only needed while sliding, so it is cleared once the loop ends.
    if (this.scrollSnapshot != null)
    {
      this.scrollSnapshot.clear();
      this.scrollSnapshot = null;
    }
  }

  /**
   * Gives -1 before any folder is open.
   */
  public final int getLevel()
  {
    if (this.current != null)
      return this.current.level;
    return -1;
  }

  /**
   * Chooses one of eight popup menus by root or nested level and by whether previous and next
   * pages exist; before any list exists the plain root menu is used.
   */
  private void loadMenu(int level)
  {
    if (this.currentList == null)
      Config.mainMenu.loadTree(Config.ringtoneRootMenu, SkinResources.popMenuData[0]);
    else if (level == 0)
      if (this.pageStart != 0)
      {
        if (this.pageEnd < this.currentList.items.size())
          Config.mainMenu.loadTree(Config.ringtoneRootMenuPrevNext, SkinResources.popMenuData[0]);
        else
          Config.mainMenu.loadTree(Config.ringtoneRootMenuPrev, SkinResources.popMenuData[0]);
      }
      else if (this.pageEnd < this.currentList.items.size())
        Config.mainMenu.loadTree(Config.ringtoneRootMenuNext, SkinResources.popMenuData[0]);
      else
        Config.mainMenu.loadTree(Config.ringtoneRootMenu, SkinResources.popMenuData[0]);
    else if (this.pageStart != 0)
    {
      if (this.pageEnd < this.currentList.items.size())
        Config.mainMenu.loadTree(Config.ringtoneMenuPrevNext, SkinResources.popMenuData[0]);
      else
        Config.mainMenu.loadTree(Config.ringtoneMenuPrev, SkinResources.popMenuData[0]);
    }
    else if (this.pageEnd < this.currentList.items.size())
      Config.mainMenu.loadTree(Config.ringtoneMenuNext, SkinResources.popMenuData[0]);
    else
      Config.mainMenu.loadTree(Config.ringtoneMenu, SkinResources.popMenuData[0]);
  }

  /**
   * Background loop: polls taskStack once a second, fetches the newest request and, for targets
   * with showResult, installs the list or sets the error state. Silent refresh results are only
   * reset after fetchList has cached them.
   */
  public final void run()
  {
    while (true)
    {
      do
      {
        if (!this.taskStack.isEmpty())
          break;
        try
        {
          Thread.sleep(1000L);
        }
        catch(InterruptedException e)
        {
          e.printStackTrace();
        }
      }
      while (true);
      TargetInfo target = (TargetInfo)this.taskStack.pop();
      if (target.showResult)
        this.listState = -1;
      KuGouPlayer.canvas.repaint();
      KuGouPlayer.canvas.serviceRepaints();
      log(target.getRequestUrl(this.listVersion));
      RingList list = fetchList(target.getRequestUrl(this.listVersion), target.getCachePath());
      if (target.showResult)
      {
        if (list != null)
        {
          switch (list.errorCode)
          {
          case 0:
            // A successful root load drops every other queued request and, when its version
            // changed, deletes the cached sub-lists named by staleItems.
            if (target.level == 0)
            {
              System.out.println("321:??");
              this.taskStack.removeAllElements();
              if (this.listVersion != list.version)
              {
                for (int i = list.staleItems.size() - 1; i >= 0; i--)
                {
                  SongInfo stale = (SongInfo)list.staleItems.elementAt(i);
                  String name = String.valueOf(stale.id);
                  // Only ids usable as a plain file name are turned into a delete path, so the
                  // delete stays inside the sub-list folder.
                  if (!isPlainFileName(name))
                    continue;
                  FileControl.deleteFile(new StringBuffer().append(Config.defaultDrive).append(Config.colorRingSubDir).append(name).append(".xml").toString());
                }
                this.listVersion = list.version;
              }
            }
            if (list.items.size() > 0)
            {
              target.targetId = list.currentId;
              target.md5 = list.md5;
              if (this.currentList != null)
              {
                RingList oldList = this.currentList;
                this.currentList = null;
                oldList.reset();
              }
              this.currentList = list;
              // Adds the current folder to history only when going deeper, so refreshing the same
              // level does not grow history.
              if ((this.current != null) && (this.current.level < target.level))
                this.history.addElement(this.current);
              this.current = target;
              loadPage(true, 0);
            }
            this.listState = -2;
            break;
          case 1:
            list.reset();
            this.listState = -2;
            break;
          default:
            this.listState = -3;
          }
        }
        else
        {
          if (target.showResult)
            this.listState = -3;
          // A user cancel is reported as idle rather than as a failure.
          if (this.cancelled)
            this.listState = -2;
        }
        this.cancelled = false;
        log("OK");
      }
      else if (list != null)
      {
        list.reset();
      }
      target.showResult = false;
      Config.repaintAll = true;
    }
  }

/**
 * Receives popup menu actions. Key state is cleared first so a key used in the menu does not act
 * on the list. Index 66 to 69 page forward, page back, go back or queue a visible refresh of the
 * current folder. Every "into" action is also passed on to FontRenderer.handleAction.
 */
public final void onData(String command, ItemHolder itemHolder) {
		reset();
		if (command.equals("backto root"))
			return;
		if (command.equals("toggle mark")) {
			FontRenderer.toggleItem(itemHolder);
			return;
		}
		if (command.equals("into")) {
			Config.mainMenu.setActive(false);
			switch (itemHolder.index) {
			case 66:
				nextPage();
				break;
			case 67:
				previousPage();
				break;
			case 68:
				goBack();
				break;
			case 69:
				current.showResult = true;
				System.out.println(new StringBuffer().append("^^:").append(current.getCachePath()).append(",").append(current.getRequestUrl(listVersion)).toString());
				taskStack.push(current);
				break;
			}
			FontRenderer.handleAction(itemHolder.index, player);
		}
	}

  public final MenuList getMenuList()
  {
    return this.menuList;
  }

  /**
   * True only when no request runs, none has failed and no dialog is shown.
   */
  public final boolean isIdle()
  {
    if ((this.listState == -2) && (this.ringInfoState == -2) && (this.orderState == -2) && (!this.dialogShown))
      return true;
    return false;
  }

  public final boolean hasError()
  {
    if ((this.listState == -3) || (this.ringInfoState == -3))
      return true;
    return false;
  }

  public final boolean isDialogShown()
  {
    return this.dialogShown;
  }

  /**
   * Only the order request counts here.
   */
  public final boolean isLoading()
  {
    if (this.orderState != -1)
      return false;
    return true;
  }

  private void reset()
  {
    this.keyCode = (this.pendingKey = (this.lastKey = this.releasedKey = 0));
    this.holdTicks = 0;
  }

  /**
   * Rejects names with either slash and the "." or ".." entries.
   */
  private static boolean isPlainFileName(String name)
  {
    return (name.indexOf('/') < 0) && (name.indexOf('\\') < 0) && (!name.equals("..")) && (!name.equals("."));
  }

  private static void log(String message)
  {
    System.out.println(new StringBuffer().append("@").append(message).toString());
  }

  // accessors used by the background tasks
  static String getOrderUrl(RingtoneController parent)
  {
    return parent.orderUrl;
  }

  static OrderResponse getOrderResponse(RingtoneController parent)
  {
    return parent.orderResponse;
  }

  static OrderResponse setOrderResponse(RingtoneController parent, OrderResponse response)
  {
    parent.orderResponse = response;
    return response;
  }

  static OrderResponseParser setOrderParser(RingtoneController parent, OrderResponseParser parser)
  {
    parent.orderParser = parser;
    return parser;
  }

  static OrderResponseParser getOrderParser(RingtoneController parent)
  {
    return parent.orderParser;
  }

  static Dialog setDialog(RingtoneController parent, Dialog dialog)
  {
    parent.dialog = dialog;
    return dialog;
  }

  static int setDialogMode(RingtoneController parent, int mode)
  {
    parent.dialogMode = mode;
    return mode;
  }

  static int setOrderState(RingtoneController parent, int state)
  {
    parent.orderState = -2;
    return -2;
  }

  static boolean setDialogShown(RingtoneController parent, boolean shown)
  {
    parent.dialogShown = true;
    return true;
  }

  static NetworkFetcher getListFetcher(RingtoneController parent)
  {
    return parent.listFetcher;
  }

  static NetworkFetcher getRingInfoFetcher(RingtoneController parent)
  {
    return parent.ringInfoFetcher;
  }

  static int setRingInfoState(RingtoneController parent, int state)
  {
    parent.ringInfoState = state;
    return state;
  }

  static Thread getWorker(RingtoneController parent)
  {
    return parent.worker;
  }

  static Timer getRingInfoTimer(RingtoneController parent)
  {
    return parent.ringInfoTimer;
  }

  static SongResponse setRingInfo(RingtoneController parent, SongResponse info)
  {
    parent.ringInfo = info;
    return info;
  }

  static SongResponseParser getRingInfoParser(RingtoneController parent)
  {
    return parent.ringInfoParser;
  }

  static SongResponse getRingInfo(RingtoneController parent)
  {
    return parent.ringInfo;
  }

  /**
   * Fills the order dialog from a ring info reply. Code "000000" lists the song details, stores
   * the order URL and adds the confirm label. The three other known codes show the reply's
   * message. Any other code gives an empty text without a confirm label. dialogMode 0 makes the
   * confirm key start SubscribeTask.
   */
  static void showRingInfo(RingtoneController parent, SongResponse info)
  {
    if (info != null)
    {
      StringBuffer text = new StringBuffer();
      String okLabel = null;
      if (info.returnCode.equals("000000"))
      {
        parent.orderUrl = info.url;
        text.append("歌曲名:\n");
        text.append(info.song);
        text.append("\n歌手名:\n");
        text.append(info.singer);
        text.append("\n彩铃有效期至:\n");
        text.append(info.valid);
        text.append("\n产品价格(元):\n");
        text.append(info.price);
        okLabel = "订购";
      }
      else if (info.returnCode.equals("999999"))
      {
        text.append(info.message);
      }
      else if (info.returnCode.equals("900001"))
      {
        text.append(info.message);
      }
      else if (info.returnCode.equals("900002"))
      {
        text.append(info.message);
      }
      parent.dialog = new Dialog("- 彩铃订购 -", text.toString(), okLabel, "返回", 26);
      parent.dialogShown = true;
      parent.dialogMode = 0;
    }
  }
}
