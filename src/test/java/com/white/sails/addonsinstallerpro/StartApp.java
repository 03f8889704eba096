package com.white.sails.addonsinstallerpro;

import static com.white.sails.addonsinstallerpro.TestSupport.texts;
import static com.white.sails.addonsinstallerpro.TestSupport.waitFor;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.white.sails.addonsinstallerpro.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app under Robolectric, its host here, against the server named by the
 * addons.host property, and prints what the first screen shows. Run by name (README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs_main);
        RecyclerView list = activity.findViewById(R.id.recyler_full_list);
        waitFor("the addon list from " + System.getProperty("addons.host"), () -> list.getChildCount() > 0);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        for (String name : texts(list, R.id.recycler_name)) {
            System.out.println("Addon: " + name);
        }
    }
}
