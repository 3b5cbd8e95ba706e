/*
 * Launches whichever activity the manifest marks as launcher, on a device given one light sensor
 * beforehand. Each comma-separated entry of the lux system property is parsed as a float and sent
 * to every sensor listener, then the main looper runs one second of its clock, so that reading's
 * animations play out before the next. Finally the window's decor view is drawn into a bitmap of
 * its own size and saved as a PNG whose absolute path is printed.
 */
package com.solretor.MIS;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * The phone's part, for a person to try the app: starts the manifest's launcher activity, gives the
 * phone a light sensor, delivers the lux readings of -Dlux (for example 50,3000) a second apart and
 * writes the screen to target/solarscreen.png. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solretor.MIS", qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensors).addSensor(light);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is found by name from the launch intent; asSubclass throws ClassCastException
		// if it is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		// With -Dlux unset the property is "", whose split gives one blank entry: no reading is
		// sent, but one second still passes.
		for (String lux : System.getProperty("lux", "").split(",")) {
			// Blank entries such as those from ",," are skipped; trim allows "50, 3000", and any
			// other non-number makes parseFloat throw NumberFormatException.
			if (!lux.isBlank()) {
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
						.setSensor(light).setValues(new float[] {Float.parseFloat(lux.trim())})
						.setTimestamp(System.nanoTime()).build());
			}
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		}
		View decor = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		// Relative to the working directory; FileOutputStream throws FileNotFoundException if
		// target does not exist.
		File png = new File("target/solarscreen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("SolarScreen's picture: " + png.getAbsolutePath());
	}
}
