/*
 * Lets through only counter events for the given book's id; with a null book, no event passes.
 */
package ru.calrerel.audiolitera.background

import io.reactivex.functions.Predicate
import ru.calrerel.audiolitera.database.entities.Book

internal class BookFilter constructor(private val book: Book?) : Predicate<CounterEvent> {

    @Throws(Exception::class)
    override fun test(event: CounterEvent): Boolean {
        return book != null && event.book.id == book.id
    }
}
