import java.io.IOException;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================================
//  EqualizerView - graphic equalizer UI
// ============================================================================
public final class EqualizerView
{
    /**
     * Draws one bar per equalizer band and pushes level changes to the global AMMS
     * EqualizerControl. When no such control exists, bandCount stays 0 and every loop below runs
     * zero times.
     */
    private EqualizerControl equalizer;
    private Image background;
    private int bandCount;
    private int selectedBand;
    private int maxLevel;
    private int minLevel;
    private EqualizerBar[] bands;
    private int[][] presets;
    private int width;
    private int height;
    private static Image selectedBarImage = null;
    private static Image normalBarImage = null;
    private static Image capImage = null;
    private static Image shadowImage = null;

    public EqualizerView()
    {
        // Each row is one preset of five bar levels, indexed by band. applyPreset reads
        // presets[index][i] for i < 5, so every row must keep at least five entries and index must
        // be 0..6.
        this.presets = new int[][]
        {
            { 50, 50, 50, 50, 50 },
            { 25, 20, 60, 45, 20 },
            { 20, 50, 50, 50, 80 },
            { 20, 70, 60, 80, 30 },
            { 70, 60, 50, 60, 70 },
            { 70, 80, 60, 20, 80 },
            { 100, 50, 50, 50, 80 }
        };
        this.background = null;
        this.bandCount = 0;
        // -1 means no band is selected. paint then highlights nothing, and up/down change nothing
        // until left or right picks a band.
        this.selectedBand = -1;
        this.maxLevel = 0;
        this.minLevel = 0;
        this.bands = null;
        this.height = 320;
        this.width = 240;
        // The field is always null on a new instance, so the global control is always looked up
        // here.
        if (equalizer == null)
            this.equalizer = (EqualizerControl) GlobalManager
            .getControl("javax.microedition.amms.control.audioeffect.EqualizerControl");
        if (equalizer != null)
        {
            equalizer.setEnabled(true);
            this.bandCount = equalizer.getNumberOfBands();
            this.maxLevel = equalizer.getMaxBandLevel();
            this.minLevel = equalizer.getMinBandLevel();
            this.bands = new EqualizerBar[this.bandCount];
        }
    }

    // Set view dimensions
    public final void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    // Layout EQ bands
    public final void layout()
    {
        // Bar images are static, so they load once and are shared by every instance. The cap image
        // picks its folder from the height at first load only; a later setSize does not reload it.
        if (selectedBarImage == null)
            selectedBarImage = loadImage("/240_320/1.png");
        if (normalBarImage == null)
            normalBarImage = loadImage("/240_320/2.png");
        if (capImage == null)
        {
            if (height == 320)
                capImage = loadImage("/240_320/3.png");
            else
                capImage = loadImage("/176_220/3.png");
        }
        if (shadowImage == null)
            shadowImage = loadImage("/240_320/4.png");
        // Bars are centred at equal steps with one step of margin at each side. For example, width
        // 240 with 5 bands gives 40, so bars sit at x = 40, 80, 120, 160, 200.
        int spacing = width / (bandCount + 1);
        for (int i = 0; i < bandCount; i++)
        {
            EqualizerBar bar = new EqualizerBar();
            // Only height 320 gets the tall layout; any other height uses y 25 and a 168 px bar.
            if (this.height == 320)
            {
                bar.x = spacing * (i + 1);
                bar.y = 35;
                bar.barHeight = 220;
                bar.selectedImage = selectedBarImage;
                bar.normalImage = normalBarImage;
                bar.capImage = capImage;
                bar.shadowImage = shadowImage;
                bar.setLevel(bar.maxLevel / 2);
            }
            else
            {
                bar.x = spacing * (i + 1);
                bar.y = 25;
                bar.barHeight = 168;
                bar.selectedImage = selectedBarImage;
                bar.normalImage = normalBarImage;
                bar.capImage = capImage;
                bar.shadowImage = shadowImage;
                bar.setLevel(bar.maxLevel / 2);
            }
            bands[i] = bar;
        }
    }

