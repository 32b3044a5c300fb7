import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

final class DownloadTask implements Runnable {

    final Downloader owner;
    private final boolean quiet;

    DownloadTask(Downloader owner, boolean quiet) {
        this.owner = owner;
        this.quiet = quiet;
    }

    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0 && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.equals(".") && !name.equals("..");
    }

    public final void run() {
        Thread current = Thread.currentThread();
        SearchResult result;
        synchronized(this.owner.worker) {
            // stop when another worker thread has taken over
            if(current != this.owner.worker) {
                return;
            }

            if((result = this.owner.getResult()) == null) {
                return;
            }

            if(!this.quiet) {
                Calendar today = Calendar.getInstance(TimeZone.getDefault());
                SettingsStore.saveUpdate2(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            }

            if(result.keyword != null && !Config.updateOffered) {
                if(result.getTotal() == 1) {
                    Config.updateUrl = result.keyword;
                    Downloader.log("更新:" + Config.updateUrl);
                    Config.updateOffered = true;
                    Config.dialogQueue.addFromTable(17);
                } else if(result.getTotal() == 2) {
                    Config.updateRequired = true;
                    Config.updateUrl = result.keyword;
                    Downloader.log("更新:" + Config.updateUrl);
                    Config.updateOffered = true;
                    Config.dialogQueue.addFromTable(17);
                }

                if(Config.updateRequired) {
                    return;
                }
            }

            Downloader.log("val:" + result.getPageCount());
            switch(result.getPageCount()) {
            case 0:
                int size = result.items.size();
                for(int i = 0; i < size; i++) {
                    if(this.owner.timer != null) {
                        this.owner.timer.cancel();
                        this.owner.timer = null;
                    }

                    NamedValue item = i >= 0 && i < result.items.size() ? (NamedValue)result.items.elementAt(i) : null;
                    if(item.name != null) {
                        Downloader.log("url:" + item.name);

                        try {
                            int nameStart = item.name.lastIndexOf('/') + 1;
                            String dir = item.name.substring(0, nameStart);
                            String baseName = item.name.substring(nameStart, item.name.lastIndexOf('.'));
                            String extension = item.name.substring(item.name.lastIndexOf('.'));
                            item.name = dir + UrlCodec.encode(baseName, "UTF-8") + extension;
                            Downloader.log("联网下载:" + item.name);
                            TimeoutTask timeout = new TimeoutTask(this);
                            this.owner.timer = new Timer();
                            this.owner.timer.schedule(timeout, 30000L);
                            if(current != this.owner.worker) {
                                return;
                            }

                            this.owner.fetcher.load(item.name, Config.proxyMode);
                            if(current != this.owner.worker) {
                                return;
                            }

                            if(this.owner.fetcher.loaded) {
                                byte[] data = this.owner.fetcher.data;
                                String fileName;
                                if(Config.chineseNamesSupported) {
                                    fileName = baseName + extension;
                                } else {
                                    fileName = AppUtils.toUnderscoreCodes(baseName) + extension;
                                }

                                if(isPlainFileName(fileName)) {
                                    this.owner.savePath = Config.defaultDrive + Config.bgImagesDir + fileName;
                                    new FileControl();
                                    FileControl.writeFile(this.owner.savePath, data);
                                }
                                this.owner.fetcher.reset();
                            }
                        } catch (NullPointerException e) {
                            continue;
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }
                break;
            default:
                break;
            }

        }
    }
}
