/*
 * Fills each Book's like field with the Like found under the book's id; the books are emitted on
 * the io scheduler and the lookups run on the computation scheduler.
 */
package ru.calrerel.audiolitera.database.requests

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import ru.calrerel.audiolitera.utils.EntityLookup
import ru.calrerel.audiolitera.database.entities.Book
import ru.calrerel.audiolitera.database.entities.Like

class BookLikesRequest : Request() {

    private val TAG = BookLikesRequest::class.simpleName

    /**
     * Request data
     * [data] must be a items to which must be added data
     */
    override fun loadByOwner(data: Any): Observable<Any?> {
        // toList regathers the books so map runs once and emits that same list, changed in place.
        return Observable.fromIterable(data as MutableList<Book>)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .toList()
            .toObservable()
            .map {
                for (book in it) {
                    book.like = EntityLookup.findById(Like::class.java, book.id)
                }
                it
            }
    }
}
