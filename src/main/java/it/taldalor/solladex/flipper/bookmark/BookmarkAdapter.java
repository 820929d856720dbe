/*
 * Shows each bookmark as a text row labelled with its page number, and marks the row for the
 * current page with a check icon and the search colour. One shared click listener reads the
 * bookmark from the row's tag and passes it to the BookmarkClick set by the owner. The current
 * page's row has no tag, so tapping it does nothing.
 */
package it.taldalor.solladex.flipper.bookmark;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.hydra.R;
import it.taldalor.utility.AnimationUtils;

import java.util.LinkedList;
import java.util.Locale;

public class BookmarkAdapter extends RecyclerView.Adapter
{
    /**
     * Held by reference, so the owner must call notifyDataSetChanged after setting it. A null list
     * shows no rows.
     */
    private LinkedList<Bookmark> dataset;
    /**
     * Zero until setCurrentPage is called, so before then a bookmark on page 0 would be marked as
     * current.
     */
    private int currentPage;
    private BookmarkClick bookmarkClick;

    private View.OnClickListener onClickListener = new View.OnClickListener ()
    {
        @Override
        public void onClick (final View v)
        {
            if (v.getTag () != null)
            {
                AnimationUtils.fadeIn (v);
                if (bookmarkClick != null)
                {
                    bookmarkClick.onClick ((Bookmark)v.getTag ());
                }
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (final ViewGroup parent, final int viewType)
    {
        return new VHBookmark (LayoutInflater.from (parent.getContext ()).inflate (R.layout.activity_bookmark_item, parent, false));
    }

    @Override
    public void onBindViewHolder (final RecyclerView.ViewHolder holder, final int position)
    {
        TextView textView = (TextView)holder.itemView;
        Bookmark bookmark = dataset.get (position);
        // Pages are stored from zero and shown from one: a bookmark on page 4 is labelled with 5.
        textView.setText (String.format (Locale.getDefault (), holder.itemView.getContext ().getString (R.string.FLIPPER_BOOKMARK_TITLE_TEXT), bookmark.getPagina () + 1));
        Drawable img = null;
        if (currentPage == bookmark.getPagina ())
        {
            img = ContextCompat.getDrawable (holder.itemView.getContext (), R.drawable.ic_bookmark_check);
            textView.setTextColor(ContextCompat.getColor (holder.itemView.getContext (), R.color.search));
            // A null tag makes the shared listener ignore this row, so the page already open
            // cannot be picked again.
            holder.itemView.setTag (null);
        }
        else
        {
            holder.itemView.setTag (bookmark);
            textView.setTextColor(ContextCompat.getColor (holder.itemView.getContext (), R.color.textDarkLighter));
        }
        // The drawable is set every time, even to null, so a check icon left on a recycled row is
        // cleared.
        textView.setCompoundDrawablesWithIntrinsicBounds (null, null, img, null);
        holder.itemView.setOnClickListener (onClickListener);
    }

    @Override
    public int getItemCount ()
    {
        return dataset != null ? dataset.size () : 0;
    }

    public void setCurrentPage (final int currentPage)
    {
        this.currentPage = currentPage;
    }

    public void setDataset (final LinkedList<Bookmark> dataset)
    {
        this.dataset = dataset;
    }

    private class VHBookmark extends RecyclerView.ViewHolder
    {
        public VHBookmark (final View itemView)
        {
            super (itemView);
        }
    }

    public void setBookmarkClick (final BookmarkClick bookmarkClick)
    {
        this.bookmarkClick = bookmarkClick;
    }

    public interface BookmarkClick
    {
        void onClick (Bookmark bookmark);
    }
}
