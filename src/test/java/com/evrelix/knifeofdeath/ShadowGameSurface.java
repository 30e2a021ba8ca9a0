package com.evrelix.knifeofdeath;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface: its holder locks a Canvas over a Bitmap, about once per display frame, and
 * keeps the last frame posted. Robolectric's own holder locks no canvas.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
	return holder;
    }

    public static class Holder extends FakeSurfaceHolder {
	private Bitmap back;
	private Bitmap front;
	/** The canvas of the last frame posted: in legacy graphics it records what was drawn. */
	public volatile Canvas posted;
	/** While set, the surface is invalid and lockCanvas gives no canvas. */
	public volatile boolean invalid;

	public void setSize(int width, int height) {
	    back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
	    try {
		Thread.sleep(15);
	    } catch (InterruptedException e) {
		Thread.currentThread().interrupt();
	    }
	    return back == null || invalid ? null : new Canvas(back);
	}

	@Override
	public synchronized void unlockCanvasAndPost(Canvas canvas) {
	    Bitmap shown = front;
	    front = back;
	    back = shown;
	    posted = canvas;
	}

	/** The last frame posted. */
	public synchronized Bitmap frame() {
	    return front.copy(Bitmap.Config.ARGB_8888, false);
	}
    }
}
