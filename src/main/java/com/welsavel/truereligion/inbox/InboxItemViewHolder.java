/*
 * Binds one inbox row for the generic adapter. The constructor looks up the row's child views
 * once, and bind fills them from a Model that wraps an InboxItem. Tapping the remove button or the
 * select area calls the handler with a map that holds that same Model under INBOX_ITEM_MODEL, so
 * the handler can find the row and act on it. Data that is not a Model is logged and leaves the
 * views unchanged.
 */
package com.welsavel.truereligion.inbox;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsavel.truereligion.R;
import com.welsavel.truereligion.base.genericadapter.GenericViewHolderBase;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class InboxItemViewHolder extends GenericViewHolderBase implements InboxApi
{
    protected static final String TAG = InboxItemViewHolder.class.getCanonicalName();
    protected static final String ERROR_BIND_FAILURE = "Could not bind data to view. Please ensure data and views are present!";

    protected ViewGroup container;
    protected InboxAdapterHandler callback;
    /**
     * Held weakly so that the holder does not keep the context from being garbage collected.
     */
    protected WeakReference<Context> contextRef;

    protected TextView title;
    protected TextView subTitle;
    protected TextView removeButton;
    protected ImageView newItemIcon;
    protected RelativeLayout selectLayout;

    public InboxItemViewHolder(Context context, View itemView, InboxAdapterHandler callback)
    {
        super(itemView);
        this.contextRef = new WeakReference<>(context);
        // The item view must be a ViewGroup, or this cast throws ClassCastException.
        this.container = (ViewGroup) itemView;
        this.callback = callback;
        // Each lookup returns null if the layout lacks that id, and bind would then throw when it
        // sets text or listeners.
        this.title = (TextView) this.container.findViewById(R.id.inboxItemTitle);
        this.subTitle = (TextView) this.container.findViewById(R.id.inboxItemSubTitle);
        this.removeButton = (TextView) this.container.findViewById(R.id.inboxItemRemoveButton);
        this.newItemIcon = (ImageView) this.container.findViewById(R.id.inboxItemNewIcon);
        this.selectLayout = (RelativeLayout) this.container.findViewById(R.id.inboxItemSelectLayout);
    }

    @Override
    public void bind(final Object dataSource)
    {
        // instanceof is also false for null, so a null data source is logged the same way.
        if (!(dataSource instanceof Model)) {
            Log.e(TAG, ERROR_BIND_FAILURE);
        }
        else {
            // Final so the click listeners below can capture it. Each bind replaces both
            // listeners, so a recycled holder always reports its latest model.
            final Model model = (Model) dataSource;
            InboxItem item = model.getInboxItem();
            this.title.setText(item.getTitle());
            this.subTitle.setText(item.getDescription());

            // GONE also frees the icon's layout space, unlike INVISIBLE.
            if (item.isNewItem()) {
                this.newItemIcon.setVisibility(View.VISIBLE);
            } else {
                this.newItemIcon.setVisibility(View.GONE);
            }
            
            this.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The raw HashMap subclass fills itself in an instance initializer. The
                    // fragment's handler reads the model back with the same key.
                    callback.onItemRemoved(new HashMap() {{
                        put(InboxApi.Parameter.INBOX_ITEM_MODEL, model);
                    }});
                }
            });

            this.selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    callback.onItemSelected(new HashMap() {{
                        put(InboxApi.Parameter.INBOX_ITEM_MODEL, model);
                    }});
                }
            });
        }
    }

    /**
     * Pairs an item with its index in the list handed to the view. equals is not overridden, so
     * lists of Models match entries by reference only.
     */
    public static class Model {
        private int position;
        private InboxItem inboxItem;

        public Model(int position, InboxItem inboxItem)
        {
            this.position = position;
            this.inboxItem = inboxItem;
        }

        public int getPosition()
        {
            return position;
        }

        public InboxItem getInboxItem()
        {
            return inboxItem;
        }
    }
}
