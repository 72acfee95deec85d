/*
 * Declares a lookup from a list position to a section text.
 */
package com.daldenor.interfaces;

public interface SectionIndexer {
    String getSectionText(int position);
}
