/*
 * A ListPreference whose row is inflated from a custom layout that shows a colour swatch. For the
 * primary, primaryDark and accent keys, the swatch is tinted with the colour stored under that key
 * or the resource default. For theme, the swatch is hidden and the title shows the chosen entry.
 * It reads MainActivity's static preferences and activity, so MainActivity must have been created
 * first.
 */
package cl.dorravio.paradero;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CustomListPreference extends ListPreference {

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListPreference(Context context){
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The view built by the superclass is discarded and the custom layout below replaces it.
        super.onCreateView(parent);
        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.custom_preference, parent, false);

        if(getKey().equals("primary")){
            String primaryColor = MainActivity.SP.getString("primary", MainActivity._this.getResources().getString(R.color.primary));
            view.findViewById(R.id.colorSelected).getBackground().setColorFilter(Color.parseColor(primaryColor), PorterDuff.Mode.SRC_IN);
        }else if(getKey().equals("primaryDark")){
            String primaryDarkColor = MainActivity.SP.getString("primaryDark", MainActivity._this.getResources().getString(R.color.primaryDark));
            view.findViewById(R.id.colorSelected).getBackground().setColorFilter(Color.parseColor(primaryDarkColor), PorterDuff.Mode.SRC_IN);
        }else if(getKey().equals("accent")){
            String accentColor = MainActivity.SP.getString("accent", MainActivity._this.getResources().getString(R.color.accentColor));
            view.findViewById(R.id.colorSelected).getBackground().setColorFilter(Color.parseColor(accentColor), PorterDuff.Mode.SRC_IN);
        }else if(getKey().equals("theme")) {
            // getEntry gives the label of the currently selected value, so the title reflects the
            // saved theme each time the row is built.
            setTitle("Tema " + getEntry());
            view.findViewById(R.id.colorSelected).setVisibility(View.GONE);
        }

        return view;
    }
}
