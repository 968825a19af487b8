/*
 * Keeps TagBookV2 entities in memory until they are saved in bulk under the TagBookV2 class. The
 * add override only forwards to EntityList.add.
 */
package ru.calrerel.audiolitera.database.lists;

import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.entities.TagBookV2;

public class TagBookV2List extends EntityList<TagBookV2>
{
    public TagBookV2List(DatabaseManager databaseManager){
        super(TagBookV2.class, databaseManager);
    }

    @Override
    public void add(TagBookV2 item){
        super.add(item);
    }
}
