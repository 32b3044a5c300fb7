import java.util.Vector;

// ============================================================================
//  RingList - one ringtone catalogue list: its items and the stale lists
// ============================================================================
public final class RingList
{
    public short errorCode;
    public String md5;
    public String currentId;
    public Vector items;
    /**
     * Holds items parsed after an UpdateList tag.
     */
    public Vector staleItems;
    public int version;

    /**
     * Defaults: currentId "0", empty md5, version 0. reset() restores them and keeps the same
     * Vector objects.
     */
    public RingList()
    {
        this.errorCode = 0;
        this.md5 = "";
        this.currentId = "0";
        this.items = new Vector();
        this.staleItems = new Vector();
        this.version = 0;
    }

    public final void reset()
    {
        this.items.removeAllElements();
        this.staleItems.removeAllElements();
        this.errorCode = 0;
        this.md5 = "";
        this.currentId = "0";
        this.version = 0;
    }
}
