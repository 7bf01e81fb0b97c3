/*
 * Robolectric tests drive the activity through its three buttons and check what each one shows or
 * starts. A photo pick goes: click Button01, optionally check the queued pick intent, then
 * Start.answerPick registers the file in the stub media store and returns its URI as the result.
 * The result is read back by shown() as the bitmap in ImageView01. Test photos come from photo()
 * as two-colour PNG files split at a known column, so the expected pixels can be placed by
 * arithmetic.
 */
package dalretro.PhotoToPictureTrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.guohead.sdk.GuoheAdLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoToPictureTrialTest {

	/**
	 * JUnit builds a new test instance for each test method, so every test starts from a freshly
	 * created, started and resumed activity.
	 */
	private final PhotoToPictureTrial activity = Robolectric.setupActivity(PhotoToPictureTrial.class);

	@Test
	public void startShowsTheButtonsAndTheAd() {
		assertEquals("Select a photo", ((Button) activity.findViewById(R.id.Button01)).getText().toString());
		assertEquals("About", ((Button) activity.findViewById(R.id.Button02)).getText().toString());
		assertEquals("Full version", ((Button) activity.findViewById(R.id.Button03)).getText().toString());
		// The ad container's first child must be the banner view, here the stub that only shows
		// the word Ad.
		assertTrue(((LinearLayout) activity.findViewById(R.id.adLayout)).getChildAt(0) instanceof GuoheAdLayout);
	}

	@Test
	public void selectedPhotoIsShownAsAPicture() throws Exception {
		activity.findViewById(R.id.Button01).performClick();
		// Peek leaves the intent queued, because answerPick takes it with getNextStartedActivity
		// to answer it.
		Intent pick = shadowOf(activity).peekNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.INTERNAL_CONTENT_URI, pick.getData());
		// A 300×400 photo split at column 150 is red on the left and blue on the right; scaled by
		// 1.6 to the asserted 480×640, the split lands at column 240.
		Start.answerPick(activity, photo(300, 400, 150, Color.RED, Color.BLUE));
		Bitmap picture = shown();
		assertEquals(480, picture.getWidth());
		assertEquals(640, picture.getHeight());
		// The photo's blue right half stands on the left.
		int left = picture.getPixel(100, 320), right = picture.getPixel(380, 320);
		// Bounds rather than exact colours are checked, so only which channel dominates each side
		// is tested.
		assertTrue(Color.blue(left) > 200 && Color.red(left) < 150);
		assertTrue(Color.red(right) > 200 && Color.blue(right) < 150);

		activity.findViewById(R.id.Button01).performClick();
		// A landscape 400×300 photo still yields a 480×640 picture, so the output size does not
		// follow the photo's orientation.
		Start.answerPick(activity, photo(400, 300, 200, Color.RED, Color.BLUE));
		assertEquals(480, shown().getWidth());
		assertEquals(640, shown().getHeight());
	}

	@Test
	public void cancelledPickKeepsThePicture() throws Exception {
		activity.findViewById(R.id.Button01).performClick();
		Start.answerPick(activity, photo(480, 640, 240, Color.GREEN, Color.YELLOW));
		Bitmap before = shown();
		activity.findViewById(R.id.Button01).performClick();
		// The cancel result carries no data; assertSame requires the very same bitmap object, not
		// merely equal pixels.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertSame(before, shown());
	}

	@Test
	public void verticalEdgeGivesALineTwoPixelsWide() throws Exception {
		activity.findViewById(R.id.Button01).performClick();
		// At 480×640 the photo needs no scaling, so the step from grey 100 to grey 150 sits
		// exactly between columns 239 and 240.
		Start.answerPick(activity, photo(480, 640, 240, Color.rgb(100, 100, 100), Color.rgb(150, 150, 150)));
		Bitmap picture = shown();
		for (int x = 0; x < 480; x++) {
			int red = Color.red(picture.getPixel(x, 320));
			// Only the two columns at the step may be dark; every other column along row 320 must
			// stay near white.
			if (x == 239 || x == 240)
				assertTrue("column " + x, red < 200);
			else
				assertTrue("column " + x, red > 250);
		}
		// Both edge columns must get the identical colour, so the line is symmetric about the
		// step.
		assertEquals(picture.getPixel(239, 320), picture.getPixel(240, 320));
	}

	@Test
	public void aboutShowsTheAboutBox() {
		activity.findViewById(R.id.Button02).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.about), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.in_about), shadowOf(dialog).getMessage().toString());
		// The dismissal is posted to the main looper, so it must be idled before isShowing is
		// checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void fullVersionOpensTheStorePage() {
		activity.findViewById(R.id.Button03).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The exact URI string is compared, including the package name it names.
		assertEquals(Uri.parse("http://market.android.com/details?id=dalretro.PhotoToPictures"), view.getData());
	}

	private Bitmap shown() {
		// The cast assumes the image view holds a BitmapDrawable; any other drawable makes this
		// throw ClassCastException.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ImageView01)).getDrawable()).getBitmap();
	}

	/** A photo file: colour a left of column split, colour b from there on. */
	private static File photo(int width, int height, int split, int a, int b) throws Exception {
		// The whole bitmap is filled with colour a first, then columns from split to width minus
		// one are overwritten with b; a split at or past width leaves it all a.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(a);
		for (int x = split; x < width; x++)
			for (int y = 0; y < height; y++)
				bitmap.setPixel(x, y, b);
		// Temporary files are left in place after the test.
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the colours read back by the app are exactly a and b.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
