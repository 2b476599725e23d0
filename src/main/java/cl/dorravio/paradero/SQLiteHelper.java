/*
 * Creates and opens the local SQLite database that holds recent paradero lookups and a card
 * balance table. Recents are keyed by paradero, so there is at most one row per paradero. Rows are
 * written from Reciente fields and read back into Reciente objects, which normalize the address
 * again on the way in.
 */
package cl.dorravio.paradero;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "paradero";

    private static final String TABLE_RECENTS = "recientes";
    private static final String TABLE_BIP = "saldo_bip";

    // BIP Table Columns names
    private static final String KEY_BIP = "num_bip";
    private static final String KEY_SALDO_BIP = "saldo";

    // Recents Table Columns names
    private static final String KEY_PARADERO = "paradero";
    private static final String KEY_DIRECCION = "direccion";
    private static final String KEY_FECHA = "fecha";
    private static final String KEY_HORA = "hora";

    // In both tables
    private static final String KEY_TIME = "timestamp";

    /**
     * With version 3, SQLiteOpenHelper calls onUpgrade on databases created at a lower version.
     * onUpgrade reruns onCreate, whose IF NOT EXISTS leaves existing tables and their columns as
     * they are.
     */
    public SQLiteHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // getAllRecents reads SELECT * by index 0 to 4, so it depends on this column order.
        String CREATE_RECENTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_RECENTS +
                "(" +
                KEY_PARADERO + " TEXT PRIMARY KEY," +
                KEY_DIRECCION + " TEXT," +
                KEY_FECHA + " TEXT," +
                KEY_HORA + " TEXT," +
                KEY_TIME + " TEXT" +
                ")";
        db.execSQL(CREATE_RECENTS_TABLE);

        String CREATE_BIP_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_BIP +
                "(" +
                KEY_BIP + " TEXT PRIMARY KEY," +
                KEY_SALDO_BIP + " TEXT," +
                KEY_FECHA + " TEXT," +
                KEY_TIME + " TEXT" +
                ")";
        db.execSQL(CREATE_BIP_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Create tables again
        onCreate(db);
    }

    // Adding row to recientes
    public void addRecent(Reciente recent) {
        // Each call opens the database and closes it after the insert.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // paradero is the primary key: inserting one that is already stored fails, insert returns
        // -1 and the old row stays; updateRecent is how its fields change.
        values.put(KEY_PARADERO, recent.getParadero());
        values.put(KEY_DIRECCION, recent.getDireccion());
        values.put(KEY_FECHA, recent.getFecha());
        values.put(KEY_HORA, recent.getHora());
        values.put(KEY_TIME, recent.getTimestamp());

        // Inserting Row
        db.insert(TABLE_RECENTS, null, values);
        db.close(); // Closing database connection
    }

    // Get row by paradero number
    public Reciente getRecent(String paradero) {
        // Stays null when no row has this paradero, so callers must check for it.
        Reciente recent = null;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(
                TABLE_RECENTS,
                new String[]{KEY_PARADERO, KEY_DIRECCION, KEY_FECHA, KEY_HORA, KEY_TIME},
                KEY_PARADERO + "=?",
                new String[]{ paradero },
                null, null, null, null
        );

        // paradero is the primary key, so at most one row can match.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();

            recent = new Reciente(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4));
        }
        cursor.close();

        return recent;
    }

    // Get all recents
    public List<Reciente> getAllRecents() {
        List<Reciente> recentList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_RECENTS + " ORDER BY " + KEY_TIME + " DESC";

        // Timestamps are ordered as text, which matches numeric order while every stored value has
        // the same number of digits, as current epoch milliseconds do.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Reciente recent = new Reciente();
                recent.setParadero(cursor.getString(0));
                // Rows need a non-null direccion, because setDireccion trims it.
                recent.setDireccion(cursor.getString(1));
                recent.setFecha(cursor.getString(2));
                recent.setHora(cursor.getString(3));
                recent.setTimestamp(cursor.getString(4));

                recentList.add(recent);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return recentList;
    }

    // Updating single row
    public int updateRecent(Reciente recent) {
        // Returns the number of rows changed: 1 when the paradero exists and 0 when it does not,
        // since the where clause matches the primary key.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PARADERO, recent.getParadero());
        values.put(KEY_DIRECCION, recent.getDireccion());
        values.put(KEY_FECHA, recent.getFecha());
        values.put(KEY_HORA, recent.getHora());
        values.put(KEY_TIME, recent.getTimestamp());

        // Updating row
        return db.update(TABLE_RECENTS, values, KEY_PARADERO + " = ?",
                new String[]{ recent.getParadero() });
    }

    // Deleting single row
    public void deleteRecent(Reciente recent) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes at most one row, matching only on the primary key.
        db.delete(TABLE_RECENTS, KEY_PARADERO + " = ?",
                new String[]{ recent.getParadero() });
        db.close();
    }


}
