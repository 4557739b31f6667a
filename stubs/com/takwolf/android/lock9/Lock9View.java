/* Stand-in for the lock9 pattern library, which no registry serves: a small working 3x3 pattern view written from its callers. */
package com.takwolf.android.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Lock9View extends View {

	public interface CallBack {
		void onFinish(String password);
	}

	private CallBack callBack;
	private final StringBuilder password = new StringBuilder();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Lock9View(Context context) {
		this(context, null);
	}

	public Lock9View(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(6);
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	private float x(int node) {
		return getWidth() * ((node - 1) % 3 * 2 + 1) / 6f;
	}

	private float y(int node) {
		return getHeight() * ((node - 1) / 3 * 2 + 1) / 6f;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 9f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int n = 1; n <= 9; n++) {
			boolean on = password.indexOf("" + n) >= 0;
			canvas.drawCircle(x(n), y(n), on ? radius() / 2 : radius() / 5, paint);
		}
		for (int i = 1; i < password.length(); i++) {
			int a = password.charAt(i - 1) - '0', b = password.charAt(i) - '0';
			canvas.drawLine(x(a), y(a), x(b), y(b), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (callBack != null) {
				callBack.onFinish(password.toString());
			}
			password.setLength(0);
		} else {
			for (int n = 1; n <= 9; n++) {
				if (Math.hypot(event.getX() - x(n), event.getY() - y(n)) < radius() && password.indexOf("" + n) < 0) {
					password.append(n);
				}
			}
		}
		invalidate();
		return true;
	}
}
