/*
 * Tests FragNavController on a small host activity that builds the controller in a single
 * container with four root fragments and a fade transition. A listener on that controller writes
 * every callback into a string log. The tests push, pop, reset and switch tabs through
 * activity.nav, then compare three things: the fragment in the container, the current tab's stack
 * and the log. The last test recreates the activity, so that the bundle filled in
 * onSaveInstanceState returns to newBuilder and the controller has to restore its tabs from it.
 */
package ru.calrerel.audiolitera.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragNavControllerTest {

    /** Builds the controller in one container the way MainActivity does, and logs its callbacks. */
    public static class HostActivity extends FragmentActivity {
        /**
         * Id of the only content view; every fragment the controller shows goes into it, and
         * shown() looks it up there.
         */
        static final int CONTAINER = 0x7f0fff01;
        /**
         * Each activity instance makes new roots, so after recreation these are different objects
         * from any root the saved state brings back.
         */
        final List<Fragment> roots = Arrays.asList(new Fragment(), new Fragment(), new Fragment(), new Fragment());
        /**
         * Tab switches are logged as "tab N", other transactions by their TransactionType name,
         * such as "PUSH", "POP" or "RESET".
         */
        final List<String> events = new ArrayList<>();
        FragNavController nav;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
            // Passing savedInstanceState through is what lets a recreated activity's controller
            // restore each tab's stack.
            FragNavController.Builder builder = FragNavController.newBuilder(savedInstanceState, getSupportFragmentManager(), CONTAINER);
            builder.rootFragments(roots);
            builder.transitionParams(TransitionParams.builder().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).build());
            builder.transactionListener(new FragNavController.TransactionListener() {
                @Override
                public void onTabTransaction(Fragment fragment, int index) {
                    events.add("tab " + index);
                }

                @Override
                public void onFragmentTransaction(Fragment fragment, FragNavController.TransactionType transactionType) {
                    events.add(transactionType.name());
                }
            });
            nav = builder.build();
            // Only a first creation selects tab 0; on recreation the current tab is left to the
            // restored state, and no extra "tab 0" is logged.
            if (savedInstanceState == null) {
                nav.switchTab(0);
            }
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            // The controller adds its state to the same bundle after the activity's own, and
            // recreate() hands that bundle back to onCreate.
            super.onSaveInstanceState(outState);
            nav.onSaveInstanceState(outState);
        }

        /**
         * The fragment the fragment manager currently holds in the container.
         */
        Fragment shown() {
            return getSupportFragmentManager().findFragmentById(CONTAINER);
        }
    }

    /**
     * setup() runs the activity up to resumed, so onCreate has already switched to tab 0 and
     * logged "tab 0" before any test starts.
     */
    private final ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
    private final HostActivity activity = controller.get();

    @Test
    public void switchingTabsKeepsEachTabsStack() {
        Fragment pushed = new Fragment();
        // Pushes above root 0 and logs "PUSH".
        activity.nav.pushFragment(pushed);

        activity.nav.switchTab(1);
        assertSame(activity.roots.get(1), activity.shown());
        assertEquals(1, activity.nav.getCurrentStack().size());
        // Leaving tab 0 detaches its top fragment instead of removing it, which lets it return
        // with its tab.
        assertTrue(pushed.isDetached());

        activity.nav.switchTab(0);
        // Back on tab 0 the stack reads from bottom to top: root 0, then pushed.
        assertEquals(Arrays.asList(activity.roots.get(0), pushed), new ArrayList<>(activity.nav.getCurrentStack()));
        assertSame(pushed, activity.shown());
        assertFalse(pushed.isDetached());
        // The first "tab 0" comes from onCreate; each later entry matches one call in this test.
        assertEquals(Arrays.asList("tab 0", "PUSH", "tab 1", "tab 0"), activity.events);
    }

    @Test
    public void popShowsTheFragmentBelowAndRemovesTheTop() {
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        activity.nav.pushFragment(first);
        activity.nav.pushFragment(second);

        // Takes second off and shows first.
        activity.nav.popFragment();

        assertSame(first, activity.nav.getCurrentStack().peek());
        assertSame(first, activity.shown());
        // A popped fragment is removed from the manager, not merely detached.
        assertFalse(second.isAdded());
        assertEquals("POP", activity.events.get(activity.events.size() - 1));

        // The first of these two pops removes first; the second finds only the root left.
        activity.nav.popFragment();
        activity.nav.popFragment();
        // The root stays: a second pop has nothing to take away.
        assertEquals(1, activity.nav.getCurrentStack().size());
        assertSame(activity.roots.get(0), activity.shown());
    }

    @Test
    public void clearingTheStackGoesBackToTheTabsRoot() {
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        activity.nav.pushFragment(first);
        activity.nav.pushFragment(second);

        // Clears both pushed fragments in one transaction.
        activity.nav.resetStack();

        assertEquals(1, activity.nav.getCurrentStack().size());
        assertSame(activity.roots.get(0), activity.shown());
        assertFalse(first.isAdded());
        assertFalse(second.isAdded());
        // The whole reset logs a single "RESET" as its last event.
        assertEquals("RESET", activity.events.get(activity.events.size() - 1));
    }

    @Test
    public void recreatedActivityFindsTheSameTabAndStack() {
        // Leaves tab 2 holding its root plus one pushed fragment, while tab 0 has been shown since
        // onCreate.
        activity.nav.switchTab(2);
        activity.nav.pushFragment(new Fragment());

        // recreate() saves the state, destroys the activity and builds a new HostActivity with new
        // roots; get() returns that new instance.
        HostActivity recreated = controller.recreate().get();

        // Tab 2 is still current and still holds two entries.
        assertEquals(2, recreated.nav.getCurrentStack().size());
        assertSame(recreated.nav.getCurrentStack().peek(), recreated.shown());
        // Tab 0's root comes back from the saved state; tab 1, never shown, starts from the new root.
        recreated.nav.switchTab(0);
        assertFalse(recreated.roots.contains(recreated.shown()));
        recreated.nav.switchTab(1);
        // Tab 1 was never shown, so it takes the new instance's root.
        assertSame(recreated.roots.get(1), recreated.shown());
    }
}
