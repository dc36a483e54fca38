/*
 * Stand-in for the Siemens phone's com.siemens.mp.media.Player: the members
 * SoundPlayer calls, handed on to MicroEmulator's javax.microedition.media.Player.
 */
package com.siemens.mp.media;

import javax.microedition.media.MediaException;

public class Player {
    private final javax.microedition.media.Player player;

    Player(javax.microedition.media.Player player) {
        this.player = player;
    }

    public void setLoopCount(int count) {
        player.setLoopCount(count);
    }

    public void prefetch() throws MediaException {
        player.prefetch();
    }

    public void start() throws MediaException {
        player.start();
    }

    public void stop() throws MediaException {
        player.stop();
    }

    public void close() {
        player.close();
    }
}
