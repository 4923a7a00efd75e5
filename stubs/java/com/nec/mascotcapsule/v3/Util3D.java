/*
 * Stand-in for the NEC phone's MascotCapsule v3 maths (device API stub): angles run 0 to 4096
 * for a full turn and the sine peaks at 4096.
 */
package com.nec.mascotcapsule.v3;

public class Util3D {

    public static int sin(int angle) {
        return (int) Math.round(4096 * Math.sin(angle * 2 * Math.PI / 4096));
    }
}
