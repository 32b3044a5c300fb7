import java.io.IOException;
import java.io.InputStream;

final class SubscribeTask implements Runnable {
    private final RingtoneController owner;

    SubscribeTask(RingtoneController owner) {
        this.owner = owner;
    }

    public final void run() {
        NetworkFetcher fetcher = new NetworkFetcher();
        Object o = null;
        String s;
        try {
            System.out.println(this.owner.baseUrl);
            InputStream stream;
            if ((stream = fetcher.openStream(this.owner.baseUrl, Config.bufferSize)) == null) {
                s = "订购失败!";
            } else {
                if (this.owner.parser == null) {
                    this.owner.parser = new ResponseParser();
                }
                this.owner.orderInfo = this.owner.parser.parse(stream);
                stream.close();
                // the ringback service still has to be enabled: ask the user first
                if (this.owner.orderInfo.name.equals("301001")) {
                    this.owner.dialog = new Dialog(
                            "- 提示 -",
                            "您好,您的手机还没有开通彩铃功能,是否现在开通并订制该彩铃?\n功能费:5元/月",
                            "确定", "取消", 26);
                    this.owner.loadState = 1;
                    this.owner.playState = -2;
                    Config.cancelFlag = true;
                    return;
                }
                s = "已发送订购请求，请留意手机短讯";
            }
        } catch (IOException e) {
            IOException error = e;
            e.printStackTrace();
            s = "订购失败!";
        }
        this.owner.dialog = new Dialog("- 提示 -", s, "确定", null, 26);
        this.owner.dialogShown = true;
        this.owner.loadState = 2;
        this.owner.playState = -2;
        Config.cancelFlag = true;
    }
}
