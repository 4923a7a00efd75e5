/*
 * Stand-in for the NEC phone's MascotCapsule v3 texture (device API stub): opens its resource and
 * throws when it is absent; holds no pixels.
 */
package com.nec.mascotcapsule.v3;

import java.io.IOException;

public class Texture {

    public Texture(String name, boolean forModel) throws IOException {
        Figure.open(name);
    }

    public void dispose() {
    }
}
