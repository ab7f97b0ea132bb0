/*
 * Sets up process-wide state at startup: it creates the shared AppContainer once from the
 * application context, then, on API 28 and later, gives WebView a data directory suffix equal to
 * the process name in any process whose name is not the package name.
 */
package com.ixvirix.app;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import java.util.Objects;

import unnamed.AppContainer;
import unnamed.Equality;
import unnamed.Lock;

public final class IxvirixApplication extends Application {
	@Override
	public final void onCreate() {
		super.onCreate();
		// Lazily create the shared container, guarded by double-checked locking
		final Lock lock = AppContainer.lock;
		if (AppContainer.instance == null) {
			synchronized (lock) {
				if (AppContainer.instance == null) {
					AppContainer.instance = new AppContainer(Objects.requireNonNull(getApplicationContext()));
				}
			}
		}
		if (Build.VERSION.SDK_INT >= 28) {
			final String processName = Application.getProcessName();
			if (!Equality.same(processName, getPackageName())) {
				try {
					// Errors, such as WebView having already been used in this process, are
					// ignored so startup carries on.
					WebView.setDataDirectorySuffix(processName);
				} catch (final Throwable ignored) {}
			}
		}
	}
}
