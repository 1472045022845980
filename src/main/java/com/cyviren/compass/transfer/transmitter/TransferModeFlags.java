/*
 * Turns an integer transfer mode into three read-only flags, of which at most one is true.
 */
package com.cyviren.compass.transfer.transmitter;

public class TransferModeFlags {

    private boolean flagOne = false;
    private boolean flagTwo = false;
    private boolean flagThree = false;

    public TransferModeFlags(int transferMode) {
        // Modes 1, 2 and 3 each set only the matching flag; for example, 2 sets just flagTwo. Any
        // other value leaves all three false.
        if (transferMode == 1) {
            flagOne = true;
            flagTwo = false;
            flagThree = false;
        } else if (transferMode == 2) {
            flagOne = false;
            flagTwo = true;
            flagThree = false;
        } else if (transferMode == 3) {
            flagOne = false;
            flagTwo = false;
            flagThree = true;
        } else {
            flagOne = false;
            flagTwo = false;
            flagThree = false;
        }
    }

    public boolean getFlagThree() {
        return flagThree;
    }

    public boolean getFlagOne() {
        return flagOne;
    }

    public boolean getFlagTwo() {
        return flagTwo;
    }
}
