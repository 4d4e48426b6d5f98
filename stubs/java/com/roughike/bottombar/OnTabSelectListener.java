// Stand-in for BottomBar (com.roughike), which no registry here serves: written from the app's
// calls alone. Told when a tab other than the selected one becomes selected.
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnTabSelectListener {
    void onTabSelected(@IdRes int tabId);
}
