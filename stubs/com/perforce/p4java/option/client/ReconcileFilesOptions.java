// Stand-in for the com.perforce.p4java library (not fetched): only the members this project calls.
package com.perforce.p4java.option.client;

/** Which changes reconcile looks for. */
public class ReconcileFilesOptions {
    private boolean useWildcards;
    private boolean outsideAdd;
    private boolean outsideEdit;
    private boolean removed;

    public boolean isUseWildcards() {
        return useWildcards;
    }

    public void setUseWildcards(boolean useWildcards) {
        this.useWildcards = useWildcards;
    }

    public boolean isOutsideAdd() {
        return outsideAdd;
    }

    public void setOutsideAdd(boolean outsideAdd) {
        this.outsideAdd = outsideAdd;
    }

    public boolean isOutsideEdit() {
        return outsideEdit;
    }

    public void setOutsideEdit(boolean outsideEdit) {
        this.outsideEdit = outsideEdit;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    /** The stand-in server opens no files, so every reconcile is already a preview. */
    public void setNoUpdate(boolean noUpdate) {
    }
}
