/*
 * Turns calls from page JavaScript into typed events, which it pushes into a buffered flow that
 * other code reads through getEvents. Events arrive in two ways: each @JavascriptInterface method
 * emits directly, and handleMessage decodes a JSON message whose "m" names one of the same methods
 * and whose "a" array holds its string arguments. JSON that fails to parse, an empty method name
 * and unknown names emit nothing.
 */
package com.ixvirix.app.ui.main.bridge;

import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BodyOverflowChanged;
import unnamed.BridgeEvent;
import unnamed.EventBuffer;
import unnamed.EventFlow;
import unnamed.Equality;
import unnamed.Failure;
import unnamed.MutableEventFlow;
import unnamed.NoPullRegionsChanged;
import unnamed.ShareRequest;
import unnamed.SimpleEvents;
import unnamed.StringUtils;
import unnamed.ThemeChanged;

public final class WebBridge {

	/**
	 * emit writes into this buffer, which was created with 32 as its argument.
	 */
	private final MutableEventFlow _events = new EventBuffer(32);

	private final EventFlow events;

	private final void emit(final BridgeEvent event) {
		_events.emit(event);
	}

	/**
	 * optString gives an empty string for a missing index, and a null args also gives an empty
	 * string, so a message with fewer arguments than expected passes empty strings on.
	 */
	private static final String argument(final JSONArray args, final int index) {
		String value;
		if (args != null) {
			value = args.optString(index);
		} else {
			value = null;
		}
		return value == null ? "" : value;
	}

	public final EventFlow getEvents() {
		return this.events;
	}

	public final void handleMessage(final String json) {
		JSONObject message;
		{
			Object parsed;
			try {
				parsed = new JSONObject(json);
			} catch (final Throwable error) {
				parsed = new Failure(error);
			}
			message = (JSONObject) (parsed instanceof Failure ? null : parsed);
		}
		if (message != null) {
			final String method = message.optString("m");
			// A missing "m" also comes back empty from optString, so such a message is ignored.
			final String methodName = (!(method.length() > 0) ? null : method);
			if (methodName != null) {
				final JSONArray args = message.optJSONArray("a");
				final BridgeEvent event = switch (methodName) {
					case "onThemeChange" -> new ThemeChanged(argument(args, 0));
					// Only "hidden" after trimming counts as hidden, so "auto", "" or anything
					// else gives false.
					case "onBodyOverflowChangedListener" -> new BodyOverflowChanged(Equality.same(StringUtils.trim(argument(args, 0)).toString(), "hidden"));
					case "onCallbackRegistered" -> SimpleEvents.CALLBACK_REGISTERED;
					case "onNoPullRegionsChanged" -> new NoPullRegionsChanged(argument(args, 0));
					case "onRequestBiometric" -> SimpleEvents.REQUEST_BIOMETRIC;
					case "share" -> new ShareRequest(argument(args, 0), argument(args, 1), argument(args, 2));
					case "openAppSettings" -> SimpleEvents.OPEN_APP_SETTINGS;
					case "startSmsRetriever" -> SimpleEvents.START_SMS_RETRIEVER;
					default -> null;
				};
				// Unknown method names map to null, so nothing is emitted for them.
				if (event != null) emit(event);
			}
		}
	}

	@JavascriptInterface
	public final void onBodyOverflowChangedListener(final String overflow) {
		emit(new BodyOverflowChanged(Equality.same(StringUtils.trim(overflow).toString(), "hidden")));
	}

	@JavascriptInterface
	public final void onCallbackRegistered() {
		emit(SimpleEvents.CALLBACK_REGISTERED);
	}

	@JavascriptInterface
	public final void onNoPullRegionsChanged(final String regions) {
		emit(new NoPullRegionsChanged(regions));
	}

	@JavascriptInterface
	public final void onRequestBiometric() {
		emit(SimpleEvents.REQUEST_BIOMETRIC);
	}

	@JavascriptInterface
	public final void onThemeChange(final String theme) {
		emit(new ThemeChanged(theme));
	}

	@JavascriptInterface
	public final void openAppSettings() {
		emit(SimpleEvents.OPEN_APP_SETTINGS);
	}

	@JavascriptInterface
	public final void share(final String title, final String text, final String url) {
		emit(new ShareRequest(title, text, url));
	}

	@JavascriptInterface
	public final void startSmsRetriever() {
		emit(SimpleEvents.START_SMS_RETRIEVER);
	}

	{
		// Runs during construction and points events at the same buffer that emit writes to, so
		// readers see every emitted event.
		events = _events;
	}
}
