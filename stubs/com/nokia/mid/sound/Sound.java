/*
 * Stand-in for the phone's own Nokia sound API (com.nokia.mid.sound), which no registry serves:
 * only the members this project calls. There is no speaker here: it keeps its tune and its state,
 * and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

    private byte[] data;
    // 0 playing, 1 stopped.
    private int state;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        state = 1;
    }

    public void play(int loops) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public void setGain(int gain) {
    }

    public int getState() {
        return state;
    }
}
