/*
 * Adapter that shows each subject's title in one layout, both in the closed view and in the
 * drop-down list. getView and getDropDownView both go to getItemView, which inflates a row only
 * when none is recycled and keeps the row's title view in its tag for reuse.
 */
package app.ui.ugc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lornelio.malt.api.model.SubjectInfo;
import com.solnorio.android.galreto.R;

import java.util.List;

public class SubjectAdapter extends ArrayAdapter<SubjectInfo> {
    public Context context;
    public List<SubjectInfo> subjects;
    public LayoutInflater inflater;

    public SubjectAdapter(Context context, List<SubjectInfo> items) {
        super(context, R.layout.e3, items);
        this.context = context;
        this.subjects = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Делегируем всю работу getItemView
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        return getItemView(pos, convertView, parent);
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        TextView titleView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.e3, parent, false);
            titleView = convertView.findViewById(R.id.n0);
            // Storing the TextView in the tag lets recycled rows skip the lookup; the else branch
            // relies on every convertView having been built here.
            convertView.setTag(titleView);
        } else {
            titleView = (TextView) convertView.getTag();
        }
        // Titles are read by index from the list passed to the constructor, so position must lie
        // within that list.
        titleView.setText(subjects.get(position).title);

        return convertView;
    }

}
