package com.fenrobex.fartlight;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
