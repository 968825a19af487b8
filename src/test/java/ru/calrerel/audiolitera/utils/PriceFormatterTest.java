/*
 * Checks the PriceFormatter helpers under Robolectric, which supplies the Android Context and
 * string resources that the plural test needs. Each test pins exact output strings for one helper:
 * durations, Russian plural forms, prices and price differences computed from Sku micros,
 * semicolon lists, and byte sizes.
 */
package ru.calrerel.audiolitera.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solovyev.android.checkout.Sku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PriceFormatterTest {

    /**
     * Builds a Sku in which only the price micros and currency vary; the third argument, "ref", is
     * what formatPrice is expected to return for a price that is not in roubles.
     */
    private static Sku sku(long micros, String currency) {
        return new Sku("inapp", "book", "ref", new Sku.Price(micros, currency), "t", "d", "", Sku.Price.EMPTY, "", "", "", 0);
    }

    @Test
    public void durationHoursDoNotWrap() {
        // 90061 s is 25 h (90000 s) plus 61 s, which is 1 min 1 s, so hours past 24 stay as hours
        // and do not roll into days.
        assertEquals("25:01:01", PriceFormatter.formatDuration(90061));
        assertEquals("00:00:59", PriceFormatter.formatDuration(59));
    }

    @Test
    public void pluralFormFollowsTheLastDigit() {
        Context context = RuntimeEnvironment.getApplication();
        // 21 ends in 1 and takes the singular, but 11 and 12 take the genitive plural, and so does
        // 111, because it ends in 11.
        assertEquals("21 книга", PriceFormatter.formatGenresAmount(context, 21));
        assertEquals("3 книги", PriceFormatter.formatGenresAmount(context, 3));
        assertEquals("11 книг", PriceFormatter.formatGenresAmount(context, 11));
        assertEquals("12 книг", PriceFormatter.formatGenresAmount(context, 12));
        assertEquals("111 книг", PriceFormatter.formatGenresAmount(context, 111));
        assertEquals("5 книг", PriceFormatter.formatGenresAmount(context, 5));
    }

    @Test
    public void roublePricesAreFormattedFromMicros() {
        // 150000000 micros divided by 1,000,000 gives 150 roubles.
        assertEquals("150 \u20bd", PriceFormatter.formatPrice(sku(150000000, "RUB")));
        assertEquals("ref", PriceFormatter.formatPrice(sku(2990000, "USD")));
        assertEquals("?", PriceFormatter.formatPrice(null));
        // 100 × 3 − 50 = 250 roubles; the USD case works out to 2 × 3 − 1 = 5 and is shown as the
        // currency code followed by the amount.
        assertEquals("250 \u20bd", PriceFormatter.formatDifference(sku(100000000, "RUB"), 3, sku(50000000, "RUB")));
        assertEquals("USD5", PriceFormatter.formatDifference(sku(2000000, "USD"), 3, sku(1000000, "USD")));
    }

    @Test
    public void listsAreSplitOnSemicolonsAndTrimmed() {
        // Entries that are empty or only whitespace, including a no-break space, are dropped, and
        // the trailing semicolon adds no item.
        assertArrayEquals(new String[]{"a", "b"}, PriceFormatter.splitList("a; \u00a0;b;"));
    }

    @Test
    public void sizesUseTheLargestWholeUnit() {
        // 1536 KiB is 1.5 MiB but shows as 1 MB, so the value is cut down, not rounded; 1000 bytes
        // is below 1024, which gives 0 KB.
        assertEquals("1 MB", PriceFormatter.formatSize(1536 * 1024));
        assertEquals("0 KB", PriceFormatter.formatSize(1000));
        assertEquals("2 GB", PriceFormatter.formatSize(2L * 1024 * 1024 * 1024));
    }
}
