/*
 * Task that clears its host's payload in the background; the host must be a ReportSource.
 */
package app.task;

import app.source.ReportSource;

public class ClearTask extends CallbackTask {
    public ClearTask(CallbackTask.TaskHost host) {
        super(host);
    }

    @Override
    protected Object doInBackground(Object[] args) {
        ((ReportSource) host).setPayload(null);
        return null;
    }
}
