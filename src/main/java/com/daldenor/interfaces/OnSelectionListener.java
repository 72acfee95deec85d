/*
 * Declares a click callback carrying an Img, its view and a position.
 */
package com.daldenor.interfaces;

import android.view.View;

import com.daldenor.modals.Img;

public interface OnSelectionListener {
    void onClick(Img img, View v, int customPosition);
}
