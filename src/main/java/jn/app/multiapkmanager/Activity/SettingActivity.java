/*
 * Settings screen that shows the app version and has a back button that closes it. Two rows open
 * further screens: one the premium purchase screen, the other the changelog.
 */
package jn.app.multiapkmanager.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jn.app.multiapkmanager.R;
import jn.app.multiapkmanager.Widget.MyTextView;

public class SettingActivity extends AppCompatActivity {

    ImageView back_image;
    MyTextView versioncode;
    LinearLayout premium_layout, changelog_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        back_image = findViewById(R.id.back_image);
        versioncode = findViewById(R.id.versioncode);
        premium_layout = findViewById(R.id.premium_layout);
        changelog_layout = findViewById(R.id.changelog_layout);
        // The same fixed literal appears in ChaneLogActivity, so both screens show the same number
        // only while both are changed together.
        versioncode.setText(getResources().getString(R.string.version) + " 1.0.7");
        // The back button only finishes this screen, returning to whichever screen started it.
        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        premium_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new GoPremiumActivity on top of this screen.
                startActivity(new Intent(SettingActivity.this, GoPremiumActivity.class));
            }
        });
        changelog_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new ChaneLogActivity; its back button returns here.
                startActivity(new Intent(SettingActivity.this, ChaneLogActivity.class));
            }
        });
    }
}
