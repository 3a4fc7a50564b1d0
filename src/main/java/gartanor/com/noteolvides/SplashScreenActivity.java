/*
 * Startup screen that sets up shared objects and the image loader, then decides how MainActivity
 * should open and launches it. Online, it downloads pills and then a banner in sequence, and
 * starts MainActivity only once the banner arrives. Offline, it seeds pills locally when none are
 * stored and starts at once. The extras goToSettings and showTutorial tell MainActivity whether to
 * open settings or the tutorial.
 */
package gartanor.com.noteolvides;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import gartanor.com.noteolvides.asyncs.GetBanner;
import gartanor.com.noteolvides.asyncs.GetPills;
import gartanor.com.noteolvides.asyncs.GetSurprises;
import gartanor.com.noteolvides.classes.Banner;
import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.listeners.AsyncFinish;
import gartanor.com.noteolvides.listeners.IGetBanner;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, or Android throws an
        // exception.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_splash_screen);

        // Later code reaches this activity as the shared Util context.
        Util.getInstance().context = SplashScreenActivity.this;

        // The returned instance is discarded; the call is made only for its side effects.
        DataController.getInstance();

        // Images are cached in memory and on disk and decoded as RGB_565, 2 bytes per pixel
        // instead of 4 for ARGB_8888. init must run before the loader is used anywhere.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(SplashScreenActivity.this)
                .defaultDisplayImageOptions(options)
                .threadPoolSize(5)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs each time the screen comes to the foreground, so this routing and the
        // downloads repeat each time.
        final Settings settings = DataController.getInstance().getSettings();
        final Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
        i.putExtra("goToSettings", false);
        i.putExtra("showTutorial", false);

        // The flags are computed from the locally stored pills and settings before GetPills has
        // finished.
        if(Util.getInstance().isConnected()) {
            if(DataController.getInstance().getPills().size() == 0) {
                i.putExtra("goToSettings", true);
                i.putExtra("showTutorial", true);
            }

            if(settings.getAnticonceptivo() == 0)
                i.putExtra("goToSettings", true);

            GetPills getPills = new GetPills();
            // The banner is requested only after the pill task ends, whether or not isOK is true.
            // MainActivity starts from the banner callback.
            getPills.setListener(new AsyncFinish() {
                @Override
                public void end(boolean isOK) {
                    GetBanner getBanner = new GetBanner();
                    getBanner.setListener(new IGetBanner() {
                        @Override
                        public void result(Banner banner) {
                            Util.getInstance().banner = banner;
                            startActivity(i);
                        }
                    });
                    getBanner.execute();
                }
            });
            getPills.execute();

            // GetSurprises runs on its own, and nothing waits for it.
            GetSurprises getSurprises = new GetSurprises();
            getSurprises.execute();
        } else {
            // Offline with no stored pills, the local pill set is saved and reloaded into Util
            // before MainActivity opens on settings with the tutorial.
            if(DataController.getInstance().getPills().size() == 0) {
                Util.getInstance().saveLocalPills();
                Util.getInstance().pills = DataController.getInstance().getPills();

                i.putExtra("goToSettings", true);
                i.putExtra("showTutorial", true);
                startActivity(i);
            } else {
                if(settings.getAnticonceptivo() == 0)
                    i.putExtra("goToSettings", true);
                startActivity(i);
            }
        }

        Util.getInstance().splashScreenActivity = this;
    }
}
