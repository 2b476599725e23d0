package cl.dorravio.paradero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the tests share: the stub server of stubs/ on the port that the JVM's HTTP proxy setting
 * names, the app's start, and waiting for its replies on the main looper.
 */
final class App {
    private static Process stub;

    static MainActivity start() {
        startStub();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static synchronized void startStub() {
        int port = Integer.getInteger("http.proxyPort");
        try {
            if (stub != null || listening(port))
                return;
            stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WebServices.java",
                    String.valueOf(port)).redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
            for (int i = 0; !listening(port); i++) {
                if (i > 300 || !stub.isAlive())
                    throw new IllegalStateException("the stub server did not start");
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper until done holds, for up to 20 seconds. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                break;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no reply in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs action with the HTTP proxy setting pointing at a port where nothing listens. */
    static void withServerDown(Runnable action) {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            action.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Opens the stop search field, types text and sends it with the button, then waits for the reply. */
    static void searchStop(String text) {
        CuantoFaltaFragment.search_button.performClick();
        CuantoFaltaFragment.edit_text.setText(text);
        CuantoFaltaFragment.search_button.performClick();
        await(() -> CuantoFaltaFragment.search_button.getVisibility() == View.VISIBLE);
    }
}
