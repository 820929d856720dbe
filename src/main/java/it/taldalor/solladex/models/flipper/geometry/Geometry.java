package it.taldalor.solladex.models.flipper.geometry;

import android.graphics.Rect;

import java.io.Serializable;

/**
 * A clickable area of a page. x, y, width and height are fractions of the page size; the real_*
 * bounds are the same area in screen pixels, set when the page is drawn.
 */
public class Geometry implements Serializable {

    private int page;
    private double x, y, width, height;
    private int real_x, real_y, real_width, real_height;

    /**
     * 1-based page number.
     */
    public int getPage() {
        return page;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setReal_x(int real_x) {
        this.real_x = real_x;
    }

    public void setReal_y(int real_y) {
        this.real_y = real_y;
    }

    public void setReal_width(int real_width) {
        this.real_width = real_width;
    }

    public void setReal_height(int real_height) {
        this.real_height = real_height;
    }

    /**
     * True when the point falls inside the real_* bounds (left and top edges included).
     */
    public boolean checkClick(int x, int y) {
        return new Rect(real_x, real_y, real_x + real_width, real_y + real_height).contains(x, y);
    }

    public boolean isJump() {
        return this instanceof GeometryJump;
    }
}
