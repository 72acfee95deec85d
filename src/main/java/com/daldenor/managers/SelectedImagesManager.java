/*
 * Holds the selected images in the order they were added, in a single list created with the
 * manager.
 */
package com.daldenor.managers;

import com.daldenor.modals.Img;

import java.util.ArrayList;

/**
 * Manages selectedImages' ArrayList
 */
public class SelectedImagesManager {
    private final ArrayList<Img> selectionList;

    public SelectedImagesManager() {
        selectionList = new ArrayList<>();
    }

    /**
     * Returns the live list, not a copy, so callers test and change the selection through it.
     */
    public ArrayList<Img> getSelectionList() {
        return selectionList;
    }

    public int getSelectionListSize() {
        return selectionList.size();
    }

    public void addImageToSelectionList(Img img) {
        selectionList.add(img);
    }

    public void removeFromSelectionList(Img img) {
        selectionList.remove(img);
    }
}
