/*
 * Callback that receives Event objects through accept, built on CallbackBase.
 */
package unnamed;

public interface Consumer extends CallbackBase {
    void accept(Event event);
}
