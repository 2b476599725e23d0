/*
 * Lets the user type a stop code, optionally followed by a service code, and shows the predicted
 * bus arrivals for it in a list. A search button switches between opening the text field and
 * submitting it. Submitting validates and normalizes the text, then searchText chains two Volley
 * requests: one loads an HTML page to read a token, and the second uses that token to fetch a JSON
 * prediction. The response refills a shared list of Servicio objects behind the RecyclerView
 * adapter and saves the stop as a recent entry in the database. Views and the list sit in static
 * fields so MainActivity can recolour and reset them, so onCreateView must run before any static
 * method here is used.
 */
package cl.dorravio.paradero;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class CuantoFaltaFragment extends Fragment {
    RecyclerView rv;
    /**
     * Backing list handed to the adapter. searchText clears it and the response handler refills it
     * in place, so the adapter and the list must stay the same instance between those steps.
     */
    private static List<Servicio> servicios;
    static CuantoFaltaFragment _this;
    static ServicioAdapter adapter;
    /**
     * Static view references that MainActivity.setColors and the page-change listener also read.
     * They point at the views of the most recently inflated layout.
     */
    static ImageButton search_button;
    static EditText edit_text;
    static ImageView paradero_img;
    static TextView hora_label, cod_paradero_label, text_paradero_label, text_error_paradero_label;
    ProgressBar progress_bar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cuanto_falta,container,false);
        _this = this;
        search_button = v.findViewById(R.id.searchButton);
        edit_text = v.findViewById(R.id.searchText);
        edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send action triggers the search; any other action closes the keyboard
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // performClick runs the listener set in action_search_button, so what happens
                    // depends on the button's current tag, exactly as for a tap.
                    search_button.performClick();
                } else {
                    MainActivity.hideSoftKeyboard();
                    // Besides the icon, showSearchButton hides the field and resets the tag to
                    // false.
                    showSearchButton();
                }
                return true;
            }
        });

        paradero_img = v.findViewById(R.id.img_paradero);
        hora_label = v.findViewById(R.id.label_hora);
        cod_paradero_label = v.findViewById(R.id.label_cod_paradero);
        text_paradero_label = v.findViewById(R.id.label_text_paradero);
        text_error_paradero_label = v.findViewById(R.id.label_text_error_paradero);
        progress_bar = v.findViewById(R.id.progress_bar);
        // Stays hidden until searchText starts a request.
        progress_bar.setVisibility(View.INVISIBLE);

        rv = v.findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(container.getContext());
        rv.setLayoutManager(llm);
        // Each view creation builds a fresh list and adapter and replaces the static ones.
        servicios = new ArrayList<>();

        adapter = new ServicioAdapter(servicios);
        rv.setAdapter(adapter);

        action_search_button();
        // The stop details start hidden because there is no result yet.
        showInfoParadero(View.INVISIBLE);

        // setColors tints search_button and edit_text and notifies adapter, so it has to run after
        // all three are assigned above.
        MainActivity.setColors();
        return v;
    }

    /**
     * The button's tag holds a Boolean mode. With false, the field is hidden and a click opens it.
     * With true, the field is showing and a click validates and submits it.
     */
    private void action_search_button() {
        search_button.setTag(false);
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any message left by the previous search before either branch runs.
                text_error_paradero_label.setText("");
                if((boolean)search_button.getTag()){
                    MainActivity.hideSoftKeyboard();
                    showSearchButton();

                    // validateTextSearch returns 0 for valid, 1 for empty, 2 for a bad stop code
                    // and 3 for a bad service code. An empty field gives 1, which fails both
                    // checks below, so no toast appears.
                    int resp = validateTextSearch();
                    if(resp == 0)
                        searchText();
                    else if(resp > 2) {
                        Toast.makeText(MainActivity._this, "Servicio inválido.", Toast.LENGTH_LONG).show();
                    }else{
                        if(resp > 1)
                            Toast.makeText(MainActivity._this, "Paradero inválido.", Toast.LENGTH_LONG).show();
                    }
                }else{
                    // The two-argument getDrawable with a Theme exists from API 21. Older versions
                    // use the one-argument form.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        search_button.setImageDrawable(getResources().getDrawable(R.mipmap.ic_send,null));
                    else
                        search_button.setImageDrawable(getResources().getDrawable(R.mipmap.ic_send));

                    // Switching the tag to true makes the next click submit.
                    search_button.setTag(true);
                    showInfoParadero(View.INVISIBLE);
                    edit_text.setVisibility(View.VISIBLE);
                    edit_text.requestFocus();
                    // Puts the caret after any text left from the previous search.
                    edit_text.setSelection(edit_text.getText().length());
                    InputMethodManager inputMethodManager = (InputMethodManager) MainActivity._this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(edit_text, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * Returns the header to its resting state: search icon, tag false, field hidden. The stop
     * details come back only when the stop code label is non-empty, which happens after a
     * successful search, because the error paths clear that label. The page-change listener also
     * calls this, so the static views must already be assigned.
     */
    public static void showSearchButton(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            search_button.setImageDrawable(MainActivity._this.getResources().getDrawable(R.mipmap.ic_search,null));
        else
            search_button.setImageDrawable(MainActivity._this.getResources().getDrawable(R.mipmap.ic_search));

        search_button.setTag(false);
        edit_text.setVisibility(View.INVISIBLE);
        if(!cod_paradero_label.getText().toString().equals("")) {
            paradero_img.setVisibility(View.VISIBLE);
            cod_paradero_label.setVisibility(View.VISIBLE);
            hora_label.setVisibility(View.VISIBLE);
            text_paradero_label.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the four stop-detail views together. The error label and the list are not touched,
     * so messages stay visible.
     */
    public void showInfoParadero(int visible){
        paradero_img.setVisibility(visible);
        hora_label.setVisibility(visible);
        cod_paradero_label.setVisibility(visible);
        text_paradero_label.setVisibility(visible);
    }

    /**
     * Checks the upper-cased, trimmed text and, when it is valid, writes the normalized form back
     * into the field.
     */
    private int validateTextSearch() {
        int i=1;
        String search_text = edit_text.getText().toString().toUpperCase().trim();
        if(!search_text.isEmpty()) {
            // Any text not starting with P is rejected as a bad stop code (2).
            if (search_text.substring(0,1).equals("P")){
                // The limit of 3 leaves anything after the second space in search[2], which is
                // then dropped. A double space makes search[1] empty, which fails the length check
                // below with 3.
                String[] search = search_text.split(" ",3);

                // The stop token must be 3 to 6 characters long.
                if(search[0].length() > 6)
                    i = 2;
                else{
                    if(search[0].length() < 3)
                        i = 2;
                    else{
                        // The stop token must be two letters followed by digits: "PA433" passes,
                        // while "P433" and "PAX1" give 2.
                        if(!search[0].matches("[A-Z]{2}[0-9]+"))
                            i = 2;
                        else{
                            if(search.length > 1){
                                // The service token must be 3 to 4 characters, with an optional
                                // leading and trailing letter around digits: "506" and "D09" pass,
                                // while "50" and "50611" give 3.
                                if(search[1].length() < 3)
                                    return 3;
                                if(search[1].length() > 4)
                                    return 3;
                                if(!search[1].matches("[A-Z]{0,1}[0-9]+[A-Z]{0,1}"))
                                    return 3;
                            }

                            // Worked example: "pa433 506 x" is upper-cased and split to PA433, 506
                            // and X, and the field is rewritten as "PA433 506". searchText later
                            // reads it back from there.
                            String search_correct = search[0];
                            if(search.length > 1)
                                search_correct+=" "+search[1];
                            edit_text.setText(search_correct);
                            i=0;
                        }
                    }
                }
            }else{
                i=2;
            }
        }
        return i;
    }

    /**
     * Runs the two-request lookup for whatever text is in the field. It takes no arguments, so
     * validateTextSearch must have normalized the text first. The visible progress bar and hidden
     * button mark a request in flight until one of the three result paths below restores them.
     */
    public void searchText(){
        progress_bar.setVisibility(View.VISIBLE);
        // Tints the spinner with the stored accent colour, falling back to the resource default.
        progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(MainActivity.SP.getString("accent", MainActivity._this.getResources().getString(R.color.accentColor))), PorterDuff.Mode.SRC_IN);
        showInfoParadero(View.INVISIBLE);
        // Final so the anonymous callbacks can read it. Index 0 is the stop code and index 1 is
        // the optional service code.
        final String[] search_array = edit_text.getText().toString().toUpperCase().trim().split(" ", 3);
        final String paradero = search_array[0];
        search_button.setVisibility(View.INVISIBLE);
        text_error_paradero_label.setText("");
        // The old rows disappear only at the next notifyDataSetChanged, which each result path
        // calls.
        servicios.clear();

        // The first request loads this page only to read a token, which the second request passes
        // as parameter t.
        String url_token = "http://www.red.cl/planifica?paradero=&servicio=";
        StringRequest reqToken = new StringRequest(Request.Method.GET, url_token,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        // Jsoup parses the HTML. attr on the selection gives the value of the
                        // first matching input, or an empty string when no input with id token is
                        // found.
                        Document doc = Jsoup.parse(data);
                        Elements tokenInputs = doc.select("input[id=token]");
                        String token = tokenInputs.attr("value");
                        // The stop code is always sent. The service code is appended only when the
                        // user gave one, so codser is left empty otherwise.
                        String url = "http://www.red.cl/predictor/prediccion?t=" + token + "&codsimt=" + paradero + "&codser=";
                        if(search_array.length > 1)
                            url+=search_array[1];
                        // Volley delivers both listeners on the main thread, so views are updated
                        // directly inside them.
                        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try
                                {
                                    // The label shows the stop code returned by the server, plus
                                    // the service code when one was searched.
                                    cod_paradero_label.setText(response.getString("paradero") );
                                    if(search_array.length > 1)
                                        cod_paradero_label.setText(cod_paradero_label.getText().toString()+" "+search_array[1]);
                                    hora_label.setText(response.getString("horaprediccion"));
                                    JSONObject json_servicios = response.getJSONObject("servicios");
                                    // item arrives either as one object or as an array, and a
                                    // single object is wrapped into a one-element array so the
                                    // loop handles both. When item is absent, the array stays
                                    // empty and no rows are added. When item is neither form, the
                                    // null array throws at length() and ends in the catch block.
                                    JSONArray response_servicios = new JSONArray();
                                    {
                                        if(json_servicios.has("item")){ //si no tiene item es porque da error o no hay informacion
                                            JSONObject dataObject = json_servicios.optJSONObject("item");
                                            if (dataObject != null)
                                                response_servicios.put(dataObject);
                                            else
                                                response_servicios = json_servicios.optJSONArray("item");
                                        }
                                    }
                                    Log.d("p",""+response_servicios.length());
                                    for(int i=0;i<response_servicios.length();i++){
                                        String color="", destino="";
                                        JSONObject item = response_servicios.getJSONObject(i);
                                        Log.i("","ADD "+item.toString());
                                        // This code chooses how the item becomes a row. getString
                                        // throws on a missing key, which sends the whole response
                                        // to the catch block.
                                        String cod = item.getString("codigorespuesta");
                                        {
                                            // Only the first item records the stop, and only when
                                            // its code is not 23, so a rejected stop never becomes
                                            // a recent entry.
                                            if (i==0 && !cod.equals("23")) { //datos paradero
                                                text_paradero_label.setText(response.getString("nomett"));
                                                //datos para RECIENTE
                                                Reciente recent = new Reciente();
                                                // The recent key uses the same "stop service" form
                                                // as the search text, so each stop-and-service pair
                                                // is stored separately.
                                                String paraderoAux = paradero;
                                                if(search_array.length > 1)
                                                    paraderoAux+=" "+search_array[1];
                                                recent.setParadero(paraderoAux);
                                                recent.setDireccion(response.getString("nomett"));
                                                String fecha = response.getString("fechaprediccion");
                                                // Takes characters from index 8 on, then 5 to 7,
                                                // then 0 to 4, so a value laid out as year-month-day
                                                // is stored as day/month/year.
                                                recent.setFecha(fecha.substring(8)+"/"+fecha.substring(5,7)+"/"+fecha.substring(0,4));
                                                recent.setHora(response.getString("horaprediccion"));

                                                //si no existe, crea nuevo, sino actualiza datos (ubicación y fecha)
                                                if(MainActivity.DB.getRecent(recent.getParadero())==null)
                                                    MainActivity.DB.addRecent(recent);
                                                else
                                                    MainActivity.DB.updateRecent(recent);

                                                // Refreshes the recents page so the new or updated
                                                // entry appears without reopening it.
                                                RecientesFragment.updateRecents();
                                            }

                                            if (item.has("color"))
                                                color = item.getString("color");

                                            // A JSON null read through getString comes back as the
                                            // text "null", so both that and an empty value become
                                            // empty.
                                            if(color.isEmpty() || color.equals("null"))
                                                color = "";

                                            if (item.has("destino"))
                                                destino = item.getString("destino");

                                            if(destino.isEmpty() || destino.equals("null"))
                                                destino = "";
                                            else
                                                destino = "a "+destino;

                                            // The code chooses the Servicio constructor. 00 passes
                                            // the three bus-1 fields and the three bus-2 fields,
                                            // 01 passes only the bus-1 fields, and 10 and 11 pass
                                            // neither. Any other code adds no row.
                                            if(cod.equals("00"))
                                                servicios.add(new Servicio(item.getString("codigorespuesta"),item.getString("respuestaServicio"),item.getString("servicio"), color, destino, item.getString("ppubus1"), item.getString("distanciabus1"), item.getString("horaprediccionbus1"), item.getString("ppubus2"), item.getString("distanciabus2"), item.getString("horaprediccionbus2")));
                                            else if(cod.equals("01"))
                                                servicios.add(new Servicio(item.getString("codigorespuesta"),item.getString("respuestaServicio"),item.getString("servicio"), color, destino, item.getString("ppubus1"), item.getString("distanciabus1"), item.getString("horaprediccionbus1")));
                                            else if(cod.equals("10"))
                                                servicios.add(new Servicio(item.getString("codigorespuesta"),item.getString("respuestaServicio"),item.getString("servicio"), color, destino));
                                            else if(cod.equals("11"))
                                                servicios.add(new Servicio(item.getString("codigorespuesta"),item.getString("respuestaServicio"),item.getString("servicio"), color, destino));
                                            else if(cod.equals("23")) {
                                                // For code 23, a blank service field means the stop
                                                // itself was rejected, so the server's message is
                                                // shown with its accent added. Otherwise the service
                                                // is reported as invalid at this stop.
                                                text_paradero_label.setText("");
                                                if(item.getString("servicio").trim().length()==0){
                                                    text_error_paradero_label.setText(response.getString("respuestaParadero").trim().replace("invalido","inválido"));
                                                }else {
                                                    text_error_paradero_label.setText("Servicio inválido en este paradero.");
                                                }
                                            }

                                        }
                                    }
                                    // The details are revealed even when the list is empty or an
                                    // error message was set above.
                                    showInfoParadero(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                    progress_bar.setVisibility(View.INVISIBLE);
                                    search_button.setVisibility(View.VISIBLE);

                                }
                                catch(Exception e)
                                {
                                    // Any JSON parse error or missing key ends here. Clearing the
                                    // stop code label stops showSearchButton from bringing stale
                                    // details back.
                                    e.printStackTrace();
                                    adapter.notifyDataSetChanged();
                                    cod_paradero_label.setText("");
                                    text_error_paradero_label.setText("Ha ocurrido un error, vuelve a intentarlo más tarde.");
                                    progress_bar.setVisibility(View.INVISIBLE);
                                    search_button.setVisibility(View.VISIBLE);
                                    showInfoParadero(View.INVISIBLE);
                                }

                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();

                                // The prediction request failed. Notifying the adapter shows the
                                // list cleared at the start, and the labels are emptied so
                                // showSearchButton keeps the details hidden.
                                adapter.notifyDataSetChanged();
                                text_paradero_label.setText("");
                                hora_label.setText("");
                                cod_paradero_label.setText("");
                                text_error_paradero_label.setText("Servicio de predicción no disponible, vuelve a intentarlo más tarde.");
                                showInfoParadero(View.INVISIBLE);
                                progress_bar.setVisibility(View.INVISIBLE);
                                search_button.setVisibility(View.VISIBLE);
                                showInfoParadero(View.INVISIBLE);
                            }
                        });
                        MainActivity.queue.add(jsonRequest);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // The token request failed, so the same reset as for a prediction failure runs and
                // no prediction request is sent.
                adapter.notifyDataSetChanged();
                text_paradero_label.setText("");
                hora_label.setText("");
                cod_paradero_label.setText("");
                text_error_paradero_label.setText("Servicio de predicción no disponible, vuelve a intentarlo más tarde.");
                showInfoParadero(View.INVISIBLE);
                progress_bar.setVisibility(View.INVISIBLE);
                search_button.setVisibility(View.VISIBLE);
                showInfoParadero(View.INVISIBLE);
            }
        });
        // Only the token request is queued here. The prediction request is queued from its success
        // callback, which keeps the two in order.
        MainActivity.queue.add(reqToken);
    }

}
