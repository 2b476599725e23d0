/*
 * Shows the recents list read from MainActivity.DB, newest first as getAllRecents orders it. The
 * list, view and adapter are static so RecienteAdapter can call updateRecents after a delete.
 * updateRecents needs onCreateView to have set rvRecientes first.
 */
package cl.dorravio.paradero;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RecientesFragment extends Fragment {

    static List<Reciente> recientes;
    static RecyclerView rvRecientes;
    static RecienteAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recientes, container, false);

        rvRecientes = v.findViewById(R.id.rvRecientes);
        LinearLayoutManager llm = new LinearLayoutManager(container.getContext());
        rvRecientes.setLayoutManager(llm);

        recientes = MainActivity.DB.getAllRecents();
        adapter = new RecienteAdapter(recientes);
        rvRecientes.setAdapter(adapter);

        return v;
    }

    public static void updateRecents() {
        recientes = MainActivity.DB.getAllRecents();
        adapter = new RecienteAdapter(recientes);
        // Setting a new adapter rebinds every row from the fresh list instead of notifying the old
        // adapter of a single removal.
        rvRecientes.setAdapter(adapter);
    }
}
