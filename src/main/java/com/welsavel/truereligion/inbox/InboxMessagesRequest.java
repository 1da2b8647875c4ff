/*
 * Network request that fetches inbox messages and merges them into InboxManager. On completion it
 * stops the loading indicator, then reads each entry of the response's messages array. For each
 * entry it builds a new InboxItem flagged as new and adds it to the manager, which skips ids it
 * already holds and saves the list. An entry that lacks any of the six fields, or holds a value of
 * the wrong type, is logged and skipped without stopping the others. On error the request stops
 * the loading indicator and logs.
 */
package com.welsavel.truereligion.inbox;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.utils.network.SimpleNetworkRequest;

public class InboxMessagesRequest extends SimpleNetworkRequest {
  public static final String requestType = "fetch_inbox_messages";
  public static final String TAG = InboxMessagesRequest.class.getSimpleName();

  /**
   * The enum's single instance is read once into this static field.
   */
  private static final InboxManager inboxManager = InboxManager.getInstance();

  private final String messages = "messages";
  private final String messageDate  = "message_date";
  private final String messageDescription = "message_text";
  private final String messageTitle  = "message_title";
  private final String messageId  = "message_id";
  private final String scriptValue = "script_value";
  private final String scriptType = "script_type";

  public InboxMessagesRequest() {
    super(requestType);
  }

  @Override public void onComplete(JsonObject resp) {
    super.onComplete(resp);
    Navigator.navigate().stopLoading();

    // A response without a messages key adds nothing.
    if (resp != null && resp.get(messages) != null) {
      // The local variable shadows the field, so this.messages is needed to reach the key string.
      JsonArray messages = resp.get(this.messages).getAsJsonArray();

      for (JsonElement message : messages) {
        JsonObject messageObj = message.getAsJsonObject();
        try {
          // A missing field makes get return null, and the NullPointerException that follows is
          // caught below, so only that entry is lost.
          long id = messageObj.get(messageId).getAsLong();
          String title = messageObj.get(messageTitle).getAsString();
          String desc = messageObj.get(messageDescription).getAsString();
          String date = messageObj.get(messageDate).getAsString();
          String value = messageObj.get(scriptValue).getAsString();
          String type = messageObj.get(scriptType).getAsString();
          saveToInboxManager(id, title, desc, date, value, type);

        } catch (Exception ex) {
          Log.d(TAG, "Error: ", ex);
        }
      }
    }
  }

  @Override public void onError(int code, String message, Exception e) {
    super.onError(code, message, e);
    Navigator.navigate().stopLoading();
    Log.d(TAG, message, e);
  }

  private void saveToInboxManager(long id, String title, String message, String date, String value, String type) {
    InboxItem inboxItem = new InboxItem();
    // Every fetched message starts as new; for an id the manager already holds, add drops this
    // copy and the saved flags stay.
    inboxItem.setNewItem(true);
    inboxItem.setMessageId(id);
    inboxItem.setTitle(title);
    inboxItem.setDescription(message);
    inboxItem.setDate(date);
    inboxItem.setValue(value);
    inboxItem.setType(type);
    inboxManager.add(inboxItem);
  }
}
