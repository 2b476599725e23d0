/*
 * Checks the balance page: a card number typed on the third tab shows the stub server's balance
 * and date, while an empty field, a short number, an unknown card and an unreachable server each
 * give their own result. Each test starts the app with the stub server running.
 */
package cl.dorravio.paradero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest {

    @Before
    public void startApp() {
        App.start();
    }

    /**
     * Runs the main looper until the search button is visible again, which these tests take as the
     * reply having been shown.
     */
    private static void lookUp(String number) {
        SaldoFragment.edit_text.setText(number);
        SaldoFragment.search_button.performClick();
        App.await(() -> SaldoFragment.search_button.getVisibility() == View.VISIBLE);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void cardNumberOnTheThirdTabShowsBalanceAndDate() {
        // The tab layout's first child is the strip holding the tab TextViews; index 2 is the
        // third tab.
        TextView tab = (TextView) ((ViewGroup) MainActivity.tabs.getChildAt(0)).getChildAt(2);
        assertEquals("SALDO BIP", tab.getText().toString());
        tab.performClick();
        assertEquals(2, MainActivity.pager.getCurrentItem());

        lookUp("87654321");
        assertEquals("$ 24.300", text(SaldoFragment.text_saldo_label));
        assertEquals("el 02/12/2026 19:05", text(SaldoFragment.hora_label));
        assertEquals("", text(SaldoFragment.text_error_saldo_label));
    }

    @Test
    public void badNumbersUnknownCardsAndServerDownShowTheirMessages() {
        // An empty field shows no toast at all, while a seven-digit number shows the
        // invalid-number toast.
        lookUp("");
        assertNull(ShadowToast.getLatestToast());
        lookUp("1234567");
        assertEquals("Número inválido.", ShadowToast.getTextOfLatestToast());

        lookUp("11112222");
        assertEquals("Tarjeta no encontrada o no habilitada.", text(SaldoFragment.text_error_saldo_label));
        assertEquals("", text(SaldoFragment.text_saldo_label));

        // The proxy port points where nothing listens, so the request fails to connect.
        App.withServerDown(() -> lookUp("12345678"));
        assertTrue(text(SaldoFragment.text_error_saldo_label).startsWith("Comprueba tu conexión a internet"));
        assertEquals("", text(SaldoFragment.text_saldo_label));
    }
}
