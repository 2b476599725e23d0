/*
 * Hosts three tabbed fragment pages in a ViewPager and holds app-wide state in static fields:
 * preferences, the database helper, the Volley queue and the activity itself. The fragments and
 * the preference class read these fields directly, so onCreate must assign them before any
 * fragment uses them. setColors reapplies the stored theme colours to the status bar, toolbar,
 * tabs and the search fragment's widgets. Page changes close the keyboard and reset the search
 * header.
 */
package cl.dorravio.paradero;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MainActivity extends AppCompatActivity {
    static ViewPagerAdapter adapter;
    static ViewPager pager;
    static SlidingTabLayout tabs;
    /**
     * The number of titles sets both the adapter's page count and the offscreen page limit.
     */
    CharSequence Titles[]={"CUÁNTO FALTA","RECIENTES","SALDO BIP"};
    static Toolbar toolbar;
    public static SharedPreferences SP;
    public static SQLiteHelper DB;
    public static RequestQueue queue;
    public static Activity _this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        _this = this;
        // These statics are assigned before the pager is built, because the fragments it creates
        // read them.
        SP = PreferenceManager.getDefaultSharedPreferences(getApplication().getBaseContext());
        DB = new SQLiteHelper(this);
        queue = Volley.newRequestQueue(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Three titles give three pages.
        adapter =  new ViewPagerAdapter(getSupportFragmentManager(),Titles, Titles.length);

        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // A limit of the page count keeps every page alive, so the static view references in the
        // fragments stay attached while swiping.
        pager.setOffscreenPageLimit(Titles.length);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Changing page closes the keyboard and puts the search header back into its
                // resting state.
                MainActivity.hideSoftKeyboard();
                CuantoFaltaFragment.showSearchButton();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        tabs = findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
        {
            @Override
            public int getIndicatorColor(int position)
            {
                // The indicator colour is white for every tab position.
                return getResources().getColor(android.R.color.white);
            }
        });
        // Tabs start with the resource colours; setColors later passes the stored ones.
        tabs.setViewPager(pager, getResources().getString(R.color.tabsColor), getResources().getString(R.color.tabsScrollColor));
    }

    /**
     * Reads five colour strings, each falling back to its resource default, and parses them with
     * Color.parseColor, which throws on a malformed string. It touches CuantoFaltaFragment's
     * statics without checks, so that fragment's view must already exist. The recents adapter is
     * checked for null first.
     */
    public static void setColors() {
        String primaryColor = MainActivity.SP.getString("primary", MainActivity._this.getResources().getString(R.color.primary));
        String primaryDarkColor = MainActivity.SP.getString("primaryDark", MainActivity._this.getResources().getString(R.color.primaryDark));
        String tabsScrollColor = MainActivity.SP.getString("tabsScrollColor", MainActivity._this.getResources().getString(R.color.tabsScrollColor));
        String tabsColor = MainActivity.SP.getString("tabsColor", MainActivity._this.getResources().getString(R.color.tabsColor));
        String accentColor = MainActivity.SP.getString("accent", MainActivity._this.getResources().getString(R.color.accentColor));
        // setStatusBarColor exists from API 21 and takes effect only with the
        // system-bar-background flag set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            Window window = MainActivity._this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(primaryDarkColor));
        }
        toolbar.setBackgroundColor(Color.parseColor(primaryColor));
        toolbar.setTitleTextColor(Color.parseColor(tabsColor));
        tabs.setBackgroundColor(Color.parseColor(primaryColor));
        // The tab text colours are passed through setViewPager again along with the new strip
        // background.
        tabs.setViewPager(MainActivity.pager, tabsColor, tabsScrollColor);
        CuantoFaltaFragment.search_button.getBackground().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);
        CuantoFaltaFragment.edit_text.getBackground().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);
        // Both lists are notified so their rows are rebound after the colour change.
        CuantoFaltaFragment.adapter.notifyDataSetChanged();
        if(RecientesFragment.adapter!=null)
            RecientesFragment.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        // Only the settings item is handled here; every other item goes to the superclass.
        if(item.getItemId()==R.id.action_settings){
            Intent i = new Intent(this, MyPreferencesActivity.class);
            startActivity(i);
        }

        else
            retval = super.onOptionsItemSelected(item);
        return retval;
    }

    public static void hideSoftKeyboard() {
        // getCurrentFocus returns null when nothing has focus. The exception that follows is
        // swallowed, so the call then does nothing.
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) MainActivity._this.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    MainActivity._this.getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e){}
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the activity is destroyed.
        queue.stop();
    }
}
