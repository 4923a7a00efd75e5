/*
 * Stand-in for the NEC phone under MicroEmulator (device stub, not the phone's code): a
 * J2SEDevice whose display hands each displayable a Graphics that is also a Graphics3D, as the
 * phone does. Named by stubs/resources/com/nec/device/device.xml.
 */
package com.nec.device;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class NecDevice extends J2SEDevice {

    private DeviceDisplay display;

    public DeviceDisplay getDeviceDisplay() {
        if (display == null) {
            display = new J2SEDeviceDisplay(getEmulatorContext()) {
                public void paintDisplayable(Graphics g, int x, int y, int width, int height) {
                    MIDletAccess ma = MIDletBridge.getMIDletAccess();
                    DisplayAccess da = ma == null ? null : ma.getDisplayAccess();
                    if (da == null || da.getCurrent() == null) {
                        return;
                    }
                    Rectangle paintable = getDisplayPaintable();
                    java.awt.Shape oldClip = g.getClip();
                    Font oldFont = g.getFont();
                    g.translate(paintable.x, paintable.y);
                    g.setClip(x, y, width, height);
                    da.paint(new NecGraphics((Graphics2D) g, getDisplayImage()));
                    g.translate(-paintable.x, -paintable.y);
                    g.setFont(oldFont);
                    g.setClip(oldClip);
                }
            };
        }
        return display;
    }
}
