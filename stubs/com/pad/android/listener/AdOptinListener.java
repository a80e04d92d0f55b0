/* Stand-in for the LeadBolt SDK's opt-in listener. */
package com.pad.android.listener;

public interface AdOptinListener
{
	void onAdOptin();
}
