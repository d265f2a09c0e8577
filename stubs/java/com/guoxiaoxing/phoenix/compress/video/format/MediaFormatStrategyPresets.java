/*
 * Stand-in for the Phoenix video compressor (com.github.guoxiaoxing:phoenix-compress-video), which
 * the registry doesn't serve: the ready-made output formats.
 */
package com.guoxiaoxing.phoenix.compress.video.format;

public class MediaFormatStrategyPresets {

    /** 720p output; the stand-in's compressor keeps the video as it is. */
    public static MediaFormatStrategy createAndroid720pStrategy() {
        return new MediaFormatStrategy() {
        };
    }
}
