/*
 * Event listener whose onEvent does nothing unless an implementation overrides it.
 */
package callbacks;

import events.Callback;

public interface Listener {

    default void onEvent(Callback data) {}
}
