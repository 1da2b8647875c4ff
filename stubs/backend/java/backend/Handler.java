/*
 * Part of the stand-in backend: answers one request type.
 */
package backend;

interface Handler {

    /**
     * @return the response object; the dispatcher wraps it in the JSON array envelope
     */
    Reply handle(Call call) throws Exception;
}
