/*
 * Callback with a single method that receives a string result.
 */
package cl.dorravio.paradero;

public interface VolleyCallback {
    void onSuccess(String result);
}
