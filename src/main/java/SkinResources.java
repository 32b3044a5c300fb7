/*
 * Loads and holds the look of a J2ME music player as shared static state: fonts, skin images,
 * pixel buffers, layout numbers, language texts and the background image. loadSkinConfig parses a
 * skin's kugou.skn tag file into the int layout arrays. loadSkinImages then builds images and the
 * time-digit font from that skin folder, and finishes by calling loadSkinBuffers. loadSkinImages
 * reads playBarTimeFontData, so the config should be parsed first. The background, colour swatches
 * and language tables load on their own, and they report into Config fields such as repaintAll,
 * timeFont and the text arrays.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class SkinResources {
	/**
	 * Laid out as three faces of nine fonts each (monospace 0-8, proportional 9-17, system 18-26).
	 * Within a face there are three styles of three fonts each (bold, italic, plain), and each
	 * style goes large, medium, small. For example, index 19 is system bold medium.
	 */
	public static final Font[] fonts = new Font[] {
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE),
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL),

		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_LARGE),
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_SMALL),

		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE),
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL),

		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL),

		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_LARGE),
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL),

		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE),
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),

		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),

		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL),

		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
	};
	/**
	 * Used only as a running counter by the static initializer below; it ends at 27.
	 */
	private static int fontIndex;
	public static final int[] fontHeights;
	static {
		fontIndex = 0;
		// Each fontIndex++ takes the next font in order, so fontHeights[i] is always the height of
		// fonts[i], and the 27 entries match the 27 fonts one to one.
		fontHeights = new int[]{fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			                    fonts[fontIndex++].getHeight(),
			};
	}
	
	/**
	 * Used by loadBackground to list the image files in the background folder.
	 */
	private static FileControl fileLoader = new FileControl();
	
	/**
	 * Swatch names under "colors/", loaded into colorImages in this same order. Index 7 is the
	 * entry loadColorImages leaves without a hue shift.
	 */
	private static final String[] colorNames = new String[]{
		"blue_color", "gray_color", "purple_color", "green_color", "orange_color",
		"red_color", "pink_color", "deep_color"
	};

	/**
	 * Created on the first call to loadBackground that reaches the random pick, seeded from the
	 * clock, and reused after that.
	 */
	private static Random random = null;
	/**
	 * Result of the latest folder scan in loadBackground; a random entry is picked from it.
	 */
	private static String[] backgroundFiles;
	public static Image[] titleImages = null, softkeyImages = null;
	public static Image defaultBackground = null, currentBgImage;
	/**
	 * These are held as pixel buffers, not Images, and are refilled by loadSkinBuffers.
	 */
	public static IntBuffer statusBarBg = null, bottomBarBg = null, menuBg = null, pointer = null;
	public static Image arrowIcon;
	public static IntBuffer[] checkboxes = null;
	public static IntBuffer infoBg = null, miniInfoBg = null;
	public static IntBuffer volumeBarBg = null, playBarBg = null, listBarBg = null;
	public static Image volumeBlocks[] = null;
	public static Image volumeButtons[] = null;
	public static Image volumeLevelImages[] = null;
	public static Image controlImages[] = null;
	public static Image progressImages[] = null;
	public static Image iconBackList = null;
	public static Image playListIcons[] = null;
	public static Image[] colorImages = null;
	public static Image miniIcon = null;
	public static Image scrollbarImage = null, scrollBlockImage = null, prevPageImage = null, nextPageImage = null;
	public static Image dirLevelImage =null;
	// 链接图片
	public static Image[] linksIcons;
	// 搜索图片
	public static Image[] searchIcons;
	
	// 下载
	public static Image[] downloadIcons;
	
	/**
	 * Each layout array is filled by loadSkinConfig from one tag of the skin file. The array's
	 * length fixes how many comma-separated values that tag must supply, and entries stay zero
	 * until the config is parsed.
	 */
	private static int[] sidebarBgData = new int[2];
	public static int[] volumeBarBgData = new int[2];
	public static int[] volumeLayout = new int[7];
	public static int[] volumeIconPos = new int[4];
	public static int[] bottomBarBgData = new int[2];
	/**
	 * Filled from the "bottombar_menuicon" tag.
	 */
	public static int[] softkeyPos = new int[2];
	/**
	 * Filled from the "bottombar_time" tag.
	 */
	public static int[] clockPos = new int[3];
	public static int[] popMenuData = new int[4];
	/**
	 * Filled from the "toptips" tag; values of six or more characters are read as hexadecimal.
	 */
	public static int[] titleLayout = new int[5];
	/**
	 * Filled from the "listtips" tag.
	 */
	public static int[] pageInfoLayout = new int[4];
	/**
	 * Filled from the "playbar_bg" tag.
	 */
	public static int[] playerPanelPos = new int[2];
	/**
	 * Filled from the "playbar_gr" tag.
	 */
	public static int[] progressPos = new int[2];
	/**
	 * Filled from the "playbar_icons" tag.
	 */
	public static int[] controlPos = new int[6];
	/**
	 * Filled from the "playbar_timefont" tag; loadSkinImages passes both values to FontRenderer.
	 */
	private static int[] playBarTimeFontData = new int[2];
	/**
	 * Filled from the "playbar_timeplay" tag.
	 */
	public static int[] elapsedPos = new int[3];
	public static int[] playBarTimeLeftData = new int[3];
	/**
	 * Filled from the "playbar_volume" tag.
	 */
	public static int[] volumeLevelPos = new int[2];
	public static int[] lyricsDefData = new int[3];
	/**
	 * Filled from the "lyrics_mini" tag.
	 */
	public static int[] playerLyricsPos = new int[4];
	/**
	 * Filled from the "lyrics_full" tag.
	 */
	public static int[] homeLyricsPos = new int[6];
	public static int[] listItemData = new int[11];
	private static int[] listPlayStateData = new int[2];
	/**
	 * Filled from the "searchbox" tag.
	 */
	public static int[] progressDialogLayout = new int[13];
	public static int[] messageBoxData = new int[13];
	/**
	 * Filled from the "fileselectbox" tag.
	 */
	public static int[] popupLayout = new int[14];
	/**
	 * Filled from the "mask" tag.
	 */
	public static int[] tileLayout = new int[6];
	public static int[] sleepTimeData = new int[4];
	public static int[] scrollbarData = new int[6];

	/**
	 * Builds every skin image, both from the skin folder and from the shared "imgs" folder, and
	 * then reloads the pixel buffers. A null path returns at once and leaves all fields as they
	 * were. It should run after loadSkinConfig, because the digit font is sized from
	 * playBarTimeFontData.
	 */
	public static void loadSkinImages(String skinPath) {
		if(null==skinPath)
		{
			return ;
		}
		FontRenderer render = null;
		Image image = null;
			
		image = ColorTheme.loadImage(skinPath+"/playTimeNumber");
		// Cuts the playTimeNumber strip into glyphs using the cell sizes from the
		// "playbar_timefont" tag. The char array gives the glyph order in the strip: ten digits,
		// then ':' and '-'.
		render = new FontRenderer(image, playBarTimeFontData[0], playBarTimeFontData[1], new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':', '-'});
		Config.timeFont = render;
		miniIcon = ColorTheme.loadImage(skinPath+"/miniIcon");
		titleImages = new Image[] {
		ColorTheme.loadImage(skinPath+"/state0"), 
		ColorTheme.loadImage(skinPath+"/state1"), ColorTheme.loadImage(skinPath+"/state2"),
		ColorTheme.loadImage(skinPath+"/state3")
		};
		// These softkey icons come from the shared "imgs" folder, not from skinPath, so they are
		// the same for every skin.
		softkeyImages = new Image[] {ColorTheme.loadImage("imgs/menuIcon"),
		ColorTheme.loadImage("imgs/selectIcon"), ColorTheme.loadImage("imgs/cancleIcon"), ColorTheme.loadImage("imgs/backIcon"),
		ColorTheme.loadImage("imgs/allright"), ColorTheme.loadImage("imgs/refreshIcon"),
		ColorTheme.loadImage("imgs/exitIcon"), ColorTheme.loadImage("imgs/rootIcon"), ColorTheme.loadImage("imgs/order"),
		ColorTheme.loadImage("imgs/choice")
		};
		
		// Five images, indexed 0 to 4 by volume level.
		volumeLevelImages = new Image [] {
		ColorTheme.loadImage(skinPath+"/level_volumeIcon0"),
	    ColorTheme.loadImage(skinPath+"/level_volumeIcon1"),
	    ColorTheme.loadImage(skinPath+"/level_volumeIcon2"),
	    ColorTheme.loadImage(skinPath+"/level_volumeIcon3"),
	    ColorTheme.loadImage(skinPath+"/level_volumeIcon4"),
		};
		// Order matters to users of this array: previous, next, pause, play, then shine.
		controlImages = new Image[] {
		ColorTheme.loadImage(skinPath+"/prevIcon"), ColorTheme.loadImage(skinPath+"/nextIcon"),
		ColorTheme.loadImage(skinPath+"/pauseIcon"), ColorTheme.loadImage(skinPath+"/playIcon"),
		ColorTheme.loadImage(skinPath+"/shine"),
		};
		// Index 0 is the unfilled track, 1 the filled part and 2 the node.
		progressImages = new Image[] {
		ColorTheme.loadImage(skinPath+"/progress_off"), ColorTheme.loadImage(skinPath+"/progress_on"),
		ColorTheme.loadImage(skinPath+"/progress_node")
		};
		iconBackList = ColorTheme.loadImage(skinPath+"/icon_back_list");
		playListIcons = new Image[] {
		ColorTheme.loadImage(skinPath+"/play_on_list"), ColorTheme.loadImage(skinPath+"/play_off_list")
		};
		
		// 获取资源图片
		arrowIcon = ColorTheme.loadImage("imgs/arrow"); 
		linksIcons = new Image[]{ColorTheme.loadImage("imgs/links0"), 
				ColorTheme.loadImage("imgs/links1"),
				ColorTheme.loadImage("imgs/links2"),
				ColorTheme.loadImage("imgs/links3"),
				ColorTheme.loadImage("imgs/links4")};
        searchIcons = new Image[] {ColorTheme.loadImage("imgs/search0"), 
        		ColorTheme.loadImage("imgs/search1"),
        		ColorTheme.loadImage("imgs/search2"),
        		ColorTheme.loadImage("imgs/search3"),
        		ColorTheme.loadImage("imgs/search4")};
        downloadIcons = new Image[] {ColorTheme.loadImage("imgs/download0"),
        		ColorTheme.loadImage("imgs/download1"),
        		ColorTheme.loadImage("imgs/download2"),
        		ColorTheme.loadImage("imgs/download3"),
        		ColorTheme.loadImage("imgs/download4")};
        volumeBlocks = new Image[] {
		ColorTheme.loadImage(skinPath+"/level_off_volume"),
		ColorTheme.loadImage(skinPath+"/level_on_volume")
		};
		// Pairs of off and on states: up at 0 and 1, down at 2 and 3.
		volumeButtons = new Image[] {
		ColorTheme.loadImage(skinPath+"/volumeUp_off"),
		ColorTheme.loadImage(skinPath+"/volumeUp_on"),
		ColorTheme.loadImage(skinPath+"/volumeDown_off"),
		ColorTheme.loadImage(skinPath+"/volumeDown_on"),
		};
		scrollbarImage = ColorTheme.loadImage(skinPath+"/scrollbar");
		scrollBlockImage = ColorTheme.loadImage(skinPath+"/scrollblock");
		prevPageImage = ColorTheme.loadImage("imgs/prepage");
		nextPageImage = ColorTheme.loadImage("imgs/nextpage");
		dirLevelImage = ColorTheme.loadImage("imgs/dirlevel");
		// Pixel buffers are reloaded last, so the images above are already assigned when the old
		// buffers are dropped.
		loadSkinBuffers(skinPath);
		System.out.println("图片加载完毕!");
		System.gc();
	}

	/**
	 * Clears the old buffers and asks for a garbage collection before loading new ones. This lets
	 * the previous skin's pixel data be reclaimed before the replacement arrays are allocated.
	 */
	public static void loadSkinBuffers(String skinPath) {
		statusBarBg = null;
		bottomBarBg = null;
		menuBg = null;
		pointer = null;
		// The old array's elements are nulled in place before a new two-element array replaces it.
		if (checkboxes != null) { for (int i = 0; i < checkboxes.length; i++) checkboxes[i] = null; }
		infoBg = null;
		volumeBarBg = null;
		playBarBg = null;
		listBarBg = null;
		System.gc();
		// 全局
		statusBarBg =  ColorTheme.loadPixelBuffer(skinPath + "/statebar_bg");
		bottomBarBg =  ColorTheme.loadPixelBuffer(skinPath + "/bottombar_bg");
		menuBg =  ColorTheme.loadPixelBuffer("imgs/menu_bg");
		pointer =  ColorTheme.loadPixelBuffer(skinPath + "/pointer");
		// Index 0 is the unchecked box and index 1 the checked one; both come from the shared
		// "imgs" folder.
		checkboxes =  new IntBuffer[] { ColorTheme.loadPixelBuffer("imgs/checkbox_off"), ColorTheme.loadPixelBuffer("imgs/checkbox_on") };
		// 音乐信息视图
		infoBg =  ColorTheme.loadPixelBuffer(skinPath + "/info_bg");
		// 音量视图
		volumeBarBg =  ColorTheme.loadPixelBuffer(skinPath + "/volumebar_bg");
		// 进度条
		playBarBg =  ColorTheme.loadPixelBuffer(skinPath + "/playbar_bg");

		//列表
		listBarBg = ColorTheme.loadPixelBuffer(skinPath + "/listbar_bg");
	}

	/**
	 * Reads "/skinPath/kugou.skn" from the JAR and fills the layout arrays. The file is a run of
	 * tags shaped like "<key v1,v2,...,vn>". Tags named name, maker and date are skipped, and
	 * unknown tags are passed over. For example, "<bottombar_bg 0,300>" sets bottomBarBgData to
	 * {0, 300}.
	 */
	public static void loadSkinConfig(String skinPath) {
		InputStream in = null;
		byte[] skinData = null;
		in = "instance".getClass().getResourceAsStream("/" + skinPath + "/kugou.skn");
		try {
			// The buffer is sized by available(), and the whole file is taken in a single read.
			skinData = new byte[in.available()];
			in.read(skinData);
			in.close();
		}catch (IOException ioe) { ioe.printStackTrace(); }
		// skinData stays null only if the array was never created, that is, when available()
		// threw; the method then returns with the arrays unchanged.
		if(null==skinData)
		{
			return ;
		}
		
		try {
		int pos = 0, start = 0, end = 0;
		// The whole file is decoded as UTF-8, and all indexes below are character positions in
		// this string.
		String str = new String(skinData, "UTF-8");
		int count = str.length();
		int valueCount;
		char c;
		String key;
		// The loop stops at the end of the text or once an indexOf has returned -1 for start or
		// end.
		while (pos < count && start != -1 && end != -1) {
			start = Math.min(count - 1, start);
			end = Math.min(count - 1, end);
			c = str.charAt(pos++);
			// Characters are skipped one by one until a '<' opens a tag.
			if (c != '<') { continue; }
			start = pos;
			// The key runs from just after '<' to the first space, so every tag needs a space
			// after its name.
			end = str.indexOf(' ', pos);
			key = str.substring(start, end);
			// For name, maker and date, only end is moved to the closing '>', so pos later resumes
			// past the tag.
			if (key.equals("name")) {
				start = end + 1;
				end = str.indexOf('>', start);
			}else if (key.equals("maker")) {
				start = end + 1;
				end = str.indexOf('>', start);
			}else if (key.equals("date")) {
				start = end + 1;
				end = str.indexOf('>', start);
			}else if (key.equals("sidebar_bg")) {
				valueCount = sidebarBgData.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					// Every value but the last ends at a comma, and the last ends at '>'. So a tag
					// must give exactly as many values as the array holds.
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					sidebarBgData[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("volumebar_bg")) {
				valueCount = volumeBarBgData.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					volumeBarBgData[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("volumebar_level")) {
				valueCount = volumeLayout.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					volumeLayout[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("volumebar_icons")) {
				valueCount = volumeIconPos.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					volumeIconPos[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("bottombar_bg")) {
				valueCount = bottomBarBgData.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					bottomBarBgData[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("bottombar_menuicon")) {
				valueCount = softkeyPos.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					softkeyPos[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("bottombar_time")) {
				valueCount = clockPos.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					clockPos[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("popmenu")) {
				valueCount = popMenuData.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					// 六位及以上的值按十六进制颜色解析
					if ((end - start) >= 6) popMenuData[i] = Integer.parseInt(str.substring(start, end), 16);
					else popMenuData[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("toptips")) {
				valueCount = titleLayout.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					// For example, "ff0000" is six characters and parses in base 16 to 16711680,
					// while "12" stays decimal 12. A colour with leading zeros written in fewer
					// than six digits would be read as decimal.
					if ((end - start) >= 6) titleLayout[i] = Integer.parseInt(str.substring(start, end), 16);
					else titleLayout[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("listtips")) {
				valueCount = pageInfoLayout.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					if ((end - start) >= 6) pageInfoLayout[i] = Integer.parseInt(str.substring(start, end), 16);
					else pageInfoLayout[i] = Integer.parseInt(str.substring(start, end));
				}			
			}else if (key.equals("playbar_bg")) {
				valueCount = playerPanelPos.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					playerPanelPos[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("playbar_gr")) {
				valueCount = progressPos.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					progressPos[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("playbar_icons")) {
				valueCount = controlPos.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					controlPos[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("playbar_timefont")) {
				valueCount = playBarTimeFontData.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					playBarTimeFontData[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("playbar_timeplay")) {
				valueCount = elapsedPos.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					elapsedPos[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("playbar_timeleft")) {
				valueCount = playBarTimeLeftData.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					playBarTimeLeftData[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("playbar_volume")) {
				valueCount = volumeLevelPos.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					volumeLevelPos[i] = Integer.parseInt(str.substring(start, end));
				}			
			}else if (key.equals("lyrics_def")) {
				valueCount = lyricsDefData.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					lyricsDefData[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("lyrics_mini")) {
				valueCount = playerLyricsPos.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					if ((end - start) >= 6) playerLyricsPos[i] = Integer.parseInt(str.substring(start, end), 16);
					else playerLyricsPos[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("lyrics_full")) {
				valueCount = homeLyricsPos.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					if ((end - start) >= 6) homeLyricsPos[i] = Integer.parseInt(str.substring(start, end), 16);
					else homeLyricsPos[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("list_item")) {
				valueCount = listItemData.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					if ((end - start) >= 6) listItemData[i] = Integer.parseInt(str.substring(start, end), 16);
					else listItemData[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("list_playstate")) {
				valueCount = listPlayStateData.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					// listPlayStateData is private and is only written here.
					listPlayStateData[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("searchbox")) {
				valueCount = progressDialogLayout.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					if ((end - start) >= 6) progressDialogLayout[i] = Integer.parseInt(str.substring(start, end), 16);
					else progressDialogLayout[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("messagebox")) {
				valueCount = messageBoxData.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					if ((end - start) >= 6) messageBoxData[i] = Integer.parseInt(str.substring(start, end), 16);
					else messageBoxData[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("fileselectbox")) {
				valueCount = popupLayout.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					if ((end - start) >= 6) popupLayout[i] = Integer.parseInt(str.substring(start, end), 16);
					else popupLayout[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("mask")) {
				valueCount = tileLayout.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					if ((end - start) >= 6) tileLayout[i] = Integer.parseInt(str.substring(start, end), 16);
					else tileLayout[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("sleeptime")) {
				valueCount = sleepTimeData.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					sleepTimeData[i] = Integer.parseInt(str.substring(start, end));
				}
			}else if (key.equals("scrollbar")) {
				valueCount = scrollbarData.length;
				for (int i = 0; i < valueCount; i++) {
					start = end + 1;
					end = ((i == valueCount - 1) ? str.indexOf('>', start) : str.indexOf(',', start));
					if ((end - start) >= 6) scrollbarData[i] = Integer.parseInt(str.substring(start, end), 16);
					else scrollbarData[i] = Integer.parseInt(str.substring(start, end));
				}			
			}
			//要检测多个常用颜色，请在此添加……
			pos = end + 1;
		}
		str = null;
		System.gc();
		}
		catch (UnsupportedEncodingException uee) { uee.printStackTrace(); }
	}
	
	/**
	 * Fills the Config text tables from the bundled lang files. basic, menu and tips are split on
	 * carriage returns (char 13). dialog is split on '#' (char 35), and each dialog entry is then
	 * cut again on '|'.
	 */
	public static void loadLanguageTexts() {
		Config.basicTexts = SkinResources.splitResourceLines("lang/basic.txt", (char) 13);
		// basic.txt must produce at least 61 entries for this index to exist.
		Config.unknownArtist = Config.basicTexts[60];
		// 对话框内容
		String[] lines = splitResourceLines("lang/dialog.txt", (char) 35);
		Config.dialogTexts = new String[lines.length][];
		int count, startIndex, endIndex;
		// Each dialog line becomes a row of count+1 strings, where count is its number of '|'
		// marks. For example, "A|B|C" has marks at 1 and 3 and gives {"A", "B", "C"}; a line with
		// no '|' gives a single-element row.
		for (int i = 0, j; i < lines.length; i++) {
			Vector sSymbolPos = indexDelimiters(lines[i], '|'); 
			count = sSymbolPos.size(); 
			Config.dialogTexts[i] = new String[count + 1];
			for (j = 0; j < count; j++) { 
				// The first piece starts at 0; each later piece starts one past the previous '|'.
				startIndex = (j == 0 ? 0 : ((Integer) sSymbolPos.elementAt(j - 1)).intValue() + 1);
				endIndex = ((Integer) sSymbolPos.elementAt(j)).intValue();
				Config.dialogTexts[i][j] = lines[i].substring(startIndex, endIndex); 
			}
			// The last piece runs from just after the final '|' to the end of the line, or is the
			// whole line when there is none.
			Config.dialogTexts[i][count] = lines[i].substring(count == 0 ? 0 : ((Integer) sSymbolPos.elementAt(count - 1)).intValue() + 1);
			// 释放资源
			lines[i] = null;
		}
		
		// 菜单文本
		Config.menuTexts = splitResourceLines("lang/menu.txt", (char) 13);
		// 提示文本
		Config.tipTexts = splitResourceLines("lang/tips.txt", (char) 13);
	}

	/**
	 * Reads a whole resource as UTF-8 and returns one trimmed string per separator found. It
	 * returns null if the resource is absent. Text after the last separator is not kept, so each
	 * entry must be terminated by the separator.
	 */
	public static String[] splitResourceLines(String resPath, char separator) {
		InputStream in = "".getClass().getResourceAsStream("/" + resPath);
		if (in == null) { return null; }
		String[] keys = null;
		try {
			byte[] res = new byte[in.available()];
			in.read(res);
			String str = new String(res, "UTF-8");
			final Vector sSymbolPos = indexDelimiters(str, separator);
			int count = sSymbolPos.size();
			keys = new String[count];
			int startIndex, endIndex;
			for (int i = 0; i < count; i++) {
				// Later entries start two characters past the previous separator, which skips the
				// separator and the character after it. For example, in "Yes\r\nNo\r\n" the
				// separators are at 3 and 7, giving substring(0,3) "Yes" and substring(5,7) "No".
				startIndex = (i == 0 ? 0 : ((Integer) sSymbolPos.elementAt(i - 1)).intValue() + 2);
				endIndex = ((Integer) sSymbolPos.elementAt(i)).intValue();
				keys[i] = str.substring(startIndex, endIndex).trim();
			}
		}catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return keys;
	}

	/**
	 * Returns, in ascending order, the positions of every occurrence of cSymbol as boxed Integers.
	 * The search begins at position 1, so a symbol at position 0 is never reported.
	 */
	private static Vector indexDelimiters(String srcStr, char cSymbol) {
		Vector sSymbolPos = new Vector();
		int index = 0;
		do {
			index = srcStr.indexOf(cSymbol, index + 1);
			if (index == -1) break;
			else { sSymbolPos.addElement(new Integer(index)); }
		}while(true);
		return sSymbolPos;
	}

	/**
	 * Path of the file last chosen at random. It lets a call with changing false reopen the same
	 * background instead of picking a new one.
	 */
	private static String lastBgPath;

	/**
	 * Chooses the background image. Mode 2 always uses the bundled /bg.jpg. Otherwise, when not
	 * changing, it first tries to reopen lastBgPath. Failing that, it picks a random file from the
	 * background folder, or falls back to the bundled image if the folder yields none. Any
	 * exception is printed and swallowed.
	 */
	public static void loadBackground(boolean changing) {
		try{
			InputStream inStream = null;
			// In mode 2, currentBgImage is cleared and the bundled JPEG is decoded every time.
			if (Config.backgroundMode == 2) {
				currentBgImage = null;
				defaultBackground = Image.createImage((inStream = "".getClass().getResourceAsStream("/bg.jpg")));
			}else {
				// Despite its name, this flag becomes true when the previous file opened and was
				// decoded; the method then returns without a new random pick.
				boolean isFail = false;
				if (!changing && lastBgPath != null) {
					System.out.println("重新加载上次背景图~~");
					//背景路径不为空
					int[] fLength = new int[1];
					// openFile reports the file length through fLength[0], which then sizes the
					// read buffer below.
					if ((inStream = FileControl.openFile(lastBgPath, fLength)) != null) {
						/*加载背景图片*/
						if (lastBgPath.toLowerCase().endsWith(".kpg")) {
							byte[] kpgData = new byte[fLength[0]];
							inStream.read(kpgData);
							inStream.close();
							/*解密图片文件并创建图片*/
							FileDecoder fd = new FileDecoder();
							kpgData = fd.decrypt(kpgData);
							currentBgImage = Image.createImage(kpgData, 0, kpgData.length);
						} else {
							currentBgImage = Image.createImage(inStream);
							inStream.close();
						}
						isFail = true;
					}
				}
				if (isFail) {
					// Returning here also skips the repaintAll flag set at the end of the method.
					return;
				}
				
				if (random == null)random = new Random(System.currentTimeMillis());
				// 启用随机背景
				backgroundFiles = fileLoader.listFiles(new StringBuffer().append(Config.defaultDrive).append(Config.bgImagesDir).toString(), new String [] {".png", ".jpg", ".kpg", ".PNG", ".JPG", ".KPG"}, 1);
				int index = 0, length = 0;
				if (backgroundFiles != null && (length = backgroundFiles.length) > 0) {
					// 	有背景图
					defaultBackground = null;
					// >>> 1 clears the sign bit so the modulus is never negative. For example,
					// with three files and a shifted value of 7, the index is 1.
					index = (random.nextInt() >>> 1) % length;
					int[] fLength = new int[1];
					if ((inStream = FileControl.openFile(backgroundFiles[index], fLength)) != null) {
						if (backgroundFiles[index].toLowerCase().endsWith(".kpg")) {
							byte[] kpgData = new byte[fLength[0]];
							inStream.read(kpgData);
							inStream.close();
							/*解密图片文件并创建图片*/
							FileDecoder fd = new FileDecoder();
							kpgData = fd.decrypt(kpgData);
							currentBgImage = Image.createImage(kpgData, 0, kpgData.length);
						} else {
							currentBgImage = Image.createImage(inStream);
							inStream.close();
						}
					}
					// This is recorded even if openFile returned null, so a later non-changing
					// call will try this path again.
					lastBgPath = backgroundFiles[index];
				}else {
					// The bundled image is decoded only when it is not already held, and
					// currentBgImage is cleared so that no stale folder image remains.
					if (defaultBackground==null) {
						currentBgImage = null;
						defaultBackground = Image.createImage((inStream = "".getClass().getResourceAsStream("/bg.jpg")));
					} 
				}
			}
		}catch (Exception e)  { e.printStackTrace(); }
		Config.repaintAll = true;
	}
	
	/**
	 * Loads one swatch per colour name in order, then loads the skin's mini info buffer and tints
	 * it for the current colour. It reads Config.skinName, so a skin must already be chosen.
	 */
	public static void loadColorImages() {
		int namesCount;
		colorImages = new Image[namesCount = colorNames.length];
		for (int i = 0; i < namesCount; i++)
			colorImages[i] = ColorTheme.loadImage("colors/" + colorNames[i]);
		miniInfoBg = ColorTheme.loadPixelBuffer(Config.skinName + "/miniInfo_bg");
		// Index 7 keeps the buffer's own colours. Any other index shifts its pixels by that row of
		// hslAdjustments, using entry 0, then entry 2 divided by 3, then entry 1 as the three
		// arguments, and stores the result back with the same width and height.
		if (Config.colorIndex != 7) miniInfoBg.set(ColorTheme.shiftHue(miniInfoBg.data, ColorTheme.hslAdjustments[Config.colorIndex][0], ColorTheme.hslAdjustments[Config.colorIndex][2] / 3.0f, ColorTheme.hslAdjustments[Config.colorIndex][1]), miniInfoBg.width, miniInfoBg.height);
	}
	
	/**
	 * Nulls each swatch but keeps the array itself, so colorImages stays non-null with null
	 * entries until loadColorImages runs again.
	 */
	public static void releaseColorImages() {
		if (colorImages != null) { for (int i = colorImages.length - 1; i >= 0; i--) colorImages[i] = null; }
		miniInfoBg = null;
	}
}
