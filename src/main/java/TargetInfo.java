/**
 * Holds one target's request state; getCachePath joins cacheDir, targetId and .xml, and
 * getRequestUrl appends version and targetId parameters to requestPrefix.
 */
public final class TargetInfo {
	public String targetId = "0";
	public int selectedIndex;
	public int level;
	
	public String md5 = "";
	public String requestPrefix;
	public String cacheDir; //for xml request
	
	public int pageStart;
	public boolean showResult;
	
	public TargetInfo() {
		
	}
	
	public final String getCachePath() {
		return cacheDir + targetId + ".xml";
	}
	
	public final String getRequestUrl(int version) {
		return requestPrefix + "version=" + version + "&targetId=" + targetId;
	}
	
}
