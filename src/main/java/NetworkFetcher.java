import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP GET 下载器：整段读入 data，可由其他线程中止
 */
public final class NetworkFetcher {
    byte[] data;
    boolean loaded;
    /**
     * Volatile because closeConnection may run on a timer thread while load runs on another.
     */
    private volatile HttpConnection connection;
    private volatile InputStream stream;
    private volatile boolean aborted;

    /**
     * 以 bufSize 大小分块读取 url 的应答；只有成功时 loaded 为 true
     */
    public final void load(String url, int bufSize) {
        // Cleared first so a failed or aborted load never leaves old data marked as loaded.
        this.loaded = false;
        this.data = null;
        this.aborted = false;
        try {
            HttpConnection conn = (HttpConnection) Connector.open(url, Connector.READ, true);
            this.connection = conn;
            // An abort that arrived while the connection was opening ends the load here; finally
            // still closes the connection.
            if (this.aborted) {
                return;
            }
            conn.setRequestMethod(HttpConnection.GET);
            int code = conn.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                log(new StringBuffer().append(code).append(" ").append(url).toString());
                return;
            }
            InputStream in = conn.openInputStream();
            this.stream = in;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A size of 0 or less falls back to a 1024-byte buffer.
            byte[] buf = new byte[bufSize > 0 ? bufSize : 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                // Checked after every read so an abort discards partial data instead of returning
                // it.
                if (this.aborted) {
                    return;
                }
                out.write(buf, 0, n);
            }
            if (this.aborted) {
                return;
            }
            this.data = out.toByteArray();
            this.loaded = true;
        } catch (IOException e) {
            log(e.toString());
        } catch (SecurityException e) {
            log(e.toString());
        } finally {
            // Runs on every path, which also sets aborted; the next load clears it again.
            closeConnection();
        }
    }

    /**
     * 取得 url 的应答流；失败时返回 null
     */
    public final InputStream openStream(String url, int bufSize) throws IOException {
        load(url, bufSize);
        if (!this.loaded) {
            return null;
        }
        InputStream in = new ByteArrayInputStream(this.data);
        // Releases the fetcher's data; the returned stream keeps its own reference to the bytes.
        reset();
        return in;
    }

    /**
     * 释放已下载的数据
     */
    public final void reset() {
        this.data = null;
        this.loaded = false;
    }

    /**
     * 关闭连接；下载中调用则中止下载
     */
    public final void closeConnection() {
        // Set before closing so the loading thread sees the abort when its read fails or returns.
        this.aborted = true;
        InputStream in = this.stream;
        HttpConnection conn = this.connection;
        // Fields are cleared first so a repeated call closes nothing twice.
        this.stream = null;
        this.connection = null;
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
        }
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (IOException e) {
        }
    }

    private static void log(String message) {
        System.out.println(new StringBuffer().append("Http@").append(message).toString());
    }
}
