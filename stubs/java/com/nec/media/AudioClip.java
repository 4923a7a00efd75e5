/*
 * Stand-in for the NEC phone's audio clip (device API stub, not the phone's code): it plays no
 * sound, but while it plays it reports its end to the listeners once its length has passed.
 */
package com.nec.media;

import java.util.Vector;

public class AudioClip {

    /** The action code a listener receives when the clip has played to its end. */
    private static final int ACTION_END = 1;

    private final long lengthMillis;
    private final Vector listeners = new Vector();
    private Thread player;

    AudioClip(long lengthMillis) {
        this.lengthMillis = lengthMillis;
    }

    public void addAudioListener(AudioListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void play() {
        stop();
        player = new Thread() {
            public void run() {
                try {
                    Thread.sleep(lengthMillis);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (AudioClip.this) {
                    if (player != this) {
                        return;
                    }
                    player = null;
                }
                for (int i = 0; i < listeners.size(); i++) {
                    ((AudioListener) listeners.elementAt(i)).audioAction(AudioClip.this, ACTION_END, 0);
                }
            }
        };
        player.setDaemon(true);
        player.start();
    }

    public synchronized void stop() {
        if (player != null) {
            player.interrupt();
            player = null;
        }
    }
}
