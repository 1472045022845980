/*
 * Stand-in for the outside VAST player SDK (com.media.vast): its setting constants, only those the
 * app uses.
 */
package com.media.vast;

public interface ISettingConstant {

    enum LogLevel {
        LT_NONE, LT_ERROR, LT_INFO, LT_DEBUG
    }

    enum DecodeMode {
        DECODE_SW(0), DECODE_HW(1);

        private final int value;

        DecodeMode(int value) {
            this.value = value;
        }

        public int valueOf() {
            return value;
        }

        /** The mode with that value; software decoding for any other value. */
        public static DecodeMode getEnum(int value) {
            for (DecodeMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return DECODE_SW;
        }
    }

    enum MediaSourceEnum {
        NETDISK_SOURCE, AUDIO_FILE_SOURCE, LIVE_PHOTO_SOURCE, AD_SOURCE
    }

    enum MediaMsgType {
        DECODE_MODE_SW(0), DECODE_MODE_HW(1);

        private final int value;

        MediaMsgType(int value) {
            this.value = value;
        }

        public int valueOf() {
            return value;
        }
    }

    enum HardDecodeErrorType {
        HARD_DECODE_INIT_ERROR(1), HARD_DECODE_RUNTIME_ERROR(2);

        private final int value;

        HardDecodeErrorType(int value) {
            this.value = value;
        }

        public int valueOf() {
            return value;
        }
    }
}
