/*
 * Manages RMS sessions and their UI for a PDF view. It lazily builds one RmsEngine. beginSession
 * stores the engine's current user policy in a sparse array under a new integer key, and
 * encryptStream, decryptStream and endSession later look that policy up. Whole-file protect and
 * unprotect go through the same engine and report back through ResultCallback. Engine events drive
 * the UI: Starting and Running show a tagged progress dialog, Completed and Cancelled dismiss it,
 * and Faulted shows a repeating toast through a main-looper Handler.
 */
package com.zaltero.sdk.rms;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zaltero.sdk.PDFViewCtrl;
import com.microsoft.aad.adal.Logger;
import com.microsoft.rightsmanagement.UserPolicy;
import com.microsoft.rightsmanagement.exceptions.internal.CryptoException;
import com.microsoft.rightsmanagement.policies.InternalUserPolicy;
import com.microsoft.rightsmanagement.streams.crypto.CryptoProviderFactory;
import com.microsoft.rightsmanagement.streams.crypto.interfaces.ICryptoProviderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class RmsEngineManager {

	/**
	 * Handler message codes: SHOW_TOAST creates the toast, SHOW_ONTOAST sets its text and shows
	 * it, and CANCEL_TOAST stops any repeat and hides it.
	 */
	private static final int MSG_SHOW_ONTOAST = 0x0F02;
	private static final int MSG_SHOW_TOAST = 0x0F01;
	private static final int MSG_CANCEL_TOAST = 0x0F03;
	
	/**
	 * Static, so every manager in the process shares it. Keys start at 1 and keep growing across
	 * managers, which lets callers treat -1 from beginSession as failure.
	 */
	private static int sessionCounter;

	private Context context;
	private PDFViewCtrl viewCtrl;
	private RmsSecurityHandler rmsHandler;

	/**
	 * Null until getEngine first runs. Every use below goes through getEngine, so the event
	 * listener is attached once, when the engine is created.
	 */
	private RmsEngine engine;
	/**
	 * Created by the MSG_SHOW_TOAST message that the constructor posts. Until that message runs,
	 * SHOW_ONTOAST messages find it null and are dropped.
	 */
	private Toast toast;

	/**
	 * Maps keys from nextSessionId to the policy captured when that session began. It is created
	 * lazily by getUserPolicies.
	 */
	private SparseArray<UserPolicy> userPolicies;

	/**
	 * Attached to each progress dialog in showProgress. When the dialog is dismissed, it cancels
	 * the engine's current operation.
	 */
	private ProgressDialogFragment.DismissListener dismissListener = new ProgressDialogFragment.DismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			getEngine().cancel();
		}
	};

	/**
	 * The auth helper's context gets the result first, and any failure there is only printed.
	 * RmsEngine's static handler then always gets the result. getEngine may create the engine here
	 * if none exists yet.
	 */
	private PDFViewCtrl.IActivityResultListener activityResultListener = new PDFViewCtrl.IActivityResultListener() {

		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			try {
				RmsAuthHelper model = getEngine().getAuthHelper();
				if (model.getAuthContext() != null) {
					model.getAuthContext().onActivityResult(requestCode, resultCode, data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			RmsEngine.onActivityResult(requestCode, resultCode, data);
		}
	};
	/**
	 * Bound to the main looper so the toast is created, shown and cancelled on the UI thread,
	 * whichever thread sends the messages.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SHOW_TOAST) {
				// Created with empty text; SHOW_ONTOAST messages set the real text later.
				toast = Toast.makeText(context, "", Toast.LENGTH_LONG); // initialize
																		// the new
																		// toast
			} else if (msg.what == MSG_SHOW_ONTOAST) {
				if (toast != null) {
					Bundle data = msg.getData();
					if (data != null) {
						Object value = data.get("message");
						if (value != null) {
							try {
								// The message may be a string resource id or text. A missing
								// resource is printed, and the toast is still shown with its
								// previous text.
								if (value instanceof Integer) {
									toast.setText((Integer) Integer.class
											.cast(value)); // the dialog message
								} else if (value instanceof CharSequence) {
									toast.setText((CharSequence) CharSequence.class
											.cast(value));
								}
							} catch (Resources.NotFoundException e1) {
								e1.printStackTrace();
							}
							// Mode values other than 2 go straight to setDuration, so the standard
							// short and long durations work as usual. The value 2 is outside both.
							int duration = data.getInt("mode",
									Toast.LENGTH_LONG);
							// mode 2: keep showing the toast until it is cancelled
							if (duration == 2) {
								toast.setDuration(Toast.LENGTH_LONG);
								toast.show();
								// Re-posts a copy of this message, with the same text and mode,
								// 3000 ms later. The toast is shown again about every three
								// seconds until MSG_CANCEL_TOAST removes the pending copy.
								Message newMsg = Message.obtain();
								newMsg.copyFrom(msg);
								handler.sendMessageDelayed(newMsg, 3000);
							} else {
								// Drops any pending repeat from an earlier mode-2 message, so a
								// one-off toast ends that loop.
								handler.removeMessages(MSG_SHOW_ONTOAST);
								toast.setDuration(duration);
								toast.show();
							}
						}
					}
				}
			} else if (msg.what == MSG_CANCEL_TOAST) {
				// Pending repeats are removed before cancelling, so a queued re-show cannot bring
				// the toast back.
				handler.removeMessages(MSG_SHOW_ONTOAST);
				if (toast != null) {
					toast.cancel();
				}
			}
		}

	};
	private DialogFragment progressFragment;

	public RmsEngineManager(Context context,PDFViewCtrl viewctrl,RmsSecurityHandler handler){
		this.context = context;
		this.viewCtrl = viewctrl;
		this.rmsHandler = handler;
		// Turns off Android logging for both the auth library logger and the rights-management UI
		// logger.
		Logger.getInstance().setAndroidLogEnabled(false);
		com.microsoft.rightsmanagement.ui.utils.Logger.getInstance().setAndroidLogEnabled(false);
		// Posts MSG_SHOW_TOAST so the toast exists before any fault message is handled.
		showInitMessage();
	}

	public PDFViewCtrl.IActivityResultListener getActivityResultListener() {
		return activityResultListener;
	}
	
	private RmsEngine getEngine() {
		if (engine == null) {
			engine = new RmsEngine(context, viewCtrl, rmsHandler);
			engine.setEventListener(getEngineListener());
		}
		return engine;
	}
	
	/**
	 * Pre-increments, so the first key handed out is 1.
	 */
	private synchronized int nextSessionId() {
		return ++sessionCounter;
	}

	/**
	 * Returns a positive key on success or -1. For decryption, the engine first acquires the
	 * policy for the publishing license. For encryption the license is ignored and the engine's
	 * current policy is used. A key is consumed even when the call fails, so failures leave gaps
	 * in the numbering.
	 */
	public int beginSession(boolean isForEncryption,
			byte[] publishingLicense, RmsSessionInfo parameters) {
		logMessage("### begin RMS is encrypt:" + isForEncryption);
		// get session
		int key = nextSessionId();
		if (!isForEncryption) {
			getEngine().acquirePolicy(publishingLicense);
		}
		// Stores the policy object returned at this moment. Later stream calls with this key keep
		// using it even if the engine acquires another policy for a newer session.
		if (fillSessionInfo(parameters, getEngine().getUserPolicy())) {
			getUserPolicies().put(key, getEngine().getUserPolicy());
			logMessage("### begin RMS end succeed!");
			return key;
		}
		logMessage("### begin RMS end failed!");
		return -1;
	}
	
	/**
	 * Succeeds only for an InternalUserPolicy. The block size comes from a crypto provider built
	 * for the policy's crypto protocol, and the permissions and serialized content policy are
	 * copied into parameters. A null policy, or a CryptoException (which is printed), gives false.
	 */
	private boolean fillSessionInfo(RmsSessionInfo parameters,
			UserPolicy udp) {
		boolean result = false;
		if (udp != null && udp instanceof InternalUserPolicy) {
			// There are two significant sections in a UDP: the "usage rights"
			// (permissions) and the content key (which itself is a serialized
			// content policy).
			try {
				InternalUserPolicy internalPolicy = (InternalUserPolicy) udp;
				ICryptoProviderFactory cryptoProviderFactory = new CryptoProviderFactory();
				parameters.blockSize = cryptoProviderFactory
						.create(internalPolicy.getPublishingPolicy()
								.getUsageRestrictions().getCryptoProtocol())
						.getBlockSize();
				parameters.permissions = RmsFileUtil.getPermissions(udp);
				parameters.serializedContentPolicy = internalPolicy
						.getSerializedContentPolicy();
				result = true;
			} catch (CryptoException e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Removes the key's policy and returns the shared counter.
	 */
	public int endSession(int key) {
		logMessage("### end RMS key = " + key);
		// Removing an unknown key does nothing. The returned value is the latest key handed out by
		// any manager, not the number of open sessions.
		getUserPolicies().remove(key);
		return sessionCounter;
	}

	/**
	 * An unknown or ended key yields a null policy from the array, and that null is passed on to
	 * the engine as is.
	 */
	public byte[] encryptStream(int key, byte[] data) {
		logMessage("### encrypt stream key = " + key);
		byte[] result = null;
		result = getEngine().encryptBuffer(getUserPolicies().get(key), data);
		return result;
	}

	public byte[] decryptStream(int key, byte[] data) {
		logMessage("### decrypt stream key = " + key);
		byte[] result = null;
		result = getEngine().decryptBuffer(getUserPolicies().get(key), data);
		return result;
	}

	/**
	 * Opening toFile creates or truncates it before the engine runs. If either stream fails to
	 * open, for example because the source file is missing, the callback gets false with null
	 * values.
	 */
	public void encryptFile(String srfile, String toFile, String serialized,
			ResultCallback<Integer, Void, Void> callback) {
		try {
			getEngine().protectStream(new FileInputStream(srfile),
					new FileOutputStream(toFile), serialized, callback);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onResult(false, null, null, null);
			}
		}
	}

	public void decryptFile(String srfile, String toFile,
			ResultCallback<Void, Void, Void> callback) {
		try {
			getEngine().unprotectStream(new FileInputStream(srfile),
					new FileOutputStream(toFile), callback);
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onResult(false, null, null, null);
			}
		}
	}

	/**
	 * Returns the path of cacheDir/pfile/originalName. With replace set, an existing file is
	 * deleted and a new empty one is created. Without it, an existing file's path is returned as
	 * it is. Returns null when the folder or the file cannot be created.
	 */
	public String getCacheFile(String originalName, boolean replace) {
		File file = null;
		String result = null;
		String path = context.getCacheDir() + "/pfile";
		File toBol = new File(path);
		toBol.exists();
		// mkdirs returns false for a folder that already exists, so the exists check below decides
		// whether to go on.
		toBol.mkdirs();
		if (toBol.exists()) {
			file = new File(toBol, originalName);
			if (file.exists() && replace) {
				file.delete();
			} else if (file.exists()) {
				return file.getPath();
			}
			try {

				if (file.createNewFile()) {
					result = file.getPath();
				}
			} catch (Exception erro1) {
				erro1.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Works like getCacheFile, except the name comes from RmsFileUtil.getHashedName. This lets
	 * callers such as openPpdf pass a full path.
	 */
	public String getHashedCacheFile(String originalName, boolean replace) {
		File file = null;
		String result = null;
		String path = context.getCacheDir() + "/pfile";
		File toBol = new File(path);
		toBol.exists();
		toBol.mkdirs();
		if (toBol.exists()) {
			file = new File(toBol, RmsFileUtil.getHashedName(originalName));
			if (file.exists() && replace) {
				file.delete();
			} else if (file.exists()) {
				return file.getPath();
			}
			try {

				if (file.createNewFile()) {
					result = file.getPath();
				}
			} catch (Exception erro1) {
				erro1.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * clean the cache folder
	 */
	public void clearCache() {
		// Removes the pfile folder's files that both cache helpers create, including output files
		// other handlers may have made there.
		String path = context.getCacheDir() + "/pfile";
		File toBol = new File(path);
		if (toBol.exists()) {
			RmsFileUtil.deleteDirectory(toBol, false);
		}
	}

	public void showProgress(String message) {
		// The attached activity must be a FragmentActivity. Without an attached activity, no
		// dialog is shown.
		FragmentActivity activity = (FragmentActivity) viewCtrl.getAttachedActivity();
		if (activity == null) {
			return;
		}
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Any dialog still under the tag is removed in the same transaction, so at most one
		// progress dialog is added at a time.
		Fragment previous = fm.findFragmentByTag("TAG_FRAGMENT_PROGRESS");
		if (previous != null) {
			ft.remove(previous);
		}
		ProgressDialogFragment fragment = ProgressDialogFragment.newInstance(message, false);
		fragment.setDismissListener(dismissListener);
		ft.add(fragment, "TAG_FRAGMENT_PROGRESS");
		// commitAllowingStateLoss lets this run after the activity has saved its state. The commit
		// executes later, which is why the new fragment is also kept in progressFragment.
		ft.commitAllowingStateLoss();

		progressFragment = fragment;
	}

	public void dismissProgress() {
		FragmentActivity activity = (FragmentActivity) viewCtrl.getAttachedActivity();
		if (activity == null) {
			return;
		}
		ProgressDialogFragment fragment = (ProgressDialogFragment) activity
				.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_PROGRESS");
		// The tag lookup can miss a dialog whose add transaction has not run yet, and the held
		// reference covers that case. For a detached fragment the method returns early and keeps
		// progressFragment.
		if (fragment != null) {
			if (fragment.isDetached()) {
				return;
			}
			fragment.dismissAllowingStateLoss();
		} else if (progressFragment != null){
		    if (progressFragment.isDetached()) {
				return;
			}
			progressFragment.dismissAllowingStateLoss();
		}

		progressFragment = null;
	}

	private RmsEngine.EventListener engineListener;

	private RmsEngine.EventListener getEngineListener() {
		if (engineListener == null) {
			engineListener = new RmsEngine.EventListener() {

				@Override
				public void onEvent(RmsEngine.Event eventArgs) {
					// Maps engine status to UI. Faulted dismisses the dialog and shows the message
					// for 6000 ms, Cancelled and Completed only dismiss it, and Starting and
					// Running replace it with one showing the new message.
					switch (eventArgs.getStatus()) {
					case Faulted:
						RmsEngineManager.this.dismissProgress();
						RmsEngineManager.this.showMessageDelayed(
								eventArgs.getMessage(), 6000);
						break;
					case Cancelled:
					case Completed:
						RmsEngineManager.this.dismissProgress();
						break;
					case Running:
					case Starting:
						RmsEngineManager.this
								.showProgress(eventArgs.getMessage());
						break;
					}
					// Checked separately from the status: any event whose result is Encrypted
					// calls the engine's onEncrypted.
					switch (eventArgs.getResult()) {
					case Encrypted:
						getEngine().onEncrypted();
						break;
					default:
						break;
					}
				}
			};
		}
		return engineListener;
	}

	private SparseArray<UserPolicy> getUserPolicies() {
		if (userPolicies == null) {
			userPolicies = new SparseArray<UserPolicy>();
		}
		return userPolicies;
	}

	/**
	 * Has an empty body, so the log lines in the session methods produce no output.
	 */
	public void logMessage(Object message) {

	}

	/**
	 * Example with delayed 6000: the text shows at once with mode 2, repeats at 3000 ms, and the
	 * cancel posted for 6000 ms removes the pending repeat and hides the toast. Removing earlier
	 * repeats first keeps an older message from continuing.
	 */
	private void showMessageDelayed(CharSequence message, long delayed) {
		// remove the current delayed update
		handler.removeMessages(MSG_SHOW_ONTOAST);
		Message msg = handler.obtainMessage(MSG_SHOW_ONTOAST);
		Bundle data = new Bundle();
		data.putCharSequence("message", message);
		data.putInt("mode", 2);
		msg.setData(data);
		msg.sendToTarget();
		handler.sendEmptyMessageDelayed(MSG_CANCEL_TOAST, delayed);
	}

	private void showInitMessage() {
		Message msg = handler.obtainMessage(MSG_SHOW_TOAST);
		msg.sendToTarget();
	}

}
