/*
 * Opens the settings screen from the main menu and checks that picking a theme and then a tab
 * colour stores the chosen colour strings in MainActivity.SP and repaints the settings toolbar
 * plus the main screen's toolbar, tabs, status bar and tab titles. It then recreates the settings
 * activity and checks that its home button finishes it. pick taps a row, idles the looper, chooses
 * a dialog entry and idles again, because each step's result only appears after the main looper
 * has run.
 */
package cl.dorravio.paradero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Colour resources are read as strings, the form in which they are compared with the stored
     * preferences.
     */
    private static String color(int id) {
        return MainActivity._this.getResources().getString(id);
    }

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Taps the settings row at position and the list entry at index in its dialog. */
    private static void pick(ListView rows, int position, int index) {
        rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
        // Lets the row's dialog appear before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedThemeAndColourAreStoredAndRepaintBothScreens() {
        MainActivity main = App.start();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyPreferencesActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MyPreferencesActivity> controller = Robolectric.buildActivity(MyPreferencesActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MyPreferencesActivity settings = controller.get();

        ListView rows = settings.findViewById(android.R.id.list);
        assertEquals("Tema Índigo", ((TextView) rows.getChildAt(0).findViewById(android.R.id.title)).getText().toString());
        // Only the second row shows its colorSelected view.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.colorSelected).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.colorSelected).getVisibility());

        // Entry 2 of the first row's dialog is the theme whose Yellow_* colours are checked below.
        pick(rows, 0, 2);
        assertEquals(color(R.color.Yellow_primary), MainActivity.SP.getString("primary", null));
        assertEquals(color(R.color.Yellow_primaryDark), MainActivity.SP.getString("primaryDark", null));
        assertEquals(color(R.color.Yellow_accent), MainActivity.SP.getString("accent", null));
        assertEquals(color(R.color.Yellow_tabsColor), MainActivity.SP.getString("tabsColor", null));
        assertEquals(color(R.color.Yellow_tabsScrollColor), MainActivity.SP.getString("tabsScrollColor", null));
        int yellow = main.getResources().getColor(R.color.Yellow_primary);
        assertEquals(yellow, background(MyPreferencesActivity.toolbar));
        assertEquals(yellow, background(MainActivity.toolbar));
        assertEquals(yellow, background(MainActivity.tabs));
        assertEquals(main.getResources().getColor(R.color.Yellow_primaryDark), main.getWindow().getStatusBarColor());
        ViewGroup tabs = (ViewGroup) MainActivity.tabs.getChildAt(0);
        assertEquals(MainActivity.adapter.getCount(), tabs.getChildCount());
        // The tab count still equals the adapter's, so the tabs were neither dropped nor
        // duplicated; tab 0 is the current page, so its title carries the theme's tabsColor.
        assertEquals(main.getResources().getColor(R.color.Yellow_tabsColor), ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        // Entry 1 of the second row changes primary and tabsColor but keeps primaryDark from the
        // theme picked before.
        pick(rows, 1, 1);
        assertEquals(color(R.color.LightBlue_primary), MainActivity.SP.getString("primary", null));
        assertEquals(color(R.color.White), MainActivity.SP.getString("tabsColor", null));
        assertEquals(color(R.color.Yellow_primaryDark), MainActivity.SP.getString("primaryDark", null));
        assertEquals(main.getResources().getColor(R.color.LightBlue_primary), background(MainActivity.toolbar));

        // Recreation rebuilds the activity as after a configuration change.
        settings = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // One child after recreation, so the preference content is not added twice.
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.preferences)).getChildCount());

        // The home button finishes the settings activity.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}
