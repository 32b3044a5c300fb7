/*
 * Loads a list of named categories, each holding item names with optional URLs, from either a
 * cached file or a network fetch. loadCache reads the cached UTF-8 file and parses it, and falls
 * back to twelve built-in category names with empty item lists. fetchRemote downloads the list,
 * decodes it as GBK and rewrites the cache as UTF-8, but leaves parsing to a later parseData call.
 * parseData needs the loaded flag and the rawData text set by one of those methods, and fills the
 * three parallel arrays.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;

public final class CategoryLoader {
	int categoryCount;
	String[] categoryNames;
	/**
	 * Parallel to itemUrls: itemNames[c][i] and itemUrls[c][i] describe the same item, and a URL
	 * stays null when its entry has no comma.
	 */
	String[][] itemNames;
	String[][] itemUrls;
	NetworkFetcher fetcher;
	private boolean loaded;
	private String rawData;
	Timer timeoutTimer;

	public final boolean loadCache() {
		this.loaded = false;
		new FileControl();
		int[] sizeHolder = new int[1];
		InputStream is;
		// openFile puts the file length into sizeHolder, so the buffer below can hold the whole
		// file.
		if ((is = FileControl.openFile(Config.defaultDrive + Config.rcListPath, sizeHolder)) != null) {
			this.loaded = true;
		}
		if (this.loaded) {
			byte[] fileBytes = new byte[sizeHolder[0]];
			try {
				is.read(fileBytes);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				this.loaded = false;
			}
			try {
				this.rawData = new String(fileBytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				this.loaded = false;
			}
			if (this.loaded) {
				this.loaded = parseData();
			}
		}
		if (!this.loaded) {
			// Any failure (missing file, read or decode error, bad format) leaves these twelve
			// built-in names with zero-length item arrays, and the method still returns false.
			this.categoryNames = new String[] { "装机必备", "名站推荐", "软件下载", "智能软件", "休闲游戏", "精品游戏", "实用工具", "综合门户",
					"新闻资讯", "文学读书", "交友音乐", "两性健康" };
			this.itemNames = new String[12][0];
			this.itemUrls = new String[12][0];
		}
		return this.loaded;
	}

	public final boolean fetchRemote(String url, int bufSize) {
		reset();
		if (this.fetcher == null) {
			this.fetcher = new NetworkFetcher();
		}
		try {
			this.timeoutTimer = new Timer();
			CategoryTimeoutTask timeoutTask = new CategoryTimeoutTask(this);
			// The 30-second timeout task is given this loader, and the timer is cancelled as soon
			// as load returns, whether or not data arrived.
			this.timeoutTimer.schedule(timeoutTask, 30000L);
			this.fetcher.load(url, bufSize);
			this.timeoutTimer.cancel();
			if (!this.fetcher.loaded) {
				this.loaded = false;
				return this.loaded;
			}
			this.rawData = new GbkDecoder().decode(this.fetcher.data);
			this.fetcher.reset();
			this.fetcher = null;
			new FileControl();
			// The cache is stored as UTF-8 so that loadCache can read it back with its UTF-8
			// decode.
			FileControl.writeFile(Config.defaultDrive + Config.rcListPath, this.rawData.getBytes("UTF-8"));
		} catch (IOException ex) {
			logError(ex.toString());
			this.loaded = false;
			return this.loaded;
		} catch (Exception ex) {
			logError(ex.toString());
			this.loaded = false;
			return this.loaded;
		}
		// loaded is set here so that a following parseData call accepts rawData.
		this.loaded = true;
		return this.loaded;
	}

	public final boolean parseData() {
		if ((!this.loaded) || (this.rawData == null)) {
			return false;
		}
		int dataLen = this.rawData.length();
		int cursor = 0;
		// Math.min keeps strings shorter than five characters from throwing.
		String totalTag = this.rawData.substring(0, Math.min(5, dataLen));
		this.categoryCount = 0;
		if (totalTag.equals("total")) {
			cursor = this.rawData.indexOf('\n');
			if (cursor < 6) {
				return false;
			}
			// Character 5 is skipped as the separator, so "total 3\n" gives "3". A newline before
			// index 6 rejects the header.
			String totalNum = this.rawData.substring(6, cursor);
			try {
				this.categoryCount = boundedCount(Integer.parseInt(totalNum.trim()), dataLen);
			} catch (NumberFormatException ex) {
				return false;
			}
		} else {
			// Without the header, the whole text is read as a single category, scanned from
			// position 0.
			this.categoryCount = 1;
		}
		this.categoryNames = new String[this.categoryCount];
		this.itemNames = new String[this.categoryCount][];
		this.itemUrls = new String[this.categoryCount][];
		// each category reads as "<name,count>item,value|item,value|..."
		for (int cat = 0; cat < this.categoryCount; cat++) {
			while (cursor < dataLen) {
				char ch = this.rawData.charAt(cursor);
				if (ch == '<') {
					// Example: "<Games,2>A,u1|B|" gives the name "Games" and a count of 2, then
					// item A with URL u1 and item B with no URL.
					int commaPos = this.rawData.indexOf(',', cursor);
					if (commaPos > 0) {
						this.categoryNames[cat] = this.rawData.substring(cursor + 1, commaPos);
						cursor = commaPos + 1;
					}
					int closePos = this.rawData.indexOf('>', cursor);
					if (closePos > 0) {
						String countStr = this.rawData.substring(cursor, closePos);
						int itemCount;
						try {
							// The count is clamped to the characters left after '>', so a huge or
							// negative value cannot allocate more slots than the text could fill.
							itemCount = boundedCount(Integer.parseInt(countStr.trim()), dataLen - closePos);
						} catch (NumberFormatException ex) {
							return false;
						}
						this.itemNames[cat] = new String[itemCount];
						this.itemUrls[cat] = new String[itemCount];
						cursor = closePos + 1;
					}
					if (this.itemNames[cat] == null) {
						return false;
					}
					int itemCount = this.itemNames[cat].length;
					for (int item = 0; item < itemCount; item++) {
						int pipePos = this.rawData.indexOf('|', cursor);
						// If no '|' is found, the slot stays null and the cursor does not move, so
						// every later item also stays null.
						if (pipePos > 0) {
							String entry = this.rawData.substring(cursor, pipePos);
							int sep = entry.indexOf(',');
							if (sep < 0) {
								this.itemNames[cat][item] = entry;
							} else {
								this.itemNames[cat][item] = entry.substring(0, sep);
								this.itemUrls[cat][item] = entry.substring(sep + 1);
							}
							cursor = pipePos + 1;
						}
					}
					// After one category is read, the loop breaks so the outer loop scans for the
					// next '<' from the current cursor.
					break;
				}
				cursor++;
			}
			// If no '<' is left in the text for a category, the whole parse fails.
			if (this.itemNames[cat] == null) {
				return false;
			}
		}
		return true;
	}

	public final void reset() {
		this.loaded = false;
		this.rawData = null;
		if (this.itemNames != null) {
			for (int cat = 0; cat < this.itemNames.length; cat++) {
				if (this.itemNames[cat] != null) {
					for (int item = 0; item < this.itemNames[cat].length; item++) {
						this.itemNames[cat][item] = null;
						this.itemUrls[cat][item] = null;
					}
				}
				this.itemNames[cat] = null;
			}
		}
		System.gc();
	}

	public final void stop() {
		if (this.timeoutTimer != null) {
			this.timeoutTimer.cancel();
			this.timeoutTimer = null;
		}
		if (this.fetcher != null)
			this.fetcher.closeConnection();
	}

	private static int boundedCount(int count, int limit) {
		// Clamps count into 0..limit, and a negative limit counts as 0. With limit 40, a count of
		// 500 gives 40 and a count of -3 gives 0.
		return Math.min(Math.max(0, count), Math.max(0, limit));
	}

	private static void logError(String message) {
		System.out.println("Parse@/" + message);
	}
}
