/*
 * Checks that Predictor.getToken gives its callback a token the stub server accepts for a
 * prediction, and an empty string when the server cannot be reached.
 */
package cl.dorravio.paradero;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PredictorTest {

    @Test
    public void callbackGetsTheServersTokenOrEmptyWhenItIsDown() throws Exception {
        App.start();
        // A one-element array lets the lambda store the result; null means no reply yet.
        final String[] token = {null};
        Predictor.getToken(t -> token[0] = t);
        App.await(() -> token[0] != null);
        URL prediction = new URL("http://www.red.cl/predictor/prediccion?t=" + token[0] + "&codsimt=PA433&codser=");
        // The stub answers 403 to any token it did not hand out, so 200 shows the token came from
        // it.
        assertEquals(200, ((HttpURLConnection) prediction.openConnection()).getResponseCode());

        token[0] = null;
        App.withServerDown(() -> {
            Predictor.getToken(t -> token[0] = t);
            App.await(() -> token[0] != null);
        });
        assertEquals("", token[0]);
    }
}
