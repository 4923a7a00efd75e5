/*
 * Stand-in for the NEC phone's MascotCapsule v3 renderer (device API stub, not the phone's
 * code): a figure opens its model resource and throws when it is absent, as the phone does, but
 * holds no geometry; the device stand-in draws it as an outline box.
 */
package com.nec.mascotcapsule.v3;

import java.io.IOException;
import java.io.InputStream;

public class Figure {

    public Figure(String name) throws IOException {
        open(name);
    }

    /** Opens a model, texture or action resource; throws when it is absent. */
    static void open(String name) throws IOException {
        InputStream in = Figure.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        in.close();
    }

    public void setTexture(Texture texture) {
    }

    public void setTexture(Texture[] textures) {
    }

    public void setPosture(ActionTable table, int action, int frame) {
    }

    public void dispose() {
    }
}
