/*
 * Shows a list of Criteria as text items that wrap onto new rows like text, and checks a string
 * against them. addCriteria adds one TextView per distinct criteria and stores the criteria in the
 * view's tag. getInvalidCriteria and evaluate read those tags back, test the value and mark each
 * item selected or not. onMeasure lays out the rows and stores the row height in mLineHeight,
 * which onLayout then reuses to place the children.
 */
package br.com.obnelia.pslibs.checkout_in_app.register.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.obnelia.pslibs.checkout_in_app.R;
import br.com.obnelia.pslibs.checkout_in_app.register.util.Criteria;

import java.util.ArrayList;
import java.util.List;

public class CriteriaMeeter extends ViewGroup {

    private AttributeSet mAttrs;
    /**
     * Resource id of the text appearance for new items. -1 means none was set, which includes the
     * one-argument constructor, since it never reads attributes.
     */
    private int mCriteriaStyle = -1;
    /**
     * Tallest child height plus vertical spacing from the last onMeasure. onLayout uses it as the
     * step between rows.
     */
    private int mLineHeight;

    public CriteriaMeeter (Context context) {
        super(context);

    }

    public CriteriaMeeter(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(attrs, 0);
    }

    public CriteriaMeeter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(attrs, defStyle);
    }

    private void initialize(AttributeSet attrs, int defStyle) {
        this.mAttrs = attrs;

        // Reads CriteriaStyle from the XML attributes or from the given default style. The
        // TypedArray must be recycled, hence the finally.
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CriteriaMeeter, defStyle, 0);

        try {
            this.mCriteriaStyle = a.getResourceId(R.styleable.CriteriaMeeter_CriteriaStyle, -1);

        } finally {
            a.recycle();
        }
    }

    public void addCriteria (Criteria<String> criteria) {

        // Each child's tag holds its Criteria, so a criteria equal to one already shown is skipped
        // and no duplicates are added.
        for (int i = 0; i < getChildCount (); i++) {

            if ( getChildAt(i).getTag().equals(criteria) ) {

                return;

            }

        }

        TextView criteriaItem;

        if (this.mCriteriaStyle > - 1) {

            // The style is applied as the text appearance.
            criteriaItem = new TextView(this.getContext());

            criteriaItem.setTextAppearance(this.getContext(), this.mCriteriaStyle);

        } else {

            criteriaItem = new TextView(this.getContext());

        }

        // The right padding and the gap to the drawable are converted through the display metrics.
        // The status drawable sits left of the message.
        criteriaItem.setPadding(0, 0, TypedValue.complexToDimensionPixelOffset(20, getResources().getDisplayMetrics()), 0);
        criteriaItem.setGravity(Gravity.CENTER_VERTICAL);
        criteriaItem.setCompoundDrawablePadding(TypedValue.complexToDimensionPixelOffset(2, getResources().getDisplayMetrics()));
        criteriaItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.criteria_status, 0, 0, 0);
        criteriaItem.setText(criteria.getMessage());
        // The tag links the view back to its Criteria for duplicate checks and evaluation.
        criteriaItem.setTag(criteria);
        // The view is added without layout params, so it gets the defaults from
        // generateDefaultLayoutParams, which the LayoutParams casts in onMeasure and onLayout rely
        // on.
        this.addView(criteriaItem);
    }

    /**
     * Tests value against every shown criteria and returns the failing ones in display order. An
     * empty view returns an empty list.
     */
    public List<Criteria<String>> getInvalidCriteria (String value) {

        List<Criteria<String>> invalidCriteria = new ArrayList<>();

        for (int i = 0; i < getChildCount (); i++) {

            TextView criteriaItem = (TextView)getChildAt(i);
            Criteria<String> criteria = (Criteria<String>)criteriaItem.getTag();

            boolean isCriteriaMeet = criteria.isCriteriaMeet(value);

            if (!isCriteriaMeet) {

                invalidCriteria.add (criteria);

            }
            // Selected marks a met criteria, so each call restyles every item to match the latest
            // value.
            criteriaItem.setSelected(isCriteriaMeet);

        }

        return invalidCriteria;

    }

    /**
     * True when no criteria fails, including when none was ever added.
     */
    public boolean evaluate (String value) {

        return (getInvalidCriteria(value).isEmpty());

    }

    /**
     * Places children left to right and starts a new row when the next one would pass the right
     * edge. For example, with an inner width of 100 and children 60 and 50 wide at spacing 1, the
     * first ends at x 61. Since 61 + 50 = 111 > 100, the second wraps to a row lineHeight lower.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int count = getChildCount();

        int lineHeight = 0;

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        int childHeightMeasureSpec;
        // Under AT_MOST, children may use up to the inner height. Otherwise they size freely.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {

                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), childHeightMeasureSpec);

                int childw = child.getMeasuredWidth();
                // lineHeight is never reset per row, so every row steps by the tallest child of
                // all rows.
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.vertical_spacing);

                if (xpos + childw > getPaddingLeft() + width) {
                    xpos = getPaddingLeft();
                    ypos += lineHeight;
                }

                xpos += childw + lp.horizontal_spacing;
            }
        }

        this.mLineHeight = lineHeight;

        // UNSPECIFIED takes the content height, and AT_MOST the smaller of the content and inner
        // heights. EXACTLY keeps the inner height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = ypos + lineHeight;

        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (ypos + lineHeight < height) {
                height = ypos + lineHeight;
            }

        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default spacing of 1 pixel horizontally and vertically.
        return new LayoutParams(1, 1);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Per-child spacing. The width and height passed to the parent class are 0 and go unused here,
     * because children are measured with this view's own specs.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /** The additional space around each child view in a vertical direction. */
        public final int vertical_spacing;

        /** The additional space around each child view in a horizontal direction. */
        public final int horizontal_spacing;

        public LayoutParams(int horizontal_spacing, int vertical_spacing) {
            super(0,0);

            this.horizontal_spacing=horizontal_spacing;
            this.vertical_spacing=vertical_spacing;
        }
    }

    /**
     * Repeats the row walk of onMeasure using the measured sizes and mLineHeight, so a measure
     * pass must come before it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        final int width = r - l;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int childw = child.getMeasuredWidth();
                final int childh = child.getMeasuredHeight();

                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                if (xpos + childw > getPaddingLeft() + width) {
                    xpos = getPaddingLeft();
                    ypos += mLineHeight;
                }

                child.layout(xpos, ypos, xpos + childw, ypos + childh);

                xpos += childw + lp.horizontal_spacing;
            }
        }
    }

}
