/*
 * Stand-in for the NEC phone's MascotCapsule v3 transform (device API stub): it transforms
 * nothing, since the stand-in renderer draws no geometry.
 */
package com.nec.mascotcapsule.v3;

public class AffineTrans {

    public void setRotationX(int angle) {
    }

    public void setRotationY(int angle) {
    }

    public void mul(AffineTrans left, AffineTrans right) {
    }
}
