/*
 * Draws a four-step progress strip. Layout inflated once in init supplies a plain and a "checked"
 * TextView for each step, plus three connecting lines. setIndicator maps a step number 1–4 to one
 * of four private methods. Each of those methods sets the visibility of all eight step views, the
 * background and text colour of the four plain ones and the colour of all three lines, so what is
 * shown depends only on the last valid step passed, not on the order of earlier calls. Until
 * setIndicator is first called, the strip shows whatever the layout file sets.
 */
package br.com.obnelia.pslibs.ui;

import br.com.obnelia.pslibs.checkout_in_app.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PageIndicator extends LinearLayout {

    /**
     * Step numbers accepted by setIndicator; any other int falls to the default branch and changes
     * nothing.
     */
    public static final int PAGE_INDICATOR_01 = 1;
    public static final int PAGE_INDICATOR_02 = 2;
    public static final int PAGE_INDICATOR_03 = 3;
    public static final int PAGE_INDICATOR_04 = 4;

    /**
     * Plain step markers: a marker stays visible for the current and later steps and is hidden
     * once its step is passed.
     */
    private TextView pageIndicator1;
    private TextView pageIndicator2;
    private TextView pageIndicator3;
    private TextView pageIndicator4;

    /**
     * Shown in place of the matching plain marker for steps before the current one; the page
     * methods only toggle their visibility, never their style.
     */
    private TextView pageIndicatorChecked1;
    private TextView pageIndicatorChecked2;
    private TextView pageIndicatorChecked3;
    private TextView pageIndicatorChecked4;

    /**
     * Line k joins step k and step k+1 and turns "on" once step k+1 is reached, which is why there
     * is one line fewer than steps.
     */
    private View line1;
    private View line2;
    private View line3;

    /**
     * Source-only annotation on setIndicator's parameter marking that it takes one of the
     * PAGE_INDICATOR_ constants; it is discarded at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PageIndicatorStep {
    }

    /**
     * Both constructors run init, so the child layout exists whether the view is built in code or
     * inflated from XML.
     */
    public PageIndicator(Context context) {
        super(context);
        init();
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with a null root means the layout root's own layout_ attributes are not
        // applied; the inflated tree is then added below as this LinearLayout's only child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.page_indicator_layout, null);

        pageIndicator1 = (TextView) view.findViewById(R.id.page_indicator_01);
        pageIndicator2 = (TextView) view.findViewById(R.id.page_indicator_02);
        pageIndicator3 = (TextView) view.findViewById(R.id.page_indicator_03);
        pageIndicator4 = (TextView) view.findViewById(R.id.page_indicator_04);

        pageIndicatorChecked1 = (TextView) view.findViewById(R.id.page_indicator_checked_01);
        pageIndicatorChecked2 = (TextView) view.findViewById(R.id.page_indicator_checked_02);
        pageIndicatorChecked3 = (TextView) view.findViewById(R.id.page_indicator_checked_03);
        pageIndicatorChecked4 = (TextView) view.findViewById(R.id.page_indicator_checked_04);

        line1 = view.findViewById(R.id.page_line_indicator_01);
        line2 = view.findViewById(R.id.page_line_indicator_02);
        line3 = view.findViewById(R.id.page_line_indicator_03);

        addView(view);
    }

    /**
     * The case order in the switch has no effect, since each case calls one self-contained method.
     */
    public void setIndicator(@PageIndicatorStep final int step) {
        switch (step) {
            case PAGE_INDICATOR_02:
                page2();
                break;
            case PAGE_INDICATOR_03:
                page3();
                break;
            case PAGE_INDICATOR_04:
                page4();
                break;
            case PAGE_INDICATOR_01:
                page1();
                break;
            // Values outside 1–4, such as 0 or 5, leave the indicator exactly as it was.
            default:
                break;

        }
    }

    /**
     * Step 1 resets everything: no checked markers, all four plain markers shown with only the
     * first in the "on" style, and all lines off.
     */
    private void page1() {
        pageIndicatorChecked1.setVisibility(View.GONE);
        pageIndicatorChecked2.setVisibility(View.GONE);
        pageIndicatorChecked3.setVisibility(View.GONE);
        pageIndicatorChecked4.setVisibility(View.GONE);

        pageIndicator1.setVisibility(View.VISIBLE);
        pageIndicator2.setVisibility(View.VISIBLE);
        pageIndicator3.setVisibility(View.VISIBLE);
        pageIndicator4.setVisibility(View.VISIBLE);

        pageIndicator1.setBackgroundResource(R.drawable.pag_indicator_circle_on);
        pageIndicator2.setBackgroundResource(R.drawable.pag_indicator_circle_off);
        pageIndicator3.setBackgroundResource(R.drawable.pag_indicator_circle_off);
        pageIndicator4.setBackgroundResource(R.drawable.pag_indicator_circle_off);

        pageIndicator1.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_on));
        pageIndicator2.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_off));
        pageIndicator3.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_off));
        pageIndicator4.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_off));


        line1.setBackgroundResource(R.color.ps_lib_page_indicator_off);
        line2.setBackgroundResource(R.color.ps_lib_page_indicator_off);
        line3.setBackgroundResource(R.color.ps_lib_page_indicator_off);
    }

    /**
     * Step 2: marker 1 is swapped for its checked view, markers 1 and 2 get the "on" style and
     * line1 joins them.
     */
    private void page2() {
        pageIndicatorChecked1.setVisibility(View.VISIBLE);
        pageIndicatorChecked2.setVisibility(View.GONE);
        pageIndicatorChecked3.setVisibility(View.GONE);
        pageIndicatorChecked4.setVisibility(View.GONE);

        pageIndicator1.setVisibility(View.GONE);
        pageIndicator2.setVisibility(View.VISIBLE);
        pageIndicator3.setVisibility(View.VISIBLE);
        pageIndicator4.setVisibility(View.VISIBLE);

        // Marker 1 is hidden but is still styled "on", so a plain marker's style always matches
        // whether its step has been reached, whatever its visibility.
        pageIndicator1.setBackgroundResource(R.drawable.pag_indicator_circle_on);
        pageIndicator2.setBackgroundResource(R.drawable.pag_indicator_circle_on);
        pageIndicator3.setBackgroundResource(R.drawable.pag_indicator_circle_off);
        pageIndicator4.setBackgroundResource(R.drawable.pag_indicator_circle_off);

        pageIndicator1.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_on));
        pageIndicator2.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_on));
        pageIndicator3.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_off));
        pageIndicator4.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_off));


        line1.setBackgroundResource(R.color.ps_lib_page_indicator_on);
        line2.setBackgroundResource(R.color.ps_lib_page_indicator_off);
        line3.setBackgroundResource(R.color.ps_lib_page_indicator_off);
    }

    private void page3() {
        pageIndicatorChecked1.setVisibility(View.VISIBLE);
        pageIndicatorChecked2.setVisibility(View.VISIBLE);
        pageIndicatorChecked3.setVisibility(View.GONE);
        pageIndicatorChecked4.setVisibility(View.GONE);

        pageIndicator1.setVisibility(View.GONE);
        pageIndicator2.setVisibility(View.GONE);
        pageIndicator3.setVisibility(View.VISIBLE);
        pageIndicator4.setVisibility(View.VISIBLE);

        pageIndicator1.setBackgroundResource(R.drawable.pag_indicator_circle_on);
        pageIndicator2.setBackgroundResource(R.drawable.pag_indicator_circle_on);
        pageIndicator3.setBackgroundResource(R.drawable.pag_indicator_circle_on);
        pageIndicator4.setBackgroundResource(R.drawable.pag_indicator_circle_off);

        pageIndicator1.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_on));
        pageIndicator2.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_on));
        pageIndicator3.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_on));
        pageIndicator4.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_off));


        line1.setBackgroundResource(R.color.ps_lib_page_indicator_on);
        line2.setBackgroundResource(R.color.ps_lib_page_indicator_on);
        line3.setBackgroundResource(R.color.ps_lib_page_indicator_off);
    }

    /**
     * Final step: only marker 4 remains as a plain view. All markers and all three lines are "on",
     * and checked view 4 stays hidden.
     */
    private void page4() {
        pageIndicatorChecked1.setVisibility(View.VISIBLE);
        pageIndicatorChecked2.setVisibility(View.VISIBLE);
        pageIndicatorChecked3.setVisibility(View.VISIBLE);
        pageIndicatorChecked4.setVisibility(View.GONE);

        pageIndicator1.setVisibility(View.GONE);
        pageIndicator2.setVisibility(View.GONE);
        pageIndicator3.setVisibility(View.GONE);
        pageIndicator4.setVisibility(View.VISIBLE);

        pageIndicator1.setBackgroundResource(R.drawable.pag_indicator_circle_on);
        pageIndicator2.setBackgroundResource(R.drawable.pag_indicator_circle_on);
        pageIndicator3.setBackgroundResource(R.drawable.pag_indicator_circle_on);
        pageIndicator4.setBackgroundResource(R.drawable.pag_indicator_circle_on);

        pageIndicator1.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_on));
        pageIndicator2.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_on));
        pageIndicator3.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_on));
        pageIndicator4.setTextColor(getResources().getColor(R.color.ps_lib_page_indicator_on));


        line1.setBackgroundResource(R.color.ps_lib_page_indicator_on);
        line2.setBackgroundResource(R.color.ps_lib_page_indicator_on);
        line3.setBackgroundResource(R.color.ps_lib_page_indicator_on);
    }
}
