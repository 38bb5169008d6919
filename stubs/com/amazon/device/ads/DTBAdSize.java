// Stand-in for the slot size of the Amazon APS SDK (width and height in dp, slot UUID).
package com.amazon.device.ads;

public class DTBAdSize {
    /**
     * All three arguments are dropped here; the real class keeps width, height and slot UUID and
     * returns them from its getters.
     */
    public DTBAdSize(int width, int height, String slotUUID) {
    }
}
