/*
 * Binds the list of recent paraderos to cards in a RecyclerView and tints each delete icon with
 * the stored dark color. Tapping a card copies its paradero into CuantoFaltaFragment, starts that
 * fragment's search and switches MainActivity.pager to page 0. Tapping delete removes the row by
 * paradero through MainActivity.DB and has RecientesFragment rebuild the list.
 */
package cl.dorravio.paradero;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class RecienteAdapter extends RecyclerView.Adapter<RecienteAdapter.RecienteViewHolder> {

    /**
     * Never changed here; RecientesFragment replaces the whole adapter instead of editing this
     * list.
     */
    List<Reciente> recientes;

    RecienteAdapter(List<Reciente> recientes) {
        this.recientes = recientes;
    }

    /**
     * Looks up the card's views once per inflated card, so each bind only sets text and listeners.
     */
    public static class RecienteViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        RelativeLayout cardView;
        TextView paradero;
        TextView direccion;
        TextView fecha;
        TextView hora;
        ImageView delete;

        RecienteViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cvRecientes);
            cardView = itemView.findViewById(R.id.recentCard);
            paradero = itemView.findViewById(R.id.paradero);
            direccion = itemView.findViewById(R.id.direccion);
            fecha = itemView.findViewById(R.id.fecha);
            hora = itemView.findViewById(R.id.hora);
            delete = itemView.findViewById(R.id.delete);
        }
    }

    @Override
    public RecienteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reciente_layout, parent, false);
        return new RecienteViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecienteViewHolder holder, final int position) {
        holder.paradero.setText(recientes.get(position).getParadero());
        holder.direccion.setText(recientes.get(position).getDireccion());
        holder.fecha.setText(recientes.get(position).getFecha());
        holder.hora.setText(recientes.get(position).getHora());

        // Read on every bind, so a color change reaches cards as they are rebound; falls back to
        // R.color.primaryDark when nothing is stored.
        String primaryDarkColor = MainActivity.SP.getString("primaryDark", MainActivity._this.getResources().getString(R.color.primaryDark));
        // SRC_IN keeps the icon's shape and fills it with the color.
        holder.delete.getDrawable().setColorFilter(Color.parseColor(primaryDarkColor), PorterDuff.Mode.SRC_IN);

        // Pass the paradero number to CuantoFaltaFragment, run its search and switch to its page.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CuantoFaltaFragment.edit_text.setText(recientes.get(position).getParadero());
                CuantoFaltaFragment.showSearchButton();
                CuantoFaltaFragment._this.searchText();
                MainActivity.pager.setCurrentItem(0);
            }
        });

        // Delete Recent by paradero number
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteRecent matches on paradero alone, so a Reciente carrying only that field
                // is enough.
                MainActivity.DB.deleteRecent(new Reciente(recientes.get(position).getParadero()));

                // These listeners use the position captured at bind time. Rebuilding the adapter
                // from a fresh query rebinds every card, so positions match the new list.
                RecientesFragment.updateRecents();
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return recientes.size();
    }


}
