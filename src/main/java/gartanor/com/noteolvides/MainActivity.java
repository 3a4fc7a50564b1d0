package gartanor.com.noteolvides;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import gartanor.com.noteolvides.asyncs.GetPills;
import gartanor.com.noteolvides.asyncs.GetSurprises;
import gartanor.com.noteolvides.classes.BottomNavigationViewHelper;
import gartanor.com.noteolvides.classes.CustomAlarm;
import gartanor.com.noteolvides.classes.Pill;
import gartanor.com.noteolvides.classes.PillRegister;
import gartanor.com.noteolvides.classes.ServiceAlarm;
import gartanor.com.noteolvides.classes.Settings;
import gartanor.com.noteolvides.fragments.CalendarFragment;
import gartanor.com.noteolvides.fragments.ContactFragment;
import gartanor.com.noteolvides.fragments.EventsFragment;
import gartanor.com.noteolvides.fragments.InfoFragment;
import gartanor.com.noteolvides.fragments.NotesFragment;
import gartanor.com.noteolvides.fragments.PopupAlarmBuyPill;
import gartanor.com.noteolvides.fragments.PopupAlarmPill;
import gartanor.com.noteolvides.fragments.PopupDescansoDivinaContinuo;
import gartanor.com.noteolvides.fragments.SurprisesFragment;
import gartanor.com.noteolvides.listeners.ButtonsPopup;
import gartanor.com.noteolvides.listeners.OpenContextMenuActivity;
import gartanor.com.noteolvides.util.DataController;
import gartanor.com.noteolvides.util.Util;

/**
 * Hosts the calendar in its own frame (frameLayoutCalendar) that is never removed; the other tabs
 * are added to and removed from frameLayout on top of it. fragmentActual always points at
 * whichever fragment is currently shown, and the tab switching depends on that.
 */
public class MainActivity extends AppCompatActivity {

    FrameLayout frameLayoutCalendar;
    FrameLayout frameLayout;

    Fragment fragmentActual;
    CalendarFragment fragmentCalendar;
    EventsFragment fragmentEvents;
    NotesFragment fragmentNotes;
    SurprisesFragment fragmentSurprises;
    ContactFragment fragmentContact;
    InfoFragment fragmentInfo;
    ActionBar mActionBar;

    AlertDialog popup;
    View actionBarCustomView;
    View actionBarCustomViewSimple;
    LayoutInflater mInflater;
    PopupAlarmBuyPill popupAlarmBuyPill;
    PopupAlarmPill popupAlarmPill;
    PopupDescansoDivinaContinuo popupDescansoDivinaContinuo;

    //Para almacenar la fecha seleccionada para mostrar el context menu
    Date dateSelectedLongTap = null;

