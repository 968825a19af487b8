/*
 * Converts Book rows into DownloadedBookItem entries in input order. Like the plain book
 * converter, it appends a trailing LoadMoreItem only while a paged request has more rows than the
 * loaded range covers.
 */
package ru.calrerel.audiolitera.list.converters

import ru.calrerel.audiolitera.R
import ru.calrerel.audiolitera.database.entities.Book
import ru.calrerel.audiolitera.database.requests.RequestResponse
import ru.calrerel.audiolitera.list.items.DownloadedBookItem
import ru.calrerel.audiolitera.list.items.LoadMoreItem

class DownloadedBooksToItemsConverter: Converter<Book>() {

    private val TAG = BooksToItemsConverter::class.simpleName

    override fun convert(data: List<Book>, response: RequestResponse) {
        data.forEach { book ->
            this.add(DownloadedBookItem(book))
        }

        // Offer the next page while the loaded range is short of the total
        if (response.request.isLoadAsPages &&
                response.request.offset + response.request.pageSize < response.totalCount ) {
            // The comparison is strict, so offset 10 with pageSize 10 and totalCount 20 adds
            // nothing. An empty data list can still produce this item.
            this.add(
                LoadMoreItem(
                    R.string.book_more, true, null)
            )
        }
    }
}
