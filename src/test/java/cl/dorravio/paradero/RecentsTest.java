/*
 * Checks the recent-searches page: each stop search adds a card, newest first, and repeating a
 * search moves its card to the top instead of adding another. Tapping a card runs that search
 * again on the first page without reordering the list, and its delete button removes the card.
 */
package cl.dorravio.paradero;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentsTest {

    /**
     * findViewByPosition gives null for a card that is not laid out, so this only reaches cards on
     * screen.
     */
    private static View card(int position) {
        return RecientesFragment.rvRecientes.getLayoutManager().findViewByPosition(position);
    }

    private static List<String> shown() {
        List<String> stops = new ArrayList<>();
        RecyclerView rv = RecientesFragment.rvRecientes;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            stops.add(((TextView) card(i).findViewById(R.id.paradero)).getText().toString());
        return stops;
    }

    @Test
    public void searchesAreListedNewestFirstAndCanBeRepeatedOrDeleted() {
        App.start();
        App.searchStop("PA433 506");
        App.searchStop("PC101");
        assertEquals(Arrays.asList("PC101", "PA433 506"), shown());
        assertEquals("Parada 1 / Plaza de Armas", ((TextView) card(0).findViewById(R.id.direccion)).getText().toString());
        App.searchStop("PA433 506");
        // Searching again for an older stop moves it to the front; the list still holds two
        // entries.
        assertEquals(Arrays.asList("PA433 506", "PC101"), shown());

        ((ViewGroup) MainActivity.tabs.getChildAt(0)).getChildAt(1).performClick();
        // Card 1 is PC101 here; tapping it runs that search again and switches to the first page.
        card(1).findViewById(R.id.recentCard).performClick();
        App.await(() -> CuantoFaltaFragment.search_button.getVisibility() == View.VISIBLE);
        assertEquals(0, MainActivity.pager.getCurrentItem());
        assertEquals("PC101", CuantoFaltaFragment.cod_paradero_label.getText().toString());
        assertEquals(Arrays.asList("PC101", "PA433 506"), shown());

        card(0).findViewById(R.id.delete).performClick();
        // Runs the looper until the list has shrunk to one item before reading the cards.
        App.await(() -> RecientesFragment.rvRecientes.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("PA433 506"), shown());
    }
}
