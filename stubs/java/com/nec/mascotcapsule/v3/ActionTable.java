/*
 * Stand-in for the NEC phone's MascotCapsule v3 action table (device API stub): opens its
 * resource and throws when it is absent; it holds one action of no frames, so nothing moves.
 */
package com.nec.mascotcapsule.v3;

import java.io.IOException;

public class ActionTable {

    public ActionTable(String name) throws IOException {
        Figure.open(name);
    }

    public int getNumActions() {
        return 1;
    }

    public int getNumFrames(int action) {
        return 0;
    }

    public void dispose() {
    }
}
