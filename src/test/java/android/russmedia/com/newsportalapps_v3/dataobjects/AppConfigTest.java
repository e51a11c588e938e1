/*
 * AppConfig is built from the JSON fixture /core/app-config.json, read through
 * JsonParserListTest.json, with an ActivityPopup as context. The first test checks the values each
 * accessor gives back: cube and non-cube pages, the menus of each cube page, the bottom bar, logo,
 * GA id, the domain check, and the console, update and comment sections. The second test checks
 * that swap_entries moves the menus together with their titles.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.russmedia.com.newsportalapps_v3.activities.ActivityPopup;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.JsonParserListTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app config: cube pages, menus, bottom bar and the other sections the shell reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppConfigTest {

    @Test
    public void appConfigGivesPagesMenusAndBottomBar() throws Exception {
        // get() without setup() creates the activity but runs no lifecycle; it serves only as the
        // context.
        RMActivity activity = Robolectric.buildActivity(ActivityPopup.class).get();
        AppConfig config = new AppConfig(activity, JsonParserListTest.json("/core/app-config.json"));

        ArrayList<PagerItemConfig> cube = config.getCubePageConfig();
        assertEquals(2, cube.size());
        assertEquals("news", cube.get(0).getName());
        assertEquals("listview", cube.get(0).getType());
        assertEquals("#1e73be", cube.get(0).getConfig().getString("statusbarColor"));
        // "services/weather" resolves to index 1, the second of the two cube pages.
        assertEquals(1, config.findCubePage("services/weather"));
        assertEquals("einstellungen", config.getNonCubePageConfig().get(0).getName());

        MenuConfig menus = config.getMenuConfig();
        assertEquals("loginitem", menus.getCubeMenu(0).get(0).type);
        assertEquals("listview", menus.getCubeMenu(0).get(1).view_type);
        assertEquals("Start", menus.get_title(0));
        assertEquals("Wetter", menus.get_title(1));
        assertEquals("/at/volat/weather?township=%%KEYWORD%%", menus.getCubeMenu(1).get(0).search_result_url);
        assertEquals("Datenschutz", menus.getNonCubeMenu("einstellungen").get(0).title);
        // A cube index without a menu, 5 here with only two pages, gives an empty list rather than
        // an error.
        assertTrue(menus.getCubeMenu(5).isEmpty());

        assertEquals(Arrays.asList("home", "weather"), config.getBottomBarConfig().getIconConfigArray());
        assertEquals(Arrays.asList("Home", "Wetter"), config.getBottomBarConfig().getTextConfigArray());

        assertEquals("https://www.newsportal.example/img/logo.png", config.getAppLogoUrl());
        // Unlike the other getters, the GA id needs the activity passed in.
        assertEquals("UA-11111111-1", config.getTrackingGaId(activity));
        // The check is true for a URL on the configured domain and false for another host.
        assertTrue(config.urlIsWithinDomain("https://www.newsportal.example/a"));
        assertFalse(config.urlIsWithinDomain("https://www.other.example/a"));
        assertTrue(config.getConsoleConfig().isUserAllowed("Redaktion"));
        assertEquals(290, config.getUpdateScreenConfig().getApi_currentVersion());
        assertFalse(config.getCommentConfig().isEnabled());
    }

    @Test
    public void swappedMenusFollowTheirPages() throws Exception {
        RMActivity activity = Robolectric.buildActivity(ActivityPopup.class).get();
        MenuConfig menus = new AppConfig(activity, JsonParserListTest.json("/core/app-config.json")).getMenuConfig();
        // After swap_entries the first menu starts with the searchfield item and "Start" moves to
        // index 1, so each title stays with its entries.
        menus.swap_entries();
        assertEquals("searchfield", menus.getCubeMenu(0).get(0).type);
        assertEquals("Start", menus.get_title(1));
    }
}
