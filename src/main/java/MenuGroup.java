/*
 * Holds an ordered, named list of menu items. Adding an item makes this group the parent of that
 * item and of every item in its submenu.
 */
import java.util.Vector;

public final class MenuGroup  {
	String name;
	Vector items;

	protected boolean multiSelect = false;

	public MenuGroup(String name) {
		this.name = name;
		this.items = new Vector();
	}

	public final ItemHolder getItem(int index) {
		// An index out of range returns null instead of throwing.
		if ((index >= 0) && (index < this.items.size())) {
			return (ItemHolder) this.items.elementAt(index);
		}
		return null;
	}

	public final void addItem(ItemHolder menuItem) {
		Vector subItems = menuItem.submenu.items;
		for (int i = 0; i < subItems.size(); i++) {
			ItemHolder subItem = (ItemHolder) subItems.elementAt(i);
			subItem.parent = this;
		}
		menuItem.parent = this;
		this.items.addElement(menuItem);
	}
}
