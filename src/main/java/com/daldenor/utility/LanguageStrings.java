/*
 * Returns UI texts in the language chosen in Options by looking up resources by name at run time.
 * Every getter follows the same steps. It resolves the English name with getIdentifier and returns
 * that text for ENG. Otherwise it resolves the Russian name and returns that text for RUS. Any
 * other language gets an empty string. Names are resolved in the given package. getIdentifier
 * gives 0 for a missing name, and getString then throws Resources.NotFoundException.
 */
package com.daldenor.utility;

import android.content.res.Resources;

import com.daldenor.Options;

public class LanguageStrings {
    public static String getDoneButtonText(Options options, int imagesCount, Resources resources, String packageName) {
        Options.CurrentLanguage language = options.getLanguage();

        // Zero selected uses a plain string; any other count uses a plurals resource.
        String doneButtonStringZeroId = "done_button_text_zero_eng",
                doneButtonStringMoreId = "done_button_text_eng";

        // Both English ids are looked up first, one from the string type and one from the plurals
        // type, even though only one of them is used.
        int placeholderDoneButtonStringZeroId = resources.getIdentifier(doneButtonStringZeroId, "string", packageName);
        int placeholderDoneButtonStringMoreId = resources.getIdentifier(doneButtonStringMoreId, "plurals", packageName);

        if (language == Options.CurrentLanguage.ENG) {
            // The count is passed twice: once to pick the plural form and once as the format
            // argument, so 3 picks the form for 3 and fills in 3.
            return imagesCount == 0 ?
                    resources.getString(placeholderDoneButtonStringZeroId) :
                    resources.getQuantityString(placeholderDoneButtonStringMoreId, imagesCount, imagesCount);
        }

        // Reached for every language except ENG; the Russian names are resolved before the
        // language is checked.
        doneButtonStringZeroId = "done_button_text_zero_rus";
        doneButtonStringMoreId = "done_button_text_rus";

        placeholderDoneButtonStringZeroId = resources.getIdentifier(doneButtonStringZeroId, "string", packageName);
        placeholderDoneButtonStringMoreId = resources.getIdentifier(doneButtonStringMoreId, "plurals", packageName);

        if (language == Options.CurrentLanguage.RUS) {
            // Russian plural rules pick different forms from the same resource, for example for 2
            // and for 5.
            return imagesCount == 0 ?
                    resources.getString(placeholderDoneButtonStringZeroId) :
                    resources.getQuantityString(placeholderDoneButtonStringMoreId, imagesCount, imagesCount);
        }

        // Any language other than ENG or RUS gets an empty label.
        return "";
    }
    /**
     * Same two-step lookup as the done button, with one plain string per language.
     */
    public static String getGalleryButtonText(Options options, Resources resources, String packageName) {
        Options.CurrentLanguage language = options.getLanguage();

        String choosePhotoGalleryString = "choose_from_gallery_eng";
        int placeholderChooseFromGalleryString = resources.getIdentifier(choosePhotoGalleryString, "string", packageName);

        if (language == Options.CurrentLanguage.ENG) {
            return resources.getString(placeholderChooseFromGalleryString);
        }

        choosePhotoGalleryString = "choose_from_gallery_rus";
        placeholderChooseFromGalleryString = resources.getIdentifier(choosePhotoGalleryString, "string", packageName);

        if (language == Options.CurrentLanguage.RUS) {
            return resources.getString(placeholderChooseFromGalleryString);
        }

        return "";
    }
    /**
     * Each of the header getters below looks up its own pair of names, so adding a language means
     * adding a name and a branch to each of them.
     */
    public static String getLastMonthHeaderText(Options options, Resources resources, String packageName) {
        Options.CurrentLanguage language = options.getLanguage();

        String lastMonthHeaderString = "gallery_header_last_month_eng";
        int placeholderLastMonthHeaderString = resources.getIdentifier(lastMonthHeaderString, "string", packageName);

        if (language == Options.CurrentLanguage.ENG) {
            return resources.getString(placeholderLastMonthHeaderString);
        }

        lastMonthHeaderString = "gallery_header_last_month_rus";
        placeholderLastMonthHeaderString = resources.getIdentifier(lastMonthHeaderString, "string", packageName);

        if (language == Options.CurrentLanguage.RUS) {
            return resources.getString(placeholderLastMonthHeaderString);
        }

        return "";
    }
    public static String getLastWeekHeaderText(Options options, Resources resources, String packageName) {
        Options.CurrentLanguage language = options.getLanguage();

        String lastWeekHeaderString = "gallery_header_last_week_eng";
        int placeholderLastWeekHeaderString = resources.getIdentifier(lastWeekHeaderString, "string", packageName);

        if (language == Options.CurrentLanguage.ENG) {
            return resources.getString(placeholderLastWeekHeaderString);
        }

        lastWeekHeaderString = "gallery_header_last_week_rus";
        placeholderLastWeekHeaderString = resources.getIdentifier(lastWeekHeaderString, "string", packageName);

        if (language == Options.CurrentLanguage.RUS) {
            return resources.getString(placeholderLastWeekHeaderString);
        }

        return "";
    }
    /**
     * Resolves its text the same way. A missing resource for the chosen language throws instead of
     * falling back to the other language.
     */
    public static String getRecentHeaderText(Options options, Resources resources, String packageName) {
        Options.CurrentLanguage language = options.getLanguage();

        String recentHeaderString = "gallery_header_recent_eng";
        int placeholderRecentHeaderString = resources.getIdentifier(recentHeaderString, "string", packageName);

        if (language == Options.CurrentLanguage.ENG) {
            return resources.getString(placeholderRecentHeaderString);
        }

        recentHeaderString = "gallery_header_recent_rus";
        placeholderRecentHeaderString = resources.getIdentifier(recentHeaderString, "string", packageName);

        if (language == Options.CurrentLanguage.RUS) {
            return resources.getString(placeholderRecentHeaderString);
        }

        return "";
    }
    /**
     * Called by VisibilityManager.showHideNoImagesText when the gallery adapter list is empty.
     */
    public static String getNoImagesText(Options options, Resources resources, String packageName) {
        Options.CurrentLanguage language = options.getLanguage();

        String noImagesString = "no_images_eng";
        int placeholderNoImagesString = resources.getIdentifier(noImagesString, "string", packageName);

        if (language == Options.CurrentLanguage.ENG) {
            return resources.getString(placeholderNoImagesString);
        }

        noImagesString = "no_images_rus";
        placeholderNoImagesString = resources.getIdentifier(noImagesString, "string", packageName);

        if (language == Options.CurrentLanguage.RUS) {
            return resources.getString(placeholderNoImagesString);
        }

        return "";
    }
    /**
     * An unsupported language returns an empty string rather than the English text.
     */
    public static String getSendingImagesText(Options options, Resources resources, String packageName) {
        Options.CurrentLanguage language = options.getLanguage();

        String sendImagesString = "sending_images_eng";
        int placeholderSendImagesString = resources.getIdentifier(sendImagesString, "string", packageName);

        if (language == Options.CurrentLanguage.ENG) {
            return resources.getString(placeholderSendImagesString);
        }

        sendImagesString = "sending_images_rus";
        placeholderSendImagesString = resources.getIdentifier(sendImagesString, "string", packageName);

        if (language == Options.CurrentLanguage.RUS) {
            return resources.getString(placeholderSendImagesString);
        }

        return "";
    }
}
