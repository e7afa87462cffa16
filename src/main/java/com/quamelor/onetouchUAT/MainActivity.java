package com.quamelor.onetouchUAT;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Destination screen; it shows its label.
 */
public class MainActivity extends AppCompatActivity {
}
