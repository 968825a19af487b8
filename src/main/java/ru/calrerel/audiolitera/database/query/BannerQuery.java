/*
 * Queues Banner selections that reach genres through the Join_Genres_With_Banners link table. They
 * filter either by genre type or by one genre id, and each returns the shared LoadBatch for
 * chaining. GROUP BY T._ID reduces a banner linked to several matching genres to a single row.
 */
package ru.calrerel.audiolitera.database.query;

import ru.calrerel.audiolitera.database.LoadBatch;
import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.database.entities.Genre;

public class BannerQuery extends BaseQuery
{
    public BannerQuery(LoadBatch builder){
        super(builder);
    }

    public LoadBatch queryBannersOfBannerGenres(){
        getBuilder().addRawQuery(Banner.class, " INNER JOIN Join_Genres_With_Banners J ON T._ID = J.BANNER_ID INNER " +
                        "JOIN " +
                "Genre G ON " +
                "J.GENRE_ID = G._ID WHERE G.TYPE = ? GROUP BY T._ID ORDER BY J.ORDER_NUMBER ",
                String.valueOf(Genre.TYPE_BANNER));
        return getBuilder();
    }

    /**
     * Only banners with COVER_ID above 0 are kept. The genre is matched by its id here, not by its
     * type.
     */
    public LoadBatch queryBannersByGenre(Genre genre){
        getBuilder().addRawQuery(Banner.class, " INNER JOIN Join_Genres_With_Banners J ON T._ID = J.BANNER_ID INNER " +
                "JOIN " +
                "Genre G ON " +
                "J.GENRE_ID = G._ID WHERE G._ID = ? AND T.COVER_ID > 0 GROUP BY T._ID ORDER BY J.ORDER_NUMBER",
                String.valueOf(genre.getId()));
        return getBuilder();
    }

    public LoadBatch queryBannersOfNewCollections(){
        getBuilder().addRawQuery(Banner.class, " INNER JOIN Join_Genres_With_Banners J ON T._ID = J.BANNER_ID INNER " +
                        "JOIN Genre G ON J.GENRE_ID = G._ID WHERE G.TYPE = ? GROUP BY T._ID ORDER BY J.ORDER_NUMBER",
                String.valueOf(Genre.TYPE_NEW_COLLECTIONS));
        return getBuilder();
    }
}
