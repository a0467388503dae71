/*
 * Shows the changelog screen with a version label and a back button that closes it.
 */
package jn.app.multiapkmanager.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import jn.app.multiapkmanager.R;
import jn.app.multiapkmanager.Widget.MyTextView;

public class ChaneLogActivity extends AppCompatActivity {

    ImageView back_image;
    MyTextView versioncode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chane_log);
        back_image = findViewById(R.id.back_image);
        versioncode = findViewById(R.id.versioncode);
        // The version is the localized prefix plus a fixed literal; SettingActivity holds the same
        // literal, so both screens show the same number only while both are changed together.
        versioncode.setText(getResources().getString(R.string.version) + " 1.0.7");
        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
