/*
 * Sorts files so that every directory comes before every plain file, and entries of the same kind
 * are ordered by name, ignoring case.
 */
package com.zalmevel.teams.app.cooperation.filechoose.utils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {
    @Override
    public int compare(File lhs, File rhs) {
        if (lhs == rhs) {
            return 0;
        } else if (lhs.isDirectory() && rhs.isFile()) {
            return -1;
        } else if (lhs.isFile() && rhs.isDirectory()) {
            return 1;
        } else {
            // Also reached when either entry is neither a file nor a directory, as with a path
            // missing on disk.
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }
}
