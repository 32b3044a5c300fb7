import java.util.Vector;

// ============================================================================
//  RingList - one ringtone catalogue list: its items and the stale lists
// ============================================================================
public final class ResultBuffer
{
    public short flag;
    public String text;
    public String count;
    public Vector items;
    public Vector history;
    public int index;

    public ResultBuffer()
    {
        this.flag = 0;
        this.text = "";
        this.count = "0";
        this.items = new Vector();
        this.history = new Vector();
        this.index = 0;
    }

    public final void reset()
    {
        this.items.removeAllElements();
        this.history.removeAllElements();
        this.flag = 0;
        this.text = "";
        this.count = "0";
        this.index = 0;
    }
}
