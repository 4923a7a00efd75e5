/*
 * Stand-in for the NEC phone's media factory (device API stub, not the phone's code): a clip
 * opens its resource, throws when it is absent, and takes its length from the MIDI file.
 */
package com.nec.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;

public class Media {

    public static AudioClip getAudioClip(String name) throws IOException {
        InputStream in = Media.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        try {
            return new AudioClip(MidiSystem.getSequence(new BufferedInputStream(in))
                    .getMicrosecondLength() / 1000);
        } catch (InvalidMidiDataException e) {
            throw new IOException(e.getMessage());
        } finally {
            in.close();
        }
    }
}
