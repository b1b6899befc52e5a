/*
 * Countdown button driven by one Runnable that reschedules itself. StartTiming sets an end time on
 * the elapsed-realtime clock, and each tick redraws the remaining whole seconds and keeps the
 * button disabled until the end. A static map keyed by view id lets onDestroy record an unfinished
 * end time, and a later instance with the same id resumes it in onCreate.
 */
package com.lorletro.cn.org.view.custom_view;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

/**
 * 倒计时按钮：StartTiming 后按秒倒数并不可点，结束后恢复“之前”的文字。
 * 倒计时的结束时刻按按钮 id 记下，界面重建后 onCreate 接着倒数。
 */
public class TimeButton extends Button {

	private static final Map<Integer, Long> endTimes = new HashMap<Integer, Long>();

	private String textBefore = "";
	private String textAfter = "";
	private long lenght = 60 * 1000;
	private long endTime;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = endTime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				endTime = 0;
				endTimes.remove(getId());
				setEnabled(true);
				setText(textBefore);
			} else {
				setEnabled(false);
				// Rounds up and reschedules at the next whole-second boundary. With 30500 ms left
				// it shows 31 and waits 500 ms, then shows 30 and waits 1000 ms.
				setText((left + 999) / 1000 + textAfter);
				postDelayed(this, (left - 1) % 1000 + 1);
			}
		}
	};

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeButton setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		if (endTime == 0) {
			setText(textBefore);
		}
		return this;
	}

	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		return this;
	}

	public TimeButton setLenght(long lenght) {
		this.lenght = lenght;
		return this;
	}

	public void StartTiming() {
		endTime = SystemClock.elapsedRealtime() + lenght;
		// Drops any pending tick so a restart never runs two chains at once.
		removeCallbacks(tick);
		tick.run();
	}

	/*
	 *	界面创建时接着上次未结束的倒计时
	 */
	public void onCreate(Bundle savedInstanceState) {
		Long saved = endTimes.get(getId());
		if (saved != null && saved > SystemClock.elapsedRealtime()) {
			endTime = saved;
			post(tick);
		}
	}

	/*
	 *	记下倒计时的结束时刻，倒计时本身照常走完
	 */
	public void onDestroy() {
		if (endTime != 0) {
			endTimes.put(getId(), endTime);
		}
	}
}
