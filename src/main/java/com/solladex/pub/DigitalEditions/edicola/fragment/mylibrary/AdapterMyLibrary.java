/*
 * Feeds the My Library list. Position 0 is the header; the rows after it are collections,
 * bookmarks or push messages, chosen by selectedItem. The header holder reports tab and profile
 * picks through ISelectionEvents, and the adapter records them and forwards them to its own
 * listener. Bound collection holders are kept by position, so a local PROGRESS_UPDATE broadcast
 * can find the holder of a collection, copy the stored book's status and progress into it and
 * refresh that row. onDestroy unregisters the receiver and drops holders and references.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.mylibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.EdicolaEvents;
import com.solladex.pub.DigitalEditions.edicola.fragment.FragmentMyLibrary;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailItemHolder;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.ICollectionDetailEvents;

import it.taldalor.solladex.DatabaseDownloadQueue;
import it.taldalor.solladex.DatabaseMyLibrary;
import it.taldalor.solladex.HandlerBookmark;
import it.taldalor.solladex.HandlerPush;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.BookProduct;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.Push;
import it.taldalor.solladex.models.objects.SearchResult;
import it.taldalor.utility.DSLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdapterMyLibrary extends RecyclerView.Adapter implements ICollectionDetailEvents, ISelectionEvents {
	private static final String TAG = "AdapterMyLibrary";
	/**
	 * Number of header rows before the data; subtracting it from an adapter position gives the
	 * list index.
	 */
	private int header = 1;
	private Context context;
	private boolean edit = false;
	private ViewHolderHeader viewHolderHeader;
	private List<Bookmark> bookmarks;
	private List<Push> pushs;
	private ESelectedItem selectedItem;
	private LinkedList<CollectionInfo> collectionInfos;
	/**
	 * Maps each adapter position to the ViewHolderItem last bound there. A rebind replaces the
	 * entry, and the broadcast receiver searches the values by collection id.
	 */
	private HashMap<Integer, ViewHolderItem> collectionPosition = new HashMap<>();
	private ISelectionEvents events;
	private EdicolaEvents edicolaEvents;
	private IOverscrollEvents overscrollEvents;
	private int unreadPushes;
	private int newCollections;

	/**
	 * The receiver is unregistered while context is still set, because LocalBroadcastManager needs
	 * it. Each tracked collection holder is recycled before the map is cleared and nulled.
	 */
	public void onDestroy() {
		if (viewHolderHeader != null) {
			viewHolderHeader.onDestroy();
			viewHolderHeader = null;
		}

		bookmarks = null;
		pushs = null;

		LocalBroadcastManager.getInstance(context).unregisterReceiver(bookBroadcastReceiver);
		bookBroadcastReceiver = null;

		context = null;
		events = null;

		if (collectionPosition != null) {
			for (Integer key : collectionPosition.keySet())
				collectionPosition.get(key).onViewRecycled();

			collectionPosition.clear();
		}

		collectionInfos = null;
		collectionPosition = null;
		edicolaEvents = null;
	}

	/**
	 * bookBroadcastReceiver is a field initializer, so it already exists when the constructor body
	 * registers it for local PROGRESS_UPDATE broadcasts. The registration lasts until onDestroy.
	 */
	public AdapterMyLibrary(final Context context) {
		this.context = context;
		final IntentFilter intentFilter = new IntentFilter("PROGRESS_UPDATE");
		LocalBroadcastManager.getInstance(context).registerReceiver(bookBroadcastReceiver, intentFilter);
	}

	/**
	 * Edit mode changes how every row binds, so the whole list is refreshed.
	 */
	public void setEdit(boolean edit) {
		this.edit = edit;
		notifyDataSetChanged();
	}

	/**
	 * Only stores the mode. getItemCount and getItemViewType depend on it, but this method does
	 * not notify the adapter.
	 */
	public void setSelectedItem(ESelectedItem selectedItem) {
		this.selectedItem = selectedItem;
	}

	private CollectionInfo getCollection(final String collectionID) {
		if (collectionInfos != null)
			for (final CollectionInfo cInfo : collectionInfos)
				if (collectionID.equals(cInfo.getId()))
					return cInfo;

		return null;
	}

	/**
	 * Searches the bound holders rather than the data list and returns the first whose collection
	 * id matches, or null when none is bound. collectionId must be non-null, since equals is
	 * called on it.
	 */
	private ViewHolderItem getViewCollectionInfo(final String collectionId) {
		if (collectionPosition != null)
			for (final Integer key : collectionPosition.keySet()) {
				final CollectionInfo cInfo = collectionPosition.get(key).getCollectionInfo();

				if (collectionId.equals(cInfo.getId()))
					return collectionPosition.get(key);
			}

		return null;
	}

	private BroadcastReceiver bookBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to progress -1 and max 0, so an intent without them never
			// counts as finished.
			String collectionID = intent.getStringExtra("COLLECTION_ID");
			String bookId = intent.getStringExtra("BOOK_ID");
			int progress = intent.getIntExtra("PROGRESS", -1);
			int maxProgress = intent.getIntExtra("MAX_PROGRESS", 0);
			ViewHolderItem vhi = getViewCollectionInfo(collectionID);

			if (vhi != null && vhi.getCollectionInfo() != null) {
				CollectionInfo cInfo = vhi.getCollectionInfo();
				// The row's numbers come from the stored book after syncWithDB, not from the
				// intent; the intent's progress extras are only logged and compared.
				Book book = DatabaseDownloadQueue.getBookById(context, bookId);
				book = CollectionDetailItemHolder.syncWithDB(context, book);

				int collectionStatus = book.getStatus();
				cInfo.setProgress(book.getProgress());
				cInfo.setMaxProgress(book.getMaxProgress());
				vhi.updateProgress();

				DSLog.d(TAG, "Progress " + progress + " MaxProgress " + maxProgress);

				// When the reported progress equals its maximum, for example 50 of 50, the
				// collection is passed to FragmentMyLibrary.getCollectionInfoSize.
				if (progress == maxProgress)
					FragmentMyLibrary.getCollectionInfoSize(context, cInfo);

				/* aggiornamento stato collection */
				if (cInfo.getStatus() != collectionStatus)
					cInfo.setStatus(collectionStatus);

				// Refreshes only the row whose holder matched, at that holder's current adapter
				// position.
				notifyItemChanged(vhi.getAdapterPosition());
			}
		}
	};

	public void setOverscrollEvents(IOverscrollEvents overscrollEvents) {
		this.overscrollEvents = overscrollEvents;
	}

	public void setCollectionInfos(LinkedList<CollectionInfo> collectionInfos) {
		this.collectionInfos = collectionInfos;
	}

	public void setEdicolaEvents(EdicolaEvents edicolaEvents) {
		this.edicolaEvents = edicolaEvents;
	}

	@Override
	public int getItemViewType(int position) {

		if (position == 0)
			return ViewHolderHeader.TYPE;
		else {
			if (selectedItem == ESelectedItem.MYLIBRARY)
				return position == getItemCount() - 1 ? ViewHolderItem.TYPE_LAST : ViewHolderItem.TYPE;
			else if (selectedItem == ESelectedItem.NEWS || selectedItem == ESelectedItem.BOOKMARKS)
				return ViewHolderItemList.TYPE;
		}

		return ViewHolderItem.TYPE;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh = null;
		View top;

		if (viewType == ViewHolderHeader.TYPE) {
			top = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.activity_edicola_mylibrary_header, parent, false);

			viewHolderHeader = new ViewHolderHeader(top, selectedItem);
			viewHolderHeader.setSelectionEvents(this);
			if (overscrollEvents != null)
				overscrollEvents.setOvescroll(viewHolderHeader);
			vh = viewHolderHeader;
		} else if (viewType == ViewHolderItem.TYPE || viewType == ViewHolderItem.TYPE_LAST) {
			top = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.activity_edicola_mylibrary_item, parent, false);

			vh = new ViewHolderItem(top, edicolaEvents);
		} else if (viewType == ViewHolderItemList.TYPE) {
			top = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.activity_edicola_mylibrary_item_list, parent, false);

			vh = new ViewHolderItemList(top);
		}

		return vh;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		int viewType = getItemViewType(position);

		if (viewType == ViewHolderHeader.TYPE) {
			final ViewHolderHeader vh = (ViewHolderHeader) holder;
			vh.bindView(bookmarks, pushs, unreadPushes, collectionInfos, newCollections);
			vh.setSelectionEvents(this);
		} else if (viewType == ViewHolderItem.TYPE_LAST) {
			final ViewHolderItem vh = (ViewHolderItem) holder;
			vh.setEdicolaEvents(edicolaEvents);
			vh.bindView(position);
		} else if (viewType == ViewHolderItem.TYPE) {
			final ViewHolderItem vh = (ViewHolderItem) holder;
			vh.setEvents(this);
			vh.setEdicolaEvents(edicolaEvents);

			if (collectionPosition.containsKey(position))
				collectionPosition.remove(position);

			collectionPosition.put(position, vh);
			vh.bindView(collectionInfos.get(position - header), edit, position);
		} else if (viewType == ViewHolderItemList.TYPE) {
			final ViewHolderItemList vh = (ViewHolderItemList) holder;

			// Bookmark rows get this adapter as their events, so open and delete clicks come back
			// to openBookmark and deleteBookmark. Push rows get no events.
			if (selectedItem == ESelectedItem.BOOKMARKS) {
				vh.setEvents(this);
				vh.bindView(bookmarks.get(position - header), edit);
			} else if (selectedItem == ESelectedItem.NEWS) {
				vh.bindView(pushs.get(position - header));
				// a message shown in the list is read
				HandlerPush.setPushStatus(context, String.valueOf(pushs.get(position - header).getId()), Push.Status.LETTO);
			}
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
	}

	public boolean isEdit() {
		return edit;
	}

	@Override
	public int getItemCount() {
		int count = 0;

		if (collectionInfos != null && selectedItem == ESelectedItem.MYLIBRARY)
			count = collectionInfos.size() + header + 1;
		else if (bookmarks != null && selectedItem == ESelectedItem.BOOKMARKS)
			count = bookmarks.size() + header;
		else if (pushs != null && selectedItem == ESelectedItem.NEWS)
			count = pushs.size() + header;

		return count;
	}

	@Override
	public void issueClick(Book book) {
		// non usato
	}

	@Override
	public void downloadClick(Book book) {
		// non usato
	}

	@Override
	public void previewClick(Book book) {
		// non usato
	}

	@Override
	public void openPurchase(Book book) {
		// non usato
	}

	@Override
	public void openPurchase(CollectionInfo collectionInfo, BookProduct product) {
		// non usato
	}

	@Override
	public void relatedClick(CollectionInfo collectionInfo) {
		// non usato
	}

	@Override
	public void searchClick(SearchResult result) {
		// non usato
	}

	@Override
	public void selectionChanged(int checkedID) {
	}

	@Override
	public void updateAll() {
		// non usato
	}

	@Override
	public void updatePosition(Book book, int i) {
		// non usato
	}

	@Override
	public void updatePosition(int i) {
		notifyDataSetChanged();
	}

	@Override
	public void readBook(CollectionInfo collectionInfo, Book book) {
		// non usato
	}

	@Override
	public void openBookmark(final Bookmark bookmark) {
		// Forwarded only when edicolaEvents is set; otherwise the click is dropped.
		if (edicolaEvents != null)
			edicolaEvents.openBookmark(bookmark);
	}

	@Override
	public void deleteBookmark(final Bookmark bookmark) {

		FragmentMyLibrary.alertDelete(context, R.string.ALERT_MYLIBRARY_DELETE_BOOKMARK_TEXT,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DatabaseMyLibrary.deleteBookmark(context, bookmark.getId());
						HandlerBookmark.uploadBookmarksAsync(context, bookmark.getEdizione());
						bookmarks = DatabaseMyLibrary.getBookmarks(context);
						notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
	}

	@Override
	public void selectedItem(ESelectedItem selectedItem) {
		this.selectedItem = selectedItem;

		if (viewHolderHeader != null)
			viewHolderHeader.reloadSelectedItem(selectedItem);

		if (events != null)
			events.selectedItem(selectedItem);
	}

	@Override
	public void selectedProfile() {
		if (events != null)
			events.selectedProfile();
	}

	/**
	 * These setters only store values. The header and rows see them on the next bind, which the
	 * caller has to trigger.
	 */
	public void setUnreadPushes(int unreadPushes) {
		this.unreadPushes = unreadPushes;
	}

	public void setPushs(List<Push> pushs) {
		this.pushs = pushs;
	}

	public void setBookmarks(List<Bookmark> bookmarks) {
		this.bookmarks = bookmarks;
	}

	public void setNewCollections(int newCollections) {
		this.newCollections = newCollections;
	}

	public void setEvents(ISelectionEvents events) {
		this.events = events;
	}
}
