/*
 * Starts the app and checks the first screen: the toolbar's title and colour, one tab per adapter
 * page carrying its title, the search page selected, and that tapping the second tab switches the
 * pager to it.
 */
package cl.dorravio.paradero;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsToolbarTabsAndSearchPage() {
        MainActivity activity = App.start();

        assertEquals("Paradero", MainActivity.toolbar.getTitle().toString());
        assertEquals(activity.getResources().getColor(R.color.primary),
                ((ColorDrawable) MainActivity.toolbar.getBackground()).getColor());
        // The tab layout's first child is the strip of tab views.
        ViewGroup strip = (ViewGroup) MainActivity.tabs.getChildAt(0);
        assertEquals(MainActivity.adapter.getCount(), strip.getChildCount());
        for (int i = 0; i < strip.getChildCount(); i++)
            assertEquals(MainActivity.adapter.getPageTitle(i), ((TextView) strip.getChildAt(i)).getText());
        assertEquals(0, MainActivity.pager.getCurrentItem());
        assertEquals(View.VISIBLE, CuantoFaltaFragment.search_button.getVisibility());

        strip.getChildAt(1).performClick();
        assertEquals(1, MainActivity.pager.getCurrentItem());
    }
}
