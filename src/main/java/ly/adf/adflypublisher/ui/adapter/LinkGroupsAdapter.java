/*
 * Spinner adapter over a list of link groups, where both the closed spinner and its drop-down rows
 * show each group's name instead of the toString() text that ArrayAdapter would write.
 */
package ly.adf.adflypublisher.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ly.adf.adflypublisher.model.UrlGroup;

/**
 * Spinner adapter of link groups, showing each group's name. The layouts given must be TextViews,
 * as android.R.layout.simple_spinner_item and simple_spinner_dropdown_item are.
 */
public class LinkGroupsAdapter extends ArrayAdapter<UrlGroup> {

    public LinkGroupsAdapter(Context context, int resource, List<UrlGroup> objects) {
        // Only one layout is given, so ArrayAdapter uses it for the drop-down rows as well.
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Replaces the text that super wrote; a null name shows as empty.
        view.setText(getItem(position).name);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).name);
        return view;
    }
}
