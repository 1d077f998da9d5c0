/*
 * Lists CityItem entries as rows with a name and a forward arrow, reusing inflated rows through a
 * CityViewHolder kept in the view tag. The list passed in is held by reference, so changes to it
 * show once notifyDataSetChanged is called.
 */
package com.velberia.airpurifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.universal.R;

import java.util.List;

public final class CityListAdapter extends BaseAdapter {

    private Context context;
    private List cities;
    private LayoutInflater inflater;

    public CityListAdapter(Context context, final List cities) {
        super();
        this.context = context;
        this.cities = cities;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return cities.size();
    }

    @Override
    public final Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        CityItem item = (CityItem)getItem(position);
        CityViewHolder holder;
        // With no recycled row, one is inflated and its holder attached; otherwise the holder
        // comes back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_city_item, viewGroup, false);
            holder = new CityViewHolder((TextView)view.findViewById(R.id.tvCity),
                    (ImageView)view.findViewById(R.id.imgForward));
            view.setTag(holder);
        } else {
        	holder = (CityViewHolder)view.getTag();
        }
        // The arrow is hidden for leaves and shown for other items, so a recycled row that last
        // showed a leaf displays it again for a non-leaf item.
        if (item.isLeaf == true) {
        	holder.arrow.setVisibility(View.GONE);
        } else {
        	holder.arrow.setVisibility(View.VISIBLE);
        }
        holder.name.setText(item.name);
        return view;
    }
}
