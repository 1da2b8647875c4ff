/*
 * Backs a promotions list with one mixed list of String section headers and Promo rows. setList
 * sorts the incoming promos in place, rebuilds totalList with header strings, then calls
 * notifyDataSetChanged so the ListView queries getCount, getItemViewType and getView again.
 * getView inflates one of three layouts by row type, caches the found TextViews in a ViewHolder
 * kept as the view's tag, and binds either a coupon row, with a click handler that opens the
 * detail screen, or a header. The favorite-store branches take their store from a local null, so
 * as written every promo row is TYPE_COUPON and only the "All Coupons" header is added.
 */
package com.welsavel.truereligion.promos;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavel.sdk.promos.promo.ProductInstance;
import com.welsavel.sdk.promos.promo.Promo;
import com.welsavel.sdk.stores.request.Store;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.utils.metrics.Metrics;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This is the adapter that will be used to inflate and render coupon information.
 */
public class PromosAdapter extends BaseAdapter
{
    private static final String TAG = PromosAdapter.class.getCanonicalName();
    // regular coupon row
    private static final int TYPE_COUPON = 0;
    // coupon row from the favorite store
    private static final int TYPE_MY_COUPON = 1;
    // section header row
    private static final int TYPE_SEPARATOR = 2;
    // number of view types
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    /**
     * Header Strings and Promo objects sit side by side here, and getItemViewType and getView tell
     * them apart with instanceof String and the holder's separator field, so only those two kinds
     * may be added.
     */
    private final List<Object> totalList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public PromosAdapter(Context context)
    {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept for the Toast in the row click handler and for the string resource read in
        // setCouponView.
        this.context = context;
    }

    public int getCount()
    {
        return totalList.size();
    }

    public Object getItem(int position)
    {
        return totalList.get(position);
    }

    public long getItemId(int position)
    {
        // Ids are list positions, so they change whenever setList reorders or inserts headers.
        return position;
    }

    /**
     * Inserts favorite store promos at the top of the List, if a favorite store is set
     *
     * @param newList All promos retrieved from the server
     */
    public void setList(List<Promo> newList)
    {
        //order list
        newList = orderList(newList);
        // no favorite store is used
        Store favoriteStore = null;
        // With favoriteStore null, favoriteStorePresent is false, the loop is skipped and
        // insertPos stays 0, so promos [p1, p2] become ["All Coupons", p1, p2]. For an empty
        // newList the short-circuit below keeps newList.get(0) from running, and the list is just
        // the header.
        boolean favoriteStorePresent = favoriteStore != null;
        int insertPos = 0;//indicates the position where the "main" list begins
        if (favoriteStorePresent)
        {
            Integer favStoreID = favoriteStore.getId();
            // Finds the first promo not from the favorite store; i + 1 allows for the "My Store
            // Coupons" header that will sit at index 0, so two favorite promos followed by others
            // put "All Coupons" at index 3.
            for (int i = 0; i < newList.size(); i++)
            {
                Integer id = getStoreIDFromPromo(newList.get(i));
                if (!id.equals(favStoreID))
                {
                    insertPos = i + 1;
                    break;
                }
            }
        }
        // Cleared first so each setList call replaces the rows instead of appending to them.
        totalList.clear();
        // The favorite header is added only when the sorted list really starts with a favorite
        // promo; otherwise insertPos is reset so "All Coupons" heads the list.
        if (favoriteStorePresent && getStoreIDFromPromo(newList.get(0)).equals(favoriteStore.getId()))
            totalList.add("My Store Coupons");
        else
            insertPos = 0;

        //Add regular list
        totalList.addAll(newList);
        // Inserted after addAll so insertPos counts the favorite header and promos already in
        // place.
        totalList.add(insertPos, "All Coupons");

        notifyDataSetChanged();
    }

    private Integer getStoreIDFromPromo(Promo promo)
    {
        // Only the first product instance is read; 0 comes back when the promo, its pis list or
        // that first element is null.
        Integer id = 0;
        if (promo != null)
            if (promo.getPis() != null)
                if (promo.getPis().get(0) != null)
                    id = promo.getPis().get(0).getStoreId();
        return id;
    }

