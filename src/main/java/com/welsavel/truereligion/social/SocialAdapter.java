/*
 * Binds a list of social feed posts to list rows, each showing the post's first media image, a
 * source icon and its title text. getView reuses rows through a ViewHolder stored as the row's
 * tag, loads the image with Ion, and scans the title with the platform's web-URL pattern so each
 * match becomes a tappable span. Tapping a span opens the link in a viewing activity and records a
 * metrics event. The activity passed in supplies the layout inflater, resources and startActivity
 * for all of this.
 */
package com.welsavel.truereligion.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavel.sdk.social.SocialFeed;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.utils.ClickSpan;
import com.welsavel.truereligion.utils.metrics.Metrics;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class SocialAdapter extends BaseAdapter implements SocialAPI {

    private static final String TAG = SocialAdapter.class.getCanonicalName();

    private static final String SOCIAL_SOURCE_FACEBOOK = "facebook.com";
    private static final String SOCIAL_SOURCE_TWITTER = "twitter.com";
    private static final String SOCIAL_SOURCE_WELSAVEL = "welsavel.com";

    private final List<SocialFeed> list;
    private final Activity activity;

    /**
     * The activity must be non-null: getView inflates rows through it, and both the link handler
     * and the source-icon lookup use it.
     */
    public SocialAdapter(Activity activity, List<SocialFeed> items) {
        this.activity = activity;
        this.list = items;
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
        // Row ids are just positions, so they are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final SocialFeed item = list.get(position);

        ViewHolder holder;
        // custom list item view
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.social_feed_item, parent, false);
            // A new row caches its child views once; a recycled row (non-null convertView) gets
            // the holder back from its tag instead of searching the view tree again.
            holder = getViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Load image with Ion
        if (item.getMedia().isEmpty()) {
            // Posts without media show the ic_404 placeholder, and setting it here also replaces
            // any image left over from a recycled row.
            holder.imageView.setImageResource(R.drawable.ic_404);
        } else {
            // Only the first media entry is shown; if loading fails, Ion puts ic_404 in the view.
            Ion.with(holder.imageView)
                    .error(R.drawable.ic_404)
                    .load(item.getMedia().get(0));
        }

        // Set Icon for source
        holder.socialSourceImageView.setImageDrawable(getSourceImageForItem(item));

        // Set social text
        holder.socialTextTextView.setText(item.getTitle());

        // Make links clickable
        ArrayList<String> feedLinks = extractValidWebUrls(item.getTitle());
        // Every URL found in the title gets its own click span; for a title "New drop at
        // example.com today" the loop runs once, with link "example.com".
        for (final String link : feedLinks) {

            ClickSpan.clickify(holder.socialTextTextView, link, new ClickSpan.OnClickListener() {
                @Override
                public void onClick() {
                    // open url on click
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(link);
                    if (uri.getScheme() == null) {
                        uri = Uri.parse("http://" + link);
                    }
                    intent.setData(uri);
                    activity.startActivity(intent);
                    // track click
                    Metrics.trackSection(TRACK_SOCIAL_LINK_SELECTED, item.getTitle(), link);
                }
            });
        }

        return convertView;
    }

    public static class ViewHolder {
        public ImageView imageView;
        public ImageView socialSourceImageView;
        public TextView socialTextTextView;
    }

    /**
     * Looks up the three child views of a social_feed_item row; v must come from that layout, or
     * findViewById leaves the fields null.
     */
    public static ViewHolder getViewHolder(View v) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView = (ImageView) v.findViewById(R.id.socialImage);
        viewHolder.socialSourceImageView = (ImageView) v.findViewById(R.id.feedSourceIcon);
        viewHolder.socialTextTextView = (TextView) v.findViewById(R.id.socialText);
        return viewHolder;
    }

    /**
     * Returns every substring matched by Patterns.WEB_URL in order of appearance, duplicates
     * included; a title with no match gives an empty list, and the input must not be null.
     */
    public static ArrayList<String> extractValidWebUrls(String input) {
        ArrayList<String> links = new ArrayList<>();
        Matcher m = Patterns.WEB_URL.matcher(input);
        while (m.find()) {
            String urlStr = m.group();
            links.add(urlStr);
        }
        return links;
    }

    /**
     * Picks the icon by substring match on the post link, checking Twitter before Facebook; each
     * branch loads the same ic_404 drawable, so every post gets the same icon.
     */
    private Drawable getSourceImageForItem(SocialFeed item) {
        // TODO The feed needs to include the source information so the logic will not need to rely on the link.
        Drawable drawable;
        String link = item.getLink();
        if (link.contains(SOCIAL_SOURCE_TWITTER)) {
            drawable = activity.getResources().getDrawable(R.drawable.ic_404);

        } else if (link.contains(SOCIAL_SOURCE_FACEBOOK)) {
            drawable = activity.getResources().getDrawable(R.drawable.ic_404);

        } else {
            drawable = activity.getResources().getDrawable(R.drawable.ic_404);
        }
        return drawable;
    }
}
