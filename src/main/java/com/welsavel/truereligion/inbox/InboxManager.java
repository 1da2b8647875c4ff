/*
 * Process-wide enum singleton that holds the in-memory inbox list and takes a lock for each
 * change. add skips an item whose message id is already present. add, remove and update save the
 * whole list through AccountService after each change, while setInboxItems, setItemAsOld and
 * clearItems change memory only. Removal only flags an item, so getInboxItems builds a fresh list
 * without the flagged ones.
 */
package com.welsavel.truereligion.inbox;

import com.welsavel.truereligion.account.AccountService;

import java.util.ArrayList;
import java.util.List;

public enum InboxManager {
  INSTANCE;

  private final Object lock = new Object();
  private List<InboxItem> inboxItems = new ArrayList<>();

  public static InboxManager getInstance() {
    return INSTANCE;
  }

  public void add(InboxItem item) {
    synchronized (lock) {
      for (InboxItem inboxItem : inboxItems) {
        if (inboxItem.getMessageId() == item.getMessageId()) { return; }
      }
      inboxItems.add(item);
      AccountService.getInstance().saveInbox(inboxItems);
    }
  }

  public void remove(InboxItem item) {
    synchronized (lock) {
      // An item not in the list gives index -1, and get then throws IndexOutOfBoundsException.
      int index = inboxItems.indexOf(item);
      inboxItems.get(index).setRemoved(true);
      inboxItems.get(index).setNewItem(false);
      AccountService.getInstance().saveInbox(inboxItems);
    }
  }

  public void update(InboxItem item) {
    synchronized (lock) {
      int index = inboxItems.indexOf(item);
      inboxItems.get(index).setNewItem(false);
      AccountService.getInstance().saveInbox(inboxItems);
    }
  }

  public List<InboxItem> getInboxItems() {
    List<InboxItem> list = new ArrayList<>();

    for (InboxItem inboxItem : this.inboxItems) {
      if (!inboxItem.isRemoved()) {
        list.add(inboxItem);
      }
    }

    return list;
  }

  public void setInboxItems(List<InboxItem> items) {
    synchronized (lock) {
      inboxItems.clear();
      // Copies the references, so later changes to the passed list itself do not affect this one.
      inboxItems.addAll(items);
    }
  }

  public void setItemAsOld(int position) {
    synchronized (lock) {
      // An empty list is left alone, but a position past the end of a non-empty list still throws.
      if(!inboxItems.isEmpty()) {
        inboxItems.get(position).setNewItem(false);
      }
    }
  }

  public void clearItems() {
    synchronized (lock) {
      inboxItems.clear();
    }
  }
}
