/*
 * Shows the terms screen with a single next control. Tapping it stores acceptance through
 * AlarmPrefs.setTermsAccepted, starts MainActivity and finishes this activity, so the back button
 * in MainActivity does not return to the terms. The flag is written before the new activity
 * starts.
 */
package com.ixdedor.vanemmia.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.util.AlarmPrefs;

public class TermAndServiceActivity extends AppCompatActivity {
    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term);

        nextButton = (TextView)findViewById(R.id.mytextViewNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmPrefs.setTermsAccepted(TermAndServiceActivity.this, true);
                openMainActivity();
            }
        });
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