    /**
     * Returns null when the resource can't be read. paint skips null images.
     */
    private static Image loadImage(String path)
    {
        Image img = null;
        try
        {
            img = Image.createImage(path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return img;
    }

    // Paint EQ bars
    public final void paint(Graphics g)
    {
        for (int i = 0; i < bandCount; i++)
        {
            if (i == selectedBand)
                bands[i].selected = true;
            else
                bands[i].selected = false;
            EqualizerBar bar = bands[i];
            if (bar.capImage != null)
            {
                g.drawImage(bar.capImage, bar.x, bar.y, Graphics.HCENTER | Graphics.TOP);
            }
            if (bar.shadowImage != null && bar.showShadow)
            {
                // Level maps to y with 0 at the bottom (y + barHeight) and maxLevel at the top
                // (y). For example, y 35, barHeight 220, level 50 of 100 gives 35 + 220 - 110 =
                // 145. The shadow sits one pixel higher and is top-anchored; the knob is centred.
                g.drawImage(bar.shadowImage, bar.x, ((bar.y + bar.barHeight) - (bar.level * bar.barHeight / bar.maxLevel)) - 1, Graphics.HCENTER | Graphics.TOP);
            }
            if (bar.selected)
            {
                if (bar.selectedImage != null)
                {
                    g.drawImage(bar.selectedImage, bar.x, (bar.y + bar.barHeight) - (bar.level * bar.barHeight / bar.maxLevel), Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            else if (bar.normalImage != null)
            {
                g.drawImage(bar.normalImage, bar.x, (bar.y + bar.barHeight) - (bar.level * bar.barHeight / bar.maxLevel), Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    // Enable or disable the equalizer
    public final void setEnabled(boolean enabled)
    {
        if (equalizer != null)
        {
            equalizer.setEnabled(enabled);
        }
    }
    
    // Adjust selected band level
    protected final void adjustBand(int direction)
    {
        // Left and right wrap around. From the last band, right goes to 0; from band 0 or from -1,
        // left goes to the last band.
        switch (direction)
        {
        case -4: // right key - select next band
            if (selectedBand < bandCount - 1)
                selectedBand++;
            else
                selectedBand = 0;
            break;
        case -3: // left key - select previous band
            if (selectedBand > 0)
                selectedBand--;
            else
                selectedBand = bandCount - 1;
            break;
        case -2: // down key - decrease level
            if (selectedBand >= 0 && selectedBand < bandCount && bands[selectedBand].level > 0)
            {
                bands[selectedBand].setLevel(bands[selectedBand].level - 1);
                if (equalizer != null)
                {
                    // Converts the bar scale to the device range with integer division. For
                    // example, level 50 of 100 with a range of -1200..1200 gives 50*2400/100 -
                    // 1200 = 0.
                    equalizer.setBandLevel(
                        (bands[selectedBand].level * (maxLevel - minLevel) / bands[selectedBand].maxLevel) + minLevel,
                        selectedBand);
                }
            }
            break;
        case -1: // up key - increase level
            if (selectedBand >= 0 && selectedBand < bandCount && bands[selectedBand].level < bands[selectedBand].maxLevel)
            {
                bands[selectedBand].setLevel(bands[selectedBand].level + 1);
                if (equalizer != null)
                {
                    equalizer.setBandLevel(
                        (bands[selectedBand].level * (maxLevel - minLevel) / bands[selectedBand].maxLevel) + minLevel,
                        selectedBand);
                }
            }
            break;
        }
    }

    // Apply preset
    public final void applyPreset(int index)
    {
        // At most five bands are set; any device bands beyond the fifth keep their level.
        for (int i = 0; i < bandCount && i < 5; i++)
        {
            bands[i].setLevel(presets[index][i]);
            equalizer.setBandLevel(
                (presets[index][i] * (maxLevel - minLevel) / bands[i].maxLevel) + minLevel, i);
        }
    }

    // Set band levels directly
    public final void setBandLevels(int[] levels)
    {
        for (int i = 0; i < bandCount && i < 5; i++)
        {
            bands[i].setLevel(levels[i]);
            equalizer.setBandLevel(
                (levels[i] * (maxLevel - minLevel) / bands[i].maxLevel) + minLevel, i);
        }
    }

    // Get current band levels
    public final int[] getBandLevels()
    {
        // Always returns five entries; entries for bands the device lacks stay 0.
        int[] levels = new int[5];
        for (int i = 0; i < bandCount && i < 5; i++)
        {
            levels[i] = bands[i].level;
        }
        return levels;
    }
}
