// Stand-in for Luban (top.zibin.luban): the callback of Luban.Builder.launch(), called on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    /** Compression of one file is about to start. */
    void onStart();

    /** The compressed file, or the original one when it was small enough to be left alone. */
    void onSuccess(File file);

    void onError(Throwable e);
}
