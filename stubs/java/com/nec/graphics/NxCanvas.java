/*
 * Stand-in for the NEC phone's canvas (device API stub, not the phone's code): a plain MIDP
 * Canvas, since the game uses nothing beyond it.
 */
package com.nec.graphics;

import javax.microedition.lcdui.Canvas;

public abstract class NxCanvas extends Canvas {
}
