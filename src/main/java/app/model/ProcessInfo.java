/*
 * Immutable holder for two lists, styled process lines and label pairs, kept by reference exactly
 * as passed in.
 */
package app.model;

import java.util.List;

public final class ProcessInfo {
    public final List<LabelPair> otherInfo;
    public final List<TextStyleSpec> processes;

    public ProcessInfo(List<TextStyleSpec> processes, List<LabelPair> otherInfo) {
        this.processes = processes;
        this.otherInfo = otherInfo;
    }

    public final List<LabelPair> getOtherInfo() {
        return this.otherInfo;
    }

    public final List<TextStyleSpec> getProcesses() {
        return this.processes;
    }
}
