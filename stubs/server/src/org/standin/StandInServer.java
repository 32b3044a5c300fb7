package org.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the player's online services, which can't be had: the update check (update.player-service.example),
 * singer photos, lyrics and wallpapers (img.musicapp.example), the recommended-links directory (mobile.musicapp.example)
 * and the ringback-tone shop (m.tunebox.example: catalogue, ring info, ordering). It listens on 127.0.0.1; the phone's
 * JVM reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests arrive in absolute
 * form and are routed by host and path. Every answer is computed from the request and from the data folder:
 * update.properties, singers/NAME.jpg (sent in the player's .kpg container), lyrics/SINGER - TITLE.lrc|.krc,
 * wallpapers/, links.txt (sent in GBK), rings.txt. Ring orders are always answered "service not enabled" (unpaid);
 * only a test's own call to setPaid may change that. Ads and partner links go to the phone's browser: nothing here.
 * Start: java -cp target/kugou-player-stubs.jar org.standin.StandInServer [port] [data folder]
 */
public final class StandInServer implements HttpHandler
{
    private static final String RING = "http://m.tunebox.example/EntCenter/";

    private final HttpServer server;
    private final File data;
    private volatile boolean paid;
    private volatile int served;

    public StandInServer(int port, File data) throws IOException
    {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** Requests answered so far. */
    public int served()
    {
        return served;
    }

    /** Billing stays off: only a test may turn it on. */
    public void setPaid(boolean paid)
    {
        this.paid = paid;
    }

    public static void main(String[] args) throws IOException
    {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("stand-in services on 127.0.0.1:" + s.port() + ", data " + s.data.getAbsolutePath());
    }

    private static final class Reply
    {
        int status = 200;
        String type = "text/xml; charset=utf-8";
        byte[] body;
        String note;
    }

    public void handle(HttpExchange x) throws IOException
    {
        URI uri = x.getRequestURI();
        String host = uri.getHost();
        if (host == null)
        {
            host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
        }
        Reply r;
        try
        {
            r = route(host.toLowerCase(), uri.getPath().toLowerCase(), query(uri.getRawQuery()), uri.getPath());
        }
        catch (Exception e)
        {
            r = text(500, e.toString());
        }
        System.out.println("GET " + uri + " -> " + r.status + " " + r.note);
        served++;
        x.getResponseHeaders().set("Content-Type", r.type);
        x.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        OutputStream out = x.getResponseBody();
        out.write(r.body);
        out.close();
    }

    private Reply route(String host, String path, Map<String, String> q, String rawPath) throws IOException
    {
        if (host.equals("update.player-service.example") && path.equals("/waptest/update.aspx"))
        {
            return update(q);
        }
        if (host.equals("img.musicapp.example"))
        {
            if (path.equals("/waptest/imgsinger.aspx"))
            {
                return singer(q);
            }
            if (path.equals("/waptest/imgsubject.aspx"))
            {
                return wallpapers(q);
            }
            if (path.equals("/waptest/lyric.aspx"))
            {
                return lyrics(q);
            }
            if (path.startsWith("/singerres/") && path.endsWith(".kpg"))
            {
                String name = rawPath.substring(11, rawPath.length() - 4);
                File f = find("singers", name + ".jpg");
                return f == null ? text(404, "no photo of " + name) : bytes(kpg(read(f)), "image/kpg", "photo " + f.getName() + " in .kpg");
            }
            if (path.startsWith("/wallpaper/"))
            {
                File f = find("wallpapers", rawPath.substring(11));
                return f == null ? text(404, "no wallpaper") : bytes(read(f), "image/jpeg", "wallpaper " + f.getName());
            }
        }
        if (host.equals("mobile.musicapp.example") && path.equals("/wap/demo.aspx"))
        {
            return links();
        }
        if (host.equals("m.tunebox.example"))
        {
            if (path.equals("/entcenter/musicring.aspx"))
            {
                return "2".equals(q.get("type")) ? ringInfo(q) : "3".equals(q.get("type")) ? order(q) : catalogue(q);
            }
            if (path.equals("/entcenter/register.aspx"))
            {
                Reply r = text(200, "sent");
                r.note = "register request for ring " + q.get("ringid") + " noted: nothing enabled, nothing billed";
                return r;
            }
        }
        return text(404, "no such service");
    }

    // ---- update check: compares the version asked with the latest held ----

    /** 0 the version asked is the latest, 1 a newer one exists, 2 it is too old to be served (forced update). */
    private int newer(Map<String, String> q) throws IOException
    {
        Map<String, String> u = properties("update.properties");
        int ver = Integer.parseInt(q.containsKey("ver") ? q.get("ver") : "0");
        return ver < Integer.parseInt(u.get("oldest")) ? 2 : ver < Integer.parseInt(u.get("latest")) ? 1 : 0;
    }

    private Reply update(Map<String, String> q) throws IOException
    {
        int n = newer(q);
        String url = properties("update.properties").get("url");
        StringBuilder b = xml();
        if (n == 0)
        {
            b.append("<errcode val=\"1\" desc=\"").append(esc("已是最新版本")).append("\"/>");
        }
        else
        {
            b.append("<errcode val=\"").append(n == 1 ? 0 : 2).append("\" desc=\"\"/><update url=\"").append(esc(url)).append("\"/>");
        }
        return xmlReply(b, n == 0 ? "already the latest" : n == 1 ? "new version at " + url : "forced update to " + url);
    }

    private void updateElement(StringBuilder b, Map<String, String> q) throws IOException
    {
        int n = newer(q);
        if (n > 0)
        {
            b.append("<update val=\"").append(n).append("\" url=\"").append(esc(properties("update.properties").get("url"))).append("\"/>");
        }
    }

    // ---- singer photos, wallpapers, lyrics: found by singer and title ----

    /** singer and title asked; without ID3 tags the file name "Singer - Title" tells them. */
    private static String[] singerAndSong(Map<String, String> q)
    {
        String singer = q.get("id3singer");
        String song = q.get("id3song");
        String file = q.containsKey("filename") ? q.get("filename") : "";
        int dash = file.indexOf('-');
        if (singer == null || singer.length() == 0 || singer.equals("null"))
        {
            singer = dash < 0 ? file : file.substring(0, dash).trim();
        }
        if (song == null || song.length() == 0 || song.equals(file))
        {
            song = dash < 0 ? file : file.substring(dash + 1).trim();
        }
        return new String[] {singer, song};
    }

    private Reply singer(Map<String, String> q) throws IOException
    {
        String[] asked = singerAndSong(q);
        File f = find("singers", asked[0] + ".jpg");
        StringBuilder b = xml();
        if (f == null)
        {
            b.append("<errcode val=\"1\" desc=\"").append(esc("没有该歌手的图片")).append("\"/>");
            return xmlReply(b, "no photo of " + asked[0]);
        }
        String name = f.getName().substring(0, f.getName().length() - 4);
        b.append("<errcode val=\"0\" desc=\"\"/><ImgSinger Singer=\"").append(esc(name)).append("\" song=\"").append(esc(asked[1]))
                .append("\"/><item url=\"").append(esc("http://img.musicapp.example/singerres/" + name + ".kpg"))
                .append("\" MD5=\"").append(md5(kpg(read(f)))).append("\"/>");
        updateElement(b, q);
        return xmlReply(b, "photo of " + name);
    }

    private Reply wallpapers(Map<String, String> q) throws IOException
    {
        File[] files = new File(data, "wallpapers").listFiles();
        StringBuilder b = xml();
        if (files == null || files.length == 0)
        {
            b.append("<errcode val=\"1\" desc=\"").append(esc("没有壁纸")).append("\"/>");
            return xmlReply(b, "no wallpapers");
        }
        Arrays.sort(files);
        b.append("<errcode val=\"0\" desc=\"\"/><ImgSubject name=\"").append(q.get("screenx")).append("x").append(q.get("screeny")).append("\"/>");
        for (File f : files)
        {
            b.append("<Item url=\"").append(esc("http://img.musicapp.example/wallpaper/" + f.getName())).append("\" MD5=\"")
                    .append(md5(read(f))).append("\"/>");
        }
        updateElement(b, q);
        return xmlReply(b, files.length + " wallpapers");
    }

    private Reply lyrics(Map<String, String> q) throws IOException
    {
        String[] asked = singerAndSong(q);
        String type = "krc".equals(q.get("type")) ? "krc" : "lrc";
        File f = find("lyrics", asked[0] + " - " + asked[1] + "." + type);
        return f == null ? text(404, "no " + type + " lyrics of " + asked[0] + " - " + asked[1])
                : bytes(read(f), "application/octet-stream", type + " lyrics " + f.getName());
    }

    // ---- recommended links: links.txt sent as "total=N" then "<Name,count>title,url|..." in GBK ----

    private Reply links() throws IOException
    {
        List<String> names = new ArrayList<String>();
        List<List<String>> entries = new ArrayList<List<String>>();
        for (String line : new String(read(new File(data, "links.txt")), "UTF-8").split("\r?\n"))
        {
            if (line.startsWith("[") && line.endsWith("]"))
            {
                names.add(line.substring(1, line.length() - 1));
                entries.add(new ArrayList<String>());
            }
            else if (line.length() > 0 && !line.startsWith("#") && !entries.isEmpty())
            {
                entries.get(entries.size() - 1).add(line);
            }
        }
        StringBuilder b = new StringBuilder("total=").append(names.size()).append('\n');
        for (int i = 0; i < names.size(); i++)
        {
            b.append('<').append(names.get(i)).append(',').append(entries.get(i).size()).append('>');
            for (String e : entries.get(i))
            {
                b.append(e).append('|');
            }
            b.append('\n');
        }
        Reply r = bytes(b.toString().getBytes("GBK"), "text/plain; charset=GBK", names.size() + " categories (GBK)");
        return r;
    }

    // ---- ringback tones: rings.txt holds "version N", "dropped N id", "list|id|parent|name", "ring|id|list|song|singer|price|valid" ----

    private List<String[]> rings() throws IOException
    {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : new String(read(new File(data, "rings.txt")), "UTF-8").split("\r?\n"))
        {
            if (line.length() > 0 && !line.startsWith("#"))
            {
                rows.add(line.split(line.indexOf('|') < 0 ? " " : "\\|", -1));
            }
        }
        return rows;
    }

    private Reply catalogue(Map<String, String> q) throws IOException
    {
        List<String[]> rows = rings();
        int version = 0;
        String root = null;
        for (String[] r : rows)
        {
            if (r[0].equals("version"))
            {
                version = Integer.parseInt(r[1]);
            }
            else if (r[0].equals("list") && r[2].length() == 0)
            {
                root = r[1];
            }
        }
        int asked = Integer.parseInt(q.containsKey("version") ? q.get("version") : "0");
        String id = q.get("targetid");
        if (id == null || id.equals("0"))
        {
            id = root;
        }
        else if (id.equals(root) && asked == version)
        {
            StringBuilder b = xml().append("<ringlist><errcode val=\"1\" desc=\"\"/></ringlist>");
            return xmlReply(b, "list " + id + ": no change since version " + version);
        }
        String[] list = null;
        for (String[] r : rows)
        {
            if (r[0].equals("list") && r[1].equals(id))
            {
                list = r;
            }
        }
        StringBuilder b = xml();
        if (list == null)
        {
            b.append("<ringlist><errcode val=\"2\" desc=\"").append(esc("没有该目录")).append("\"/></ringlist>");
            return xmlReply(b, "no list " + id);
        }
        b.append("<ringlist currentid=\"").append(id).append("\" MD5=\"").append(esc(list[3])).append("\"><errcode val=\"0\" desc=\"\"/>");
        int n = 0;
        for (String[] r : rows)
        {
            if (r[0].equals("list") && r[2].equals(id))
            {
                b.append("<item id=\"").append(r[1]).append("\" name=\"").append(esc(r[3])).append("\" artist=\"\" dir=\"1\" url=\"")
                        .append(RING).append("MusicRing.aspx?\"/>");
                n++;
            }
            else if (r[0].equals("ring") && r[2].equals(id))
            {
                b.append("<item id=\"").append(r[1]).append("\" name=\"").append(esc(r[3])).append("\" artist=\"").append(esc(r[4]))
                        .append("\" dir=\"0\" url=\"").append(esc(RING + "MusicRing.aspx?ringId=" + r[1])).append("\"/>");
                n++;
            }
        }
        if (id.equals(root))
        {
            b.append("<UpdateList version=\"").append(version).append("\">");
            for (String[] r : rows)
            {
                if (r[0].equals("dropped") && Integer.parseInt(r[1]) > asked)
                {
                    b.append("<item val=\"").append(r[2]).append("\"/>");
                }
            }
            b.append("</UpdateList>");
        }
        b.append("</ringlist>");
        return xmlReply(b, "list " + id + " \"" + list[3] + "\": " + n + " items, catalogue version " + version);
    }

    /** a ring by ringId, or by song and singer (the # popup; without a singer the song may read "Singer - Title"). */
    private String[] ring(Map<String, String> q) throws IOException
    {
        String song = String.valueOf(q.get("song"));
        String singer = String.valueOf(q.get("singer"));
        int dash = song.indexOf('-');
        if (singer.length() == 0 && dash > 0)
        {
            singer = song.substring(0, dash).trim();
            song = song.substring(dash + 1).trim();
        }
        for (String[] r : rings())
        {
            if (r[0].equals("ring") && (r[1].equals(q.get("ringid")) || r[3].equalsIgnoreCase(song) && r[4].equalsIgnoreCase(singer)))
            {
                return r;
            }
        }
        return null;
    }

    private Reply ringInfo(Map<String, String> q) throws IOException
    {
        String[] r = ring(q);
        StringBuilder b = xml().append("<response>");
        if (r == null)
        {
            b.append("<returnCode>999999</returnCode><returnDesc>").append(esc("没有该彩铃")).append("</returnDesc></response>");
            return xmlReply(b, "no ring " + q.get("ringid"));
        }
        b.append("<returnCode>000000</returnCode><song>").append(esc(r[3])).append("</song><singer>").append(esc(r[4]))
                .append("</singer><price>").append(r[5]).append("</price><valid>").append(r[6]).append("</valid><URL>")
                .append(esc(RING + "MusicRing.aspx?ringId=" + r[1] + "&mType=1&type=3")).append("</URL></response>");
        return xmlReply(b, "ring " + r[1] + " " + r[3] + "/" + r[4] + " price " + r[5]);
    }

    private Reply order(Map<String, String> q) throws IOException
    {
        String[] r = ring(q);
        StringBuilder b = xml().append("<response>");
        String note;
        if (r == null)
        {
            b.append("<returnCode>999999</returnCode><returnDesc>").append(esc("没有该彩铃")).append("</returnDesc>");
            note = "no such ring: not ordered";
        }
        else if (paid)
        {
            b.append("<returnCode>000000</returnCode><returnDesc>").append(esc("订购成功")).append("</returnDesc>");
            note = "ring " + r[1] + " ordered (paid, set by a test)";
        }
        else
        {
            b.append("<returnCode>301001</returnCode><returnDesc>").append(esc("彩铃功能未开通")).append("</returnDesc><registerAddress>")
                    .append(esc(RING + "Register.aspx?ringId=" + r[1])).append("</registerAddress>");
            note = "ring " + r[1] + " not ordered: ringback service not enabled (unpaid)";
        }
        return xmlReply(b.append("</response>"), note);
    }

    // ---- helpers ----

    /** The .kpg container FileDecoder reads: id, version, size and comment length (little-endian), comment, then each 32-byte
     *  block reversed (the key is zero). */
    static byte[] kpg(byte[] image)
    {
        byte[] comment = "stand-in".getBytes();
        byte[] out = new byte[28 + comment.length + image.length];
        System.arraycopy("KPGSTUB1".getBytes(), 0, out, 0, 8);
        System.arraycopy("1.00".getBytes(), 0, out, 8, 4);
        int32(out, 12, image.length);
        int32(out, 24, comment.length);
        System.arraycopy(comment, 0, out, 28, comment.length);
        for (int pos = 0; pos < image.length; pos += 32)
        {
            int n = Math.min(32, image.length - pos);
            for (int i = 0; i < n; i++)
            {
                out[28 + comment.length + pos + i] = image[pos + n - 1 - i];
            }
        }
        return out;
    }

    private static void int32(byte[] b, int at, int v)
    {
        for (int i = 0; i < 4; i++)
        {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    /** a file of the folder, its name matched without case (the phone lower-cases most URLs). */
    private File find(String folder, String name)
    {
        File[] files = new File(data, folder).listFiles();
        if (files != null)
        {
            for (File f : files)
            {
                if (f.isFile() && f.getName().equalsIgnoreCase(name))
                {
                    return f;
                }
            }
        }
        return null;
    }

    private Map<String, String> properties(String name) throws IOException
    {
        Map<String, String> p = new HashMap<String, String>();
        for (String line : new String(read(new File(data, name)), "UTF-8").split("\r?\n"))
        {
            int eq = line.indexOf('=');
            if (eq > 0 && !line.startsWith("#"))
            {
                p.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return p;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException
    {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null)
        {
            for (String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                {
                    q.put(pair.substring(0, eq).toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static byte[] read(File f) throws IOException
    {
        InputStream in = new FileInputStream(f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
        {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String md5(byte[] b)
    {
        try
        {
            StringBuilder s = new StringBuilder();
            for (byte d : MessageDigest.getInstance("MD5").digest(b))
            {
                s.append(String.format("%02x", d & 0xff));
            }
            return s.toString();
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static StringBuilder xml()
    {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    }

    private static String esc(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply xmlReply(StringBuilder b, String note) throws UnsupportedEncodingException
    {
        Reply r = bytes(b.toString().getBytes("UTF-8"), "text/xml; charset=utf-8", note);
        return r;
    }

    private static Reply bytes(byte[] body, String type, String note)
    {
        Reply r = new Reply();
        r.body = body;
        r.type = type;
        r.note = note;
        return r;
    }

    private static Reply text(int status, String message)
    {
        Reply r = new Reply();
        r.status = status;
        r.type = "text/plain; charset=utf-8";
        try
        {
            r.body = message.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            r.body = new byte[0];
        }
        r.note = message;
        return r;
    }
}
