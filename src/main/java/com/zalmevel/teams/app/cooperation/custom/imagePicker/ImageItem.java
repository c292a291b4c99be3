package com.zalmevel.teams.app.cooperation.custom.imagePicker;

import java.io.Serializable;

/**
 * A picked or photographed image.
 */
public class ImageItem implements Serializable {

    public String path;

    @Override
    public boolean equals(Object o) {
        // two items are the same image when their paths are
        if (o instanceof ImageItem) {
            ImageItem item = (ImageItem) o;
            return path == null ? item.path == null : path.equals(item.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
