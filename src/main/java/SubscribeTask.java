import java.io.IOException;
import java.io.InputStream;

final class SubscribeTask implements Runnable {
    private final RingtoneController owner;

    SubscribeTask(RingtoneController owner) {
        this.owner = owner;
    }

    public final void run() {
        NetworkFetcher fetcher = new NetworkFetcher();
        String s;
        try {
            System.out.println(RingtoneController.getBaseUrl(this.owner));
            InputStream stream;
            if ((stream = fetcher.openStream(RingtoneController.getBaseUrl(this.owner), Config.proxyMode)) == null) {
                s = "订购失败!";
            } else {
                if (RingtoneController.getOrderRequest(this.owner) == null) {
                    RingtoneController.setOrderRequest(this.owner, new ResponseParser());
                }
                RingtoneController.setRingFetcher(this.owner, RingtoneController.getOrderRequest(this.owner).parse(stream));
                stream.close();
                // the ringback service still has to be enabled: ask the user first
                if (RingtoneController.getRingFetcher(this.owner).name.equals("301001")) {
                    RingtoneController.setDialog(this.owner, new Dialog(
                            "- 提示 -",
                            "您好,您的手机还没有开通彩铃功能,是否现在开通并订制该彩铃?\n功能费:5元/月",
                            "确定", "取消", 26));
                    RingtoneController.setDialogShown(this.owner, true);
                    RingtoneController.setDialogMode(this.owner, 1);
                    RingtoneController.setLoadState(this.owner, -2);
                    Config.repaintAll = true;
                    return;
                }
                s = "已发送订购请求，请留意手机短讯";
            }
        } catch (IOException e) {
            e.printStackTrace();
            s = "订购失败!";
        }
        RingtoneController.setDialog(this.owner, new Dialog("- 提示 -", s, "确定", null, 26));
        RingtoneController.setDialogShown(this.owner, true);
        RingtoneController.setDialogMode(this.owner, 2);
        RingtoneController.setLoadState(this.owner, -2);
        Config.repaintAll = true;
    }
}
