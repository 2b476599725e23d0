/*
 * Looks up a card balance. The user types an 8-character card number, the number is checked, and
 * searchBip fetches a JSON array from base_url plus that number through MainActivity.queue. The
 * reply fills the balance, date or error labels, which are static like the edit text and button.
 * searchBip shows the progress bar and hides the search button before the request, and each
 * outcome (success, parse failure or network error) hides the bar and shows the button again.
 */
package cl.dorravio.paradero;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaldoFragment extends Fragment {

    RecyclerView rv;
    /**
     * The card number is appended right after the trailing slash to form the request URL.
     */
    String base_url = "http://www.metro.cl/contents/guia-viajero/includes/consultarTarjeta/";

    static SaldoFragment _this;
    static EditText edit_text;
    static TextView hora_label;
    static TextView text_saldo_label;
    static ImageButton search_button;
    static TextView text_error_saldo_label;
    ProgressBar progress_bar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_saldo, container, false);

        _this = this;


        search_button = v.findViewById(R.id.searchSaldoButton);
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MainActivity.hideSoftKeyboard();

                // Clears an earlier error so it does not sit next to a new result or toast.
                text_error_saldo_label.setText("");

                // Only 0 starts a search; an empty field does nothing and a wrong length shows a
                // toast. For example, "1234 5678" is nine characters after trimming and is
                // rejected.
                int resp = validateTextSearch();

                if (resp == 0) {
                    searchBip();
                } else if (resp > 1) {
                    Toast.makeText(MainActivity._this, "Número inválido.", Toast.LENGTH_LONG).show();
                }
            }
        });

        edit_text = v.findViewById(R.id.searchSaldoText);
        edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action follows the same path as tapping the button, and any
                // other action only hides the keyboard; returning true consumes every action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    search_button.performClick();
                } else {
                    MainActivity.hideSoftKeyboard();
                }
                return true;
            }
        });

        hora_label = v.findViewById(R.id.text_fecha_saldo);
        text_saldo_label = v.findViewById(R.id.label_text_saldo);
        text_error_saldo_label = v.findViewById(R.id.label_text_error_saldo);

        progress_bar = v.findViewById(R.id.progress_bar_saldo);
        // Stays hidden until searchBip starts a request.
        progress_bar.setVisibility(View.INVISIBLE);

        // Set Colors when view is created
        MainActivity.setColors();

        return v;
    }

    // Check card number length
    // 0: OK
    // 1: No text search
    // >1: inValid text search
    private int validateTextSearch() {
        int resp;
        // Upper-cased and trimmed for the length check; searchBip sends the trimmed text as typed.
        String search_text = edit_text.getText().toString().toUpperCase().trim();

        if (search_text.isEmpty()) {
            resp = 1;
        } else if (search_text.length() != 8) {
            resp = 2;
        } else {
            resp = 0;
        }

        return resp;
    }

    // Search BIP (URL Call)
    public void searchBip() {
        progress_bar.setVisibility(View.VISIBLE);
        // The spinner takes the stored accent color, or R.color.accentColor when none is stored,
        // each time a search starts.
        progress_bar.getIndeterminateDrawable().setColorFilter(
                Color.parseColor(MainActivity.SP.getString("accent", MainActivity._this.getResources().getString(R.color.accentColor))),
                PorterDuff.Mode.SRC_IN);

        // The button stays hidden until one of the handlers below shows it again.
        search_button.setVisibility(View.INVISIBLE);

        text_error_saldo_label.setText("");
        // Old results are cleared first, so a failed search does not leave the previous card's
        // balance showing.
        text_saldo_label.setText("");
        hora_label.setText("");


        // The number is trimmed as validateTextSearch trims it, then appended unencoded.
        String url = base_url + edit_text.getText().toString().trim();
        Log.d("", "SEARCH "+ url);
        JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // The reply must be an array of at least two objects, even when estado
                            // reports an error: element 0 holds estado and mensaje, and element 1
                            // holds saldo and fecha. A shorter array or other types throw and land
                            // in the catch below.
                            JSONObject response_0 = (JSONObject) response.get(0);
                            JSONObject response_1 = (JSONObject) response.get(1);

                            // Display error message
                            if (response_0.getInt("estado") == 1) {
                                // estado 1 shows mensaje as the error text; any other estado is
                                // treated as success, so a saldo "1500" shows as "$ 1500".
                                text_error_saldo_label.setText(response_0.getString("mensaje"));
                            } else {
                                // Parse Saldo BIP Data
                                text_saldo_label.setText("$ " + response_1.getString("saldo"));

                                // The date shows only when it is neither the text "null" nor
                                // "---"; otherwise hora_label stays empty from the reset at the
                                // start.
                                if (!response_1.getString("fecha").equals("null") && !response_1.getString("fecha").equals("---")) {
                                    hora_label.setText("el " + response_1.getString("fecha"));
                                }
                            }

                            progress_bar.setVisibility(View.INVISIBLE);
                            search_button.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            // Catches both JSON errors and failed casts, clears partial results
                            // and shows a generic retry message.
                            e.printStackTrace();
                            text_saldo_label.setText("");
                            hora_label.setText("");
                            text_error_saldo_label.setText("Ha ocurrido un error, vuelve a intentarlo más tarde.");

                            progress_bar.setVisibility(View.INVISIBLE);
                            search_button.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley parses the array before onResponse, so network failures, HTTP
                        // error codes and a reply that is not a JSON array all arrive here.
                        error.printStackTrace();
                        text_saldo_label.setText("");
                        hora_label.setText("");
                        text_error_saldo_label.setText("Comprueba tu conexión a internet, vuelve a intentarlo más tarde.");

                        progress_bar.setVisibility(View.INVISIBLE);
                        search_button.setVisibility(View.VISIBLE);
                    }
                });

        // searchBip returns at once; the labels change only when one of the handlers runs.
        MainActivity.queue.add(jsonRequest);
    }
}
