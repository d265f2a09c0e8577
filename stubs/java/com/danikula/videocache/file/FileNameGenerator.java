/*
 * Stand-in for AndroidVideoCache (com.danikula:videocache), which the registry doesn't serve: names
 * the cache file of a video address.
 */
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
