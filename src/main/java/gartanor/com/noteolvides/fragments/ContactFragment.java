/*
 * Contact screen whose buttons each open one outside channel: a WhatsApp chat link, an email
 * draft, the web site in the in-app web view, and the Facebook and Instagram pages. Facebook and
 * Instagram try the native app first and fall back to the in-app web view with the page URL; mail
 * and WhatsApp failures are swallowed, so the tap just does nothing. All targets come from the
 * CONTACT_ constants in Util.
 */
package gartanor.com.noteolvides.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gartanor.com.noteolvides.R;
import gartanor.com.noteolvides.WebViewActivity;
import gartanor.com.noteolvides.util.Util;

public class ContactFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        view.findViewById(R.id.btnWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The number goes in digits alone, without separators or "+". Any failure,
                    // including having no app that can open the link, is silently swallowed.
                    String url = "https://api.whatsapp.com/send?phone=" + PhoneNumberUtils.stripSeparators(Util.CONTACT_NRO).replace("+", "") + "&text=";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    ContactFragment.this.startActivity(i);
                } catch (Exception e){
                }
            }});

        view.findViewById(R.id.btnMail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SENDTO with a mailto: URI offers only mail apps; with none installed the
                // exception below is caught and nothing happens.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

                emailIntent.setData(Uri.parse("mailto:" + Util.CONTACT_MAIL));

                try {
                    ContactFragment.this.startActivity(emailIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                }
            }});

        view.findViewById(R.id.btnWeb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web view screen reads the address to load from the "url" extra.
                Intent i = new Intent(Util.getInstance().context, WebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("url", Util.CONTACT_WEB);
                i.putExtras(b);
                ContactFragment.this.startActivity(i);
            }});

        view.findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web fallback intent is built first so the catch block can start it directly.
                Intent i = new Intent(Util.getInstance().context, WebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("url", Util.CONTACT_FB);
                i.putExtras(b);
                try {
                    String facebookUrl = "fb://page/" + Util.CONTACT_FB_ID;
                    // Installed Facebook builds whose version code is at or above this threshold
                    // get the facewebmodal link to the page URL; older ones keep the page-id link.
                    // When the app is missing, getPackageInfo throws and the catch opens the web
                    // fallback instead.
                    if (Util.getInstance().context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850)
                        facebookUrl = "fb://facewebmodal/f?href=" + Util.CONTACT_FB;
                    Util.getInstance().context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    ContactFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
                } catch (Exception e) {
                    ContactFragment.this.startActivity(i);
                }
            }});

        view.findViewById(R.id.btnInstagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Util.getInstance().context, WebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("url", Util.CONTACT_IN);
                i.putExtras(b);
                Uri uri = Uri.parse("http://instagram.com/_u/" + Util.CONTACT_IN_USER);
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

                // Restricting the intent to the Instagram package means it cannot open in a
                // browser; if that app is absent, startActivity throws ActivityNotFoundException
                // and the page opens in the web view.
                instagramIntent.setPackage("com.instagram.android");

                try {
                    ContactFragment.this.startActivity(instagramIntent);
                } catch (ActivityNotFoundException e) {
                    ContactFragment.this.startActivity(i);
                }
            }});

        return view;
    }
}
