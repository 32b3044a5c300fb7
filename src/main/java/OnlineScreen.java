/*
 * Runs a two-level online browser: mode 1 lists the loader's category names and mode 2 lists the
 * items of the chosen category together with their URLs. tick consumes a pending key press, turns
 * a key held past Config.holdTicks into repeated up or down moves, and plays any slide transition
 * to the end. handleKey first checks state: -1 lets only -7 cancel loading, -3 lets only -6
 * dismiss, and any other state falls through to list navigation. The stack records the category
 * index before entering mode 2, so going back restores that selection. start runs a
 * CategoryFetchTask on a maximum-priority thread.
 */
import javax.microedition.io.ConnectionNotFoundException;

public final class OnlineScreen {

    /**
     * Thread started by start for the fetch; it is set to null when loading is cancelled.
     */
    Thread worker;

    int screenWidth = Config.screenWidth;
    int screenHeight = Config.screenHeight;

    /**
     * Value 1 shows categories and value 2 shows items; setMode does nothing if asked for the mode
     * already set.
     */
    int mode;               // 当前模式

    /**
     * scrollSnapshot holds a copy of the list taken before a transition and is discarded at the
     * end of tick.
     */
    MenuList menuList, scrollSnapshot;

    int stack[];
    int stackSize;          // 用来保存进入子列表前的选中位置

    /**
     * heldKey counts toward a long press; holdTicks counts the ticks it has been held.
     */
    int heldKey;
    int pressedKey;
    int releasedKey;
    int longPressKey;    // 连按时使用
    int holdTicks;

    boolean scrolling;            // 切换动画是否进行中及其方向
    boolean scrollForward;

    /**
     * Moves from 0 toward +rowWidth going forward or toward -rowWidth going back, and is clamped
     * at that end.
     */
    int scrollOffset;

    CategoryLoader loader = new CategoryLoader();
    boolean listLoaded;

    // -2 表示空闲
    int state = -2;


    public final void tick() {

        if (pressedKey != 0) {
            handleKey(pressedKey);
            pressedKey = 0;
        }

        // 按住超过一定次数后转为连按
        if (heldKey != 0) {
            // The post-increment tests the old count, so with Config.holdTicks 3 the key becomes a
            // long press on the fifth tick; only reset zeroes the count.
            if (holdTicks++ > Config.holdTicks) {
                longPressKey = heldKey;
                heldKey = 0;
            }
        } else if (releasedKey != 0) {
            releasedKey = 0;
        } else if (longPressKey != 0) {
            if (longPressKey == -1) {
                menuList.movePrevious();
            } else if (longPressKey == -2) {
                menuList.moveNext();
            }
        }

        // 列表切换动画
        while (scrolling) {
            int rowWidth = SkinResources.listBarBg.width;
            if (scrollForward) {
                scrollOffset += rowWidth / Config.slideSteps;
                // Clamping puts the final offset exactly at rowWidth even when the step does not
                // divide it evenly.
                if (scrollOffset >= rowWidth) {
                    Config.backgroundDirty = true;
                    scrolling = false;
                    scrollOffset = rowWidth;
                }
            } else {
                scrollOffset -= rowWidth / Config.slideSteps;
                if (scrollOffset <= -rowWidth) {
                    Config.backgroundDirty = true;
                    scrolling = false;
                    scrollOffset = -rowWidth;
                }
            }
            Config.repaintAll = true;
            KuGouPlayer.canvas.repaint();
            KuGouPlayer.canvas.serviceRepaints();
        }

        if (scrollSnapshot != null) {
            scrollSnapshot.clear();
            scrollSnapshot = null;
        }

        // While loading or showing a message, a full repaint is requested on every tick.
        if (!isIdle()) {
            Config.repaintAll = true;
        }
    }

