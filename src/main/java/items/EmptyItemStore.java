/*
 * ItemStore that stores nothing: add, update and remove ignore their arguments, and both lookups
 * return null.
 */
package items;

import java.util.List;

public class EmptyItemStore implements ItemStore {

    @Override
    public void add(Item info) {

    }

    @Override
    public void update(int index, long size, long done) {

    }

    @Override
    public List<Item> getItems(int status) {
        return null;
    }

    @Override
    public Item getItem(int index) {
        return null;
    }

    @Override
    public void remove(int index) {

    }
}
