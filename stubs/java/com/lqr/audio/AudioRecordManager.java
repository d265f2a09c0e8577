/*
 * Stand-in for the LQR audio recorder (com.lqr.audio:library), which the registry doesn't serve: a
 * plain recorder that lets the app run. It records the microphone through MediaRecorder (AAC in
 * MPEG-4) into a new file in the save directory and reports to the listener: the tips while
 * recording, the sound level, a count-down in the last ten seconds, and at the end the file and
 * its length, "too short" (under a second) or nothing kept when cancelled. It stops by itself at
 * the longest length.
 */
package com.lqr.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class AudioRecordManager {
    private static final int TICK_MS = 200;
    private static final int SHORTEST_MS = 1000;
    private static final int COUNTDOWN_SECONDS = 10;

    private static AudioRecordManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int maxVoiceDuration = 60;
    private String audioSavePath;
    private IAudioRecordListener listener;
    private MediaRecorder recorder;
    private File audioFile;
    private long startTime;
    private boolean recording;
    private boolean cancelling;
    private int lastSecond;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            int amplitude = recorder.getMaxAmplitude();
            if (listener != null) {
                listener.onAudioDBChanged(amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0);
            }
            int second = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
            if (second >= maxVoiceDuration) {
                stopRecord();
                return;
            }
            if (second != lastSecond) {
                lastSecond = second;
                int left = maxVoiceDuration - second;
                if (left <= COUNTDOWN_SECONDS && !cancelling && listener != null) {
                    listener.setTimeoutTipView(left);
                }
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    private AudioRecordManager(Context context) {
        this.context = context;
    }

    public static synchronized AudioRecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioRecordManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The longest recording, in seconds. */
    public void setMaxVoiceDuration(int maxVoiceDuration) {
        this.maxVoiceDuration = maxVoiceDuration;
    }

    /** The directory the recordings go to. */
    public void setAudioSavePath(String audioSavePath) {
        this.audioSavePath = audioSavePath;
    }

    public void setAudioRecordListener(IAudioRecordListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        if (recording) {
            return;
        }
        cancelling = false;
        lastSecond = 0;
        if (listener != null) {
            listener.initTipView();
        }
        File dir = audioSavePath != null ? new File(audioSavePath) : context.getCacheDir();
        dir.mkdirs();
        audioFile = new File(dir, "voice_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            audioFile.delete();
            if (listener != null) {
                listener.destroyTipView();
            }
            return;
        }
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.onStartRecord();
            listener.setRecordingTipView();
        }
        handler.postDelayed(tick, TICK_MS);
    }

    /** The finger left the button: letting go now cancels. */
    public void willCancelRecord() {
        if (recording && !cancelling) {
            cancelling = true;
            if (listener != null) {
                listener.setCancelTipView();
            }
        }
    }

    /** The finger came back: letting go now keeps the recording. */
    public void continueRecord() {
        if (recording && cancelling) {
            cancelling = false;
            if (listener != null) {
                listener.setRecordingTipView();
            }
        }
    }

    /** Ends the recording: kept, too short, or dropped when cancelling. */
    public void stopRecord() {
        if (!recording) {
            return;
        }
        long duration = endRecorder();
        if (cancelling) {
            audioFile.delete();
        } else if (duration < SHORTEST_MS) {
            audioFile.delete();
            if (listener != null) {
                listener.setAudioShortTipView();
            }
        } else if (listener != null) {
            listener.onFinish(Uri.fromFile(audioFile), (int) (duration / 1000));
        }
        if (listener != null) {
            listener.destroyTipView();
        }
    }

    /** Lets the recorder go; a recording still running is dropped. */
    public void destroyRecord() {
        if (recording) {
            endRecorder();
            audioFile.delete();
            if (listener != null) {
                listener.destroyTipView();
            }
        }
        cancelling = false;
    }

    /** Stops and releases the recorder; the length recorded in ms (0 if nothing usable). */
    private long endRecorder() {
        handler.removeCallbacks(tick);
        recording = false;
        long duration = SystemClock.elapsedRealtime() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after starting leaves no audio.
            duration = 0;
        }
        recorder.release();
        recorder = null;
        return duration;
    }
}
