/*
 * Base activity that loads a bold font, a database helper and the application context in onCreate,
 * then offers toolbar() and sideMenu() for subclasses to call once their layout is set, since both
 * look up views by id. The context and helper are static, so every activity built on this class
 * shares them through getAppContext and getDbHelper, and each new instance replaces them. sideMenu
 * wires the drawer toggle to the toolbar that toolbar() stores, and it registers this activity as
 * the drawer's item listener, which opens a screen and closes the drawer.
 */
package pl.tallavex.bluradiomobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import renbeTro.DatabaseHelper;

/**
 * This is a super class for activities that share the toolbar and the side menu
 */
 class MyActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    protected  static final String TAG = "bluRadio";
    protected Toolbar toolbar;
    TextView hubID;
    protected Typeface type;
    protected TextView toolbar_title;
    static TextView bar_app_menu;
    /**
     * Static and reassigned in every onCreate, so it holds the application context from the most
     * recently created subclass.
     */
    protected static Context context;
    protected static DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        dbHelper = new DatabaseHelper(context);
        // Loaded here because toolbar() and sideMenu() apply it later, so both rely on this
        // onCreate having run first.
        type = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Bold.ttf");
    }

    public static Context getAppContext() {
        return context;
    }

    public static DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Toolbar - title defined, logo hidden
     */
    protected void toolbar(){
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the app name is shown in the custom toolbar_title
        // view below, set in the bold font.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar.setTitleTextColor(Color.parseColor("#FF0000"));

        ImageView dhlLogo = findViewById(R.id.dhl_logo);
        dhlLogo.setVisibility(View.GONE);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(type);
        toolbar_title.setVisibility(View.VISIBLE);
        toolbar_title.setText(getResources().getText(R.string.app_name));
    }

    /**
     * Side menu toggle and navigation header setup
     */
    public void sideMenu() {
        DrawerLayout drawer = findViewById(R.id.rootView);
        // The toggle takes the toolbar field, which only toolbar() assigns, so toolbar() needs to
        // run before this method.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //set ID under side menu logo
        hubID = navigationView.getHeaderView(0).findViewById(R.id.hubID);
        //set "APP MENU" appearance
        bar_app_menu = navigationView.getHeaderView(0).findViewById(R.id.bar_app_menu);
        bar_app_menu.setTypeface(type);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_dashboard) {
            startActivity(new Intent(getBaseContext(),MainActivity.class));

        } else if (id == R.id.nav_manage) {
            startActivity(new Intent(getBaseContext(),SettingsActivity.class));

        } else if (id == R.id.nav_devices) {
            startActivity(new Intent(getBaseContext(),SelectDeviceActivity.class));

        } else if (id == R.id.nav_relay) {
            startActivity(new Intent(getBaseContext(),RelayActivity.class));

        } else if (id == R.id.nav_alarms) {
            startActivity(new Intent(getBaseContext(),DefineAlarmsInHubActivity.class));
        }
        DrawerLayout drawer = findViewById(R.id.rootView);
        // Every selection closes the drawer and returns true, including an id with no matching
        // branch, which starts nothing.
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
