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
  private static SongInfo backItem = new SongInfo("返回");
  private static SongInfo prevItem = new SongInfo("上一页");
  private static SongInfo nextItem = new SongInfo("下一页");

  private int dialogMode;
  private boolean dialogShown = false;
  MenuList backupPlaylist;
  private MusicPlayer display;
  private int loadState = -2;
  private int playState = -2;
  private int listState = -2;
  private boolean sliding;
  private boolean slideForward;
  private int slideOffset;
private int pageIndex;
private int pageSize;
  private int pageEnd;
private MenuList playlist;
  private boolean initialized;
  private Stack taskStack;
  private ResultBuffer currentResult;
private int resultIndex;
  private TargetInfo current;
private StringPair ringFetcher;
private ResponseParser orderRequest;
private SongResponse orderInfo;
private FileControl storage;
private ResponseParser3 parser;
private Dialog dialog;
private String baseUrl;
  private NetworkFetcher fetcher;
private Timer timeoutTimer;
private NetworkFetcher secondaryFetcher;
private Timer timer;
private ResponseParser2 cache;
private Vector history;
private boolean cancelled;
 private int screenWidth;
private int screenHeight;

  private int keyCode;
  private int pendingKey;
  private int lastKey;
  private int releasedKey;
  private int holdTicks;
  private boolean pendingStart;
