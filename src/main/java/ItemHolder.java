import javax.microedition.lcdui.Image;

public final class ItemHolder {
   int index;
   boolean toggleable;
   boolean selected;
   Image icon;
   MenuGroup owner;
   MenuGroup altGroup;
   MenuGroup group;

   public ItemHolder(int index, Image image, boolean toggleable, MenuGroup owner) {
      this.index = index;
      this.icon = null;
      this.owner = owner;
      this.group = new MenuGroup(Config.favoriteNames[this.index]);
      this.toggleable = toggleable;
      this.selected = false;
   }

   public final boolean hasItems() {
      return this.group != null && this.group.items.size() > 0;
   }

   // the selection only flips for toggleable items
   public final boolean toggle() {
      if(this.toggleable) {
         this.selected = !this.selected;
      }
      return this.selected;
   }
}
