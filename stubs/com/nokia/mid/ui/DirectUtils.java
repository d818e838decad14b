/*
 * Only getDirectGraphics is present, unlike Nokia's DirectUtils, which also offers createImage
 * methods.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: a DirectGraphics that
 * fills polygons row by row through MIDP 2.0's Graphics.drawRGB with alpha.
 */
public final class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
                int clipLeft = g.getClipX();
                int clipRight = clipLeft + g.getClipWidth();
                int top = Integer.MAX_VALUE;
                int bottom = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i++) {
                    top = Math.min(top, yPoints[i] + yOffset);
                    bottom = Math.max(bottom, yPoints[i] + yOffset);
                }
                top = Math.max(top, g.getClipY());
                bottom = Math.min(bottom, g.getClipY() + g.getClipHeight());
                int[] row = new int[Math.max(g.getClipWidth(), 0)];
                for (int i = 0; i < row.length; i++) {
                    row[i] = argbColor;
                }
                int[] crossings = new int[nPoints];
                for (int y = top; y < bottom; y++) {
                    // Where the row's centre line crosses the polygon's edges, in order.
                    int count = 0;
                    for (int i = 0; i < nPoints; i++) {
                        int x1 = xPoints[i] + xOffset;
                        int y1 = yPoints[i] + yOffset;
                        int x2 = xPoints[(i + 1) % nPoints] + xOffset;
                        int y2 = yPoints[(i + 1) % nPoints] + yOffset;
                        if ((y1 <= y && y < y2) || (y2 <= y && y < y1)) {
                            int crossing = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
                            int at = count++;
                            for (; at > 0 && crossings[at - 1] > crossing; at--) {
                                crossings[at] = crossings[at - 1];
                            }
                            crossings[at] = crossing;
                        }
                    }
                    for (int i = 0; i + 1 < count; i += 2) {
                        int from = Math.max(crossings[i], clipLeft);
                        int to = Math.min(crossings[i + 1], clipRight);
                        if (to > from) {
                            g.drawRGB(row, 0, to - from, from, y, to - from, 1, true);
                        }
                    }
                }
            }
        };
    }
}
