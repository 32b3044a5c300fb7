import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * 表示媒体播放器
 */
public final class MusicPlayer implements PlayerListener {
	/**
	 * 播放器实例
	 */
	Player player;

	/**
	 * 待加载的播放列表文件
	 */
	private Vector pendingPlaylistFiles;
	/**
	 * 所有曲目
	 */
	Vector songs;
	/**
	 * 当前曲目
	 */
	Track currentSong;
	/**
	 * 当前曲目索引
	 */
	int currentIndex;
	/**
	 * 当前曲目在列表中的位置
	 */
	 int position;
	 /**
	  * 当前列表
	  */
	 Vector currentList;
	/**
	 * 存放艺术家列表
	 */
    Hashtable artistLists;
    /**
     * Maps a playlist name to a Vector of Track; names loaded from m3u files are the file paths
     * themselves, and savePlaylist writes each list back to the path given by its name.
     */
    Hashtable playlists;
    /**
     * 存放分组列表
     */
    private Hashtable groupLists;
    /**
     * Tracks classified as short clips; created lazily by loadDatabase or addSong, so it stays
     * null until the first one arrives.
     */
    Vector shortSongs;
    /**
     * 是否正在播放
     */
    boolean playing;
    /**
     * 存放当前列表曲目的随机索引
     */
    int[] shuffleOrder;
    /**
     * 当前列表曲目随机索引的位置指针
     */
    int shuffleCursor;
    
    /**
     * 文件处理
     */
    FileControl fileControl;
    /**
     * 持续时间
     */
    private long duration;
    
    /**
     * 随机数发生器
     */
    private Random random;
    /**
     * 有效根目录列表
     */
    private String[] allowedPrefixes;
    /**
     * 音频文件扩展名列表
     */
	private String[] audioExtensions;
	
	/**
	 * 曲目是否有变动，歌手列表需要重建
	 */
	boolean artistListsDirty;
	/**
	 * 曲目是否有变动，分组列表需要重建
	 */
	private boolean groupListsDirty;
	
	/**
	 * 字符编码方式
	 */
	private String encoding = "UTF-8";

	/**
	 * 构造器
	 */
	public MusicPlayer() {
		// Only these two containers exist from the start; playlists, shortSongs, artistLists and
		// groupLists stay null until first needed, which is why most methods test them for null.
		pendingPlaylistFiles = new Vector();
		songs = new Vector();

		// These roots are both the starting folders for refresh and the whitelist that
		// loadPlaylistFile checks every m3u entry against.
		allowedPrefixes = AppUtils.listFileRoots();
		// scanDirectory compares these against lower-cased file names, so extension case in file
		// names does not matter.
		audioExtensions = AppUtils.getExtensionsForType("audio");

		// Seeding with the clock gives a different shuffle order on each run.
		random = new Random(System.currentTimeMillis());

		// 如果支持硬盘播放才启动资源管理器
		if (Config.fileApiSupported) {
			// fileControl doubles as a flag: when it is null every load and save method returns at
			// once, so the player works from memory only.
			fileControl = new FileControl();
		}

		// Puts Config counters and the list and track selection into their empty state before any
		// library is loaded.
		clearState();
	}

	/**
	 * 清理状态
	 */
	private void clearState() {
		// -1 for listType and trackIndex is the value meaning no list and no track are selected.
		Config.listType = -1;
		Config.trackIndex = -1;
		currentIndex = -1;
		currentSong = null;
		currentList = null;

		// Only scalar state is reset here; the collections are emptied separately by clearLibrary.
		playing = false;
		Config.songCount = 0;
		Config.artistCount = 0;
		Config.shortSongCount = 0;
		Config.groupCount = 0;
		Config.playlistCount = 0;
	}

	/**
	 * 重新搜索所有曲目
	 */
	public final void refresh() {
		// Helper loaders and the media Player are stopped before the library is cleared, so
		// nothing keeps working on a Track that is about to be replaced.
		stopAllPlayers();
		stopPlayer();

		// 保存旧的曲目信息
		int songCount;
		// A copy of the old track references is needed because clearLibrary empties songs in
		// place, and the old Track objects still carry user-entered overrides and probed
		// durations.
		Vector playlistsBackup;
		if (songs == null) {
			songCount = 0;
		} else {
			songCount = songs.size();
		}
		// Sized to the old track count so the copy loop below never grows the Vector.
		playlistsBackup = new Vector(songCount);
		for (int i = 0; i < songCount; ++i) {
			playlistsBackup.addElement(songs.elementAt(i));
		}

		// 清除原有数据
		clearLibrary();
		// The folder counter restarts so it counts only folders visited by this rescan.
		Config.scannedFolders = 0;

		// 扫描根目录
		for (int i = 0; i < allowedPrefixes.length; ++i) {
			// scanDirectory returns false when the track cap is reached or a cancel was requested,
			// and in either case the remaining roots are skipped.
			if (!scanDirectory(allowedPrefixes[i])) {
				break;
			}
		}
		// Queued m3u files are read only after an uncancelled scan; after a cancel the playlists
		// table is simply replaced by an empty one.
		if (!Config.cancelRequested) {
			loadPlaylists();
		} else {
			// Five is only the starting capacity; the Hashtable grows as lists are created.
			playlists = new Hashtable(5);
		}

		// 还原曲目信息
		if (songs != null) {
			// Each new track is compared with every backed-up track, so the cost is the product of
			// the two counts.
			int selectedCount = songs.size();
			for (int i = 0; i < selectedCount; ++i) {
				int j;
				Track currentSong;
				Track backupSong;
				
				// Matching uses Track.equals, and a match copies the two user overrides onto the
				// freshly scanned track.
				for (j = 0, currentSong = (Track) songs.elementAt(i), backupSong = null, j = 0; j < playlistsBackup.size(); ++j) {
					backupSong = (Track) playlistsBackup.elementAt(j);
					if (currentSong.equals(backupSong)) {
						currentSong.titleOverride = backupSong.titleOverride;
						currentSong.artistOverride = backupSong.artistOverride;
						// A probed duration wins; the old duration is kept only when probing left
						// the new value at 0.
						if (currentSong.duration == 0L) {
							currentSong.duration = backupSong.duration;
						}
					}
				}
			}
		}
		
		// Dropping the backup references lets the old Track objects be collected by the gc request
		// that follows.
		playlistsBackup.removeAllElements();
		System.gc();
		
		// 采用新的数据
		if (ensureDirectories()) {
			// The database is written only when every required folder exists or could be created.
			saveDatabase();
		}
		// Rebuilds shuffleOrder for whatever currentList now is; after clearState it is null,
		// giving an empty order.
		reshuffle();
	}

	/**
	 * 扫描指定文件夹内所有曲目
	 * @param path 文件夹路径
	 * @param type 导入类型，0表示清空曲目库后导入，其他值表示追加导入
	 */
	public final void scanPath(String path, int type) {
		// Same shutdown order as refresh: helper loaders first, then the media Player.
		stopAllPlayers();
		stopPlayer();

		// Stays null when type is not 0, since an append keeps the existing library and needs no
		// restore.
		Vector playlistsBackup = null;
		
		// 保存旧的曲目信息
		if (type == 0) {
			// For a replace import the current tracks are copied aside before clearLibrary empties
			// songs in place.
			int selectedCount = songs.size();
			playlistsBackup = new Vector(selectedCount);
			for (int i = 0; i < selectedCount; ++i) {
				playlistsBackup.addElement(songs.elementAt(i));
			}

			// 销毁曲目库
			clearLibrary();
		}
		// The folder counter restarts for this import only.
		Config.scannedFolders = 0;

		// 导入
		scanDirectory(path);
		// The scan result is not checked, so queued m3u files are loaded even when the scan
		// stopped early.
		loadPlaylists();

		// 还原曲目信息
		if (type == 0 && songs != null) {
			int selectedCount = songs.size();
			for (int i = 0; i < selectedCount; ++i) {
				int j;
				Track currentSong;
				Track backupSong;
				
				for (j = 0, currentSong = (Track) songs.elementAt(i), backupSong = null, j = 0; j < playlistsBackup.size(); ++j) {
					backupSong = (Track) playlistsBackup.elementAt(j);
					if (currentSong.equals(backupSong)) {
						currentSong.titleOverride = backupSong.titleOverride;
						currentSong.artistOverride = backupSong.artistOverride;
					}
				}
			}

			playlistsBackup.removeAllElements();
		}
		// Frees the dropped backup and any probe Players before the save.
		System.gc();

		// 保存
		saveData();
		// Database and every playlist file are saved unconditionally, then the shuffle order is
		// rebuilt for the current list.
		reshuffle();
	}

	/**
	 * 保存数据库和播放列表
	 */
	public final void saveData() {
		// Database first, then one m3u file per playlist.
		saveDatabase();
		savePlaylists();
	}

