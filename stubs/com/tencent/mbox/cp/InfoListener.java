/*
 * Stand-in for com.tencent.mbox.cp.InfoListener (Tencent MBox SDK, not served here):
 * the callback through which MBoxClient answers each upload and ranking request.
 */
package com.tencent.mbox.cp;

public interface InfoListener {
	void notify(int type, ResponseInfo info);
}
