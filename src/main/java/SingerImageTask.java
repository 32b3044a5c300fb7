import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 歌手图片加载后台任务
 */
final class SingerImageTask implements Runnable {
  
  /** 父级图片加载器 */
  final SingerImageLoader holder;
  private final TrackInfo2 songInfo;//歌曲信息
  private final MusicPlayer list;//主歌曲列表
  private final boolean localOnly;//为true时跳过本地图片查找
  
  /**
   * 创建歌手图片任务
   * @param loader 加载器
   * @param track 歌曲信息
   * @param player 歌曲列表
   * @param force 为true时跳过本地图片查找
   */
  SingerImageTask(SingerImageLoader holder, TrackInfo2 songInfo, MusicPlayer list, boolean localOnly) {
    this.holder = holder;
    this.songInfo = songInfo;
    this.list = list;
    this.localOnly = localOnly;
  }

  /**
   * 执行歌手图片加载
   */
  public final void run() {
    TrackInfo info = null;
    Image loadedImage;
    byte[] processedImage;
    boolean success = false;
    String localPath, albumName, singerName;
    String stateMessage;
    FileControl fileUtil = null;
    
    Config.queueTail = 1;
    Config.networkBusy = true;
    Thread currentThread = Thread.currentThread();
    synchronized (this.holder.worker) {
      if (currentThread != this.holder.worker) {
        return;
      }
      
      if (Config.mirrorFlag || Config.queueTail == 1) {
        AppUtils.setBusyIcon(0);
      }

      info = this.holder.fetchSingerInfo(songInfo);
      if (info != null) {
        stateMessage = "获取列表成功";
        SingerImageLoader.log("获取列表成功");

        if (info.year != null && !Config.updateOffered) {
          if (info.getDiscNumber() == 1) {
            Config.updateUrl = info.year;
            Config.updateOffered = true;
            Config.dialogQueue.addFromTable(17);
          } else if (info.getDiscNumber() == 2) {
            Config.updateRequired = true;
            Config.updateUrl = info.year;
            Config.updateOffered = true;
            Config.dialogQueue.addFromTable(17);
          }
          if (Config.updateRequired) {
            Config.networkBusy = false;
            return;
          }
        }

        if (Config.mirrorFlag || Config.queueTail == 1) {
          AppUtils.setBusyIcon(1);
        }
        switch (info.getTrackNumber()) {
          case 0:
            if (currentThread != this.holder.worker) {
              return;
            }
            //随机选择一张专辑图片
            int arrayLength = info.items.size();
            int randomIndex = arrayLength > 0 ? (this.holder.random.nextInt() >>> 1) % arrayLength : -1;
            NamedValue selectedItem = null;
            if (randomIndex >= 0 && randomIndex < info.items.size()) {
              selectedItem = (NamedValue) info.items.elementAt(randomIndex);
            }
            if (selectedItem != null && selectedItem.name != null) {
              singerName = AppUtils.getFileNameWithoutExtension(selectedItem.name);
              albumName = info.album;
              this.songInfo.extraText = albumName;
              this.songInfo.unusedText = singerName;
              this.list.artistListsDirty = true;
              if (this.list.artistLists != null) {
                String singerKey = this.songInfo.unusedText;
                if (singerKey == null) {
                  singerKey = this.songInfo.artist;
                }
                if (singerKey != null) {
                  if (!this.list.artistLists.containsKey(singerKey)) {
                    this.list.artistLists.put(singerKey, new Vector(5));
                  }
                  ((Vector)this.list.artistLists.get(singerKey)).addElement(this.songInfo);

                  if (Config.listType == 1 && this.list.currentSong != null && this.list.currentSong.equals(this.songInfo)) {
                    this.list.setCurrentList(singerKey, 1);
                    this.list.currentIndex = this.list.currentList.indexOf(this.songInfo);
                    Config.trackIndex = this.list.currentIndex;
                    this.list.updateCurrentSong();
                  }
                  this.list.saveDatabase();
                }
              } else {
                this.list.saveDatabase();
              }

              fileUtil = new FileControl();
              if (!localOnly ) {
                for (int g = 0; g < Config.singerImageExtensions.length; g++) {
                  if (Config.chineseNamesSupported) {
                    localPath = new StringBuffer().append(Config.rootDir).append(
                      "KuGou/singerres/").append(singerName).append(Config.singerImageExtensions[g]).
                      toString();
                    this.holder.currentPath = localPath;
                  } else {
                    localPath = new StringBuffer().append(Config.rootDir).append(
                      "KuGou/singerres/").append(AppUtils.toUnderscoreCodes(singerName)).
                      append(Config.singerImageExtensions[g]).toString();
                    this.holder.currentPath = localPath;
                  }
                  if (FileControl.fileExists(this.holder.currentPath)) {//检查文件是否存在
                    try {
                      if (Config.platformType == 2) {
                        this.holder.image = null;
                        SingerImageLoader.clearResources();
                      }
                      if (Config.singerImageExtensions[g].toLowerCase().equals(".jpg")) {
                        InputStream indexReader = FileControl.openFile(this.holder.
                          currentPath, null);
                        if (indexReader == null) {
                          SkinResources.loadBackground(true);
                          AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                          Config.networkBusy = false;
                          return;
                        }
                        try {
                          loadedImage = Image.createImage(indexReader);
                          this.holder.image = loadedImage;
                        } finally {
                          indexReader.close();
                        }
                      } else {
                        int[] fileSize = new int[1];
                        InputStream textReader = FileControl.openFile(this.
                          holder.currentPath, fileSize);
                        if (textReader == null) {
                          SkinResources.loadBackground(true);
                          AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                          Config.networkBusy = false;
                          return;
                        }
                        byte[] imageData = new byte[fileSize[0]];
                        new DataInputStream(textReader).readFully(imageData);
                        textReader.close();
                        processedImage = this.holder.decoder.decrypt(imageData);
                        loadedImage = Image.createImage(processedImage, 0, processedImage.length);
                        this.holder.image = loadedImage;
                      }
                      
                      if (Config.platformType != 2) {
                        SingerImageLoader.clearResources();
                      }
                      success = true;
                      this.holder.loaded = success;
                      Config.imageFound = true;
                      Config.repaintAll = success;
                      this.holder.lastName = singerName;
                      Config.backgroundDirty = true;
                      Config.imageChecked = true;
                      Config.networkBusy = false;
                      return;
                    } catch (Exception ex) {
                      SkinResources.loadBackground(true);
                      AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                      Config.networkBusy = false;
                      return;
                    } catch (OutOfMemoryError ex) {
                      SkinResources.loadBackground(true);
                      AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                      Config.networkBusy = false;
                      return;
                    }
                  }
                }
              }
              
              if (currentThread != this.holder.worker) {
                return;
              }
              if (Config.mirrorFlag || Config.queueTail == 1) {
                AppUtils.setBusyIcon(2);
              }
              try {
                int fileNameStartIndex = selectedItem.name.lastIndexOf('/') + 1;
                String directoryPath = selectedItem.name.substring(0, fileNameStartIndex);
                String fileName = selectedItem.name.substring(fileNameStartIndex, selectedItem.name.
                  lastIndexOf('.'));
                String fileExtension = selectedItem.name.substring(selectedItem.name.lastIndexOf('.'));
                selectedItem.name = new StringBuffer().append(directoryPath).
                  append(UrlCodec.encode(fileName, "UTF-8")).append(fileExtension).
                  toString();
                
                stateMessage = new StringBuffer().append("联网下载:").append(selectedItem.name).
                  toString();
                SingerImageLoader.log(stateMessage);

                //启动超时任务，超时时间30秒
                ScreenTimeoutTask timeoutTask = new ScreenTimeoutTask(this);
                Timer tempTimer = new Timer();
                this.holder.timer = tempTimer;
                this.holder.timer.schedule(timeoutTask, 30000L);

                if (currentThread != this.holder.worker) {
                  return;
                }
                
                if (Config.platformType == 2) {
                  this.holder.image = null;
                  SingerImageLoader.clearResources();
                }
                this.holder.http.load(selectedItem.name, Config.proxyMode);
                tempTimer.cancel();
                if (currentThread != this.holder.worker) {
                  return;
                }

                if (!this.holder.http.loaded) {
                  if (Config.mirrorFlag) {
                    Config.imageMessage = Config.tipTexts[8];
                    break;
                  }
                  AppUtils.startTimedMessage(Config.tipTexts[8], 50);
                  break;
                }
                // 解码图片
                byte[] rawImageData = this.holder.http.data;
                this.holder.http.reset();
                processedImage = this.holder.decoder.decrypt(rawImageData);
                loadedImage = Image.createImage(processedImage, 0, processedImage.length);
                this.holder.image = loadedImage;

                if (Config.platformType != 2) {
                  SingerImageLoader.clearResources();
                }
                Config.repaintAll = true;
                this.holder.lastName = singerName;
                Config.backgroundDirty = true;
                if (currentThread != this.holder.worker) {
                  return;
                }
                if (Config.chineseNamesSupported) {
                  localPath = new StringBuffer().append(Config.rootDir).append(
                    "KuGou/singerres/").append(singerName).append(fileExtension).
                    toString();
                  this.holder.currentPath = localPath;
                } else {
                  localPath = new StringBuffer().append(Config.rootDir).append("KuGou/singerres/").
                    append(AppUtils.toUnderscoreCodes(singerName)).append(fileExtension).toString();
                  this.holder.currentPath = localPath;
                }
                if (isInSingerDir(this.holder.currentPath)) {
                  FileControl.writeFile(this.holder.currentPath, rawImageData);
                }
                success = true;
                this.holder.loaded = success;
                Config.imageFound = true;
              } catch (NullPointerException ex) {
                SkinResources.loadBackground(true);
                AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                Config.imageChecked = true;
                Config.networkBusy = false;
              } catch (OutOfMemoryError ex) {
                SkinResources.loadBackground(true);
                AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                Config.imageChecked = true;
                Config.networkBusy = false;
              } catch (Exception ex) {
                SkinResources.loadBackground(true);
                AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                Config.imageChecked = true;
                Config.networkBusy = false;
              }
            }
            break;
          case 1:
            if (Config.mirrorFlag) {
              Config.imageMessage = Config.tipTexts[23];
            } else {
              AppUtils.startTimedMessage(Config.tipTexts[23], 50);
            }
            break;
          case 100:
            break;
          default:
            if (Config.mirrorFlag) {
              Config.imageMessage = info.title;
            } else {
              AppUtils.startTimedMessage(info.title, 50);
            }
        }
      } else {
        if (this.holder.http != null) {
          if (Config.mirrorFlag) {
            Config.imageMessage = Config.tipTexts[5];
          } else {
            AppUtils.startTimedMessage(Config.tipTexts[5], 50);
          }
        }
      }
    }
    Config.imageChecked = true;
    Config.networkBusy = false;
  }

  /**
   * 判断路径是否直接位于歌手图片目录下
   * @param path 文件路径
   * @return 位于目录下返回true
   */
  private static boolean isInSingerDir(String path) {
    String base = Config.rootDir + "KuGou/singerres/";
    if (path == null || !path.startsWith(base)) {
      return false;
    }
    String name = path.substring(base.length());
    return name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
      && !name.equals(".") && !name.equals("..");
  }
}
