/*
 * Turns finger drags over a 3x3 grid into an ordered list of cell indexes 0 to 8, and acts on it
 * when the finger lifts. onTouch clears the grid on each press and adds each newly touched cell
 * once. On release it hands the SHA-1 of the sequence to onPatternDrawn. In create mode that
 * method asks for the same pattern twice before returning it. In compare mode it checks the saved
 * pattern and the extra ones, finishing with RESULT_OK, or with RESULT_CANCELED after too many
 * misses. The touched cells, the first drawing and the miss count live in fields across touches.
 */
package com.privilia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.haibison.android.lockpattern.util.Settings;
import com.lanvinor.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The pattern screen: a 3x3 grid whose cells are joined by dragging a finger across them. It
 * creates a pattern (drawn twice) or compares a drawing with the saved ones. A pattern travels as
 * the SHA-1 hex of its cell sequence.
 */
public class PwdUIPattern extends Activity implements View.OnTouchListener {

	public static final String ACTION_CREATE_PATTERN = "com.privilia.activities.PwdUIPattern.create_pattern";
	public static final String ACTION_COMPARE_PATTERN = "com.privilia.activities.PwdUIPattern.compare_pattern";
	/** char[]: the pattern made, or the one to compare with. */
	public static final String EXTRA_PATTERN = "pattern";
	/** String of "code;" tokens: further patterns that compare equal. */
	public static final String EXTRA_MULTIPATTERN = "multi_pattern";
	/**
	 * Applies only when creating; in compare mode a drawing of any length is hashed and checked.
	 */
	private static final int MIN_CELLS = 4;

	private ViewGroup grid;
	private TextView info;
	private final ArrayList<Integer> cells = new ArrayList<Integer>();
	private String firstPattern;
	/**
	 * Counts wrong drawings in compare mode; it is never reset while the screen lives.
	 */
	private int tries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_pattern);
		grid = (ViewGroup) findViewById(R.id.pattern_grid);
		info = (TextView) findViewById(R.id.pattern_info);
		grid.setOnTouchListener(this);
		info.setText(isCreate() ? R.string.pattern_draw_new : R.string.pattern_draw);
	}

	private boolean isCreate() {
		return ACTION_CREATE_PATTERN.equals(getIntent().getAction());
	}

	/**
	 * The grid holds three row groups of three cells each: index 7 is row 7/3 = 2, column 7%3 = 1.
	 */
	private View cell(int index) {
		return ((ViewGroup) grid.getChildAt(index / 3)).getChildAt(index % 3);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < 9; i++) {
				cell(i).setBackgroundResource(R.color.cell);
			}
			cells.clear();
		}
		// Scales the touch to a column: on a 300 px wide grid, x = 250 gives 250*3/300 = 2.5, cut
		// to 2; x past the right edge gives 3 or more and is dropped below.
		int column = (int) (event.getX() * 3 / v.getWidth());
		int row = (int) (event.getY() * 3 / v.getHeight());
		if (column >= 0 && column < 3 && row >= 0 && row < 3 && !cells.contains(row * 3 + column)) {
			cells.add(row * 3 + column);
			cell(row * 3 + column).setBackgroundResource(R.color.cell_on);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Runs on every release, so the size check happens in onPatternDrawn, using the same
			// cells list.
			onPatternDrawn(hash(cells));
		}
		return true;
	}

	private void onPatternDrawn(String pattern) {
		if (isCreate()) {
			if (cells.size() < MIN_CELLS) {
				info.setText(R.string.pattern_too_short);
			} else if (firstPattern == null) {
				firstPattern = pattern;
				info.setText(R.string.pattern_confirm);
			} else if (firstPattern.equals(pattern)) {
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, pattern.toCharArray()));
				finish();
			} else {
				firstPattern = null;
				info.setText(R.string.pattern_mismatch);
			}
			return;
		}
		char[] saved = getIntent().getCharArrayExtra(EXTRA_PATTERN);
		String others = getIntent().getStringExtra(EXTRA_MULTIPATTERN);
		// split drops the trailing empty token, so a;b; gives a and b.
		if ((saved != null && pattern.equals(new String(saved)))
				|| (others != null && Arrays.asList(others.split(";")).contains(pattern))) {
			setResult(RESULT_OK);
			finish();
		} else if (++tries >= Settings.Display.getMaxRetries(this)) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			info.setText(R.string.pattern_wrong);
		}
	}

	static String hash(ArrayList<Integer> cells) {
		byte[] sequence = new byte[cells.size()];
		for (int i = 0; i < sequence.length; i++) {
			sequence[i] = cells.get(i).byteValue();
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(sequence)) {
				// Formatter adds 256 to a negative byte, so -1 prints as ff; each byte gives
				// exactly two digits, 40 in all.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
