/*
 * Header row with a title that, when tapped, opens a single-choice dialog filled from an array
 * resource. The dialog starts at the value read from ChoiceSource, tracks the tapped entry in
 * selection and writes it back to the source only when OK is pressed.
 */
package ru.calrerel.audiolitera.items;

import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.view.View;

import java.util.List;

import eu.davidea.flexibleadapter.items.IHeader;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.SortHolder;

public class ChoiceItem extends BaseAudioItem<SortHolder> implements IHeader<SortHolder> {

    private String title;

    /**
     * Pending choice for the open dialog; reloaded from the source on every open, so a dismissed
     * dialog leaves the source unchanged.
     */
    private int selection;

    /**
     * Supplies and receives the selected index; it must be non-null by bind time.
     */
    private ChoiceSource choiceSource;

    /**
     * Array resource id holding the dialog's choice labels.
     */
    private int itemsRes;

    public ChoiceItem(String title, int itemsRes, ChoiceSource choiceSource) {
        this.title = title;
        setHidden(false);
        setSelectable(false);
        this.choiceSource = choiceSource;
        this.itemsRes = itemsRes;
    }

    public SortHolder createChoiceHolder(View view, AudioListAdapter adapter) {
        return new SortHolder(view, adapter);
    }

    @Override
    public void bindItem(AudioListAdapter adapter, SortHolder holder, int position, List payloads, Object listener) {
        bindChoice(adapter, holder, position, payloads, listener);
    }

    public void bindChoice(final AudioListAdapter adapter, final SortHolder holder, int position, List<Object> payloads, Object listener) {
        // Fails at bind with an exception whose message names eventListener rather than
        // choiceSource.
        if (choiceSource == null)
            throw new NullPointerException("Parameter eventListener can't be a null value");

        holder.getTitleView().setText(title);
        holder.getSortView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                // Example: the source returns 1, the user taps entry 2 and then dismisses without
                // OK; selection is 2, but the source keeps 1 until the next open reloads it.
                selection = choiceSource.getSelection();
                builder.setSingleChoiceItems(itemsRes, selection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        selection = i;
                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Commits the index last tapped, or the initial one if nothing was tapped.
                        choiceSource.setSelection(selection);
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public SortHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createChoiceHolder(view, adapter);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ChoiceItem) {
            // Equality by title text only, so two choice headers with the same title compare
            // equal.
            return title.equals(((ChoiceItem) o).title);
        }
        else return false;
    }

    @Override
    public int getLayoutRes() {
        // Reuses the collection header layout, so SortHolder must find its title and sort views
        // there.
        return R.layout.collection_header;
    }

    public interface ChoiceSource {
        int getSelection();

        void setSelection(int selection);
    }
}
