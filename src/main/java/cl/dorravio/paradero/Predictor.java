package cl.dorravio.paradero;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 *
 * This can be used to get the token needed to fetch data from Predictor Paraderos.
 * On error the callback receives an empty string.
 *
 * Ex:
 * Predictor.getToken(new VolleyCallback() {
 * @Override public void onSuccess(String t) {
 * Toast.makeText(getActivity(), t, Toast.LENGTH_LONG).show();
 * }
 * });
 *
 */
public class Predictor {

    /**
     * Empty paradero and servicio parameters; the page is fetched only for the token field it
     * contains.
     */
    private static String url_token = "http://www.red.cl/planifica?paradero=&servicio=";

    /**
     * Callers need a way to tell failure apart: the callback receives "" on error and also when
     * the page has no input with id token.
     */
    public static void getToken(final VolleyCallback callback) {

        StringRequest stringRequest = new StringRequest
                (Request.Method.GET, url_token,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String data) {
                                Document doc = Jsoup.parse(data);
                                String token = doc.select("input[id=token]").attr("value");

                                callback.onSuccess(token);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                callback.onSuccess("");
                            }
                        });
        MainActivity.queue.add(stringRequest);
    }
}
