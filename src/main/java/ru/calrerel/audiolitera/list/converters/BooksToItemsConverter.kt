/*
 * Converts a page of Book rows into list items: each book becomes a BookItem, added in input
 * order. A LoadMoreItem is appended last, only for paged requests that have not reached the
 * reported total.
 */
package ru.calrerel.audiolitera.list.converters

import ru.calrerel.audiolitera.R
import ru.calrerel.audiolitera.database.entities.Book
import ru.calrerel.audiolitera.database.requests.RequestResponse
import ru.calrerel.audiolitera.list.items.BookItem
import ru.calrerel.audiolitera.list.items.LoadMoreItem

class BooksToItemsConverter: Converter<Book>() {

    private val TAG = BooksToItemsConverter::class.simpleName

    override fun convert(data: List<Book>, response: RequestResponse) {
        data.forEach { book ->
            this.add(BookItem(book))
        }

        // Offer the next page while the loaded range is short of the total
        if (response.request.isLoadAsPages &&
                response.request.offset + response.request.pageSize < response.totalCount ) {
            // With offset 20, pageSize 20 and totalCount 50, 40 < 50 adds the item. At offset 40,
            // 60 is not below 50, so none is added.
            this.add(
                LoadMoreItem(
                    R.string.book_more, true, null)
            )
        }

    }


}