    /**
     * orders list in favor of favorite store
     * <p/>
     * Comparison result:
     * <p/>
     * -1 -> A is placed before B
     * 0 -> no change in position
     * 1 -> B is placed before A
     *
     * @param notSortedPromos
     * @return sorted List
     */
    public List<Promo> orderList(List<Promo> notSortedPromos)
    {
        // Collections.sort is stable and sorts the given list in place, so the caller's list is
        // reordered and a null list throws; when the comparator returns 0 for every pair, the
        // server order is kept.
        Collections.sort(notSortedPromos, new Comparator<Promo>()
        {
            @Override
            public int compare(Promo lhs, Promo rhs)
            {
                // no favorite store is used
                final Store favoriteStore = null;
                final boolean favoriteStorePresent = favoriteStore != null;
                int orderVal = 0;
                if (favoriteStorePresent)
                {
                    Integer lhsStoreId = 0;
                    Integer rhsStoreId = 0;
                    List<ProductInstance> lhsPis = lhs.getPis();
                    // These loops keep the store id of the last product instance, while
                    // getStoreIDFromPromo reads the first one.
                    for (ProductInstance pi : lhsPis)
                        lhsStoreId = pi.getStoreId();
                    List<ProductInstance> rhsPis = rhs.getPis();
                    for (ProductInstance pi : rhsPis)
                        rhsStoreId = pi.getStoreId();
                    // Moves the favorite store's promo ahead; pairs from the same store or from
                    // two other stores compare as 0 and keep their order.
                    if(!lhsStoreId.equals(rhsStoreId))
                        if (lhsStoreId.equals(favoriteStore.getId()))
                            orderVal = -1;
                        else if (rhsStoreId.equals(favoriteStore.getId()))
                            orderVal = 1;
                }

                return orderVal;
            }
        });
        return notSortedPromos;
    }

    @Override
    public int getItemViewType(int position)
    {
        int type = TYPE_COUPON;
        Object entry = totalList.get(position);

        // Every String entry is a header row, whatever its text.
        if (entry instanceof String)
            return TYPE_SEPARATOR;
        else
        {
            Promo item = (Promo) entry;
            Integer storeId = getStoreIDFromPromo(item);
            Store favoriteStore = null;
            boolean storePresent = favoriteStore != null;
            // favoriteStore is null here, so each Promo row keeps TYPE_COUPON.
            if (storePresent)
            {
                int favStoreId = favoriteStore.getId();
                if (storeId.equals(favStoreId))
                    type = TYPE_MY_COUPON;
            }
        }
        return type;
    }

