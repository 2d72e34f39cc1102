package events;

/**
 * The event data that callbacks.Listener.onEvent receives. Listeners only pass it along, so it
 * has no members yet.
 */
public class Callback {
}
