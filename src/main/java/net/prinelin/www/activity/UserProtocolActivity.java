/*
 * Shows the user agreement screen. onCreate inflates activity_protocol, and initView titles the
 * header and makes its icon close the screen.
 */
package net.prinelin.www.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import net.prinelin.www.R;
import net.prinelin.www.widget.HeadLayout;

public class UserProtocolActivity extends BaseActivity {

    private HeadLayout headLayout;

    private void initView() {
        headLayout = findViewById(R.id.hl_reset);
        headLayout.setTitle("用户协议");
        // A tap on the header icon finishes this activity and returns to the previous screen.
        headLayout.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initView();
    }
}
