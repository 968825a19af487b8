/*
 * Pairs a book with the server response to a request about it, so that both reach the subscriber
 * together after an Observable zip.
 */
package ru.calrerel.audiolitera.background

import io.reactivex.functions.BiFunction
import retrofit2.Response
import ru.calrerel.audiolitera.database.entities.Book
import ru.calrerel.audiolitera.internet.model.ResponseData

internal object BookResponseZipper : BiFunction<Book, Response<ResponseData<out Any>>, CountersManager.BookResponse> {

    @Throws(Exception::class)
    override fun apply(book: Book, response: Response<ResponseData<out Any>>): CountersManager.BookResponse {
        return CountersManager.BookResponse(book, response)
    }
}
