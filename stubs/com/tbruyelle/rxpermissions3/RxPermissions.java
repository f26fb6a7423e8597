/*
 * Stand-in for the RxPermissions library (not served by Maven Central), written for this
 * project. The permission dialog is not shown on this host: request(...) only reports, at once,
 * whether every requested permission is already granted to the app
 * (ContextCompat.checkSelfPermission), emitting a single Boolean and completing.
 */
package com.tbruyelle.rxpermissions3;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.rxjava3.core.Observable;

public class RxPermissions {

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /** Emits true when every permission is granted, false otherwise (no dialog on this host). */
    public Observable<Boolean> request(String... permissions) {
        return Observable.fromCallable(() -> allGranted(permissions));
    }

    private boolean allGranted(String... permissions) {
        Context context = context();
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private Context context() {
        if (activity != null) {
            return activity;
        }
        return fragment != null ? fragment.getContext() : null;
    }
}
