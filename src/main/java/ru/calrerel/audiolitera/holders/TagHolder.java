/*
 * Binds a tag row with its book count and posts an EventMessage with code 1 and the stored tag
 * name when the row is tapped. limitTagWidth caps the width of the tag text once it is laid out,
 * so it cannot run into the count beside it.
 */
package ru.calrerel.audiolitera.holders;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.event.EventMessage;

public class TagHolder extends FlexibleViewHolder {

    private TextView bookAmount;
    private TextView tag;
    private LinearLayout tagParent;
    private String tagName;

    public TagHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        // FlexibleAdapter 5.1 wires the row's tap only for an adapter with an item click listener.
        getContentView().setOnClickListener(this);

        bookAmount = (TextView) view.findViewById(R.id.book_amount);
        tag = (TextView) view.findViewById(R.id.tag);
        // The tag's direct parent must be a LinearLayout or this cast fails.
        tagParent = (LinearLayout) tag.getParent();
    }

    public TextView getTag() {
        return tag;
    }

    public TextView getBookAmount() {
        return bookAmount;
    }

    public void limitTagWidth() {
        tag.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first, so the width is computed once for
                        // each call to limitTagWidth.
                        tag.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Example: a count starting at 300 px with 8 px left padding, and a tag
                        // padded 16 px on each side, give 300 - 8 - 16 - 16 = 260 px.
                        tag.setMaxWidth(getBookAmount().getLeft() - getBookAmount().getPaddingLeft() - tag.getPaddingLeft() - tag.getPaddingRight());
                        return true;
                    }
                });
    }

    public void setTagName(String name) {
        tagName = name;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // tagName is null until setTagName runs.
        EventBus.getDefault().post(new EventMessage(1, tagName));
    }
}
