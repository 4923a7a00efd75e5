/*
 * Stand-in for the NEC phone's MascotCapsule v3 effect (device API stub): holds its light.
 */
package com.nec.mascotcapsule.v3;

public class Effect3D {

    private Light light;

    /**
     * Shading, transparency and the toon table are dropped here; MascotCapsule v3's Effect3D keeps
     * them.
     */
    public Effect3D(Light light, int shading, boolean transparency, Texture toonTable) {
        this.light = light;
    }

    public Light getLight() {
        return light;
    }
}
