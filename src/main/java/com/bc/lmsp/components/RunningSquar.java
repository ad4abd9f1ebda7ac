/*
 * Draws a stroked segment `line` pixels long that runs clockwise around the view's border in an
 * endless loop. The first onDraw with width 0 reads the view size, sets perimeter to the border
 * length and starts a linear, endlessly restarting ValueAnimator. That animator counts currentPosi
 * from 0 to perimeter over duration milliseconds. Each tick stores the value and invalidates, so
 * onDraw rebuilds a Path in which each of the four edge methods adds the part of the segment lying
 * on its edge.
 */
package com.bc.lmsp.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class RunningSquar extends View {
    Paint mPaint;
    /**
     * A width of 0 marks the view as not yet measured; onDraw uses it to read the size and start
     * the animator once, and detaching sets it back to 0.
     */
    int width=0,height,perimeter,line=600,lineWidth=10;  // line:线的长度，lineWidth:线的粗细
    /**
     * currentPosi is the segment's tail, measured clockwise along the border from the top-left
     * corner, with the head at currentPosi+line; duration is one lap in milliseconds.
     */
    int currentPosi=0,duration=2000; // 当前位置,动画时长
    ValueAnimator animator = null;

    public RunningSquar(Context context) {
        super(context);
        init();
    }

    public RunningSquar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RunningSquar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void startAnimator() {
        // Cancelling any earlier animator leaves a single listener writing currentPosi.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(0, perimeter);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentPosi = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    /** The loop stops when the view leaves its window; the first draw after it returns starts it again. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
        // The next onDraw re-reads the size, so a size change while detached yields a new
        // perimeter.
        width = 0;
    }

    void init(){
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeWidth(lineWidth);
        mPaint.setColor(Color.parseColor("#38eb93")); // 线颜色
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(width==0){
            width=getWidth();
            height=getHeight();
            perimeter=width*2+height*2;
            // If getWidth() still returns 0 here, this block runs again on the next draw.
            startAnimator();
        }
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.OVERLAY); // 画布颜色
        Path path = new Path();
        drawTop(path);
        drawRight(path);
        drawBottom(path);
        drawLeft(path);
        canvas.drawPath(path,mPaint);
    }

    void drawTop(Path path){  // 画 上
        // Half the stroke width insets the line so the whole stroke stays inside the view.
        int y=lineWidth/2;
        // With width 1000 and height 800, perimeter is 3600: at currentPosi 3300 the segment has
        // wrapped past the top-left corner, so this branch draws x 0 to 300 and drawLeft draws the
        // other 300 from y 300 up to 0.
        if(currentPosi>=perimeter-line){
            path.moveTo(0,y);
            path.lineTo(currentPosi-(perimeter-line),y);
        }else if(currentPosi<width-line){
            path.moveTo(currentPosi,y);
            path.lineTo(currentPosi+line,y);
        }else if(currentPosi>=width-line&&currentPosi<width){
            path.moveTo(currentPosi,y);
            path.lineTo(width,y);
        }
    }
    void drawRight(Path path){  // 画 右
        int x=width-lineWidth/2;
        // With the same 1000 by 800 view and currentPosi 700, drawTop draws x 700 to 1000 and this
        // branch draws y 0 to 700-400 = 300 down the right edge, 600 pixels in all.
        if(currentPosi>=width-line&&currentPosi<width){

            path.moveTo(x,0);
            path.lineTo(x,currentPosi-(width-line));
        }else if(currentPosi>=width&&currentPosi<height+width-line){
            path.moveTo(x,currentPosi-width);
            path.lineTo(x,currentPosi-(width-line));
        }else if(currentPosi>=width+height-line&&currentPosi<height+width){
            path.moveTo(x,currentPosi-width);
            path.lineTo(x,height);
        }
    }

    void drawBottom(Path path){  // 画 下
        int x=width-lineWidth/2;
        int y=height-lineWidth/2;
        if(currentPosi>=width+height-line&&currentPosi<width+height){

            path.moveTo(x,y);
            // The bottom runs right to left, so a border position p maps to x =
            // width-(p-(width+height)).
            path.lineTo(width-(currentPosi-(height+width-line)),y);
        }else if(currentPosi>=width+height&&currentPosi<width*2+height-line){
            path.moveTo(width-(currentPosi-(height+width)),y);
            path.lineTo(width-(currentPosi-(height+width-line)),y);
        }else if(currentPosi>=width*2+height-line&&currentPosi<width*2+height){
            path.moveTo(width-(currentPosi-(height+width)),y);
            path.lineTo(0,y);
        }
    }
    void drawLeft(Path path){  // 画 左
        int x=lineWidth/2;
        int y=height-lineWidth/2;
        if(currentPosi>=width*2+height-line&&currentPosi<width*2+height){

            path.moveTo(x,y);
            path.lineTo(x,height-(currentPosi-(width*2+height-line)));
        }else if(currentPosi>=width*2+height&&currentPosi<perimeter-line){
            // The left edge runs bottom to top, so a border position p maps to y =
            // height-(p-(2*width+height)).
            path.moveTo(x,height-(currentPosi-(width*2+height)));
            path.lineTo(x,height-(currentPosi-(width*2+height-line)));
        }else if(currentPosi>=perimeter-line){
            path.moveTo(x,height-(currentPosi-(width*2+height)));
            path.lineTo(x,0);
        }
    }
}
