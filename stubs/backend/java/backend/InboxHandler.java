/*
 * Part of the stand-in backend: "fetch_inbox_messages" {} answers the messages of
 * data/inbox.json, {"messages": [{message_id, message_title, message_text, message_date,
 * script_value, script_type}]}, the same for every device and user.
 */
package backend;

import java.io.File;
import java.io.IOException;

final class InboxHandler implements Handler {

    private final File dataDir;

    InboxHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public Reply handle(Call call) throws IOException {
        return Reply.ok(Json.readObject(new File(dataDir, "inbox.json")));
    }
}
