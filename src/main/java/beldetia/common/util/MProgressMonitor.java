package beldetia.common.util;

/**
 * Shows the progress of a calculation.
 */
public interface MProgressMonitor {

    // the progress in percent
    void setProgress(int percent);

    void close();
}
