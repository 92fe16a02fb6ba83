package com.epson.mobilephone.samsungprintservice;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
