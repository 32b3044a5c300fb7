// ============================================================================
//  ProbeTask - fetches the demo list and sets up the playback controller
// ============================================================================
final class ProbeTask implements Runnable
{
    private final boolean verbose;
    private final PlaybackController target;

    ProbeTask(PlaybackController target, boolean verbose)
    {
        this.target = target;
        this.verbose = verbose;
    }

    public final void run()
    {
        String params = WebService.loadUserInfo(0)
                     + "&A=" + 7
                     + "&O=" + WebService.channel
                     + "&K=" + WebService.buildSignature(7)
                     + "&P=" + WebService.platform
                     + "&c=" + "1";
        if (target.playlist.fetchRemote(
                    ("http://mobile.musicapp.example/wap/demo.aspx?" + params)
                    .toLowerCase(), Config.bufferSize))
        {
            target.unused = true;
            if (verbose)
            {
                target.state = -2;
            }
            target.unused = target.playlist.parseData();
            if (target.mode == 0)
            {
                target.queue = new MenuList(SkinResources.listItemData[8],
                                            SkinResources.listItemData[9], SkinResources.listItemData[10]);
                target.queue.enableMarquee(10, 2);
                target.stack = new int[3];
                target.unused = target.playlist.loadCache();
                target.setMode(1);
            }
            else
            {
                target.stack = new int[3];
                target.stackSize = 0;
                target.applyMode(1);
            }
            if (verbose)
            {
                Config.cancelFlag = true;
            }
        }
        else if (target.worker != null && verbose)
        {
            target.state = -3;
        }
    }
}
