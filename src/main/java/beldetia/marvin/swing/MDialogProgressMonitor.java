package beldetia.marvin.swing;

import beldetia.common.util.MProgressMonitor;

import javax.swing.ProgressMonitor;
import java.awt.Component;

/**
 * A progress dialog over the parent component, shown when the calculation takes a while.
 */
public class MDialogProgressMonitor implements MProgressMonitor {

    private ProgressMonitor monitor;

    public MDialogProgressMonitor(Component parent, String title) {
        monitor = new ProgressMonitor(parent, title, null, 0, 100);
    }


    public void setProgress(int percent) {
        monitor.setProgress(percent);
    }


    public void close() {
        monitor.close();
    }
}
