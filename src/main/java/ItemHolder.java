/*
 * Holds one menu entry: its index, the MenuGroup that owns it, a submenu built from that index's
 * text, and an on/off state that only toggleable entries change.
 */
import javax.microedition.lcdui.Image;

public final class ItemHolder {
   int index;
   boolean toggleable;
   boolean toggled;
   Image image;
   MenuGroup parent;
   MenuGroup group;
   MenuGroup submenu;

   public ItemHolder(int index, Image image, boolean toggleable, MenuGroup owner) {
      this.index = index;
      this.image = null;
      this.parent = owner;
      // index must be a valid position in Config.menuTexts, or the constructor throws.
      this.submenu = new MenuGroup(Config.menuTexts[this.index]);
      this.toggleable = toggleable;
      this.toggled = false;
   }

   public final boolean hasItems() {
      return this.submenu != null && this.submenu.items.size() > 0;
   }

   // the selection only flips for toggleable items
   public final boolean toggle() {
      if(this.toggleable) {
         this.toggled = !this.toggled;
      }
      return this.toggled;
   }
}
