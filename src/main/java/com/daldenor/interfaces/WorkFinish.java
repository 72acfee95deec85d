/*
 * Declares a single callback signalling finished work with a Boolean flag.
 */
package com.daldenor.interfaces;

public interface WorkFinish {
    void onWorkFinish(Boolean check);
}
