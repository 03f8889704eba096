package com.white.sails.addonsinstallerpro;

import static com.white.sails.addonsinstallerpro.TestSupport.FULL_LIST;
import static com.white.sails.addonsinstallerpro.TestSupport.addon;
import static com.white.sails.addonsinstallerpro.TestSupport.serveList;
import static com.white.sails.addonsinstallerpro.TestSupport.texts;
import static com.white.sails.addonsinstallerpro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.white.sails.addonsinstallerpro.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void serveTheList() {
        serveList(FULL_LIST,
                addon("1", "Redstone Tools", "Machines for builders", "plug", "x"),
                addon("2", "Dragon Mounts", "Ride tamed dragons", "plug", "x"),
                addon("3", "Furniture", "Chairs and lamps", "plug", "x"));
    }

    @Test
    public void startsWithThreeTabsAndTheServedRows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs_main);
        assertEquals(3, tabs.getTabCount());
        assertEquals("All addons", tabs.getTabAt(0).getText().toString());
        assertEquals("Installed", tabs.getTabAt(1).getText().toString());
        assertEquals("Random", tabs.getTabAt(2).getText().toString());

        RecyclerView list = activity.findViewById(R.id.recyler_full_list);
        waitFor("the rows", () -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Redstone Tools", "Dragon Mounts", "Furniture"), texts(list, R.id.recycler_name));
    }
}
