/*
 * Runs a public method, looked up by name through reflection, on the game's GL thread, on the GL
 * thread after a delay, or on the UI thread. The public overloads resolve a Method, either from
 * explicit parameter types or from the runtime classes of the arguments. They then pass it to a
 * private overload that wraps Method.invoke in a Runnable. GL tasks go into the uGLThread and
 * mGLView queues of GameActivity.gameActivity, and lookup and invocation exceptions are logged
 * rather than thrown to the caller.
 */
package com.minelor.engine.utils.gl;

import android.os.Handler;
import android.os.Message;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;

import java.lang.reflect.Method;

public class GLThreadTask {
	private final static String TAG = "GLThreadTask";

	/**
	 * Parameter types come from the arguments' runtime classes, so a null argument throws
	 * NullPointerException, which the public callers catch and log. Class.getMethod finds only
	 * public methods, inherited ones included.
	 */
	private static Method getMethod(Object receiver, String methodName, Object... arguments)
			throws SecurityException, NoSuchMethodException {
		Method method;
		if (arguments.length == 0) {
			method = receiver.getClass().getMethod(methodName);
		} else {
			Class<?>[] classes = new Class<?>[arguments.length];
			for (int i = 0; i < arguments.length; i++) {
				classes[i] = arguments[i].getClass();
			}

			try {
				method = receiver.getClass().getMethod(methodName, classes);
			} catch (NoSuchMethodException e) {
				// A target declared with primitive parameters, such as add(int), takes the boxed
				// values too: each wrapper class's TYPE field is its primitive class (Integer.TYPE
				// is int.class).
				for (int i = 0; i < classes.length; i++) {
					try {
						classes[i] = (Class<?>) classes[i].getField("TYPE").get(null);
					} catch (Exception notAWrapper) {
					}
				}
				method = receiver.getClass().getMethod(methodName, classes);
			}
		}
		return method;
	}

	/**
	 * Explicit types are needed when a parameter is declared as a supertype or interface of the
	 * argument's class; with no arguments the types array is ignored.
	 */
	public static void performSelectorOnGLThread(Object receiver, String methodName, Class<?>[] types,
			Object[] arguments) {
		try {
			Method method;
			if (arguments.length == 0) {
				method = receiver.getClass().getMethod(methodName);
			} else {
				method = receiver.getClass().getMethod(methodName, types);
			}

			if (method != null) {
				performSelectorOnGLThread(receiver, method, arguments);
			}
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	/**
	 * Because types are inferred, passing 5 matches foo(Integer) first, or foo(int) through the
	 * fallback in getMethod.
	 */
	public static void performSelectorOnGLThread(Object receiver, String methodName, Object... arguments) {
		try {
			Method method = getMethod(receiver, methodName, arguments);
			performSelectorOnGLThread(receiver, method, arguments);
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	/**
	 * Invocation exceptions happen on the GL thread and are only logged there. When gameActivity
	 * is null the task is dropped; otherwise it is queued on each of uGLThread and mGLView that is
	 * non-null.
	 */
	private static void performSelectorOnGLThread(final Object receiver, final Method method,
			final Object... arguments) {
		Runnable task = new Runnable() {
			public void run() {
				try {
					method.invoke(receiver, arguments);
				} catch (Exception e) {
					DebugUtil.LogException(TAG, e);
				}
			}
		};

		if (GameActivity.gameActivity == null) {
			return;
		} else {
			if (GameActivity.gameActivity.uGLThread != null) {
				GameActivity.gameActivity.uGLThread.queueEvent(task);
			}

			if (GameActivity.gameActivity.mGLView != null) {
				GameActivity.gameActivity.mGLView.queueEvent(task);
			}

		}
	}

	public static void performSelectorOnGLThreadAfterDelay(Object receiver, String methodName, long delay,
			Object... arguments) {
		try {
			Method method = getMethod(receiver, methodName, arguments);
			performSelectorOnGLThreadAfterDelay(receiver, method, delay, arguments);
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	/**
	 * The Handler binds to the calling thread's Looper, so the caller's thread needs one, or the
	 * constructor throws and the public overload logs it. gameActivity is checked when the message
	 * arrives, not when it is scheduled.
	 */
	private static void performSelectorOnGLThreadAfterDelay(final Object receiver, final Method method, long delay,
			final Object... arguments) {
		// The handler waits for the delay, then queues the call on the GL thread.
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Runnable task = new Runnable() {
					public void run() {
						try {
							method.invoke(receiver, arguments);
						} catch (Exception e) {
							DebugUtil.LogException(TAG, e);
						}
					}
				};

				if (GameActivity.gameActivity == null) {
					return;
				} else {
					if (GameActivity.gameActivity.uGLThread != null) {
						GameActivity.gameActivity.uGLThread.queueEvent(task);
					}

					if (GameActivity.gameActivity.mGLView != null) {
						GameActivity.gameActivity.mGLView.queueEvent(task);
					}
				}
			}
		};

		// The delay is in milliseconds, and handleMessage never reads the message's what value.
		h.sendEmptyMessageDelayed(0, delay);
	}

	public static void performSelectorOnMainThread(Object receiver, String methodName, Class<?>[] types,
			Object[] arguments) {
		try {
			Method method;
			if (arguments.length == 0) {
				method = receiver.getClass().getMethod(methodName);
			} else {
				method = receiver.getClass().getMethod(methodName, types);
			}

			if (method != null) {
				performSelectorOnMainThread(receiver, method, arguments);
			}
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	private static void performSelectorOnMainThread(final Object receiver, final Method method,
			final Object... arguments) {
		Runnable task = new Runnable() {
			public void run() {
				try {
					method.invoke(receiver, arguments);
				} catch (Exception e) {
					DebugUtil.LogException(TAG, e);
				}
			}
		};

		// When gameActivity is null this throws NullPointerException, which the public overload
		// catches and logs.
		GameActivity.gameActivity.runOnUiThread(task);
	}
}
