package it.taldalor.solladex.models.flipper.geometry;

import android.graphics.Rect;

import it.taldalor.utility.FileUtility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * The jump areas in the "geometries" array of the edition's enrichments file: page, x, y,
     * width, height and to_page. A missing file or key ends the list where it is.
     */
    public static LinkedList<Geometry> parse(File fileGeometries) {
        LinkedList<Geometry> geometries = new LinkedList<>();
        try {
            JSONArray jsonArray = new JSONObject(FileUtility.readFromFile(fileGeometries)).getJSONArray("geometries");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json_geometry = jsonArray.getJSONObject(i);
                GeometryJump geometryJump = new GeometryJump();
                geometryJump.setTo_page(json_geometry.getInt("to_page"));
                Geometry geometry = geometryJump;
                geometry.page = json_geometry.getInt("page");
                geometry.x = json_geometry.getDouble("x");
                geometry.y = json_geometry.getDouble("y");
                geometry.width = json_geometry.getDouble("width");
                geometry.height = json_geometry.getDouble("height");
                geometries.add(geometry);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return geometries;
    }
}
