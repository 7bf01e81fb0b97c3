/*
 * A runnable test that hosts the activity, optionally plays a photo pick, draws the whole window
 * into target/screen.png and prints the three button labels. answerPick is shared with
 * PhotoToPictureTrialTest. It must follow a click on Button01, because it answers the pick intent
 * that the click queued.
 */
package dalretro.PhotoToPictureTrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric hosts the activity as Android would. Run it with
 * mvn -q test -Dtest=Start [-Dphoto=FILE]; with a photo, it taps Button01 and plays the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		PhotoToPictureTrial activity = Robolectric.setupActivity(PhotoToPictureTrial.class);
		// With no -Dphoto property, no pick is played and the placeholder is drawn.
		String photo = System.getProperty("photo");
		if (photo != null) {
			activity.findViewById(R.id.Button01).performClick();
			answerPick(activity, new File(photo));
		}
		// Work posted to the main thread runs here, so the drawing below shows the finished
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The relative path resolves against the working directory, and the target folder must
		// already exist for the stream to open.
		File out = new File("target/screen.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		for (int id : new int[] { R.id.Button01, R.id.Button02, R.id.Button03 })
			System.out.println("[" + ((Button) activity.findViewById(id)).getText() + "]");
		System.out.println((photo == null ? "placeholder" : "picture of " + photo) + " shown; screen in "
				+ out.getAbsolutePath());
	}

	/** The gallery's part: the media store keeps the photo, and its URI is the pick's result. */
	static void answerPick(PhotoToPictureTrial activity, File photo) {
		// The stub provider is registered under authority media, so the activity's queries on the
		// returned URI reach it.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
		// The stub answers with a URI ending in a 1-based id, counting inserts.
		Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
		// getNextStartedActivity removes the queued pick intent, so each answer needs its own
		// click on Button01.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(uri));
	}
}
