/*
 * Draws a horizontal progress indicator of numbered circles, laid out right to left. Completed
 * steps are filled and ticked, the current step is outlined with its number and a title
 * underneath, and later steps are filled with their number. onLayout caches the view size that
 * onDraw divides into equal slots, so drawing relies on a layout pass having run first. The paints
 * and the tick path are built once in initialize and reused on every draw. The setters change the
 * step state, and setCurrentStep and setCurrentStepTitle request a redraw.
 */
package com.veldaria.android.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.veldaria.android.app.Fnc;
import com.veldaria.android.app.MeyFont;

public class CustomSteps extends AppCompatImageView {

    private Paint numericCirclePaint; //working for draw numbers circle
    private Paint oldStepCirclePaint; //working for draw before steps circle
    private Paint currentStepCirclePaint; //working for draw current step circle paint
    private Paint strokeCirclePaint; //working for draw stroke circe paint
    private Paint linePaint;
    private Paint tikPaint;
    private Paint numberTextPaint;
    private Paint currentTitleTextPaint;
    private Path tikPath;
    private int width;
    private int height;
    private int padding;
    /**
     * Field initializers run after the superclass constructor returns, so getContext() already
     * returns the constructing context here and the sizes below can be converted with Fnc.dpToPx.
     */
    Context c = getContext();
    /**
     * Each step gets width / stepsCount pixels; with these defaults steps 1 and 2 draw as
     * completed, step 3 as current and step 4 as upcoming.
     */
    private int stepsCount = 4; // total steps (width divided to this)
    private int currentStep = 3; // current step
    private int radius = Fnc.dpToPx(c, 16); //radius of pie circle
    private int deafaultPadding = Fnc.dpToPx(c, 10); //default padding
    private int currentTitlePadding = Fnc.dpToPx(c, 20);
    private int linePadding = Fnc.dpToPx(c, 8);
    private int numberTextSize = Fnc.dpToPx(c, 15);
    private int currentStepTitleTextSize = Fnc.dpToPx(c, 10);
    private String currentStepTitle = "ارسال سفارش"; //this prop show current step title

    //constructor
    public CustomSteps(Context context) {
        super(context);
        initialize(context);
    }

    //for xml
    public CustomSteps(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
        readAttribute(attrs);
    }

    //for xml
    public CustomSteps(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
        readAttribute(attrs);
    }

