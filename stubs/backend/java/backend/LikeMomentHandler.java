/*
 * Part of the stand-in backend: "like_moment" and "unlike_moment" {id} set the moment's liked flag
 * and count; an unknown id gets an apiError.
 */
package backend;

final class LikeMomentHandler implements Handler {

    private final Moments moments;
    private final boolean like;

    LikeMomentHandler(Moments moments, boolean like) {
        this.moments = moments;
        this.like = like;
    }

    @Override
    public Reply handle(Call call) {
        String id = call.param("id");
        return id != null && moments.like(id, like) ? Reply.success() : Reply.apiError(404, "No moment " + id);
    }
}
