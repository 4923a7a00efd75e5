/*
 * Stand-in for the NEC phone's MascotCapsule v3 light (device API stub): nothing is lit.
 */
package com.nec.mascotcapsule.v3;

public class Light {

    public Light(Vector3D direction, int directionIntensity, int ambientIntensity) {
    }

    public void setParallelLightDirection(Vector3D direction) {
    }
}
