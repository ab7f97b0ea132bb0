/*
 * Turns incoming push messages into system notifications and records refreshed push tokens.
 * onMessageReceived first fills in the message's notification payload and string data map from its
 * raw bundle when they are absent. It returns early unless there is a notification payload or an
 * "action" entry, registers the channel once per process, and then builds the notification. The
 * title and body come from the payload before data entries, an https image is downloaded and
 * downscaled into a big-picture style, and an "open_url" action adds a tap intent. onNewToken
 * hands new tokens to the shared AppContainer that IxvirixApplication creates at startup.
 */
package com.ixvirix.app.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import com.ixvirix.app.R;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.AppContainer;
import unnamed.BigPictureStyle;
import unnamed.BundleParser;
import unnamed.ChannelFactory;
import unnamed.ChannelRegistrar;
import unnamed.Closeables;
import unnamed.Diagnostics;
import unnamed.Equality;
import unnamed.Failure;
import unnamed.Hosts;
import unnamed.IdGenerator;
import unnamed.NotificationBuilder;
import unnamed.NotificationData;
import unnamed.Notifier;
import unnamed.PermissionChecks;
import unnamed.PushState;
import unnamed.RemoteMessage;
import unnamed.Table;

public final class IxvirixFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Set after the first channel registration so later messages in this process skip it; volatile
	 * makes the write visible across threads.
	 */
	public static volatile boolean channelCreated;

	@Override
	public final void onMessageReceived(final RemoteMessage message) {
		// Without POST_NOTIFICATIONS on API 33 and later, the message is dropped rather than kept
		// for later.
		if (Build.VERSION.SDK_INT >= 33) {
			if (PermissionChecks.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) return;
		}

		final Bundle extras = message.bundle;
		// A payload is rebuilt from the bundle only when the message carried none and BundleParser
		// recognises notification keys in the bundle.
		if (message.notification == null && BundleParser.isNotification(extras)) {
			message.notification = new NotificationData(new BundleParser(extras));
		}
		final NotificationData notification = message.notification;
		// When no data map exists yet, it is built from string-valued bundle entries, leaving out
		// keys prefixed google. or gcm. and the keys from, message_type and collapse_key;
		// non-string values are dropped.
		if (message.data == null) {
			final BaseBundle data = message.bundle;
			final Table dataMap = new Table(0);
			for (final String key : data.keySet()) {
				final Object rawValue = data.get(key);
				if (rawValue instanceof String) {
					final String value = (String) rawValue;
					if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from") || key.equals("message_type") || key.equals("collapse_key")) continue;
					dataMap.put(key, value);
				}
			}
			message.data = dataMap;
		}
		final Map<String, String> messageMap = new HashMap<>(message.data);
		// Data-only messages without an action are ignored, while a message with an action but no
		// title or body still shows, with the app name as title and empty text.
		if (notification == null && !messageMap.containsKey("action")) return;

		// Channels apply only on API 26 and later; registration happens here, before any
		// notification is built, and is skipped once channelCreated is set.
		if (Build.VERSION.SDK_INT >= 26 && !channelCreated) {
			ChannelFactory.prepare();
			final NotificationChannel channel = ChannelFactory.create();
			final Notifier channelNotifier = new Notifier(this);
			if (Build.VERSION.SDK_INT >= 26) {
				ChannelRegistrar.createNotificationChannel(channelNotifier.manager, channel);
			}
			channelCreated = true;
		}
		final String notificationTitle = notification != null ? notification.title : null;
		// Title order: payload title, then data "title", then the app name, e.g. a data-only
		// message with title "Sale" and no payload shows "Sale".
		final String titleText = notificationTitle != null ? notificationTitle : messageMap.get("title");
		final CharSequence title = titleText != null ? titleText : getString(R.string.app_name);

		final String notificationBody = notification != null ? notification.body : null;
		final String bodyText = notificationBody != null ? notificationBody : messageMap.get("body");

		final NotificationBuilder builder = new NotificationBuilder(this, "NORMAL_NOTIFICATION");
		builder.contentTitle = NotificationBuilder.limitLength(title);
		builder.contentText = NotificationBuilder.limitLength(bodyText != null ? bodyText : "");
		builder.notification.icon = R.drawable.ic_notification;
		// Priority only takes effect below API 26; from 26 on, the channel's importance decides
		// how the notification appears.
		builder.priority = Notification.PRIORITY_HIGH;
		builder.setAutoCancel(true);
		final String notificationImage = notification != null ? notification.imageUrl : null;
		final Uri imageUri = notificationImage != null ? Uri.parse(notificationImage) : null;
		final String imageUriText = imageUri != null ? imageUri.toString() : null;
		// The payload image URL, normalised through Uri parsing, wins over the data "image" entry;
		// a null result is handled by downloadImage.
		final String imageUrl = imageUriText != null ? imageUriText : messageMap.get("image");

		// The download blocks this call until it finishes or fails; a null bitmap just leaves the
		// default style.
		final Bitmap bitmap = downloadImage(imageUrl);
		if (bitmap != null) {
			final BigPictureStyle style = new BigPictureStyle();
			final IconCompat icon = new IconCompat(IconCompat.TYPE_BITMAP);
			icon.mObj1 = bitmap;
			style.pictureIcon = icon;
			builder.setStyle(style);
		}
		// Also used as the PendingIntent request code, which keeps each notification's tap intent
		// apart from intents made with other ids.
		final int notificationId = IdGenerator.DEFAULT.next();
		final String action = messageMap.get("action");
		// Only "open_url" yields a tap intent; any other action, or a rejected URL, leaves the
		// notification without a content intent.
		final PendingIntent pendingIntent = (action != null && action.equals("open_url")) ? buildOpenUrlIntent(messageMap, notificationId) : null;
		if (pendingIntent != null) builder.contentIntent = pendingIntent;
		final Notification build = builder.build();
		// Posting failures are swallowed, so the message is then simply not shown.
		try {
			final Notifier notifier = new Notifier(this);
			notifier.notify(notificationId, build);
		} catch (final Throwable ignored) {}
	}

	@Override
	public final void onNewToken(final String token) {
		// The token is stored in the container's push state; without a container it is not stored
		// and only a diagnostic is reported.
		final AppContainer appContainer = AppContainer.instance;
		if (appContainer != null) {
			((PushState) appContainer.state.getValue()).tokenState.updateState(null, token);
		} else
			Diagnostics.report("AppContainer not initialised. Call AppContainer.init(context) in Application.onCreate().");
	}

	/**
	 * Returns a bitmap, or null for a null, unparsable or non-https URL, a non-200 response, a
	 * body over 4 MiB, undecodable data, or any thrown error, which is wrapped in Failure and
	 * mapped to null.
	 */
	private static Bitmap downloadImage(final String imageUrl) {
		if (imageUrl == null) return null;
		final Uri uri;
		{
			Object parsed;
			try {
				parsed = Uri.parse(imageUrl);
			} catch (final Throwable error) {
				parsed = new Failure(error);
			}
			uri = (Uri) (parsed instanceof Failure ? null : parsed);
		}
		if (uri == null) return null;
		final String scheme = uri.getScheme();
		// Plain http and other schemes are refused; equalsIgnoreCase lets "HTTPS" through as well.
		if (scheme == null || !scheme.equalsIgnoreCase("https")) return null;

		Object result;
		try {
			final HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
			// Connecting and reading each get up to 8 seconds before timing out.
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					result = null;
				} else {
					final InputStream stream = connection.getInputStream();
					byte[] bytes;
					try {
						final ByteArrayOutputStream buffer = new ByteArrayOutputStream(8192);
						final byte[] chunk = new byte[8192];
						while (true) {
							final int read = stream.read(chunk);
							if (read == -1) {
								bytes = buffer.toByteArray();
								break;
							}
							// Give up on images larger than 4 MiB
							if (buffer.size() + read > 4194304) {
								// The check runs before writing, so a body of exactly 4194304
								// bytes is accepted and one byte more is rejected.
								bytes = null;
								break;
							}
							buffer.write(chunk, 0, read);
						}
					} catch (final Throwable readError) {
						// The stream is closed with the read error attached before rethrowing, and
						// the outer catch turns that error into a Failure.
						Closeables.closeFinally(stream, readError);
						throw readError;
					}
					stream.close();
					if (bytes == null) {
						result = null;
					} else {
						final BitmapFactory.Options options = new BitmapFactory.Options();
						// The first pass reads only the dimensions, without allocating pixels, so
						// the sample size can be chosen.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
						int sampleSize = 1;
						// Doubles until both sides fit in 1024 px: for 3000x2000, 3000/2=1500 is
						// too wide, while 3000/4=750 and 2000/4=500 fit, so sampleSize is 4. If
						// the bounds could not be read, outWidth and outHeight are -1 and it stays
						// 1.
						while (options.outWidth / sampleSize > 1024 || options.outHeight / sampleSize > 1024)
							sampleSize *= 2;
						final BitmapFactory.Options options2 = new BitmapFactory.Options();
						options2.inSampleSize = sampleSize;
						result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options2);
					}
				}
			} finally {
				// Runs on every path once the connection is open, including errors.
				connection.disconnect();
			}
		} catch (final Throwable error) {
			result = new Failure(error);
		}
		return (Bitmap) (result instanceof Failure ? null : result);
	}

	/**
	 * Builds the tap intent from the "url" entry, returning null when that entry is missing,
	 * unparsable or not http/https.
	 */
	private PendingIntent buildOpenUrlIntent(final Map<String, String> data, final int notificationId) {
		final String url = data.get("url");
		if (url == null) return null;
		final Uri uri;
		{
			Object parsed;
			try {
				parsed = Uri.parse(url);
			} catch (final Throwable error) {
				parsed = new Failure(error);
			}
			uri = (Uri) (parsed instanceof Failure ? null : parsed);
		}
		if (uri == null) return null;
		final String scheme = uri.getScheme();
		final String lowerCase = scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
		// The scheme is lowercased with Locale.ROOT so "HTTPS" also passes; a URL without a scheme
		// gives null and is rejected.
		if (!Equality.same(lowerCase, "https") && !Equality.same(lowerCase, "http")) return null;

		final Intent intent = new Intent("android.intent.action.VIEW", uri);
		intent.putExtra("action", "open_url");
		intent.putExtra("url", url);
		intent.addCategory("android.intent.category.BROWSABLE");
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// When Hosts.isAppHost accepts the host, the intent targets MainActivity in this package;
		// other URLs remain an implicit browsable VIEW intent.
		if (Hosts.isAppHost(uri.getHost())) {
			intent.setPackage("com.ixvirix.app");
			intent.setClassName(this, "com.ixvirix.app.ui.main.MainActivity");
		}
		// FLAG_IMMUTABLE keeps the receiver from altering the intent, and FLAG_UPDATE_CURRENT
		// replaces the extras of an existing PendingIntent with the same request code.
		return PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
