package ly.adf.adflypublisher.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ly.adf.adflypublisher.model.AccountCountry;

/**
 * Spinner adapter of the account countries, showing each country's name. The layouts given must
 * be TextViews, as android.R.layout.simple_spinner_item and simple_spinner_dropdown_item are.
 */
public class CountriesDropDownSpinnerAdapter extends ArrayAdapter<AccountCountry> {

    public CountriesDropDownSpinnerAdapter(Context context, int resource, int dropDownResource,
                                           List<AccountCountry> objects) {
        super(context, resource, objects);
        setDropDownViewResource(dropDownResource);
    }

    public AccountCountry getItemByPosition(int position) {
        return getItem(position);
    }

    /**
     * @return the position of the country with the given code (any letter case), or 0 when there
     * is none
     */
    public int getCountryPossition(String code) {
        if (code != null) {
            for (int i = 0, count = getCount(); i < count; i++) {
                if (code.equalsIgnoreCase(getItem(i).countryCode)) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).countryName);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).countryName);
        return view;
    }
}
