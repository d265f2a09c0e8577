package net.prinelin.www.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import net.prinelin.www.R;
import net.prinelin.www.widget.HeadLayout;

public class CopyRightActivity extends BaseActivity {

    private HeadLayout headLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright);
        initView();
    }

    private void initView() {
        headLayout = findViewById(R.id.head_layout_copyright);
        headLayout.setTitle("版权声明");
        // The header icon works as a back button and finishes this activity.
        headLayout.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
