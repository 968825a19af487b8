/*
 * Keeps JoinGenresWithBanners link rows in memory until they are saved in bulk under that class.
 * The add override only forwards to EntityList.add without extra checks.
 */
package ru.calrerel.audiolitera.database.lists;

import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.entities.JoinGenresWithBanners;

public class JoinGenresWithBannersList extends EntityList<JoinGenresWithBanners>
{
    public JoinGenresWithBannersList(DatabaseManager databaseManager){
        super(JoinGenresWithBanners.class, databaseManager);
    }

    @Override
    public void add(JoinGenresWithBanners item){
        super.add(item);
    }
}
