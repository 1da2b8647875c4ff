/*
 * A BaseAdapter over the manager's non-removed items that draws rows through a cached ViewHolder.
 * populateItems copies the visible items from InboxManager, tells the InboxListener whether the
 * list is empty and refreshes. It runs from the constructor, so the listener must be usable by
 * then. A row's remove button marks the item removed in the manager, drops it from the local list,
 * tracks analytics and refreshes. Drawing a row also tells the manager to mark the item at that
 * index as no longer new.
 */
package com.welsavel.truereligion.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsavel.truereligion.R;
import com.welsavel.truereligion.utils.metrics.Metrics;

import java.util.ArrayList;
import java.util.List;

public class InboxListAdapter extends BaseAdapter {
  private List<InboxItem> inboxItems = new ArrayList<>();
  private LayoutInflater inflater;
  private Context context;
  private InboxListener inboxListener;

  public InboxListAdapter(Context context, InboxListener listener) {
    this.context = context;
    this.inflater = (LayoutInflater)
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    this.inboxListener = listener;
    // Runs before the constructor returns, so a null listener throws here.
    populateItems();
  }

  public void populateItems() {
    this.inboxItems.clear();
    // getInboxItems returns a fresh list, so clearing the local list never empties the manager.
    List<InboxItem> items = InboxManager.getInstance().getInboxItems();
    for (InboxItem item : items) {
      if (!item.isRemoved()) {
        this.inboxItems.add(item);
      }
    }

    boolean isEmpty = (getCount() == 0);
    inboxListener.onEmptyInbox(isEmpty);
    notifyDataSetChanged();
  }

  @Override public int getCount() {
    return inboxItems.size();
  }

  @Override public InboxItem getItem(int position) {
    return inboxItems.get(position);
  }

  @Override public long getItemId(int position) {
    // The id is only the position, so ids shift down after a removal.
    return position;
  }

  @Override public View getView(final int position, View view, ViewGroup parent) {
    // A view is inflated only when there is none to recycle. Its tag then carries the holder, so
    // later calls skip the lookups.
    if (view == null) {
      view = this.inflater.inflate(R.layout.inbox_list_item, parent, false);
      ViewHolder vh = new InboxListAdapter.ViewHolder(view);
      view.setTag(vh);
    }

    InboxListAdapter.ViewHolder vh = (InboxListAdapter.ViewHolder) view.getTag();
    InboxItem item = getItem(position);

    vh.title.setText(item.getTitle());
    vh.subTitle.setText(item.getDescription());
    if (item.isNewItem()) {
      vh.newItemIcon.setVisibility(View.VISIBLE);
    } else {
      vh.newItemIcon.setVisibility(View.GONE);
    }

    // Each call replaces the listener, so the captured position always matches the row as it was
    // last drawn.
    vh.removeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        removeItem(position);

        // Example: with one row left, removeItem empties the list, the loop in isInboxEmpty never
        // runs, and the listener gets true.
        if (isInboxEmpty()) {
          inboxListener.onEmptyInbox(true);
        }

        notifyDataSetChanged();
      }
    });

    // Runs after the icon is set, so an item shows as new on this draw and not on later ones.
    InboxManager.getInstance().setItemAsOld(position);
    return view;
  }

  private boolean isInboxEmpty() {
    boolean isEmpty = true;
    for (InboxItem item : inboxItems) {
      if (!item.isRemoved()) {
        isEmpty = false;
        break;
      }
    }
    return isEmpty;
  }

  private void removeItem(int position) {
    // The item is read before it leaves the local list, because the analytics call below still
    // needs its title and id.
    InboxItem item = getItem(position);
    InboxManager.getInstance().remove(item);
    inboxItems.remove(position);

    //Analytics Tracking
    Metrics.trackSection("Inbox", "Delete", item.getTitle(), String.valueOf(item.getMessageId()));
  }

  // Holds the row's child views so they are looked up only once
  static class ViewHolder {
    final TextView title;
    final TextView subTitle;
    final TextView removeButton;
    final ImageView newItemIcon;

    public ViewHolder(View view) {
      title = (TextView) view.findViewById(R.id.inboxItemTitle);
      subTitle = (TextView) view.findViewById(R.id.inboxItemSubTitle);
      removeButton = (TextView) view.findViewById(R.id.inboxItemRemoveButton);
      newItemIcon = (ImageView) view.findViewById(R.id.inboxItemNewIcon);
    }
  }

  /**
   * Called with the emptiness state from populateItems, and with true after the last row is
   * removed.
   */
  public interface InboxListener {
    void onEmptyInbox(boolean isEmpty);
  }
}
