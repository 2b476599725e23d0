/*
 * Checks the bus-arrival page against the stub server: a stop search fills the stop code, time,
 * stop name and one card per service; malformed input only shows a toast; the server's error
 * replies and an unreachable server show their text. It also checks that a later search starts no
 * more Volley NetworkDispatcher threads, and that none of the failing searches ends up in the
 * recents.
 */
package cl.dorravio.paradero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StopSearchTest {

    @Before
    public void startApp() {
        App.start();
    }

    /**
     * findViewByPosition gives null for a card that is not laid out.
     */
    private static View card(int position) {
        return CuantoFaltaFragment._this.rv.getLayoutManager().findViewByPosition(position);
    }

    private static String cardText(int position, int id) {
        return ((TextView) card(position).findViewById(id)).getText().toString();
    }

    /**
     * Counts the live threads that are Volley NetworkDispatchers; a search that started its own
     * request threads would raise this number.
     */
    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void stopAndServiceShowTimeNameAndItsCard() {
        // Typed in lower case; the label below shows the code upper-cased.
        App.searchStop("pa433 506");

        assertEquals("PA433 506", CuantoFaltaFragment.cod_paradero_label.getText().toString());
        // Only the HH:mm shape is checked, because the time comes from the server's clock.
        assertTrue(CuantoFaltaFragment.hora_label.getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals("Parada 3 / (M) Los Leones", CuantoFaltaFragment.text_paradero_label.getText().toString());
        assertEquals(View.VISIBLE, CuantoFaltaFragment.text_paradero_label.getVisibility());
        assertEquals(1, CuantoFaltaFragment.adapter.getItemCount());
        assertEquals("506", cardText(0, R.id.servicio));
        assertEquals("a Maipu", cardText(0, R.id.destino));
        assertEquals("En 3 min. 650 m. BJFD11", cardText(0, R.id.horabus1));
        assertEquals("En 9 min. 2480 m. FLXT24", cardText(0, R.id.horabus2));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void keyboardSendShowsOneCardPerServiceOfTheStop() {
        CuantoFaltaFragment.search_button.performClick();
        CuantoFaltaFragment.edit_text.setText("PA433");
        // The keyboard's send action submits the search just as the button does.
        CuantoFaltaFragment.edit_text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        App.await(() -> CuantoFaltaFragment.search_button.getVisibility() == View.VISIBLE);

        assertEquals("PA433", CuantoFaltaFragment.cod_paradero_label.getText().toString());
        assertEquals(4, CuantoFaltaFragment.adapter.getItemCount());
        assertEquals("En 5 min. 1300 m. ZN4021", cardText(1, R.id.horabus1));
        // With only one bus coming, the second bus row is hidden.
        assertEquals(View.GONE, card(1).findViewById(R.id.horabus2).getVisibility());
        assertEquals("No hay buses que se dirijan al paradero.", cardText(2, R.id.respservicio));
        // With no bus coming, the first bus row is hidden and the service's reply text shows
        // instead.
        assertEquals(View.GONE, card(2).findViewById(R.id.horabus1).getVisibility());
    }

    @Test
    public void searchesStartNoNewRequestThreads() {
        App.searchStop("PA433");
        // Measured after one search, so the request threads that searches need already exist.
        long threads = requestThreads();
        App.searchStop("PA433 506");
        assertEquals(threads, requestThreads());
    }

    @Test
    public void badInputToastsAndSearchesNothing() {
        // An empty field shows no toast; the malformed stop codes and the malformed service each
        // show their own toast.
        App.searchStop("");
        assertNull(ShadowToast.getLatestToast());
        App.searchStop("XA433");
        assertEquals("Paradero inválido.", ShadowToast.getTextOfLatestToast());
        App.searchStop("PA4331234");
        assertEquals("Paradero inválido.", ShadowToast.getTextOfLatestToast());
        App.searchStop("PA433 50");
        assertEquals("Servicio inválido.", ShadowToast.getTextOfLatestToast());
        // The stop label is still empty, so none of these inputs was shown as a result.
        assertEquals("", CuantoFaltaFragment.cod_paradero_label.getText().toString());
    }

    @Test
    public void serviceErrorsShowTheirText() {
        App.searchStop("PZ999");
        // An unknown stop shows the error text and leaves no service cards.
        assertEquals("Paradero inválido.", CuantoFaltaFragment.text_error_paradero_label.getText().toString());
        assertEquals(0, CuantoFaltaFragment.adapter.getItemCount());

        App.searchStop("PA433 999");
        assertEquals("Servicio inválido en este paradero.", CuantoFaltaFragment.text_error_paradero_label.getText().toString());

        // With the proxy pointing where nothing listens, the search ends with the unavailable
        // message and the stop label hidden.
        App.withServerDown(() -> App.searchStop("PA433"));
        assertTrue(CuantoFaltaFragment.text_error_paradero_label.getText().toString()
                .startsWith("Servicio de predicción no disponible, "));
        assertEquals(View.INVISIBLE, CuantoFaltaFragment.cod_paradero_label.getVisibility());
        // The recents are empty at the end, so none of this test's three failing searches was
        // saved.
        assertTrue(MainActivity.DB.getAllRecents().isEmpty());
    }
}
