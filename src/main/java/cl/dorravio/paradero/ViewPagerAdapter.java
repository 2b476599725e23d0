/*
 * Supplies the pages of a tabbed ViewPager, creating a new fragment for each position the pager
 * asks for. Titles and the tab count come from the caller. Titles must hold at least NumbOfTabs
 * entries, or getPageTitle throws ArrayIndexOutOfBoundsException.
 */
package cl.dorravio.paradero;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ViewPagerAdapter extends FragmentStatePagerAdapter{

    CharSequence Titles[];
    int NumbOfTabs;

    public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // Position 0 is CuantoFaltaFragment, 1 is RecientesFragment, and every other position gets
        // SaldoFragment.
        if(position == 0) {
            return new CuantoFaltaFragment();
        }
        else if (position == 1) {
            return new RecientesFragment();
        }
        else {
            return new SaldoFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
