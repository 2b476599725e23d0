package cl.dorravio.paradero;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host here, Robolectric: starts the stub server of stubs/, launches
 * MainActivity and prints what the screen shows. Run by the README's start command
 * (mvn -q test -Dtest=Start); no test pattern matches its name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        App.start();
        System.out.println("Toolbar: " + MainActivity.toolbar.getTitle());
        print(MainActivity.tabs, "Tabs:");
        print(CuantoFaltaFragment._this.getView(), "First page:");
    }

    /** Prints the texts and images of the visible views under view, one line each. */
    private static void print(View view, String heading) {
        System.out.println(heading);
        print(view);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && text.length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
