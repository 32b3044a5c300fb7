/*
 * Tracks navigation through the file system for a list panel: entries holds what the panel shows,
 * starting from the file roots, and depth counts how many folders below the roots the view
 * currently is.
 */
import javax.microedition.lcdui.Font;

public final class FolderBrowser {
	
	private int depth;
	ListPanel menu;
	String[] entries;

	int width, height;
	Font font;
	IntBuffer background;
	public FolderBrowser(String title) {
		menu = new ListPanel(title, 3);
		entries = AppUtils.listFileRoots();
		menu.setItems(entries, null);
		menu.hasScrollbar = true;
		depth = 0;
		
		font = SkinResources.fonts[SkinResources.popupLayout[0]];
		background = SkinResources.infoBg;
		width = background.width;
		height = background.height;
	}
	
	private void setPath(String path) {
		entries = new FileControl().listFiles(path, new String[]{"/"}, 1);
	}
	
	public final boolean forward() {
		// If the selection cannot be listed or lists nothing, the previous entries are restored
		// and depth stays unchanged.
		String[] backupPath = entries;
		setPath(menu.getItem(menu.selected));
		if (entries != null && entries.length!=0) {
			menu.setItems(entries, null);
			depth ++;
			return true;
		} else {
			entries = backupPath;
			menu.setItems(entries, null);
			return false;
		}
	}
	
	public final boolean back() {
		depth -- ;
		if (depth <0) {
			depth = 0;
			return false;
		} else if (depth == 0) {
			entries = AppUtils.listFileRoots();
			
		} else {
			// The selected entry's parent is the folder being shown, so one more step up reaches
			// the folder to return to.
			setPath(AppUtils.getParentPath(AppUtils.getParentPath(menu.getItem(menu.selected))));
		}
		menu.setItems(entries, null);
		return true;
	}
	public final void reset() {
		entries = AppUtils.listFileRoots();
		menu.setItems(entries, null);
		depth = 0;
	}
}
