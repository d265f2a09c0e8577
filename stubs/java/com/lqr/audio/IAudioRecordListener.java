/*
 * Stand-in for the LQR audio recorder (com.lqr.audio:library), which the registry doesn't serve:
 * what AudioRecordManager tells the screen while recording.
 */
package com.lqr.audio;

import android.net.Uri;

public interface IAudioRecordListener {
    /** A recording is about to start. */
    void initTipView();

    /** The recording reaches its longest length in this many seconds. */
    void setTimeoutTipView(int counter);

    /** Recording (again, after a move back from cancelling). */
    void setRecordingTipView();

    /** The recording was too short to keep. */
    void setAudioShortTipView();

    /** Letting go now cancels the recording. */
    void setCancelTipView();

    /** The recording is over. */
    void destroyTipView();

    void onStartRecord();

    /** The recording is kept: its file and its length in seconds. */
    void onFinish(Uri audioPath, int duration);

    void onAudioDBChanged(int db);
}
