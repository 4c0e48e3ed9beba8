/*
 * Stand-in for the maker's com.ox.component BaseFragment (not served by any registry): the
 * support-library Fragment that the app's fragments extend. Subclasses use only Fragment's own
 * members, so it adds nothing of its own.
 */
package com.ox.component.app;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
