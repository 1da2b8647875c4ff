/*
 * Shows the inbox in a CollectionView and switches to an empty-state view when no items remain. On
 * view creation it reloads the manager from saved account data and shows those items. It also
 * starts a network fetch whose completion shows the list again, and installs a listener that
 * forwards a tapped message to MainActivity as a notification intent. Row callbacks work on
 * InboxItemViewHolder.Model wrappers: removal drops the model from the view and the list, tracks
 * analytics and flags the item in the manager. Selection clears the new flag, redraws the row,
 * forwards the message and saves. onResume and onPause toggle the back arrow and app bar scrolling
 * as a pair.
 */
package com.welsavel.truereligion.inbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.MainActivity;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.account.AccountService;
import com.welsavel.truereligion.base.genericadapter.GenericViewHolderBase;
import com.welsavel.truereligion.utils.metrics.Metrics;
import com.welsavel.truereligion.widgets.CollectionView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InboxListFragment extends Fragment {
  private CollectionView inboxCollectionView = null;
  private View emptyBoxView;
  protected InboxListFragment.PNClickListener pnClickListener;

  public static InboxListFragment newInstance() {
    return new InboxListFragment();
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Final so the listener can reach its context. The hosting activity must be a MainActivity, or
    // the cast in the listener throws ClassCastException.
    final View view = inflater.inflate(R.layout.inbox_list_fragment, container, false);
    this.inboxCollectionView = (CollectionView) view.findViewById(R.id.inboxListView);
    this.emptyBoxView = view.findViewById(R.id.emptyInboxLayout);

    fetchInboxItems();
    setPnClickListener(new PNClickListener() {
      @Override
      public void onPNClicked(Long msgId, String msgTitle, String msgText, String scriptValue, String scriptType) {
        // Packs the message into notification extras so that an inbox tap goes through
        // MainActivity's incoming-notification handling.
        Intent intent = new Intent();
        intent.putExtra("extra_pn_message_id", msgId);
        intent.putExtra("notification_title", msgTitle);
        intent.putExtra("notification_message", msgText);
        intent.putExtra("script_value", scriptValue);
        intent.putExtra("script_type", scriptType);

        MainActivity mainActivity = ((MainActivity)(view.getContext()));
        mainActivity.handleIncomingNotification(intent, false, true);
      }
    });

    return view;
  }

  /**
   * The saved items are shown at once, and again with the ones the request adds when it completes.
   */
  private void fetchInboxItems() {
    //Reload the in-memory inbox cache from the saved account data
    InboxManager.getInstance().setInboxItems(AccountService.getInstance().getInboxListItems());

    // super.onComplete runs first so the fetched items are in the manager before they are shown.
    // isAdded skips the redraw if the fragment was detached before the response arrived.
    InboxMessagesRequest req =  new InboxMessagesRequest() {
      @Override public void onComplete(JsonObject resp) {
        super.onComplete(resp);
        if (isAdded()) {
          showInboxItems();
        }
      }
    };
    req.make();

    showInboxItems();
  }

  private void showInboxItems() {
    // Removed items are already filtered out, so an inbox whose items are all removed shows the
    // empty view.
    final List<InboxItem> inboxItems = InboxManager.getInstance().getInboxItems();
    if (inboxItems.isEmpty()) {
      enableEmptyView(true);
    } else {
      enableEmptyView(false);
      // Each call rebuilds every model from index 0 and replaces the view's data.
      configureInboxList(inboxItems);
    }
  }

  protected void configureInboxList(List<InboxItem> list)
  {
    // Captured by the handler below and kept in step with the CollectionView, so indexOf in
    // onItemSelected gives the view's index.
    final List<InboxItemViewHolder.Model> adjustedList = new ArrayList<>();

    for (int ii = 0; ii < list.size(); ii++) {
      adjustedList.add(new InboxItemViewHolder.Model(ii, list.get(ii)));
    }

    this.inboxCollectionView.setAdapterData(adjustedList, new InboxAdapterHandler()
    {
      @Override
      public GenericViewHolderBase getHolder()
      {
        // Runs only while the fragment has a context; a null getContext here would throw.
        LayoutInflater inflater = (LayoutInflater) InboxListFragment.this.getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.inbox_list_item, null, false);
        // Passing this handler routes the holder's remove and select taps back to the methods
        // below.
        return new InboxItemViewHolder(InboxListFragment.this.getContext(), view, this);
      }

      @Override
      public void onItemRemoved(@Nullable Map args)
      {
        // InboxItemViewHolder always passes a map holding the model, although args is marked
        // nullable.
        InboxItemViewHolder.Model itemModel =
            (InboxItemViewHolder.Model) args.get(InboxApi.Parameter.INBOX_ITEM_MODEL);
        // The view is updated first because its emptiness decides whether the empty state is
        // shown.
        InboxListFragment.this.inboxCollectionView.removeItem(itemModel);
        adjustedList.remove(itemModel);

        if (InboxListFragment.this.inboxCollectionView.isEmpty()) {
          enableEmptyView(true);
        }

        InboxItem message = itemModel.getInboxItem();

        //Analytics Tracking
        Metrics.trackSection(
            "Inbox", "Delete",
            message.getTitle(),
            String.valueOf(message.getMessageId())
        );

        // The item stays in the manager's list, flagged as removed, and the list is saved.
        removeItem(itemModel);
      }

      @Override
      public void onItemSelected(@Nullable Map args) {
        InboxItemViewHolder.Model itemModel =
            (InboxItemViewHolder.Model) args.get(InboxApi.Parameter.INBOX_ITEM_MODEL);
        // Matches by reference, which works because the holder hands back the same Model instance
        // this list holds.
        final int index = adjustedList.indexOf(itemModel);

        // This InboxItem is the same object the manager holds, since getInboxItems copies
        // references. The flag change is therefore already in memory, and updateItem below saves
        // it.
        adjustedList.get(index).getInboxItem().setNewItem(false);
        // Redraws the row so its new icon is hidden.
        inboxCollectionView.updateItem(index);

        InboxItem message = itemModel.getInboxItem();

        if (pnClickListener != null) {
          pnClickListener.onPNClicked(message.getMessageId(),
              message.getTitle(),
              message.getDescription(),
              message.getValue(),
              message.getType());
        }

        //Analytics Tracking
        Metrics.trackSection(
            "Inbox", "View",
            message.getTitle(),
            String.valueOf(message.getMessageId())
        );

        updateItem(itemModel);
      }
    });
  }

  /**
   * The manager flags the item as removed and no longer new, then saves the whole inbox.
   */
  public void removeItem(InboxItem inboxItem) {
    InboxManager.getInstance().remove(inboxItem);
  }

  public void removeItem(InboxItemViewHolder.Model itemModel) {
    InboxItem item = itemModel.getInboxItem();
    removeItem(item);
  }

  public void updateItem(InboxItemViewHolder.Model itemModel) {
    InboxItem item = itemModel.getInboxItem();
    InboxManager.getInstance().update(item);
  }
  /**
   * Exactly one of the list and the empty-state view is visible after each call.
   */
  private void enableEmptyView(boolean enable) {
    if (enable){
      this.inboxCollectionView.setVisibility(View.GONE);
      this.emptyBoxView.setVisibility(View.VISIBLE);
    } else {
      this.inboxCollectionView.setVisibility(View.VISIBLE);
      this.emptyBoxView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    AppToolBarService.setTitle(getTitle());
    Navigator.navigate().showBackArrow(true);
    Navigator.navigate().enableAppBarScroll(false);

    //Analytics Tracking
    Metrics.trackSection("My Account", "Inbox");
  }

  @Override
  public void onPause()
  {
    // Undoes the back arrow and app bar scroll settings applied in onResume.
    super.onPause();
    Navigator.navigate().showBackArrow(false);
    Navigator.navigate().enableAppBarScroll(true);
  }

  public String getTitle()
  {
    // getString needs the fragment to be attached to a context.
    return getString(R.string.inboxTitle);
  }

  public interface PNClickListener {
    void onPNClicked(Long msgId, String msgTitle, String msgText, String scriptValue, String scriptType);
  }


  public void setPnClickListener(final InboxListFragment.PNClickListener pnClickListener) {
    this.pnClickListener = pnClickListener;
  }


}
