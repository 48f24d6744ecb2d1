/*
 * A RecyclerView whose measured height is capped so that it stops a reserved distance above the
 * bottom of the screen, while drawing is left to the parent class. Each constructor keeps the
 * Context because onMeasure needs it to look up the screen size.
 */
package com.dalvavel.app.getquote;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.pitzop.app.R;
import com.dalvavel.app.util.CommonUtils;

public class CustomRecyclerView extends RecyclerView {
    private Context context = null;
    public CustomRecyclerView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {

        super.onMeasure(widthSpec, heightSpec);

        // Limit the height to the screen space below the view's top,
        // minus the reserved rest height.

        int screenHeight = CommonUtils.getScreenSize(context)[1];
        int top = getTop();

        // getTop is relative to the parent and comes from the last layout pass. For example, a
        // screen height of 1920, a top of 400 and a rest height of 200 give a cap of 1320. A
        // measured height below the cap, say 900, is kept.
        setMeasuredDimension(
                widthSpec,
                Math.min(
                        getMeasuredHeight(),
                        (int) (screenHeight - top - getResources().getDimension(R.dimen.recycler_view_rest_height))));
    }
}