    public int getViewTypeCount()
    {
        // Covers all three types so the ListView keeps a separate recycle pool per type and hands
        // getView only a convertView of the row's own type.
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        // A layout is inflated only when no recycled view is given; a recycled view already
        // carries a ViewHolder of the matching type in its tag.
        if (convertView == null)
        {
            int type = getItemViewType(position);
            switch (type)
            {
                case TYPE_COUPON:
                    convertView = inflater.inflate(R.layout.promos_item, parent, false);
                    holder = getCouponViewHolder(convertView);
                    break;
                case TYPE_MY_COUPON:
                    convertView = inflater.inflate(R.layout.promos_my_store_item, parent, false);
                    holder = getMyCouponViewHolder(convertView);
                    break;
                case TYPE_SEPARATOR:
                    convertView = inflater.inflate(R.layout.promos_item_header, parent, false);
                    holder = getHeaderViewHolder(convertView);
                    break;
            }
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        // separator is set only by getHeaderViewHolder, so a null value marks a coupon row and the
        // entry can be cast to Promo.
        if (holder.separator == null)
        {
            final Promo item = (Promo) getItem(position);
            // The listener is set again on every bind so a recycled row opens the promo now shown,
            // not one it showed before.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Without a grpid the detail screen is not opened, and a toast and log entry
                    // are shown instead; the metrics event is sent in both cases.
                    Long cpnBrnchPerkIds = item.getGrpid();
                    if (cpnBrnchPerkIds != null)
                        Navigator.navigate().toCouponDetail(item);
                    else
                    {
                        Toast.makeText(context, "Could not find product.", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, String.format("Could not find GRPID for promo: %s", item.getProdName()));
                    }

                    Metrics.trackSection("Promotions", item.getProdName());

                }
            });
            setCouponView(context, holder, item);
        }
        else
        {
            String item = (String) getItem(position);
            setHeaderView(holder, item);
        }

        return convertView;
    }

    public static ViewHolder getCouponViewHolder(View cv)
    {
        ViewHolder holder = new ViewHolder();

        holder.couponTitle = (TextView) cv.findViewById(R.id.coupon_title);
        holder.couponSubtitle = (TextView) cv.findViewById(R.id.coupon_subtitle);
        holder.couponValid = (TextView) cv.findViewById(R.id.coupon_validDate);
        holder.couponDetail = (TextView) cv.findViewById(R.id.coupon_details);
        return holder;
    }

    public static ViewHolder getMyCouponViewHolder(View cv)
    {
        ViewHolder holder = new ViewHolder();

        holder.couponTitle = (TextView) cv.findViewById(R.id.coupon_my_store_title);
        holder.couponSubtitle = (TextView) cv.findViewById(R.id.coupon_my_store_subtitle);
        holder.couponValid = (TextView) cv.findViewById(R.id.coupon_my_store_validDate);
        holder.couponDetail = (TextView) cv.findViewById(R.id.coupon_my_store_details);
        return holder;
    }

    public static ViewHolder getHeaderViewHolder(View cv)
    {
        ViewHolder holder = new ViewHolder();

        holder.separator = (TextView) cv.findViewById(R.id.coupon_header);
        return holder;
    }

    public static void setCouponView(Context context, ViewHolder holder, Promo item)
    {
        String date;
        holder.couponTitle.setText(item.getProdName());
        // Text size is set on every bind, so recycled rows always show the same title size.
        holder.couponTitle.setTextSize(20f);
        holder.couponSubtitle.setText(item.getShortDesc());
        date = item.getSupplementalDataValue("coupon_end_date");
        // Null, empty, or values containing "none" or "tbd" in any case leave the valid-date line
        // blank.
        if (date != null && !date.isEmpty() && !date.toLowerCase().contains("none") && !date.toLowerCase().contains("tbd"))
            if (date.length() < 20 && date.contains("-"))
            {
                Log.e(TAG, date);

                try
                {
                    // reformat the date
                    String[] dates = date.substring(0, 10).split("-");
                    // change the month for dates[1]
                    int month = Integer.parseInt(dates[1]);
                    // The month comes from the second dash-separated part, e.g. "03" parses to 3
                    // and picks getMonths()[2], the default locale's third month name, giving
                    // "<month> <day>, <year>". Month 0 gives index -1, and a value shorter than 10
                    // characters makes substring throw; both are IndexOutOfBoundsException and
                    // fall back to the raw value.
                    dates[1] = new DateFormatSymbols().getMonths()[month - 1];
                    date = dates[1] + " " + dates[2] + ", " + dates[0];
                    date = "Valid thru " + date;
                }
                catch (NumberFormatException | IndexOutOfBoundsException e)
                {
                    // not in numeric year-month-day form, show it as received
                    date = "Valid thru " + date;
                }

            }
            else
                date = "Valid thru " + date;
        else
            date = "";
        holder.couponValid.setText(date);
        // The details label comes from a string resource, which is why this static method needs a
        // Context.
        holder.couponDetail.setText(context.getText(R.string.coupon_details_button));
    }

    public static void setHeaderView(ViewHolder holder, String item)
    {
        holder.separator.setText(item);
    }

    static class ViewHolder
    {
        /**
         * Coupon rows fill the first four fields; header rows fill only separator.
         */
        public TextView couponTitle, couponSubtitle, couponValid, couponDetail, separator;
    }
}
