/*
 * A shared instance from getInstance keeps an in-memory map of each book's like, comment and share
 * counts, and publishes changes through one subject that callers filter per book with
 * observeCounters. requestCounters fetches counts from the server, caches them and emits Like,
 * Comment, Share and ChangeLike events, while requestCountersFromCache re-emits the cached Like,
 * Comment and Share counts. changeLike flips the stored like at once, adjusts the cached count,
 * emits events and then sends the like to the server. If the send fails or the server rejects it,
 * toggleLike flips the like and count back, and pendingRequests keeps at most one send per book.
 */
package ru.calrerel.audiolitera.background

import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import retrofit2.Response
import ru.calrerel.audiolitera.storage.DatabaseHelper
import ru.calrerel.audiolitera.database.entities.Book
import ru.calrerel.audiolitera.database.entities.Like
import ru.calrerel.audiolitera.internet.Client
import ru.calrerel.audiolitera.internet.model.BookCountersInfo
import ru.calrerel.audiolitera.internet.model.ResponseData

/**
 * Observer book counters changes: like, comment, share count.
 */
class CountersManager {

    /**
     * Holds the subscriptions made by requestCounters.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * One hot stream for every book; being a PublishSubject, it does not replay, so a subscriber
     * sees only events emitted after it subscribes.
     */
    private val subject: PublishSubject<CounterEvent>
    /**
     * Latest like send per book id, so that a newer send can cancel an older one.
     */
    private val pendingRequests = HashMap<Long, io.reactivex.disposables.Disposable>()
    /**
     * Synchronized because requestCounters writes it from a computation thread, while the like
     * methods read and write it from their caller's thread.
     */
    private val countersInfo: MutableMap<Long, BookCountersInfo> = java.util.Collections.synchronizedMap(HashMap())

    init {
        this.subject = PublishSubject.create<CounterEvent>()
    }

    /**
     * Rolls back a like after a failed or rejected send: flips isLiked, persists it, moves the
     * cached count one step the other way and emits the new state.
     */
    private fun toggleLike(like: Like) {
        // toggle like value
        like.isLiked = !like.isLiked!!
        like.update()

        // update cached counter value too
        val counterInfo = countersInfo[like.bookId]

        if (counterInfo != null) {
            // The adjusted count is emitted and kept in countersInfo, so later reads match it.
            var likes = counterInfo.likes!!

            // E.g. 5 cached likes with isLiked now false gives 4.
            likes = if (like.isLiked!!) likes + 1 else likes - 1
            counterInfo.likes = likes

            // and inform subscribers
            subject.onNext(CounterEvent(CounterType.Like, likes, like.book))
        }

        // Emitted even when no counts are cached, so the like state still updates; it carries 1
        // for liked and 0 for not liked.
        subject.onNext(CounterEvent(CounterType.ChangeLike, if (like.isLiked!!) 1 else 0, like.book))
    }

