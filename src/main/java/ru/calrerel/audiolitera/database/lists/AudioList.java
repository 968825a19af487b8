/*
 * Keeps Audio entities in memory until they are saved in bulk under the Audio class. The add
 * override only forwards to EntityList.add.
 */
package ru.calrerel.audiolitera.database.lists;

import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.entities.Audio;

public class AudioList extends EntityList<Audio>
{
    public AudioList(DatabaseManager databaseManager){
        super(Audio.class, databaseManager);
    }

    @Override
    public void add(Audio item){
        super.add(item);
    }
}
