/*
 * Loads an interstitial ad on a background thread and shows it in a separate activity, tracking
 * progress with INIT, LOADING, READY and ACTIVE. loadAd enforces a five-minute cooldown shared by
 * all instances through the static lastAdFetchTime, and rejects calls while a load is in progress
 * or an ad is showing. After a fetch, the thread posts to the main thread to mark READY, call the
 * loaded listener and launch the activity. A broadcast receiver registered just before the launch
 * maps show and dismiss broadcasts to ACTIVE and back to INIT. Errors and dismissal unregister the
 * receiver and reset the isLoading guard through main-thread listener calls.
 */
package com.kakao.adfit.publisher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.kakao.adfit.common.a_2;
import com.kakao.adfit.publisher.a.b_2;
import com.kakao.adfit.publisher.a.c;
import com.kakao.adfit.publisher.a.d;
import com.kakao.adfit.publisher.a.e;
import com.kakao.adfit.publisher.a.f;
import com.kakao.adfit.publisher.a.g;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdInterstitial {
	private InterstitialState state;
	private final Activity activity;
	private String clientId;
	private final e adFetcher;
	/**
	 * Static, so one fetch by any instance starts the cooldown for every instance; the initial 0
	 * makes the first gap huge, so the first load always passes.
	 */
	private static long lastAdFetchTime = 0;
	/**
	 * Set only by compareAndSet in loadAd and cleared only in notifyAdFailed and notifyAdClosed,
	 * so after a successful load it stays true until the ad is dismissed.
	 */
	private final AtomicBoolean isLoading = new AtomicBoolean(false);
	private AdView.OnAdLoadedListener onAdLoadedListener;
	private AdView.OnAdFailedListener onAdFailedListener;
	private AdView.OnAdClosedListener onAdClosedListener;

	enum InterstitialState {
		/**
		 * Initial state
		 */
		INIT,

		/**
		 * Advertising content loading completed and ready to show Interstitial Ads
		 */
		READY,

		/**
		 * Loading the advertising content
		 */
		LOADING,

		/**
		 * Interstitial Ads is being active
		 */
		ACTIVE
	}

	/**
	 * A null clientId skips setClientId, so nothing is logged and the field stays null until set
	 * later.
	 */
	public AdInterstitial(final Activity activity, String clientId) {
		super();
		this.activity = activity;
		if (clientId != null) {
			setClientId(clientId);
		}
		this.adFetcher = e.a(this.activity);
		this.state = InterstitialState.INIT;
	}

	public AdInterstitial(final Activity activity) {
		this(activity, null);
	}

	/**
	 * The receiver is unregistered at once on the calling thread, while the listener runs later on
	 * the main thread; an error that is neither a b_2 nor a String posts a runnable that reports
	 * nothing.
	 */
	private void dispatchError(final Object error) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A b_2 error uses its own toString as the message; a plain String is reported as
				// the message under the FAILTODRAW code.
				if (error instanceof b_2) {
					final b_2 adError = (b_2) error;
					notifyAdFailed(adError, adError.toString());
				} else if (error instanceof String) {
					final String adErrorString = (String) error;
					notifyAdFailed(b_2.AD_DOWNLOAD_ERROR_FAILTODRAW, adErrorString);
				}
			}
		});
		if ((getActivity() != null) && (interstitialReceiver != null)) {
			a_2.a(getActivity())
				.a(interstitialReceiver);
		}
	}

	private void markActive() {
		state = InterstitialState.ACTIVE;
	}

	/**
	 * State returns to INIT immediately, but isLoading is cleared only when the posted
	 * notifyAdClosed runs, so a loadAd in between does nothing.
	 */
	private void onInterstitialDismissed() {
		state = InterstitialState.INIT;
		if ((getActivity() != null) && (interstitialReceiver != null)) {
			a_2.a(getActivity())
				.a(interstitialReceiver);
		}
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyAdClosed();
			}
		});
	}

	/**
	 * Set the event handler for receiving ad loaded callback method
	 *
	 * @param listener
	 */
	public void setOnAdLoadedListener(AdView.OnAdLoadedListener listener) {
		this.onAdLoadedListener = listener;
	}

	/**
	 * Set the event handler for receiving ad failed callback method
	 *
	 * @param listener
	 */
	public void setOnAdFailedListener(AdView.OnAdFailedListener listener) {
		this.onAdFailedListener = listener;
	}

	/**
	 * Set the event handler for receiving ad closed callback method
	 *
	 * @param listener
	 */

	public void setOnAdClosedListener(AdView.OnAdClosedListener listener) {
		this.onAdClosedListener = listener;
	}

	public void setAdCache(boolean enabled) {
		com.kakao.adfit.publisher.a.a_2.a(enabled);
	}

	/**
	 * Check whether the advertising content is downloaded completely.
	 *
	 * @return true if advertising content download completed. Otherwise, return false.
	 */
	public boolean isReady() {
		return state == InterstitialState.READY;
	}

	/**
	 * Set clientId to use
	 *
	 * @param clientId clientId
	 */
	public void setClientId(String clientId) {
		com.kakao.adfit.publisher.a.a_2.a("AdInterstitial", "setClientId : " + clientId);
		this.clientId = clientId;
	}

	private boolean isRefreshAllowed() {
		final long now = System.currentTimeMillis();
		final long timeout = now - lastAdFetchTime;
		com.kakao.adfit.publisher.a.a_2.a("AdInterstitial", "Current time: " + now);
		com.kakao.adfit.publisher.a.a_2.a("AdInterstitial", "mPrevAdFetchTimestamp: " + lastAdFetchTime);
		com.kakao.adfit.publisher.a.a_2.a("AdInterstitial", "gap: " + timeout);
		// True when the a_2.e() flag is set or at least 300000 ms have passed. Example: last fetch
		// at 1,000,000 and now 1,200,000 give a gap of 200,000, so the load is rejected.
		return (com.kakao.adfit.publisher.a.a_2.e() || (timeout >= 5 * 60 * 1000));
	}

	/**
	 * Request a new ad to the Ad Server. The ad will be presented to the user.
	 * After an ad is downloaded, notifyAdLoaded() event will be fired.
	 * <p/>
	 * If an error occurred, notifyAdFailed() event will be fired.
	 */
	public void loadAd() {
		if (isRefreshAllowed() == false) {
			com.kakao.adfit.publisher.a.a_2.a("Interstitial Ad can be refreshed after 300 seconds");
			dispatchError("Interstitial Ad can be refreshed after 300 seconds");
		} else if (state.equals(InterstitialState.ACTIVE) || state.equals(InterstitialState.LOADING)) {
			dispatchError("Interstitial Ad is showing now.");
		} else {
			// Only one loader thread can start; if isLoading is still true while the state is INIT
			// or READY, the call returns without any callback.
			if (isLoading.compareAndSet(false, true)) {
				Thread thread = new Thread("AdInterstitialLoader") {
					public void run() {
						try {
							// The state changes only once the thread runs, but isLoading already
							// blocks competing calls before that.
							state = InterstitialState.LOADING;
							final String URL = com.kakao.adfit.publisher.a.a_2.d();
							final Map<String, Object> REQUEST_DATA = adFetcher.a(clientId);
							final g ad = f.a(getActivity(), URL, REQUEST_DATA);
							long now = System.currentTimeMillis();
							// Recorded after every fetch that returns, including one with no ad,
							// so a NOAD result also starts the cooldown; an exception thrown by
							// the fetch skips this.
							lastAdFetchTime = now;
							if (ad != null) {
								if (ad.b() != null) {
									// The app's listener and the interstitial run on the main thread.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											notifyAdLoaded();
											// notifyAdLoaded has just set READY, so the isReady
											// check in showInterstitial passes unless the listener
											// changed the state.
											showInterstitial(ad.b(), ad.a());
										}
									});
								} else {
									// A response whose b() is null counts as an invalid ad rather
									// than no ad.
									dispatchError(b_2.AD_DOWNLOAD_ERROR_INVALIDAD);
								}
							} else {
								dispatchError(b_2.AD_DOWNLOAD_ERROR_NOAD);
							}
						} catch (c e) {
							// The exception's own a() value is dispatched, so it may be either a
							// b_2 or a String.
							dispatchError(e.a());
						} catch (Exception e) {
							// Any other exception is handed to the shared handler and reported to
							// the app as SDKEXCEPTION.
							com.kakao.adfit.common.b.a_2.a().a(e);
							dispatchError(b_2.AD_DOWNLOAD_ERROR_SDKEXCEPTION);
						}
					}
				};
				thread.start();
			}
		}
	}

	private void notifyAdFailed(b_2 error, String message) {
		com.kakao.adfit.publisher.a.a_2.a("AdInterstitial", "adFailed : " + message);
		state = InterstitialState.INIT;
		isLoading.set(false);
		if (onAdFailedListener != null) {
			onAdFailedListener.OnAdFailed(error, message);
		}
	}

	private void notifyAdLoaded() {
		state = InterstitialState.READY;
		if (onAdLoadedListener != null) {
			onAdLoadedListener.OnAdLoaded();
		}
	}

	private void notifyAdClosed() {
		com.kakao.adfit.publisher.a.a_2.a("AdInterstitial", "adClosed");
		isLoading.set(false);
		state = InterstitialState.INIT;
		if (onAdClosedListener != null) {
			onAdClosedListener.OnAdClosed();
		}
	}

	private void showInterstitial(String content, String contentTraceUrl) {
		// If the state is no longer READY, the ad is reported as failing to draw and nothing is
		// launched.
		if (isReady() == false) {
			dispatchError(b_2.AD_DOWNLOAD_ERROR_FAILTODRAW);
		} else {
			Activity activity = getActivity();
			Intent i = new Intent(activity, d.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK //
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			i.putExtra("com.kakao.adfit.publisher.content", content);
			i.putExtra("com.kakao.adfit.publisher.contentTraceUrl", contentTraceUrl);

			try {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.kakao.adfit.publisher.action.interstitial.show");
				intentFilter.addAction("com.kakao.adfit.publisher.action.interstitial.dismiss");
				// Registering before startActivity ensures a show broadcast sent as the activity
				// starts is already received.
				a_2.a(activity)
					.a(interstitialReceiver, intentFilter);

				activity.startActivity(i);
			} catch (Exception e) {
				// Any failure here, not only a missing manifest entry, is reported with this
				// message, and dispatchError unregisters the receiver that was just registered.
				dispatchError("AdInterstitialActivity must be added in AndroidManifest.xml!");
				com.kakao.adfit.publisher.a.a_2.a("AdInterstitial", e.toString(), e);
			}
		}
	}

	private Activity getActivity() {
		return activity;
	}

	private final BroadcastReceiver interstitialReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// Broadcasts with a null or unknown action are ignored.
			if ((action != null)) {
				if (action.equals("com.kakao.adfit.publisher.action.interstitial.show")) {
					markActive();
				} else if (action.equals("com.kakao.adfit.publisher.action.interstitial.dismiss")) {
					onInterstitialDismissed();
				}
			}
		}
	};
}
