/*
 * Robolectric tests of the prediction screen and of the image text, drawn with native graphics so
 * that pixels can be read. They cover the title and text reached through a saved-sign launch, and
 * sharing with permissions granted, where a file is written and a content URI is offered. They
 * also cover sharing without permissions (request, refusal, later grant) and the line wrapping and
 * bounds of HandleMemeWriteBounds.
 */
package com.ixnorex.lovehoroscope;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.ixnorex.lovehoroscope.ActivityMainTest.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import predictions.PredictionServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityPredictionTest {
    /**
     * The order matters, because the requested permissions are compared with this array by
     * assertArrayEquals.
     */
    static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetStorageOfEarlierTests() {
        // FileProvider caches its roots per process, but each test has its own external storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
    }

    /**
     * Builds the screen for a sign after putting a fixed text under that key, without using the
     * server.
     */
    ActivityPrediction prediction(String sign) {
        Config.predictions.put(sign, "Venus smiles on you today. Say what you feel.");
        Intent intent = new Intent(app, ActivityPrediction.class).putExtra("sign", sign);
        return Robolectric.buildActivity(ActivityPrediction.class, intent).setup().get();
    }

    @Test
    public void showsTheSavedSignsNameAndTheServersText() throws Exception {
        Launch.serve();
        app.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstRun", false).putString("userSign", "Scorpio").commit();
        // Cleared so that this launch routes the saved Scorpio to its prediction; the intent it
        // starts is then used to build the screen.
        Config.userSignShown = false;
        Launch.launch();
        ActivityPrediction screen = Robolectric.buildActivity(ActivityPrediction.class, next()).setup().get();

        // The title comes from the string resource named "scorpio", and the text is the server's
        // English prediction for index 7.
        assertEquals("Scorpio", ((TextView) screen.findViewById(R.id.sign_name)).getText().toString());
        assertEquals(PredictionServer.prediction("en", LocalDate.now(), 7),
                ((TextView) screen.findViewById(R.id.prediction_text)).getText().toString());
    }

    @Test
    public void shareWithPermissionsWritesImageAndOffersIt() throws Exception {
        // Even under a German locale, the shared image must have the English background at its
        // bottom edge.
        Locale.setDefault(Locale.GERMAN);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        prediction("Leo").findViewById(R.id.share).performClick();

        File image = new File(Environment.getExternalStorageDirectory(), "com.ixnorex.lovehoroscope/image_share.jpg");
        Bitmap shared = BitmapFactory.decodeStream(new FileInputStream(image));
        Bitmap english = BitmapFactory.decodeStream(app.getAssets().open("bg_frase_en.png"));
        // Samples the bottom centre, 3 pixels up, and compares it with the background's top-left
        // pixel within 8 per red and blue channel, since JPEG compression shifts colours slightly.
        int bottom = shared.getPixel(shared.getWidth() / 2, shared.getHeight() - 3);
        int expected = english.getPixel(0, 0);
        assertTrue(Math.abs(Color.blue(bottom) - Color.blue(expected)) < 8
                && Math.abs(Color.red(bottom) - Color.red(expected)) < 8);

        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.ixnorex.lovehoroscope.provider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareWithoutPermissionsAsksAndSharesOnlyOnceGranted() {
        ActivityPrediction screen = prediction("Aries");
        screen.findViewById(R.id.share).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // 111 is the request code the activity compares with permission.PERMISSION_REQ when the
        // answer arrives.
        assertEquals(111, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        next(); // the system's permission dialog

        int denied = PackageManager.PERMISSION_DENIED;
        // The activity ignores grantResults and re-checks the real grant state, so nothing starts
        // here; after the grant below, the same call shares.
        screen.onRequestPermissionsResult(111, STORAGE, new int[]{denied, denied});
        assertNull(next());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        int granted = PackageManager.PERMISSION_GRANTED;
        screen.onRequestPermissionsResult(111, STORAGE, new int[]{granted, granted});
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
    }

    @Test
    public void longPhraseIsWrappedInsideTheImageAndNoBackgroundGivesNull() {
        Typeface font = Typeface.createFromAsset(app.getAssets(), "MTCORSVA.TTF");
        // A plain blue 400x300 canvas, so any non-blue pixel is ink.
        Bitmap background = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.BLUE);
        // An empty bottom text yields no lines: trimming and splitting "" gives one empty word,
        // the pending line stays empty, and nothing is added.
        Bitmap image = new HandleMemeWriteBounds(background, font)
                .generateImage("Venus smiles on you today and an old flame may call", "");

        int bands = 0;
        boolean inked = false;
        for (int y = 0; y < image.getHeight(); y++) {
            boolean row = false;
            for (int x = 0; x < image.getWidth(); x++) {
                row |= image.getPixel(x, y) != Color.BLUE;
            }
            // A band is counted at each inked row that follows a clean row, so bands tracks the
            // drawn lines; three or more means the phrase wrapped.
            if (row && !inked) {
                bands++;
            }
            inked = row;
            // Both outer columns staying blue shows that no line reached the image's side edges.
            assertEquals(Color.BLUE, image.getPixel(0, y));
            assertEquals(Color.BLUE, image.getPixel(image.getWidth() - 1, y));
        }
        assertTrue(bands >= 3);
        // Without a background, generateImage returns null before any drawing.
        assertNull(new HandleMemeWriteBounds(null, font).generateImage("text", ""));
    }
}
