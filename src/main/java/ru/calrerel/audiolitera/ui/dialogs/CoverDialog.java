/*
 * Shows one book's cover over the whole screen. The book is loaded by the BOOK_ID long in the
 * arguments, and its cover URL comes from ApiClient. Glide loads the image into the view, fitted
 * to center with a cross-fade. The CoverSignature built from the book's cover version is passed to
 * Glide, so a changed version is not served from an image cached under the old one.
 */
package ru.calrerel.audiolitera.ui.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.a.a.a.a.a.a_2;
import com.bumptech.glide.Glide;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.internet.ApiClient;
import ru.calrerel.audiolitera.utils.CoverSignature;

public class CoverDialog extends a_2 {

    private ImageView coverImage;
    private Book book;

    @Override
    public boolean a(boolean haveToWait) {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window takes the full display width and height rather than a fraction of them.
        final int width = getResources().getDisplayMetrics().widthPixels;
        final int height = getResources().getDisplayMetrics().heightPixels;
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.cover, null);

        // Requires arguments holding BOOK_ID; there is no fallback when they are missing.
        book = DaoFacade.loadById(Book.class, getArguments().getLong("BOOK_ID"));

        coverImage = (ImageView) view.findViewById(R.id.cover_image);
        String coverUrl = ApiClient.getCoverUrl(book);
        Glide.with(getActivity())
                .load(coverUrl)
                .signature(new CoverSignature(book.getCoverVersion()))
                .fitCenter()
                .crossFade()
                .into(coverImage);

        return view;
    }

}
