package vn.tb.th.virtualhome.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import vn.tb.th.virtualhome.R;
import vn.tb.th.virtualhome.fragment.HomeButtonFragment;
import vn.tb.th.virtualhome.utils.Utils;

/**
 * Hosts HomeButtonFragment below a line that asks to activate the accessibility service.
 */
public class HomeButtonActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_button);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content, new HomeButtonFragment()).commit();
        }
    }

    public void showRequestActive(boolean show) {
        findViewById(R.id.request_active).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void onUpgradeApp() {
        Utils.launchMarketPro(this);
    }
}
