/*
 * Extends FileProvider with no changes, so it inherits all of its file sharing behavior.
 */
package net.prinelin.www.provider;

import androidx.core.content.FileProvider;

public class MyPhotoProvider extends FileProvider {
}
