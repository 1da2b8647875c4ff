/*
 * Binds a list of moments to feed rows, and turns web addresses in each title into tappable links.
 * getView inflates or reuses a row, caches its child views in a ViewHolder stored as the row's
 * tag, loads the image through Ion and fills in the texts. The like control calls toggleLike,
 * which uses the moment's current liked flag to pick likeMoment or unlikeMoment; either one sends
 * its request through the shared MomentsManager. The adapter keeps the list and activity it was
 * given: the activity supplies the inflater and starts the viewer for link taps.
 */
package com.welsavel.truereligion.moments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavel.sdk.moments.Moment;
import com.welsavel.sdk.moments.MomentsManager;
import com.welsavel.sdk.moments.request.LikeMomentResponse;
import com.welsavel.sdk.moments.request.UnlikeMomentResponse;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.utils.ClickSpan;
import com.welsavel.truereligion.utils.network.RequestCallbackFacade;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class MomentsAdapter extends BaseAdapter {
    private static final String TAG = MomentsAdapter.class.getCanonicalName();
    /**
     * The adapter keeps this reference as given, so count, items and rows all read straight from
     * it.
     */
    private final List<Moment> list;
    private final Activity activity;

    public MomentsAdapter(Activity activity, List<Moment> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id only names a row while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Moment item = list.get(position);
        ViewHolder holder;
        //Check for recycled view
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.moments_feed_item, parent, false);
            // A new row has its holder built once and stored as the tag, so later reuses of the
            // row skip the findViewById lookups.
            holder = getViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bind starts a fresh load into the reused ImageView; a failed load shows ic_404.
        Ion.with(holder.imageView).
                error(R.drawable.ic_404).
                load(item.getImageUrl());

        holder.titleTextView.setText(item.getTitle());
        holder.descriptionTextView.setText(item.getDescription());

        // The listener is set again on every bind, because a reused row must point at its current
        // moment, not the one it showed before.
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handle like action
                toggleLike(item);
            }
        });

        //extract the valid urls to add click event on it
        ArrayList<String> feedLinks = extractValidWebUrls(item.getTitle());
        //Set OnClick for the Links in text of the feed title
        for(final String link : feedLinks){
            // Each link found in the title gets its own click span on the title view; a title with
            // no web address gets none.
            ClickSpan.clickify(holder.titleTextView, link, new ClickSpan.OnClickListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String url = link.matches("(?i)^[a-z][a-z0-9+.-]*://.*") ? link : "http://" + link;
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    // views cache
    public static class ViewHolder {
        public ImageView imageView;
        public TextView titleTextView, descriptionTextView;
        public View likeView;
    }

    /**
     * Looks up the four child views by the ids of the moments_feed_item layout, so the view passed
     * in must come from that layout.
     */
    public static ViewHolder getViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.image);
        holder.titleTextView = (TextView) view.findViewById(R.id.title);
        holder.descriptionTextView = (TextView) view.findViewById(R.id.description);
        holder.likeView = view.findViewById(R.id.like);
        return holder;
    }

    /**
     * Extraction of the valid Web Urls from the given text
     * @param text - the text to search in
     * @return an array with the entire valid Web Url
     */
    public static ArrayList<String> extractValidWebUrls(String text) {
        ArrayList<String> links = new ArrayList<>();

        // Each successive match of Android's WEB_URL pattern is added in order, so a repeated
        // address appears more than once and text with none gives an empty list.
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find())
        {
            String url = m.group();
            links.add(url);
        }

        return links;
    }

    /**
     * Toggle like state of given moment view element
     * @param moment
     */
    private void toggleLike(Moment moment) {
        // The request sent depends only on the moment's liked flag at the time of the tap.
        if(moment.isLiked()) {
            unlikeMoment(moment);
        } else {
            likeMoment(moment);
        }
    }

    private void likeMoment(final Moment moment) {
        MomentsManager.getInstance().likeMoment(moment.getId(), new RequestCallbackFacade<LikeMomentResponse>() {
            @Override public void onComplete(LikeMomentResponse response) {

            }

            @Override public void onError(int responseCode, String responseMessage, Exception e) {

            }
        });
    }

    private void unlikeMoment(final Moment moment) {
        MomentsManager.getInstance().unlikeMoment(moment.getId(), new RequestCallbackFacade<UnlikeMomentResponse>() {
            @Override public void onComplete(UnlikeMomentResponse response) {
            }

            @Override public void onError(int responseCode, String responseMessage, Exception e) {
            }
        });
    }
}
