package com.telrotor.optp.app;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotor.optp.app.Activity.ParentAcitivity;
import com.telrotor.optp.app.Fragments.HomeFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void openingTheAppShowsHomeWithItsDrawerEntries() {
        ParentAcitivity app = startApp();
        Fragment shown = app.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof HomeFragment);
        ListView drawer = app.findViewById(R.id.menuList);
        waitFor("drawer entries", () -> drawer.getAdapter() != null);
        assertTrue(drawer.getAdapter().getCount() > 4);
    }
}
