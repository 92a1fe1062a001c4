/*
 * Draws the x axis as alternating two-unit background stripes across the chart content, a filled
 * band behind the labels, and labels centred on each stripe. computeAxis enlarges the label
 * height, and drawLabels uses that height to place the top of the band. renderGridLines paints the
 * stripes before the default grid lines, so those lines draw over them.
 */
package com.belbevan.ui.stats.common.renderers;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class BodyPartXAxisRenderer extends XAxisRenderer{

	private Paint mOddBGPaint = new Paint();
	private Paint mEvenBGPaint = new Paint();
	/**
	 * Takes its colour from the axis line colour each time labels are drawn.
	 */
	private Paint mLegendBGPaint = new Paint();
	private float mStartingYPosition = 0;
	
	private int colorCounter = 0;
	
	public BodyPartXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis,
			Transformer trans, int oddColor, int evenColor) {
		super(viewPortHandler, xAxis, trans);
		
		mOddBGPaint.setColor(oddColor);
		mEvenBGPaint.setColor(evenColor);
	}
	@Override
	public void computeAxis(float xValAverageLength, List<String> xValues) {
		super.computeAxis(xValAverageLength, xValues);
		
		// Multiplies the computed height by 2.7, so 10 px becomes 27 px. This raises the band
		// drawn in drawLabels from pos minus this height.
		mXAxis.mLabelHeight *= 2.7; 
	}

	@Override
	public void renderGridLines(Canvas c) {
		
		float[] positions = new float[]{0,0};
		
		float[] ends = new float[]{0,0};
		
		colorCounter = 0;
		
		// Steps by the label modulus. Each stripe spans x values i to i+2, so with a modulus of 2
		// the stripes 0–2 and 2–4 touch edge to edge.
		for (int i = mMinX; i <= mMaxX; i += mXAxis.mAxisLabelModulus) {
			positions[0] = i;
			ends[0] = i + 2;

			// Converts value coordinates to pixels in place; only the x slot of each array is
			// used.
			mTrans.pointValuesToPixel(positions);
			mTrans.pointValuesToPixel(ends);

			// draw alternating background stripes inside the visible area
			if (positions[0] >= mViewPortHandler.offsetLeft() 
					&& positions[0] <= mViewPortHandler.getChartWidth()) {
				
				// colorCounter restarts at zero on each pass, so the first visible stripe always
				// uses the even paint.
				c.drawRect(positions[0], mViewPortHandler.contentTop(), ends[0],
						mViewPortHandler.contentBottom(), colorCounter++ % 2 == 0 ? mEvenBGPaint : mOddBGPaint);
			}
		}
		
		// Called last so the default grid lines sit on top of the stripes.
		super.renderGridLines(c);
	}
	
	@Override
	protected void drawLabels(Canvas c, float pos) {
		
		// An axis line colour of 0 skips the label band entirely.
		if (mXAxis.getAxisLineColor() != 0) {
			mLegendBGPaint.setColor(mXAxis.getAxisLineColor());
			mStartingYPosition = pos - mXAxis.mLabelHeight;
			// The band spans the full canvas width, from the enlarged label height above pos down
			// to the canvas bottom.
			c.drawRect(0, mStartingYPosition, c.getWidth(), c.getHeight(), mLegendBGPaint);
		}

	final float[] position = new float[]{0,0};
	
	for (int i = mMinX; i <= mMaxX; i += mXAxis.mAxisLabelModulus) {
		
		// i+1 is the middle of the stripe from i to i+2, so each label is centred under its
		// stripe.
		position[0] = i + 1;
		mTrans.pointValuesToPixel(position);
		
		if (mViewPortHandler.isInBoundsX(position[0])) {
			// Labels are looked up by the raw x index, so the values list must cover every index
			// from mMinX to mMaxX.
			String label = mXAxis.getValues().get(i);
			
			if (mXAxis.isAvoidFirstLastClippingEnabled()) {
				
				// avoid clipping of the last
				if (i == mXAxis.getValues().size() - 1 && mXAxis.getValues().size() > 1) {
					float width = Utils.calcTextWidth(mAxisLabelPaint, label);
					
					// The last label moves left by half its width only if it is wider than twice
					// the right offset and would run past the chart width.
					if (width > mViewPortHandler.offsetRight() * 2 
							&& position[0] + width > mViewPortHandler.getChartWidth())
						position[0] -= width / 2;
					
				// avoid clipping of the first
				} else if (i == 0) {
					
					float width = Utils.calcTextWidth(mAxisLabelPaint, label);
					position[0] += width / 2;
				}
			}
			// Drawn 1% below pos, for example at 505 when pos is 500.
			c.drawText(label, position[0], pos * 1.01f, mAxisLabelPaint);
			}
		}
	}
}
