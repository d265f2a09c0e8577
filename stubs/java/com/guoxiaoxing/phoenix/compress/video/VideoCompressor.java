/*
 * Stand-in for the Phoenix video compressor (com.github.guoxiaoxing:phoenix-compress-video), which
 * the registry doesn't serve. Transcoding can't be had here: the video is copied unchanged to the
 * output path on a worker thread, and progress, completion or failure reach the listener on the
 * main thread.
 */
package com.guoxiaoxing.phoenix.compress.video;

import android.os.Handler;
import android.os.Looper;

import com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompressor {

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static VideoCompressor with() {
        return new VideoCompressor();
    }

    /**
     * Starts the work and returns; throws at once if the input can't be read.
     */
    public void asyncTranscodeVideo(final String inPath, final String outPath, MediaFormatStrategy strategy,
                                    final Listener listener) throws IOException {
        final File in = new File(inPath);
        if (!in.canRead()) {
            throw new FileNotFoundException(inPath);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The strategy passed in is never read here: the output is a plain byte copy,
                    // whereas the library re-encodes the video to the format the strategy asks
                    // for.
                    copy(in, new File(outPath), listener);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeCompleted();
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeFailed(e);
                        }
                    });
                }
            }
        }).start();
    }

    private void copy(File in, File out, final Listener listener) throws IOException {
        long total = in.length();
        long done = 0;
        int lastPercent = -1;
        try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(out)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
                done += n;
                final double progress = total > 0 ? (double) done / total : 1.0;
                int percent = (int) (progress * 100);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTranscodeProgress(progress);
                        }
                    });
                }
            }
        }
    }
}
