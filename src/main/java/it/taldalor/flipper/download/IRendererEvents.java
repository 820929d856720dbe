/*
 * Callback a queued render uses to report that a page's low-resolution image is written.
 */
package it.taldalor.flipper.download;

import it.taldalor.solladex.models.flipper.Page;

public interface IRendererEvents {
    void PDFCompleted(Page page);
}
