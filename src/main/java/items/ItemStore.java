/*
 * Contract for adding, reading by index or status, updating and removing items.
 */
package items;

import java.util.List;

public interface ItemStore {
    void add(Item item);

    void update(int index, long size, long done);

    List<Item> getItems(int status);

    Item getItem(int index);

    void remove(int index);
}
