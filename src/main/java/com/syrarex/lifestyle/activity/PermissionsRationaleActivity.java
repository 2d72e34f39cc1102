/*
 * Opens a web page in a browser Custom Tab with a purple toolbar and the page title shown, then
 * closes itself at once, so it serves only as a launcher. It binds to the browser's Custom Tabs
 * service; the connection callback stores the client, warms it up and opens a session. If no
 * activity can show the tab, it falls back to a plain ACTION_VIEW intent for the same page.
 */
package com.syrarex.lifestyle.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import com.syrarex.lifestyle.R;

public class PermissionsRationaleActivity extends AppCompatActivity {

    private CustomTabsClient customTabsClient;
    private CustomTabsSession customTabsSession;
    private CustomTabsServiceConnection serviceConnection;
    private CustomTabsIntent customTabsIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_rationale);

        final String browserPackage = "com.android.chrome";

        final Uri uri = Uri.parse("https://app.example/privacy");

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // The callbacks arrive asynchronously after binding, so the client and session fields are
        // set only once the connection completes.
        serviceConnection = new CustomTabsServiceConnection() {

            @Override
            public void onCustomTabsServiceConnected(@NonNull ComponentName componentName, @NonNull CustomTabsClient customTabsClient) {

                PermissionsRationaleActivity.this.customTabsClient = customTabsClient;
                customTabsClient.warmup(0L);
                customTabsSession = customTabsClient.newSession(null);

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

                customTabsClient = null;

            }

        };

        CustomTabsClient.bindCustomTabsService(this, browserPackage, serviceConnection);

        customTabsIntent = new CustomTabsIntent.Builder(customTabsSession)
                .setToolbarColor(ContextCompat.getColor(this, R.color.purple_500))
                .setShowTitle(true)
                .build();

        // An ActivityNotFoundException from launchUrl means nothing can show the Custom Tab, so
        // the plain VIEW intent built above is tried instead.
        try {

            customTabsIntent.launchUrl(this, Uri.parse("https://app.example/privacy"));

        } catch (ActivityNotFoundException e) {

            startActivity(intent);

        }

        // The activity has no further role once the page is launched, so it finishes, and back
        // from the page returns to the screen before it.
        finish();

    }

}
