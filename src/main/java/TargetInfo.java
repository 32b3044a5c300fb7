public final class TargetInfo {
	public String targetId = "0";
	public int pageCount;
	public int status;
	
	public String title = "";
	public String host;
	public String prefix; //for xml request
	
	public int pageIndex;
	public boolean finished;
	
	public TargetInfo() {
		
	}
	
	public final String getXmlUrl() {
		return prefix + targetId + ".xml";
	}
	
	public final String getRequestUrl(int pageIndex) {
		return host + "version=" + pageIndex + "&targetId=" + targetId;
	}
	
}
