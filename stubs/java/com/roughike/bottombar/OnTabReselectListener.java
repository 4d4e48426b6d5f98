// Stand-in for BottomBar (com.roughike), which no registry here serves: written from the app's
// calls alone. Told when the already selected tab is tapped again.
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnTabReselectListener {
    void onTabReSelected(@IdRes int tabId);
}
