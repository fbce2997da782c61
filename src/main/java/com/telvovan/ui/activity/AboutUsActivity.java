/*
 * Shows an about page loaded from a bundled HTML asset in a WebView, adds itself to the shared
 * activity list, and reports the screen to analytics when created. Each resume restores the title,
 * toolbar and drawer and records the screen's position in AppConstants.click_position.
 */
package com.telvovan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovan.ui.R;
import com.telvovan.ui.utils.AppConstants;

public class AboutUsActivity extends BaseActivity {

    LinearLayout lytSearch;
    LinearLayout lyt;
    TextView tittle;
    String fromDrawer;
    WebView aboutUs;
    private AboutUsActivity ctx = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        AppConstants.ACTIVITIES.add(ctx);
        googleTracker("About Us");
        firebaseAnalytics(this, "About Us");
        lytSearch = findViewById(R.id.search_text_layout);
        lyt = findViewById(R.id.search_layout);
        tittle = findViewById(R.id.tittle);
        fromDrawer = getIntent().getStringExtra("from_Drawer_side");
        aboutUs = findViewById(R.id.aboutUsContent);
        // The page comes from the app's assets folder, so it loads without network access.
        aboutUs.loadUrl("file:///android_asset/abtpage.html");
    }


    @Override
    protected void onResume() {
        super.onResume();
        tittle.setVisibility(View.VISIBLE);
        tittle.setText("About Us");
        setDrawerAndToolbar("");
        // Set on every resume rather than once in onCreate, so the value is reapplied whenever
        // this screen returns to the foreground.
        AppConstants.click_position = 7;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
