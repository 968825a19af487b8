/*
 * Shows a header and a clickable tag cloud in a TagContainerLayout set to the Roboto regular font.
 * Tapping a tag posts an EventMessage with code 1 and the tag string, the same code TagHolder
 * posts for a single tag.
 */
package ru.calrerel.audiolitera.holders;

import androidx.core.content.res.ResourcesCompat;
import android.view.View;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.event.EventMessage;

public class TagListHolder extends FlexibleViewHolder {

    /**
     * Must be set with the same strings, in the same order, as the container shows, since clicks
     * index into this list.
     */
    private List<String> tags;
    private TagContainerLayout tagContainer;
    private TextView header;

    public TagListHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        header = (TextView) view.findViewById(R.id.tv_header);
        tagContainer = (TagContainerLayout) view.findViewById(R.id.tag_container);
        tagContainer.setTagTypeface(ResourcesCompat.getFont(view.getContext(), R.font.roboto_regular));
        tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int i, String s) {
                // Uses the index into tags rather than the clicked text s, so a null or shorter
                // list fails here.
                EventBus.getDefault().post(new EventMessage(1, tags.get(i)));
            }

            @Override
            public void onTagLongClick(int i, String s) {

            }

            @Override
            public void onTagCrossClick(int i) {

            }
        });
    }

    public TagContainerLayout getTagContainer() {
        return tagContainer;
    }

    public TextView getHeader() {
        return header;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

}
