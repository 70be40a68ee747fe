package org.belsaria.pashanhu.common.fragment;

import android.content.Context;
import android.net.Uri;

/**
 * Page base for screens hosted by an activity that listens to its pages (title changes and other
 * page interaction).
 */
public class BaseFragment extends org.belsaria.pashanhu.common.ui.fragment.BaseFragment {

    protected OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void setPageTitle(String title);

        void onFragmentInteraction(Uri uri);
    }
}
