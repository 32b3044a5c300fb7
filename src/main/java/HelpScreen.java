import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class HelpScreen {
   private MusicPlayer player;
   private int screenWidth;
   private int screenHeight;
   private int currentPage;
   private static String[] menuItems = new String[]{"\u041a\u043b\u0430\u0432\u0438\u0430\u0442\u0443\u0440\u0430", "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "Web"};
   private int lastMenuIndex;
   private Vector items = new Vector();
   private int selected;
   private int firstVisible;
   private int heldKey;
   private int pressedKey;
   private int releasedKey;
   private int longPressKey;
   private int longReleasedKey;
   private int holdTicks;
   private int returnPage;
   String phoneNumber;
   String messageText;
   private Form form;
   private TextField phoneField;
   private TextBox contentBox;
   private Alert alert;
   private Command okCommand;
   private Command continueCommand;
   private Command backCommand;
   private Command sendCommand;
   private Command exitCommand;
   private static Image[] icons;
   private static IntBuffer[] images;
   private static final String[] topIconNames = new String[]{"helpTop_0", "helpTop_1", "helpTop_2", "helpTop_l", "helpTop_r", "helpTop_off", "helpTop_on", "help_0", "pushIcon", "updateIcon"};
   private static final String[] bgIconNames = new String[]{"mainTitle_bg", "mainTitle_hp", "mainListBg_sc", "TopBg"};


   public HelpScreen(MusicPlayer player) {
      this.player = player;
      this.screenWidth = Config.screenWidth;
      this.screenHeight = Config.screenHeight;
   }

   public final void openPage(int returnPage) {
      this.returnPage = returnPage;
      SkinResources.defaultBackground = null;
      SkinResources.currentBgImage = null;
      Config.singerImageLoader.reset(false);

      int i;
      for(icons = new Image[topIconNames.length], i = 0; i < icons.length; ++i) {
         icons[i] = ColorTheme.loadImage(new StringBuffer().append(Config.skinName).append("/").append(topIconNames[i]).toString());
      }

      for(images = new IntBuffer[bgIconNames.length], i = 0; i < images.length; ++i) {
         images[i] = ColorTheme.loadPixelBuffer(new StringBuffer().append(Config.skinName).append("/").append(bgIconNames[i]).toString());
      }

      if(Config.colorIndex != 7) {
         float hue = ColorTheme.hslAdjustments[Config.colorIndex][0];
         float lightness = ColorTheme.hslAdjustments[Config.colorIndex][2] / 3.0F;
         float saturation = ColorTheme.hslAdjustments[Config.colorIndex][1];

         for(int index = 0; index < images.length; ++index) {
            images[index].set(ColorTheme.shiftHue(images[index].data, hue, lightness, saturation), images[index].width, images[index].height);
         }
      }

      Config.backgroundDirty = true;
      this.setPage(1);
      this.clearKeys();
   }

   private void releasePage() {
      this.clearKeys();
      Config.mainMenu.setActive(false);

      int i;
      for(i = 0; i < topIconNames.length; ++i) {
         icons[i] = null;
      }

      icons = null;
      if(Config.backgroundMode == 0) {
         Config.singerImageLoader.loadSingerImage(this.player.currentSong);
         if(!Config.singerImageLoader.loaded) {
            SkinResources.loadBackground(false);
            return;
         }
      } else {
         SkinResources.loadBackground(true);
      }

   }

   public final void paintBackground(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
   }

   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      int width = this.screenWidth;
      int x = 0;
      Font def = Font.getDefaultFont();
      graphics.setFont(def);
      int y;
      if(this.currentPage == 1) {
         AppUtils.drawPixels(images[0], 0, 0, graphics);
      } else if(images[3] != null) {
         AppUtils.drawPixels(images[3], 0, 0, graphics);
      }

      int margin;
      switch(this.currentPage) {
      case 1:
         if(images[1] != null) {
            AppUtils.drawPixels(images[1], 0 + ((this.screenWidth - images[1].width) / 2), 3, graphics);
         }
         break;
      case 2:
         if(icons[0] != null) {
            graphics.drawImage(icons[0], this.screenWidth >> 1, 3, Graphics.HCENTER | Graphics.TOP);
         }

         if(icons[4] != null) {
            if(this.screenWidth < 200) {
               margin = 5;
            } else {
               margin = 20;
            }

            graphics.drawImage(icons[4], this.screenWidth - icons[4].getWidth() - margin, 10, Graphics.TOP | Graphics.LEFT);
         }
         break;
      case 3:
         if(icons[1] != null) {
            graphics.drawImage(icons[1], this.screenWidth >> 1, 3, Graphics.HCENTER | Graphics.TOP);
         }

         if(icons[3] != null) {
            if(this.screenWidth < 200) {
               margin = 5;
            } else {
               margin = 20;
            }

            graphics.drawImage(icons[3], margin, 10, Graphics.TOP | Graphics.LEFT);
         }

         if(icons[4] != null) {
            if(this.screenWidth < 200) {
               margin = 5;
            } else {
               margin = 20;
            }

            graphics.drawImage(icons[4], this.screenWidth - icons[4].getWidth() - margin, 10, Graphics.TOP | Graphics.LEFT);
         }
         break;
      case 4:
         if(icons[2] != null) {
            graphics.drawImage(icons[2], this.screenWidth >> 1, 3, Graphics.HCENTER | Graphics.TOP);
         }

         if(icons[3] != null) {
            if(this.screenWidth < 200) {
               margin = 5;
            } else {
               margin = 20;
            }

            graphics.drawImage(icons[3], margin, 10, Graphics.TOP | Graphics.LEFT);
         }
         break;
      default:
         break;
      }

      if(this.currentPage != 1) {
         x = 72;
         y = 35;
         if(this.screenWidth < 200) {
            x = 58;
            y = 25;
         }

         if(icons[6] != null && icons[5] != null) {
            for(int dot = 0; dot < 3; ++dot) {
               if(dot == this.currentPage - 2) {
                  graphics.drawImage(icons[6], x, y, Graphics.TOP | Graphics.LEFT);
               } else {
                  graphics.drawImage(icons[5], x, y, Graphics.TOP | Graphics.LEFT);
               }

               if(this.screenWidth < 200) {
                  x += 22;
               } else {
                  x += 35;
               }
            }
         }

         y = 90;
         if(this.screenWidth < 200) {
            y = 40;
         }
      } else {
         y = 60;
      }

      graphics.setFont(SkinResources.fonts[26]);
      switch(this.currentPage) {
      case 1: {
         int rowY = y;

         for(int row = this.firstVisible; row < this.items.size(); ++row) {
            int rowX = x + ((width - images[2].width) / 2);
            if(this.selected == row) {
               AppUtils.drawPixels(images[2], rowX, rowY, graphics);
               graphics.setColor(16777215);
            } else {
               graphics.setColor(0);
            }

            graphics.drawString(menuItems[row], x + ((this.screenWidth - x) / 2), rowY + ((images[2].height - def.getHeight()) / 2), Graphics.HCENTER | Graphics.TOP);
            rowY += images[2].height;
         }
         break;
      }
      case 2:
         if(icons[7] != null) {
            int top;
            if(this.screenWidth < 200) {
               top = 50;
            } else {
               top = 60;
            }

            graphics.drawImage(icons[7], this.screenWidth >> 1, top, Graphics.HCENTER | Graphics.TOP);
         }
         break;
      case 3: {
         int maxWidth = 0;

         for(int line = 0; line < Config.aboutLines.length; ++line) {
            int lineWidth = SkinResources.fonts[26].stringWidth(Config.aboutLines[line]);
            if(lineWidth > maxWidth) {
               maxWidth = lineWidth;
            }
         }

         int left = this.screenWidth - maxWidth >> 1;

         for(int line = 0; line < Config.aboutLines.length; ++line) {
            int idx = Config.aboutLines[line].indexOf(65306);
            String part1 = Config.aboutLines[line].substring(0, idx + 1);
            graphics.setColor(0);
            graphics.drawString(part1, left, y, Graphics.TOP | Graphics.LEFT);
            String part2 = Config.aboutLines[line].substring(idx + 1);
            graphics.setColor(255);
            graphics.drawString(part2, left + SkinResources.fonts[26].stringWidth(part1), y, Graphics.TOP | Graphics.LEFT);
            y += 20;
         }

         if(icons[8] != null) {
            graphics.drawImage(icons[8], this.screenWidth >> 1, this.screenHeight - this.screenHeight / 3, Graphics.HCENTER | Graphics.TOP);
         }
         break;
      }
      case 4: {
         String dataString = "\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u044f\u044f \u0432\u0435\u0440\u0441\u0438\u044f ";
         dataString = new StringBuffer().append(dataString).append("210".charAt(0)).append(".").append("210".substring(1)).toString();
         int left = this.screenWidth - SkinResources.fonts[26].stringWidth(dataString) >> 1;
         int idx = dataString.indexOf(65306);
         String head = dataString.substring(0, idx + 1);
         graphics.setColor(0);
         graphics.drawString(head, left, y, Graphics.TOP | Graphics.LEFT);
         String remainder = dataString.substring(idx + 1);
         graphics.setColor(16711680);
         graphics.drawString(remainder, left + SkinResources.fonts[26].stringWidth(head), y, Graphics.TOP | Graphics.LEFT);
         if(icons[9] != null) {
            graphics.drawImage(icons[9], this.screenWidth >> 1, this.screenHeight - this.screenHeight / 3, Graphics.HCENTER | Graphics.TOP);
         }
         break;
      }
      default:
         break;
      }

      graphics.setColor(16777215);
      if(SkinResources.bottomBarBg != null) {
         graphics.fillRect(SkinResources.bottomBarBgData[0], SkinResources.bottomBarBgData[1], SkinResources.bottomBarBg.width, SkinResources.bottomBarBg.height);
         AppUtils.drawPixels(SkinResources.bottomBarBg, SkinResources.bottomBarBgData[0], SkinResources.bottomBarBgData[1], graphics);
      }

      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.drawImage(SkinResources.softkeyImages[3], this.screenWidth - SkinResources.softkeyImages[3].getWidth() - SkinResources.softkeyPos[0], SkinResources.softkeyPos[1], Graphics.TOP | Graphics.LEFT);
   }

   public final void update() {
      if(this.longReleasedKey != 0) {
         this.longReleasedKey = 0;
      }

      if(this.pressedKey != 0) {
         int key = this.pressedKey;
         if(this.currentPage != 1) {
            if(key == -3) {
               this.setPage(Math.max(2, this.currentPage - 1));
            } else if(key == -4) {
               this.setPage(Math.min(4, this.currentPage + 1));
            } else if(key == -5) {
               switch(this.currentPage) {
               case 3:
                  this.continueCommand = new Command("\u7ee7\u7eed", 1, 0);
                  this.backCommand = new Command("\u8fd4\u56de", 2, 0);
                  this.sendCommand = new Command("\u53d1\u9001", 4, 0);
                  this.exitCommand = new Command("\u9000\u51fa", 7, 0);
                  this.okCommand = new Command("\u786e\u5b9a", 4, 0);
                  this.alert = new Alert((String)null);
                  this.alert.addCommand(this.okCommand);
                  this.alert.setCommandListener(new BackCommandListener(this));
                  this.contentBox = new TextBox("\u5185\u5bb9:", "\u0422\u0435\u043a\u0443\u0449\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f 2.10,\u6709\u7a7a\u8bd5\u8bd5http://3g.musicapp.example/down", 100, 0);
                  this.contentBox.addCommand(this.continueCommand);
                  this.contentBox.addCommand(this.exitCommand);
                  this.contentBox.setCommandListener(new OptionsCommandListener(this));
                  this.phoneField = new TextField("\u8bf7\u8f93\u5165\u624b\u673a\u53f7:", (String)null, 15, 5);
                  this.form = new Form("\u6536\u4ef6\u4eba");
                  this.form.addCommand(this.sendCommand);
                  this.form.addCommand(this.backCommand);
                  this.form.setCommandListener(new CommandHandler(this));
                  this.form.append(this.phoneField);
                  KuGouPlayer.display.setCurrent(this.contentBox);
                  break;
               case 4:
                  WebService.checkUpdate(210, true);
                  break;
               default:
                  break;
               }
            }
         } else if(key == -1) {
            this.selected--;
            if(this.selected < 0) {
               this.selected = this.items.size() - 1;
            }

            if(this.selected <= this.firstVisible) {
               this.firstVisible = Math.max(0, this.firstVisible - 1);
            }
         } else if(key == -2) {
            this.selected++;
            if(this.selected >= this.items.size()) {
               this.selected = 0;
            }
         } else if(key == -5) {
            switch(this.selected) {
            case 0:
               this.setPage(2);
               break;
            case 1:
               this.setPage(3);
               break;
            case 2:
               this.setPage(4);
               break;
            default:
               break;
            }
         }

         if(key == -7) {
            if(this.currentPage == 1) {
               this.releasePage();
               KuGouPlayer.canvas.setScreen(this.returnPage);
            } else {
               this.lastMenuIndex = this.currentPage - 2;
               this.setPage(1);
            }
         }

         this.pressedKey = 0;
      }

      if(this.heldKey != 0) {
         if(this.holdTicks++ > Config.holdTicks) {
            this.longPressKey = this.heldKey;
            this.heldKey = 0;
         }
      } else if(this.releasedKey != 0) {
         this.releasedKey = 0;
      } else if(this.longPressKey != 0) {
         int key = this.longPressKey;
         if(this.currentPage == 1) {
            if(key == -1) {
               this.selected--;
               if(this.selected < 0) {
                  this.selected = this.items.size() - 1;
               }

               if(this.selected <= this.firstVisible) {
                  this.firstVisible = Math.max(0, this.firstVisible - 1);
               }
            } else if(key == -2) {
               this.selected++;
               if(this.selected >= this.items.size()) {
                  this.selected = 0;
               }
            }
         }
      }

   }

   protected final void pressKey(int key) {
      this.pressedKey = key;
      this.heldKey = key;
      this.holdTicks = 0;
      this.longPressKey = 0;
   }

   protected final void releaseKey() {
      if(this.holdTicks < Config.holdTicks) {
         this.releasedKey = this.heldKey;
      }

      this.longReleasedKey = this.longPressKey;
      this.longPressKey = 0;
      this.holdTicks = 0;
      this.heldKey = 0;
   }

   private void setPage(int pageNum) {
      if(pageNum != this.currentPage) {
         this.items.removeAllElements();
         this.selected = 0;
         switch(pageNum) {
         case 1:
            for(int i = 0; i < menuItems.length; ++i) {
               this.items.addElement(menuItems[i]);
            }

            this.selected = this.lastMenuIndex;
            break;
         default:
            break;
         }

         this.currentPage = pageNum;
         Config.repaintAll = true;
      }

   }

   private void clearKeys() {
      this.holdTicks = 0;
      this.longPressKey = 0;
      this.releasedKey = 0;
      this.pressedKey = 0;
      this.heldKey = 0;
   }

   static Command getOkCommand(HelpScreen helpScreen) {
      return helpScreen.okCommand;
   }

   static Command getContinueCommand(HelpScreen helpScreen) {
      return helpScreen.continueCommand;
   }

   static TextBox getContentBox(HelpScreen helpScreen) {
      return helpScreen.contentBox;
   }

   static Form getForm(HelpScreen helpScreen) {
      return helpScreen.form;
   }

   static Command getExitCommand(HelpScreen helpScreen) {
      return helpScreen.exitCommand;
   }

   static Command getSendCommand(HelpScreen helpScreen) {
      return helpScreen.sendCommand;
   }

   static TextField getPhoneField(HelpScreen helpScreen) {
      return helpScreen.phoneField;
   }

   static Alert getAlert(HelpScreen helpScreen) {
      return helpScreen.alert;
   }

   static Command getBackCommand(HelpScreen helpScreen) {
      return helpScreen.backCommand;
   }
}
