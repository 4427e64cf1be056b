/*
 * Receives InnerController's download events: onStart, then onProgress per chunk with the total
 * (-1 if unknown), then one closing event.
 */
package com.jaldara.sdk.dynamic;

/**
 * 下载监听器
 */
public interface UpdateListener {

	void onStart();

	void onProgress(long progress, long max);

	void onError();

	void onComplete();

	void onStop();
}
