/*
 * Bit-flag download modes where Cache is 1, Download is 2 and CAndD is their union 3, with
 * conversion between ints, flag sets and enum values.
 */
package com.melnodex.video.download;

import java.util.EnumSet;
import java.util.Set;

/**
 * 下载模式
 */
public enum DownloadMode {
    Cache(1),
    Download(2),
    CAndD(3);
    private int _value = 0;

    DownloadMode(int v) {
        _value = v;
    }


    /**
     * Any value outside 1..3, including 0, falls back to Download.
     */
    public static DownloadMode getIns(int value) {
        switch (value) {
            case 1:
                return DownloadMode.Cache;
            case 2:
                return DownloadMode.Download;
            case 3:
                return DownloadMode.CAndD;
            default:
                return DownloadMode.Download;
        }
    }


    /**
     * ORs the flags together, so {Cache, Download} gives 1|2=3, which is CAndD, and an empty set
     * gives 0, which is Download.
     */
    public static DownloadMode getIns(Set<DownloadMode> flags) {
        int value = 0;
        for (DownloadMode flag : flags) {
            value |= flag.getValue();
        }

        return getIns(value);
    }


    public boolean contains(DownloadMode flag) {
        int value = flag.getValue();
        return ((_value & value) == value);
    }

    /**
     * Lists every mode whose bits are all set here; for CAndD (3) that is Cache, Download and
     * CAndD itself.
     */
    public EnumSet<DownloadMode> getFlags() {
        EnumSet<DownloadMode> flags = EnumSet.noneOf(DownloadMode.class);
        for (DownloadMode flag : DownloadMode.values()) {
            int value = flag.getValue();
            if ((_value & value) == value) {
                flags.add(flag);
            }
        }

        return flags;
    }

    public int getValue() {
        return _value;
    }
}
