import javax.microedition.lcdui.Font;

public final class BrowseHistory {
	
	private int depth;
	ListPanel menu;
	String[] currentPath;

	int screenWidth, screenHeight;
	Font font;
	IntBuffer screen;
	public BrowseHistory(String title) {
		menu = new ListPanel(title, 3);
		currentPath = AppUtils.listFileRoots();
		menu.setItems(currentPath, null);
		menu.hasScrollbar = true;
		depth = 0;
		
		font = SkinResources.fonts[SkinResources.popupLayout[0]];
		screen = SkinResources.infoBg;
		screenWidth = screen.width;
		screenHeight = screen.height;
	}
	
	private void setPath(String path) {
		currentPath = new FileControl().listFiles(path, new String[]{"/"}, 1);
	}
	
	public final boolean forward() {
		String[] backupPath = currentPath;
		setPath(menu.getItem(menu.selected));
		if (currentPath != null && currentPath.length!=0) {
			menu.setItems(currentPath, null);
			depth ++;
			return true;
		} else {
			currentPath = backupPath;
			menu.setItems(currentPath, null);
			return false;
		}
	}
	
	public final boolean back() {
		depth -- ;
		if (depth <0) {
			depth = 0;
			return false;
		} else if (depth == 0) {
			currentPath = AppUtils.listFileRoots();
			
		} else {
			setPath(AppUtils.getParentPath(AppUtils.getParentPath(menu.getItem(menu.selected))));
		}
		menu.setItems(currentPath, null);
		return true;
	}
	public final void reset() {
		currentPath = AppUtils.listFileRoots();
		menu.setItems(currentPath, null);
		depth = 0;
	}
}
