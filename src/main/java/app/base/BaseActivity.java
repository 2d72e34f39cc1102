package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of BarcodeScannerActivity, the only class that extends it. The scanner calls only
 * AppCompatActivity members through it (getSupportFragmentManager, setContentView, ...), so it
 * adds nothing of its own.
 */
public class BaseActivity extends AppCompatActivity {
}
