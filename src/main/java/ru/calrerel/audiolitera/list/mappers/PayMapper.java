/*
 * Maps one Pay record to a fixed-size list holding a single PurchasedBookItem.
 */
package ru.calrerel.audiolitera.list.mappers;

import java.util.Arrays;
import java.util.List;

import ru.calrerel.audiolitera.database.entities.Pay;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.PurchasedBookItem;

public class PayMapper implements AudioListAdapter.DataMapper<Pay> {
    @Override
    public List map(Pay data) {
        return Arrays.asList(new PurchasedBookItem(data));
    }
}
