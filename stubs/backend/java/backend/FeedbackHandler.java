/*
 * Part of the stand-in backend: "submit_feedback" {category, text, [user_contact]} stores the
 * feedback; category and text must not be blank.
 */
package backend;

import com.google.gson.JsonObject;

final class FeedbackHandler implements Handler {

    private final SdkState state;

    FeedbackHandler(SdkState state) {
        this.state = state;
    }

    @Override
    public Reply handle(Call call) {
        String category = call.param("category");
        String text = call.param("text");
        if (category == null || category.trim().isEmpty() || text == null || text.trim().isEmpty()) {
            return Reply.apiError(400, "category and text are required");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("device_id", call.deviceId());
        entry.addProperty("category", category);
        entry.addProperty("text", text);
        entry.addProperty("user_contact", call.param("user_contact"));
        state.addFeedback(entry);
        return Reply.success();
    }
}
