package com.welsavel.truereligion.stores;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsavel.sdk.stores.request.Store;
import com.welsavel.sdk.utility.SdkUtils;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.utils.metrics.Metrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for showing Stored Objects in a List
 *
 */
public class StoresAdapter extends BaseAdapter {

    /**
     * View Holder finds the views once and keeps the instances as the view's tag to be used later
     */
    static class ViewHolder {
        public TextView name;
        public TextView address1;
        public TextView address2;
    }

    private LayoutInflater inf;

    /**
     * Holder of the list of stores
     */
    private final List<Store> list = new ArrayList<>();

    private Context context;

    /**
     * Takes a context and gets its LayoutInflater for use in the adapter
     * @param context context
     */
    public StoresAdapter(Context context) {
        this.inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Sets the list of stores
     * @param newList list of stores
     */
    public void setList(final List<Store> newList) {
        // Copies the entries into this adapter's own list, so later changes to newList do not show
        // up; a null newList throws.
        list.clear();
        list.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Store getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only new rows get a holder; recycled rows keep the one stored in their tag.
        if (view == null) {
            view = inf.inflate(R.layout.stores_list_view_item, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.name = (TextView) view.findViewById(R.id.name);
            vh.address1 = (TextView) view.findViewById(R.id.address);
            vh.address2 = (TextView) view.findViewById(R.id.address2);
            view.setTag(vh);
        }

        final Store item = getItem(position);
        // Sets the store information into the holder
        ViewHolder vh = (ViewHolder) view.getTag();
        vh.name.setText(item.getName());
        vh.address1.setText(item.getStreet());
        vh.address2.setText(item.getCity() + ", " + item.getState() + " " + item.getZip());

        // Sets the onClickListeners for calling and getting directions to the store
        View.OnClickListener callCB = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkUtils.dialPhoneNumber(context, item.getPhone());
                Metrics.trackSection("Stores", "List View", "Call");
            }
        };

        View.OnClickListener directionsCB = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkUtils.showDirectionsFromStartingAddress(
                        context,
                        null, String.format("%s, %s, %s %s", item.getStreet(), item.getCity(), item.getState(), item
                                .getZip()));
                Metrics.trackSection("Stores", "List View", "Directions");
            }
        };
        // Assigns onClick Listeners
        view.findViewById(R.id.phone).setOnClickListener(callCB);
        view.findViewById(R.id.directions).setOnClickListener(directionsCB);
        view.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoresScrollableDetailsActivity.class);
                // Stores are passed as a Parcelable extra under the key "STORE" for the details
                // screen.
                intent.putExtra("STORE", (Parcelable) item);
                context.startActivity(intent);
            }
        });

        return view;
    }
}
