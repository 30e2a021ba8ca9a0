package com.evrelix.knifeofdeath;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The host's part: launches MainActivity as the app does, gives it its surface and taps it. */
class Host {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final CanvasView view;
    final ShadowGameSurface.Holder holder;

    Host(Bundle savedState) {
	controller = Robolectric.buildActivity(MainActivity.class).create(savedState).start().resume().visible();
	activity = controller.get();
	view = activity.findViewById(R.id.mycanvas);
	holder = (ShadowGameSurface.Holder) view.getHolder();
	holder.setSize(view.getWidth(), view.getHeight());
	for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
	    callback.surfaceCreated(holder);
	    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
	}
    }

    /** A finger down and up at x,y (pixels), as the window receives it. */
    void tap(float x, float y) {
	View root = activity.getWindow().getDecorView();
	long now = SystemClock.uptimeMillis();
	root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	idle();
    }

    static Object field(Class<?> type, Object owner, String name) {
	try {
	    java.lang.reflect.Field field = type.getDeclaredField(name);
	    field.setAccessible(true);
	    return field.get(owner);
	} catch (ReflectiveOperationException e) {
	    throw new AssertionError(e);
	}
    }

    void idle() {
	shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, at most 20 s, until the render thread makes the condition true; it reads under the thread's lock. */
    boolean waitFor(BooleanSupplier condition) {
	for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; sleep(10)) {
	    synchronized (holder) {
		if (condition.getAsBoolean()) {
		    return true;
		}
	    }
	}
	return false;
    }

    static void sleep(long ms) {
	try {
	    Thread.sleep(ms);
	} catch (InterruptedException e) {
	    throw new RuntimeException(e);
	}
    }

    /** Surface destroyed before onDestroy, which waits for the render thread to end. */
    void close() {
	controller.pause();
	for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
	    callback.surfaceDestroyed(holder);
	}
	controller.stop().destroy();
    }
}
