/*
 * Lets the user pick a city, then a town within it, and type a street address, and returns the
 * town id, a combined address string and the town's coordinates. The city and town pickers are
 * separate activities started for results 1 and 2, and onActivityResult stores what they return in
 * the cityId, townId, lat and lng fields. The title bar's right button checks the inputs and sends
 * the result back to the caller. A town can only be chosen after a city, and choosing a new city
 * clears the town.
 */
package com.TalsaVel.LDC.content.mine.person;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalsaVel.LDC.R;
import com.TalsaVel.LDC.base.BaseActivity;
import com.TalsaVel.LDC.content.coach.CitySelect;
import com.TalsaVel.LDC.title.ButtonClickEvent;
import com.TalsaVel.LDC.title.TitleFragment;
import com.TalsaVel.LDC.utils.HZAppUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_regional_selection)
public class RegionalSelection extends BaseActivity {
    @ViewInject(R.id.head_fl)
    private FrameLayout headFL;
    @ViewInject(R.id.area_ll)
    private LinearLayout areaLL;

    @ViewInject(R.id.town_ll)
    private LinearLayout townLL;

    @ViewInject(R.id.address)
    private EditText address;

    @ViewInject(R.id.area)
    private TextView area;
    @ViewInject(R.id.town)
    private TextView town;

    private TitleFragment titleFragment;
    /**
     * cityId gates the town picker, and townId, lat and lng are only set by a town result; all are
     * null until the matching picker returns OK.
     */
    private String cityId, townId,lat,lng;

    @Override
    public void init() {
        paddingHead(headFL, true);
        initTitle();
        initWidget();
    }

    private void initWidget() {
        areaLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, CitySelect.class);
                // The extra marks this as a coach-info request for the city picker, which must
                // return CityName and CityId.
                in.putExtra("forCoachInfo",1);
                startActivityForResult(in, 1);
            }
        });
        townLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a city the town picker is not opened and a toast asks the user to choose
                // the region first.
                if (cityId != null) {
                    Intent in = new Intent(context, TownSelect.class);
                    in.putExtra("cityId", cityId);
                    startActivityForResult(in, 2);
                } else {
                    Toast.makeText(context, "请先选择省市区", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results are ignored, so the earlier selection stays as it
        // was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    HZAppUtil.setTextTV(area, data.getStringExtra("CityName"));
                    cityId = data.getStringExtra("CityId");
                    // Picking a city clears the shown town and its id and coordinates, so a town
                    // from a different city can never be returned with the new city's name.
                    town.setText("");
                    townId = lat = lng = null;
                    break;
                case 2:
                    HZAppUtil.setTextTV(town, data.getStringExtra("TownName"));
                    // TownSelect must return TownId, lat and lng with TownName, because these
                    // three go straight into the result.
                    townId = data.getStringExtra("TownId");
                    lat = data.getStringExtra("lat");
                    lng = data.getStringExtra("lng");
                    break;
            }
        }

    }

    private void initTitle() {
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        titleFragment.setLeftIcon(R.mipmap.back_icon);
        titleFragment.setTitle(R.string.teach_place);
        titleFragment.setRightText("完成");
        titleFragment.caculate();
        titleFragment.setRightButtonEvent(new ButtonClickEvent() {
            @Override
            public void onClick(View v) {
                // The town label is checked rather than the city, because a town can only be set
                // after a city; the area text is therefore also present whenever the town is.
                if (TextUtils.isEmpty(address.getText()) || TextUtils.isEmpty(town.getText())) {
                    Toast.makeText(context, "请不要留空", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("TownId", townId);
                    // The address is plain concatenation with no separators, so area "A", town "B"
                    // and address "C" give "ABC".
                    intent.putExtra("address", area.getText().toString() + town.getText().toString() + address.getText().toString());
                    intent.putExtra("lat",lat);
                    intent.putExtra("lng",lng);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
