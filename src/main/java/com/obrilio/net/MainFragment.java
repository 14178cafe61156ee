package com.obrilio.net;

import android.app.Fragment;

/**
 * Main fragment of MainActivity; the screens themselves are the other fragments.
 */
public class MainFragment extends Fragment {
}
