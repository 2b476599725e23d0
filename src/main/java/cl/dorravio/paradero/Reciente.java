/*
 * Plain record of one recently looked-up paradero, with its address, date, time and a creation
 * timestamp, as stored and read back by SQLiteHelper and shown by RecienteAdapter.
 */
package cl.dorravio.paradero;

public class Reciente {

    String paradero;
    String direccion;
    String fecha;
    String hora;
    String timestamp;

    public Reciente() {
        // The timestamp defaults to the creation time in epoch milliseconds as text, which
        // SQLiteHelper sorts on to list recents newest first.
        this.timestamp = String.valueOf(System.currentTimeMillis());
    }

    public Reciente(String paradero) {
        this.paradero = paradero;
        this.timestamp = String.valueOf(System.currentTimeMillis());
    }

    public Reciente(String paradero, String direccion) {
        this.paradero = paradero;
        // Addresses are trimmed and each run of whitespace becomes one space, so "  Av.  Norte\n
        // 12 " becomes "Av. Norte 12"; direccion must not be null here.
        this.direccion = direccion.trim().replaceAll("\\s+", " ");
        this.timestamp = String.valueOf(System.currentTimeMillis());
    }

    public Reciente(String paradero, String direccion, String fecha, String hora) {
        this.paradero = paradero;
        this.direccion = direccion.trim().replaceAll("\\s+", " ");
        this.fecha = fecha;
        this.hora = hora;
        this.timestamp = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Keeps the given timestamp instead of taking a new one, so a row read back from the database
     * keeps its original place in the order.
     */
    public Reciente(String paradero, String direccion, String fecha, String hora, String timestamp) {
        this.paradero = paradero;
        this.direccion = direccion.trim().replaceAll("\\s+", " ");
        this.fecha = fecha;
        this.hora = hora;
        this.timestamp = timestamp;
    }

    public String getParadero() {
        return paradero;
    }

    public void setParadero(String paradero) {
        this.paradero = paradero;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion.trim().replaceAll("\\s+", " ");
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Joins paradero and timestamp with ": ", for example "X: 1500000000000".
        return this.getParadero() + ": " + this.getTimestamp();
    }
}
