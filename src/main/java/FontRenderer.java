/*
 * Draws text from a single-row bitmap font and passes menu commands and player actions to shared
 * application state. The constructor maps each character to its cell in the font image. drawText
 * clips to one cell and shifts the image so that cell shows. The static handlers switch on numeric
 * codes and update fields of Config, the menu, the lyrics panel, the singer image loader and the
 * playback object. toggleItem keeps the flags in Config.toggleStates in step with the toggled
 * state of menu items.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class FontRenderer {
	private Image fontImage;
	private int charWidth;
	private int charHeight;
	/**
	 * Maps a character code below 128 to its cell index in the font image, or to -1 when the font
	 * has no glyph for it.
	 */
	private int[] charIndex;

	public FontRenderer(Image fontImage, int charWidth, int charHeight, char[] charMap) {
		this.charIndex = new int[128];

		this.fontImage = fontImage;
		this.charWidth = charWidth;
		this.charHeight = charHeight;
		for (int i = 0; i < this.charIndex.length; i++) {
			this.charIndex[i] = -1;
		}

		for (int i = 0; i < charMap.length; i++) {
			Character character = new Character(charMap[i]);
			// Character.hashCode is the char value itself, so this indexes by character code, and
			// each charMap character must be below 128. If a character appears twice, its later
			// position wins.
			this.charIndex[character.hashCode()] = i;
		}
	}

	public final void drawText(String text, int startX, int startY, int charSpacing, Graphics g) {
		char previousChar = 0;
		for (int index = 0; index < text.length(); index++) {
			// a colon is drawn one pixel closer to its neighbours
			if (previousChar == ':') {
				startX--;
			}

			previousChar = text.charAt(index);
			// A space draws nothing but still moves startX on by charSpacing.
			if (previousChar != ' ') {
				Character character = new Character(previousChar);
				int glyphCode = character.hashCode();
				if (glyphCode < this.charIndex.length && this.charIndex[glyphCode] >= 0) {
					g.setClip(startX, startY, this.charWidth, this.charHeight);
					// Cell i starts i*charWidth pixels into the image, so drawing the image that
					// far left of startX puts cell i under the clip. For example, with width 8,
					// cell 3 draws the image at startX-24.
					g.drawImage(this.fontImage, startX - this.charIndex[glyphCode] * this.charWidth, startY, Graphics.TOP | Graphics.LEFT);
				}
			}

			startX += charSpacing;
			// With the check at the top of the loop, a colon loses one pixel of space on each
			// side. With spacing 6, "1:2" draws '1' at x, ':' at x+5 and '2' at x+10.
			if (index + 1 < text.length() && text.charAt(index + 1) == ':') {
				startX--;
			}
		}
	}

	public FontRenderer() {
	}

	/**
	 * Applies a menu command code, and codes not listed do nothing. A change of background mode
	 * marks the background dirty only when the mode actually changes.
	 */
	public static void handleCommand(int command, MusicPlayer player) {
		switch (command) {
			case 8:
				if (Config.backgroundMode != 2) {
					Config.backgroundDirty = true;
				}

				Config.backgroundMode = 2;
				Config.singerImageLoader.reset(true);
				break;
			case 35:
				if (Config.backgroundMode != 0) {
					Config.backgroundDirty = true;
				}

				Config.backgroundMode = 0;
				Config.singerImageLoader.loadSingerImage(player.currentSong);
				break;
			case 5:
				Config.mainMenu.setActive(false);
				Config.singerImageLoader.reset(true);
				Config.backgroundDirty = true;
				Track song = player.currentSong;
				// The track's info is resolved before the singer image load starts for it.
				SongItem.resolveInfo(song);
				Config.backgroundMode = 0;
				Config.singerImageLoader.startLoad(player, song, true);
				break;
			case 6:
				Config.mainMenu.setActive(false);
				song = player.currentSong;
				SongItem.resolveInfo(song);
				if (player.currentSong != null) {
					Config.lyricsPanel.fetchLyrics(song, player.getDuration(), Config.lyricsSource, 1);
				}
				break;
			case 49:
				// Codes 49, 37 and 54 select lyrics source 0, 1 or 2. Nothing happens if that
				// source is already chosen, and lyrics are fetched again only while
				// Config.trackIndex is not -1.
				if (Config.lyricsSource != 0) {
					Config.lyricsSource = 0;
					Config.lyricsPanel.setDisplaying(false);
					if (Config.trackIndex != -1) {
						Config.lyricsPanel.fetchLyrics(player.currentSong, player.getDuration(), Config.lyricsSource, 1);
					}
				}
				break;
			case 37:
				if (Config.lyricsSource != 1) {
					Config.lyricsSource = 1;
					Config.lyricsPanel.setDisplaying(false);
					if (Config.trackIndex != -1) {
						Config.lyricsPanel.fetchLyrics(player.currentSong, player.getDuration(), Config.lyricsSource, 1);
					}
				}
				break;
			case 54:
				if (Config.lyricsSource != 2) {
					Config.lyricsSource = 2;
					if (Config.trackIndex != -1) {
						Config.lyricsPanel.fetchLyrics(player.currentSong, player.getDuration(), Config.lyricsSource, 1);
					}
				}
				break;
			case 29:
				Config.mainMenu.setActive(false);
				song = player.currentSong;
				if (song != null) {
					KuGouPlayer.canvas.showSongEditor(song);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Applies a player or menu action code, and codes not listed do nothing.
	 */
	public static void handleAction(int action, MusicPlayer player) {
		long mediaTime;
		switch (action) {
			case 9:
				Config.mainMenu.setActive(false);
				try {
					if (!Config.confirmLinks) {
						// With confirmLinks off, the link is reported at once. Otherwise it is
						// stored in linkUrl and dialog 14 is queued. A ConnectionNotFoundException
						// queues dialog 9.
						WebService.reportAd("top2");
					} else {
						Config.playMode = 0;
						Config.linkUrl = "top2";
						Config.dialogQueue.addFromTable(14);
					}
				} catch (ConnectionNotFoundException connectionException) {
					Config.dialogQueue.addFromTable(9);
				}
				return;
			case 24:
				try {
					// A seek is tried only when the player exists and is neither closed nor
					// unrealized, and any exception from it is printed and ignored.
					if ((player.player != null) && (player.player.getState() != Player.CLOSED) && (player.player.getState() != Player.UNREALIZED)) {
						mediaTime = player.player.getMediaTime();
						// Media time is in microseconds, so this is a 4-second seek. A forward
						// seek that would pass the duration is skipped.
						long delta = 4000000L;
						if (mediaTime + delta < player.player.getDuration()) {
							player.player.setMediaTime(mediaTime + delta);
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				return;
			case 25:
				try {
					if ((player.player != null) && (player.player.getState() != Player.CLOSED)
							&& (player.player.getState() != Player.UNREALIZED)) {
						mediaTime = player.player.getMediaTime();
						long delta = 4000000L;

						if (mediaTime - delta < 0L) {
							player.player.setMediaTime(-1);
						} else {
							player.player.setMediaTime(mediaTime - delta);
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				// The displayed elapsed time is refreshed after a backward seek.
				Config.elapsedTime = player.getPosition();
				return;
			case 3:
				Config.mainMenu.setActive(false);
				try {
					if (!Config.confirmLinks) {
						WebService.reportAd("yicha");
					} else {
						Config.playMode = 0;
						Config.linkUrl = "yicha";
						Config.dialogQueue.addFromTable(14);
					}
				} catch (ConnectionNotFoundException connectionException) {
					Config.dialogQueue.addFromTable(9);
				}
				return;
			case 63:
				// Volume moves in steps of 10 and stays within 0..100. For example, 95 plus one
				// step gives 100.
				Config.volumeLevel = Math.max(0, Config.volumeLevel - 10);
				player.setVolume(Config.volumeLevel);
				Config.volumeShown = true;
				return;
			case 62:
				Config.volumeLevel = Math.min(100, Config.volumeLevel + 10);
				player.setVolume(Config.volumeLevel);
				Config.volumeShown = true;
				return;
			case 4:
				// The position is reset and skipTicks cleared only when no skip is pending.
				// skipPending then stays set, so further presses in the same run skip the reset.
				if (!Config.skipPending) {
					player.resetPosition();
					Config.skipTicks = 0;
				}
				Config.skipDirection = 1;
				player.playNext();
				Config.skipPending = true;
				return;
			case 2:
				if (!Config.skipPending) {
					player.resetPosition();
					Config.skipTicks = 0;
				}
				Config.skipDirection = 0;
				player.playPrevious();
				Config.skipPending = true;
				return;
			case 30:
				player.togglePlayback();
				return;

			case 23:
				Config.mainMenu.setActive(false);
				KuGouPlayer.canvas.setScreen(8);
				break;
			case 50:
				Config.mainMenu.setActive(false);
				KuGouPlayer.canvas.setScreen(5);
				break;
			case 56:
				Config.mainMenu.setActive(false);
				Config.dialogQueue.addFromTable(12);
				break;
			case 58:
				Config.mainMenu.setActive(false);
				KuGouPlayer.canvas.setScreen(7);

				break;
			case 29:
				Config.mainMenu.setActive(false);
				Track song;
				if ((song = player.currentSong) != null) {
					KuGouPlayer.canvas.showSongEditor(song);
				}
				break;
			case 81:
				Config.mainMenu.setActive(false);
				try {
					WebService.openPlatformUrl("http://m.player-service.example/CommonInterface/Musiconline.aspx",KuGouPlayer.instance);
				} catch (ConnectionNotFoundException connectionException) {
					connectionException.printStackTrace();
				}
				break;
			case 82:
				Config.mainMenu.setActive(false);
				if (player.currentList != null) {
					Track currentSong = player.currentSong;
					Config.ringOrderPopup.show(currentSong, player);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Items without a group are ignored. In a multi-select group, the item's flag is flipped. That
	 * flag is found by matching the item's index against Config.toggleIds.
	 */
	public static void toggleItem(ItemHolder itemHolder) {
		MenuGroup group = null;
		ItemHolder other = null;
		boolean othersToggled = false;
		int flagIndex = 0;
		if ((group = itemHolder.group) != null) {
			if (group.multiSelect) {
				for (int i = 0; i < Config.toggleIds.length; i++) {
					if (Config.toggleIds[i] == itemHolder.index) {
						flagIndex = i;
						break;
					}
				}
				Config.toggleStates[flagIndex] = (!Config.toggleStates[flagIndex]);
			} else {
				Vector groupItems = group.items;
				int count = groupItems.size();

				for (int i = 0; i < count; i++) {
					other = (ItemHolder) groupItems.elementAt(i);

					// only one item of a single-select group may stay toggled
					if ((other != itemHolder)
							&& (other.toggleable)) {
						othersToggled = true;
						for (int k = 0; k < Config.toggleIds.length; k++) {
							if (Config.toggleIds[k] == other.index) {
								Config.toggleStates[k] = false;
							}
							if (Config.toggleIds[k] == itemHolder.index) {
								flagIndex = k;
							}
						}
						// toggle is called until the item reads as off, whatever a single toggle
						// step does.
						while (other.toggled) {
							other.toggle();
						}
					}
				}
				// When another toggleable item exists, this item is forced on and its flag set.
				// Otherwise its flag copies its current toggled state. This item's flagIndex is
				// found in the inner loop only when another toggleable item was seen, so the else
				// branch searches for it again.
				if (othersToggled) {
					Config.toggleStates[flagIndex] = true;
					while (!itemHolder.toggled) {
						itemHolder.toggle();
					}
				} else {
					for (int k = 0; k < Config.toggleIds.length; k++) {
						if (Config.toggleIds[k] == itemHolder.index) {
							flagIndex = k;
						}
					}
					Config.toggleStates[flagIndex] = itemHolder.toggled;
				}
			}
		}
	}

	public static void showOnlineScreen() {
		KuGouPlayer.canvas.setScreen(5);
	}
}
