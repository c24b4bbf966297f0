/*
 * Shows a wheel of fixed percentage values and reports the chosen one to an ICommand2 callback,
 * together with a flag saying whether the user confirmed. The constructor inflates the layout and
 * fills the wheel, using the selected field to set the wheel's starting position. From then on the
 * wheel's item listener keeps selected in step with the shown item, and each button dismisses
 * before passing selected and its flag to the callback. The make factories do not call show(), so
 * the caller must.
 */
package su.priritia.linguacloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand2;

public class ChampPercentDialog extends Dialog {

    private static final String TAG = "ChampPercentDialog";

    private WheelPicker picker;
    /**
     * Value under the wheel, which both buttons read. The public constructors leave it at 0, which
     * is not in the list, so those dialogs open on the first item.
     */
    private int selected;

    private TextView cancel;
    private TextView agree;

    private ICommand2<Integer, Boolean> listener;

    public ChampPercentDialog(@NonNull Context context) {
        super(context);
        buildUI();
    }

    public ChampPercentDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        buildUI();
    }

    protected ChampPercentDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener, int selected) {
        super(context, cancelable, cancelListener);
        // Must be stored before buildUI, because setPicker reads it to choose the starting wheel
        // position.
        this.selected = selected;
        buildUI();
    }

    public static ChampPercentDialog make(Context context, int selectedVal,
                                                        boolean cancelable,
                                                        ICommand2<Integer, Boolean> listener) {
        // Passes a null cancel listener, so a back-press cancel on a cancelable dialog closes it
        // without calling the ICommand2 callback.
        ChampPercentDialog dialog = new ChampPercentDialog(context, cancelable, null, selectedVal);
        dialog.setListener(listener);
        return dialog;
    }

    public static ChampPercentDialog make(Context context,
                                                       int selectedVal,
                                                       ICommand2<Integer, Boolean> listener) {
        return make(context, selectedVal, false, listener);
    }

    private void buildUI(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_percent_picker);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        picker = (WheelPicker) findViewById(R.id.picker);
        agree = (TextView) findViewById(R.id.tvAgree);
        cancel = (TextView) findViewById(R.id.tvCancel);
        setPicker();
        setListeners();
    }

    private void setListeners(){
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports the current value with true; the cancel button
                // reports the same value with false, so the flag is what tells the two apart.
                dismiss();
                if(listener != null) listener.exec(selected, true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener != null) listener.exec(selected, false);
            }
        });
    }

    private void setPicker() {
        final List<Integer> data = makePercentage();
        picker.setData(data);
        // A value missing from the list falls back to position 0, so the wheel shows 10 and
        // selected is set to that shown value.
        int selectedPosition = findSelectedPosition(data);
        selected = data.get(selectedPosition);
        picker.setSelectedItemPosition(selectedPosition);

        picker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object item, int position) {
                // position indexes the same list that was given to setData, so it maps straight to
                // its value.
                selected = data.get(position);
            }
        });
    }

    private int findSelectedPosition(List<Integer> data){
        int result = 0;
        for (int i = 0; i < data.size(); i++) {
            // The boxed Integer is unboxed against the int field, so this is a numeric match.
            // Example: selected 140 stops at index 11, because 10 to 100 fill indexes 0 to 9 and
            // 120 sits at 10.
            if(data.get(i) == selected){
                result = i;
                break;
            }
        }
        return result;
    }

    private List<Integer> makePercentage(){
        List<Integer> list = new ArrayList<>();
        // Builds 55 values: 10 to 100 in steps of 10, then 120 to 1000 in steps of 20 (i=6 gives
        // 120, i=50 gives 1000).
        for (int i = 1; i <= 10; i++) {
            list.add(i*10);
        }
        for (int i = 6; i <= 50; i++) {
            list.add(i*20);
        }
        return list;
    }

    public void setListener(ICommand2<Integer, Boolean> listener) {
        this.listener = listener;
    }
}
