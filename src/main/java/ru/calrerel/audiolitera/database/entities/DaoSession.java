/*
 * Builds and holds one data-access object per entity table for a single database session, all
 * sharing one identity-scope policy. The constructor works through the shared per-DAO
 * configurations in a set order: it clones each one, gives each clone its own identity scope,
 * builds the DAO on that clone with a back-reference to this session, and registers the DAO under
 * its entity class. That registration is what lets the inherited generic insert, update, load and
 * delete calls find the right DAO. Entities read through these DAOs get this session so they can
 * resolve relations lazily through the typed getters. clear() empties every cached identity scope
 * without touching the database.
 */
package ru.calrerel.audiolitera.database.entities;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the DAO configurations. They own the identity scopes, so clear() works
     * through these fields rather than through the DAOs.
     */
    private final DaoConfig bookDaoConfig;
    private final DaoConfig tagBookV2DaoConfig;
    private final DaoConfig trackDaoConfig;
    private final DaoConfig tagDaoConfig;
    private final DaoConfig joinBannersWithBooksDaoConfig;
    private final DaoConfig genreDaoConfig;
    private final DaoConfig sortedBookByPurchaseDaoConfig;
    private final DaoConfig bannerDaoConfig;
    private final DaoConfig databaseTimestampDaoConfig;
    private final DaoConfig sortedBookByPlayTimeDaoConfig;
    private final DaoConfig bookExtraDataDaoConfig;
    private final DaoConfig payDaoConfig;
    private final DaoConfig watchHistoryDaoConfig;
    private final DaoConfig sortedBookByDateDaoConfig;
    private final DaoConfig joinGenresWithBannersDaoConfig;
    private final DaoConfig creatorNameDaoConfig;
    private final DaoConfig creatorDaoConfig;
    private final DaoConfig joinBooksWithGenresDaoConfig;
    private final DaoConfig audioDaoConfig;
    private final DaoConfig analyticDaoConfig;
    private final DaoConfig audioExtraDataDaoConfig;

    /**
     * One DAO per entity, each built from the matching config above. The getters below return
     * these same instances for the life of the session.
     */
    private final BookDao bookDao;
    private final TagBookV2Dao tagBookV2Dao;
    private final TrackDao trackDao;
    private final TagDao tagDao;
    private final JoinBannersWithBooksDao joinBannersWithBooksDao;
    private final GenreDao genreDao;
    private final SortedBookByPurchaseDao sortedBookByPurchaseDao;
    private final BannerDao bannerDao;
    private final DatabaseTimestampDao databaseTimestampDao;
    private final SortedBookByPlayTimeDao sortedBookByPlayTimeDao;
    private final BookExtraDataDao bookExtraDataDao;
    private final PayDao payDao;
    private final WatchHistoryDao watchHistoryDao;
    private final SortedBookByDateDao sortedBookByDateDao;
    private final JoinGenresWithBannersDao joinGenresWithBannersDao;
    private final CreatorNameDao creatorNameDao;
    private final CreatorDao creatorDao;
    private final JoinBooksWithGenresDao joinBooksWithGenresDao;
    private final AudioDao audioDao;
    private final AnalyticDao analyticDao;
    private final AudioExtraDataDao audioExtraDataDao;

    /**
     * The map needs an entry for all 21 DAO classes used below. A missing key makes get return
     * null, and the clone call on it then throws a NullPointerException, so a new entity also
     * needs its DAO added to the map.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands the database to the base session, which the registered DAOs and the generic entity
        // methods run against.
        super(db);

        // Cloning leaves the shared map's config untouched. Two sessions opened from the same map
        // therefore get separate identity scopes and never see each other's cached entities.
        bookDaoConfig = daoConfigMap.get(BookDao.class).clone();
        // The type decides caching. With IdentityScopeType.None no entity cache is made. With
        // Session, loading the same key twice returns the same object until clear() is called.
        bookDaoConfig.initIdentityScope(type);

        tagBookV2DaoConfig = daoConfigMap.get(TagBookV2Dao.class).clone();
        tagBookV2DaoConfig.initIdentityScope(type);

        trackDaoConfig = daoConfigMap.get(TrackDao.class).clone();
        trackDaoConfig.initIdentityScope(type);

        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);

        joinBannersWithBooksDaoConfig = daoConfigMap.get(JoinBannersWithBooksDao.class).clone();
        joinBannersWithBooksDaoConfig.initIdentityScope(type);

        genreDaoConfig = daoConfigMap.get(GenreDao.class).clone();
        genreDaoConfig.initIdentityScope(type);

        sortedBookByPurchaseDaoConfig = daoConfigMap.get(SortedBookByPurchaseDao.class).clone();
        sortedBookByPurchaseDaoConfig.initIdentityScope(type);

        bannerDaoConfig = daoConfigMap.get(BannerDao.class).clone();
        bannerDaoConfig.initIdentityScope(type);

        databaseTimestampDaoConfig = daoConfigMap.get(DatabaseTimestampDao.class).clone();
        databaseTimestampDaoConfig.initIdentityScope(type);

        sortedBookByPlayTimeDaoConfig = daoConfigMap.get(SortedBookByPlayTimeDao.class).clone();
        sortedBookByPlayTimeDaoConfig.initIdentityScope(type);

        bookExtraDataDaoConfig = daoConfigMap.get(BookExtraDataDao.class).clone();
        bookExtraDataDaoConfig.initIdentityScope(type);

        payDaoConfig = daoConfigMap.get(PayDao.class).clone();
        payDaoConfig.initIdentityScope(type);

        watchHistoryDaoConfig = daoConfigMap.get(WatchHistoryDao.class).clone();
        watchHistoryDaoConfig.initIdentityScope(type);

        sortedBookByDateDaoConfig = daoConfigMap.get(SortedBookByDateDao.class).clone();
        sortedBookByDateDaoConfig.initIdentityScope(type);

        joinGenresWithBannersDaoConfig = daoConfigMap.get(JoinGenresWithBannersDao.class).clone();
        joinGenresWithBannersDaoConfig.initIdentityScope(type);

        creatorNameDaoConfig = daoConfigMap.get(CreatorNameDao.class).clone();
        creatorNameDaoConfig.initIdentityScope(type);

        creatorDaoConfig = daoConfigMap.get(CreatorDao.class).clone();
        creatorDaoConfig.initIdentityScope(type);

        joinBooksWithGenresDaoConfig = daoConfigMap.get(JoinBooksWithGenresDao.class).clone();
        joinBooksWithGenresDaoConfig.initIdentityScope(type);

        audioDaoConfig = daoConfigMap.get(AudioDao.class).clone();
        audioDaoConfig.initIdentityScope(type);

        analyticDaoConfig = daoConfigMap.get(AnalyticDao.class).clone();
        analyticDaoConfig.initIdentityScope(type);

        audioExtraDataDaoConfig = daoConfigMap.get(AudioExtraDataDao.class).clone();
        audioExtraDataDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is ready, because each constructor reads its
        // config's table and column data. Passing this lets entities read through a DAO receive
        // the session in __setDaoSession and reach sibling DAOs for relation queries, as Genre
        // does with getBookDao and getBannerDao.
        bookDao = new BookDao(bookDaoConfig, this);
        tagBookV2Dao = new TagBookV2Dao(tagBookV2DaoConfig, this);
        trackDao = new TrackDao(trackDaoConfig, this);
        tagDao = new TagDao(tagDaoConfig, this);
        joinBannersWithBooksDao = new JoinBannersWithBooksDao(joinBannersWithBooksDaoConfig, this);
        genreDao = new GenreDao(genreDaoConfig, this);
        sortedBookByPurchaseDao = new SortedBookByPurchaseDao(sortedBookByPurchaseDaoConfig, this);
        bannerDao = new BannerDao(bannerDaoConfig, this);
        databaseTimestampDao = new DatabaseTimestampDao(databaseTimestampDaoConfig, this);
        sortedBookByPlayTimeDao = new SortedBookByPlayTimeDao(sortedBookByPlayTimeDaoConfig, this);
        bookExtraDataDao = new BookExtraDataDao(bookExtraDataDaoConfig, this);
        payDao = new PayDao(payDaoConfig, this);
        watchHistoryDao = new WatchHistoryDao(watchHistoryDaoConfig, this);
        sortedBookByDateDao = new SortedBookByDateDao(sortedBookByDateDaoConfig, this);
        joinGenresWithBannersDao = new JoinGenresWithBannersDao(joinGenresWithBannersDaoConfig, this);
        creatorNameDao = new CreatorNameDao(creatorNameDaoConfig, this);
        creatorDao = new CreatorDao(creatorDaoConfig, this);
        joinBooksWithGenresDao = new JoinBooksWithGenresDao(joinBooksWithGenresDaoConfig, this);
        audioDao = new AudioDao(audioDaoConfig, this);
        analyticDao = new AnalyticDao(analyticDaoConfig, this);
        audioExtraDataDao = new AudioExtraDataDao(audioExtraDataDaoConfig, this);

        // Registration maps each entity class to its DAO, so a base-class call such as
        // insert(someBook) dispatches to bookDao. An entity class left out here fails in those
        // generic calls even though its typed getter still works.
        registerDao(Book.class, bookDao);
        registerDao(TagBookV2.class, tagBookV2Dao);
        registerDao(Track.class, trackDao);
        registerDao(Tag.class, tagDao);
        registerDao(JoinBannersWithBooks.class, joinBannersWithBooksDao);
        registerDao(Genre.class, genreDao);
        registerDao(SortedBookByPurchase.class, sortedBookByPurchaseDao);
        registerDao(Banner.class, bannerDao);
        registerDao(DatabaseTimestamp.class, databaseTimestampDao);
        registerDao(SortedBookByPlayTime.class, sortedBookByPlayTimeDao);
        registerDao(BookExtraData.class, bookExtraDataDao);
        registerDao(Pay.class, payDao);
        registerDao(WatchHistory.class, watchHistoryDao);
        registerDao(SortedBookByDate.class, sortedBookByDateDao);
        registerDao(JoinGenresWithBanners.class, joinGenresWithBannersDao);
        registerDao(CreatorName.class, creatorNameDao);
        registerDao(Creator.class, creatorDao);
        registerDao(JoinBooksWithGenres.class, joinBooksWithGenresDao);
        registerDao(Audio.class, audioDao);
        registerDao(Analytic.class, analyticDao);
        registerDao(AudioExtraData.class, audioExtraDataDao);
    }
    
    /**
     * Drops cached entities from every identity scope so later loads build fresh objects from the
     * rows. Entities already handed out keep their field values and their session reference.
     * Nothing is written to or deleted from the database.
     */
    public void clear() {
        // The order of these calls does not matter, because every config holds its own independent
        // scope.
        bookDaoConfig.clearIdentityScope();
        tagBookV2DaoConfig.clearIdentityScope();
        trackDaoConfig.clearIdentityScope();
        tagDaoConfig.clearIdentityScope();
        joinBannersWithBooksDaoConfig.clearIdentityScope();
        genreDaoConfig.clearIdentityScope();
        sortedBookByPurchaseDaoConfig.clearIdentityScope();
        bannerDaoConfig.clearIdentityScope();
        databaseTimestampDaoConfig.clearIdentityScope();
        sortedBookByPlayTimeDaoConfig.clearIdentityScope();
        bookExtraDataDaoConfig.clearIdentityScope();
        payDaoConfig.clearIdentityScope();
        watchHistoryDaoConfig.clearIdentityScope();
        sortedBookByDateDaoConfig.clearIdentityScope();
        joinGenresWithBannersDaoConfig.clearIdentityScope();
        creatorNameDaoConfig.clearIdentityScope();
        creatorDaoConfig.clearIdentityScope();
        joinBooksWithGenresDaoConfig.clearIdentityScope();
        audioDaoConfig.clearIdentityScope();
        analyticDaoConfig.clearIdentityScope();
        audioExtraDataDaoConfig.clearIdentityScope();
    }

    /**
     * Plain getters follow, in alphabetical order. Each returns the DAO built in the constructor,
     * which is final and non-null once construction has finished.
     */
    public AnalyticDao getAnalyticDao() {
        return analyticDao;
    }

    public AudioDao getAudioDao() {
        return audioDao;
    }

    public AudioExtraDataDao getAudioExtraDataDao() {
        return audioExtraDataDao;
    }

    public BannerDao getBannerDao() {
        return bannerDao;
    }

    public BookDao getBookDao() {
        return bookDao;
    }

    public BookExtraDataDao getBookExtraDataDao() {
        return bookExtraDataDao;
    }

    public CreatorDao getCreatorDao() {
        return creatorDao;
    }

    public CreatorNameDao getCreatorNameDao() {
        return creatorNameDao;
    }

    public DatabaseTimestampDao getDatabaseTimestampDao() {
        return databaseTimestampDao;
    }

    public GenreDao getGenreDao() {
        return genreDao;
    }

    public JoinBannersWithBooksDao getJoinBannersWithBooksDao() {
        return joinBannersWithBooksDao;
    }

    public JoinBooksWithGenresDao getJoinBooksWithGenresDao() {
        return joinBooksWithGenresDao;
    }

    public JoinGenresWithBannersDao getJoinGenresWithBannersDao() {
        return joinGenresWithBannersDao;
    }

    public PayDao getPayDao() {
        return payDao;
    }

    public SortedBookByDateDao getSortedBookByDateDao() {
        return sortedBookByDateDao;
    }

    public SortedBookByPlayTimeDao getSortedBookByPlayTimeDao() {
        return sortedBookByPlayTimeDao;
    }

    public SortedBookByPurchaseDao getSortedBookByPurchaseDao() {
        return sortedBookByPurchaseDao;
    }

    public TagBookV2Dao getTagBookV2Dao() {
        return tagBookV2Dao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public TrackDao getTrackDao() {
        return trackDao;
    }

    public WatchHistoryDao getWatchHistoryDao() {
        return watchHistoryDao;
    }

}
