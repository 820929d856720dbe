/*
 * Drives the header row of the library list: a profile area with a blurred background and a round
 * picture, a login or profile link, and three selector buttons for my library, news and bookmarks,
 * each showing a count, an unread badge and a divider under the selected one. bindView reads the
 * last login to choose the link label and the username, then asks Picasso to load the picture into
 * targetProfile. That target blurs and rounds the picture, shows both bitmaps and writes them to
 * app-private files; when a load fails, the files written earlier are shown instead. The list
 * calls overscroll while the user pulls, which grows the bottom padding, and release, which steps
 * the padding back on a Handler; the animating flag keeps the two from competing. Taps are
 * forwarded to ISelectionEvents, which may be unset.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.mylibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.models.Login;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.Push;
import it.taldalor.solladex.utility.ImageUtility;
import it.taldalor.utility.AnimationUtils;
import it.taldalor.utility.DSLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ViewHolderHeader extends RecyclerView.ViewHolder implements RecyclerViewOverscroll.IOverscroll {
    /**
     * View type of the header row; ViewHolderItem uses 1 and 3, and ViewHolderItemList uses 5.
     */
    public static int TYPE = 0;
    private static final String TAG = "ViewHolderHeader";

    /**
     * Receives taps on the login link and on the selector buttons. It is null until
     * setSelectionEvents is called and again after onDestroy, and every use checks for null.
     */
    private ISelectionEvents selectionEvents;

    private ImageView imgProfile;
    private ImageView backgroundProfile;

    private HeaderSelectorHolder btnBookmarks;
    private HeaderSelectorHolder btnNews;
    private HeaderSelectorHolder btnMyLibrary;
    private Button btnLogin;
    private TextView txtUsername;

    // Picasso target for the profile picture
    private Target targetProfile;

    private View containerHeader;
    /**
     * Bottom padding of containerHeader as last set by overscroll or by a release step.
     */
    private int currentPadding = 0;
    /**
     * True from release until the padding is back at startingPadding; while it is set, overscroll
     * leaves the padding alone.
     */
    private boolean animating = false;
    /**
     * Resting bottom padding in pixels, read from R.dimen.padding_profile in the constructor;
     * overscroll grows from it and release returns to it.
     */
    private int startingPadding = 0;
    /**
     * Runs the release steps on the thread that built the holder; onDestroy clears its queue.
     */
    private Handler handler;

    public ViewHolderHeader(View itemView, ESelectedItem selectedItem) {
        super(itemView);

        // Kept in a field so that onDestroy can cancel the same Target that bindView hands to
        // Picasso at each bind.
        targetProfile = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Stays null when the profile view already shows this bitmap, so the save step
                // below is skipped too.
                Bitmap backbitmap[] = null;
                try {
                    // The view tag holds the bitmap shown: the same one, delivered again at each
                    // bind, is not processed again; a new picture is.
                    if (imgProfile.getTag() != bitmap) {
                        //--Blur effect
                        backbitmap = getImageProfile(bitmap);
                        // Index 0 of the pair is the blurred full image and index 1 the square
                        // rounded one, as built by getImageProfile.
                        backgroundProfile.setImageBitmap(backbitmap[0]);

                        imgProfile.setImageBitmap(backbitmap[1]);
                        imgProfile.setTag(bitmap);
                    }

                    // The background tag holds the bitmap whose files were written, so each
                    // picture is written once.
                    if (backbitmap != null && backgroundProfile.getTag() != bitmap) {
                        // The files go under getFilesDir with these fixed names, the same names
                        // onBitmapFailed reads back.
                        saveBitmap(itemView.getContext(), backbitmap[0], "avatar_background");
                        saveBitmap(itemView.getContext(), backbitmap[1], "avatar_image");
                        backgroundProfile.setTag(bitmap);
                    }
                } catch (Exception ex1) {
                    // A failure while processing or writing is only logged; the views keep
                    // whatever was set before the exception.
                    DSLog.e(TAG, "Exception onBitmapLoaded");
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                try {
                    Bitmap[] backbitmap = null;
                    backbitmap = new Bitmap[2];
                    // fall back to the previously saved images
                    backbitmap[0] = getBitmap(itemView.getContext(), "avatar_background");

                    backbitmap[1] = getBitmap(itemView.getContext(), "avatar_image");

                    // A missing file decodes to null, and a null leaves that view as it was, for
                    // example on a first run when nothing has been saved yet.
                    if (backbitmap[0] != null) {
                        backgroundProfile.setImageBitmap(backbitmap[0]);
                    }

                    if (backbitmap[1] != null) {
                        imgProfile.setImageBitmap(backbitmap[1]);
                    }

                } catch (Exception ex1) {
                    DSLog.e(TAG, "Exception onBitmapFailed");
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

        txtUsername = (TextView) itemView.findViewById(R.id.txt_username);
        btnLogin = (Button) itemView.findViewById(R.id.btn_login);
        imgProfile = (ImageView) itemView.findViewById(R.id.img_profile);
        backgroundProfile = (ImageView) itemView.findViewById(R.id.background_profile);
        containerHeader = itemView.findViewById(R.id.header_container);
        handler = new Handler();

        // register listeners
        btnMyLibrary = new HeaderSelectorHolder(itemView.findViewById(R.id.btn_mylibrary), ESelectedItem.MYLIBRARY);

        // Each HeaderSelectorHolder sets the shared onClickListener on its view and tags the view
        // with its ESelectedItem. That field is already set here, because field initializers run
        // before this constructor body.
        btnNews = new HeaderSelectorHolder(itemView.findViewById(R.id.btn_news), ESelectedItem.NEWS);
        btnBookmarks = new HeaderSelectorHolder(itemView.findViewById(R.id.btn_bookmark), ESelectedItem.BOOKMARKS);

        // Bookmarks and news are shown only to a logged-in user. The login is checked once here;
        // bindView reads it again at each bind but does not change these visibilities.
        Login login = SettingsHandler.getLastLogin(itemView.getContext());
        if (login != null && login.isLogged()) {
            // show button
            btnBookmarks.itemView.setVisibility(View.VISIBLE);
            btnNews.itemView.setVisibility(View.VISIBLE);
        } else {
            // hide buttons
            btnBookmarks.itemView.setVisibility(View.GONE);
            btnNews.itemView.setVisibility(View.GONE);
        }

        // Must come after the three holders above, because it sets their dividers.
        reloadSelectedItem(selectedItem);

        //-- obtain default padding
        startingPadding = (int) itemView.getContext().getResources().getDimension(R.dimen.padding_profile);
        // The login link has its own listener: it reports a profile tap rather than an item
        // selection.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationUtils.fadeIn(view);
                if (selectionEvents != null)
                    selectionEvents.selectedProfile();
            }
        };
        btnLogin.setOnClickListener(onClickListener);
    }

    /**
     * Cancels the pending picture load so the Target is not called on nulled views, drops the
     * listener and view references, and clears any pending padding steps. The holder must not be
     * bound, reselected or overscrolled afterwards, since those methods use fields nulled here.
     */
    public void onDestroy() {
        Picasso.with(imgProfile.getContext()).cancelRequest(targetProfile);
        selectionEvents = null;

        btnNews = null;
        btnBookmarks = null;
        btnMyLibrary = null;
        containerHeader = null;
        imgProfile = null;
        backgroundProfile = null;
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Clears all three dividers first so that only the chosen one shows. A null selectedItem
     * throws in the switch.
     */
    public void reloadSelectedItem(ESelectedItem selectedItem) {
        btnBookmarks.enableDivider(false);
        btnNews.enableDivider(false);
        btnMyLibrary.enableDivider(false);

        switch (selectedItem) {
            case MYLIBRARY:
                btnMyLibrary.enableDivider(true);
                break;
            case NEWS:
                btnNews.enableDivider(true);
                break;
            case BOOKMARKS:
                btnBookmarks.enableDivider(true);
                break;
        }
    }

    /**
     * Reads a file written by saveBitmap from the app's files directory. It returns null when
     * decodeFile cannot decode the file or an exception is thrown.
     */
    private Bitmap getBitmap(Context pCon, String fileName) {
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(pCon.getFilesDir().getAbsolutePath() + "/" + fileName);
            return bitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the bitmap as PNG to the named file, replacing any earlier one; the quality of 100 is
     * ignored because PNG is lossless. It returns false on an I/O error.
     */
    private boolean saveBitmap(Context pCon, Bitmap bitmap, String fileName) {
        try {
            FileOutputStream out = new FileOutputStream(pCon.getFilesDir().getAbsolutePath() + "/" + fileName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the pair {blurred, rounded}. The blur runs on the full bitmap, while the rounded
     * picture is cropped square first and then given a corner radius equal to the original width,
     * so a 200-pixel-wide picture gets radius 200 whatever the size of the square.
     */
    private Bitmap[] getImageProfile(Bitmap bitmap) {
        Bitmap[] result;
        int radius = bitmap.getWidth();

        //--Blur effect
        Bitmap blurImage = ImageUtility.blurImage(itemView.getContext(), bitmap);
        Bitmap topImage = ImageUtility.getSquareBitmap(bitmap);
        topImage = ImageUtility.getRoundedCornerBitmap(topImage, radius);
        result = new Bitmap[2];
        result[0] = blurImage;
        result[1] = topImage;
        return result;
    }

    /**
     * Refreshes the label, name, picture and counts. The picture is requested only for a logged-in
     * user who has one, so a logged-out bind leaves the name and picture shown before. Each
     * non-null list sets its total; bookmarks never show a badge, while news and library show the
     * unread counts passed in, hidden when zero. A null list leaves that button's numbers
     * unchanged.
     */
    public void bindView(List<Bookmark> bookmarks, List<Push> newsItems, int unreadedNews, List<CollectionInfo> libraryItems, int unreadedLibraryItems) {
        String newLabel;
        Login login = SettingsHandler.getLastLogin(itemView.getContext());
        if (login != null && login.isLogged()) {
            // change text
            newLabel = itemView.getContext().getString(R.string.ME_HEADER_PROFILE_EDITPROFILE_TEXT);

            // populate display name
            txtUsername.setText(login.getDisplayName());

            // set profile picture
            if (login.getPicture() != null) {
                // If Picasso hands back the same Bitmap object as before, the tag checks in
                // onBitmapLoaded skip the blur and the file writes.
                String urlImg = login.getPicture().getMedium();
                Picasso.with(imgProfile.getContext()).load(urlImg).into(targetProfile);
            }
        } else {
            // change text
            newLabel = itemView.getContext().getString(R.string.ME_HEADER_PROFILE_LOGIN_TEXT);
        }

        // change label
        btnLogin.setText(Html.fromHtml(String.format(Locale.getDefault(), "<u>%s</u>", newLabel)));

        if (bookmarks != null) {
            btnBookmarks.setTextNumber(bookmarks.size());
            btnBookmarks.setNotificationText(0);
        }
        if (newsItems != null) {
            btnNews.setTextNumber(newsItems.size());
            btnNews.setNotificationText(unreadedNews);
        }
        if (libraryItems != null) {
            btnMyLibrary.setTextNumber(libraryItems.size());
            btnMyLibrary.setNotificationText(unreadedLibraryItems);
        }
    }

    /**
     * Shared by the three selector buttons; the view tag set by HeaderSelectorHolder tells which
     * item was tapped.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnimationUtils.fadeIn(view);
            if (selectionEvents != null) {
                ESelectedItem selectedItem = (ESelectedItem) view.getTag();
                selectionEvents.selectedItem(selectedItem);
            }
        }
    };

    @Override
    public void overscroll(float overscrollY, float overscrollPercentage) {
        // Padding grows linearly with the overscroll percentage. With startingPadding 30 and a
        // percentage of 0.33, the sum is 30 + 9.9 = 39.9, and the compound assignment truncates it
        // to 39.
        if (!animating) {
            int newpadding = startingPadding;

            // grow the padding proportionally to the overscroll
            newpadding += startingPadding * overscrollPercentage;

            currentPadding = newpadding;

            containerHeader.setPadding(0, 0, 0, currentPadding);
            containerHeader.requestLayout();
        }
    }

    @Override
    public void release() {
        // animating is set before the first step so that overscroll calls arriving during the
        // return are ignored; 15 is the number of pixels removed per step.
        animating = true;
        setDefaultPadding(15);
    }

    /**
     * Each step is a Runnable posted with no delay that reposts itself, so the padding shrinks by
     * paddingStep once per message-loop turn until one more step would reach or pass
     * startingPadding. At that point it snaps to startingPadding and clears animating. For
     * example, from 60 with a start of 30 and a step of 15, the padding becomes 45; then 45 - 15 =
     * 30 is not above 30, so it snaps to 30.
     */
    private void setDefaultPadding(final int paddingStep) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (paddingStep > 0 && currentPadding - paddingStep > startingPadding) {
                    currentPadding = currentPadding - paddingStep;
                    containerHeader.setPadding(0, 0, 0, currentPadding);
                    setDefaultPadding(paddingStep);
                } else {
                    animating = false;
                    setDefaultPadding(-1);
                    containerHeader.setPadding(0, 0, 0, startingPadding);
                    handler.removeCallbacksAndMessages(null);
                }

                containerHeader.requestLayout();
            }
        }, 0);
    }

    public void setSelectionEvents(ISelectionEvents selectionEvents) {
        this.selectionEvents = selectionEvents;
    }

    /**
     * Wraps one selector button with its count text, unread badge and the divider that marks the
     * selected item. Being an inner class, it reaches the outer onClickListener.
     */
    private class HeaderSelectorHolder extends RecyclerView.ViewHolder {
        private View divider;
        private TextView textNumber;
        private TextView textNotification;

        private ESelectedItem selectedItem;

        public HeaderSelectorHolder(View v, ESelectedItem selectedItem) {
            super(v);
            this.selectedItem = selectedItem;
            divider = v.findViewById(R.id.selector_divider);
            textNumber = (TextView) v.findViewById(R.id.number_text);
            textNotification = (TextView) v.findViewById(R.id.notification_text);
            v.setOnClickListener(onClickListener);
            v.setTag(this.selectedItem);
        }

        /**
         * INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift when a
         * count appears.
         */
        private void setNotificationText(int unreaded) {
            if (unreaded == 0) {
                textNotification.setVisibility(View.INVISIBLE);
            } else {
                textNotification.setText(String.valueOf(unreaded));
                textNotification.setVisibility(View.VISIBLE);
            }
        }

        private void setTextNumber(int totalNumber) {
            textNumber.setText(String.valueOf(totalNumber));
        }

        private void enableDivider(boolean enable) {
            if (enable) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.INVISIBLE);
            }
        }
    }
}
