package com.selravik.app;

public final class R {
    private R() {}
}
