/*
 * Draws a digits-only text field as a row of boxes, one per allowed digit, and reports the code
 * once it is complete. The constructor reads the styled attributes once. It forces number input
 * and a length filter, hides the cursor and background, and attaches a watcher that calls the
 * listener when the text reaches exactly `length` characters. onDraw recomputes the box geometry
 * from the current size and padding on each pass, then paints every box and typed digit itself.
 * Callers read the code with getOtpValue or receive it through setOnCompleteListener.
 */
package com.dallator.armourkey.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.dallator.armourkey.R;

/**
 * A digits-only field of oev_length characters drawn as one box per digit. The boxes of typed
 * digits (and the next one while focused) take oev_primary_color, the rest oev_secondary_color;
 * with oev_mask_input the digits show as oev_mask_character. oev_box_style "rounded_box" rounds
 * the boxes' corners.
 */
public class OtpEditText extends AppCompatEditText {
    /**
     * Number of boxes and the maximum number of characters; it is at least 1, so the division by
     * it in onDraw never divides by zero.
     */
    private int length;
    private boolean rounded;
    private boolean maskInput;
    private String maskCharacter;
    private int primaryColor, secondaryColor, textColor;
    private OnCompleteListener onCompleteListener;
    /**
     * These paints and the rectangle are made once and reconfigured inside onDraw for each box, so
     * drawing allocates no new objects.
     */
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OtpEditText);
        try {
            // A zero or negative XML value becomes 1; without the attribute the field has 4 boxes.
            length = Math.max(1, a.getInt(R.styleable.OtpEditText_oev_length, 4));
            rounded = "rounded_box".equals(a.getString(R.styleable.OtpEditText_oev_box_style));
            maskInput = a.getBoolean(R.styleable.OtpEditText_oev_mask_input, false);
            maskCharacter = a.getString(R.styleable.OtpEditText_oev_mask_character);
            primaryColor = a.getColor(R.styleable.OtpEditText_oev_primary_color,
                    ContextCompat.getColor(context, R.color.colorPrimary));
            secondaryColor = a.getColor(R.styleable.OtpEditText_oev_secondary_color,
                    ContextCompat.getColor(context, R.color.underline_gray));
            // Defaults to the text color the superclass constructor already resolved, which is why
            // it is read after super(context, attrs).
            textColor = a.getColor(R.styleable.OtpEditText_oev_text_color, getCurrentTextColor());
        } finally {
            a.recycle();
        }
        // An absent or empty mask character falls back to "*", so masked drawing always has
        // something to show.
        if (maskCharacter == null || maskCharacter.isEmpty()) maskCharacter = "*";

        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter trims longer input, pastes included, so the text never exceeds `length` and
        // the watcher can test for equality.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        setCursorVisible(false);
        setBackground(null);

        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        digitPaint.setTextAlign(Paint.Align.CENTER);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit that leaves exactly `length` characters, so deleting a digit
                // and typing it again calls the listener a second time; with no listener set
                // nothing happens.
                if (s.length() == length && onCompleteListener != null) {
                    onCompleteListener.onComplete(s.toString());
                }
            }
        });
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    /** The typed code once all oev_length digits are there, otherwise null. */
    public String getOtpValue() {
        Editable text = getText();
        // Partial input, such as 3 of 4 digits, yields null, so callers need no length check of
        // their own.
        return text != null && text.length() == length ? text.toString() : null;
    }

    /** Shakes the field (R.anim.shake), e.g. after a wrong code. */
    public void triggerErrorAnimation() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
    }

    /**
     * super.onDraw is not called, so the field's usual text rendering is replaced entirely by the
     * boxes and digits drawn here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 8 * getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // Space left after padding and the gaps between boxes, split evenly: with 4 boxes, 8dp
        // gaps at density 2 (16px each) and 400px of inner width, boxWidth is (400 - 48) / 4 =
        // 88px.
        float boxWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - gap * (length - 1)) / length;
        // Nothing is drawn when the view is too narrow or too short to hold a box, which avoids
        // inverted rectangles.
        if (boxWidth <= 0 || bottom <= top) return;

        Editable text = getText();
        int typed = text == null ? 0 : text.length();
        // The stroke is centered on the rectangle's edge, so moving each edge in by half its width
        // keeps the whole stroke inside the box and unclipped.
        float inset = boxPaint.getStrokeWidth() / 2;
        float radius = 8 * getResources().getDisplayMetrics().density;
        digitPaint.setColor(textColor);
        digitPaint.setTextSize(getTextSize());
        // Ascent is negative and descent positive, so subtracting their average from the vertical
        // midpoint puts the middle of the glyphs on the box's midline.
        float baseline = (top + bottom) / 2 - (digitPaint.descent() + digitPaint.ascent()) / 2;

        for (int i = 0; i < length; i++) {
            float x = left + i * (boxWidth + gap);
            box.set(x + inset, top + inset, x + boxWidth - inset, bottom - inset);
            // Typed boxes take the primary color, and so does the first empty box while the field
            // is focused; with 2 digits typed and focus, boxes 0, 1 and 2 are primary.
            boxPaint.setColor(i < typed || (i == typed && isFocused()) ? primaryColor : secondaryColor);
            if (rounded) {
                canvas.drawRoundRect(box, radius, radius, boxPaint);
            } else {
                canvas.drawRect(box, boxPaint);
            }
            if (i < typed) {
                // charAt is in range because i < typed; with masking on, the mask string replaces
                // every digit.
                String digit = maskInput ? maskCharacter : String.valueOf(text.charAt(i));
                canvas.drawText(digit, box.centerX(), baseline, digitPaint);
            }
        }
    }
}
