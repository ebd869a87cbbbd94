package com.dorlavia.android.util.sound.util;

import android.media.AudioFormat;

import com.dorlavia.util.FileUtil;
import com.dorlavia.util.StreamUtil;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PWaveUtil {

	/**
	 * Canonical WAV header length; readWave expects sample data to start right after it.
	 */
	private static final int	HEADER_SIZE	= 44;

	/**
	 * Copies the file, then rewrites its header with the sample rate multiplied by rate, so
	 * samples stay while playback speed changes: 8000 Hz at 1.5 writes 12000. Errors are only
	 * logged.
	 */
	public static void copyWave(String pathSrc, String pathDest, float rate) {
		File fileSrc = new File(pathSrc);
		File fileDest = new File(pathDest);

		try {
			FileUtil.copyFile(fileSrc, fileDest, true);
		} catch (IOException ex) {
			Logger.getLogger(PWaveUtil.class.getName()).log(Level.SEVERE, null, ex);
		}

		InputStream in = null;
		PAudio pAudio = null;
		try {
			in = new FileInputStream(fileDest);
		} catch (FileNotFoundException ex) {
			Logger.getLogger(PWaveUtil.class.getName()).log(Level.SEVERE, null, ex);
		}

		if (in != null) {
			try {
				pAudio = readWave(in);
			} catch (IOException ex) {
				Logger.getLogger(PWaveUtil.class.getName()).log(Level.SEVERE, null, ex);
			}
			finally {
				try {
					in.close();
				} catch (IOException ex) {
					Logger.getLogger(PWaveUtil.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}

		// The header is rewritten only when the copy was read back with data.
		if (pAudio != null && pAudio.getAudio() != null && fileDest != null && fileDest.exists()) {
			// The header keeps the source's channels and bits per sample.
			writeHeadWave(pAudio.getAudio().length, fileDest, (long) (pAudio.getSampleRate() * rate),
					pAudio.getChannelConfiguration() == AudioFormat.CHANNEL_CONFIGURATION_STEREO ? 2 : 1,
					pAudio.getEncoding() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16);
		}

	}

	/**
	 * @param wavStream
	 * @return
	 * @throws IOException
	 */
	public static PAudio readWave(InputStream wavStream) throws IOException {

		// Returns null on a negative data size, an EOFException or out of memory; other
		// IOExceptions propagate.
		PAudio pAudio = null;
		try {
			pAudio = new PAudio();
			ByteBuffer buffer = ByteBuffer.allocate(44);
			buffer.order(ByteOrder.LITTLE_ENDIAN); //  the WAV file format is little endian
			
			StreamUtil.readFully(buffer.array(), 44, wavStream, true);
			
			// READ HEADER
			buffer.rewind();
			// Fixed offsets assume 'fmt ' is directly followed by 'data'; the RIFF and WAVE tags
			// are not checked.
			buffer.position(20);
			buffer.getShort();                               // 20-21 audio format, ignored
			int channels = buffer.getShort();                // 22-23
			// Other channel counts keep the mono default.
			switch (channels) {
				case 1: {
					pAudio.setChannelConfiguration(AudioFormat.CHANNEL_CONFIGURATION_MONO);
					break;
				}
				case 2: {
					pAudio.setChannelConfiguration(AudioFormat.CHANNEL_CONFIGURATION_STEREO);
					break;
				}
				case 3: {
					pAudio.setChannelConfiguration(3);
					break;
				}
			}
			int sampleRate = buffer.getInt();                // 24-27
			pAudio.setSampleRate(sampleRate);
			// Skips byte rate (28-31) and block align (32-33).
			buffer.position(buffer.position() + 6);               // SKIP
			int bits = buffer.getShort();                 // 34-35
			// Other bit depths keep the 16-bit default.
			switch (bits) {
				case 8: {
					pAudio.setEncoding(AudioFormat.ENCODING_PCM_8BIT);
					break;
				}
				case 16: {
					pAudio.setEncoding(AudioFormat.ENCODING_PCM_16BIT);
					break;
				}
			}
			// Skips the 'data' tag (36-39).
			buffer.position(buffer.position() + 4);            // SKIP
			int dataSize = buffer.getInt();                  // 40-43
			
			// A size above 2^31-1 reads as a negative int.
			if (0 > dataSize) {
				pAudio = null;
			} else {
				// READ DATA
				byte[] data = new byte[dataSize];
				StreamUtil.readFully(data, dataSize, wavStream, true);
				pAudio.setAudio(data);
			}

		} catch (OutOfMemoryError eom) {
			pAudio = null;
		} catch (EOFException eof) {
			pAudio = null;
		}

		return pAudio;
	}

	/**
	 * Writes a 44-byte mono 16-bit PCM WAV header at the start of the file.
	 * @param totalAudioLen
	 * @param filePathToFile
	 * @param frequency
	 */
	public static void writeHeadWave(final long totalAudioLen, File filePathToFile, final long frequency) {
		writeHeadWave(totalAudioLen, filePathToFile, frequency, 1, 16);
	}

	/**
	 * Writes a 44-byte PCM WAV header with the given channel count and bits per sample.
	 */
	public static void writeHeadWave(final long totalAudioLen, File filePathToFile, final long frequency,
			final int channel, final int nBitsPerSample) {

		// Only the first 44 bytes are overwritten; data after them is kept. A file that cannot be
		// opened is only logged.
		RandomAccessFile rndFile = null;
		try {
			rndFile = new RandomAccessFile(filePathToFile, "rw");
		} catch (FileNotFoundException ex) {
			Logger.getLogger(PWaveUtil.class.getName()).log(Level.SEVERE, "writeWave new RandomAccessFile.", ex);
		}

		// LAUNCH
		if (rndFile != null) {
			
			// Entête de base
			// Construction du header
			long totalDataLen = totalAudioLen + (HEADER_SIZE - 8);
			long nSamplesPerSec = frequency;
			// Mono 16-bit gives 2 bytes per block; at 8000 Hz the byte rate is 16000.
			long nBlockAlign =  (channel * nBitsPerSample) / 8;
			long nAvgBytesPerSec = nSamplesPerSec * nBlockAlign;
			byte[] header = new byte[HEADER_SIZE];

			// ---- AMERICA / ANDROID ----
			// Windows et Android fonctionnent avec Little Endian.
			// ---------------------------

			// [off:000] Type du chunk ('RIFF' ou 'RIFX')
			header[0] = 'R';
			header[1] = 'I';
			header[2] = 'F';
			header[3] = 'F';

			// [off:004] Taille du header + sample (-8)
			header[4] = (byte) (totalDataLen & 0xff);
			// Bits above 32 are dropped by these shifts.
			header[5] = (byte) ((totalDataLen >> 8) & 0xff);
			header[6] = (byte) ((totalDataLen >> 16) & 0xff);
			header[7] = (byte) ((totalDataLen >> 24) & 0xff);

			// [off:008] Type du format ('WAVE')
			header[8] = 'W';
			header[9] = 'A';
			header[10] = 'V';
			header[11] = 'E';

			// [off:012] Sous-chunk décrivant le format ('fmt ')
			header[12] = 'f'; // 'fmt '
			header[13] = 'm';
			header[14] = 't';
			header[15] = ' ';

			// [off:016] Taille du sous-chunk moins 8 (16 en PCM)
			header[16] = 16;
			header[17] = 0;
			header[18] = 0;
			header[19] = 0;

			// [off:020] Format du tableau son (1 en PCM)
			header[20] = 1; // PCM
			header[21] = 0;

			// [off:022] Nombre de canaux (1 Mono, 2 Stéréo)
			header[22] = (byte) channel;
			header[23] = 0;

			// [off:024] Fréquence d'échantillonnage
			header[24] = (byte) (nSamplesPerSec & 0xff);
			header[25] = (byte) ((nSamplesPerSec >> 8) & 0xff);
			header[26] = (byte) ((nSamplesPerSec >> 16) & 0xff);
			header[27] = (byte) ((nSamplesPerSec >> 24) & 0xff);

			// [off:028] Vitesse de transmission (octets/s)
			header[28] = (byte) (nAvgBytesPerSec & 0xff);
			header[29] = (byte) ((nAvgBytesPerSec >> 8) & 0xff);
			header[30] = (byte) ((nAvgBytesPerSec >> 16) & 0xff);
			header[31] = (byte) ((nAvgBytesPerSec >> 24) & 0xff);

			// [off:032] Nombre d'octets par bloc ( = NbrCanaux * BitsParSample / 8)
			header[32] = (byte) nBlockAlign;
			header[33] = 0;

			// [off:034] Nombre de bits par sample (use a multiple of 8)
			header[34] = (byte) nBitsPerSample;
			header[35] = 0;

			// [off:036] Sous-chunk indiquant le début des données ('data')
			header[36] = 'd';
			header[37] = 'a';
			header[38] = 't';
			header[39] = 'a';

			// Data size rounded up to whole blocks: 1045 becomes 1046.
			long newtotalAudioLen = getSuperieurMultiple(nBlockAlign, totalAudioLen);

			// [off:040] Taille des données (= NbrSamples * NbrCanaux * BitsParSample / 8)
			header[40] = (byte) (newtotalAudioLen & 0xff);
			header[41] = (byte) ((newtotalAudioLen >> 8) & 0xff);
			header[42] = (byte) ((newtotalAudioLen >> 16) & 0xff);
			header[43] = (byte) ((newtotalAudioLen >> 24) & 0xff);

			try {
				rndFile.seek(0);
				rndFile.write(header, 0, HEADER_SIZE);
			} catch (IOException ex) {
				Logger.getLogger(PWaveUtil.class.getName()).log(Level.SEVERE, "writeWave buffer byte.", ex);
				// A failed header write deletes the whole file.
				deleteWave(filePathToFile.getAbsolutePath());
			}
			finally {
				try {
					rndFile.close();
				} catch (IOException ex1) {
					Logger.getLogger(PWaveUtil.class.getName()).log(Level.SEVERE, null, ex1);
				}
			}
		}

	}

	/**
	 * Smallest multiple of byteByblock not below totalAudioLen; byteByblock must not be zero.
	 */
	private static long getSuperieurMultiple(long byteByblock, long totalAudioLen) {
		long result = byteByblock * (totalAudioLen / byteByblock);
		if (result < totalAudioLen) {
			result += byteByblock;
		}
		return result;
	}

	public static void deleteWave(String pathToFile) {
		File waveFile = new File(pathToFile);
		if (waveFile != null && waveFile.exists()) {
			waveFile.delete();
		}
	}

}
