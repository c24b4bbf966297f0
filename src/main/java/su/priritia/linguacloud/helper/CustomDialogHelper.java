/*
 * Shows custom views as dialogs in two ways. showCustomDialog puts the view on a translucent
 * full-screen overlay added to the activity's root decor view, optionally removed by a tap on that
 * overlay. The showActionsDialog methods put the view into a full-size AlertDialog without a
 * title. showActionsDialog2 fills a RadioButtonsView with actions; picking one closes the dialog
 * and passes the action to the caller's command.
 */
package su.priritia.linguacloud.helper;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.dialog.RadioButtonsView;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.view.CustomView;
import su.priritia.linguacloud.view.SimpleCustomDialogView;

public class CustomDialogHelper {
    /**
     * The overlay is attached to the root first, then the custom view is placed inside it and
     * centered. Without the dismiss flag, no click listener is set here, so this method never
     * removes the overlay.
     */
    public static void showCustomDialog(Activity activity, CustomView customView, boolean dissmisOnTouchAround) {
        final ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        final FrameLayout frameLayout = generateFrameLayout(activity, rootView);
        frameLayout.addView(customView);
        // Runs after addView and replaces the layout params that addView gave the view: full
        // width, wrapped height, centered.
        setParams(customView);
        if (dissmisOnTouchAround) frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(rootView, frameLayout);
            }
        });
    }

    private static FrameLayout generateFrameLayout(Context context, ViewGroup rootView) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout
                .LayoutParams.MATCH_PARENT));
        frameLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent70));
        // A clickable overlay takes the touches itself, so views underneath do not react while the
        // dialog is shown.
        frameLayout.setClickable(true);
        rootView.addView(frameLayout);
        return frameLayout;
    }

    private static void setParams(ViewGroup v) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        v.setLayoutParams(params);
    }

    /**
     * Cancelable lets back presses and outside taps close the dialog. The title feature and window
     * size are set after create and before show.
     */
    public static void showActionsDialog(Activity activity, CustomView customView) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        setParams2(customView);
        builder.setView(customView);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // Android accepts window features only before the dialog's content is shown, so this must
        // stay ahead of show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager
                .LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    public static void showActionsDialog2(final Activity activity, final List<Consts.Action> list, final ICommand<Consts.Action> command) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final RadioButtonsView radioButtonsView = new RadioButtonsView(activity);
        setParams2(radioButtonsView);
        builder.setView(radioButtonsView);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        // The click handler is wired before show, so the list is ready to use as soon as it
        // appears.
        makeData(radioButtonsView, list, dialog, command, activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Each row is a SimpleCustomDialogView built by the adapter for one action.
     */
    private static void makeData(RadioButtonsView radioButtonsView, List<Consts.Action> list, final AlertDialog dialog, final ICommand<Consts.Action> command, Activity activity) {
        final ItemsAdapter<Consts.Action, SimpleCustomDialogView> adapter = new ItemsAdapter<Consts.Action,
                SimpleCustomDialogView>() {
            @Override
            protected SimpleCustomDialogView getCustomView(Context context, int i) {
                return new SimpleCustomDialogView(context);
            }
        };
        radioButtonsView.setAdapter(adapter);
        radioButtonsView.setLayoutManager(new LinearLayoutManager(activity));
        adapter.setItems(list);
        adapter.setItemClickListener(new ICommand<Consts.Action>() {
            @Override
            public void exec(Consts.Action action) {
                // The dialog closes first, then the command runs with the picked action.
                dialog.dismiss();
                command.exec(action);
            }
        });
    }

    private static void setParams2(ViewGroup v) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        v.setLayoutParams(params);
    }

    private static void closeDialog(ViewGroup rootView, FrameLayout rootLayout) {
        // Removing the overlay also removes the custom view that was added to it.
        rootView.removeView(rootLayout);
    }
}
