/*
 * Constants for inbox request kinds and the argument-map key that row click callbacks use to pass
 * the item model.
 */
package com.welsavel.truereligion.inbox;

public interface InboxApi {

  enum Request {
    REQUEST_FETCH_INBOX,
    REQUEST_REMOVE_ITEM
  }

  enum Parameter {
    INBOX_ITEM_MODEL
  }
}
