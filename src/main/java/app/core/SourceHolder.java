/*
 * Declares one accessor, getSource, which returns a HomeViewModel.
 */
package app.core;

public interface SourceHolder {
    HomeViewModel getSource();
}
