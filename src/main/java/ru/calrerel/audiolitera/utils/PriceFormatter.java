/*
 * Static helpers for formatting durations, counts, prices and byte sizes, for converting between
 * dp and px, for reading asset text, hiding the keyboard, fading views, checking connectivity and
 * email syntax, and for splitting lists. Every String.format call passes getLocale(), so numbers
 * follow Russian locale rules. The class keeps no state; only getLocale and trimSpaces are reused
 * inside it.
 */
package ru.calrerel.audiolitera.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.solovyev.android.checkout.Sku;

import ru.calrerel.audiolitera.R;

public class PriceFormatter {

    public static float pxToDp(Context context, float px) {
        // Divides by the density relative to the 160 dpi baseline: at 480 dpi the divisor is 3, so
        // 30 px gives 10 dp.
        return (px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * duration is in seconds, and hours are not wrapped: 3725 gives 01:02:05 and 90000 gives
     * 25:00:00.
     */
    public static String formatDuration(long duration) {
        long seconds = duration % 60;
        long minutes = (duration / 60) % 60;
        long hours = (duration / 3600);
        return String.format(getLocale(), "%1$02d:%2$02d:%3$02d", hours, minutes, seconds);
    }

    /**
     * Picks a form from the last digit: 2 to 4 use books2, 1 uses books3, everything else and the
     * teens 11 to 14 (also 111, 212 ...) books1. Examples: 21 gives books3, 3 gives books2, 11, 12
     * or 5 gives books1.
     */
    public static String formatGenresAmount(Context context, int amount) {
        String text;
        int rest = amount % 10;
        // amount % 100 / 10 is the tens digit, so 112 gives 1 and is sent to the last branch,
        // while 22 gives 2 and takes the books2 form.
        if (rest < 5 && rest > 1 && amount % 100 / 10 != 1)
            text = context.getString(R.string.genres_amount_books2);
        else if (rest == 1 && amount % 100 != 11)
            text = context.getString(R.string.genres_amount_books3);
        else
            text = context.getString(R.string.genres_amount_books1);
        // The chosen string resource is used as the format pattern, with amount as its only
        // argument.
        return String.format(getLocale(), text, amount);
    }

    /**
     * Same last-digit rule with caller-supplied ids: oneResId for 1, fewResId for 2 to 4, manyResId
     * otherwise and for the teens.
     */
    public static String formatCount(Context context, int manyResId, int fewResId, int oneResId, int amount) {
        // For example amount 23 has last digit 3 and tens digit 2, so fewResId is used, while 13
        // falls through to manyResId.
        String text;
        int rest = amount % 10;
        if (rest < 5 && rest > 1 && amount % 100 / 10 != 1)
            text = context.getString(fewResId);
        else if (rest == 1 && amount % 100 != 11)
            text = context.getString(oneResId);
        else
            text = context.getString(manyResId);
        return String.format(getLocale(), text, amount);
    }

    public static String readAssetText(String path, Context context) {
        StringBuilder file = new StringBuilder();
        try {
            // Line breaks are dropped because readLine strips them and lines are appended with no
            // separator; any IOException returns null.
            InputStream asset = context.getAssets().open(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(asset, "UTF-8"));
            String next;
            while ((next = reader.readLine()) != null) {
                file.append(next);
            }
            reader.close();
        } catch (IOException e) {
            return null;
        }
        return file.toString();
    }

    public static String formatPrice(Sku price) {
        // Returns "?" for a missing Sku; currencies other than RUB keep the store's ready-made
        // price string.
        if (price == null)
            return "?";

        String p = price.price;
        // price.detailedPrice.amount is split by 1,000,000, and the remainder is printed as a raw number: 150500000
        // gives "150.500000 ₽".
        if (price.detailedPrice.currency.equals("RUB")) {
            // amounts are stored in micros
            long rubles = price.detailedPrice.amount / 1000000;
            long cents = price.detailedPrice.amount % 1000000;
            // A whole amount prints with no fraction: 150000000 micros gives "150 ₽".
            if (cents == 0)
                p = String.format(getLocale(), "%d \u20bd", rubles);
            else
                p = String.format(getLocale(), "%1$d.%2$d \u20bd", rubles, cents);
        }
        return p;
    }

    /**
     * Computes what is still owed: the unit price times bookPrice minus the account balance, all
     * in micros. Example: 1000000 times 5 minus 2000000 gives 3000000, printed as "3 ₽".
     */
    public static String formatDifference(Sku price, int bookPrice, Sku account) {
        // Other currencies get the code string price.detailedPrice.currency placed directly before the number.
        long micros = price.detailedPrice.amount * bookPrice - account.detailedPrice.amount;
        long rubles = micros / 1000000;
        long cents = micros % 1000000;
        String p = price.detailedPrice.currency;
        if (p.equals("RUB")) {
            if (cents == 0)
                p = String.format(getLocale(), "%d \u20bd", rubles);
            else
                p = String.format(getLocale(), "%1$d.%2$d \u20bd", rubles, cents);
        } else {
            if (cents == 0)
                p = String.format(getLocale(), p + "%d", rubles);
            else
                p = String.format(getLocale(), p + "%1$d.%2$d", rubles, cents);
        }
        return p;
    }

    public static Locale getLocale() {
        // A new Locale is built on every call.
        return new Locale("ru");
    }

    public static void hideKeyboard(Activity context) {
        // Does nothing when no view has focus, since the window token comes from the focused view.
        if (context.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void fadeOut(final View view, int time) {
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(time);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden only when the fade finishes, so it stays laid out while it
                // fades.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.setAnimation(alpha);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Also true while a connection is still being set up, not only once it is established.
        return ni != null && ni.isConnectedOrConnecting();
    }

    public static final boolean isValidEmail(CharSequence target) {
        // null is rejected here before the platform email pattern is applied to the whole
        // sequence.
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static String[] splitList(String list) {
        List<String> out = new ArrayList<String>();

        // Splits on semicolons, trims each piece and drops empty ones: " a ; ;b " gives ["a",
        // "b"].
        String[] parts = list.split(";");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = trimSpaces(parts[i]);
            if (!parts[i].isEmpty())
                out.add(parts[i]);
        }

        return out.toArray(new String[0]);
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Truncates rather than rounds: at density 1.5, 10.5 dp gives 15 px and 10.3 dp gives 15
        // as well.
        return (int) (dp * scale);
    }

    public static int resolveDialogTheme(Context context, int resid) {
        // Values at or above 0x01000000 are returned as theme ids; smaller ones, such as 0, are
        // replaced by the alertDialogTheme attribute resolved from the context's theme.
        if (resid >= 0x01000000)
            return resid;
        else {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.alertDialogTheme, outValue, true);
            return outValue.resourceId;
        }
    }

    public static String formatSize(long size) {
        final long giga = 1024 * 1024 * 1024;
        final long mega = 1024 * 1024;
        final long kilo = 1024;
        // Sizes are binary and truncated: 5000000 bytes is below one GB and above one MB, so it
        // gives "4 MB"; anything under 1024 bytes gives "0 KB".
        long amount = size / giga;
        if (amount >= 1) {
            return String.format(getLocale(), "%d GB", amount);
        } else if (size < mega) {
            amount = size / kilo;
            return String.format(getLocale(), "%d KB", amount);
        } else {
            amount = size / mega;
            return String.format(getLocale(), "%d MB", amount);
        }
    }

    public static String trimSpaces(String input) {
        // Strips leading and trailing whitespace including Unicode space separators such as the
        // no-break space, which String.trim leaves in place.
        return input.replaceAll("^[\\p{Zs}\\s]+", "").replaceAll("[\\p{Zs}\\s]+$", "");
    }

    public static void fadeIn(View view, int time) {
        // The view is made visible first so the fade from transparent to opaque can be seen.
        view.setVisibility(View.VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(time);
        view.setAnimation(alpha);
    }
}