	/**
	 * 保存指定的播放列表
	 * @param name 列表名字，若为null则保存数据库和所有列表
	 */
	public final void savePlaylistOrAll(String name) {
		// null selects a full save; any other value saves just that one list file.
		if (name == null) {
			saveData();
			
		} else {
			savePlaylist(name);
		}
	}

	/**
	 * 向一个列表中添加一首曲目
	 * @param song 待添加的曲目
	 * @param name 列表名字
	 */
	public final boolean addToPlaylist(Track song, String name) {
		// An unknown list name is refused rather than creating the list.
		if (!playlists.containsKey(name)) {
			return false;
		}

		// Only tracks already in songs qualify, so short clips can never be added, and a track
		// already in the list is refused to keep entries unique. The change is not saved here.
		if (songs.contains(song) && !((Vector) playlists.get(name)).contains(song)) {
			((Vector) playlists.get(name)).addElement(song);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 创建一个播放列表
	 * @param name 列表名字
	 */
	public final boolean createPlaylist(String name) {
		boolean success;

		// Created on demand because a library may have been loaded without any playlist table.
		if (playlists == null) {
			playlists = new Hashtable(5);
		}
		// Duplicate names are refused; Config.playlistCount is incremented only when a new list is
		// really added.
		if (!playlists.containsKey(name)) {
			playlists.put(name, new Vector());
			System.out.println("列表" + name + "被创建");
			success = true;
			Config.playlistCount++;
		} else {
			System.out.println("列表已存在!");
			success = false;
		}

		return success;
	}

	/**
	 * 获取指定播放列表
	 * @param name 列表名字
	 */
	public final Vector getPlaylist(String name) {
		// Returns an empty Vector when no table exists, but null when the table exists and lacks
		// the name, so callers must handle both.
		if (playlists == null) {
			return new Vector(0);
			
		} else {
			// The returned Vector is the stored list itself, so edits through it change the
			// playlist.
			return (Vector) playlists.get(name);
		}
	}
	
	/**
	 * 获取某路径分组
	 * @param groupPath 分组路径
	 */
	public final Vector getGroupSongs(String groupPath) {
		// groupLists is built only by buildGroupLists or setCurrentList with type 3; before that,
		// an empty Vector is returned.
		if (groupLists == null) {
			return new Vector(0);
			
		} else {
			// null when the table exists but no track lives under groupPath.
			return (Vector) groupLists.get(groupPath);
		}
	}

	/**
	 * 查看功能所需目录是否存在，若不存在则建立
	 */
	public final boolean ensureDirectories() {
		// Without a file system nothing can be created, so false is returned at once.
		if (fileControl == null) {
			return false;
		}

		// Each folder is created in order and the first failure returns false, so a true result
		// means all six exist.
		if (!FileControl.makeDirectory(Config.defaultDrive + "KuGou/")) {
			return false;
		}
		if (!FileControl.makeDirectory(Config.defaultDrive + "KuGou/data/")) {
			return false;
		}
		// The lyrics and singer folders are placed under Config.rootDir, while the other four use
		// Config.defaultDrive.
		if (!FileControl.makeDirectory(Config.rootDir + "KuGou/lyrics/")) {
			return false;
		}
		if (!FileControl.makeDirectory(Config.rootDir + "KuGou/singerres/")) {
			return false;
		}
		if (!FileControl.makeDirectory(Config.defaultDrive + "KuGou/kugouplaylist/")) {
			return false;
		}
		if (!FileControl.makeDirectory(Config.defaultDrive + Config.bgImagesDir)) {
			return false;
		}

		return true;
	}

	/**
	 * 设置曲目列表
	 * 
	 * @param name
	 *            歌手名字、列表名字、分组路径
	 * @param type
	 *            0表示全部曲目，1表示歌手，2表示自定义列表，3表示分组，4表示短声曲目
	 */
	public final void setCurrentList(String name, int type) {
		// Every case returns early when the target list is already current, which skips the Config
		// update, scroll reset and reshuffle below.
		switch (type) {
		case 0: // 显示全部曲目
			// Comparison is by identity, so selecting all tracks again does nothing.
			if (currentList != songs) {
				currentList = songs;
			} else {
				return;
			}
			break;
			
		case 1:
		    // Built only when the table is missing; an existing table is used as is even if
		    // artistListsDirty is set.
		    if (artistLists == null) {
		    	artistLists = buildArtistLists();
		    }
			
			// An unknown artist name leaves currentList unchanged, but Config.listType and
			// listName below are still set to the requested values.
			if (artistLists != null && artistLists.containsKey(name)) {
				Vector artistList = (Vector) artistLists.get(name);
				
				if (artistList != null) {
					if (!artistList.equals(currentList)) {
						currentList = artistList;
					} else {
						return;
					}
				}
			}
			break;
			
		case 2:
			// Same pattern for playlists: an unknown name leaves currentList as it was.
			if (playlists != null && playlists.containsKey(name)) {
				Vector artistList = (Vector) playlists.get(name);
				
				if (!artistList.equals(currentList)) {
					currentList = artistList;
				} else {
					return;
				}
			}
			break;
			
		case 3:
			// Built only on first use; afterwards the cached table is read directly.
			if (groupLists == null) {
				groupLists = buildGroupLists();
			}
			
			if (groupLists != null && groupLists.containsKey(name)) {
				Vector groupVector = (Vector) groupLists.get(name);
				
				// Vector.equals compares contents, so a different list holding the same tracks in
				// the same order also counts as unchanged.
				if (groupVector.equals(currentList)) {
					return;
				}
				
				currentList = groupVector;
			}
			break;
			
		case 4:
			// shortSongs may still be null, in which case currentList becomes null as well.
			if (currentList != shortSongs) {
				currentList = shortSongs;
			} else {
				return;
			}
			break;
		}
		
		// Records which list is shown so other code can tell the list kind from Config.listType,
		// e.g. 2 for a playlist as removeFromPlaylist checks.
		Config.listType = type;
		Config.listName = name;
		
		// 重置滚动状态
		MainCanvas cvs = KuGouPlayer.canvas;
		// The canvas scroll and timer state is cleared so the newly chosen list starts unscrolled.
		cvs.scrollX = 0;
		cvs.scrollY = 0;
		cvs.scrollPause = 0;
		cvs.lineTimer = 0;
		cvs.scrollReverse = false;
		
		// shuffleOrder holds indices into currentList, so it must be rebuilt for the new list and
		// its size.
		reshuffle();
	}

	/**
	 * 从所有曲目中删除一首曲目
	 * @param song 被删除的曲目
	 */
	public final boolean removeSong(Track song) {
		// Becomes true when the removed track is the loaded one, in which case playback has been
		// stopped and the index need not be recomputed.
		boolean editCurrentSong = false;

		// A track that is not in songs, such as a short clip, is left alone and false returned.
		if (!songs.contains(song)) {
			return false;
		}
		
		// 检查是否正在编辑当前曲目
		if (player != null && player.getState() != Player.CLOSED && this.currentSong != null && this.currentSong.equals(song)) {
			Config.lyricsPanel.setDisplaying(false);
			Config.singerImageLoader.reset(true);
			editCurrentSong = true;
			stopPlayer();
		}
		
		// 从所有列表中删除
		songs.removeElement(song);
		// The database is rewritten right after the main list changes, before playlists are
		// touched.
		saveDatabase();
		// When currentList is an artist, group or playlist Vector it holds the same track and must
		// drop it too; when it is songs itself the removal above already did that.
		if (currentList != null && currentList != songs) {
			currentList.removeElement(song);
		}
		// Clamped so the mirrored count never goes negative.
		Config.songCount = Math.max(0, Config.songCount - 1);
		
		// Each removeFromPlaylist call also saves the list it changed and rebuilds the shuffle
		// order.
		Enumeration enu = playlists.keys();
		while (enu.hasMoreElements()) {
			removeFromPlaylist(song, (String) enu.nextElement());
		}
		
		if (!editCurrentSong && this.currentSong != null) {
			// Positions after the removed track shift down by one, so the playing track's index is
			// searched again; it becomes -1 if currentList no longer holds it.
			Config.trackIndex = currentIndex = currentList.indexOf(this.currentSong);
			updateCurrentSong();
		}
		
		reshuffle();
		// The artist and folder maps still contain the removed track and are rebuilt on their next
		// build call.
		artistListsDirty = true;
		groupListsDirty = true;
		return true;
	}

	/**
	 * 从短声列表中删除一首曲目
	 * @param song 被删除的曲目
	 * @return 实际上是否删除
	 */
	public final boolean removeShortSong(Track song) {
		// Mirrors removeSong for the short-clip list.
		boolean editCurrentSong = false;

		// Only tracks present in shortSongs are handled; anything else returns false.
		if (!shortSongs.contains(song)) {
			return false;
		}
		
		// 检查是否编辑当前曲目
		if (player != null && player.getState() != Player.CLOSED && this.currentSong != null && this.currentSong.equals(song)) {
			Config.lyricsPanel.setDisplaying(false);
			Config.singerImageLoader.reset(true);
			editCurrentSong = true;
			stopPlayer();
		}
		
		// 删除
		shortSongs.removeElement(song);
		saveDatabase();
		// Identity test against shortSongs, so the removal is not repeated on the same Vector.
		if (currentList != null && currentList != shortSongs) {
			currentList.removeElement(song);
		}
		// Clamped at zero like the main song count.
		Config.shortSongCount = Math.max(0, Config.shortSongCount - 1);
		
		// 更新当前歌曲
		if (!editCurrentSong && this.currentSong != null) {
			// The index of the still-loaded track is recomputed because removal shifted later
			// positions.
			Config.trackIndex = currentIndex = currentList.indexOf(this.currentSong);
			updateCurrentSong();
		}
		
		reshuffle();
		return true;
	}

	/**
	 * 清空媒体库
	 */
	private void clearLibrary() {
		// Resets counters and selection first; the collections below are emptied in place, so
		// every other reference to these Vectors sees them empty too.
		clearState();

		// Because clearState has just set currentList to null, this branch does not run after that
		// call.
		if (currentList != null) {
			currentList.removeAllElements();
		}

		if (songs != null) {
			songs.removeAllElements();
		}

		if (playlists != null) {
			playlists.clear();
		}

		if (artistLists != null) {
			artistLists.clear();
		}

		if (groupLists != null) {
			groupLists.clear();
		}

		if (shortSongs != null) {
			shortSongs.removeAllElements();
		}
	}

	/**
	 * 从播放列表中删除指定曲目
	 * @param song 曲目
	 * @param name 列表名字
	 */
	public final boolean removeFromPlaylist(Track song, String name) {
		// Both an unknown list and a track not in it return false without side effects.
		if (!playlists.containsKey(name)) {
			return false;
		}
		if (!((Vector) playlists.get(name)).contains(song)) {
			return false;
		}
		
		// 删除
		boolean editCurrentSong = false;
		// In playlist view the track counts as loaded when its position in currentList equals
		// currentIndex; playback is then stopped.
		if (Config.listType == 2 && currentList != null && currentIndex == currentList.indexOf(song)) {
			Config.lyricsPanel.setDisplaying(false);
			Config.singerImageLoader.reset(true);
			editCurrentSong = true;
			stopPlayer();
		}
		
		((Vector) playlists.get(name)).removeElement(song);
		// The surviving track's index is searched again, since entries after the removed one moved
		// up.
		if (!editCurrentSong && this.currentSong != null) {
			Config.trackIndex = currentIndex = currentList.indexOf(currentSong);
			updateCurrentSong();
		}
		
		reshuffle();
		// Only this list's m3u file is rewritten; the database is not touched.
		savePlaylist(name);
		return false;
	}

	/**
	 * Modes 3 and 4 use shuffleOrder; switching into them rebuilds it with the cursor back at 0 so
	 * the walk starts fresh.
	 */
	public final void setPlayMode(int mode) {
		// The shuffle is rebuilt before Config.playMode changes, so the new mode sees a fresh
		// order.
		if (mode == 3 || mode == 4) {
			reshuffle();
		}

		Config.playMode = mode;
	}

	/**
	 * 更新当前播放曲目
	 */
	void updateCurrentSong() {
		// currentIndex is tested first, so with -1 the possibly null currentList is never read;
		// any out-of-range index yields a null currentSong.
		if (currentIndex >= 0 && currentIndex < currentList.size()) {
			currentSong = (Track) currentList.elementAt(currentIndex);
		} else {
			currentSong = null;
		}
	}

	/**
	 * 按照index播放指定曲目
	 * @param index 索引位置
	 * @return -1：错误，0：异常，1：完成
	 */
	public final int playIndexSource(int index) {
		// Clears the seek and focus flags left over from the previous track.
		Config.pauseToSeek = false;
		Config.focusFlag = false;

		// The previous Player is released first, which also sets currentIndex to -1; that matters
		// to playAfterEnd when this call fails.
		stopPlayer();
		Config.lyricsPanel.setDisplaying(false);

		// An index outside currentList returns -1 without creating a Player.
		if (index >= 0 && index < currentList.size()) {
			Track song = (Track) currentList.elementAt(index);
			InputStream in;

			String songPath = song.path;
			try {
				// Two ways to open media: a stream from FileControl with a content type chosen by
				// the file extension, or a file URL handed to Manager.
				if (!Config.playFromUrl) { // 从文件流创建播放器
					new FileControl();
					in = FileControl.openFile(songPath, null);
					if (in == null) {
						return -1;
					}
					
					// When openFile yields null the method returns -1 before any Player exists.
					player = Manager.createPlayer(in, AppUtils.getContentTypeForExtension(song.extension));
					
				} else {
					// This branch builds the URL by prefixing the stored path with the file
					// scheme.
					player = Manager.createPlayer("file:///" + songPath);
				}

				// A missing or already closed Player is reported as an error rather than an
				// exception.
				if (player == null || player.getState() == Player.CLOSED) {
					return -1;
				}

				// realize and prefetch must come before setVolume and getDuration, since the
				// volume control and duration are only read once the Player is no longer
				// unrealized.
				player.realize();
				player.prefetch();
				// The listener is attached only after the Player is ready, so playerUpdate
				// receives its later events such as end of media.
				player.addPlayerListener(this);
				// The stored volume level is applied to each new Player because a Player starts at
				// its own default volume.
				setVolume(Config.volumeLevel);
				// Cached for getDuration; MMAPI returns a negative value when the duration is
				// unknown.
				duration = player.getDuration();
				// A track with no known duration gets the one just read, and the database is saved
				// so the value persists.
				if (song.duration <= 0L) {
					song.duration = duration;
					saveDatabase();
					KuGouPlayer.canvas.restoreSelection();
				}

				// The index is recorded only after the Player is ready, so a failure leaves
				// currentIndex at the -1 set by stopPlayer.
				currentIndex = index;
				Config.trackIndex = index;
				updateCurrentSong();
				
			} catch (Exception e) {
				// Any exception during creation yields 0, which playIndex treats like -1 as a
				// failure.
				e.printStackTrace();
				return 0;
			}

			// Flags for other code that a new track was loaded and the title and screen need
			// redrawing.
			Config.trackChanged = true;
			Config.titleReset = true;
			Config.trackChangeTicks = 0L;
			Config.repaintAll = true;
			
			// 1 means loaded and prefetched but not started; playIndex calls start.
			return 1;
		}

		return -1;
	}

	/**
	 * 停止所有播放器
	 */
	public static void stopAllPlayers() {
		// Stops only the lyrics panel and singer image loader; the media Player is handled by
		// stopPlayer.
		Config.lyricsPanel.release();
		Config.singerImageLoader.stop();
	}

	/**
	 * 开始播放当前曲目
	 */
	public final void play() {
		try {
			// Calls on a missing or closed Player are ignored.
			if (player != null && player.getState() != Player.CLOSED) {
				player.start();
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使当前曲目暂停播放
	 */
	public final void pause() {
		try {
			if (player != null && player.getState() != Player.CLOSED) {
				// Player.stop pauses at the current media time, so a later play resumes from
				// there.
				player.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止播放当前曲目
	 */
	public final void stopPlayer() {
		// Only the Player is released here; the lyrics panel and singer image loader are stopped
		// by separate calls.
		try {
			if (player != null) {
				// stop, listener removal and deallocate run only while the Player is open.
				if (player.getState() != Player.CLOSED) {
	  				System.out.println("** STOP **");
					player.stop();
					// The listener is removed before deallocate and close, so the close that
					// follows is not reported to playerUpdate.
					player.removePlayerListener(this);
					player.deallocate();
				}
				
				// deallocate leaves the Player realized rather than closed, so close is still
				// needed to free it.
				if (player.getState() != Player.CLOSED) {
	  				player.close();
				}

				// currentIndex -1 makes updateCurrentSong set currentSong to null, so nothing
				// refers to the released track.
				player = null;
				playing = false;
				currentIndex = -1;
				Config.trackIndex = -1;
				updateCurrentSong();
			}
		} 
	
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 播放指定位置曲目
	 * @param index 位置
	 */
	public final boolean playIndex(int index) {
		// Out-of-range indices return false without stopping anything.
		if (index >= 0 && index < currentList.size()) {
			try {
				// Helper loaders are stopped before the new track loads so they restart for it
				// below.
				stopAllPlayers();
				int ret = playIndexSource(index);
				// Only a return of 1 means a prefetched Player is ready to start.
				if (ret == 1) {
					if (player != null && player.getState() != Player.CLOSED) {
						player.start();
						playing = true;
						// Background mode 0 loads the singer image for the new track; any other
						// mode reloads the background instead.
						if (Config.backgroundMode == 0) {
							Config.singerImageLoaded = Config.singerImageLoader.loadSingerImage(currentSong);
						} else {
							SkinResources.loadBackground(true);
						}
						return true;
						
					} else {
						return false;
					}
				} else {
					// Load failure: playback is marked stopped and the background is flagged for
					// redraw.
					playing = false;
					Config.lyricsPanel.setDisplaying(false);
					Config.backgroundDirty = true;
					return false;
				}
				 
			} catch (MediaException mediaEx) {
				// start itself failed; the Player is closed so no half-started Player remains, and
				// dialog entry 0 is queued.
				mediaEx.printStackTrace();
				if (player != null && player.getState() != Player.CLOSED) {
					player.close();
				}

				playing = false;
				Config.lyricsPanel.setDisplaying(false);
				Config.dialogQueue.addFromTable(0);
				Config.backgroundDirty = true;
				return false;
				
			} catch (Exception ex) {
				playing = false;
				Config.lyricsPanel.setDisplaying(false);
				// Any other exception queues dialog entry 16 instead.
				Config.dialogQueue.addFromTable(16);
				Config.backgroundDirty = true;
				return false;
			}

		}
		return false;
	}

	/**
	 * 定位到上一曲
	 */
	public final void playPrevious() {
		// With no list selected there is nothing to step through.
		if (currentList == null) {
			return;
		}

		// The cursor moves only when getPosition converted by AppUtils.millisToSeconds is below
		// 6000; otherwise position stays, so replay restarts the same track. Like playNext this
		// only moves position and plays nothing.
		if (AppUtils.millisToSeconds(getPosition()) < 6000L) {
			switch (Config.playMode) {
			case 0:
			case 1:
				// Modes 0 and 1 stop at the first entry instead of wrapping.
				position = Math.max(0, position - 1);
				break;
			case 2:
				// Mode 2 wraps from the first entry to the last, e.g. size 5 and position 0 give
				// 4.
				position = position - 1 < 0 ? currentList.size() - 1
						: position - 1;
				break;
			case 3:
				// Steps one slot back in shuffleOrder from the slot holding position; -1 results
				// when position is not a valid index.
				position = nextShuffleIndex(position, -1);
				break;
			case 4:
				// Mode 4 reads the slot at the cursor and then moves the cursor back one.
				if (shuffleCursor >= 0 && shuffleOrder != null) {
					position = shuffleOrder[shuffleCursor--];
				}
				break;
			case 5:
				position = nextShuffleIndex(position, -1);
			}
		}
	}

	/**
	 * 定位到下一曲
	 */
	public final void playNext() {
		// Moves only the position cursor; nothing is played until replay or playIndex.
		if (currentList == null) {
			return;
		}

		switch (Config.playMode) {
		case 0:
			// Mode 0 wraps past the end, e.g. size 5 and position 4 give 0.
			position = position + 1 >= currentList.size() ? 0 : position + 1;
			break;
		case 1:
			// Mode 1 stops at the last entry.
			position = Math.min(currentList.size() - 1, position + 1);
			break;
		case 2:
			position = position + 1 > currentList.size() - 1 ? 0 : position + 1;
			break;
		case 3:
			// Shuffle neighbour one slot forward in shuffleOrder.
			if (position < currentList.size()) {
				position = nextShuffleIndex(position, 1);
			}
			break;
		case 4:
			// Mode 4 reads the slot at the cursor and then advances it; once the cursor reaches
			// the array length position no longer changes.
			if (shuffleOrder != null && shuffleCursor < shuffleOrder.length) {
				position = shuffleOrder[shuffleCursor++];
			}
			break;
		case 5:
			if (position < currentList.size()) {
				position = nextShuffleIndex(position, 1);
			}
		}
	}

	/**
	 * Aligns the navigation cursor with the loaded track before playNext or playPrevious moves it.
	 */
	public final void resetPosition() {
		position = currentIndex;
	}

	/**
	 * 从头重新播放resetPosition()记下的曲目
	 */
	public final void replay() {
		// Plays whatever index the cursor holds; an invalid index makes playIndex return false and
		// nothing plays.
		playIndex(position);
	}

	/**
	 * 当前曲目播放结束后，按播放模式继续播放
	 */
	private void playAfterEnd() {
		// Called from playerUpdate at end of media; on a failed playIndex several modes call it
		// again to move on to the following track.
		int nextIndex;
		
		switch (Config.playMode) {
		// Modes 0 and 5 restart the same track from the beginning.
		case 0:
			resumePlayback();
			break;
			
		case 1:
			// Mode 1 does not wrap: at the last track nextIndex equals currentIndex and nothing
			// more plays.
			nextIndex = Math.min(currentList.size() - 1, currentIndex + 1);
			// The failed call has already set currentIndex to -1 through stopPlayer, so it is set
			// to the skipped index before recursing; e.g. size 3, index 0 and a failed 1 go on to
			// try 2.
			if (nextIndex != currentIndex && !playIndex(currentIndex + 1)) {
				currentIndex = nextIndex;
				playAfterEnd();
			}
			break;
			
		case 2:
			// Mode 2 wraps to 0 after the last track, e.g. size 4 and index 3 give 0.
			nextIndex = currentIndex + 1 > currentList.size() - 1 ? 0 : currentIndex + 1;
			if (nextIndex != currentIndex) {
				if (!playIndex(nextIndex)) {
					currentIndex = nextIndex;
					playAfterEnd();
				}
			} else {
				// With a single track the next index is the current one, so that track restarts.
				resumePlayback();
			}
			break;
			
		case 3:
			// currentIndex may exceed the list after removals; then the loaded track is rewound
			// and lyrics shown instead.
			if (currentIndex < currentList.size()) {
				// Uses the neighbour of currentIndex in shuffleOrder, so the same permutation is
				// walked in order.
				nextIndex = nextShuffleIndex(currentIndex, 1);
				if (nextIndex != currentIndex) {
					if (!playIndex(nextIndex)) {
						currentIndex = nextIndex;
						playAfterEnd();
					}
				} else {
					resumePlayback();
				}
			} else {
				// MMAPI treats a negative media time as zero, so -1 rewinds to the start.
				seekTo(-1L);
				Config.lyricsPanel.setDisplaying(true);
			}
			break;
			
		case 4:
			// Mode 4 stops once the cursor is at the last slot, so one pass through the
			// permutation ends playback.
			if (shuffleOrder == null || shuffleCursor + 1 >= shuffleOrder.length) {
				return;
			}
			
			// The cursor advances even when playIndex then fails, so the recursive call tries the
			// next slot.
			nextIndex = shuffleOrder[shuffleCursor++];
			if (nextIndex != currentIndex) {
				if (!playIndex(nextIndex)) {
					playAfterEnd();
				}
			} else {
				resumePlayback();
			}
			
			break;
			
		case 5:
			// Mode 5 also repeats the current track.
			resumePlayback();
		}
	}

	/**
	 * 从头重新播放当前曲目
	 */
	private void resumePlayback() {
		// A Player that is missing, closed or unrealized cannot be rewound, so nothing happens.
		if (player == null || player.getState() == Player.CLOSED || player.getState() == Player.UNREALIZED) {
			return;
		}

		// Lyrics are reset so they follow from the start again.
		Config.lyricsPanel.reset();

		try {
			// A negative media time is treated as zero by MMAPI, so this restarts from the
			// beginning.
			player.setMediaTime(-1L);
			player.start();
		} catch (MediaException mediaException) {
			mediaException.printStackTrace();
		}
	}

	/**
	 * 播放/停止
	 */
	public final void togglePlayback() {
		try {
			// The playing flag is set from Player events, so the toggle follows the last reported
			// state.
			if (playing) {
				pause();
			} else {
				play();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 定位到指定时间
	 * @param time 指定时间，单位是微秒
	 */
	public final void seekTo(long time) {
		// Seeking needs an open Player that is at least realized.
		if (player != null && player.getState() != Player.CLOSED && player.getState() != Player.UNREALIZED) {
			
			try {
				// Time is in microseconds, the MMAPI media time unit; lyrics are reset to resync
				// with the new time.
				player.setMediaTime(time);
				Config.lyricsPanel.reset();
			} catch (MediaException mediaException) {
				System.out.println("不支持时间定位!");
			}

		}
	}

	/**
	 * 设置音量
	 * @param level 音量值
	 */
	public final void setVolume(int level) {
		// Applied only to a realized open Player; the call is ignored otherwise.
		if (player != null && player.getState() != Player.CLOSED && player.getState() != Player.UNREALIZED) {
			// MMAPI returns null when the Player offers no volume control, in which case the level
			// is not applied.
			VolumeControl volCtrl = (VolumeControl) player.getControl("VolumeControl");
			if (volCtrl == null) {
				return;
			}
			volCtrl.setLevel(level);
		}
	}

	/**
	 * 获取当前播放器的音量
	 */
	public final int getVolume() {
		// 0 is returned both without an open realized Player and when no volume control exists.
		if (player != null && player.getState() != Player.CLOSED && player.getState() != Player.UNREALIZED) {
			VolumeControl volCtrl = (VolumeControl) player.getControl("VolumeControl");
			if (volCtrl != null) {
				return volCtrl.getLevel();
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * 获取当前播放器的持续时间
	 */
	public final long getDuration() {
		// Returns the value cached at load time, or 0 when no open Player exists.
		return player != null && player.getState() != Player.CLOSED ? duration : 0L;
	}

	/**
	 * 获取当前播放器的播放位置
	 */
	public final long getPosition() {
		// The media time is read live from the Player; 0 when none is open.
		return player != null && player.getState() != Player.CLOSED ? player
				.getMediaTime() : 0L;
	}

	/**
	 * 处理播放器事件
	 * @param player 相关的播放器
	 * @param event 事件类型
	 * @param eventData 事件内容
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		// Events are checked in a fixed chain; other event types leave the state unchanged.
		if (event == PlayerListener.DEVICE_UNAVAILABLE) {
			playing = false;
		} else {
			if (event == PlayerListener.DEVICE_AVAILABLE) {
				// When the audio device returns, playback resumes at the time saved in
				// Config.elapsedTime.
				play();
				seekTo(Config.elapsedTime);
			} else {
				if (event == PlayerListener.STARTED) {
					playing = true;
				} else {
					if (event == PlayerListener.STOPPED) {
						// A stop clears the stored elapsed time, so a later device return resumes
						// from 0.
						playing = false;
						Config.elapsedTime = 0L;
					} else {
						if (event == PlayerListener.END_OF_MEDIA) {
							// End of media clears state, resets lyrics and then picks the next
							// track by play mode.
							playing = false;
							Config.elapsedTime = 0L;
							Config.lyricsPanel.reset();
							playAfterEnd();
						} else {
							if (event == PlayerListener.CLOSED) {
								// A closed Player also hides lyrics and resets the singer image.
								playing = false;
								Config.lyricsPanel.setDisplaying(false);
								Config.singerImageLoader.reset(true);
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 统计歌手信息
	 */
	public final Hashtable buildArtistLists() {
		// The cached table is reused while it exists and artistListsDirty is false.
		if (!artistListsDirty && artistLists != null) {
			return artistLists;
		}

		// A new table is created rather than emptied, so any Vector taken from the old table, such
		// as currentList, keeps its old contents.
		artistLists = new Hashtable(5);
		
		if (songs != null) {
			int songCount = songs.size();
			
			for (int i = 0; i < songCount; ++i) {
				Track song = (Track) songs.elementAt(i);
				// artistOverride takes priority over the tag artist; e.g. a track with artist A
				// and override B is grouped under B.
				String artist = song.artistOverride;
				if (artist == null) {
					artist = song.artist;
				}
		
				// null or empty names all go under Config.unknownArtist.
				if (artist == null || artist.equals("")) {
					if (artistLists.containsKey(Config.unknownArtist)) {
						((Vector) artistLists.get(Config.unknownArtist)).addElement(song);
					} else {
						artistLists.put(Config.unknownArtist, new Vector(5));
						((Vector) artistLists.get(Config.unknownArtist)).addElement(song);
					}
				} else if (artistLists.containsKey(artist)) {
					((Vector) artistLists.get(artist)).addElement(song);
				} else {
					artistLists.put(artist, new Vector(5));
					((Vector) artistLists.get(artist)).addElement(song);
				}
			}
		}

		// Only songs is grouped; short clips never appear in artist lists.
		artistListsDirty = false;
		
		return artistLists;
	}

	/**
	 * 统计分组信息
	 */
	public final Hashtable buildGroupLists() {
		// Same caching rule as buildArtistLists, driven by groupListsDirty.
		if (!groupListsDirty && groupLists != null) {
			return groupLists;
		}

		groupLists = new Hashtable(5);
		
		for (int i = 0; i < songs.size(); ++i) {
			Track song = (Track) songs.elementAt(i);
			// Tracks are grouped by the parent path AppUtils.getParentPath returns; a null result
			// leaves the track out of every group.
			String group = AppUtils.getParentPath(song.path);
			
			if (group != null) {
				if (groupLists.containsKey(group)) {
					((Vector) groupLists.get(group)).addElement(song);
				} else {
					groupLists.put(group, new Vector(5));
					((Vector) groupLists.get(group)).addElement(song);
				}
			}
		}

		// Only songs are grouped, not short clips.
		groupListsDirty = false;
		
		return groupLists;
	}

	/**
	 * 基于随机原则，形成随机索引
	 */
	private void reshuffle() {
		System.out.println("@@@@@@@@@@@@@@@@@@");
		// With no current list the order is empty, so shuffle modes have nothing to step through.
		if (currentList == null) {
			shuffleOrder = new int[0];
			return;
		}

		// One slot per entry of currentList, so the array must be rebuilt whenever that list
		// changes size.
		shuffleOrder = new int[currentList.size()];
		
		// Starts from the identity order 0, 1, 2 and so on.
		for (int i = 0; i < shuffleOrder.length; ++i) {
			shuffleOrder[i] = i;
		}
		
		// Each slot is swapped with a random slot; swaps only reorder values, so every index still
		// appears exactly once. An empty list skips the loop, so the modulo by zero never runs.
		for (int i = 0; i < shuffleOrder.length; ++i) {
			// The unsigned shift clears the sign bit, giving a non-negative value before the
			// modulo; e.g. length 5 and a shifted value of 12 give slot 2.
			int j = (random.nextInt() >>> 1) % shuffleOrder.length;
			int anotherIndex = shuffleOrder[j];
			shuffleOrder[j] = shuffleOrder[i];
			shuffleOrder[i] = anotherIndex;
		}

		// The cursor used by mode 4 restarts at the first slot.
		shuffleCursor = 0;
	}

	/**
	 * 找到shuffleOrder中currentIndex对应的数组位置，并将该位置加上n修正后返回其元素值
	 * @param currentIndex 当前曲目索引
	 * @param n 在shuffleOrder中待定位位置
	 */
	int nextShuffleIndex(int currentIndex, int n) {
		// Finds the slot holding currentIndex in shuffleOrder and returns the value n slots away,
		// wrapping at both ends.
		int shuffleIndex = -1;
	
		// An index outside the order's range gives -1, which callers then store or compare as is.
		if (currentIndex < 0 || currentIndex >= shuffleOrder.length) {
			return -1;
		}
	
		// Linear search, since the permutation has no reverse index.
		for (int i = 0; i < shuffleOrder.length; ++i) {
			if (shuffleOrder[i] == currentIndex) {
				shuffleIndex = i;
				break;
			}
		}
	
		if (shuffleIndex != -1) {
			// Adding the length keeps a step of -1 from going negative; e.g. order {2,0,1},
			// currentIndex 2 in slot 0 and n -1 give slot 2 and return 1, while n 1 returns 0.
			shuffleIndex = (shuffleIndex + n + shuffleOrder.length) % shuffleOrder.length;
		} else {
			return -1;
		}
	
		return shuffleOrder[shuffleIndex];
	}

	/**
	 * 读取数据库文件，获取所有曲目信息和列表文件路径
	 * @return true：读取到一个有效文件
	 */
	boolean loadDatabase() {
		// Counts restart because records are counted as they are parsed.
		Config.songCount = 0;
		Config.shortSongCount = 0;

		// 是否存在硬盘
		if (fileControl == null) {
			return false;
		}

		// The file is read as a flat sequence of records: a 6-byte tag name, then for data and
		// list tags a 4-byte length and that many value bytes; the start and end tags have no
		// length.
		try {
			String dbPath = Config.defaultDrive + "KuGou/data/" + "kugou.db";
			System.out.println(dbPath);
			if (!FileControl.fileExists(dbPath)) {
				return false;
			}

			// openFile fills the one-element array with the file size, which is then decremented
			// by every byte read until it reaches 0.
			int fileSize[] = new int[1];
			InputStream inputStream = FileControl.openFile(dbPath, fileSize);

			if (inputStream == null) {
				return false;
			}

			// Tag Strings
			final String startTagName = "开端";
			final String endTagName = "结束";
			final String listName = "列表";
			final String pathTagName = "路径";
			final String titleTagName = "歌名";
			final String artistTagName = "歌手";
			final String albumTagName = "专辑";
			final String genreTagName = "流派";
			final String ratioTagName = "比率";
			final String bitRateTagName = "码率";
			final String timeTagName = "时间";
			final String sizeTagName = "大小";
			final String releaseTagName = "发行";
			final String channelTagName = "声道";
			final String trackTagName = "曲号";
			final String avatarTagName = "头像";
			final String ringTagName = "彩铃";

			// Every tag is two CJK characters, which take 3 bytes each in UTF-8, hence the fixed
			// 6-byte buffer.
			byte[] nameData = new byte[6];
			byte[] dataLenData = new byte[4];
			byte[] valueData;
			String tagName;
			int dataLen;

			Track currentSong = null;
			while (fileSize[0] > 0) {
				fileSize[0] -= inputStream.read(nameData);
				tagName = new String(nameData, encoding);
				
				// A start tag opens a new Track that the following field tags fill in.
				if (tagName.equals(startTagName)) {
					currentSong = new Track();
					continue;
				}
				
				if (tagName.equals(endTagName)) {
					// At the end tag the record is classified by duration just like addSong does:
					// converted value below 60 and nonzero goes to shortSongs, the rest, including
					// unknown 0, to songs.
					long millisecond = AppUtils.microsToSeconds(currentSong.duration);
					
					// 检查是否是有效的音频文件
					if (millisecond < 60L && millisecond != 0L) {
						if (shortSongs == null) {
							shortSongs = new Vector(100);
						}
						Config.shortSongCount++;
						shortSongs.addElement(currentSong);
					} else {
						if (songs == null) {
							songs = new Vector(100);
						}
						Config.songCount++;
						songs.addElement(currentSong);
					}
					
					currentSong = null;
					continue;
				}
				
				// List records hold a playlist file path that is queued and read later by
				// loadPlaylists.
				if (tagName.equals(listName)) {
					fileSize[0] -= inputStream.read(dataLenData);
					// The 4-byte length is decoded by AppUtils.bytesToLong, the counterpart of the
					// longToBytes call used by saveDatabase.
					dataLen = (int) AppUtils.bytesToLong(dataLenData);
					valueData = new byte[dataLen];
					inputStream.read(valueData);
					fileSize[0] -= dataLen;
					
					// 把此列表路径添加到path中加载
					pendingPlaylistFiles.addElement(new String(valueData, encoding));
					continue;
				}
				
				fileSize[0] -= inputStream.read(dataLenData);
				dataLen = (int) AppUtils.bytesToLong(dataLenData);
				
				// Zero-length values are skipped, leaving the field at its default.
				if (dataLen > 0) {
					
					// 读取该标签具体值
					valueData = new byte[dataLen];
					inputStream.read(valueData);
					fileSize[0] -= dataLen;
					
					// Each tag fills the Track field saveDatabase wrote it from; a field tag
					// outside a start and end pair is read and discarded.
					if (tagName.equals(pathTagName) && currentSong != null) {
						currentSong.setPath(new String(valueData, encoding));
						continue;
					} 
					
					if (tagName.equals(titleTagName) && currentSong != null) {
						currentSong.title = new String(valueData, encoding);
						continue;
					}
					
					if (tagName.equals(artistTagName) && currentSong != null) {
						currentSong.artist = new String(valueData, encoding);
						continue;
					}
					
					if (tagName.equals(albumTagName) && currentSong != null) {
						currentSong.album = new String(valueData, encoding);
						continue;
					}
					
					if (tagName.equals(genreTagName) && currentSong != null) {
						currentSong.genre = new String(valueData, encoding);
						continue;
					}
					
					if (tagName.equals(ratioTagName) && currentSong != null) {
						// Numeric fields were written as decimal text, so they are parsed back
						// here; bad text throws and ends the load.
						currentSong.bitrate = Integer.parseInt(new String(valueData, encoding));
						continue;
					}
					
					if (tagName.equals(bitRateTagName) && currentSong != null) {
						currentSong.sampleRate = Integer.parseInt(new String(valueData, encoding));
						continue;
					}
					
					if (tagName.equals(timeTagName) && currentSong != null) {
						currentSong.duration = Long.parseLong(new String(valueData, encoding));
						continue;
					}
					
					if (tagName.equals(sizeTagName) && currentSong != null) {
						currentSong.fileSize = Long.parseLong(new String(valueData, encoding));
						continue;
					}
					
					if (tagName.equals(releaseTagName) && currentSong != null) {
						currentSong.year = new String(valueData, encoding);
						continue;
					}
					
					if (tagName.equals(channelTagName) && currentSong != null) {
						currentSong.channelMode = new String(valueData, encoding);
						continue;
					}
					
					if (tagName.equals(trackTagName) && currentSong != null) {
						currentSong.trackNumber = new String(valueData, encoding);
						continue;
					}
					
					if (tagName.equals(avatarTagName) && currentSong != null) {
						currentSong.artistOverride = new String(valueData, encoding);
						continue;
					}
					
					if (tagName.equals(ringTagName) && currentSong != null) {
						currentSong.titleOverride = new String(valueData, encoding);
					}
				}
			}

			// Reaching the end of the data counts as a successful load.
			inputStream.close();
			return true;
			
		} catch (Exception e) {
			// Any failure returns false, but records parsed before it stay in songs and
			// shortSongs.
			return false;
		} catch (OutOfMemoryError e) {
			return false;
		}
	}

	/**
	 * 将曲目信息和列表信息写入到数据库文件中
	 */
	public final synchronized void saveDatabase() {
		// 是否存在硬盘
		if (fileControl == null) {
			// Without a file system there is nothing to save to.
			return;
		}

		// The whole database is built in memory and then written with one call, replacing the
		// previous file.
		try {
			if (!FileControl.makeDirectory(Config.defaultDrive + "KuGou/data/")) {
				return;
			}

			// Tag Strings
			final String startTagName = "开端";
			final String endTagName = "结束";
			final String listName = "列表";
			final String pathTagName = "路径";
			final String titleTagName = "歌名";
			final String artistTagName = "歌手";
			final String albumTagName = "专辑";
			final String genreTagName = "流派";
			final String ratioTagName = "比率";
			final String bitRateTagName = "码率";
			final String timeTagName = "时间";
			final String sizeTagName = "大小";
			final String releaseTagName = "发行";
			final String channelTagName = "声道";
			final String trackTagName = "曲号";
			final String avatarTagName = "头像";
			final String ringTagName = "彩铃";

			// The output follows the record layout loadDatabase reads: tag name, 4-byte length
			// from AppUtils.longToBytes, value bytes.
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			Vector songList;
			
			// 写入：1.歌曲信息，2.短声信息
			for (int i = 0; i < 2; ++i) {
				// Songs and short clips share one record format; loadDatabase sorts them again by
				// duration.
				if (i == 0) {
					songList = songs;
				} else {
					songList = shortSongs;
				}
				
				// A null list writes no records.
				if (songList != null) {
					for (int j = 0; j < songList.size(); ++j) {
						Track song = (Track) songList.elementAt(j);
	
						// Tag开始的标志
						os.write(startTagName.getBytes(encoding));
	
						// 路径
						if (song.path != null && song.path.length() != 0) {
							// Text fields are written only when non-null and non-empty, matching
							// the reader which skips zero-length values.
							os.write(pathTagName.getBytes(encoding));
							byte[] strBytes = song.path.getBytes(encoding);
							os.write(AppUtils.longToBytes(strBytes.length));
							os.write(strBytes);
						}
	
						// 标题
						if (song.title != null && song.title.length() != 0) {
							os.write(titleTagName.getBytes(encoding));
							byte[] strBytes = song.title.getBytes(encoding);
							os.write(AppUtils.longToBytes(strBytes.length));
							os.write(strBytes);
						}
	
						// 歌手
						if (song.artist != null && song.artist.length() != 0) {
							os.write(artistTagName.getBytes(encoding));
							byte[] strBytes = song.artist.getBytes(encoding);
							os.write(AppUtils.longToBytes(strBytes.length));
							os.write(strBytes);
						}
	
						// 专辑
						if (song.album != null && song.album.length() != 0) {
							os.write(albumTagName.getBytes(encoding));
							byte[] strBytes = song.album.getBytes(encoding);
							os.write(AppUtils.longToBytes(strBytes.length));
							os.write(strBytes);
						}
	
						// 流派
						if (song.genre != null && song.genre.length() != 0) {
							os.write(genreTagName.getBytes(encoding));
							byte[] strBytes = song.genre.getBytes(encoding);
							os.write(AppUtils.longToBytes(strBytes.length));
							os.write(strBytes);
						}
	
						// 比率
						if (song.bitrate != -1) {
							// Numeric fields are stored as decimal text and omitted when they hold
							// their unset value: -1 for bitrate, sample rate and size, 0 for
							// duration.
							os.write(ratioTagName.getBytes(encoding));
							byte[] strBytes = ("" + song.bitrate).getBytes(encoding);
							os.write(AppUtils.longToBytes(strBytes.length));
							os.write(strBytes);
						}
	
						// 码率
						if (song.sampleRate != -1) {
							os.write(bitRateTagName.getBytes(encoding));
							byte[] strBytes = ("" + song.sampleRate).getBytes(encoding);
							os.write(AppUtils.longToBytes(strBytes.length));
							os.write(strBytes);
						}
	
						// 微秒时间
						if (song.duration != 0L) {
							os.write(timeTagName.getBytes(encoding));
							byte[] strBytes = ("" + song.duration).getBytes(encoding);
							os.write(AppUtils.longToBytes(strBytes.length));
							os.write(strBytes);
						}
	
						// 文件大小
						if (song.fileSize != -1L) {
							os.write(sizeTagName.getBytes(encoding));
							byte[] strBytes = ("" + song.fileSize).getBytes(encoding);
							os.write(AppUtils.longToBytes(strBytes.length));
							os.write(strBytes);
						}
						
						// 声道
						if (song.channelMode != null) {
							os.write(channelTagName.getBytes(encoding));
							byte[] strBytes = song.channelMode.getBytes(encoding);
							os.write(AppUtils.longToBytes(strBytes.length));
							os.write(strBytes);
						}
	
						// 发行年份
						if (song.year != null) {
							os.write(releaseTagName.getBytes(encoding));
							byte[] strBytes = song.year.getBytes(encoding);
							os.write(AppUtils.longToBytes(strBytes.length));
							os.write(strBytes);
						}
	
						// 曲号
						if (song.trackNumber != null) {
							os.write(trackTagName.getBytes(encoding));
							byte[] strBytes = song.trackNumber.getBytes(encoding);
							os.write(AppUtils.longToBytes(strBytes.length));
							os.write(strBytes);
						}
	
						// 头像
						if (song.artistOverride != null && song.artistOverride.length() != 0) {
							os.write(avatarTagName.getBytes(encoding));
							byte[] strBytes = song.artistOverride.getBytes(encoding);
							os.write(AppUtils.longToBytes(strBytes.length));
							os.write(strBytes);
						}

						// 彩铃
						if (song.titleOverride != null && song.titleOverride.length() != 0) {
							os.write(ringTagName.getBytes(encoding));
							byte[] strBytes = song.titleOverride.getBytes(encoding);
							os.write(AppUtils.longToBytes(strBytes.length));
							os.write(strBytes);
						}
	
						// Tag结束的标志
						os.write(endTagName.getBytes(encoding));
					}
				}
			}
	
			// 写入已有列表名称
			if (playlists != null) {
				// After all tracks, one list record per playlist name; loadDatabase queues these
				// as paths to m3u files.
				Enumeration enu = playlists.keys();
				
				while (enu.hasMoreElements()) {
					os.write(listName.getBytes(encoding));
					String name = (String) enu.nextElement();
					// Without support for Chinese file names the name is stored in the same
					// encoded form savePlaylist uses for the file path.
					if (!Config.chineseNamesSupported) {
						name = AppUtils.buildEncodedPath(name, true);
					}
					byte[] nameBytes = name.getBytes(encoding);
					os.write(AppUtils.longToBytes(nameBytes.length));
					os.write(nameBytes);
				}
			}

			os.flush();

			// Errors from any step are printed and the save is abandoned.
			FileControl.writeFile(Config.defaultDrive + "KuGou/data/" + "kugou.db", os.toByteArray());

			os.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}

	/**
	 * 将所有播放列表写入到文件中
	 */
	private synchronized void savePlaylists() {
		
		// Without playlists or a file system there is nothing to write.
		if (playlists == null || fileControl == null) {
			return;
		}

		// The result is ignored; a missing folder shows up as a failed write inside savePlaylist.
		FileControl.makeDirectory(Config.defaultDrive + "KuGou/kugouplaylist/");

		Enumeration enu = playlists.keys();
		while (enu.hasMoreElements()) {
			// Each list becomes one m3u file, written by savePlaylist.
			String name = (String) enu.nextElement();
			savePlaylist(name);
		}
	}

	/**
	 * 保存特定的列表信息到相应文件中
	 * @param name 列表名称
	 */
	private void savePlaylist(String name) {
		// Writes one playlist as an m3u file whose path is the list name.
		if (fileControl == null) {
			return;
		}
		Vector songList = (Vector) playlists.get(name);
		
		try {
			// The list name is the file path; without support for Chinese file names it is encoded
			// first.
			String dstPath = name;
			if (!Config.chineseNamesSupported) {
				dstPath = AppUtils.buildEncodedPath(dstPath, true);
			}
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The header line is the marker loadPlaylistFile checks for, followed by one track
			// path per line ending in '\n'.
			bos.write("#EXTM3U".getBytes("UTF-8"));
			bos.write('\n');
			
			// 写入列表中每首曲子的路径
			for (int i = 0; i < songList.size(); ++i) {
				Track song = (Track) songList.elementAt(i);
				// Tracks without a path are left out of the file.
				if (song.path != null && song.path.length() != 0) {
					bos.write(song.path.getBytes("UTF-8"));
					bos.write('\n');
				}
			}
			
			bos.flush();
			FileControl.writeFile(dstPath, bos.toByteArray());
			bos.close();
			
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} catch (SecurityException securityException) { }
	}

	/**
	 * 导入指定文件夹中所有信息
	 * @param path 文件夹路径
	 * @return false：曲目数量已满或扫描被中止，否则为true
	 */
	private boolean scanDirectory(String path) {
		// Counts every folder visited, including nested ones.
		++Config.scannedFolders;
		
		try {
			// Opened read-only just to list entries; the connection is closed right after listing.
			FileConnection directory = (FileConnection) Connector.open("file:///" + path, Connector.READ);
			
			Enumeration enu = directory.list();
			directory.close();
			
			// The cancel flag is checked before every entry, so a cancel stops the scan within one
			// file.
			while (!Config.cancelRequested) {
				if (!enu.hasMoreElements()) {
					return true;
				}
				String name = (String) enu.nextElement();
				String fullPath = path + name;
				
				// FileConnection lists folders with a trailing '/', which marks them for
				// recursion; a false from a subfolder aborts the whole scan.
				if (name.endsWith("/")) {
					if (!scanDirectory(fullPath)) {
						return false;
					}
				} else {
					// m3u files are only queued here, to be read after the scan; this test is
					// case-sensitive, unlike the audio test below.
					if (name.endsWith(".m3u")) {
						pendingPlaylistFiles.addElement(fullPath);
					}
					
					// A file is audio when its lower-cased name ends with one of the platform's
					// audio extensions.
					boolean isAudio = false;
					for (int i = 0; i < audioExtensions.length; ++i) {
						if (name.toLowerCase().endsWith(audioExtensions[i])) {
							isAudio = true;
							break;
						}
					}
					if (!isAudio) {
						continue;
					}
					
					System.out.println("---------------------" + name);
	                // addSong returns false only when a list is full, which ends the scan.
	                if (!addSong(new Track(fullPath))) {
	                	return false;
	                }
				}
			}
			// Reached only after a cancel request, so callers see the same false as for a full
			// list.
			return false;
		} catch (IOException ioEx) {
			// An unreadable folder is skipped and the scan continues, since true is returned.
			ioEx.printStackTrace();
			
		} catch (SecurityException secEx) { }

		return true;
	}

	/**
	 * Ensures the playlist table exists, reads every queued m3u file and then empties the queue so
	 * the same files are not read twice.
	 */
	void loadPlaylists() {
		if (playlists == null) {
			playlists = new Hashtable(5);
		}

		if (pendingPlaylistFiles == null || pendingPlaylistFiles.size() == 0) {
			return;
		}

		for (int i = 0; i < pendingPlaylistFiles.size(); ++i) {
			loadPlaylistFile((String) pendingPlaylistFiles.elementAt(i));
		}

		pendingPlaylistFiles.removeAllElements();
	}

	/**
	 * 从m3u文件读取一个播放列表，若列表合法，则创建列表并添加其中的曲目
	 * @param listPath 列表文件的路径
	 */
	private void loadPlaylistFile(final String listPath) {
		// Without a file system no list can be read.
		if (fileControl == null) {
			return;
		}
		
		try {
			// openFile puts the file size into the array; after the header read it holds the bytes
			// still to read.
			int cnt[] = new int[1];
			InputStream inputStream = FileControl.openFile(listPath, cnt);
			
			if (inputStream == null) {
				return;
			}
			
			// The first 7 bytes must be the m3u header, otherwise the file is ignored.
			byte[] data = new byte[7];
			cnt[0] -= inputStream.read(data);
			String tag;
			tag = new String(data, "UTF-8");
			
			// 是否有效的播放列表
			if (!tag.equals("#EXTM3U")) {
				return;
			}

			String name;
			// The list name is the file path, decoded when Chinese file names are not supported,
			// so savePlaylist later writes back to the same file.
			if (!Config.chineseNamesSupported) {
				name = AppUtils.decodeUnderscoreCodes(listPath);
			} else {
			    name = listPath;
			}
			
			// If the list already exists creation is refused, but the tracks below are still added
			// to it.
			createPlaylist(name);
			// The rest of the file is read in one call into a buffer of the remaining size.
			data = new byte[cnt[0]];
			inputStream.read(data);
			inputStream.close();
			
			// Starts at 1 to skip the newline that ends the header line.
			int idx = 1;
			while (idx < cnt[0]) {
				// Lines starting with '#' are comments or extended info and are skipped up to and
				// past their '\n'.
				if (data[idx] == '#') {
					++idx;
					while (data[idx++] != '\n') ;
					continue;
				}
				
				// After the scan idx is one past '\n', so the path ends two bytes back; e.g. bytes
				// "\nE:/a.mp3\n" give begin 1, idx 10 and end 8, an 8-byte path.
				int begin = idx;
				while (data[idx++] != '\n') ;
				int end = idx - 2;
				byte[] songPath = new byte[end - begin + 1];
				System.arraycopy(data, begin, songPath, 0, songPath.length);
				String fullSongPath = new String(songPath, "UTF-8");
				
                // A path is accepted only when it starts with one of the file roots.
                boolean allowed = false;
                for (int i = 0; i < allowedPrefixes.length; ++i) {
                    if (fullSongPath.startsWith(allowedPrefixes[i])) {
                        allowed = true;
                        break;
                    }
                }
                if (!allowed) {
                    System.out.println("非法路径" + fullSongPath);
                } else {
                    Track track = new Track(fullSongPath);
                    
                    // An existing track is reused so the playlist holds the same object as songs
                    // and the equality checks elsewhere match it.
                    if (songs != null && songs.contains(track)) {
                        Track song = (Track) songs.elementAt(songs.indexOf(track));
                        addToPlaylist(song, name);
                    } else {
                        // A new track is probed and added first; addToPlaylist then accepts it
                        // only if it ended up in songs, not in shortSongs.
                        addSong(track);
                        addToPlaylist(track, name);
                    }
                    
                    System.out.println(fullSongPath + "已添加到列表" + name);
                }
			}
			
		} 
		
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 尝试往曲目列表中添加一首曲目
	 * @param track 待添加的曲目信息
	 * @return 如果曲目数量已满，返回false；否则返回true，但不一定添加成功
	 */
	private boolean addSong(Track track) {
		// Returns false only when a list is full; every other outcome, including a duplicate or a
		// failed probe, returns true so scanning continues.
		if (songs == null) {
			songs = new Vector();
		}
		
		// 曲目数量上限
		if (songs.size() > 1000) {
			// Reached when songs already holds more than 1000 tracks, so at most 1001 are kept.
			return false;
		}
		
		// 检查是否已存在
		if (songs.contains(track)) {
			// A duplicate is not an error; true lets the caller keep scanning.
			System.out.println("已存在曲目!");
			return true;
		}
		
		// Failures while probing are swallowed and the track is still classified with whatever
		// duration it has.
		try {
			// Same choice as playIndexSource: 0 opens a stream with a content type, 1 passes a
			// file URL.
			int playerMethod = Config.playFromUrl ? 1 : 0;
			if (SongItem.hasPath(track)) {
				Player player = null;
				
				try {
					switch (playerMethod) {
					case 0:  // 从文件流创建
						InputStream is;
						new FileControl();
		                is = FileControl.openFile(track.path, null);
		                if (is == null) {
		                	throw new Exception("读取文件失败!");
		                }
						
						player = Manager.createPlayer(is, AppUtils.getContentTypeForExtension(track.extension));
						break;
					case 1:  // 从文件URL创建
						player = Manager.createPlayer(AppUtils.toFileUri(track.path));
						break;
					}
					if (player == null) {
						throw new Exception("播放器创建失败!");
					}
					
					// 设置持续时间
					player.realize();
					player.prefetch();
					track.duration = player.getDuration();
					player.deallocate();
					player.close();
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Track details are filled after probing, whether or not the probe succeeded.
			SongItem.loadSongInfo(track, false, false, true, false);
		} catch (Exception e) { }
		
		// 插入到相应列表中
		long millisecond = AppUtils.microsToSeconds(track.duration);
		// Converted value below 60 and nonzero means a short clip; 0, meaning unknown, counts as a
		// regular song.
		if (millisecond < 60L && millisecond != 0L) {
			// A negative value passes the first test but not this one, so the track is added to
			// neither list while true is still returned.
			if (millisecond > 0L) {
				if (shortSongs == null) {
					shortSongs = new Vector();
				}
	            // The short list has the same cap of just over 1000 entries.
	            if (shortSongs.size() > 1000) {
	            	return false;
	            }
	            
	            if (shortSongs.contains(track)) {
	            	System.out.println("已存在铃声!");
	            	return true;
	            }
	            
				shortSongs.addElement(track);
				++Config.shortSongCount;
			}
		} else {
			// Regular songs are not checked against the cap again after the probe.
			songs.addElement(track);
			++Config.songCount;
		}
		
		// 清除缓存的可能已经过期的列表
		KuGouPlayer.canvas.repaint();
		// Repainting after each added track lets the scan progress show while it runs.
		KuGouPlayer.canvas.serviceRepaints();
		// Cached artist and folder maps now miss this track and are rebuilt on their next build
		// call.
		artistListsDirty = true;
		groupListsDirty = true;
		return true;
	}

	/**
	 * 按照歌曲名称排序，以希尔排序实现
	 */
	public final void sortByTitle() {
		// Shell sort over songs only, so other lists keep their order.
		Track tmp;
		int i, j;
		// The loaded track is remembered so its new index can be found after sorting.
		Track currentSong = this.currentSong;
		int h;
		int numSong;
		Track anotherSong;
		
		numSong = songs.size();
		// Finds the starting gap of the 1, 4, 13, 40 sequence; e.g. 20 tracks give 13, then 4,
		// then 1.
		for (h = 1; h <= numSong / 3; h = 3 * h + 1) ;
		// Each pass divides the gap, (h - 1) / 3, down to the final gap 1 that finishes the sort.
		for (; h > 0; h = (h - 1) / 3) {
			// Gapped insertion: tmp is held while larger entries h apart shift up.
			for (i = h; i < numSong; ++i) {
				tmp = (Track) songs.elementAt(i);
				j = i;
				while (j - h >= 0) {
					anotherSong = (Track) songs.elementAt(j - h);
					String otherTitle = anotherSong.title;
					// A missing title falls back to the file name without extension for the
					// comparison.
					if (otherTitle == null) {
						otherTitle = AppUtils.getFileNameWithoutExtension(anotherSong.path);
					}
					String title = tmp.title;
					if (title == null) {
						title = AppUtils.getFileNameWithoutExtension(tmp.path);
					}
					// compareTo orders by UTF-16 code units; equal keys stop the shift, but Shell
					// sort gives no guarantee on the order of equal titles.
					if (otherTitle.compareTo(title) > 0) {
						songs.setElementAt(anotherSong, j);
						j -= h;
					} else {
						break;
					}
				}
				// tmp goes into the gap left by the shifted entries.
				songs.setElementAt(tmp, j);
			}
		}
		
		// Only when songs is the shown list does the loaded track's index need to follow its new
		// position.
		if (currentList == songs) {
			Config.trackIndex = currentIndex = songs.indexOf(currentSong);
			updateCurrentSong();
		}
	}
	
	/**
	 * 按歌手排序，以希尔排序实现
	 */
	public final void sortByArtist() {
		// Same Shell sort as sortByTitle, keyed by artist.
		Track tmp;
		int i, j;
		Track currentSong = this.currentSong;
		int h;
		int numSong;
		Track anotherSong;
		
		numSong = songs.size();
		for (h = 1; h <= numSong / 3; h = 3 * h + 1) ;
		for (; h > 0; h = (h - 1) / 3) {
			for (i = h; i < numSong; ++i) {
				tmp = (Track) songs.elementAt(i);
				j = i;
				while (j - h >= 0) {
					anotherSong = (Track) songs.elementAt(j - h);
					// The key is artistOverride, then artist, then an empty string, so tracks with
					// no artist sort first.
					String otherArtist = anotherSong.artistOverride;
					if (otherArtist == null) {
						otherArtist = anotherSong.artist;
					}
					if (otherArtist == null) {
						otherArtist = "";
					}
					String artist = tmp.artistOverride;
					if (artist == null) {
						artist = tmp.artist;
					}
					if (artist == null) {
						artist = "";
					}
					// Only a strictly greater key shifts, so ties stop the inner loop.
					if (otherArtist.compareTo(artist) > 0) {
						songs.setElementAt(anotherSong, j);
						j -= h;
					} else {
						break;
					}
				}
				songs.setElementAt(tmp, j);
			}
		}
		
		// Keeps currentIndex pointing at the loaded track when the sorted list is the one being
		// shown.
		if (currentList == songs) {
			Config.trackIndex = currentIndex = songs.indexOf(currentSong);
			updateCurrentSong();
		}
	}

}
