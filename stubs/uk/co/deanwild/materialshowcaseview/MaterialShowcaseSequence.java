// Stands in for uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence of deanwild's
// MaterialShowcaseView (which no registry serves): shows a tutorial one item at a time as a mask over
// the activity with a hole around the item's view, its title and text, and a dismiss button that
// goes on to the next item. With a sequence id it is shown once: how far it got is kept in the
// library's shared preferences, and a finished sequence does not start again.
package uk.co.deanwild.materialshowcaseview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {
    private static final int FINISHED = -1;

    private final Activity activity;
    private final SharedPreferences prefs;
    private final String key;
    private final List<String[]> texts = new ArrayList<>();
    private final List<View> targets = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private int position;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
        this.key = "status_" + sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        return addSequenceItem(target, null, content, dismissText);
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String title, String content, String dismissText) {
        targets.add(target);
        texts.add(new String[] {title, content, dismissText});
        return this;
    }

    public void start() {
        position = prefs.getInt(key, 0);
        if (position != FINISHED) {
            showNext();
        }
    }

    private void showNext() {
        if (position >= targets.size()) {
            prefs.edit().putInt(key, FINISHED).apply();
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final Mask mask = new Mask(activity, targets.get(position), texts.get(position));
        // The mask appears after the delay with no fade-in, and the library's item-shown and
        // item-dismissed listeners have no counterpart in this stub.
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, config.delay);
    }

    @SuppressLint("ViewConstructor")
    private final class Mask extends FrameLayout {
        private final View target;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        Mask(Context context, View target, String[] text) {
            super(context);
            this.target = target;
            setWillNotDraw(false);
            setClickable(true);
            paint.setColor(config.maskColor);
            path.setFillType(Path.FillType.EVEN_ODD);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (16 * getResources().getDisplayMetrics().density);
            column.setPadding(pad, pad, pad, pad);
            for (int i = 0; i < 3; i++) {
                if (text[i] == null) {
                    continue;
                }
                TextView view = new TextView(context);
                view.setTextColor(Color.WHITE);
                view.setText(text[i]);
                view.setTextSize(i == 0 ? 20 : 16);
                if (i == 2) {
                    view.setPadding(0, pad, 0, 0);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ViewGroup) getParent()).removeView(Mask.this);
                            prefs.edit().putInt(key, ++position).apply();
                            showNext();
                        }
                    });
                }
                column.addView(view);
            }
            addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int[] at = new int[2];
            int[] self = new int[2];
            target.getLocationInWindow(at);
            getLocationInWindow(self);
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            // The hole is always a circle here, while the library also takes a rectangle or other
            // shape set on its ShowcaseConfig.
            path.addCircle(at[0] - self[0] + target.getWidth() / 2f, at[1] - self[1] + target.getHeight() / 2f,
                    Math.max(target.getWidth(), target.getHeight()) / 2f + config.shapePadding, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }
    }
}
