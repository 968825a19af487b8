package ru.calrerel.audiolitera.ui;

import android.os.Bundle;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps one fragment stack per bottom tab, all shown in one container: only the top fragment of
 * the selected tab is attached, the others stay detached in the fragment manager until their tab
 * or position comes back. Built through {@link #newBuilder(Bundle, FragmentManager, int)}; the
 * stacks are written to the saved state by {@link #onSaveInstanceState(Bundle)} and read back from
 * it when built again.
 */
public class FragNavController {

    private static final String KEY_SELECTED_TAB = "fragnav_selected_tab";
    private static final String KEY_TAG_COUNT = "fragnav_tag_count";
    /**
     * Followed by the tab index, e.g. "fragnav_stack_2" for the third tab.
     */
    private static final String KEY_STACK = "fragnav_stack_";

    public enum TransactionType {
        PUSH, POP, RESET
    }

    /**
     * Told of every change of the shown fragment: a tab switch with the tab's index, or a push,
     * pop or reset within the tab.
     */
    public interface TransactionListener {
        void onTabTransaction(Fragment fragment, int index);

        void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    /**
     * Builder: the root fragment of each tab, in tab order, the transition options and the
     * listener.
     */
    public static class Builder {
        private final Bundle savedInstanceState;
        private final FragmentManager fragmentManager;
        private final int containerId;
        /**
         * With no root fragments there are no tabs, and every tab or stack call throws.
         */
        private List<Fragment> rootFragments = new ArrayList<>();
        private TransitionParams transitionParams;
        private TransactionListener listener;

        private Builder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
            this.savedInstanceState = savedInstanceState;
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        public Builder rootFragments(List<Fragment> rootFragments) {
            this.rootFragments = rootFragments;
            return this;
        }

        public Builder transitionParams(TransitionParams transitionParams) {
            this.transitionParams = transitionParams;
            return this;
        }

        public Builder transactionListener(TransactionListener listener) {
            this.listener = listener;
            return this;
        }

        public FragNavController build() {
            return new FragNavController(this);
        }
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final TransitionParams transitionParams;
    private final TransactionListener listener;
    private final List<Stack<Fragment>> stacks = new ArrayList<>();
    private int selectedTab;
    private int tagCount;
    // The fragment attached in the container now, or null before the first tab is shown.
    private Fragment current;

    public static Builder newBuilder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
        return new Builder(savedInstanceState, fragmentManager, containerId);
    }

    private FragNavController(Builder builder) {
        fragmentManager = builder.fragmentManager;
        containerId = builder.containerId;
        transitionParams = builder.transitionParams;
        listener = builder.listener;
        Bundle state = builder.savedInstanceState;
        // Only a state holding the selected tab counts as saved by this class. Any other bundle
        // starts every tab fresh.
        boolean restored = state != null && state.containsKey(KEY_SELECTED_TAB);
        if (restored) {
            selectedTab = state.getInt(KEY_SELECTED_TAB);
            // Restored so that new tags follow the ones already in use. After fragnav_0 to
            // fragnav_4, the next fragment gets fragnav_5.
            tagCount = state.getInt(KEY_TAG_COUNT);
        }
        for (int i = 0; i < builder.rootFragments.size(); i++) {
            Stack<Fragment> stack = new Stack<>();
            // The fragment manager has already brought back the fragments it held; a tab that
            // was never shown had none, so it starts again from the given root.
            ArrayList<String> tags = restored ? state.getStringArrayList(KEY_STACK + i) : null;
            if (tags != null) {
                for (String tag : tags) {
                    Fragment fragment = fragmentManager.findFragmentByTag(tag);
                    // Tags the fragment manager no longer holds are skipped.
                    if (fragment != null) {
                        stack.push(fragment);
                    }
                }
            }
            if (stack.isEmpty()) {
                stack.push(builder.rootFragments.get(i));
            }
            stacks.add(stack);
        }
        if (restored) {
            // The selected tab's top is taken as the attached fragment. Switching to it again adds
            // nothing, and switching away detaches it. The saved tab index must be below the
            // number of root fragments given.
            current = stacks.get(selectedTab).peek();
        }
    }

    /**
     * Shows the top fragment of the tab at this index; the tab's stack is kept as it was left.
     *
     * @throws IndexOutOfBoundsException when there is no such tab
     */
    public void switchTab(int index) {
        // The index is checked by stacks.get before any state changes.
        Fragment top = stacks.get(index).peek();
        selectedTab = index;
        // Reselecting the tab already shown commits nothing, but still tells the listener.
        if (top != current) {
            FragmentTransaction transaction = beginTransaction();
            show(transaction, top);
            commit(transaction);
        }
        if (listener != null) {
            listener.onTabTransaction(top, index);
        }
    }

    /**
     * Puts the fragment on top of the selected tab's stack and shows it.
     */
    public void pushFragment(Fragment fragment) {
        FragmentTransaction transaction = beginTransaction();
        // Pushed before show. The fragment shown until now is detached and stays in the stack
        // below the new one.
        getCurrentStack().push(fragment);
        show(transaction, fragment);
        commit(transaction);
        if (listener != null) {
            listener.onFragmentTransaction(fragment, TransactionType.PUSH);
        }
    }

    /**
     * Removes the top fragment of the selected tab and shows the one below; the root stays.
     */
    public void popFragment() {
        Stack<Fragment> stack = getCurrentStack();
        // The root is never popped. A stack holding only the root is left alone, and the listener
        // is not told.
        if (stack.size() <= 1) {
            return;
        }
        FragmentTransaction transaction = beginTransaction();
        Fragment removed = stack.pop();
        transaction.remove(removed);
        // The removed fragment was the one shown. Clearing current keeps show from also detaching
        // it in the same transaction.
        current = null;
        show(transaction, stack.peek());
        commit(transaction);
        if (listener != null) {
            listener.onFragmentTransaction(stack.peek(), TransactionType.POP);
        }
    }

    /**
     * Takes the selected tab back to its root fragment.
     */
    public void resetStack() {
        Stack<Fragment> stack = getCurrentStack();
        if (stack.size() <= 1) {
            return;
        }
        FragmentTransaction transaction = beginTransaction();
        while (stack.size() > 1) {
            // Everything above the root is removed in one transaction.
            transaction.remove(stack.pop());
        }
        current = null;
        show(transaction, stack.peek());
        commit(transaction);
        if (listener != null) {
            listener.onFragmentTransaction(stack.peek(), TransactionType.RESET);
        }
    }

    /**
     * The stack of the selected tab; its top is the fragment shown.
     */
    public Stack<Fragment> getCurrentStack() {
        return stacks.get(selectedTab);
    }

    /**
     * Writes the selected tab and the tags of each tab's fragments, so a controller built again
     * from this state finds the same fragments.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_SELECTED_TAB, selectedTab);
        outState.putInt(KEY_TAG_COUNT, tagCount);
        for (int i = 0; i < stacks.size(); i++) {
            ArrayList<String> tags = new ArrayList<>();
            for (Fragment fragment : stacks.get(i)) {
                // A root of a tab never shown has no tag. It is left out, so that tab starts again
                // from its given root when restored.
                if (fragment.getTag() != null) {
                    tags.add(fragment.getTag());
                }
            }
            outState.putStringArrayList(KEY_STACK + i, tags);
        }
    }

    private FragmentTransaction beginTransaction() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transitionParams != null) {
            // Custom animations are set only when at least one of the four is non-zero.
            if (transitionParams.enterAnim != 0 || transitionParams.exitAnim != 0
                    || transitionParams.popEnterAnim != 0 || transitionParams.popExitAnim != 0) {
                transaction.setCustomAnimations(transitionParams.enterAnim, transitionParams.exitAnim,
                        transitionParams.popEnterAnim, transitionParams.popExitAnim);
            }
            if (transitionParams.sharedElements != null) {
                for (Pair<View, String> element : transitionParams.sharedElements) {
                    transaction.addSharedElement(element.first, element.second);
                }
            }
            // Whenever params are given, their transition is applied, even when no animations are
            // set.
            transaction.setTransition(transitionParams.transition);
        }
        return transaction;
    }

    /**
     * Detaches the fragment shown now and attaches the given one, adding it under a new tag the
     * first time.
     */
    private void show(FragmentTransaction transaction, Fragment fragment) {
        if (current != null) {
            transaction.detach(current);
        }
        // A fragment shown before and detached is attached again. Only a fragment not yet added
        // gets a tag.
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            // Each tag is used once, since tagCount only grows. With tagCount 3 the tag is
            // "fragnav_3", and tagCount becomes 4.
            transaction.add(containerId, fragment, "fragnav_" + (tagCount++));
        }
        current = fragment;
    }

    private void commit(FragmentTransaction transaction) {
        transaction.commit();
        // The transaction runs now, so isDetached and getTag are up to date for the next show or
        // save.
        fragmentManager.executePendingTransactions();
    }
}
