/*
 * Reads an MP3 file through a J2ME file connection in one forward pass and fills the inherited
 * MediaInfo fields (title, artist, album, genre, bitrate, sample rate, cover image) plus the MPEG
 * details declared here. parseFile drives the whole pass. It reads an ID3v2 header and, if asked,
 * its text and picture frames. It can then look for the first 0xFF byte as frame sync and decode
 * the 4-byte frame header and any following Xing or VBRI tag, and finally read a trailing 128-byte
 * ID3v1 tag. The running position counter must track every byte consumed, because the ID3v1 skip
 * and the remaining-length checks are computed from it.
 */
import java.io.DataInputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public final class Mp3Reader extends MediaInfo {
	/**
	 * File size cast to int; it bounds the frame-sync search and locates the ID3v1 area at its
	 * last 128 bytes.
	 */
	public int fileLength;
	public boolean hasId3v2;
	/**
	 * Major version byte of the ID3v2 header; 2 selects 3-character frame ids and 3-byte frame
	 * sizes.
	 */
	public int id3Version;
	/**
	 * Size of the ID3v2 tag body decoded from four 7-bit bytes; the 10-byte header is not counted
	 * in it.
	 */
	public long id3v2Size;
	/**
	 * Set only by findVbrTag when "Xing" or "VBRI" is found; it gates the frame-count and
	 * file-size decoding in parseFile.
	 */
	public boolean hasVbrTag;
	public boolean copyright;
	public boolean original;
	public String versionName;
	/**
	 * 1, 2, or 3 for MPEG 2.5, or -1 when unknown; minus one, it is the row index into the Genres
	 * tables.
	 */
	public int mpegVersion;
	/**
	 * Layer 1 to 3, or -1 for the reserved code; minus one, it is the column index into the Genres
	 * tables.
	 */
	public int layer;
	public int samplesPerFrame;
	public boolean hasId3v1;
	/**
	 * True when the tag found was "VBRI" rather than "Xing"; it picks the byte offsets of frame
	 * count and file size.
	 */
	private boolean vbri;

	public Mp3Reader() {
		reset();
	}

	/**
	 * 
	 * @param path
	 *            文件路径
	 * @param readVbr
	 *            是否读取VBR信息
	 * @param readTagType
	 *            ID3标签读取类型 （0，不读取；1，读ID3V1；2，读IDV2）
	 * @param queryCover
	 *            是否搜索专辑封面图
	 * @return true if been parsed successfully
	 *            false if parsed failed
	 */
	public final boolean parseFile(String path, boolean readVbr, int readTagType, boolean queryCover) {
		// Each parse starts from the same cleared state, so results of an earlier file don't carry
		// over.
		reset();

		// Any exception in the pass, including an image the platform cannot decode in loadCover,
		// ends in the catch and makes the method return false.
		try {
			int position = 0;
			FileConnection file;
			if ((file = (FileConnection) Connector.open(AppUtils.toFileUri(path), Connector.READ)).exists()) {
				fileLength = (int) file.fileSize();
				// Files under 132 bytes (0x84) are rejected before any stream is opened.
				if (fileLength < 0x84) { // too short to be a mp3
					file.close();
					return false;
				}
				DataInputStream in = file.openDataInputStream();
				// The connection is closed once the stream is obtained; every later read goes
				// through in.
				file.close();
				if (in == null) {
					return false;
				}

				// ----- read ID3V2 if exists
				byte buffer[], temp[];

				buffer = new byte[3]; // 3 bytes for "ID3"
				// position adds the count actually read, not the requested length, so it follows
				// the stream's real offset.
				position += in.read(buffer);
				temp = buffer;

				if (temp != null && temp.length >= 3 && (temp[0] & 0xff) == 'I' && (temp[1] & 0xff) == 'D'
						&& (temp[2] & 0xff) == '3') {
					hasId3v2 = true;

					buffer = new byte[7]; // 2 bytes for version, 1 byte for flag, 4 bytes for size
					position += in.read(buffer);

					temp = buffer;
					if (temp != null && temp.length >= 7) {
						id3Version = temp[0];
						// Each size byte contributes only 7 bits, e.g. bytes 00 00 02 01 give (2
						// << 7) + 1 = 257.
						id3v2Size = ((temp[3] & 0xff) << 21) + ((temp[4] & 0xff) << 14) + ((temp[5] & 0xff) << 7)
								+ (temp[6] & 0xff);
					}

					// The tag body must fit in what is left of the file, otherwise parsing fails.
					if ((fileLength - position) < id3v2Size) {
						in.close();
						return false;
					}

					// Only type 2 loads the whole tag body into memory; other values skip it at
					// the else branch below.
					if (readTagType == 2) {
						buffer = new byte[(int) id3v2Size];
						position += in.read(buffer);

						boolean hasCoverImageFrame = queryCover;

						// Seven is the number of text frame ids handled below; each handled frame
						// decrements it, so the loop ends once seven have been taken, even if some
						// id repeats.
						int framesLeft = 7;
						int frameSize;
						String frameId;

						temp = buffer;
						int frameIdSize = (id3Version == 2) ? 3 : 4;
						int id3FrameIndex = 0;
						while (id3FrameIndex < (id3v2Size + 10) && framesLeft > 0) {
							// frame identifier: 3 bytes for ID3 V2.2, 4 bytes otherwise
							frameId = new String(temp, id3FrameIndex, frameIdSize);
							id3FrameIndex += frameIdSize;

							// With queryCover set, APIC is sized and passed to loadCover here;
							// without it, APIC falls through to the generic block and is not
							// stored.
							if (frameId.equals("APIC")) {
								if (hasCoverImageFrame) {
									// 4 bytes APIC size
									frameSize = ((temp[id3FrameIndex] & 0xff) << 24)
											+ ((temp[id3FrameIndex + 1] & 0xff) << 16)
											+ ((temp[id3FrameIndex + 2] & 0xff) << 8) + (temp[id3FrameIndex + 3] & 0xff);
									id3FrameIndex += 4;

									id3FrameIndex += 2; // skip two byte tag flag

									// store COVER in APIC frame
									if ((id3FrameIndex + frameSize) <= id3v2Size) {
										byte frameData[];
										frameData = new byte[frameSize];
										System.arraycopy(temp, id3FrameIndex, frameData, 0, frameSize);
										loadCover(frameData, 0);
									}
									id3FrameIndex += frameSize;
									continue;
								}
							}
							// APIC frame occurs in here only when no cover is queried
							{
								// 4 bytes size (3 bytes for ID3 V2.2)
								frameSize = ((temp[id3FrameIndex] & 0xff) << 24)
										+ ((temp[id3FrameIndex + 1] & 0xff) << 16)
										+ ((temp[id3FrameIndex + 2] & 0xff) << 8) + (temp[id3FrameIndex + 3] & 0xff);
								id3FrameIndex += 4;

								// two byte tag flag (none for ID3 V2.2)
								if (frameIdSize == 3) {
									// E.g. v2.2 size bytes 00 01 2C followed by any byte X give
									// 0x00012CXX, and shifting right by 8 leaves 0x12C = 300;
									// stepping back one leaves the index on the frame data.
									frameSize >>>= 8;
									--id3FrameIndex;
								} else if (temp[id3FrameIndex] == 0 && temp[id3FrameIndex + 1] == 0) {
									id3FrameIndex += 2;
								} else {
									// frames with flags set are skipped
									id3FrameIndex += 2;
									id3FrameIndex += frameSize;
									continue;
								}

								// read content
								byte frameData[] = null;
								// A zero size (padding) or a frame running past the tag body ends
								// the frame loop at the break below.
								if (frameSize > 0 && (id3FrameIndex + frameSize) < id3v2Size) {
									frameData = new byte[frameSize];
									// read frame content
									System.arraycopy(temp, id3FrameIndex, frameData, 0, frameSize);
									id3FrameIndex += frameSize;

									if (frameId.equals("TIT2") || frameId.equals("TT2")) {
										title = decodeText(frameData);
										--framesLeft;
									} else if (frameId.equals("TPE1") || frameId.equals("TP1")) {
										artist = decodeText(frameData);
										--framesLeft;
									} else if (frameId.equals("TALB") || frameId.equals("TAL")) {
										album = decodeText(frameData);
										--framesLeft;
									} else if (frameId.equals("TRCK") || frameId.equals("TRK")) {
										trackNumber = decodeText(frameData);
										--framesLeft;
									} else if (frameId.equals("TYER") || frameId.equals("TYE")) {
										year = decodeText(frameData);
										--framesLeft;
									} else if (frameId.equals("TCON") || frameId.equals("TCO")) {
										String genreText;
										if ((genreText = decodeText(frameData)) != null && genreText != "") {
											int openParen = genreText.indexOf('(');
											int closeParen = genreText.indexOf(')');
											// genre may be given as "(n)"
											if (openParen != -1 && closeParen != -1) {
												// E.g. "(17)" becomes "17" and picks
												// Genres.names[17]; text such as "Rock" fails
												// parseInt and becomes "Unknown", as does an index
												// outside the table.
												genreText = genreText.substring(genreText.indexOf('(') + 1, genreText.lastIndexOf(')'));
											}
											try {
												genre = Genres.names[Integer.parseInt(genreText)];
											} catch (Exception e) {
												genre = "Unknown";
											}
										}
										--framesLeft;
									} else if (frameId.equals("COMM") || frameId.equals("COM")) {
										comment = decodeText(frameData);
										--framesLeft;
									}
								} else {
									break; // invalid tag
								}
							}
						}
					} else {
						// Tag content not wanted: jump the stream straight past the body.
						position += in.skip(id3v2Size);
					}
				}
				// ----- end read ID3V2

				// ----- read VBRI, FRAME SYNC
				System.out.println("id3v2len:" + id3v2Size);
				// Window of 36 bytes after the frame header, searched for the "Xing" or "VBRI"
				// tag.
				buffer = new byte[36];

				boolean frameFound = false;
				if (readVbr) {
					int indexTag = 0;
					byte frameHeader[] = new byte[4];

					// try find MPEG AUDIO FRAME HEADER first, useful for files has no ID3V2
					if (!hasId3v2) {
						indexTag = findFrameSync(temp);
						if (indexTag < temp.length) {
							// E.g. when the file starts with FF FB 90, sync is at 0, those three
							// bytes fill frameHeader[0..2], and one more byte is read into
							// frameHeader[3].
							indexTag = frameHeader.length - (temp.length - indexTag);
							System.arraycopy(temp, 0, frameHeader, 0, frameHeader.length - indexTag);
							indexTag = frameHeader.length - indexTag;
							position += in.read(frameHeader, indexTag, frameHeader.length - indexTag);
							System.out.println("foundVBR1:" + position);
							position += in.read(buffer);

							indexTag = findVbrTag(buffer, 0);
							if (hasVbrTag) {
								// skip "Xing" or "VBRI"
								buffer = new byte[14];
								// With a tag found, the next 14 stream bytes become buffer, where
								// the VBR block below reads its counts.
								position += in.read(buffer);
							}
							frameFound = true;
						}
					}

					if (!frameFound) {
						// Scan in 512-byte chunks up to 128 bytes before the end, so the search
						// never enters the ID3v1 area.
						int chunkLength = 0x200, indexSync = 0;
						temp = new byte[chunkLength];
						int searchLength = fileLength - 0x80;
						int frameHeaderSize = 4;
						while (position < searchLength) {
							// The last chunk is shortened so the read stops exactly at
							// searchLength.
							if ((searchLength - position) < 0x200) {
								temp = new byte[searchLength - position];
							}
							position += in.read(temp);
							chunkLength = temp.length;

							// position of the frame synchronization in temp array
							indexSync = findFrameSync(temp);
							// findFrameSync returns the chunk length when the chunk has no 0xFF
							// byte, so the loop reads the next chunk.
							if (indexSync < chunkLength) {
								// next bytes has mpeg audio frame header data
								final int HEADER_LEN = 1; // to avoid re-read this field
								if ((indexSync + frameHeaderSize) < chunkLength) {
									System.arraycopy(temp, indexSync + HEADER_LEN, frameHeader, HEADER_LEN, 3);
								} else {
									// The header runs past the chunk end, so its remaining bytes
									// are read from the stream into frameHeader.
									indexTag = frameHeader.length - (chunkLength - indexSync);
									System.arraycopy(temp, 0, frameHeader, 0, frameHeader.length - indexTag);
									indexTag = frameHeader.length - indexTag;
									position += in.read(frameHeader, indexTag, frameHeader.length - indexTag);
								}

								// The whole 36-byte window after the header lies in this chunk, so
								// it is copied from memory; otherwise the else branch fills it
								// from the stream.
								if ((indexSync + frameHeaderSize + buffer.length) < chunkLength) {
									System.out.println("foundVBR2:" + (position - chunkLength + indexSync + frameHeaderSize));
									System.arraycopy(temp, indexSync + frameHeaderSize, buffer, 0, buffer.length);

									indexTag = findVbrTag(buffer, 0);

									if (hasVbrTag) {
										// skip "Xing" or "VBRI"
										indexSync += frameHeaderSize + indexTag;
										buffer = new byte[14];
										if ((indexSync + buffer.length) < chunkLength) {
											System.arraycopy(temp, indexSync, buffer, 0, buffer.length);
										} else {
											indexTag = buffer.length - (chunkLength - indexSync);
											System.arraycopy(temp, indexSync, buffer, 0, buffer.length - indexTag);
											indexTag = buffer.length - indexTag;
											position += in.read(buffer, indexTag, buffer.length - indexTag);
										}
									}
								} else {
									System.out.println("foundVBR3:" + position);

									// E.g. chunk 512 and sync at 490: 512 - 490 - 4 = 18 bytes are
									// in memory, so 18 are copied and buffer[18..35] is read from
									// the stream.
									indexTag = buffer.length - (chunkLength - indexSync - frameHeaderSize);
									System.arraycopy(temp, indexSync + frameHeaderSize, buffer, 0, buffer.length - indexTag);
									indexTag = buffer.length - indexTag;
									position += in.read(buffer, indexTag, buffer.length - indexTag);

									indexTag = findVbrTag(buffer, 0);
									if (hasVbrTag) {
										// skip "Xing" or "VBRI"
										buffer = new byte[14];
										position += in.read(buffer);
									}
								}

								frameFound = true;
								// The first 0xFF found ends the search whether or not a VBR tag
								// followed it.
								break;
							}
						}
					}

					if (frameFound) {
						temp = frameHeader;
						// temp header data
						if (temp != null && temp.length > 2) {
							copyright = ((temp[3] >> 3) & 0x01) == 1 ? true : false;
							original = ((temp[3] >> 2) & 0x01) == 1 ? true : false;

							int indexVersion = ((temp[1] >> 3) & 0x03);
							int indexLayer = (temp[1] >> 1) & 3;
							// Version code 3 is MPEG 1, 2 is MPEG 2, 1 is reserved, and 0 is MPEG
							// 2.5, stored as 3 so it selects the third table row.
							if (indexVersion == 3) {
								versionName = "1";
								mpegVersion = 1;
							} else if (indexVersion == 2) {
								mpegVersion = 2;
								versionName = "2";
							} else if (indexVersion == 1) {
								versionName = "Unkown";
								mpegVersion = -1;
							} else if (indexVersion == 0) {
								versionName = "2.5";
								mpegVersion = 3;
							}

							if (indexLayer == 3) {
								layer = 1;
							} else if (indexLayer == 2) {
								layer = 2;
							} else if (indexLayer == 1) {
								layer = 3;
							} else {
								layer = -1;
							}

							// bitrate index
							setBitrate((temp[2] >> 4) & 0x0F);

							// sample rate index
							setSampleRate((temp[2] >> 2) & 0x03);

							indexVersion = (temp[3] >> 6) & 0x03;
							channelMode = null;
							if (indexVersion >= 0 & indexVersion < Genres.CHANNEL_MODES.length) {
								channelMode = Genres.CHANNEL_MODES[indexVersion];
							}

							// When version or layer is unknown, samplesPerFrame keeps its earlier
							// value.
							if (mpegVersion != -1 & layer != -1) {
								samplesPerFrame = Genres.SAMPLES_PER_FRAME[mpegVersion - 1][layer - 1];
							}
						}

						// Calculate sizes & bit rates if VBR Tag found
						if (hasVbrTag) {
							// Xing: 4 bytes flags, then the number of frames and the file size
							// VBRI: 2 bytes version, delay and quality, then the file size and the number of frames
							int at = vbri ? 10 : 4;
							int framesNum = ((buffer[at] & 0xff) << 24) + ((buffer[at + 1] & 0xff) << 16) + ((buffer[at + 2] & 0xff) << 8)
									+ (buffer[at + 3] & 0xff);
							System.out.println("framesNum:" + framesNum);

							at = vbri ? 6 : 8;
							int vbrFileSize = ((buffer[at] & 0xff) << 24) + ((buffer[at + 1] & 0xff) << 16) + ((buffer[at + 2] & 0xff) << 8)
									+ (buffer[at + 3] & 0xff);
							System.out.println("fileSize:" + vbrFileSize);

							// Compute the duration
							long duration = (framesNum * samplesPerFrame) / sampleRate;
							System.out.println("duration:" + duration);
							// Compute the BitsRate
							bitrate = (int) (((vbrFileSize / duration) << 3) / 1000);
							System.out.println("BitsRate:" + bitrate);
						}
					}
				}
				// ----- end read VBRI
				{
					// This check runs even when no ID3v1 tag is requested, so a file ending right
					// after its headers fails.
					if ((fileLength - position) < 0x80) {
						in.close();
						return false; // less than 128 bytes left after the headers
					}

					// ----- read ID3V1 if exists
					if (readTagType == 1) {
						buffer = new byte[128];
						// Moves the stream to the start of the last 128 bytes, where an ID3v1 tag
						// sits.
						in.skip(fileLength - position - 0x80);
						in.read(buffer);
						hasId3v1 = parseId3v1(buffer, 0);
					}
				}
				in.close();
				// ----- end read ID3V1
			} else {
				file.close();
				return false; // file not exists
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Checks for "TAG", then reads fixed fields: title 3-32, artist 33-62, album 63-92, year
	 * 93-96, comment 97-126. When byte 125 is zero, byte 126 is the track number and the comment
	 * is 28 bytes. Text is decoded as UTF-8 when the tag looks mostly UTF-8, else GB2312 if the
	 * platform supports it, else with GbkDecoder.
	 */
	private boolean parseId3v1(byte[] mp3tag, int pos) throws UnsupportedEncodingException {
		if (mp3tag == null || mp3tag.length < 128) {
			return false; // invalid tag length
		}
		System.out.println((mp3tag[0] & 0xff) + "," + (mp3tag[1] & 0xff) + "," + (mp3tag[2] & 0xff));
		if ((mp3tag[0] & 0xff) != 'T' || (mp3tag[1] & 0xff) != 'A' || (mp3tag[2] & 0xff) != 'G') {
			return false; // no TAG found
		}

		if (AppUtils.isMostlyUtf8(mp3tag)) { // use UTF-8
			final String decFormat = "UTF-8";
			title = (new String(mp3tag, 3, 30, decFormat)).trim();
			artist = (new String(mp3tag, 33, 30, decFormat)).trim();
			album = (new String(mp3tag, 63, 30, decFormat)).trim();
			year = (new String(mp3tag, 93, 4, decFormat)).trim();
			if (mp3tag[125] == 0) {
				/*
				 * if byte 125 of the tag is 0, then byte 126 is a
				 * track number
				 */
				comment = (new String(mp3tag, 97, 28, decFormat)).trim();
				trackNumber = "" + mp3tag[126];
			} else {
				comment = (new String(mp3tag, 97, 30, decFormat)).trim();
				trackNumber = null;
			}
		} else {
			if (Config.gb2312Supported) { // use GB2312
				final String decFormat = "GB2312";
				title = (new String(mp3tag, 3, 30, decFormat)).trim();
				artist = (new String(mp3tag, 33, 30, decFormat)).trim();
				album = (new String(mp3tag, 63, 30, decFormat)).trim();
				year = (new String(mp3tag, 93, 4, decFormat)).trim();
				if (mp3tag[125] == 0) {
					/*
					 * if byte 125 of the tag is 0, then byte 126 is a
					 * track number
					 */
					comment = (new String(mp3tag, 97, 28, decFormat)).trim();
					trackNumber = "" + mp3tag[126];
				} else {
					comment = (new String(mp3tag, 97, 30, decFormat)).trim();
					trackNumber = null;
				}
			} else { // decode with GbkDecoder
				GbkDecoder decoder = null;
				try {
					decoder = new GbkDecoder();
					byte[] buf = new byte[30];
					System.arraycopy(mp3tag, 3, buf, 0, 30);
					title = decoder.decode(buf).trim();
					System.arraycopy(mp3tag, 33, buf, 0, 30);
					artist = decoder.decode(buf).trim();
					System.arraycopy(mp3tag, 63, buf, 0, 30);
					album = decoder.decode(buf).trim();

					byte buf2[] = new byte[4];
					System.arraycopy(mp3tag, 93, buf2, 0, 4);
					year = decoder.decode(buf2).trim();

					if (mp3tag[125] == 0) {
						/*
						 * if byte 125 of the tag is 0, then byte 126 is a
						 * track number
						 */
						buf2 = new byte[28];
						System.arraycopy(mp3tag, 97, buf2, 0, 28);
						comment = decoder.decode(buf2).trim();
						trackNumber = "" + mp3tag[126];
					} else {
						buf2 = new byte[30];
						System.arraycopy(mp3tag, 97, buf2, 0, 30);
						comment = decoder.decode(buf2).trim();
						trackNumber = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		try {
			// parse genre
			genre = Genres.names[mp3tag[127]];
		} catch (Exception e) {
			genre = "Unknown";
		}

		return true;
	}

	/**
	 * Set the bit rate for this MP3File.
	 * 
	 * @param index
	 */
	private void setBitrate(int index) {
		try {
			if (mpegVersion != -1 & layer != -1 & index >= 0) {
				bitrate = Genres.BITRATES[mpegVersion - 1][layer - 1][index];
			} else {
				bitrate = -1;
			}
		} catch (Exception e) {
			bitrate = -1;
		}
	}

	/**
	 * Looks up the sample rate from the version row and the 2-bit index; any miss gives -1.
	 */
	private void setSampleRate(int index) {
		try {
			if (mpegVersion != -1 & index >= 0) {
				sampleRate = Genres.SAMPLE_RATES[mpegVersion - 1][index];
			} else {
				sampleRate = -1;
			}
		} catch (Exception e) {
			sampleRate = -1;
		}
	}

	// Search "Xing" & "VBRI" tag
	// return next indexPos;
	private int findVbrTag(byte[] mp3Data, int offset) {
		int indexTag = 0;
		if (mp3Data == null) {
			return indexTag; // not found VBR Tag
		}
		try {
			boolean found = false;
			int temp = mp3Data[offset] & 0xff;
			indexTag++;
			while ((offset + indexTag) < mp3Data.length && indexTag < 128) {
				if (temp == 'X') {
					temp = mp3Data[offset + indexTag++];
					if (temp == 'i') {
						temp = mp3Data[offset + indexTag++];
						if (temp == 'n') {
							temp = mp3Data[offset + indexTag++];
							if (temp == 'g') {
								found = true;
								break;
							}
						}
					}
				} else if (temp == 'V') {
					temp = mp3Data[offset + indexTag++];
					if (temp == 'B') {
						temp = mp3Data[offset + indexTag++];
						if (temp == 'R') {
							temp = mp3Data[offset + indexTag++];
							if (temp == 'I') {
								found = true;
								vbri = true;
								break;
							}
						}
					}
				} else {
					temp = mp3Data[offset + indexTag++];
				}
			}
			// set VBR tag existed flag
			if (found) {
				hasVbrTag = true;
			}
			return indexTag;
		} catch (Exception e) {
			return indexTag;
		}
	}

	/**
	 * The first byte is the ID3v2 text encoding. For 0x00 and 0x03 that byte is decoded along with
	 * the text and comes out as a control character that trim removes. A decoding failure leaves
	 * null, and an empty result also gives null.
	 */
	private static String decodeText(byte[] src) {
		String result = null;
		final byte type = src[0];
		switch (type) {
			case 0x00: // ISO-8859-1, decoded as GB2312 / GBK
			{
				try {
					if (Config.gb2312Supported) {
						result = new String(src, "GB2312");
					} else {
						GbkDecoder decoder = new GbkDecoder();
						result = decoder.decode(src);
						System.gc();
					}
				} catch (Exception ex) {
				}
				break;
			}
			case 0x03: // UTF-8
			{
				try {
					result = new String(src, "UTF-8");
				} catch (Exception ex) {
				}
				break;
			}
			case 0x01:
			case 0x02: // UTF-16;
			default: {
				// Types 1, 2 and any unknown type are decoded as UTF-16 after the encoding byte.
				result = decodeUtf16(src, 1, src.length - 1);
				break;
			}
		}

		if (result != null) {
			result = result.length() <= 0 ? null : result.trim();
		}

		return result;
	}

	private static String decodeUtf16(final byte[] buf, final int start, final int length) {
		if (buf == null) {
			return null;
		}
		// At least 4 bytes are needed: a 2-byte byte order mark plus one character.
		if (buf.length < (length + 1) || length < 4) {
			return null;
		}

		// The byte order mark is read at buf[1] and buf[2]; FE FF means big-endian, and anything
		// else is taken as little-endian.
		boolean bigEndian = ((buf[1] & 0xFF) == 0xFE) && ((buf[2] & 0xFF) == 0xFF);
		// An odd trailing byte is dropped, e.g. bytes 01 FF FE 41 00 give length 4 and one char,
		// 0x0041.
		char[] chars = new char[(length - 2) / 2];
		int offset = start + 2;
		for (int i = 0; i < chars.length; i++) {
			if (bigEndian) {
				chars[i] = (char) (((buf[offset] << 8)) | (buf[offset + 1] & 0x00FF));
			} else {
				chars[i] = (char) (((buf[offset + 1] << 8)) | (buf[offset] & 0x00FF));
			}
			offset += 2;
		}

		return new String(chars);
	}

	/**
	 * An APIC body is: encoding byte, MIME type ending in 0, picture type byte, description ending
	 * in 0, then image bytes. E.g. 00 'i' 'm' 'g' 00 03 00 FF D8: the first loop stops at index 4,
	 * the step lands on the picture type at 5, the second loop stops at 6, and the image starts at
	 * 7 with totalLength - 7 bytes. length is decremented in step with count so it always equals
	 * the bytes left.
	 */
	private void loadCover(byte[] imageData, int offset) {
		int totalLength = imageData.length;
		if (totalLength <= 3) {
			return;
		}

		int count = offset;
		int length = totalLength - offset;
		while (count < (totalLength - 1)) {
			// --------------------------skip mime type--------------------------
			--length;
			if ((imageData[++count] & 0xFF) == 0x00) {
				break;
			}
		}
		++count;
		--length;

		while (count < (totalLength - 1)) {
			// --------------------------skip description--------------------------
			--length;
			if ((imageData[++count] & 0xFF) == 0x00) {
				break;
			}
		}
		++count;
		--length;
		coverImage = null; // free unused memory
		coverImage = Image.createImage(imageData, count, length);
	}

	// -----------------------------UTILS ---------------------------

	/**
	 * Search the frame seek position form mp3 audio data
	 * 
	 * @param mp3Data
	 *            the binary mp3 audio data
	 * @return the position of the first 0xFF byte, or the data length if none
	 */
	private static int findFrameSync(byte[] mp3Data) {
		// Only the single 0xFF byte is tested; the sync bits of the next byte are not checked, so
		// callers take any 0xFF as a frame start.
		int index = 0;
		int count = mp3Data.length;
		while (index < count && (mp3Data[index] & 0xff) != 0xff) {
			index++;
		}
		return index;
	}

}
