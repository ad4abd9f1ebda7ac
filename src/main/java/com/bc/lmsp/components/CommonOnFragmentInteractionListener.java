package com.bc.lmsp.components;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Holds the callback interface through which a fragment passes an
 * interaction on to its activity.
 */
public class CommonOnFragmentInteractionListener extends Fragment {
    public interface OnFragmentInteractionListener {
        /**
         * The Uri is the only data an interaction carries to the activity.
         */
        void onFragmentInteraction(Uri uri);
    }
}
