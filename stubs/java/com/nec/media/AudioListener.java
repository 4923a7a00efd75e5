/*
 * Stand-in for the NEC phone's audio listener (device API stub).
 */
package com.nec.media;

public interface AudioListener {

    void audioAction(AudioClip clip, int action, int cycle);
}