private Thread workerThread;

  public RingtoneController(MusicPlayer paramMusicPlayer)
  {
    this.loadState = -2;
    this.baseUrl = "http://";
    this.pageSize = 20;
    this.screenWidth = Config.screenWidth;
    this.screenHeight = Config.screenHeight;

    this.dialogShown = false;
    this.display = paramMusicPlayer;
    this.initialized = true;
    this.taskStack = new Stack();
    new Thread(this).start();
  }

  public final void invalidate()
  {
    this.pendingStart = true;
    if (this.initialized)
    {
      this.playlist = new MenuList(SkinResources.listItemData[8], SkinResources.listItemData[9], SkinResources.listItemData[10]);
      this.playlist.enableMarquee(10, 2);
      this.parser = new ResponseParser3();
      this.cache = new ResponseParser2();
      this.storage = new FileControl();
      this.history = new Vector();
      ensureDirectories();
      loadNextRing();
      this.initialized = false;
    }
  }

  public final void enter()
  {
    if (this.initialized)
    {
      this.playlist = new MenuList(SkinResources.listItemData[8], SkinResources.listItemData[9], SkinResources.listItemData[10]);
      this.playlist.enableMarquee(10, 2);
      this.parser = new ResponseParser3();
      this.cache = new ResponseParser2();
      this.storage = new FileControl();
      this.history = new Vector();
      ensureDirectories();
      loadNextRing();
      this.initialized = false;
    }
    if (this.current != null)
      showStatus(this.current.status);
    else
      showStatus(0);
    Config.mainMenu.listener = this;
    reset();
  }

  private void ensureDirectories()
  {
    if (this.storage == null)
      return;
    if (!FileControl.makeDirectory(new StringBuffer().append(Config.defaultDrive).append("TuneBox/").toString()))
      return;
    FileControl.makeDirectory(new StringBuffer().append(Config.defaultDrive).append(Config.colorRingDir).toString());
    FileControl.makeDirectory(new StringBuffer().append(Config.defaultDrive).append(Config.colorRingSubDir).toString());
  }

  private void loadNextRing()
  {
    TargetInfo localTargetInfo1 = new TargetInfo();
    if ((this.initialized) || (this.current == null))
    {
      this.initialized = false;
      localTargetInfo1.status = 0;
      localTargetInfo1.prefix = new StringBuffer().append(Config.defaultDrive).append(Config.colorRingDir).toString();
      localTargetInfo1.targetId = "0";
      localTargetInfo1.title = "";
      ResultBuffer localResultBuffer = loadResult(localTargetInfo1.getXmlUrl());
      localTargetInfo1.host = "http://m.tunebox.example/EntCenter/MusicRing.aspx?";
      this.current = localTargetInfo1;
      if (localResultBuffer != null)
      {
        this.resultIndex = localResultBuffer.index;
        localTargetInfo1.targetId = localResultBuffer.count;
        localTargetInfo1.title = localResultBuffer.text;
        if (this.currentResult != null)
        {
          ResultBuffer localResultBuffer2 = this.currentResult;
          this.currentResult = null;
          localResultBuffer2.reset();
        }
        this.currentResult = localResultBuffer;
        loadPage(false, 0);
        if (this.pendingStart)
        {
          this.pendingStart = false;
          this.taskStack.push(localTargetInfo1);
        }
      }
      else
      {
        localTargetInfo1.finished = true;
        this.taskStack.push(localTargetInfo1);
      }
    }
    else
    {
      this.current.pageCount = this.playlist.getSelectedIndex();
      this.current.pageIndex = this.pageIndex;
      localTargetInfo1.status = (1 + this.history.size());
      DisplayItem localDisplayItem = this.playlist.getSelectedItem();
      localTargetInfo1.prefix = new StringBuffer().append(Config.defaultDrive).append(Config.colorRingSubDir).toString();
      localTargetInfo1.targetId = localDisplayItem.description;
      localTargetInfo1.title = "";
      ResultBuffer localResultBuffer = loadResult(localTargetInfo1.getXmlUrl());
      localTargetInfo1.host = localDisplayItem.key;
      if (localResultBuffer != null)
      {
        localTargetInfo1.targetId = localResultBuffer.count;
        localTargetInfo1.title = localResultBuffer.text;
        if (this.currentResult != null)
        {
          ResultBuffer localResultBuffer2 = this.currentResult;
          this.currentResult = null;
          localResultBuffer2.reset();
        }
        this.currentResult = localResultBuffer;
        this.history.addElement(this.current);
        this.current = localTargetInfo1;
        loadPage(false, 0);
      }
      else
      {
        localTargetInfo1.finished = true;
        this.taskStack.push(localTargetInfo1);
      }
    }
  }

  private void goBack()
  {
    if (this.history.size() > 0)
    {
      TargetInfo localTargetInfo1 = (TargetInfo)this.history.lastElement();
      ResultBuffer localResultBuffer2 = loadResult(localTargetInfo1.getXmlUrl());
      if (localResultBuffer2 != null)
      {
        localTargetInfo1.targetId = localResultBuffer2.count;
        localTargetInfo1.title = localResultBuffer2.text;
        this.currentResult.reset();
        this.currentResult = null;
        this.currentResult = localResultBuffer2;
        this.history.removeElementAt(this.history.size() - 1);
        this.current = localTargetInfo1;
        loadPage(true, localTargetInfo1.pageIndex);
        this.playlist.setSelectedIndex(localTargetInfo1.pageCount);
      }
      else
      {
        this.initialized = true;
        this.current = null;
        pageIndex = (pageEnd = 0);
        this.history.removeAllElements();
        loadNextRing();
      }
    }
  }

  private void nextPage()
  {
    this.loadPage(false, this.pageEnd);
  }

  private void previousPage()
  {
    this.loadPage(true, this.pageIndex - this.pageSize);
  }

  public static void drawBackground(Graphics paramGraphics, boolean tiled)
  {
    if (Config.backgroundMode == 0)
    {
      if (Config.singerImages.image != null)
        paramGraphics.drawImage(Config.singerImages.image, 0, 0, Graphics.TOP | Graphics.LEFT);
      else if (SkinResources.currentBgImage != null)
        paramGraphics.drawImage(SkinResources.currentBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      else if (SkinResources.defaultBackground != null)
        paramGraphics.drawImage(SkinResources.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    else if (SkinResources.defaultBackground != null)
      paramGraphics.drawImage(SkinResources.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
    if ((!tiled) && (Config.tileImage != null))
      ColorTheme.drawTiledImage(paramGraphics, Config.tileImage, SkinResources.tileLayout[2], SkinResources.tileLayout[3], Config.tileWidth, Config.tileHeight, 16, 20, SkinResources.tileLayout[2], SkinResources.tileLayout[3], SkinResources.tileLayout[4], SkinResources.tileLayout[5]);
  }

  public final void paint(Graphics paramGraphics, boolean tiled)
  {
    paramGraphics.setClip(0, 0, Config.screenWidth, Config.screenHeight);
    if ((tiled) && (Config.tileImage != null))
      ColorTheme.drawTiledImage(paramGraphics, Config.tileImage, SkinResources.tileLayout[2], SkinResources.tileLayout[3], Config.tileWidth, Config.tileHeight, 16, 20, SkinResources.tileLayout[2], SkinResources.tileLayout[3], SkinResources.tileLayout[4], SkinResources.tileLayout[5]);
    if (this.current != null)
    {
      if (this.sliding)
      {
        paramGraphics.translate(this.slideOffset, 0);
        if (this.backupPlaylist != null)
          this.backupPlaylist.paint(paramGraphics, SkinResources.listItemData[5], SkinResources.listItemData[6], SkinResources.listItemData[7], SkinResources.listItemData[8], true, null);
        int i;
        if (this.slideForward)
          i = SkinResources.listItemData[5] - Config.screenWidth;
        else
          i = SkinResources.listItemData[5] + Config.screenWidth;
        this.playlist.paint(paramGraphics, i, SkinResources.listItemData[6], SkinResources.listItemData[7], SkinResources.listItemData[8], true, null);
        paramGraphics.translate(-paramGraphics.getTranslateX(), 0);
      }
      else
      {
        this.playlist.paint(paramGraphics, SkinResources.listItemData[5], SkinResources.listItemData[6], SkinResources.listItemData[7], SkinResources.listItemData[8], Config.repaintAll, null);
        if (Config.repaintAll)
          AppUtils.drawScrollingImage(paramGraphics, SkinResources.scrollbarData[2], SkinResources.listItemData[6], SkinResources.scrollbarImage, SkinResources.listItemData[8], SkinResources.scrollBlockImage, this.playlist.getSelectedIndex(), this.playlist.items.size());
      }
      if (this.dialogShown)
        this.dialog.paint(paramGraphics, SkinResources.messageBoxData[3], SkinResources.messageBoxData[4], SkinResources.infoBg.width, SkinResources.infoBg.height, 0);
    }
    int i = Text_X();
    int j = Text_Y();
    paramGraphics.setFont(SkinResources.fonts[SkinResources.messageBoxData[0]]);
    int k;
    if (screenWidth < 200)
      k = SkinResources.fontHeights[SkinResources.messageBoxData[0]] + (24 - SkinResources.fontHeights[SkinResources.messageBoxData[0]]) / 2;
    else
      k=SkinResources.fontHeights[SkinResources.messageBoxData[0]] + (30 - SkinResources.fontHeights[SkinResources.messageBoxData[0]]) / 2;
      if ((this.loadState == -1) || (this.playState == -1) || (this.listState == -1))
      {
        String str = "";
        if (this.playState == -1)
          str = "正在获取彩铃信息";
        else if (this.listState == -1)
          str = "正在更新列表";
        else if (this.loadState == -1)
          str = "请求处理中";
          paramGraphics.setClip(i, j, SkinResources.infoBg.width, SkinResources.infoBg.height);
          AppUtils.drawPixels(SkinResources.infoBg, i, j, paramGraphics);
          paramGraphics.setColor(0xFFFFFF);
          paramGraphics.drawString("Подключение", this.screenWidth / 2, j + k, Graphics.BOTTOM | Graphics.HCENTER);
          paramGraphics.drawString(str, this.screenWidth / 2, this.screenHeight / 2 + SkinResources.fontHeights[SkinResources.messageBoxData[0]], Graphics.BOTTOM | Graphics.HCENTER);
      }
      else if ((this.playState == -3) || (this.listState == -3))
      {
          paramGraphics.setClip(i, j, SkinResources.infoBg.width, SkinResources.infoBg.height);
          AppUtils.drawPixels(SkinResources.infoBg, i, j, paramGraphics);
          paramGraphics.setColor(0xFFFFFF);
          paramGraphics.drawString("Подключение", this.screenWidth / 2, j + k, Graphics.BOTTOM | Graphics.HCENTER);
          paramGraphics.drawString("Доступ к списку!", this.screenWidth / 2, this.screenHeight / 2 + SkinResources.fontHeights[SkinResources.messageBoxData[0]], Graphics.BOTTOM | Graphics.HCENTER);    
      }
  }

  private int Text_Y()
  {
    return this.screenHeight - SkinResources.infoBg.height >> 1;
  }

  private int Text_X()
  {
    return this.screenWidth - SkinResources.infoBg.width >> 1;
  }

  protected final void handleKey(int paramInt)
  {
    if (this.sliding)
      return;
    this.keyCode = (this.pendingKey = paramInt);
    this.holdTicks = 0;
    this.releasedKey = 0;
  }

  protected final void onKeyReleased()
  {
    if (this.holdTicks < Config.holdTicks)
      this.lastKey = this.keyCode;
    this.keyCode = 0;
    this.holdTicks = 0;
    this.releasedKey = 0;
  }

  private void loadPage(boolean forward, int offset)
  {
    Config.backgroundDirty = true;
    if (Config.platformType != 2)
      this.backupPlaylist = new MenuList(this.playlist);
    this.slideOffset = 0;
    this.sliding = true;
    this.slideForward = forward;
    this.pageIndex = Math.max(0, offset);
    this.playlist.clear();
    if (this.pageIndex != 0)
    {
      DisplayItem localDisplayItem2 = new DisplayItem(prevItem);
      ImageTextItem localImageTextItem2 = new ImageTextItem(SkinResources.prevPageImage);
      localDisplayItem2.middleCommand = localImageTextItem2;
      this.playlist.add(localDisplayItem2);
    }
    else if ((this.current != null) && (this.current.status != 0) && (this.pageIndex < this.pageSize))
    {
      DisplayItem localDisplayItem1 = new DisplayItem(backItem);
      ImageTextItem localImageTextItem1 = new ImageTextItem(SkinResources.iconBackList);
      localDisplayItem1.middleCommand = localImageTextItem1;
      this.playlist.add(localDisplayItem1);
    }
    this.pageEnd = Math.min(this.currentResult.items.size(), this.pageIndex + this.pageSize);
    for(int idx=this.pageIndex;idx<this.pageEnd;idx++){
      SongInfo localSongInfo1=(SongInfo)this.currentResult.items.elementAt(idx);
      DisplayItem localDisplayItem1 = new DisplayItem(localSongInfo1);
      if (localSongInfo1.duration == 1)
      {
        ImageTextItem localImageTextItem1 = new ImageTextItem(SkinResources.dirLevelImage);
        localDisplayItem1.leftCommand = localImageTextItem1;
        localDisplayItem1.middleCommand = localImageTextItem1;
      }
      this.playlist.add(localDisplayItem1);

    }
    if (this.pageEnd < this.currentResult.items.size())
    {
      DisplayItem localDisplayItem2 = new DisplayItem(nextItem);
      ImageTextItem localImageTextItem2 = new ImageTextItem(SkinResources.nextPageImage);
      localDisplayItem2.middleCommand = localImageTextItem2;
      this.playlist.add(localDisplayItem2);
    }
    if ((this.current != null) && (this.current.status > 0))
      this.playlist.setSelectedIndex(1);
    if (this.current != null)
      showStatus(this.current.status);
    else
      showStatus(0);
    Config.repaintAll = true;
  }

  private ResultBuffer loadResult(String paramString)
  {
    if (paramString == null)
      return null;
    int[] arrayOfInt = new int[1];
    InputStream localInputStream = FileControl.openFile(paramString, arrayOfInt);
    if (localInputStream == null)
      return null;
    byte[] arrayOfByte = new byte[arrayOfInt[0]];
    try
    {
      localInputStream.read(arrayOfByte);
      localInputStream.close();
    }
    catch(IOException localException1)
    {
      localException1.printStackTrace();
      return null;
    }
    ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
    ResultBuffer localResultBuffer = null;
    try
    {
      localResultBuffer = ResponseParser3.parseResponse(localByteArrayInputStream);
      if (localResultBuffer == null)
        return null;
      if (localResultBuffer.flag != 0)
        return null;
      if (localResultBuffer.items.size() > 0)
        return localResultBuffer;
    }
    catch(Exception localException2)
    {
      localException2.printStackTrace();
    }
    return null;
  }

  private ResultBuffer fetchResult(String paramString1, String paramString2)
  {
    if (this.fetcher == null)
      this.fetcher = new NetworkFetcher();
    if (this.cancelled)
      return null;
    ScheduledTickTask localScheduledTickTask = new ScheduledTickTask(this);
    this.timer = new Timer();
    this.timer.schedule(localScheduledTickTask, 30000L);
    if (this.cancelled)
      return null;
    try
    {
      ResultBuffer localResultBuffer;
      ByteArrayInputStream localByteArrayInputStream;
      this.fetcher.load(paramString1, Config.proxyMode);
      this.timer.cancel();
      if (!Config.skipIntro)
      {
        Config.linksScreen.start(false);
        Config.skipIntro = true;
      }
      if (this.cancelled)
        return null;
      if (this.fetcher.loaded)
      {
        localByteArrayInputStream = new ByteArrayInputStream(this.fetcher.data);
        localResultBuffer = ResponseParser3.parseResponse(localByteArrayInputStream);
        localByteArrayInputStream.close();
        if (localResultBuffer == null)
          return null;
        log(new StringBuffer().append("old:").append(this.current == null ? "" : this.current.title).toString());
        if (localResultBuffer.flag != 0)
          return localResultBuffer;
        if ((localResultBuffer.items != null) && (localResultBuffer.items.size() > 0))
          FileControl.writeFile(paramString2, this.fetcher.data);
			else{if ((localResultBuffer.history == null) || (localResultBuffer.history.size() <= 0)){if (localResultBuffer != null) localResultBuffer.reset();return null;}}
        this.fetcher.reset();
        log(new StringBuffer().append("new:").append(localResultBuffer.text).toString());
        log(new StringBuffer().append("ID:").append(localResultBuffer.count).toString());
        return localResultBuffer;
      }
      return null;     
    }
    catch(Exception localException2)
    {
      localException2.printStackTrace();
      if (this.timer != null)
        this.timer.cancel();
    }
    return null;
  }

  public final void update()
  {
    if (this.pendingKey != 0)
    {
      int i = this.pendingKey;
      if ((this.playState == -1) || (this.loadState == -1) || (this.listState == -1))
      {
        if (i == -7)
        {
          if (this.playState == -1)
          {
            if (this.timeoutTimer != null)
            {
              this.timeoutTimer.cancel();
              this.timeoutTimer = null;
            }
            if (this.secondaryFetcher != null)
              this.secondaryFetcher.closeConnection();
            if (this.workerThread != null)
              this.workerThread = null;
            this.playState = -2;
          }
          else if (this.listState == -1)
          {
            this.cancelled = true;
            if (this.timer != null)
            {
              this.timer.cancel();
              this.timer = null;
            }
            if (this.fetcher != null)
            {
              this.fetcher.closeConnection();
              this.fetcher = null;
            }
          }
          Config.repaintAll = true;
        }
      }
      else if ((this.playState == -3) || (this.listState == -3))
      {
        if (i == -6)
        {
          if (this.playState == -3)
            this.playState = -2;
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
              ItemHolder localItemHolder1 = Config.mainMenu.getCurrentItem();
              if(!Config.mainMenu.enter()){
                if(localItemHolder1.toggleable)Config.mainMenu.toggleMark();
              }
            }
            else if (i == -4)
            {
              ItemHolder localItemHolder2 = Config.mainMenu.getCurrentItem();
              if (localItemHolder2.hasItems())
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
                this.loadState = -1;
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
                this.loadState = -1;
                this.dialogShown = false;
                Config.repaintAll = true;
                KuGouPlayer.canvas.repaint();
                KuGouPlayer.canvas.serviceRepaints();
                new Thread(new SendMessageTask2(this)).start();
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
            if (i == -1)
              this.dialog.scrollUp();
            else if (i == -2)
              this.dialog.scrollDown();
          }
          else
          {
            if (i == -6)
            {
              KuGouPlayer.canvas.redrawBuffer();
              Config.saveFlag = true;
              Config.mainMenu.setActive(true);
            }
            else if (i == -5)
            {
              DisplayItem localDisplayItem2 = this.playlist.getSelectedItem();
              if (localDisplayItem2.title.equals(backItem.title))
              {
                goBack();
              }
              else if (localDisplayItem2.title.equals(prevItem.title))
              {
                previousPage();
              }
              else if (localDisplayItem2.title.equals(nextItem.title))
              {
                nextPage();
              }
              else if (localDisplayItem2.kind == 1)
              {
                loadNextRing();
              }
              else
              {
                {
                  SongInfo localSongInfo1 = new SongInfo(localDisplayItem2);
                  this.playState = -1;
                  if (this.secondaryFetcher != null)
                    this.secondaryFetcher.closeConnection();
                  else
                    this.secondaryFetcher = new NetworkFetcher();
                  ScheduledTimeoutTask localScheduledTimeoutTask = new ScheduledTimeoutTask(this);
                  this.timeoutTimer = new Timer();
                  this.timeoutTimer.schedule(localScheduledTimeoutTask, 30000L);
                  String str = new StringBuffer().append(localSongInfo1.genre).append("&mType=1&type=2").toString();
                  log(str);
                  this.workerThread = new Thread(new LoadTask(this, str));
                  this.workerThread.setPriority(Thread.MAX_PRIORITY);
                  this.workerThread.start();
                }
              }
            }
            else if (i == -1)
              this.playlist.movePrevious();
            else if (i == -2)
              this.playlist.moveNext();
            else if (i == -7)
              goBack();
          }
      }
      this.pendingKey = 0;
    }
    // a key held long enough turns into a repeated move
    if (this.keyCode != 0)
    {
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
          this.playlist.movePrevious();
        else if (i == -2)
          this.playlist.moveNext();
      }
    }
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
    if (this.backupPlaylist != null)
    {
      this.backupPlaylist.clear();
      this.backupPlaylist = null;
    }
  }

  public final int getPosition()
  {
    if (this.current != null)
      return this.current.status;
    return -1;
  }

  private void showStatus(int paramInt)
  {
    if (this.currentResult == null)
      Config.mainMenu.loadTree(Config.ringtoneRootMenu, SkinResources.popMenuData[0]);
    else if (paramInt == 0)
      if (this.pageIndex != 0)
      {
        if (this.pageEnd < this.currentResult.items.size())
          Config.mainMenu.loadTree(Config.ringtoneRootMenuPrevNext, SkinResources.popMenuData[0]);
        else
          Config.mainMenu.loadTree(Config.ringtoneRootMenuPrev, SkinResources.popMenuData[0]);
      }
      else if (this.pageEnd < this.currentResult.items.size())
        Config.mainMenu.loadTree(Config.ringtoneRootMenuNext, SkinResources.popMenuData[0]);
      else
        Config.mainMenu.loadTree(Config.ringtoneRootMenu, SkinResources.popMenuData[0]);
    else if (this.pageIndex != 0)
    {
      if (this.pageEnd < this.currentResult.items.size())
        Config.mainMenu.loadTree(Config.ringtoneMenuPrevNext, SkinResources.popMenuData[0]);
      else
        Config.mainMenu.loadTree(Config.ringtoneMenuPrev, SkinResources.popMenuData[0]);
    }
    else if (this.pageEnd < this.currentResult.items.size())
      Config.mainMenu.loadTree(Config.ringtoneMenuNext, SkinResources.popMenuData[0]);
    else
      Config.mainMenu.loadTree(Config.ringtoneMenu, SkinResources.popMenuData[0]);
  }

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
        catch(InterruptedException localInterruptedException)
        {
          localInterruptedException.printStackTrace();
        }
      }
      while (true);
      TargetInfo localTargetInfo = (TargetInfo)this.taskStack.pop();
      if (localTargetInfo.finished)
        this.listState = -1;
      KuGouPlayer.canvas.repaint();
      KuGouPlayer.canvas.serviceRepaints();
      log(localTargetInfo.getRequestUrl(this.resultIndex));
      ResultBuffer localResultBuffer = fetchResult(localTargetInfo.getRequestUrl(this.resultIndex), localTargetInfo.getXmlUrl());
      if (localTargetInfo.finished)
      {
        if (localResultBuffer != null)
        {
          switch (localResultBuffer.flag)
          {
          case 0:
            if (localTargetInfo.status == 0)
            {
              System.out.println("321:??");
              this.taskStack.removeAllElements();
              if (this.resultIndex != localResultBuffer.index)
              {
                for (int i = localResultBuffer.history.size() - 1; i >= 0; i--)
                {
                  SongInfo localSongInfo = (SongInfo)localResultBuffer.history.elementAt(i);
                  String localName = String.valueOf(localSongInfo.artist);
                  if (!isPlainFileName(localName))
                    continue;
                  FileControl.deleteFile(new StringBuffer().append(Config.defaultDrive).append(Config.colorRingSubDir).append(localName).append(".xml").toString());
                }
                this.resultIndex = localResultBuffer.index;
              }
            }
            if (localResultBuffer.items.size() > 0)
            {
              localTargetInfo.targetId = localResultBuffer.count;
              localTargetInfo.title = localResultBuffer.text;
              if (this.currentResult != null)
              {
                ResultBuffer localResultBuffer2 = this.currentResult;
                this.currentResult = null;
                localResultBuffer2.reset();
              }
              this.currentResult = localResultBuffer;
              if ((this.current != null) && (this.current.status < localTargetInfo.status))
                this.history.addElement(this.current);
              this.current = localTargetInfo;
              loadPage(true, 0);
            }
            this.listState = -2;
            break;
          case 1:
            localResultBuffer.reset();
            this.listState = -2;
            break;
          default:
            this.listState = -3;
          }
        }
        else
        {
          if (localTargetInfo.finished)
            this.listState = -3;
          if (this.cancelled)
            this.listState = -2;
        }
        this.cancelled = false;
        log("OK");
      }
      else if (localResultBuffer != null)
      {
        localResultBuffer.reset();
      }
      localTargetInfo.finished = false;
      Config.repaintAll = true;
    }
  }

