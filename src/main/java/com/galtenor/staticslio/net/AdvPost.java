package com.galtenor.staticslio.net;

import android.content.Context;

/**
 * Posts ad channel ids; the server answers the record types to be uploaded for them.
 */
public class AdvPost extends PostTask {
    private Listener listener;

    public interface Listener {
        void onResult(String types);
    }

    public AdvPost(Context context, long interval, String channelIds, int index) {
        super("adv/post", interval, channelIds, index);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    void onResult(String result) {
        listener.onResult(result);
    }
}
