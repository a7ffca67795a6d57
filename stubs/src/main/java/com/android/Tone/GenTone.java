// Stand-in for com.android.Tone.GenTone of the camera maker's unpublished sound-pairing jar, written from the app's calls.
package com.android.Tone;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.charset.Charset;

/**
 * Plays a text payload as a train of tones for a camera's microphone to pick up. Each byte of the
 * UTF-8 payload becomes two tones, high nibble first, each nibble on its own frequency
 * (1800 Hz + 150 Hz x nibble), framed by a start marker (1200 Hz) and an end marker (1500 Hz).
 * The train repeats after a second of silence until onStopPlay or the next onStartPlay. Playback
 * runs on its own daemon thread through an AudioTrack on the music stream.
 */
public class GenTone {

	private static final String TAG = "GenTone";

	private static final int SAMPLE_RATE = 44100;
	private static final int TONE_MS = 40;
	private static final int MARKER_MS = 120;
	private static final int FADE_MS = 5;
	private static final int GAP_MS = 1000;
	private static final double MARKER_START_HZ = 1200;
	private static final double MARKER_END_HZ = 1500;
	private static final double NIBBLE_BASE_HZ = 1800;
	private static final double NIBBLE_STEP_HZ = 150;
	private static final double AMPLITUDE = 0.8 * Short.MAX_VALUE;
	/** Samples handed to the track per write, so a stop is heard within about 50 ms. */
	private static final int CHUNK_SAMPLES = 2048;

	private PlayThread mThread;

	/**
	 * The context is not needed for playback.
	 */
	public GenTone(Context context) {
	}

	/**
	 * Plays the four parts joined in that order, replacing whatever was playing.
	 */
	public synchronized void onStartPlay(String part1, String part2, String part3, String part4) {
		onStopPlay();
		mThread = new PlayThread(encode((part1 + part2 + part3 + part4).getBytes(Charset.forName("UTF-8"))));
		mThread.start();
	}

	/**
	 * Stops the tones; does nothing when none are playing.
	 */
	public synchronized void onStopPlay() {
		if (mThread != null) {
			mThread.finish();
			mThread = null;
		}
	}

	/**
	 * 16-bit little-endian mono PCM for one train: start marker, two tones per byte, end marker.
	 */
	private static byte[] encode(byte[] data) {
		int toneSamples = SAMPLE_RATE * TONE_MS / 1000;
		int markerSamples = SAMPLE_RATE * MARKER_MS / 1000;
		int total = 2 * markerSamples + data.length * 2 * toneSamples;
		byte[] pcm = new byte[total * 2];
		int at = tone(pcm, 0, MARKER_START_HZ, markerSamples);
		for (byte value : data) {
			at = tone(pcm, at, NIBBLE_BASE_HZ + NIBBLE_STEP_HZ * ((value >> 4) & 0x0f), toneSamples);
			at = tone(pcm, at, NIBBLE_BASE_HZ + NIBBLE_STEP_HZ * (value & 0x0f), toneSamples);
		}
		tone(pcm, at, MARKER_END_HZ, markerSamples);
		return pcm;
	}

	/**
	 * Writes one sine tone with short fades at both ends from sample index at; returns the next index.
	 */
	private static int tone(byte[] pcm, int at, double hz, int samples) {
		int fade = SAMPLE_RATE * FADE_MS / 1000;
		for (int i = 0; i < samples; i++) {
			double gain = 1.0;
			if (i < fade) {
				gain = (double) i / fade;
			} else if (i >= samples - fade) {
				gain = (double) (samples - 1 - i) / fade;
			}
			short v = (short) Math.round(AMPLITUDE * gain * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE));
			int k = (at + i) * 2;
			pcm[k] = (byte) (v & 0xff);
			pcm[k + 1] = (byte) ((v >> 8) & 0xff);
		}
		return at + samples;
	}

	/**
	 * Owns one AudioTrack and replays the train until finished.
	 */
	private static class PlayThread extends Thread {
		private final byte[] pcm;
		private volatile boolean running = true;

		PlayThread(byte[] pcm) {
			super(TAG);
			this.pcm = pcm;
			setDaemon(true);
		}

		void finish() {
			running = false;
			interrupt();
		}

		@Override
		public void run() {
			AudioTrack track = null;
			try {
				int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				int buffer = Math.max(minBuffer, CHUNK_SAMPLES * 2 * 2);
				track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, buffer, AudioTrack.MODE_STREAM);
				if (track.getState() != AudioTrack.STATE_INITIALIZED) {
					Log.e(TAG, "AudioTrack not initialized");
					return;
				}
				track.play();
				long trainMs = (long) pcm.length / 2 * 1000 / SAMPLE_RATE;
				while (running) {
					long began = System.currentTimeMillis();
					for (int off = 0; running && off < pcm.length; off += CHUNK_SAMPLES * 2) {
						int written = track.write(pcm, off, Math.min(CHUNK_SAMPLES * 2, pcm.length - off));
						if (written < 0) {
							Log.e(TAG, "AudioTrack write failed: " + written);
							return;
						}
					}
					// write only blocks while the track's buffer is full; wait out the rest of the
					// train and then the gap, so the loop keeps real time on any host.
					long rest = trainMs - (System.currentTimeMillis() - began) + GAP_MS;
					if (rest > 0) {
						Thread.sleep(rest);
					}
				}
			} catch (InterruptedException e) {
				// finish() was called.
			} catch (RuntimeException e) {
				Log.e(TAG, "playback failed", e);
			} finally {
				if (track != null) {
					try {
						if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
							track.stop();
						}
					} catch (IllegalStateException e) {
						// Never started.
					}
					track.release();
				}
			}
		}
	}
}
