package com.samsung.android.scloud.proxy.smemo;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** Stand-in for Android's rule: implicit service Intents fail only from target 21 on. */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowServiceIntent extends ShadowContextImpl {
	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		// Below target 21 this stub skips the check entirely, unlike Android, which logs a warning
		// for an implicit service Intent.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
			super.validateServiceIntent(service);
		}
	}
}
