/*
 * Keeps bookmarks in local storage and pushes unsent changes to the server on a five-second poll,
 * which starts as soon as the singleton is constructed. add, remove and edit tag a bookmark with a
 * postAction and sent=false, save it and emit it to observers. The poll picks up those rows, sends
 * them, and on success deletes removed rows or marks the others sent, provided the stored
 * postAction still matches the one that was sent. restoreFromServer copies the server list into
 * storage as already-sent rows. edit only works after init has supplied a context.
 */
package ru.calrerel.audiolitera.background

import android.content.Context
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import retrofit2.Response
import ru.calrerel.audiolitera.R
import ru.calrerel.audiolitera.account.UserSession
import ru.calrerel.audiolitera.storage.EntityLookup
import ru.calrerel.audiolitera.database.entities.Bookmark
import ru.calrerel.audiolitera.database.entities.BookmarkDao
import ru.calrerel.audiolitera.ui.DialogStyle
import ru.calrerel.audiolitera.internet.Client
import ru.calrerel.audiolitera.internet.model.BookmarkInfo
import ru.calrerel.audiolitera.internet.model.ResponseData

/**
 * Класс для управления хранением, синхронизацией и отправкой созданных, изменённых либо удалённых закладок на сервер
 */
class BookmarkManager {

    /**
     * Pairs each bookmark with its own server response, so the success handler knows which row to
     * update.
     */
    class CombineItem(val bookmark: Bookmark,
                      val response: Response<ResponseData<out Any>>)

    /**
     * Weak, so the manager does not keep the context alive; it holds nothing until init is called.
     */
    private var _contextRef = WeakReference<Context?>(null)
    /**
     * Emits every bookmark saved, removed or restored through this manager; as a PublishSubject it
     * replays nothing to late subscribers.
     */
    private val _changes = PublishSubject.create<Bookmark>()
    /**
     * Kept so that a new restore can dispose a restore that is still running before starting
     * another.
     */
    private var _restoreSubscriber: Disposable? = null

    private val _subscriber: Disposable

    companion object {
        fun init(context: Context) {
            instance._contextRef = WeakReference(context)
        }

        /**
         * Constructing the instance runs the init block and so starts polling, whether or not
         * init(context) has been called.
         */
        val instance = BookmarkManager()

        // Log tags are limited to 23 characters
        val Any.TAG: String
            get() {
                // A 30-character class name, for example, is cut to its first 23 characters.
                val tag = this::class.java.simpleName
                return if (tag.length <= 23) tag else {
                    tag.substring(0, 23)
                }
            }
    }

