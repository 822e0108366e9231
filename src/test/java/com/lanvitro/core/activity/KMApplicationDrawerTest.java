/*
 * Tests KMApplicationDrawer through TabsScreen, which in onCreate shows the tab layout, attaches a
 * tab pages adapter, inflates a menu into the navigation view, registers itself for selections and
 * adds a footer. The first test checks the three default tabs, that the chosen tab survives a
 * recreate, that a dynamic adapter with two icon tabs replaces the tabs, and the app bar height
 * setter. The second test checks appending a menu item, the footer text and that a selection
 * reaches the screen.
 */
package com.lanvitro.core.activity;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.TextView;

import com.dratalor.bexdi.AppDriver;
import com.lanvitro.core.fragment.KMTabPagesAdapter;
import com.lanvitro.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KMApplicationDrawerTest {

    /** A drawer screen with tabs, a navigation menu and a footer. */
    public static class TabsScreen extends KMApplicationDrawer implements KMApplicationDrawer.INavigationItemSelected {
        /**
         * Last item id given to the Integer callback; null until an item is chosen, and read by
         * the navigation test.
         */
        Integer selected;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            viewTabLayout();
            addPagerAdapterTabLayout(new KMTabPagesAdapter(getSupportFragmentManager(), this));
            onCreateNaigationViewMenu(R.menu.menu_estanteria);
            // Registering the screen sends selections to both onNavItemSelected overloads; only
            // the Integer one records anything.
            setIntefaceNavigationItemSelected(this);
            TextView footer = new TextView(this);
            footer.setText("Versión 1.0");
            addNavigationFooterView(footer);
        }

        @Override
        public void onNavItemSelected(Integer aItemId) {
            selected = aItemId;
        }

        @Override
        public void onNavItemSelected(MenuItem aMenuItem) {
        }
    }

    @Test
    public void showsTabPagesAndKeepsTheTabAcrossARecreation() throws Exception {
        ActivityController<TabsScreen> controller = Robolectric.buildActivity(TabsScreen.class).setup();
        TabLayout tabs = (TabLayout) controller.get().findViewById(R.id.tabLayout);
        // The default adapter yields three tabs, the first showing "Página 1".
        assertEquals(3, tabs.getTabCount());
        AppDriver.waitForText(controller.get(), "Página 1");
        ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        AppDriver.idle();

        // recreate() builds a new activity, so the tab layout is looked up again; the selected
        // position 2 must carry over.
        controller.recreate();
        AppDriver.idle();
        assertEquals(2, ((TabLayout) controller.get().findViewById(R.id.tabLayout)).getSelectedTabPosition());

        // A dynamic-mode adapter with two icon tabs replaces the tab set, so the count drops from
        // 3 to 2.
        KMTabPagesAdapter icons = new KMTabPagesAdapter(controller.get().getSupportFragmentManager(), controller.get());
        icons.setTabPagesMode(KMTabPagesAdapter.TabMode.DINAMYC);
        icons.addIconTab(R.drawable.ic_action_action_search);
        icons.addIconTab(R.drawable.ic_action_voice_search);
        controller.get().addPagerAdapterTabLayout(icons);
        assertEquals(2, ((TabLayout) controller.get().findViewById(R.id.tabLayout)).getTabCount());

        // The height given to setAppBarLayoutHeight must end up in the app bar's layout params.
        controller.get().setAppBarLayoutHeight(120);
        assertEquals(120, controller.get().findViewById(R.id.appbarlayut).getLayoutParams().height);
    }

    @Test
    public void theNavigationMenuReportsItsItemsAndShowsTheFooter() {
        TabsScreen screen = Robolectric.buildActivity(TabsScreen.class).setup().get();
        NavigationView navigation = (NavigationView) screen.findViewById(R.id.navigation);
        // The inflated menu has 2 items; adding its first item again gives 3, so
        // addMenuNavigationView appends even a repeated item.
        assertEquals(2, navigation.getMenu().size());
        screen.addMenuNavigationView(navigation.getMenu().getItem(0));
        assertEquals(3, navigation.getMenu().size());
        assertTrue(AppDriver.shows(screen.findViewById(R.id.nav_footer), "Versión 1.0"));

        // The item id comes from the app's R class; performing it must reach the Integer callback
        // with that id.
        navigation.getMenu().performIdentifierAction(com.dratalor.bexdi.R.id.action_delete, 0);
        assertEquals(Integer.valueOf(com.dratalor.bexdi.R.id.action_delete), screen.selected);
    }
}
