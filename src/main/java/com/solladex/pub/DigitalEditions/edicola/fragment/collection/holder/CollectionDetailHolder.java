/*
 * Maps a list row's view type to the layout resource it inflates, with TYPE listing the recognised
 * type numbers.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder;

import com.solladex.pub.DigitalEditions.R;

public class CollectionDetailHolder {

    /**
     * BOOK and RELATED share the item layout, and both library header types share one layout; any
     * number outside 0 to 6 returns -1 instead of a layout id.
     */
    public static int getViewLayout(int viewType) {
        int layout = R.layout.fragment_collection_detail_item;
        if (viewType==TYPE.HEADER) {
            layout = R.layout.fragment_collection_detail_header;
        } else
            if (viewType==TYPE.SELECTOR) {
                layout = R.layout.fragment_collection_detail_selector;
            } else
                if (viewType==TYPE.BOOK || viewType==TYPE.RELATED) {
                    layout = R.layout.fragment_collection_detail_item;
                } else
                    if (viewType==TYPE.DESCRIPTION) {
                        layout = R.layout.fragment_collection_detail_description;
                    } else
                        if (viewType==TYPE.HEADER_LIBRARY) {
                            layout = R.layout.fragment_collection_detail_header_library;
                        } else
                            if (viewType==TYPE.HEADER_LIBRARY_OFFERS) {
                                layout = R.layout.fragment_collection_detail_header_library;
                            } else  layout = -1;
        return layout;
    }

    /**
     * The fields are not final, so they are not compile-time constants: they cannot serve as
     * switch case labels and are compared with == instead.
     */
    public static class TYPE {
        public static int HEADER        = 0;
        public static int SELECTOR      = 1;
        public static int BOOK          = 2;
        public static int RELATED       = 3;
        public static int DESCRIPTION   = 4;
        public static int HEADER_LIBRARY= 5;
        public static int HEADER_LIBRARY_OFFERS = 6;
    }
}
