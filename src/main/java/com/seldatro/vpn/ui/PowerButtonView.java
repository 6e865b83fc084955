/*
 * Draws a round button whose fill colour reflects the tunnel state, with a stroked power symbol
 * and an optional centred line of text below it. setState is the only input: it stores the text,
 * picks the colour and content description, and invalidates. onDraw then derives every size from
 * the radius, so the drawing scales with the view.
 */
package com.seldatro.vpn.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.seldatro.vpn.R;

/** Round connect button: its fill shows idle / connecting / connected, with a power symbol and the uptime text. */
public final class PowerButtonView extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint symbol = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private String text = "";

    public PowerButtonView(Context context) {
        this(context, null);
    }

    public PowerButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        symbol.setColor(context.getColor(R.color.white));
        symbol.setStyle(Paint.Style.STROKE);
        symbol.setStrokeCap(Paint.Cap.ROUND);
        label.setColor(context.getColor(R.color.white));
        label.setTextAlign(Paint.Align.CENTER);
        label.setFakeBoldText(true);
        // Starts in the idle state: muted fill, no text, and the "disconnected" description.
        setState(false, false, "");
    }

    /** Connecting takes precedence over connected for the colour; text (the uptime) may be empty. */
    public void setState(boolean connected, boolean connecting, String text) {
        // A null text is stored as empty, so onDraw and the description never see null.
        this.text = text == null ? "" : text;
        // Example: connected=true with connecting=true gives amber; connected=true alone gives
        // green; neither gives muted.
        fill.setColor(getContext().getColor(connecting ? R.color.amber : connected ? R.color.green : R.color.muted));
        String state = getContext().getString(connecting ? R.string.connecting : connected ? R.string.connected : R.string.disconnected);
        // Screen readers hear the state word, followed by the text when there is one, e.g.
        // "Connected 00:01:05".
        setContentDescription(this.text.isEmpty() ? state : state + " " + this.text);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius fits the smaller side of the padded area, so a 200x120 content box gives
        // r=60.
        float r = Math.min(w, h) / 2f;
        // Nothing is drawn when padding leaves no room.
        if (r <= 0f) return;
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        canvas.drawCircle(cx, cy, r, fill);
        // Power symbol: an open ring with a bar through its gap, above the centre.
        float s = r * 0.3f, sy = cy - r * 0.15f;
        // Stroke width is 7% of the radius: r=100 gives 7 px, so the symbol stays proportionate at
        // any size.
        symbol.setStrokeWidth(r * 0.07f);
        arc.set(cx - s, sy - s, cx + s, sy + s);
        // Angles run clockwise from three o'clock: starting at -60 and sweeping 300 ends at 240,
        // leaving a 60-degree gap centred on the top (-90).
        canvas.drawArc(arc, -60f, 300f, false, symbol);
        // The bar runs from just inside the ring's centre up past its top edge, through the gap.
        canvas.drawLine(cx, sy - s * 1.25f, cx, sy - s * 0.1f, symbol);
        if (!text.isEmpty()) {
            // Text size is also tied to the radius: r=100 gives 20 px text with its baseline 55 px
            // below the centre.
            label.setTextSize(r * 0.2f);
            canvas.drawText(text, cx, cy + r * 0.55f, label);
        }
    }
}
