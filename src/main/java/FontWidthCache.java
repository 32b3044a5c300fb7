/*
 * Measures text width in pixels for one font. It asks the font only once for each character up to
 * U+4DFF and keeps those widths in a table that is created on first use. clear drops the table, so
 * the next lookup rebuilds it.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public final class FontWidthCache {
   private Hashtable widths;
   private int wideCharWidth;
   private Font font;

   public FontWidthCache(Font font) {
      this.font = font;
      // This single width is measured once here and reused for every character past the cutoff in
      // charWidth.
      this.wideCharWidth = font.charWidth('\u9177');
      font.getHeight();
   }

   public final void clear() {
      if(this.widths != null) {
         this.widths.clear();
         this.widths = null;
      }

   }

   public final int stringWidth(String text) {
      if(text == null) {
         return 0;
      } else {
         int width = 0;

         // The result is the plain sum of the per-character widths, and an empty string gives 0.
         for(int i = text.length() - 1; i >= 0; --i) {
            width += this.charWidth(text.charAt(i));
         }

         return width;
      }
   }

   public final int charWidth(char ch) {
      // characters above U+4DFF all take the width of a CJK glyph
      if(ch > 19967) {
         return this.wideCharWidth;
      } else {
         if(this.widths == null) {
            this.widths = new Hashtable();
         }

         Character key = new Character(ch);
         Integer cached;
         if((cached = (Integer)this.widths.get(key)) == null) {
            int width = this.font.charWidth(ch);
            this.widths.put(key, new Integer(width));
            return width;
         }
         return cached.intValue();
      }
   }
}
