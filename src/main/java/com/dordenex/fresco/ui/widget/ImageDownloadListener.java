/*
 * Callbacks for an image download: one on completion, one per progress update carrying an int
 * value, and one on failure.
 */
package com.dordenex.fresco.ui.widget;

public interface ImageDownloadListener {

    void onFinish();

    void onUpdate(int progress);

    void onFailure();
}
