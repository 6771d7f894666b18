/*
 * Subclasses the push SDK's remote service and adds no behavior.
 */
package com.tools.tpnspushplus;

import com.tencent.android.tpush.rpc.XGRemoteService;

public class TpnsPushPlusService extends XGRemoteService {
	public TpnsPushPlusService() {
	}
}
