/*
 * Stand-in for the NEC phone's MascotCapsule v3 graphics (device API stub): the Graphics that the
 * phone hands a canvas also draws figures. The device stand-in's graphics implements it.
 */
package com.nec.mascotcapsule.v3;

public interface Graphics3D {

    void drawCommandList(Figure figure, int x, int y, FigureLayout layout, Effect3D effect,
            int[] commandList);

    void drawFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect);
}
