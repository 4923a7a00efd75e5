/*
 * Stand-in for the NEC phone's MascotCapsule v3 vector (device API stub): nothing reads it.
 */
package com.nec.mascotcapsule.v3;

public class Vector3D {

    public Vector3D(int x, int y, int z) {
    }
}