public final void onData(String paramString, ItemHolder itemHolder) {
		reset();
		if (paramString.equals("backto root"))
			return;
		if (paramString.equals("toggle mark")) {
			FontRenderer.toggleItem(itemHolder);
			return;
		}
		if (paramString.equals("into")) {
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
				current.finished = true;
				System.out.println(new StringBuffer().append("^^:").append(current.getXmlUrl()).append(",").append(current.getRequestUrl(resultIndex)).toString());
				taskStack.push(current);
				break;
			}
			FontRenderer.handleAction(itemHolder.index, display);
		}
	}

  public final MenuList getPlaylist()
  {
    return this.playlist;
  }

  public final boolean isIdle()
  {
    if ((this.listState == -2) && (this.playState == -2) && (this.loadState == -2) && (!this.dialogShown))
      return true;
    return false;
  }

  public final boolean hasError()
  {
    if ((this.listState == -3) || (this.playState == -3))
      return true;
    return false;
  }

  public final boolean isDialogShown()
  {
    return this.dialogShown;
  }

  public final boolean isLoading()
  {
    if (this.loadState != -1)
      return false;
    return true;
  }

  private void reset()
  {
    this.keyCode = (this.pendingKey = (this.lastKey = this.releasedKey = 0));
    this.holdTicks = 0;
  }

  private static boolean isPlainFileName(String name)
  {
    return (name.indexOf('/') < 0) && (name.indexOf('\\') < 0) && (!name.equals("..")) && (!name.equals("."));
  }

  private static void log(String paramString)
  {
    System.out.println(new StringBuffer().append("@").append(paramString).toString());
  }

  // accessors used by the background tasks
  static String getBaseUrl(RingtoneController parent)
  {
    return parent.baseUrl;
  }

  static StringPair getRingFetcher(RingtoneController parent)
  {
    return parent.ringFetcher;
  }

  static StringPair setRingFetcher(RingtoneController parent, StringPair ringFetcher)
  {
    parent.ringFetcher = ringFetcher;
    return ringFetcher;
  }

  static ResponseParser setOrderRequest(RingtoneController parent, ResponseParser request)
  {
    parent.orderRequest = request;
    return request;
  }

  static ResponseParser getOrderRequest(RingtoneController parent)
  {
    return parent.orderRequest;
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

  static int setLoadState(RingtoneController parent, int state)
  {
    parent.loadState = -2;
    return -2;
  }

  static boolean setDialogShown(RingtoneController parent, boolean shown)
  {
    parent.dialogShown = true;
    return true;
  }

  static NetworkFetcher getFetcher(RingtoneController parent)
  {
    return parent.fetcher;
  }

  static NetworkFetcher getSecondaryFetcher(RingtoneController parent)
  {
    return parent.secondaryFetcher;
  }

  static int setPlayState(RingtoneController parent, int state)
  {
    parent.playState = state;
    return state;
  }

  static Thread getWorkerThread(RingtoneController parent)
  {
    return parent.workerThread;
  }

  static Timer getTimeoutTimer(RingtoneController parent)
  {
    return parent.timeoutTimer;
  }

  static SongResponse setOrderInfo(RingtoneController parent, SongResponse info)
  {
    parent.orderInfo = info;
    return info;
  }

  static ResponseParser2 getCache(RingtoneController parent)
  {
    return parent.cache;
  }

  static SongResponse getOrderInfo(RingtoneController parent)
  {
    return parent.orderInfo;
  }

  static void applyOrder(RingtoneController parent, SongResponse info)
  {
    if (info != null)
    {
      StringBuffer localStringBuffer = new StringBuffer();
      String str = null;
      if (info.returnCode.equals("000000"))
      {
        parent.baseUrl = info.url;
        localStringBuffer.append("歌曲名:\n");
        localStringBuffer.append(info.song);
        localStringBuffer.append("\n歌手名:\n");
        localStringBuffer.append(info.singer);
        localStringBuffer.append("\n彩铃有效期至:\n");
        localStringBuffer.append(info.valid);
        localStringBuffer.append("\n产品价格(元):\n");
        localStringBuffer.append(info.price);
        str = "订购";
      }
      else if (info.returnCode.equals("999999"))
      {
        localStringBuffer.append(info.message);
      }
      else if (info.returnCode.equals("900001"))
      {
        localStringBuffer.append(info.message);
      }
      else if (info.returnCode.equals("900002"))
      {
        localStringBuffer.append(info.message);
      }
      parent.dialog = new Dialog("- 彩铃订购 -", localStringBuffer.toString(), str, "返回", 26);
      parent.dialogShown = true;
      parent.dialogMode = 0;
    }
  }
}
