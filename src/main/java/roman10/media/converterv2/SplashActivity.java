package roman10.media.converterv2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import roman10.analytics.crashlytics.FabricLogger;
import roman10.media.converterv2.main.ActivityMain;
import roman10.utils.Globals;

/**
 * Empty View for app startup.
 */
 public final class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Globals.getInstance(SplashActivity.this);
        FabricLogger.fabricLogger(SplashActivity.this);
        Intent i = new Intent(SplashActivity.this, ActivityMain.class);
        startActivity(i);
        finish();
    }
}
