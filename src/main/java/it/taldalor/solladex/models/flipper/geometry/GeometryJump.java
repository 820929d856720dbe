/*
 * A Geometry that also carries to_page, a target page number read and set through accessors.
 */
package it.taldalor.solladex.models.flipper.geometry;

import java.io.Serializable;

public class GeometryJump extends Geometry implements Serializable {
    private int to_page;

    public int getTo_page() {
        return to_page;
    }

    public void setTo_page(int to_page) {
        this.to_page = to_page;
    }
}
