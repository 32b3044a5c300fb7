/*
 * Checks a server for a newer build on a background thread and reports the result through timed
 * tips or a queued dialog. run builds a signed request from the user id, OEM id, version and a
 * platform code, then fetches and parses the reply under a 30-second timeout. Automatic checks
 * also record the current date.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

final class UpdateChecker implements Runnable {
	private final int versionCode;
	private final boolean manual;

	UpdateChecker(int versionCode, boolean manual) {
		this.versionCode = versionCode;
		this.manual = manual;
	}

	public final void run() {
		Md5Encoder md5Helper = new Md5Encoder();
		int osCode = 0;
		String platform = WebService.platform;
		// Any platform other than these three sends os code 0.
		if (platform.equals("SE_JP5")) {
			osCode = 10;
		} else if (platform.equals("SE_JP6")) {
			osCode = 11;
		} else if (platform.equals("S40MAX")) {
			osCode = 12;
		}

		String userInfo = WebService.loadUserInfo(0);
		// The user id is the text from index 4 up to "&D=" in the stored user info.
		String userId = userInfo.substring(4, userInfo.indexOf("&D="));
		String signature = "<update-sign-key>" + userId + WebService.oem + this.versionCode + osCode;
		String md5 = md5Helper.encode(signature);

		String url = "http://update.player-service.example/waptest/update.aspx?" +
				"netver=21&model=" + WebService.model +
				"&userid=" + userId +
				"&oemid=" + WebService.oem +
				"&ver=" + this.versionCode +
				"&os=" + osCode +
				"&MD5=" + md5;

		// The whole URL is lowercased, including the MD5 and user id values.
		url = url.toLowerCase();
		String logUrl = "软件更新:" + url;
		System.out.println("KGService@" + logUrl);

		UpdateXmlParser updateXmlParser = new UpdateXmlParser();
		InputStream stream = null;
		AppUtils.startTimedMessage(Config.tipTexts[14], 50);
		try {
			Timer timer = new Timer();
			UpdateTimeoutTask timeoutTask = new UpdateTimeoutTask(this);
			timer.schedule(timeoutTask, 30000L);
			if ((stream = WebService.updateFetcher.openStream(url, Config.proxyMode)) == null) {
				timer.cancel();
				AppUtils.startTimedMessage(Config.tipTexts[15], 50);
				return;
			}
			timer.cancel();
			updateXmlParser.parse(stream);
			UpdateInfo info = updateXmlParser.info;
			if (info == null) {
				AppUtils.startTimedMessage(Config.tipTexts[15], 50);
				return;
			}
			// Codes 0 and 2 store the download URL and queue dialog 17, and code 2 also marks the
			// update as required. Code 1 shows tip 16, and any other code shows the server's
			// message.
			switch (info.getCode()) {
				case 0:
					Config.updateUrl = info.url;
					Config.dialogQueue.addFromTable(17);
					break;
				case 1:
					AppUtils.startTimedMessage(Config.tipTexts[16], 50);
					break;
				case 2:
					Config.updateRequired = true;
					Config.updateUrl = info.url;
					Config.dialogQueue.addFromTable(17);
					break;
				default:
					AppUtils.startTimedMessage(info.message, 50);
					break;
			}
			// Only automatic checks store the date, and only after a reply was parsed.
			// Calendar.MONTH counts January as 0.
			if (this.manual)
				return;
			TimeZone timeZone = TimeZone.getDefault();
			Calendar cal = Calendar.getInstance(timeZone);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			SettingsStore.saveUpdate1(year, month, cal.get(Calendar.DAY_OF_MONTH));
		} catch (IOException e) {
			AppUtils.startTimedMessage(Config.tipTexts[15], 50);
			return;
		} catch (SecurityException e) {
			AppUtils.startTimedMessage(Config.tipTexts[15], 50);
			return;
		}
	}
}
