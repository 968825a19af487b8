/*
 * Extends the creator row holder with a book-count text view, looked up once in the constructor
 * and exposed through a getter for the binding code to fill.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import ru.calrerel.audiolitera.R;

public class BookAmountHolder extends CreatorHolder {

    private TextView bookAmount;

    public BookAmountHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        bookAmount = (TextView) view.findViewById(R.id.book_amount);
    }

    public TextView getBookAmount() {
        return bookAmount;
    }
}