    /**
     * create the paints and path used for drawing
     *
     * @param context
     */
    private void initialize(Context context) {

        //numericCirclePaint
        numericCirclePaint = new Paint();
        numericCirclePaint.setColor(Color.parseColor("#2C2929"));
        numericCirclePaint.setStyle(Paint.Style.FILL);
        numericCirclePaint.setAntiAlias(true);

        //old Step Circle Paint
        oldStepCirclePaint = new Paint();
        oldStepCirclePaint.setColor(Color.parseColor("#ED145B"));
        oldStepCirclePaint.setStyle(Paint.Style.FILL);
        oldStepCirclePaint.setAntiAlias(true);

        //current Step Circle Paint
        currentStepCirclePaint = new Paint();
        currentStepCirclePaint.setColor(Color.parseColor("#FFFFFF"));
        currentStepCirclePaint.setStyle(Paint.Style.FILL);
        currentStepCirclePaint.setAntiAlias(true);

        //strokeCirclePaint
        strokeCirclePaint = new Paint();
        strokeCirclePaint.setColor(Color.parseColor("#2C2929"));
        strokeCirclePaint.setStyle(Paint.Style.STROKE);
        strokeCirclePaint.setStrokeWidth(Fnc.dpToPx(context, 1));
        strokeCirclePaint.setAntiAlias(true);

        //linePaint
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#2C2929"));
        linePaint.setStrokeWidth(Fnc.dpToPx(context, 1));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        //tikPaint
        tikPaint = new Paint();
        tikPaint.setColor(Color.parseColor("#ffffff"));
        tikPaint.setStyle(Paint.Style.STROKE);
        tikPaint.setStrokeWidth(Fnc.dpToPx(context, 2));
        tikPaint.setAntiAlias(true);
        tikPaint.setStrokeJoin(Paint.Join.ROUND);
        tikPaint.setStrokeCap(Paint.Cap.ROUND);
        tikPath = new Path();

        //numberTextPaint
        numberTextPaint = new Paint();
        numberTextPaint.setAntiAlias(true);
        numberTextPaint.setTextSize(numberTextSize);
        // No color is set on this paint here because onDraw sets it for each step state before
        // drawing a number.
        MeyFont.set(context, numberTextPaint, "sans");
        numberTextPaint.setTextAlign(Paint.Align.CENTER);

        //current Title Text Paint
        currentTitleTextPaint = new Paint();
        currentTitleTextPaint.setAntiAlias(true);
        currentTitleTextPaint.setColor(Color.parseColor("#2C2929"));
        currentTitleTextPaint.setTextSize(currentStepTitleTextSize);
        MeyFont.set(context, currentTitleTextPaint, "sans");
        currentTitleTextPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // onDraw computes every position from these cached values, so until the first layout both
        // are 0.
        width = getWidth(); //get the width
        height = getHeight(); //get the height
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /*
        foreach Steps =>
            draw current step
            draw old step
            draw future step
            draw line between circles
         */

        int stepNumber = 1;
        // i and stepNumber both start at 1 and grow together, so stepNumber always equals i.
        for (int i = 1; i <= stepsCount; i++) {

            //step count is total number of steps and width divided with this (steps are laid out right to left)
            float circle_center_x = (width / stepsCount) * (stepsCount - i + 1) - (width / stepsCount / 2);
            // Circles sit on the upper third of the height, leaving space below for the current
            // step's title.
            float circle_center_y = height / 3;

            // Steps before currentStep count as completed, the one equal to it as current, and the
            // rest as upcoming; a currentStep outside 1..stepsCount means no circle is drawn as
            // current.
            if (stepNumber < currentStep) //priv steps
            {

                //draw oldStepCirclePaint and tikPath
                canvas.drawCircle(circle_center_x, circle_center_y, radius, oldStepCirclePaint);
                // The shared path must be reset before reuse, or each completed step's tick would
                // be appended to the earlier ones and drawn again.
                tikPath.reset();
                // Tick points are offsets scaled by radius: a short stroke down to a low point,
                // then a long stroke up to the top right; radius is an int, so radius / 8, / 6 and
                // / 2 truncate while / 2.4F does not.
                tikPath.moveTo(circle_center_x - radius / 2.4F, circle_center_y + radius / 8);
                tikPath.lineTo(circle_center_x - radius / 6, circle_center_y + radius / 2.4F);
                tikPath.lineTo(circle_center_x + radius / 2, circle_center_y - radius / 2);
                canvas.drawPath(tikPath, tikPaint);
            } else if (stepNumber == currentStep) { //current step

                //draw currentStepCirclePaint and strokeCirclePaint
                canvas.drawCircle(circle_center_x, circle_center_y, radius, currentStepCirclePaint);
                // The same radius is filled first and then stroked, so the outline is drawn on top
                // of the fill and stays visible.
                canvas.drawCircle(circle_center_x, circle_center_y, radius, strokeCirclePaint);

                // numberTextPaint is shared by the current and upcoming branches, so each branch
                // sets its own color right before drawing.
                numberTextPaint.setColor(Color.parseColor("#6D717A"));
                // Subtracting half of descent + ascent centres the digits vertically on the
                // circle, because ascent is negative: ascent -14 and descent 4 put the baseline 5
                // px below the centre; the number string passes through Fnc._faNum first.
                canvas.drawText(Fnc._faNum(stepNumber + ""), circle_center_x, circle_center_y - (numberTextPaint.descent() + numberTextPaint.ascent()) / 2, numberTextPaint);
                // The title baseline sits radius plus currentTitlePadding below the centre, raised
                // by half the number paint's descent, and the CENTER alignment centres it on the
                // circle.
                canvas.drawText(currentStepTitle, circle_center_x, circle_center_y + radius + currentTitlePadding - numberTextPaint.descent() / 2, currentTitleTextPaint);

            } else //next steps
            {
                canvas.drawCircle(circle_center_x, circle_center_y, radius, numericCirclePaint);
                numberTextPaint.setColor(Color.parseColor("#ffffff"));
                canvas.drawText(Fnc._faNum(stepNumber + ""), circle_center_x, circle_center_y - (numberTextPaint.descent() + numberTextPaint.ascent()) / 2, numberTextPaint);

            }

            // Each step after the first draws the connector to the previous step, which lies one
            // slot to the right.
            if (stepNumber > 1) {
                //draw line
                canvas.drawLine((width / stepsCount) * (stepsCount - stepNumber + 2) - (width / stepsCount / 2) - radius - linePadding, circle_center_y, circle_center_x + radius + linePadding, circle_center_y, linePaint);
            }

            stepNumber++; //go to next step
        }
    }

    //read xml attributes
    private void readAttribute(AttributeSet attrs) {

        // Reads an integer padding attribute in the namespace named android, falling back to
        // deafaultPadding when it is absent.
        padding = attrs.getAttributeIntValue("android", "padding", deafaultPadding);

    }

    //set steps count
    public void setStepsCount(int count) {
        // No redraw is requested here, so the new count is used from the next onDraw.
        stepsCount = count;
    }

    public int getStepsCount() {
        return stepsCount;
    }

    //set step that current in
    public void setCurrentStep(int step) {
        currentStep = step;
        // postInvalidate schedules a redraw and can be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    //set current text
    public void setCurrentStepTitle(String text) {
        currentStepTitle = text;
        postInvalidate();
    }

    public String getCurrentStepTitle() {
        return currentStepTitle;
    }

}
