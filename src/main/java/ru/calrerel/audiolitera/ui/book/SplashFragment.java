/*
 * Shows the static splash layout and nothing more; it is inflated with attachToRoot false because
 * the fragment manager adds the returned view to the container itself.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.calrerel.audiolitera.R;

public class SplashFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash, container, false);
    }
}
