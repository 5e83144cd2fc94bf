/*
 * Shows the last intro page, whose button leaves the intro. It opens MainActivity when a CityId is
 * stored, or CitySelect with isFromStart otherwise, and then finishes the host activity so the
 * intro is not kept in the back stack.
 */
package com.TalsaVel.LDC;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.TalsaVel.LDC.base.BaseFragment;
import com.TalsaVel.LDC.content.coach.CitySelect;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_start3)
public class StartFragment3 extends BaseFragment {

    @ViewInject(R.id.try_it_now)
    private TextView tryItNow;

    @Override
    public void init() {
        tryItNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The route depends on the stored CityId string, which defaults to empty when the
                // key is absent.
                if (!MyApplication.sharedPreferences.getString("CityId", "").isEmpty()) {
                    intent.setClass(context, MainActivity.class);
                } else {
                    intent.putExtra("isFromStart", true);
                    intent.setClass(context, CitySelect.class);
                }
                startActivity(intent);
                getActivity().finish();
            }
        });
    }
}
