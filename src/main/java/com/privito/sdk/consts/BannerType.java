/*
 * Describes each ad format by the smallest and largest ad pool size and by how long an ad stays
 * valid in milliseconds. parse maps a format name to its constant.
 */
package com.privito.sdk.consts;

import android.support.annotation.Nullable;

/**
 * Each format uses a pool of exactly one ad; only the lifetimes differ, from 30 seconds for
 * STANDARD to 30 minutes for NATIVE.
 */
public enum BannerType {
    STANDARD {
        @Override
        public int adPoolMaxCapacity() {
            return 1;
        }

        @Override
        public int adPoolMinCapacity() {
            return 1;
        }

        @Override
        public long ttlMillis() {
            return 30 * 1000;
        }
    },
    FULLSCREEN {
        @Override
        public int adPoolMaxCapacity() {
            return 1;
        }

        @Override
        public int adPoolMinCapacity() {
            return 1;
        }

        @Override
        public long ttlMillis() {
            return 60 * 1000;
        }
    },
    VIDEO {
        @Override
        public int adPoolMaxCapacity() {
            return 1;
        }

        @Override
        public int adPoolMinCapacity() {
            return 1;
        }

        @Override
        public long ttlMillis() {
            // 10 * 60 * 1000 = 600000 ms, which is ten minutes.
            return 10 * 60 * 1000;
        }
    },
    NATIVE {
        @Override
        public int adPoolMaxCapacity() {
            return 1;
        }

        @Override
        public int adPoolMinCapacity() {
            return 1;
        }

        @Override
        public long ttlMillis() {
            return 30 * 60 * 1000;
        }
    };

    /**
     * Matches names while ignoring case, so "video" yields VIDEO. Null or an unknown name yields
     * null, because equalsIgnoreCase(null) is false.
     */
    @Nullable
    public static BannerType parse(@Nullable String value) {
        for (BannerType type : BannerType.values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }

    public abstract int adPoolMaxCapacity();

    public abstract int adPoolMinCapacity();

    public abstract long ttlMillis();
}
