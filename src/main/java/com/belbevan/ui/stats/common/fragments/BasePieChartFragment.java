/*
 * Base for fragments that draw one value as a ring. After the view exists, it gives the chart its
 * own id, styles it, and restarts the subclass's loader. When the loader delivers a presenter, its
 * periodValue and the remainder become two slices colored with the presenter's color and the
 * no-data color, and the renderer gets the presenter's center text. Bus events for which
 * eventForcesUpdate returns true call loadData again.
 */
package com.belbevan.ui.stats.common.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.belbevan.R;
import com.belbevan.ui.stats.common.charts.OAPieChart;
import com.belbevan.ui.stats.common.renderers.OAPieChartRenderer;
import com.belbevan.ui.stats.presenters.BaseStatsPresenter;

import java.util.ArrayList;

public abstract class BasePieChartFragment<T extends BaseStatsPresenter> extends BaseStatsFragment implements LoaderManager.LoaderCallbacks<T> {

    @Bind(R.id.stats_base_piechart)
    OAPieChart mPieChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_stats_piechart);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every subclass inflates the same layout with the same chart id, so each one sets a
        // distinct id here.
        mPieChart.setId(getPieChartUniqueId());
        stylePieChart();
        loadData();
    }

    @Override
    protected void loadData() {
        // restartLoader drops any earlier loader under this id and starts a fresh load, so each
        // call fetches the data again.
        getLoaderManager().restartLoader(getLoaderId(), null, this);
    }

    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {
        // Ignores id and args and leaves the choice of what to load to the subclass.
        return createLoader();
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T presenter) {
        // A null presenter leaves the chart as it was.
        if (presenter != null) {
            setData(createPieData(presenter));
            ((OAPieChartRenderer) mPieChart.getRenderer()).setSpannableCenterText(presenter.getCenterLegend(getActivity()));
        }
    }

    private PieData createPieData(T presenter) {
        final ArrayList<Entry> yVals1 = new ArrayList<>();
        // periodValue is treated as a fraction of one, so 0.3 gives slices 0.3 and 0.7, which show
        // as 30% and 70% because percent values are on.
        yVals1.add(new Entry(presenter.periodValue, 1));
        yVals1.add(new Entry(1 - presenter.periodValue, 2));

        final PieDataSet set1 = createPieDataSet(yVals1, presenter.getValueColor());

        final ArrayList<String> xVals = new ArrayList<>();
        // One empty label per slice, so no slice text appears.
        xVals.add("");
        xVals.add("");
        return new PieData(xVals, set1);
    }

    protected abstract Loader<T> createLoader();

    /**
     * Passed to restartLoader, so it must differ between fragments that share one LoaderManager.
     */
    protected abstract int getLoaderId();

    @Override
    protected abstract boolean eventForcesUpdate(String event);

    @Override
    public void onLoaderReset(Loader<T> loader) {
    }

    protected abstract int getPieChartUniqueId();

    private void stylePieChart() {
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColorTransparent(true);
        // A 90 percent hole leaves only a thin ring.
        mPieChart.setHoleRadius(90);
        mPieChart.setRotationEnabled(false);
        mPieChart.setUsePercentValues(true);
        mPieChart.setDescription("");
        mPieChart.setContentDescription("");
        mPieChart.animateY(150);
        mPieChart.setHighlightEnabled(false);
        mPieChart.setCenterTextSizePixels(getResources().getDimension(R.dimen.stats_center_textsize));
        mPieChart.setClickable(false);

        mPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // Any selection is cleared at once, so no slice stays highlighted.
                mPieChart.highlightValues(null);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    protected PieDataSet createPieDataSet(ArrayList<Entry> yVals1, int color) {
        final PieDataSet set1 = new PieDataSet(yVals1, "");
        // The color order follows the entries: the given color for the value slice and the no-data
        // color for the remainder.
        set1.setColors(new int[] { getResources().getColor(color), getResources().getColor(R.color.stats_piechart_no_data_color) });
        set1.setDrawValues(false);
        return set1;
    }

    protected void setData(PieData pieData) {
        mPieChart.setData(pieData);
        mPieChart.getLegend().setEnabled(false);
        mPieChart.invalidate();
    }
}
