/*
 * Builds the special-offers section of a collection detail screen. createView decides whether the
 * section is shown, inflates its frame into the given container and tints it from the collection's
 * colours. It then fills the section either with one row per product through createProductView, or
 * with a single more-info button through createSiteView. Every button reports clicks back through
 * ICollectionDetailEvents.openPurchase, passing the product, or null when the section comes from
 * the site URL. hasSpecialOffers is a lighter check over the same two inputs.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.collection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.ICollectionDetailEvents;

import it.taldalor.solladex.models.objects.BookProduct;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.utility.ButtonSelectorCreator;
import it.taldalor.solladex.utility.ColorUtility;

import java.util.LinkedList;

public class SpecialOffers {

    /**
     * True when there is at least one product or the collection has a site URL. Unlike createView
     * it ignores library mode, so a collection with only a site URL yields true here while
     * createView returns null for it when isMyLibrary is set. bookProducts must not be null here,
     * since size() is called on it unchecked.
     */
    public static boolean hasSpecialOffers(CollectionInfo collectionInfo, LinkedList<BookProduct> bookProducts) {
        final boolean hasSiteUrl = collectionInfo != null && collectionInfo.hasSiteUrl();
        final boolean hasData = bookProducts.size() > 0;
        return hasData || hasSiteUrl;
    }

    /**
     * Returns the inflated section, already added to detailContainer, or null when nothing is
     * added. Products take precedence: with two products and a site URL, two product rows are
     * built and the site button is not.
     */
    public static View createView(final ICollectionDetailEvents events, LinearLayout detailContainer, LinkedList<BookProduct> bookProducts, final CollectionInfo collectionInfo, boolean isMyLibrary) {
        final boolean hasSiteUrl = collectionInfo != null && collectionInfo.hasSiteUrl();
        final boolean hasData = bookProducts != null && bookProducts.size() > 0;
        if (hasData || (hasSiteUrl && !isMyLibrary)) {
            // Inflated with attachToRoot false so the layout params come from detailContainer,
            // then added explicitly on the next line.
            View saleContainer = LayoutInflater.from(detailContainer.getContext()).inflate(R.layout.fragment_collection_detail_sale, detailContainer, false);
            detailContainer.addView(saleContainer);

            TextView headerSpecialOffers = saleContainer.findViewById(R.id.header_specialoffers);
            // The text colour is applied only when a background colour is also set; a foreground
            // colour alone leaves the header untinted.
            if (collectionInfo != null) {
                if (collectionInfo.hasColorBackground()) {
                    headerSpecialOffers.setBackgroundColor(ColorUtility.getColor(collectionInfo.getColorBackground(), 1));
                    if (collectionInfo.hasColorForeground()) {
                        headerSpecialOffers.setTextColor(ColorUtility.getColor(collectionInfo.getColorForeground(), 1));
                    }
                }
            }
            // In library mode the section keeps its rows but drops the header.
            if (isMyLibrary) {
                headerSpecialOffers.setVisibility(View.GONE);
            }

            LinearLayout containerSale = saleContainer.findViewById(R.id.container_specialoffers);
            // Clears whatever the layout declares inside the container so only the rows built
            // below remain.
            containerSale.removeAllViews();
            if (collectionInfo != null) {
                if (collectionInfo.hasColorBackground()) {
                    // Same background colour as the header, but passed 0.8 instead of 1 as
                    // getColor's second argument.
                    containerSale.setBackgroundColor(ColorUtility.getColor(collectionInfo.getColorBackground(), 0.8f));
                }
            }
            if (hasData) {
                for (int i = 0; i < bookProducts.size(); i++) {
                    final BookProduct bookProduct = bookProducts.get(i);
                    createProductView(events, containerSale, collectionInfo, bookProduct, i);
                }
            } else {
                // Reached only when hasData is false, so the entry test guarantees a site URL and
                // therefore a non-null collectionInfo.
                createSiteView(events, containerSale, collectionInfo.getSiteUrl(), collectionInfo);
            }
            return saleContainer;
        }
        return null;
    }

    /**
     * Adds one block with a more-info button; clicking it calls openPurchase with no product. The
     * button is styled rounded with the collection's colours only when a background colour exists.
     */
    private static View createSiteView(final ICollectionDetailEvents events, final LinearLayout saleContainer, String url, final CollectionInfo collectionInfo) {
        final Context context = saleContainer.getContext();

        View promoContainer = LayoutInflater.from(context).inflate(R.layout.fragment_collection_detail_sale_offer, saleContainer, false);
        final Button moreInfoButton = promoContainer.findViewById(R.id.btn_moreinfo);
        moreInfoButton.findViewById(R.id.btn_moreinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                events.openPurchase(collectionInfo, null);
            }
        });
        if (collectionInfo.hasColorBackground()) {
            ButtonSelectorCreator.setBackgroundView(context, moreInfoButton, collectionInfo.getColorForeground(), collectionInfo.getColorBackground(), ButtonSelectorCreator.Position.ROUNDED);
        }
        saleContainer.addView(promoContainer);
        return promoContainer;
    }

    /**
     * Adds one product row to containerSale, preceded by a divider unless i is 0, so n products
     * give n-1 dividers, e.g. three products produce row, divider, row, divider, row.
     */
    private static void createProductView(final ICollectionDetailEvents events, LinearLayout containerSale, final CollectionInfo collectionInfo, final BookProduct bookProduct, int i) {
        final Context context = containerSale.getContext();

        if (i != 0) {
            View promoContainerDivider = LayoutInflater.from(context).inflate(R.layout.fragment_collection_detail_sale_item_divider, containerSale, false);
            containerSale.addView(promoContainerDivider);
        }

        View promoContainer = LayoutInflater.from(context).inflate(R.layout.fragment_collection_detail_sale_item, containerSale, false);
        TextView textview = promoContainer.findViewById(R.id.sale_text);
        textview.setText(bookProduct.getDescription());
        if (collectionInfo != null && collectionInfo.hasColorForeground()) {
            textview.setTextColor(ColorUtility.getColor(collectionInfo.getColorForeground()));
        }
        final Button saleButton = promoContainer.findViewById(R.id.sale_button);
        // The button label is the product's price rather than a fixed text; a click is dropped
        // when events is null.
        saleButton.setText(bookProduct.getPrice());
        saleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (events != null) {
                    events.openPurchase(collectionInfo, bookProduct);
                }
            }
        });
        if (collectionInfo != null && collectionInfo.hasColorBackground()) {
            ButtonSelectorCreator.setBackgroundView(context, saleButton, collectionInfo.getColorForeground(), collectionInfo.getColorBackground(), ButtonSelectorCreator.Position.ROUNDED);
        }
        containerSale.addView(promoContainer);
    }
}