    private fun sendLike(like: Like) {
        // Disposing the earlier send stops its callbacks, so a late result from it cannot roll
        // back this newer like.
        val disposable = pendingRequests[like.bookId]
        disposable?.dispose()
        pendingRequests.remove(like.bookId)

        // The request runs on the io scheduler, and the result callbacks, including any toggleLike
        // rollback, run on the main thread.
        val disposableResponse = io.reactivex.Observable.just(like)
                .flatMap(object : Function<Like, io.reactivex.ObservableSource<out BookResponse>> {
                    @Throws(Exception::class)
                    override fun apply(it: Like): io.reactivex.ObservableSource<out BookResponse> {
                        // this@CountersManager makes the tag the manager's class name rather than
                        // the anonymous object's.
                        Log.d(this@CountersManager.TAG, "Try to send like for book " + it.book.title + " isLiked = " + it.isLiked)
                        // Zipping with just(book) pairs the single book with the single response
                        // into a BookResponse.
                        return io.reactivex.Observable.zip(
                                io.reactivex.Observable.just(it.book),
                                Client.getInstance().sendLike(it.book, !it.isLiked!!),
                                BookResponseZipper
                        )
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Consumer<CountersManager.BookResponse> {
                    @Throws(Exception::class)
                    override fun accept(bookResponse: BookResponse) {
                        // An HTTP failure rolls back the like; an HTTP success still rolls it back
                        // when the body status is not "ok", except for the two errors checked
                        // below.
                        if (bookResponse.response.isSuccessful) {
                            Log.d(this@CountersManager.TAG, "Like for book " + bookResponse.book.title + " successful sent")

                            val status = (bookResponse.response.body() as ResponseData<*>).status

                            if (status != "ok") {
                                val errors = (bookResponse.response.body() as ResponseData<*>).errors!!
                                val errorsString = Arrays.toString(errors.toTypedArray())

                                Log.e(this@CountersManager.TAG, "Like not send to server. Server respond with status: " + status + " errors: " + errorsString)

                                // Errors saying the like already exists or does not exist leave
                                // the local state as it is; any other error rolls it back.
                                if (!(errorsString.contains("Like dosnt exist") || errorsString.contains("Like already exist"))) {
                                    toggleLike(like)
                                }
                            }
                        } else {
                            toggleLike(like)
                        }
                    }
                }, object : Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(throwable: Throwable) {
                        // Network or parsing errors also roll back the optimistic change.
                        toggleLike(like)
                        throwable.printStackTrace()
                    }
                })

        // The entry stays after completion and is replaced by the next send for the same book.
        pendingRequests[like.bookId] = disposableResponse
    }

    fun changeLike(book: Book) {
        // Like rows are looked up by the book id; with none stored, a new one is made.
        var like: Like = DatabaseHelper.findById(Like::class.java, book.id)
                ?: Like()

        like.bookId = book.id
        like.isSendToServer = false
        // A null isLiked means no earlier choice, so the first change likes the book.
        like.isLiked = if (like.isLiked == null) true else !like.isLiked!!
        like.created = java.util.Date(System.currentTimeMillis())
        Log.i(TAG, "Set book " + book.id + ": " + book.title + " like value to " + like.isLiked)
        DatabaseHelper.save(Like::class.java, like)
        var counterInfo = countersInfo[like.bookId]

        if (counterInfo != null) {
            // update counters values
            if (counterInfo.likes == null) counterInfo.likes = 0

            // Liking adds one; unliking subtracts one but never goes below 0, so 0 cached likes
            // stays 0.
            counterInfo.likes = if (like.isLiked!!) counterInfo!!.likes as Int + 1 else Math.max(counterInfo.likes as Int - 1, 0)
        } else {
            // With no counts cached, the count holds only this user's like: 1 or 0.
            counterInfo = BookCountersInfo()
            counterInfo.id = like.bookId
            counterInfo.likes = if (like.isLiked!!) 1 else 0
            countersInfo[like.bookId] = counterInfo
        }

        // The count and like state are emitted before the server answers; the UI shows the change
        // at once.
        subject.onNext(CounterEvent(CounterType.Like, counterInfo!!.likes as Int, book))
        subject.onNext(CounterEvent(CounterType.ChangeLike, if (like.isLiked!!) 1 else 0, book))

        // Sent last, so that a failure can roll back through toggleLike what was already saved and
        // emitted.
        sendLike(like)
    }


    /**
     * Subscribers get only events for this book's id; a null book yields a stream that never
     * emits.
     */
    fun observeCounters(book: Book?): io.reactivex.Observable<CounterEvent> {
        return subject.filter(BookFilter(book))
    }

    fun requestCounters(books: List<Book>) {
        // The list of counts is split into one item per book, each item is turned into its events,
        // and those events are flattened and delivered on the main thread.
        val observable = Client.getInstance().getCounters(books)
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.io())
                .flatMapIterable<BookCountersInfo>(object : Function<List<BookCountersInfo>, Iterable<BookCountersInfo>> {
                    @Throws(Exception::class)
                    override fun apply(it: List<BookCountersInfo>): Iterable<BookCountersInfo> {
                        return it
                    }
                })
                .map(object : Function<BookCountersInfo, ArrayList<CounterEvent>> {
                    @Throws(Exception::class)
                    override fun apply(it: BookCountersInfo): ArrayList<CounterEvent> {
                        val book = DatabaseHelper.findById(Book::class.java, it.id)
                        val like = DatabaseHelper.findById(Like::class.java, it.id)
                        val events = ArrayList<CounterEvent>()

                        // Books missing from the local database produce no events and are not
                        // cached.
                        if (book == null) {
                            return events
                        }

                        // Null counts from the server become 0.
                        val likes = if (it.likes == null) 0 else it.likes as Int
                        events.add(CounterEvent(CounterType.Like, likes, book))

                        val comments = if (it.comments == null) 0 else it.comments as Int
                        events.add(CounterEvent(CounterType.Comment, comments, book))

                        val shares = if (it.shares == null) 0 else it.shares as Int
                        events.add(CounterEvent(CounterType.Share, shares, book))

                        // ChangeLike comes from the stored like row, or 0 if there is none.
                        if (like != null) {
                            events.add(CounterEvent(CounterType.ChangeLike, if (like.isLiked!!) 1 else 0, book))
                        } else {
                            events.add(CounterEvent(CounterType.ChangeLike, 0, book))
                        }

                        // Replaces any cached entry, including local like adjustments, with the
                        // server's counts.
                        countersInfo[book.id] = it

                        return events
                    }
                }).flatMapIterable<CounterEvent>(object : Function<ArrayList<CounterEvent>, Iterable<CounterEvent>> {
                    @Throws(Exception::class)
                    override fun apply(it: ArrayList<CounterEvent>): Iterable<CounterEvent> {
                        return it
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<CounterEvent> {
                    @Throws(Exception::class)
                    override fun accept(counterEvent: CounterEvent) {
                        subject.onNext(counterEvent)
                    }
                }, object : Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(throwable: Throwable) {
                        // Errors are only printed; the stream ends with no retry.
                        throwable.printStackTrace()
                    }
                })

        disposables.add(observable)
    }

    /**
     * Emits nothing when the book has no cached counts; ChangeLike is not emitted here.
     */
    fun requestCountersFromCache(book: Book) {
        Log.i(TAG, "Request " + book.title + " from cache")
        val counterInfo = countersInfo[book.id]

        if (counterInfo != null) {
            subject.onNext(CounterEvent(CounterType.Like, if (counterInfo.likes == null) 0 else counterInfo.likes as Int, book))
            subject.onNext(CounterEvent(CounterType.Comment, if (counterInfo.comments == null) 0 else counterInfo.comments as Int, book))
            subject.onNext(CounterEvent(CounterType.Share, if (counterInfo.shares == null) 0 else counterInfo.shares as Int, book))
        }
    }

    class BookResponse(val book: Book, val response: Response<ResponseData<out Any>>)

    companion object {

        /**
         * Created once, when the companion object is initialized.
         */
        private val INSTANCE = CountersManager()

        fun getInstance(): CountersManager {
            return INSTANCE
        }

        /**
         * Any object gets a log tag from its runtime class's simple name.
         */
        val Any.TAG: String
            get() {
                var tag = javaClass.simpleName

                // Tag length limitation (must be 23 characters or less)
                val length = tag.length
                // Names over 23 characters keep their first 23; "CountersManager", at 15, stays
                // whole.
                if (length > 23) {
                    tag = tag.substring(0, 23)
                }
                return tag
            }
    }
}
