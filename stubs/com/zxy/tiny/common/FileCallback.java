// Stand-in for Tiny (com.zxy.tiny, image compressor): result callback of an asynchronous compression.
package com.zxy.tiny.common;

public interface FileCallback {
    void callback(boolean isSuccess, String outfile, Throwable t);
}
