/*
 * Marks one calendar day with colored dots below its number. The decorator matches a single date.
 * In decorate it adds a plain DotSpan for one color, or the inner TripleDotSpan for two or more.
 * That span draws two or three dots, or two dots and a plus sign when there are more than three
 * colors. The dot radius is 4 dp converted to pixels for the current screen.
 */
package obronix.me.beta.task.calendarView.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.ArrayList;
import java.util.List;

public class EventsDecorator implements DayViewDecorator {

    protected List<Integer> colors;
    protected CalendarDay date;
    protected Context c;

    public EventsDecorator(List<Integer> colors, CalendarDay date, Context context) {
        // Colors are copied into a fresh list, so later changes to the caller's list do not alter
        // the dots.
        this.colors = new ArrayList<>();
        this.colors.addAll(colors);
        this.date = date;
        this.c = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Only the one date given to the constructor is decorated.
        return date.equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // An empty color list adds no span, so the day is left undecorated.
        if(colors.size()==1){
            view.addSpan(new DotSpan(convertDpToPixel(4.0f, c), colors.get(0)));
        }else if (colors.size()>1){
            view.addSpan(new TripleDotSpan(convertDpToPixel(4.0f, c), colors));
        }
    }

    public static float convertDpToPixel(float dp, Context context){
        // Scales dp by densityDpi over the 160 dpi baseline; for example, 4 dp on a 480 dpi screen
        // gives 4 * 3 = 12 px.
        float px = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    class TripleDotSpan extends DotSpan {
        private float radius;
        private List<Integer> dots;

        public TripleDotSpan(float radius, List<Integer> colors){
            super();
            this.radius = radius;
            dots = colors;
        }

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
            // The span receives the paint used to draw the day's text, so its color is saved here
            // and restored at the end.
            int oldColor = paint.getColor();
            if(dots.size()==1){
                paint.setColor(dots.get(0));
                canvas.drawCircle((left+right)/2,bottom+radius,radius,paint);
            }else if (dots.size()==2) {
                paint.setColor(dots.get(0));
                // Positions come from the sum left + right rather than the width. With left 0 and
                // right 90, two dots sit at x 30 and 60, and three sit at 22, 45 and 66 (integer
                // division). Each dot is centered one radius below bottom.
                int spacingDivision = (left+right)/3;
                canvas.drawCircle(spacingDivision,bottom+radius,radius,paint);
                paint.setColor(dots.get(1));
                canvas.drawCircle(spacingDivision*2,bottom+radius,radius,paint);

            }else if (dots.size()==3) {
                paint.setColor(dots.get(0));
                int spacingDivision = (left+right)/4;
                canvas.drawCircle(spacingDivision,bottom+radius,radius,paint);
                paint.setColor(dots.get(1));
                canvas.drawCircle((left+right)/2,bottom+radius,radius,paint);
                paint.setColor(dots.get(2));
                canvas.drawCircle(spacingDivision*3,bottom+radius,radius,paint);
            }else if (dots.size()>3) {
                paint.setColor(dots.get(0));
                int spacingDivision = (left+right)/4;
                canvas.drawCircle(spacingDivision,bottom+radius,radius,paint);
                paint.setColor(dots.get(1));
                canvas.drawCircle((left+right)/2,bottom+radius,radius,paint);
                paint.setColor(Color.parseColor("#cacaca"));
                // Beyond three colors only the first two get dots. The third slot shows a "+" in a
                // fixed color, shifted left by one radius and lowered by two radii.
                canvas.drawText("+",spacingDivision*3 - radius,bottom+(radius*2),paint);
            }
            paint.setColor(oldColor);
        }
    }
}