    private void handleKey(int keyCode) {

        switch (state) {
            // While loading, every key except -7 is ignored; -7 stops and resets the loader and
            // returns to idle.
            case -1: {
                switch (keyCode) {
                    case -7: {
                        if (loader != null) {
                            loader.stop();
                            loader.reset();
                        }

                        worker = null;
                        state = -2;
                        Config.repaintAll = true;
                    }
                }
                return;
            }
            case -3: {
                if (keyCode == -6) {
                    state = -2;
                    Config.repaintAll = true;
                }
                return;
            }
        }

        // Up and down are handled the same way in both modes, before the mode switch.
        if (keyCode == -1) {
            menuList.movePrevious();
            return;
        } else if (keyCode == -2) {
            menuList.moveNext();
            return;
        }

        switch (mode) {
            case 1:  // 列表

                switch (keyCode) {
                    case -6:
                    case -5: {  //OK, F1
                        // Choosing the back entry falls through to the cancel case.
                        if (isEntrySelected()) {
                            int index = menuList.getSelectedIndex();
                            // The stored index counts the back entry at 0, and pushes past the
                            // third are dropped.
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
                        KuGouPlayer.canvas.setScreen(4);
                        return;
                    }
                }
                break;
            case 2: //项目
                switch (keyCode) {
                    case -6:
                    case -5: {
                        if (isEntrySelected()) {
                            try {
                                // With confirmLinks set, the URL is stored and dialog 14 is queued
                                // instead of being reported at once.
                                if (Config.confirmLinks) {
                                    Config.playMode = 0;
                                    Config.linkUrl = menuList.getSelectedItem().key;
                                    Config.dialogQueue.addFromTable(14);
                                } else {
                                    WebService.reportAd(menuList.getSelectedItem().key);
                                }
                            } catch (ConnectionNotFoundException e) {
                                Config.dialogQueue.addFromTable(9);
                            }
                            return;
                        }
                        // no break
                    }
                    case -7: {
                        // Order matters: applyMode selects index 1, and popStack must then restore
                        // the saved index, or it would be overwritten.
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
        Config.repaintAll = true;
    }

    /**
     * The transition starts before the list is cleared, so the snapshot captures the old rows;
     * afterwards the back entry goes at 0 and index 1 is selected.
     */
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
        menuList.showIndex = true;

        switch (aMode) {
            case 1: {
                menuList.clear();
                String names[] = loader.categoryNames;
                int count = names.length;
                for (int j = 0; j < count; j++) {
                    menuList.add(new DisplayItem(names[j], null));
                }
                break;
            }
            case 2: {

                // Read before the list is cleared; subtract 1 for the back entry, so selected
                // index 3 means category 2.
                int category = menuList.getSelectedIndex() - 1;

                menuList.clear();

                // A category outside the range leaves only the back entry.
                String[] titles = (category >= 0 && category < loader.categoryCount) ? loader.itemNames[category] : null;
                String[] urls = (category >= 0 && category < loader.categoryCount) ? loader.itemUrls[category] : null;

                if (titles != null && urls != null) {
                    int count = titles.length;
                    for (int j = 0; j < count; j++) {
                        // 条目格式为 "名称:说明"，无冒号时说明为空
                        int colon = titles[j].indexOf(':');
                        String name;
                        String detail;
                        // The text is split at the first colon, so "a:b:c" gives name "a" and
                        // detail "b:c".
                        if (colon < 0) {
                            name = titles[j];
                            detail = "";
                        } else {
                            name = titles[j].substring(0, colon);
                            detail = titles[j].substring(colon + 1);
                        }
                        // Item j takes urls[j], so urls needs at least as many entries as titles.
                        menuList.add(new DisplayItem(name, detail, urls[j]));
                    }
                }
                break;
            }
        }

        // 在首位插入返回项
        menuList.insert(new DisplayItem(Config.basicTexts[18], null, null, null,
                null, null, new ImageTextItem(SkinResources.iconBackList), null), 0
        );

        menuList.setSelectedIndex(1);
    }

    /**
     * Returns false for an empty list or for any entry whose title equals the back text, so a real
     * item with that title is treated as the back entry.
     */
    private boolean isEntrySelected() {
        if (menuList.items.size() > 0) {
            DisplayItem item = menuList.getSelectedItem();
            if (!item.title.equals(Config.basicTexts[18])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pops the saved index and zeroes its slot; with an empty stack the selection stays at 1.
     */
    private void popStack() {
        if (stackSize > 0) {
            menuList.setSelectedIndex(stack[--stackSize]);
            stack[stackSize] = 0;
            System.out.println(menuList.getSelectedIndex());
        } else {
            stackSize = 0;
        }
    }

    /**
     * No snapshot is taken when platformType is 2.
     */
    private void startTransition(boolean aForward) {
        Config.backgroundDirty = true;
        if (Config.platformType != 2) {
            scrollSnapshot = new MenuList(menuList);
        }
        scrollOffset = 0;
        scrolling = true;
        scrollForward = aForward;
    }

    /**
     * Clears all key tracking, including the hold counter that tick never resets.
     */
    void reset() {
        longPressKey = heldKey = pressedKey = releasedKey = holdTicks = 0;
    }

    /**
     * Only showProgress switches to the loading state; without it the screen stays idle and keys
     * still navigate.
     */
    public final void start(boolean showProgress) {
        if (showProgress) {
            state = -1;
        }
        worker = new Thread(new CategoryFetchTask(this, showProgress));
        if (worker != null) {
            worker.setPriority(Thread.MAX_PRIORITY);
            worker.start();
        }
    }

    public final boolean isIdle() {
        return state == -2;
    }

}
