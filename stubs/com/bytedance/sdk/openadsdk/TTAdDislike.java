// Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: the "dislike"
// (close) choice of an express ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
