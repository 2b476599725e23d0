/*
 * Holds one service's row of data for display, with up to two predictions, each made of a time, a
 * distance and a ppu value. Each of the three constructors trims every string it is given and
 * collapses each run of whitespace to one space. Fields that a shorter constructor does not take
 * stay null. ServicioAdapter reads the prediction fields only when codigo says they were filled.
 */
package cl.dorravio.paradero;

public class Servicio {

    String codigo;
    String respuestaServicio;
    String servicio;
    String color;
    String destino;
    String ppubus1;
    String distanciabus1;
    String horaprediccionbus1;
    String ppubus2;
    String distanciabus2;
    String horaprediccionbus2;

    public Servicio(String codigo, String respuestaServicio, String servicio, String color, String destino){
        // A null argument throws NullPointerException at trim, so callers must pass empty strings
        // rather than null.
        this.codigo = codigo.trim().replaceAll("\\s+"," ");
        // Runs after the whitespace collapse, so "  Fuera  de\toperacion " becomes "Fuera de
        // operación".
        this.respuestaServicio = respuestaServicio.trim().replaceAll("\\s+"," ").replace("operacion", "operación");
        this.servicio = servicio.trim().replaceAll("\\s+"," ");
        this.color = color.trim().replaceAll("\\s+"," ");
        this.destino = destino.trim().replaceAll("\\s+"," ");
    }

    /**
     * Use this for the one-prediction case (codigo "01"); ppubus2, distanciabus2 and
     * horaprediccionbus2 stay null.
     */
    public Servicio(String codigo, String respuestaServicio, String servicio, String color, String destino, String ppubus1, String distanciabus1, String horaprediccionbus1){
        this.codigo = codigo.trim().replaceAll("\\s+"," ");
        this.respuestaServicio = respuestaServicio.trim().replaceAll("\\s+"," ").replace("operacion", "operación");
        this.servicio = servicio.trim().replaceAll("\\s+"," ");
        this.color = color.trim().replaceAll("\\s+"," ");
        this.destino = destino.trim().replaceAll("\\s+"," ");
        this.ppubus1 = ppubus1.trim().replaceAll("\\s+"," ");
        this.distanciabus1 = distanciabus1.trim().replaceAll("\\s+"," ");
        this.horaprediccionbus1 = horaprediccionbus1.trim().replaceAll("\\s+"," ");
    }

    /**
     * Use this for the two-prediction case (codigo "00"), the only constructor that sets every
     * field.
     */
    public Servicio(String codigo, String respuestaServicio, String servicio, String color, String destino, String ppubus1, String distanciabus1, String horaprediccionbus1, String ppubus2, String distanciabus2, String horaprediccionbus2){
        this.codigo = codigo.trim().replaceAll("\\s+"," ");
        this.respuestaServicio = respuestaServicio.trim().replaceAll("\\s+"," ").replace("operacion", "operación");
        this.servicio = servicio.trim().replaceAll("\\s+"," ");
        this.color = color.trim().replaceAll("\\s+"," ");
        this.destino = destino.trim().replaceAll("\\s+"," ");
        this.ppubus1 = ppubus1.trim().replaceAll("\\s+"," ");
        this.distanciabus1 = distanciabus1.trim().replaceAll("\\s+"," ");
        this.horaprediccionbus1 = horaprediccionbus1.trim().replaceAll("\\s+"," ");
        this.ppubus2 = ppubus2.trim().replaceAll("\\s+"," ");
        this.distanciabus2 = distanciabus2.trim().replaceAll("\\s+"," ");
        this.horaprediccionbus2 = horaprediccionbus2.trim().replaceAll("\\s+"," ");
    }
}
