/*
 * As a Runnable, requests the registerAddress held in the order response that SubscribeTask stores
 * on the owner. It then replaces the owner's dialog with a one-button notice saying whether the
 * request went through, and flags a full repaint.
 */
import java.io.IOException;
import java.io.InputStream;

final class EnableServiceTask implements Runnable {
    private final RingtoneController owner;

    EnableServiceTask(RingtoneController owner) {
        this.owner = owner;
    }

    public final void run() {
        NetworkFetcher fetcher = new NetworkFetcher();
        String message;
        try {
            InputStream stream;
            // Success is judged only by a stream opening; the stream is closed without being read.
            if ((stream = fetcher.openStream(RingtoneController.getOrderResponse(this.owner).registerAddress, Config.proxyMode)) != null) {
                stream.close();
                message = "发送消息成功";
            } else {
                message = "发送消息失败";
            }
        } catch (IOException e) {
            e.printStackTrace();
            message = "发送消息失败";
        }
        RingtoneController.setDialog(this.owner, new Dialog("- 提示 -", message, "确定", null, 26));
        RingtoneController.setDialogShown(this.owner, true);
        RingtoneController.setDialogMode(this.owner, 2);
        RingtoneController.setOrderState(this.owner, -2);
        Config.repaintAll = true;
    }
}
