/*
 * Draws text scaled to the screen height and outlined by a second, stroke-style TextView painted
 * beneath it. At construction the scale factor is the default display height divided by
 * baseScreenHeight, and every text size set through setTextSize is multiplied by it. The outline
 * view borderText is kept in step on each measure and layout pass, copying this view's text and
 * bounds, and onDraw paints it first and then the fill text, both rotated by mDegrees around the
 * view's centre.
 */
package com.cw.sdk.view.ad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.cw.sdk.R;

public class PercentTextView extends AppCompatTextView {
    /**
     * Multiplier for every text size; e.g. a 2160 px tall display with baseScreenHeight 1080 gives
     * 2.0.
     */
    private float mTextSizePercent = 1.0F;
    private int mDegrees;
    //Base Screen Height设置
    private static int baseScreenHeight = 1080;

    /**
     * A TextView that is never attached to a parent and serves only as the outline layer, so it is
     * measured, laid out and drawn by hand from this view's callbacks.
     */
    private TextView borderText;

    public PercentTextView(Context context) {
        super(context);

        // This constructor reads no attributes, so the factor uses whatever baseScreenHeight the
        // last attribute-inflated instance stored, or 1080 if there was none.
        setDefaultPercent(context);
        borderText = new TextView(context);
        init(null);
        if (isInEditMode()) {
            return;
        }
        // Reapplies the current size through the override so it is scaled once; e.g. 20 px at
        // factor 2.0 becomes 40 px.
        setTextSize(getTextSize());
    }

    public PercentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderText = new TextView(context, attrs);
        // getAttrs runs before setDefaultPercent so a baseScreenHeight given in XML is used for
        // this view's factor, and init runs after both because the stroke width is scaled by that
        // factor.
        getAttrs(context, attrs);
        setDefaultPercent(context);
        init(attrs);
        if (isInEditMode()) {
            return;
        }
        setTextSize(getTextSize());
    }

    public PercentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderText = new TextView(context, attrs, defStyleAttr);
        getAttrs(context, attrs);
        setDefaultPercent(context);
        init(attrs);
        if (isInEditMode()) {
            return;
        }
        setTextSize(getTextSize());
    }

    public void init(AttributeSet attrs) {
        TextPaint paint = borderText.getPaint();
        //获取自定义 字体描边标签
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PercentTextView);
            int strokeColor = typedArray.getColor(R.styleable.PercentTextView_stroke_color, 0);

            float strokeWidth = typedArray.getDimension(R.styleable.PercentTextView_stroke_width, 0);
            //获取旋转角度值
            mDegrees = typedArray.getDimensionPixelSize(R.styleable.PercentTextView_degree, 0);
            // The stroke is scaled like the text; e.g. 3 px at factor 1.5 gives 4.5 px.
            paint.setStrokeWidth(strokeWidth * mTextSizePercent);
            paint.setStyle(Paint.Style.STROKE);
            borderText.setTextColor(strokeColor);

            typedArray.recycle();
        } else {
            // Without attributes the outline is a fixed 2 px white stroke, not scaled.
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            borderText.setTextColor(Color.WHITE);
        }

        //设置 字体重力
        borderText.setGravity(getGravity());
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        borderText.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence tt = borderText.getText();
        // Text is copied only when it differs, and a redraw is posted so the outline does not keep
        // showing the old text.
        if (tt == null || !tt.equals(this.getText())) {
            borderText.setText(getText());
            postInvalidate();
        }
        borderText.measure(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Gives the outline the same bounds as this view so both layers of text line up.
        borderText.layout(left, top, right, bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //保存画布
        canvas.save();

        //画布移动
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        //画布旋转
        canvas.rotate(mDegrees, getWidth() / 2.0f, getHeight() / 2.0f);

        borderText.clearComposingText();
        // The outline is drawn before super.onDraw so the filled text is painted over its stroke;
        // both use the translated and rotated canvas that restore then undoes.
        borderText.draw(canvas);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // The size is multiplied by the factor and truncated to a whole number in the given unit;
        // e.g. 15 sp at 1.5 gives 22 sp.
        super.setTextSize(unit, (int) (size * mTextSizePercent));
    }

    @Override
    public void setPaintFlags(int flags) {
        super.setPaintFlags(flags);
    }

    @Override
    public void setTextSize(float size) {
        // Sends the one-argument form through pixels instead of TextView's default of scaled
        // pixels, so values from getTextSize() can be passed straight back.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public float getTextSizePercent() {
        return mTextSizePercent;
    }

    public void setTextSizePercent(int unit, float scale) {
        // Undoes the old factor to recover the unscaled size, then rescales; e.g. 40 px at 2.0 is
        // 20 px, which at a new scale of 1.5 becomes 30 px.
        float size = getTextSize() / mTextSizePercent;
        mTextSizePercent = scale;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextSizePercent(float scale) {
        float size = getTextSize() / mTextSizePercent;
        mTextSizePercent = scale;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PercentTextView);
        // baseScreenHeight is static, so the value read here also becomes the default for every
        // instance created later.
        baseScreenHeight = typedArray.getInt(R.styleable.PercentTextView_baseScreenHeight, baseScreenHeight);
        typedArray.recycle();
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size.y;
    }

    private void setDefaultPercent(Context context) {
        int screenHeight = getScreenHeight(context);
        mTextSizePercent = (float) screenHeight / baseScreenHeight;
    }

}
