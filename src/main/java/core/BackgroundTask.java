package core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.ui.AppState;

/**
 * The alarm tone of AppState. Kind 3 runs on AppState.audioThread: it fills AppState.waveSamples
 * with one second of a 440 Hz sine at 8000 Hz and AppState.audioBuffer with it as 16-bit PCM, then
 * posts kind 4 to the main thread. Kind 4 plays the buffer in a loop on AppState.audioTrack if
 * the tone is still switched on and the thread that made it is still AppState.audioThread.
 */
public final class BackgroundTask implements Runnable {
    public static final int SAMPLE_RATE = 8000;
    public static final double TONE_HZ = 440.0;

    public final int kind;
    public Thread owner;

    public BackgroundTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                double[] samples = AppState.waveSamples;
                byte[] buffer = AppState.audioBuffer;
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = Math.sin(2 * Math.PI * i / (SAMPLE_RATE / TONE_HZ));
                }
                int index = 0;
                for (double sample : samples) {
                    short value = (short) (sample * Short.MAX_VALUE);
                    buffer[index++] = (byte) (value & 0x00ff);
                    buffer[index++] = (byte) ((value & 0xff00) >>> 8);
                }
                BackgroundTask play = new BackgroundTask(4);
                play.owner = Thread.currentThread();
                AppState.mainHandler.post(play);
                break;
            }
            default: {
                if (!AppState.playing || AppState.audioThread != this.owner || AppState.audioTrack != null) {
                    return;
                }
                byte[] buffer = AppState.audioBuffer;
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        buffer.length, AudioTrack.MODE_STATIC);
                track.write(buffer, 0, buffer.length);
                track.setLoopPoints(0, AppState.waveSamples.length, -1);
                track.play();
                AppState.audioTrack = track;
            }
        }
    }
}
