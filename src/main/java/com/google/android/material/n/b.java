package com.google.android.material.n;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public interface b {

    /**
     * Takes the four edges in the order left, top, right, bottom.
     */
    void a(int left, int top, int right, int bottom);

    void b(@Nullable Drawable background);

    boolean c();

}
