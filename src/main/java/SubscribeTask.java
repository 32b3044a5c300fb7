/*
 * As a Runnable, fetches the owner's order URL and parses the reply with an OrderResponseParser
 * kept on the owner. The result is stored on the owner, where EnableServiceTask later reads its
 * registerAddress. One return code leads to a two-button confirmation dialog in mode 1; every
 * other outcome shows a one-button notice in mode 2. Both paths set order state -2 and flag a full
 * repaint.
 */
import java.io.IOException;
import java.io.InputStream;

final class SubscribeTask implements Runnable {
    private final RingtoneController owner;

    SubscribeTask(RingtoneController owner) {
        this.owner = owner;
    }

    public final void run() {
        NetworkFetcher fetcher = new NetworkFetcher();
        String message;
        try {
            System.out.println(RingtoneController.getOrderUrl(this.owner));
            InputStream stream;
            if ((stream = fetcher.openStream(RingtoneController.getOrderUrl(this.owner), Config.proxyMode)) == null) {
                message = "订购失败!";
            } else {
                // The parser is created on first use and reused by later runs.
                if (RingtoneController.getOrderParser(this.owner) == null) {
                    RingtoneController.setOrderParser(this.owner, new OrderResponseParser());
                }
                RingtoneController.setOrderResponse(this.owner, RingtoneController.getOrderParser(this.owner).parse(stream));
                stream.close();
                // the ringback service still has to be enabled: ask the user first
                if (RingtoneController.getOrderResponse(this.owner).returnCode.equals("301001")) {
                    RingtoneController.setDialog(this.owner, new Dialog(
                            "- 提示 -",
                            "您好,您的手机还没有开通彩铃功能,是否现在开通并订制该彩铃?\n功能费:5元/月",
                            "确定", "取消", 26));
                    RingtoneController.setDialogShown(this.owner, true);
                    RingtoneController.setDialogMode(this.owner, 1);
                    RingtoneController.setOrderState(this.owner, -2);
                    Config.repaintAll = true;
                    return;
                }
                // Any other return code counts as a sent request, and the notice asks the user to
                // watch for a text message.
                message = "已发送订购请求，请留意手机短讯";
            }
        } catch (IOException e) {
            e.printStackTrace();
            message = "订购失败!";
        }
        RingtoneController.setDialog(this.owner, new Dialog("- 提示 -", message, "确定", null, 26));
        RingtoneController.setDialogShown(this.owner, true);
        RingtoneController.setDialogMode(this.owner, 2);
        RingtoneController.setOrderState(this.owner, -2);
        Config.repaintAll = true;
    }
}
