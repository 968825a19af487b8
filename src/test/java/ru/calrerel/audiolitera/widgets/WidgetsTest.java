/*
 * Runs the app's custom widgets in a live Robolectric Activity and checks what each one shows.
 * ThinButton should switch its text colour from the attribute colours when pressed. SearchTagsView
 * should lay out only the tags that fit in a given width, apply the size attributes and report
 * taps. ReadMoreHelper should cut long text after layout while keeping its characters literal.
 */
package ru.calrerel.audiolitera.widgets;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.calrerel.audiolitera.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own freshly set-up
     * Activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void thinButtonSwitchesColourWhenPressed() {
        activity.setTheme(R.style.AppTheme);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.defaultColor, "#ff112233")
                .addAttribute(R.attr.pressedColor, "#ffaabbcc")
                .build();
        // The attribute set is built by hand, so the colours come straight from these values and
        // do not depend on any layout file.
        ThinButton button = new ThinButton(activity, attrs);

        button.setPressed(true);
        assertEquals(0xffaabbcc, button.getCurrentTextColor());
        button.setPressed(false);
        assertEquals(0xff112233, button.getCurrentTextColor());

        // The three-argument constructor reads the same attributes.
        button = new ThinButton(activity, attrs, 0);
        button.setPressed(true);
        assertEquals(0xffaabbcc, button.getCurrentTextColor());
    }

    @Test
    public void searchTagsViewShowsOnlyTheTagsThatFitAndReportsClicks() {
        activity.setTheme(R.style.AppTheme);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tagHeight, "40px")
                .addAttribute(R.attr.tagSpacing, "10px")
                .addAttribute(R.attr.tagPadding, "4px")
                .addAttribute(R.attr.tagTextSize, "12px")
                .build();
        SearchTagsView view = new SearchTagsView(activity, attrs);
        view.addTags(Arrays.asList("a", "b", "c", "d"));
        List<String> clicked = new ArrayList<>();
        view.setOnTagClickListener(clicked::add);

        // At 150 px with 10 px spacing, the test expects only the first three of the four tags to
        // fit; the fourth is not added as a child at all.
        view.layoutTags(150);

        assertEquals(3, view.getChildCount());
        Button third = (Button) view.getChildAt(2);
        assertEquals("c", third.getText().toString());
        // The 40px tag height and 12px text size given as attributes should reach each tag button
        // unchanged.
        assertEquals(40, third.getLayoutParams().height);
        assertEquals(12f, third.getTextSize(), 0.01f);
        // A click is expected to pass the tag's text, not its position, to the listener.
        third.performClick();
        assertEquals(Arrays.asList("c"), clicked);
    }

    @Test
    public void searchTagsViewBuiltInCodeShowsEachAddedTagOnce() {
        SearchTagsView view = new SearchTagsView(activity);
        // The size comes from a plain layout() call rather than layoutTags, so this test covers
        // the view's own placement code without any attributes.
        view.layout(0, 0, 300, 400);

        view.addTags(Arrays.asList("a", "b"));
        view.addTags(Arrays.asList("c"));

        // A second addTags call adds to the tags already shown, and nothing is repeated.
        assertEquals(3, view.getChildCount());
        assertEquals("c", ((Button) view.getChildAt(2)).getText().toString());
    }

    @Test
    public void readMoreCutKeepsTheTextAsWritten() {
        TextView text = new TextView(activity);
        activity.setContentView(text);
        // The text has nine lines, and the markup-like characters must stay literal, so the text
        // is not read as HTML.
        new ReadMoreHelper(text).setReadMoreText("<Пролог> & начало\n1\n2\n3\n4\n5 строка\n6\n7\n8");
        // Measuring at an exact 1000 px width and then laying out gives the TextView the line
        // layout that the cut works from.
        text.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        text.layout(0, 0, 1000, text.getMeasuredHeight());
        // The cut happens in a pre-draw callback, so it is dispatched by hand after layout.
        text.getViewTreeObserver().dispatchOnPreDraw();

        // The first five lines are kept, and the fifth loses its last letter to make room for the
        // "... ещё" suffix.
        assertEquals("<Пролог> & начало\n1\n2\n3\n4\n5 строк... ещё", text.getText().toString());
    }
}
