/*
 * Part of the stand-in backend: "logout" {} turns the device's session back into a guest session.
 * Callers only need a response object; the reply is {"success": true}.
 */
package backend;

final class LogoutHandler implements Handler {

    private final State state;

    LogoutHandler(State state) {
        this.state = state;
    }

    @Override
    public Reply handle(Call call) {
        state.logout(call);
        return Reply.success();
    }
}
