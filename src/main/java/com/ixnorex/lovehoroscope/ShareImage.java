/*
 * Draws a phrase onto a background image chosen by language and shares the result as a JPEG.
 * shareImage loads the background asset and hands it with the cursive font to
 * HandleMemeWriteBounds to get the bitmap. It then writes a fixed file under external storage and
 * passes a FileProvider URI to a send chooser limited to one target package. The constructor loads
 * the font and sets PaintStyle.textColor, which the fill paints read.
 */
package com.ixnorex.lovehoroscope;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ShareImage {
    private Context _context;
    private String _phrase, _packageName;
    private Bitmap _bg_phrase, _share_image;
    public static HandleMemeWriteBounds handleMemeWriteBounds;
    public static Typeface font_style;

    public ShareImage(Context context, String phrase, String packageName) {
        _context = context;
        _phrase = phrase;
        _packageName = packageName;
        font_style = Typeface.createFromAsset(context.getAssets(), "MTCORSVA.TTF");
        PaintStyle.textColor = context.getResources().getColor(R.color.gold);
    }

    public void shareImage() {
        String locale = Locale.getDefault().getLanguage();
        // Only five languages have background assets; any other, for example "de", falls back to
        // "en", giving "bg_frase_en.png".
        if (!locale.equals("es") && !locale.equals("en")
                && !locale.equals("pt") && !locale.equals("fr")
                && !locale.equals("it")) {
            locale = "en";
        }
        try {
            InputStream stream = _context.getAssets().open("bg_frase_" + locale + ".png");
            _bg_phrase = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        handleMemeWriteBounds = new HandleMemeWriteBounds(_bg_phrase, font_style);
        _share_image = handleMemeWriteBounds.generateImage(_phrase, "");

        try {
            // The file is written and shared only when a bitmap was produced; otherwise the method
            // ends quietly.
            if (_share_image != null) {
                File dir = new File(Environment.getExternalStorageDirectory() + "/com.ixnorex.lovehoroscope");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // The name is fixed, so each share overwrites the previous image.
                File imagePath = new File(dir, "image_share.jpg");
                FileOutputStream fos = new FileOutputStream(imagePath);
                _share_image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // The authority string must match a FileProvider declared with that authority, or
                // getUriForFile throws and the catch below only prints it.
                share(FileProvider.getUriForFile(_context, "com.ixnorex.lovehoroscope.provider", imagePath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void share(Uri uri) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        System.out.println("RODEBUG URI " + uri.getPath());
        // setPackage limits the intent to the app with this package name, and the read-grant flag
        // lets that app open the content URI.
        sendIntent.setPackage(_packageName);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        _context.startActivity(Intent.createChooser(sendIntent, _context.getString(R.string.share)));
    }
}
