/*
 * Exercises the sound library under Robolectric, using a shadow microphone that produces a tone.
 * The recorder writes that tone to a WAVE file in a temporary folder, and the tests read the file
 * back, cut it, and play it through the player, the media-player pool and the sound pool. Further
 * tests cut a generated tone, copy waves at a new rate, and record through the dialog's button.
 * The @Before method installs the tone source for every test and the @After method removes it, so
 * each test starts from the same input.
 */
package com.dorlavia.android.util.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.widget.Button;

import com.dorlavia.android.util.sound.ihm.RecorderSimpleDialog;
import com.dorlavia.android.util.sound.player.MediaPlayerPoolManager;
import com.dorlavia.android.util.sound.player.PPlayer;
import com.dorlavia.android.util.sound.player.SoundPoolManager;
import com.dorlavia.android.util.sound.recorder.PRecorder;
import com.dorlavia.android.util.sound.treatment.CutSongTreatment;
import com.dorlavia.android.util.sound.treatment.PTreatment;
import com.dorlavia.android.util.sound.util.PAudio;
import com.dorlavia.android.util.sound.util.PWaveUtil;
import com.ixsavio.chronocomp.light.App;
import com.ixsavio.chronocomp.light.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordAndPlayTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The microphone: a 1 kHz tone at 8000 16-bit samples a second, in real time. */
	@Before
	public void microphone() {
		// Each requested buffer is filled with little-endian 16-bit samples of a sine whose period
		// is 8 samples. Its amplitude of 8000 stays well inside the short range.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Counts samples across calls, so the sine continues without a phase jump from one
			// read to the next; a new source, and so a new count, is made for each test.
			long n;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				// The condition i + 1 < size stops before an odd trailing byte, which is left
				// unwritten but still counted in the returned size; with size 5, only bytes 0 to 3
				// are filled.
				for (int i = 0; i + 1 < size; i += 2, n++) {
					// Sample 2 gives sin(pi/2) = 1, so the value is 8000.
					short v = (short) (8000 * Math.sin(2 * Math.PI * n / 8));
					// Low byte first, then high byte, as PCM WAVE data stores it; 8000 is 0x1F40,
					// so it is written as 0x40 then 0x1F.
					data[offset + i] = (byte) v;
					data[offset + i + 1] = (byte) (v >> 8);
				}
				try {
					// Paces the source in real time: size bytes are size/2 samples, which take
					// size/16000 s at 8000 samples a second, that is size/16 ms. A 3200-byte read
					// sleeps 200 ms.
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					// Restores the interrupt flag, so the thread that called the read can still
					// see it.
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	@After
	public void noMicrophone() {
		// Removes the tone source, so it does not carry over into later tests.
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Parses the whole file with PWaveUtil.readWave and closes the stream even if parsing throws.
	 */
	static PAudio read(File wav) throws Exception {
		InputStream in = new FileInputStream(wav);
		try {
			return PWaveUtil.readWave(in);
		} finally {
			in.close();
		}
	}

	@Test
	public void theRecorderWritesAWaveThatIsReadCutAndPlayed() throws Exception {
		File wav = new File(folder.getRoot(), "rec.wav");
		PRecorder recorder = new PRecorder(wav.getPath());
		assertTrue(recorder.startRecord());
		App.idle(300);
		recorder.stopRecord();
		assertTrue(recorder.isStop());
		PAudio audio = read(wav);
		int bytes = audio.getAudio().length;
		assertTrue(bytes > 0);
		// The file must be exactly the audio bytes plus the 44-byte canonical PCM WAVE header.
		assertEquals(44 + bytes, wav.length());

		// 10 ms cut at each end, at the recording's rate, in 16-bit samples
		new CutSongTreatment(10, 10).treatment(audio);
		// At 8000 Hz this is 2 cuts × 2 bytes × 80 samples = 320 bytes fewer.
		assertEquals(bytes - 2 * 2 * audio.getSampleRate() / 100, audio.getAudio().length);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PPlayer player = new PPlayer(activity);
		player.setPathFileRecord(wav.getPath());
		player.play(1f, false);
		assertTrue(player.isPlay());
		player.stop();
		assertFalse(player.isPlay());

		// Robolectric's ShadowMediaPlayer needs media info registered for a data source before a
		// player can use it; here the info is a 500 ms duration with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		MediaPlayerPoolManager media = new MediaPlayerPoolManager(activity, AudioManager.STREAM_MUSIC);
		media.addMedia(wav.getPath());
		media.playMedia(wav.getPath(), false);
		App.idle(100);
		assertTrue(media.isPlaying(wav.getPath()));
		media.stopMedia(wav.getPath());
		assertFalse(media.isPlaying(wav.getPath()));

		SoundPoolManager sounds = new SoundPoolManager(activity);
		sounds.register("tic", wav.getPath());
		// The test counts a non-zero result from play as a sound that started.
		assertTrue(sounds.play("tic") != 0);
	}

	@Test
	public void theRecorderWritesTheTreatedAudio() throws Exception {
		// A one-element array lets the anonymous treatment store a value that the test reads
		// afterwards, since captured locals must be effectively final.
		final int[] recorded = new int[1];
		PTreatment measure = new PTreatment() {
			public PAudio treatment(PAudio audio) {
				recorded[0] = audio.getAudio().length;
				return audio;
			}
		};
		File wav = new File(folder.getRoot(), "cut.wav");
		// The asserts require both treatments to run in this order before the file is written:
		// measure sees the uncut length, and the file holds what remains after the cut.
		PRecorder recorder = new PRecorder(wav.getPath(), measure, new CutSongTreatment(10, 10));
		assertTrue(recorder.startRecord());
		App.idle(300);
		recorder.stopRecord();
		// The value 320 is 2 × 2 bytes × 80 samples, the two 10 ms cuts at 8000 Hz, so this
		// assumes the recorder runs at that rate.
		assertTrue(recorded[0] > 320);
		assertEquals(recorded[0] - 320, read(wav).getAudio().length);
		assertEquals(44 + recorded[0] - 320, wav.length());
	}

	@Test
	public void aCutKeepsTheSamplesAfterTheCut() {
		// One second of a 440 Hz tone at 44100 samples a second, with amplitude 10000.
		short[] tone = new short[44100];
		byte[] bytes = new byte[2 * tone.length];
		for (int n = 0; n < tone.length; n++) {
			tone[n] = (short) (10000 * Math.sin(2 * Math.PI * 440 * n / 44100));
			bytes[2 * n] = (byte) tone[n];
			bytes[2 * n + 1] = (byte) (tone[n] >> 8);
		}
		PAudio audio = new PAudio();
		audio.setSampleRate(44100);
		audio.setAudio(bytes);
		// Cuts 100 ms from the start and nothing from the end, which is 4410 samples at 44100 Hz.
		byte[] cut = new CutSongTreatment(100, 0).treatment(audio).getAudio();
		// The result is 2 × (44100 − 4410) = 79380 bytes.
		assertEquals(2 * (44100 - 4410), cut.length);
		for (int n = 0; n < cut.length / 2; n++) {
			// Rebuilds each short from its two bytes: masking the low byte with 0xff stops sign
			// extension, and the shifted high byte carries the sign. Output sample n must equal
			// tone sample n + 4410.
			assertEquals(tone[n + 4410], (short) ((cut[2 * n] & 0xff) | (cut[2 * n + 1] << 8)));
		}
	}

	@Test
	public void aCopiedWaveIsReadBackAtItsNewRate() throws Exception {
		File wav = new File(folder.getRoot(), "src.wav");
		FileOutputStream out = new FileOutputStream(wav);
		// Writes 44 zero bytes for the header and 1000 zero bytes of audio; writeHeadWave then
		// fills in the header for 1000 bytes at 8000 Hz.
		out.write(new byte[44 + 1000]);
		out.close();
		PWaveUtil.writeHeadWave(1000, wav, 8000);
		File copy = new File(folder.getRoot(), "copy.wav");
		// With a factor of 1.5, the copy must keep its 1000 audio bytes and report a rate of 8000
		// × 1.5 = 12000.
		PWaveUtil.copyWave(wav.getPath(), copy.getPath(), 1.5f);
		PAudio audio = read(copy);
		assertEquals(1000, audio.getAudio().length);
		assertEquals(12000, audio.getSampleRate());
	}

	@Test
	public void aCopiedStereoEightBitWaveKeepsItsFormat() throws Exception {
		File wav = new File(folder.getRoot(), "stereo.wav");
		FileOutputStream out = new FileOutputStream(wav);
		out.write(new byte[44 + 1000]);
		out.close();
		PWaveUtil.writeHeadWave(1000, wav, 8000);
		RandomAccessFile header = new RandomAccessFile(wav, "rw");
		// In the canonical header, offset 22 holds the channel count and offset 34 the bits per
		// sample. write(int) writes one byte, the low byte of each little-endian field, which
		// gives a stereo 8-bit header.
		header.seek(22);
		header.write(2);
		header.seek(34);
		header.write(8);
		header.close();
		File copy = new File(folder.getRoot(), "copy.wav");
		PWaveUtil.copyWave(wav.getPath(), copy.getPath(), 1.5f);
		PAudio audio = read(copy);
		// The copy must keep the edited channel and encoding fields while still scaling the rate.
		assertEquals(AudioFormat.CHANNEL_CONFIGURATION_STEREO, audio.getChannelConfiguration());
		assertEquals(AudioFormat.ENCODING_PCM_8BIT, audio.getEncoding());
		assertEquals(12000, audio.getSampleRate());
	}

	@Test
	public void theRecorderDialogRecordsAtItsButton() throws Exception {
		File wav = new File(folder.getRoot(), "dialog.wav");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecorderSimpleDialog dialog = new RecorderSimpleDialog(activity, wav.getPath(), "Press to record", "Recording", R.drawable.clock, 48, 4) {
			public int getBackgroundRec() {
				return R.drawable.rec_menu;
			}

			public int getBackgroundStop() {
				return R.drawable.stop;
			}

			public int getSizeButton() {
				return 64;
			}

			public int getSizeBackground() {
				return 8;
			}
		};
		dialog.show();
		assertTrue(App.texts(dialog.getWindow().getDecorView()).contains("Press to record"));
		// The first Button in the dialog is the record button: the first click starts recording
		// and the second stops it. The file is read only after a further pause.
		Button record = App.views(dialog.getWindow().getDecorView(), Button.class).get(0);
		record.performClick();
		App.idle(300);
		record.performClick();
		App.idle(500);
		assertTrue(read(wav).getAudio().length > 0);
	}
}
