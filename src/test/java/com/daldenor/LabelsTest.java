/*
 * Checks the gallery's header labels and the localized texts against the app's resources. It
 * covers where Utility.getDateDifference switches from Recent to Last week, Last month and a month
 * name, the Russian labels with their plural forms, and how getGalleryHeaderDate treats a date
 * that parses and one that does not.
 */
package com.daldenor;

import android.content.res.Resources;

import com.daldenor.utility.ErrorListener;
import com.daldenor.utility.LanguageStrings;
import com.daldenor.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LabelsTest {
    private static final String PACKAGE = "com.daldenor";
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    private String header(Options options, int daysAgo) {
        // Counts back whole calendar days from now. getDateDifference trims both dates to midnight
        // and rounds, so neither the time of day nor a daylight-saving hour moves a date across a
        // boundary.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return Utility.getDateDifference(options, resources, PACKAGE, date);
    }

    private static String month(int daysAgo, Locale locale) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return new SimpleDateFormat("LLLL yyyy", locale).format(date.getTime());
    }

    @Test
    public void headerRuleAtItsEdges() {
        Options eng = Options.init().setLanguage(Options.CurrentLanguage.ENG);
        // Each boundary is tested on both sides: 0 is the only Recent day, 7 the last Last week
        // day, 30 the last Last month day, and 31 the first to get a month name.
        assertEquals("Recent", header(eng, 0));
        assertEquals("Last week", header(eng, 1));
        assertEquals("Last week", header(eng, 7));
        assertEquals("Last month", header(eng, 8));
        assertEquals("Last month", header(eng, 30));
        assertEquals(month(31, Locale.ENGLISH), header(eng, 31));
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianGivesEveryLabelAndDeviceLocaleDates() {
        Options rus = Options.init().setLanguage(Options.CurrentLanguage.RUS);
        assertEquals("Готово", LanguageStrings.getDoneButtonText(rus, 0, resources, PACKAGE));
        // The counts 1, 3 and 5 each select a different Russian plural ending.
        assertEquals("Готово: 1 снимок", LanguageStrings.getDoneButtonText(rus, 1, resources, PACKAGE));
        assertEquals("Готово: 3 снимка", LanguageStrings.getDoneButtonText(rus, 3, resources, PACKAGE));
        assertEquals("Готово: 5 снимков", LanguageStrings.getDoneButtonText(rus, 5, resources, PACKAGE));
        assertEquals("Галерея", LanguageStrings.getGalleryButtonText(rus, resources, PACKAGE));
        assertEquals("Нет изображений", LanguageStrings.getNoImagesText(rus, resources, PACKAGE));
        assertEquals("Отправка изображений…", LanguageStrings.getSendingImagesText(rus, resources, PACKAGE));
        assertEquals("Недавние", header(rus, 0));
        assertEquals("На прошлой неделе", header(rus, 3));
        assertEquals("В прошлом месяце", header(rus, 20));
        // Past thirty days, the expected month name is formatted in the ru locale the qualifiers
        // set.
        assertEquals(month(60, new Locale("ru")), header(rus, 60));
    }

    @Test
    public void photoHeaderDateIsParsedAndAnUnparsableOneReported() {
        Options eng = Options.init().setLanguage(Options.CurrentLanguage.ENG);
        ErrorListener errorListener = new ErrorListener();
        String[] reported = {null};
        errorListener.setListener(() -> reported[0] = errorListener.errorMessage());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        assertEquals("Recent", Utility.getGalleryHeaderDate(errorListener, today, eng, resources, PACKAGE));
        // A date that parses reports nothing.
        assertEquals(null, reported[0]);
        // A dotted day.month.year string fails the yyyy-MM-dd pattern at its first separator. It
        // gives an empty header and is reported with the string in the message.
        assertEquals("", Utility.getGalleryHeaderDate(errorListener, "17.12.2026", eng, resources, PACKAGE));
        assertTrue(reported[0].contains("17.12.2026"));
    }
}
