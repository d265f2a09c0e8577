package net.prinelin.www.generator;

import android.text.TextUtils;

import com.danikula.videocache.ProxyCacheUtils;
import com.danikula.videocache.file.FileNameGenerator;

public class MyFileNameGenerator implements FileNameGenerator {

    private static final int MAX_EXTENSION_LENGTH = 4;

    public MyFileNameGenerator() {
    }

    public String generate(String url) {
        String extension = this.getExtension(url);

        // Long URLs keep the last 18 characters before the final dot plus the extension,
        // with path separators replaced so the name stays a single file name
        int lastDotIndex = url.lastIndexOf('.');
        if(url.length()>18 && lastDotIndex>18)
            return url.substring(lastDotIndex-18).replace('/', '_').replace('\\', '_');

        // Short URLs, or ones whose last dot falls within the first 18 characters, are named by
        // MD5 plus any extension.
        String name = ProxyCacheUtils.computeMD5(url);
        return !TextUtils.isEmpty(extension)?name + "." + extension:name;
    }

    private String getExtension(String url) {
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        // Keeps text after the last dot only if it follows the last slash and has at most four
        // characters, e.g. "v/a.mp4" gives "mp4".
        return dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length()?url.substring(dotIndex + 1, url.length()):"";
    }
}
