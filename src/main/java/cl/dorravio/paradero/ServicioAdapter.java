/*
 * Binds a list of Servicio objects to cards in a RecyclerView. onCreateViewHolder inflates
 * servicio_layout and caches its views in a ServicioViewHolder. onBindViewHolder then fills each
 * card from the Servicio at that position. It uses the service color for the texts, the saved
 * accent color for the divider line, and codigo to choose how many prediction rows to show.
 */
package cl.dorravio.paradero;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ServicioAdapter extends RecyclerView.Adapter<ServicioAdapter.ServicioViewHolder> {

    public static class ServicioViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView servicio;
        TextView destino;
        TextView respservicio;
        TextView horabus1;
        TextView horabus2;
        View line;

        ServicioViewHolder(View itemView){
            super(itemView);
            cv = itemView.findViewById(R.id.cv);
            servicio = itemView.findViewById(R.id.servicio);
            destino = itemView.findViewById(R.id.destino);
            respservicio = itemView.findViewById(R.id.respservicio);
            horabus1 = itemView.findViewById(R.id.horabus1);
            horabus2 = itemView.findViewById(R.id.horabus2);
            line = itemView.findViewById(R.id.line);
        }
    }

    /**
     * The caller's list itself, not a copy, so changes to it appear once the RecyclerView is
     * notified.
     */
    List<Servicio> servicios;

    ServicioAdapter(List<Servicio> servicios){
        this.servicios = servicios;
    }

    @Override
    public ServicioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.servicio_layout, parent, false);
        return new ServicioViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ServicioViewHolder holder, int position) {
        holder.servicio.setText(servicios.get(position).servicio);
        holder.destino.setText(servicios.get(position).destino);
        holder.respservicio.setText(servicios.get(position).respuestaServicio);

        String color = "#000000";
        // An empty color falls back to black, but a non-empty value that Color.parseColor cannot
        // read throws IllegalArgumentException.
        if(!servicios.get(position).color.isEmpty())
            color = servicios.get(position).color;
        holder.servicio.setTextColor(Color.parseColor(color));
        holder.destino.setTextColor(Color.parseColor(color));
        // Tints the line with the "accent" preference, or the accentColor resource when none is
        // saved; relies on MainActivity.SP and MainActivity._this being set before binding.
        holder.line.getBackground().setColorFilter(Color.parseColor(MainActivity.SP.getString("accent", MainActivity._this.getResources().getString(R.color.accentColor))), PorterDuff.Mode.SRC_IN);
        // Holders are recycled, so both rows are made visible again before codigo hides any;
        // otherwise a row hidden for an earlier item would stay hidden.
        holder.horabus1.setVisibility(View.VISIBLE);
        holder.horabus2.setVisibility(View.VISIBLE);

        // codigo: "00" two bus predictions, "01" one prediction, "10"/"11" none
        if(servicios.get(position).codigo.equals("00")){
            // Builds "time distance m. ppu"; for example "5 min", "1200" and "AB12" give "5 min
            // 1200 m. AB12".
            String text1 = servicios.get(position).horaprediccionbus1 + " ";
            text1 += servicios.get(position).distanciabus1 + " m. ";
            text1 += servicios.get(position).ppubus1;
            holder.horabus1.setText(text1);

            String text2 = servicios.get(position).horaprediccionbus2 + " ";
            text2 += servicios.get(position).distanciabus2 + " m. ";
            text2 += servicios.get(position).ppubus2;
            holder.horabus2.setText(text2);
        }
        else if(servicios.get(position).codigo.equals("01")){
            String text1 = servicios.get(position).horaprediccionbus1 + " ";
            text1 += servicios.get(position).distanciabus1 + " m. ";
            text1 += servicios.get(position).ppubus1;
            holder.horabus1.setText(text1);
            // With one prediction only the first row stays visible.
            holder.horabus2.setVisibility(View.GONE);
        }
        else if(servicios.get(position).codigo.equals("10") || servicios.get(position).codigo.equals("11")) {
            holder.horabus1.setVisibility(View.GONE);
            holder.horabus2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Reads the list size on each call, so it follows additions and removals to the shared
        // list.
        return servicios.size();
    }
}
