/*
 * Writes track metadata into MP3 files in two ways. writeTag fills a 128-byte ID3v1 block and
 * writes it at the end of the file, over the old block when the track is flagged as having one.
 * rewriteTag builds an ID3v2 tag with one frame per non-empty field in a temporary sibling file.
 * It copies the audio that follows the old ID3v2 tag through skipBytes and readFully, then deletes
 * the original and renames the copy into its place. Both return false for non-mp3 extensions and
 * for the I/O failures they catch.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Id3Writer {
	
	
	public static boolean writeTag(Track track, String charset) {
		if (track.extension==null || !track.extension.toLowerCase().equals("mp3")) {
			return false;
		}
		try  {
			FileConnection file = (FileConnection) Connector.open(AppUtils.toFileUri(track.path));
			if (!file.exists()) {
				return false;
			}
			// Zero or less means the size is unknown, so it is read from the file once and cached
			// on the track.
			long fileSize = track.fileSize;
			if (fileSize <= 0) {
				fileSize = file.fileSize();
				track.fileSize = fileSize;
			}
			
			//check file size, if file is corrupted, return
			
			if (track.hasId3v1Tag) {
				// An existing block fills the last 128 bytes, so the output starts 128 earlier and
				// overwrites it; a 5000-byte tagged file is written from 4872, an untagged one
				// from 5000.
				fileSize -= 128;
			}
			// A flagged file under 128 bytes would give a negative offset and is rejected.
			if (fileSize < 0) {
				return false;
			}
			OutputStream outs = file.openOutputStream(fileSize);
			// A new array is all zeros, so short or null fields stay zero padded.
			byte[] header = new byte[128];
			
			// GB2312 without platform support is encoded through a table loaded from a resource;
			// fields go to the same offsets as in the charset branch.
			if (charset.toLowerCase().equals("gb2312") && Config.gb2312Supported == false) {	
				CharByteTable table = new CharByteTable("/gb2312.dat");
				byte[] temp;
				String tag = "TAG";
				temp = table.encode(tag);
				System.arraycopy(temp, 0, header, 0, temp.length);
				if (track.title != null) {
					temp = table.encode(track.title);
					// Slots: title 3-32, artist 33-62, album 63-92, year 93-96, comment from 97,
					// genre at 127; encoded text longer than its slot is cut to the slot width.
					System.arraycopy(temp, 0, header,3, Math.min(temp.length, 30));
				}
				
				if (track.artist != null) {
					temp = table.encode(track.artist);
					System.arraycopy(temp, 0, header,33, Math.min(temp.length, 30));
				}
				if (track.album != null) {
					temp = table.encode(track.album);
					System.arraycopy(temp, 0, header,63, Math.min(temp.length, 30));
				}
				if (track.year != null) {
					temp = table.encode(track.year);
					System.arraycopy(temp, 0, header, 93, Math.min(temp.length, 4));
				}
				
				// With a track number the comment is limited to 28 bytes so byte 125 stays zero
				// and byte 126 holds the number, the ID3v1.1 layout.
				if (track.trackNumber != null) {
					//ID3V1.1 comment
					if (track.comment != null) {
						temp = table.encode(track.comment);
						System.arraycopy(temp, 0, header, 97, Math.min(temp.length, 28));
					}
					header[97+28] = 0; //terminated by \0
					//set track number
					try {
						// The parsed value is cast to a byte: 7 stores 7, 300 wraps to 44, and
						// unparsable text leaves zero.
						header[97+29] = (byte) Integer.parseInt(track.trackNumber);
					} catch (NumberFormatException e) {
						//not a number: no track number
					}
				} else {
					if (track.comment!=null) {
						temp = table.encode(track.comment);
						System.arraycopy(temp, 0, header, 97, Math.min(temp.length, 30));
					}
				}
				table.release();
			} else {
				//encode with the given charset
				String tag = "TAG";
				byte[] temp;
				// An unsupported charset name makes getBytes throw UnsupportedEncodingException,
				// an IOException, so the method returns false.
				temp = tag.getBytes(charset);
				System.arraycopy(temp, 0, header, 0, temp.length);
				
				if (track.title != null) {
					temp = track.title.getBytes(charset);
					System.arraycopy(temp, 0, header,3, Math.min(temp.length, 30));
				}
				
				if (track.artist != null) {
					temp = track.artist.getBytes(charset);
					System.arraycopy(temp, 0, header,33, Math.min(temp.length, 30));
				}
				if (track.album != null) {
					temp = track.album.getBytes(charset);
					System.arraycopy(temp, 0, header,63, Math.min(temp.length, 30));
				}
				if (track.year != null) {
					temp = track.year.getBytes(charset);
					System.arraycopy(temp, 0, header, 93, Math.min(temp.length, 4));
				}
				
				if (track.trackNumber != null) {
					//ID3V1.1 comment	
					if (track.comment != null) {
						temp = track.comment.getBytes(charset);
						System.arraycopy(temp, 0, header, 97, Math.min(temp.length, 28));
					}
					header[97+28] = 0; //terminated by \0
					//set track number
					try {
						header[97+29] = (byte) Integer.parseInt(track.trackNumber);
					} catch (NumberFormatException e) {
						//not a number: no track number
					}
				} else {
					if (track.comment != null) {
						temp = track.comment.getBytes(charset);
						System.arraycopy(temp, 0, header, 97, Math.min(temp.length, 30));
					}
				}
			}
			
			
			//write genre
			int genreIndex = -1;
			// The scan runs from the last name and stops at the first match, so duplicate names
			// resolve to the highest index; an unknown genre keeps -1, stored as 0xFF, and a null
			// genre leaves byte 127 zero.
			if (track.genre != null) {
				//search in genre list
				for (int i=Genres.names.length-1; i>=0; i--) {
					String genre = Genres.names[i];
					if (genre.equals(track.genre)) {
						genreIndex = i;
						break;
					}
				}
				header[127] = (byte) genreIndex;
			}
			
			
			outs.write(header);
			outs.flush();
			outs.close();
			file.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public final boolean rewriteTag(Track track, String charset) {
		if (track.extension==null || !track.extension.toLowerCase().equals("mp3")) {
			return false;
		}
		byte[] headerTIT2 = null,headerTPE1 = null,headerTALB = null,headerTYER = null,headerTCON = null,headerCOMM = null;
		byte[] titleBuff = null,artistBuff = null,albumBuff = null,yearBuff = null,commentBuff = null,genreBuff = null;
		int lenTIT2 = 0,lenTPE1 = 0,lenTALB = 0,lenTYER = 0,lenCOMM = 0,lenTCON = 0;
		// Fields are encoded before any file is opened; an empty string encodes to no bytes and,
		// like null, gets no frame.
		try  {
			if (track.title != null) {
				titleBuff = track.title.getBytes(charset);
				lenTIT2 = titleBuff.length;
			}
			
			if (track.artist != null) {
				artistBuff = track.artist.getBytes(charset);
				lenTPE1 = artistBuff.length;
			}
			if (track.album != null) {
				albumBuff = track.album.getBytes(charset);
				lenTALB = albumBuff.length;
			}
			if (track.year != null) {
				yearBuff = track.year.getBytes(charset);
				lenTYER = yearBuff.length;
			}
			if (track.comment != null) {
				commentBuff = track.comment.getBytes(charset);
				lenCOMM = commentBuff.length;
			}
			if (track.genre != null) {
				genreBuff = track.genre.getBytes(charset);
				lenTCON = genreBuff.length;
			}
		} catch (Exception e) {
			return false;
		}
		// totalLen is the tag body size: each frame's text plus an 11-byte header, made of the
		// 10-byte frame header and an encoding byte, or 15 bytes for the comment, which adds three
		// language bytes and an empty description terminator.
		int totalLen = 0;
		if (lenTIT2 != 0 ) {
			headerTIT2 = new byte[11];
			totalLen += lenTIT2 + headerTIT2.length;
		}
		if (lenTPE1 != 0) {
			headerTPE1 = new byte[11];
			totalLen += lenTPE1 + headerTPE1.length;
		}
		if (lenTALB != 0) {
			headerTALB = new byte[11];
			totalLen += lenTALB + headerTALB.length;
		}
		if (lenTYER != 0) {
			headerTYER = new byte[11];
			totalLen += lenTYER + headerTYER.length;
		}
		if (lenTCON != 0) {
			headerTCON = new byte[11];
			totalLen += lenTCON + headerTCON.length;
		}
		if (lenCOMM != 0) {
			headerCOMM = new byte[15];
			totalLen += lenCOMM + headerCOMM.length;
		}
		byte[] headerID3 = new byte[10];
		headerID3[0]=0x49; headerID3[1]=0x44; headerID3[2]=0x33; headerID3[3]=3;		
		headerID3[4] = headerID3[5] = headerID3[6] = headerID3[7] = headerID3[8] = headerID3[9] = 0; //size
		// The size is synchsafe, seven bits per byte in bytes 6 to 9: for totalLen 300, byte 8
		// gets 300>>7 = 2 and byte 9 gets 300 & 0x7F = 44, since 2*128+44 = 300.
		headerID3[6] |= (byte) ((byte)(totalLen>>21) & 0x7F); 
		headerID3[7] |= (byte) ((byte)(totalLen>>14) & 0x7F);
		headerID3[8] |= (byte) ((byte)(totalLen>>7) & 0x7F);
		headerID3[9] |= (byte) ((byte)totalLen & 0x7F);
		//set frame, but not set property(all set to 0's)
		if (lenTIT2 !=0 ) {
			// The frame size counts the encoding byte after the 10-byte header, hence the
			// increment, and is a plain big-endian value in bytes 4 to 7; a 200-byte title gives
			// 201 in byte 7. The compound |= casts each shifted int back to a byte, and byte 10,
			// the encoding byte, stays zero.
			lenTIT2 ++;
			headerTIT2[0] = 0x54; headerTIT2[1] = 0x49; headerTIT2[2]=0x54; headerTIT2[3]=0x32;
			headerTIT2[4] = headerTIT2[5] = headerTIT2[6] = headerTIT2[7] = headerTIT2[8] = headerTIT2[9] = headerTIT2[10] = 0;
			
			headerTIT2[4] |= lenTIT2 >> 24; //set frame size;
			headerTIT2[5] |= lenTIT2 >> 16;
			headerTIT2[6] |= lenTIT2 >> 8;
			headerTIT2[7] |= lenTIT2 ;
		}
		if (lenTPE1 != 0) {
			lenTPE1++;
			headerTPE1[0] = 0x54; headerTPE1[1] = 0x50; headerTPE1[2]=0x45; headerTPE1[3]=0x31;
			headerTPE1[4] = headerTPE1[5] = headerTPE1[6] = headerTPE1[7] = headerTPE1[8] = headerTPE1[9] = headerTPE1[10] = 0;
			headerTPE1[4] |= lenTPE1 >> 24;
			headerTPE1[5] |= lenTPE1 >> 16;
			headerTPE1[6] |= lenTPE1 >> 8;
			headerTPE1[7] |= lenTPE1 ;
		}
		if (lenTALB != 0) {
			lenTALB ++;
			headerTALB[0] = 0x54; headerTALB[1] = 0x41; headerTALB[2]=0x4C; headerTALB[3]=0x42;
			headerTALB[4] = headerTALB[5] = headerTALB[6] = headerTALB[7] = headerTALB[8] = headerTALB[9] = headerTALB[10] = 0;
			headerTALB[4] |= lenTALB >> 24;
			headerTALB[5] |= lenTALB >> 16;
			headerTALB[6] |= lenTALB >> 8;
			headerTALB[7] |= lenTALB ;
		}
		if (lenTYER != 0) {
			lenTYER ++;
			headerTYER[0] = 0x54; headerTYER[1] = 0x59; headerTYER[2]=0x45; headerTYER[3]=0x52;
			headerTYER[4] = headerTYER[5] = headerTYER[6] = headerTYER[7] = headerTYER[8] = headerTYER[9] = headerTYER[10] = 0;
			headerTYER[4] |= lenTYER >> 24;
			headerTYER[5] |= lenTYER >> 16;
			headerTYER[6] |= lenTYER >> 8;
			headerTYER[7] |= lenTYER ;
		}
		if (lenCOMM != 0) {
			// The encoding byte, three language bytes and a zero description terminator precede
			// the text, so the size is the text length plus 5.
			lenCOMM += 5;
			headerCOMM[0] = 0x43; headerCOMM[1] = 0x4F; headerCOMM[2]=0x4D; headerCOMM[3]=0x4D;
			headerCOMM[4] = headerCOMM[5] = headerCOMM[6] = headerCOMM[7] = headerCOMM[8] = headerCOMM[9] = headerCOMM[10] = 0; 
			headerCOMM[11] = headerCOMM[12] = headerCOMM[13] = headerCOMM[14] = 0; 
			headerCOMM[4] |= lenCOMM >> 24;
			headerCOMM[5] |= lenCOMM >> 16;
			headerCOMM[6] |= lenCOMM >> 8;
			headerCOMM[7] |= lenCOMM ;
		}
		if (lenTCON != 0) {
			lenTCON ++;
			headerTCON[0] = 0x54; headerTCON[1] = 0x43; headerTCON[2]=0x4F; headerTCON[3]=0x4E;
			headerTCON[4] = headerTCON[5] = headerTCON[6] = headerTCON[7] = headerTCON[8] = headerTCON[9] = headerTCON[10] = 0;
			headerTCON[4] |= lenTCON >> 24;
			headerTCON[5] |= lenTCON >> 16;
			headerTCON[6] |= lenTCON >> 8;
			headerTCON[7] |= lenTCON ;
		}
		FileConnection file = null, tempFile = null;
		try {
			file = (FileConnection) Connector.open(AppUtils.toFileUri(track.path), Connector.READ_WRITE);
			
			InputStream ins = file.openInputStream();
			long fileSize = file.fileSize();
			// The copy is built beside the original under its URI with 1 appended, and truncated
			// first so leftovers from an earlier run are dropped.
			tempFile = (FileConnection) Connector.open(AppUtils.toFileUri(track.path)+"1",Connector.READ_WRITE);
			if (!tempFile.exists())
				tempFile.create();
			
			tempFile.truncate(0);
			OutputStream outs = tempFile.openOutputStream();
			//start write id3 tag
			outs.write(headerID3);
			
			if (lenTIT2 != 0) {
				outs.write(headerTIT2);
				outs.write(titleBuff);
			}
			if (lenTPE1 != 0) {
				outs.write(headerTPE1);
				outs.write(artistBuff);
			}
			if (lenTALB != 0) {
				outs.write(headerTALB);
				outs.write(albumBuff);
			}
			if (lenTYER != 0) {
				outs.write(headerTYER);
				outs.write(yearBuff);
			}
			if (lenCOMM != 0) {
				outs.write(headerCOMM);
				outs.write(commentBuff);
			}
			if (lenTCON != 0) {
				outs.write(headerTCON);
				outs.write(genreBuff);
			}
			//write music data
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			// The old tag's id3v2Size bytes are skipped and everything after them is copied,
			// including any ID3v1 block at the end.
			long skipLength = track.id3v2Size;
			long remaining = fileSize - skipLength;
			
			skipBytes(ins, skipLength);
			byte[] buf = new byte[5*1024];
			// Copies in 5 KiB chunks; the final chunk gets an exactly sized buffer so write(buf)
			// adds no stale bytes, and 12000 bytes go as 5120, 5120 and 1760.
			while(remaining >0 ) {
				if (remaining < buf.length) {
					buf = new byte[(int)remaining];
				}
				readFully(ins, buf);
				outs.write(buf);
				remaining -= buf.length;
			}
			//file writing complete and outs flush and close

			//close ins outs
			outs.flush();
			outs.close();
			ins.close();
			// The original is deleted only after the copy is complete and closed; nulling file
			// keeps the handler from closing it again if the rename fails.
			file.delete();
			file.close();
			file = null;
			//set old file to new file
			tempFile.rename(track.fileName + "."+track.extension);
			tempFile.close();
			return true;
			
		} catch(Exception e) {
			e.printStackTrace();
			// Close any open connections.
            try {
                if (file != null) {
                	file.close();
                }
                if (tempFile != null) {
                	tempFile.close();
                }
            } catch(Exception e2) {
            	System.out.println("exception when close");
            	e2.printStackTrace();
            }
            
            e.printStackTrace();
            return false;
        } 
	}
	
	/**
	 * Reads and discards skipLen bytes, at most 10 KiB per read, looping because read can return
	 * fewer bytes than asked; reaching end of stream first throws IOException. 25000 bytes take at
	 * least three reads: 10240, 10240 and 4520. With zero, the single read asks for nothing.
	 */
	private static void skipBytes(InputStream ins, long skipLen) throws IOException{
		byte[] skip = new byte[10*1024];
		long bytesRead = 0;
		if (skipLen > skip.length) {
			bytesRead = ins.read(skip, 0, skip.length);
			if (bytesRead == -1)
				throw new IOException("eof when skipbytes");
			skipLen -= bytesRead;
		} else {
			bytesRead = ins.read(skip, 0, (int) skipLen);
			if (bytesRead == -1) 
				throw new IOException("eof when skipbytes");
			skipLen -= bytesRead;
		}
		while(skipLen > 0) {
			if (skipLen > skip.length) {
				bytesRead = ins.read(skip, 0, skip.length);
				if (bytesRead == -1)
					throw new IOException("eof when skipbytes");
				skipLen -= bytesRead;
			} else {
				bytesRead = ins.read(skip, 0, (int) skipLen);
				if (bytesRead == -1) 
					throw new IOException("eof when skipbytes");
				skipLen -= bytesRead;
			}
		}
	}
	
	/**
	 * Repeats reads at the next offset until buf.length bytes have arrived; reaching end of stream
	 * first throws IOException, so a file shorter than its recorded size fails the copy.
	 */
	private static void readFully(InputStream ins, byte[] buf) throws IOException{
		long bytesRead = ins.read(buf, 0, buf.length);
		if (bytesRead == -1)
			throw new IOException("eof when skipbytes");
		while (bytesRead < buf.length) {
			long n = ins.read(buf, (int)bytesRead, (int) (buf.length - bytesRead));
			if (n == -1)
				throw new IOException("eof when skipbytes");
			bytesRead += n;
		}
	}
	
}
