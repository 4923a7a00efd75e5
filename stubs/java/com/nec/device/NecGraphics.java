/*
 * Stand-in for the NEC phone's 3D-capable Graphics (renderer stub, not the phone's code): it
 * draws each figure as a plain outline box at its layout's centre, sized by the layout's scale,
 * so that turning, tilting and zooming the view shows on screen. Command lists draw nothing.
 */
package com.nec.device;

import java.awt.Graphics2D;

import com.nec.mascotcapsule.v3.Effect3D;
import com.nec.mascotcapsule.v3.Figure;
import com.nec.mascotcapsule.v3.FigureLayout;
import com.nec.mascotcapsule.v3.Graphics3D;

import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDisplayGraphics;

public class NecGraphics extends J2SEDisplayGraphics implements Graphics3D {

    public NecGraphics(Graphics2D g, MutableImage image) {
        super(g, image);
    }

    public void drawCommandList(Figure figure, int x, int y, FigureLayout layout, Effect3D effect,
            int[] commandList) {
    }

    public void drawFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
        int width = layout.getScaleX() / 16;
        int height = layout.getScaleY() / 16;
        setColor(0x808080);
        drawRect(x + layout.getCenterX() - width / 2, y + layout.getCenterY() - height / 2,
                width, height);
    }
}
