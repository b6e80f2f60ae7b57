/*
 * Displays one bundled tutorial PDF and titles the toolbar to match.
 */
package com.sysato.x1dosingpump.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.joanzapata.pdfview.PDFView;
import com.sysato.x1dosingpump.R;

/**
 * Shows one tutorial PDF from the assets: "index" 0 is the X1 pump's, 1 the P1 pump's.
 */
public class TutorialActivity extends BaseActivity {
    PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Binding must follow setContentView so that pdfView can be found before it is used below.
        ButterKnife.bind(this);
        // Any index other than 1, including a missing extra, loads the X1 document.
        if (getIntent().getIntExtra("index", 0) == 1) {
            initMainToolBar(getString(R.string.lbl_p1_tutorial));
            pdfView.fromAsset("P1 Pump Tutorial.pdf").load();
        } else {
            initMainToolBar(getString(R.string.lbl_x1_tutorial));
            pdfView.fromAsset("X1 Pump Tutorial.pdf").load();
        }
    }
}
