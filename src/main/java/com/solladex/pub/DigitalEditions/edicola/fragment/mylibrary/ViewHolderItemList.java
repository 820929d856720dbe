/*
 * Binds one text row of a list: either a bookmark, with open and delete actions, or a news item
 * that shows text only. A bookmark bind stores the Bookmark in the item view's tag together with
 * the edit flag, and the shared click listener reads both to call deleteBookmark or openBookmark
 * on ICollectionDetailEvents.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.mylibrary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.ICollectionDetailEvents;

import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.Push;
import it.taldalor.utility.AnimationUtils;

import java.util.Locale;

public class ViewHolderItemList extends RecyclerView.ViewHolder {
    public static int TYPE = 5;

    private TextView textView;
    private View arrowRight;
    private ImageButton btnDelete;

    /**
     * Edit flag from the last bookmark bind; while it is true, a tap on the row does nothing.
     */
    private boolean edit;
    /**
     * Receives delete and open requests; while it is unset, every tap is ignored, including the
     * fade.
     */
    private ICollectionDetailEvents events;

    public ViewHolderItemList(View itemView) {
        super(itemView);
        arrowRight = itemView.findViewById(R.id.arrow_right);
        textView = (TextView) itemView.findViewById(R.id.text_description);
        btnDelete = (ImageButton) itemView.findViewById(R.id.btn_delete);
    }

    public void setEvents(ICollectionDetailEvents events) {
        this.events = events;
    }

    public void bindView(Bookmark bookmark, boolean edit) {
        this.edit = edit;

        // set tag
        itemView.setTag(bookmark);

        // The format receives the description and getPagina() + 1, so a bookmark with page 4 is
        // shown as 5.
        setText(String.format(Locale.getDefault(), itemView.getResources().getString(R.string.POPOVER_BOOKMARKS_BOOKMARK_TEXT), bookmark.getDescrizione(), bookmark.getPagina() + 1));
        // Edit mode sets only the delete click. A row click left over from an earlier non-edit
        // bind stays in place, but onClick ignores it while edit is true.
        if (edit) {
            arrowRight.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(onClickListener);
        } else {
            arrowRight.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.GONE);
            itemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Only the text: a row last bound to a bookmark loses its click and its delete button.
     */
    public void bindView(Push itemNews) {
        setText(itemNews.getText());
        itemView.setOnClickListener(null);
        btnDelete.setVisibility(View.GONE);
    }

    private void setText(String text) {
        textView.setText(text);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(final View view) {
            // The bookmark is taken from the tag set at the last bookmark bind, not from an
            // argument, so the tap acts on the row's current bookmark.
            Bookmark bookmark = (Bookmark) itemView.getTag();
            if (events != null) {
                AnimationUtils.fadeIn(view);
                if (view.getId() == R.id.btn_delete) {
                    events.deleteBookmark(bookmark);

                } else if (!edit) {
                    events.openBookmark(bookmark);
                }
            }
        }
    };
}
