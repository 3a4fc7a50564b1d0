/*
 * Runs a five-page onboarding pager whose pages bounce into place the first time each is seen.
 * onCreate inflates the pages and adds them in the same order to listSliders and to the pager
 * adapter, so a pager position indexes the matching view in listSliders. It also shrinks page 0 up
 * front. onResume bounces page 0 after a short delay, and the page-change listener bounces any
 * other page once, recording shown pages in positionAnimations. The last page's button closes the
 * screen.
 */
package gartanor.com.noteolvides;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import gartanor.com.noteolvides.classes.PagerAdapter;
import gartanor.com.noteolvides.listeners.IAnimation;
import gartanor.com.noteolvides.util.Util;

public class TutorialActivity extends AppCompatActivity {

    ViewPager viewPager;
    /**
     * Page views in pager order; the animation code looks a view up here by its pager position.
     */
    ArrayList<View> listSliders = new ArrayList<>();
    /**
     * Pager positions that have already had their entry animation. A position is added before its
     * animation starts, so onPageSelected animates each page only once while this activity lives.
     */
    ArrayList<Integer> positionAnimations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action-bar feature is requested before setContentView because Android accepts window
        // feature requests only before content is added; the bar is then hidden.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_tutorial);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        PagerAdapter myCustomPagerAdapter = new PagerAdapter();
        FrameLayout rootLayout = (FrameLayout) findViewById(R.id.frameLayout);
        LayoutInflater inflater = (LayoutInflater)Util.getInstance().context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false: the frame only supplies layout parameters, and the views are
        // handed to the pager adapter below instead.
        View view1 = inflater.inflate(R.layout.tutorial1, rootLayout, false);
        View view2 = inflater.inflate(R.layout.tutorial2, rootLayout, false);
        View view3 = inflater.inflate(R.layout.tutorial3, rootLayout, false);
        View view4 = inflater.inflate(R.layout.tutorial4, rootLayout, false);
        View view5 = inflater.inflate(R.layout.tutorial5, rootLayout, false);

        ImageView imgTutorial1 = (ImageView)view1.findViewById(R.id.imgTutorial);
        imgTutorial1.setImageResource(R.mipmap.tutorial_alarma);
        ImageView imgTutorial2 = (ImageView)view2.findViewById(R.id.imgTutorial);
        imgTutorial2.setImageResource(R.mipmap.tutorial_pastilas);
        ImageView imgTutorial3 = (ImageView)view3.findViewById(R.id.imgTutorial);
        imgTutorial3.setImageResource(R.mipmap.tutorial_reloj);
        ImageView imgTutorial4 = (ImageView)view4.findViewById(R.id.imgTutorial);
        imgTutorial4.setImageResource(R.mipmap.tutorial_mailtuto);
        ImageView imgTutorial5 = (ImageView)view5.findViewById(R.id.imgTutorial);
        imgTutorial5.setImageResource(R.mipmap.tutorial_ajustes);

        listSliders.add(view1);
        listSliders.add(view2);
        listSliders.add(view3);
        listSliders.add(view4);
        listSliders.add(view5);
        myCustomPagerAdapter.addView(view1);
        myCustomPagerAdapter.addView(view2);
        myCustomPagerAdapter.addView(view3);
        myCustomPagerAdapter.addView(view4);
        myCustomPagerAdapter.addView(view5);
        // Page 0 is set to 0.7 with duration 0 and marked as animated at once, so the delayed grow
        // in onResume can bounce it and onPageSelected will not repeat it.
        Util.getInstance().scaleView(listSliders.get(0), .7f, .7f, 0, new IAnimation() {
            @Override
            public void finish() {
            }
        });
        positionAnimations.add(0);
        TextView txtMain = (TextView)view1.findViewById(R.id.txtMain);

        // Html.fromHtml turns the <b> tags into bold spans in the page text.
        txtMain.setText(Html.fromHtml("<b> No Te Olvides</b> te ayudará a recordar cuándo es momento de tomar la pastilla anticonceptiva, te permitirá generar recordatorios para comprar un nuevo paquete, escribir notas y agendar eventos."));
        TextView txtMain3 = (TextView)view3.findViewById(R.id.txtText);
        txtMain3.setText(Html.fromHtml("Podés enviarnos tus consultas por WhatsApp o por mail en la sección <b>Consultas</b>. Además, participar de diferentes sorteos en la sección <b>Sorpresas</b>."));

        viewPager.setAdapter(myCustomPagerAdapter);

        Button btnStart = (Button)view5.findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // When the "from" extra is "settings", the closing button reads "Entendido" instead of its
        // layout text.
        if(getIntent().getExtras().getString("from").equals("settings")){
            btnStart.setText("Entendido");
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
        // Passing true keeps the dot tabs in step with the adapter if its pages change.
        tabLayout.setupWithViewPager(viewPager, true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // indexOf returns -1 only for a position not animated yet. Example: selecting page
                // 2, then page 3, then page 2 again runs the bounce for 2 and for 3, but not a
                // second time for 2.
                if(positionAnimations.indexOf(position) == -1){
                    positionAnimations.add(position);
                    // Three steps, each begun from the previous step's finish callback so they run
                    // in sequence: 0.7 with duration 0, then 1.1 over 300, then 1 over 200.
                    Util.getInstance().scaleView(listSliders.get(position), .7f, .7f, 0, new IAnimation() {
                        @Override
                        public void finish() {
                            Util.getInstance().scaleView(listSliders.get(position), 1.1f, 1.1f, 300, new IAnimation() {
                                @Override
                                public void finish() {
                                    Util.getInstance().scaleView(listSliders.get(position), 1f, 1f, 200, new IAnimation() {
                                        @Override
                                        public void finish() {
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Handler is created on the main thread, so the runnable runs there after about 100
        // ms. This runs on every resume, so page 0 bounces each time the screen comes back to the
        // front.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Util.getInstance().scaleView(listSliders.get(0), 1.1f, 1.1f, 300, new IAnimation() {
                    @Override
                    public void finish() {
                        Util.getInstance().scaleView(listSliders.get(0), 1f, 1f, 200, new IAnimation() {
                            @Override
                            public void finish() {
                            }
                        });
                    }
                });
            }
        }, 100);
    }

}
