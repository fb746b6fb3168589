package com.dallator.armourkey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dallator.armourkey.R;
import com.dallator.armourkey.util.CommonUtil;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Scans one barcode (an IMEI or a serial number) with the camera and returns its text under the
 * "IMEI" extra with RESULT_OK. Back or the up arrow returns RESULT_CANCELED, which leaves the
 * caller's field as it was. The caller asks for the camera permission before opening this screen.
 */
public class ScanEmiActivity extends AppCompatActivity {
    private DecoratedBarcodeView Scan;
    private CommonUtil commonUtil;

    /** The camera's decoder hands the scanned text here; it goes back to the caller. */
    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result != null && result.getText() != null) {
                Intent data = new Intent();
                data.putExtra("IMEI", result.getText());
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_emi);
        commonUtil = new CommonUtil();
        commonUtil.FLAG_SECURE(getWindow());

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.ScanIMEIBarcode));

        Scan = findViewById(R.id.Scan);
        Scan.setStatusText(getString(R.string.ScanIMEIBarcode));
        Scan.decodeSingle(callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Scan.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Scan.pause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
