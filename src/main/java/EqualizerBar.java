import javax.microedition.lcdui.Image;

// ============================================================================
//  EqualizerBar - one band of the graphic equalizer (level 0..maxLevel)
// ============================================================================
public final class EqualizerBar
{
    int x;
    int y;
    int barHeight;
    int level;
    int maxLevel = 100;
    boolean selected;
    boolean showShadow = true;
    Image selectedImage;
    Image normalImage;
    Image capImage;
    Image shadowImage;

    public final void setLevel(int level)
    {
        // Clamped to 0..maxLevel. Raise maxLevel before setting a higher level, because a later
        // change to maxLevel does not re-clamp the current level.
        this.level = Math.max(0, Math.min(this.maxLevel, level));
    }
}
