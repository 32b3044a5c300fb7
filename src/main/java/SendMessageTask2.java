import java.io.IOException;
import java.io.InputStream;

final class SendMessageTask2 implements Runnable {
    private final RingtoneController owner;

    SendMessageTask2(RingtoneController owner) {
        this.owner = owner;
    }

    public final void run() {
        NetworkFetcher fetcher = new NetworkFetcher();
        String s;
        try {
            InputStream stream;
            if ((stream = fetcher.openStream(RingtoneController.getRingFetcher(this.owner).url, Config.proxyMode)) != null) {
                stream.close();
                s = "发送消息成功";
            } else {
                s = "发送消息失败";
            }
        } catch (IOException e) {
            e.printStackTrace();
            s = "发送消息失败";
        }
        RingtoneController.setDialog(this.owner, new Dialog("- 提示 -", s, "确定", null, 26));
        RingtoneController.setDialogShown(this.owner, true);
        RingtoneController.setDialogMode(this.owner, 2);
        RingtoneController.setLoadState(this.owner, -2);
        Config.repaintAll = true;
    }
}
