/*
 * Background job that asks for a track's singer information and then loads a singer image into
 * loader.image. It first copies the returned song and singer into the track's override fields and
 * files the track in the player's artist lists. It then tries local files under KuGou/singerres,
 * unless force is set, and otherwise downloads the image with a 30-second timer. Downloaded and
 * non-jpg local data pass through loader.decoder before Image.createImage. The job keeps going
 * only while its thread is still loader.worker, and it checks this again between slow steps so a
 * newer worker supersedes it.
 */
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
  final SingerImageLoader loader;
  private final Track track;//歌曲信息
  private final MusicPlayer player;//播放器，保存歌手分类列表
  private final boolean force;//为true时跳过本地图片查找
  
  /**
   * 创建歌手图片任务
   * @param loader 加载器
   * @param track 歌曲信息
   * @param player 播放器
   * @param force 为true时跳过本地图片查找
   */
  SingerImageTask(SingerImageLoader loader, Track track, MusicPlayer player, boolean force) {
    this.loader = loader;
    this.track = track;
    this.player = player;
    this.force = force;
  }

  /**
   * 执行歌手图片加载
   */
  public final void run() {
    SingerImageInfo info = null;
    Image loadedImage;
    byte[] decodedImage;
    boolean success = false;
    String localPath, songTitle, singerName;
    String stateMessage;
    
    // queueTail is set to 1 here, so the later mirrorFlag || queueTail == 1 tests pass unless
    // another thread changes it in between.
    Config.queueTail = 1;
    Config.networkBusy = true;
    Thread currentThread = Thread.currentThread();
    // The lock is the worker Thread object itself; a thread that is no longer the loader's worker
    // returns at once.
    synchronized (this.loader.worker) {
      if (currentThread != this.loader.worker) {
        return;
      }
      
      if (Config.mirrorFlag || Config.queueTail == 1) {
        AppUtils.setBusyIcon(0);
      }

      // A null result leads to the branch near the end that shows tip 5.
      info = this.loader.fetchSingerInfo(track);
      if (info != null) {
        stateMessage = "获取列表成功";
        SingerImageLoader.log("获取列表成功");

        // An update is offered only once, guarded by updateOffered. Type 1 only offers it, while
        // type 2 also sets updateRequired, which stops the task here before any image work.
        if (info.updateUrl != null && !Config.updateOffered) {
          if (info.getUpdateType() == 1) {
            Config.updateUrl = info.updateUrl;
            Config.updateOffered = true;
            Config.dialogQueue.addFromTable(17);
          } else if (info.getUpdateType() == 2) {
            Config.updateRequired = true;
            Config.updateUrl = info.updateUrl;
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
        // Code 0 loads an image, 1 shows tip 23, 100 shows nothing, and any other code shows the
        // server's errorText.
        switch (info.getErrorCode()) {
          case 0:
            if (currentThread != this.loader.worker) {
              return;
            }
            //随机选择一张专辑图片
            int arrayLength = info.photos.size();
            // The >>> 1 clears the sign bit so the modulo is never negative. For example,
            // nextInt() = -7 gives 2147483644, and with 3 photos that gives index 1. An empty
            // photo list gives -1, so no item is chosen.
            int randomIndex = arrayLength > 0 ? (this.loader.random.nextInt() >>> 1) % arrayLength : -1;
            ImageLink selectedItem = null;
            if (randomIndex >= 0 && randomIndex < info.photos.size()) {
              selectedItem = (ImageLink) info.photos.elementAt(randomIndex);
            }
            if (selectedItem != null && selectedItem.url != null) {
              // The singer name comes from the chosen photo's URL through
              // getFileNameWithoutExtension, not from the track.
              singerName = AppUtils.getFileNameWithoutExtension(selectedItem.url);
              songTitle = info.song;
              this.track.titleOverride = songTitle;
              this.track.artistOverride = singerName;
              // When artist lists exist, the track is appended under its override artist, or its
              // own artist if the override is null. A new key gets a Vector with capacity 5.
              this.player.artistListsDirty = true;
              if (this.player.artistLists != null) {
                String singerKey = this.track.artistOverride;
                if (singerKey == null) {
                  singerKey = this.track.artist;
                }
                if (singerKey != null) {
                  if (!this.player.artistLists.containsKey(singerKey)) {
                    this.player.artistLists.put(singerKey, new Vector(5));
                  }
                  ((Vector)this.player.artistLists.get(singerKey)).addElement(this.track);

                  // When browsing by artist (listType 1) and this track is the current song, the
                  // player switches to the singer's list and re-points both indexes at the track.
                  if (Config.listType == 1 && this.player.currentSong != null && this.player.currentSong.equals(this.track)) {
                    this.player.setCurrentList(singerKey, 1);
                    this.player.currentIndex = this.player.currentList.indexOf(this.track);
                    Config.trackIndex = this.player.currentIndex;
                    this.player.updateCurrentSong();
                  }
                  // The database is saved in both branches, once the overrides are set.
                  this.player.saveDatabase();
                }
              } else {
                this.player.saveDatabase();
              }

              new FileControl();
              // force skips the local lookup and goes straight to the download.
              if (!force ) {
                // Extensions are tried in configured order, and the first file that exists ends
                // the task, whether it succeeds or fails.
                for (int i = 0; i < Config.singerImageExtensions.length; i++) {
                  if (Config.chineseNamesSupported) {
                    localPath = new StringBuffer().append(Config.rootDir).append(
                      "KuGou/singerres/").append(singerName).append(Config.singerImageExtensions[i]).
                      toString();
                    this.loader.currentPath = localPath;
                  } else {
                    localPath = new StringBuffer().append(Config.rootDir).append(
                      "KuGou/singerres/").append(AppUtils.toUnderscoreCodes(singerName)).
                      append(Config.singerImageExtensions[i]).toString();
                    this.loader.currentPath = localPath;
                  }
                  if (FileControl.fileExists(this.loader.currentPath)) {//检查文件是否存在
                    try {
                      // On platform 2 the old image and backgrounds are dropped before decoding;
                      // on other platforms this happens only after the new image is made (see
                      // below).
                      if (Config.platformType == 2) {
                        this.loader.image = null;
                        SingerImageLoader.clearBackgrounds();
                      }
                      // .jpg files go straight to createImage. Other extensions are read whole,
                      // using the size openFile reports, and passed through decoder.decrypt first.
                      if (Config.singerImageExtensions[i].toLowerCase().equals(".jpg")) {
                        InputStream jpgIn = FileControl.openFile(this.loader.
                          currentPath, null);
                        if (jpgIn == null) {
                          SkinResources.loadBackground(true);
                          AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                          Config.networkBusy = false;
                          return;
                        }
                        try {
                          loadedImage = Image.createImage(jpgIn);
                          this.loader.image = loadedImage;
                        } finally {
                          jpgIn.close();
                        }
                      } else {
                        int[] fileSize = new int[1];
                        InputStream fileIn = FileControl.openFile(this.
                          loader.currentPath, fileSize);
                        if (fileIn == null) {
                          SkinResources.loadBackground(true);
                          AppUtils.startTimedMessage(Config.tipTexts[7], 50);
                          Config.networkBusy = false;
                          return;
                        }
                        // fileSize[0] is filled in by openFile. readFully needs that many bytes,
                        // and a short file throws EOFException, which the catch below handles.
                        byte[] imageData = new byte[fileSize[0]];
                        new DataInputStream(fileIn).readFully(imageData);
                        fileIn.close();
                        decodedImage = this.loader.decoder.decrypt(imageData);
                        loadedImage = Image.createImage(decodedImage, 0, decodedImage.length);
                        this.loader.image = loadedImage;
                      }
                      
                      if (Config.platformType != 2) {
                        SingerImageLoader.clearBackgrounds();
                      }
                      success = true;
                      this.loader.loaded = success;
                      Config.imageFound = true;
                      Config.repaintAll = success;
                      this.loader.lastSinger = singerName;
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
              
              if (currentThread != this.loader.worker) {
                return;
              }
              if (Config.mirrorFlag || Config.queueTail == 1) {
                AppUtils.setBusyIcon(2);
              }
              try {
                int fileNameStartIndex = selectedItem.url.lastIndexOf('/') + 1;
                String directoryPath = selectedItem.url.substring(0, fileNameStartIndex);
                String fileName = selectedItem.url.substring(fileNameStartIndex, selectedItem.url.
                  lastIndexOf('.'));
                String fileExtension = selectedItem.url.substring(selectedItem.url.lastIndexOf('.'));
                // The encoded URL is written back into the photo item, so the item keeps the
                // rewritten form.
                selectedItem.url = new StringBuffer().append(directoryPath).
                  append(UrlCodec.encode(fileName, "UTF-8")).append(fileExtension).
                  toString();
                
                stateMessage = new StringBuffer().append("联网下载:").append(selectedItem.url).
                  toString();
                SingerImageLoader.log(stateMessage);

                //启动超时任务，超时时间30秒
                SingerImageTimeoutTask timeoutTask = new SingerImageTimeoutTask(this);
                // The timer fires SingerImageTimeoutTask for this task after 30000 ms. The timer
                // is kept on the loader and cancelled as soon as load returns.
                Timer timer = new Timer();
                this.loader.timer = timer;
                this.loader.timer.schedule(timeoutTask, 30000L);

                if (currentThread != this.loader.worker) {
                  return;
                }
                
                if (Config.platformType == 2) {
                  this.loader.image = null;
                  SingerImageLoader.clearBackgrounds();
                }
                // load blocks, and its outcome is read from fetcher.loaded and fetcher.data.
                this.loader.fetcher.load(selectedItem.url, Config.proxyMode);
                timer.cancel();
                if (currentThread != this.loader.worker) {
                  return;
                }

                // On a failed download, break leaves the whole switch, so the final lines still
                // set imageChecked and clear networkBusy. In mirror mode tip 8 is stored in
                // imageMessage instead of shown.
                if (!this.loader.fetcher.loaded) {
                  if (Config.mirrorFlag) {
                    Config.imageMessage = Config.tipTexts[8];
                    break;
                  }
                  AppUtils.startTimedMessage(Config.tipTexts[8], 50);
                  break;
                }
                // 解码图片
                byte[] rawImageData = this.loader.fetcher.data;
                this.loader.fetcher.reset();
                decodedImage = this.loader.decoder.decrypt(rawImageData);
                loadedImage = Image.createImage(decodedImage, 0, decodedImage.length);
                this.loader.image = loadedImage;

                if (Config.platformType != 2) {
                  SingerImageLoader.clearBackgrounds();
                }
                Config.repaintAll = true;
                this.loader.lastSinger = singerName;
                Config.backgroundDirty = true;
                if (currentThread != this.loader.worker) {
                  return;
                }
                // The cache file name uses the extension of the downloaded URL, so the local
                // lookup can find it on a later run.
                if (Config.chineseNamesSupported) {
                  localPath = new StringBuffer().append(Config.rootDir).append(
                    "KuGou/singerres/").append(singerName).append(fileExtension).
                    toString();
                  this.loader.currentPath = localPath;
                } else {
                  localPath = new StringBuffer().append(Config.rootDir).append("KuGou/singerres/").
                    append(AppUtils.toUnderscoreCodes(singerName)).append(fileExtension).toString();
                  this.loader.currentPath = localPath;
                }
                // The file is written only when the path is a direct child of the singerres
                // folder.
                if (isInSingerDir(this.loader.currentPath)) {
                  FileControl.writeFile(this.loader.currentPath, rawImageData);
                }
                // Success does not return here; it falls through to break, and the final lines set
                // imageChecked and clear networkBusy.
                success = true;
                this.loader.loaded = success;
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
              Config.imageMessage = info.errorText;
            } else {
              AppUtils.startTimedMessage(info.errorText, 50);
            }
        }
      } else {
        // With no info, tip 5 is shown only when the loader has a fetcher.
        if (this.loader.fetcher != null) {
          if (Config.mirrorFlag) {
            Config.imageMessage = Config.tipTexts[5];
          } else {
            AppUtils.startTimedMessage(Config.tipTexts[5], 50);
          }
        }
      }
    }
    // Reached after every switch case and when info is null, but not through the early returns
    // above.
    Config.imageChecked = true;
    Config.networkBusy = false;
  }

  /**
   * 判断路径是否直接位于歌手图片目录下
   * @param path 文件路径
   * @return 位于目录下返回true
   */
  private static boolean isInSingerDir(String path) {
    // With rootDir "e:/", "e:/KuGou/singerres/abc.jpg" gives name "abc.jpg" and passes.
    // "e:/KuGou/singerres/x/abc.jpg" fails on its '/', and a bare ".." or an empty name also
    // fails.
    String base = Config.rootDir + "KuGou/singerres/";
    if (path == null || !path.startsWith(base)) {
      return false;
    }
    String name = path.substring(base.length());
    return name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
      && !name.equals(".") && !name.equals("..");
  }
}
