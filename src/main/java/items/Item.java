package items;

/**
 * One stored item of an ItemStore. The stores only pass items along, so it has no members yet.
 */
public class Item {
}
