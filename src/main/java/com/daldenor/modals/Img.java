/*
 * Holds one gallery entry as a serializable value: either a dated image with its content URI, file
 * path and pixel size, or a date header row, which LoadImagesTask builds with empty strings and
 * zero size. Only the header date is fixed after construction.
 */
package com.daldenor.modals;

import java.io.Serializable;

public class Img implements Serializable {
    private final String headerDate;
    private String contentUrl;
    private String absolutePath;
    private Boolean isSelected;
    private int position;
    private float width;
    private float height;

    public Boolean isResizeNeeded(int maxMegapixels) {
        // The area is computed as a float in megapixels. A 4000×3000 image is 12 MP, so a limit of
        // 12 gives true and a limit of 13 gives false.
        return maxMegapixels <= (this.width * this.height / 1000000);
    }

    public void setPosition(int position) {
        this.position = position;
    }
    public void setSelected(Boolean selected) {
        isSelected = selected;
    }
    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }
    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Img(String headerDate, String contentUrl, String absolutePath, int width, int height) {
        this.headerDate = headerDate;
        this.contentUrl = contentUrl;
        this.absolutePath = absolutePath;
        this.width = width;
        this.height = height;
        this.isSelected = false;
    }

    public String getHeaderDate() {
        return headerDate;
    }
    public String getContentUrl() {
        return contentUrl;
    }
    public String getAbsolutePath() {
        return absolutePath;
    }
    public Boolean getSelected() {
        return isSelected;
    }
    public int getPosition() {
        return position;
    }
}
