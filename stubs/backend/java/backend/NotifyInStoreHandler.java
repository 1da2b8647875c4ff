/*
 * Part of the stand-in backend: "notify_customer_in_store" {store_id, email} answers success when
 * both are given.
 */
package backend;

final class NotifyInStoreHandler implements Handler {

    @Override
    public Reply handle(Call call) {
        String storeId = call.param("store_id");
        String email = call.param("email");
        if (storeId == null || storeId.isEmpty() || email == null || email.isEmpty()) {
            return Reply.apiError(400, "store_id and email are needed");
        }
        return Reply.success();
    }
}
