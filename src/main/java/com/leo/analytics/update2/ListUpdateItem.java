/*
 * Update item with type code 4 that carries an untyped list, returned by the getItems override.
 */
package com.leo.analytics.update2;

import java.util.ArrayList;

/**
 * list信息对象
 *
 */
public final class ListUpdateItem extends UpdateItem {

    private ArrayList items;

    public ListUpdateItem(String title, ArrayList items) {
        super(title, 4);
        this.items = items;
    }


    @Override
    public final ArrayList getItems() {
        return items;
    }
}
