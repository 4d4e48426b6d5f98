package com.telrotor.optp.app.Fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the menu fragments. When the hosting activity implements FragmentNavigation (as
 * ParentAcitivity does), onAttach keeps it in mFragmentNavigation so the fragment and its adapters
 * can push the next screen onto the current tab's stack. Under any other host it stays null.
 */
public class BaseFragment extends Fragment {

    protected FragmentNavigation mFragmentNavigation;

    public interface FragmentNavigation {
        void pushFragment(Fragment fragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentNavigation) {
            mFragmentNavigation = (FragmentNavigation) context;
        }
    }
}
