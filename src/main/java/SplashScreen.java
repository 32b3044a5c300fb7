import javax.microedition.lcdui.Image;

///
/// 启动画面: 阶段1显示标志, 阶段2逐步加载(0-4步, 底部显示 lang/logo.txt 的文字)
///
public final class SplashScreen {
    static String[] logoLines;

    int phase;
    int timer;
    int step;
    int width;
    int height;
    Image logoImage;
    MusicPlayer player;

    public SplashScreen(MusicPlayer player) {
        this.player = player;
        this.width = Config.screenWidth;
        this.height = Config.screenHeight;
    }

    /**
     * Entering a phase always restarts its timer. Phase 2 also restarts the loading step count at
     * 0.
     */
    public final void setPhase(int phase) {
        this.phase = phase;
        this.timer = 0;
        switch (phase) {
        case 1:
            // The logo is loaded on every entry to phase 1, whether or not the dialog is shown.
            logoImage = ColorTheme.loadImage(Config.skinName + "/logo");
            if (!Config.blinkFlag) {
                // 未激活: 显示激活对话框(11), 对话框需要文本和皮肤
                SkinResources.loadLanguageTexts();
                SkinResources.loadSkinConfig(Config.skinName);
                SkinResources.loadSkinBuffers(Config.skinName);
                Config.dialogQueue.addFromTable(11);
            }
            Config.backgroundDirty = true;
            break;

        case 2:
            step = 0;
            break;

        default:
            break;
        }
        // 阶段2不重画缓冲: 标志图留在缓冲里, 加载文字画在它上面
    }

    // 离开启动画面: 释放标志图片(阶段2不再画它)
    public final void releasePhase(int phase) {
        // The phase argument is not read. The logo is dropped whichever phase is left.
        logoImage = null;
        System.gc();
    }
}
