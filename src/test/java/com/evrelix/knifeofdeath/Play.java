package com.evrelix.knifeofdeath;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game in Robolectric, its host: taps the points given in -Dtaps ("x,y" in pixels,
 * "+N" waits N ms), prints the mode after each token, writes the last frame to target/screen.png.
 * The default test run leaves it out: mvn test -Dtest=Play -Dtaps="..."
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() throws Exception {
	ShadowLog.stream = System.out;
	Host host = new Host(null);
	for (String token : System.getProperty("taps", "").trim().split("\\s+")) {
	    if (token.startsWith("+")) {
		Host.sleep(Long.parseLong(token.substring(1)));
		host.idle();
	    } else if (!token.isEmpty()) {
		String[] xy = token.split(",");
		host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		Host.sleep(100);
	    }
	    System.out.println("PLAY " + token + " MODE " + host.view.mMode);
	}
	try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
	    host.holder.frame().compress(Bitmap.CompressFormat.PNG, 100, out);
	}
	host.close();
    }
}
