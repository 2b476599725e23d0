/*
 * Shows the app's preference screen and turns each color choice into stored color strings that
 * repaint the app. MyPreferenceFragment listens for preference changes while it is resumed. It
 * looks up the color resources named after the chosen value, writes them through MainActivity.SP,
 * and then calls the static setColors here and in MainActivity. setColors works on the static
 * toolbar and _this, so onCreate must assign both before setColors or any change callback runs;
 * after that they point at the most recently created instance.
 */
package cl.dorravio.paradero;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

public class MyPreferencesActivity extends AppCompatActivity {

    static Toolbar toolbar;
    /**
     * Holds the most recently created instance; setColors takes its window and resources from it.
     */
    static Activity _this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preferences_layout);

        toolbar = findViewById(R.id.toolbarPreferences);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _this = this;
        // Must come after toolbar and _this are assigned above, since setColors reads both.
        setColors();

        // Added on the first create only; after a configuration change the fragment manager
        // restores its own copy.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .add(R.id.preferences, new MyPreferenceFragment())
                    .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {

            // The toolbar's up arrow, enabled in onCreate, behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public static class MyPreferenceFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        static MyPreferenceFragment _this;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            _this = this;
            addPreferencesFromResource(R.xml.preferences);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Writes go to MainActivity.SP, while the listener itself is registered on the
            // preference screen's own preferences.
            SharedPreferences.Editor editor = MainActivity.SP.edit();

            ListPreference pref = (ListPreference) findPreference(key);
            // List values map to color resource prefixes with the underscores dropped, so a value
            // "Deep_Purple" makes the lookups below ask for "DeepPurple_primary",
            // "DeepPurple_accent" and so on. Every key changed while registered must belong to a
            // ListPreference on this screen. Every value also needs its matching color resources,
            // since getIdentifier returns 0 when none exists and getString then throws.
            String color = pref.getValue().replace("_","");

            // A whole theme writes all five stored colors at once; the branches below overwrite
            // only the keys tied to their own preference.
            if (key.equals("theme")) {
                editor.putString("primary", getResources().getString(getResources().getIdentifier(color + "_primary", "color", getActivity().getPackageName())));
                editor.putString("primaryDark", getResources().getString(getResources().getIdentifier(color + "_primaryDark", "color", getActivity().getPackageName())));
                editor.putString("accent", getResources().getString(getResources().getIdentifier(color + "_accent", "color", getActivity().getPackageName())));
                // Tab text defaults to the White color, and only the raw value "Yellow" swaps in
                // Yellow_tabsColor.
                editor.putString("tabsColor", getResources().getString(getResources().getIdentifier("White", "color", getActivity().getPackageName())));

                if (pref.getValue().equals("Yellow")) {
                    editor.putString("tabsColor", getResources().getString(getResources().getIdentifier("Yellow_tabsColor", "color", getActivity().getPackageName())));
                }
                editor.putString("tabsScrollColor", getResources().getString(getResources().getIdentifier(color + "_tabsScrollColor", "color", getActivity().getPackageName())));
            } else if (key.equals("primary")) {
                // A new primary color also resets the tab text and scroll colors, in the same way
                // as the theme branch.
                editor.putString("primary", getResources().getString(getResources().getIdentifier(color + "_primary", "color", getActivity().getPackageName())));
                editor.putString("tabsColor", getResources().getString(getResources().getIdentifier("White", "color", getActivity().getPackageName())));

                if (pref.getValue().equals("Yellow")) {
                    editor.putString("tabsColor", getResources().getString(getResources().getIdentifier("Yellow_tabsColor", "color", getActivity().getPackageName())));
                }
                editor.putString("tabsScrollColor", getResources().getString(getResources().getIdentifier(color + "_tabsScrollColor", "color", getActivity().getPackageName())));
            } else if (key.equals("primaryDark")) {
                editor.putString("primaryDark", getResources().getString(getResources().getIdentifier(color + "_primaryDark", "color", getActivity().getPackageName())));
            } else if (key.equals("accent")) {
                editor.putString("accent", getResources().getString(getResources().getIdentifier(color + "_accent", "color", getActivity().getPackageName())));
            }

            // Detaching the listener while the editor commits keeps this commit's own changes to
            // the screen's preferences from being delivered back into this method; it is attached
            // again right after.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            editor.commit();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

            // commit is synchronous, so both repaints already read the values just written.
            MyPreferencesActivity.setColors();
            MainActivity.setColors();
        }

        @Override
        public void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    public static void setColors() {
        // Each color falls back to the app's resource color when nothing is stored yet. Every
        // stored string must be a form that Color.parseColor accepts, such as "#3F51B5".
        String primaryColor = MainActivity.SP.getString("primary", _this.getResources().getString(R.color.primary));
        String primaryDarkColor = MainActivity.SP.getString("primaryDark", _this.getResources().getString(R.color.primaryDark));
        String tabsText = MainActivity.SP.getString("tabsColor", _this.getResources().getString(R.color.tabsColor));

        // Status bar coloring exists only from Lollipop and needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS; older devices keep their default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = _this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(primaryDarkColor));
        }

        // The toolbar background uses primary and its title uses tabsColor, the text color chosen
        // in MyPreferenceFragment.
        toolbar.setBackgroundColor(Color.parseColor(primaryColor));
        toolbar.setTitleTextColor(Color.parseColor(tabsText));
    }
}
