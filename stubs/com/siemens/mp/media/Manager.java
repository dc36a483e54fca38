/*
 * Stand-in for the Siemens phone's own com.siemens.mp.media API, which no
 * registry serves: only what SoundPlayer calls. It hands the MIDI resource the
 * locator names on to MicroEmulator's javax.microedition.media.
 */
package com.siemens.mp.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.MediaException;

public class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        InputStream in = Manager.class.getResourceAsStream("/" + locator);
        if (in == null) {
            throw new MediaException("no resource " + locator);
        }
        return new Player(javax.microedition.media.Manager.createPlayer(in, "audio/midi"));
    }
}
