// Stand-in for chauthai SwipeRevealLayout's ViewBinderHelper (the library is not served here).
// Rows of a list are recycled, so the helper remembers the open or closed state of each row by the
// id it was bound with, puts that state back on the layout at bind time, and saves the states into
// a Bundle and restores them from it.
package com.chauthai.swipereveallayout;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ViewBinderHelper {

    private static final String BUNDLE_OPENED_IDS = "ViewBinderHelper_opened_ids";

    private final Set<String> openedIds = new HashSet<>();

    /**
     * Binds a row layout to the id of the data it shows: the layout takes the id's last state, and
     * later swipes are recorded under that id.
     */
    public void bind(SwipeRevealLayout layout, final String id) {
        layout.setDragStateListener(null);
        if (openedIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setDragStateListener(new SwipeRevealLayout.DragStateListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout layout, boolean opened) {
                if (opened) {
                    openedIds.add(id);
                } else {
                    openedIds.remove(id);
                }
            }
        });
    }

    public void saveStates(Bundle outState) {
        if (outState != null) {
            outState.putStringArrayList(BUNDLE_OPENED_IDS, new ArrayList<>(openedIds));
        }
    }

    public void restoreStates(Bundle inState) {
        if (inState != null && inState.containsKey(BUNDLE_OPENED_IDS)) {
            openedIds.clear();
            openedIds.addAll(inState.getStringArrayList(BUNDLE_OPENED_IDS));
        }
    }
}
