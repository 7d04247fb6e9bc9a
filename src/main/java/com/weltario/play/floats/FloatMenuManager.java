/*
 * Puts one round, tappable button above all windows through the WindowManager. The button is
 * attached to the application context so it outlives the calling activity. While the view is kept,
 * a repeat start returns at once. A tap opens NutsLoginActivity with the NUTS_USER_SETTING extra.
 * The label comes from NutsLangConfig at the first start, in the language set then.
 */
package com.weltario.play.floats;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.support.NutsLangConfig;

/**
 * The floating button over the game: a round placeholder with a word on it that opens the user
 * center. Only one button is shown however often it is started.
 */
public class FloatMenuManager {
    private static FloatMenuManager instance;
    private TextView mFloatView;

    public static FloatMenuManager getInstance() {
        if (instance == null) {
            instance = new FloatMenuManager();
        }
        return instance;
    }

    public void startFloatView(Context context) {
        // The kept view is the guard: nothing here clears it, so this manager adds the button at
        // most once.
        if (mFloatView != null) {
            return;
        }
        final Context app = context.getApplicationContext();
        // Converts 56 dp to pixels and truncates: density 2.0 gives 112, density 1.5 gives 84.
        int size = (int) (56 * app.getResources().getDisplayMetrics().density);
        StateListDrawable states = new StateListDrawable();
        // The pressed state goes first because a StateListDrawable uses the first state set that
        // matches, and the empty set matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, oval(Color.rgb(0x0D, 0x47, 0xA1)));
        states.addState(new int[]{}, oval(Color.rgb(0x1E, 0x88, 0xE5)));
        mFloatView = new TextView(app);
        mFloatView.setBackground(states);
        mFloatView.setGravity(Gravity.CENTER);
        mFloatView.setTextColor(Color.WHITE);
        mFloatView.setTextSize(12);
        mFloatView.setText(NutsLangConfig.getInstance().findMessage("nuts_float_account"));
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(app, NutsLoginActivity.class);
                intent.putExtra("NUTS_USER_SETTING", "NUTS_USER_SETTING");
                // Needed to start an activity from the application context, which has no task of
                // its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            }
        });
        // From Android O on, overlays must use TYPE_APPLICATION_OVERLAY, and older releases take
        // TYPE_PHONE; both need the draw-over-other-apps permission. NOT_FOCUSABLE leaves key
        // input with the game.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Docks the button at the start edge, centred vertically.
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(mFloatView, params);
    }

    /** The button's shape: blue, darker while pressed. */
    private static GradientDrawable oval(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        return shape;
    }
}
