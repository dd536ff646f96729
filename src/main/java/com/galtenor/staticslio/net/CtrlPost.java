package com.galtenor.staticslio.net;

import android.content.Context;

/**
 * Posts control ids; the server answers the ids whose stored requests are to be uploaded.
 */
public class CtrlPost extends PostTask {
    private Listener listener;

    public interface Listener {
        void onResult(String ctrlIds);
    }

    public CtrlPost(Context context, long interval, String ctrlIds, int index) {
        super("ctrl/post", interval, ctrlIds, index);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    void onResult(String result) {
        listener.onResult(result);
    }
}