    init {
        // interval ticks every 5 seconds, and each tick re-queries storage, so a row stays queued
        // until a send succeeds.
        _subscriber = Observable
                .interval(5, TimeUnit.SECONDS)
                .timeInterval()
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .retryWhen { attempts: Observable<Throwable> ->
                    attempts.flatMap { retry: Throwable ->
                        retry.printStackTrace()
                        // Resubscribes 3 seconds after an error instead of letting the stream
                        // terminate.
                        Observable.timer(3, TimeUnit.SECONDS)
                    }
                }
                .map<List<Bookmark>> {
                    // When logged out, the tick yields an empty list and nothing is sent.
                    if (UserSession.isLoggedIn()) {
                        // A Sent value of null counts as unsent, just like false.
                        EntityLookup.queryBuilder(Bookmark::class.java)
                                .whereOr(BookmarkDao.Properties.Sent.isNull(), BookmarkDao.Properties.Sent.eq(false))
                                .list()
                    } else {
                        ArrayList<Bookmark>()
                    }
                }
                .flatMapIterable<Bookmark> { bookmarks -> bookmarks }
                .flatMap { it: Bookmark ->
                    Observable.combineLatest(
                            Observable.just(it),
                            Client.getInstance().sendBookmark(it, it.postAction == "remove"),
                            BiFunction { b: Bookmark, r: Response<ResponseData<out Any>> -> CombineItem(b, r) }
                    )
                }
                .retryWhen { attempts: Observable<Throwable> ->
                    attempts.flatMap { retry: Throwable ->
                        retry.printStackTrace()
                        // This retry also covers failures from sendBookmark; resubscribing
                        // restarts the chain from the interval.
                        Observable.timer(3, TimeUnit.SECONDS)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { item: CombineItem ->
                            if (item.response.isSuccessful && UserSession.isLoggedIn()) {
                                Log.i(TAG, "Sent bookmark ${item.bookmark.id}: ${item.bookmark.name} was successful")
                                val actualBookmark = EntityLookup
                                        .load(Bookmark::class.java, item.bookmark.id)
                                // If the bookmark changed while the request was in flight, for
                                // example add then remove, or was deleted (null), the row is left
                                // as it is so that the newer action is sent later.
                                if (actualBookmark?.postAction == item.bookmark.postAction) {
                                    if (item.bookmark.postAction == "remove") {
                                        EntityLookup
                                                .delete(Bookmark::class.java, item.bookmark)
                                    } else {
                                        item.bookmark.sent = true
                                        item.bookmark.update()
                                    }
                                } else {
                                    Log.e(
                                            TAG,
                                            "Not need to save sent state. Bookmark postAction was changed. new local postAction = ${actualBookmark?.postAction}, old postAction = ${item.bookmark.postAction}"
                                    )
                                }
                                // A status other than "ok" is only logged; the row has already
                                // been marked sent or deleted.
                                val status = item.response.body().status
                                if (status != "ok") {
                                    val errors = item.response.body().errors.toTypedArray().contentToString()
                                    Log.e(TAG, "Bookmark may be no saved on server. Server respond with status: $status errors: $errors")
                                }
                            }
                        },
                        { obj: Throwable -> obj.printStackTrace() }
                )
    }

    fun observe(): Observable<Bookmark> {
        return _changes
    }

    fun restoreFromServer() {
        _restoreSubscriber?.dispose()
        _restoreSubscriber = Client.getInstance().getBookmarks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { bookmarks: List<BookmarkInfo> ->
                            for (bookmark in bookmarks) {
                                // Server entries become new local rows with no postAction set, and
                                // sent=true keeps the poll from resending them.
                                val bm = Bookmark()
                                bm.audioId = bookmark.audioId
                                bm.name = bookmark.name
                                bm.sent = true
                                // A missing time becomes position 0.
                                bm.position = bookmark.timeInSeconds ?: 0
                                EntityLookup
                                        .save(Bookmark::class.java, bm)
                                _changes.onNext(bm)
                            }
                        },
                        { obj: Throwable -> obj.printStackTrace() }
                )
    }

    fun add(bookmark: Bookmark) {
        // Edits also go through here, so a renamed bookmark is resent as "add".
        bookmark.postAction = "add"
        bookmark.sent = false
        EntityLookup
                .save(Bookmark::class.java, bookmark)
        _changes.onNext(bookmark)
    }


    fun remove(bookmark: Bookmark) {
        // Removal is deferred: the row stays stored with "remove" until the poll gets a successful
        // response and deletes it.
        bookmark.postAction = "remove"
        bookmark.sent = false
        EntityLookup
                .save(Bookmark::class.java, bookmark)
        _changes.onNext(bookmark)
    }

    fun edit(bookmark: Bookmark) {
        // If init was never called or the context has been collected, edit silently does nothing.
        val context = _contextRef.get()
        if (context != null) {
            val dialog = MaterialDialog(context, DialogStyle())
            dialog.input(null, R.string.bookmark_hint, bookmark.name, null,
                    1, null, true, false) { _, text ->
                bookmark.name = text.toString().trim { it <= ' ' }
                instance.add(bookmark)
            }
            dialog.title(R.string.bookmark_edit_action_title, null)
            dialog.positiveButton(R.string.bookmark_save_action, null, null)
            dialog.negativeButton(R.string.common_later, null, null)
            dialog.show()
        }
    }

    fun clear() {
        Log.i(TAG, "Clear")
        // Deletes every row locally without queuing any removals for the server.
        EntityLookup
                .deleteAll(Bookmark::class.java)

        // An empty bookmark notifies observers that the list has changed
        _changes.onNext(Bookmark())
    }

    /**
     * Returns null when no row has this id.
     */
    fun get(id: Long): Bookmark? {
        return EntityLookup
                .load(Bookmark::class.java, id)
    }
}
