package com.estimote.coresdk.scanning.bluetooth.settings;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import com.estimote.coresdk.scanning.bluetooth.filters.FilterSet;

/**
 * What to scan for: the hardware filters, and how long results may be held back in a batch.
 */
public class ScanRequest {

    private final FilterSet filterSet;
    /**
     * ScanService passes half a cycle here.
     */
    private final long reportDelayMillis;

    public ScanRequest(FilterSet filterSet, long reportDelayMillis) {
        this.filterSet = filterSet;
        this.reportDelayMillis = reportDelayMillis;
    }

    public FilterSet getFilterSet() {
        return filterSet;
    }

    /** Batches results only when the scanner supports it. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScanSettings buildScanSettings(boolean batchSupported) {
        // Uses balanced scan mode. A report delay of zero, used when batching is unsupported,
        // delivers each result at once.
        return new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                .setReportDelay(batchSupported ? reportDelayMillis : 0)
                .build();
    }

    @Override
    public String toString() {
        // Shows only the filter count.
        return "ScanRequest{filters=" + filterSet.getFilters().size() + ", reportDelayMillis=" + reportDelayMillis + '}';
    }
}
