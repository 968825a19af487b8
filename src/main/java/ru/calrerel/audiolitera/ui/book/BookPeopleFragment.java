/*
 * Lists the people linked to one book, such as authors (type 0) or readers (type 1), using the
 * list setup from BookListFragment. The book id and type come from the fragment arguments, or from
 * saved state after recreation. Loading starts only when the base class registers the audio
 * listener, which happens once the service is ready and the fragment is attached. The query result
 * goes through loadCallback, which maps each creator to a list row with CreatorMapper.
 */
package ru.calrerel.audiolitera.ui.book;

import android.os.Bundle;
import android.view.View;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.DatabaseCallback;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.decoration.ListDividerDecoration;
import ru.calrerel.audiolitera.holders.CreatorHolder;
import ru.calrerel.audiolitera.list.mappers.CreatorMapper;
import ru.calrerel.audiolitera.ui.ItemListLoader;

public class BookPeopleFragment extends BookListFragment {
    /**
     * Public so other code can use the same argument key.
     */
    public static final String ARG_BOOK_ID = "arg_book_id";
    private static final String ARG_TYPE = "arg_type";

    private Book book;
    private int type;
    private DatabaseCallback loadCallback = new ItemListLoader(this) {
        @Override
        public void prepareItems(Object... itemLists) {
            // The batch holds a single creator query, so its result is itemLists[0].
            addItemsFrom(itemLists[0], new CreatorMapper(), false);
        }
    };

    public static BookPeopleFragment newInstance(Long bookId, int type) {
        BookPeopleFragment f = new BookPeopleFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_BOOK_ID, bookId);
        bundle.putInt(ARG_TYPE, type);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        Long bookId;
        // Saved state wins over arguments; Bundle.getLong returns 0 when the key is absent, which
        // happens if the book was null when state was saved.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getLong(ARG_BOOK_ID);
        } else {
            bookId = getArguments().getLong(ARG_BOOK_ID);
        }
        book = DaoFacade.loadById(Book.class, bookId);

        type = savedInstanceState != null ? savedInstanceState.getInt(ARG_TYPE) : getArguments().getInt(ARG_TYPE);
        // Adds dividers only under CreatorHolder rows, inset by the horizontal activity margin.
        getRecyclerView().addItemDecoration(new ListDividerDecoration(getContext(), R.color.divider, R.dimen.activity_horizontal_margin, CreatorHolder.class));
    }

    @Override
    public void registerAudioListener() {
        // The base player listener is added first, then the creator query starts, only if the book
        // loaded.
        super.registerAudioListener();
        if (book != null) {
            // Инициировать загрузку
            addPausable(DatabaseManager.getInstance().createLoadBatch().createCreatorQuery().queryCreatorsByBook(book, type).load(loadCallback));
        }
    }

    @Override
    public String getFragmentTitle() {
        // A book that no longer loads gives an empty title, as its list is not loaded either.
        if (book == null) {
            return "";
        }
        // The type picks the title prefix; any value other than 0 or 1 gets the fixed fallback
        // text.
        switch (type) {
            case 0:
                return "Авторы: " + book.getTitle();
            case 1:
                return "Чтецы: " + book.getTitle();
        }
        return "No implement for this type";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (book != null) {
            outState.putLong(ARG_BOOK_ID, book.getId());
        }
        // The type is always saved, but the book id only when a book is loaded.
        outState.putInt(ARG_TYPE, type);
    }
}
