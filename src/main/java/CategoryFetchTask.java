// ============================================================================
//  CategoryFetchTask - fetches the demo list and sets up the online screen
// ============================================================================
final class CategoryFetchTask implements Runnable
{
    private final boolean showProgress;
    private final OnlineScreen target;

    CategoryFetchTask(OnlineScreen target, boolean showProgress)
    {
        this.target = target;
        this.showProgress = showProgress;
    }

    public final void run()
    {
        // Action code 7 goes into both the A parameter and buildSignature, so the two must be
        // changed together.
        String params = WebService.loadUserInfo(0)
                     + "&A=" + 7
                     + "&O=" + WebService.oem
                     + "&K=" + WebService.buildSignature(7)
                     + "&P=" + WebService.platform
                     + "&c=" + "1";
        // The whole URL is lower-cased, query values included, before the fetch.
        if (target.loader.fetchRemote(
                    ("http://mobile.musicapp.example/wap/demo.aspx?" + params)
                    .toLowerCase(), Config.proxyMode))
        {
            target.listLoaded = true;
            if (showProgress)
            {
                // State -2 is set only when progress is shown. State -3 below marks a failed
                // fetch, and only when a worker exists.
                target.state = -2;
            }
            // listLoaded ends up as the parse result, which replaces the true set above.
            target.listLoaded = target.loader.parseData();
            // In mode 0 the menu list is built and the cache is loaded, and that result overrides
            // listLoaded. Other modes only reset the three-slot stack and re-apply mode 1.
            if (target.mode == 0)
            {
                target.menuList = new MenuList(SkinResources.listItemData[8],
                                            SkinResources.listItemData[9], SkinResources.listItemData[10]);
                target.menuList.enableMarquee(10, 2);
                target.stack = new int[3];
                target.listLoaded = target.loader.loadCache();
                target.setMode(1);
            }
            else
            {
                target.stack = new int[3];
                target.stackSize = 0;
                target.applyMode(1);
            }
            if (showProgress)
            {
                Config.repaintAll = true;
            }
        }
        else if (target.worker != null && showProgress)
        {
            target.state = -3;
        }
    }
}
