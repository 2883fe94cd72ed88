/*
 * Shows one sign's name and today's text, and shares that text as an image. The "sign" extra is
 * the key into Config.predictions. Lowercased, it is also the name of the string resource used as
 * the title. A share tap shares at once when PermissionActivity.checkPermission passes, and
 * otherwise asks for permission. onRequestPermissionsResult then shares only when the request code
 * matches this helper's and the check now passes, so a refusal shares nothing.
 */
package com.ixnorex.lovehoroscope;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the prediction of the sign in the "sign" extra (the English key) and shares it as an
 * image.
 */
public class ActivityPrediction extends Activity {
    /**
     * Kept from onCreate so that share() can send the same text later.
     */
    private String text;
    private PermissionActivity permission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prediction);

        String sign = getIntent().getStringExtra("sign");
        text = Config.predictions.get(sign);
        ((TextView) findViewById(R.id.sign_name)).setText(getResources()
                .getIdentifier(sign.toLowerCase(), "string", getPackageName()));
        ((TextView) findViewById(R.id.prediction_text)).setText(text);

        permission = new PermissionActivity(this);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionActivity.checkPermission()) {
                    share();
                } else {
                    permission.requestPermission();
                }
            }
        });
    }

    private void share() {
        new ShareImage(this, text, null).shareImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permission.PERMISSION_REQ && PermissionActivity.checkPermission()) {
            share();
        }
    }
}
