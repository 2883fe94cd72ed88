package com.ixnorex.lovehoroscope;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * Writes a top and a bottom text on a copy of a background, each broken into lines that fit
 * inside the image width: the top text from the top down, the bottom text up from the bottom edge.
 */
public class HandleMemeWriteBounds {
    private static final int MARGIN = 10;
    private Bitmap background;
    private PaintStyle paintStyle;

    public HandleMemeWriteBounds(Bitmap background, Typeface font) {
        this.background = background;
        paintStyle = new PaintStyle(font);
    }

    /** The background with both texts on it, or null when there is no background. */
    public Bitmap generateImage(String top, String bottom) {
        if (background == null) {
            return null;
        }
        Bitmap image = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(image);

        Paint fill = paintStyle.getTopFillPaint();
        Paint stroke = paintStyle.getTopStrokPaint();
        float y = MARGIN;
        for (String line : lines(top, fill, image.getWidth())) {
            y += fill.getFontSpacing();
            draw(canvas, line, y, stroke, fill);
        }

        fill = paintStyle.getBottomFillPaint();
        stroke = paintStyle.getBottomStrokPaint();
        ArrayList<String> bottomLines = lines(bottom, fill, image.getWidth());
        y = image.getHeight() - MARGIN - fill.descent();
        for (int i = bottomLines.size() - 1; i >= 0; i--) {
            draw(canvas, bottomLines.get(i), y, stroke, fill);
            y -= fill.getFontSpacing();
        }
        return image;
    }

    /** Draws a line centred, the outline under the fill. */
    private void draw(Canvas canvas, String line, float y, Paint stroke, Paint fill) {
        float x = (canvas.getWidth() - fill.measureText(line)) / 2;
        canvas.drawText(line, x, y, stroke);
        canvas.drawText(line, x, y, fill);
    }

    /** Breaks text at spaces into lines no wider than the image less its margins. */
    private ArrayList<String> lines(String text, Paint paint, int width) {
        ArrayList<String> lines = new ArrayList<String>();
        String line = "";
        for (String word : text.trim().split("\\s+")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && paint.measureText(longer) > width - 2 * MARGIN) {
                lines.add(line);
                line = word;
            } else {
                line = longer;
            }
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        return lines;
    }
}
