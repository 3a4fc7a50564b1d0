/*
 * Checks where each contact-tab button sends the user. The contactTab helper opens MainActivity on
 * that tab, click presses a button and returns the intent it started, and assertWebView actually
 * starts that intent to see which page is loaded. The second test installs a fake Facebook package
 * at two versions to check both link forms, then checks that the Instagram intent is aimed at its
 * app.
 */
package gartanor.com.noteolvides;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.support.design.widget.BottomNavigationView;

import org.junit.Test;

import gartanor.com.noteolvides.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Consultas tab's channels. */
public class ContactTest extends AppTestCase {

    private MainActivity contactTab() {
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.menu_contact);
        // Runs the posted work so the tab's views exist before the tests look up its buttons.
        idle();
        return main;
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call sees only
     * the intent from its own click.
     */
    private static Intent click(MainActivity main, int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The intent opens WebViewActivity, which loads the page. */
    private void assertWebView(String url, Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = start(WebViewActivity.class, intent);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void contactChannels() {
        MainActivity main = contactTab();

        Intent whatsapp = click(main, R.id.btnWhatsapp);
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertEquals("api.whatsapp.com", whatsapp.getData().getHost());
        // The phone query parameter must carry the contact number.
        assertTrue(whatsapp.getData().getQueryParameter("phone").contains("10000000000"));
        Intent mail = click(main, R.id.btnMail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + Util.CONTACT_MAIL, mail.getDataString());
        assertWebView(Util.CONTACT_WEB, click(main, R.id.btnWeb));

        // No app here takes the Facebook or Instagram links: their pages open in the app.
        shadowOf(app).checkActivities(true);
        assertWebView(Util.CONTACT_FB, click(main, R.id.btnFacebook));
        assertWebView(Util.CONTACT_IN, click(main, R.id.btnInstagram));
    }

    @Test
    public void contactAppsInstalled() {
        MainActivity main = contactTab();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        Intent intent = click(main, R.id.btnFacebook);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("fb://facewebmodal/f?href=" + Util.CONTACT_FB, intent.getDataString());

        // One below the version above, so the two installs bracket the cut-off: 3002850 gets the
        // facewebmodal link and 3002849 gets the page-id link.
        facebook.versionCode = 3002849;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals("fb://page/" + Util.CONTACT_FB_ID, click(main, R.id.btnFacebook).getDataString());

        // Robolectric lets any started intent through, as if the Instagram app took it.
        intent = click(main, R.id.btnInstagram);
        // An intent aimed at the Instagram package and the _u link form is what the button sends
        // when that app can take it.
        assertEquals("com.instagram.android", intent.getPackage());
        assertEquals("http://instagram.com/_u/" + Util.CONTACT_IN_USER, intent.getDataString());
    }
}
