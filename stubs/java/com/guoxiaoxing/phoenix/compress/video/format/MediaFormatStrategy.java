/*
 * Stand-in for the Phoenix video compressor (com.github.guoxiaoxing:phoenix-compress-video), which
 * the registry doesn't serve: the output format asked of a transcode.
 */
package com.guoxiaoxing.phoenix.compress.video.format;

public interface MediaFormatStrategy {
}
