/*
 * Stand-in for the NEC phone's MascotCapsule v3 figure layout (device API stub): keeps the
 * centre and scale that the device stand-in draws a figure's box with.
 */
package com.nec.mascotcapsule.v3;

public class FigureLayout {

    private int scaleX;
    private int scaleY;
    private int centerX;
    private int centerY;

    /**
     * This stub drops trans; the device layout keeps it as the transform figures are drawn with.
     */
    public FigureLayout(AffineTrans trans, int scaleX, int scaleY, int centerX, int centerY) {
        setScale(scaleX, scaleY);
        setCenter(centerX, centerY);
    }

    public void setScale(int scaleX, int scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setCenter(int centerX, int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public int getScaleX() {
        return scaleX;
    }

    public int getScaleY() {
        return scaleY;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }
}
