import javax.microedition.io.ConnectionNotFoundException;

public final class PlaybackController {

    Thread worker;

    int initState = Config.pageIndex;
    int ownerMode = Config.pageCount;

    int mode;               // 当前模式

    MenuList queue, pending;

    int stack[];
    int stackSize;          // 用来保存进入子列表前的选中位置

    int lastKey;
    int pendingKey;
    int tapKey;
    int repeatKey;    // 连按时使用
    int counter;

    boolean running;            // 切换动画是否进行中及其方向
    boolean forward;

    int position;

    CategoryLoader playlist = new CategoryLoader();
    boolean unused;

    // -2 表示空闲
    int state = -2;


    public final void tick() {

        if (pendingKey != 0) {
            handleEvent(pendingKey);
            pendingKey = 0;
        }

        // 按住超过一定次数后转为连按
        if (lastKey != 0) {
            if (counter++ > Config.keyStateB) {
                repeatKey = lastKey;
                lastKey = 0;
            }
        } else if (tapKey != 0) {
            tapKey = 0;
        } else if (repeatKey != 0) {
            if (repeatKey == -1) {
                queue.movePrevious();
            } else if (repeatKey == -2) {
                queue.moveNext();
            }
        }

        // 列表切换动画
        while (running) {
            int i = SkinResources.listBarBg.offset;
            if (forward) {
                position += i / Config.keyStateC;
                if (position >= i) {
                    Config.bufferedFlag = true;
                    running = false;
                    position = i;
                }
            } else {
                position -= i / Config.keyStateC;
                if (position <= -i) {
                    Config.bufferedFlag = true;
                    running = false;
                    position = -i;
                }
            }
            Config.cancelFlag = true;
            KuGouPlayer.core.repaint();
            KuGouPlayer.core.serviceRepaints();
        }

        if (pending != null) {
            pending.clear();
            pending = null;
        }

        if (!isIdle()) {
            Config.cancelFlag = true;
        }
    }

    private void handleEvent(int keyCode) {

        switch (state) {
            case -1: {
                switch (keyCode) {
                    case -7: {
                        if (playlist != null) {
                            playlist.stop();
                            playlist.reset();
                        }

                        worker = null;
                        state = -2;
                        Config.cancelFlag = true;
                    }
                }
                return;
            }
            case -3: {
                if (keyCode == -6) {
                    state = -2;
                    Config.cancelFlag = true;
                }
                return;
            }
        }

        if (keyCode == -1) {
            queue.movePrevious();
            return;
        } else if (keyCode == -2) {
            queue.moveNext();
            return;
        }

        switch (mode) {
            case 1:  // 列表

                switch (keyCode) {
                    case -6:
                    case -5: {  //OK, F1
                        if (hasPendingItem()) {
                            int index = queue.getSelectedIndex();
                            if (stackSize < 3) stack[stackSize++] = index;
                            setMode(2);
                            return;
                        }
                        // no break
                    }
                    case -7: {  //CANCEL
                        Config.onlineVisited = false;
                        stack = new int[3];
                        stackSize = 0;
                        KuGouPlayer.core.setScreen(4);
                        return;
                    }
                }
                break;
            case 2: //项目
                switch (keyCode) {
                    case -6:
                    case -5: {
                        if (hasPendingItem()) {
                            try {
                                if (Config.initedFlag) {
                                    Config.playMode = 0;
                                    Config.titleText = queue.getSelectedItem().fallbackTitle;
                                    Config.cyScreen.addFromTable(14);
                                } else {
                                    WebService.reportAd(queue.getSelectedItem().fallbackTitle);
                                }
                            } catch (ConnectionNotFoundException e) {
                                Config.cyScreen.addFromTable(9);
                            }
                            return;
                        }
                        // no break
                    }
                    case -7: {
                        setMode(1);
                        popStack();
                        return;
                    }
                }
                break;
        }

    }

    public final void setMode(int aMode) {
        if (aMode == mode) {
            return;
        }
        applyMode(aMode);
        mode = aMode;
        Config.cancelFlag = true;
    }

    void applyMode(int aMode) {
        switch (aMode) {
            case 1: {  //列表
                startTransition(true);
                break;
            }
            case 2: {
                startTransition(false);
                break;
            }
        }
        queue.showIndex = true;

        switch (aMode) {
            case 1: {
                queue.clear();
                String arrayOfString1[] = playlist.categoryNames;
                int i = arrayOfString1.length;
                for (int j = 0; j < i; j++) {
                    queue.add(new DisplayItem(arrayOfString1[j], null));
                }
                break;
            }
            case 2: {

                int arrayindex = queue.getSelectedIndex() - 1;

                queue.clear();

                String[] titles = (arrayindex >= 0 && arrayindex < playlist.categoryCount) ? playlist.itemNames[arrayindex] : null;
                String[] urls = (arrayindex >= 0 && arrayindex < playlist.categoryCount) ? playlist.itemValues[arrayindex] : null;

                if (titles != null && urls != null) {
                    int i = titles.length;
                    for (int j = 0; j < i; j++) {
                        // 条目格式为 "名称:说明"，无冒号时说明为空
                        int colon = titles[j].indexOf(':');
                        String name;
                        String detail;
                        if (colon < 0) {
                            name = titles[j];
                            detail = "";
                        } else {
                            name = titles[j].substring(0, colon);
                            detail = titles[j].substring(colon + 1);
                        }
                        queue.add(new DisplayItem(name, detail, urls[j]));
                    }
                }
                break;
            }
        }

        // 在首位插入返回项
        queue.insert(new DisplayItem(Config.historyUrls[18], null, null, null,
                null, null, new ImageTextItem(SkinResources.iconBackList), null), 0
        );

        queue.setSelectedIndex(1);
    }

    private boolean hasPendingItem() {
        if (queue.items.size() > 0) {
            DisplayItem item = queue.getSelectedItem();
            if (!item.title.equals(Config.historyUrls[18])) {
                return true;
            }
        }
        return false;
    }

    private void popStack() {
        if (stackSize > 0) {
            queue.setSelectedIndex(stack[--stackSize]);
            stack[stackSize] = 0;
            System.out.println(queue.getSelectedIndex());
        } else {
            stackSize = 0;
        }
    }

    private void startTransition(boolean aForward) {
        Config.bufferedFlag = true;
        if (Config.fontStyle != 2) {
            pending = new MenuList(queue);
        }
        position = 0;
        running = true;
        forward = aForward;
    }

    void reset() {
        repeatKey = lastKey = pendingKey = tapKey = counter = 0;
    }

    public final void start(boolean aMode) {
        if (aMode) {
            state = -1;
        }
        worker = new Thread(new ProbeTask(this, aMode));
        if (worker != null) {
            worker.setPriority(Thread.MAX_PRIORITY);
            worker.start();
        }
    }

    public final boolean isIdle() {
        return state == -2;
    }

}
