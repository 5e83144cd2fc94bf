/*
 * Shows a list of strings in a styled Dialog and reports which row the user taps. The dialog_list
 * layout is inflated and shows an optional title. The strings are wrapped in MySimpleAdapter. A
 * tap passes the position to the callback and then closes the dialog.
 */
package com.TalsaVel.LDC.utils.tankuang;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalsaVel.LDC.R;

import java.util.List;

public class TKUtils {

    public static void showDialog(Context context,String titleStr, List<String> stringList,final TKCallBack tkCallBack){
        final Dialog dialog = new Dialog(context, R.style.Mydialog);
        View view = View.inflate(context, R.layout.dialog_list, null);
        dialog.setContentView(view);
        ListView list = (ListView) view.findViewById(R.id.list);
        TextView item_text = (TextView) view.findViewById(R.id.item_text);
        View line = view.findViewById(R.id.line);
        // When titleStr is null or empty, the title and divider keep whatever visibility the
        // layout gives them; only a non-empty title turns them visible.
        if( !TextUtils.isEmpty(titleStr)){
            item_text.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            item_text.setText(titleStr);
        }
        MySimpleAdapter adapter = new MySimpleAdapter(context, stringList);
        list.setAdapter(adapter);
        dialog.show();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback runs before dismiss, and the dialog closes after any tap.
                tkCallBack.itemSelct(position);
                dialog.dismiss();
            }
        });
    }
}
