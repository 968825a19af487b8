// Stand-in for an unidentified library's DialogFragment base (seen only as a shrunk name, so not
// served here). Subclasses answer the boolean hook; the base is a plain DialogFragment.
package com.a.a.a.a.a;

import androidx.fragment.app.DialogFragment;

public abstract class a_2 extends DialogFragment {

    public abstract boolean a(boolean haveToWait);
}
