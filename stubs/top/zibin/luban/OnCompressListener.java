/*
 * Stand-in for the Luban image compression library's callback (not served by Maven Central),
 * written for this project. All three callbacks arrive on the main thread.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    /** Called before compression starts. */
    void onStart();

    /** Called with the compressed file (or the source itself when it is small enough). */
    void onSuccess(File file);

    /** Called when the source can't be read, decoded or written out. */
    void onError(Throwable e);
}