    /**
     * Each tab follows the same rule: if the calendar is current, only its banner is hidden,
     * because the calendar fragment stays attached in its own frame. Any other current fragment is
     * removed before the new one is added, so frameLayout holds at most one fragment at a time.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Cleared first so every tab except the calendar leaves the flag false; the calendar
            // case sets it back to true.
            Util.showCalendar = false;

            switch (item.getItemId()) {
                case R.id.menu_calendar:
                    Util.showCalendar = true;
                    // Returning to the calendar re-evaluates the reminder popups, as onResume does
                    // only once a contraceptive is chosen, and with a connection it reloads pills
                    // and surprises in the background.
                    if(Util.getInstance().settings.getAnticonceptivo() != 0){
                        checkShowPopups();
                    }

                    if(Util.getInstance().isConnected()){
                        new GetPills().execute();
                        new GetSurprises().execute();
                    }

                    // When the calendar is already current, nothing is removed or re-added;
                    // removing fragmentCalendar here would detach it from frameLayoutCalendar, and
                    // it is never added back.
                    if(!(fragmentActual instanceof CalendarFragment)){

                        //Mostraremos o quitarnos solo si estamos en alguna otra fragment
                        getSupportFragmentManager().beginTransaction().remove(fragmentActual).commit();
                        // The calendar is not re-added because it never left its frame; making it
                        // current again means redrawing it with what the other tabs changed, and
                        // showing the banner and the full action bar.
                        fragmentActual = fragmentCalendar;
                        fragmentCalendar.refresh();

                        if(fragmentCalendar.imgBanner != null){
                            fragmentCalendar.imgBanner.setVisibility(View.VISIBLE);
                        }

                        mActionBar.setCustomView(actionBarCustomView);


                    }

                    return true;
                case R.id.menu_contact:

                    if(!(fragmentActual instanceof ContactFragment)){

                        if(!(fragmentActual instanceof CalendarFragment)){
                            //Mostraremos o quitarnos solo si estamos en alguna otra fragment
                            getSupportFragmentManager().beginTransaction().remove(fragmentActual).commit();
                        }else{
                            //Si estabamos en el fragment Calendar, la imagen se ocultará

                            if(fragmentCalendar.imgBanner != null){
                                fragmentCalendar.imgBanner.setVisibility(View.INVISIBLE);
                            }

                        }

                        // Tab fragments are created lazily and reused, so their state survives
                        // switching away and back. Only the add transaction is repeated.
                        if(fragmentContact == null){
                            fragmentContact = new ContactFragment();
                        }

                        fragmentActual = fragmentContact;

                        // Added without a back stack entry, so Back does not step through tabs.
                        getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragmentActual).disallowAddToBackStack().commit();

                        mActionBar.setCustomView(actionBarCustomViewSimple);
                        // Both simple tabs share one inflated action bar view, so the title has to
                        // be rewritten on every switch.
                        TextView txtTitle = (TextView)actionBarCustomViewSimple.findViewById(R.id.txtTitle);
                        txtTitle.setText("Consultas");
                    }

                    return true;
                case R.id.menu_notes:

                    if(!(fragmentActual instanceof NotesFragment)){

                        if(!(fragmentActual instanceof CalendarFragment)){
                            //Mostraremos o quitarnos solo si estamos en alguna otra fragment
                            getSupportFragmentManager().beginTransaction().remove(fragmentActual).commit();
                        }else{
                            //Si estabamos en el fragment Calendar, la imagen se ocultará

                            if(fragmentCalendar.imgBanner != null){
                                fragmentCalendar.imgBanner.setVisibility(View.INVISIBLE);
                            }

                        }

                        // setContext and setActivity run only on first creation; a reused instance
                        // keeps the references it was given then.
                        if(fragmentNotes == null){
                            fragmentNotes = new NotesFragment();
                            fragmentNotes.setContext(MainActivity.this);
                            fragmentNotes.setActivity(MainActivity.this);
                        }


                        fragmentActual = fragmentNotes;

                        getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragmentActual).disallowAddToBackStack().commit();

                        mActionBar.setCustomView(actionBarCustomViewSimple);
                        TextView txtTitle = (TextView)actionBarCustomViewSimple.findViewById(R.id.txtTitle);
                        txtTitle.setText("Notas");
                    }



                    return true;
                case R.id.menu_events:

                    if(!(fragmentActual instanceof EventsFragment)){

                        if(!(fragmentActual instanceof CalendarFragment)){
                            //Mostraremos o quitarnos solo si estamos en alguna otra fragment
                            getSupportFragmentManager().beginTransaction().remove(fragmentActual).commit();
                        }else{
                            //Si estabamos en el fragment Calendar, la imagen se ocultará

                            if(fragmentCalendar.imgBanner != null){
                                fragmentCalendar.imgBanner.setVisibility(View.INVISIBLE);
                            }

                        }

                        if(fragmentEvents == null){
                            fragmentEvents = new EventsFragment();
                            fragmentEvents.setContext(MainActivity.this);
                            fragmentEvents.setActivity(MainActivity.this);
                        }

                        fragmentActual = fragmentEvents;

                        getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragmentActual).disallowAddToBackStack().commit();

                        mActionBar.setCustomView(actionBarCustomViewSimple);
                        TextView txtTitle = (TextView)actionBarCustomViewSimple.findViewById(R.id.txtTitle);
                        txtTitle.setText("Eventos");
                    }

                    return true;
                case R.id.menu_surprises:

                    if(!(fragmentActual instanceof SurprisesFragment)){

                        if(!(fragmentActual instanceof CalendarFragment)){
                            //Mostraremos o quitarnos solo si estamos en alguna otra fragment
                            getSupportFragmentManager().beginTransaction().remove(fragmentActual).commit();
                        }else{
                            //Si estabamos en el fragment Calendar, la imagen se ocultará

                            if(fragmentCalendar.imgBanner != null){
                                fragmentCalendar.imgBanner.setVisibility(View.INVISIBLE);
                            }

                        }

                        if(fragmentSurprises == null){
                            fragmentSurprises = new SurprisesFragment();
                            fragmentSurprises.setContext(MainActivity.this);
                            fragmentSurprises.setActivity(MainActivity.this);
                        }

                        fragmentActual = fragmentSurprises;

                        getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, fragmentActual).disallowAddToBackStack().commit();

                        mActionBar.setCustomView(actionBarCustomViewSimple);
                        TextView txtTitle = (TextView)actionBarCustomViewSimple.findViewById(R.id.txtTitle);
                        txtTitle.setText("Sorpresas");
                    }

                    return true;
            }
            // Unknown menu items return false, so the bottom navigation does not mark them as
            // selected.
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are not restored when the screen is recreated: onCreate adds the calendar
        // anew and the tabs start again from it, as the bottom bar keeps no state either.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        frameLayout = (FrameLayout)findViewById(R.id.frameLayout);

        frameLayoutCalendar = (FrameLayout)findViewById(R.id.frameLayoutCalendar);

        //Obtenemos los datos del usuario de la DB local
        Util.getInstance().settings = DataController.getInstance().getSettings();
        // The pill is looked up by the id stored in the settings. With no contraceptive chosen the
        // id is 0, which onResume treats as "not configured".
        Util.getInstance().pillSelected = DataController.getInstance().getPillById(Util.getInstance().settings.getAnticonceptivo());

        //ActionBar
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mInflater = LayoutInflater.from(this);
        actionBarCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        actionBarCustomViewSimple = mInflater.inflate(R.layout.custom_actionbar_simple, null);
        // Starts with the full calendar action bar, since the calendar is the first fragment
        // shown.
        mActionBar.setCustomView(actionBarCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        actionBarCustomView.findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                // Request code 1 is shared with the event and note screens; onActivityResult
                // ignores the code and simply reloads everything.
                startActivityForResult(intent, 1);
            }
        });

        actionBarCustomView.findViewById(R.id.btnInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The info dialog is a throwaway AlertDialog. fragmentInfo is never assigned in
                // this class, so this check always passes and each tap builds a new dialog.
                if(fragmentInfo == null){

                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View infoView = inflater.inflate(R.layout.fragment_info, null);
                    final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
                    // A transparent window background lets the rounded layout of the inflated view
                    // show without the default dialog frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setView(infoView);

                    infoView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }

            }
        });

        // The calendar goes into frameLayoutCalendar, not frameLayout, which is what lets the tab
        // handlers treat it as permanent.
        fragmentCalendar = new CalendarFragment();
        fragmentCalendar.setContext(this);
        fragmentActual = fragmentCalendar;
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayoutCalendar, fragmentCalendar).disallowAddToBackStack().commit();

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Registered on the calendar frame only. Long taps inside the calendar reach
        // openContextMenuEvent, which opens this menu programmatically.
        registerForContextMenu(frameLayoutCalendar);
        frameLayoutCalendar.setLongClickable(false);

        Util.getInstance().listenerOpenContextMenuActivity = new OpenContextMenuActivity() {
            @Override
            public void openContextMenuEvent(Date dateSelected) {

                // Kept in a field because onCreateContextMenu and onContextItemSelected run later
                // and need the same date.
                dateSelectedLongTap = dateSelected;

                //Verificar si existe una fecha en BBDD para esa seleccionada, para mostrar el context menu correspondiente

                Calendar cal = Calendar.getInstance();
                cal.setTime(dateSelected);
                PillRegister pillRegister = DataController.getInstance().getPillRegisterByDate(cal);

                // The tag carries a flag to onCreateContextMenu: 1 adds "Marcar como tomada", 0
                // leaves it out. It defaults to 0, becomes 1 when no pill register exists for that
                // date, and is forced back to 0 for future dates. So only past or current untaken
                // days offer the item.
                frameLayoutCalendar.setTag(0); //Esconder item "Marcar fecha como tomada", ya se tomo

                if(pillRegister == null){
                    frameLayoutCalendar.setTag(1); //Mostrar item "Marcar fecha como tomada"
                }

                if(Util.getInstance().compareOnlyDates(cal.getTime(), Calendar.getInstance().getTime()) == Util.Comparation.mayor){
                    frameLayoutCalendar.setTag(0); //Esconder item "Marcar fecha como tomada", ya que la fecha es mayor a la de hoy
                }

                openContextMenu(frameLayoutCalendar);

            }
        };

        //Desactiva el shift mode del navigation view inferior
        BottomNavigationViewHelper.disableShiftMode((BottomNavigationView) findViewById(R.id.navigation));

    }

    /**
     * Only API 21 and later have setStatusBarColor, hence the version gate. The translucent flag
     * is set on the window and then cleared in its attributes object, with no setAttributes call
     * after it.
     */
    public void setTransparentStatusBar() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                final WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Decides, in fixed order, whether to show the buy-pill, take-pill and Divina Continuo rest
     * popups. Each popup field is non-null only while its dialog is open; the dismiss listeners
     * reset them. That keeps a second call, for example from onResume or a tab switch, from
     * stacking duplicates.
     */
    public void checkShowPopups(){

        // Read fresh from the database, while some values below still come from
        // Util.getInstance().settings, so both copies must be in sync when this runs.
        Settings settings = DataController.getInstance().getSettings();

        //Verifiicar si queremos mostrar el aviso de compra de prox paquete
        if(popupAlarmBuyPill == null && settings.isShow_popup_comprar_pastilla()){

            //Verificar fecha y hora de recordatorio
            //Veriifcar la fecha del prox paquete, y restar los días de antelación de recordatorio de compra

            Calendar calHoraDeRecordatorioComprar = Calendar.getInstance();
            calHoraDeRecordatorioComprar.setTime(Util.getInstance().settings.getHorario_recordatorio_comprar_pastillas());

            Calendar calProxDateNextPackage = Calendar.getInstance();
            calProxDateNextPackage.setTimeInMillis(Util.getInstance().dateNextPackage.getTime()); //Fecha de prox paquete

            // Worked example: next package on the 20th with recordarme_dias_antes = 3 and a
            // reminder hour of 09:30 gives the 17th at 09:30. From that moment on the popup
            // becomes eligible.
            calProxDateNextPackage.add(Calendar.DATE, -Util.getInstance().settings.getRecordarme_dias_antes())
            ; //Le resto la cantidad de días de antelación que se le avisa al usuario
            calProxDateNextPackage.set(Calendar.HOUR_OF_DAY, calHoraDeRecordatorioComprar.get(Calendar.HOUR_OF_DAY));
            calProxDateNextPackage.set(Calendar.MINUTE, calHoraDeRecordatorioComprar.get(Calendar.MINUTE));


            //Desposponer si ya llegó el día y la hora pospuesta
            if(settings.isPosponer_comprar_pastilla() && Util.getInstance().compareDatesAndHours(Calendar.getInstance().getTime(), settings.getPosponer_comprar_pastilla_date()) != Util.Comparation.minor){
                settings.setPosponer_comprar_pastilla(false);
                DataController.getInstance().saveSettings(settings);
            }

            //Solo se muestra el Popup si no se pospuso
            if(!settings.isPosponer_comprar_pastilla()) {

                //Verificar que la fecha y hora actual sean iguales o mayores a la del recordatorio de compra
                Util.Comparation compareComprarPastillaNuevoPaquete = Util.getInstance().compareDatesAndHours(Calendar.getInstance().getTime(), calProxDateNextPackage.getTime());
                // Greater-or-equal, not exact, so opening the app any time after the reminder
                // moment still shows it.
                if(compareComprarPastillaNuevoPaquete == Util.Comparation.equal || compareComprarPastillaNuevoPaquete == Util.Comparation.mayor){
                    //Hoy es que tenemos que ir a comprar una pastilla

                    //Popup de comprar pastilla

                    popupAlarmBuyPill = new PopupAlarmBuyPill();

                    Pill pill = DataController.getInstance().getPillById(settings.getAnticonceptivo());
                    popupAlarmBuyPill.setPillImage(pill.getImage());

                    //Calculamos el nombre del día del comienzo del paquete, para la notificación
                    Calendar calendario = Calendar.getInstance();
                    // Worked example: start on Monday with comienzo_de_nuevo_paquete_dia = 8 adds
                    // 7 days, so the title is the next Monday. The -1 is there because day 1 is
                    // the start date itself.
                    calendario.setTimeInMillis(settings.getFecha_inicio().getTime());
                    //Sumamos la cantidad de días hasta el comienzo del nuevo paquete
                    calendario.add(Calendar.DATE, pill.getComienzo_de_nuevo_paquete_dia()-1);

                    // The weekday name is formatted in Spanish (Uruguay) regardless of the device
                    // locale.
                    Locale local = new Locale("es", "UY");
                    SimpleDateFormat formateador = new SimpleDateFormat("EEEE",local);
                    String diaSemana = formateador.format(calendario.getTime());
                    popupAlarmBuyPill.setTitle(diaSemana);

                    // popup is shared by all three popups. The take-pill branch can reassign it
                    // while the buy dialog is still open, so the buy buttons dismiss their own
                    // dialog, kept in buyPopup.
                    View view = popupAlarmBuyPill.getTheView(frameLayoutCalendar);
                    popup = new AlertDialog.Builder(MainActivity.this).create();
                    final AlertDialog buyPopup = popup;
                    popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popup.setView(view);
                    popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            popupAlarmBuyPill = null;
                        }
                    });

                    // Shown before setListener is called, so the buttons are wired only after the
                    // dialog is visible.
                    popup.show();

                    //Clickeando en el Popup, se cierra
                    popupAlarmBuyPill.setListener(new ButtonsPopup() {
                        @Override
                        public void btnTop() {
                            //Cierra el popup
                            buyPopup.dismiss();
                        }

                        @Override
                        public void btnBottom() {

                            //Cierra el popup
                            buyPopup.dismiss();
                            //Muestra los prox días y calcula todo de nuevo
                            if(fragmentCalendar != null){
                                fragmentCalendar.refresh();
                            }

                        }
                    });

                }


            }

        }

        // This reminder is not gated by a show flag; it repeats on every check until today has a
        // pill register or the reminder is postponed.
        if(popupAlarmPill == null){

            //Verificar fecha y hora de recordatorio

            //Desposponer si ya llegó la hora pospuesta
            if(settings.isPosponer_tomar_pastilla() && settings.getPosponer_tomar_pastilla_date() != null){
                //Verificamos que la hora posponer ya haya llegado, y ahi despostergar
                Util.Comparation comparationPostponer = Util.getInstance().compareDatesAndHours(Calendar.getInstance().getTime(), settings.getPosponer_tomar_pastilla_date());
                if(comparationPostponer == Util.Comparation.equal || comparationPostponer == Util.Comparation.mayor){
                    //Ya estamos en la misma hora o  mayor que alguna vez pospusimos la pastilla
                    settings.setPosponer_tomar_pastilla(false);
                    DataController.getInstance().saveSettings(settings);
                }
            }

            boolean pastillaYaTomada = DataController.getInstance().getPillRegisterByDate(Calendar.getInstance()) != null;
            if(!pastillaYaTomada && !settings.isPosponer_tomar_pastilla()){

                //Si no hay alarma custom para hoy, verificamos la hora que está configurada
                CustomAlarm customAlarm = DataController.getInstance().getCustomAlarmByDate(Calendar.getInstance());

                Util.Comparation hourAlarmaToma;
                // A custom alarm for today overrides the default hour. compareHours compares only
                // the time of day.
                if(customAlarm != null){
                    hourAlarmaToma = Util.getInstance().compareHours(Calendar.getInstance().getTime(), customAlarm.getDate());
                }else{
                    hourAlarmaToma = Util.getInstance().compareHours(Calendar.getInstance().getTime(), settings.getHorario_recordatorio_tomar_pastillas());
                }


                Util.Comparation dateProxFinDeriodo = Util.getInstance().compareOnlyDates(Calendar.getInstance().getTime(), Util.getInstance().dateNextStartRest);
                Util.Comparation dateFinDeriodo = Util.getInstance().compareOnlyDates(Calendar.getInstance().getTime(), Util.getInstance().dateNextEndRest);

                //Verificar que la hora de alarma de toma sean iguales o mayor a ahora, y que no estemos en los dias de descanso
                if(!(dateProxFinDeriodo == Util.Comparation.mayor && (dateFinDeriodo == Util.Comparation.minor || dateFinDeriodo == Util.Comparation.equal))){

                    if(hourAlarmaToma == Util.Comparation.mayor || hourAlarmaToma == Util.Comparation.equal){

                        popupAlarmPill = new PopupAlarmPill();
                        View view = popupAlarmPill.getTheView(frameLayoutCalendar);
                        popup = new AlertDialog.Builder(MainActivity.this).create();
                        popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        popup.setView(view);
                        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                popupAlarmPill = null;
                            }
                        });

                        popup.show();

                        //Clickeando en el Popup, se cierra
                        popupAlarmPill.setListener(new ButtonsPopup() {
                            @Override
                            public void btnTop() {
                                //Cierra el popup
                                popup.dismiss();

                            }

                            @Override
                            public void btnBottom() {
                                //Cierra el popup
                                popup.dismiss();
                                //Muestra los prox días y calcula todo de nuevo
                                if(fragmentCalendar != null){
                                    fragmentCalendar.refresh();
                                }

                            }
                        });
                    }

                }

            }
        }

        // Runs only when neither other popup is open, so this popup never appears over them. It
        // shows once per package because onResume sets show_popup_descanso_divinocontinuo back to
        // true only on package change.
        if(settings.isShow_popup_descanso_divinocontinuo() && popupDescansoDivinaContinuo == null && popupAlarmBuyPill == null && popupAlarmPill == null){

            //Solo para DIVINA CONTINUO
            if(settings.getAnticonceptivo() == Util.ID_DIVINA_CONTINUO){

                Pill pillSelected = DataController.getInstance().getPillById(settings.getAnticonceptivo());

                //Verifiicar si mañana es primer día del período de descanso o último día de proximo paquete
                //Queremos mostrar el Popup el día antes de que el próxmio paquete comience

                //Proximo comienzo de paquete
                //Verifiicar si mañana es último día de proximo paquete
                Calendar calMañana = Calendar.getInstance();
                calMañana.add(Calendar.DATE, 1);

                //Obtenemos la última fecha del período
                Calendar lastFechaPeriodo = Calendar.getInstance();
                lastFechaPeriodo.setTimeInMillis(settings.getFecha_inicio().getTime());
                // Worked example: starting on the 1st with dias_de_toma = 21 gives the 23rd. The
                // popup triggers when tomorrow equals either that date or dateNextPackage, which
                // means the day before.
                lastFechaPeriodo.add(Calendar.DATE, pillSelected.getDias_de_toma()+1);

                if(
                        Util.getInstance().compareOnlyDates(Util.getInstance().dateNextPackage, calMañana.getTime()) == Util.Comparation.equal ||
                                Util.getInstance().compareOnlyDates(lastFechaPeriodo.getTime(), calMañana.getTime()) == Util.Comparation.equal
                        ){

                    popupDescansoDivinaContinuo = new PopupDescansoDivinaContinuo();
                    View view = popupDescansoDivinaContinuo.getTheView(frameLayoutCalendar);
                    popup = new AlertDialog.Builder(MainActivity.this).create();
                    popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popup.setView(view);
                    popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            popupDescansoDivinaContinuo = null;
                        }
                    });

                    popup.show();

                    //Clickeando en el Popup, se cierra
                    popupDescansoDivinaContinuo.setListener(new ButtonsPopup() {
                        @Override
                        public void btnTop() {
                            //Cierra el popup
                            popup.dismiss();

                        }

                        @Override
                        public void btnBottom() {
                            //Cierra el popup
                            popup.dismiss();
                            //Muestra los prox días y calcula todo de nuevo
                            if(fragmentCalendar != null){
                                fragmentCalendar.refresh();
                            }

                        }
                    });

                }

            }

        }



    }

    @Override
    protected void onResume() {
        super.onResume();

        // The splash activity stays open until the main screen resumes, and is finished here.
        if(Util.getInstance().splashScreenActivity != null){
            //Luego se mostró el SplashScreen y también debe cerrarse
            Util.getInstance().splashScreenActivity.finish();
        }

        //Cerramos los posibles popups que se muesten cuando corresponde
        if(popup != null){
            // Any open popup is dismissed first. Its dismiss listener clears the matching field,
            // so checkShowPopups can rebuild it from current data.
            popup.dismiss();
        }

        //Recalculamos las fechas de la pastilla
        Util.getInstance().calculateDatesPill();

        //Mostrara los popups que correspondan
        if(Util.getInstance().settings.getAnticonceptivo() != 0){
            checkShowPopups();
        }

        //Verificar que el servicio de Alarms para recordatorios esté corriendo! Si no lo está activamos de nuevo
        if(!Util.getInstance().isMyServiceRunning(ServiceAlarm.class)){
            startService(new Intent(this, ServiceAlarm.class));
        }


        Bundle extras = getIntent().getExtras();
        if(extras != null){

            // Missing extras read as false. Each flag is put back to false after use, so later
            // resumes of the same intent do not reopen the tutorial or the settings screen.
            boolean goToSettings = extras.getBoolean("goToSettings");
            boolean showTutorial = extras.getBoolean("showTutorial");
            if(showTutorial){
                Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "main");
                intent.putExtras(bundle);
                startActivity(intent);
                getIntent().putExtra("showTutorial", false);
            }else if(goToSettings){
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("goToPills", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                getIntent().putExtra("goToSettings", false);
            }

        }

        //Si hoy es día de nuevo paquete o ya pasó, cambiar la fecha inicio de la pastilla del usuario, la que nos muestra donde estamos en el período, la que también usamos para calcular las fechas futuras
        if(Util.getInstance().settings.getAnticonceptivo() != 0 &&
                (Util.getInstance().compareOnlyDates(Calendar.getInstance().getTime(), Util.getInstance().dateNextPackage) == Util.Comparation.equal ||
                        Util.getInstance().compareOnlyDates(Calendar.getInstance().getTime(), Util.getInstance().dateNextPackage) == Util.Comparation.mayor)){
            //Hoy es el primer día del nuevo período
            Settings settings = DataController.getInstance().getSettings();
            //le pasamos la nueva fecha de comienzo de paquete
            settings.setFecha_inicio(Util.getInstance().dateNextPackage);
            //La mostramos nuevamente
            settings.setShow_popup_comprar_pastilla(true);
            settings.setShow_popup_descanso_divinocontinuo(true);
            DataController.getInstance().saveSettings(settings);
        }

        //Recargamos los datos del usuario
        Util.getInstance().settings = DataController.getInstance().getSettings();
        Util.getInstance().pillSelected = DataController.getInstance().getPillById(Util.getInstance().settings.getAnticonceptivo());

        if(fragmentActual instanceof CalendarFragment){

            fragmentCalendar.refresh();

            Util.showCalendar=true;

        }

        //Algunas variables (resetear) usadas para manejar lógica de GUI

        Util.getInstance().noteSelected = null;
        Util.getInstance().eventSelected = null;
        Util.getInstance().dateSelected = null;

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu depends only on dateSelectedLongTap and the view tag.
        menu.setHeaderTitle(Util.getInstance().getDateFormat(dateSelectedLongTap));
        menu.add(0,0, 0, "Cambiar hora de recordatorio");
        // The tag is set to 0 or 1 in openContextMenuEvent before openContextMenu is called. This
        // cast assumes that path, since an untagged view has no Integer to unbox.
        if((int)v.getTag() == 1){
            menu.add(0,1, 1, "Marcar como tomada");
        }
        menu.add(0,2, 2, "Agregar evento");
        menu.add(0,3, 3, "Agregar nota");

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            // Cases 0 to 3 match the item ids added in onCreateContextMenu.
            case 0: //Cambiar hora de recordatorio

                // The target activities read the date from Util.getInstance().dateSelected rather
                // than from intent extras.
                Util.getInstance().dateSelected = dateSelectedLongTap;

                Intent intentCustomAlarm = new Intent(MainActivity.this, CustomAlarmActivity.class);
                startActivity(intentCustomAlarm);

                break;

            case 1: //Marcar como tomada el día seleccionado por LongTap

                // Saves a register for the long-tapped date; the item is only offered when none
                // existed and the date is not in the future.
                PillRegister pillRegister = new PillRegister();
                pillRegister.setDate(dateSelectedLongTap);

                DataController.getInstance().savePillRegister(pillRegister);

                fragmentCalendar.refresh();

                break;
            case 2: //Agregar evento

                Util.getInstance().dateSelected = dateSelectedLongTap;

                Intent intentEvent = new Intent(MainActivity.this, EventActivity.class);
                startActivityForResult(intentEvent, 1);

                break;

            case 3: //Agregar nota

                Util.getInstance().dateSelected = dateSelectedLongTap;

                Intent intentNote = new Intent(MainActivity.this, NoteActivity.class);
                startActivityForResult(intentNote, 1);

                break;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The child screens may have changed the settings, so the cache is reloaded and whichever
        // fragment is current is refreshed.
        Util.getInstance().settings = DataController.getInstance().getSettings();
        Util.getInstance().pillSelected = DataController.getInstance().getPillById(Util.getInstance().settings.getAnticonceptivo());

        if(fragmentActual instanceof CalendarFragment){

            fragmentCalendar.refresh();
            Util.showCalendar = true;

        }

        if(fragmentActual instanceof NotesFragment){
            fragmentNotes.refresh();
            Util.showCalendar = false;
        }

        if(fragmentActual instanceof EventsFragment){
            fragmentEvents.refresh();
            Util.showCalendar = false;
        }

        if(fragmentActual instanceof SurprisesFragment){
            fragmentSurprises.refresh();
            Util.showCalendar = false;
        }

        Util.getInstance().noteSelected = null;
        Util.getInstance().eventSelected = null;
        Util.getInstance().dateSelected = null;

    }

    @Override
    public void onBackPressed() {
        // finish() after the default handling makes sure the activity closes; tab changes are
        // never on the back stack.
        super.onBackPressed();
        finish();
    }
}
