/*
 * Keeps an ordered list of graphics that onDraw paints in insertion order, so later ones land on
 * top. clear and add change the list and call postInvalidate, which schedules a redraw and may be
 * called off the UI thread.
 */
package com.sellaza.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that draws the graphics of the last camera frame over the whole screen.
 */
public class GraphicOverlay extends View {

    private final List<Graphic> graphics = new ArrayList<>();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract static class Graphic {

        /**
         * The overlay argument is not kept.
         */
        public Graphic(GraphicOverlay overlay) {
        }

        public abstract void draw(Canvas canvas);
    }

    public void clear() {
        graphics.clear();
        postInvalidate();
    }

    public void add(Graphic graphic) {
        graphics.add(graphic);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Graphic graphic : graphics) {
            graphic.draw(canvas);
        }
    }
}
